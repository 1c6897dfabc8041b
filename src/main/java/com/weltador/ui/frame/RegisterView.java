/*
 * Shows an overlay form for registering an account by name and password, prefilled with a
 * generated account name and a six-digit password. The submit button runs doRegSub, which checks
 * both lengths and posts the name with a double-MD5 of the password. On a result of "1" it records
 * the plain credentials in the saved userIDRecord and userPWDRecord lists, fills the shared
 * WELTADORHelper user from the returned userdata, and moves on to RealNameView. The two saved
 * lists are kept parallel by index, so an account and its password share a position.
 */
package com.weltador.ui.frame;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weltador.beans.RegBean;
import com.weltador.ui.WELTADORHelper;
import com.weltador.ui.callback.CommCallback;
import com.weltador.ui.common.ColorCustom;
import com.weltador.ui.common.WeltaDorHttpUtils;
import com.weltador.ui.common.MHTResource;
import com.weltador.ui.common.SDKUtil;
import com.weltador.ui.common.jsbhelper;
import com.weltador.ui.data.WELTADORUser;
import com.weltador.ui.data.SPUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import screencapture.ScreenCaptureHelper;
import screencapture.ToastUtils;

class RegisterView extends BaseView implements
		android.view.View.OnClickListener {
	Button register_account_submit;
	/**
	 * In this layout ver_code is the account-name field and user_pwd holds the password.
	 */
	EditText user_name, user_pwd, user_phone, user_phone_pwd, ver_code;
	Button get_ver_code;
	Button quick_phone_submit;
	TimeCount time;
	String fastReg = "2";
	String nomReg = "1";
	private boolean isShowPwd=false;

	String isFast = "";
	private WELTADORUser kfsdkUser;
	View view;
	/**
	 * Working copies of the saved account and password lists, loaded in the constructor and
	 * written back after a successful registration.
	 */
	List<String> idlist = new ArrayList<String>();
	List<String> pwdlist = new ArrayList<String>();
	private TextView short_msm_login;
	private static final KeyListener NumberKeyListener = null;
	/**
	 * Chooses where the back button leads: 0 goes to LoginView, 1 to ShortMsmView, and any other
	 * value to PhoneRegView.
	 */
	private int fromview;

	public RegisterView(Activity context, WELTADORUser kfsdkUser,int fromview, View view) {
		super(context);
		this.kfsdkUser = kfsdkUser;
		this.view = view;
		this.fromview=fromview;
		this.type=0;
		// Loads the saved lists up front so doRegSub can update them and write them back without
		// reading them again.
		idlist = SPUtil.getListData("userIDRecord", String.class);
		pwdlist = SPUtil.getListData("userPWDRecord", String.class);
	}

	@Override
	protected void initView() {
		super.initView();
		Log.d("sdk_RegisterView", "----to register---");
		baseView = LayoutInflater.from(mActivity).inflate(
				MHTResource.getIdByName(mActivity, "layout", "register_layout"), null);

		((TextView)baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "band_phone"))).setText("用户名注册");
		
		ver_code = (EditText) baseView.findViewById(MHTResource.getIdByName(
				mActivity, "id", "ver_code"));
		ver_code.setTextColor(ColorCustom.BLACK);
		// Starts with a generated name of LG plus eight digits, ten characters in all, which is
		// inside the 6 to 20 range that doRegSub checks.
		ver_code.setText(randomUserAccount());
		ver_code.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		
		user_pwd = (EditText) baseView.findViewById(MHTResource.getIdByName(
				mActivity, "id", "user_password"));
		user_pwd.setTextColor(ColorCustom.BLACK);
		// Prefills a six-digit password, which meets the six-character minimum.
		user_pwd.setText(randomPwd());
		user_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		
		// Tapping the right-hand drawable toggles password visibility
		user_pwd.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable, and a release
                    // within its width from the right edge counts as a tap on it; for example, a
                    // width of 600 and a drawable of 48 accepts x of 552 or more.
                    if(event.getX()>=user_pwd.getWidth()-user_pwd.getCompoundDrawables()[2].getBounds().width()){
                    	flag = true;
                    	if (!isShowPwd) {
                    		isShowPwd=true;
                    		user_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						}else {
							isShowPwd=false;
							user_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
                        
                    }
                }
				// Returning true on an icon tap consumes that release so the EditText does not
				// handle it; other touches fall through to normal handling.
				return flag;
			}
		});

		register_account_submit = (Button) baseView
				.findViewById(MHTResource.getIdByName(mActivity, "id",
						"phone_submit"));
		short_msm_login = (TextView) baseView.findViewById(MHTResource
				.getIdByName(mActivity, "id", "short_msm_login"));
		short_msm_login.setOnClickListener(this);
		register_account_submit.setOnClickListener(this);
		
		baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "fanhui")).setOnClickListener(this);
		baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "guanbi"))
				.setOnClickListener(this);
		// Registers this view in the helper's shared view list.
		WELTADORHelper.getInstance().getViewList().add(this);
		
		baseView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false leaves all key events, back included, to default handling.
				return false;
			}
		});
		
		// Attaches the overlay last, after every listener is set, using the window manager and
		// layout params from BaseView.
		wManager.addView(baseView, wmParams);
	}

	/**
	 * Shows the wait dialog first, dismisses it on each validation failure, and otherwise leaves
	 * it up until the response arrives.
	 */
	private void doRegSub() {
		if (mWaitDialog != null && !mWaitDialog.isShowing()) {
			mWaitDialog.show();
		}
		String accountName = ver_code.getText().toString();
		
		String accountPwd = SDKUtil.getMD5(SDKUtil.getMD5(user_pwd.getText()
				.toString() + ""));
				
		if (accountName.equals("") || accountPwd.equals("")) {
			Toast.makeText(mActivity, "请输入用户名密码", Toast.LENGTH_SHORT).show();
			if (mWaitDialog != null && mWaitDialog.isShowing()) {
				mWaitDialog.dismiss();
			}
		}else if (ver_code.getText().toString().length()<6
				|| ver_code.getText().toString().length()>20) {
			Toast.makeText(mActivity, "请输入6到20位的账号长度", Toast.LENGTH_SHORT).show();
			if (mWaitDialog != null && mWaitDialog.isShowing()) {
				mWaitDialog.dismiss();
			}
		}else if (user_pwd.getText().toString().length()<6
				|| user_pwd.getText().toString().length()>20) {
			Toast.makeText(mActivity, "请输入6到20位的密码长度", Toast.LENGTH_SHORT).show();
			if (mWaitDialog != null && mWaitDialog.isShowing()) {
				mWaitDialog.dismiss();
			}
		} else {

			Map<String, Object> param = new HashMap<String, Object>();
			
			param.put("uname", ver_code.getText()
					.toString());
			// Sends the MD5 of the password's MD5 hex rather than the typed text.
			param.put("upwd", SDKUtil.getMD5(SDKUtil.getMD5
					(user_pwd.getText().toString())));

			WeltaDorHttpUtils.build()
					.url("http://api-test.example/?app=user_fcm.reg")
					.addParams(param)
					.setJavaBean(RegBean.class)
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
							if (mWaitDialog != null && mWaitDialog.isShowing()) {
								mWaitDialog.dismiss();
							}
							String strJson = (String) paramT;
							JSONObject dict = jsbhelper.JSONParse(strJson);
							try {
								String result = dict
										.getString("result");
								Log.d("Sdk_RegisterView", "---result---=="
										+ result);
								// A result of "1" marks success; any other value shows the
								// server's errmsg.
								if (result.equals("1")) {
									String uid = ver_code.getText().toString();
									String pwd = user_pwd.getText().toString();
									Log.d("sdk_RegisterView", "---uid--===" + uid);
									// Drops any older entry for this account so that it appears
									// once. The password is removed first because its index is
									// taken from idlist, which must still hold the account at that
									// point.
									if (idlist.contains(uid)) {
										pwdlist.remove(idlist.indexOf(uid));
										idlist.remove(idlist.indexOf(uid));

									}
									// Appends the pair at the end of both lists, so they stay
									// aligned and the newest registration comes last.
									idlist.add(uid);
									pwdlist.add(pwd);
									SPUtil.putListData("userIDRecord", idlist);
									SPUtil.putListData("userPWDRecord", pwdlist);

									LayoutInflater inflater = mActivity
											.getLayoutInflater();
									View v = inflater
											.inflate(MHTResource.getIdByName(mActivity,
													"layout", "toast_layout"),
													null);
									TextView msg = (TextView) v
											.findViewById(MHTResource
													.getIdByName(mActivity, "id",
															"message"));
									// Shows the new account name in a long custom toast built from
									// toast_layout.
									msg.setText(uid);

									ToastUtils toast = new ToastUtils(mActivity, v,
											Toast.LENGTH_LONG);

									toast.show();	
									
									JSONObject succJson = jsbhelper
											.JSONParse(dict
									.getString("userdata"));
									
									Log.d("sdk_RegisterView", "---succJson===" + succJson.toString());
									// Copies the token and account fields from userdata into the
									// shared user that RealNameView receives. A missing key throws
									// JSONException, which skips the remaining steps.
									WELTADORHelper.getInstance().weltaDorUser.setSsid(succJson.getString("token"));
									WELTADORHelper.getInstance().weltaDorUser.setUName(succJson.getString("uname"));
									WELTADORHelper.getInstance().weltaDorUser.setPhoneNum(succJson.getString("tel"));
									WELTADORHelper.getInstance().weltaDorUser.setRealName(succJson.getString("isrealname"));
									WELTADORHelper.getInstance().weltaDorUser.setAutoReg(succJson.getString("isreg"));
									WELTADORHelper.getInstance().weltaDorUser.setCardid(succJson.getString("cardid"));
									
									// When isreg is "1", the overlay, still showing the name and
									// password, is saved as an image before it is removed.
									if (succJson.getString("isreg").equals("1")) {
										ScreenCaptureHelper.saveViewAsImage(mActivity, baseView);
										Toast.makeText(mActivity, "账号密码截图已保存到相册", Toast.LENGTH_LONG).show();
									}

                                    // Closes the overlay windows and opens the real-name step with
                                    // the updated shared user.
                                    removeAllWindow(baseView);
                                    new RealNameView(mActivity, WELTADORHelper.getInstance().weltaDorUser,"0",null);
								} else {
									Toast.makeText(mActivity,
											dict.getString("errmsg"),
											Toast.LENGTH_LONG).show();
								}

							} catch (JSONException e) {
								// Parse errors are only printed; the dialog is already gone and
								// the user sees no message.
								e.printStackTrace();
							}
						}
					});

		}
	}

	/**
	 * Tests each id in turn with separate ifs rather than else-if, resolving every id by name on
	 * each click.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == MHTResource
				.getIdByName(mActivity, "id", "guanbi")) {
			removeAllWindow(baseView);
		}

		if (v.getId() == MHTResource.getIdByName(mActivity, "id",
				"phone_submit")) {
			doRegSub();
		}
		if (v.getId() == MHTResource.getIdByName(mActivity, "id",
				"short_msm_login")) {
			removeAllWindow(baseView);
			// Switches to phone registration.
			new PhoneRegView(mActivity, WELTADORHelper.getInstance().weltaDorUser);
		}
		if (v.getId() == MHTResource.getIdByName(mActivity, "id",
				"fanhui")) {
			removeAllWindow(baseView);
			if (fromview==0) {
				// The flag passed to LoginView is whether any saved account exists, read fresh
				// from storage.
				new LoginView(mActivity, WELTADORHelper.getInstance().weltaDorUser,SPUtil.getListData(
								"userIDRecord", String.class).size() > 0);
			} else if (fromview==1) {
				new ShortMsmView(mActivity);
			}else {
				new PhoneRegView(mActivity, WELTADORHelper.getInstance().weltaDorUser);
			}
		}
		
	}

	private void setViewState(boolean canTouch) {
		ver_code.setEnabled(canTouch);
		user_pwd.setEnabled(canTouch);
		register_account_submit.setEnabled(canTouch);
	}
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long millisUntilFinished) {
			
			get_ver_code.setClickable(false);
			get_ver_code.setText(String.format("%s",millisUntilFinished / 1000));

		}

	}
	
	
	/**
	 * Builds LG followed by eight digits from java.util.Random, for example LG04718253.
	 */
	private String randomUserAccount() {
		StringBuilder str = new StringBuilder("LG");
		Random random = new Random();
		for (int i = 0; i < 8; i++) {
			str.append(random.nextInt(10));
		}
		return str.toString();
	}
	
	/**
	 * Builds six digits from SecureRandom; leading zeros can occur, as in 038271.
	 */
	private String randomPwd() {
		StringBuilder str = new StringBuilder();
		Random random = new SecureRandom();
		for (int i = 0; i < 6; i++) {
			str.append(random.nextInt(10));
		}
		return str.toString();
	}
}
