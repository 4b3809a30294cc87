/*
 * Global debug switch that FileUtils reads to decide whether to print errors.
 */
package com.brirotor.health.common;

public final class SystemConfigure {

    public static boolean sEnableDebug = false;
}
