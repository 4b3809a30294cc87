/*
 * Adds nothing to the library's IO helpers and offers them under this package.
 */
package com.brirotor.health.common;

public class IOUtils extends com.dallelio.easy.commons.utils.IOUtils {
}
