/*
 * Checks the SDK's screens and local calls that need no answer from the server: the init and login
 * guards, the login and register screens' own checks, saved accounts, the float button, the
 * splash, the lifecycle, the pay screen, the capture activity and a few helpers. Each test builds
 * on SdkTestBase's fresh helper and Activity. Where a request could still slip out, the test
 * asserts that the server's request log stays empty.
 */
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
import android.widget.ListView;

import com.weltador.ui.common.SDKUtil;
import com.weltador.ui.data.SPUtil;
import com.weltador.ui.data.WELTADORUser;
import com.weltador.ui.https.ProvideHttpRequester;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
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

    @Test
    public void loginBeforeInitReportsNotInitialised() {
        // Without onCreate, the SDK refuses login through the listener and opens no screen.
        sdk.login(activity, login);
        assertEquals("未初始化", login.failure);
        assertTrue(sdk.getViewList().isEmpty());
    }

    @Test
    public void initWithoutAppKeyFailsWithoutPosting() {
        // Removing appkey from the package's meta-data makes onCreate fail before it posts
        // anything, and INIT_FLAG stays at 0.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("appkey");
        String[] answer = new String[2];
        sdk.onCreate(activity, (error, message) -> {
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
        sdk.onCreate(activity, null);
        sdk.login(activity, login);
        assertTrue(top() instanceof LoginView);
        assertTrue(shown(top()));
        // The back button is hidden when the login screen is the first one shown.
        assertEquals(View.INVISIBLE, find(top(), "fanhui").getVisibility());
    }

    @Test
    public void loginScreenChecksLengthsBeforeSending() throws InterruptedException {
        sdk.onCreate(activity, null);
        LoginView screen = new LoginView(activity, sdk.weltaDorUser, false);
        // Each row holds an account, a password and the toast expected; every row fails an empty
        // or length check on the screen itself.
        String[][] cases = {
                {"", "", "请输入用户名密码"},
                {"abc12", "123456", "请输入6到20位的账号长度"},
                {"abcdef1", "12345", "请输入6到20位的密码长度"},
        };
        for (String[] c : cases) {
            type(screen, "ver_code", c[0]);
            type(screen, "user_password", c[1]);
            click(screen, "phone_submit");
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(shown(screen));
        // None of the failing checks shows the wait dialog or sends a request.
        assertFalse(screen.mWaitDialog.isShowing());
        // Gives any request that might have been started in the background time to reach the
        // server before asserting that there was none.
        Thread.sleep(100);
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void loginScreenLinksOpenTheOtherScreens() {
        sdk.onCreate(activity, null);
        // Each link id is paired with the simple class name of the screen it opens.
        String[][] links = {{"register_account", "RegisterView"}, {"short_msm_login", "ShortMsmView"},
                {"findpwd", "ForgetPwdView"}};
        for (String[] link : links) {
            LoginView screen = new LoginView(activity, sdk.weltaDorUser, false);
            click(screen, link[0]);
            assertFalse(shown(screen));
            assertEquals(link[1], top().getClass().getSimpleName());
            assertTrue(shown(top()));
            // Closes the opened screen so it does not stay on top for the next round.
            top().closeViewWithCancelCallback();
        }
        RegisterView register = new RegisterView(activity, sdk.weltaDorUser, 0, null);
        // A new registration screen suggests an account of LG plus eight digits, and a six-digit
        // password.
        assertTrue(text(register, "ver_code").matches("LG\\d{8}"));
        assertTrue(text(register, "user_password").matches("\\d{6}"));
    }

    @Test
    public void savedAccountsOpenAutoLoginWithTheirList() {
        sdk.onCreate(activity, null);
        // The two lists are parallel by index, so second02 goes with pwd222.
        SPUtil.putListData("userIDRecord", Arrays.asList("first01", "second02"));
        SPUtil.putListData("userPWDRecord", Arrays.asList("pwd111", "pwd222"));
        sdk.login(activity, login);
        BaseView auto = top();
        assertTrue(auto instanceof AutoLoginView);
        EditText account = find(auto, "ver_code");
        // The field starts on the last saved account, second02 here.
        assertEquals("second02", account.getText().toString());

        ListView list = openSavedAccounts(account);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Picking row 0 fills in its account, first01, and closes the popup.
        click(row, "uid");
        assertEquals("first01", account.getText().toString());
        assertFalse(ShadowListPopupWindow.getLatestListPopupWindow().isShowing());

        // Deletes row 0 twice, reopening the list each time, until both saved lists are empty.
        for (int left = 2; left > 0; left--) {
            list = openSavedAccounts(account);
            click(list.getAdapter().getView(0, null, list), "delete");
        }
        assertTrue(SPUtil.getListData("userIDRecord", String.class).isEmpty());
        assertTrue(SPUtil.getListData("userPWDRecord", String.class).isEmpty());
    }

    @Test
    public void floatViewIsAddedAndDismissFloatRemovesIt() {
        FloatView floatView = new FloatView(activity);
        // Creating the view adds it to the helper's view list and gives it a window of its own.
        assertTrue(sdk.getViewList().contains(floatView));
        assertNotNull(windowHolding("float_iv"));
        // dismissFloat destroys the view through IFloatUI and takes it off the list.
        SDKUtil.dismissFloat();
        assertFalse(sdk.getViewList().contains(floatView));
        assertNull(windowHolding("float_iv"));
    }

    @Test
    public void floatButtonSnapsToTheNearerEdge() {
        FloatView floatView = new FloatView(activity);
        View button = find(windowHolding("float_iv"), "float_iv");
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        drag(button, 100, width - 10);
        // A drag that ends near the right edge leaves wmParams.x at width + 100; one that ends
        // near the left edge leaves it at 0.
        assertEquals(width + 100, floatView.wmParams.x);
        drag(button, width - 10, 10);
        assertEquals(0, floatView.wmParams.x);
    }

    private static void drag(View button, float fromX, float toX) {
        // All three events share one timestamp and y 200, so only the x values differ.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 200, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void splashViewGoesAfterItsTime() {
        SplashView splash = new SplashView(activity);
        assertTrue(shown(splash));
        // The splash is still up after 3000 ms and gone by 4000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(shown(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(shown(splash));
    }

    @Test
    public void everyWeekGiftClosesWithItsButton() {
        EveryWeekGift gift = new EveryWeekGift(activity);
        assertEquals("每周礼包", text(gift, "band_phone"));
        // The guanbi button closes the gift and leaves no view on the list.
        click(gift, "guanbi");
        assertFalse(shown(gift));
        assertTrue(sdk.getViewList().isEmpty());
    }

    @Test
    public void lifecycleHidesAndShowsScreensAndBackClosesTheTopOne() {
        sdk.onCreate(activity, null);
        LoginView screen = new LoginView(activity, sdk.weltaDorUser, false);
        // onPause and onStop hide each screen's root with GONE, and onResume shows it again.
        sdk.onPause();
        assertEquals(View.GONE, screen.baseView.getVisibility());
        sdk.onResume();
        assertEquals(View.VISIBLE, screen.baseView.getVisibility());
        sdk.onStop();
        assertEquals(View.GONE, screen.baseView.getVisibility());
        // onBackPressed returns true when it closed a screen and false when none is left.
        assertTrue(sdk.onBackPressed());
        assertFalse(shown(screen));
        assertFalse(sdk.onBackPressed());
    }

    @Test
    public void payScreenShowsThePriceInYuanAndSwitchesToAlipay() {
        sdk.onCreate(activity, null);
        sdk.pay(activity, "", "S1", "cp-1", "", "", "600", "p1", "礼包", "", "", null);
        BaseView pay = top();
        // The price 600 shows as 6.0, so the screen divides it by 100.
        assertEquals("6.0元", text(pay, "pay_price"));
        assertEquals("使用微信支付6.0元", text(pay, "phone_submit"));
        // imageView2 switches to Alipay and moves the check mark from wxgou to zfbgou.
        click(pay, "imageView2");
        assertEquals("使用支付宝支付6.0元", text(pay, "phone_submit"));
        assertEquals(View.VISIBLE, find(pay, "zfbgou").getVisibility());
        assertEquals(View.INVISIBLE, find(pay, "wxgou").getVisibility());
    }

    @Test
    public void mainActivityButtonsSavePngs() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the activity lay out first, since drawing a view with zero width or height would
        // fail in Bitmap.createBitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        File pictures = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        main.findViewById(com.fendenia.lgsdk.R.id.captureScreen).performClick();
        // Capture files are named by currentTimeMillis, so this pause keeps the two captures from
        // landing in one file.
        Thread.sleep(2);
        main.findViewById(com.fendenia.lgsdk.R.id.captureView).performClick();
        File[] saved = pictures.listFiles();
        assertEquals(2, saved.length);
        for (File png : saved) {
            byte[] head = Files.readAllBytes(png.toPath());
            // A PNG file starts with the byte 0x89 followed by the letters PNG, so bytes 1 to 3
            // spell it out.
            assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        }
        // Saving also shows a toast with a custom view.
        assertNotNull(ShadowToast.getLatestToast().getView());
    }

    @Test
    public void webviewActivityFinishesOnAnUnknownStartFlag() {
        Intent unknown = new Intent().putExtra("startFlag", 5);
        // An unknown startFlag such as 5 finishes the activity at once, while 0 keeps it open in
        // portrait.
        assertTrue(Robolectric.buildActivity(WebviewActivity.class, unknown).setup().get().isFinishing());
        Intent screen = new Intent().putExtra("startFlag", 0);
        Activity webview = Robolectric.buildActivity(WebviewActivity.class, screen).setup().get();
        assertFalse(webview.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, webview.getRequestedOrientation());
    }

    @Test
    public void userCloneCopiesTheUser() {
        sdk.onCreate(activity, null);
        sdk.weltaDorUser.setUName("player01");
        sdk.weltaDorUser.setCardid("110101199003077777");
        // The clone is a new object that still carries the user name, the card id, and the app id
        // wd_demo.
        WELTADORUser clone = sdk.getUserClone();
        assertNotSame(sdk.weltaDorUser, clone);
        assertEquals("player01", clone.getUName());
        assertEquals("wd_demo", clone.getAppId());
        assertEquals("110101199003077777", clone.getCardid());
    }

    @Test
    public void provideHttpRequesterRunsTheRequesterItIsHanded() {
        boolean[] ran = new boolean[1];
        // The requester runs inside startRequest, so ran is set before the assert with no wait.
        new ProvideHttpRequester(() -> ran[0] = true).startRequest();
        assertTrue(ran[0]);
    }
}
