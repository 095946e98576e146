/*
 * Contract for feeding frames to a scanner and receiving decoded results through a callback.
 */
package sk.cyvilia.vgsk_online.scanner

internal interface FrameProcessor {

    var resultCallback: ResultCallback?

    fun start()

    fun stop()

    fun processFrame(frame: Nv21Frame): Boolean

    interface ResultCallback {
        fun onResult(result: String?)
    }
}
