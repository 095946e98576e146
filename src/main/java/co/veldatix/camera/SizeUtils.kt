package co.veldatix.camera

import android.hardware.Camera

/**
 * Formats a size as width × height, for example "1280 × 720".
 */
fun Camera.Size.toResolutionString(): String {
    return width.toString() + " \u00d7 " + height
}
