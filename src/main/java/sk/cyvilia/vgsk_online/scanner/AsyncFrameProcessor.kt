/*
 * Scans camera frames off the main thread. processFrame hands a frame to a one-slot queue without
 * waiting. A single worker created by start takes frames, scans them with FirebaseBarcodeScanner
 * and posts each result to resultCallback on the main looper. stop interrupts the worker and drops
 * any waiting frame, and a second start replaces the earlier worker.
 */
package sk.cyvilia.vgsk_online.scanner

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import sk.cyvilia.vgsk_online.log

internal class AsyncFrameProcessor : FrameProcessor {

    companion object {
        private val TAG = "AsyncFrameProcessor"
    }

    override var resultCallback: FrameProcessor.ResultCallback? = null

    private var executor: ExecutorService? = null

    private val handler: Handler = Handler(Looper.getMainLooper())

    private val barcodeScanner: BarcodeScanner = FirebaseBarcodeScanner()

    /**
     * Holds at most one frame; while it is occupied, processFrame rejects further frames instead
     * of building a backlog.
     */
    private val frameQueue: BlockingQueue<Nv21Frame> = ArrayBlockingQueue(1)

    override fun start() {
        log(Log.DEBUG, TAG, "Starting")

        // Interrupts any earlier worker so that it leaves its loop before the new one begins.
        executor?.shutdownNow()

        val newExecutor = Executors.newSingleThreadExecutor()

        // Scan queued frames until a code is found
        newExecutor.execute {
            var result: String?

            while (true) {
                var frame: Nv21Frame?
                try {
                    frame = frameQueue.take()
                } catch (e: Throwable) {
                    // Interrupted by stop or a new start: this worker ends
                    break
                }

                if (frame != null) {
                    result = barcodeScanner.scanFrame(frame)

                    // Posted for every scanned frame, including null results. Apart from an interrupt,
                    // the loop ends only once a non-null code is found.
                    onResult(result)
                } else {
                    result = null
                }

                if (result != null) {
                    break
                }
            }
        }

        executor = newExecutor
    }

    @Synchronized
    override fun stop() {
        log(Log.DEBUG, TAG, "Stopping")

        executor?.shutdownNow()

        frameQueue.clear()
    }

    override fun processFrame(frame: Nv21Frame): Boolean {
        log(Log.DEBUG, TAG, "processFrame")

        var accepted = false

        try {
            // A zero timeout makes the offer non-blocking: it returns false at once when a frame
            // is already waiting.
            accepted = frameQueue.offer(frame, 0, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        if (accepted) {
            log(Log.VERBOSE, TAG, "Nv21Frame was accepted by queue")
        }

        return accepted
    }

    private fun onResult(result: String?) {
        // Read once, so the posted lambda uses the callback set at scan time even if it changes
        // before the main thread runs it.
        val callback = resultCallback
        if (null != callback) {
            handler.post { callback.onResult(result) }
        }
    }

}
