/*
 * Immutable request value carrying the handling client, a fixed start-screenshot action and the
 * caller's parameter map, with no extra, no callback and a timeout of -1.
 */
package fensabex;

import android.util.ArrayMap;

import java.util.Map;

import decision.DecisionCallback;
import decision.DecisionClient;

/**
 * 截屏请求参数
 */

public final class ScreenshotRequest {
    public final DecisionClient handler;
    public final String action;
    public final String extra;
    public final Map params;
    public final DecisionCallback callback;
    public final long timeout;

    /**
     * 截图请求
     *
     * @param handler 处理该请求的对象
     * @param params 交互参数
     */
    public ScreenshotRequest(DecisionClient handler, ArrayMap params) {
        this.handler = handler;
        this.action = "com.hihonor.fensabex.START_SCREEN_SHOT";
        this.extra = null;
        // The map is stored as given, so later changes by the caller are visible through this
        // field.
        this.params = params;
        this.callback = null;
        this.timeout = -1;
    }
}
