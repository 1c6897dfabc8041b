/*
 * Singleton entry point a game calls into. onCreate reads appid, appkey and channel from the
 * manifest meta-data, builds empty user and role records, sets the shared SDKUtil.INIT_FLAG and
 * posts an init request. The other entry points check that flag first and report failure through
 * their listener while it is 0. login, setRoleData, enterGame, pay and logout each store a
 * non-null listener through a setter, so replies reach the most recently supplied one. Requests go
 * through WeltaDorHttpUtils with a CommCallback, and viewList lets lifecycle and back-press calls
 * reach the SDK views shown over the game.
 */
package com.weltador.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.weltador.beans.EnterBean;
import com.weltador.beans.FastRegBean;
import com.weltador.beans.InitBean;
import com.weltador.beans.RoleDataBean;
import com.weltador.ui.callback.CommCallback;
import com.weltador.ui.common.WeltaDorHttpUtils;
import com.weltador.ui.common.SDKUtil;
import com.weltador.ui.common.jsbhelper;
import com.weltador.ui.data.WELTADORRoleData;
import com.weltador.ui.data.WELTADORUser;
import com.weltador.ui.data.SPUtil;
import com.weltador.ui.frame.AutoLoginView;
import com.weltador.ui.frame.BaseView;
import com.weltador.ui.frame.LoginView;
import com.weltador.ui.frame.PaySelectView;
import com.weltador.ui.listener.WELTADOREnterGameListener;
import com.weltador.ui.listener.WELTADORExitListener;
import com.weltador.ui.listener.WELTADORInitListener;
import com.weltador.ui.listener.WELTADORLoginDetectionListener;
import com.weltador.ui.listener.WELTADORLoginListener;
import com.weltador.ui.listener.WELTADORLogoutListener;
import com.weltador.ui.listener.WELTADORPayListener;
import com.weltador.ui.listener.WELTADORRoleDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is public, but several methods read state through getInstance() rather than
 * this. On a separately constructed object, those methods would act on the singleton's fields.
 */
@SuppressLint("ShowToast")
public final class WELTADORHelper {
	
	/**
	 * volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
	 * constructed helper.
	 */
	private static volatile WELTADORHelper mSdkHelper;
	protected final String TAG = WELTADORHelper.class.getSimpleName();
	
	public Activity temp_activity;
	
	/**
	 * Starts as an empty string, but onCreate overwrites it with Bundle.getString, which gives
	 * null for a missing key. For that reason the check in onCreate tests both null and empty.
	 */
	public String appid = "";// 设置一个初始值，不置空
	public String appkey="" ;
	public String channel = "";
	public String platform = "";
	public String accoumtName="";
	
	/**
	 * initData replaces this with a new object on onCreate and on a successful logout. A view
	 * built earlier keeps its reference to the old object.
	 */
	public WELTADORUser weltaDorUser; // 登录后的用户信息，用于角色上报、退出上报等
	/**
	 * logout reads this record's zone name to decide whether a session is active, and enterGame
	 * overwrites that zone name.
	 */
	protected WELTADORRoleData weltaDorRoleData;
	
	/**
	 * Each listener field changes only through its setter, which ignores null, so passing null
	 * keeps the earlier listener.
	 */
	public WELTADORLoginListener weltaDorLoginListener=null;
	public WELTADORLoginDetectionListener weltaDorLoginCheckListener=null;
	public WELTADORRoleDataListener weltaDorRoleDataListener=null;
	public WELTADORExitListener weltaDorExitListener=null;
	public WELTADORPayListener weltaDorPayListener=null;
	public WELTADOREnterGameListener weltaDorEnterGameListener=null;
	public WELTADORLogoutListener weltaDorLogoutListener=null;
	
	
	/**
	 * Nothing in this class adds entries; it fills only through the live list returned by
	 * getViewList.
	 */
	private List<BaseView> viewList = new ArrayList<BaseView>();


	
	public WELTADORHelper() {
	}

