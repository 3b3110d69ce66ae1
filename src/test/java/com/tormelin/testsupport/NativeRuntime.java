package com.tormelin.testsupport;

/**
 * Robolectric's native runtime (4.18.1) sets up its JNI class references on their first use. When two
 * threads come to that at once (pictures decoded by the image loader's threads), one looks the classes
 * up through the other's JNIEnv and the JVM aborts ("Class not found: java/nio/FloatBuffer"). Tests in
 * native graphics mode call setUp first, on the main thread, so that the references are set up there.
 */
public final class NativeRuntime {
	private NativeRuntime() {
	}

	public static void setUp() {
		// a file descriptor handed to the native decoder takes the references in
		android.graphics.BitmapFactory.decodeFile("/dev/null");
	}
}
