package core.app.color;

import android.graphics.Color;

/**
 * A fixed, small palette of background colours, picked by adapter position so neighbouring rows
 * differ. Any position maps to a colour, including -1 (NO_POSITION).
 */
public class PaletteColors {
    private static final int[] COLORS = new int[]{
            Color.parseColor("#EF5350"),
            Color.parseColor("#AB47BC"),
            Color.parseColor("#5C6BC0"),
            Color.parseColor("#29B6F6"),
            Color.parseColor("#26A69A"),
            Color.parseColor("#9CCC65"),
            Color.parseColor("#FFCA28"),
            Color.parseColor("#FF7043")
    };

    private static PaletteColors instance;

    private PaletteColors() {
    }

    public static synchronized PaletteColors getInstance() {
        if (instance == null) {
            instance = new PaletteColors();
        }

        return instance;
    }

    /**
     * Position modulo the palette size; a negative position wraps round to a valid index.
     */
    public int getColor(int position) {
        int index = position % COLORS.length;
        if (index < 0) {
            index += COLORS.length;
        }

        return COLORS[index];
    }
}
