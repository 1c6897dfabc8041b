/*
 * Hosts SDK screens in a plain activity chosen by the integer extra startFlag. onCreate sets the
 * webview layout and then either fixes the orientation to match the current rotation, or fixes
 * portrait and opens the user center over this activity. A missing or unknown flag finishes the
 * activity at once. The lifecycle overrides only delegate to the superclass, and exceptions in
 * onDestroy and onConfigurationChanged are caught and dropped.
 */
package com.weltador.ui.frame;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.weltador.ui.common.MHTResource;

public class WebviewActivity extends Activity{

    String TAG = "LGSDKWebviewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"--------WebviewActivity onCreate");
        setContentView(MHTResource.getIdByName(this,"layout","mht_webview"));
        WindowManager wm = getWindowManager();
        int rotation = wm.getDefaultDisplay().getRotation();
        // A missing extra yields -1, which falls to the default branch.
        int startFlag = getIntent().getIntExtra("startFlag",-1);
        switch (startFlag){
            case 0:
                // Only ROTATION_0 keeps portrait; ROTATION_90, ROTATION_180 and ROTATION_270 all
                // request landscape.
                if (rotation == Surface.ROTATION_0){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }else{
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                }
                break;
            case 1://用户中心
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // The user center uses this activity as its context and appears only after its
                // request succeeds; the activity itself stays open behind it.
                new UserCenterView(WebviewActivity.this);
                break;

            default:
                // The log line after finish() still prints, because finish only schedules the
                // close.
                finish();
                Log.d(TAG,"未知的启动页面");
                break;
        }




    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // 检测屏幕的方向：纵向或横向
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
