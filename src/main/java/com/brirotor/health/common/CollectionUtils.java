/*
 * Adds nothing to the library's collection helpers and offers them under this package.
 */
package com.brirotor.health.common;

public class CollectionUtils extends com.dallelio.easy.commons.utils.CollectionUtils {
}
