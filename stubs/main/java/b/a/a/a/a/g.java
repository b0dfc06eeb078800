/*
 * Stand-in for an unknown outside helper. MainTabFragment calls g.a(tabLayout) on its TabLayout
 * right after inflating the tab bar; the library that shipped this obfuscated class is served by
 * no registry and the calling code doesn't show what it did. This stand-in leaves the tab layout
 * as it is.
 */
package b.a.a.a.a;

import android.support.design.widget.TabLayout;

public class g {

    private g() {
    }

    /**
     * Does nothing: the tab layout is left as it is.
     */
    public static void a(TabLayout tabLayout) {
    }
}
