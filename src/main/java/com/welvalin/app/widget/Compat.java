/*
 * Holds the frame interval for sixty frames per second, 1000 / 60, which integer division makes 16
 * ms.
 */
package com.welvalin.app.widget;

import android.view.View;

/**
 * <p>
 * 16.6毫秒的用户最小间隔 以达到60FPS的绘图时间
 */
public class Compat {
    private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

    public static void postOnAnimation(View view, Runnable runnable) {
    }
}
