// Stand-in for Firebase ML Kit vision (see FirebaseVision.kt).
package com.google.firebase.ml.vision.barcode

class FirebaseVisionBarcodeDetectorOptions private constructor(val barcodeFormats: Int) {

    class Builder {
        private var barcodeFormats = FirebaseVisionBarcode.FORMAT_ALL_FORMATS

        fun setBarcodeFormats(format: Int) = apply { barcodeFormats = format }

        fun build() = FirebaseVisionBarcodeDetectorOptions(barcodeFormats)
    }
}
