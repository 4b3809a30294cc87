/*
 * Holds a user's profile and derives display values from it: a shown name, a gender label, a
 * birthday string, and whether the session and password change are available. Validity depends
 * only on the auth token, not on the login flag.
 */
package com.dallelio.account.model;

import com.dallelio.account.Gender;
import com.dallelio.easy.commons.utils.EasyDateUtils;
import com.dallelio.easy.commons.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.regex.Pattern;

public class Account {

    /**
     * matches() must cover the whole string, so only 11-digit strings starting with 1 count, e.g.
     * "13812345678".
     */
    private static final Pattern PHONE_PATTER = Pattern.compile("1\\d{10}");

    public int gender = Gender.MALE;//1代表男

    public String userName;

    public String email;

    public boolean login;

    public String authToken;

    public String nickname;

    public String avatar;

    public String phone;

    public String province;

    public String city;

    public String country;

    public boolean weixin_bound;

    public Date birthday;

    public Account() {
    }

    public Account(String userName, String email, boolean login, String authToken) {
        this.userName = userName;
        this.email = email;
        this.login = login;
        this.authToken = authToken;
    }

    /**
     * A non-blank nickname wins. Otherwise a phone-shaped user name is masked, so "13812345678"
     * becomes "138" + "****" + "5678" = "138****5678". Any other user name is URL-decoded.
     */
    public String getShowName() {
        String showName;
        if (StringUtils.isNotBlank(nickname)) {
            showName = nickname;
        } else if (PHONE_PATTER.matcher(userName).matches()) {
            // mask the middle digits of a phone number
            StringBuilder stringBuilder = new StringBuilder(11);
            String prefix = userName.substring(0, 3);
            String suffix = userName.substring(7, 11);
            showName = stringBuilder.append(prefix)
                    .append("****")
                    .append(suffix)
                    .toString();
        } else {
            try {
                // "+" decodes to a space, so "john%20doe" becomes "john+doe" and then "john doe".
                showName = URLDecoder.decode(userName.replace("%20", "+"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                showName = userName;
            }
        }
        return showName;
    }

    public boolean isValid() {
        return StringUtils.isNotBlank(authToken);
    }

    public boolean canChangePassword() {
        // Returns false for a null user name and for names with the "_weixin_" prefix.
        return userName != null && !userName.startsWith("_weixin_");
    }

    public String getGenderLabel() {
        // Any value other than Gender.MALE, including an unknown one, gets the female label.
        return gender == Gender.MALE ? "男" : "女";
    }

    public String getBirthdayString() {
        // Returns an empty string rather than null when no birthday is set.
        return birthday == null ? "" : EasyDateUtils.formatDate(birthday);
    }
}
