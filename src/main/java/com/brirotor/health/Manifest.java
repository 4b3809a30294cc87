/*
 * Declares the app's custom push-receive permission name as a constant.
 */
package com.brirotor.health;

public final class Manifest {

    public static final class permission {

        public static final java.lang.String MIPUSH_RECEIVE = "com.brirotor.health.permission.MIPUSH_RECEIVE";
    }
}
