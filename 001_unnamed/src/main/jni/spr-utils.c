/* The app's native library, spr-utils: IOIOScript and CamView load it. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

/* NV21 preview frame (w*h luma bytes, then interleaved V,U at half resolution) to opaque ARGB ints
   for Bitmap.setPixels. */
JNIEXPORT void JNICALL Java_com_lanrino_ioioscript_CamView_NV21toRGB32(JNIEnv *env, jobject self,
		jbyteArray yuv, jint w, jint h, jintArray rgb, jint win6_plus) {
	jbyte *in = (*env)->GetPrimitiveArrayCritical(env, yuv, NULL);
	jint *out = (*env)->GetPrimitiveArrayCritical(env, rgb, NULL);
	const unsigned char *y = (const unsigned char *) in, *vu = y + w * h;
	for (int j = 0; j < h; j++)
		for (int i = 0; i < w; i++) {
			int c = y[j * w + i], k = (j / 2) * w + (i & ~1);
			int v = vu[k] - 128, u = vu[k + 1] - 128;
			int r = clamp(c + (1436 * v >> 10)), g = clamp(c - ((352 * u + 731 * v) >> 10)), b = clamp(c + (1815 * u >> 10));
			out[j * w + i] = 0xFF000000 | r << 16 | g << 8 | b;
		}
	(*env)->ReleasePrimitiveArrayCritical(env, rgb, out, 0);
	(*env)->ReleasePrimitiveArrayCritical(env, yuv, in, JNI_ABORT);
}

/* The luma plane of the previous frame, compared with the next one. */
static unsigned char *previous;
static int previousSize;

/* Motion detection: splits the frame into gridx*gridy cells, compares each cell's mean luma
   difference from the previous frame with the threshold and sets its regions entry to 1 if it is
   above (else 0). Returns the number of such cells (none on the first frame or a size change).
   rgb gets the frame in grey, changed cells in red, in the byte order of an ARGB_8888 bitmap's
   memory, which Bitmap.copyPixelsFromBuffer copies as it is: RGBA on Android, BGRA in the
   desktop Skia that runs it on a host. */
#ifdef __ANDROID__
#define RED 0x000000FF
#else
#define RED 0x00FF0000
#endif
JNIEXPORT jint JNICALL Java_com_lanrino_ioioscript_CamView_motion(JNIEnv *env, jobject self,
		jbyteArray yuv, jint w, jint h, jintArray rgb, jint gridx, jint gridy, jint threshold,
		jintArray regions, jint win6_plus) {
	int size = w * h, cells = gridx * gridy, count = 0;
	int first = previous == NULL || previousSize != size;
	long *sums = calloc(cells, sizeof(long)), *counts = calloc(cells, sizeof(long));
	if (first) {
		free(previous);
		previous = calloc(size, 1);
		previousSize = size;
	}
	jbyte *in = (*env)->GetPrimitiveArrayCritical(env, yuv, NULL);
	jint *out = (*env)->GetPrimitiveArrayCritical(env, rgb, NULL);
	jint *reg = (*env)->GetPrimitiveArrayCritical(env, regions, NULL);
	const unsigned char *y = (const unsigned char *) in;
	for (int j = 0; j < h; j++)
		for (int i = 0; i < w; i++) {
			int c = j * gridy / h * gridx + i * gridx / w;
			sums[c] += abs(y[j * w + i] - previous[j * w + i]);
			counts[c]++;
		}
	for (int c = 0; c < cells; c++) {
		reg[c] = !first && counts[c] > 0 && sums[c] / counts[c] > threshold;
		count += reg[c];
	}
	for (int j = 0; j < h; j++)
		for (int i = 0; i < w; i++) {
			int l = y[j * w + i];
			out[j * w + i] = 0xFF000000 | l << 16 | l << 8 | l | (reg[j * gridy / h * gridx + i * gridx / w] ? RED : 0);
		}
	memcpy(previous, y, size);
	(*env)->ReleasePrimitiveArrayCritical(env, regions, reg, 0);
	(*env)->ReleasePrimitiveArrayCritical(env, rgb, out, 0);
	(*env)->ReleasePrimitiveArrayCritical(env, yuv, in, JNI_ABORT);
	free(sums);
	free(counts);
	return count;
}
