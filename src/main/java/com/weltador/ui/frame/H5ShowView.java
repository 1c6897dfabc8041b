/*
 * Opens a payment page, built from the product name, amount and order id given to the constructor,
 * in a WebView inside its own window. The page's redirect to a pay link is handed to another app.
 * The constructor builds everything at once. isFirst records whether that hand-off has happened:
 * the first matching pay link starts an ACTION_VIEW activity and clears the flag, and any later
 * navigation destroys the WebView and removes the window. The back key and a title_back click also
 * close the window.
 */
package com.weltador.ui.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.weltador.beans.TempContent;
import com.weltador.ui.WELTADORHelper;
import com.weltador.ui.common.MHTResource;
import com.weltador.ui.data.WELTADORUser;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled") public class H5ShowView extends BaseView implements View.OnClickListener {

	WebView           mWebView;
	LinearLayout      parentLayout;
	String            realName     = "";
	String            identityNo   = "";
	/**
	 * Stays true until the pay link has been handed to another app; shouldOverrideUrlLoading then
	 * uses it to close the page.
	 */
	boolean           isFirst      = true;
	String            jsonData;
	TempContent       mTempContent;
	private WELTADORUser kfsdkUser;
	String proname;
	String money;
	String sdkOrderId;


	public H5ShowView(Activity activity,  WELTADORUser kfsdkUser, String proname, String money, String sdkOrderId) {
		super(activity);
		this.kfsdkUser = kfsdkUser;
		this.proname = proname;
		this.money = money;
		this.sdkOrderId = sdkOrderId;
		init_View();
		Log.d("weltador_H5ShowView","---proname=="+proname+"---money=="+money+"---sdkOrderId=="+sdkOrderId);
	}

	private void init_View() {
		initFloat();
	}

	/**
	 * 布局向window添加
	 */
	private void initFloat() {

		baseView = LayoutInflater.from(mActivity).inflate(MHTResource.getIdByName(mActivity, "layout", "h5_show_laylout"), null);

		parentLayout = (LinearLayout) baseView;

		mWebView = (WebView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "show_webview"));
		mWebView.setOnKeyListener(new OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event){
				// Only the key-up of BACK closes the window; the key-down and other keys return
				// false and pass through.
				if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
				{
					Log.d("weltador", "remove weixin H5------");
					removeAllWindow(baseView);
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		// Cache and history are cleared so each order starts from a fresh load.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		mWebView.setInitialScale(100);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		String tmpUrl = "http://sdk.vendor.example/?app=pay.wxh5.openapp&proname="+proname+"&money="+money+"&orderid="+sdkOrderId;
		Log.d("weltador", "-----weixin url===" + tmpUrl);
		mWebView.loadUrl(tmpUrl);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		// Returns true for every URL, so the WebView never follows a link on its own. Each link is
		// either handed to another app or loaded by hand with a Referer header.
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 首次遇到微信支付链接时交给微信处理
				if (url.startsWith("weixin://wap/pay?") && isFirst) {
					try {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						// startActivity throws when no app handles the link. isFirst then stays
						// true, so the catch branch destroys the view, removes the window and
						// shows the toast.
						mActivity.startActivity(intent);

						isFirst = false;
					}
					catch(Exception e) {
						Log.d("legu_H5ShowView", "START ACTIVITY FAILE ");

						if(isFirst)
						{
							mWebView.removeAllViews();
							mWebView.destroy();
							mWebView = null;
							removeAllWindow(baseView);
							Toast.makeText(mActivity, "请下载安装最新版微信", Toast.LENGTH_LONG).show();
						}
					}
				}
				else {

					// After a successful hand-off, a further navigation destroys the WebView and
					// removes the window.
					if(isFirst == false)
					{
						mWebView.removeAllViews();
						mWebView.destroy();
						mWebView = null;
						removeAllWindow(baseView);
					}

					// The URL is loaded again with a Referer header set.
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Referer", "http://vendor.example");
					view.loadUrl(url, extraHeaders);
					Toast.makeText(mActivity, "请下载安装最新版微信", Toast.LENGTH_LONG).show();
				}

				return true;
			}
		};
		mWebView.setWebViewClient(webViewClient);

		WELTADORHelper.getInstance().getViewList().add(this);
		
		baseView.setOnKeyListener(new OnKeyListener(){

			public boolean onKey(View v, int keyCode, KeyEvent event) {

				return false;
			}});

		wManager.addView(baseView, wmParams);
	}

	@Override
	public void onClick(View v) {
		// Removes the window, then detaches and destroys the WebView if it still exists; the null
		// check covers the case where shouldOverrideUrlLoading has already destroyed it.
		if (v.getId() == MHTResource.getIdByName(mActivity, "id", "title_back")) {

			removeAllWindow(baseView);
			if (mWebView != null && parentLayout != null) {
				parentLayout.removeView(mWebView);
				mWebView.removeAllViews();
				mWebView.destroy();
				mWebView = null;
			}

		}

	}

}
