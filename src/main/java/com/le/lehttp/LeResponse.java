package com.le.lehttp;

/**
 * The reply envelope every LeHttp request is parsed into: {"code", "status", "msg", "entity"}.
 */
public class LeResponse<T> {

    /**
     * No setters: the fields are only filled when a reply is parsed into this envelope, and
     * callers only read them.
     */
    private int code;
    private String status;
    private String msg;
    private T entity;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getEntity() {
        return entity;
    }
}
