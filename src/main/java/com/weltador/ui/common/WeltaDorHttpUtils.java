/*
 * Runs one form POST through a builder chain: build, then url, addParams and setJavaBean, then
 * onExecuteByPost. onExecuteByPost starts a thread that calls post, which builds the body with
 * form, and then hands the body to a main-looper Handler, where toBean fills the bean class. url,
 * params and beanClass belong to each instance, but the cookie is static, so all instances and
 * threads share one session.
 */
package com.weltador.ui.common;

import android.os.Handler;
import android.os.Looper;

import com.weltador.beans.BaseBean;
import com.weltador.ui.callback.CommCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a form to the SDK server on a worker thread and hands the JSON answer to the main thread.
 * The server's session cookie is kept across calls. When the system property weltador.server is
 * set (e.g. http://127.0.0.1:8080), every request goes to that server, its path and query kept.
 */
public class WeltaDorHttpUtils {
    /**
     * Holds only the name=value part of the last Set-Cookie; volatile so each worker thread reads
     * the value the previous one wrote.
     */
    private static volatile String sessionCookie;

    private String url;
    private Map<String, Object> params;
    private Class<? extends BaseBean> beanClass;

    public static WeltaDorHttpUtils build() {
        return new WeltaDorHttpUtils();
    }

    public WeltaDorHttpUtils url(String url) {
        this.url = url;
        return this;
    }

    public WeltaDorHttpUtils addParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    public WeltaDorHttpUtils setJavaBean(Class<? extends BaseBean> beanClass) {
        this.beanClass = beanClass;
        return this;
    }

    /**
     * Sends the request. The answer goes on the main thread first as the bean to onSucceed, then
     * as the body to onResult; an I/O failure goes to onFailed on the worker thread.
     */
    public void onExecuteByPost(final CommCallback callback) {
        // Bound to the main looper, so it posts to the UI thread whichever thread calls this
        // method.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body;
                try {
                    body = post();
                } catch (IOException e) {
                    // Timeouts, bad URLs and HTTP error statuses all surface here as IOException,
                    // because getInputStream throws on an error status.
                    callback.onFailed(e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // toBean runs on the main thread; a body that is not a JSON object still
                        // yields a bean, with code 0 and an empty message.
                        callback.onSucceed(toBean(body));
                        callback.onResult(body);
                    }
                });
            }
        }).start();
    }

    private String post() throws IOException {
        URL target = new URL(url);
        String server = System.getProperty("weltador.server");
        if (server != null) {
            target = new URL(server + target.getFile());
        }
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Read once into a local so the null check and the header use the same value even if
        // another request changes it meanwhile.
        String cookie = sessionCookie;
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        OutputStream out = conn.getOutputStream();
        out.write(form().getBytes("UTF-8"));
        out.close();
        // Asking for a header makes the connection send the body and read the answer's headers
        // first.
        String setCookie = conn.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            // Cookie attributes are cut off: "sid=abc; Path=/; HttpOnly" is stored as "sid=abc".
            sessionCookie = setCookie.split(";", 2)[0];
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            body.write(buf, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8 whatever charset the answer declares.
        return body.toString("UTF-8");
    }

    private String form() throws IOException {
        StringBuilder sb = new StringBuilder();
        // With no params the body is empty; keys come in the map's own order, unlike the sorted
        // order getUrlSign uses.
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder turns a space into '+'; String.valueOf writes a null value as the
                // text "null".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private BaseBean toBean(String body) {
        JSONObject json = jsbhelper.JSONParse(body);
        try {
            // Needs a no-argument constructor, which every bean subclass here has implicitly.
            BaseBean bean = beanClass.getDeclaredConstructor().newInstance();
            bean.setCode(json.optInt("code"));
            bean.setMessage(json.optString("message"));
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
