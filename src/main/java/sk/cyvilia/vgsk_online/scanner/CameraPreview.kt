/*
 * Shows a Camera preview on a SurfaceView and keeps it in step with the surface lifecycle.
 * setCamera supplies the camera and a one-shot preview callback, and initCameraPreview registers
 * the surface callbacks. Each surfaceChanged stops and restarts the preview, which reapplies the
 * preview, picture and focus parameters and re-arms the callback, so the callback receives one
 * frame per start. When auto-focus is supported, autoFocusCB and doAutoFocus refocus in a loop
 * every two seconds while the preview runs and the surface exists.
 */
package sk.cyvilia.vgsk_online.scanner

import android.content.Context
import android.hardware.Camera
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import co.veldatix.camera.CameraSetup
import co.veldatix.camera.CameraUtils.isAutoFocusSupported
import co.veldatix.camera.DisplayUtils
import co.veldatix.camera.toResolutionString
import sk.cyvilia.vgsk_online.log

internal class CameraPreview : SurfaceView, SurfaceHolder.Callback {
    companion object {
        private const val TAG = "CameraPreview"
        /**
         * Delay in milliseconds between the end of one focus pass and the next request.
         */
        private val AUTO_FOCUS_PERIOD = 2000L

        private fun setHolderType(holder: SurfaceHolder) {
            // Push buffers are required for camera preview on old Android versions; newer versions
            // ignore this deprecated call.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        }
    }

    private var camera: Camera? = null
    private var previewCallback: Camera.PreviewCallback? = null

    /**
     * Computed by DisplayUtils on every read, so each restart uses the current display rotation.
     */
    val displayOrientation: Int
        get() = DisplayUtils.getDisplayOrientation(context)

    private var autoFocus = false

    private var surfaceCreated = false

    private val autoFocusHandler = Handler()
    /**
     * Starts true, so the first initCameraPreview only requests layout and leaves starting the
     * preview to surfaceChanged. After stopCameraPreview it is false, and initCameraPreview starts
     * the preview itself.
     */
    private var isPreviewing = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Set camera instance
     *
     * @param camera Camera instance
     * @param previewCallback Preview callback
     */
    fun setCamera(camera: Camera?, previewCallback: Camera.PreviewCallback?) {
        this.camera = camera
        this.previewCallback = previewCallback
    }

    fun initCameraPreview() {
        if (camera != null) {
            val holder = holder
            if (holder != null) {
                holder.addCallback(this)
                setHolderType(holder)
            }

            if (isPreviewing) {
                requestLayout()
            } else {
                showCameraPreview()
            }
        }
    }

    //================================
    //SurfaceCreated callback methods
    //================================
    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        surfaceCreated = true
    }

    //================================
    //SurfaceChanged callback methods
    //================================
    override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // A holder without a surface cannot show a preview, so nothing is restarted.
        if (surfaceHolder.surface == null) {
            return
        }

        // Stopping first matters because the camera accepts a new preview size only while the
        // preview is stopped.
        stopCameraPreview()
        showCameraPreview()
    }

    //================================
    //SurfaceDestroyed callback methods
    //================================
    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        surfaceCreated = false
        stopCameraPreview()
    }

    private fun showCameraPreview() {
        if (camera == null) {
            return
        }

        try {
            // Set before the camera calls so that the focus loop started below sees the preview as
            // running.
            isPreviewing = true

            setupCameraParameters(camera!!)

            camera!!.setPreviewDisplay(holder)
            camera!!.setDisplayOrientation(displayOrientation)
            // One-shot: the callback receives only the next frame and must be set again to get
            // another.
            camera!!.setOneShotPreviewCallback(previewCallback)
            camera!!.startPreview()

            // Starts the focus loop; every finished pass schedules doAutoFocus after
            // AUTO_FOCUS_PERIOD.
            if (autoFocus) {
                camera!!.autoFocus(autoFocusCB)
            }
        } catch (e: Exception) {
            log(Log.ERROR, TAG, "Error when showing camera preview", e)
        }
    }

    fun stopCameraPreview() {
        if (camera == null) {
            return
        }

        try {
            isPreviewing = false

            // A doAutoFocus already posted still runs, but it sees isPreviewing as false and does
            // nothing.
            camera!!.cancelAutoFocus()

            camera!!.setOneShotPreviewCallback(null)
            camera!!.stopPreview()
        } catch (e: Exception) {
            log(Log.ERROR, TAG, "Error when stopping camera preview", e)
        }
    }


    //============================
    //Camera Parameters
    //============================

    /**
     * Set every parameter we need
     *
     * @param camera Camera
     */
    private fun setupCameraParameters(camera: Camera) {
        // Changes to this copy take effect only when it is assigned back at the end.
        val parameters = camera.parameters

        //Preview size
        val previewSize = CameraSetup.setupOptimalPreviewSize(parameters, context)
        if (null != previewSize) {
            log(Log.DEBUG, TAG, "Set camera preview size: " + previewSize.toResolutionString())
        }

        //Picture size
        val pictureSize = CameraSetup.setupOptimalPictureSize(parameters)
        log(Log.DEBUG, TAG, "Set camera picture size: " + pictureSize.toResolutionString())

        //Auto-focus
        val autoFocusSupported = parameters.isAutoFocusSupported()
        log(Log.DEBUG, TAG, "Camera auto-focus supported: $autoFocusSupported")
        // Read later by showCameraPreview and doAutoFocus to decide whether to focus.
        autoFocus = autoFocusSupported

        //Focus mode
        if (autoFocusSupported) {
            val focusMode = CameraSetup.setupOptimalFocusMode(parameters)
            if (null != focusMode) {
                log(Log.DEBUG, TAG, "Set camera focus mode: '$focusMode'")
            }
        }

        log(Log.DEBUG, TAG, "Setting camera parameters")
        camera.parameters = parameters
    }

    //===================
    //AutoFocusing
    //===================
    private val autoFocusCB: Camera.AutoFocusCallback = Camera.AutoFocusCallback { _, _ ->
        autoFocusHandler.postDelayed(doAutoFocus, AUTO_FOCUS_PERIOD)
    }

    private val doAutoFocus: Runnable = Runnable {

        // These checks let the loop end quietly after a stop, after the surface is destroyed or
        // once the camera is gone.
        if (camera != null && isPreviewing && autoFocus && surfaceCreated) {
            try{
                // If this call throws, no callback follows, so the focus loop ends here.
                camera!!.autoFocus(autoFocusCB)
            }catch (e: RuntimeException) {
                e.printStackTrace()
            }
        }
    }
}
