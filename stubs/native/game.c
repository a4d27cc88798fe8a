/*
 * Stand-in for the native game library (libgame.so): every native method of the Java side,
 * each logging its name, its argument and the thread it ran on through android.util.Log
 * (tag "native"), e.g. "onAlertDialogClose(7) on game".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void log_call(JNIEnv *env, const char *name, const char *arg) {
    char thread[64] = "?";
    jclass thread_class = (*env)->FindClass(env, "java/lang/Thread");
    jobject current = (*env)->CallStaticObjectMethod(env, thread_class,
            (*env)->GetStaticMethodID(env, thread_class, "currentThread", "()Ljava/lang/Thread;"));
    jstring thread_name = (*env)->CallObjectMethod(env, current,
            (*env)->GetMethodID(env, thread_class, "getName", "()Ljava/lang/String;"));
    const char *chars = (*env)->GetStringUTFChars(env, thread_name, NULL);
    snprintf(thread, sizeof thread, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, thread_name, chars);

    size_t size = strlen(name) + strlen(arg) + strlen(thread) + 8;
    char *line = malloc(size);
    snprintf(line, size, "%s(%s) on %s", name, arg, thread);
    jstring msg = (*env)->NewStringUTF(env, line);
    free(line);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) return;
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "native"), msg);
}

static void log_string(JNIEnv *env, const char *name, jstring arg) {
    if (arg == NULL) {
        log_call(env, name, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, arg, NULL);
    log_call(env, name, chars);
    (*env)->ReleaseStringUTFChars(env, arg, chars);
}

static void log_long(JNIEnv *env, const char *name, jlong arg) {
    char text[32];
    snprintf(text, sizeof text, "%lld", (long long) arg);
    log_call(env, name, text);
}

JNIEXPORT void JNICALL
Java_com_sellevan_common_BaseActivity_initializeExtensions(JNIEnv *env, jclass clazz) {
    log_call(env, "initializeExtensions", "");
}

JNIEXPORT void JNICALL
Java_com_sellevan_common_BaseActivity_reportError(JNIEnv *env, jclass clazz, jstring json) {
    log_string(env, "reportError", json);
}

JNIEXPORT void JNICALL
Java_com_sellevan_common_GPActivity_onShowAppReviewFailed(JNIEnv *env, jclass clazz, jlong delegate) {
    log_long(env, "onShowAppReviewFailed", delegate);
}

JNIEXPORT void JNICALL
Java_com_sellevan_common_FacebookApi_onLoginResult(JNIEnv *env, jclass clazz, jstring result) {
    log_string(env, "onLoginResult", result);
}

JNIEXPORT void JNICALL
Java_com_sellevan_common_FacebookApi_onGetFriendsResult(JNIEnv *env, jclass clazz, jstring result) {
    log_string(env, "onGetFriendsResult", result);
}

JNIEXPORT void JNICALL
Java_com_sellevan_common_FacebookApi_onFetchAppLinkResult(JNIEnv *env, jclass clazz, jstring url) {
    log_string(env, "onFetchAppLinkResult", url);
}

JNIEXPORT void JNICALL
Java_com_sellevan_common_AsyncPopup_onAlertDialogClose(JNIEnv *env, jclass clazz, jlong dest) {
    log_long(env, "onAlertDialogClose", dest);
}

JNIEXPORT void JNICALL
Java_com_sellevan_common_AsyncPopup_onAlertDialogCancel(JNIEnv *env, jclass clazz, jlong dest) {
    log_long(env, "onAlertDialogCancel", dest);
}

JNIEXPORT void JNICALL
Java_com_sellevan_common_AsyncPopup_onAlertDialogCancel2(JNIEnv *env, jclass clazz, jlong dest) {
    log_long(env, "onAlertDialogCancel2", dest);
}
