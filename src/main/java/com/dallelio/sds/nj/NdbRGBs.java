/*
 * Declares an empty class with no fields or methods.
 */
package com.dallelio.sds.nj;

public class NdbRGBs {
}
