package core.app.api;

import core.app.settings.Settings;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The functions a config param value may name; UrlParams calls them by reflection. "name" calls
 * name(), "name_fmt" calls name(fmt).
 */
public class ParamNativeMethod {

    /**
     * True when the value names a public static String function of this class, in either form.
     */
    public static boolean isDynamicValueFunc(String value) {
        if (value == null || value.length() == 0) return false;
        try {
            String[] splits = value.split("_");
            Method method = value.contains("_") && splits.length == 2
                    ? ParamNativeMethod.class.getMethod(splits[0], String.class)
                    : ParamNativeMethod.class.getMethod(value);
            return Modifier.isStatic(method.getModifiers()) && method.getReturnType() == String.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * The client id kept by Settings; "" before Settings is ready or when none is stored.
     */
    public static String clientId() {
        Settings settings = Settings.getInstance();
        String id = settings != null ? settings.getClientId() : null;
        return id != null ? id : "";
    }
}
