/*
 * Collects a real name and an ID card number, checks them locally and posts them for real-name
 * verification. initView builds the panel and wires the back, close and submit controls. The
 * submit click runs doCheckIdentity, which either shows an error toast or sends the request. A
 * success reply marks the user held by WELTADORHelper as verified, closes this panel and opens
 * UserCenterView. The constructor's isFast flag, user and view are stored in fields for the
 * instance.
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

class CheckIdentityView extends BaseView implements View.OnClickListener {

    EditText user_phone;
    EditText user_phone_pwd;
    EditText user_pwd;
    Button register_account_submit;
    EditText ver_code;
    EditText user_name;
    Button get_ver_code;
    Button quick_phone_submit;
    TimeCount time;
    /**
     * Fixed labels for the two binding kinds. isFast receives its value from the constructor
     * argument.
     */
    String fastReg = "2";
    String nomReg = "1";
    String isFast = ""; // 快速和普通绑定手机的标示（fast：1 普通 2快速）


    private WELTADORUser kfsdkUser;

    View view;

    /**
     * Only stores its arguments after BaseView's constructor has run, and makes no request itself.
     */
    public CheckIdentityView(Activity mActivity, WELTADORUser user, String isFast,
                             View view) {

        super(mActivity);
        this.kfsdkUser = user;
        this.isFast = isFast;
        this.view = view;
    }

    @Override
    protected void initView() {
        super.initView();
        // Resources are resolved by type and name through MHTResource, and the panel is attached
        // by addView at the end of this method.
        baseView = LayoutInflater.from(mActivity)
                .inflate(MHTResource.getIdByName(mActivity, "layout",
                        "check_identity_layout"), null);


        TextView bindPhoneTitle = (TextView) baseView
                .findViewById(MHTResource.getIdByName(mActivity, "id",
                        "band_phone"));
        bindPhoneTitle.setText("安全实名认证");

        // Despite its name, user_phone holds the real name sent as name.
        user_phone = ((EditText) baseView.findViewById(MHTResource.getIdByName(mActivity,"id","user_phone")));
        user_phone.setTextColor(ColorCustom.BLACK);
        // ver_code is bound to the view id user_pwd and holds the ID card number sent as cardid.
        ver_code = ((EditText) baseView
                .findViewById(MHTResource.getIdByName(mActivity, "id", "user_pwd")));
        ver_code.setTextColor(ColorCustom.BLACK);

        // get_ver_code is bound to the id register_account_submit and acts as the submit button,
        // which onClick maps to doCheckIdentity.
        get_ver_code = ((Button) baseView.findViewById(MHTResource.getIdByName(
                mActivity, "id", "register_account_submit")));
        get_ver_code.setOnClickListener(this);

        baseView.findViewById(
                MHTResource.getIdByName(mActivity, "id", "fanhui"))
                .setOnClickListener(this);
        baseView.findViewById(
                MHTResource.getIdByName(mActivity, "id", "guanbi"))
                .setOnClickListener(this);

        WELTADORHelper.getInstance().getViewList().add(CheckIdentityView.this);
        // Returning false leaves every key event unconsumed, so it goes on to default handling.
        baseView.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        wManager.addView(baseView, wmParams);
    }

    /**
     * Sends the request only when the name passes IdcardUtil.isChinese, is at most 12 characters
     * long and the card number passes IdcardUtil.isIdcard. A 2-character name passes the length
     * check and a 13-character one fails it.
     */
    private void doCheckIdentity(){

        if(IdcardUtil.isChinese(user_phone.getText().toString()) && user_phone.getText().toString().length() <= 12 && IdcardUtil.isIdcard(ver_code.getText().toString())) {
            // Reads the user from the WELTADORHelper singleton, not the kfsdkUser passed to the
            // constructor.
            Log.d("legu","请求实名时的---uname==="+WELTADORHelper.getInstance().weltaDorUser.getUName());
            Map<String, Object> param1 = new HashMap<String, Object>();
            // Both values are sent as typed, without trimming or hashing.
            param1.put("name",user_phone.getText().toString());
            param1.put("cardid",ver_code.getText().toString());
            WeltaDorHttpUtils.build()
                    .url("http://api.example/?app=user_fcm.setrealname")
                    .addParams(param1)
                    .setJavaBean(FastRegBean.class)
                    .onExecuteByPost(new CommCallback() {

                        @Override
                        public void onResult(Object result) {
                            final String strJson = (String) result;
                            final JSONObject dict = jsbhelper.JSONParse(strJson);
                            String result1 = null;
                            try {
                                // A reply without result or errmsg throws JSONException, which is
                                // only printed, so no toast appears.
                                result1 = dict.getString("result");
                                Log.d("Weltador_CheckIdentityView","---result---"+ result1);
                                if (result1.equals("1")){
                                    // 实名认证成功
                                    WELTADORHelper.getInstance().weltaDorUser.setRealName("1");
                                    // 移除实名认证界面
                                    removeAllWindow(baseView);
                                    new UserCenterView(mActivity);
                                    Toast.makeText(mActivity, "实名认证成功", Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(mActivity, dict.getString("errmsg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSucceed(Object dto) {

                        }

                        @Override
                        public void onFailed(Throwable e) {
                            showRequestFailed();
                        }
                    });
        }else{
            SDKUtil.showErrToast(mActivity,  Integer.MAX_VALUE, "请输入正确的实名信息");
        }
    }

    @Override
    public void onClick(View v) {
        // Back and close run the same steps as separate ifs, and each click matches at most one
        // id.
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "fanhui")) {
            removeAllWindow(baseView);
            new UserCenterView(mActivity);

        }
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "guanbi")) {
            removeAllWindow(baseView);
            new UserCenterView(mActivity);

        }

        if (v.getId() == MHTResource.getIdByName(mActivity, "id",
                "register_account_submit")) {
           doCheckIdentity();
        }
    }

    /**
     * Switches the two inputs and the submit button together.
     */
    private void setViewState(boolean edit) {
        user_phone.setEnabled(edit);
        ver_code.setEnabled(edit);
        get_ver_code.setEnabled(edit);
    }

    /**
     * Countdown shown on get_ver_code. Ticks block clicks and show whole seconds left, and
     * onFinish restores the label and clicks.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            get_ver_code.setText("获取验证码");
            get_ver_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            get_ver_code.setClickable(false);
            // For example, 4999 ms left shows "4" through integer division.
            get_ver_code.setText(millisUntilFinished / 1000 + "");
        }
    }

}
