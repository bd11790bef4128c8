// Stand-in for the device's GL binding (com.google.android.gles_jni.GLImpl), whose static
// initializer needs JNI under Robolectric; nothing here calls it.
package com.google.android.gles_jni;

public class GLImpl {
}
