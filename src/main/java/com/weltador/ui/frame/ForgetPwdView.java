/*
 * Password-recovery form shown as a window over the activity. The user enters an account, a phone
 * number and a verification code, asks the server to send a code, then submits all three for
 * checking. On success the form window is removed and SetPwdView opens with the same values. The
 * back button reopens LoginView or ShortMsmView, depending on fromview. The field named
 * user_password holds the phone number.
 */
package com.weltador.ui.frame;

import android.annotation.SuppressLint;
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

import com.weltador.beans.CheckUnBandPhoneBean;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 */
class ForgetPwdView extends BaseView implements View.OnClickListener {

	EditText            user_account;
	EditText            user_password;
	EditText            ver_code;
	Button              get_ver_code;
	/**
	 * Countdown for the resend button; a new one is created for each code request.
	 */
	TimeCount           time;
	Button              phone_submit;
	LinearLayout        unbound_phone;
	LinearLayout        setting_qq;
	TextView            account_pwd;
	TextView            band_phone_number;
	String              account      = "";
	private WELTADORUser kfsdkUser;
	/**
	 * 0 when opened from the login screen; any other value makes back return to ShortMsmView.
	 */
	private int         fromview;

	public ForgetPwdView(Activity activity, int fromview) {
		super(activity);
		this.fromview = fromview;
	}

