package core.app.helper;

import android.graphics.Typeface;

/**
 * Maps the font type kept in Settings (14 by default; the settings screen cycles 14 to 17) to a
 * system typeface. Unknown types get the default typeface.
 */
public class FontManager {
    public static final int FONT_DEFAULT = 14;
    public static final int FONT_SERIF = 15;
    public static final int FONT_SANS_SERIF = 16;
    public static final int FONT_MONOSPACE = 17;

    private static FontManager instance;

    private FontManager() {
    }

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }

        return instance;
    }

    public Typeface getTypeface(int fontType) {
        switch (fontType) {
            case FONT_SERIF:
                return Typeface.SERIF;
            case FONT_SANS_SERIF:
                return Typeface.SANS_SERIF;
            case FONT_MONOSPACE:
                return Typeface.MONOSPACE;
            case FONT_DEFAULT:
            default:
                return Typeface.DEFAULT;
        }
    }
}
