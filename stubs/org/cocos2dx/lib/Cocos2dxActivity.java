/*
 * Stand-in for the Cocos2d-x engine's activity: no engine runs. It loads the game's native library,
 * shows a placeholder game view in mFrameLayout and drives the vsync frame pump on it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    protected FrameLayout mFrameLayout;
    private Cocos2dxChoreographer mChoreographer;
    private boolean mEnableVirtualButton = true;

    public void setEnableVirtualButton(boolean value) {
        mEnableVirtualButton = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle metaData = getPackageManager()
                    .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            System.loadLibrary(metaData.getString("android.app.lib_name"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Cocos2dxHelper.init(this);

        mFrameLayout = new FrameLayout(this);
        // No renderer is attached to this view here, unlike the engine's activity, which gives its
        // GL surface view a Cocos2dxRenderer before showing it.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        mFrameLayout.addView(glSurfaceView);
        setContentView(mFrameLayout);
        if (!mEnableVirtualButton) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        if (Cocos2dxChoreographer.isAvailable()) {
            mChoreographer = new Cocos2dxChoreographer(glSurfaceView);
            mChoreographer.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mChoreographer != null) {
            mChoreographer.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mChoreographer != null) {
            mChoreographer.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mChoreographer != null) {
            mChoreographer.invalidate();
        }
    }
}
