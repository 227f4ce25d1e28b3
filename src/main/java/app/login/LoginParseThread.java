/*
 * Turns a JSON login reply into a LoginResponse on a background task: the status becomes the
 * response code, and each object in the content array becomes a UserInfo in response.data. Each
 * path calls notifyResult exactly once and then returns.
 */
package app.login;

import android.text.TextUtils;

import java.util.ArrayList;

import app.json.AppUtils;

import app.notify.BackgroundTask;

import printer.login.LoginResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginParseThread extends BackgroundTask {
    public String json;

    @Override
    public void doWork() {
        // Null, empty or unparsable input reports failure with a null result; any other input
        // reports success.
        if(!TextUtils.isEmpty(this.json)) {
            LoginResponse response = new LoginResponse();
            try {
                JSONObject jsonDict = new JSONObject(this.json);
                response.code = AppUtils.getIntOrDefault(jsonDict, "status");
                JSONObject dict = jsonDict;
                String msgStr = AppUtils.getStringOrNull(dict,"msg");
                String msgID = AppUtils.getStringOrNull(dict,"msgId");
                ArrayList arrayList = new ArrayList();
                JSONArray contentArray = AppUtils.getJsonArrayOrNull(dict,"content");
                // A missing or empty content array leaves data as an empty list, not null, and the
                // parse still succeeds.
                if(contentArray != null && contentArray.length() > 0) {
                    int i = 0;
                    while (i < contentArray.length()) {
                        // An element that is not a JSON object throws JSONException, which fails
                        // the whole parse.
                        JSONObject obj = contentArray.getJSONObject(i);
                        LoginResponse.UserInfo userInfo = new LoginResponse.UserInfo();
                        dict = obj;
                        String cur_akey = AppUtils.getStringOrNull(dict, "akey");
                        if (cur_akey != null) {
                            cur_akey = cur_akey.replace("\\u003d", "=");
                        }

                        // JSON keys map to fields by this pairing, not by matching names: for
                        // example, published fills avatar and web_hook fills level.
                        userInfo.token = cur_akey;
                        userInfo.avatar = AppUtils.getStringOrNull(dict, "published");
                        userInfo.nickname = AppUtils.getStringOrNull(dict, "subscribed");
                        userInfo.phone = AppUtils.getStringOrNull(dict, "token");
                        userInfo.sessionCode = AppUtils.getStringOrNull(dict, "time_stamp");
                        userInfo.level = AppUtils.getIntOrDefault(dict, "web_hook");
                        arrayList.add(userInfo);
                        ++i;
                    }
                }

                response.data = arrayList;
            } catch (JSONException e) {
                // A JSONException leads to a failure report with a null result.
                e.printStackTrace();
                this.notifyResult(false, 0, null);
                return;
            }
            // Success is reported even when no users were parsed.
            this.notifyResult(true, 0, response);
            return;
        }

        this.notifyResult(false, 0, null);
    }

    @Override
    public String describe() {
        return "LoginParseThread";
    }

    public LoginParseThread(String response) {
        this.json = response;
    }
}
