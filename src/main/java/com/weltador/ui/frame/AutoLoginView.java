/*
 * Shows a quick-login window pre-filled with a saved account, lets the user pick another saved
 * account from a drop-down, and posts the login. Saved accounts live in two parallel lists read
 * from and written back to SPUtil under "userIDRecord" and "userPWDRecord", where index i of one
 * belongs to index i of the other. The constructor loads the lists, then init_View inflates the
 * layout, wires the listeners and adds the window. A submit click runs doLogin, whose response
 * callback fills the shared WELTADORHelper user, moves the account to the end of both lists and
 * closes the view.
 */
package com.weltador.ui.frame;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import screencapture.ToastUtils;

public class AutoLoginView extends BaseView implements View.OnClickListener {
	private final String TAG = "WeltaDor_AutoLoginView";
	TextView auto_login_layout_register_account;
	Button auto_login_layout_user_login;
	ImageView fanhui, guanbi;
	EditText user_account;
	private ListPopupWindow listPopupWindow;
	/**
	 * Saved account names. The last entry is the most recently logged-in one, because each
	 * successful login removes the name and appends it again.
	 */
	List<String> idlist = new ArrayList<String>();
	private WELTADORUser kfsdkUser;
	 /**
	  * Saved passwords kept in step with idlist by index, so every insert or remove on one list
	  * has to be mirrored on the other.
	  */
	 List<String> pwdlist = new ArrayList<String>();

	public AutoLoginView(Activity mActivity, WELTADORUser kfsdkUser) {
		super(mActivity);
		this.mActivity = mActivity;
		this.kfsdkUser = kfsdkUser;
		// Runs after super() has set up wManager, wmParams and mWaitDialog, so init_View can add
		// the window. The field initializers above also run before this body, so these loaded
		// lists replace the empty ones.
		idlist = SPUtil.getListData("userIDRecord",
				String.class);
		
		pwdlist = SPUtil.getListData("userPWDRecord",
				String.class);
		
		init_View();
	}

