/*
 * Opens the user centre for a freshly registered account and follows each of its buttons against
 * the local SdkServer: the real-name check, phone binding, password change and account switch.
 * Each test waits with waitFor for the user centre to come back on top of the view list once the
 * server has answered. It then checks what the centre shows and what the SDK saved.
 */
package com.weltador.ui.frame;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.weltador.ui.data.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The user centre and the screens it opens, against the SDK server stand-in. */
public class UserCentreJobsTest extends SdkTestBase {

    private BaseView openUserCentre() {
        // Constructing the view is enough to open it; the wait below covers the time until it
        // reaches the top of the view list as the main looper runs.
        new UserCenterView(activity);
        waitFor(() -> top() instanceof UserCenterView);
        return top();
    }

    @Test
    public void aTapOnTheFloatButtonOpensTheUserCentreWithTheAccount() {
        register("player11", "secret1");
        new FloatView(activity);
        View button = find(windowHolding("float_iv"), "float_iv");
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point with no move counts as a tap, not a drag.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> top() instanceof UserCenterView);
        BaseView centre = top();
        assertEquals("player11", text(centre, "account_name"));
        // A fresh account has no phone bound, and its real-name button is still enabled.
        assertEquals("未绑定", text(centre, "phone"));
        assertTrue(find(centre, "smrz").isEnabled());
        centre.closeViewWithCancelCallback();

        // Starting WebviewActivity with startFlag 1 also brings up the user centre.
        Intent userCentre = new Intent(activity, WebviewActivity.class).putExtra("startFlag", 1);
        Robolectric.buildActivity(WebviewActivity.class, userCentre).setup();
        waitFor(() -> top() instanceof UserCenterView);
    }

    @Test
    public void theRealNameButtonOpensTheUserCentresCheck() {
        register("player12", "secret2");
        BaseView centre = openUserCentre();
        click(centre, "smrz");
        BaseView check = top();
        assertTrue(check instanceof CheckIdentityView);
        type(check, "user_phone", "王五");
        // This number passes IdcardUtil.isIdcard: the weighted sum of its first 17 digits is 260,
        // 260 % 11 = 7, and CHECK_CODES.charAt(7) is '5', its last digit. Its birth date,
        // 19900307, is in the past.
        type(check, "user_pwd", "440308199003071235");
        click(check, "register_account_submit");
        waitFor(() -> top() instanceof UserCenterView);
        // Once verified, the centre disables its real-name button, and the user's real-name flag
        // reads "1".
        assertFalse(find(top(), "smrz").isEnabled());
        assertEquals("1", sdk.weltaDorUser.getRealName());
        // The check started from the centre reports no login to the game's listener.
        assertNull(login.user);
    }

    @Test
    public void bindingAPhoneShowsItMaskedInTheUserCentre() {
        register("player13", "secret3");
        click(openUserCentre(), "phone");
        BaseView bind = top();
        assertTrue(bind instanceof BandPhoneView);
        type(bind, "user_phone", "13612345678");
        click(bind, "get_ver_code");
        waitFor(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        // Appending a digit to the code the server sent makes a wrong code, which the server
        // refuses.
        type(bind, "ver_code", server.lastCode("13612345678") + "9");
        click(bind, "phone_submit");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, "ver_code", server.lastCode("13612345678"));
        click(bind, "phone_submit");
        waitFor(() -> top() instanceof UserCenterView);
        TextView phone = find(top(), "phone");
        // The bound number shows its first three and last four digits, 136 and 5678, with four
        // stars between them, and can no longer be tapped.
        assertEquals("136****5678", phone.getText().toString());
        assertFalse(phone.isClickable());
    }

    @Test
    public void changingThePasswordSavesTheNewOne() {
        register("player14", "secret4");
        click(openUserCentre(), "cgmm");
        BaseView change = top();
        assertTrue(change instanceof ChangePwdView);
        type(change, "ver_code", "secret4");
        type(change, "user_password", "secret4");
        type(change, "user_password_again", "secret4");
        click(change, "phone_submit");
        // An old password equal to the new one is refused on the screen with no request, so the
        // toast is there at once.
        assertEquals("请输入原密码和新密码不能相同", ShadowToast.getTextOfLatestToast());
        type(change, "ver_code", "wrong44");
        type(change, "user_password", "newpwd4");
        type(change, "user_password_again", "newpwd4");
        click(change, "phone_submit");
        // A wrong old password passes the screen's checks and is refused by the server, so this
        // case needs waitFor.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(change, "ver_code", "secret4");
        click(change, "phone_submit");
        waitFor(() -> top() instanceof UserCenterView);
        // The new password replaces the saved one at index 0 of userPWDRecord.
        assertEquals("newpwd4", SPUtil.getListData("userPWDRecord", String.class).get(0));
    }

    @Test
    public void switchingAccountClosesTheFloatButtonAndReportsTheLogout() {
        register("player15", "secret5");
        boolean[] logout = new boolean[1];
        sdk.setLogoutListener(isChannelLogout -> logout[0] = isChannelLogout);
        new FloatView(activity);
        click(openUserCentre(), "qiehzh");
        // Confirms the switch in the dialog the centre opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The switch reports a logout to the game's listener with isChannelLogout true.
        waitFor(() -> logout[0]);
        assertNull(windowHolding("float_iv"));
        assertTrue(sdk.getViewList().isEmpty());
        assertEquals("切换账号成功", ShadowToast.getTextOfLatestToast());
        // The user centre's window is gone as well as its entry in the view list.
        assertNull(windowHolding("qiehzh"));
    }
}
