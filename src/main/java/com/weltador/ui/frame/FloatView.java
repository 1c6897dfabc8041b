/*
 * Shows a small draggable button in its own window over the activity, snaps it to the left or
 * right edge on release, and shifts it half out of view after five seconds without a touch.
 * initView runs its steps in a fixed order: layout params first, then inflating and adding the
 * view, then the listeners, then the timer. The order matters because the listeners and the timer
 * use floatIV, and initTimer reads viewHeight only after initFloat has turned it into pixels.
 * Pressing cancels the timer, and each move writes a new position into wmParams and pushes it to
 * the window manager. Releasing restarts the timer and, if the finger never moved, opens
 * UserCenterView.
 */
package com.weltador.ui.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.weltador.ui.WELTADORHelper;
import com.weltador.ui.common.MHTResource;
import com.weltador.ui.common.SDKUtil;

public class FloatView extends BaseView implements IFloatUI {

	/**
	 * Latest finger position in screen coordinates, with y reduced by statusBarHeight;
	 * floatEventUp compares it with the down position to detect a tap.
	 */
	private float xInScreen;
	private float yInScreen;
	/**
	 * Static, so every FloatView shares it; it is zero when the activity window is fullscreen.
	 */
	private static int statusBarHeight;
	private int screenWidth;
	/**
	 * Where the finger went down, in the same coordinates as xInScreen and yInScreen.
	 */
	private float xDownInScreen;
	private float yDownInScreen;
	/**
	 * Touch offset inside the button, subtracted while dragging so the button doesn't jump under
	 * the finger.
	 */
	private float xInView;
	private float yInView;
	/**
	 * Half of viewHeight in pixels; how far the image is shifted sideways when hidden.
	 */
	private int length;
	@SuppressWarnings("unused")
	private int LEFT = 0, RIGHT = 1, mHintLocation = RIGHT;
	/**
	 * Holds dp until initFloat replaces it with pixels, so that conversion must happen only once
	 * per instance.
	 */
	private int viewHeight = 20;
	private View mParentView;
	private ImageView floatIV;
	/**
	 * Kept so the click handler can reattach it after the hide timer clears it.
	 */
	private OnTouchListener touchListener;

	private CountDownTimer mHideTimer;

	public FloatView(Activity activity) {
		super(activity);

	}

	@Override
	protected void initView() {
		super.initView();
		initFloatWindowManage();
		initFloat();
		floatBtnEvent();
		initTimer();
	}

	/**
	 * 初始化悬浮窗口的布局参数
	 */
	private void initFloatWindowManage() {

		// Read once here; floatEventUp uses screenWidth to pick the nearer edge.
		screenWidth = wManager.getDefaultDisplay().getWidth();
		int screenHeight = wManager.getDefaultDisplay().getHeight();

		wmParams = new LayoutParams();

		wmParams.format = PixelFormat.RGBA_8888;
		// 不能获取焦点
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;

		// With LEFT|TOP gravity, x and y are offsets from the top-left corner, so the button
		// starts just past the left edge and halfway down the screen.
		wmParams.x = -2;
		wmParams.y = screenHeight / 2;

		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
	}

	/**
	 * 布局向window添加
	 */
	private void initFloat() {
		// Converted to pixels here; initTimer halves the result for the hide offset.
		viewHeight = SDKUtil.dip2px(mActivity, viewHeight);
		mParentView = LayoutInflater.from(mActivity)
				.inflate(MHTResource.getIdByName(mActivity, "layout", "float_layout"), null);
		floatIV = (ImageView) mParentView.findViewById(MHTResource.getIdByName(mActivity, "id", "float_iv"));
		LayoutParams attrs = mActivity.getWindow().getAttributes();
		// A fullscreen window has no status bar above it, so raw y needs no shift; otherwise raw y
		// is reduced by the bar height to match the window's y origin.
		if ((attrs.flags & LayoutParams.FLAG_FULLSCREEN) == LayoutParams.FLAG_FULLSCREEN) {
			statusBarHeight = 0;
		}
        else {
            statusBarHeight = SDKUtil.getStatusBarHeight(mActivity);
        }

        WELTADORHelper.getInstance().getViewList().add(this);
		wManager.addView(mParentView, wmParams);

	}

