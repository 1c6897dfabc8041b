/*
 * Shows a floating account-and-password login panel and sends the entered credentials to a login
 * endpoint. On a successful reply it stores the account in a saved-account history and fills the
 * shared WELTADORHelper user with session fields. It then either reports success to the login
 * listener or opens the real-name view. The constructor loads the saved history and initView
 * builds the panel; a tap on the account field's right-hand icon opens a popup of saved accounts,
 * and onClick routes the buttons. idlist and pwdlist are parallel lists: the entry at index i in
 * one belongs with index i in the other, so every change touches both.
 */
package com.weltador.ui.frame;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.weltador.beans.LoginBean;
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

/**
 * Panel class whose window is added through the inherited wManager and wmParams and removed with
 * removeAllWindow before moving to another view.
 */
public class InputLoginView extends BaseView implements View.OnClickListener{

    TextView forget_password,register_account_submit;
    Button enter;
    EditText user_name,user_pwd,ver_code,user_phone_pwd;

    private ListPopupWindow listPopupWindow;
    View view;
    private WELTADORUser kfsdkUser;
    private View baseView;
    /**
     * Saved account names in order of last successful login, oldest first, persisted under the key
     * userIDRecord.
     */
    List<String> idlist = new ArrayList<String>();
    /**
     * Saved passwords kept index-aligned with idlist, persisted under the key userPWDRecord.
     */
    List<String> pwdlist = new ArrayList<String>();
    boolean switchFlag = false;
    /**
     * Holds the double MD5 of the typed password from the last doLogin call; it is sent as upwd.
     */
    private String accountPwd = "";
    /**
     * Loads both saved lists here, so they exist before initView attaches the touch listener that
     * reads idlist.
     */
    public InputLoginView(Activity activity, WELTADORUser kfsdkUser, boolean switchFlag, View view){
        super(activity);
        this.kfsdkUser = kfsdkUser;
        this.view = view;
        this.switchFlag =switchFlag;
        idlist = SPUtil.getListData("userIDRecord",String.class);
        pwdlist = SPUtil.getListData("userPWDRecord",String.class);
    }

