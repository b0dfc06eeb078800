/*
 * Static helpers with no shared state: unit conversion, list and array lookups, HTML-to-text with
 * trimming, MD5 hex, query and color parsing, and package and activity checks. toFormattedText
 * relies on fromHtmlTrimmed and trimSequence, which share isWhitespaceOrNbsp. sendReport formats a
 * report and passes it to BaseActivity.shareText, so it obeys that screen's launch gate.
 */
package core.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.andatsoft.app.yougif.R;

import core.app.screen.BaseActivity;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.XMLReader;

public class CoreUtils {

	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static int indexOf(List<? extends Object> items, Object item) {
		// Compares with item.equals, so a null item is never found; the first matching position
		// wins.
		if (item == null) return -1;
		if (isNotEmpty(items)) {
			int index = 0;
			for (Object posItem : items) {
				if (item.equals(posItem)) return index;
				index++;
			}
		}
		return -1;
	}

	public static CharSequence toFormattedText(CharSequence textHtml) {
		if (TextUtils.isEmpty(textHtml)) return textHtml;
		CharSequence formattedText;
		// Strings are parsed as HTML; any other CharSequence is taken as already formatted and
		// only trimmed.
		if (textHtml instanceof String) {
			formattedText = fromHtmlTrimmed(textHtml.toString());
		} else {
			formattedText = CoreUtils.trimSequence(textHtml);
		}
		// If trimming or parsing gives null, as it does for an all-empty result, the input is
		// returned unchanged.
		if (formattedText == null) {
			formattedText = textHtml;
		} else if ("4.1".equals(Build.VERSION.RELEASE)
			|| "4.1.1".equals(Build.VERSION.RELEASE)) {
			// On these two releases the result is turned into a plain String, which drops all
			// spans.
			formattedText = formattedText.toString();
		}
		return formattedText;
	}

