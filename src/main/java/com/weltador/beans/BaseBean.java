package com.weltador.beans;

/**
 * The server's answer as a bean: its "code" and "message" fields.
 */
public class BaseBean {
    private int code;
    private String message = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
