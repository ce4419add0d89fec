/*
 * Robolectric tests that start MainActivity and drive its Flutter channels the way Dart would.
 * They check that every channel has a handler, and that obscured touches reach the event listener
 * once per press and stop on pause or cancel. They also check that the certificate installer is
 * started with the given bytes and name, or refused for missing bytes, and that the launch
 * intent's action and data come back. Channel calls go straight to the registered handlers through
 * ChannelCall. Touches go through dispatchTouchEvent, so the activity's own handling of them runs.
 */
package com.jallatia.fortexmobile;

import static com.jallatia.fortexmobile.ChannelCall.call;
import static com.jallatia.fortexmobile.ChannelCall.handler;
import static com.jallatia.fortexmobile.ChannelCall.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.security.KeyChain;
import android.view.MotionEvent;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String TOUCH_EVENTS = "com.overlay.touch_detection_events";
    private static final String TOUCH_METHODS = "com.overlay.touch_detection_methods";
    private static final int OBSCURED = MotionEvent.FLAG_WINDOW_IS_OBSCURED;

    @Test
    public void startWiresEveryChannel() {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        // Robolectric creates the application class named in the manifest, so this confirms that
        // class is the one in use.
        assertTrue(activity.getApplication() instanceof JallatiaMobileApplication);
        // The assertion message is the channel name, so a failure names the channel that has no
        // handler.
        for (String channel : new String[]{"PFXCertificate", TOUCH_EVENTS, TOUCH_METHODS, "activity_channel", "com.overlay.overlay_detection_methods"}) {
            assertNotNull(channel, handler(activity, channel));
        }
    }

    /**
     * Receives every event sent to the Dart-side sink; JUnit makes a new test instance per test
     * method, so each test starts with it empty.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * Launches the activity and subscribes the events list as the stream's sink, as a Dart
     * listener would.
     */
    private MainActivity listen() {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        ((EventChannel.StreamHandler) handler(activity, TOUCH_EVENTS)).onListen(null, events::add);
        // Stands for the app's views: consumes every touch that the activity passes on.
        activity.getWindow().getDecorView().setOnTouchListener((view, event) -> true);
        return activity;
    }

    /** Sends a touch through the activity; returns how many events the Dart listener got from it. */
    private int touch(MainActivity activity, int action, int flags) {
        MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
        finger.toolType = MotionEvent.TOOL_TYPE_FINGER;
        // One finger at (0, 0) with the given action; the last argument is the event's flags,
        // where the obscured bits are set.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[]{finger},
                new MotionEvent.PointerCoords[]{new MotionEvent.PointerCoords()}, 0, 0, 1, 1, 0, 0, 0, flags);
        int before = events.size();
        // The decor view's listener consumes every touch, so dispatch returns true whether or not
        // an event is reported.
        assertTrue(activity.dispatchTouchEvent(event));
        // Each event sent for this touch must be Boolean.TRUE; the method then returns only how
        // many new ones arrived.
        assertTrue(events.subList(before, events.size()).stream().allMatch(Boolean.TRUE::equals));
        return events.size() - before;
    }

    @Test
    public void obscuredDownTouchesAreReportedOnce() {
        MainActivity activity = listen();
        // A down touch marked fully obscured sends exactly one event.
        assertEquals(1, touch(activity, MotionEvent.ACTION_DOWN, OBSCURED));
        // A partly obscured down counts the same as a fully obscured one.
        assertEquals(1, touch(activity, MotionEvent.ACTION_DOWN, MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED));
        // A down with neither flag sends nothing.
        assertEquals(0, touch(activity, MotionEvent.ACTION_DOWN, 0));
        // Moves and ups send nothing even when obscured, so a press is reported only at its down
        // event.
        assertEquals(0, touch(activity, MotionEvent.ACTION_MOVE, OBSCURED));
        assertEquals(0, touch(activity, MotionEvent.ACTION_UP, OBSCURED));
        ((EventChannel.StreamHandler) handler(activity, TOUCH_EVENTS)).onCancel(null);
        // After cancel the detector's sink is null, so even an obscured down sends nothing.
        assertEquals(0, touch(activity, MotionEvent.ACTION_DOWN, OBSCURED));
    }

    @Test
    public void pauseAndResumeStopAndRestartReporting() {
        MainActivity activity = listen();
        // pause answers success with null, and the next obscured down is not sent.
        call(activity, TOUCH_METHODS, "pause", null).assertSuccess(null);
        assertEquals(0, touch(activity, MotionEvent.ACTION_DOWN, OBSCURED));
        call(activity, TOUCH_METHODS, "resume", null).assertSuccess(null);
        assertEquals(1, touch(activity, MotionEvent.ACTION_DOWN, OBSCURED));
        // Only pause and resume are handled; any other name answers notImplemented.
        assertTrue(call(activity, TOUCH_METHODS, "stop", null).notImplemented);
    }

    @Test
    public void installCertificateStartsTheInstallerWithTheFile() {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        // Any non-empty array will do, since the handler only checks that the bytes are present
        // and not empty.
        byte[] bytes = {0x30, (byte) 0x82, 0x01};
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("bytes", bytes);
        arguments.put("name", "Work");
        call(activity, "PFXCertificate", "installCertificate", arguments).assertSuccess(true);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Compared against a fresh install intent's action, so the test does not depend on that
        // action's literal value.
        assertEquals(KeyChain.createInstallIntent().getAction(), started.getAction());
        assertArrayEquals(bytes, started.getByteArrayExtra(KeyChain.EXTRA_PKCS12));
        assertEquals("Work", started.getStringExtra(KeyChain.EXTRA_NAME));
    }

    @Test
    public void installCertificateRefusesMissingOrEmptyBytes() {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        Map<String, Object> arguments = new HashMap<>();
        // An empty argument map yields null bytes, which are refused with INVALID_ARGUMENT.
        assertEquals("INVALID_ARGUMENT", call(activity, "PFXCertificate", "installCertificate", arguments).errorCode);
        arguments.put("bytes", new byte[0]);
        // A zero-length array is refused in the same way.
        assertEquals("INVALID_ARGUMENT", call(activity, "PFXCertificate", "installCertificate", arguments).errorCode);
        // Neither refusal started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(call(activity, "PFXCertificate", "uninstall", null).notImplemented);
    }

    @Test
    public void getLaunchIntentAnswersTheActionAndData() {
        // A VIEW intent with a URI shows the data arriving as the URI's string form.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/open?id=7"));
        MainActivity viewed = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        Map<String, Object> expected = new HashMap<>();
        expected.put("action", Intent.ACTION_VIEW);
        expected.put("data", "https://example.com/open?id=7");
        call(viewed, "activity_channel", "getLaunchIntent", null).assertSuccess(expected);
        // HashMap equality tells a null value from a missing key, so this checks that "data" is
        // present but null for a start without a URI.
        expected.put("action", Intent.ACTION_MAIN);
        expected.put("data", null);
        call(launch(Intent.ACTION_MAIN), "activity_channel", "getLaunchIntent", null).assertSuccess(expected);
        assertTrue(call(viewed, "activity_channel", "finish", null).notImplemented);
    }
}
