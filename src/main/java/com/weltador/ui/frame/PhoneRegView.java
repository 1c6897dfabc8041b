/*
 * Shows a phone-number registration window over the host activity, where the user asks for an SMS
 * code and then submits the number and code to log in. initView inflates the layout by resource
 * name, routes each clickable view to onClick and adds the view through wManager. doGetVerCode
 * posts the number and, when the result is "1", starts a TimeCount that relabels the code button
 * once a second. doSubmit posts the number and code. On result "1" or "2" it saves the number and
 * returned password in the paired idlist/pwdlist through SPUtil and fills the shared weltaDorUser.
 * Result "1" then reports login success, and result "2" opens RealNameView.
 */
package com.weltador.ui.frame;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weltador.beans.BandPhoneBean;
import com.weltador.beans.SmsSendBean;
import com.weltador.ui.WELTADORHelper;
import com.weltador.ui.callback.CommCallback;
import com.weltador.ui.common.ColorCustom;
import com.weltador.ui.common.WeltaDorHttpUtils;
import com.weltador.ui.common.MHTResource;
import com.weltador.ui.common.SDKUtil;
import com.weltador.ui.common.jsbhelper;
import com.weltador.ui.data.WELTADORUser;
import com.weltador.ui.data.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import screencapture.ScreenCaptureHelper;
import screencapture.ToastUtils;

/**
 * 手机号登录
 */
public class PhoneRegView extends BaseView implements View.OnClickListener {

    private View baseView;
    private EditText ver_code;
    private Button get_ver_code, phone_submit;
    private TimeCount time;
    private EditText user_phone;
    private TextView short_msm_login;
    /**
     * Saved account numbers, read from SPUtil key "userIDRecord". Entry i pairs with entry i of
     * pwdlist, so any change to one list must be made to the other at the same index.
     */
    List<String> idlist = new ArrayList<>();
    List<String> pwdlist = new ArrayList<>();
    private WELTADORUser kfsdkUser;
    public PhoneRegView(Activity activity, WELTADORUser kfsdkUser) {
        super(activity);
        this.mActivity=activity;
        this.kfsdkUser=kfsdkUser;
        // Replaces the empty initial lists with the saved records, so doSubmit edits and rewrites
        // the full stored history rather than starting fresh.
        idlist=SPUtil.getListData("userIDRecord",String.class);
        pwdlist=SPUtil.getListData("userPWDRecord",String.class);
    }

