/*
 * Binds each share target to a row, reusing a recycled row when the list supplies one and
 * resolving each icon through the PackageManager at bind time.
 */
package core.app.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

import core.app.helper.ShareHelper;

import java.util.List;

/**
 * Rows of share targets: each shows the target's label (tv_title) and icon (iv_icon). The icon is
 * the installed app's own, else the target's iconRes.
 */
public class ShareListAdapter extends ArrayAdapter<ShareHelper.ShareTarget> {
    private final int resource;
    private final LayoutInflater inflater;

    public ShareListAdapter(Context context, int resource, List<ShareHelper.ShareTarget> targets) {
        super(context, resource, targets);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
        ShareHelper.ShareTarget target = getItem(position);
        // A null target returns the row unchanged, so a recycled row keeps the previous target's
        // text and icon.
        if (target == null) {
            return view;
        }

        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        // Layouts without tv_title or iv_icon are allowed, and the missing view is simply skipped.
        if (titleView != null) {
            titleView.setText(target.getName());
        }

        ImageView iconView = (ImageView) view.findViewById(R.id.iv_icon);
        if (iconView != null) {
            Drawable icon = loadIcon(target);
            if (icon != null) {
                iconView.setImageDrawable(icon);
            } else if (target.getIconRes() > 0) {
                iconView.setImageResource(target.getIconRes());
            } else {
                // The icon is cleared explicitly so that a recycled row does not keep the icon of
                // the target it showed before.
                iconView.setImageDrawable(null);
            }
        }

        return view;
    }

    /**
     * The activity's icon when the target names one, else the app's; null when not installed.
     */
    private Drawable loadIcon(ShareHelper.ShareTarget target) {
        if (TextUtils.isEmpty(target.getPackageName())) {
            return null;
        }

        PackageManager pm = getContext().getPackageManager();
        try {
            // A named activity gives that activity's own icon, which may differ from the app's. A
            // package not found on the device throws NameNotFoundException, which yields null and
            // so falls back to iconRes.
            if (!TextUtils.isEmpty(target.getActivityName())) {
                return pm.getActivityIcon(new ComponentName(target.getPackageName(), target.getActivityName()));
            }
            return pm.getApplicationIcon(target.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
