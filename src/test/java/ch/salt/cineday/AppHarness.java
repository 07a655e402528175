/*
 * Base for the Robolectric tests. It starts one server per test class through
 * StandInServer.startAsProxy before the first test and stops it after the last. It offers helpers
 * that start activities, run the main looper until a condition holds, wait for the AsyncTask pool
 * to drain, and collect on-screen texts. A test that stops the server itself starts a new one
 * afterwards, so stopServer finds a running server in the field.
 */
package ch.salt.cineday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Runs the app in Robolectric against the stand-in server, which the JVM's proxy setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() {
        // Skips the start when the field already holds a server.
        if (server == null) {
            server = StandInServer.startAsProxy();
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so the next class's startServer starts a fresh one.
        server = null;
    }

    protected static MainActivity startMain() {
        // setup drives create, start, resume and visibility, so the activity is on screen when
        // returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs the main looper until the condition holds; loaders and tasks work on other threads.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // 20-second deadline. Each round runs queued main-looper work, checks the condition, then
        // sleeps 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits until no loader or task runs in the background, so that none acts later.
     */
    protected static void waitForBackground() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both must hold: no thread running and nothing queued, or a task waiting to start would
        // be missed. Going through waitFor also runs the main-looper callbacks that finishing
        // tasks post.
        waitFor("the background tasks", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /**
     * Checks that the activity started the given one, and starts it in turn.
     */
    protected static <T extends Activity> T startedActivity(Activity from, Class<T> activityClass) {
        // Takes the next intent the shadow recorded and consumes it, so a second call returns the
        // following one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        // Builds the target with that same intent so its extras reach onCreate.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * The texts of all TextViews under the view, in layout order.
     */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A TextView subclass such as a Button counts as one text and is not descended into. Views
        // that are neither add nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order, which gives the layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
