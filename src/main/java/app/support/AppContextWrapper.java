/*
 * Wraps a Context so that getResources and getClassLoader return objects captured once at
 * construction, and forwards the application's attach and create events to APP. setFieldValue
 * writes a field by reflection at every level of an object's class hierarchy.
 */
package app.support;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

import java.lang.reflect.Field;

public class AppContextWrapper extends ContextWrapper {

    public Resources resources = null;
    public ClassLoader classLoader = null;


    public AppContextWrapper(Context base) {
        super(base);
        // Resources come from the application context even when base is an activity, while the
        // class loader comes from base itself; both references stay fixed after this point.
        resources = base.getApplicationContext().getResources();
        classLoader = base.getClassLoader();
    }

    public static void onAttachBaseContext(Application application) {
        APP.onApplicationAttachBaseContext(application);
    }

    public static void onCreateApp(Application application) {
        APP.onApplicationCreated(application);
    }

    @Override
    public ClassLoader getClassLoader() {
        return this.classLoader;
    }

    @Override
    public Resources getResources() {
        return this.resources;
    }


    // 沿类继承链逐级设置同名字段
    public static void setFieldValue(final Object obj, final String fieldName, final Object fieldValue) {
        // A null object or empty name is a no-op. A level that lacks the field or refuses the
        // write throws, the exception is ignored and the walk moves to the superclass, so a name
        // declared in several classes of the chain is set in all of them.
        if (null == obj || TextUtils.isEmpty(fieldName)) {
            return;
        }

        Class<?> cls = obj.getClass();
        while (cls != null) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                if (null != field) {
                    field.setAccessible(true);
                    field.set(obj, fieldValue);
                }
            } catch (Throwable e) {
            }

            cls = cls.getSuperclass();
        }
    }
}
