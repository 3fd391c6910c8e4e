/*
 * Carries a network-layer failure together with an integer state telling which kind of failure it
 * was, chosen from the STATE_ constants. The state starts at -1 and is set either directly or by
 * mapping the status code of an HTTP status exception.
 */
package com.letv.lepaysdk.network;

import java.net.HttpURLConnection;

public class LePaySDKException extends Exception {
    private static final long serialVersionUID = 1L;

    public static final int STATE_NONETWORK = 0;
    public static final int STATE_HTTPSTATUSEXCEPTION_404 = 1;
    public static final int STATE_HTTPSTATUSEXCEPTION_500 = 2;
    public static final int STATE_HTTPSTATUSEXCEPTION_OTHER = 3;
    public static final int STATE_IOEXCEPTION = 4;
    public static final int STATE_JSONEXCEPTION = 5;
    public static final int STATT_AESEXCEPTION = 6;
    /**
     * -1 means no state was assigned; it matches none of the constants.
     */
    private int exceptionState = -1;

    public int getExceptionState() {
        return exceptionState;
    }

    public void setExceptionState(int exceptionState) {
        this.exceptionState = exceptionState;
    }

    /**
     * Maps 404 to STATE_HTTPSTATUSEXCEPTION_404, 500 to STATE_HTTPSTATUSEXCEPTION_500, and any
     * other code, such as 403, to STATE_HTTPSTATUSEXCEPTION_OTHER.
     */
    public void setHttpStatusExceptionState(CommonHttpClient.HttpStatusException e) {
        switch (e.getStatusCode()) {
        case HttpURLConnection.HTTP_NOT_FOUND:
            exceptionState = LePaySDKException.STATE_HTTPSTATUSEXCEPTION_404;
            break;
        case HttpURLConnection.HTTP_INTERNAL_ERROR:
            exceptionState = LePaySDKException.STATE_HTTPSTATUSEXCEPTION_500;
            break;
        default:
            exceptionState = LePaySDKException.STATE_HTTPSTATUSEXCEPTION_OTHER;
            break;
        }
    }
}
