package com.weltador.ui.frame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.weltador.ui.WELTADORHelper;
import com.weltador.ui.common.MHTResource;
import com.weltador.ui.common.SDKUtil;
import com.weltador.ui.data.SPUtil;
import com.weltador.ui.data.WELTADORUser;
import com.weltador.ui.https.ProvideHttpRequester;
import com.weltador.ui.listener.WELTADORLoginListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import screencapture.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens and calls that run without the server. */
public class ScreensTest extends SdkTestBase {

    private String loginFailure;

    private final WELTADORLoginListener loginListener = new WELTADORLoginListener() {
        @Override
        public void onLoginSuccess(WELTADORUser user) {
        }

        @Override
        public void onLoginFailed(String t) {
            loginFailure = t;
        }
    };

    @Test
    public void loginBeforeInitReportsNotInitialised() {
        WELTADORHelper.getInstance().login(activity, loginListener);
        assertEquals("未初始化", loginFailure);
        assertTrue(WELTADORHelper.getInstance().getViewList().isEmpty());
    }

    @Test
    public void initWithoutAppKeyFailsWithoutPosting() {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("appkey");
        String[] answer = new String[2];
        WELTADORHelper.getInstance().onCreate(activity, (error, message) -> {
            answer[0] = error;
            answer[1] = message;
        });
        assertEquals("failed", answer[0]);
        assertEquals("SDK初始化失败,缺少必要参数", answer[1]);
        assertEquals(0, SDKUtil.INIT_FLAG);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void loginWithoutSavedAccountOpensLoginScreen() {
        WELTADORHelper.getInstance().onCreate(activity, null);
        WELTADORHelper.getInstance().login(activity, loginListener);
        assertTrue(top() instanceof LoginView);
        assertTrue(shown(top()));
        assertEquals(View.INVISIBLE, find(top(), "fanhui").getVisibility());
    }

    @Test
    public void loginScreenChecksLengthsBeforeSending() {
        WELTADORHelper.getInstance().onCreate(activity, null);
        LoginView login = new LoginView(activity, WELTADORHelper.getInstance().weltaDorUser, false);
        String[][] cases = {
                {"", "", "请输入用户名密码"},
                {"abc12", "123456", "请输入6到20位的账号长度"},
                {"abcdef1", "12345", "请输入6到20位的密码长度"},
        };
        for (String[] c : cases) {
            ((EditText) find(login, "ver_code")).setText(c[0]);
            ((EditText) find(login, "user_password")).setText(c[1]);
            click(login, "phone_submit");
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(shown(login));
        assertFalse(login.mWaitDialog.isShowing());
        SystemClock.sleep(100);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void loginScreenLinksOpenTheOtherScreens() {
        WELTADORHelper.getInstance().onCreate(activity, null);
        String[][] links = {{"register_account", "RegisterView"}, {"short_msm_login", "ShortMsmView"},
                {"findpwd", "ForgetPwdView"}};
        for (String[] link : links) {
            LoginView login = new LoginView(activity, WELTADORHelper.getInstance().weltaDorUser, false);
            click(login, link[0]);
            assertFalse(shown(login));
            assertEquals(link[1], top().getClass().getSimpleName());
            assertTrue(shown(top()));
            top().closeViewWithCancelCallback();
        }
        RegisterView register = new RegisterView(activity, WELTADORHelper.getInstance().weltaDorUser, 0, null);
        assertTrue(((TextView) find(register, "ver_code")).getText().toString().matches("LG\\d{8}"));
        assertTrue(((TextView) find(register, "user_password")).getText().toString().matches("\\d{6}"));
    }

    @Test
    public void savedAccountsOpenAutoLoginWithTheirList() {
        WELTADORHelper.getInstance().onCreate(activity, null);
        SPUtil.putListData("userIDRecord", Arrays.asList("first01", "second02"));
        SPUtil.putListData("userPWDRecord", Arrays.asList("pwd111", "pwd222"));
        WELTADORHelper.getInstance().login(activity, loginListener);
        BaseView auto = top();
        assertTrue(auto instanceof AutoLoginView);
        EditText account = find(auto, "ver_code");
        assertEquals("second02", account.getText().toString());

        ListView list = openSavedAccounts(account);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(MHTResource.getIdByName(activity, "id", "uid")).performClick();
        assertEquals("first01", account.getText().toString());
        assertFalse(ShadowListPopupWindow.getLatestListPopupWindow().isShowing());
    }

    /** Taps the right-hand arrow of the account field and returns the list that it opens. */
    static ListView openSavedAccounts(EditText account) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float x = account.getWidth() - 1;
        long now = SystemClock.uptimeMillis();
        account.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        account.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getListView();
    }

    @Test
    public void floatViewIsAddedAndDismissFloatRemovesIt() {
        FloatView floatView = new FloatView(activity);
        assertTrue(WELTADORHelper.getInstance().getViewList().contains(floatView));
        assertNotNull(windowHolding("float_iv"));
        SDKUtil.dismissFloat();
        assertFalse(WELTADORHelper.getInstance().getViewList().contains(floatView));
        assertNull(windowHolding("float_iv"));
    }

    @Test
    public void splashViewGoesAfterItsTime() {
        SplashView splash = new SplashView(activity);
        assertTrue(shown(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(shown(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(shown(splash));
    }

    @Test
    public void everyWeekGiftClosesWithItsButton() {
        EveryWeekGift gift = new EveryWeekGift(activity);
        assertEquals("每周礼包", ((TextView) find(gift, "band_phone")).getText().toString());
        click(gift, "guanbi");
        assertFalse(shown(gift));
        assertTrue(WELTADORHelper.getInstance().getViewList().isEmpty());
    }

    @Test
    public void lifecycleHidesAndShowsScreensAndBackClosesTheTopOne() {
        WELTADORHelper helper = WELTADORHelper.getInstance();
        helper.onCreate(activity, null);
        LoginView login = new LoginView(activity, helper.weltaDorUser, false);
        helper.onPause();
        assertEquals(View.GONE, login.baseView.getVisibility());
        helper.onResume();
        assertEquals(View.VISIBLE, login.baseView.getVisibility());
        helper.onStop();
        assertEquals(View.GONE, login.baseView.getVisibility());
        assertTrue(helper.onBackPressed());
        assertFalse(shown(login));
        assertFalse(helper.onBackPressed());
    }

    @Test
    public void payScreenShowsThePriceInYuanAndSwitchesToAlipay() {
        WELTADORHelper.getInstance().onCreate(activity, null);
        WELTADORHelper.getInstance().pay(activity, "", "S1", "cp-1", "", "", "600", "p1", "礼包", "", "", null);
        BaseView pay = top();
        assertEquals("6.0元", ((TextView) find(pay, "pay_price")).getText().toString());
        assertEquals("使用微信支付6.0元", ((TextView) find(pay, "phone_submit")).getText().toString());
        click(pay, "imageView2");
        assertEquals("使用支付宝支付6.0元", ((TextView) find(pay, "phone_submit")).getText().toString());
        assertEquals(View.VISIBLE, find(pay, "zfbgou").getVisibility());
        assertEquals(View.INVISIBLE, find(pay, "wxgou").getVisibility());
    }

    @Test
    public void mainActivityButtonsSavePngs() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        File pictures = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        main.findViewById(com.fendenia.lgsdk.R.id.captureScreen).performClick();
        Thread.sleep(2);
        main.findViewById(com.fendenia.lgsdk.R.id.captureView).performClick();
        File[] saved = pictures.listFiles();
        assertEquals(2, saved.length);
        for (File png : saved) {
            byte[] head = java.nio.file.Files.readAllBytes(png.toPath());
            assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        }
        assertNotNull(ShadowToast.getLatestToast().getView());
    }

    @Test
    public void webviewActivityFinishesOnAnUnknownStartFlag() {
        Intent unknown = new Intent().putExtra("startFlag", 5);
        assertTrue(Robolectric.buildActivity(WebviewActivity.class, unknown).setup().get().isFinishing());
        Intent screen = new Intent().putExtra("startFlag", 0);
        Activity webview = Robolectric.buildActivity(WebviewActivity.class, screen).setup().get();
        assertFalse(webview.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, webview.getRequestedOrientation());
    }

    @Test
    public void userCloneCopiesTheUser() {
        WELTADORHelper helper = WELTADORHelper.getInstance();
        helper.onCreate(activity, null);
        helper.weltaDorUser.setUName("player01");
        helper.weltaDorUser.setCardid("110101199003077777");
        WELTADORUser clone = helper.getUserClone();
        assertNotSame(helper.weltaDorUser, clone);
        assertEquals("player01", clone.getUName());
        assertEquals("wd_demo", clone.getAppId());
        assertEquals("110101199003077777", clone.getCardid());
    }

    @Test
    public void provideHttpRequesterRunsTheRequesterItIsHanded() {
        boolean[] ran = new boolean[1];
        new ProvideHttpRequester(() -> ran[0] = true).startRequest();
        assertTrue(ran[0]);
    }
}
