/*
 * Reads the default display through WindowManager to report screen size, portrait or landscape
 * orientation, and the clockwise rotation that lines camera images up with the screen.
 */
package co.veldatix.camera

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.hardware.Camera
import android.view.Display
import android.view.Surface
import android.view.WindowManager

object DisplayUtils {

    private fun getDefaultDisplay(context: Context): Display {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return wm.defaultDisplay
    }

    fun getScreenResolution(context: Context): Point {
        val screenResolution = Point()
        val display = getDefaultDisplay(context)

        display.getSize(screenResolution)
        return screenResolution
    }

    fun getScreenOrientation(context: Context): Int {
        val screenResolution = getScreenResolution(context)
        // A square screen counts as landscape because only a strictly taller one is portrait.
        return if (screenResolution.x < screenResolution.y) Configuration.ORIENTATION_PORTRAIT else Configuration.ORIENTATION_LANDSCAPE
    }

    fun getDisplayOrientation(context: Context): Int {
        val rotation = getDefaultDisplay(context).rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }

        val info = Camera.CameraInfo()
        Camera.getCameraInfo(0, info)

        // Uses camera 0 whatever camera is open. Example: sensor orientation 90 with rotation 270
        // gives (90 - 270 + 360) % 360 = 180; adding 360 keeps the result non-negative.
        return (info.orientation - degrees + 360) % 360
    }
}
