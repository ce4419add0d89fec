/*
 * Answers "installCertificate" by starting the system certificate installer with the PKCS#12 bytes
 * and optional display name taken from the call's argument map; other methods get notImplemented.
 * There is no constructor, so activity must be set before the first call, or startActivity is
 * reached on a null field and throws.
 */
package unnamed;

import android.content.Intent;
import android.security.KeyChain;

import com.jallatia.fortexmobile.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Hands a .pfx/.p12 file to the system's certificate installer, which asks the user for its
 * password.
 */
public final class PfxCertificateHandler implements MethodChannel.MethodCallHandler {
    public MethodChannel channel;
    public MainActivity activity;

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Preconditions.checkParameter(call, "call");
        Preconditions.checkParameter(result, "result");
        if (!"installCertificate".equals(call.method)) {
            result.notImplemented();
            return;
        }
        byte[] bytes = call.argument("bytes");
        if (bytes == null || bytes.length == 0) {
            result.error("INVALID_ARGUMENT", "Certificate bytes are missing or empty", null);
            return;
        }
        Intent intent = KeyChain.createInstallIntent();
        intent.putExtra(KeyChain.EXTRA_PKCS12, bytes);
        intent.putExtra(KeyChain.EXTRA_NAME, (String) call.argument("name"));
        this.activity.startActivity(intent);
        // true only means the installer was started; whether the user finishes the install is
        // never reported back.
        result.success(true);
    }
}