	@Override
	protected void initView() {
		super.initView();
		baseView = LayoutInflater.from(mActivity)
				.inflate(MHTResource.getIdByName(mActivity, "layout", "forget_password_layout"), null);
		unbound_phone = (LinearLayout) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "unbound_phone"));
		user_account = (EditText) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "account"));
		user_account.setTextColor(ColorCustom.BLACK);
		user_account.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		// Despite its name this field collects the phone number: it is checked with
		// isPhoneNumberValid and sent as tel.
		user_password = (EditText) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "user_password"));
		user_password.setTextColor(ColorCustom.BLACK);

		user_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		ver_code = (EditText) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "ver_code"));
		ver_code.setTextColor(ColorCustom.BLACK);
		ver_code.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		phone_submit = (Button) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "phone_submit"));
		get_ver_code = (Button) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "get_ver_code"));
		baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "fanhui")).setOnClickListener(this);
		baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "guanbi")).setOnClickListener(this);
		phone_submit.setOnClickListener(this);
		get_ver_code.setOnClickListener(this);
		((TextView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "band_phone"))).setText("找回密码");
		WELTADORHelper.getInstance().getViewList().add(this);

		// Returns false, so key events on the root view are not consumed here.
		baseView.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {

				return false;
			}
		});
		wManager.addView(baseView, wmParams);
	}

	/**
	 * Checks, in order, account, phone, phone format and code, and stops at the first failure with
	 * a single toast. Each early exit dismisses the wait dialog that onClick showed. When every
	 * check passes, uname, tel and code are posted to the check endpoint, and the dialog is
	 * dismissed when a result arrives.
	 */
	private void doCheck() {
		if ("".equals(user_account.getText().toString())) {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
			}

			Toast.makeText(mActivity, "请输入账号", Toast.LENGTH_SHORT).show();
		}
		else if ("".equals(user_password.getText().toString())) {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
			}

			Toast.makeText(mActivity, "请输入手机号", Toast.LENGTH_SHORT).show();
		}
		else if (!SDKUtil.isPhoneNumberValid(user_password.getText().toString())) {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
			}

			Toast.makeText(mActivity, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		}
		else if ("".equals(ver_code.getText().toString())) {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
			}

			Toast.makeText(mActivity, "请输验证码", Toast.LENGTH_SHORT).show();
		}
		else {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uname", user_account.getText().toString());
			param.put("tel", user_password.getText().toString());
			param.put("code", ver_code.getText().toString());
			WeltaDorHttpUtils.build().url("http://sdk-test.vendor.example/?app=user_fcm.checksafecode").addParams(param).setJavaBean(CheckUnBandPhoneBean.class)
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
							if (mWaitDialog != null) {
								mWaitDialog.dismiss();
							}

							// The result is the raw response string, parsed as JSON; the result
							// field holds "1" on success.
							String strJson = (String) paramT;
							JSONObject dict = jsbhelper.JSONParse(strJson);
							try {

								String result = dict.getString("result");

								Log.d("legu_ForgetPwdView", "---result---" + result);
								if (result.equals("1")) {

									// Removes this form first, then hands account, phone and code
									// to SetPwdView for the next step.
									removeAllWindow(baseView);

									new SetPwdView(mActivity, kfsdkUser, user_account.getText().toString(), user_password.getText().toString(),
											ver_code.getText().toString());

								}
								else {

									// Any result other than "1" shows the server's errmsg. If a
									// key is missing, a JSONException is printed and no message
									// appears.
									Toast.makeText(mActivity, dict.getString("errmsg"), Toast.LENGTH_SHORT).show();
								}
							}
							catch(JSONException e) {
								e.printStackTrace();
							}
						}

					});
		}

	}

	/**
	 * Runs the same first three checks as doCheck, without the code field. The countdown starts
	 * before the request is sent, so the button stays locked for the full period even if the
	 * request fails.
	 */
	private void doGetVerCode() {

		if ("".equals(user_account.getText().toString())) {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
			}

			Toast.makeText(mActivity, "请输入账号", Toast.LENGTH_SHORT).show();
		}
		else if ("".equals(user_password.getText().toString())) {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
			}

			Toast.makeText(mActivity, "请输入手机号", Toast.LENGTH_SHORT).show();
		}
		else if (!SDKUtil.isPhoneNumberValid(user_password.getText().toString())) {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
			}

			Toast.makeText(mActivity, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		}
		else {

			// 59000 ms with 1000 ms ticks: the label counts down from about 59s, one step per
			// second, until onFinish restores it.
			time = new TimeCount(59000, 1000);
			time.start();
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uname", user_account.getText().toString());
			param.put("tel", user_password.getText().toString());
			WeltaDorHttpUtils.build().url("http://sdk.vendor.example/?app=user_fcm.getsafecode").addParams(param)
					.setJavaBean(SmsSendBean.class).onExecuteByPost(new CommCallback() {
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

							String strJson = (String) paramT;
							JSONObject dict = jsbhelper.JSONParse(strJson);
							try {

								String result = dict.getString("result");

								Log.d("legu_ForgetPwdView", "---result---====" + result);
								if (result.equals("1")) {

									Toast.makeText(mActivity, "获取验证码成功", Toast.LENGTH_SHORT).show();

								}
								else {

									Toast.makeText(mActivity, dict.getString("errmsg"), Toast.LENGTH_SHORT).show();
								}
							}
							catch(JSONException e) {
								e.printStackTrace();
							}
						}

					});
		}
	}

	@Override
	public void onClick(View v) {
		// Each id is tested in turn with separate ifs; a clicked view matches at most one of them.
		if (v.getId() == MHTResource.getIdByName(mActivity, "id", "guanbi")) {
			removeAllWindow(baseView);
		}

		if (v.getId() == MHTResource.getIdByName(mActivity, "id", "phone_submit")) {
			// The dialog is shown before validation because doCheck and doGetVerCode dismiss it on
			// every path that returns.
			if (mWaitDialog != null) {
				mWaitDialog.show();
			}
			doCheck();

		}

		if (v.getId() == MHTResource.getIdByName(mActivity, "id", "get_ver_code")) {
			if (mWaitDialog != null) {
				mWaitDialog.show();
			}
			doGetVerCode();
		}

		if (v.getId() == MHTResource.getIdByName(mActivity, "id", "fanhui")) {
			removeAllWindow(baseView);

			// fromview 0 returns to LoginView and passes whether any saved userIDRecord entries
			// exist; any other value returns to ShortMsmView.
			if (fromview == 0) {
				new LoginView(mActivity, WELTADORHelper.getInstance().weltaDorUser, SPUtil.getListData("userIDRecord", String.class).size() > 0);
			}
			else {
				new ShortMsmView(mActivity);
			}
		}
	}

	private void setViewState(boolean canTouch) {
		ver_code.setEnabled(canTouch);
		phone_submit.setEnabled(canTouch);
	}


	/**
	 * Drives the resend button's label and clickability while the countdown runs.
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

		@SuppressLint("DefaultLocale") @Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Keeps the button unclickable on every tick, so no second request can start until
			// onFinish.
			get_ver_code.setClickable(false);
			// Whole seconds left; for example, 42500 ms shows 42s.
			get_ver_code.setText(String.format("%s", millisUntilFinished / 1000) + "s");

		}
	}

}
