/*
 * Runs one login task as a singleton driven by timer and task managers. onDispatch arms a timeout,
 * and onTimeout or failed replies call retryLogin. retryLogin picks a token login when a token,
 * serial and session code are held, or a password login when device id, user name and password are
 * held; otherwise it ends the task. Each HTTP reply (dispatch codes 1 and 2) is parsed on a worker
 * that reports back as code 3 or 4. A password-login success is followed by a token login, whose
 * success sets state 0. tryCancel reports the outcome, clears credentials and releases the
 * singleton.
 */
package printer.login;

import android.text.TextUtils;

import com.evsavex.goodcomlib.utils.VerifyUtils;
import com.evsavex.lib.ui.ITaskView;

import app.config.ServerControlHandler;
import app.core.AppSettings;
import app.core.BaseApplication;
import app.core.DeviceIdentity;
import app.core.MainApplication;
import app.dispatch.Dispatcher;
import app.download.RequestManager;
import app.log.Logger;
import app.util.NetworkUtils;
import app.login.CallbackForwarder;
import app.login.EncodeAlgorithmThread;
import app.login.LoginParseThread;
import app.login.LoginRequester;
import app.login.PasswordLoginRequester;
import app.notify.TaskManager;
import app.download2.TimerCallback;
import app.download2.TimerManager;
import app.json.AppUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * 登录管理管理类
 */
public class LoginManager implements TimerCallback, Dispatcher {
    /**
     * Outcome of the task: 1 while pending or after an unexpected reply code, 0 after a token
     * login succeeds, 2 when credentials are missing or rejected, and 3 after the offline timeout.
     */
    public int state = 1;
    public CallbackForwarder pendingTask;
    public int taskId;
    /**
     * Id of the armed timeout timer, or 0 when there is none; onTimeout ignores timers with any
     * other id.
     */
    public int timeoutTaskId;
    /**
     * Consecutive timeouts seen while offline; once it exceeds 6, the task gives up.
     */
    public int timeoutCount = 0;
    public int sessionId;
    /**
     * When nonzero, this replaces the code that tryCancel would otherwise report.
     */
    public int errorCode = 0;
    /**
     * Consecutive failed HTTP attempts, shared by the password and token logins and reset whenever
     * a reply body arrives.
     */
    public int failCount;
    /**
     * Held weakly so this manager does not keep the view reachable; onEvent sets it.
     */
    public WeakReference<ITaskView> taskView;
    public String userName;
    public String password;
    public String deviceId;
    public PasswordLoginRequester loginRequest;
    public LoginRequester httpTask;
    public String accessToken;
    public String deviceSerial;
    public AppSettings preferences;
    public String sessionCode;
    /**
     * Volatile for the double-checked locking in getInstance; tryCancel sets it back to null.
     */
    public static volatile LoginManager instance = null;
    /**
     * The sign-in address; the system property gc.login.url points it elsewhere.
     */
    public static String loginUrl = System.getProperty("gc.login.url", "https://www.login-service.example/v1/app/login");
    /**
     * Set when a preferences setter returns true, when the level changes, or when a login is
     * rejected; tryCancel then posts message 515.
     */
    public boolean needsLogout = false;

