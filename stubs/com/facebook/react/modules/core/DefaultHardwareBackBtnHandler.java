/* Stand-in for React Native's back handler interface: back that JavaScript doesn't handle. */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
