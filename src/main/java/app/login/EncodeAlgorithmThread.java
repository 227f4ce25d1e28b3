/*
 * Computes a string from a token key, access, user, password and version code on a background
 * task, and reports it once through notifyResult.
 */
package app.login;

import com.evsavex.gcprint.utils.PrinterUtils;

import app.notify.BackgroundTask;

public class EncodeAlgorithmThread extends BackgroundTask {
    public String password;
    public String user;
    public String access;
    public String tokenKey;
    public int verionCode;
    @Override
    public void doWork() {
        boolean flag = false;
        String code = null;
        try {
            code = PrinterUtils.getAlgString(tokenKey,access,user,password,verionCode);
            flag = true;
        }
        catch(Exception e) {
        }
        // Any exception reports failure with a null string; the four strings are cleared only
        // after the result has been sent.
        notifyResult(flag, 0, code);
        tokenKey = null;
        access = null;
        user = null;
        password = null;
    }

    @Override
    public String describe() {
        return "DataEncodeAlgorithmThread";
    }

    public EncodeAlgorithmThread(String content, String ena, String uin, String cid, int mode) {
        tokenKey = content;
        access = ena;
        user = uin;
        password = cid;
        verionCode = mode;
    }

}
