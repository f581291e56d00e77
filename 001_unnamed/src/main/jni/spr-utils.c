/* The app's native library, spr-utils: IOIOScript and CamView load it. */
#include <jni.h>
