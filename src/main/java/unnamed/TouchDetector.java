/*
 * Answers "pause" and "resume" on a method channel by setting the paused flag, and answers every
 * other method with notImplemented. It also holds the event sink that TouchEventStreamHandler
 * stores while a Dart listener is subscribed.
 */
package unnamed;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Holds the listener for obscured touches and lets Dart pause and resume their reporting.
 */
public final class TouchDetector implements MethodChannel.MethodCallHandler {
    public EventChannel.EventSink eventSink;
    /**
     * Starts false; a second pause or resume in a row just writes the same value again.
     */
    public boolean paused;

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Preconditions.checkParameter(call, "call");
        Preconditions.checkParameter(result, "result");
        if ("pause".equals(call.method)) {
            this.paused = true;
            result.success(null);
        } else if ("resume".equals(call.method)) {
            this.paused = false;
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}
