/*
 * Test helper that launches MainActivity under Robolectric, looks up the handler registered under
 * a channel name on the engine's messenger, and calls it directly with a MethodCall. The helper
 * itself is passed as the Result, so whichever of success, error or notImplemented the handler
 * calls is recorded in its fields for the test to assert on.
 */
package com.jallatia.fortexmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;

/** Calls a method channel of a launched MainActivity as the Dart side would, and keeps the answer. */
final class ChannelCall implements MethodChannel.Result {
    boolean succeeded;
    Object value;
    String errorCode;
    boolean notImplemented;

    static MainActivity launch(String action) {
        // setup() takes the activity through create, start and resume, so the channels registered
        // during create are in place when it is returned.
        return Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup().get();
    }

    static Object handler(MainActivity activity, String channel) {
        return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().getMessageHandler(channel);
    }

    /**
     * The looked-up handler is cast directly, so a channel with no handler, or with an event
     * handler, fails here rather than giving a recorded answer.
     */
    static ChannelCall call(MainActivity activity, String channel, String method, Object arguments) {
        ChannelCall answer = new ChannelCall();
        ((MethodChannel.MethodCallHandler) handler(activity, channel)).onMethodCall(new MethodCall(method, arguments), answer);
        return answer;
    }

    void assertSuccess(Object expected) {
        assertTrue(succeeded);
        assertEquals(expected, value);
    }

    @Override
    public void success(Object result) {
        succeeded = true;
        value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        this.errorCode = errorCode;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
    }
}
