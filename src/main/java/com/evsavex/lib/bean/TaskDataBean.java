package com.evsavex.lib.bean;

/**
 * A dialog request for the session handler (message 516): param is the title, data the message,
 * type the buttons (0 OK, 2 confirm and cancel), status the outcome it tells of (0 success, 1
 * failure).
 */
public class TaskDataBean {
    public Object param;
    public Object data;
    public int type;
    public int status;

    public Object getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public Object getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
