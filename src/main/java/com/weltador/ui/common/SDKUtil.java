package com.weltador.ui.common;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.weltador.ui.WELTADORHelper;
import com.weltador.ui.frame.BaseView;
import com.weltador.ui.frame.IFloatUI;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SDKUtil {

    /** 1 once WELTADORHelper.onCreate has read the app's ids, back to 0 when the server refuses the init or can't be reached */
    public static int INIT_FLAG = 0;

    /**
     * @return the device id, or the Android id where the device id may not be read
     */
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (SecurityException e) {
            // Android 10 and later give the device id to system apps only
        }
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    /**
     * @return the MD5 of the params as key=value pairs sorted by key, joined with '&', followed by the app key
     */
    public static String getUrlSign(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<String, Object>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return getMD5(sb.append(WELTADORHelper.getInstance().appkey).toString());
    }

    public static void showErrToast(Context context, int code, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** Closes each floating view on the helper's list and takes it off the list. */
    public static void dismissFloat() {
        Iterator<BaseView> it = WELTADORHelper.getInstance().getViewList().iterator();
        while (it.hasNext()) {
            BaseView view = it.next();
            if (view instanceof IFloatUI) {
                ((IFloatUI) view).destoryFloat();
                it.remove();
            }
        }
    }

    /** @return the lower-case hex MD5 of the text's UTF-8 bytes */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return whether the text is an 11-digit mainland mobile number */
    public static boolean isPhoneNumberValid(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
