/*
 * Answers the Dart side's "getLaunchIntent" call on the "activity_channel" method channel with the
 * action and data URI of the intent the activity holds, and answers every other method with
 * notImplemented. The constructor registers the handler on that channel, so building the object is
 * all the wiring it needs.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.jallatia.fortexmobile.MainActivity;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Tells Dart how the activity was launched.
 */
public final class ActivityChannelHandler implements MethodChannel.MethodCallHandler {
    public final MainActivity activity;

    public ActivityChannelHandler(BinaryMessenger binaryMessenger, MainActivity activity) {
        Preconditions.checkParameter(binaryMessenger, "binaryMessenger");
        Preconditions.checkParameter(activity, "activity");
        this.activity = activity;
        new MethodChannel(binaryMessenger, "activity_channel").setMethodCallHandler(this);
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Preconditions.checkParameter(call, "call");
        Preconditions.checkParameter(result, "result");
        if (!"getLaunchIntent".equals(call.method)) {
            result.notImplemented();
            return;
        }
        Intent intent = this.activity.getIntent();
        Uri data = intent.getData();
        Map<String, Object> launchIntent = new HashMap<>();
        launchIntent.put("action", intent.getAction());
        // A launch without a URI, such as a plain MAIN start, still puts a "data" key, with a null
        // value, so Dart always gets both keys.
        launchIntent.put("data", data == null ? null : data.toString());
        result.success(launchIntent);
    }
}
