/*
 * Stand-in for the Cocos2d-x game surface: no GL renderer, a placeholder of one solid colour.
 * requestRender() redraws it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(32, 96, 64));
    }

    public void requestRender() {
        postInvalidate();
    }
}
