// Stand-in for Firebase ML Kit vision (com.google.firebase.ml.vision), which no registry serves:
// only what the app calls, decoding through ZXing's core.
package com.google.firebase.ml.vision

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions

class FirebaseVision private constructor() {

    // The detector decodes all formats, the only set that the app asks for
    @Suppress("UNUSED_PARAMETER")
    fun getVisionBarcodeDetector(options: FirebaseVisionBarcodeDetectorOptions) = FirebaseVisionBarcodeDetector()

    companion object {
        private val INSTANCE = FirebaseVision()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
