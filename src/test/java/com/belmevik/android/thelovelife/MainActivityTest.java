/*
 * Robolectric tests that drive MainActivity through ActivityController and check what it leaves
 * behind: the children and flags of its content frame, the static last-session getters, the latest
 * ShadowDialog, and the messages the stubs log under the tags ReactNativeJS, Fabric and MyGame.
 * Each launch goes through build(), which records the controller so that destroyLaunched can end
 * whatever a test left running. Changes to React views and to back handling show only after the
 * main looper is idled, so tests check both before and after shadowOf(getMainLooper()).idle().
 */
package com.belmevik.android.thelovelife;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.react.ReactRootView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every controller built in a test is kept here, so destroyLaunched also reaches earlier
     * launches, since controller holds only the latest one.
     */
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();
    private ActivityController<MainActivity> controller;

    private ActivityController<MainActivity> build() {
        controller = Robolectric.buildActivity(MainActivity.class);
        launched.add(controller);
        return controller;
    }

    private MainActivity launch() {
        // Robolectric's setup() runs create, start, postCreate, resume and visible, so the
        // activity comes back resumed.
        return build().setup().get();
    }

    /** Destroys what a test left running, which ends each launch's frame pump thread. */
    @After
    public void destroyLaunched() {
        for (ActivityController<MainActivity> launch : launched) {
            // Skips launches that the test has already destroyed itself, as
            // secondInstanceLeavesSessionAndReactAlone does.
            if (!launch.get().isDestroyed()) {
                launch.destroy();
            }
        }
    }

    private static String logs(String tag) {
        // Each message gets a trailing newline, so messages a and b give "a\nb\n", and a tag with
        // nothing logged joins to "". The exact assertEquals checks rely on this.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg + "\n").collect(Collectors.joining());
    }

    private static String reactLogs() {
        return logs("ReactNativeJS");
    }

    private static FrameLayout frame(Activity activity) {
        // The first child of the content view is the frame that the Cocos2dxActivity stub passes
        // to setContentView.
        return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static View top(FrameLayout frame) {
        // The last child is drawn over the others. The tests call it the sentinel and expect new
        // React views to go beneath it.
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    /**
     * The values are what MainActivity reports about the session before the current launch.
     */
    private static void assertLastSession(boolean destroyed, boolean active, boolean focus, boolean paused) {
        assertEquals(destroyed, MainActivity.getWasAppDestroyed());
        assertEquals(active, MainActivity.getWasAppActive());
        assertEquals(focus, MainActivity.getWasAppOnFocus());
        assertEquals(paused, MainActivity.getWasAppOnPause());
    }

    @Test
    public void launchPutsTheGameUnderTheSentinel() {
        FrameLayout frame = frame(launch());

        assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // All six immersive flags are expected on the frame itself.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                frame.getSystemUiVisibility());
        // Kit.toString gives the simple class name, so the Fabric stub logs both kits by name, and
        // the test expects exactly one such line per launch.
        assertEquals("Started with [Crashlytics, CrashlyticsNdk]\n", logs("Fabric"));
        assertTrue(reactLogs().contains("Host resumed"));
        // In debug builds a ReactRootView is on top and runs module Debug with null props. In
        // release builds neither the view nor the log line appears.
        assertEquals(BuildConfig.DEBUG, top(frame) instanceof ReactRootView);
        assertEquals(BuildConfig.DEBUG, reactLogs().contains("Running \"Debug\" with null"));
    }

    @Test
    public void secondInstanceLeavesSessionAndReactAlone() {
        // The activity is marked as not the task root before setup, so onCreate already sees it
        // that way.
        shadowOf(build().get()).setIsTaskRoot(false);
        MainActivity activity = controller.setup().get();

        // The key is read with default true, so the check passes whether the key was never written
        // or was written as true.
        assertTrue(Cocos2dxHelper.getBoolForKey("AppDestroyed", true));
        assertFalse(activity.isShowingReactView());
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        // Here back finishes at once, without the looper idle that the React path in
        // backGoesThroughReactToTheDefault needs.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertNull(ShadowDialog.getLatestDialog());
        // Not even Host resumed or Host destroyed is logged, so this instance never reaches the
        // React host.
        assertEquals("", reactLogs());
    }

    @Test
    public void lastSessionStateIsKeptAcrossLaunches() {
        // With fresh preferences, the first launch reports destroyed and paused, the same pattern
        // that a fully closed session leaves further down.
        MainActivity killed = launch();
        assertLastSession(true, false, false, true);
        killed.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Gaining focus is expected to clear FLAG_FORCE_NOT_FULLSCREEN from the window.
        controller.windowFocusChanged(true);
        assertEquals(0, killed.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // The first activity is left resumed and focused, so the second launch sees a session that
        // ended while still active, as after a kill.
        launch();
        assertLastSession(false, true, true, false);
        // Closing in full order, losing focus first, brings the flags back to destroyed and paused
        // for the third launch.
        controller.windowFocusChanged(false).pause().stop().destroy();

        launch();
        assertLastSession(true, false, false, true);
    }

    @Test
    public void crashReportsOfTheLastSessionAreFound() throws Exception {
        // A crash counts only if this folder holds a file. No folder and an empty folder both give
        // false, and one crash.dmp gives true, because files persist between launches in one test.
        File reports = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                ".Fabric/com.crashlytics.sdk.android.crashlytics-ndk/native/session");
        launch();
        assertFalse(MainActivity.getDidCrashOnLastSession());

        assertTrue(reports.mkdirs());
        launch();
        assertFalse(MainActivity.getDidCrashOnLastSession());

        assertTrue(new File(reports, "crash.dmp").createNewFile());
        launch();
        assertTrue(MainActivity.getDidCrashOnLastSession());
    }

    @Test
    public void showReactViewMountsOnceBelowTheSentinel() {
        MainActivity activity = launch();
        FrameLayout frame = frame(activity);
        View sentinel = top(frame);
        int children = frame.getChildCount();

        // Three calls are made before the looper runs: the second repeats the name Episode, and
        // the third passes JSON that cannot be parsed.
        activity.showReactView("Episode", "{\"id\":5}");
        activity.showReactView("Episode", "{\"id\":6}");
        activity.showReactView("Broken", "{id");
        assertTrue(activity.isShowingReactView());
        // Nothing is mounted yet, even though isShowingReactView already returns true.
        assertEquals(children, frame.getChildCount());

        shadowOf(getMainLooper()).idle();
        // Two views are added, Episode with id 5 and Broken with null props. The repeated Episode
        // call adds nothing.
        assertEquals(children + 2, frame.getChildCount());
        // New views go below the sentinel, which stays the last child.
        assertSame(sentinel, top(frame));
        assertTrue(reactLogs().contains("Running \"Episode\" with Bundle[{id=5}]"));
        assertFalse(reactLogs().contains("id=6"));
        assertTrue(reactLogs().contains("Running \"Broken\" with null"));
    }

    @Test
    public void hideReactViewUnmountsIt() {
        MainActivity activity = launch();
        FrameLayout frame = frame(activity);
        int children = frame.getChildCount();
        activity.showReactView("Episode", (String) null);
        shadowOf(getMainLooper()).idle();

        // Hiding an unknown module name is expected to change nothing.
        activity.hideReactView("Episode");
        activity.hideReactView("Unknown");
        assertFalse(activity.isShowingReactView());
        // The flag drops at once, but the view stays until the looper runs.
        assertEquals(children + 1, frame.getChildCount());

        shadowOf(getMainLooper()).idle();
        assertEquals(children, frame.getChildCount());
        assertTrue(reactLogs().contains("Unmounting \"Episode\""));
    }

    @Test
    public void backGoesThroughReactToTheDefault() {
        MainActivity activity = launch();
        activity.onBackPressed();
        // The activity is not finishing yet, because back reaches the default handler only once
        // the main looper runs.
        assertFalse(activity.isFinishing());

        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuKeyOpensDevOptions() {
        MainActivity activity = launch();
        // Keys other than menu are left unhandled and open nothing.
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertNull(ShadowDialog.getLatestDialog());

        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        // Menu is handled in both builds, but the dialog shows only in debug. The
        // ReactInstanceManager stub needs developer support, which MainApplication sets from
        // BuildConfig.DEBUG.
        assertEquals(BuildConfig.DEBUG, ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newIntentsAndResultsOtherThanTheOverlayCheckReachReact() {
        MainActivity activity = launch();
        activity.onNewIntent(new Intent("com.belmevik.OPEN_EPISODE"));
        assertTrue(reactLogs().contains("New intent Intent { act=com.belmevik.OPEN_EPISODE }"));

        // Request code 1 is the overlay check named in the test and is expected to stay out of
        // React. Other codes are logged, with RESULT_OK shown as -1.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertFalse(reactLogs().contains("Activity result"));
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        assertTrue(reactLogs().contains("Activity result 7 -1"));
    }

    @Test
    public void onlyCriticalMemoryTrimWarnsTheGame() {
        MainActivity activity = launch();
        // TRIM_MEMORY_RUNNING_LOW logs nothing under MyGame. Only TRIM_MEMORY_RUNNING_CRITICAL
        // sends a single memoryWarning.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals("", logs("MyGame"));

        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertEquals("memoryWarning\n", logs("MyGame"));
    }

    @Test
    public void hostLifecycleReachesReact() {
        MainActivity activity = launch();
        activity.showReactView("Episode", (String) null);
        shadowOf(getMainLooper()).idle();
        controller.pause();
        assertTrue(reactLogs().contains("Host paused"));

        controller.stop().destroy();
        // The last two messages show that the React view is unmounted before the host is
        // destroyed.
        assertTrue(reactLogs().endsWith("Unmounting \"Episode\"\nHost destroyed\n"));
    }

    @Test
    public void debugSentinelSendsTouchesToJs() {
        // Only debug builds put a ReactRootView running Debug on top, so release runs skip this
        // test.
        Assume.assumeTrue(BuildConfig.DEBUG);
        View sentinel = top(frame(launch()));

        // A down event at (1, 1) at time 0. The sentinel returns false but still logs the touch
        // for module Debug.
        assertFalse(sentinel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(reactLogs().contains("Touch ACTION_DOWN in \"Debug\""));
    }

    @Test
    public void reactPackageGivesFourNativeModules() {
        MainActivity activity = launch();
        // In debug builds the React context already started at launch with the Debug view. In
        // release builds this view starts it, and either way the package's modules are logged.
        activity.showReactView("Episode", (String) null);
        shadowOf(getMainLooper()).idle();

        // RNEpisodeReactPackage is expected to give these four modules and no view managers.
        assertTrue(reactLogs().contains("Native modules [RNCurrencyBridgeManager, RNDebugBridge, "
                + "RNPEObjectInfoManager, RNUtilManager], view managers 0"));
    }
}
