/*
 * Sends a name-and-password login once a background task hands over a key string. onResult checks
 * the task tag, builds a URL-encoded form body with device details, the credentials and that key,
 * and logs the user name; sendRequest then submits it through RequestManager. One lazily created
 * DownloadListener carries every response, error, cancel and redirect back to the Dispatcher under
 * code 1. A new send cancels the one before it, so only the latest request's callbacks count.
 */
package app.login;

import com.evsavex.goodcomlib.utils.StringUtil;
import com.evsavex.goodcomlib.utils.VerifyUtils;

import listener.DownloadListener;

import app.core.PrinterSettings;
import app.core.MainApplication;

import app.notify.TaskCallback;

import app.dispatch.Dispatcher;

import app.text.TextBuilder;

import app.log.Logger;

import app.download.RequestBuilder;
import app.download.RequestManager;

public class PasswordLoginRequester implements TaskCallback {
    public DownloadListener httpCallback;
    public String dateTime;
    public String loginType;
    public String url;
    public Dispatcher listener;
    public Object requestToken;
    public String imei;
    public String password;
    public String name;
    public Object pendingTag;
    public PrinterSettings deviceInfo;
    public RequestBuilder request;


    /**
     * Skips the dispatch when no listener is set; otherwise it reports under code 1.
     */
    public static void notifyListener(PasswordLoginRequester obj, boolean success, int code, Object result, String message) {
        Dispatcher dispatcher;
        if(obj.listener != null) {
            dispatcher = obj.listener;
            dispatcher.dispatch(1, success, code, result, message);
        }
    }


    @Override
    public void onResult(Object tag, boolean success, int code, Object result) {
        // Only the result of the task held in pendingTag is acted on; any other tag is ignored.
        if(tag != this.pendingTag) {
            return;
        }
        if(success && result != null) {
            String key = (String) result;
            String model = android.os.Build.MODEL;
            String manufacture = VerifyUtils.getManufacturer();
            StringBuffer sb = new StringBuffer();

            // Parameters are appended in this order, with login=0 where LoginRequester sends
            // login=1.
            this.appendParam(sb,"imei",this.imei);
            this.appendParam(sb,"key",key);
            this.appendParam(sb,"name",this.name);
            this.appendParam(sb,"pwd",this.password);
            this.appendParam(sb,"login","0");
            this.appendParam(sb,"type",this.loginType);
            this.appendParam(sb,"dt",this.dateTime);
            this.appendParam(sb,"manuf",manufacture);
            this.appendParam(sb,"model",model);
            // The builder is stored in request so that a redirect can resend the same body to a
            // new address.
            this.request = new RequestBuilder();
            this.request.body = sb.toString();
            // Logs the user name with an lu: prefix before sending.
            Logger.appendLog(TextBuilder.startWith("lu:").append(this.name).toString());
            this.sendRequest(this.url, request);
        }
        else if(this.listener != null) {

            // A failed task or a null key reports failure with result code 1, and nothing is sent.
            this.listener.dispatch(1, false, 1, null, null);
        }

    }
    public final void sendRequest(String requestUrl, RequestBuilder requestBuilder) {
        // Any earlier request is cancelled first, including when a redirect calls back into this
        // method.
        if(this.requestToken != null) {
            RequestManager.getInstance().cancel(this.requestToken);
            this.requestToken = null;
        }


        if(this.httpCallback == null) {
            this.httpCallback = new DownloadListener() {
                // Only the most recently submitted request is current
                @Override
                public boolean isStale(Object token) {
                    // Any token other than the current non-null requestToken is reported stale, so
                    // callbacks for replaced requests count as stale.
                    return PasswordLoginRequester.this.requestToken != null && PasswordLoginRequester.this.requestToken == token?false:true;
                }

                @Override
                public void onCancel() {
                    // A cancel is reported as a failure with the message Cancel.
                    PasswordLoginRequester.notifyListener(PasswordLoginRequester.this,false, 0, null, "Cancel");
                }

                @Override
                public void onError(String message, int errorCode) {
                    PasswordLoginRequester.notifyListener(PasswordLoginRequester.this, false, 0, null, message);
                }

                @Override
                public void onRedirect(String url) {
                    if(url == null || url.length() <= 0) {
                        PasswordLoginRequester.notifyListener(PasswordLoginRequester.this,false, 0, null, null);
                    }
                    else {
                        // Send the same request again to the new address
                        PasswordLoginRequester.this.sendRequest(url, PasswordLoginRequester.this.request);
                    }
                }

                @Override
                public void onData(byte[] data) {
                    if(data == null || data.length <= 0) {
                        // Missing or empty data is still a success with result code 1, but it
                        // carries a null result.
                        PasswordLoginRequester.notifyListener(PasswordLoginRequester.this,true, 1, null, null);
                    }
                    else {
                        PasswordLoginRequester.notifyListener(PasswordLoginRequester.this,true, 1, data, null);
                    }

                }
            };
        }
        String userAgent = this.deviceInfo.getUserAgentInfo();
        requestBuilder.mode = 1;
        requestBuilder.url = requestUrl;
        requestBuilder.connectTimeout = 40000;
        requestBuilder.readTimeout = 40000;
        requestBuilder.silent = true;
        // The User-Agent is Gc(14p)/, then the data directory, then the device user-agent text in
        // parentheses.
        requestBuilder.addHeader("User-Agent", TextBuilder.startWith("Gc(14p)/").append(MainApplication.dataDir).append(" (").append(userAgent).append(")").toString());
        this.requestToken = RequestManager.getInstance().submit(requestBuilder, this.httpCallback);
    }

    public PasswordLoginRequester(int type, String param, Dispatcher callback) {
        this.url = param;
        this.listener = callback;
        this.deviceInfo = MainApplication.getDeviceSettings();
    }

    public final void appendParam(StringBuffer sb, String key, String value) {
        if(sb.length() > 0) {
            sb.append("&");
        }

        sb.append(key);
        sb.append("=");
        // The value goes to urlEncode as it is, unlike in LoginRequester, which first turns it
        // into text with String.valueOf.
        sb.append(StringUtil.urlEncode(value));
    }

}
