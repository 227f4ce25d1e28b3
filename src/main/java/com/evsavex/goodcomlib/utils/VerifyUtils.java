/*
 * Device and input checks: one manufacturer name is matched case-insensitively and those devices
 * are split by model through isEvsaVex, and 15-digit IMEI strings are validated with the Luhn
 * checksum. The manufacturer methods read Build.MANUFACTURER and Build.MODEL on every call and
 * keep no state.
 */
package com.evsavex.goodcomlib.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyUtils {
    /**
     * Returns "WJT" when the manufacturer is a case-insensitive seven-letter match but the model
     * fails isEvsaVex. Otherwise it returns Build.MANUFACTURER unchanged, which may be null.
     */
    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        // Case is ignored only for these ASCII letters, and any length other than 7 fails at once.
        boolean is_gooddoo = manufacturer != null && manufacturer.length() == 7 &&
                (manufacturer.toCharArray()[0] == 'g' || manufacturer.toCharArray()[0] == 'G') &&
                (manufacturer.toCharArray()[1] == 'o' || manufacturer.toCharArray()[1] == 'O') &&
                (manufacturer.toCharArray()[2] == 'o' || manufacturer.toCharArray()[2] == 'O') &&
                (manufacturer.toCharArray()[3] == 'd' || manufacturer.toCharArray()[3] == 'D') &&
                (manufacturer.toCharArray()[4] == 'c' || manufacturer.toCharArray()[4] == 'C') &&
                (manufacturer.toCharArray()[5] == 'o' || manufacturer.toCharArray()[5] == 'O') &&
                (manufacturer.toCharArray()[6] == 'm' || manufacturer.toCharArray()[6] == 'M');
        is_gooddoo = is_gooddoo && !isEvsaVex();
        return is_gooddoo ? "WJT" : manufacturer;
    }

    /**
     * True only when the same manufacturer match and isEvsaVex both hold. For a matching
     * manufacturer, this method and getManufacturer's "WJT" case are mutually exclusive.
     */
    public static boolean isGcPrinter() {
        String manufacturer = Build.MANUFACTURER;
        boolean is_gc_printer = manufacturer != null && manufacturer.length() == 7 &&
                (manufacturer.toCharArray()[0] == 'g' || manufacturer.toCharArray()[0] == 'G') &&
                (manufacturer.toCharArray()[1] == 'o' || manufacturer.toCharArray()[1] == 'O') &&
                (manufacturer.toCharArray()[2] == 'o' || manufacturer.toCharArray()[2] == 'O') &&
                (manufacturer.toCharArray()[3] == 'd' || manufacturer.toCharArray()[3] == 'D') &&
                (manufacturer.toCharArray()[4] == 'c' || manufacturer.toCharArray()[4] == 'C') &&
                (manufacturer.toCharArray()[5] == 'o' || manufacturer.toCharArray()[5] == 'O') &&
                (manufacturer.toCharArray()[6] == 'm' || manufacturer.toCharArray()[6] == 'M');
        if (is_gc_printer) {
            is_gc_printer = isEvsaVex();
        }
        return is_gc_printer;
    }

    /**
     * Matches the exact models GT81, GT90, GT91 and GT81H, or any 17-character model whose first
     * nine characters are "msm8937 f"; every comparison is case-sensitive.
     */
    private static boolean isEvsaVex() {
        final char[] model = Build.MODEL.toCharArray();
        if (model.length == 4) {
            return ((model[0] == 'G') && (model[1] == 'T') && (model[2] == '8') && (model[3] == '1'))
                    || ((model[0] == 'G') && (model[1] == 'T') && (model[2] == '9') && ((model[3] == '0') || (model[3] == '1')));
        }
        if (model.length == 5) {
            return (model[0] == 'G') && (model[1] == 'T') && (model[2] == '8') && (model[3] == '1') && (model[4] == 'H');
        }
        if (model.length == 17) {
            return (model[0] == 'm') && (model[1] == 's') && (model[2] == 'm') && (model[3] == '8') && (model[4] == '9') && (model[5] == '3') && (model[6] == '7') && (model[7] == ' ') && (model[8] == 'f');
        }
        return false;
    }

    public static boolean isValidIMEI(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        }

        // Exactly 15 ASCII digits are required, so spaces, dashes or a 14- or 16-digit input
        // return false before the checksum runs.
        String imeinum = "^[0-9]{15}$";
        Pattern p = Pattern.compile(imeinum);
        Matcher matcher = p.matcher(imei);
        if (!matcher.matches()) {
            return false;
        }

        int sum = 0;
        // Only the first 14 digits enter the sum; the 15th is the check digit compared at the end.
        int l = 14;
        for (int i = 0; i < l; i++) {
            int digit = Character.getNumericValue(imei.charAt(i));
            // Digits at even indexes are added as they are, while odd-index digits are doubled and
            // their two decimal digits summed, so 7 becomes 14 and adds 1+4=5.
            if (i % 2 == 0) {
                sum = sum + digit;
            } else {
                digit = digit * 2;
                sum = sum + digit / 10 + digit % 10;
            }
        }
        // The outer modulo maps a sum that is already a multiple of 10 to 0 instead of 10; a sum
        // of 67 gives check digit 3, and 60 gives 0.
        int d = (10 - sum % 10) % 10;
        int currentD = Character.getNumericValue(imei.charAt(14));
        return d == currentD;
    }
}
