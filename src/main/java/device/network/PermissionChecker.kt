package device.network

import android.content.Context
import android.content.pm.PackageManager

/** Checks whether a permission has been granted. */
internal object PermissionChecker {
    fun hasPermission(context: Context, permission: String): Boolean {
        // checkCallingOrSelfPermission also counts a permission held by the calling process during
        // IPC, not only this app's own.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }
}
