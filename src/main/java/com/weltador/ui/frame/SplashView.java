/*
 * Shows a full-screen splash layout in its own window over the activity and takes it down when a
 * 3.8-second timer ends. initView builds the window parameters, inflates and adds the view, then
 * starts the timer. removeAllWindow cancels the timer and detaches the view, either when the timer
 * finishes or when called directly.
 */
package com.weltador.ui.frame;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.weltador.ui.WELTADORHelper;
import com.weltador.ui.common.MHTResource;

/**
 * 欢迎界面的实现在这里
 */
public class SplashView extends BaseView implements View.OnClickListener {

    /**
     * These hide the base class's same-named fields, so this class places its window with its own
     * parameters. wManager is static and shared by every SplashView.
     */
    private WindowManager.LayoutParams wmParams;
    private static WindowManager wManager;
    private CountDownTimer mHideTimer;

    public SplashView(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    /**
     * Order matters: wManager and the parameters must exist before the view is added, and the
     * timer starts only after the view is shown.
     */
    @Override
    protected void initView() {
        super.initView();
        initViewWindowManage();
        initSplashView();
        initTimer();
    }

    /**
     * 实现View的属性
     */
    private void initViewWindowManage() {
        wManager = mActivity.getWindowManager();
        wmParams = new WindowManager.LayoutParams();
        wmParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the activity window beneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN; // 全屏显示

        // Anchored top-left with zero offsets and matching the parent on both axes, so the window
        // covers the screen.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 0;
        // 设置悬浮窗口长宽
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    private void initSplashView() {
        Log.v("SplashView", "initSplashView");
        Log.v("mActivity", mActivity.getClass().getName() + "");
        baseView = LayoutInflater.from(mActivity).inflate(
                MHTResource.getIdByName(mActivity.getApplication(), "layout", "splash_layout"), null);
        Log.v("layout", "over");
        WELTADORHelper.getInstance().getViewList().add(this);
        baseView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns false, so key events are not consumed here.
                return false;
            }
        });
        wManager.addView(baseView, wmParams);
    }

    private void initTimer() {
        // 3800 ms with 1000 ms ticks; the ticks do nothing, so only onFinish matters.
        mHideTimer = new CountDownTimer(3800, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                removeAllWindow();
            }
        };
        mHideTimer.start();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Cancelling first stops a pending finish from removing the view again. removeViewImmediate
     * throws when the view is not attached, and that, or a timer not yet created, is caught and
     * logged.
     */
    public void removeAllWindow() {
        try {
            mHideTimer.cancel();
            wManager.removeViewImmediate(baseView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
