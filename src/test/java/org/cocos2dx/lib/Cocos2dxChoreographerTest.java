/*
 * Tests the frame pump Cocos2dxChoreographer. A launch should start its thread, named VSyncPump,
 * and destroying the activity should end it. Renders should follow Robolectric's vsyncs at the
 * static animation interval, stop with onPause and come back with onResume. Render times are
 * Choreographer frame times in milliseconds, handed from the pump to the test through a
 * SynchronousQueue.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Choreographer;

import com.belmevik.android.thelovelife.MainActivity;

import java.time.Duration;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxChoreographerTest {

    /** Frame times of the renders; the pump waits in requestRender until the test takes one. */
    private final SynchronousQueue<Long> renders = new SynchronousQueue<>();
    private long lastRender;

    /** Fails, unboxing null, when no render comes within seconds. */
    private long nextRenderGap() throws InterruptedException {
        // The first gap after start, or after an interval change, is measured from an old frame,
        // so the tests discard it.
        long previous = lastRender;
        lastRender = renders.poll(5, TimeUnit.SECONDS);
        return lastRender - previous;
    }

    @Test
    public void launchStartsThePumpAndDestroyEndsIt() throws InterruptedException {
        // Paused, Robolectric's vsyncs wait for the clock, so the pump's looper can go idle.
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Looper pump = null;
        // Polls up to 1000 times at 5 ms each, about 5 seconds, for the pump's looper to appear.
        for (int wait = 0; pump == null && wait < 1000; wait++) {
            Thread.sleep(5);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().getName().equals("VSyncPump")) {
                    pump = looper;
                }
            }
        }
        // Runs the work queued on the pump's looper before the activity is destroyed.
        shadowOf(pump).idle();

        controller.destroy();
        // destroy reaches invalidate through the Cocos2dxActivity stub's onDestroy, and the thread
        // must end within 5 seconds.
        pump.getThread().join(5000);
        assertFalse(pump.getThread().isAlive());
    }

    @Test
    public void vsyncsRenderAtTheAnimationInterval() throws InterruptedException {
        // Unpaused, Robolectric sends each vsync one frame delay after the last.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(11));
        // The view's requestRender blocks in put until the test takes the frame time, so the pump
        // cannot run ahead of the test.
        Cocos2dxChoreographer choreographer = new Cocos2dxChoreographer(
                new Cocos2dxGLSurfaceView(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void requestRender() {
                        try {
                            renders.put(Choreographer.getInstance().getFrameTime());
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                });
        choreographer.start();
        try {
            nextRenderGap();
            // With 11 ms vsyncs and the default 1/60 s interval, every vsync renders.
            assertEquals(11, nextRenderGap());

            Cocos2dxChoreographer.setAnimationInterval(1 / 30f);
            nextRenderGap();
            // At 1/30 s, about 33.3 ms, renders come every third vsync, 3 × 11 = 33 ms apart.
            assertEquals(33, nextRenderGap());

            choreographer.onPause();
            // A render already under way may still arrive; after it, none is expected for 200 ms.
            renders.poll(300, TimeUnit.MILLISECONDS);
            assertNull(renders.poll(200, TimeUnit.MILLISECONDS));

            Cocos2dxChoreographer.setAnimationInterval(1 / 60f);
            choreographer.onResume();
            nextRenderGap();
            assertEquals(11, nextRenderGap());
        } finally {
            // The interval is static, so it is reset for later tests whatever happens.
            Cocos2dxChoreographer.setAnimationInterval(1 / 60f);
            choreographer.invalidate();
            // interrupt wakes the pump if it is blocked in put.
            choreographer.interrupt();
        }
    }
}
