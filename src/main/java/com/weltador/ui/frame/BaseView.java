/*
 * Base for the SDK's pop-up windows. The constructor stores the Activity and calls the overridable
 * initView, which creates a non-cancelable wait dialog and fullscreen window parameters.
 * Subclasses inflate baseView, add it through wManager and later remove it with removeAllWindow,
 * which also drops the view from WELTADORHelper's view list.
 */
package com.weltador.ui.frame;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.weltador.ui.WELTADORHelper;

public class BaseView{
    /**
     * Static, so every view uses the window manager of the Activity most recently passed to a
     * BaseView.
     */
    protected static WindowManager wManager;

    protected WindowManager.LayoutParams wmParams;

    /**
     * 整个页面的布局文件最外层RelativeLayout或者是LinearLayout
     */
    protected View baseView;
    /**
     * 创建view时传入的Activity
     */
    protected Activity mActivity;

    protected WaitDialog mWaitDialog;

    public int type = -1;

    BaseView(Activity activity) {
        this.mActivity = activity;
        // Called from the constructor, so a subclass override runs before that subclass's
        // constructor body and must call super.initView() before it uses wManager or wmParams.
        initView();
    }

    protected void initView() {
        initFloatWindowManage();
    }

    private void initFloatWindowManage() {
        // 弹出一个当前页面不可操作的对话框提示用户等待操作完成
        mWaitDialog = new WaitDialog(mActivity,
                android.R.style.Theme_Translucent_NoTitleBar);
        mWaitDialog.setCancelable(false);
        mWaitDialog.setCanceledOnTouchOutside(false);

        // 取得系统窗体
        wManager = mActivity.getWindowManager();

        // 窗体的布局样式
        wmParams = new WindowManager.LayoutParams();
        // 全屏显示
        wmParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // RGBA_8888 gives the window an alpha channel for translucent layouts.
        wmParams.format = PixelFormat.RGBA_8888;
    }

    /**
     * 关闭等待框，并将指定的页面从列表和窗体中移除
     *
     * @param view 要移除的页面
     */
    protected void removeAllWindow(View view) {
        // 关闭view

        try {
            if (mWaitDialog != null && mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
            WELTADORHelper.getInstance().getViewList().remove(this);
            // Exceptions are caught, so calling this for a view that is not attached, e.g. a
            // second time, only prints a stack trace.
            wManager.removeViewImmediate(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求没有到达服务器时(在工作线程上调用),回到主线程关闭等待框并提示用户
     */
    protected void showRequestFailed() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWaitDialog != null && mWaitDialog.isShowing()) {
                    mWaitDialog.dismiss();
                }
                Toast.makeText(mActivity, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns false and changes nothing while no layout has been inflated into baseView.
     */
    public final boolean setVisibility(int mode) {
        if (baseView != null) {
            baseView.setVisibility(mode);
            return true;
        } else {
            return false;
        }
    }

    public final void closeViewWithCancelCallback() {

        Log.e("BaseView", "close View");

        if (baseView != null) {
            Log.e("BaseView", "close View++++");
            removeAllWindow(baseView);
        }
    }

}
