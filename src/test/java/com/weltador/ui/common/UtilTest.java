/*
 * Checks the ID card and name validators in IdcardUtil, the phone check, MD5 and request sign in
 * SDKUtil, and jsbhelper's answer to a body that is not JSON.
 */
package com.weltador.ui.common;

import com.weltador.ui.WELTADORHelper;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that the forms and the requests rest on. */
public class UtilTest {

    @Test
    public void idCardNeedsItsLengthABirthDateAndTheCheckDigit() {
        // Both x and X pass because the last character is upper-cased before the comparison.
        assertTrue(IdcardUtil.isIdcard("11010519491231002X"));
        assertTrue(IdcardUtil.isIdcard("11010519491231002x"));
        // The 17 digits weighted by WEIGHTS sum to 260, and 260 % 11 = 7. CHECK_CODES has 5 at
        // index 7, so ...1235 passes and ...1234 fails.
        assertTrue(IdcardUtil.isIdcard("440308199003071235"));
        // A 15-digit number gets "19" put before its digits 7 to 12, giving 19491231 here; no
        // check digit is tested for it.
        assertTrue(IdcardUtil.isIdcard("110105491231002"));
        assertFalse("check digit", IdcardUtil.isIdcard("440308199003071234"));
        // Parsing is not lenient, so 19900231 is rejected instead of rolling over into March.
        assertFalse("no 31 February", IdcardUtil.isIdcard("440308199002311233"));
        // 29900307 parses as a date but lies after today.
        assertFalse("born in the future", IdcardUtil.isIdcard("440308299003071233"));
        // Prefixed with 19, the date reads 19491331, and month 13 fails the parse.
        assertFalse("15 digits, bad date", IdcardUtil.isIdcard("110105491331002"));
        assertFalse("17 digits", IdcardUtil.isIdcard("44030819900307123"));
        assertFalse("letter inside", IdcardUtil.isIdcard("4403081990A3071235"));
    }

    @Test
    public void realNameIsChineseCharactersOnly() {
        // Only characters from U+4E00 to U+9FA5 match, and the + makes an empty string fail.
        assertTrue(IdcardUtil.isChinese("张三"));
        assertFalse(IdcardUtil.isChinese("张3"));
        assertFalse(IdcardUtil.isChinese("Zhang San"));
        assertFalse(IdcardUtil.isChinese(""));
    }

    @Test
    public void phoneNumberIsAnElevenDigitMobileNumber() {
        assertTrue(SDKUtil.isPhoneNumberValid("13812345678"));
        assertTrue(SDKUtil.isPhoneNumberValid("19912345678"));
        // The second digit must be 3 to 9, and the length exactly 11.
        assertFalse(SDKUtil.isPhoneNumberValid("12812345678"));
        assertFalse(SDKUtil.isPhoneNumberValid("1381234567"));
        assertFalse(SDKUtil.isPhoneNumberValid("138123456789"));
        assertFalse(SDKUtil.isPhoneNumberValid("1381234567a"));
    }

    @Test
    public void md5IsLowerCaseHexAndTheSignSortsTheParamsBeforeTheKey() {
        // Known MD5 values for the empty string and "abc", in lower-case hex.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SDKUtil.getMD5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SDKUtil.getMD5("abc"));
        // getUrlSign reads the helper's appkey, so the test sets it before signing.
        WELTADORHelper.getInstance().appkey = "k1";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("zoneid", "2");
        params.put("appid", "a");
        params.put("roleid", 7);
        // TreeMap orders the keys appid, roleid, zoneid whatever the HashMap order; the Integer 7
        // prints as 7, and the key follows the last value with no separator.
        assertEquals(SDKUtil.getMD5("appid=a&roleid=7&zoneid=2k1"), SDKUtil.getUrlSign(params));
    }

    @Test
    public void jsonParseGivesAnEmptyObjectForText() {
        // Markup parses to an empty object, so a bean built from it gets code 0 and an empty
        // message.
        assertEquals(0, jsbhelper.JSONParse("<html>busy</html>").length());
        assertEquals("1", jsbhelper.JSONParse("{\"result\":\"1\"}").optString("result"));
    }
}
