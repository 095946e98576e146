// Stand-in for Firebase ML Kit vision (see FirebaseVision.kt): the codes are decoded by ZXing.
package com.google.firebase.ml.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

/**
 * Finds the codes of all formats in an NV21 image: its luminance (Y) plane, turned upright by the
 * image's rotation, is decoded with ZXing. The task holds the codes found, none when there is none.
 */
class FirebaseVisionBarcodeDetector internal constructor() {

    fun detectInImage(image: FirebaseVisionImage): Task<List<FirebaseVisionBarcode>> {
        val metadata = image.metadata
        var luminance = image.data
        var width = metadata.width
        var height = metadata.height
        // Each rotation step turns the image a quarter clockwise
        repeat(metadata.rotation) {
            luminance = rotateClockwise(luminance, width, height)
            width = height.also { height = width }
        }
        val source = PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)
        return try {
            val result = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)))
            Tasks.forResult(listOf(FirebaseVisionBarcode(result.text)))
        } catch (e: NotFoundException) {
            Tasks.forResult(emptyList())
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    private fun rotateClockwise(plane: ByteArray, width: Int, height: Int): ByteArray {
        val rotated = ByteArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                rotated[x * height + (height - 1 - y)] = plane[y * width + x]
            }
        }
        return rotated
    }
}
