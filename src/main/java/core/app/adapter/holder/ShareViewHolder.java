/*
 * Full-width row for a GIF post that adds a download button, a more button and a strip of one-tap
 * share buttons for messaging and social apps. On each bind, it forces full span in a staggered
 * grid and shows the download button only for a GIF that is not yet downloaded. It then rebuilds
 * the share strip from the installed apps in SHARE_TARGETS, capped by screen width. A share button
 * tags itself with its package name and opens that app with the GIF's URL. It then passes the
 * click to the parent class's onClick. Download and more taps go through this class's onClick,
 * which notifies the parent first and then handles the more button.
 */
package core.app.adapter.holder;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.andatsoft.app.yougif.R;

import core.app.adapter.item.GifItem;
import core.app.data.base.IFlexItem;
import core.app.data.post.Post;
import core.app.helper.ShareHelper;
import core.app.util.CoreUtils;
import core.app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareViewHolder extends GifViewHolder {

    /**
     * Order sets priority: getShareApps takes installed apps in this order until the width limit
     * is reached, so later entries drop off first on narrow screens.
     */
    private static final ShareHelper.ShareTarget[] SHARE_TARGETS = new ShareHelper.ShareTarget[]{
            new ShareHelper.ShareTarget(0, "", "com.zing.zalo", R.drawable.ic_zalo),
            new ShareHelper.ShareTarget(0, "", "com.facebook.orca", R.drawable
                    .ic_messenger_grey_24dp),
            new ShareHelper.ShareTarget(0, "", "com.facebook.katana", R.drawable
                    .ic_facebook_grey_24dp),
            new ShareHelper.ShareTarget(0, "", "com.instagram.android", R.drawable
                    .ic_instagram_grey_24dp),
            new ShareHelper.ShareTarget(0, "", "com.skype.raider", R.drawable.ic_skype_grey_24dp),
            new ShareHelper.ShareTarget(0, "", "com.whatsapp", R.drawable.ic_whatsapp_grey_24dp),
            new ShareHelper.ShareTarget(0, "", "com.twitter.android", R.drawable
                    .ic_twitter_grey_24dp),
            new ShareHelper.ShareTarget(0, "", "com.pinterest", R.drawable.ic_pinterest_grey_24dp)
    };

    private ImageButton downloadButton;
    private ImageButton shareMoreButton;
    private LinearLayout shareLayout;

    public ShareViewHolder(
            ItemClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    private View createShareButton(final ShareHelper.ShareTarget target) {
        ImageButton button = new ImageButton(getContext());
        // Each button is 48dp wide; getShareApps uses the same width to work out how many fit.
        int width = (int) CoreUtils.dpToPx(getContext(), 48f);
        button.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams
                .MATCH_PARENT));
        ViewUtils.setSelectableBackground(getContext(), button);
        button.setImageResource(target.getIconRes());

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag carries the target's package name, so the click listener can tell which
                // app was chosen.
                v.setTag(target.getPackageName());
                GifItem.GifInfo gifInfo =
                        findGifInfo(((Post) getItem()));
                if (gifInfo != null) {
                    shareTo(target.getPackageName(), gifInfo.url);
                }
                // This calls the parent class's onClick directly and skips this class's override,
                // so share taps never reach the ib_share_more branch.
                ShareViewHolder.super.onClick(v);
            }
        });

        return button;
    }

    /**
     * Twitter and Pinterest get a VIEW intent on a web share URL; every other package gets a
     * plain-text ACTION_SEND carrying the URL. A null package is ignored.
     */
    private void shareTo(String packageName, String content) {
        if (packageName == null) {
            return;
        }

        Intent intent;
        switch (packageName) {
            case "com.twitter.android":
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(String.format(
                                "https://twitter.com/intent/tweet?url=%s", content)));
                break;
            case "com.pinterest":
                intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(String.format(
                                "https://www.pinterest.com/pin/create/button/?url=%s&media=%s&description=%s",
                                content, content, "")));
                break;
            default:
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
                break;
        }

        // This limits the intent to that one app. If the app cannot handle it, resolveActivity
        // returns null and nothing starts, rather than startActivity throwing.
        intent.setPackage(packageName);
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(intent);
        }
    }

    /**
     * Makes the row span every column when the list uses a StaggeredGridLayoutManager; other
     * layout managers are left alone.
     */
    private void setFullSpan() {
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
        }
    }

    private List<ShareHelper.ShareTarget> getShareApps() {
        List<ShareHelper.ShareTarget> shareTargets = new ArrayList<>();
        int addedCount = 0;
        for (ShareHelper.ShareTarget target : SHARE_TARGETS) {
            // The limit is screen width divided by 48dp, minus 2 slots. Example: 1080px at density
            // 3 gives 1080 / 144 = 7, so 5 buttons at most. A limit of 0 or less adds none.
            if (addedCount >= getContext().getResources().getDisplayMetrics
                    ().widthPixels / ((int) CoreUtils.dpToPx(getContext(), 48f)) - 2) {
                break;
            }
            // Apps that are not installed are skipped and do not count toward the limit.
            if (CoreUtils.isPackageInstalled(getContext(), target.getPackageName())) {
                shareTargets.add(target);
                addedCount++;
            }
        }

        return shareTargets;
    }

    private void refreshShareButtons() {
        // Clears first, because holders are reused and the strip would otherwise keep the previous
        // bind's buttons.
        shareLayout.removeAllViews();
        List<ShareHelper.ShareTarget> shareTargets = getShareApps();
        if (!CoreUtils.isNotEmpty(shareTargets)) {
            return;
        }
        View shareButton;
        for (ShareHelper.ShareTarget target : shareTargets) {
            shareButton = createShareButton(target);
            if (shareButton != null) {
                shareLayout.addView(shareButton);
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        downloadButton = findView(R.id.ib_download);
        shareMoreButton = findView(R.id.ib_share_more);
        shareLayout = findView(R.id.lo_share);
        // Both buttons route to this holder's onClick, which calls the click listener before
        // handling share-more.
        downloadButton.setOnClickListener(this);
        shareMoreButton.setOnClickListener(this);
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        if (item instanceof Post) {
            setFullSpan();

            GifItem.GifInfo gifInfo =
                    findGifInfo(((Post) item));
            // The button is shown only when GIF info exists and its downloaded flag is false;
            // missing info hides it.
            downloadButton.setVisibility(gifInfo != null && !gifInfo.downloaded ? View.VISIBLE :
                    View.GONE);

            refreshShareButtons();
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is notified before the checks, so it hears every click even when there is
        // no GIF info or URL.
        super.onClick(v);

        GifItem.GifInfo gifInfo =
                findGifInfo(((Post) getItem()));
        if (gifInfo == null) {
            return;
        }
        String link = gifInfo.url;
        if (link == null) {
            return;
        }

        // Only the more button is handled here; download taps reach the listener alone, through
        // the super call.
        switch (v.getId()) {
            case R.id.ib_share_more:
                CoreUtils.sendReport(getContext(), null, link);
                break;
        }
    }
}
