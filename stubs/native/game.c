/*
 * Stand-in for the game's native library (libgame.so), the C++ side of the Cocos2d-x game.
 * It implements every native method that the Java code declares; each one reports its name and
 * arguments through System.out.println (never stdout itself), and those returning a value return 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

/* Prints "[native] <call> <string arguments...>" through System.out; a null string shows as null. */
static void report(JNIEnv *env, const char *call, int strings, ...) {
    char line[16384];
    snprintf(line, sizeof line, "[native] %s", call);
    va_list args;
    va_start(args, strings);
    for (int i = 0; i < strings; i++) {
        jstring value = va_arg(args, jstring);
        size_t used = strlen(line);
        if (value == NULL) {
            snprintf(line + used, sizeof line - used, " null");
        } else {
            const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
            snprintf(line + used, sizeof line - used, " %s", chars);
            (*env)->ReleaseStringUTFChars(env, value, chars);
        }
    }
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Reports a bridge callback: its name, callback type and callback id, then its strings. */
#define CALLBACK_CALL(name, type, id) char call[128]; snprintf(call, sizeof call, "%s %d %d", name, type, id)

JNIEXPORT jint JNICALL Java_com_velvovan_DCPortableGameClient_DCPortableGameClient_nativeGetAppStoreType(JNIEnv *env, jclass cls) {
    report(env, "nativeGetAppStoreType", 0);
    return 0;
}

JNIEXPORT void JNICALL Java_com_velvovan_DCPortableGameClient_DCPortableGameClient_nativeClearActiveTakeover(JNIEnv *env, jobject self) {
    report(env, "nativeClearActiveTakeover", 0);
}

JNIEXPORT void JNICALL Java_com_velvovan_DCPortableGameClient_DCPortableGameClient_nativeOnWindowFocusChanged(JNIEnv *env, jclass cls, jboolean hasFocus) {
    report(env, hasFocus ? "nativeOnWindowFocusChanged true" : "nativeOnWindowFocusChanged false", 0);
}

JNIEXPORT void JNICALL Java_com_velvovan_DCPortableGameClient_GoogleServicesWrapper_nativeOnGMSConnected(JNIEnv *env, jobject self) {
    report(env, "nativeOnGMSConnected", 0);
}

JNIEXPORT void JNICALL Java_com_velvovan_DCPortableGameClient_GoogleServicesWrapper_nativeOnGMSSuspended(JNIEnv *env, jobject self) {
    report(env, "nativeOnGMSSuspended", 0);
}

JNIEXPORT void JNICALL Java_com_velvovan_DCPortableGameClient_GoogleServicesWrapper_nativeOnGMSConnectionFailed(JNIEnv *env, jobject self) {
    report(env, "nativeOnGMSConnectionFailed", 0);
}

JNIEXPORT void JNICALL Java_galnofen_android_cppwrapper_GalnofenWrapper_nativeOnGalnofenApiSuccess(JNIEnv *env, jclass cls, jstring payload) {
    report(env, "nativeOnGalnofenApiSuccess", 1, payload);
}

JNIEXPORT void JNICALL Java_galnofen_android_cppwrapper_GalnofenWrapper_nativeOnGalnofenApiFailed(JNIEnv *env, jclass cls, jstring payload) {
    report(env, "nativeOnGalnofenApiFailed", 1, payload);
}

JNIEXPORT void JNICALL Java_galnofen_bridge_tinyid_CreateTinyIdCallbackProxy_native_1onCreateTinyId(JNIEnv *env, jclass cls, jint type, jint id, jstring tinyId, jstring context, jstring exception) {
    CALLBACK_CALL("native_onCreateTinyId", type, id);
    report(env, call, 3, tinyId, context, exception);
}

JNIEXPORT void JNICALL Java_galnofen_bridge_tinyid_FindTinyIdCallbackProxy_native_1onFindTinyId(JNIEnv *env, jclass cls, jint type, jint id, jstring tinyId, jstring context, jstring exception) {
    CALLBACK_CALL("native_onFindTinyId", type, id);
    report(env, call, 3, tinyId, context, exception);
}

JNIEXPORT void JNICALL Java_galnofen_bridge_coupon_FindCouponCallbackProxy_native_1onFindCoupon(JNIEnv *env, jclass cls, jint type, jint id, jstring code, jstring coupon, jstring context, jstring exception) {
    CALLBACK_CALL("native_onFindCoupon", type, id);
    report(env, call, 4, code, coupon, context, exception);
}

JNIEXPORT void JNICALL Java_galnofen_bridge_messaging_FindCouponMessagesCallbackProxy_native_1onFindCouponMessages(JNIEnv *env, jclass cls, jint type, jint id, jstring messages, jstring context, jstring exception) {
    CALLBACK_CALL("native_onFindCouponMessages", type, id);
    report(env, call, 3, messages, context, exception);
}

JNIEXPORT void JNICALL Java_galnofen_bridge_messaging_ReceiveCouponMessageCallbackProxy_native_1onReceiveCouponMessage(JNIEnv *env, jclass cls, jint type, jint id, jstring message) {
    CALLBACK_CALL("native_onReceiveCouponMessage", type, id);
    report(env, call, 1, message);
}

JNIEXPORT void JNICALL Java_galnofen_bridge_messaging_ReceiveCouponAcknowledgmentCallbackProxy_native_1onReceiveCouponAcknowledgment(JNIEnv *env, jclass cls, jint type, jint id, jstring acknowledgment) {
    CALLBACK_CALL("native_onReceiveCouponAcknowledgment", type, id);
    report(env, call, 1, acknowledgment);
}

JNIEXPORT void JNICALL Java_galnofen_bridge_messaging_SendCouponMessageCallbackProxy_native_1onSendCouponMessage(JNIEnv *env, jclass cls, jint type, jint id, jstring command, jstring message, jstring context, jstring exception) {
    CALLBACK_CALL("native_onSendCouponMessage", type, id);
    report(env, call, 4, command, message, context, exception);
}

JNIEXPORT void JNICALL Java_galnofen_bridge_messaging_SendCouponAcknowledgmentCallbackProxy_native_1onSendCouponAcknowledgment(JNIEnv *env, jclass cls, jint type, jint id, jstring command, jstring acknowledgment, jstring context, jstring exception) {
    CALLBACK_CALL("native_onSendCouponAcknowledgment", type, id);
    report(env, call, 4, command, acknowledgment, context, exception);
}
