package core.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import core.app.settings.Settings;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.StubGifServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on a fresh app pointed at the stub GIF server, with helpers to wait for the
 * app's background work and find its views and fragments.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubGifServer server;
    protected BaseApplication app;
    protected ActivityController<? extends Activity> controller;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * The app's background tasks (AsyncTask) that have not yet posted their result: they run on
     * the usual pool, counted so that a test can wait until they are done.
     */
    private final AtomicInteger runningTasks = new AtomicInteger();
    private final Executor countedTasks = new Executor() {
        @Override
        public void execute(final Runnable task) {
            runningTasks.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        runningTasks.decrementAndGet();
                    }
                }
            });
        }
    };

    @BeforeClass
    public static void startServer() {
        server = StubGifServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Robolectric makes a new application per test, but Settings keeps its first instance: drop
     * it and start the application again so each test reads its own preferences. Glide too keeps
     * its first instance, whose loads may wait on a result that the last test's looper dropped, so
     * each test gets a new one. A restart within a test first ends the activities it started.
     */
    @Before
    public void setUpApp() throws Exception {
        endActivities();
        ShadowPausedAsyncTask.overrideExecutor(countedTasks);
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("cf", Context.MODE_PRIVATE).edit()
                .putString("api_base_url", server.getBaseUrl()).commit();
        Field instance = Settings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Glide.tearDown();
        app.onCreate();
    }

    /**
     * Ends the activities that the test started once their background work is done, so that no
     * late result or request reaches the next test; Glide clears their loads as they end.
     */
    @After
    public void endActivities() throws Exception {
        settle();
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).close();
        }
        activities.clear();
        idle();
    }

    /**
     * Starts the manifest's launcher activity as Android does.
     */
    protected Activity startLauncher() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        return start((Class<? extends Activity>) Class.forName(info.activityInfo.name), launcher);
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> started = Robolectric.buildActivity(activityClass, intent).setup();
        controller = started;
        activities.add(started);
        idle();
        return started.get();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while background loads finish.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }

    /**
     * Runs the main looper until the app's background tasks are done and their results shown.
     */
    protected void settle() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return runningTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    protected static <T extends Fragment> T findFragment(FragmentActivity activity, Class<T> type) {
        return findFragment(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T findFragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed() && fragment.getUserVisibleHint()) return type.cast(fragment);
            T child = findFragment(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    protected static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return result;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    /**
     * The holder of the adapter position, laid out on screen.
     */
    protected static <T extends RecyclerView.ViewHolder> T holderAt(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return (T) list.findViewHolderForAdapterPosition(position);
    }
}
