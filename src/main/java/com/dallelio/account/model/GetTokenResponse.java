/*
 * Carries the fields of a token response and turns them into an Account marked as logged in. The
 * token becomes the auth token and username becomes the user name. The expiration value is not
 * copied into the account.
 */
package com.dallelio.account.model;

import java.util.Date;

public class GetTokenResponse {
    public String avatar;

    public String nickname;

    public String username;

    public String email;

    public String token;

    public String expiration;

    public String phone;

    public int gender;

    public String province;

    public String city;

    public String country;

    public boolean weixin_bound;

    public Date birthday;

    public Account toAccount() {
        Account account = new Account(username, email, true, token);
        account.nickname = nickname;
        account.avatar = avatar;
        account.phone = phone;
        account.gender = gender;
        account.province = province;
        account.city = city;
        account.country = country;
        account.weixin_bound = weixin_bound;
        account.birthday = birthday;
        return account;
    }
}
