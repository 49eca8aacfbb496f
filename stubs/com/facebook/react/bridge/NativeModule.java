/* Stand-in for React Native's native module interface: a module is known by its name. */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
