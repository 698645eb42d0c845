/*
 * Stand-in for com.ss.android.medialib.listener.NativeInitListener of the vendor media SDK (no
 * source or artifact here): results the native engine reports; negative codes are errors.
 */
package com.ss.android.medialib.listener;

public interface NativeInitListener {
    /** Result of the face tracker's setup. */
    void onSTCallBack(int ret);

    /** Result of the engine's setup. */
    void onNativeInitCallBack(int ret);

    /** Result of the hardware encoder's setup. */
    void onNativeInitHardEncoderRetCallback(int ret);
}
