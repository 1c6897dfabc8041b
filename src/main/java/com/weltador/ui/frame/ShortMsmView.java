/*
 * Shows a phone-number-plus-SMS-code login panel in its own window and routes its controls either
 * to other panels or to one of two POST requests. The code button checks the number and posts it.
 * On result "1" it starts a 59-second countdown that keeps the button locked. Submit checks the
 * number and that a code was typed, then posts both; on result "1" or "2" it copies the returned
 * user data into the shared user held by WELTADORHelper. A successful login also moves the account
 * to the end of two parallel saved lists, one of ids and one of returned passwords, written
 * through SPUtil.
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
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.weltador.beans.LoginBean;
import com.weltador.beans.SmsSendBean;
import com.weltador.ui.WELTADORHelper;
import com.weltador.ui.callback.CommCallback;
import com.weltador.ui.common.ColorCustom;
import com.weltador.ui.common.WeltaDorHttpUtils;
import com.weltador.ui.common.MHTResource;
import com.weltador.ui.common.SDKUtil;
import com.weltador.ui.common.jsbhelper;
import com.weltador.ui.data.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import screencapture.ScreenCaptureHelper;

/**
 * SMS-code login panel that handles clicks on every control it wires up itself and tells them
 * apart by resource id.
 */
public class ShortMsmView extends BaseView implements View.OnClickListener {

    private Button get_ver_code;
    private EditText user_account;
    private EditText user_password;
    private EditText ver_code;
    private ImageView fanhui, guanbi;
    private Button user_login;
    private TextView register_account;
    private TextView short_msm_login;
    private TextView forget_pwd;
    private ListPopupWindow listPopupWindow;
    private TimeCount time;//获取验证码计数器
    private final String TAG = "WeltaDor_LoginView";

    /**
     * Text placed in the password field when a stored account name is filled in during view setup.
     */
    private String salt = "xxxxxxxxxx";
    /**
     * Empty by default. When non-empty it prefills the account field, and when switchFlag is set
     * it is also the id recorded after a login.
     */
    private String accountName = "";
    TimeLogin timeLogin;

    /**
     * Chooses which value is saved as the account id after a login: accountName when true, the
     * typed phone number when false.
     */
    boolean switchFlag = false;

    /**
     * Parallel lists: the id at index i of idlist pairs with the password at index i of pwdlist,
     * so every change must touch both at the same index.
     */
    List<String> idlist = new ArrayList<String>();
    List<String> pwdlist = new ArrayList<String>();

