/*
 * Links a Dart event-stream listener to a TouchDetector by storing the listener's sink in the
 * detector's eventSink field on listen and setting it back to null on cancel. As a result, the
 * detector holds a sink only while someone listens.
 */
package unnamed;

import io.flutter.plugin.common.EventChannel;

/**
 * Hands the Dart listener's sink to the detector while it listens.
 */
public final class TouchEventStreamHandler implements EventChannel.StreamHandler {
    public final TouchDetector touchDetector;

    public TouchEventStreamHandler(TouchDetector touchDetector) {
        Preconditions.checkParameter(touchDetector, "touchDetector");
        this.touchDetector = touchDetector;
    }

    @Override
    public final void onListen(Object arguments, EventChannel.EventSink events) {
        // A second onListen replaces the earlier sink, so only one listener is held at a time.
        this.touchDetector.eventSink = events;
    }

    @Override
    public final void onCancel(Object arguments) {
        this.touchDetector.eventSink = null;
    }
}
