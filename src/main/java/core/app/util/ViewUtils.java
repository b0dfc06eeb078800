/*
 * Static view and theme helpers: reading theme colors and attributes, looking up resources by
 * name, tinting a TextView's text and compound drawables, and reading the visible range of a
 * RecyclerView from either linear or staggered layout managers.
 */
package core.app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

public class ViewUtils {

	public static int getThemeColor(Context context, int attr) {
		// Returns 0 for a null context or an unresolved attribute; the TypedArray is recycled
		// because it is pooled.
		if (context == null) return 0;
		int[] attrs = new int[]{attr};
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
		int color = ta.getColor(0, 0);
		ta.recycle();
		return color;
	}

	public static int getResourceIdByName(Context context, String name, String defType) {
		if (context == null || name == null || defType == null) return 0;
		// getIdentifier gives 0 when no resource matches, and the same 0 is returned for any null
		// argument.
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	public static void setSelectableBackground(Context context, View view) {
		TypedValue outValue = new TypedValue();
		// resolveRefs is true so that outValue.resourceId holds the drawable behind the attribute.
		context.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
		view.setBackgroundResource(outValue.resourceId);
	}

	public static void tintCompoundDrawables(TextView textView, int color) {
		if (textView == null) return;
		textView.setTextColor(color);
		Drawable[] drawables = textView.getCompoundDrawables();
		if (drawables.length > 0) {
			for (int i = 0; i < drawables.length; i++) {
				Drawable dr = drawables[i];
				if (dr != null) {
					// Wrapping and then mutating gives this view its own drawable state, so the
					// tint does not reach other users of the same drawable.
					dr = DrawableCompat.wrap(dr);
					dr = dr.mutate();
					DrawableCompat.setTint(dr, color);
					drawables[i] = dr;
				}
			}
			// Set back, since wrap may return a new drawable that the view does not hold yet.
			textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
		}
	}

	public static int[] getVisiblePositions(RecyclerView listView) {
		// Both stay NO_POSITION when there is no layout manager or it is of another type.
		int[] result = new int[]{RecyclerView.NO_POSITION, RecyclerView.NO_POSITION};
		RecyclerView.LayoutManager lm = listView.getLayoutManager();

		if (lm instanceof LinearLayoutManager) {
			result[0] = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
			result[1] = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
		} else if (lm instanceof StaggeredGridLayoutManager) {
			int[] firsts = ((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions(null);
			if (firsts != null) {
				// The first visible position is taken from the first span's entry only.
				result[0] = firsts[0];
			}
			int[] positions = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
			if (positions != null && positions.length > 0) {
				// The last visible position is the largest value over all spans; it stays NO_POSITION
				// when every span reports a negative position.
				int pos = RecyclerView.NO_POSITION;

				for (int itemPosition : positions) {
					if (itemPosition > pos) {
						pos = itemPosition;
					}
				}

				result[1] = pos;
			}
		}

		return result;
	}
}
