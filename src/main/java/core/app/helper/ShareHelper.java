package core.app.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the apps that can share plain text.
 */
public class ShareHelper {

    /**
     * The installed activities that take ACTION_SEND with text/plain, in the order the package
     * manager gives them, this app's own excluded. Ids are their positions in the list. A null
     * context gives an empty list.
     */
    public static List<ShareTarget> getShareTargets(Context context) {
        List<ShareTarget> targets = new ArrayList<>();
        if (context == null) {
            return targets;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        if (infos == null) {
            return targets;
        }

        for (ResolveInfo info : infos) {
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo == null || context.getPackageName().equals(activityInfo.packageName)) {
                continue;
            }

            CharSequence label = info.loadLabel(pm);
            targets.add(new ShareTarget(targets.size(), label != null ? label.toString() : "",
                    activityInfo.packageName, activityInfo.name, 0));
        }

        return targets;
    }

    /**
     * An app to share to: its package and, when known, the activity that receives the share. The
     * name is the label shown for it (may be empty) and iconRes a drawable shown when the app's
     * own icon can't be had (0 for none).
     */
    public static class ShareTarget {
        private int id;
        private String name;
        private String packageName;
        private String activityName;
        private int iconRes;

        public ShareTarget(int id, String name, String packageName, int iconRes) {
            this(id, name, packageName, null, iconRes);
        }

        public ShareTarget(int id, String name, String packageName, String activityName, int iconRes) {
            this.id = id;
            this.name = name;
            this.packageName = packageName;
            this.activityName = activityName;
            this.iconRes = iconRes;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPackageName() {
            return packageName;
        }

        /**
         * Null when the target is a package only.
         */
        public String getActivityName() {
            return activityName;
        }

        public int getIconRes() {
            return iconRes;
        }
    }
}