	public static String md5Hex(String text) {
		// Null or empty text gives the empty string instead of a digest.
		if (text == null || "".equals(text)) return "";
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes());
			StringBuilder result = new StringBuilder();
			for (byte b : bytes) {
				// OR-ing with 0x100 forces three hex digits and substring keeps the last two,
				// which preserves a leading zero: byte 0x0A gives "10a" and then "0a".
				result.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
			}
			return result.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}

	public static HashMap<String, String> getXmlAttributes(XMLReader xmlReader) {
		try {
			HashMap<String, String> results = new HashMap<>();

			// Reads private fields of the reader's current element by reflection; if any field is
			// missing, the catch below returns null.
			Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
			elementField.setAccessible(true);
			Object element = elementField.get(xmlReader);
			Field attsField = element.getClass().getDeclaredField("theAtts");
			attsField.setAccessible(true);
			Object atts = attsField.get(element);
			Field dataField = atts.getClass().getDeclaredField("data");
			dataField.setAccessible(true);
			String[] data = (String[]) dataField.get(atts);
			Field lengthField = atts.getClass().getDeclaredField("length");
			lengthField.setAccessible(true);
			int len = (Integer) lengthField.get(atts);

			for (int i = 0; i < len; i++) {
				// Each attribute takes five slots of the data array; slot 1 is used as the key and
				// slot 4 as the value.
				results.put(data[i * 5 + 1], data[i * 5 + 4]);
			}

			return results;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static void sendReport(Context context, String subject, String reportText) {
		if (TextUtils.isEmpty(reportText)) return;
		// Only a BaseActivity can send the report; with any other context nothing happens.
		if (context instanceof BaseActivity) {
			// The subject becomes "[app name] subject", or just "[app name]" when the subject is
			// empty.
			subject = String.format(TextUtils.isEmpty(subject) ? "[%1$s]"
				: "[%1$s] %2$s", context.getString(R.string.app_name), subject);
			reportText = String.format("%1$s\n\n%2$s\n%3$s", reportText,
				context.getString(R.string.sent_from_, context.getString(R.string.app_name)),
				((BaseActivity) context).getStoreUrl());
			((BaseActivity) context).shareText(subject, reportText);
		}
	}

	public static boolean isWhitespaceOrNbsp(char ch) {
		// Besides Character.isWhitespace, the character code 160 also counts as whitespace.
		return Character.isWhitespace(ch) || ch == 160;
	}

	public static boolean isActivityDead(Activity activity) {
		// isDestroyed needs API 17; on older versions finishing is the closest check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return activity.isDestroyed();
		} else {
			return activity.isFinishing();
		}
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		if (context == null) return false;
		boolean isInstalled = false;
		PackageManager pm = context.getPackageManager();

		try {
			// Installed means getPackageInfo succeeded; NameNotFoundException leaves the result
			// false.
			pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			//Nothing
		}

		return isInstalled;
	}

	/**
	 * Check if the list has any items
	 */
	public static boolean isNotEmpty(List<?> list) {
		return list != null && list.size() > 0;
	}

	public static boolean containsItem(Object[] items, Object item) {
		if (items == null || items.length < 1) return false;
		if (item == null) return false;

		for (Object posItem : items) {
			if (item.equals(posItem))
				return true;
		}
		return false;
	}

	public static int parseColorSafe(String colorHexa) {
		// Null, empty and unparseable strings all give black instead of throwing.
		if (colorHexa == null || colorHexa.length() <= 0) return Color.BLACK;
		try {
			return Color.parseColor(colorHexa);
		} catch (IllegalArgumentException e) {
			return Color.BLACK;
		}
	}

	public static CharSequence trimSequence(CharSequence seq) {
		int trimStart = 0;
		int trimEnd = seq.length();
		// An empty sequence gives null, which toFormattedText treats as "keep the original".
		if (trimEnd < 1) return null;

		while (trimStart < trimEnd && isWhitespaceOrNbsp(seq.charAt(trimStart))) trimStart++;
		while (trimEnd > trimStart && isWhitespaceOrNbsp(seq.charAt(trimEnd - 1))) trimEnd--;

		return seq.subSequence(trimStart, trimEnd);
	}

	public static Map<String, String> parseQueryString(String query) {
		if (TextUtils.isEmpty(query)) return null;
		Map<String, String> result = new HashMap<>();
		// Only items with exactly one '=' are kept, and later duplicates overwrite earlier ones:
		// "a=1&b&c=2=3&a=4" gives {a=4}; values are not URL-decoded.
		String[] items = query.split("&");
		if (items.length < 1) return null;
		for (String item : items) {
			if (item != null) {
				String[] param = item.split("=");
				if (param.length == 2) {
					result.put(param[0], param[1]);
				}
			}
		}
		return result;
	}

	public static boolean isBlank(CharSequence cs) {
		if (cs == null) return true;
		if (cs.length() == 0) return true;
		int strLen = cs.length();
		// Unlike trimSequence, this check uses Character.isWhitespace only.
		for (int i = 0; i < strLen; i++) {
			if (!Character.isWhitespace(cs.charAt(i))) return false;
		}
		return true;
	}

	public static SpannableStringBuilder fromHtmlTrimmed(String html) {
		if (html == null) return null;
		Spanned source = Html.fromHtml(html);
		if (source == null) return null;
		int length = source.length();
		if (length < 1) return null;
		int endRemoved = length;

		// Shortens a trailing whitespace run to its first character and leaves leading whitespace
		// alone: "ab\n\n" keeps "ab\n", while "ab" and a one-character text stay whole.
		while (--endRemoved >= 0) {
			int previous = endRemoved - 1;
			if (previous < 0) break;
			if (!isWhitespaceOrNbsp(source.charAt(endRemoved))
				|| !isWhitespaceOrNbsp(source.charAt(previous))) {
				break;
			}
		}

		// The SpannableStringBuilder keeps the spans produced by the HTML parse.
		return new SpannableStringBuilder(source.subSequence(0, endRemoved + 1));
	}
}
