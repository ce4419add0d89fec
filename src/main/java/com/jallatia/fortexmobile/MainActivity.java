/*
 * Flutter host activity that sets up Dart channels when the engine is configured and reports
 * obscured touches to Dart. configureFlutterEngine binds the "PFXCertificate" method channel to a
 * PfxCertificateHandler and builds one TouchDetector that serves both the touch-detection event
 * and method channels. It also creates an ActivityChannelHandler and a ChannelHandler.
 * dispatchTouchEvent then reads the same detector's paused flag and eventSink on every touch, so
 * reports depend on what the channels have set on it.
 */
package com.jallatia.fortexmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import unnamed.ActivityChannelHandler;
import unnamed.ChannelHandler;
import unnamed.PfxCertificateHandler;
import unnamed.Preconditions;
import unnamed.TouchDetector;
import unnamed.TouchEventStreamHandler;

public class MainActivity extends FlutterActivity {
    /**
     * Null until configureFlutterEngine runs, so dispatchTouchEvent checks it before use.
     */
    public TouchDetector touchDetector;

    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger pfxMessenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        Preconditions.checkParameter(pfxMessenger, "flutterEngine");
        PfxCertificateHandler pfxCertificateHandler = new PfxCertificateHandler();
        pfxCertificateHandler.channel = new MethodChannel(pfxMessenger, "PFXCertificate");
        pfxCertificateHandler.channel.setMethodCallHandler(pfxCertificateHandler);
        pfxCertificateHandler.activity = this;
        BinaryMessenger binaryMessenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        TouchDetector detector = new TouchDetector();
        // With no sink, dispatchTouchEvent sends nothing until a listener sets eventSink on this
        // detector.
        detector.eventSink = null;
        detector.paused = false;
        // Both channels use this one detector instance, which is also kept in touchDetector, so
        // sink and pause state set through the channels is what dispatchTouchEvent reads.
        new EventChannel(binaryMessenger, "com.overlay.touch_detection_events").setStreamHandler(new TouchEventStreamHandler(detector));
        new MethodChannel(binaryMessenger, "com.overlay.touch_detection_methods").setMethodCallHandler(detector);
        this.touchDetector = detector;
        new ActivityChannelHandler(flutterEngine.getDartExecutor().getBinaryMessenger(), this);
        new ChannelHandler(flutterEngine.getDartExecutor().getBinaryMessenger(), this);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        EventChannel.EventSink eventSink;
        TouchDetector touchDetector;
        // Only ACTION_DOWN is checked, so each gesture is reported at most once; a paused
        // detector or one with no listener sends nothing.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && (touchDetector = this.touchDetector) != null && !touchDetector.paused) {
            // Example: a down event whose flags include FLAG_WINDOW_IS_PARTIALLY_OBSCURED passes
            // the test, and true is sent once to the sink.
            int flags = ev.getFlags();
            // Touches flagged as obscured (fully or partially) by another window are reported
            if (((flags & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0 || (flags & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) && (eventSink = touchDetector.eventSink) != null) {
                eventSink.success(Boolean.TRUE);
            }
        }
        // The event always goes on to the normal dispatch, so the check only reports touches and
        // never consumes or blocks them.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        intent.getAction();
        intent.getData();
    }
}