    /**
     * Loads the saved id and password lists before building the view, so they are ready when a
     * login result arrives.
     */
    public ShortMsmView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        type = 0;
        // Replaces the empty lists created at declaration with the ones stored under these keys.
        idlist = SPUtil.getListData("userIDRecord", String.class);
        pwdlist = SPUtil.getListData("userPWDRecord", String.class);
        init_View();
    }

    /**
     * 初始化View
     */
    private void init_View() {
        // A view already held is passed to removeAllWindow before the reference is replaced by a
        // freshly inflated layout.
        if (baseView != null) {
            removeAllWindow(baseView);
        }
        // The layout and every view id are resolved by name at runtime through MHTResource, so
        // these names must match the app's resources; a mismatch only shows up when this runs.
        baseView = LayoutInflater.from(mActivity).inflate(
                MHTResource.getIdByName(mActivity, "layout",
                        "smsm_login_layout"), null);
        ((TextView)baseView.findViewById(MHTResource.getIdByName(mActivity,"id","band_phone"))).setText("短信验证登录");
        user_account = (EditText) baseView.findViewById(MHTResource
                .getIdByName(mActivity, "id", "phone_num"));
        // 手机
        user_account.setTextColor(ColorCustom.BLACK);
        // Numeric keyboard only; the number is still checked by SDKUtil.isPhoneNumberValid before
        // either request is sent.
        user_account.setInputType(InputType.TYPE_CLASS_NUMBER);
        ver_code = (EditText) baseView.findViewById(MHTResource
                .getIdByName(mActivity, "id", "ver_code"));//验证码
        ver_code.setTextColor(ColorCustom.BLACK);
        ver_code.setInputType(InputType.TYPE_CLASS_NUMBER);
        get_ver_code = (Button) baseView.findViewById(MHTResource
                .getIdByName(mActivity, "id", "get_ver_code"));//获取验证码
        // Raises the button above overlapping siblings in its parent so that taps reach it.
        get_ver_code.bringToFront();
        get_ver_code.setOnClickListener(this);
        user_login = (Button) baseView.findViewById(MHTResource
                .getIdByName(mActivity, "id", "phone_submit"));
        register_account = (TextView) baseView.findViewById(MHTResource
                .getIdByName(mActivity, "id", "register_account"));
        register_account.setOnClickListener(this);
        fanhui = (ImageView) baseView.findViewById(
                MHTResource.getIdByName(mActivity, "id", "fanhui"));
        fanhui.setOnClickListener(this);
        guanbi = (ImageView) baseView.findViewById(
                MHTResource.getIdByName(mActivity, "id", "guanbi"));
        guanbi.setOnClickListener(this);
        // 提交事件
        user_login.setOnClickListener(this);
        register_account.setOnClickListener(this);

        // When called from the constructor accountName is still empty, because field initialisers
        // run before the constructor body, so this branch is skipped on the first build.
        if (!"".equals(accountName)) {
            user_account.setText(accountName);
            user_password.setText(salt);
        }
        short_msm_login = (TextView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "user_login"));
        short_msm_login.setOnClickListener(this);

        forget_pwd = (TextView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "findpwd"));
        forget_pwd.setOnClickListener(this);
        // Registers this panel in the helper's shared list of open views.
        WELTADORHelper.getInstance().getViewList().add(this);
        // Returns false, so key events are never consumed here and keep their default handling.
        baseView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        // Shows the panel as a separate window, using the window manager and layout parameters
        // inherited from BaseView.
        wManager.addView(baseView, wmParams);
    }

    @Override
    public void onClick(View v) {

        // These are separate if checks rather than else-if, so every id lookup runs on each click.
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "guanbi")) {
            removeAllWindow(baseView);
        }
        if (v.getId() == MHTResource.getIdByName(mActivity, "id",
                "phone_submit")) {
            // The wait dialog is shown before doLogin so that its validation failures and the
            // request result can each dismiss it.
            if (mWaitDialog != null) {
                mWaitDialog.show();
            }
            doLogin();
        }
        if (v.getId() == MHTResource.getIdByName(mActivity, "id",
                "register_account")) {
            // Closes this panel before opening the register panel, passing it 1 and this panel's
            // view.
            removeAllWindow(baseView);
            // 切换到注册View
            new RegisterView(mActivity, WELTADORHelper.getInstance().weltaDorUser,
                    1, baseView);
        }
        // The "user_login" id is the link back to password login, not the submit button, which is
        // "phone_submit".
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "user_login")) {
            removeAllWindow(baseView);
            new LoginView(mActivity, WELTADORHelper.getInstance().weltaDorUser, true);
        }
        if (v.getId() == MHTResource.getIdByName(mActivity, "id",
                "get_ver_code")) {
            // Shown here and dismissed inside doGetVerCode, either on a bad number or when the
            // response arrives.
            if (mWaitDialog != null) {
                mWaitDialog.show();
            }
            doGetVerCode();

        }
        // The back arrow returns to AutoLoginView.
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "fanhui")) {
            removeAllWindow(baseView);
            new AutoLoginView(mActivity, WELTADORHelper.getInstance().weltaDorUser);
        }
        // Opens ForgetPwdView with 1 after closing this panel.
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "findpwd")) {
            removeAllWindow(baseView);
            new ForgetPwdView(mActivity, 1);
        }
    }


    /**
     * Posts the typed number to request an SMS code. An invalid number stops before any request,
     * with a toast and the dialog dismissed.
     */
    private void doGetVerCode() {
        if (SDKUtil.isPhoneNumberValid(user_account.getText().toString()) == false) {
            Toast.makeText(mActivity, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
            }
        } else {
            Map<String, Object> param = new HashMap<String, Object>();
            // Only "tel" is sent. onResult receives the response as a String and parses it with
            // jsbhelper.
            param.put("tel", user_account.getText().toString());

            WeltaDorHttpUtils
                    .build()
                    .url("http://api-test.example/?app=user_fcm.telogincode")
                    .addParams(param)
                    .setJavaBean(SmsSendBean.class)
                    .onExecuteByPost(
                            new CommCallback() {
                                // Left empty; all response handling is in onResult.
                                @Override
                                public void onSucceed(Object t) {
                                }

                                @Override
                                public void onFailed(Throwable throwable) {
                                    // Transport failures are passed to the base class handler.
                                    showRequestFailed();
                                }

                                @Override
                                public void onResult(Object paramT) {
                                    // Dismissed first, so the dialog closes whatever the result is
                                    // and even if parsing throws below.
                                    if (mWaitDialog != null) {
                                        mWaitDialog.dismiss();
                                    }
                                    String strJson = (String) paramT;
                                    JSONObject dict = jsbhelper.JSONParse(strJson);
                                    try {
                                        // getString throws JSONException when "result" is absent,
                                        // which lands in the catch below and only logs.
                                        String result = dict.getString("result");
                                        Log.d("Weltador_ShortMsmView", "---result---" + result);
                                        // Only "1" counts as a sent code; any other value shows
                                        // the server's errmsg.
                                        if (result.equals("1")) {
                                             // 启动计数器
                                             time = new TimeCount(59000, 1000);
                                             time.start();
                                             Toast.makeText(mActivity, "获取验证码成功",
                                             Toast.LENGTH_LONG).show();
                                        } else {
                                             Toast.makeText(mActivity,
                                             dict.getString("errmsg"),
                                             Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
        }
    }

    /**
     * Checks the number and that a code was typed, then posts both. The result value decides
     * between finishing login, routing to real-name verification, and showing the server message.
     */
    private void doLogin() {
        if (SDKUtil.isPhoneNumberValid(user_account.getText().toString()) == false) {
            Toast.makeText(mActivity, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
            if (mWaitDialog != null) {
                mWaitDialog.dismiss();
            }
        } else {
            // Only emptiness is checked, so any non-empty code is posted.
            if ("".equals(ver_code.getText().toString())) {
                Toast.makeText(mActivity, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                }
            } else {

                Map<String, Object> param = new HashMap<String, Object>();
                param.put("tel", user_account.getText().toString());
                // "tel" and "code" are the only parameters sent.
                param.put("code", ver_code.getText().toString());
                WeltaDorHttpUtils
                        .build()
                        .url("http://api.example/?app=user_fcm.telogin")
                        .addParams(param)
                        .setJavaBean(LoginBean.class)
                        .onExecuteByPost(
                                new CommCallback() {
                                    @Override
                                    public void onSucceed(Object t) {
                                    }

                                    @Override
                                    public void onFailed(Throwable throwable) {
                                        showRequestFailed();
                                    }

                                    @Override
                                    public void onResult(Object paramT) {
                                        if (mWaitDialog != null) {
                                            mWaitDialog.dismiss();
                                        }
                                        // The callback delivers the raw response text, which is
                                        // parsed here rather than through the bean class.
                                        String strJson = (String) paramT;
                                        JSONObject dict = jsbhelper
                                                .JSONParse(strJson);
                                        try {
                                            String result = dict
                                                    .getString("result");
                                            Log.d("Weltador_ShortMsmView", "---result===" + result);
                                            // Result "1" finishes login only when a login listener
                                            // is registered. With no listener, both "1" and "2"
                                            // fall through to the errmsg toast branch.
                                            if (result.equals("1")
                                                    && WELTADORHelper.getInstance().weltaDorLoginListener != null) {
                                                // userdata is itself a JSON string and is parsed a
                                                // second time. A missing key in any getString below
                                                // throws and skips every later step, including the
                                                // listener call and saving.
                                                JSONObject succJson = jsbhelper
                                                        .JSONParse(dict
                                                                .getString("userdata"));
                                                Log.d("Weltador_ShortMsmView",
                                                        "---succJson===" + succJson.getString("uname"));
                                                // Fills the shared user object in place before
                                                // notifying the listener, so the listener receives
                                                // token, name, phone, real-name flag, isreg value
                                                // and card id.
                                                WELTADORHelper
                                                        .getInstance().weltaDorUser
                                                        .setSsid(succJson.getString("token"));
                                                WELTADORHelper
                                                        .getInstance().weltaDorUser
                                                        .setUName(succJson.getString("uname"));
                                                WELTADORHelper
                                                        .getInstance().weltaDorUser
                                                        .setPhoneNum(succJson.getString("tel"));
                                                WELTADORHelper
                                                        .getInstance().weltaDorUser
                                                        .setRealName(succJson.getString("isrealname"));
                                                WELTADORHelper
                                                        .getInstance().weltaDorUser
                                                        .setAutoReg(succJson.getString("isreg"));
                                                WELTADORHelper
                                                        .getInstance().weltaDorUser
                                                        .setCardid(succJson.getString("cardid"));
                                                // The listener is called before the account is saved
                                                // and before this panel is removed.
                                                WELTADORHelper
                                                        .getInstance()
                                                        .weltaDorLoginListener
                                                        .onLoginSuccess(WELTADORHelper
                                                                .getInstance().weltaDorUser);

                                                // The saved id is accountName when switchFlag is
                                                // set, otherwise the phone number typed in this
                                                // panel.
                                                String uid;
                                                if (switchFlag == true) {
                                                    uid = accountName;
                                                } else {
                                                    uid = user_account.getText().toString();
                                                }
                                                // The password stored with the id comes from the
                                                // server's upwd field, not from anything typed here.
                                                String pwd = succJson.getString("upwd");
                                                Log.d("Weltador_ShortMsmView", "---uid--===" + uid);
                                                // Moves an existing id to the end. pwdlist is
                                                // trimmed first because its index is read from
                                                // idlist, which would shift once idlist changed.
                                                // Example: ids [a,b,c], uid b gives index 1 removed
                                                // from both lists, leaving [a,c], then appending
                                                // yields [a,c,b].
                                                if (idlist.contains(uid)) {
                                                    pwdlist.remove(idlist.indexOf(uid));
                                                    idlist.remove(idlist.indexOf(uid));
                                                }
                                                idlist.add(uid);
                                                pwdlist.add(pwd);

                                                // Both lists are written back after each login, so
                                                // the stored copies stay the same length.
                                                SPUtil.putListData("userIDRecord", idlist);
                                                SPUtil.putListData("userPWDRecord", pwdlist);

                                                // When isreg is "1", the panel is captured as an
                                                // image while it is still attached, before
                                                // removeAllWindow below, and a toast says the
                                                // account and password screenshot was saved to the
                                                // album.
                                                if (succJson.getString("isreg")
                                                        .equals("1")) {
                                                    ScreenCaptureHelper
                                                            .saveViewAsImage(
                                                                    mActivity,
                                                                    baseView);
                                                    Toast.makeText(
                                                            mActivity,
                                                            "账号密码截图已保存到相册",
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                }

                                                // Removing the panel comes after the capture,
                                                // because the capture needs the view still on
                                                // screen.
                                                removeAllWindow(baseView);
                                                Log.d("Weltador_ShortMsmView",
                                                        "-------sdk 登陆成功");
                                                Toast.makeText(mActivity, "登陆成功",
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            } else if (result.equals("2")
                                                    && WELTADORHelper.getInstance().weltaDorLoginListener != null) {
                                                JSONObject succJson = jsbhelper
                                                        .JSONParse(dict
                                                                .getString("userdata"));
                                                Log.d("Weltador_ShortMsmView",
                                                        "---succJson===" + succJson.getString("uname"));
                                                WELTADORHelper
                                                        .getInstance().weltaDorUser
                                                        .setSsid(succJson.getString("token"));
                                                WELTADORHelper
                                                        .getInstance().weltaDorUser
                                                        .setUName(succJson.getString("uname"));
                                                WELTADORHelper
                                                        .getInstance().weltaDorUser
                                                        .setPhoneNum(succJson.getString("tel"));
                                                WELTADORHelper
                                                        .getInstance().weltaDorUser
                                                        .setRealName(succJson.getString("isrealname"));
                                                WELTADORHelper
                                                        .getInstance().weltaDorUser
                                                        .setAutoReg(succJson.getString("isreg"));
                                                WELTADORHelper
                                                        .getInstance().weltaDorUser
                                                        .setCardid(succJson.getString("cardid"));

                                                // The same id choice and list reordering as in the
                                                // "1" branch, so both results leave the saved lists
                                                // in the same shape.
                                                String uid;
                                                if (switchFlag == true) {
                                                    uid = accountName;
                                                } else {
                                                    uid = user_account.getText().toString();
                                                }
                                                String pwd = succJson.getString("upwd");
                                                Log.d("Weltador_ShortMsmView", "---uid--===" + uid);
                                                if (idlist.contains(uid)) {
                                                    pwdlist.remove(idlist.indexOf(uid));
                                                    idlist.remove(idlist.indexOf(uid));
                                                }
                                                idlist.add(uid);
                                                pwdlist.add(pwd);

                                                SPUtil.putListData("userIDRecord", idlist);
                                                SPUtil.putListData("userPWDRecord", pwdlist);

                                                if (succJson.getString("isreg")
                                                        .equals("1")) {
                                                    ScreenCaptureHelper
                                                            .saveViewAsImage(
                                                                    mActivity,
                                                                    baseView);
                                                    Toast.makeText(
                                                            mActivity,
                                                            "账号密码截图已保存到相册",
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                }

                                                removeAllWindow(baseView);
                                                Log.d("Weltador_ShortMsmView",
                                                        "-------sdk 登陆成功");
                                                // Opens only after this panel has been removed and
                                                // the account saved.
                                                new RealNameView(mActivity, WELTADORHelper.getInstance().weltaDorUser, "0",null);
                                            } else {
                                                // Reached for any other result, or for "1" or "2"
                                                // when no listener is registered; getString throws
                                                // here too if errmsg is absent.
                                                Log.d("Weltador_ShortMsmView",
                                                        "-------sdk 登陆失败===="
                                                                + dict.getString("errmsg"));
                                                Toast.makeText(mActivity,
                                                        dict.getString("errmsg"),
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        } catch (JSONException e) {
                                            // Parse failures are only logged and the user gets no
                                            // toast, although the dialog was already dismissed at
                                            // the top of onResult.
                                            e.printStackTrace();
                                        }
                                    }
                                });
            }
        }

    }

    // 验证码倒计时
    class TimeCount extends CountDownTimer {

        /**
         * Pass-through to CountDownTimer: total duration and tick interval, both in milliseconds.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the button label and makes the button tappable again.
            get_ver_code.setText("获取验证码");
            get_ver_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Kept unclickable on every tick. Integer division floors the remaining time, for
            // example 42500 ms left shows "42s".
            get_ver_code.setClickable(false);
             get_ver_code.setText(new StringBuilder(String.format("%s",
             millisUntilFinished / 1000)).append("s").toString());
        }

    }

    // 倒计时结束后自动登录
    class TimeLogin extends CountDownTimer {

        /**
         * Pass-through to CountDownTimer: total duration and tick interval in milliseconds.
         */
        public TimeLogin(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
             // Runs the full submit path when the countdown ends, including its validation toasts.
             doLogin();
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
        }

    }

    /**
     * Enables or disables the submit, register and input controls together.
     */
    private void setViewState(boolean canTouch) {
        user_login.setEnabled(canTouch);
        register_account.setEnabled(canTouch);
        user_account.setEnabled(canTouch);
        user_password.setEnabled(canTouch);
    }

}
