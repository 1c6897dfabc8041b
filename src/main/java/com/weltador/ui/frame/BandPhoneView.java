/*
 * Shows a bind-phone window where the user requests an SMS code for a number and then submits the
 * number with that code. BaseView's constructor calls the overridden initView, which inflates the
 * layout, wires the click listeners and adds the window. doGetVerCode posts the number and, on
 * result "1", starts a TimeCount that locks the code button for 59 seconds. doSubmit posts the
 * number and the code, and on success returns to UserCenterView. The countdown in the field time
 * is shared by both requests, so a failed submit can stop it.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BandPhoneView extends BaseView implements View.OnClickListener {
	private Button get_ver_code, phone_submit;
	private EditText ver_code, user_phone;
	/**
	 * Countdown started after a code is sent; it stays null until the first successful code
	 * request.
	 */
	private TimeCount time;

	public BandPhoneView(Activity mActivity) {
		// initView runs inside this super call, before this body. The fields it assigns have no
		// initializers, which is what keeps their values: an initializer would run after super()
		// and overwrite them.
		super(mActivity);
		this.mActivity = mActivity;
	}

	@Override
	protected void initView() {
		// Must come first, because it creates mWaitDialog and sets the wManager and wmParams that
		// addView below needs.
		super.initView();
		// 根据layout文件的 R.layout.id 取得该layout的xml描述文件
		baseView = LayoutInflater.from(mActivity).inflate(
				MHTResource.getIdByName(mActivity, "layout",
						"band_phone_layout"), null);
		user_phone = (EditText) baseView.findViewById(MHTResource.getIdByName(
				mActivity, "id", "user_phone"));
		user_phone.setTextColor(ColorCustom.BLACK);
		// Both fields accept digits only.
		user_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
		ver_code = (EditText) baseView.findViewById(MHTResource.getIdByName(
				mActivity, "id", "ver_code"));
		ver_code.setTextColor(ColorCustom.BLACK);
		ver_code.setInputType(InputType.TYPE_CLASS_NUMBER);
		get_ver_code = (Button) baseView.findViewById(MHTResource.getIdByName(
				mActivity, "id", "get_ver_code"));
		// Raises the code button above its siblings in its parent's drawing order.
		get_ver_code.bringToFront();
		phone_submit = (Button) baseView.findViewById(MHTResource.getIdByName(
				mActivity, "id", "phone_submit"));
		TextView band_phone = (TextView) baseView.findViewById(MHTResource.getIdByName(
				mActivity, "id", "band_phone"));
		band_phone.setText("绑定手机");
		baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "fanhui"))
				.setOnClickListener(this);
		baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "guanbi"))
				.setOnClickListener(this);
		get_ver_code.setOnClickListener(this);
		phone_submit.setOnClickListener(this);
		WELTADORHelper.getInstance().getViewList().add(this);
		baseView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
		// 将Layout View 添加到屏幕
		wManager.addView(baseView, wmParams);
	}

	@Override
	public void onClick(View v) {
		// Back and close both remove this window and open a UserCenterView.
		if (v.getId() == MHTResource.getIdByName(
				mActivity, "id", "fanhui")) {
			removeAllWindow(baseView);
			new UserCenterView(mActivity);
		}
		if (v.getId() == MHTResource.getIdByName(
				mActivity, "id", "guanbi")) {
			removeAllWindow(baseView);
			new UserCenterView(mActivity);
		}
		if (v.getId() == MHTResource.getIdByName(
				mActivity, "id", "get_ver_code")) {
			doGetVerCode();
		}
		if (v.getId() == MHTResource.getIdByName(
				mActivity, "id", "phone_submit")) {
			if (mWaitDialog != null && mWaitDialog.isShowing()) {
				mWaitDialog.show();
			}
			doSubmit();
		}
	}

	private void setViewState(boolean state) {
		user_phone.setEnabled(state);
		ver_code.setEnabled(state);
		get_ver_code.setEnabled(state);
		phone_submit.setEnabled(state);
	}

	private void doGetVerCode() {
		if (mWaitDialog != null) {

			mWaitDialog.show();
		}
		// The wait dialog is shown before validation and dismissed again here when SDKUtil rejects
		// the number, so no request is sent.
		if (!SDKUtil.isPhoneNumberValid(user_phone.getText().toString())) {
			Toast.makeText(mActivity, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
			}
		} else {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("tel", user_phone.getText().toString());

			WeltaDorHttpUtils.build()
					.url("http://sdk.example/?app=user_fcm.getelcode")
					.addParams(param)
					.setJavaBean(SmsSendBean.class)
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
							String strJson = (String) paramT;
							JSONObject dict = jsbhelper.JSONParse(strJson);
							try {
								String result = dict.getString("result");
								Log.d("Weltador_BandPhone", "---result---==="
										+ result);
								if (result.equals("1")) {
									// 59000 ms ticking every 1000 ms: the button counts down 59s,
									// 58s and so on, then onFinish re-enables it.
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

	private void doSubmit() {
		// Only emptiness is checked here; the phone format check applies only to the code request.
		if ("".equals(user_phone.getText().toString())
				|| "".equals(ver_code.getText().toString())) {
			Toast.makeText(mActivity, "请输入正确的手机号或验证码", Toast.LENGTH_SHORT)
					.show();
		} else {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("tel", user_phone.getText().toString());
			param.put("code", ver_code.getText().toString());

			WeltaDorHttpUtils.build()
					.url("http://sdk-test.example/?app=user_fcm.bindtel")
					.addParams(param)
					.setJavaBean(BandPhoneBean.class)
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
							String strJson = (String) paramT;
							JSONObject dict = jsbhelper.JSONParse(strJson);
							try {
								String result = dict.getString("result");
								Log.d("legu_BandPhoneView", "---result---==="
										+ result);
								if (result.equals("1")) {
									removeAllWindow(baseView);
									new UserCenterView(mActivity);
									Log.d("legu_BandPhoneView", "---绑定手机号成功==");
									Toast.makeText(mActivity, "绑定手机号成功",
											Toast.LENGTH_LONG).show();
								} else {
									// CountDownTimer.cancel does not call onFinish, so it is
									// called directly to restore the button label and let the user
									// request a new code.
									if (time != null) {
										time.cancel();
										time.onFinish();
									}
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
	 * Drives the code button's lockout: onTick disables it and shows the whole seconds left, and
	 * onFinish restores the label and clickability.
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
			// Integer division truncates, e.g. 58400 ms left shows 58s.
			get_ver_code.setText(String.format("%s",
					millisUntilFinished / 1000)
					+ "s");
		}
	}
}
