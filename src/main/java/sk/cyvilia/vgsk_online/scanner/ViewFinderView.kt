/*
 * Draws the green outline of a centred square, three quarters of the shorter side, and recomputes
 * it whenever the view changes size.
 */
package sk.cyvilia.vgsk_online.scanner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

/**
 * Marks the area to aim the code at, a centred square over the camera preview.
 */
internal class ViewFinderView(context: Context) : View(context) {

    private val framePaint = Paint().apply {
        color = Color.GREEN
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
    }

    private val frame = Rect()

    /**
     * Recomputes the square from the current size and requests a redraw, for use when the view is
     * already laid out.
     */
    fun setupViewFinder() {
        updateFrame()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateFrame()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(frame, framePaint)
    }

    private fun updateFrame() {
        // Integer arithmetic: a 320x470 view gives side 240, left 40 and top 115.
        val side = minOf(width, height) * 3 / 4
        val left = (width - side) / 2
        val top = (height - side) / 2
        frame.set(left, top, left + side, top + side)
    }
}
