/*
 * Stand-in for React Native's C++ module wrapper: makeDso loads the library; no C++ module runs,
 * and the module is named after its factory.
 */
package com.facebook.react.bridge;

public class CxxModuleWrapper implements NativeModule {

    private final String mName;

    private CxxModuleWrapper(String name) {
        mName = name;
    }

    public static CxxModuleWrapper makeDso(String library, String factory) {
        System.loadLibrary(library);
        return new CxxModuleWrapper(factory);
    }

    @Override
    public String getName() {
        return mName;
    }
}
