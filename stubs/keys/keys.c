/*
 * Stand-in for the app's native library "keys" (System.loadLibrary("keys")).
 * The real library is not part of this source. Each native getter that the code declares
 * returns Base64 text; this stand-in holds no values: it returns the Java system property
 * "enterationcard.<getter name>", which the local server (stubs/server) sets beside the
 * server address, so that the app and the server share one key set.
 */
#include <jni.h>

static jstring prop(JNIEnv *env, const char *name) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    char key[96] = "enterationcard.";
    int i = 15;
    while (*name && i < 95) key[i++] = *name++;
    key[i] = 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, sys, get,
            (*env)->NewStringUTF(env, key), (*env)->NewStringUTF(env, ""));
}

#define GETTER(cls, name) \
    JNIEXPORT jstring JNICALL Java_in_gov_telvolix_enterationcard_##cls##_##name(JNIEnv *env, jobject self) \
    { return prop(env, #name); }

GETTER(MainActivity, getNativeKey1)
GETTER(MainActivity, getNativeDiv)
GETTER(MainActivity, getNativeDKey1)
GETTER(MainActivity, getNativeiv)
GETTER(MainActivity, getNativeDivCommodity)
GETTER(LoginActivity, getNativeKey1)
GETTER(LoginActivity, getNativeiv)
GETTER(LoginActivity, getNativeDKey1)
GETTER(LoginActivity, getNativeDiv)
GETTER(HistoryActivity, getNativeDKey1)
GETTER(HistoryActivity, getNativeDiv)
GETTER(Applictions_1viewActivity, getNativeDKey1)
GETTER(Applictions_1viewActivity, getNativeDiv)
GETTER(OTPActivity, getNativeDKey1)
GETTER(OTPActivity, getNativeDiv)
GETTER(NotificationMenu, getNativeKey)
GETTER(NotificationMenu, getNativeiv)
GETTER(GiveUpRation, getNativeKey)
GETTER(GiveUpRation, getNativeiv)
GETTER(AdhaarDetails, getNativeKey)
GETTER(AdhaarDetails, getNativeiv)
GETTER(RequirementUpload, getNativeKey)
GETTER(RequirementUpload, getNativeiv)
GETTER(LoginEServices, getNativeKey)
GETTER(LoginEServices, getNativeiv)
GETTER(eServicesActivity, getNativeKey)
GETTER(eServicesActivity, getNativeiv)
GETTER(RateARD, getNativeKey)
GETTER(RateARD, getNativeiv)
GETTER(LoginNewRationCard, getNativeKey)
GETTER(LoginNewRationCard, getNativeiv)
GETTER(Splash, getNativeKey)
GETTER(Splash, getNativeiv)
