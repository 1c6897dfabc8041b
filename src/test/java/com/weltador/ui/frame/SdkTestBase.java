/*
 * Gives each test a local SdkServer for app id wd_demo, a fresh WELTADORHelper, and a plain
 * Robolectric Activity, plus helpers that drive the SDK's screens. Screens are reached through the
 * helper's view list, whose last entry is the one on top. Widgets are reached by their resource id
 * names, looked up with MHTResource as the SDK does. Calls that post a request are followed by
 * waitFor, which keeps the main looper running while the request's thread finishes. register
 * builds on these helpers to leave a registered account in the SDK.
 */
package com.weltador.ui.frame;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.weltador.ui.WELTADORHelper;
import com.weltador.ui.common.MHTResource;
import com.weltador.ui.common.SDKUtil;
import com.weltador.ui.data.WELTADORUser;
import com.weltador.ui.listener.WELTADORLoginListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game's Activity with a fresh SDK, and the SDK server stand-in on 127.0.0.1 that the SDK posts to.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The server is started anew for each test and stopped after it, so requests() only holds this
     * test's requests.
     */
    protected SdkServer server;
    protected Activity activity;
    protected final LoginRecorder login = new LoginRecorder();
    protected WELTADORHelper sdk;

    @Before
    public void setUpSdk() throws Exception {
        // The weltador.server property is set from the port the server reports, so the SDK's posts
        // reach this test's server.
        server = SdkServer.start(0, "wd_demo", "wd_demo_key");
        System.setProperty("weltador.server", "http://127.0.0.1:" + server.port());
        // INIT_FLAG is static and outlives the helper, so it is cleared along with it.
        SDKUtil.INIT_FLAG = 0;
        // Clearing the static mSdkHelper through reflection stops state from an earlier test's
        // helper from carrying over into getInstance below.
        Field helper = WELTADORHelper.class.getDeclaredField("mSdkHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        sdk = WELTADORHelper.getInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, 10 ms at a time, until the condition holds; for at most 5 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock, because idleFor moves the looper's own clock, which
        // says nothing about real time.
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            // Idling runs main-thread callbacks such as a request's answer; the sleep below gives
            // other threads real time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last request the server had for the action, or null. */
    protected String lastRequest(String action) {
        // Scans every request and keeps the last match, so a repeated action yields its latest
        // parameters. The trailing space keeps an action from matching a longer name that starts
        // the same way.
        String last = null;
        for (String request : server.requests()) {
            if (request.startsWith(action + " ")) {
                last = request;
            }
        }
        return last;
    }

    /** Registers the account through the registration screen and closes the real-name screen after it. */
    protected void register(String name, String pwd) {
        // Cleared again so that onCreate here starts from an uninitialised SDK, as in setUpSdk.
        SDKUtil.INIT_FLAG = 0;
        sdk.onCreate(activity, null);
        sdk.setLoginListener(login);
        BaseView register = new RegisterView(activity, sdk.weltaDorUser, 0, null);
        type(register, "ver_code", name);
        type(register, "user_password", pwd);
        click(register, "phone_submit");
        // After a successful registration the SDK opens the real-name screen, and its guanbi
        // button closes it.
        waitFor(() -> top() instanceof RealNameView);
        click(top(), "guanbi");
        // Forgets the registration's login so a test can tell whether a later step reports a new
        // one.
        login.user = null;
    }

    /** Records what the SDK tells the game about logins. */
    protected static class LoginRecorder implements WELTADORLoginListener {
        WELTADORUser user;
        String failure;

        @Override
        public void onLoginSuccess(WELTADORUser user) {
            this.user = user;
        }

        @Override
        public void onLoginFailed(String t) {
            failure = t;
        }
    }

    protected static BaseView top() {
        List<BaseView> views = WELTADORHelper.getInstance().getViewList();
        // The view list's last entry is the screen on top; the result is null when no screen is
        // open.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    protected static <T extends View> T find(BaseView screen, String id) {
        return find(screen.baseView, id);
    }

    protected static <T extends View> T find(View window, String id) {
        // Ids are looked up by name in the app's package at run time, as the SDK's own screens do.
        return window.findViewById(MHTResource.getIdByName(window.getContext(), "id", id));
    }

    protected static String text(BaseView screen, String id) {
        return ((TextView) find(screen, id)).getText().toString();
    }

    protected static void type(BaseView screen, String id, String text) {
        type(screen.baseView, id, text);
    }

    protected static void type(View window, String id, String text) {
        ((TextView) find(window, id)).setText(text);
    }

    protected static void click(BaseView screen, String id) {
        click(screen.baseView, id);
    }

    protected static void click(View window, String id) {
        find(window, id).performClick();
        // Runs what the click posted to the main looper before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the right-hand arrow of the account field and returns the list that it opens. */
    protected static ListView openSavedAccounts(EditText account) {
        // Lets the field be laid out first, so that getWidth gives its real width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // One pixel in from the right edge, where the field's arrow is, at y 5.
        float x = account.getWidth() - 1;
        long now = SystemClock.uptimeMillis();
        account.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        account.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getListView();
    }

    /** The window added over the activity that holds a view with the id, or null. */
    protected View windowHolding(String id) {
        // Checks every window root that WindowManagerGlobal holds, not only the activity's, so
        // floating windows are found too.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(MHTResource.getIdByName(activity, "id", id)) != null) {
                return root;
            }
        }
        return null;
    }

    protected static boolean shown(BaseView screen) {
        // A screen counts as shown while its root view is attached to a parent; a null root counts
        // as not shown.
        return screen.baseView != null && screen.baseView.getParent() != null;
    }
}
