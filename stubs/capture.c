/*
 * Stand-in for the native renderer libCapture.so, which can't be had here. It lets
 * com.pelvavio.lib.Capture run unchanged: draw, frame, surface and onMenuTouch do nothing (GL
 * rendering is not rebuilt); save writes the picture bytes to the picture path and to the
 * preview path, then reports the result to the object given to onCreate through
 * callback(1, result, effect, path, null), result 0 on success.
 */
#include <jni.h>
#include <stdio.h>

static jobject callbackTarget;

static int writeFile(JNIEnv *env, jstring path, const jbyte *bytes, jsize length) {
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *file = fopen(name, "wb");
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (file == NULL)
		return 1;
	int failed = fwrite(bytes, 1, length, file) != (size_t)length;
	return fclose(file) != 0 || failed;
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_onCreate(JNIEnv *env, jclass cls, jobject context, jobject assets, jstring directory) {
	callbackTarget = (*env)->NewGlobalRef(env, context);
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_save(JNIEnv *env, jclass cls, jbyteArray data, jstring path, jint rotation, jboolean mirror, jstring previewPath, jint previewSize) {
	jsize length = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	int result = writeFile(env, path, bytes, length);
	result |= writeFile(env, previewPath, bytes, length);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);

	jclass targetClass = (*env)->GetObjectClass(env, callbackTarget);
	jmethodID callback = (*env)->GetMethodID(env, targetClass, "callback", "(IIILjava/lang/String;Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, callbackTarget, callback, 1, result, 0, path, NULL);
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_draw(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_frame(JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height, jint rotation, jboolean mirror) {
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_onMenuTouch(JNIEnv *env, jclass cls, jint x, jint y, jint action) {
}

JNIEXPORT void JNICALL Java_com_pelvavio_lib_Capture_surface(JNIEnv *env, jclass cls, jint width, jint height, jint densityDpi) {
}
