package util;

import android.text.TextUtils;

import java.lang.reflect.Field;

/**
 * Sets a field by name through reflection: the nearest declaration along the class chain (the
 * object's own class first) gets the value. A missing field or a failed set is skipped.
 */
public class ReflectFieldSetter {

    public static void setFieldValue(Object obj, String fieldName, Object value) {
        if (obj == null || TextUtils.isEmpty(fieldName)) {
            return;
        }
        Class<?> cls = obj.getClass();
        while (cls != null) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(obj, value);
                return;
            } catch (NoSuchFieldException e) {
                cls = cls.getSuperclass();
            } catch (Throwable e) {
                return;
            }
        }
    }
}