    @Override
    protected void initView() {
        super.initView();
        // The layout and every view id are looked up by resource name at runtime, not through
        // generated R constants.
        baseView = LayoutInflater.from(mActivity).inflate(MHTResource.getIdByName(mActivity, "layout", "input_login_layout"),null);
        // ver_code is the field whose text is checked for length and sent as uname.
        ver_code = (EditText) baseView.
                findViewById(MHTResource.getIdByName(mActivity, "id", "ver_code"));
        ver_code.setTextColor(ColorCustom.BLACK);
        ver_code.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // a tap on the right-hand drawable opens the saved-account list
                if(event.getAction() == MotionEvent.ACTION_UP && event.getX() >= (ver_code.getWidth()
                    -ver_code.getCompoundDrawables()[2].getBounds().width()) && idlist.size()>0
                            ){

                        showListPopupWindow();

                    // Returning true consumes the touch, so the field does not also take focus or
                    // move the cursor for that tap.
                    return true;
                }else {
                    return false;
                }
            }
        });
        user_pwd = (EditText) baseView.
                findViewById(MHTResource.getIdByName(mActivity, "id", "user_password"));
        user_pwd.setTextColor(ColorCustom.BLACK);
        forget_password = (TextView) baseView.
                findViewById(MHTResource.getIdByName(mActivity, "id", "forget_password"));
        forget_password.setOnClickListener(this);
        register_account_submit = (TextView) baseView.
                findViewById(MHTResource.getIdByName(mActivity, "id", "register_account_submit"));
        register_account_submit.setOnClickListener(this);
        enter= (Button) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "phone_submit"));
        enter.setOnClickListener(this);

        baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "fanhui")).setOnClickListener(this);
        baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "guanbi")).setOnClickListener(this);
        // Adding the view to the window manager makes the panel visible; nothing is shown until
        // this runs.
        wManager.addView(baseView, wmParams);
    }


    @Override
    public void onClick(View v) {
        // Each id is checked in its own if statement rather than an else chain, and each branch
        // except submit closes this panel before building the next view.
        if(v.getId() == MHTResource.getIdByName(mActivity, "id", "guanbi")) {
            removeAllWindow(baseView);

        }
        if(v.getId() == MHTResource.getIdByName(mActivity, "id", "fanhui")) {
            removeAllWindow(baseView);
            new LoginView(mActivity, kfsdkUser, false);
        }
        if (v.getId() == MHTResource.getIdByName(this.mActivity, "id", "forget_password")) {
            removeAllWindow(baseView);
            new ForgetPwdView(mActivity,0);

        }
        if (v.getId() == MHTResource.getIdByName(this.mActivity, "id", "register_account_submit")) {
            removeAllWindow(baseView);
            new RegisterView(mActivity, kfsdkUser,4,baseView);
        }
        if (v.getId() == MHTResource.getIdByName(this.mActivity, "id", "phone_submit")) {
            // The wait dialog is shown before validation, so every early return in doLogin must
            // dismiss it.
            if (mWaitDialog != null) {
                mWaitDialog.show();
            }
            doLogin();
        }
    }

    /**
     * Enables or disables the account field, password field and register link together; here it is
     * only called with true, in the empty-input branch.
     */
    private void setViewState(boolean canTouch) {
        ver_code.setEnabled(canTouch);
        user_pwd.setEnabled(canTouch);
        register_account_submit.setEnabled(canTouch);
    }

    private void doLogin() {
        // Hashes the raw password text twice with MD5 before any check. The length limits below
        // are applied to the raw text, not to this hash.
        accountPwd = SDKUtil.getMD5(SDKUtil.getMD5(String.valueOf(user_pwd.getText())));

        if (!"".equals(ver_code.getText().toString()) && !"".equals(accountPwd)) {
            String tmpName = ver_code.getText().toString();
            // Account length must be 6 to 20 characters inclusive: 5 is rejected and 20 passes.
            if (tmpName.length() < 6 || tmpName.length() > 20) {

                Toast.makeText(mActivity, "请输入6到20位的账号长度", Toast.LENGTH_SHORT).show();
                if (mWaitDialog != null && mWaitDialog.isShowing()) {
                    mWaitDialog.dismiss();
                }
                return;
            }
            // The password gets the same inclusive 6 to 20 limit, checked on the raw text.
            if (!(user_pwd.getText().length() < 6) && !(user_pwd.getText().length() > 20)) {

                Map paramMap = new HashMap();
                paramMap.put("uname",
                        ver_code.getText().toString());
                paramMap.put("upwd", accountPwd);
                Toast.makeText(mActivity, "uid = "+paramMap.get("uname"),Toast.LENGTH_LONG).show();

                // 发起请求
                WeltaDorHttpUtils.build().url("https://sdk-test.example/?app=user_fcm.login").addParams(paramMap)
                        .setJavaBean(LoginBean.class).onExecuteByPost(new CommCallback() {

                    @Override
                    public void onSucceed(Object t) {

                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        showRequestFailed();
                    }

                    // The reply body is handled here as a raw JSON string whose result field
                    // selects the branch. The wait dialog is dismissed first, so it closes
                    // whatever the outcome.
                    @Override
                    public void onResult(Object paramT) {
                        if (mWaitDialog != null) {
                            mWaitDialog.dismiss();
                        }

                        String strJson = (String) paramT;

                        JSONObject dict = jsbhelper.JSONParse(strJson);
                        try {
                            String result = dict.getString("result");
                            Log.d("WELTADORHelper", "---result---==" + result);
                            if (result.equals("1") && WELTADORHelper.getInstance().weltaDorLoginListener != null) {//登录成功了
                                String uid = ver_code.getText().toString();
                                String pwd = user_pwd.getText().toString();
                                Log.d("WELTADORHelper", "---uid--===" + uid);
                                // Takes the index from idlist before either list changes, so both
                                // removals hit the same position. For example, with idlist [a,b,c]
                                // and pwdlist [p,q,r], logging in as b removes index 1 from both.
                                // Appending then gives [a,c,b] and [p,r,q], moving b to the newest
                                // slot without a duplicate.
                                if (idlist.contains(uid)) {
                                    Log.d("WELTADORHelper", "---删除了-------");
                                    pwdlist.remove(idlist.indexOf(uid));
                                    idlist.remove(idlist.indexOf(uid));
                                }
                                idlist.add(uid);
                                pwdlist.add(pwd);
                                SPUtil.putListData("userIDRecord", idlist);
                                SPUtil.putListData("userPWDRecord", pwdlist);

                                // userdata is itself a JSON string and is parsed a second time. If
                                // any key below is missing, the JSONException skips the rest,
                                // leaving the shared user partly updated and the panel open.
                                JSONObject succJson = jsbhelper.JSONParse(dict.getString("userdata"));

                                Log.d("WELTADORHelper", "---succJson===" + succJson.toString());
                                WELTADORHelper.getInstance().weltaDorUser.setSsid(succJson.getString("token"));
                                WELTADORHelper.getInstance().weltaDorUser.setUName(succJson.getString("uname"));
                                WELTADORHelper.getInstance().weltaDorUser.setPhoneNum(succJson.getString("tel"));
                                WELTADORHelper.getInstance().weltaDorUser.setRealName(succJson.getString("isrealname"));
                                WELTADORHelper.getInstance().weltaDorUser.setAutoReg(succJson.getString("isreg"));
//                                                  实名id
                                WELTADORHelper.getInstance().weltaDorUser.setCardid(succJson.getString("cardid"));
                                // The listener is handed the shared user object itself after its
                                // fields are set.
                                WELTADORHelper.getInstance().weltaDorLoginListener.onLoginSuccess(WELTADORHelper.getInstance().weltaDorUser);
                                removeAllWindow(baseView);
                            } else if (result.equals("2") && WELTADORHelper.getInstance().weltaDorLoginListener != null) {// 登录成功但是还没有实名
                                String uid = ver_code.getText().toString();
                                String pwd = user_pwd.getText().toString();
                                Log.d("WELTADORHelper", "---uid--===" + uid);
                                if (idlist.contains(uid)) {
                                    Log.d("WELTADORHelper", "---删除了-------");
                                    pwdlist.remove(idlist.indexOf(uid));
                                    idlist.remove(idlist.indexOf(uid));
                                }
                                idlist.add(uid);
                                pwdlist.add(pwd);
                                SPUtil.putListData("userIDRecord", idlist);
                                SPUtil.putListData("userPWDRecord", pwdlist);

                                JSONObject succJson = jsbhelper.JSONParse(dict.getString("userdata"));

                                Log.d("WELTADORHelper", "---succJson===" + succJson.toString());
                                WELTADORHelper.getInstance().weltaDorUser.setSsid(succJson.getString("token"));
                                WELTADORHelper.getInstance().weltaDorUser.setUName(succJson.getString("uname"));
                                WELTADORHelper.getInstance().weltaDorUser.setPhoneNum(succJson.getString("tel"));
                                WELTADORHelper.getInstance().weltaDorUser.setRealName(succJson.getString("isrealname"));
                                WELTADORHelper.getInstance().weltaDorUser.setAutoReg(succJson.getString("isreg"));
//                                                  实名id
                                WELTADORHelper.getInstance().weltaDorUser.setCardid(succJson.getString("cardid"));
                                removeAllWindow(baseView);
                                new RealNameView(mActivity,WELTADORHelper.getInstance().weltaDorUser,"0",null);
                            } else {
                                // Other result values pass the server's errmsg text to the login
                                // listener and leave the panel open for another try.
                                WELTADORHelper.getInstance().weltaDorLoginListener.onLoginFailed(dict.getString("errmsg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }


                });

            } else {
                // The password length failure dismisses the dialog but, unlike the empty-input
                // branch, does not call setViewState.
                if (mWaitDialog != null && mWaitDialog.isShowing()) {
                    mWaitDialog.dismiss();
                }

                Toast.makeText(mActivity, "请输入6到20位的密码长度", Toast.LENGTH_SHORT)
                        .show();
            }

        } else {
            Toast.makeText(mActivity,
                    "请输入用户名密码", Toast.LENGTH_SHORT).show();
            setViewState(true);
            if (mWaitDialog != null && mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
        }

    }


    /**
     * Builds a new modal popup on each call, anchored under the account field. The adapter is
     * given the same idlist and pwdlist objects plus both edit fields, so it works on the live
     * lists.
     */
    private void showListPopupWindow() {
        listPopupWindow = new ListPopupWindow(mActivity);
        listPopupWindow.setAdapter(new UserItemAdapter(mActivity,idlist,pwdlist,listPopupWindow,ver_code,user_pwd));
        listPopupWindow.setAnchorView(ver_code);
        listPopupWindow.setModal(true);
        listPopupWindow.show();

        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Saves the lists on dismissal because they may have changed while the popup was
                // open. When no accounts remain, the stored user data is cleared instead of saving
                // empty lists.
                if(idlist.size()>0){
                    SPUtil.putListData("userIDRecord",idlist);
                    SPUtil.putListData("userPWDRecord",pwdlist);
                }else{
                    SPUtil.RemoveUserData();
                }
                // Puts back the left and right icons of the account field; the right one is the
                // drawable whose width the touch test measures.
                ver_code.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(MHTResource.getIdByName(mActivity, "mipmap", "ren")),
                        null, mActivity.getResources().getDrawable(MHTResource.getIdByName(mActivity, "mipmap", "xiala")), null);

            }
        });
    }
}
