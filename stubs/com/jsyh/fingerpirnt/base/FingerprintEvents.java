/*
 * Stand-in for the fingerprint library com.jsyh.fingerpirnt, which no registry serves.
 * The callbacks through which FingerprintChecker reports.
 */
package com.jsyh.fingerpirnt.base;

public interface FingerprintEvents {

    /** 识别过程出错(如无权限) */
    interface FingerprintErrorCallback {
        void onError(Throwable error);
    }

    /** 识别结果 */
    interface FingerprintAuthCallback {
        /** 指纹不匹配, restTimes 为剩余可尝试次数 */
        void onNotMatch(int restTimes);

        void onSucceed();

        /** 次数用完或识别失败 */
        void onFailed();
    }
}
