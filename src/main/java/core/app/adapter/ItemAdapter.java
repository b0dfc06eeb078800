/*
 * Turns a list of IFlexItems into RecyclerView rows. getItemViewType reads each item's view type,
 * onCreateViewHolder looks that type up in a static registry to get the holder class and layout,
 * and onBindViewHolder hands the item to the holder. Listeners and the owner reach a holder only
 * when it is created, so they must be set before the list first lays out. The empty-state row and
 * the lazily made loading row are tracked by identity and are added or removed by
 * updateEmptyState, showLoading and hideLoading.
 */
package core.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andatsoft.app.yougif.R;

import core.app.adapter.holder.*;
import core.app.adapter.item.EmptyStateItem;
import core.app.adapter.item.PlaceholderItem;
import core.app.data.base.IFlexItem;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/**
 * Shows IFlexItems; each item's view type picks its holder class and layout from the registry.
 * Holders get the adapter's listeners, and an empty list shows the empty-state row.
 */
public class ItemAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Both maps are keyed by view type and are static, so every adapter instance shares the same
     * entries.
     */
    private static final SparseArray<Class<? extends BaseViewHolder>> HOLDERS = new SparseArray<>();
    private static final SparseIntArray LAYOUTS = new SparseIntArray();

    static {
        register(20, PostSmallViewHolder.class, R.layout.holder_post_small);
        register(21, PostSmallAltViewHolder.class, R.layout.holder_post_small);
        register(22, PostMediumViewHolder.class, R.layout.holder_post_medium);
        register(23, PostCompactViewHolder.class, R.layout.holder_post_compact);
        register(24, PostTextViewHolder.class, R.layout.holder_post_text);
        register(25, DescriptionViewHolder.class, R.layout.holder_description);
        register(26, FadeGroupViewHolder.class, R.layout.holder_fade_group);
        register(1050, GifPrimaryViewHolder.class, R.layout.holder_gif);
        register(1051, GifViewHolder.class, R.layout.holder_gif);
        register(1052, RandomBackgroundViewHolder.class, R.layout.holder_random_background);
        register(1055, ShareEnabledViewHolder.class, R.layout.holder_share);
        register(1056, GifSecondaryViewHolder.class, R.layout.holder_gif);
        register(1057, ShareViewHolder.class, R.layout.holder_share);
        register(1220, WebVideoViewHolder.class, R.layout.holder_web_video);
        register(1221, NoOpVideoViewHolder.class, R.layout.holder_no_op_video);
        register(1600, TextContentViewHolder.class, R.layout.holder_text_content);
        register(1610, ImageViewHolder.class, R.layout.holder_image);
        register(1701, ShimmerViewHolder.class, R.layout.holder_shimmer);
        register(1705, BannerDescViewHolder.class, R.layout.holder_desc);
        register(1710, SidebarDescViewHolder.class, R.layout.holder_desc);
        register(1750, TabToggleViewHolder.class, R.layout.holder_tab_toggle);
        register(1800, HeaderDescViewHolder.class, R.layout.holder_desc);
        register(1801, FooterDescViewHolder.class, R.layout.holder_desc);
        register(1802, DescViewHolder.class, R.layout.holder_desc);
        register(1804, FullSpanDescViewHolder.class, R.layout.holder_desc);
        register(1805, StaggeredDescViewHolder.class, R.layout.holder_staggered_desc);
        register(1806, ClickableViewHolder.class, R.layout.holder_plain);
        register(1807, PlainViewHolder.class, R.layout.holder_plain);
    }

    private final List<IFlexItem> items = new ArrayList<>();
    private BaseViewHolder.ItemClickListener clickListener;
    private BaseViewHolder.ItemTouchListener touchListener;
    private BaseViewHolder.ItemActionListener actionListener;
    private BaseViewHolder.ItemOwner owner;
    private EmptyStateItem emptyItem;
    private PlaceholderItem loadingItem;

    /**
     * Registering a view type that is already present overwrites both its holder class and its
     * layout. Several types may share one layout, as 1050, 1051 and 1056 share holder_gif.
     */
    public static void register(int viewType, Class<? extends BaseViewHolder> holderClass, int layoutRes) {
        HOLDERS.put(viewType, holderClass);
        LAYOUTS.put(viewType, layoutRes);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unregistered view type falls back to PlainViewHolder with holder_plain rather than
        // failing.
        Class<? extends BaseViewHolder> holderClass = HOLDERS.get(viewType, PlainViewHolder.class);
        View view = LayoutInflater.from(parent.getContext()).inflate(LAYOUTS.get(viewType, R.layout.holder_plain), parent, false);
        BaseViewHolder holder;
        try {
            try {
                // The public (ItemClickListener, View) constructor is tried first so that
                // clickable holders get the current click listener; only holders without it use
                // the View-only constructor. The listener is captured at creation, so changing it
                // later does not reach holders that already exist.
                Constructor<? extends BaseViewHolder> constructor = holderClass.getConstructor(BaseViewHolder.ItemClickListener.class, View.class);
                holder = constructor.newInstance(clickListener, view);
            } catch (NoSuchMethodException e) {
                holder = holderClass.getConstructor(View.class).newInstance(view);
            }
        } catch (Exception e) {
            // Any reflection failure, such as a non-public constructor or one that throws,
            // surfaces as an unchecked exception naming the holder class.
            throw new IllegalStateException("Cannot create " + holderClass.getName(), e);
        }
        // These are set once when a holder is made, not on each bind, so later calls to setOwner
        // or the listener setters only reach holders created after them.
        holder.setOwner(owner);
        holder.setTouchListener(touchListener);
        holder.setActionListener(actionListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setItem(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's view type comes from its item, so an item whose type changes needs a notify
        // before its row is rebuilt with the new holder.
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        holder.notifyAttached();
        holder.onShown();
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        holder.notifyDetached();
        // Detached rows get the same AdapterCallback event that raiseEvent(list, false) sends, so
        // a row scrolled off screen is treated like one on a paused screen.
        if (holder instanceof AdapterCallback) {
            ((AdapterCallback) holder).onEvent();
        }
    }

    /**
     * Raises the AdapterCallback event (a pause) on the rows shown in the list, or with start,
     * their ContentCallback.onStart.
     */
    public void raiseEvent(RecyclerView list, boolean start) {
        // Only children that are currently laid out are visited, so recycled rows and rows not yet
        // created get no event. With start, holders that implement only AdapterCallback get
        // nothing, and without start, holders that implement only ContentCallback get nothing.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (start && holder instanceof ContentCallback) {
                ((ContentCallback) holder).onStart();
            } else if (!start && holder instanceof AdapterCallback) {
                ((AdapterCallback) holder).onEvent();
            }
        }
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        holder.onRecycled();
    }

    public void setItemClickListener(BaseViewHolder.ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItemTouchListener(BaseViewHolder.ItemTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setActionListener(BaseViewHolder.ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setOwner(BaseViewHolder.ItemOwner owner) {
        this.owner = owner;
    }

    public List<IFlexItem> getItems() {
        // This returns the live list, and changes made through it are not notified to the
        // RecyclerView.
        return items;
    }

    public void setItems(List<? extends IFlexItem> newItems) {
        // The contents are copied into the adapter's own list, so the caller's list may change
        // afterwards; a null list just clears the adapter.
        items.clear();
        if (newItems != null) items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void addItems(List<? extends IFlexItem> newItems) {
        if (newItems == null || newItems.isEmpty()) return;
        // The start is captured before addAll: with 5 rows and 3 new ones, rows 5 to 7 are
        // reported as inserted.
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public void addItem(IFlexItem item) {
        addItem(items.size(), item);
    }

    public void addItem(int position, IFlexItem item) {
        // ArrayList.add throws for a position outside 0..size, unlike getItem and removeItem,
        // which ignore bad positions.
        items.add(position, item);
        notifyItemInserted(position);
    }

    public IFlexItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void removeItem(int position) {
        // Out-of-range positions, including -1 from indexOf, are ignored, and hideLoading relies
        // on this when no loading row is shown.
        if (position < 0 || position >= items.size()) return;
        items.remove(position);
        notifyItemRemoved(position);
    }

    public int indexOf(IFlexItem item) {
        // The match uses equals, so for LinkItems another item with the same link matches, and the
        // index of the first such row is returned.
        return items.indexOf(item);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Puts items back at the positions they were taken from, lowest position first.
     */
    public void restoreItems(SortedMap<Integer, ? extends IFlexItem> restored) {
        // The empty-state row is taken out first so it does not shift the restored positions; it
        // is not put back here.
        items.remove(emptyItem);
        for (Map.Entry<Integer, ? extends IFlexItem> entry : restored.entrySet()) {
            // Keys are visited in ascending order, so each insertion sees the earlier ones already
            // in place, and a key past the end goes to the end. With [A, B] and {0: X, 3: Y}, X at
            // 0 gives [X, A, B], then Y at min(3, 3) gives [X, A, B, Y].
            items.add(Math.min(entry.getKey(), items.size()), entry.getValue());
        }
        notifyDataSetChanged();
    }

    public <T extends IFlexItem> List<T> getItemsByType(Class<? extends T> type) {
        List<T> result = new ArrayList<>();
        for (IFlexItem item : items) {
            // isInstance also matches subclasses, so asking for LinkItem.class also returns
            // VideoItems.
            if (type.isInstance(item)) result.add((T) item);
        }
        return result;
    }

    public List<IFlexItem> getItemsByType(int viewType) {
        List<IFlexItem> result = new ArrayList<>();
        for (IFlexItem item : items) {
            // This matches the exact view type, not the class.
            if (item.getViewType() == viewType) result.add(item);
        }
        return result;
    }

    public int countItems(Class type) {
        return getItemsByType((Class<? extends IFlexItem>) type).size();
    }

    public int countItemsByType(int viewType) {
        return getItemsByType(viewType).size();
    }

    public void setEmptyItem(EmptyStateItem emptyItem) {
        this.emptyItem = emptyItem;
    }

    /**
     * True when no row but the empty-state and loading rows is left.
     */
    public boolean isEmpty() {
        for (IFlexItem item : items) {
            // Items are compared by identity, and any row other than this adapter's own empty or
            // loading row counts as content, so a list holding only the loading row is still
            // empty.
            if (item != emptyItem && item != loadingItem) return false;
        }
        return true;
    }

    /**
     * Shows the empty-state row when the list has no content, and removes it when it has.
     */
    public void updateEmptyState() {
        // With no empty-state item set, nothing is ever added, and an empty row already present is
        // removed once any content row exists. Because the loading row is not content, an empty
        // list shows the empty row beside it.
        int index = items.indexOf(emptyItem);
        if (isEmpty() && index < 0 && emptyItem != null) {
            addItem(emptyItem);
        } else if (!isEmpty() && index >= 0) {
            removeItem(index);
        }
    }

    public void showLoading(CharSequence text) {
        if (loadingItem == null) {
            // The row is made once and reused, so calling showLoading twice keeps a single loading
            // row. View type 1804 is registered to FullSpanDescViewHolder with holder_desc.
            loadingItem = new PlaceholderItem(1804);
        }
        // The text is updated even when the row is already shown, but no change is notified here,
        // so the new text appears only when the row is bound again.
        loadingItem.setDesc(text == null ? null : text.toString());
        if (!items.contains(loadingItem)) addItem(loadingItem);
    }

    public void hideLoading() {
        // When no loading row is shown, indexOf gives -1 and removeItem ignores it.
        removeItem(items.indexOf(loadingItem));
    }
}
