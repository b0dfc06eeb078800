/*
 * Checks two rule sets against the fresh app that AppTestBase sets up: how FeedBuilder turns a
 * flat list of posts into feed rows, and how UrlParams appends parameters to a path or puts them
 * in place of tokens. The URL tests also compare against the client id that Settings stores,
 * including when the app config holds the client_id value.
 */
package core.app.feed;

import core.app.AppContainer;
import core.app.AppTestBase;
import core.app.data.base.IFlexItem;
import core.app.data.post.Post;
import core.app.data.post.PostGroup;
import core.app.settings.Settings;
import core.app.util.UrlParams;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedRulesTest extends AppTestBase {

    @Test
    public void cardLayoutCyclesTheCardRowsAndGroupsEverySeventhRow() throws Exception {
        // Ten posts that carry only an id are enough, because the rows depend on position and the
        // layout argument, not on post content.
        List<IFlexItem> posts = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            posts.add(Post.fromJson(new JSONObject().put("id", "p" + i)));
        }
        List<IFlexItem> rows = FeedBuilder.getInstance().build(posts, 1, null);

        // The expected rows for layout 1: six single rows hold posts 0 to 5, the group at index 6
        // holds posts 6 to 8, and the last row holds post 9, so ten posts give eight rows and the
        // cycle starts again at 22 after the group.
        int[] types = {22, 20, 21, 23, 24, 25, 26, 22};
        assertEquals(types.length, rows.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], rows.get(i).getViewType());
        }
        assertEquals(3, ((PostGroup) rows.get(6)).getCount());
        // Another layout value gives a different first row, so the cycle above belongs to layout 1
        // only.
        assertEquals(1052, FeedBuilder.getInstance().build(posts, 2, null).get(0).getViewType());
    }

    @Test
    public void configuredClientIdParamIsResolvedToTheStoredClientId() {
        // LinkedHashMap keeps insertion order, which the expected suffix depends on: category
        // first, then client_id.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("category", "funny");
        // The value is read from the first provider of the first nav item, so the test follows
        // whatever the config puts there; appendParamsWithDynamic must turn it into the stored id.
        params.put("client_id", AppContainer.getInstance().getConfig().navItems.get(0)
                .getProviders().get(0).getBundle("params").getString("client_id"));
        String url = UrlParams.appendParamsWithDynamic("api/posts?", params, null);

        String clientId = Settings.getInstance().getClientId();
        assertEquals(32, clientId.length());
        assertTrue(url, url.endsWith("category=funny&client_id=" + clientId));
    }

    @Test
    public void paramsJoinAnExistingQueryAndEachTokenIsReplacedAsText() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("page", "2");
        // "$1" and the backslash have special meaning in Java regex replacement strings, so this
        // value shows that values are inserted as plain text.
        params.put("q", "a$1\\b");
        // The path already has a query, so the new pairs follow an "&" and no second "?" is added.
        assertEquals("api/posts?x=1&page=2&q=a$1\\b", UrlParams.appendParams("api/posts?x=1", params));
        assertEquals("api/posts?x=1&page=2&q=a$1\\b", UrlParams.appendParamsWithDynamic("api/posts?x=1", params, null));

        // With prefix "pg", the key "page" matches the token {pgpage} and "q" matches {pgq}.
        assertEquals("api/2/a$1\\b", UrlParams.replaceMapTokens("api/{pgpage}/{pgq}", params, "pg"));
        String clientId = Settings.getInstance().getClientId();
        // The same token appears twice and both copies are replaced, even though params has no
        // clientId key.
        assertEquals("api/" + clientId + "/" + clientId,
                UrlParams.appendParamsWithDynamic("api/{nmclientId}/{nmclientId}", params, null));
    }
}
