// Stand-in for Firebase ML Kit vision (see FirebaseVision.kt).
package com.google.firebase.ml.vision.common

class FirebaseVisionImage private constructor(val data: ByteArray, val metadata: FirebaseVisionImageMetadata) {

    companion object {
        @JvmStatic
        fun fromByteArray(data: ByteArray, metadata: FirebaseVisionImageMetadata) = FirebaseVisionImage(data, metadata)
    }
}
