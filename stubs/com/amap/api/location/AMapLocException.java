// Stand-in for the AMap location SDK 1.x: the error state of a location; error code 0 means none.
package com.amap.api.location;

public class AMapLocException extends Exception {
    private final int mErrorCode;

    public AMapLocException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
