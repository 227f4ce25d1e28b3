package app.config;

import android.text.TextUtils;

import com.evsavex.lib.ui.ITaskView;

import java.util.ArrayList;

import org.json.JSONException;

import app.dialog.MessageDialogHandler;
import app.download2.TimerCallback;
import app.download2.TimerManager;
import app.log.Logger;
import app.model.PrintPage;
import app.protocol.MessageCodec;
import params.DialogCallback;

public class NoticeHandler implements TimerCallback {

    public int taskId;
    public int taskType;
    public int dialogId;
    public ITaskView taskView;
    public int timerId;
    public int type;
    public String content;
    public int remainingSeconds= 0;

    public NoticeHandler(int type, int time, String content) {
        this.type = type;
        this.remainingSeconds = time * 60;
        this.content = content;
    }

    @Override
    public boolean onEvent(int event, int arg1, int arg2, Object payload) {
        if (event != 5)
            return false;
        if (payload != null) {
            taskView = (ITaskView)payload;
            if (remainingSeconds > 0){
                int time = remainingSeconds;
                taskView.onTaskSuccess(0,time,null);
                timerId= TimerManager.getInstance().sendDelayed(timerId,taskId,1000);
            }
        } else {
            taskView = null;
        }
        return true;
    }

    @Override
    public void onDispatch(int instanceId, int jobType, Object obj) {
        taskId = instanceId;
        taskType = jobType;
        if (type == 0) {
            sendProgress(0, "Printing");
            sendFailure(TextUtils.isEmpty(content) ? "No content" : "Print failed");
        } else if (type == 1) {
            sendProgress(0, "Showing");
            String message = this.content;
            if (TextUtils.isEmpty(message)) {
                sendFailure("No content");
            } else {
                if (remainingSeconds < 5 && remainingSeconds != 0){
                    remainingSeconds = 5;
                }
                DialogCallback params = new DialogCallback();
                params.title = "Notice";
                params.message = message;
                params.confirmText = "OK";
                params.countdown = remainingSeconds;
                MessageDialogHandler dialog = new MessageDialogHandler(params, true);
                dialogId = TimerManager.getInstance().replace(dialogId, dialog, taskId, null);
            }
        } else {
            sendFailure("Type not supported");
        }
    }

    @Override
    public void onCancel(int arg1, Object obj) {
        if (arg1 == dialogId) {
            dialogId = 0;
        } else if (arg1 == 0) {
            Logger.appendLog("print success");
        } else {
            if (obj != null) {
                int isCancel = (int)obj;
                if (isCancel == 4)
                    sendFailure("Printing canceled");
                else
                    sendFailure(TextUtils.isEmpty(content) ? "No content" : "Print failed");
            } else {
                sendFailure("Print failed");
            }
            return;
        }

        sendProgress(2, "Finished");
        TimerManager.getInstance().cancelTask(taskId);
    }

    @Override
    public String getName() {
        return "NoticeHandler";
    }

    @Override
    public int getId() {
        return taskId;
    }

    @Override
    public void onTimeout(int arg1) {
        if (arg1 == timerId) {
            timerId = 0;
            if (remainingSeconds > 0){
                remainingSeconds --;
            }
            if (taskView != null){
                taskView.onTaskSuccess(0,remainingSeconds,null);
            }
            if (remainingSeconds > 0){
                timerId= TimerManager.getInstance().sendDelayed(timerId,taskId,1000);
            }else {
                sendProgress(2, "Finished");
                TimerManager.getInstance().cancelTask(dialogId);
                TimerManager.getInstance().cancelTask(taskId);
            }
        }
    }

    @Override
    public boolean tryCancel(int id) {
        TimerManager.getInstance().cancelId(taskId, taskType, null);
        TimerManager.getInstance().cancelTask(dialogId);
        TimerManager.getInstance().cancelTask(0);
        TimerManager.getInstance().cancelTask(0);
        if (taskView != null){
            taskView.onTaskFail(0,0,null);
            taskView = null;
        }
        taskId = 0;
        return true;
    }

    public final void sendFailure(String desc) {
        PrintPage mRsp = new PrintPage();
        mRsp.size = 400;
        mRsp.label = "Notice failed";
        ArrayList<Object> extras = new ArrayList<>();
        PrintPage.PageDetail downloadFile = new PrintPage.PageDetail();
        downloadFile.name = "Notice";
        downloadFile.count = 1;
        downloadFile.path = desc;
        extras.add(downloadFile);
        mRsp.extras = extras;
        try {
            String encode = MessageCodec.encodeResponse(mRsp);
            EventLogger.getInstance().log(encode);
        } catch (JSONException e) {
            e.getMessage();
        }
        TimerManager.getInstance().cancelTask(taskId);
    }

    public final void sendProgress(int status, String msg) {
        PrintPage mRsp = new PrintPage();
        mRsp.size = 200;
        mRsp.label = "success";
        ArrayList<Object> extras = new ArrayList<>();
        PrintPage.PageDetail downloadFile = new PrintPage.PageDetail();
        downloadFile.name = "Notice";
        downloadFile.count = status;
        downloadFile.path = msg;
        extras.add(downloadFile);
        mRsp.extras = extras;
        try {
            String encode = MessageCodec.encodeResponse(mRsp);
            EventLogger.getInstance().log(encode);
        } catch (JSONException e) {
            e.getMessage();
        }
    }
}
