/*
 * Picks a preview size, a picture size and a focus mode from what a camera reports as supported,
 * and writes each choice into the given Camera.Parameters. Each public setup method reads one
 * supported list, hands it to a private selector and stores the result back into the same
 * parameters object. Android applies these values to the camera only once the parameters are
 * passed to Camera.setParameters. The preview choice also reads the screen resolution from
 * DisplayUtils.
 */
package co.veldatix.camera

import android.graphics.Point
import android.content.Context
import android.hardware.Camera

object CameraSetup {

    /**
     * Returns null only when the supported list is empty, and the preview size is then left
     * unchanged.
     */
    fun setupOptimalPreviewSize(parameters: Camera.Parameters, context: Context): Camera.Size? {
        val sizes = parameters.supportedPreviewSizes
        val screenResolution = DisplayUtils.getScreenResolution(context)
        val optimalSize = getOptimalPreviewSize(sizes, screenResolution)

        optimalSize?.let {
            parameters.setPreviewSize(it.width, it.height)
        }
        return optimalSize
    }

    /**
     * The supported list is sorted in place by the selector, and an empty list makes first() throw
     * NoSuchElementException.
     */
    fun setupOptimalPictureSize(parameters: Camera.Parameters): Camera.Size {
        val sizes = parameters.supportedPictureSizes
        val optimalSize = getOptimalPictureSize(sizes)

        parameters.setPictureSize(optimalSize.width, optimalSize.height)
        return optimalSize
    }

    /**
     * Returns null and leaves the focus mode untouched when auto focus is not among the supported
     * modes.
     */
    fun setupOptimalFocusMode(parameters: Camera.Parameters): String? {
        val modes = parameters.supportedFocusModes
        val optimalMode = getOptimalFocusMode(modes)

        optimalMode?.let {
            parameters.focusMode = optimalMode
        }
        return optimalMode
    }

    private fun getOptimalPreviewSize(sizes: List<Camera.Size>, screenResolution: Point): Camera.Size? {
        var optimalSize: Camera.Size? = null
        var minDiff = Double.MAX_VALUE

        // Camera sizes are landscape, the screen's longer side is their width in either orientation
        val targetHeight = minOf(screenResolution.x, screenResolution.y)
        // Example: a 1080×1920 portrait screen gives targetHeight 1080 and targetRatio 1.78, so
        // 1920×1080 passes the ratio filter while 640×480 (ratio 1.33, off by 0.44) is skipped.
        val targetRatio = maxOf(screenResolution.x, screenResolution.y).toDouble() / targetHeight
        // Prefer sizes close to the screen aspect ratio, then closest in height
        for (size in sizes) {
            val ratio = size.width.toDouble() / size.height
            if (Math.abs(ratio - targetRatio) > 0.1) continue
            // The strict comparison keeps the earliest listed size when two sizes are equally
            // close in height.
            if (Math.abs(size.height - targetHeight).toDouble() < minDiff) {
                optimalSize = size
                minDiff = Math.abs(size.height - targetHeight).toDouble()
            }
        }

        // No size matches the aspect ratio, take the one closest in height
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE
            for (size in sizes) {
                if (Math.abs(size.height - targetHeight).toDouble() < minDiff) {
                    optimalSize = size
                    minDiff = Math.abs(size.height - targetHeight).toDouble()
                }
            }
        }

        return optimalSize
    }

    /**
     * Orders sizes by pixel area, width times height, smallest first.
     */
    private val SIZE_COMPARATOR: Comparator<Camera.Size> = Comparator { o1, o2 -> compareValues(o1.width * o1.height, o2.width * o2.height) }
    private val DESIRED_PICTURE_WIDTH = 1280
    private fun getOptimalPictureSize(supportedSizes: MutableList<Camera.Size>): Camera.Size {

        supportedSizes.sortWith(SIZE_COMPARATOR)

        // Example: 640×480, 1280×720 and 1920×1080 sort by area, and the first with width at least
        // 1280 is 1280×720; if none is that wide, the smallest area is returned.
        return supportedSizes.firstOrNull { it.width >= DESIRED_PICTURE_WIDTH } ?: supportedSizes.first()
    }

    private val OPTIMAL_FOCUS_MODES = arrayOf(Camera.Parameters.FOCUS_MODE_AUTO)
    private fun getOptimalFocusMode(supportedModes: List<String>): String? {
        // The result follows the order of supportedModes, not the order of OPTIMAL_FOCUS_MODES.
        return supportedModes.firstOrNull { mode -> OPTIMAL_FOCUS_MODES.contains(mode) }
    }
}
