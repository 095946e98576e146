/*
 * Decodes barcodes in one NV21 frame with the Firebase ML Kit detector and blocks the calling
 * thread until detection finishes. The frame's orientation in degrees becomes the metadata
 * rotation, and the display value of the first barcode found is returned. When no barcode is found
 * or detection fails, the result is null.
 */
package sk.cyvilia.vgsk_online.scanner

import android.util.Log
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import java.util.concurrent.ExecutionException
import sk.cyvilia.vgsk_online.log

internal class FirebaseBarcodeScanner : BarcodeScanner {
    companion object {
        private val TAG = "FirebaseBarcodeScanner"

        /**
         * One detector is shared by all instances; it is built on first use and set to look for
         * every barcode format.
         */
        private val DETECTOR by lazy {
            val options = FirebaseVisionBarcodeDetectorOptions.Builder().setBarcodeFormats(FirebaseVisionBarcode.FORMAT_ALL_FORMATS).build()
            FirebaseVision.getInstance().getVisionBarcodeDetector(options)
        }
    }

    override fun scanFrame(frame: Nv21Frame): String? {
        var code: String? = null

        // Degrees divided by 90 give the rotation constant: 0 gives 0, 90 gives 1, 180 gives 2 and
        // 270 gives 3.
        val rotation = frame.displayOrientation / 90

        val metadata = FirebaseVisionImageMetadata.Builder()
            .setWidth(frame.width)
            .setHeight(frame.height)
            .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
            .setRotation(rotation)
            .build()

        val image = FirebaseVisionImage.fromByteArray(frame.data, metadata)

        try {
            // Tasks.await must not run on the main thread; AsyncFrameProcessor calls this from its
            // worker thread.
            val result = Tasks.await(DETECTOR.detectInImage(image))
            log(Log.VERBOSE, TAG, "Code(s) matched: $result")
            code = result.firstOrNull()?.displayValue
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
            // Kept for the caller: stop or a new start ends its worker
            Thread.currentThread().interrupt()
        }

        return code
    }
}
