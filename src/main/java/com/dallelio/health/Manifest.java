/*
 * Holds the name of the app's custom permission for receiving push messages.
 */
package com.dallelio.health;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.dallelio.health.permission.MIPUSH_RECEIVE";
  }
}
