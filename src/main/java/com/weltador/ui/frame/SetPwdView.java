/*
 * Shows an overlay where the user enters a new password twice to reset the password of an account,
 * using the account name, phone number and code handed in by the caller. Submitting runs
 * doUpdatePwdSubmit, which compares the two fields and posts a double-MD5 of the second one
 * together with account, tel and code. On a result of "1" it stores the plain new password against
 * the account in the saved userIDRecord and userPWDRecord lists and closes the overlay. The back
 * button reopens ForgetPwdView, and close just removes the overlay.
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

class SetPwdView extends BaseView implements View.OnClickListener {
	EditText user_new_password, user_new_password_again;
	Button phone_submit;
	Button get_ver_code;
	TimeCount time;
	TextView account_pwd, band_phone_number;
	LinearLayout setting_qq, unbound_phone;
	private WELTADORUser kfsdkUser;
	/**
	 * These start as empty strings; the constructor replaces them with the caller's values, which
	 * are sent unchanged with the reset request.
	 */
	String account = "", tel = "", code = "";

	public SetPwdView(Activity context, WELTADORUser kfsdkUser, String account,
			String tel, String code) {
		super(context);
		this.kfsdkUser = kfsdkUser;
		this.account = account;
		this.tel = tel;
		this.code = code;
	}

	@Override
	protected void initView() {
		super.initView();
		baseView = LayoutInflater.from(mActivity).inflate(
				MHTResource.getIdByName(mActivity, "layout", "setpwd_layout"),
				null);
		// In this layout the ver_code field takes the first new-password entry and user_password
		// takes the confirmation.
		user_new_password = (EditText) baseView
				.findViewById(MHTResource.getIdByName(mActivity, "id",
						"ver_code"));
		user_new_password.setTextColor(ColorCustom.BLACK);
		user_new_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		
		user_new_password_again = (EditText) baseView
				.findViewById(MHTResource.getIdByName(mActivity, "id",
						"user_password"));
		user_new_password_again.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		user_new_password_again.setTextColor(ColorCustom.BLACK);
		phone_submit = (Button) baseView.findViewById(MHTResource.getIdByName(
				mActivity, "id", "phone_submit"));
		
		baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "fanhui")).setOnClickListener(this);
		baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "guanbi")).setOnClickListener(this);
		
		phone_submit.setOnClickListener(this);
		((TextView)baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "band_phone"))).setText("设置密码");
		Log.d("sdk_SetPwdView", "add SetPwdView----------");
		// Registers this view in the helper's shared view list before the overlay is attached.
		WELTADORHelper.getInstance().getViewList().add(this);
		
		baseView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
		
		// Attaches the overlay last, after every listener is set, using the window manager and
		// layout params from BaseView.
		wManager.addView(baseView, wmParams);
	}

	/**
	 * Shows the wait dialog first, then either rejects a mismatch or posts the reset; both paths
	 * dismiss the dialog.
	 */
	private void doUpdatePwdSubmit() {
		if (mWaitDialog != null && !mWaitDialog.isShowing()) {
			mWaitDialog.show();
		}
		// Compares the trimmed text, so "abc123 " and "abc123" count as equal.
		if (!user_new_password_again.getText().toString().trim()
				.equals(user_new_password.getText().toString().trim())) {
			if (mWaitDialog != null && mWaitDialog.isShowing()) {
				mWaitDialog.dismiss();
			}
			Toast.makeText(mActivity, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
		} else {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uname", account);
			param.put("tel", tel);
			param.put("code", code);
			// Hashes the confirmation field's untrimmed text twice with MD5 before sending it.
			param.put("newpwd", SDKUtil.getMD5(SDKUtil
					.getMD5(user_new_password_again.getText().toString())));
			WeltaDorHttpUtils.build()
					.url("http://api-test.example/?app=user_fcm.resetpwd")
					.addParams(param).setJavaBean(SmsSendBean.class)
					.onExecuteByPost(new CommCallback() {
						@Override
						public void onSucceed(Object t) {

						}

						@Override
						public void onFailed(Throwable throwable) {
							showRequestFailed();
						}

						@Override
						public void onResult(Object paramT) {
							// Dismisses the dialog before parsing so it closes whatever the
							// response holds.
							if (mWaitDialog != null
									&& mWaitDialog.isShowing()) {
								mWaitDialog.dismiss();
							}

							String strJson = (String) paramT;
							JSONObject dict = jsbhelper.JSONParse(strJson);
							try {
								String result = dict
										.getString("result");
								Log.d("Sdk_SetPwdView", "---result---==="
										+ result);
								// A result of "1" marks success; any other value shows the
								// server's errmsg.
								if (result.equals("1")) {
									String tmpUname = account;
									// Reads both saved lists fresh from storage rather than
									// keeping copies, and then keeps them parallel by index.
									List<String> idlist = SPUtil
											.getListData("userIDRecord",
													String.class);
									List<String> pwdlist = SPUtil
											.getListData("userPWDRecord",
													String.class);

									// The password entry is removed first because its index is
									// taken from idlist, which must still contain the account at
									// that point.
									if (idlist.contains(tmpUname)) {
										pwdlist.remove(idlist
												.indexOf(tmpUname));
										idlist.remove(idlist.indexOf(tmpUname));
									}
									// Appends the account and its new password together at the
									// end, so both lists stay aligned and this account comes last.
									idlist.add(tmpUname);
									pwdlist.add(user_new_password_again
											.getText().toString());

									SPUtil.putListData("userIDRecord", idlist);
									SPUtil.putListData("userPWDRecord",
											pwdlist);
									Log.d("Sdk_SetPwdView","---SetPwdView- 设置密码----uname==" + tmpUname);

									// Closes the overlay before the success toast; no follow-up
									// view is opened.
									removeAllWindow(baseView);
									Toast.makeText(mActivity, "设置密码成功", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(mActivity,
											dict.getString("errmsg"),
											Toast.LENGTH_LONG).show();
								}

							} catch (JSONException e) {
								// JSON errors are only printed, with no message to the user.
								e.printStackTrace();
							}

						}
					});
		}
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == MHTResource
				.getIdByName(mActivity, "id", "guanbi")) {
			removeAllWindow(baseView);
		}

		if (v.getId() == MHTResource.getIdByName(mActivity, "id",
				"phone_submit")) {
			doUpdatePwdSubmit();
		}
		if (v.getId() == MHTResource.getIdByName(mActivity, "id",
				"fanhui")) {
			removeAllWindow(baseView);
			// Back reopens ForgetPwdView with the argument 4.
			new ForgetPwdView(mActivity,4);
		}
	}

	private void setViewState(boolean canTouch) {

		user_new_password.setEnabled(canTouch);
		user_new_password_again.setEnabled(canTouch);
		phone_submit.setEnabled(canTouch);
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			get_ver_code.setText("获取验证码");
			get_ver_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			get_ver_code.setClickable(false);
			get_ver_code
					.setText(String.format("%s", millisUntilFinished / 1000));

		}

	}
}
