/*
 * Shows a floating payment picker over the host activity, takes the user's choice between two
 * payment types, and starts payment through a remote order server. The constructor stores the
 * order details and calls init_View, which builds the window and preselects type 0. Pressing the
 * submit button calls createSdkOrder, which posts the order. On a "1" result it saves the returned
 * id in the static sdkOrder and then either opens H5ShowView (type 0) or runs the Alipay flow in
 * payAlipay, whose result comes back to mHandler. The payType field and the static sdkOrder
 * connect these steps.
 */
package com.weltador.ui.frame;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.weltador.beans.PaySignBean;
import com.weltador.ui.WELTADORHelper;
import com.weltador.ui.callback.CommCallback;
import com.weltador.ui.common.WeltaDorHttpUtils;
import com.weltador.ui.common.MHTResource;
import com.weltador.ui.common.PayResult;
import com.weltador.ui.common.SDKUtil;
import com.weltador.ui.common.jsbhelper;
import com.weltador.ui.data.WELTADORUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySelectView extends BaseView implements View.OnClickListener {

    /**
     * fanhui is hidden in init_View, and tapping guanbi closes the window.
     */
    private ImageView fanhui, guanbi;
    private WELTADORUser weltaDorUser;
    private String TAG = "PaySelectView";
    protected Object mIpaynowplugin;
    protected Object mLoadingDialog;
    /**
     * Stays an empty string unless the constructor receives a non-null, non-empty value.
     */
    String notifyUrl = "";
    /**
     * Raw map that GetMessage turns into a sorted form string.
     */
    Map resultMap = new HashMap();
    WebView mWebView;
    TextView priceTxt,nameTxt, title_Text,payZm;
    ImageView img_back,imgWx,imgZfb,imgWxGou,imgZfbGou;
    Button btnBuy;
    LinearLayout parentLayout;
    String serverid;
    String consumerId;
    String consumerName;
    String currency;
    String cpOrderId;
    String roleId;
    String currencyType;
    /**
     * Parsed as a double and divided by 100 wherever it is displayed; for example, "600" shows as
     * 6.0元. A non-numeric value makes Double.valueOf throw in init_View.
     */
    String orderAmt;
    String ext;
    /**
     * Static, so every instance shares it. createSdkOrder's result callback sets it, and payWexin
     * and payAlipay read it, so they only carry a real id after a successful create.
     */
    public static String sdkOrder="";  //sdk 订单号
    /**
     * Set to 0 or 1 by the two option clicks. The default 0 matches the mark that init_View shows
     * first.
     */
    int payType = 0;    //支付方式   //0微信  1支付宝

    /**
     * Every field is assigned before init_View runs, because init_View reads orderAmt and
     * consumerName to fill the labels.
     */
    public PaySelectView(Activity activity,WELTADORUser kfsdkUser,String notifyUrl, String serverid, String cpOrderId, String roleId,
                         String currencyType, String orderAmt, String consumerId, String consumerName, String currency, String ext) {
        super(activity);
        weltaDorUser = kfsdkUser;
        if (notifyUrl != null && !notifyUrl.equals("")) {
            this.notifyUrl = notifyUrl;
        }
        type = 1;
        this.serverid = serverid;
        this.consumerId = consumerId;
        this.consumerName = consumerName;
        this.currency = currency;
        this.cpOrderId = cpOrderId;
        this.roleId = roleId;
        this.currencyType = currencyType;
        this.orderAmt = orderAmt;
        this.ext = ext;
        init_View();
    }

    /**
     * Inflates the picker layout and resolves widget ids by name through MHTResource. It then
     * wires the click handlers and registers this view with the helper's view list. Finally it
     * adds the view to the window manager using the inherited wmParams.
     */
    protected void init_View() {
        Log.d("WeltaDor_payselect","---------初始化");
        // If a previous baseView exists, it is removed first so a repeated call does not stack two
        // windows.
        if (baseView != null) {
            removeAllWindow(baseView);
        }
        baseView = LayoutInflater.from(mActivity).inflate(MHTResource.getIdByName(mActivity, "layout", "pay_select"), null);
        fanhui = (ImageView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "fanhui"));
        fanhui.setVisibility(View.INVISIBLE);
        guanbi = (ImageView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "guanbi"));
        guanbi.setOnClickListener(this);

        priceTxt = (TextView) baseView.findViewById(MHTResource.getIdByName(mActivity,"id","pay_price"));
        priceTxt.setText(Double.valueOf(orderAmt) / 100 + "元");
        nameTxt = (TextView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "pay_name"));
        nameTxt.setText(consumerName);

        imgWx = (ImageView) baseView.findViewById(MHTResource.getIdByName(mActivity,"id","imageView"));
        imgWx.setOnClickListener(this);
        imgWxGou = (ImageView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "wxgou"));
        imgWxGou.setVisibility(View.INVISIBLE);
        imgZfb = (ImageView) baseView.findViewById(MHTResource.getIdByName(mActivity,"id","imageView2"));
        imgZfb.setOnClickListener(this);
        imgZfbGou = (ImageView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "zfbgou"));
        imgZfbGou.setVisibility(View.INVISIBLE);
        payZm = (TextView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "payzm"));

        btnBuy = (Button) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "phone_submit"));
        btnBuy.setOnClickListener(this);

        TextView title_Text = (TextView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "band_phone"));
        title_Text.setText("支付");
        // Shows the type-0 mark and label up front, matching payType's default of 0.
        imgWxGou.setVisibility(View.VISIBLE);
        payZm.setText("本次支付由微信保障");
        btnBuy.setText("使用微信支付"+ Double.valueOf(orderAmt) / 100 + "元");
        WELTADORHelper.getInstance().getViewList().add(this);
        // Returning false leaves every key event unconsumed, so default key handling still
        // applies.
        baseView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                return false;
            }
        });
        wManager.addView(baseView, wmParams);
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked id against a name-resolved id, and the branches are
        // independent if checks rather than else-ifs.
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "guanbi")) {
            removeAllWindow(baseView);
        }
        // Selects type 0, moves the check mark, and rewrites the guarantee text and button label
        // with the price.
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "imageView")) {
            payType = 0;
            imgWxGou.setVisibility(View.VISIBLE);
            payZm.setText("本次支付由微信保障");
            btnBuy.setText("使用微信支付"+ Double.valueOf(orderAmt) / 100 + "元");
            imgZfbGou.setVisibility(View.INVISIBLE);
        }
        // Selects type 1 and updates the same widgets the other way round.
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "imageView2")) {
            payType = 1;
            imgZfbGou.setVisibility(View.VISIBLE);
            payZm.setText("本次支付由支付宝保障");
            btnBuy.setText("使用支付宝支付"+ Double.valueOf(orderAmt) / 100 + "元");
            imgWxGou.setVisibility(View.INVISIBLE);
        }

        // createSdkOrder returns before the server replies, so the window is removed at once. The
        // later callbacks rely on mActivity, not on this view's widgets.
        if (v.getId() == MHTResource.getIdByName(mActivity, "id", "phone_submit")) {
            Log.d("WeltaDor_PaySelectView","选择了--"+(payType == 0 ? "微信" : "支付宝"));
            createSdkOrder(payType);
            removeAllWindow(baseView);
        }
    }

    /**
     * Joins map entries as key=value pairs separated by "&". Keys are optionally sorted, and
     * values are optionally URL-encoded as UTF-8; keys are never encoded. Null or empty values are
     * dropped. For example, {b=2, a=1, c=""} sorted gives "a=1&b=2".
     */
    private static String createFormString(Map<String, String> para, boolean sort, boolean encode) {
        List<String> keys = new ArrayList<String>(para.keySet());
        if (sort) Collections.sort(keys);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = para.get(key);
            if (value == null || "".equals(value))
                continue;
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, the raw value is still appended.
                    e.printStackTrace();
                }
            }
            // separator goes before every entry but the first, so skipped empty values leave no trailing "&"
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(value);
        }
        return sb.toString();
    }

    /*
    创建sdk订单-sdk web服务器
     */
    public void createSdkOrder(int payType) {
        // Builds the order-creation form from the stored order fields. The user name comes from
        // the helper's current user rather than the weltaDorUser field. The numeric payType is
        // mapped to the strings "weixin" or "zhifubao".
        Log.d("WeltaDor_PaySelectView","----创建sdk订单号---");
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("act", "create");
        param.put("appid",weltaDorUser.getAppId());
        param.put("cporderid",cpOrderId);
        param.put("proid",consumerId);
        param.put("money",orderAmt);
        param.put("ext", ext);
        param.put("uname",WELTADORHelper.getInstance().weltaDorUser.getUName());
        param.put("roleid", roleId);
        param.put("paytype", payType==0 ? "weixin" : "zhifubao");
        param.put("serverid", serverid);
        // waresid is always sent empty.
        param.put("waresid", "");
        param.put("proname", consumerName);

        // Only onResult and onFailed act on the reply; onSucceed is empty.
        WeltaDorHttpUtils.build().url("http://paysdk-test.example/?app=pay.order")
                .addParams(param)
                .setJavaBean(PaySignBean.class)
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
                        // The raw response text is expected here as a String.
                        final String strJson = (String) paramT;
                        //调用类似js方法
                        JSONObject dict = jsbhelper.JSONParse(strJson);
                        try {
                            // A missing "result" or "orderid" key throws JSONException. It is
                            // caught below and only printed, so the user sees no toast in that
                            // case.
                            String result = dict.getString("result");
                            Log.d("Weltador_PaySelectView","---result---为==="+result);
                            if(result.equals("1")) {
                                // The id must be stored before dispatching, because both pay paths
                                // read sdkOrder.
                                sdkOrder=dict.getString("orderid");
                                Log.d("Weltador_PaySelectView","----sdkOrder+++==="+sdkOrder);
                                // This reads the field, not the parameter. They hold the same
                                // value when the call comes from onClick.
                                if(PaySelectView.this.payType==0) {
                                    Toast.makeText(mActivity,"打开微信支付",Toast.LENGTH_LONG).show();
                                    payWexin(consumerName, orderAmt);
                                }else {
                                    Toast.makeText(mActivity,"打开支付宝支付",Toast.LENGTH_LONG).show();
                                    payAlipay(consumerName, orderAmt);
                                }
                            }else {
                                Toast.makeText(mActivity,"创建订单号失败",Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Passes the product name, amount and current sdkOrder to a new H5ShowView, and does not keep
     * the instance.
     */
    public void payWexin(String proname, String money) {
        new H5ShowView(mActivity, weltaDorUser,proname,money,sdkOrder);
    }

   /*
   * 调支付宝支付
   */
    public void payAlipay(String proname, String money) {
        // Posts the product name, amount and sdkOrder to get payment data, and then hands that
        // data to the Alipay SDK.
        final Map<String, Object> param = new HashMap<String, Object>();
        param.put("proname",proname);
        param.put("money", money);
        param.put("orderid", sdkOrder);

        WeltaDorHttpUtils.build().url("http://paysdk.example/?app=pay.baobao.openapp")
                .addParams(param)
                .setJavaBean(PaySignBean.class)
                .onExecuteByPost(new CommCallback() {
                    @Override
                    public void onSucceed(Object t) {
                        // Any server message is shown as a toast. A code other than 200 also
                        // dismisses mWaitDialog and reports the code to the pay listener as a
                        // string.
                        PaySignBean o = (PaySignBean) t;
                        if (o.getMessage() != null && o.getMessage().length() > 0) {
                            SDKUtil.showErrToast(mActivity, o.getCode(), o.getMessage());
                        }
                        if (o.getCode() != 200) {
                            if (mWaitDialog != null && mWaitDialog.isShowing()) {
                                mWaitDialog.dismiss();
                            }
                            if (WELTADORHelper.getInstance().weltaDorPayListener != null) {
                                WELTADORHelper.getInstance().weltaDorPayListener.onError(o.getCode() + "");
                            }
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // The dialog is dismissed on the UI thread because this callback may run
                        // elsewhere.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mWaitDialog != null && mWaitDialog.isShowing()) {
                                    mWaitDialog.dismiss();
                                }
                            }
                        });
                        if (WELTADORHelper.getInstance().weltaDorPayListener != null) {
                            // A null message becomes the string "null" through the + ""
                            // concatenation.
                            WELTADORHelper.getInstance().weltaDorPayListener.onError(throwable.getMessage() + "");
                        }
                    }

                    @Override
                    public void onResult(Object paramT) {
                        final String strJson = (String) paramT;
                        JSONObject object = jsbhelper.JSONParse(strJson);
                        try {
                            // The "data" string is passed unchanged as the order info for payV2.
                            final String data = object.getString("data");
                            Log.d("WELTADORHelper","-alipay--data==="+data);
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(mActivity);
                                    // payV2 blocks until the payment UI finishes, which is why
                                    // this runs on payThread instead of the caller's thread.
                                    Map<String, String> result = alipay.payV2(data, true);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    // The result map goes to mHandler, so it is handled on the
                                    // looper where mHandler was created.
                                    mHandler.sendMessage(msg);
                                }
                            };

                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Matches the message tag sent from payRunnable to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view. Only
     * SDK_PAY_FLAG is handled, and it logs the result without notifying any listener.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult wraps the map that payV2 returned.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    Log.i("Pay", "Pay:"+resultInfo);
                    payResult.getResultStatus();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * doInBackground serializes resultMap sorted and unencoded off the UI thread, and
     * onPostExecute logs on the UI thread.
     */
    public class GetMessage extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String preSignStr = createFormString(resultMap, true, false);
            return preSignStr;

        }

        @Override
        protected void onPostExecute(String requestMessage) {

            long time = System.currentTimeMillis();
            // onPostExecute runs on the UI thread, so this line prints that thread's name.
            System.out.println("debug pay thread name:" + Thread.currentThread().getName());
            System.out.println("debug cost:" + (System.currentTimeMillis() - time));
        }

    }

    /**
     * The annotated pay method can be called by page scripts in a WebView this object is added to.
     * It ignores payWhat and prints the helper's temp_activity on the UI thread.
     */
    class kf_call_api {
        @JavascriptInterface
        public void pay(String payWhat) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("MainActivity:" + WELTADORHelper.getInstance().temp_activity);
                }
            });

        }

    }

}
