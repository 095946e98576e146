// Stand-in for Firebase ML Kit vision (see FirebaseVision.kt).
package com.google.firebase.ml.vision.barcode

/** One code found in an image. */
class FirebaseVisionBarcode(val displayValue: String?) {

    override fun toString() = "FirebaseVisionBarcode(displayValue=$displayValue)"

    companion object {
        const val FORMAT_ALL_FORMATS = 0
    }
}
