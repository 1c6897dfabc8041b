/*
 * Lets a signed-in user change their password. The user types the old password, the new one and a
 * repeat. initView inflates the panel, wires the back, close and submit buttons and attaches it to
 * the window manager. Submitting runs doUpdatePwdSubmit: it checks the fields, posts hashed old
 * and new passwords, and on a success reply rewrites the locally saved account and password lists,
 * closes the panel and opens UserCenterView. The wait dialog from BaseView is shown when a submit
 * starts, and is dismissed on each local rejection and when the server reply arrives.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ChangePwdView extends BaseView implements View.OnClickListener {
    /**
     * Holds the user name copied from the constructor's user. It is read only after a successful
     * change, as the key into the saved account list.
     */
    String account = ""; //接收登陆账号
    String tel = "";
    String code = "";
    EditText user_new_password;
    EditText user_new_password_again;

    TextView band_phone_number;
    TextView account_pwd;
    LinearLayout unbound_phone;
    LinearLayout setting_qq;
    EditText ver_code;
    Button get_ver_code;
    Button phone_submit;
    TimeCount time;
    private WELTADORUser kfsdkUser;

    public ChangePwdView(Activity mActivity, WELTADORUser user) {
        super(mActivity);
        this.kfsdkUser = user;
        this.account = user.getUName();
    }

    @Override
    protected void initView() {
        super.initView();
        // Resources are looked up by type and name through MHTResource at runtime. The view is
        // inflated with no parent and attached only by the addView call at the end of this method.
        baseView = LayoutInflater.from(mActivity).inflate(MHTResource.getIdByName(mActivity, "layout", "change_password_layout"), null);

        // In this screen ver_code holds the old password. It is compared against the new password
        // and sent as oldpwd.
        ver_code = ((EditText) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "ver_code")));
        ver_code.setTextColor(ColorCustom.BLACK);
        ver_code.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        user_new_password = ((EditText) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "user_password")));
        user_new_password_again = ((EditText) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "user_password_again")));
        user_new_password_again.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);


        phone_submit = ((Button) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "phone_submit")));
        // Back (fanhui) and close (guanbi) share this listener, and onClick treats them the same
        // way.
        baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "fanhui")).setOnClickListener(this);
        baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "guanbi")).setOnClickListener(this);
        phone_submit.setOnClickListener(this);

        TextView bindPhoneTitle = (TextView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "band_phone"));
        bindPhoneTitle.setText("更改密码");

        // Registers this panel in the list kept by the WELTADORHelper singleton, so other code
        // holding that list can reach it.
        WELTADORHelper.getInstance().getViewList().add(ChangePwdView.this);
        // Returning false consumes no key, so each key event goes on to its default handling.
        baseView.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        // Must run last, after every child view has been found and wired, because it puts the
        // panel on screen with BaseView's wmParams.
        wManager.addView(baseView, wmParams);
    }

    /**
     * Validates the three inputs in order: all non-empty, old differs from new, new equals repeat.
     * Only when all pass does it post the change, and the outcome is handled in onResult.
     */
    private void doUpdatePwdSubmit(){
        // The dialog is shown before validation, so every rejection branch below has to dismiss it
        // again.
        if (mWaitDialog != null && !mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
        // Emptiness is checked on the raw text, so a field holding only spaces passes here. The
        // comparisons below use trimmed text.
        if (!"".equals(ver_code.getText().toString())
                && !"".equals(user_new_password.getText().toString())
                && !"".equals(user_new_password_again.getText().toString())) {
            // Rejects an old password equal to the new one after trimming. For example, " abc" and
            // "abc" count as equal.
            if(ver_code.getText().toString().trim().equals(user_new_password.getText().toString().trim())){
                if (mWaitDialog != null  && mWaitDialog.isShowing()){
                    mWaitDialog.dismiss();
                }
                Toast.makeText(mActivity, "请输入原密码和新密码不能相同", Toast.LENGTH_SHORT).show();
            }else{
                if(!user_new_password_again.getText().toString().trim().equals(user_new_password.getText().toString().trim())){
                    if (mWaitDialog != null  && mWaitDialog.isShowing()){
                        mWaitDialog.dismiss();
                    }
                    Toast.makeText(mActivity, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                }else{
                    Map<String, Object> param = new HashMap<String, Object>();
                    // Each password goes through SDKUtil.getMD5 twice, the second call hashing the
                    // first call's result. The new password is taken from the repeat field, which
                    // matched the new field after trimming.
                    param.put("oldpwd",SDKUtil.getMD5(SDKUtil.getMD5(ver_code.getText().toString())));
                    param.put("newpwd",SDKUtil.getMD5(SDKUtil.getMD5(user_new_password_again.getText().toString())));
                    // The request is a POST with the two hashed values. The raw reply reaches
                    // onResult as a String.
                    WeltaDorHttpUtils.build()
                            .url("http://api.example/?app=user_fcm.changepwd")
                            .addParams(param)
                            .setJavaBean(SmsSendBean.class)
                            .onExecuteByPost(new CommCallback() {


                                @Override
                                public void onSucceed(Object dto) {

                                }

                                @Override
                                public void onFailed(Throwable e) {
                                    showRequestFailed();
                                }

                                @Override
                                public void onResult(Object result) {
                                    // Dismissed before parsing, so the dialog closes whether the
                                    // reply reports success or an error.
                                    if (mWaitDialog != null  && mWaitDialog.isShowing()){
                                        mWaitDialog.dismiss();
                                    }
                                    final String strJson = (String) result;
                                    final JSONObject dict = jsbhelper.JSONParse(strJson);
                                    String result1 = null;
                                    try {
                                        // getString throws JSONException when the key is missing.
                                        // The catch below only prints it, so no toast appears in
                                        // that case.
                                        result1 = dict.getString("result");
                                        Log.d("Weltador_ChangePwd","---result---=="+ result1);
                                        if (result1.equals("1")){
                                            String tmpUname = account;
                                            // The two saved lists are parallel: the password at
                                            // index i belongs to the account at index i. Both must
                                            // change together to keep that pairing.
                                            List<String> idlist = SPUtil.getListData("userIDRecord",String.class);
                                            List<String>pwdlist = SPUtil.getListData("userPWDRecord",String.class);
                                            if (idlist.contains(tmpUname)){
                                                // The password is removed first because its index
                                                // comes from idlist, which must still hold the name.
                                                // For example, with ids [a,b,c], passwords
                                                // [pa,pb,pc] and account b, index 1 goes from both
                                                // lists, and after the appends below they are
                                                // [a,c,b] and [pa,pc,new].
                                                pwdlist.remove(idlist.indexOf(tmpUname));
                                                idlist.remove(idlist.indexOf(tmpUname));
                                            }
                                            // The account is always appended, whether or not it
                                            // was listed before, so the changed account ends up
                                            // last in both lists.
                                            idlist.add(tmpUname);
                                            // Stores the untrimmed text of the repeat field,
                                            // unlike the hashed value sent to the server.
                                            pwdlist.add(user_new_password_again.getText().toString());
                                            SPUtil.putListData("userIDRecord",idlist);
                                            SPUtil.putListData("userPWDRecord",pwdlist);
                                            Log.d("Weltador_ChangePwdView","---ChangePwdView- 设置密码----uname=="+tmpUname);
                                            // Closes this panel before the user centre is created.
                                            // It runs only on a success reply.
                                            removeAllWindow(baseView);
                                            Toast.makeText(mActivity, "重置密码成功", Toast.LENGTH_LONG).show();
                                            // 显示用户中心
                                            new UserCenterView(mActivity);
                                        }else{
                                            Toast.makeText(mActivity, dict.getString("errmsg"), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            });
                }
            }
        } else {
            if (mWaitDialog != null  && mWaitDialog.isShowing()){
                mWaitDialog.dismiss();
            }
            Toast.makeText(mActivity, "请输入原密码和新密码", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The two checks are separate ifs rather than if/else, but a click has a single id, so at
        // most one branch runs.
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "guanbi")
                || v.getId() == MHTResource.getIdByName(mActivity, "id", "fanhui")

                ) {
            removeAllWindow(baseView);
            // 显示用户中心
            new UserCenterView(mActivity);

        } if (v.getId() == MHTResource.getIdByName(mActivity, "id", "phone_submit")   ) {
            doUpdatePwdSubmit();
        }
    }

    /**
     * 设置输入框和提交按钮是否可用
     *
     */
    private void setViewState(boolean edit) {
        ver_code.setEnabled(edit);
        user_new_password.setEnabled(edit);
        user_new_password_again.setEnabled(edit);
        phone_submit.setEnabled(edit);
    }


    /**
     * Counts down on a button. Each tick blocks clicks and shows whole seconds left, and onFinish
     * restores the label and clickability.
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
            // Whole seconds by integer division: 59500 ms left shows "59".
            get_ver_code.setText(String.format("%s", millisUntilFinished / 1000));
        }
    }



}
