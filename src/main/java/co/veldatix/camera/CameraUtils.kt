/*
 * Finds and opens a camera and adds Kotlin extensions that read and switch the torch flash mode.
 * Every flash change reads the camera's parameters, edits the copy and writes it back with
 * setParameters.
 */
package co.veldatix.camera

import android.hardware.Camera

object CameraUtils {

    /**
     * Sentinel meaning that no camera id is known, so the no-argument Camera.open() is used.
     */
    private val DEFAULT_CAMERA_ID = -1

    /**
     * Returns -1 only when the device reports zero cameras. Example: a single front camera at
     * index 0 gives 0.
     */
    fun getDefaultCameraId(): Int {
        var cameraId = DEFAULT_CAMERA_ID

        val cams = Camera.getNumberOfCameras()
        val info = Camera.CameraInfo()

        // Without a back-facing camera the last one is used
        for (i in 0 until cams) {
            Camera.getCameraInfo(i, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i
            }
            cameraId = i
        }
        return cameraId
    }

    /**
     * The default argument enumerates the cameras again on every call that omits it. Any Throwable
     * from opening yields null.
     */
    fun getCameraInstance(cameraId: Int = getDefaultCameraId()): Camera? {
        var camera: Camera? = null
        try {
            camera =
                if (cameraId == DEFAULT_CAMERA_ID)
                    Camera.open()
                else
                    Camera.open(cameraId)
        } catch (e: Throwable) {
            // Camera is not available (in use or does not exist)
        }

        return camera
    }

    /**
     * True only when a flash mode is reported and torch is one of the supported flash modes.
     */
    fun Camera.Parameters.isFlashSupported(): Boolean {
        // check if the param exists
        if (getFlashMode() == null) {
            return false
        }

        // check if the device supports flash
        val supportedFlashModes = getSupportedFlashModes()
        if (supportedFlashModes == null || !supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return false
        }

        return true
    }

    fun Camera.Parameters.isAutoFocusSupported(): Boolean {
        val supportedFocusModes = getSupportedFocusModes()
        return supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)
    }

    /**
     * Reading compares the current flash mode with torch, so any other mode counts as off; writing
     * sets either torch or off.
     */
    var Camera.isFlashEnabled: Boolean
        get() {
            return Camera.Parameters.FLASH_MODE_TORCH == getParameters().getFlashMode()
        }
        set(on) {
            val params = getParameters()
            params.setFlashMode(if (on) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF)
            setParameters(params)
        }

    /**
     * @return True if flash on
     */
    fun Camera.toggleFlash(): Boolean {
        // The preview is restarted after the new parameters are applied.
        val params = getParameters()
        params.toggleFlashMode()
        setParameters(params)
        startPreview()
        // Reads the parameters again, so the result shows the mode the camera holds after the
        // change rather than the one requested.
        return Camera.Parameters.FLASH_MODE_TORCH == getParameters().getFlashMode()
    }

    private fun Camera.Parameters.toggleFlashMode() {
        val flashMode = getFlashMode()
        if (Camera.Parameters.FLASH_MODE_TORCH == flashMode) {
            setFlashMode(Camera.Parameters.FLASH_MODE_OFF)
        } else {
            setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)
        }
    }
}
