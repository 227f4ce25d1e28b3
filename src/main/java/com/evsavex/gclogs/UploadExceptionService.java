/*
 * Queues crash-log uploads and runs them one at a time on the IntentService worker thread, then
 * follows a small text command protocol from the server. startUploadService trims the log and
 * packs it with device and version details into an Intent. onHandleIntent copies those extras into
 * public fields, which downloadContent and dispatchCommand then read. downloadContent sends a GET,
 * and dispatchCommand acts on the reply: it can redirect to another host, broadcast a message to
 * show, or POST device details and the log to the URL held in postUrl. When the service is
 * destroyed, the whole process exits.
 */
package com.evsavex.gclogs;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadExceptionService extends IntentService {
    private static final String ACTION_UPLOAD_LOG = "com.evsavex.gclog.action.UPLOAD_LOG";

    private static final String EXTRA_PARAM = "com.evsavex.gclog.extra.PARAM";
    private static final String EXTRA_IMEI= "com.evsavex.gclog.extra.IMEI";
    private static final String EXTRA_INIVERSION= "com.evsavex.gclog.extra.INI_VERSION";
    private static final String EXTRA_APKVERSION= "com.evsavex.gclog.extra.APK_VERSION";
    private static final String EXTRA_UPLOADURL= "com.evsavex.gclog.extra.UPLOAD_URL";
    private static final String EXTRA_EXCEPTION_NAME= "com.evsavex.gclog.extra.exception_name";
    private static final String EXTRA_APPTYPE= "com.evsavex.gclog.extra.APP_TYPE";
    private static final String EXTRA_SERVERIP= "com.evsavex.gclog.extra.SERVER";

    /**
     * Filled from the Intent extras in onHandleIntent and read by downloadContent and
     * dispatchCommand. Because the worker thread handles one Intent at a time, each new Intent
     * overwrites the previous values.
     */
    public String logContent;
    public String imei;
    public String iniVersion;
    public String apkVersion;
    public String uploadUrl;
    public String exceptionName;
    public String appType;

    /**
     * Holds the last URL requested. The 'G' command POSTs to whichever URL produced it, so the
     * first attempt and every redirect must set this before fetching.
     */
    public String postUrl;

    public UploadExceptionService() {
        super("UploadExceptionService");
    }

    /**
     * Starts this service to upload the given log with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startUploadService(Context context, String serverip,String uploadurl,String apptype,String exceptionname,
                                          String imei,String iniversion,String apkversion,String param) {
        Intent intent = new Intent(context, UploadExceptionService.class);
        intent.setAction(ACTION_UPLOAD_LOG);
        try {
            // Logs over 102400 characters become their first 102400 characters, a marker line, and
            // a tail taken from the last 4096 characters. For a 200000-character log, the head
            // ends at index 102400 and the tail starts at index 195904.
            if(param.length() > 102400){
                String logtail = param.substring(param.length() - 4096, param.length() - 1);
                param = param.substring(0, 102400);
                intent.putExtra(EXTRA_PARAM, param+"\n......\n"+logtail);
            }else{
                intent.putExtra(EXTRA_PARAM, param);
            }
        }catch (Exception e){
            // If building the trimmed version throws, this keeps only the head of the log.
            intent.putExtra(EXTRA_PARAM, param.substring(0,102400));
        }

        // The server address and the upload path travel separately; onHandleIntent joins them and
        // adds a "php" suffix.
        intent.putExtra(EXTRA_SERVERIP, serverip);
        intent.putExtra(EXTRA_IMEI, imei);
        intent.putExtra(EXTRA_INIVERSION, iniversion);
        intent.putExtra(EXTRA_APKVERSION, apkversion);
        intent.putExtra(EXTRA_UPLOADURL,uploadurl);
        intent.putExtra(EXTRA_EXCEPTION_NAME,exceptionname);
        intent.putExtra(EXTRA_APPTYPE,apptype);
        // Starts the service or queues this request, and IntentService later delivers it to
        // onHandleIntent on its single worker thread.
        context.startService(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPLOAD_LOG.equals(action)) {
                logContent = intent.getStringExtra(EXTRA_PARAM);
                imei = intent.getStringExtra(EXTRA_IMEI);
                iniVersion = intent.getStringExtra(EXTRA_INIVERSION);
                apkVersion = intent.getStringExtra(EXTRA_APKVERSION);
                uploadUrl = intent.getStringExtra(EXTRA_UPLOADURL);
                appType = intent.getStringExtra(EXTRA_APPTYPE);
                exceptionName = intent.getStringExtra(EXTRA_EXCEPTION_NAME);

                String serveripStr = intent.getStringExtra(EXTRA_SERVERIP);
                // Makes up to three attempts, and a successful fetch plus dispatch returns at
                // once. Any exception, including an IOException rethrown from dispatchCommand,
                // moves on to the next attempt. After the third failure, the intent is dropped
                // without notice.
                for(int i=0;i< 3;i++){
                    try{
                        // This is plain concatenation, so serveripStr must already include the
                        // scheme and host, and uploadUrl ends just before the "php" suffix.
                        postUrl = serveripStr+uploadUrl+"php";
                        dispatchCommand(downloadContent(postUrl));
                        return;
                    }catch (Exception e){
                        // retry
                    }
                }
            }
        }
    }

    /**
     * Broadcasts the message for some receiver to display. btnType is 2 when updateUploadStatus is
     * set and 1 otherwise, and update_status is added only when showUpdateRecieved is true.
     */
    public final void showUploadTips(String msg,boolean updateUploadStatus,boolean showUpdateRecieved){
        Intent intent = new Intent("com.evsavex.gcanyorder.SHOW_UPLOAD_TIPS_DIALOG");
        intent.putExtra("tips",msg);

        if(updateUploadStatus)
            intent.putExtra("btnType",2);
        else
            intent.putExtra("btnType",1);

        if(showUpdateRecieved){
            intent.putExtra("update_status",1);
        }

        sendBroadcast(intent);
    }

    /**
     * The parameter shadows the field of the same name and is reassigned below with the query
     * string, so the field itself stays unchanged.
     */
    public final String downloadContent(String uploadUrl) throws IOException {
        String clsName = "";
        // cls carries only the simple class name, so "java.lang.IllegalStateException" becomes
        // "IllegalStateException". It stays empty when exceptionName is null or empty.
        if(!TextUtils.isEmpty(exceptionName)) {
            String[] tmp = exceptionName.split("\\.");
            if(tmp.length > 0)
                clsName = tmp[tmp.length - 1];
        }

        StringBuilder getUrlStr = new StringBuilder(uploadUrl);
        getUrlStr.append("?i=");
        getUrlStr.append(imei);
        getUrlStr.append("&v=");
        getUrlStr.append(apkVersion);
        getUrlStr.append("&cls=");
        getUrlStr.append(clsName);
        uploadUrl = getUrlStr.toString();

        URL url = new URL(uploadUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setReadTimeout(40000);
        connection.setConnectTimeout(40000);
        connection.setDoInput(true);
        connection.setRequestMethod("GET");

        // The User-Agent has the form appType/apkVersion(iniVersion) imei, and dispatchCommand
        // rebuilds the same format for its POST.
        StringBuilder sb = new StringBuilder();
        sb.append(appType); //设备类型
        sb.append("/");
        sb.append(apkVersion); //apk版本号
        sb.append("(");
        sb.append(iniVersion); //ini版本号
        sb.append(")");
        sb.append(" ");

        sb.append(imei);
        String userAgent = sb.toString();

        connection.setRequestProperty("User-Agent", userAgent);
        // Asks for at most the first 102401 bytes, which is why 206 Partial Content is accepted as
        // success alongside 200.
        connection.setRequestProperty("RANGE","bytes=0-102400");
        connection.setRequestProperty("Connection","close");

        int responseCode = connection.getResponseCode();

        String rtnValue = null;

        // Any other status returns null, which dispatchCommand treats as no command.
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {

            InputStream inputStream = connection.getInputStream();
            BufferedInputStream in = new BufferedInputStream(inputStream);

            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

            int length;
            byte[] buf = new byte[8192];

            while ((length = in.read(buf)) != -1) {
                dataStream.write(buf,0,length);
            }

            // Decodes the bytes with the platform default charset.
            rtnValue = dataStream.toString();
            in.close();
            dataStream.close();
        }

        connection.disconnect();

        return rtnValue;
    }

    /**
     * The first character of the reply chooses the action. A null or empty reply maps to '\0',
     * which matches no case and does nothing.
     */
    public void dispatchCommand(String cmdStr) throws IOException {
        char cmd = '\0';

        if(cmdStr != null && cmdStr.length()>0){
            cmd = cmdStr.charAt(0);
        }

        switch (cmd){
            case 'a': {
                String[] cmdItems = cmdStr.split("=");
                // A reply such as "a" or "a=" with nothing after '=' splits into one item and is
                // ignored.
                if(cmdItems.length <= 1)
                    break;
                postUrl = "http://"+cmdItems[1]+uploadUrl+"asp";
                String nextCmd = downloadContent(postUrl);
                dispatchCommand(nextCmd);
                break;
            }
            case 'p': {
                String[] cmdItems = cmdStr.split("=");
                if(cmdItems.length <= 1)
                    break;
                postUrl = "http://"+cmdItems[1]+uploadUrl+"php";
                String nextCmd = downloadContent(postUrl);
                dispatchCommand(nextCmd);
                break;
            }
            // Requires the "S:" prefix. replace then removes every "S:" in the text, not just the
            // leading one, and an empty remainder shows nothing. Unlike 'D', this case also sets
            // update_status.
            case 'S': {
                if(cmdStr.indexOf("S:") != 0)
                    break;
                cmdStr = cmdStr.replace("S:","");
                if(!TextUtils.isEmpty(cmdStr)){
                    showUploadTips(cmdStr,false,true);
                }
                break;
            }
            // Uploads the brand, model, SDK level and stored log to postUrl, which is the URL
            // whose reply was this command.
            case 'G': {
                StringBuilder content = new StringBuilder();

                // 以下是设备信息
                String brand = Build.BRAND;
                String model = Build.MODEL;
                int sdkVersion = Build.VERSION.SDK_INT;
                content.append("BRAND:"+brand+"\n");
                content.append("MODEL:"+model+"\n");
                content.append("SDK INI:"+sdkVersion+"\n");

                try {
                    content.append(logContent);
                }catch (Exception e){
                    if(logContent.length() > 102400){
                        content.append(logContent.substring(logContent.length() - 51200));
                    }
                }

                URL url = new URL(postUrl);

                HttpURLConnection connection = null;
                InputStream in = null;
                BufferedReader reader = null;

                String rtnContent = content.toString();

                if(rtnContent != null){
                    // Makes up to three POST attempts. A finished request returns after one try
                    // whatever its status, and only an exception leads to a retry; the third
                    // exception is passed to the caller, and from there back into onHandleIntent's
                    // retry loop.
                    for(int i=0;i<3;i++){
                        try {
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setReadTimeout(40000);
                            connection.setConnectTimeout(40000);
                            connection.setDoInput(true);
                            connection.setDoOutput(true);
                            connection.setRequestMethod("POST");

                            StringBuilder sb = new StringBuilder();
                            sb.append(appType); //设备类型
                            sb.append("/");
                            sb.append(apkVersion); //apk版本号
                            sb.append("(");
                            sb.append(iniVersion); //ini版本号
                            sb.append(")");
                            sb.append(" ");

                            sb.append(imei);
                            String userAgent = sb.toString();
                            connection.setRequestProperty("User-Agent", userAgent);

                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                            // The body is the raw report bytes in the platform default charset.
                            DataOutputStream writer = new DataOutputStream(connection.getOutputStream() );
                            writer.write(rtnContent.getBytes());

                            // Reading the response code completes the request before any reply is
                            // parsed.
                            int responseCode = connection.getResponseCode();
                            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                                in = connection.getInputStream();
                                reader = new BufferedReader(new InputStreamReader(in));
                                StringBuilder builder = new StringBuilder();
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    builder.append(line);
                                }

                                in.close();
                                reader.close();

                                String response = builder.toString();
                                char responseCmd = '\0';

                                if(response != null && response.length()>0){
                                    responseCmd = response.charAt(0);
                                }

                                // A reply starting with 'D' shows a plain message, and one
                                // starting with 'U' shows a message with btnType 2. Any other
                                // reply is ignored.
                                switch (responseCmd){
                                    case 'D': {
                                        response = response.replace("D:","");
                                        showUploadTips(response,false,false);
                                        break;
                                    }
                                    case 'U': {
                                        response = response.replace("U:","");
                                        showUploadTips(response,true,false);
                                        break;
                                    }
                                }
                            }

                            connection.disconnect();
                            return;
                        }catch (Exception e){
                            // Disconnects before the next attempt so that each retry opens a fresh
                            // connection.
                            if(connection != null)
                                connection.disconnect();

                            if(i == 2)
                                throw e;
                        }
                    }

                }
                break;
            }

            // Works like 'S' but leaves out the update_status flag.
            case 'D': {
                if(cmdStr.indexOf("D:") != 0)
                    break;
                cmdStr = cmdStr.replace("D:","");
                if(!TextUtils.isEmpty(cmdStr)){
                    showUploadTips(cmdStr,false,false);
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.exit(0);
    }
}
