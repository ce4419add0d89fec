/*
 * Runs one window check on the given service: it clears the scheduled flag, stamps lastCheckTime
 * with the current time, then calls checkWindows.
 */
package unnamed;

import com.jallatia.fortexmobile.OverlayDetectService;

/**
 * The delayed window check that OverlayDetectService.scheduleCheck() posts.
 */
public final class WindowCheckTask implements Runnable {
    public final OverlayDetectService service;

    public WindowCheckTask(OverlayDetectService service) {
        Preconditions.checkParameter(service, "service");
        this.service = service;
    }

    @Override
    public final void run() {
        // Clearing scheduled lets events after this check schedule the next one.
        this.service.scheduled = false;
        // Stamped before the check, so the time marks when this check began.
        this.service.lastCheckTime = System.currentTimeMillis();
        this.service.checkWindows();
    }
}
