/*
 * Shows an account-and-password login panel as a window added through the base view's window
 * manager, and submits the entered credentials to a login endpoint. The constructor loads two
 * remembered-account lists from SPUtil and then builds the panel. Button clicks either swap this
 * window for another view or call doLogin. doLogin checks the input lengths and posts the account
 * with a twice-MD5-hashed password. Its callback fills the shared WELTADORHelper user from the
 * response, records the account in the remembered lists, and then either closes the window or
 * hands over to real-name verification.
 */
package com.weltador.ui.frame;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import screencapture.ToastUtils;

/**
 * Description:登录界面
 */
public class LoginView extends BaseView implements View.OnClickListener{
	private final String TAG = "WeltaDor_LoginView";
	
	private String salt = "xxxxxxxxxx";
	// 加密过后的用户密码
	private String accountPwd = "";
	
	// 登录系统需要的公共参数
	// 登录的帐号
	private EditText user_account;
	// 登录的密码
	private EditText user_password;
	// 登录系统的按钮
	private Button user_login;
	/**
	 * Link that replaces this panel with the registration view.
	 */
	private TextView register_account;
	//X 关闭按钮
	private ImageView guanbi;
	//< 返回按钮
	private ImageView fanhui;

	// 短信登录
	private TextView short_msm_login;
	// 忘记密码
	private TextView forget_pwd;
	ImageView pwdShow;
	/**
	 * Kept from the constructor, but the click and login paths read
	 * WELTADORHelper.getInstance().weltaDorUser instead.
	 */
	private WELTADORUser kfsdkUser;
	// 密码是否显示(默认不显示)
	private boolean isShowPwd = false;
	// 是否显示返回按钮,true显示,false不显示
	private boolean isShowFHkey = false;
	/**
	 * Remembered account names, index-aligned with pwdlist: entry i of one list belongs to entry i
	 * of the other, so both must always be changed together.
	 */
	List<String> idlist = new ArrayList<String>();
	/**
	 * Text typed into the password field for each entry of idlist at the same index.
	 */
	List<String> pwdlist = new ArrayList<String>();
	public LoginView(Activity activity, WELTADORUser kfsdkUser, boolean isShowFHkey) {
		super(activity);
		this.mActivity = activity;
		this.kfsdkUser = kfsdkUser;
		this.isShowFHkey = isShowFHkey;
		type = 0;
		// Both lists are read before init_View so the login callback can update and re-save them.
		idlist = SPUtil.getListData("userIDRecord", String.class);
		pwdlist = SPUtil.getListData("userPWDRecord", String.class);
		init_View();
	}

