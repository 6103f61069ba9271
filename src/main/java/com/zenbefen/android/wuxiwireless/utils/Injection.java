/*
 * Binds View fields to layout views by reflection. Each field marked with InjectByName is looked
 * up by its exact name among the static constants of the app's R.id class, and the view with that
 * id is assigned to it. One overload searches an Activity's window; the other searches a given
 * content view and writes into any object.
 */
package com.zenbefen.android.wuxiwireless.utils;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 依赖注入，此接口根据资源文件的控件名称来实例化对象，替代 findViewById(id)
 */
public class Injection {

    /**
     * Injection初始化
     * 
     * @param activity
     */
    public static void init(Activity activity) {
        try {
            Class<?> clazzR = Class
                    .forName("com.zenbefen.android.wuxiwireless.R$id");
            // getDeclaredFields covers only fields declared on the concrete class, so annotated
            // fields inherited from a superclass are not bound.
            Field[] fields = activity.getClass().getDeclaredFields();
            int id;
            for (Field field : fields) {
                if (field.getAnnotation(InjectByName.class) != null) {
                    String name = field.getName();
                    // The field's original accessibility is saved here and restored in finally
                    // after the forced write.
                    boolean isAccess = field.isAccessible();
                    try {
                        // A field name with no matching R.id constant throws and is skipped
                        // silently here, whereas the Object overload prints the stack trace
                        // instead.
                        id = clazzR.getDeclaredField(name).getInt(clazzR);
                        field.setAccessible(true);
                        field.set(activity, activity.findViewById(id));
                    } catch (Exception e) {
                    } finally {
                        field.setAccessible(isAccess);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Injection init for Object
     * 
     * @param object
     * @param contentView
     */
    public static void init(Object object, View contentView) {

        try {
            Class<?> clazzR = Class
                    .forName("com.zenbefen.android.wuxiwireless.R$id");
            Field[] fields = object.getClass().getDeclaredFields();
            int id;
            for (Field field : fields) {
                if (field.getAnnotation(InjectByName.class) != null) {
                    String name = field.getName();
                    boolean isAccess = field.isAccessible();
                    try {
                        id = clazzR.getDeclaredField(name).getInt(clazzR);
                        field.setAccessible(true);
                        field.set(object, contentView.findViewById(id));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        field.setAccessible(isAccess);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
