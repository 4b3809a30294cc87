/*
 * Category value that marks a stored record as a diary entry.
 */
package com.brirotor.health.common;

public class HealthDbConstants {

    public static final int DIARY_TYPE_DIARY = 999;

}