    @Override
    public void dispatch(int code, boolean ok, int status, Object result, String message) {
        // Code 1 is the reply to the password login; its body is parsed on a worker that reports
        // back as code 3.
        if (code == 1) {
            cancelLoginRequest();
            int failures = failCount + 1;
            this.failCount = failures;
            // When failCount reaches 4, retries stop and control falls through to end the task.
            if (ok) {
                if (result != null) {
                    String body = new String((byte[]) result);
                    this.failCount = 0;
                    sendPostData(3, body);
                    return;
                } else if (failures <= 3) {
                    retryLogin();
                    return;
                }
            } else {
                Logger.appendLog("error:" + message);
                // An error with status 1 skips the retry.
                if (this.failCount <= 3 && status != 1) {
                    retryLogin();
                    return;
                }
            }
        } else if (code == 3) {
            // Code 3 is the parsed password-login reply; the finished parse task is released
            // first.
            cancelPendingTask();
            if (ok) {
                LoginResponse loginResponse = (LoginResponse) result;
                int replyCode = loginResponse.code;
                if (replyCode == 200) {
                    List<Object> resultList = loginResponse.data;
                    if (resultList != null && resultList.size() > 0) {
                        Iterator<Object> it = resultList.iterator();
                        while (it.hasNext()) {
                            Object entry = it.next();
                            // Only the first UserInfo is used: its token, session code and phone
                            // are kept and persisted, then a token login follows, answered as code
                            // 2.
                            if (entry instanceof LoginResponse.UserInfo) {
                                LoginResponse.UserInfo userInfo = (LoginResponse.UserInfo) entry;
                                this.accessToken = userInfo.token;
                                this.sessionCode = userInfo.sessionCode;
                                this.deviceSerial = userInfo.phone;
                                // Each setter call sits to the left of ||, so it still runs after
                                // needsLogout is already true.
                                this.needsLogout = preferences.setUsername(this.deviceId) || this.needsLogout;
                                this.needsLogout = preferences.setToken(this.accessToken) || this.needsLogout;
                                this.needsLogout = preferences.setAltAddress(this.sessionCode) || this.needsLogout;
                                this.needsLogout = preferences.setSecret(this.deviceSerial) || this.needsLogout;
                                this.needsLogout = preferences.setServerAddress(this.userName) || this.needsLogout;
                                this.needsLogout = preferences.setDeviceName(this.password) || this.needsLogout;
                                sendLoginRequest(this.deviceId, this.accessToken, this.sessionCode, this.deviceSerial);
                                return;
                            }
                        }
                        // A data list that is empty or has no UserInfo returns without ending the
                        // task.
                        return;
                    }
                    return;
                } else if (replyCode == 401 || replyCode == 400) {
                    handleBadRequest();
                    return;
                } else {
                    // Any other reply code falls through to end the task, as does a failed parse.
                    this.state = 1;
                }
            }
        } else if (code == 2) {
            // Code 2 is the reply to the token login; its body is parsed as code 4.
            cancelHttpTask();
            int failures = this.failCount + 1;
            this.failCount = failures;
            if (ok) {
                if (result != null) {
                    this.failCount = 0;
                    sendPostData(4, new String((byte[]) result));
                    return;
                } else if (failures <= 3 && status != 1) {
                    sendLoginRequest(this.deviceId, this.accessToken, this.sessionCode, this.deviceSerial);
                    return;
                }
            } else {
                Logger.appendLog("error :" + message);
                if (this.failCount <= 3) {
                    sendLoginRequest(this.deviceId, this.accessToken, this.sessionCode, this.deviceSerial);
                    return;
                }
            }
        } else if (code == 4) {
            // Code 4 is the parsed token-login reply.
            cancelPendingTask();
            if (ok) {
                LoginResponse loginResponse2 = (LoginResponse) result;
                int replyCode = loginResponse2.code;
                if (replyCode == 200) {
                    List<Object> resultList2 = loginResponse2.data;
                    if (resultList2 == null || resultList2.size() <= 0) {
                        return;
                    }
                    Iterator<Object> it2 = resultList2.iterator();
                    LoginResponse.UserInfo userInfo2 = null;
                    while (it2.hasNext()) {
                        Object entry = it2.next();
                        if (entry instanceof LoginResponse.UserInfo) {
                            userInfo2 = (LoginResponse.UserInfo) entry;
                            break;
                        }
                    }
                    if (userInfo2 == null) {
                        return;
                    }
                    // Only the token, phone and level results feed needsLogout; nickname (key 17),
                    // avatar (key 18) and session code are stored without affecting it.
                    this.needsLogout = this.preferences.setToken(userInfo2.token) || this.needsLogout;
                    this.needsLogout = this.preferences.setSecret(userInfo2.phone) || this.needsLogout;
                    this.preferences.putString(17, userInfo2.nickname);
                    this.preferences.putString(18, userInfo2.avatar);
                    this.preferences.setAltAddress(userInfo2.sessionCode);
                    boolean levelChanged;
                    // The level (key 19) is written only when it differs from the stored value,
                    // and that difference is what counts as a change.
                    if (this.preferences.getInt(19) == userInfo2.level) {
                        levelChanged = false;
                    } else {
                        this.preferences.putInt(19, userInfo2.level);
                        levelChanged = true;
                    }
                    this.needsLogout = levelChanged || this.needsLogout;
                    // On success, state 0 is set, and the cancelTask at the end of the method ends
                    // the task.
                    this.state = 0;
                } else if (replyCode == 401) {
                    // A 401 drops the token and retries with the stored user name and password.
                    handleUnauthorized();
                    return;
                } else if (replyCode == 400) {
                    handleBadRequest();
                    return;
                }
            }
        } else {
            return;
        }
        // Codes 1 to 4 reach this line unless a retry, parse or handler has already taken over; it
        // ends the task.
        TimerManager.getInstance().cancelTask(this.taskId);
    }

