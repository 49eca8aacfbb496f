/*
 * Hosts the Cocos2dx game activity and layers React Native root views over its frame layout. At
 * creation it checks for native crash reports left by an earlier run and reads the previous
 * session's stored lifecycle flags, which the static getters expose. It then resets those flags,
 * and the lifecycle callbacks keep them current for the next launch. showReactView and
 * hideReactView add and remove one ReactRootView per module name, keyed in mReactViewMap, and keep
 * mSentinelView as the top child. Lifecycle, back and key events are forwarded to the shared
 * ReactInstanceManager when one exists.
 */
package com.belmevik.android.thelovelife;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Cocos2dxActivity implements DefaultHardwareBackBtnHandler {

    /**
     * Results that carry this request code are handled here; every other result goes on to React.
     */
    private final int OVERLAY_PERMISSION_REQ_CODE = 1;

    private ReactInstanceManager mReactInstanceManager;
    /**
     * Maps each module name to its root view; showReactView ignores a name that is already present
     * until hideReactView removes it, and the map stays null when the activity is not the task
     * root.
     */
    private Map<String, ReactRootView> mReactViewMap;
    /**
     * Kept as the last child of mFrameLayout so it stays above every React view; it is a debug
     * ReactRootView in non-release builds and an empty View in release.
     */
    private View mSentinelView;

    /**
     * Filled in onCreate from the flags the previous session stored, before this session
     * overwrites them; for example, a stored APP_DESTROYED of false means the last session never
     * reached onDestroy.
     */
    private static boolean s_wasAppOnFocus,
            s_wasAppActive,
            s_wasAppOnPause,
            s_wasAppDestroyed,
            s_didCrashOnLastSession;

    private static final String APP_ON_FOCUS = "AppOnFocus";
    private static final String APP_ACTIVE = "AppActive";
    private static final String APP_ON_PAUSE = "AppOnPause";
    private static final String APP_DESTROYED = "AppDestroyed";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // By default, the NavigationBar is not shown
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);

        // Read before Fabric.with starts the Crashlytics kits, so the result reflects files
        // already on disk from an earlier run.
        s_didCrashOnLastSession = doesCrashlyticsHaveCrashReports();

        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        // A non-root instance skips all lifecycle, React and view setup, leaving
        // mReactInstanceManager and mReactViewMap null; the null checks further down depend on
        // this.
        if(!isTaskRoot())
        {
            return;
        }

        // The defaults apply when nothing was stored yet, as on a first launch: destroyed and
        // paused read as true, active and focused as false.
        s_wasAppDestroyed   = getLifeCycleValue(APP_DESTROYED, true);
        s_wasAppActive      = getLifeCycleValue(APP_ACTIVE, false);
        s_wasAppOnFocus     = getLifeCycleValue(APP_ON_FOCUS, false);
        s_wasAppOnPause     = getLifeCycleValue(APP_ON_PAUSE, true);

        // Reset the stored flags for this session; the lifecycle callbacks below update them as
        // states change.
        setLifeCycleValue(APP_DESTROYED, false);
        setLifeCycleValue(APP_ACTIVE, false);
        setLifeCycleValue(APP_ON_FOCUS, false);
        setLifeCycleValue(APP_ON_PAUSE, true);


        mFrameLayout.setSystemUiVisibility(systemUiVisibilityFlags());

        mReactInstanceManager = ((MainApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        mReactViewMap = new HashMap<>();

        //si estamos en modo debug debemos usar un ViewGroup para tener acceso a las llamadas dispatchJSTouchEvent
        // mediante reflection
        if(!BuildConfig.BUILD_TYPE.contentEquals("release")) {
            // The anonymous subclass sends touches to JS and then to ViewGroup's onTouchEvent
            // through reflection; any reflection failure reports the event as not consumed.
            ReactRootView reactRootView = new ReactRootView(this) {

                @Override
                public boolean onTouchEvent(MotionEvent ev) {

                    boolean isEventConsumed = false;

                    try {

                        // Just like the "onTouchEvent" in new ReactRootView(),
                        // I have to reflect the private method"dispatchJSTouchEvent"
                        // in the ReactRootView class.
                        Method dispatchTouchEvent = this.getClass().getSuperclass().getDeclaredMethod("dispatchJSTouchEvent", MotionEvent.class);

                        dispatchTouchEvent.setAccessible(true);

                        dispatchTouchEvent.invoke(this, ev);

                        // Also , I reflect the method in the parent class ViewGroup.
                        Method onTouchEvent = this.getClass().getSuperclass().getSuperclass().getDeclaredMethod("onTouchEvent", MotionEvent.class);

                        isEventConsumed = (boolean) onTouchEvent.invoke(this, ev);

                    } catch (NoSuchMethodException e) {

                        isEventConsumed = false;

                    } catch (IllegalAccessException e) {

                        isEventConsumed = false;

                    } catch (InvocationTargetException e) {

                        isEventConsumed = false;
                    }

                    return isEventConsumed;
                }

            };

            // The debug sentinel runs the "Debug" JS module with no initial props.
            reactRootView.startReactApplication(mReactInstanceManager, "Debug", null);
            mSentinelView = reactRootView;
        } else {
            mSentinelView = new View(this);
        }

        mFrameLayout.addView(mSentinelView);
    }



    @Override
    protected void onStart() {
        super.onStart();
        // APP_ACTIVE stays true from onStart until onStop clears it.
        setLifeCycleValue(APP_ACTIVE, true);
    }

    @Override
    protected void onStop() {
        setLifeCycleValue(APP_ACTIVE, false);
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Focus loss is stored before super runs, and focus gain only after super runs and the
        // fullscreen flag is cleared.
        if(!hasFocus) {
            setLifeCycleValue(APP_ON_FOCUS, false);
        }

        super.onWindowFocusChanged(hasFocus);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        if(hasFocus) {
            setLifeCycleValue(APP_ON_FOCUS, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setLifeCycleValue(APP_ON_PAUSE, false);

        // This is null when onCreate returned early because the activity was not the task root.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onPause() {
        setLifeCycleValue(APP_ON_PAUSE, true);
        super.onPause();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The destroyed flag is written before super.onDestroy tears the activity down.
        setLifeCycleValue(APP_DESTROYED, true);
        super.onDestroy();

        // The map is not created when the activity is not the task root
        if (mReactViewMap != null) {
            for (ReactRootView reactRootView : mReactViewMap.values()) {
                reactRootView.unmountReactApplication();
            }
        }

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
        }
    }

    native static private void memoryWarning();

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Only the critical running level calls the native memoryWarning; other trim levels go to
        // super alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            memoryWarning();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React calls this when JS does not handle the back press, which falls back to the
        // activity's default handling.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {

        // Back presses go to React first whenever a manager exists; without one the default
        // handling runs directly.
        if (mReactInstanceManager != null) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mReactInstanceManager.onBackPressed();
                }
            });
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The menu key opens the React Native developer options and consumes the event whenever a
        // manager exists.
        if (keyCode == KeyEvent.KEYCODE_MENU  && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mReactInstanceManager.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Overlay permission results stay here; all other request codes are passed to React.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(this);
            }
        }
        else {
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * These return values captured in onCreate and do not change for the rest of the process's
     * life.
     */
    public static boolean getDidCrashOnLastSession () {return s_didCrashOnLastSession;}

    public static boolean getWasAppDestroyed () {return s_wasAppDestroyed;}
    public static boolean getWasAppActive () {return s_wasAppActive;}
    public static boolean getWasAppOnFocus () {return s_wasAppOnFocus;}
    public static boolean getWasAppOnPause () {return s_wasAppOnPause;}

    /**
     * The flags are stored through Cocos2dxHelper so that the next launch's onCreate can read them
     * back.
     */
    private void setLifeCycleValue (String key, boolean value) { Cocos2dxHelper.setBoolForKey(key, value); }
    private boolean getLifeCycleValue(String key, boolean defaultValue) { return Cocos2dxHelper.getBoolForKey(key, defaultValue); }

    private boolean doesCrashlyticsHaveCrashReports () {
        // Returns true only if some subdirectory of this NDK crash folder has at least one entry;
        // for example, native/a/ holding one file gives true, while empty subfolders or files
        // lying directly in native/ give false.
        File crashDirectory = new File(getFilesDir(), ".Fabric/com.crashlytics.sdk.android.crashlytics-ndk/native/");

        if(crashDirectory.isDirectory()) {
            File[] fileList = crashDirectory.listFiles();
            for (File crashSubDirectory : fileList) {
                if (crashSubDirectory.isDirectory() && crashSubDirectory.listFiles().length > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Immersive sticky is added only from KitKat onward; older versions get the same flags without
     * it.
     */
    private int systemUiVisibilityFlags () {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    }

    /**
     * Flattens a JSON object string into a Bundle of strings; for example, {"id":5,"name":"a"}
     * becomes id="5" and name="a" through getString.
     */
    public void showReactView(final String moduleName, final String properties) {

        Bundle parsedProperties = null;

        // Parse the properties string into a bundle before hand,
        // so we can quickly return the view.
        if (properties != null) {
            try {
                JSONObject object = new JSONObject(properties);
                Iterator<String> keys = object.keys();
                parsedProperties = new Bundle();

                while (keys.hasNext()) {
                    String key = keys.next();
                    parsedProperties.putString(key, object.getString(key));
                }
            } catch (JSONException e) {
                // This passes on whatever Bundle was built so far, which is null when the string
                // itself is not valid JSON.
                showReactView(moduleName, parsedProperties);
                return;
            }
        }

        showReactView(moduleName, parsedProperties);
    }

    public void showReactView(final String moduleName, final Bundle properties) {
        // The map is updated at once on the calling thread, while attaching the view is handed to
        // the UI thread.
        if (mReactViewMap.containsKey(moduleName)) {
            return;
        }

        final ReactRootView reactRootView = new ReactRootView(this);
        mReactViewMap.put(moduleName, reactRootView);

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reactRootView.startReactApplication(mReactInstanceManager, moduleName, properties);
                // Removing and re-adding the sentinel keeps it above the newly added React view.
                mFrameLayout.removeView(mSentinelView);
                mFrameLayout.addView(reactRootView);
                mFrameLayout.addView(mSentinelView);
            }
        });
    }

    public void hideReactView(final String moduleName) {
        // Removing the entry immediately lets isShowingReactView and a repeat showReactView see
        // the module as gone before the UI work runs.
        final ReactRootView reactRootView = mReactViewMap.remove(moduleName);

        if (reactRootView == null) {
            return;
        }

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a view that is currently attached is detached and unmounted.
                if (mFrameLayout.indexOfChild(reactRootView) != -1) {
                    mFrameLayout.removeView(reactRootView);
                    reactRootView.unmountReactApplication();
                }
            }
        });
    }

    public boolean isShowingReactView() {
        // Returns false before the map exists, which is the case for a non-root instance, and true
        // once any module has a view.
        return (mReactViewMap != null && mReactViewMap.size() >= 1);
    }
}
