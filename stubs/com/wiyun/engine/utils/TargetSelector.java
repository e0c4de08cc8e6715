// Stand-in for the WiEngine 2D engine (no drawing): a target plus a method given as "name(type, ...)", called by reflection.
package com.wiyun.engine.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class TargetSelector {
	private final Object mTarget;
	private final Object[] mArgs;
	private Method mMethod;

	public TargetSelector(Object target, String sig, Object[] args) {
		mTarget = target;
		mArgs = args == null ? new Object[0] : args;
		int i = sig.indexOf('(');
		ArrayList<Class<?>> types = new ArrayList<>();
		if (i >= 0)
			for (String t : sig.substring(i + 1, sig.lastIndexOf(')')).split(","))
				if (!t.trim().isEmpty())
					types.add(type(t.trim()));
		String name = (i < 0 ? sig : sig.substring(0, i)).trim();
		Class<?>[] pt = types.toArray(new Class<?>[0]);
		for (Class<?> c = target.getClass(); c != null && mMethod == null; c = c.getSuperclass()) {
			try {
				mMethod = c.getDeclaredMethod(name, pt);
			} catch (NoSuchMethodException e) {
			}
		}
		if (mMethod == null)
			throw new IllegalArgumentException("no method " + sig + " in " + target.getClass().getName());
		mMethod.setAccessible(true);
	}

	private static Class<?> type(String t) {
		switch (t) {
		case "float": return float.class;
		case "int": return int.class;
		case "long": return long.class;
		case "boolean": return boolean.class;
		case "double": return double.class;
		default:
			try {
				return Class.forName(t.contains(".") ? t : "java.lang." + t);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(t, e);
			}
		}
	}

	public Object invoke() {
		return invoke(mArgs);
	}

	/** Calls with dt as the first argument when the method's first parameter is a float. */
	public Object invoke(float dt) {
		Object[] a = mArgs.clone();
		if (a.length > 0 && mMethod.getParameterTypes()[0] == float.class)
			a[0] = dt;
		return invoke(a);
	}

	private Object invoke(Object[] a) {
		try {
			return mMethod.invoke(mTarget, a);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