    @Override
    public void onTimeout(int timerId) {
        if (this.timeoutTaskId == timerId) {
            this.timeoutTaskId = 0;
            // When online, the login is tried again. When offline, the timer is re-armed with
            // delay 200, and the seventh offline timeout (timeoutCount 7) gives up with error 3.
            if (NetworkUtils.isConnected(BaseApplication.appContext)) {
                retryLogin();
            } else if (++this.timeoutCount > 6) {
                this.errorCode = 3;
                this.state = 3;
                TimerManager.getInstance().cancelTask(this.taskId);
            } else {
                // The new timer id replaces the cleared one, so the next onTimeout call matches
                // it.
                this.timeoutTaskId = TimerManager.getInstance().sendDelayed(this.timeoutTaskId, this.taskId, 200L);
            }
        }
    }

    /**
     * Starts the token login, answered as dispatch code 2, after cancelling any earlier token
     * request. The timestamp is taken once and given to both the request and EncodeAlgorithmThread
     * (mode 1), so they agree. The submit tag is stored so cancelHttpTask can withdraw the work.
     */
    public final void sendLoginRequest(String deviceId, String token, String sessionCode, String serial) {
        cancelHttpTask();
        String appVersion = MainApplication.dataDir;
        this.httpTask = new LoginRequester(2, loginUrl, this);
        String currentTimestampString = this.httpTask.dateTime = AppUtils.currentTimestampString();
        this.httpTask.imei = deviceId;
        this.httpTask.deviceType = "AllaZa";
        this.httpTask.appVersion = appVersion;
        this.httpTask.appKey = token;
        this.httpTask.timeStamp = sessionCode;
        EncodeAlgorithmThread encodeAlgorithmThread = new EncodeAlgorithmThread(serial, token, currentTimestampString, deviceId, 1);
        this.httpTask.pendingTag = TaskManager.getInstance().submit(encodeAlgorithmThread, this.httpTask);
    }

    @Override
    public boolean onEvent(int event, int arg1, int arg2, Object userinfo) {
        // Event 5 sets the view to notify on completion, or clears it when userinfo is null; other
        // events are not handled.
        if (event == 5) {
            if (userinfo != null) {
                this.taskView = new WeakReference<>((ITaskView) userinfo);
            } else {
                this.taskView = null;
            }
            return true;
        }
        return false;
    }

    /**
     * Tears down the task: stops the timeout timer, frees the singleton so getInstance builds a
     * new one, reports the result, notifies the view and any parent session, and clears all
     * requests and credentials. Returns true in every case.
     */
    @Override
    public boolean tryCancel(int replyTimerId) {
        int reported;
        TimerManager.getInstance().cancelPending(this.timeoutTaskId);
        this.timeoutTaskId = 0;
        instance = null;
        int state = this.state;
        // The reported code is 8 on success (which also posts message 524), 6 for state 2 and 4
        // otherwise; a nonzero errorCode overrides it, for example 3 after the offline timeout.
        if (state == 0) {
            reported = 8;
            TimerManager timerManager = TimerManager.getInstance();
            ServerControlHandler serverControl = ServerControlHandler.getInstance();
            timerManager.sendMessage(524, 0, serverControl.handlerId, 1);
        } else {
            reported = state == 2 ? 6 : 4;
        }
        int errorCode = this.errorCode;
        if (errorCode != 0) {
            reported = errorCode;
        }
        if (this.taskView != null) {
            ITaskView iTaskView = this.taskView.get();
            if (iTaskView != null) {
                int currentState = this.state;
                if (currentState == 0) {
                    iTaskView.onTaskSuccess(0, currentState, null);
                } else {
                    iTaskView.onTaskFail(0, currentState, null);
                }
            }
            this.taskView = null;
        }
        ServerControlHandler.notifyResult(TimerManager.getInstance().context, reported, null);
        if (this.sessionId != 0) {
            TimerManager.getInstance().cancelId(this.taskId, this.sessionId, this.state);
        }
        if (this.needsLogout) {
            TimerManager.getInstance().sendMessage(515, 9, 0, null);
        }
        cancelLoginRequest();
        cancelPendingTask();
        cancelHttpTask();
        // Credentials and preferences are dropped so they do not outlive the task.
        this.accessToken = null;
        this.sessionCode = null;
        this.deviceSerial = null;
        this.userName = null;
        this.password = null;
        this.deviceId = null;
        this.preferences = null;
        this.taskId = 0;
        return true;
    }

