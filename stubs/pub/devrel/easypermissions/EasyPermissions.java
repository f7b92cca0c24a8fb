package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for EasyPermissions (pub.devrel.easypermissions), written from this app's callers:
 * its two called methods over ActivityCompat/ContextCompat; the answer comes back to the
 * activity's own onRequestPermissionsResult.
 */
public class EasyPermissions {

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Shows the rationale first when the system says it should be shown, then asks. */
    public static void requestPermissions(final Activity host, String rationale, final int requestCode,
                                          final String... perms) {
        for (String perm : perms) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(host, perm)) {
                // Cancel only closes this dialog, so the activity hears nothing; EasyPermissions
                // itself reports that denial to the host's onPermissionsDenied callback.
                new AlertDialog.Builder(host)
                        .setMessage(rationale)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(host, perms, requestCode);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                return;
            }
        }
        ActivityCompat.requestPermissions(host, perms, requestCode);
    }
}
