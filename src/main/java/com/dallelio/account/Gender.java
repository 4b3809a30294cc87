/*
 * Integer gender codes; GenderEditActivity falls back to MALE when none is passed.
 */
package com.dallelio.account;

public interface Gender {

    int FEMALE = 0;     // 女性

    int MALE = 1;       // 男性
}
