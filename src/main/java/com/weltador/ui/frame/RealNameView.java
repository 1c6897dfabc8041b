/*
 * Shows an ID-card real-name verification window and finishes login whether or not the user
 * verifies. user_phone holds the real name, and ver_code (view id user_pwd) holds the ID-card
 * number, as doCheckIdentity sends them. On submit, doCheckIdentity checks both locally and posts
 * them. On result "1" it marks the shared weltaDorUser as verified with the returned cardid and
 * pi, closes the window and reports login success. Back or close instead calls doLogin, which
 * marks the user unverified and still reports login success.
 */
package com.weltador.ui.frame;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weltador.beans.FastRegBean;
import com.weltador.ui.WELTADORHelper;
import com.weltador.ui.callback.CommCallback;
import com.weltador.ui.common.ColorCustom;
import com.weltador.ui.common.IdcardUtil;
import com.weltador.ui.common.WeltaDorHttpUtils;
import com.weltador.ui.common.MHTResource;
import com.weltador.ui.common.SDKUtil;
import com.weltador.ui.common.jsbhelper;
import com.weltador.ui.data.WELTADORUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册成功的实名界面
 */
class RealNameView extends BaseView implements View.OnClickListener {

    Button get_ver_code, register_account_submit;
    TimeCount time;
    View view;
    EditText user_phone, user_phone_pwd, user_name, ver_code, user_pwd;
    Button quick_phone_submit;
    String fastReg = "2";
    String nomReg = "1";
    String isFast = "";
    private WELTADORUser kfsdkUser;

    public RealNameView(Activity context, WELTADORUser kfsdkUser, String isFast, View view) {
        super(context);
        this.kfsdkUser = kfsdkUser;
        // PhoneRegView passes "0" here.
        this.isFast = isFast;
        this.view = view;

    }

    @Override
    protected void initView() {
        super.initView();
        baseView = LayoutInflater.from(mActivity).inflate(MHTResource.getIdByName(mActivity, "layout",
                "real_name_layout"), null);
        TextView band_phone = (TextView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "band_phone"));
        band_phone.setText("身份证实名认证");
        user_phone = (EditText) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "user_phone"));
        user_phone.setTextColor(ColorCustom.BLACK);
        // Bound to the view whose id is user_pwd; the ID-card number is read from it.
        ver_code = (EditText) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "user_pwd"));
        ver_code.setTextColor(ColorCustom.BLACK);

        // get_ver_code is bound to the submit button, so TimeCount and setViewState act on that
        // button.
        get_ver_code = (Button) baseView.findViewById(MHTResource.getIdByName(mActivity, "id",
                "register_account_submit"));
        get_ver_code.setOnClickListener(this);
        baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "fanhui")).setOnClickListener(this);
        baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "guanbi")).setOnClickListener(this);
        WELTADORHelper.getInstance().getViewList().add(this);
        // Returning false leaves every key event, Back included, to default handling.
        baseView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                return false;
            }
        });
        wManager.addView(baseView, wmParams);

    }

    /**
     * Rejects input unless the name passes IdcardUtil.isChinese and has at most 12 characters, and
     * the ID passes isIdcard. A 13-character name fails on length alone.
     */
    private void doCheckIdentity() {
        if (!IdcardUtil.isChinese(user_phone.getText().toString()) || user_phone.getText().toString().length() > 12
                || !IdcardUtil.isIdcard(ver_code.getText().toString())) {
            SDKUtil.showErrToast(mActivity, Integer.MAX_VALUE, "请输入正确的实名信息");
            return;
        }
        Log.d("legu", "请求实名时的---uname===" + WELTADORHelper.getInstance().weltaDorUser.getUName());
        Map<String,Object> param =new HashMap<>();
        param.put("realname",user_phone.getText().toString());
        param.put("idcard",ver_code.getText().toString());
        param.put("platform","sampleplatform");
        // Posts the name, the ID number and a fixed platform value; onSucceed is empty, so
        // onResult decides the outcome.
        WeltaDorHttpUtils.build().url("http://api-test.example/?app=user_fcm.setrealname1").addParams(param).setJavaBean(FastRegBean.class).onExecuteByPost(new CommCallback() {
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
                JSONObject dict = jsbhelper.JSONParse(strJson);
                Log.d("Weltador_RealNameView", "---response received");
                try {
                    String result = dict.getString("result");
                    // optString gives "" for a missing key, so an absent cardid or pi does not
                    // abort success handling, unlike "result", which getString requires.
                    String cardid = dict.optString("cardid");
                    String pi = dict.optString("pi");
                    Log.d("Weltador_RealNameView","---result---"+result);
                    if (result.equals("1")) {
                        //请求成功
                        WELTADORHelper.getInstance().weltaDorUser.setRealName("1");
                        WELTADORHelper.getInstance().weltaDorUser.setCardid(cardid);
                        WELTADORHelper.getInstance().weltaDorUser.setPi(pi);

                        //关闭实名界面
                        removeAllWindow(baseView);
                        Toast.makeText(mActivity, "实名认证成功", Toast.LENGTH_LONG).show();
                        WELTADORHelper.getInstance().weltaDorLoginListener.onLoginSuccess(WELTADORHelper.getInstance().weltaDorUser);

                    } else {
                        // The failure text comes from the "msg" key, not from "errmsg" as in
                        // PhoneRegView.
                        Toast.makeText(mActivity, dict.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Leaving without verifying still counts as logged in, with the real-name flag set to "0".
     */
    private void doLogin() {
        //登陆成功
        WELTADORHelper.getInstance().weltaDorUser.setRealName("0");
        removeAllWindow(baseView);
        WELTADORHelper.getInstance().weltaDorLoginListener.onLoginSuccess(WELTADORHelper.getInstance().weltaDorUser);

    }


    @Override
    public void onClick(View v) {
        // Back and close behave the same: both close the window and finish login as unverified.
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "fanhui")) {
            removeAllWindow(baseView);
            doLogin();
        }
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "guanbi")) {
            removeAllWindow(baseView);
            doLogin();
        }
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "register_account_submit")) {

            doCheckIdentity();
        }
    }

    /**
     * Enables or disables the name field, the ID field and the submit button together.
     */
    private void setViewState(boolean canTouch) {
        user_phone.setEnabled(canTouch);
        ver_code.setEnabled(canTouch);
        get_ver_code.setEnabled(canTouch);
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() { // 计时完毕时触发
            get_ver_code.setText("获取验证码");
            get_ver_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            get_ver_code.setClickable(false);
            // Shows bare whole seconds without a suffix, for example "42" when 42000 ms remain.
            get_ver_code.setText(String.format("%s", millisUntilFinished / 1000));
        }
    }

}
