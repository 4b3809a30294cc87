package com.dallelio.easy.commons.utils;

/**
 * Null-safe string checks; the helpers of commons-lang3 under the library's own name.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
