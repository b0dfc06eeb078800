/*
 * Runs a search screen: a search field sends debounced text changes to a SearchFragment, which
 * fetches and shows the results. Each keystroke stores the text and restarts one delayed runnable
 * on the Handler, so only the text that stays put for getSearchDelay milliseconds reaches
 * SearchFragment.search. onAfterInit either finds the fragment again by its tag after recreation
 * or builds it through the router, with the intent's query merged into its arguments. It then
 * writes that query into the field and may lock the field.
 */
package core.app.screen.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andatsoft.app.yougif.R;

import core.app.screen.BaseActivity;
import core.app.screen.search.fragment.SearchFragment;

public class SearchActivity extends BaseActivity  {
    protected SearchView searchView;
    private SearchFragment searchFragment;

    /**
     * Created with the activity, so it posts to the looper of the thread that builds it;
     * scheduleSearch only ever posts pendingSearchRunnable here.
     */
    private Handler handler = new Handler();
    /**
     * Latest text typed, cleared once it has been searched; it stays set if the runnable skipped
     * it.
     */
    private String pendingQuery;
    // Runs the last typed query once the typing delay has passed
    private Runnable pendingSearchRunnable = new Runnable() {
        @Override
        public void run() {
            // Empty text is never sent, and nothing is sent while the fragment is not attached,
            // for example before the commit in onAfterInit has run.
            if (!TextUtils.isEmpty(pendingQuery) && searchFragment != null && searchFragment.isAdded()) {
                searchFragment.search(pendingQuery);
                pendingQuery = null;
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.news_activity_search;
    }

    @Override
    protected void onBindViews() {
        View back = findViewById(R.id.ib_back);

        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        searchView = (SearchView) findViewById(R.id.search_view);
        // Looks up the support SearchView's own inner text field by its id; the styling below is
        // skipped when it is not found.
        TextView searchTextView = (TextView) searchView.findViewById(R.id.search_src_text);

        if (searchTextView != null) {
            // This replaces any filters already on the field, so input is capped at
            // getMaxQueryLength characters, 50 here.
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(getMaxQueryLength());

            searchTextView.setFilters(FilterArray);
            searchTextView.setTextColor(Color.WHITE);
            // 0x80ffffff is white at about half opacity, so the hint reads dimmer than the white
            // query text.
            searchTextView.setHintTextColor(0x80ffffff);
        }

        searchView.setQueryHint(getString(R.string.search_hint));
        // Keeps the field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling, which with
                // searchable info set sends an ACTION_SEARCH intent that onNewIntent handles.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change, including clearing the field, restarts the delay.
                scheduleSearch(newText);
                return true;
            }
        });

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            // Null when no searchable configuration is found for this activity, in which case the
            // view is left without one.
            SearchableInfo info = searchManager.getSearchableInfo(getComponentName());

            if (info != null) {
                searchView.setSearchableInfo(info);
            }
        }
    }

    /**
     * Does nothing for null or empty text. The query is set without submitting. When editable is
     * false, the clear button loses its icon and both the button and the text field are disabled,
     * so the query can't be changed.
     */
    private void setQueryText(String text, boolean editable) {
        if (!TextUtils.isEmpty(text)) {
            searchView.setQuery(text, false);
            hideKeyboard();

            if (!editable) {
                ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
                if (closeButton != null) {
                    closeButton.setImageDrawable(null);
                    closeButton.setEnabled(false);
                }

                TextView searchText = (TextView) searchView.findViewById(R.id.search_src_text);
                if (searchText != null) {
                    searchText.setEnabled(false);
                }
            }
        }
    }

    public int getMaxQueryLength() {
        return 50;
    }

    // Restarts the delay on every change so only the last text is searched
    private void scheduleSearch(String newText) {
        pendingQuery = newText;
        // Passing null removes every pending callback on this handler. Example: typing "c", "ca",
        // "cat" less than 500 ms apart leaves one run, with "cat", 500 ms after the last key.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(pendingSearchRunnable, getSearchDelay());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The query is only put into the field. A changed text fires onQueryTextChange, so the
        // search still goes through the same delay.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);

            if (searchFragment != null) {
                searchView.setQuery(query, false);
            }
        }
    }

    @Override
    protected void onAfterInit(Bundle bundle) {
        super.onAfterInit(bundle);

        Intent intent = getIntent();
        String query = intent.getStringExtra("vn.ants.support.app.news.intent.data.search_query");

        // A non-null bundle means the activity is being recreated, and the fragment manager may
        // already hold the fragment under this tag.
        if (bundle != null) {
            searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("SearchFragment");
        }

        if (searchFragment == null) {
            searchFragment = createSearchFragment(intent.getExtras());
            Bundle pargs = new Bundle();
            // The query goes in first and the route's own arguments are added after it, so a route
            // argument with the same key replaces the query.
            pargs.putString("vn.ants.support.app.news.intent.data.search_query", query);

            Bundle fargs = searchFragment.getArguments();
            if (fargs != null) {
                pargs.putAll(fargs);
            }

            searchFragment.setArguments(pargs);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.layout_container, searchFragment, "SearchFragment");
            transaction.commit();
        }

        // The field stays editable unless the intent sets "editable" to false.
        setQueryText(query, intent.getBooleanExtra("editable", true));
    }

    /**
     * Override point; the default builds the fragment from the router's search route with the
     * intent's extras.
     */
    protected SearchFragment createSearchFragment(Bundle bundle) {
        return getRouter().getSearchRoute().createFragment(bundle);
    }

    /**
     * Typing delay in milliseconds before a query is searched.
     */
    public long getSearchDelay() {
        return 500;
    }
}
