package com.quatelix.achordingtabs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SlidingPaneLayout;

import com.quatelix.achordingtabs.engines.ServerDatabase;
import com.quatelix.achordingtabs.favourites.TabDatabase;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers: the stand-in tab server, waiting on background work, and per-test resets. */
final class Support {
    private static Process server;

    private Support() {
    }

    /** Starts stubs/server/TabServer.java on the port of R.string.server unless it already answers. */
    static synchronized void startServer() throws Exception {
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server)).getPort();
        if (answers(port)) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/server/TabServer.java", String.valueOf(port))
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (!answers(port)) {
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                fail("The tab server stand-in did not start");
            }
            Thread.sleep(100);
        }
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, as background tasks post their results. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits for the pane to slide open or closed. The host draws no frames, so the slide is stepped
     * here as drawing steps it on a device.
     */
    static void waitForPane(SlidingPaneLayout pane, boolean open) throws InterruptedException {
        waitFor(() -> {
            pane.computeScroll();
            return pane.isOpen() == open;
        });
    }

    /** Forgets the process-wide database singletons, which would point at an earlier test's app. */
    static void reset() throws Exception {
        setStatic(ServerDatabase.class, "instance", null);
        setStatic(TabDatabase.class, "migrationTask", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
