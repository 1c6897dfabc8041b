/*
 * Shows the signed-in user's account center as a window over the host activity once the server has
 * returned the user's details. The constructor starts a POST request. A reply whose result is "1"
 * updates the user object held by the helper singleton, and only then is the layout inflated,
 * bound from that shared user, registered in the helper's view list and added to the window
 * manager. Taps on its controls close this window and then either open another view (password
 * change, phone binding, identity check) or sign the user out.
 */
package com.weltador.ui.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendenia.lgsdk.R;
import com.weltador.beans.UserBean;
import com.weltador.ui.WELTADORHelper;
import com.weltador.ui.callback.CommCallback;
import com.weltador.ui.common.WeltaDorHttpUtils;
import com.weltador.ui.common.MHTResource;
import com.weltador.ui.common.SDKUtil;
import com.weltador.ui.common.jsbhelper;

import org.json.JSONException;
import org.json.JSONObject;

/** 用户中心界面 */
public class UserCenterView extends BaseView implements View.OnClickListener {
    /**
     * These controls stay null until the success path of getData runs init_View, so onClick can
     * only fire after that.
     */
    TextView ggmm;
    TextView qhzh;
    ImageView fanhui;
    ImageView guanbi;
    ImageView imgRName;
    TextView txtUName;
    TextView txtTelBing;

    /**
     * These hold the last successful reply's user fields; the layout is bound from the shared user
     * object, not from these.
     */
    String telBing;
    String uName;
    String isRealName;

    /**
     * Nothing is shown here: the window appears only if the request started by getData succeeds.
     */
    public UserCenterView(Activity context) {
        super(context);
        getData();
    }

    /**
     * Sends the request with no parameters; all parsing happens in onResult, while onSucceed does
     * nothing.
     */
    void getData() {
        WeltaDorHttpUtils.build()
                .url("https://sdk-test.example/?app=user_fcm.info")
                .addParams(null)
                .setJavaBean(UserBean.class)
                .onExecuteByPost(new CommCallback() {
                    @Override
                    public void onSucceed(Object t) {

                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // A transport failure calls the base view's showRequestFailed and never
                        // reaches init_View, so no window appears.
                        showRequestFailed();
                    }

                    @Override
                    public void onResult(Object paramT) {
                        // The wait dialog comes from the base view and may be absent, hence the
                        // null check.
                        if(mWaitDialog != null){
                            mWaitDialog.dismiss();
                        }
                        // The reply is taken as a JSON string whose userdata entry is read as text
                        // and parsed a second time.
                        String strJson = (String) paramT;
                        JSONObject dict = jsbhelper.JSONParse(strJson);
                        try {
                            String result = dict.getString("result");
                            Log.d("legu_UserCenterView","---result---=="+result);
                            // Any result other than "1" only logs. A missing key throws
                            // JSONException, which is printed and likewise leaves the view
                            // unbuilt.
                            if (result.equals("1")) {
                                JSONObject succJson = jsbhelper.JSONParse(dict.getString("userdata"));
                                Log.d("legu_UserCenterView","---succJson==="+succJson.toString());
                                uName = succJson.getString("uname");
                                isRealName = succJson.getString("isrealname");
                                telBing = succJson.getString("tel");

                                //更新数据
                                WELTADORHelper.getInstance().weltaDorUser.setUName(succJson.getString("uname"));
                                WELTADORHelper.getInstance().weltaDorUser.setRealName(succJson.getString("isrealname"));
                                WELTADORHelper.getInstance().weltaDorUser.setPhoneNum(succJson.getString("tel"));

                                // This must follow the three setters above, because init_View
                                // reads the shared user rather than the local fields.
                                init_View();
                            } else {
                                Log.d("legu_UserCenterView","---getData== faile");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    private void init_View() {
        // Every view id is resolved by resource name at run time, so the layout must define
        // guanbi, fanhui, smrz, account_name, phone, qiehzh, cgmm and band_phone.
        baseView = LayoutInflater.from(mActivity).inflate(MHTResource.getIdByName(mActivity, "layout", "user_center_layout"), null);
        guanbi = (ImageView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "guanbi"));
        guanbi.setOnClickListener(this);
        fanhui = (ImageView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "fanhui"));
        fanhui.setVisibility(View.INVISIBLE);
        imgRName = (ImageView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "smrz"));
        imgRName.setOnClickListener(this);
        // A real-name flag of "1" shows the verified icon and disables the button, and a disabled
        // view ignores taps. Any other value, such as "0" or empty, keeps the identity check
        // reachable.
        if (WELTADORHelper.getInstance().weltaDorUser.getRealName().length() > 0
                && WELTADORHelper.getInstance().weltaDorUser.getRealName().equals("1")) {
            Log.d("legu_UserCenterView", "----已实名===");
            imgRName.setImageResource(R.mipmap.shiming1);
            imgRName.setEnabled(false);

        } else {
            Log.d("legu_UserCenterView", "----未实名===");
            imgRName.setImageResource(R.mipmap.shiming);
            imgRName.setEnabled(true);
        }

        txtUName = (TextView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "account_name"));
        txtUName.setText("");
        Log.d("legu_UserCenterView", "获取拉数据后的"+WELTADORHelper.getInstance().weltaDorUser.getUName());
        // An empty name leaves the text blank rather than showing a placeholder.
        if (WELTADORHelper.getInstance().weltaDorUser.getUName().length() > 0) {
            txtUName.setText(""+WELTADORHelper.getInstance().weltaDorUser.getUName());
        }
        txtTelBing = (TextView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "phone"));
        txtTelBing.setText("");
        txtTelBing.setClickable(true);
        txtTelBing.setOnClickListener(this);
        if (WELTADORHelper.getInstance().weltaDorUser.getPhoneNum().length() > 0) {
            String mobile = WELTADORHelper.getInstance().weltaDorUser.getPhoneNum();
            // Masks the middle digits: for "12345678901", characters 0 to 2 give "123" and
            // characters from index 7 give "8901", producing "123****8901". The number must be at
            // least 7 characters long.
            String maskNumber = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());

            txtTelBing.setText(maskNumber);
            // setOnClickListener above makes the view clickable again, so this call has to come
            // after it; a bound number then ignores taps, and only the unbound case opens phone
            // binding.
            txtTelBing.setClickable(false);
            txtTelBing.setTextColor(Color.RED);
        } else {
            txtTelBing.setTextColor(Color.BLUE);
            txtTelBing.setText(R.string.weibangding);
        }
        qhzh = (TextView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "qiehzh"));
        qhzh.setOnClickListener(this);

