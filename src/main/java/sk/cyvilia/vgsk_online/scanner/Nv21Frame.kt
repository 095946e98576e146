/*
 * Raw NV21 image bytes, with their size and display orientation in degrees.
 */
package sk.cyvilia.vgsk_online.scanner

internal data class Nv21Frame(
    val data: ByteArray,
    val width: Int,
    val height: Int,
    val displayOrientation: Int = 0
)
