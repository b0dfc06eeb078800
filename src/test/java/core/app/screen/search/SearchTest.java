/*
 * Robolectric tests of the search screen against the test server: typing a query, letting the main
 * looper run 500 ms, then checking the status line, the results adapter and how many /api/search
 * requests were made. openSearch reaches the screen through the home search button, and one test
 * opens it with a fixed, non-editable query. The search field is set by openSearch or directly by
 * a test, and type, status and results all read it, so it must be set first.
 */
package core.app.screen.search;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

import core.app.AppTestBase;
import core.app.adapter.ItemAdapter;
import core.app.data.post.Post;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class SearchTest extends AppTestBase {
    /**
     * Set by openSearch or assigned directly in a test; type, status and results read it and fail
     * with a NullPointerException before that.
     */
    private SearchActivity search;

    /**
     * Opens search the way the home search button does.
     */
    private SearchActivity openSearch() throws Exception {
        // The intent started by the home button is passed to start, so SearchActivity gets the
        // same extras as in the app.
        Activity home = startLauncher();
        home.findViewById(R.id.ib_search).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        search = start(SearchActivity.class, intent);
        return search;
    }

    /**
     * Sets the query without submitting it, then moves the main looper clock on by 500 ms so that
     * delayed work queued by the text change gets to run.
     */
    private void type(String text) {
        ((SearchView) search.findViewById(R.id.search_view)).setQuery(text, false);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private TextView status() {
        return search.findViewById(R.id.tv_status);
    }

    private ItemAdapter results() {
        return (ItemAdapter) ((RecyclerView) search.findViewById(R.id.recycler_view)).getAdapter();
    }

    @Test
    public void typedKeywordIsSearchedAfterTheDelayAndCounted() throws Exception {
        openSearch();
        // Typed in upper case; the status must quote "CAT" as typed and report 3 results, and the
        // first result has view type 1050.
        type("CAT");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results().countItems(Post.class) == 3;
            }
        });
        assertEquals("Showing 3 results for \"CAT\"", status().getText().toString());
        assertEquals(View.VISIBLE, status().getVisibility());
        assertEquals(1050, results().getItem(0).getViewType());

        // "cat " differs from "CAT" only in case and a trailing space; the request count must not
        // change, so such a query does not trigger a new search.
        int requests = server.requestCount("/api/search");
        type("cat ");
        settle();
        assertEquals(requests, server.requestCount("/api/search"));
    }

    @Test
    public void keywordsNamingMethodsAreSearchedAsWords() throws Exception {
        openSearch();
        // Each keyword must yield the singular "Showing 1 result" status; the title check after
        // the loop applies to the last keyword's result.
        for (final String word : new String[]{"wait", "clientId"}) {
            type(word);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return status().getText().toString().equals("Showing 1 result for \"" + word + "\"");
                }
            });
        }
        assertEquals("Office chair race", results().<Post>getItemsByType(Post.class).get(0).getTitle());
    }

    @Test
    public void keywordWithoutMatchesSaysSo() throws Exception {
        openSearch();
        type("xyz");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The no-match status is msg_search_no_result formatted with the keyword, and the
                // list holds no posts.
                return status().getText().toString().equals(search.getString(R.string.msg_search_no_result, "xyz"));
            }
        });
        assertEquals(0, results().countItems(Post.class));
    }

    @Test
    public void emptyQueryShowsNoResultsAndInputIsCapped() throws Exception {
        // The count is taken before opening, so the assertion proves an empty query sends no
        // search; the status stays GONE.
        int searches = server.requestCount("/api/search");
        openSearch();
        assertEquals(View.GONE, status().getVisibility());
        assertEquals(searches, server.requestCount("/api/search"));

        TextView field = search.findViewById(R.id.search_src_text);
        // 61 characters are set and 50 kept, so the field caps input at 50.
        field.setText("0123456789012345678901234567890123456789012345678901234567890");
        assertEquals(50, field.getText().length());
    }

    @Test
    public void queryFromAStaggeredTileIsShownNotEditableAndSearched() throws Exception {
        // openSearch with false must lead to a search field showing "dog on" that is disabled,
        // with exactly one result after the 500 ms delay.
        Activity home = startLauncher();
        ((core.app.screen.BaseActivity) home).openSearch("dog on", false);
        search = start(SearchActivity.class, shadowOf(home).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results().countItems(Post.class) == 1;
            }
        });
        TextView field = search.findViewById(R.id.search_src_text);
        assertEquals("dog on", field.getText().toString());
        assertTrue(!field.isEnabled());
        assertEquals("Dog on a skateboard", results().<Post>getItemsByType(Post.class).get(0).getTitle());
    }
}
