/*
 * Stand-in for React Native's instance manager: no JavaScript runs. What JavaScript would receive
 * is logged under the tag ReactNativeJS.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    static final String TAG = "ReactNativeJS";

    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    private final boolean mUseDeveloperSupport;
    private ReactApplicationContext mReactContext;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    ReactInstanceManager(Context applicationContext, List<ReactPackage> packages, boolean useDeveloperSupport) {
        mApplicationContext = applicationContext;
        mPackages = packages;
        mUseDeveloperSupport = useDeveloperSupport;
    }

    /** Starts the React context once, when the first app starts in a ReactRootView. */
    void startReactContext() {
        if (mReactContext != null) {
            return;
        }
        mReactContext = new ReactApplicationContext(mApplicationContext);
        for (ReactPackage reactPackage : mPackages) {
            List<String> names = new ArrayList<>();
            for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
                names.add(module.getName());
            }
            int viewManagers = reactPackage.createViewManagers(mReactContext).size();
            Log.i(TAG, "Native modules " + names + ", view managers " + viewManagers);
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mCurrentActivity = activity;
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        Log.i(TAG, "Host resumed");
    }

    public void onHostPause(Activity activity) {
        Log.i(TAG, "Host paused");
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            mDefaultBackButtonImpl = null;
        }
        Log.i(TAG, "Host destroyed");
    }

    /** No JavaScript handles back, so it goes to the host's default. */
    public void onBackPressed() {
        // Back goes straight to the stored default here. React Native's manager instead sends
        // hardwareBackPress to JavaScript while its context runs, and calls the default only
        // without one.
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void showDevOptionsDialog() {
        if (mUseDeveloperSupport && mCurrentActivity != null) {
            new AlertDialog.Builder(mCurrentActivity).setTitle("Dev options").show();
        }
    }

    public void onNewIntent(Intent intent) {
        // The intent is only logged here, whereas React Native passes it on to its running
        // context.
        Log.i(TAG, "New intent " + intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "Activity result " + requestCode + " " + resultCode);
    }
}
