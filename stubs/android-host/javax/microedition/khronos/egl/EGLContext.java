// Stand-in for the device's EGL (javax.microedition.khronos.egl.EGLContext), which Robolectric
// leaves to JNI: getEGL() gives an EGL10 that finds one config and answers every other call with
// its type's empty value. It sits on the test class path ahead of android-all.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
				if (method.getName().equals("eglChooseConfig")) {
					int[] numConfig = (int[]) args[4];
					if (numConfig != null) numConfig[0] = 1;
					return true;
				}
				Class<?> type = method.getReturnType();
				if (type == boolean.class) return true;
				if (type == int.class) return 0;
				return null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
