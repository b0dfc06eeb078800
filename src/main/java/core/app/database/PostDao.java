package core.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import core.app.data.post.DetailPostData;
import core.app.data.post.Post;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of posts, one row per (post_id, post_type). post_type 1 is a saved post (with its
 * loaded detail, for reading offline), 10 a recent one, 0 a row that is only a bookmark (its
 * bookmarked flag). Bookmarks use key "post" and item type Post. Category "0" means every
 * category.
 */
public class PostDao {
    private static final int TYPE_BOOKMARK = 0;
    private static final int TYPE_SAVED = 1;

    private static final String TAG = "PostDao";
    private static final String TABLE = "posts";
    private static final String BOOKMARK_KEY = "post";
    private static final String ALL_CATEGORIES = "0";
    private static final String BOOKMARKED_IDS =
            "SELECT post_id FROM posts WHERE post_type = 0 AND bookmarked = 1";

    private final SQLiteOpenHelper helper;

    PostDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS posts (_id INTEGER PRIMARY KEY AUTOINCREMENT, post_id TEXT NOT NULL, "
                + "key TEXT, item_type TEXT, post_type INTEGER NOT NULL, category_id TEXT, "
                + "bookmarked INTEGER NOT NULL DEFAULT 0, json TEXT, detail TEXT, updated_at INTEGER, "
                + "UNIQUE(post_id, post_type))");
    }

    static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS posts");
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    public boolean isBookmarked(String id) {
        if (id == null) return false;
        return DatabaseUtils.queryNumEntries(db(), TABLE, "post_id = ? AND post_type = ? AND bookmarked = 1",
                new String[]{id, String.valueOf(TYPE_BOOKMARK)}) > 0;
    }

    /**
     * Bookmarking writes the post's bookmark row; unbookmarking removes it. True when the post
     * ends in the asked state without a database error.
     */
    public boolean setBookmarked(Post post, boolean bookmarked) {
        if (post == null || post.getId() == null) return false;
        try {
            if (bookmarked) {
                return write(post, BOOKMARK_KEY, Post.class, TYPE_BOOKMARK, true);
            }
            removeBookmark(post.getId());
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "setBookmarked failed", e);
            return false;
        }
    }

    public int removeBookmark(String id) {
        if (id == null) return 0;
        return db().delete(TABLE, "post_id = ? AND post_type = ?", new String[]{id, String.valueOf(TYPE_BOOKMARK)});
    }

    public int removeAllBookmarks() {
        return db().delete(TABLE, "post_type = ? AND bookmarked = 1", new String[]{String.valueOf(TYPE_BOOKMARK)});
    }

    /**
     * Bookmarked posts of that key and item type, newest first.
     */
    public List<Post> getBookmarks(String key, Class itemType) {
        return query("post_type = ? AND bookmarked = 1", new String[]{String.valueOf(TYPE_BOOKMARK)}, key, itemType, null);
    }

    /**
     * Posts of that post type (1 saved, 10 recent), key, item type and category, newest first.
     */
    public List<Post> getSavedPosts(String key, String categoryId, Class itemType, int postType) {
        return query("post_type = ?", new String[]{String.valueOf(postType)}, key, itemType, categoryId);
    }

    /**
     * Number of saved (type 1) posts of the category.
     */
    public int countSavedPosts(String categoryId) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(TYPE_SAVED));
        String where = "post_type = ?" + categoryClause(categoryId, args);
        return (int) DatabaseUtils.queryNumEntries(db(), TABLE, where, args.toArray(new String[0]));
    }

    public int removeSavedPost(String id, int postType) {
        if (id == null) return 0;
        return db().delete(TABLE, "post_id = ? AND post_type = ?", new String[]{id, String.valueOf(postType)});
    }

    /**
     * Removes every post of the type in the category; with keepBookmarks the rows of bookmarked
     * posts stay. Returns how many rows were removed.
     */
    public int removeAllSavedPosts(boolean keepBookmarks, String categoryId, int postType) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(postType));
        String where = "post_type = ?" + categoryClause(categoryId, args);
        if (keepBookmarks) {
            where += " AND post_id NOT IN (" + BOOKMARKED_IDS + ")";
        }
        return db().delete(TABLE, where, args.toArray(new String[0]));
    }

    /**
     * Records the post as recent (10) or saved (1): inserts its row, or updates the one with the
     * same post id and type. True when written.
     */
    public boolean savePost(Post post, String key, int postType) {
        if (post == null || post.getId() == null) return false;
        try {
            return write(post, key, Post.class, postType, false);
        } catch (SQLException e) {
            Log.e(TAG, "savePost failed", e);
            return false;
        }
    }

    /**
     * Keeps the loaded detail with the post's saved (type 1) row. True when that row was updated.
     */
    public boolean saveDetail(String id, DetailPostData data) {
        if (id == null || data == null) return false;
        try {
            ContentValues values = new ContentValues();
            values.put("detail", data.toJson().toString());
            String[] args = new String[]{id, String.valueOf(TYPE_SAVED)};
            return db().update(TABLE, values, "post_id = ? AND post_type = ?", args) > 0;
        } catch (JSONException | SQLException e) {
            Log.e(TAG, "saveDetail failed", e);
            return false;
        }
    }

    /**
     * The detail kept with the saved post, or null.
     */
    public DetailPostData getDetail(String id) {
        if (id == null) return null;
        String[] args = new String[]{id, String.valueOf(TYPE_SAVED)};
        Cursor cursor = db().query(TABLE, new String[]{"detail"}, "post_id = ? AND post_type = ? AND detail IS NOT NULL",
                args, null, null, null);
        try {
            return cursor.moveToFirst() ? DetailPostData.fromJson(new JSONObject(cursor.getString(0))) : null;
        } catch (JSONException e) {
            Log.e(TAG, "bad stored detail", e);
            return null;
        } finally {
            cursor.close();
        }
    }

    private boolean write(Post post, String key, Class itemType, int postType, boolean bookmarked) {
        String json;
        try {
            json = post.toJson().toString();
        } catch (JSONException e) {
            Log.e(TAG, "cannot write post " + post.getId(), e);
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("item_type", itemType.getName());
        values.put("category_id", post.getCategoryId());
        values.put("bookmarked", bookmarked ? 1 : 0);
        values.put("json", json);
        values.put("updated_at", System.currentTimeMillis());
        String[] args = new String[]{post.getId(), String.valueOf(postType)};
        SQLiteDatabase db = db();
        if (db.update(TABLE, values, "post_id = ? AND post_type = ?", args) > 0) {
            return true;
        }
        values.put("post_id", post.getId());
        values.put("post_type", postType);
        return db.insert(TABLE, null, values) != -1;
    }

    /**
     * A null key or item type, and category "0" or null, do not filter.
     */
    private List<Post> query(String where, String[] whereArgs, String key, Class itemType, String categoryId) {
        List<String> args = new ArrayList<>();
        for (String arg : whereArgs) {
            args.add(arg);
        }
        if (key != null) {
            where += " AND key = ?";
            args.add(key);
        }
        if (itemType != null) {
            where += " AND item_type = ?";
            args.add(itemType.getName());
        }
        where += categoryClause(categoryId, args);

        List<Post> posts = new ArrayList<>();
        Cursor cursor = db().query(TABLE, new String[]{"json"}, where, args.toArray(new String[0]),
                null, null, "updated_at DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                try {
                    posts.add(Post.fromJson(new JSONObject(cursor.getString(0))));
                } catch (JSONException e) {
                    Log.e(TAG, "bad stored post", e);
                }
            }
        } finally {
            cursor.close();
        }
        return posts;
    }

    /**
     * The category condition, its value added to args; none for category "0" or null.
     */
    private static String categoryClause(String categoryId, List<String> args) {
        if (categoryId == null || ALL_CATEGORIES.equals(categoryId)) {
            return "";
        }
        args.add(categoryId);
        return " AND category_id = ?";
    }
}
