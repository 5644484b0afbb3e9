package com.selrifen.v5;

/**
 * Throw exception when GamotaAPIKey, AppsflyerKey or Facebook Application ID is null
 * or is not set.
 */
public class GMOSDKException extends RuntimeException{

    /**
     * The constant's name is used as the exception message, so callers can tell which key is
     * missing by comparing the message with toString().
     */
    public enum EXCEPTION_TYPE{
        GamotaAPIKeyException,
        AppsflyerKeyException,
        GamotaFacebookAppIDException
    }

    public GMOSDKException(String message) {
        super(message);
    }

    public GMOSDKException(String message, Throwable cause) {
        super(message, cause);
    }

    public GMOSDKException(Throwable cause) {
        super(cause);
    }
}
