package com.weltador.ui.frame;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.weltador.ui.WELTADORHelper;
import com.weltador.ui.common.MHTResource;
import com.weltador.ui.common.SDKUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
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
    protected SdkServer server;
    protected Activity activity;

    @Before
    public void setUpSdk() throws Exception {
        server = SdkServer.start(0, "wd_demo", "wd_demo_key");
        System.setProperty("weltador.server", "http://127.0.0.1:" + server.port());
        SDKUtil.INIT_FLAG = 0;
        Field helper = WELTADORHelper.class.getDeclaredField("mSdkHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, for at most 5 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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

    /** Waits for the server to have answered the given number of requests. */
    protected void waitForRequests(int count) {
        waitFor(() -> server.requests().size() >= count);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static BaseView top() {
        List<BaseView> views = WELTADORHelper.getInstance().getViewList();
        return views.get(views.size() - 1);
    }

    protected static <T extends View> T find(BaseView screen, String id) {
        return screen.baseView.findViewById(MHTResource.getIdByName(screen.mActivity, "id", id));
    }

    protected static void click(BaseView screen, String id) {
        find(screen, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window added over the activity that holds a view with the id, or null. */
    protected View windowHolding(String id) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(MHTResource.getIdByName(activity, "id", id)) != null) {
                return root;
            }
        }
        return null;
    }

    protected static boolean shown(BaseView screen) {
        return screen.baseView != null && screen.baseView.getParent() != null;
    }
}
