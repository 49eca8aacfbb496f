/* Stand-in for React Native's view manager type: the project makes none. */
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
