/* Stand-in for React Native's application interface: it hands out the React host. */
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
