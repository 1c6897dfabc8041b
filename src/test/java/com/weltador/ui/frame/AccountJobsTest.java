/*
 * Drives the SDK's init, registration, login, real-name, SMS and password-reset screens by typing
 * into and clicking their views by name. It then checks the toasts, the saved account lists, the
 * requests sent and the user handed to the login callback. Every step that waits for a server
 * answer uses waitFor, because WeltaDorHttpUtils delivers answers on the main thread later. Checks
 * made right after a click with no wait cover cases the screens settle locally, such as a
 * malformed phone number, a bad ID card or unequal passwords.
 */
package com.weltador.ui.frame;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.weltador.ui.common.SDKUtil;
import com.weltador.ui.data.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Init and the login screens, against the SDK server stand-in. */
public class AccountJobsTest extends SdkTestBase {
    /**
     * Passes isIdcard: the birth date from digits 7 to 14 is 19491231. The weighted sum of the
     * first 17 digits is 167, and 167 % 11 = 2, where CHECK_CODES holds X.
     */
    private static final String ID_CARD = "11010519491231002X";

    /**
     * An absent key gives an empty list, so an unsaved account shows up as a failed equality, not
     * an exception.
     */
    private static List<String> saved(String key) {
        return SPUtil.getListData(key, String.class);
    }

    @Test
    public void initSucceedsWithTheManifestIdsAndFailsWithAnotherKey() {
        String[] answer = new String[1];
        // answer is a one-slot array so the lambda can write to it; waitFor polls until the
        // callback has run.
        sdk.onCreate(activity, (error, message) -> answer[0] = error);
        waitFor(() -> answer[0] != null);
        assertEquals("success", answer[0]);
        assertEquals("7", sdk.weltaDorUser.getChannel());
        assertTrue(lastRequest("app.init").contains("appid=wd_demo"));

        // Changing the appkey in the manifest metadata makes the server refuse the next init.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("appkey", "another_key");
        // Puts the flag back to 0, the value SDKUtil documents before init has read the ids, and
        // clears answer so waitFor waits for the new callback.
        SDKUtil.INIT_FLAG = 0;
        answer[0] = null;
        sdk.onCreate(activity, (error, message) -> answer[0] = error);
        waitFor(() -> answer[0] != null);
        assertEquals("failed", answer[0]);
        assertEquals("SDK初始化失败", ShadowToast.getTextOfLatestToast());
        // Asserted with no wait, so login has to fail before any request is made.
        sdk.login(activity, login);
        assertEquals("未初始化", login.failure);

        // With the server stopped, init fails with an I/O error, the callback still reports
        // failed, and the flag drops back to 0.
        server.stop();
        answer[0] = null;
        sdk.onCreate(activity, (error, message) -> answer[0] = error);
        waitFor(() -> answer[0] != null);
        assertEquals("failed", answer[0]);
        assertEquals(0, SDKUtil.INIT_FLAG);
    }

    @Test
    public void registrationSavesTheAccountAndOneTapLogsItInAgain() {
        sdk.onCreate(activity, null);
        sdk.login(activity, login);
        // The register screen arrives with a name and password already filled in; the test reads
        // them back to check what gets saved.
        click(top(), "register_account");
        BaseView register = top();
        String name = text(register, "ver_code");
        String pwd = text(register, "user_password");
        click(register, "phone_submit");
        // By the time the real-name screen opens, each list holds one entry at the same position,
        // and one PNG is in the pictures folder where ScreenCaptureHelper saves.
        waitFor(() -> top() instanceof RealNameView);
        assertEquals(Collections.singletonList(name), saved("userIDRecord"));
        assertEquals(Collections.singletonList(pwd), saved("userPWDRecord"));
        assertEquals(1, activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles().length);
        // Closing the real-name screen still hands the user to the login callback, with realName
        // "0" because no check was made.
        click(top(), "guanbi");
        assertEquals(name, login.user.getUName());
        assertEquals("0", login.user.getRealName());

        // With a saved account, login opens the one-tap screen prefilled with that name, and its
        // submit sends the name to user_fcm.login.
        sdk.login(activity, login);
        BaseView auto = top();
        assertTrue(auto instanceof AutoLoginView);
        assertEquals(name, text(auto, "ver_code"));
        click(auto, "phone_submit");
        waitFor(() -> top() instanceof RealNameView);
        assertTrue(lastRequest("user_fcm.login").contains("uname=" + name));
    }

