/*
 * Reflection helpers that load classes by fully qualified name to create objects and Fragments,
 * call methods, and read or write static fields. All but getField catch every exception, log its
 * message through LogUtil.e, and return a fallback: null, "" or -138. So a failure looks the same
 * as a missing class or member. getField instead throws to its caller.
 */
package com.zenbefen.android.library.basewx.utils;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射相关的工具方法
 */
public class ReflectUtil {

    public static Class<?> getClass(String packageName) {
        Class<?> object = null;
        try {
            object = Class.forName(packageName);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return object;
    }

    public static Object getObject(String packageName) {
        Object object = null;
        try {
            // This needs an accessible no-argument constructor. Otherwise the method logs and
            // returns null.
            object = Class.forName(packageName).newInstance();
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }

        return object;
    }

    public static Object getObject(String packageName, String parameter) {
        Object object = null;
        try {
            Class<?> bean = Class.forName(packageName);
            // Only a public constructor that takes exactly one String matches.
            Constructor<?> con = bean.getConstructor(String.class);
            object = con.newInstance(parameter);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }

        return object;
    }

    public static Fragment getFragment(String packageName) {
        Fragment fragment = null;
        try {
            Class<?> bean = Class.forName(packageName);
            Object fragmentObject = bean.newInstance();
            // A class that loads but is not a Fragment fails this cast. The method then returns
            // null, though the instance was already created.
            fragment = (Fragment) fragmentObject;
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return fragment;
    }

    public static Fragment getFragment(String packageName, String parameter) {
        Fragment fragment = null;
        try {
            Class<?> bean = Class.forName(packageName);
            Constructor<?> con = bean.getConstructor(String.class);
            Object fragmentObject = con.newInstance(parameter);
            fragment = (Fragment) fragmentObject;
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return fragment;
    }

    public static Object invoke(String packageName, String methodName, Class<?>[] type, Object... parameter) {
        Object object = null;
        try {
            Class<?> bean = Class.forName(packageName);
            // A new instance is made with the no-argument constructor for each call, so the method
            // runs on a fresh object. getMethod finds public methods only, inherited ones
            // included.
            Object newObject = bean.newInstance();
            Method method = bean.getMethod(methodName, type);
            object = method.invoke(newObject, parameter);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return object;
    }

    public static Object invokeByConstructor(String packageName, Class<?>[] constructorType, Object[] constructorParameter, String methodName, Class<?>[] type, Object[] parameter) {
        Object object = null;
        try {
            Class<?> bean = Class.forName(packageName);
            Constructor<?> con = bean.getConstructor(constructorType);
            Object newObject = con.newInstance(constructorParameter);
            Method method = bean.getMethod(methodName, type);
            object = method.invoke(newObject, parameter);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return object;
    }

    public static void set(String packageName, String parameterName, String obj) {
        try {
            Class<?> bean = Class.forName(packageName);
            Field field = bean.getDeclaredField(parameterName);
            // A null target means this only works for static fields. getDeclaredField sees only
            // fields declared on the named class itself, not inherited ones.
            field.set(null, obj);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    public static String getString(String packageName, String parameterName) {
        String str = "";
        try {
            Class<?> bean = Class.forName(packageName);
            Field field = bean.getDeclaredField(parameterName);
            // A null field value throws in toString, so the caller gets "" just as if the field
            // were missing.
            str = field.get(null).toString();
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return str;
    }

    public static int getInt(String packageName, String parameterName) {
        // -138 is returned whenever the class or field cannot be read. Callers cannot tell it
        // apart from a real stored -138.
        int obj = -138;
        try {
            Class<?> bean = Class.forName(packageName);
            Field field = bean.getDeclaredField(parameterName);
            obj = field.getInt(null);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return obj;
    }

    public static Object getField(Object owner, String fieldName) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Object ret = null;
        if (owner != null && !TextUtils.isEmpty(fieldName)) {
            // The field is looked up on the owner's runtime class only, so fields declared in a
            // superclass throw NoSuchFieldException.
            Field field = owner.getClass().getDeclaredField(fieldName);
            if (field != null) {
                // setAccessible lets private instance fields be read. A null owner or an empty
                // name returns null without any lookup.
                field.setAccessible(true);
                ret = field.get(owner);
            }
        }
        return ret;
    }
}
