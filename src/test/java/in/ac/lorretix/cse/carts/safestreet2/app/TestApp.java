package in.ac.lorretix.cse.carts.safestreet2.app;

import android.content.Context;
import android.preference.PreferenceManager;

import in.ac.lorretix.cse.carts.safestreet2.utils.PreferenceHelper;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;

/**
 * Robolectric runs every test in one process, so the process-wide state that App sets up once is
 * cleared here first, as a fresh process would have it.
 */
public class TestApp extends App {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        set(EventBus.class, null, "defaultInstance", null);
        set(DebouncingOnClickListener.class, null, "enabled", true);
        set(PreferenceHelper.class, PreferenceHelper.getInstance(), "sharedPref",
                PreferenceManager.getDefaultSharedPreferences(base));
        set(PreferenceHelper.class, PreferenceHelper.getInstance(), "logFilePath", "");
    }

    /**
     * Pass a null target for static fields.
     */
    static void set(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
