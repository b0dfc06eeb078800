package core.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database; holds the posts table of PostDao.
 */
public class AppDatabase extends SQLiteOpenHelper {
    private static final String NAME = "yougif.db";
    private static final int VERSION = 2;

    private static AppDatabase instance;

    private final Context appContext;
    private final PostDao postDao;

    private AppDatabase(Context context) {
        super(context, NAME, null, VERSION);
        appContext = context;
        postDao = new PostDao(this);
    }

    /**
     * Opens the database of this application; a new application (e.g. the next test) gets a new
     * helper.
     */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new AppDatabase(app);
        }
    }

    /**
     * Null until init has run.
     */
    public static AppDatabase getInstance() {
        return instance;
    }

    public PostDao getPostDao() {
        return postDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        PostDao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PostDao.dropTable(db);
        PostDao.createTable(db);
    }
}
