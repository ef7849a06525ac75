package com.elmemex.base.util;

import java.util.Locale;

public class OtherUtils {
    /** Two decimals, e.g. 9.9 → "9.90". */
    public static String moneyFormat(double money) {
        return String.format(Locale.US, "%.2f", money);
    }
}
