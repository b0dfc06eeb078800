package core.app.repository;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import core.app.adapter.item.LinkItem;
import core.app.adapter.item.TextItem;
import core.app.adapter.item.VideoItem;
import core.app.data.base.IFlexItem;
import core.app.data.post.DetailPostData;
import core.app.data.post.Post;
import core.app.screen.BaseFragment;
import core.app.screen.detail.content.DetailPagerFragment;
import core.app.screen.detail.content.PostDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the detail screen's pages and rows from posts and their details.
 */
public class DataRepository {
    public DataRepository() {
    }

    /**
     * The page reads its post back from the pager's posts by the "index" argument.
     */
    public BaseFragment createDetailPage(DetailPagerFragment pager, int index, Post post) {
        PostDetailFragment fragment = new PostDetailFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The html text (1600), the video (1220) when there is one, then the images (1610).
     */
    public List<? extends IFlexItem> buildDetailItems(DetailPostData data) {
        List<IFlexItem> items = new ArrayList<>();
        if (data == null) {
            return items;
        }

        if (!TextUtils.isEmpty(data.getContent())) {
            TextItem textItem = new TextItem();
            textItem.setText(data.getContent());
            items.add(textItem);
        }

        if (!TextUtils.isEmpty(data.getVideo())) {
            VideoItem videoItem = new VideoItem();
            videoItem.setLink(data.getVideo());
            videoItem.setDesc(data.getDetailPost() == null ? null : data.getDetailPost().getTitle());
            items.add(videoItem);
        }

        if (data.getImages() != null) {
            for (String[] image : data.getImages()) {
                if (image == null || image.length == 0 || TextUtils.isEmpty(image[0])) {
                    continue;
                }
                LinkItem linkItem = new LinkItem();
                linkItem.setLink(image[0]);
                linkItem.setDesc(image.length > 1 ? image[1] : null);
                items.add(linkItem);
            }
        }

        return items;
    }

    /**
     * extraItems (or, when empty, the detail's own items), led by the post's default rows unless
     * they already hold its GIF row.
     */
    public List<? extends IFlexItem> buildPostItems(PostDetailFragment fragment, DetailPostData data, List<IFlexItem> extraItems,
                                                           boolean isAppending, boolean doCacheCheck) {
        List<IFlexItem> items = new ArrayList<>();
        if (extraItems != null && !extraItems.isEmpty()) {
            items.addAll(extraItems);
        } else {
            items.addAll(buildDetailItems(data));
        }

        for (IFlexItem item : items) {
            if (item.getViewType() == 1051) {
                return items;
            }
        }

        Post post = data != null && data.getDetailPost() != null ? data.getDetailPost() : fragment.getPostArgument();
        items.addAll(0, buildDefaultItems(fragment.getContext(), post, false));
        return items;
    }

    /**
     * Never null: the post's description (or title) as text and its GIF as a 1051 row. The row is
     * a copy, so the feed's own post keeps its view type. force is kept for callers; both ways the
     * same rows are built.
     */
    public List<? extends IFlexItem> buildDefaultItems(Context context, Post post, boolean force) {
        List<IFlexItem> items = new ArrayList<>();
        if (post == null) {
            return items;
        }

        String text = !TextUtils.isEmpty(post.getDesc()) ? post.getDesc() : post.getTitle();
        if (!TextUtils.isEmpty(text)) {
            TextItem textItem = new TextItem();
            textItem.setText(text);
            items.add(textItem);
        }

        if (post.getGifItem() != null) {
            Post gifRow;
            try {
                gifRow = Post.fromJson(post.toJson());
            } catch (Exception e) {
                gifRow = post;
            }
            gifRow.setViewType(1051);
            items.add(gifRow);
        }

        return items;
    }

    /**
     * The repository handles no links itself; the page opens them.
     */
    public boolean handleLink(Context context, String url) {
        return false;
    }

    public boolean isDetailCacheEnabled() {
        return true;
    }
}