    @Override
    public void onCancel(int rc, Object userinfo) {
    }

    /**
     * Entry point: records the task and parent ids and arms the first timeout with delay 100. That
     * onTimeout call starts the first login attempt when the device is online.
     */
    @Override
    public void onDispatch(int taskId, int parentId, Object userinfo) {
        this.taskId = taskId;
        this.sessionId = parentId;
        this.timeoutTaskId = TimerManager.getInstance().sendDelayed(this.timeoutTaskId, this.taskId, 100L);
        TimerManager.getInstance().sendMessage(524, 0, 0, 3);
    }

    @Override
    public String getName() {
        return LoginManager.class.getSimpleName();
    }

    @Override
    public int getId() {
        return this.taskId;
    }

    /**
     * Chooses the login path. It makes a token login when token, serial and session code are all
     * non-empty. Otherwise it makes a password login, answered as code 1, when device id, user
     * name and password are all present. Failing both, it sets state 2 and ends the task.
     */
    public final void retryLogin() {
        cancelLoginRequest();
        if (!TextUtils.isEmpty(this.accessToken) && !TextUtils.isEmpty(this.deviceSerial) && !TextUtils.isEmpty(this.sessionCode)) {
            sendLoginRequest(this.deviceId, this.accessToken, this.sessionCode, this.deviceSerial);
        } else if (TextUtils.isEmpty(this.deviceId) || TextUtils.isEmpty(this.userName) || TextUtils.isEmpty(this.password)) {
            this.state = 2;
            TimerManager.getInstance().cancelTask(this.taskId);
        } else {
            this.loginRequest = new PasswordLoginRequester(1, loginUrl, this);
            // Without a custom IMEI, a valid device id is saved through setUsername; the request
            // itself still uses this.deviceId.
            if (TextUtils.isEmpty(DeviceIdentity.customImei)) {
                String deviceId = DeviceIdentity.getDeviceId();
                if (VerifyUtils.isValidIMEI(deviceId)) {
                    MainApplication.getFileSettings().setUsername(deviceId);
                }
            }
            PasswordLoginRequester passwordLoginRequester = this.loginRequest;
            String currentTimestampString = AppUtils.currentTimestampString();
            passwordLoginRequester.dateTime = currentTimestampString;
            passwordLoginRequester.imei = this.deviceId;
            this.loginRequest.name = this.userName;
            this.loginRequest.password = this.password;
            this.loginRequest.loginType = "AllaZa";
            // Uses the same timestamp as dateTime, with mode 0 here against 1 in sendLoginRequest.
            EncodeAlgorithmThread encodeAlgorithmThread = new EncodeAlgorithmThread(this.userName, this.password, currentTimestampString, this.deviceId, 0);
            this.loginRequest.pendingTag = TaskManager.getInstance().submit(encodeAlgorithmThread, this.loginRequest);
        }
    }

