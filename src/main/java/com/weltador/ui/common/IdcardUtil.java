package com.weltador.ui.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks of the real-name form: a name in Chinese characters and a resident ID card number.
 */
public class IdcardUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /** @return whether the text is not empty and holds Chinese characters only */
    public static boolean isChinese(String text) {
        return text.matches("[\\u4e00-\\u9fa5]+");
    }

    /**
     * @return whether the text is a 15-digit number or a 17-digit number with its check digit
     * (0-9 or X), holding a real birth date that is not in the future
     */
    public static boolean isIdcard(String idcard) {
        if (idcard.matches("\\d{15}")) {
            return isBirthday("19" + idcard.substring(6, 12));
        }
        if (!idcard.matches("\\d{17}[\\dXx]") || !isBirthday(idcard.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
    }

    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
