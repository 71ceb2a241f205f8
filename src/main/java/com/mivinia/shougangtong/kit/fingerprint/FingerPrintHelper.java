/*
 * Wraps fingerprint authentication and a per-user flag for turning it on. authenticate builds a
 * crypto object, starts the AndroidX compat fingerprint manager with the caller's cancellation
 * signal, and maps its results onto AuthCallback: success only once the returned cipher's doFinal
 * completes, the platform error code for errors other than cancellation, and 0 for a failed match
 * or any setup exception. The enabled flag lives in a SharedPreferences file whose name ends with
 * the current user id, so each user id has its own setting.
 */
package com.mivinia.shougangtong.kit.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mivinia.shougangtong.lib.AppSession;

public class FingerPrintHelper {

    /**
     * Only a prefix; getPrefs appends the current user id to form the file name.
     */
    private static final String PREFS_NAME = "finger_info";
    private static final String KEY_ENABLED = "enable_finger_print";

    private FingerPrintHelper() {
        // 不用实例化utils
    }

    /**
     * 指纹验证
     * @param context the context to be used during authentication.
     * @param cancel 局部对象调用a取消
     * @param cb AuthCallback
     */
    public static void authenticate(Context context, final androidx.core.os.CancellationSignal cancel, final AuthCallback cb) {
         // Checked before any sensor work, so a missing callback fails at the call site.
         if (cb == null) {
            throw new IllegalArgumentException("Must supply an authentication callback.");
         }

        try {
            // If creating the crypto object throws, the catch below reports 0 and the sensor is
            // never started.
            androidx.core.hardware.fingerprint.FingerprintManagerCompat.CryptoObject cryptoObject = CryptoObjectHelper.createCryptoObject();
            androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(context)
                    .authenticate(cryptoObject, 0, cancel, new androidx.core.hardware.fingerprint.FingerprintManagerCompat.AuthenticationCallback() {

                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                            // 5 表示验证被取消，不回调
                            if (errorCode != 5) cb.onError(errorCode);
                        }

                        @Override
                        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                            // Help messages are not forwarded, so the caller's dialog stays as it
                            // is.
                            super.onAuthenticationHelp(helpCode, helpString);
                        }

                        @Override
                        public void onAuthenticationSucceeded(androidx.core.hardware.fingerprint.FingerprintManagerCompat.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);

                            // Success is reported only when doFinal on the returned cipher
                            // completes; if it throws, the exception is logged and cb receives no
                            // call.
                            boolean hasFingerPrint=false;
                            try {
                                // 执行一次 doFinal，确认验证结果中的加密对象可用
                                result.getCryptoObject().getCipher().doFinal();
                                hasFingerPrint = true;
                            } catch (Exception e) {
                                Log.e(FingerPrintHelper.class.getSimpleName(), e.toString());
                            }
                            if (hasFingerPrint) cb.onSuccess();
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            // A finger that does not match is reported as 0, the same code the
                            // catch below uses for a setup exception.
                            cb.onError(0);
                        }
                    }, null);
        } catch (Exception ex) {
            Log.e(FingerPrintHelper.class.getSimpleName(), ex.toString());
            cb.onError(0);
        }
    }

    /**
     * 是否开启了指纹验证
     */
    public static boolean isFingerPrintEnabled(Context context) {
        // Returns false when this user's file has no entry yet.
        return getPrefs(context).getBoolean(KEY_ENABLED, false);
    }

    /**
     * 将当前用户与指纹信息进行绑定,通过绑定id来存储
     */
    private static SharedPreferences getPrefs(Context context) {
        // The file name changes with the current user id, so after another user logs in a
        // different file is read and the flag does not carry over.
        return context.getSharedPreferences(
                PREFS_NAME + AppSession.getInstance().getCurrentUserId(),
                Context.MODE_PRIVATE);
    }

    /**
     * 硬件是否支持验证
     */
    public static boolean isHardwareDetected(Context context) {
        // Gets a compat manager for each call; nothing is cached.
        return androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    /**
     * 是否有录入指纹
     */
    public static boolean hasEnrolledFingerprints(Context context) {
        return androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    /**
     * 存储指纹验证是否需要
     */
    public static void setFingerPrintEnabled(Context context, boolean enabled) {
        // commit() writes synchronously, so the new value is stored by the time this returns.
        getPrefs(context).edit()
                .putBoolean(KEY_ENABLED, enabled)
                .commit();
    }

    /**
     * onError receives either a platform error code or 0; the cancel code is never passed on.
     */
    public interface AuthCallback {
        void onSuccess();
        void onError(int errMsgId);
    }
}