    @Test
    public void realNameCheckThenTheLoginScreenLogsIn() {
        sdk.onCreate(activity, null);
        // Before any login the real-name submit brings back a toast after a wait; the screen is
        // then closed through its cancel path.
        BaseView refused = new RealNameView(activity, sdk.weltaDorUser, "0", null);
        type(refused, "user_phone", "张三");
        type(refused, "user_pwd", ID_CARD);
        click(refused, "register_account_submit");
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        refused.closeViewWithCancelCallback();

        register("player01", "secret1");
        BaseView realName = new RealNameView(activity, sdk.weltaDorUser, "0", null);
        type(realName, "user_phone", "张三");
        // This number ends in 1 where its check digit must be X, so the toast appears at once,
        // before any request.
        type(realName, "user_pwd", "110105194912310021");
        click(realName, "register_account_submit");
        assertEquals("请输入正确的实名信息", ShadowToast.getTextOfLatestToast());
        // With the valid number the user comes back with realName "1" and the card id, and no log
        // line may contain the card number.
        type(realName, "user_pwd", ID_CARD);
        click(realName, "register_account_submit");
        waitFor(() -> login.user != null);
        assertEquals("1", login.user.getRealName());
        assertEquals(ID_CARD, login.user.getCardid());
        assertTrue(lastRequest("user_fcm.setrealname1").contains("realname=张三"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(ID_CARD));
        }

        // Clearing the user lets the waitFor below notice the next callback.
        login.user = null;
        sdk.login(activity, login);
        // other_account_login leads from the one-tap screen to the name-and-password LoginView.
        click(top(), "other_account_login");
        BaseView screen = top();
        assertTrue(screen instanceof LoginView);
        type(screen, "ver_code", "player01");
        // A wrong password gets a toast and the screen stays; the right one logs in, closes the
        // screen and leaves secret1 as the only saved password.
        type(screen, "user_password", "wrong12");
        click(screen, "phone_submit");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, "user_password", "secret1");
        click(screen, "phone_submit");
        waitFor(() -> login.user != null);
        assertEquals("player01", login.user.getUName());
        assertEquals(Collections.singletonList("secret1"), saved("userPWDRecord"));
        assertFalse(shown(screen));
    }

    @Test
    public void inputLoginFillsTheSavedPasswordAndKeepsTheCardId() {
        // The real-name check runs first, so the user record already holds the card id when the
        // input-login screen is used.
        register("player02", "secret2");
        BaseView realName = new RealNameView(activity, sdk.weltaDorUser, "0", null);
        type(realName, "user_phone", "李四");
        type(realName, "user_pwd", ID_CARD);
        click(realName, "register_account_submit");
        waitFor(() -> login.user != null);
        login.user = null;

        // InputLoginView, like PhoneRegView later, is reached through the window holding a given
        // button, not through top().
        new InputLoginView(activity, sdk.weltaDorUser, false, null);
        View input = windowHolding("register_account_submit");
        ListView list = openSavedAccounts((EditText) find(input, "ver_code"));
        // Picking the saved account fills in its saved password. After submit no toast may show
        // that password, and the user keeps the card id with autoReg "0".
        click(list.getAdapter().getView(0, null, list), "uid");
        assertEquals("secret2", ((EditText) find(input, "user_password")).getText().toString());
        click(input, "phone_submit");
        assertFalse(ShadowToast.getTextOfLatestToast().contains("secret2"));
        waitFor(() -> login.user != null);
        assertEquals("player02", login.user.getUName());
        assertEquals(ID_CARD, login.user.getCardid());
        assertEquals("0", login.user.getAutoReg());
    }

    @Test
    public void aReusedRowPicksAndDeletesTheAccountItShows() {
        // Building row 1 and then passing it back as the convertView for row 0 rebinds it, as
        // ListView recycling does.
        register("player03", "secret3");
        register("player04", "secret4");
        sdk.login(activity, login);
        ListView list = openSavedAccounts((EditText) find(top(), "ver_code"));
        View row = list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(0, row, list);
        // The rebound row must act for position 0: its uid click fills player03, and that name
        // goes to user_fcm.login.
        click(row, "uid");
        assertEquals("player03", text(top(), "ver_code"));
        click(top(), "phone_submit");
        waitFor(() -> top() instanceof RealNameView);
        assertTrue(lastRequest("user_fcm.login").contains("uname=player03"));
        top().closeViewWithCancelCallback();

        // Same rebinding, then a delete through the row. Afterwards only player03 and its password
        // stay saved at matching positions, and that account still logs in.
        sdk.login(activity, login);
        list = openSavedAccounts((EditText) find(top(), "ver_code"));
        row = list.getAdapter().getView(1, null, list);
        list.getAdapter().getView(0, row, list);
        click(row, "delete");
        assertEquals(Collections.singletonList("player03"), saved("userIDRecord"));
        assertEquals(Collections.singletonList("secret3"), saved("userPWDRecord"));
        click(top(), "phone_submit");
        waitFor(() -> top() instanceof RealNameView);
    }

    @Test
    public void smsLoginCreatesAPhoneAccountThatOneTapLogsInAgain() {
        register("player06", "secret6");
        // A ten-digit number fails the local phone check, so its toast is asserted with no wait.
        BaseView sms = new ShortMsmView(activity);
        type(sms, "phone_num", "1381234567");
        click(sms, "get_ver_code");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(sms, "phone_num", "13812345678");
        // Once a code is sent, the button shows a countdown of digits followed by s and stops
        // taking clicks.
        click(sms, "get_ver_code");
        waitFor(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(text(sms, "get_ver_code").matches("\\d+s"));
        assertFalse(find(sms, "get_ver_code").isClickable());
        // Appending a digit to the code the server last issued makes it wrong, and the answer
        // comes back as a toast.
        type(sms, "ver_code", server.lastCode("13812345678") + "9");
        click(sms, "phone_submit");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(sms, "ver_code", server.lastCode("13812345678"));
        // The right code logs the phone in as its own account name, saved after player06, with a
        // six-digit password in the matching slot.
        click(sms, "phone_submit");
        waitFor(() -> top() instanceof RealNameView);
        assertEquals("13812345678", sdk.weltaDorUser.getUName());
        assertEquals(Arrays.asList("player06", "13812345678"), saved("userIDRecord"));
        assertTrue(saved("userPWDRecord").get(1).matches("\\d{6}"));
        click(top(), "guanbi");

        // One-tap login with the phone account works straight from the saved lists.
        sdk.login(activity, login);
        click(top(), "phone_submit");
        waitFor(() -> top() instanceof RealNameView);
        top().closeViewWithCancelCallback();

        // Registering a phone through PhoneRegView appends a third saved name.
        new PhoneRegView(activity, sdk.weltaDorUser);
        View phoneReg = windowHolding("get_ver_code");
        type(phoneReg, "user_phone", "13912345678");
        click(phoneReg, "get_ver_code");
        waitFor(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        type(phoneReg, "ver_code", server.lastCode("13912345678"));
        click(phoneReg, "phone_submit");
        waitFor(() -> top() instanceof RealNameView);
        assertEquals(Arrays.asList("player06", "13812345678", "13912345678"), saved("userIDRecord"));
    }

    @Test
    public void smsScreenTellsWhenTheServerCannotBeReached() {
        // With the server stopped, the code request and the submit both end in the network-failure
        // toast, and neither leaves the wait dialog showing.
        sdk.onCreate(activity, null);
        BaseView sms = new ShortMsmView(activity);
        server.stop();
        type(sms, "phone_num", "13812345678");
        click(sms, "get_ver_code");
        waitFor(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sms.mWaitDialog.isShowing());
        // Counting toasts before the submit lets waitFor tell the new toast from the earlier one
        // with the same text.
        int toasts = ShadowToast.shownToastCount();
        type(sms, "ver_code", "123456");
        click(sms, "phone_submit");
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
        assertFalse(sms.mWaitDialog.isShowing());
    }

    @Test
    public void forgottenPasswordIsResetThroughTheBoundPhone() {
        // The phone is bound to player05 first; the reset below checks the typed phone against
        // this binding.
        register("player05", "secret5");
        BaseView bind = new BandPhoneView(activity);
        type(bind, "user_phone", "13712345678");
        click(bind, "get_ver_code");
        waitFor(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, "ver_code", server.lastCode("13712345678"));
        click(bind, "phone_submit");
        waitFor(() -> top() instanceof UserCenterView);
        top().closeViewWithCancelCallback();

        BaseView forget = new ForgetPwdView(activity, 0);
        type(forget, "account", "player05");
        // On this screen the phone goes into the user_password field; a number other than the
        // bound one is answered with a mismatch toast.
        type(forget, "user_password", "13700000000");
        click(forget, "get_ver_code");
        waitFor(() -> "账号与绑定的手机号不符".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, "user_password", "13712345678");
        click(forget, "get_ver_code");
        waitFor(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, "ver_code", server.lastCode("13712345678"));
        click(forget, "phone_submit");
        waitFor(() -> top() instanceof SetPwdView);
        BaseView setPwd = top();
        // SetPwdView compares its two fields locally, so a mismatch toasts at once and the screen
        // stays open.
        type(setPwd, "ver_code", "newpass5");
        type(setPwd, "user_password", "newpass6");
        click(setPwd, "phone_submit");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(setPwd));
        type(setPwd, "user_password", "newpass5");
        click(setPwd, "phone_submit");
        waitFor(() -> "设置密码成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new password replaces player05's saved one at the same index, so the one-tap login
        // that follows uses it.
        assertEquals("newpass5", saved("userPWDRecord").get(saved("userIDRecord").indexOf("player05")));

        sdk.login(activity, login);
        click(top(), "phone_submit");
        waitFor(() -> top() instanceof RealNameView);
    }
}