    /**
     * Handles a 401 to the token login. It reloads user name and password from the preferences
     * slots that code 3 wrote them to. It clears token, serial and session code in memory and in
     * storage so retryLogin takes the password path, and it flags needsLogout.
     */
    public final void handleUnauthorized() {
        this.userName = this.preferences.getServerAddress();
        this.password = this.preferences.getDeviceName();
        this.accessToken = null;
        this.deviceSerial = null;
        this.sessionCode = null;
        this.preferences.setToken("");
        this.preferences.setSecret("");
        this.preferences.setAltAddress("");
        this.needsLogout = true;
        retryLogin();
    }

    /**
     * Handles a 400, or a 401 to the password login: clears the values stored by setToken,
     * setAltAddress and setSecret, flags needsLogout and ends the task with state 2. The in-memory
     * copies are left as they are.
     */
    public final void handleBadRequest() {
        this.preferences.setToken("");
        this.preferences.setAltAddress("");
        this.preferences.setSecret("");
        this.needsLogout = true;
        this.state = 2;
        TimerManager.getInstance().cancelTask(this.taskId);
    }

    /**
     * Cancels the parse submitted by sendPostData, if there is one.
     */
    public final void cancelPendingTask() {
        if (this.pendingTask != null) {
            this.pendingTask.cancel();
            this.pendingTask = null;
        }
    }

    /**
     * Stops the password login at both stages, the network request and the queued encode task,
     * then drops the listener and clears the copied credentials.
     */
    public final void cancelLoginRequest() {
        PasswordLoginRequester passwordLoginRequester = this.loginRequest;
        if (passwordLoginRequester != null) {
            if (passwordLoginRequester.request != null) {
                RequestManager.getInstance().cancel(passwordLoginRequester.request);
                passwordLoginRequester.request = null;
            }
            if (passwordLoginRequester.pendingTag != null) {
                TaskManager.getInstance().cancel(passwordLoginRequester.pendingTag);
                passwordLoginRequester.pendingTag = null;
            }
            passwordLoginRequester.listener = null;
            passwordLoginRequester.url = null;
            passwordLoginRequester.password = null;
            passwordLoginRequester.name = null;
            passwordLoginRequester.imei = null;
            passwordLoginRequester.dateTime = null;
            this.loginRequest = null;
        }
    }

    /**
     * Same teardown for the token login request, including its extra fields.
     */
    public final void cancelHttpTask() {
        LoginRequester loginRequester = this.httpTask;
        if (loginRequester != null) {
            if (loginRequester.request != null) {
                RequestManager.getInstance().cancel(loginRequester.request);
                loginRequester.request = null;
            }
            if (loginRequester.pendingTag != null) {
                TaskManager.getInstance().cancel(loginRequester.pendingTag);
                loginRequester.pendingTag = null;
            }
            loginRequester.listener = null;
            loginRequester.url = null;
            loginRequester.imei = null;
            loginRequester.dateTime = null;
            loginRequester.deviceType = null;
            loginRequester.appVersion = null;
            loginRequester.appKey = null;
            loginRequester.timeStamp = null;
            this.httpTask = null;
        }
    }

    /**
     * id is the id handed to CallbackForwarder: 3 after a password login, 4 after a token login,
     * matching the branches in onResponse.
     */
    public final void sendPostData(int id, String json) {
        // The submit handle is kept on the forwarder, which cancelPendingTask cancels.
        this.pendingTask = new CallbackForwarder(id, this, 0);
        LoginParseThread loginParseThread = new LoginParseThread(json);
        this.pendingTask.pendingTask = TaskManager.getInstance().submit(loginParseThread, this.pendingTask);
    }

    /**
     * Double-checked lazy singleton: the arguments are used only when no instance exists. Later
     * calls get the existing instance with its old credentials until tryCancel clears it.
     */
    public static LoginManager getInstance(String userName, String password, String deviceId, String token, String serial, String sessionCode) {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager(userName, password, deviceId, token, serial, sessionCode);
                }
            }
        }
        return instance;
    }

    /**
     * Preferences come from MainApplication's file settings and are released again in tryCancel.
     */
    public LoginManager(String userName, String password, String deviceId, String token, String serial, String sessionCode) {
        this.userName = userName;
        this.password = password;
        this.deviceId = deviceId;
        this.accessToken = token;
        this.deviceSerial = serial;
        this.sessionCode = sessionCode;
        this.preferences = MainApplication.getFileSettings();
    }
}
