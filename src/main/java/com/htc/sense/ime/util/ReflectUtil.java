/*
 * Wraps java.lang.reflect lookups and calls so that no failure reaches the caller: each one is
 * logged with Log.w, and the method returns null or a caller-supplied default. Lookups feed the
 * call helpers, which treat a null Field, Method or Constructor as "return the default", so a
 * missing member passes through a whole chain. Extra detail, such as the members that are actually
 * available, is printed only at verbose logging.
 */
package com.htc.sense.ime.util;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {
	private static final int DEBUG = Log.VERBOSE;
	private static final String TAG = "ReflectUtil";

	/**
	 * Returns null when the class cannot be found.
	 */
	public static Class<?> getClass(String className) {
		Class<?> clazz = null;
		try {
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.w(TAG, "Exception in getClass():" + e);
		}
		return clazz;
	}

	/**
	 * getDeclaredField sees only fields declared by this class itself, not inherited ones. A null
	 * class or an empty name returns null without a lookup.
	 */
	public static Field getField(Class<?> clazz, String name) {
		Field field = null;
		if (clazz != null && !TextUtils.isEmpty(name)) {
			try {
				field = clazz.getDeclaredField(name);
			} catch (Exception e) {
				Log.w(TAG, "Exception in getField(class=" + clazz + "):" + e);
				if (IMELog.isLoggable(DEBUG)) {
					IMELog.i(false, TAG, "", "", e);
					final Field[] fields = clazz.getDeclaredFields();
					IMELog.i(false, TAG, "Available field(s):");
					for (final Field f : fields) {
						IMELog.i(false, TAG, f.toString());
					}
				}
			}
		}
		return field;
	}

	/**
	 * Like getField but for declared methods, with parameter types that must match exactly; a miss
	 * returns null.
	 */
	public static Method getMethod(Class<?> clazz, String name,
			Class<?>... parameterTypes) {
		Method method = null;
		if (clazz != null && !TextUtils.isEmpty(name)) {
			try {
				method = clazz.getDeclaredMethod(name, parameterTypes);
			} catch (Exception e) {
				Log.w(TAG, "Exception in getMethod(class=" + clazz + "):" + e);
				if (IMELog.isLoggable(DEBUG)) {
					IMELog.i(false, TAG, "", "", e);
					final Method[] methods = clazz.getDeclaredMethods();
					IMELog.i(false, TAG, "Available method(s):");
					for (final Method m : methods) {
						IMELog.i(false, TAG, m.toString());
					}
				}
			}
		}
		return method;
	}

	/**
	 * Unlike the field and method lookups, getConstructor finds only public constructors. An empty
	 * varargs call passes an empty array, which selects the no-argument constructor.
	 */
	public static Constructor<?> getConstructor(Class<?> clazz,
			Class<?>... parameterTypes) {
		Constructor<?> constructor = null;
		if (clazz != null && parameterTypes != null) {
			try {
				constructor = clazz.getConstructor(parameterTypes);
			} catch (Exception e) {
				Log.w(TAG, "Exception in getConstructor(class=" + clazz + "):"
						+ e);
				if (IMELog.isLoggable(DEBUG)) {
					IMELog.i(false, TAG, "", "", e);
				}
			}
		}
		return constructor;
	}

	/**
	 * Returns null for a null constructor or for any failure, including an exception thrown by the
	 * constructor itself.
	 */
	public static Object newInstance(Constructor<?> constructor,
			Object... initargs) {
		Object object = null;
		if (constructor != null) {
			try {
				object = constructor.newInstance(initargs);
			} catch (Exception e) {
				Log.w(TAG, "Exception in newInstance():" + e);
				if (IMELog.isLoggable(DEBUG)) {
					IMELog.i(false, TAG, "", "", e);
				}
			}
		}
		return object;
	}

	/**
	 * Makes the method accessible first so private methods can be called; object may be null for
	 * static methods. defVal comes back only on a null method or a failure, so a method that
	 * returns null yields null.
	 */
	public static Object invoke(Object object, Object defVal, Method method,
			Object... args) {
		Object result = defVal;
		if (method != null) {
			try {
				method.setAccessible(true);
				result = method.invoke(object, args);
			} catch (Exception e) {
				Log.w(TAG, "Exception in invoke(method=" + method + "):" + e);
				if (IMELog.isLoggable(DEBUG)) {
					IMELog.i(false, TAG, "", "", e);
				}
			}
		}
		return result;
	}

	/**
	 * Returns defVal on a null field or a failure; primitive values come back boxed.
	 */
	public static Object getFieldValue(Object object, Object defVal,
			Field field) {
		Object value = defVal;
		if (field != null) {
			try {
				field.setAccessible(true);
				value = field.get(object);
			} catch (Exception e) {
				Log.w(TAG, "Exception in getFieldValue(field=" + field + "):"
						+ e);
			}
		}
		return value;
	}

	/**
	 * A field that cannot be found gives a null Field, so defVal is returned.
	 */
	public static Object getFieldValue(Object object, Object defVal,
			Class<?> clazz, String field) {
		return getFieldValue(object, defVal, getField(clazz, field));
	}

	/**
	 * Failures are only logged, so the caller cannot tell whether the value was set.
	 */
	public static void setFieldValue(Object object, Field field,
			Object newValue) {
		if (field != null) {
			try {
				field.setAccessible(true);
				field.set(object, newValue);
			} catch (Exception e) {
				Log.w(TAG, "Exception in setFieldValue(field=" + field + "):"
						+ e);
			}
		}
	}

}
