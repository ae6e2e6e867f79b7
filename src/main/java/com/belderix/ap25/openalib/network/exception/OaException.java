package com.belderix.ap25.openalib.network.exception;

/**
 * Error with a code and a message; thrown is true where it is thrown into an Rx stream.
 */
public class OaException extends Exception {

    public int code;
    private String msg;
    private boolean thrown;

    public OaException(int code, String msg) {
        this(code, msg, false);
    }

    public OaException(int code, String msg, boolean thrown) {
        super(msg);
        this.code = code;
        this.msg = msg;
        this.thrown = thrown;
    }

    /**
     * The throwable itself when it is an OaException; anything else is wrapped with code -1 and its
     * message.
     */
    public static OaException of(Throwable e) {
        return e instanceof OaException ? (OaException) e : new OaException(-1, e.getMessage());
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
