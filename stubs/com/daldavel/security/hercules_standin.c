/*
 * Stand-in for the Hercules anti-cheat native library (libHercules), which is not here and is not
 * rebuilt: the JNI methods of com.daldavel.security.Hercules, so that Hercules starts. initialize
 * keeps the game's activity where the Java side reads it (Hercules.mContext, HerculesDialog's
 * activity and the address its login page is posted to); the ids it is given are kept, nothing is
 * scanned or reported. Built by pom.xml into target/native/libHercules.so.
 */
#include <jni.h>
#include <string.h>

static char device_id[128];
static char player_id[128];

static void keep(JNIEnv *env, jstring value, char *into, size_t size) {
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    into[0] = 0;
    if (chars) {
        strncpy(into, chars, size - 1);
        into[size - 1] = 0;
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

JNIEXPORT jint JNICALL Java_com_daldavel_security_Hercules_initialize(JNIEnv *env, jclass hercules, jobject activity, jstring appKey) {
    (*env)->SetStaticObjectField(env, hercules, (*env)->GetStaticFieldID(env, hercules, "mContext", "Landroid/content/Context;"), activity);
    jclass dialog = (*env)->FindClass(env, "com/daldavel/security/HerculesDialog");
    if (dialog == NULL) return -1;
    (*env)->SetStaticObjectField(env, dialog, (*env)->GetStaticFieldID(env, dialog, "mActivity", "Landroid/app/Activity;"), activity);
    (*env)->SetStaticObjectField(env, dialog, (*env)->GetStaticFieldID(env, dialog, "mURL", "Ljava/lang/String;"),
                                 (*env)->NewStringUTF(env, "http://localhost:18586/hercules/login?v="));
    return 0;
}

JNIEXPORT void JNICALL Java_com_daldavel_security_Hercules_setDeviceId(JNIEnv *env, jclass hercules, jstring id) {
    keep(env, id, device_id, sizeof device_id);
}

JNIEXPORT void JNICALL Java_com_daldavel_security_Hercules_setPlayerId(JNIEnv *env, jclass hercules, jstring id) {
    keep(env, id, player_id, sizeof player_id);
}

JNIEXPORT void JNICALL Java_com_daldavel_security_Hercules_setDevBuild(JNIEnv *env, jclass hercules, jstring url) {
}
