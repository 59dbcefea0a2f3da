package com.talvenix.englishlock;

import android.os.Looper;
import android.widget.TabHost;

import com.talvenix.englishlock.stubs.elWordServer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests and Launch: the word server from stubs/ on a free port with the setting
 * englishlock.server pointed at it, and the main looper run as the phone would run it.
 */
public class elTestHelper {
    private static elWordServer server;

    /**
     * Call first in each test: a new server answers (its download counts start at 0), and
     * AsyncTasks run their background part at once, so that idle() sees each reply through.
     */
    public static void startServer() throws IOException {
        if (server != null) {
            server.stop();
        }
        server = new elWordServer(0, new File("stubs/data"));
        System.setProperty("englishlock.server", server.getAddress());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Robolectric's own TabHost shadows keep the tabs to themselves, and getCurrentTabView() then
     * finds none; these let the framework's TabHost run (robolectric.properties names them).
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
