/*
 * Input checks and number parsing for form values.
 */
package com.sollario.hgpen.util;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

public class DataUtils {

    /**
     * True when the number is a valid phone number of the given ISO region, e.g. ("01012345678",
     * "KR").
     */
    public static boolean isPhoneNumberValid(String number, String isoRegion) {
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(isoRegion)) {
            return false;
        }
        return PhoneNumberUtils.formatNumberToE164(number, isoRegion) != null;
    }

    /**
     * Parses a decimal text and drops the fraction: "1080.0" gives 1080. Empty or unparsable text
     * gives 0.
     */
    public static int String2Double2Int(String value) {
        try {
            return (int) Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
