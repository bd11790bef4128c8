// Stand-in for the device's OpenGL ES (Robolectric has no GPU): one object that is both libGDX's
// GL20 and khronos' GL10. It hands out fresh object ids, reports shaders compiled and programs
// linked, names itself "OpenGL ES 2.0", and draws nothing.
package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

final class NullGL {

	private NullGL() {
	}

	static Object create() {
		AtomicInteger ids = new AtomicInteger();
		return Proxy.newProxyInstance(NullGL.class.getClassLoader(), new Class<?>[] { GL20.class, GL10.class },
				(proxy, method, args) -> {
					String name = method.getName();
					Class<?> type = method.getReturnType();
					if (name.startsWith("glGen") || name.startsWith("glCreate")) {
						if (type == int.class) return ids.incrementAndGet();
						IntBuffer buffer = (IntBuffer) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) buffer.put(buffer.position() + i, ids.incrementAndGet());
						return null;
					}
					if ((name.equals("glGetShaderiv") && (Integer) args[1] == GL20.GL_COMPILE_STATUS)
							|| (name.equals("glGetProgramiv") && (Integer) args[1] == GL20.GL_LINK_STATUS)) {
						((IntBuffer) args[2]).put(0, 1);
						return null;
					}
					if (name.equals("glGetString")) return "OpenGL ES 2.0";
					if (type == boolean.class) return false;
					if (type == int.class) return 0;
					if (type == float.class) return 0f;
					if (type == String.class) return "";
					return null;
				});
	}
}