	// 初始化界面逻辑
	private void init_View() {
		// A rebuild first takes any panel this instance already added out of the window manager,
		// so the old panel is not left on screen under the new one.
		if(baseView != null){
			removeAllWindow(baseView);
		}
		// Layouts, ids and drawables are looked up by resource name through MHTResource rather
		// than through generated R constants.
		baseView = LayoutInflater.from(mActivity).inflate(MHTResource.getIdByName(
				mActivity, "layout","login_layout"), null);
		user_account = (EditText) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "ver_code"));
		user_account.setTextColor(ColorCustom.BLACK);
		// The account field uses the visible-password variation, which shows the typed characters
		// as plain text.
		user_account.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		user_password = (EditText) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "user_password"));
		user_password.setTextColor(ColorCustom.BLACK);
		 //设置EditText的显示方式为不可见的
		user_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		user_password.setOnTouchListener(new View.OnTouchListener() {
	                @Override
	                public boolean onTouch(View v, MotionEvent event) {
	                    boolean isUsed = false;
	                    // Only the finger-up event is checked, so one tap toggles the state once
	                    // rather than on both down and up.
	                    if(event.getAction() == MotionEvent.ACTION_UP) {
	                        // 点击了右侧的显示/隐藏图标
	                        if (event.getX() >= (user_password.getWidth()
	                        		- user_password.getCompoundDrawables()[2].getBounds().width())) {
	                        	if (!isShowPwd) {
									isShowPwd = true;
                            		 //设置EditText的显示方式为可见的
									user_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
									// Swapping the input type changes the masking, and the right
									// icon is replaced to match, while the left lock icon stays
									// the same.
									user_password.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(MHTResource.getIdByName(
                            					mActivity, "mipmap", "suo")), null, mActivity.getResources().getDrawable(MHTResource.getIdByName(
                                					mActivity, "mipmap", "xianshi")), null);
								} else {
									isShowPwd = false;
									user_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
									user_password.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(MHTResource.getIdByName(
                            					mActivity, "mipmap", "suo")), null, mActivity.getResources().getDrawable(MHTResource.getIdByName(
                                				mActivity, "mipmap", "buxianshi")), null);
								}
								 
								isUsed = true;
	                        }
	                    }
	                    // Returns true only for a tap on the icon. Any other touch returns false,
	                    // so normal cursor placement and focus still work.
	                    return isUsed;
	                }
		    });
		user_login = (Button) baseView.findViewById(MHTResource.getIdByName(
				mActivity, "id", "phone_submit"));
		register_account = (TextView) baseView.findViewById(MHTResource.getIdByName(
				mActivity, "id", "register_account"));
		register_account.setOnClickListener(this);

		
		fanhui = (ImageView)baseView.findViewById(MHTResource.getIdByName(
				mActivity, "id", "fanhui"));
		fanhui.setVisibility(isShowFHkey?View.VISIBLE:View.INVISIBLE);
		fanhui.setOnClickListener(this);
		guanbi = (ImageView)baseView.findViewById(MHTResource.getIdByName(
				mActivity, "id", "guanbi"));
		guanbi.setOnClickListener(this);
		
		
		user_login.setOnClickListener(this);
		register_account.setOnClickListener(this);

		short_msm_login = (TextView) baseView.findViewById(MHTResource.getIdByName(
				mActivity, "id", "short_msm_login"));
		short_msm_login.setOnClickListener(this);

		forget_pwd = (TextView) baseView.findViewById(MHTResource.getIdByName(
				mActivity, "id", "findpwd"));
		forget_pwd.setOnClickListener(this);
		// Registers this panel in the helper's shared view list before it is shown.
		WELTADORHelper.getInstance().getViewList().add(this);
		baseView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	Log.e(TAG, "back");
                return false;
            }
        });
		baseView.setFocusable(true);
		// The panel becomes visible only here, once every listener has been attached.
		wManager.addView(baseView, wmParams);
	}



	@Override
	public void onClick(View v) {
		Log.d(TAG,"-------按下的id-------"+v.getId());
		// Each branch compares the clicked id with an id resolved by name. The checks are separate
		// ifs, but a view has one id, so at most one branch runs.
		if(v.getId() == MHTResource.getIdByName(mActivity, "id", "guanbi")){
			removeAllWindow(baseView);
		}
		if (v.getId() == MHTResource.getIdByName(mActivity, "id", "phone_submit")) {
			// The wait dialog is shown before validation. Every exit path in doLogin, and the
			// network result, dismisses it again.
			if(mWaitDialog != null)mWaitDialog.show();
			doLogin();
		}
		if(v.getId() == MHTResource.getIdByName(mActivity, "id", "register_account")) {
			removeAllWindow(baseView);
			// Most branches remove this window first and then construct the next view.
			new RegisterView(mActivity,WELTADORHelper
					.getInstance().weltaDorUser,0,baseView);
		}
		if(v.getId() == MHTResource.getIdByName
                (mActivity, "id", "other_account_login")){
        	removeAllWindow(baseView);
            	new ShortMsmView(mActivity);
        }
		if(v.getId() == MHTResource.getIdByName(mActivity, "id", "short_msm_login")){
			removeAllWindow(baseView);
			new ShortMsmView(mActivity);
		}
		if(v.getId() == MHTResource.getIdByName(mActivity, "id", "findpwd")){
			removeAllWindow(baseView);
			new ForgetPwdView(mActivity,0);
		}
		if(v.getId() == MHTResource.getIdByName(mActivity, "id", "fanhui")){
			//返回到自动登录界面
			removeAllWindow(baseView);
			new AutoLoginView(mActivity, WELTADORHelper.getInstance().weltaDorUser);
		}
	}
			
	private void doLogin() {
		String pwd = String.valueOf(user_password.getText());
		// The password is MD5-hashed twice, and only that hash is sent. The length rule below is
		// checked on the raw text, so "abc12" (5 characters) is rejected even though its hash is
		// long.
		accountPwd = SDKUtil.getMD5(SDKUtil.getMD5(pwd));
		if(!"".equals(user_account.getText().toString()) && !"".equals(accountPwd)){
			String tmpName = user_account.getText().toString();
			// Example: an account of "user1" (5 characters) falls through to the account-length
			// toast, while "user01" passes.
			if ((tmpName.length() >= 6) && (tmpName.length() <= 20)) {
				if ((pwd.length() >= 6) && (pwd.length() <= 20)) {
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("uname", user_account.getText().toString());
					param.put("upwd", accountPwd);
					// The request is a POST that parses into LoginBean. The work happens in
					// onResult, which receives the raw response string.
					WeltaDorHttpUtils.build().url("https://sdk-test.example/?app=user_fcm.login").addParams(param).setJavaBean(LoginBean.class).onExecuteByPost(new CommCallback() {
						@Override
						public void onSucceed(Object t) {
							
						}

						@Override
						public void onFailed(Throwable throwable) {
							// On a transport failure, handling is left to the base view's
							// showRequestFailed.
							showRequestFailed();
						}
						

						@Override
						public void onResult(Object paramT) {
							// The dialog is dismissed before parsing, so it also closes when the
							// JSON is malformed and the catch below is reached.
							if(mWaitDialog != null)
								mWaitDialog.dismiss();
							String strJson = (String) paramT;
							JSONObject dict = jsbhelper.JSONParse(strJson);
							try {
								String result = dict.getString("result");
	                        // 添加进入缓存的 账号 密码 
	                        if (result.equals("1") && WELTADORHelper.getInstance().weltaDorLoginListener != null) {
								String uid = user_account.getText().toString();
								String pwd = user_password.getText().toString();
								LayoutInflater inflater = mActivity.getLayoutInflater();  
					            View v = inflater.inflate(MHTResource.getIdByName(mActivity, "layout", "toast_layout"), null);  
					            TextView msg =  (TextView) v.findViewById(MHTResource.getIdByName(mActivity, "id", "message"));  
					            msg.setText(uid);
					            ToastUtils toast = new ToastUtils (mActivity,v,Toast.LENGTH_LONG); 
					            toast.show();
					            
					            // userdata is itself a JSON string, so it is parsed a second time
					            // before the token and profile fields are copied into the shared
					            // user.
					            JSONObject succJson = jsbhelper.JSONParse(dict.getString("userdata"));
								WELTADORHelper.getInstance().weltaDorUser.setSsid(succJson.getString("token"));
								WELTADORHelper.getInstance().weltaDorUser.setUName(succJson.getString("uname"));
								WELTADORHelper.getInstance().weltaDorUser.setPhoneNum(succJson.getString("tel"));
								WELTADORHelper.getInstance().weltaDorUser.setRealName(succJson.getString("isrealname"));
								WELTADORHelper.getInstance().weltaDorUser.setAutoReg(succJson.getString("isreg"));
								WELTADORHelper.getInstance().weltaDorUser.setCardid(succJson.getString("cardid"));
								WELTADORHelper.getInstance().weltaDorLoginListener.onLoginSuccess(WELTADORHelper.getInstance().weltaDorUser);
								// The password entry is removed first, while indexOf(uid) still
								// finds the account. Removing the account first would make the
								// second indexOf return -1 and throw an exception. Afterwards the
								// account is appended, so the most recent login is always last.
								if(idlist.contains(uid)){
									Log.d("WELTADORHelper","---删除了-------");
									pwdlist.remove(idlist.indexOf(uid));
									idlist.remove(idlist.indexOf(uid));
								}
								idlist.add(uid);
								pwdlist.add(pwd);
								// Both lists are written back under the same keys the constructor
								// reads.
								SPUtil.putListData("userIDRecord", idlist);
								SPUtil.putListData("userPWDRecord", pwdlist);
								removeAllWindow(baseView);
	                        }else if (result.equals("2") && WELTADORHelper.getInstance().weltaDorLoginListener != null) {
								Log.d("LoginView","----登录成功 未实名---");
								String uid = user_account.getText().toString();
								String pwd = user_password.getText().toString();
								LayoutInflater inflater = mActivity.getLayoutInflater();  
					            View v = inflater.inflate(MHTResource.getIdByName(mActivity, "layout", "toast_layout"), null);  
					            TextView msg =  (TextView) v.findViewById(MHTResource.getIdByName(mActivity, "id", "message"));  
					            msg.setText(uid);
					            ToastUtils toast = new ToastUtils (mActivity,v,Toast.LENGTH_LONG);  
					            toast.show();
					            
					            JSONObject succJson = jsbhelper.JSONParse(dict.getString("userdata"));
								WELTADORHelper.getInstance().weltaDorUser.setSsid(succJson.getString("token"));
								WELTADORHelper.getInstance().weltaDorUser.setUName(succJson.getString("uname"));
								WELTADORHelper.getInstance().weltaDorUser.setPhoneNum(succJson.getString("tel"));
								WELTADORHelper.getInstance().weltaDorUser.setRealName(succJson.getString("isrealname"));
								WELTADORHelper.getInstance().weltaDorUser.setAutoReg(succJson.getString("isreg"));
								WELTADORHelper.getInstance().weltaDorUser.setCardid(succJson.getString("cardid"));
								if(idlist.contains(uid)){
									Log.d("WELTADORHelper","---删除了-------");
									pwdlist.remove(idlist.indexOf(uid));
									idlist.remove(idlist.indexOf(uid));
								}
								idlist.add(uid);
								pwdlist.add(pwd);
								SPUtil.putListData("userIDRecord", idlist);
								SPUtil.putListData("userPWDRecord", pwdlist);
								removeAllWindow(baseView);
								new RealNameView(mActivity, WELTADORHelper
										.getInstance().weltaDorUser,"0",null);
	                        }
	                        else {
	                            // Any other result code lands here, and the server's errmsg is
	                            // shown.
	                            Log.d("WELTADORHelper","-------sdk 登陆失败====" + dict.getString("errmsg"));
	                            Toast.makeText(mActivity, dict.getString("errmsg"), Toast.LENGTH_LONG).show();
	                        }
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}else{
					if(mWaitDialog != null && mWaitDialog.isShowing())
						mWaitDialog.dismiss();
					// Each validation failure re-enables the inputs and hides the dialog, so the
					// user can correct the input and try again.
					setViewState(true);
					Toast.makeText(mActivity, "请输入6到20位的密码长度", Toast.LENGTH_SHORT).show();
				}
			}else{
				if(mWaitDialog != null && mWaitDialog.isShowing())
					mWaitDialog.dismiss();
				setViewState(true);
				Toast.makeText(mActivity, "请输入6到20位的账号长度", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(mActivity, "请输入用户名密码", Toast.LENGTH_SHORT).show();
			setViewState(true);
			if(mWaitDialog != null && mWaitDialog.isShowing())
				mWaitDialog.dismiss();
		}
	}
	/**
	 * Turns the login button, the register link and both text fields on or off together.
	 */
	private void setViewState(boolean canTouch) {
		user_login.setEnabled(canTouch);
		register_account.setEnabled(canTouch);
		user_account.setEnabled(canTouch);
		user_password.setEnabled(canTouch);
	}
	/**
	 * 随机生成用户的账号  LG + 8位随机数字
	 *
	 * @return
	 */
	private String randomUserAccount() {
		StringBuilder str = new StringBuilder();

		str.append("LG");
		Random random = new Random();
		for (int i = 0; i < 8; i++) {
			// Each of the eight draws is a digit from 0 to 9, leading zeros included, so the
			// result is always 10 characters, for example "LG04718263".
			str.append(random.nextInt(10));
		}

		return str.toString();
	}
	//自动登录
	TimeLogin timeLogin;
	/**
	 * A countdown whose only effect is to call doLogin when it ends. Nothing happens on each tick.
	 */
	class TimeLogin extends CountDownTimer{

		public TimeLogin(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			// Submits whatever the two fields hold at that moment, and runs the same validation as
			// a button press.
			doLogin();
		}
		
	}

}
