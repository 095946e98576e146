/*
 * Helpers for checking whether Android permissions are granted.
 */
package sk.cyvilia.vgsk_online.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtils {
    /**
     * Returns true only if the results array is non-empty and every entry is PERMISSION_GRANTED.
     */
    fun verifyPermissions(grantResults: IntArray): Boolean {
        // An empty results array counts as denied.
        if (grantResults.isEmpty()) {
            return false
        }
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    fun isPermissionGranted(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
