/*
 * Reports the device's Android release string and model name straight from the platform Build
 * fields.
 */
package core.app.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {
    private static List<String> placeholderSerials = new ArrayList<>();

    static {
        placeholderSerials.add("000000000000");
    }

    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel(){
        return Build.MODEL;
    }
}
