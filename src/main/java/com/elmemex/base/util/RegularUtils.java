package com.elmemex.base.util;

public class RegularUtils {
    /** A mainland mobile number: 11 digits, 1 then 3-9. */
    public static boolean validatePhoneNumber(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** 6 characters or more, as the password screen's button asks. */
    public static boolean isPassword(String pwd) {
        return pwd != null && pwd.length() >= 6;
    }
}