	/**
	 * The outer check skips the lock once the instance exists. The inner check stops two threads
	 * that both saw null from each creating an instance.
	 */
	public static WELTADORHelper getInstance() {
		if (mSdkHelper == null) {
			synchronized(WELTADORHelper.class){
				if (mSdkHelper == null) {
					mSdkHelper = new WELTADORHelper();
				}
			}
		}
		return mSdkHelper;
	}

	/**
	 * 启动sdk时包含的初始化动作，必须在游戏启动时调用
	 * 
	 * @param activity
	 */
	public final void onCreate(final Activity activity,final WELTADORInitListener listener) {
		// Stored before the early return, so a repeated call still updates the activity used for
		// toasts and the udid lookup.
		temp_activity = activity;
		// Once the flag is 1, repeat calls report success at once and skip the meta-data read,
		// initData and the init request, so the logged-in user is kept.
		if(SDKUtil.INIT_FLAG==1){//已经初始化了
			Log.d("LGSDK_Helper", "--------sdk 已经 初始化成功------");
			if (listener != null) {
				listener.onResponse("success", "SDK初始化成功");
			}
            return;
        }
		// Run before login, which reads the saved id list through SPUtil's static getListData; the
		// returned instance is not kept.
		SPUtil.getInstance(activity, "userInfo");
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			// If the manifest has no meta-data at all, metaData is null and the
			// NullPointerException lands in the catch below as an init failure.
			appid = appInfo.metaData.getString("appid");
			appkey=appInfo.metaData.getString("appkey");
			// The channel is read as an integer and turned into text, so 12 becomes "12". A
			// missing key gives "", which the next check rejects. A value of another type makes
			// Bundle.getInt return 0, giving "0", which passes.
			channel = appInfo.metaData.containsKey("channel") ? appInfo.metaData.getInt("channel")+"" : "";
			Log.d("WELTADORHelper", "---appid---appkey---channel"+appid+appkey+channel);
			// All three values must be non-null and non-empty. On failure the method returns
			// without setting the flag, which therefore stays below 1.
			if (appid==null || appid.equals("")||appkey==null || appkey.equals("")||channel==null || channel.equals("")) {
				if(listener!=null){
					listener.onResponse("failed", "SDK初始化失败,缺少必要参数");
					Log.d("LGSDK_Helper", "--------SDK初始化失败,缺少必要参数------");
				 }
				return;
			}
			// The flag is set to 1 before the server answers, so calls made while init is pending
			// pass their checks; server failures reset it to 0 later.
			initData();
			SDKUtil.INIT_FLAG=1;
			// doInit calls its listener without a null check, hence this guard. With a null
			// listener the flag is 1 but no init request is sent.
			if (listener!=null) {
				doInit(listener);
			}
		} catch (Exception e) {
			// Any exception, including one thrown inside initData or doInit, clears the flag and
			// reports failure to a non-null listener.
			SDKUtil.INIT_FLAG=0;
			if (listener!=null) {
				listener.onResponse("failed", "SDK初始化失败");
				Log.d("LGSDK_Helper", "--------SDK初始化失败------");
			}
		}

		
	}
	
	/**
	 * Clears login state by swapping in fresh records: the old user's ssid and name are dropped,
	 * and only appid is copied back.
	 */
	private void initData(){
		weltaDorUser = new WELTADORUser();
		weltaDorRoleData = new WELTADORRoleData();
		weltaDorUser.setAppId(appid);
	}
	
	
	/**
	 * Holds the role passed to the latest setRoleData. The response callback reads this field
	 * rather than its argument, so overlapping reports copy whichever role was set last.
	 */
	protected WELTADORRoleData tempRoledata;
	/**
	 * 初始化动作  sdk接口1 初始化
	 * 
	 * @param listener
	 *            初始化监听
	 */
    public void doInit(final WELTADORInitListener listener){

        // version and platform are fixed values. udid depends on temp_activity, so onCreate must
        // have stored the activity first.
        final Map<String, Object> param = new HashMap<String, Object>();
        param.put("appid", appid);
        param.put("appkey", appkey);
        param.put("channel",channel);
        param.put("version","1");
        param.put("platform", "android");
        param.put("udid", SDKUtil.getIMEI(temp_activity));

        // Success is decided in onResult from the raw JSON's "result" field; the typed InitBean
        // path is not used here.
        WeltaDorHttpUtils.build()
        .url("http://sdk.example/?app=app.init")
        .addParams(param)
        .setJavaBean(InitBean.class)
        .onExecuteByPost(new CommCallback() {

                             @Override
                             public void onSucceed(Object t) {

                             }

                             @Override
                             public void onFailed(Throwable throwable) {
                                 // Resetting the flag makes later login, pay and report calls fail
                                 // fast as uninitialized.
                                 SDKUtil.INIT_FLAG = 0;
                                 listener.onResponse("failed", "SDK初始化失败");
                             }

                             @Override
                             public void onResult(Object paramT) {
                                 String strJson = (String) paramT;
                                 JSONObject dict = jsbhelper.JSONParse(strJson);
                                 try {

                                     // The value is compared as text, so
                                     // {"result":"1","versionconf":"3"} succeeds and stores
                                     // version "3". Any other value counts as failure.
                                     String result = dict.getString("result");
                                     Log.d(TAG, "---result---===" + result);
                                     if (result.equals("1")) {
                                         Log.d("weltador","---sdk init succ---");
                                         // The listener runs before the user record is filled in.
                                         // Code inside onResponse therefore does not yet see
                                         // appkey, channel, platform or version on weltaDorUser.
                                         listener.onResponse("success","SDK初始化成功");
                                         WELTADORHelper.getInstance().weltaDorUser.setAppId(WELTADORHelper.getInstance().appid);
                                         WELTADORHelper.getInstance().weltaDorUser.setAppKey(WELTADORHelper.getInstance().appkey);
                                         WELTADORHelper.getInstance().weltaDorUser.setChannel(WELTADORHelper.getInstance().channel);
                                         WELTADORHelper.getInstance().weltaDorUser.setPlatform("android");
                                         // If "versionconf" is missing, this throws after success
                                         // has already been reported. The catch only prints, so
                                         // the flag stays 1.
                                         WELTADORHelper.getInstance().weltaDorUser.setVersion(dict.getString("versionconf"));
                                     } else {
                                         // A non-"1" result clears the flag, shows a toast on the
                                         // stored activity and reports failure.
                                         SDKUtil.INIT_FLAG = 0;
                                         Toast.makeText(temp_activity, "SDK初始化失败", Toast.LENGTH_SHORT).show();
                                         listener.onResponse("failed","SDK初始化失败");
                                     }
                                 } catch (JSONException e) {
                                     // A missing "result" ends up here. The listener is never
                                     // called and the flag keeps the value onCreate set.
                                     e.printStackTrace();
                                 }
                             }
                         }
        );
    }
	
	
	/**
	 * 登录详细流程 sdk接口2 登录
	 * @param activity
	 * @param listener
	 */
	public final void login(Activity activity ,WELTADORLoginListener listener){
		if (listener!=null) {
			// When the flag is 0, setLoginListener already reports "未初始化" to a new listener. That
			// is why the branch below notifies only when no listener was passed, so the failure is
			// reported exactly once.
			getInstance().setLoginListener(listener);
		}
		if(SDKUtil.INIT_FLAG==0){
			if (listener == null && getInstance().weltaDorLoginListener!=null) {
				getInstance(). weltaDorLoginListener.onLoginFailed("未初始化");
				Log.d("LGSDK_Helper", "-------点击sdk初始化没有成功------------");
			}
			Toast.makeText(activity, "sdk初始化失败", Toast.LENGTH_LONG).show();
		}else {
			// Saved account ids decide the screen: any saved id opens auto-login, none opens the
			// full login view. The view objects are not kept here.
			List<String> idlist=SPUtil.getListData("userIDRecord", String.class);
			if (idlist.size()>0) {
				Log.d("WELTADORHelper", "--------已有保存的账号-------");
				new AutoLoginView(activity, weltaDorUser);
			}else {
				Log.d("WELTADORHelper", "--------首次登陆没有账号-------");
					new LoginView(activity, weltaDorUser,false);
			}	
		}	
	}
	
	
	/**
	 * When the flag is 0, the stored listener, possibly one registered earlier, is told at once
	 * that the SDK is not initialized.
	 */
	public final void setLoginListener(WELTADORLoginListener listener) {
		if (listener != null) {
			this.weltaDorLoginListener = listener;
		}
		if (SDKUtil.INIT_FLAG == 0) {
			if (getInstance().weltaDorLoginListener!=null) {
				getInstance().weltaDorLoginListener.onLoginFailed("未初始化");
			}
		}
	}
	
	
	
	/**
	 * Only stores a non-null listener; unlike the other setters, it sends no failure callback.
	 */
	public final void setLogoutListener(WELTADORLogoutListener listener) {
		if (listener != null) {
			this.weltaDorLogoutListener= listener;
		}
		if (SDKUtil.INIT_FLAG == 0) {
			if (getInstance().weltaDorLogoutListener!=null) {
			}
		}
	}
	
	

	
	/**-------------------------- sdk接口4 setRoleData 角色数据上报---------------------------------------*/
	public final void setRoleData(final Activity act ,WELTADORRoleData roledata,final WELTADORRoleDataListener listener) {
		// 设置角色数据监听 
		if (listener != null) {
			// Same single-report pattern as login: a new listener hears of the failure from the
			// setter, and the stored one hears here only when none was passed.
			getInstance().setRoleDataListener(listener);
		}
		if (SDKUtil.INIT_FLAG == 0) {
			if (listener == null && getInstance().weltaDorRoleDataListener!=null) {
				getInstance().weltaDorRoleDataListener.onResponse("failed", "未初始化");
			}
		}else {
			//参数校验
			if (roledata==null||roledata.getRoleId()==null||roledata.getRoleLevel()==null||roledata.getRoleName()==null
					||roledata.getZoneId()==null||roledata.getZoneName()==null) {
				if (weltaDorRoleDataListener!=null) {
					weltaDorRoleDataListener.onResponse("failed", "角色参数不正确的错误码");
				}
				return;
			}
			
			// Stored before the login check, so even a report rejected for no login replaces the
			// pending role.
			tempRoledata=roledata;
			//是否登录判断 - after login
			if (weltaDorUser.getSsid()==null||"" .equals(weltaDorUser.getSsid())||weltaDorUser.getUName()==null) {
				if (weltaDorRoleDataListener!=null) {
					weltaDorRoleDataListener.onResponse("failed", "未登录的错误码");
				}
			}else {
				// Toasts in the response use this activity.
				temp_activity = act;
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("uname", weltaDorUser.getUName());//用户登录成功后获取的用户账号
				param.put("roleid", tempRoledata.getRoleId());//游戏角色ID
				param.put("rolename", tempRoledata.getRoleName());//游戏角色名
				param.put("rolelevel", tempRoledata.getRoleLevel());//游戏角色等级
				param.put("zoneid", tempRoledata.getZoneId());//游戏所在服务器ID
				param.put("zonename", tempRoledata.getZoneName());//游戏所在服务器名称
				param.put("appid", getInstance().appid);
				// The sign is computed after every other parameter is put in. A parameter added
				// after this line would not be covered by it.
				param.put("sign", SDKUtil.getUrlSign(param));
				WeltaDorHttpUtils.build().url("http://sdk.example/?app=user_fcm.roledata").addParams(param).setJavaBean(RoleDataBean.class).onExecuteByPost(new CommCallback() {
					
					@Override
					public void onSucceed(Object t) {
						// Any non-empty server message is shown as a toast, whatever the code.
						RoleDataBean o=(RoleDataBean) t;
						if (o.getMessage() != null &&o.getMessage().length() > 0) {
							 SDKUtil.showErrToast(temp_activity, o.getCode(), o.getMessage());
						 }
						// Only code 200 stores the role. Its five fields are copied into a new
						// record with null turned into "", so the game's later edits to its own
						// object do not change the stored copy.
						if (o.getCode()==200){
							 if (weltaDorRoleData != tempRoledata) {
								 weltaDorRoleData = new WELTADORRoleData();
								 weltaDorRoleData.setZoneName(tempRoledata.getZoneName()==null?"":tempRoledata.getZoneName());
								 weltaDorRoleData.setRoleLevel(tempRoledata.getRoleLevel()==null?"":tempRoledata.getRoleLevel());
								 weltaDorRoleData.setZoneId(tempRoledata.getZoneId()==null?"":tempRoledata.getZoneId());
								 weltaDorRoleData.setRoleName(tempRoledata.getRoleName()==null?"":tempRoledata.getRoleName());
								 weltaDorRoleData.setRoleId(tempRoledata.getRoleId()==null?"":tempRoledata.getRoleId());
							 }
						 }
						 if (weltaDorRoleDataListener!=null) {
							// Success carries an empty message. Failure carries the code as text,
							// e.g. 403 gives "403".
							if (o.getCode()==200){
								 weltaDorRoleDataListener.onResponse("success", "");
							}else {
								 weltaDorRoleDataListener.onResponse("failed",o.getCode()+"");
							 }
						 }
					}

					
					@Override
					public void onFailed(Throwable throwable) {
						 if (weltaDorRoleDataListener!=null) {
							 // Appending "" makes a null exception message arrive as the text
							 // "null".
							 weltaDorRoleDataListener.onResponse("failed", throwable.getMessage()+"");
						 }
					}
					
					// Results are handled only through the typed onSucceed path.
					@Override
					public void onResult(Object paramT) {}
				});
			}
		}
	}

	/**
	 * Same rules as setLoginListener, but the failure goes out as onResponse("failed", ...).
	 */
	public final void setRoleDataListener(WELTADORRoleDataListener listener) {
		if (listener != null) {
			this.weltaDorRoleDataListener = listener;
		}
		if (SDKUtil.INIT_FLAG == 0) {
			if (getInstance().weltaDorRoleDataListener!=null) {
				getInstance().weltaDorRoleDataListener.onResponse("failed", "未初始化");
			}
		}
	}
	
	/**-------------------------- sdk接口6 exit 退出游戏---------------------------------------*/
	public final void logout(Activity act, WELTADORExitListener listener){
		// The activity is stored before any check.
		temp_activity=act;
		if (listener != null) {
			getInstance().setWELTADORExitListener(listener);
		}
		if (SDKUtil.INIT_FLAG == 0) {
			if (listener == null && getInstance().weltaDorExitListener!=null) {
				getInstance().weltaDorExitListener.exit(false);
			}
		}else {
			//参数校验error-未登录
			if (weltaDorRoleData==null || "" .equals(weltaDorRoleData.getZoneName())) {		
				if (weltaDorExitListener!=null) {
					weltaDorExitListener.exit(false);
				}
			}else {
				// Clears user and role data before reporting. The listener gets exit(true) without
				// waiting for the upload's reply.
				initData();//执行清除用户信息
				SDKUtil.dismissFloat();
				exitGameActionUpload("0");
				if (weltaDorExitListener!=null) {
					weltaDorExitListener.exit(true);
				}
			}
		}
	}
	
	/**
	 * Unlike logout, this keeps the user data, skips the flag check and calls no listener.
	 */
	public final void exit(){
		SDKUtil.dismissFloat();
		exitGameActionUpload("0");
	}
	
	
	/**
	 * When the flag is 0, the stored listener immediately receives exit(false).
	 */
	public final void setWELTADORExitListener(WELTADORExitListener listener){
		if (listener != null) {
			this.weltaDorExitListener = listener;
		}
		if (SDKUtil.INIT_FLAG == 0) {
			if (getInstance().weltaDorExitListener!=null) {
				getInstance().weltaDorExitListener.exit(false);
			}
		}
	}
	
	
	/**-------------------------- onStop 切后台---------------------------------------*/
	public final void onStop(){
		// Hides every tracked SDK view while the game is in the background; onResume makes them
		// all visible again.
		for (BaseView view : viewList) {
			view.setVisibility(View.GONE);
		}
		Log.d("WELTADORHelper", "----onStop----切后台-------");
	}
	
	public final void onPause(){
		for (BaseView view : viewList) {
			view.setVisibility(View.GONE);
		}
		Log.d("WELTADORHelper", "----onPause----切后台-------");
	}
	
	/**
	 * Sets every tracked view to VISIBLE, including any that were hidden for another reason.
	 */
	public final void onResume(){
		for (BaseView view : viewList) {
			view.setVisibility(View.VISIBLE);
		}
		Log.d("WELTADORHelper", "----onResume----进前台-------");
	}

	/**
	 * The last view in the list is the one closed. With two views, index 1 gets
	 * closeViewWithCancelCallback and true is returned, so the activity treats the back press as
	 * handled. An empty list returns false.
	 */
	public final boolean onBackPressed() {
		boolean result = false;
		if (viewList.size() <= 0) {
			result = false;
		} else {
			viewList.get(viewList.size() - 1).closeViewWithCancelCallback();
			result = true;
		}
		return result;
	}
	
	/**-------------------------- pay---------------------------------------*/
	public final void pay(final Activity activity, String notifyUrl,String serverid, String cpOrderId,
			String roleId, String currencyType,String orderAmt, String consumerId, String consumerName ,String currency,String ext ,WELTADORPayListener listener){
		// When the flag is 0, the setter reports "sdk未初始化" through onError and this method then
		// returns quietly. There is no login check here; the user record and order fields go to
		// PaySelectView unchanged.
		if (listener != null) {
			getInstance().setWELTADORPayListener(listener);
		}
		if (SDKUtil.INIT_FLAG == 0) {
			return;
		}
		new PaySelectView(activity, weltaDorUser, notifyUrl, serverid, cpOrderId,
				roleId, currencyType, orderAmt, consumerId, consumerName ,currency,ext);
	}
	
	public final void setWELTADORPayListener(WELTADORPayListener listener) {
		if (listener != null) {
			this.weltaDorPayListener = listener;
		}
		if (SDKUtil.INIT_FLAG == 0) {
			if (getInstance().weltaDorPayListener!=null) {
				getInstance().weltaDorPayListener.onError("sdk未初始化");
			}
		}
	}
	/**-------------------------- sdk接口8 enterGame  进入游戏上报---------------------------------------*/
	public final void enterGame(final Activity act,String serverName,final WELTADOREnterGameListener listener) {
		// Same single-report pattern as the other entry points.
		if (listener != null) {
			getInstance().setWELTADOREnterGameListener(listener);
		}
		if (SDKUtil.INIT_FLAG == 0) {
			if (listener == null && getInstance().weltaDorEnterGameListener!=null) {
				getInstance().weltaDorEnterGameListener.onResponse("failed", "sdk未初始化");
			}
		}else {
			// This check needs only a non-empty user name; setRoleData also requires an ssid.
			if (weltaDorUser==null || weltaDorUser.getUName()==null || "".equals(weltaDorUser.getUName())) {
				if (weltaDorEnterGameListener!=null) {
					weltaDorEnterGameListener.onResponse("failed", "未登录的错误码");
				}
			}else {
				temp_activity=act;
				// The stored zone name is replaced with serverName. For example, "S2" is both sent
				// and kept, and an empty serverName would make a later logout return exit(false).
				if (weltaDorRoleData!=null) {
					weltaDorRoleData.setZoneName(serverName);
				}
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("uname", weltaDorUser.getUName());
				param.put("zonename", weltaDorRoleData.getZoneName());
				param.put("appid", getInstance().appid);
				// Signed over the user name, zone name and appid.
				param.put("sign", SDKUtil.getUrlSign(param));
				WeltaDorHttpUtils.build().url("http://sdk.example/?app=user_fcm.entergame").addParams(param).setJavaBean(EnterBean.class).onExecuteByPost(new CommCallback() {
					
					@Override
					public void onSucceed(Object t) {
						EnterBean o=(EnterBean) t;
						if (o.getMessage() != null &&o.getMessage().length() > 0) {
							 SDKUtil.showErrToast(temp_activity, o.getCode(), o.getMessage());
						 }
						if (weltaDorEnterGameListener!=null ) {
							// Code 200 reports success with "200"; any other code reports failure
							// with that code as text.
							if (o.getCode()==200) {
								weltaDorEnterGameListener.onResponse("success", o.getCode()+"");
							}else {
								weltaDorEnterGameListener.onResponse("failed", o.getCode()+"");
							}
						}
					}
					
					@Override
					public void onFailed(Throwable throwable) {
						if (weltaDorEnterGameListener!=null) {
							// The exception message is passed unchanged and may be null, unlike
							// the role-data path.
							weltaDorEnterGameListener.onResponse("failed", throwable.getMessage());
						}
					}
					
					@Override
					public void onResult(Object paramT) {}
				});
			}
		}
	}

	/**
	 * When the flag is 0, the stored listener is told "未初始化" at once.
	 */
	public final void setWELTADOREnterGameListener(WELTADOREnterGameListener listener) {
		if (listener != null) {
			this.weltaDorEnterGameListener = listener;
		}
		if (SDKUtil.INIT_FLAG == 0) {
			if (getInstance().weltaDorEnterGameListener!=null) {
				getInstance().weltaDorEnterGameListener.onResponse("failed", "未初始化");
			}
		}
	}
	
	
	 /**
	  * Builds a new user object from eleven getters, so callers do not share the helper's own
	  * instance. The version set during init is not among the constructor arguments.
	  */
	 public WELTADORUser getUserClone() {
	        return new WELTADORUser(weltaDorUser.getAppId(), weltaDorUser.getAppKey(), weltaDorUser.getChannel(),
	                weltaDorUser.getPlatform(), weltaDorUser.getUName(), weltaDorUser.getSsid(),
	                weltaDorUser.getSwitchFlag(), weltaDorUser.getPhoneNum(), weltaDorUser.getRealName(),
	                weltaDorUser.getAutoReg(), weltaDorUser.getCardid());
	    }
	 
	 

	    /**
	     * Returns the live list, not a copy; views added through it are the ones the lifecycle and
	     * back-press methods act on.
	     */
	    public List<BaseView> getViewList() {
	        return viewList;
	    }
		
		
		/**
		 * Sends only the action code, with no appid, user or sign; logout and exit both pass "0".
		 * Network failures and the typed result are ignored, so callers never learn the outcome.
		 */
		public void exitGameActionUpload(String act){
			//执行退出上报
			
			 Map<String, Object> param=new HashMap<String, Object>();
			 param.put("bt", act);
			 
			 WeltaDorHttpUtils.build()
				.url("http://sdk-test.example/?app=user_fcm.fcmbehavior")
				.addParams(param)
				.setJavaBean(FastRegBean.class)
				.onExecuteByPost(new CommCallback() {

					@Override
					public void onSucceed(Object t) {}

					@Override
					public void onFailed(Throwable throwable) {}

					@Override
					public void onResult(Object paramT) {
						// The reply nests JSON in a string, e.g.
						// {"data":"{\"errcode\":0,\"errmsg\":\"OK\"}"}: the outer object is parsed
						// first, then its "data" text.
						String strJson = (String) paramT;
						JSONObject dict = jsbhelper.JSONParse(strJson);
						Log.d("exit操作===",dict.toString());
						try {
							String result =dict.getString("data");
							JSONObject dict2 = jsbhelper.JSONParse(result);
							// The value is discarded, but a missing "errcode" still throws here
							// and skips the success log.
							dict2.getString("errcode");
							if (dict2.getString("errmsg").equals("OK")) {
								Log.d("exit操作===", "退出上报成功====");
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
		}
	
}
