/*
 * Accessibility service that looks for windows from other apps that may sit over this app.
 * onServiceConnected and three window-change event types call scheduleCheck. scheduleCheck either
 * runs checkWindows at once or posts checkRunnable on a main-looper handler, so checks happen at
 * most every 300 ms. checkWindows scans up to 20 system or accessibility-overlay windows and
 * stores, in the static overlayPackage, the first package that is neither this app nor in
 * ignoredPackages. onDestroy removes any pending post.
 */
package com.jallatia.fortexmobile;

import android.accessibilityservice.AccessibilityService;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import java.util.List;
import java.util.Set;

import unnamed.Preconditions;
import unnamed.Sets;
import unnamed.WindowCheckTask;

public final class OverlayDetectService extends AccessibilityService {
    public static final int NONE = 0;
    // The foreign package that the last scan of a window list stopped at, or null.
    public static String overlayPackage;
    /**
     * Wall-clock milliseconds of the last immediate check. It starts at 0, so the first call
     * always runs at once.
     */
    public long lastCheckTime;
    /**
     * Bound to the main looper, so delayed checks run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final WindowCheckTask checkRunnable = new WindowCheckTask(this);
    public boolean scheduled = false;
    /**
     * Exact package names whose windows never count as an overlay, compared against each window
     * root's package.
     */
    public final Set<String> ignoredPackages = Sets.setOf(new String[]{"com.android.systemui", "com.android.systemui", "android", "com.google.android.apps.nexuslauncher", "com.google.android.googlequicksearchbox", "com.miui.home", "com.xiaomi.launcher", "com.huawei.android.launcher", "com.oppo.launcher", "com.coloros.launcher", "com.vivo.launcher", "com.sec.android.app.launcher", "com.meizu.flyme.launcher", "com.oneplus.launcher", "com.realme.launcher", "com.google.android.inputmethod.latin", "com.google.android.gms"});

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        Preconditions.checkParameter(event, "event");
        int eventType = event.getEventType();
        if (AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED == eventType || AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED == eventType || AccessibilityEvent.TYPE_WINDOWS_CHANGED == eventType) {
            scheduleCheck();
        }
    }

    @Override
    public final void onInterrupt() {
    }

    @Override
    public final void onDestroy() {
        // Drops a pending delayed check so it cannot run after the service is gone.
        this.handler.removeCallbacks(this.checkRunnable);
        super.onDestroy();
    }

    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();
        // Checks once on connect, so an overlay already on screen is found before any window event
        // arrives.
        scheduleCheck();
    }

    /* Checks at most every 300 ms; calls in between schedule one delayed check. */
    public final void scheduleCheck() {
        long now = System.currentTimeMillis();
        // Example: last check at 1000 and a call at 1200 gives 200 < 300, so one check is posted
        // for 300 ms later. A call at 1350 posts nothing more because scheduled is already set. A
        // call at 1400 gives 400, so it checks at once.
        if (now - this.lastCheckTime < 300) {
            if (!this.scheduled) {
                this.scheduled = true;
                this.handler.postDelayed(this.checkRunnable, 300);
            }
            return;
        }
        this.lastCheckTime = now;
        checkWindows();
    }

    public final void checkWindows() {
        // If getWindows throws or returns null, overlayPackage keeps its value from the previous
        // scan.
        try {
            List<AccessibilityWindowInfo> windows = getWindows();
            if (windows != null) {
                // Cleared before scanning, so it stays null when no window matches.
                overlayPackage = null;
                int count = 0;
                for (AccessibilityWindowInfo window : windows) {
                    // Only system and accessibility-overlay windows add to count, so at most 20 of
                    // them are inspected, however many other windows come first.
                    if (count >= 20) {
                        break;
                    }
                    int type = window.getType();
                    if (type == AccessibilityWindowInfo.TYPE_SYSTEM || type == AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY) {
                        count++;
                        // A failure while reading one window skips only that window, and the scan
                        // goes on.
                        try {
                            AccessibilityNodeInfo root = window.getRoot();
                            CharSequence pkg;
                            String packageName = null;
                            if (!(root == null || (pkg = root.getPackageName()) == null)) {
                                packageName = pkg.toString();
                            }
                            if (root != null) {
                                // The package name is already copied into a String, so the node is
                                // not needed after it is recycled.
                                root.recycle();
                            }
                            // Stop at the first window owned by a foreign, non-ignored package
                            if (!(packageName == null || packageName.length() == 0 || packageName.equals(getPackageName()) || this.ignoredPackages.contains(packageName))) {
                                overlayPackage = packageName;
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
