package core.app;

import android.app.Application;

import core.app.database.AppDatabase;
import core.app.settings.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Initialises settings, config and database at start, makes the client id once, and keeps
 * objects by class for the next screen (e.g. the posts the detail screen opens).
 */
public class BaseApplication extends Application {
    private final Map<Class, Object> cachedObjects = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Settings.init(this);
        AppContainer.getInstance().init(this);
        AppDatabase.init(this);
        String clientId = Settings.getInstance().getClientId();
        if (clientId == null || clientId.length() == 0) {
            Settings.getInstance().regenerateClientId(this);
        }
    }

    /**
     * Replaces any object kept under the same class; null removes it.
     */
    public void cacheObject(Object obj, Class objClass) {
        if (objClass == null) return;
        synchronized (cachedObjects) {
            if (obj == null) {
                cachedObjects.remove(objClass);
            } else {
                cachedObjects.put(objClass, obj);
            }
        }
    }

    /**
     * The object kept under the class, or null. The class is only the key: a list of posts
     * cached under Post.class comes back as that list.
     */
    @SuppressWarnings("unchecked")
    public <T> T getCachedObject(Class<?> objClass) {
        synchronized (cachedObjects) {
            return (T) cachedObjects.get(objClass);
        }
    }
}
