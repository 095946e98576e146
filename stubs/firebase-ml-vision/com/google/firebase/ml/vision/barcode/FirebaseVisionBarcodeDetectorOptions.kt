// Stand-in for Firebase ML Kit vision (see FirebaseVision.kt).
package com.google.firebase.ml.vision.barcode

/** The detector decodes all formats (FORMAT_ALL_FORMATS), so the options hold nothing. */
class FirebaseVisionBarcodeDetectorOptions private constructor() {

    class Builder {
        @Suppress("UNUSED_PARAMETER")
        fun setBarcodeFormats(format: Int) = this

        fun build() = FirebaseVisionBarcodeDetectorOptions()
    }
}
