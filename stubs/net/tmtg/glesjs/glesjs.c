/* Stand-in for the glesjs engine's native library, libglesjs.so (a native WebGL renderer, not on Maven
   Central), which NativeBridge loads from the app's lib dir: the entry points NativeBridge declares,
   doing nothing, so the engine draws nothing and takes no input. */
#include <jni.h>

JNIEXPORT void JNICALL Java_unnamed_NativeBridge_onDrawFrame(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_unnamed_NativeBridge_onControllerEvent(JNIEnv *env, jclass cls, jint id,
		jboolean allTrue, jbooleanArray buttons, jfloatArray axes) {
}

JNIEXPORT void JNICALL Java_unnamed_NativeBridge_onTouchEvent(JNIEnv *env, jclass cls, jint pointerId,
		jdouble x, jdouble y, jboolean down, jboolean up) {
}

JNIEXPORT void JNICALL Java_unnamed_NativeBridge_onMultitouchCoordinates(JNIEnv *env, jclass cls, jint index,
		jdouble x, jdouble y) {
}

JNIEXPORT void JNICALL Java_unnamed_NativeBridge_onSurfaceChanged(JNIEnv *env, jclass cls, jint width,
		jint height) {
}
