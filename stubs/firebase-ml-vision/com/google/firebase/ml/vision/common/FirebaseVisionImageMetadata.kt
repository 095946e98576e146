// Stand-in for Firebase ML Kit vision (see FirebaseVision.kt).
package com.google.firebase.ml.vision.common

/** Size, format and rotation (0 to 3 quarter turns) of a frame. */
class FirebaseVisionImageMetadata private constructor(
    val width: Int,
    val height: Int,
    val format: Int,
    val rotation: Int
) {

    class Builder {
        private var width = 0
        private var height = 0
        private var format = IMAGE_FORMAT_NV21
        private var rotation = 0

        fun setWidth(width: Int) = apply { this.width = width }

        fun setHeight(height: Int) = apply { this.height = height }

        fun setFormat(format: Int) = apply { this.format = format }

        fun setRotation(rotation: Int) = apply { this.rotation = rotation }

        fun build() = FirebaseVisionImageMetadata(width, height, format, rotation)
    }

    companion object {
        /** android.graphics.ImageFormat.NV21 */
        const val IMAGE_FORMAT_NV21 = 17
    }
}
