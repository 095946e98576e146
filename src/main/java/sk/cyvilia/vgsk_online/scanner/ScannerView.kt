/*
 * Stacks a camera preview and a viewfinder overlay, and acts as the preview callback that turns
 * each frame into an Nv21Frame for a frame processor. When the processor's callback returns a
 * code, the camera is stopped and the code goes to resultHandler. When it returns null, exactly
 * one more frame is requested, so frames are processed one at a time. startCamera and stopCamera
 * must be paired by the host. Only the flash flag survives saved-state restore, through
 * ScannerViewState.
 */
package sk.cyvilia.vgsk_online.scanner

import android.content.Context
import android.hardware.Camera
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import co.veldatix.camera.CameraUtils
import co.veldatix.camera.CameraUtils.isFlashEnabled
import co.veldatix.camera.CameraUtils.isFlashSupported
import co.veldatix.camera.CameraUtils.toggleFlash
import sk.cyvilia.vgsk_online.log

class ScannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet,
        defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr),
    Camera.PreviewCallback
{
    private val preview: CameraPreview = CameraPreview(context)
    private val viewFinderView: ViewFinderView = ViewFinderView(context)
    // In the layout editor no processor exists, so frame processing, start and stop are all
    // skipped.
    private val frameProcessor: FrameProcessor? = if (!isInEditMode)
    {
        AsyncFrameProcessor()
    }
    else
    {
        null
    }

    init
    {
        addView(preview)
        addView(viewFinderView)
    }

    private var camera: Camera? = null
    // null means the flash was never toggled or no camera answered; it is set only by toggleFlash
    // and by state restore.
    var isFlashEnabled: Boolean? = null
        private set

    var resultHandler: ResultHandler? = null
    val isFlashSupported: Boolean
        get() = camera?.parameters?.isFlashSupported() ?: false

    override fun onSaveInstanceState(): Parcelable?
    {
        return ScannerViewState(super<FrameLayout>.onSaveInstanceState(), isFlashEnabled)
    }

    override fun onRestoreInstanceState(state: Parcelable?)
    {
        if (state is ScannerViewState)
        {
            super<FrameLayout>.onRestoreInstanceState(state.superSavedState)
            isFlashEnabled = state.isFlashEnabled
        }
        else
        {
            super<FrameLayout>.onRestoreInstanceState(state)
        }
    }

    fun startCamera()
    {
        log(Log.DEBUG, TAG, "startCamera")
        camera = CameraUtils.getCameraInstance()
        // If no camera instance is obtained, nothing else is set up and isFlashSupported stays
        // false.
        val camera = this.camera ?: return

        viewFinderView.setupViewFinder()
        preview.setCamera(camera, this)
        preview.initCameraPreview()
        // Each start opens a new camera object, so a flash turned on earlier or restored from
        // saved state is applied again.
        if (isFlashEnabled == true)
        {
            camera.isFlashEnabled = true
        }
        frameProcessor?.apply {
            log(Log.DEBUG, TAG, "Starting frame processing")
            // The callback is attached before start so no result is lost.
            this.resultCallback = frameProcessingResultCallback
            this.start()
        }
    }

    fun stopCamera()
    {
        log(Log.DEBUG, TAG, "stopCamera")
        camera?.apply {
            log(Log.DEBUG, TAG, "Stopping camera preview")
            // The preview is stopped and detached before release, because a released camera can no
            // longer be used.
            preview.stopCameraPreview()
            preview.setCamera(null, null)
            log(Log.DEBUG, TAG, "Releasing camera")
            this.release()
        }
        camera = null

        frameProcessor?.apply {
            log(Log.DEBUG, TAG, "Stopping frame processing")
            this.stop()
            this.resultCallback = null
        }
    }

    fun toggleFlash(): Boolean
    {
        // With no camera open this stores null and returns false.
        isFlashEnabled = camera?.toggleFlash()
        return isFlashEnabled ?: false
    }

    @Deprecated("Deprecated in Java")
    override fun onPreviewFrame(data: ByteArray, camera: Camera)
    {
        log(Log.VERBOSE, TAG, "Received preview frame.")

        // Reading the parameters can throw, for example on a camera released in between; such a
        // frame is simply dropped.
        val size = runCatching { camera.parameters.previewSize }.getOrNull() ?: return
        processFrame(Nv21Frame(data, size.width, size.height, preview.displayOrientation))
    }

    private fun processFrame(frame: Nv21Frame)
    {
        frameProcessor?.processFrame(frame)
    }

    private val frameProcessingResultCallback = object : FrameProcessor.ResultCallback
    {

        override fun onResult(result: String?)
        {
            this@ScannerView.handleResult(result)
        }
    }

    private fun handleResult(code: String?)
    {
        log(Log.VERBOSE, TAG, "Handling result: '$code'")
        // Stopping first ends frame delivery before the handler runs; on a null result,
        // setOneShotPreviewCallback asks for exactly one next frame, and nothing is asked for if
        // the camera is already gone.
        if (code != null)
        {
            stopCamera()
            resultHandler?.handleResult(code)
        }
        else
        {
            camera?.setOneShotPreviewCallback(this)
        }
    }

    interface ResultHandler
    {
        fun handleResult(code: String)
    }

    // Wraps the parent's saved state together with the nullable flash flag.
    class ScannerViewState : BaseSavedState, Parcelable
    {
        constructor(superState: Parcelable?, isFlashEnabled: Boolean?) : super(superState)
        {
            this.superSavedState = superState
            this.isFlashEnabled = isFlashEnabled
        }

        val superSavedState: Parcelable?
        val isFlashEnabled: Boolean?

        override fun writeToParcel(parcel: Parcel, flags: Int)
        {
            with(parcel) {
                writeParcelable(this@ScannerViewState.superSavedState, flags)
                // Encoding: null is written as 0; otherwise 1 is written, then 1 for true or 0 for
                // false. So true gives 1,1, false gives 1,0, and null gives 0.
                when (this@ScannerViewState.isFlashEnabled)
                {
                    null -> writeInt(0)
                    else -> writeInt(1)
                            .also {
                                writeInt(when (this@ScannerViewState.isFlashEnabled)
                                {
                                    true -> 1
                                    else -> 0
                                })
                            }
                }
            }
        }

        override fun describeContents(): Int = 0

        companion object
        {
            // Parcelable requires a static CREATOR field, which @JvmField exposes to Java.
            @JvmField
            val CREATOR = Creator()
        }

        class Creator : Parcelable.Creator<ScannerViewState>
        {
            override fun createFromParcel(parcel: Parcel): ScannerViewState
            {
                // The fields are read in the same order as writeToParcel wrote them: a leading 0
                // restores null, and anything else reads a second int.
                return ScannerViewState(parcel.readParcelable(ScannerViewState::class.java.classLoader),
                        when (parcel.readInt())
                        {
                            0 -> null
                            else -> parcel.readInt() != 0
                        })
            }

            override fun newArray(size: Int): Array<ScannerViewState?>
            {
                return arrayOfNulls(size)
            }
        }
    }

    companion object
    {
        private const val TAG = "ScannerView"
    }
}
