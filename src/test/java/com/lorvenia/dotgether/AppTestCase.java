package com.lorvenia.dotgether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvenia.dotgether.business.account.SplashActivity;
import com.lorvenia.dotgether.business.main.MainActivity;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.PrefsHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Engine;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.Server;

/**
 * Base of the tests: the replacement server runs in-process and the app's requests go to it
 * (the dotgether.server setting); each test starts from an empty store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static Server server;

    @Before
    public void startServer() throws Exception {
        // One server for the whole JVM, on a port the system picks (0). Only its store is reset
        // per test.
        if (server == null) {
            server = Server.start(0);
        }
        // Set before every test because a test may point it elsewhere and fail before restoring
        // it.
        System.setProperty("dotgether.server", server.getUrl());
        Server.reset();
        // Screens of earlier tests are never destroyed: a fresh EventBus keeps them from
        // receiving this test's events.
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    /**
     * Lets this test's requests and image loads answer within it, not in the next test: their
     * threads post to the main looper.
     */
    @After
    public void finishBackgroundWork() throws Exception {
        // A send-code countdown ticks on its own Timer for a minute; its ticks must not reach the
        // next test, whose setup would lay out this test's screens.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matched by name because TimerThread is package-private in java.util. Its queue is
            // read reflectively.
            if (thread.getClass().getName().equals("java.util.TimerThread")) {
                Object queue = field(thread.getClass(), thread, "queue");
                // The timer's own lock on its queue, so cancelling does not race the timer thread
                // taking its next task.
                synchronized (queue) {
                    for (Object task : (Object[]) field(queue.getClass(), queue, "queue")) {
                        // Only the app's tasks are cancelled. The queue array has empty slots,
                        // hence the null check.
                        if (task != null && task.getClass().getName().startsWith("com.lorvenia.")) {
                            ((TimerTask) task).cancel();
                        }
                    }
                }
            }
        }
        final List<ThreadPoolExecutor> pools = new ArrayList<>();
        // The app's request pool and, once Glide exists, its disk-cache and source pools. All must
        // be idle before the test ends.
        pools.add((ThreadPoolExecutor) field(HttpRequest.class, null, "executor"));
        Object glide = field(Glide.class, null, "glide");
        // Null in a test that never loaded an image.
        if (glide != null) {
            Object jobs = field(Engine.class, field(Glide.class, glide, "engine"), "engineJobFactory");
            pools.add((ThreadPoolExecutor) field(jobs.getClass(), jobs, "diskCacheService"));
            pools.add((ThreadPoolExecutor) field(jobs.getClass(), jobs, "sourceService"));
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ThreadPoolExecutor pool : pools) {
                    // A pool counts as idle only with no running task and an empty queue, since a
                    // task can sit queued before it runs.
                    if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                        return false;
                    }
                }
                return true;
            }
        });
        // Then runs the callbacks those threads posted to the main looper.
        settle();
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static PopupWindow popup() {
        // The latest popup shown anywhere in the app, not tied to one screen.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Starts the app from its launcher with the member's token saved, as after a login. */
    public static MainActivity launchAs(String token) {
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), PrefsHelper.tokenCacheKey, token);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash reads the saved token, so the token must be stored before the splash is
        // built.
        return next(splash, MainActivity.class);
    }

    /** Holds once the list's adapter has the given number of items. */
    public static Callable<Boolean> count(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the adapter on every poll, so a replaced adapter is followed.
                return list.getAdapter().getItemCount() == count;
            }
        };
    }

    /** Runs the main looper until the condition holds: requests answer on other threads. */
    public static void waitFor(Callable<Boolean> condition) {
        // Polls for up to 10 seconds, idling the main looper and sleeping 5 ms between checks.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Reached only when time runs out. An exception from the condition fails the test at once.
        fail("condition not met in time");
    }

    /** Lets pending requests and their callbacks finish. */
    public static void settle() {
        // 40 rounds of 5 ms, about 200 ms of running posted work, with no condition to stop
        // sooner.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another screen and creates that screen as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Built from the captured intent, so its extras reach the new screen.
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    /** Waits until the activity starts another screen and returns the intent it started it with. */
    public static Intent started(final Activity from, Class<? extends Activity> expected) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each started screen is
                // seen once.
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        // An implicit intent, such as a view action, has no component and fails here.
        assertNotNull(started[0].getComponent());
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }
}
