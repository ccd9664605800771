/*
 * libninetwoone 的替身（stand-in）：原来的本地库拿不到。
 * 只实现 com.elnorix.service.RemoteServiceImp 声明的本地方法
 *   public native void init(String packageName, String userSerialNumber, String gameID, String channelID,
 *                           String packageCode, String imei, String version, String key);
 * 它只做记录：把最近一次调用的 8 个参数按顺序用 "," 连起来，
 * 存进 Java 系统属性 "ninetwoone.init"（null 参数记为空串）。
 */
#include <jni.h>
#include <string.h>

#define ARG_COUNT 8
#define RECORD_SIZE 4096

JNIEXPORT void JNICALL Java_com_elnorix_service_RemoteServiceImp_init(JNIEnv *env, jobject thiz,
        jstring packageName, jstring userSerialNumber, jstring gameID, jstring channelID,
        jstring packageCode, jstring imei, jstring version, jstring key) {
    jstring args[ARG_COUNT] = {packageName, userSerialNumber, gameID, channelID, packageCode, imei, version, key};
    char record[RECORD_SIZE];
    size_t len = 0;
    record[0] = '\0';
    for (int i = 0; i < ARG_COUNT; i++) {
        if (i > 0 && len + 1 < RECORD_SIZE) {
            record[len++] = ',';
            record[len] = '\0';
        }
        if (args[i] == NULL) {
            continue;
        }
        const char *s = (*env)->GetStringUTFChars(env, args[i], NULL);
        if (s == NULL) {
            return; /* OutOfMemoryError 已抛出 */
        }
        size_t n = strlen(s);
        if (len + n >= RECORD_SIZE) {
            n = RECORD_SIZE - 1 - len;
        }
        memcpy(record + len, s, n);
        len += n;
        record[len] = '\0';
        (*env)->ReleaseStringUTFChars(env, args[i], s);
    }

    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) {
        return;
    }
    jmethodID setProperty = (*env)->GetStaticMethodID(env, system, "setProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (setProperty == NULL) {
        return;
    }
    jstring name = (*env)->NewStringUTF(env, "ninetwoone.init");
    jstring value = (*env)->NewStringUTF(env, record);
    if (name != NULL && value != NULL) {
        (*env)->CallStaticObjectMethod(env, system, setProperty, name, value);
    }
    (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, value);
    (*env)->DeleteLocalRef(env, system);
}