	private void init_View() {
		Log.d("legu_loginview", "auto_login_layout-------");
		baseView = LayoutInflater.from(mActivity).inflate(
				MHTResource.getIdByName(mActivity, "layout",
						"auto_login_layout"), null);
		TextView band_phone = (TextView) baseView.findViewById(MHTResource.getIdByName(
				mActivity, "id", "band_phone"));
		band_phone.setText("用户登录");
		fanhui = (ImageView) baseView.findViewById(MHTResource.getIdByName(
				mActivity, "id", "fanhui"));
		fanhui.setVisibility(View.INVISIBLE);
		guanbi = (ImageView) baseView.findViewById(MHTResource.getIdByName(
				mActivity, "id", "guanbi"));
		guanbi.setOnClickListener(this);
		user_account = (EditText) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "ver_code"));

		user_account.setTextColor(ColorCustom.BLACK);
		// Pre-fills the newest saved account, e.g. idlist [a, b] shows b.
		if (idlist.size()>0) {
			user_account.setText(idlist.get(idlist.size()-1));
		}else {
			user_account.setText("");
		}
		user_account.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
                // 点击右侧下拉图标时弹出已保存账号列表
                if(event.getAction() == MotionEvent.ACTION_UP){
                    // A release counts as a tap on the right-hand drop-down icon when it falls in
                    // the rightmost strip as wide as the right compound drawable. With a 600 px
                    // field and a 48 px icon, x >= 552 opens the list. Returning true consumes the
                    // event, and other touches return false so normal focusing and editing still
                    // happen.
                    if(event.getX() >= (user_account.getWidth() - user_account.getCompoundDrawables()[2].getBounds().width())&&idlist.size() > 0){
                    	showListPopupWindow();
                        result =  true;  
                    }else{
                         result =  false;
                    }
                }
                return  result;
            }
		});
		auto_login_layout_user_login = (Button) baseView
				.findViewById(MHTResource.getIdByName(mActivity, "id",
						"phone_submit"));
		auto_login_layout_user_login.setOnClickListener(this);
		auto_login_layout_register_account = (TextView) baseView
				.findViewById(MHTResource.getIdByName(mActivity, "id",
						"other_account_login"));
		auto_login_layout_register_account.setOnClickListener(this);
		WELTADORHelper.getInstance().getViewList().add(this);
		baseView.setFocusable(true);
		// Returning false leaves every key event, Back included, to default handling.
		baseView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
		wManager.addView(baseView, wmParams);
	}

	/**
	 * Each branch compares the clicked id with a resource id looked up by name. The close button
	 * only removes this window, while the other-account button removes it and opens a LoginView
	 * for the shared user.
	 */
	@Override
	public void onClick(View v) {
		Log.d(TAG, "-------按下的id-------" + v.getId());
		if (v.getId() == MHTResource.getIdByName(
				mActivity, "id", "guanbi")) {
			removeAllWindow(baseView);
		}
		if (v.getId() == MHTResource.getIdByName(
				mActivity, "id", "phone_submit")) {
			if (mWaitDialog!=null) {
				mWaitDialog.show();
			}
			doLogin();
		}
		if (v.getId() == MHTResource.getIdByName(
				mActivity, "id", "other_account_login")) {
			removeAllWindow(baseView);
			new LoginView(mActivity, WELTADORHelper.getInstance().weltaDorUser,true);
		}
	}

	/**
	 * Password matched to the chosen account when the request is built. The response callback
	 * saves it back with the account name.
	 */
	String autoLoginPwd= "";
	private void doLogin() {
		Log.d("legu_LoginView", "auto --  dologin");
		if ("".equals(user_account.getText().toString())) {
			Toast.makeText(mActivity, "请选择用户名密码", Toast.LENGTH_SHORT).show();
			if (mWaitDialog != null && mWaitDialog.isShowing()) {
				mWaitDialog.dismiss();
			}
		}else {
		// Reset first, so an account typed by hand that is not in idlist is sent with an empty
		// password rather than the previous account's one.
		autoLoginPwd = "";
		if (idlist.contains(user_account.getText().toString())) {
			int pos =idlist.indexOf(user_account.getText().toString());
			Log.d("legu_loginview", "----pos--=="+pos);
			autoLoginPwd = pwdlist.get(pos);
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("uname", user_account.getText().toString());
		param.put("upwd", SDKUtil.getMD5(SDKUtil.getMD5(autoLoginPwd)));

		WeltaDorHttpUtils.build()
				.url("https://sdk-test.example/?app=user_fcm.login")
				.addParams(param)
				.setJavaBean(LoginBean.class)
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
							Log.d("WELTADORHelper", "---result===" + result);
							// Results "1" and "2" are only handled while a login listener is
							// registered. Without one, even a success falls through to the errmsg
							// toast branch.
							if (result.equals("1") && WELTADORHelper.getInstance().weltaDorLoginListener != null) { // 成功
									String uid = user_account.getText()
											.toString();
									String pwd = autoLoginPwd;
									LayoutInflater inflater = mActivity
											.getLayoutInflater();
									View toastView = inflater.inflate(
											MHTResource.getIdByName(mActivity, "layout", "toast_layout"),
											null);
									TextView mTextView = (TextView) toastView
											.findViewById(MHTResource.getIdByName(mActivity, "id", "message"));
									mTextView.setText(uid);
									ToastUtils toast = new ToastUtils(mActivity, toastView,
											Toast.LENGTH_LONG);
									toast.show();
									JSONObject succJson = jsbhelper.JSONParse(dict.getString("userdata"));
									Log.d("legu_AutoLoginView", "---succJson===" + succJson.toString());

									// Copies the userdata fields onto the shared WELTADORHelper
									// user before the listener receives it. A missing key throws
									// JSONException, which skips the rest of this branch.
									WELTADORHelper.getInstance().weltaDorUser.setSsid(succJson.getString("token"));
									WELTADORHelper.getInstance().weltaDorUser.setUName(succJson.getString("uname"));
									WELTADORHelper.getInstance().weltaDorUser.setPhoneNum(succJson.getString("tel"));
									WELTADORHelper.getInstance().weltaDorUser.setRealName(succJson.getString("isrealname"));
									WELTADORHelper.getInstance().weltaDorUser.setAutoReg(succJson.getString("isreg"));
									WELTADORHelper.getInstance().weltaDorUser.setCardid(succJson.getString("cardid"));

                                    WELTADORHelper.getInstance().weltaDorLoginListener.onLoginSuccess(WELTADORHelper.getInstance().weltaDorUser);

									Log.d("legu_AutoLoginView", "---uid--===" + uid);
									if (idlist.contains(uid)) {
										Log.d("legu_AutoLoginView", "---删除了-------");
										// The password is removed before the name because its
										// index comes from idlist.indexOf(uid), and removing the
										// name first would shift that lookup. Example: idlist [a,
										// b, c] with uid b ends as [a, c, b], and pwdlist [pa, pb,
										// pc] ends as [pa, pc, pb].
										pwdlist.remove(idlist.indexOf(uid));
										idlist.remove(idlist.indexOf(uid));

									}

									idlist.add(uid);
									pwdlist.add(pwd);

									SPUtil.putListData("userIDRecord",
											idlist);

									SPUtil.putListData("userPWDRecord",
											pwdlist);

									removeAllWindow(baseView);

									Log.d("WELTADORHelper",
											"-------sdk 登陆成功===="
													+ dict.getString("userdata"));
							} else if(result.equals("2") && WELTADORHelper.getInstance().weltaDorLoginListener != null){
								//验证成功  去实名界面
									String uid = user_account.getText()
											.toString();
									String pwd =autoLoginPwd;

									// Result "2" means the account still needs real-name details.
									// The user and the saved lists are updated as for "1", but no
									// toast is shown and the listener is not notified. A
									// RealNameView opens instead.
									JSONObject succJson = jsbhelper.JSONParse(dict.getString("userdata"));
									Log.d("legu_AutoLoginView", "---succJson===" + succJson.toString());

									WELTADORHelper.getInstance().weltaDorUser.setSsid(succJson.getString("token"));
									WELTADORHelper.getInstance().weltaDorUser.setUName(succJson.getString("uname"));
									WELTADORHelper.getInstance().weltaDorUser.setPhoneNum(succJson.getString("tel"));
									WELTADORHelper.getInstance().weltaDorUser.setRealName(succJson.getString("isrealname"));
									WELTADORHelper.getInstance().weltaDorUser.setAutoReg(succJson.getString("isreg"));
									WELTADORHelper.getInstance().weltaDorUser.setCardid(succJson.getString("cardid"));

									Log.d("legu_AutoLoginView", "---uid--===" + uid);
									if (idlist.contains(uid)) {
										Log.d("legu_AutoLoginView", "---删除了-------");
										pwdlist.remove(idlist.indexOf(uid));
										idlist.remove(idlist.indexOf(uid));

									}

									idlist.add(uid);
									pwdlist.add(pwd);

									SPUtil.putListData("userIDRecord",
											idlist);

									SPUtil.putListData("userPWDRecord",
											pwdlist);

									removeAllWindow(baseView);
									Log.d("WELTADORHelper",
											"-------sdk 实名界面===="
													+ dict.getString("userdata"));
                                    new RealNameView(mActivity, WELTADORHelper.getInstance().weltaDorUser,"0",null);
							} else {
								Log.d("legu_AutoLoginView",
										"-------sdk 登陆失败===="
												+ dict.getString("errmsg"));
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

	private void showListPopupWindow() {
		// A new popup is built on every open. The adapter receives idlist and pwdlist by
		// reference, together with the popup and the account field.
		listPopupWindow = new ListPopupWindow(mActivity);

		listPopupWindow.setAdapter(new UserItemAdapter(mActivity, idlist, pwdlist,
				listPopupWindow, user_account, null));
		listPopupWindow.setAnchorView(user_account);
		listPopupWindow.setModal(true);

		listPopupWindow.show();
		listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// On dismiss the lists are written back as they now stand, or stored account data
				// is cleared through SPUtil.RemoveUserData when idlist is empty. The field's icons
				// are then reset, with "ren" on the left and "xiala" on the right.
				if (idlist.size() > 0) {
					SPUtil.putListData("userIDRecord", idlist);

					SPUtil.putListData("userPWDRecord", pwdlist);
				} else {
					SPUtil.RemoveUserData();
				}
				user_account.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getDrawable(MHTResource.getIdByName(mActivity, "mipmap", "ren")), null, mActivity.getResources().getDrawable(MHTResource.getIdByName(mActivity, "mipmap", "xiala")), null);
			}
		});
	}
}
