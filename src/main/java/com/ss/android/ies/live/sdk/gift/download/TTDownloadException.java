/*
 * Exception raised when fetching a gift resource fails. It keeps the numeric download error code
 * and the download request that failed. Its message puts the request's string form first, then a
 * line break, then the message passed to the constructor.
 */
package com.ss.android.ies.live.sdk.gift.download;

import com.ss.ugc.live.gift.resource.c_2;
import com.ss.ugc.live.gift.resource.exception.BaseGetResourceException;

public class TTDownloadException extends BaseGetResourceException {
    private int mErrorCode;
    private com.ss.ugc.live.gift.resource.download.a mDownloadRequest;

    public TTDownloadException(String message, Throwable cause, c_2 errorType, int errorCode, com.ss.ugc.live.gift.resource.download.a request) {
        super(message, cause, errorType);
        mErrorCode = errorCode;
        mDownloadRequest = request;
    }

    /**
     * 下载错误码
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * 在异常信息前附加下载请求信息
     */
    @Override
    public String getMessage() {
        return mDownloadRequest.toString()
                + "\n"
                + super.getMessage();
    }
}
