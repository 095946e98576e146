// Stand-in for Firebase ML Kit vision (see FirebaseVision.kt).
package com.google.firebase.ml.vision.common

/** Size and rotation (0 to 3 quarter turns) of an NV21 frame, the only format decoded. */
class FirebaseVisionImageMetadata private constructor(
    val width: Int,
    val height: Int,
    val rotation: Int
) {

    class Builder {
        private var width = 0
        private var height = 0
        private var rotation = 0

        fun setWidth(width: Int) = apply { this.width = width }

        fun setHeight(height: Int) = apply { this.height = height }

        @Suppress("UNUSED_PARAMETER")
        fun setFormat(format: Int) = this

        fun setRotation(rotation: Int) = apply { this.rotation = rotation }

        fun build() = FirebaseVisionImageMetadata(width, height, rotation)
    }

    companion object {
        /** android.graphics.ImageFormat.NV21 */
        const val IMAGE_FORMAT_NV21 = 17
    }
}
