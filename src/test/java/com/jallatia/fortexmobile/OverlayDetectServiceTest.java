/*
 * Robolectric tests for OverlayDetectService's window scan and for the overlay channel. They build
 * fake accessibility windows, feed the service events, and move the main looper's clock forward so
 * the delayed check runs. Results are read from OverlayDetectService.overlayPackage or through the
 * channel. The tests show which windows are reported, and that a window event is only acted on
 * after 300 milliseconds. They also show that the channel reports whether the service is enabled
 * and opens the settings.
 */
package com.jallatia.fortexmobile;

import static com.jallatia.fortexmobile.ChannelCall.call;
import static com.jallatia.fortexmobile.ChannelCall.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class OverlayDetectServiceTest {
    private static final String OVERLAY_METHODS = "com.overlay.overlay_detection_methods";

    /**
     * Builds a window of the given type whose root node carries the given package name.
     */
    private static AccessibilityWindowInfo window(int type, String packageName) {
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName(packageName);
        shadowOf(window).setType(type);
        shadowOf(window).setRoot(root);
        return window;
    }

    /**
     * Moves the paused main looper's clock forward and runs every task that falls due in that
     * span, such as delayed posts.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void scanFindsOnlyForeignOverlayWindows() {
        OverlayDetectService service = Robolectric.setupService(OverlayDetectService.class);
        // None of these is expected to be reported: an ordinary app window, a system window of
        // this app's own package, and an accessibility overlay of the system UI package.
        AccessibilityWindowInfo[] harmless = {
                window(AccessibilityWindowInfo.TYPE_APPLICATION, "com.example.other"),
                window(AccessibilityWindowInfo.TYPE_SYSTEM, service.getPackageName()),
                window(AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY, "com.android.systemui")};
        // Adding a system window from another package makes the scan run on connect report that
        // package.
        shadowOf(service).setWindows(Arrays.asList(harmless[0], harmless[1], harmless[2],
                window(AccessibilityWindowInfo.TYPE_SYSTEM, "com.example.overlay")));
        service.onServiceConnected();
        MainActivity activity = launch(Intent.ACTION_MAIN);
        // The channel returns the service's static field, so a separately launched activity sees
        // the scan's result.
        call(activity, OVERLAY_METHODS, "getOverlayPackage", null).assertSuccess("com.example.overlay");

        shadowOf(service).setWindows(Arrays.asList(harmless));
        // A click is not a window event, so no check is scheduled.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED));
        assertFalse(service.scheduled);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOWS_CHANGED));
        // After 300 ms the delayed check runs against only the harmless windows, and the result
        // goes back to null.
        idleFor(300);
        call(activity, OVERLAY_METHODS, "getOverlayPackage", null).assertSuccess(null);
    }

    @Test
    public void checksWithin300MillisecondsWaitForOneDelayedCheck() {
        // Built step by step rather than with setupService, so the controller is kept and can
        // destroy the service later.
        ServiceController<OverlayDetectService> controller = Robolectric.buildService(OverlayDetectService.class).create();
        OverlayDetectService service = controller.get();
        // No windows at connect time, so the first scan finds nothing.
        shadowOf(service).setWindows(Collections.emptyList());
        service.onServiceConnected();
        shadowOf(service).setWindows(Arrays.asList(window(AccessibilityWindowInfo.TYPE_SYSTEM, "com.example.overlay")));
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        // At 299 ms the delayed check has not run yet, so no overlay is known.
        idleFor(299);
        assertNull(OverlayDetectService.overlayPackage);
        // The last millisecond runs the check; afterwards scheduled is false again, because
        // WindowCheckTask clears it.
        idleFor(1);
        assertEquals("com.example.overlay", OverlayDetectService.overlayPackage);
        assertFalse(service.scheduled);

        shadowOf(service).setWindows(Collections.emptyList());
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOWS_CHANGED));
        // A window event sets scheduled right away, before any delay passes.
        assertTrue(service.scheduled);
        // Once the service is destroyed, letting the delay pass leaves the earlier package in
        // place instead of clearing it.
        controller.destroy();
        idleFor(300);
        assertEquals("com.example.overlay", OverlayDetectService.overlayPackage);
    }

    @Test
    public void channelReportsAndOpensTheServiceSettings() {
        MainActivity activity = launch(Intent.ACTION_MAIN);
        // With the setting never written, the service counts as disabled.
        call(activity, OVERLAY_METHODS, "isServiceEnabled", null).assertSuccess(false);
        // Two services separated by ':'; the second, in short form, names this app's service, so
        // the lookup matches.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.example.reader/.ReaderService:com.jallatia.fortexmobile/.OverlayDetectService");
        call(activity, OVERLAY_METHODS, "isServiceEnabled", null).assertSuccess(true);
        call(activity, OVERLAY_METHODS, "openAccessibilitySettings", null).assertSuccess(null);
        // Robolectric records the started intent instead of opening settings, so the test reads
        // its action.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(call(activity, OVERLAY_METHODS, "enable", null).notImplemented);
    }
}
