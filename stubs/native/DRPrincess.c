/*
 * Stand-in for the native library "DRPrincess" that com.mivinia.shougangtong.DR_JNI loads
 * (not in the first commit). getSuccessKey answers no key (NULL): it holds no key and makes
 * none, so the splash's genuine-copy check stays in force and shows its warning.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_mivinia_shougangtong_DR_1JNI_getSuccessKey(JNIEnv *env, jclass cls, jobject context)
{
    (void) env; (void) cls; (void) context;
    return NULL;
}
