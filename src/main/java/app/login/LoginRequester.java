/*
 * Sends the login request once a background task hands over a key string. onResult checks the task
 * tag and builds a URL-encoded form body of device, app and time fields plus that key, and
 * sendRequest submits it through RequestManager. Responses, errors, cancels and redirects come
 * back through one DownloadListener, created on first use and then reused, and every outcome
 * reaches the Dispatcher under code 2. Only the last submitted request counts, because a new send
 * cancels the previous one and older tokens are treated as stale.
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

import app.download.RequestBuilder;
import app.download.RequestManager;

public class LoginRequester implements TaskCallback {
    public DownloadListener httpCallback;
    public String appKey;
    public String appVersion;
    public String deviceType;
    public String dateTime;
    public String timeStamp;
    public String url;
    public Dispatcher listener;
    public Object requestToken;
    public String imei;
    public Object pendingTag;
    public PrinterSettings userAgentSource;
    public RequestBuilder request;

    /**
     * Does nothing when no listener is set; otherwise it dispatches under code 2 with the given
     * outcome.
     */
    public static void notifyListener(LoginRequester obj, boolean success, int code, Object result, String message) {
        Dispatcher dispatcher;
        if(obj.listener != null) {
            dispatcher = obj.listener;
            dispatcher.dispatch(2, success, code, result, message);
        }
    }


    @Override
    public void onResult(Object tag, boolean success, int code, Object result) {
        // Results from any task other than the one stored in pendingTag are dropped.
        if(tag != this.pendingTag) {
            return;
        }
        if(success && result != null) {
            // On success the result must be a String, and it becomes the key parameter.
            String key = (String) result;
            String model = android.os.Build.MODEL;
            String manufacture = VerifyUtils.getManufacturer();
            String aver = String.valueOf(android.os.Build.VERSION.SDK_INT);
            System.out.println("Manufacturer:" + manufacture);
            StringBuffer sb = new StringBuffer();
            this.request = new RequestBuilder();
            // Values go in URL-encoded, in this order; a null field becomes the literal text null.
            this.appendParam(sb, "dt", this.dateTime);
            this.appendParam(sb, "imei", this.imei);
            this.appendParam(sb, "model", model);
            this.appendParam(sb, "manuf", manufacture);
            this.appendParam(sb, "key", key);
            this.appendParam(sb, "akey", this.appKey);
            this.appendParam(sb, "aver", aver);
            this.appendParam(sb, "type", this.deviceType);
            this.appendParam(sb, "ver", this.appVersion);

            this.appendParam(sb, "time_stamp", this.timeStamp);
            // This requester always sends login=1, while PasswordLoginRequester sends login=0.
            this.appendParam(sb, "login", "1");
            this.request.body = sb.toString();
            this.sendRequest(this.url, this.request);
        }
        else if(this.listener != null) {

            // A failed task or a null key reports failure with result code 1, and no request is
            // sent.
            this.listener.dispatch(2, false, 1, null, null);
        }

    }

    public final void sendRequest(String requestUrl, RequestBuilder requestBuilder) {
        // Cancelling the earlier token first keeps at most one request in flight per requester,
        // and a redirect goes through this path too.
        if(this.requestToken != null) {
            RequestManager.getInstance().cancel(this.requestToken);
            this.requestToken = null;
        }


        if(this.httpCallback == null) {
            this.httpCallback = new DownloadListener() {
                // Only the most recently submitted request is current
                @Override
                public boolean isStale(Object token) {
                    // Returns true for any token except the current one, and for every token while
                    // requestToken is null.
                    return LoginRequester.this.requestToken != null && LoginRequester.this.requestToken == token?false:true;
                }

                @Override
                public void onCancel() {
                    LoginRequester.notifyListener(LoginRequester.this,false, 0, null, "Cancel");
                }

                @Override
                public void onError(String message, int errorCode) {
                    LoginRequester.notifyListener(LoginRequester.this, false, 0, null, message);
                }

                @Override
                public void onRedirect(String url) {
                    if(url == null || url.length() <= 0) {
                        LoginRequester.notifyListener(LoginRequester.this,false, 0, null, null);
                    }
                    else {
                        // Send the same request again to the new address
                        LoginRequester.this.sendRequest(url, LoginRequester.this.request);
                    }
                }

                @Override
                public void onData(byte[] data) {
                    if(data == null || data.length <= 0) {
                        // Empty or missing data still counts as success with result code 1, but
                        // the result is null.
                        LoginRequester.notifyListener(LoginRequester.this,true, 1, null, null);
                    }
                    else {
                        LoginRequester.notifyListener(LoginRequester.this,true, 1, data, null);
                    }

                }
            };
        }
        String userAgent = this.userAgentSource.getUserAgentInfo();
        requestBuilder.mode = 1;
        requestBuilder.url = requestUrl;
        requestBuilder.connectTimeout = 40000;
        requestBuilder.readTimeout = 40000;
        requestBuilder.silent = true;
        // The header reads Gc(14p)/, then MainApplication.dataDir, then the device user-agent text
        // in parentheses.
        requestBuilder.addHeader("User-Agent", TextBuilder.startWith("Gc(14p)/").append(MainApplication.dataDir).append(" (").append(userAgent).append(")").toString());
        // The returned token identifies this request both for isStale and for the next cancel.
        this.requestToken = RequestManager.getInstance().submit(requestBuilder, this.httpCallback);
    }

    public LoginRequester(int type, String param, Dispatcher callback) {
        this.url = param;
        this.listener = callback;
        this.userAgentSource = MainApplication.getDeviceSettings();
    }

    public final void appendParam(StringBuffer sb, String key, String value) {
        if(sb.length() > 0) {
            sb.append("&");
        }

        sb.append(key);
        sb.append("=");
        // For example, an empty buffer given dt and 5 becomes dt=5, and a later imei call adds
        // &imei= followed by its encoded value.
        sb.append(StringUtil.urlEncode(String.valueOf(value)));
    }
}
