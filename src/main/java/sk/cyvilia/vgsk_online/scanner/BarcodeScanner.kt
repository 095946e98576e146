/*
 * Turns one NV21 frame into decoded code text, or null.
 */
package sk.cyvilia.vgsk_online.scanner

internal interface BarcodeScanner {
    fun scanFrame(frame: Nv21Frame): String?
}