        ggmm = (TextView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "cgmm"));
        ggmm.setOnClickListener(this);
        ((TextView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "band_phone"))).setText("用户中心");

        // The view is registered with the helper's view list, then shown with the base view's
        // layout parameters.
        WELTADORHelper.getInstance().getViewList().add(this);

        // 监听返回
        baseView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves key presses, Back included, unconsumed, so they pass on
                // to other handlers.
                return false;
            }
        });
        wManager.addView(baseView, wmParams);
    }

    @Override
    public void onClick(View v) {
        // The checks below are separate ifs, and each one resolves its id by name on every tap.
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "guanbi") || v.getId() == MHTResource.getIdByName(mActivity, "id", "fanhui")) {
            removeAllWindow(baseView);
        }

        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "qiehzh")) {
            // Sign-out happens only on the positive button: it closes this window, hides the
            // floating widget and reports a logout to the listener with true. The negative button
            // just closes the dialog.
            new AlertDialog.Builder(mActivity).setTitle("确认切换账号吗？").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(mActivity, "切换账号成功", Toast.LENGTH_LONG).show();
                    removeAllWindow(baseView);
                    SDKUtil.dismissFloat();
                    WELTADORHelper.getInstance().weltaDorLogoutListener.onLogoutSucc(true);
                }
            }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 点击"返回"后的操作,这里不设置没有任何操作
                }
            }).show();
        }

        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "cgmm")) {
            // A user name that passes the phone-number check is treated as a phone account, so the
            // password change is refused with a toast and this window stays open.
            if(SDKUtil.isPhoneNumberValid(WELTADORHelper.getInstance().weltaDorUser.getUName())){
                Toast.makeText(mActivity, "手机账号无法更改密码", Toast.LENGTH_LONG).show();
            }else{
                // Each navigation branch removes this window before constructing the next view, so
                // the two panels are not stacked.
                removeAllWindow(baseView);

                new ChangePwdView(mActivity, WELTADORHelper.getInstance().weltaDorUser);
            }
        }
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "phone")) {
            Log.d("legu_UserCenterView", "绑定手机------==");
            removeAllWindow(baseView);
            new BandPhoneView(mActivity);
        }
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "smrz")) {
            removeAllWindow(baseView);
            new CheckIdentityView(mActivity, null, "", null);
        }
    }
}
