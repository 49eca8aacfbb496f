/*
 * Registers four C++ native modules, each loaded from the "MyGame" shared library by name, with
 * React Native, and supplies no view managers.
 */
package com.belmevik.android.thelovelife;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CxxModuleWrapper;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class RNEpisodeReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
      return Arrays.<NativeModule>asList(
        CxxModuleWrapper.makeDso("MyGame", "RNCurrencyBridgeManager"),
        CxxModuleWrapper.makeDso("MyGame", "RNDebugBridge"),
        CxxModuleWrapper.makeDso("MyGame", "RNPEObjectInfoManager"),
        CxxModuleWrapper.makeDso("MyGame", "RNUtilManager")
      );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        // No custom native view types are exposed to JS.
        return Arrays.asList();
    }
}