	/**
	 * 5秒无操作后将悬浮按钮半隐藏到屏幕边缘
	 */
	private void initTimer() {
		length = viewHeight / 2;
		// Interval equals the total time, so onTick does nothing and onFinish fires once per
		// start().
		mHideTimer = new CountDownTimer(5000, 5000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (mHintLocation == LEFT) {// 位于左边
					// fromX equals toX, so the animation only holds the image shifted by length,
					// and setFillAfter keeps it there. Example: viewHeight 40px gives length 20,
					// so the image sits 20px to the left. Clearing the touch listener is what lets
					// the click listener fire on the hidden button.
					TranslateAnimation translateAnimation = new TranslateAnimation(-length, -length, 0, 0);
					translateAnimation.setDuration(10000);
					translateAnimation.setFillAfter(true);
					floatIV.startAnimation(translateAnimation);
					floatIV.setOnTouchListener(null);
					wManager.updateViewLayout(mParentView, wmParams);
				}
				else {// 位于右边
					TranslateAnimation translateAnimation = new TranslateAnimation(length, length, 0, 0);
					translateAnimation.setDuration(10000);
					translateAnimation.setFillAfter(true);
					floatIV.startAnimation(translateAnimation);
					floatIV.setOnTouchListener(null);
					try {
						wManager.updateViewLayout(mParentView, wmParams);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}

			}
		};
		mHideTimer.start();

	}

	@SuppressLint("ClickableViewAccessibility")
	private void floatBtnEvent() {

		touchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					floatEventDown(event);
					break;
				case MotionEvent.ACTION_UP:
					floatEventUp();
					break;
				case MotionEvent.ACTION_MOVE:
					floatEventMove(event);
					break;
				default:
					break;
				}
				// Returning true consumes every event, so the OnClickListener never fires while
				// this listener is attached; taps are detected in floatEventUp instead.
				return true;
			}
		};
		floatIV.setOnTouchListener(touchListener);

		floatIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click on the half-hidden button restarts the timer, shows the image unshifted,
				// and restores dragging.
				mHideTimer.start();
				TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
				translateAnimation.setDuration(10000);
				translateAnimation.setFillAfter(true);
				floatIV.startAnimation(translateAnimation);
				wManager.updateViewLayout(mParentView, wmParams);
				floatIV.setOnTouchListener(touchListener);
			}
		});

	}

	private void floatEventDown(MotionEvent event) {
		// 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
		xInView = event.getX();
		yInView = event.getY();
		xDownInScreen = event.getRawX();
		yDownInScreen = event.getRawY() - statusBarHeight;
		xInScreen = event.getRawX();
		yInScreen = event.getRawY() - statusBarHeight;
		floatIV.setBackgroundResource(MHTResource.getIdByName(mActivity, "mipmap", "float_btn_show_icon"));
		// The countdown is paused during a press; floatEventUp starts it again.
		mHideTimer.cancel();

	}

	private void floatEventMove(MotionEvent event) {
		// 手指移动的时候更新小悬浮窗的位置
		xInScreen = event.getRawX();
		yInScreen = event.getRawY() - statusBarHeight;

		// Window position is finger position minus the offset inside the view. Example: finger at
		// x 300 with offset 15 puts the window's left edge at 285.
		wmParams.x = (int) (xInScreen - xInView);
		wmParams.y = (int) (yInScreen - yInView);
		updateViewPosition();
	}

	private void floatEventUp() {
		// 如果手指离开屏幕时，xDownInScreen和xInScreen相等，且yDownInScreen和yInScreen相等，则视为触发了单击事件。
		if (xInScreen < screenWidth / 2) {// 往左靠
			wmParams.x = 0;
			mHintLocation = LEFT;
		}
		else {// 往右拉
			wmParams.x = screenWidth + 100;
			mHintLocation = RIGHT;
		}
		floatIV.setBackgroundResource(MHTResource.getIdByName(mActivity, "mipmap", "float_btn_hide_icon"));
		mHideTimer.start();

		updateViewPosition();
		// A tap needs an exact match between the down and last positions, so a move event that
		// changes either coordinate by any amount counts as a drag.
		if (xInScreen == xDownInScreen && yInScreen == yDownInScreen) {// 当用户点击时
			new UserCenterView(mActivity);
			Log.d("WeltaDor_FloatView", "-----打开用户中心----");
		}
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition() {

		wManager.updateViewLayout(mParentView, wmParams);
	}

	/**
	 * The timer is cancelled before the view is removed, so onFinish won't update a removed view.
	 * Exceptions from either call are printed and ignored.
	 */
	public void removeAllWindow() {
		try {
			mHideTimer.cancel();
			wManager.removeViewImmediate(mParentView);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void destoryFloat() {
		removeAllWindow();
	}

}
