/*
 * Gives each test a fresh ApiServer on a port the system picks, points Utils.getServer at it
 * through the mlz.server property, and launches SpecActivity on demand. The other members are
 * helpers. Some pump the main looper, where answers arrive, until a condition holds. Others read
 * texts, recorded forms and Volley threads. Tests call launch after any startServer of their own.
 */
package com.brarinor.modules.spec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.brarinor.herborist.R;
import com.brarinor.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Starts the stand-in API server on a free port, points the app at it, and launches SpecActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class SpecTestBase {

    protected ApiServer server;
    protected SpecActivity activity;
    private ActivityController<SpecActivity> controller;

    @Before
    public void startServer() throws IOException {
        // Resolved against the working directory that the tests run in.
        startServer(Paths.get("stubs/server/data.tsv"));
    }

    protected void startServer(Path dataFile) throws IOException {
        // A test may call this again with its own data file; the server that @Before started is
        // stopped first, so its port is freed.
        if (server != null) {
            server.stop();
        }
        // Port 0 lets the system choose a free port, which getPort reads back.
        server = new ApiServer(0, dataFile);
        // Takes effect even after the app has started, because getServer reads the property on
        // every call.
        System.setProperty("mlz.server", "http://localhost:" + server.getPort());
    }

    /** Destroys the activity, so that the pages' singleton fragments start anew in the next test. */
    @After
    public void stop() {
        // Null when no launch happened or when stop already ran, as when a test calls stop itself
        // before @After does.
        if (controller != null) {
            // Goes through pause and stop before destroy, as a real activity does.
            controller.pause().stop().destroy();
            controller = null;
        }
        server.stop();
    }

    protected SpecActivity launch() {
        controller = Robolectric.buildActivity(SpecActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected void showPage(int position) {
        ((ViewPager) activity.findViewById(R.id.spec_pager)).setCurrentItem(position);
        // Idling runs the fragment transactions that create the pages around the new position.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The forms that the server received on the path that ends so. */
    protected List<Map<String, String>> requests(String path) {
        return server.requests.stream().filter(form -> form.get("path").endsWith(path)).collect(Collectors.toList());
    }

    /** Runs the main looper, where the answers arrive, until the condition holds (at most 10 s). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle(20);
        }
    }

    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do/while idles the looper at least once, even for zero milliseconds, and the short
        // sleeps give the network threads real time to answer.
        do {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }

    /** The texts of the TextViews with that id under the view, in layout order. */
    protected static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return texts;
    }

    /** The live network threads of the app's Volley request queues. */
    protected static long requestThreads() {
        // Counts every live thread in the JVM that is a NetworkDispatcher, so threads of queues
        // from earlier activities count too.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    /** A user's fling up the list. */
    protected static void fling(View list) {
        long time = SystemClock.uptimeMillis();
        // All three events share one down time; 400 pixels of upward travel in 20 ms is fast
        // enough to count as a fling, not a slow scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 100, 200, 0));
    }
}
