/*
 * Stand-in for the game's native library libMyGame: only the JNI entry that MainActivity declares.
 * It logs the memory warning through android.util.Log.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_belmevik_android_thelovelife_MainActivity_memoryWarning(JNIEnv *env, jclass clazz) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID warn = (*env)->GetStaticMethodID(env, log, "w", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, warn,
            (*env)->NewStringUTF(env, "MyGame"), (*env)->NewStringUTF(env, "memoryWarning"));
}
