/*
 * A dedicated thread runs its own Looper and Choreographer and, on display frames, asks the GL
 * surface view to render, skipping frames so renders come no faster than sAnimationInterval. The
 * thread must be started, so that run creates the Choreographer, before onResume can repost
 * anything. onPause halts the callback chain, onResume restarts it, and invalidate ends the
 * thread's loop.
 */
package org.cocos2dx.lib;

import android.os.Build;
import android.os.Looper;
import android.view.Choreographer;

public class Cocos2dxChoreographer extends Thread implements Choreographer.FrameCallback {

  private static final String TAG = Cocos2dxChoreographer.class.getSimpleName();

  private static final long NANOSECONDSPERSECOND = 1_000_000_000L;
  private static final long NANOSECONDSPERMILLISECOND = 1_000_000L;

  private volatile Choreographer mChoreographer;
  private Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
  private long mLastTickInNanoSeconds;
  private volatile Looper mLooper;
  private volatile boolean mInvalidated;
  private volatile boolean mPaused;

  /**
   * Frame interval in nanoseconds, shared by all instances; the default is about one 60 Hz frame.
   */
  private static long sAnimationInterval = 16_666_668L;

  public static void setAnimationInterval(final float interval) {
    // For example, 1/30 s becomes 33_333_333 ns after truncation.
    sAnimationInterval = (long) (interval * NANOSECONDSPERSECOND);
  }

  public static boolean isAvailable() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }

  public Cocos2dxChoreographer(final Cocos2dxGLSurfaceView cocos2dxGLSurfaceView) {
    super();
    mCocos2dxGLSurfaceView = cocos2dxGLSurfaceView;
    mLastTickInNanoSeconds = System.nanoTime();
  }

  @Override
  public void run() {
    if (mInvalidated) {
      return;
    }
    Thread.currentThread().setName("VSyncPump");
    // Choreographer.getInstance needs a Looper on the calling thread.
    Looper.prepare();
    mChoreographer = Choreographer.getInstance();
    mChoreographer.postFrameCallback(this);
    mLooper = Looper.myLooper();
    // An invalidate that came before mLooper was set had no looper to quit.
    if (mInvalidated) {
      return;
    }
    Looper.loop();
    mLooper = null;
  }

  @Override
  public void doFrame(final long frameTimeNanos) {
    // Returning without reposting ends the callback chain until onResume posts again.
    if (mPaused) {
      return;
    }
    boolean doRender = false;
    if (sAnimationInterval <= 16_666_668L) {
      doRender = true;
    } else {
      final long elapsedTime = frameTimeNanos - mLastTickInNanoSeconds;
      // render once the remaining wait is at most a millisecond
      if (sAnimationInterval - elapsedTime <= NANOSECONDSPERMILLISECOND) {
        doRender = true;
      }
    }

    if (doRender) {
      mLastTickInNanoSeconds = frameTimeNanos;
      mCocos2dxGLSurfaceView.requestRender();
    }

    // frame callbacks fire only once, so post again for the next frame
    mChoreographer.postFrameCallback(this);
  }

  public void onResume() {
    mPaused = false;
    if (mChoreographer != null) {
      mChoreographer.postFrameCallback(this);
    }
  }

  public void onPause() {
    mPaused = true;
  }

  public void invalidate() {
    mInvalidated = true;
    if (mLooper != null) {
      mLooper.quit();
    }
  }
}
