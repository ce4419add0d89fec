/*
 * Serves the "com.overlay.overlay_detection_methods" channel with three calls. Dart can ask
 * whether OverlayDetectService is among the enabled accessibility services. It can open the system
 * accessibility settings so the user can turn the service on. It can also read the package name
 * held in the service's static overlayPackage field. The handler keeps no state of its own: the
 * service writes that field and this class only reads it at call time. Unknown methods get
 * notImplemented.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.jallatia.fortexmobile.MainActivity;
import com.jallatia.fortexmobile.OverlayDetectService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Lets Dart check and enable the overlay detection service and read what its last scan found.
 */
public final class ChannelHandler implements MethodChannel.MethodCallHandler {
    public final MainActivity activity;

    public ChannelHandler(BinaryMessenger binaryMessenger, MainActivity activity) {
        Preconditions.checkParameter(binaryMessenger, "binaryMessenger");
        Preconditions.checkParameter(activity, "activity");
        this.activity = activity;
        new MethodChannel(binaryMessenger, "com.overlay.overlay_detection_methods").setMethodCallHandler(this);
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Preconditions.checkParameter(call, "call");
        Preconditions.checkParameter(result, "result");
        if ("isServiceEnabled".equals(call.method)) {
            result.success(isServiceEnabled());
        } else if ("openAccessibilitySettings".equals(call.method)) {
            this.activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            // Answers null as soon as the settings screen is started; it does not wait for the
            // user to come back or report what they chose.
            result.success(null);
        } else if ("getOverlayPackage".equals(call.method)) {
            result.success(OverlayDetectService.overlayPackage);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Compares parsed component names rather than strings, so a short entry like "pkg/.Service"
     * and a fully spelled class name both match. A missing setting means no service is enabled.
     */
    private boolean isServiceEnabled() {
        String enabled = Settings.Secure.getString(this.activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        // The setting lists enabled services as flattened component names separated by ':'.
        ComponentName service = new ComponentName(this.activity, OverlayDetectService.class);
        for (String entry : enabled.split(":")) {
            // An entry without '/' unflattens to null, which never equals the service, so it is
            // skipped.
            if (service.equals(ComponentName.unflattenFromString(entry))) {
                return true;
            }
        }
        return false;
    }
}
