/*
 * Stand-in for React Native's root view: no JavaScript runs. Starting, unmounting and touches are
 * logged under the tag ReactNativeJS.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    private String mJSModuleName;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        reactInstanceManager.startReactContext();
        mJSModuleName = moduleName;
        Log.i(ReactInstanceManager.TAG, "Running \"" + moduleName + "\" with " + initialProperties);
    }

    public void unmountReactApplication() {
        Log.i(ReactInstanceManager.TAG, "Unmounting \"" + mJSModuleName + "\"");
        mJSModuleName = null;
    }

    /**
     * Nothing in this stub calls this, unlike React Native's root view, whose touch handlers send
     * events through it.
     */
    private void dispatchJSTouchEvent(MotionEvent event) {
        Log.i(ReactInstanceManager.TAG, "Touch " + MotionEvent.actionToString(event.getAction()) + " in \"" + mJSModuleName + "\"");
    }
}