    @Override
    protected void initView() {
        super.initView();
        // The layout and every view id are looked up by name through MHTResource at run time, so a
        // renamed resource only fails when this lookup runs.
        baseView = android.view.LayoutInflater.from(mActivity)
                .inflate(MHTResource.getIdByName(mActivity, "layout", "phone_register_layout"), null);

        user_phone = (EditText) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "user_phone"));
        user_phone.setTextColor(ColorCustom.BLACK);
        // Number-only keyboard for the phone field; ver_code below gets the same input type.
        user_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        ver_code = (EditText) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "ver_code"));
        ver_code.setTextColor(ColorCustom.BLACK);
        ver_code.setInputType(InputType.TYPE_CLASS_NUMBER);
        get_ver_code = (Button) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "get_ver_code"));
        // Raised above its sibling views so that they cannot draw over it.
        get_ver_code.bringToFront();
        short_msm_login = (TextView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "short_msm_login"));
        short_msm_login.setOnClickListener(this);
        phone_submit = (Button) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "phone_submit"));

        TextView mTextView = (TextView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "band_phone"));
        mTextView.setText("手机号注册");
        baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "fanhui")).setOnClickListener(this);
        baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "guanbi")).setOnClickListener(this);
        get_ver_code.setOnClickListener(this);
        phone_submit.setOnClickListener(this);


        // Adds this view to the list held by the WELTADORHelper singleton, which other views in
        // the flow also add to.
        WELTADORHelper.getInstance().getViewList().add(this);
        // Returning false passes every key event, Back included, on to default handling.
        baseView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                return false;
            }
        });

        // Nothing is visible until the root is added to the window manager with the base class's
        // layout params.
        wManager.addView(baseView, wmParams);
    }

    @Override
    public void onClick(View v) {

        // Each branch tests the clicked id against an id resolved by name, and only the branch
        // whose id matches does anything.
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "fanhui")) {
            removeAllWindow(baseView);
            // Back closes this window and reopens LoginView for the helper's current user, with
            // true as the third argument.
            new LoginView(mActivity, WELTADORHelper.getInstance().weltaDorUser, true);
        }
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "guanbi")) {
            removeAllWindow(baseView);
        }
        if(v.getId()==MHTResource.getIdByName(mActivity, "id", "get_ver_code")){
            //获取验证码
            doGetVerCode();
        }
        if(v.getId()==MHTResource.getIdByName(mActivity, "id", "phone_submit")){
            //手机登录
            if(mWaitDialog!=null&&mWaitDialog.isShowing()){
                mWaitDialog.show();
            }
            doSubmit();
        }
        if(v.getId()==MHTResource.getIdByName(mActivity, "id", "short_msm_login")){
            //进入账号注册界面
            removeAllWindow(baseView);
            // Switches to RegisterView, passing mode 2 and this view's root.
            new RegisterView(mActivity, WELTADORHelper.getInstance().weltaDorUser,
                    2, baseView);

        }
    }

    /**
     * 获取验证码
     */
    private void doGetVerCode() {
        // Format check runs before any request, so an invalid number never reaches the server and
        // the countdown never starts.
        boolean isValid = SDKUtil.isPhoneNumberValid(user_phone.getText().toString());
        if(!isValid){
            Toast.makeText(mActivity, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
            return;

        }
        Map<String,Object> param=new HashMap<>();
        param.put("tel",user_phone.getText().toString());
        // Posts the number. The outcome is decided in onResult from the raw response string,
        // because onSucceed is left empty.
        WeltaDorHttpUtils.build().url("http://api-test.example/?app=user_fcm.telogincode").addParams(param).setJavaBean(SmsSendBean.class).onExecuteByPost(new CommCallback() {
            @Override
            public void onSucceed(Object t) {

            }

            @Override
            public void onFailed(Throwable throwable) {
                showRequestFailed();
            }

            @Override
            public void onResult(Object paramT) {
                String strJson = (String) paramT;
                Log.d("Weltador_PhoneRegView", "----strJson==" + strJson);
                JSONObject dict = jsbhelper.JSONParse(strJson);
                try {
                    Log.d("Weltador_PhoneRegView", "----dict===" + dict.toString());
                    // getString throws if "result" is absent. The catch below then only prints the
                    // trace, and the button stays as it was.
                    String result = dict.getString("result");
                    Log.d("Weltador_PhoneRegView", "---result---==" + result);
                    if (result.equals("1")) {
                        //请求成功
                        time = new TimeCount(59000, 1000);
                        time.start();
                        Toast.makeText(mActivity, "获取验证码成功", Toast.LENGTH_LONG).show();
                    } else {
                        // CountDownTimer.cancel does not call onFinish, so onFinish is called by
                        // hand to restore the default label and make the button clickable again.
                        if (time != null) {
                            time.cancel();
                            time.onFinish();
                        }
                        Toast.makeText(mActivity, dict.getString("errmsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 手机号登录请求
     */
    private void doSubmit() {
        // Only emptiness is checked here, not the phone format that doGetVerCode checks.
        if (user_phone.getText().toString().equals("") || ver_code.getText().toString().equals("")) {
            Toast.makeText(mActivity,  "请输入正确的手机号或验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String,Object> param =new HashMap<>();
        param.put("tel",user_phone.getText().toString());
        param.put("code",ver_code.getText().toString());
        // Posts the number and code together; the result codes handled below are "1" (logged in),
        // "2" (logged in without real-name) and anything else (error text).
        WeltaDorHttpUtils.build().url("http://api.example/?app=user_fcm.telogin").addParams(param).setJavaBean(BandPhoneBean.class).onExecuteByPost(new CommCallback() {
            @Override
            public void onSucceed(Object t) {

            }

            @Override
            public void onFailed(Throwable throwable) {
                showRequestFailed();
            }

            @Override
            public void onResult(Object paramT) {
                if(mWaitDialog!=null&&mWaitDialog.isShowing()){
                    mWaitDialog.dismiss();
                }
                String strJson = (String) paramT;
                JSONObject dict = jsbhelper.JSONParse(strJson);
                try {
                    String result = dict.getString("result");
                    Log.d("Weltador_PhoneRegView", "---result---==" + result);
                    if (result.equals("1")) {
                        //请求成功
                        JSONObject succJson = jsbhelper.JSONParse(dict.getString("userdata"));
                        Log.d("Weltador_PhoneRegView", "---succJson received");
                        // The stored account id is the typed phone number, not a field from the
                        // response.
                        String uid = user_phone.getText().toString();
                        String pwd = succJson.getString("upwd");
                        Log.d("Weltador_PhoneRegView", "---uid--===" + uid);
                        // pwdlist is trimmed first while idlist still holds uid. If idlist were
                        // trimmed first, the second indexOf would return -1 and remove would
                        // throw. Example: with idlist [a,b,c] and uid b, index 1 is dropped from
                        // both lists.
                        if (idlist.contains(uid)) {
                            Log.d("Weltador_PhoneRegView", "---删除了-------");
                            pwdlist.remove(idlist.indexOf(uid));
                            idlist.remove(idlist.indexOf(uid));
                        }
                        // Re-adding at the end keeps one entry per number, with the latest login
                        // last.
                        idlist.add(uid);
                        pwdlist.add(pwd);
                        // Both lists are written back whole under their keys, keeping them the
                        // same length.
                        SPUtil.putListData("userIDRecord", idlist);
                        SPUtil.putListData("userPWDRecord", pwdlist);
                        // Custom toast built from toast_layout, showing the account number.
                        LayoutInflater inflater = mActivity.getLayoutInflater();
                        View v = inflater.inflate(MHTResource.getIdByName(mActivity, "layout",
                                "toast_layout"), null);
                        TextView msg = (TextView) v.findViewById(MHTResource
                                .getIdByName(mActivity, "id", "message"));
                        msg.setText(uid);
                        ToastUtils toast = new ToastUtils(mActivity, v, Toast.LENGTH_LONG);
                        toast.show();
                        // Each getString throws if its key is missing. The catch then skips every
                        // later step, including onLoginSuccess, even though the lists above are
                        // already saved.
                        WELTADORHelper.getInstance().weltaDorUser.setSsid(succJson.getString("token"));
                        WELTADORHelper.getInstance().weltaDorUser.setUName(succJson.getString("uname"));
                        WELTADORHelper.getInstance().weltaDorUser.setPhoneNum(succJson.getString("tel"));
                        WELTADORHelper.getInstance().weltaDorUser.setRealName(succJson.getString("isrealname"));
                        WELTADORHelper.getInstance().weltaDorUser.setAutoReg(succJson.getString("isreg"));
                        WELTADORHelper.getInstance().weltaDorUser.setCardid(succJson.getString("cardid"));
                        // Hands the filled shared user to the registered login listener.
                        WELTADORHelper.getInstance().weltaDorLoginListener.onLoginSuccess(WELTADORHelper.getInstance()
                                .weltaDorUser);
                        // When "isreg" is "1", the window is saved as an image and the toast says
                        // the account and password screenshot is in the album.
                        if (succJson.getString("isreg").equals("1")) {
                            ScreenCaptureHelper.saveViewAsImage(mActivity,baseView);
                            Toast.makeText(mActivity, "账号密码截图已保存到相册", Toast.LENGTH_LONG).show();
                        }
                        Toast.makeText(mActivity, "登陆成功", Toast.LENGTH_LONG).show();
                        removeAllWindow(baseView);

                    } else if (result.equals("2")) {
                        //未完成实名
                        JSONObject succJson = jsbhelper.JSONParse(dict.getString("userdata"));
                        Log.d("Weltador_PhoneRegView", "---succJson received");
                        String uid = user_phone.getText().toString();
                        String pwd = succJson.getString("upwd");
                        Log.d("Weltador_PhoneRegView", "---uid--===" + uid);
                        if (idlist.contains(uid)) {
                            Log.d("Weltador_PhoneRegView", "---删除了-------");
                            pwdlist.remove(idlist.indexOf(uid));
                            idlist.remove(idlist.indexOf(uid));
                        }
                        idlist.add(uid);
                        pwdlist.add(pwd);
                        SPUtil.putListData("userIDRecord", idlist);
                        SPUtil.putListData("userPWDRecord", pwdlist);
                        LayoutInflater inflater = mActivity.getLayoutInflater();
                        View v = inflater.inflate(MHTResource.getIdByName(mActivity, "layout",
                                "toast_layout"), null);
                        TextView msg = (TextView) v.findViewById(MHTResource
                                .getIdByName(mActivity, "id", "message"));
                        msg.setText(uid);
                        ToastUtils toast = new ToastUtils(mActivity, v, Toast.LENGTH_LONG);
                        toast.show();
                        //成功之后缓存登陆信息
                        WELTADORHelper.getInstance().weltaDorUser.setSsid(succJson.getString("token"));
                        WELTADORHelper.getInstance().weltaDorUser.setUName(succJson.getString("uname"));
                        WELTADORHelper.getInstance().weltaDorUser.setPhoneNum(succJson.getString("tel"));
                        WELTADORHelper.getInstance().weltaDorUser.setRealName(succJson.getString("isrealname"));
                        WELTADORHelper.getInstance().weltaDorUser.setAutoReg(succJson.getString("isreg"));
                        if (succJson.getString("isreg").equals("1")) {
                            ScreenCaptureHelper.saveViewAsImage(mActivity,baseView);
                            Toast.makeText(mActivity, "账号密码截图已保存到相册", Toast.LENGTH_LONG).show();
                        }
                        Toast.makeText(mActivity, "登陆成功", Toast.LENGTH_LONG).show();
                        removeAllWindow(baseView);
                        // Opens verification with isFast "0" and no previous view.
                        new RealNameView(mActivity,WELTADORHelper.getInstance().weltaDorUser, "0", null);
                    } else {
                        Toast.makeText(mActivity, dict.getString("errmsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Enables or disables all four inputs together.
     */
    private void setViewState(boolean canTouch) {
        user_phone.setEnabled(canTouch);
        ver_code.setEnabled(canTouch);
        get_ver_code.setEnabled(canTouch);
        phone_submit.setEnabled(canTouch);
    }

    /**
     * Counts down on the code button. Each tick sets it unclickable, so it cannot be pressed again
     * until onFinish.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            get_ver_code.setClickable(false);
            // Whole seconds with an "s" suffix; for example 42000 ms left shows "42s".
            get_ver_code.setText(String.format("%s", millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            get_ver_code.setText("获取验证码");
            get_ver_code.setClickable(true);
        }
    }
}
