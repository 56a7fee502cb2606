/*
 * Draws an animated loading logo: a filled disc that grows from half to full radius, a stroke arc
 * that sweeps round it from the top, and six slanted bars, rotated 19° and clipped to the disc,
 * that rise into place and then pulse. The animators only write plain float fields (radius, sweep
 * angle, bar Y coordinates) and call invalidate(). onDraw then rebuilds the circle and bar paths
 * from those fields on every frame. All geometry sits in a 200-unit design box multiplied by
 * scaleFactor, which onSizeChanged derives from the width, so the size must be known before the
 * animation starts. startAnimation resets the disc and arc and starts one AnimatorSet, waiting for
 * the first layout pass if the view has no size yet. Detaching cancels the set and reattaching
 * starts it again.
 */
package com.galnozo.myusage.new_ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.galnozo.myusage.R
import com.galnozo.myusage.utils.DisplayUtil

/**
 * Custom View — animated progress logo.
 */
class ProgressLogo @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // ── Paints ────────────────────────────────────────────────────────────────
    private val circlePaint   = Paint(Paint.ANTI_ALIAS_FLAG)
    private val logoPaint     = Paint(Paint.ANTI_ALIAS_FLAG)
    private val accentPaint   = Paint(Paint.ANTI_ALIAS_FLAG)
    private val highlightPaint= Paint(Paint.ANTI_ALIAS_FLAG)
    private val arcPaint      = Paint(Paint.ANTI_ALIAS_FLAG)

    // ── Coordinate fields ─────────────────────────────────────────────────────
    private var centerX = 0f
    private var centerY = 0f

    /**
     * Per-bar Y values read by buildShapePaths. BottomY is the lower end of both vertical sides,
     * while TopY and MidY are the tops of the two sides (which side gets which differs for
     * shape1), so unequal values give each bar a slanted top. All stay 0 until an animator writes
     * them.
     */
    private var shape1TopY    = 0f; private var shape1MidY    = 0f; private var shape1BottomY = 0f
    private var shape2TopY    = 0f; private var shape2MidY    = 0f; private var shape2BottomY = 0f
    private var shape3TopY    = 0f; private var shape3MidY    = 0f; private var shape3BottomY = 0f
    private var shape4TopY    = 0f; private var shape4MidY    = 0f; private var shape4BottomY = 0f
    private var shape5TopY    = 0f; private var shape5MidY    = 0f; private var shape5BottomY = 0f
    private var shape6TopY    = 0f; private var shape6MidY    = 0f; private var shape6BottomY = 0f

    /**
     * clipRadius is both the radius of the drawn disc and the clip applied to the bars.
     * arcSweepAngle is the signed sweep passed to drawArc, where a negative value means
     * counter-clockwise from the top.
     */
    private var clipRadius      = 0f
    private var arcSweepAngle   = 0f

    // ── Paths & bounds ────────────────────────────────────────────────────────
    private var shape1Path = Path(); private var shape2Path = Path()
    private var shape3Path = Path(); private var shape4Path = Path()
    private var shape5Path = Path(); private var shape6Path = Path()
    private var clipPath    = Path()
    private var arcBounds   = RectF()

    /**
     * Pixels per design unit, width / 200; it stays 1 until the first size change.
     */
    private var scaleFactor     = 1f
    /**
     * Kept so a new start or a detach can cancel the running set. Being non-null also tells
     * onAttachedToWindow that the animation had been started before.
     */
    private var loaderAnimator: AnimatorSet? = null

    init { initPaints() }

    // ── Paint initialisation ──────────────────────────────────────────────────

    private fun initPaints() {
        // Colours are read once during construction and never refreshed elsewhere, so a theme
        // change only shows in a newly created view.
        circlePaint.apply {
            style = Paint.Style.FILL
            color = ContextCompat.getColor(context, R.color.circle_fill_color)
        }
        logoPaint.apply {
            style = Paint.Style.FILL
            color = ContextCompat.getColor(context, R.color.white)
        }
        accentPaint.apply {
            style = Paint.Style.FILL
            color = ContextCompat.getColor(context, R.color.logo_color)
        }
        highlightPaint.apply {
            style = Paint.Style.FILL
            color = ContextCompat.getColor(context, R.color.highlight_color)
        }
        arcPaint.apply {
            style = Paint.Style.STROKE
            // Only the arc colour depends on the theme; in the light theme it is a fixed ARGB int
            // literal rather than a resource.
            if (DisplayUtil.isDarkThemeActive(context)) {
                color = resources.getColor(R.color.arc_color)
            } else {
                color = -10000536
            }
        }
    }

    /**
     * Places the arc so its inner edge lies on the fully revealed disc. Example: width 200 gives
     * scaleFactor 1, stroke 10 and half-side 95, so the stroke covers radius 90 to 100, from the
     * disc edge to the view edge. onDraw does not recompute arcBounds, so this must run whenever
     * the centre changes.
     */
    private fun updateStroke() {
        val sw = 10f * scaleFactor
        arcPaint.strokeWidth = sw
        val offset = 90f * scaleFactor + sw / 2f
        arcBounds.set(centerX - offset, centerY - offset, centerX + offset, centerY + offset)
    }

    // ── Path building ─────────────────────────────────────────────────────────

    private fun buildShapePaths() {
        // Each bar is a quadrilateral 30 design units wide with vertical sides. shape3 overlaps
        // shape2, and shape5 overlaps shape4, by 10 units. shape6 reaches x+95, beyond the 90-unit
        // disc, so the clip cuts part of it.
        shape1Path.reset()
        // Unlike the other five bars, shape1 starts from MidY on its left side and uses TopY on
        // its right side.
        shape1Path.moveTo(centerX - scaleFactor * 65f, shape1MidY)
        shape1Path.lineTo(centerX - scaleFactor * 65f, shape1BottomY)
        shape1Path.lineTo(centerX - scaleFactor * 35f, shape1BottomY)
        shape1Path.lineTo(centerX - scaleFactor * 35f, shape1TopY)
        shape1Path.close()

        shape2Path.reset()
        shape2Path.moveTo(centerX - scaleFactor * 35f, shape2TopY)
        shape2Path.lineTo(centerX - scaleFactor * 35f, shape2BottomY)
        shape2Path.lineTo(centerX - scaleFactor * 5f, shape2BottomY)
        shape2Path.lineTo(centerX - scaleFactor * 5f, shape2MidY)
        shape2Path.close()

        shape3Path.reset()
        shape3Path.moveTo(centerX - scaleFactor * 15f, shape3TopY)
        shape3Path.lineTo(centerX - scaleFactor * 15f, shape3BottomY)
        shape3Path.lineTo(centerX + scaleFactor * 15f, shape3BottomY)
        shape3Path.lineTo(centerX + scaleFactor * 15f, shape3MidY)
        shape3Path.close()

        shape4Path.reset()
        shape4Path.moveTo(centerX + scaleFactor * 15f, shape4TopY)
        shape4Path.lineTo(centerX + scaleFactor * 15f, shape4BottomY)
        shape4Path.lineTo(centerX + scaleFactor * 45f, shape4BottomY)
        shape4Path.lineTo(centerX + scaleFactor * 45f, shape4MidY)
        shape4Path.close()

        shape5Path.reset()
        shape5Path.moveTo(centerX + scaleFactor * 35f, shape5TopY)
        shape5Path.lineTo(centerX + scaleFactor * 35f, shape5BottomY)
        shape5Path.lineTo(centerX + scaleFactor * 65f, shape5BottomY)
        shape5Path.lineTo(centerX + scaleFactor * 65f, shape5MidY)
        shape5Path.close()

        shape6Path.reset()
        shape6Path.moveTo(centerX + scaleFactor * 65f, shape6TopY)
        shape6Path.lineTo(centerX + scaleFactor * 65f, shape6BottomY)
        shape6Path.lineTo(centerX + scaleFactor * 95f, shape6BottomY)
        shape6Path.lineTo(centerX + scaleFactor * 95f, shape6MidY)
        shape6Path.close()
    }

    // ── Shape animation updates ───────────────────────────────────────────────

    private fun applyShape1Close(v: Float) {
        // The whole coordinate, not just the offset, is multiplied by v, so values scale toward
        // the view's top edge. Example with centerY 100 and scaleFactor 1: TopY is 55 at v 1 and
        // 44 at v 0.8, while BottomY is 265 and 212. Both bottom values lie below the disc's
        // lowest point at 190, so only the top edge visibly moves.
        shape1BottomY = (centerY + 165f * scaleFactor) * v
        shape1MidY    = (centerY - 35f * scaleFactor) * v
        shape1TopY    = (centerY - 45f * scaleFactor) * v
        invalidate()
    }

    /**
     * The open variants use shorter bottom offsets than the close ones. Their animators finish
     * before the close animators start on the same fields.
     */
    private fun applyShape1Open(v: Float) {
        // v runs from 2 down to 1, so the bar starts far below the view and settles. At centerY
        // 100 and scaleFactor 1, BottomY goes from 410 to 205 and TopY from 110 to 55. Every open
        // formula ends with BottomY at 205 or more, already outside the disc, so switching to the
        // close formula's larger bottom offset stays clipped away.
        shape1BottomY = (centerY + 105f * scaleFactor) * v
        shape1MidY    = (centerY - 35f * scaleFactor) * v
        shape1TopY    = (centerY - 45f * scaleFactor) * v
        invalidate()
    }

    private fun applyShape2Close(v: Float) {
        shape2BottomY = (centerY + 160f * scaleFactor) * v
        shape2TopY    = (centerY - 45f * scaleFactor) * v
        shape2MidY    = (centerY - 10f * scaleFactor) * v
        invalidate()
    }
    private fun applyShape2Open(v: Float) {
        shape2BottomY = (centerY + 110f * scaleFactor) * v
        shape2TopY    = (centerY - 45f * scaleFactor) * v
        shape2MidY    = (centerY - 10f * scaleFactor) * v
        invalidate()
    }

    /**
     * The MidY offset is 0, so this bar's right side starts at the scaled centre line.
     */
    private fun applyShape5Close(v: Float) {
        shape5BottomY = (centerY + 165f * scaleFactor) * v
        shape5TopY    = (centerY + 10f * scaleFactor) * v
        shape5MidY    = (centerY + 0f * scaleFactor) * v
        invalidate()
    }
    private fun applyShape5Open(v: Float) {
        shape5BottomY = (centerY + 115f * scaleFactor) * v
        shape5TopY    = (centerY + 10f * scaleFactor) * v
        shape5MidY    = (centerY + 0f * scaleFactor) * v
        invalidate()
    }

    private fun applyShape6Close(v: Float) {
        shape6BottomY = (centerY + 160f * scaleFactor) * v
        shape6TopY    = (centerY + 0f * scaleFactor) * v
        shape6MidY    = (centerY + 30f * scaleFactor) * v
        invalidate()
    }
    private fun applyShape6Open(v: Float) {
        shape6BottomY = (centerY + 120f * scaleFactor) * v
        shape6TopY    = (centerY + 0f * scaleFactor) * v
        shape6MidY    = (centerY + 30f * scaleFactor) * v
        invalidate()
    }

    private fun applyShape3Close(v: Float) {
        shape3BottomY = (centerY + 165f * scaleFactor) * v
        shape3TopY    = (centerY - 10f * scaleFactor) * v
        shape3MidY    = (centerY - 20f * scaleFactor) * v
        invalidate()
    }
    private fun applyShape3Open(v: Float) {
        shape3BottomY = (centerY + 115f * scaleFactor) * v
        shape3TopY    = (centerY - 10f * scaleFactor) * v
        shape3MidY    = (centerY - 20f * scaleFactor) * v
        invalidate()
    }

    private fun applyShape4Close(v: Float) {
        shape4BottomY = (centerY + 165f * scaleFactor) * v
        shape4TopY    = (centerY - 20f * scaleFactor) * v
        shape4MidY    = (centerY + 10f * scaleFactor) * v
        invalidate()
    }
    private fun applyShape4Open(v: Float) {
        shape4BottomY = (centerY + 115f * scaleFactor) * v
        shape4TopY    = (centerY - 20f * scaleFactor) * v
        shape4MidY    = (centerY + 10f * scaleFactor) * v
        invalidate()
    }

    // ── Clip / arc updates ────────────────────────────────────────────────────

    private fun updateClipRadius(v: Float) {
        // In the reveal, v runs from 0.5 to 1, so the radius grows from 45 to 90 design units and
        // ends exactly on the arc's inner edge.
        clipRadius = 90f * scaleFactor * v
        invalidate()
    }

    private fun updateArcSweep(v: Float) {
        arcSweepAngle = 360f * v
        invalidate()
    }

    /**
     * A negative sweep draws counter-clockwise from the top, and v going from 0 to 1 grows it into
     * a full ring. Positive sweeps from updateArcSweep go clockwise.
     */
    private fun updateArcSweepNegative(v: Float) {
        arcSweepAngle = -360f * v
        invalidate()
    }

    // ── Loader animation ──────────────────────────────────────────────────────

    private fun startLoaderAnimation() {
        // Cancels any previous run first so two sets never write the same fields at once.
        loaderAnimator?.cancel()

        // Shape open animators (rise from bottom)
        val openInterp = AccelerateDecelerateInterpolator()

        // Each open animator eases v from 2 to 1 over 600 ms. staggerMs becomes that animator's
        // own start delay.
        fun openAnimator(staggerMs: Long, updater: ValueAnimator.() -> Unit) =
            ValueAnimator.ofFloat(2f, 1f).apply {
                interpolator = openInterp
                duration     = 600
                startDelay   = staggerMs
                addUpdateListener { updater() }
            }

        // Only shape1 gets its own 1000 ms delay; the other bars are staggered by the set built
        // below.
        val open1 = openAnimator(1000) { applyShape1Open(animatedValue as Float) }
        val open2 = openAnimator(0)    { applyShape2Open(animatedValue as Float) }
        val open3 = openAnimator(0)    { applyShape3Open(animatedValue as Float) }
        val open4 = openAnimator(0)    { applyShape4Open(animatedValue as Float) }
        val open5 = openAnimator(0)    { applyShape5Open(animatedValue as Float) }
        val open6 = openAnimator(0)    { applyShape6Open(animatedValue as Float) }

        // Pulse animators (repeat forward and in reverse forever)
        fun closeAnimator(updater: ValueAnimator.() -> Unit) =
            ValueAnimator.ofFloat(1f, 0.8f).apply {
                // Each pulse shrinks the coordinates by up to 20% toward the top edge and back,
                // taking 1000 ms each way, forever. As a result, closeAll and therefore
                // loaderAnimator never end on their own.
                interpolator  = openInterp
                duration      = 1000
                repeatCount   = ValueAnimator.INFINITE
                repeatMode    = ValueAnimator.REVERSE
                addUpdateListener { updater() }
            }

        val close1 = closeAnimator { applyShape1Close(animatedValue as Float) }
        val close2 = closeAnimator { applyShape2Close(animatedValue as Float) }
        val close3 = closeAnimator { applyShape3Close(animatedValue as Float) }
        val close4 = closeAnimator { applyShape4Close(animatedValue as Float) }
        val close5 = closeAnimator { applyShape5Close(animatedValue as Float) }
        val close6 = closeAnimator { applyShape6Close(animatedValue as Float) }

        // Clip circle reveal
        val clipAnimator = ValueAnimator.ofFloat(0.5f, 1f).apply {
            // The reveal lasts 300 ms; clipAndArc plays it before the arc so the ring only starts
            // once the disc is at full size.
            interpolator = LinearInterpolator()
            duration     = 300
            addUpdateListener { updateClipRadius(animatedValue as Float) }
        }

        // Arc sweep — infinite arc draw-in and draw-out
        val arcDraw = ValueAnimator.ofFloat(0f, 1f).apply {
            // Draw phase: the sweep goes from 0 to -360 over 4 s, laying the ring down
            // counter-clockwise from the top.
            duration     = 4_000
            interpolator = LinearInterpolator()
            addUpdateListener { updateArcSweepNegative(animatedValue as Float) }
        }
        val arcErase = ValueAnimator.ofFloat(1f, 0f).apply {
            // Erase phase: the sweep restarts at +360, a full ring again, and shrinks to 0, so the
            // ring unwinds back toward the top.
            duration     = 4_000
            interpolator = LinearInterpolator()
            addUpdateListener { updateArcSweep(animatedValue as Float) }
        }
        val arcAnimator = AnimatorSet().apply {
            playSequentially(arcDraw, arcErase)
            addListener(object : AnimatorListenerAdapter() {
                // Cancelling an animator is followed by onAnimationEnd, so this flag stops a
                // cancelled arc from restarting itself. The flag is cleared on each start so the
                // loop continues after every restart.
                private var cancelled = false
                override fun onAnimationStart(animation: Animator) { cancelled = false }
                override fun onAnimationCancel(animation: Animator) { cancelled = true }
                override fun onAnimationEnd(animation: Animator) {
                    // Restarting on end is what keeps the draw and erase cycle running endlessly.
                    if (!cancelled) animation.start()
                }
            })
        }

        // Compose
        val clipAndArc = AnimatorSet().apply { playSequentially(clipAnimator, arcAnimator) }

        // Builder.after(long) offsets a pair from the set's start: bars 1 and 2 start at 0 ms,
        // bars 3 and 4 at 200 ms, and bars 5 and 6 at 300 ms.
        val openAll = AnimatorSet().apply {
            play(open1).with(open2)
            play(open3).with(open4).after(200)
            play(open5).with(open6).after(300)
        }

        val closeAll = AnimatorSet().apply {
            val up   = AnimatorSet().apply { playTogether(close1, close2) }
            // down and left each start 200 ms after up, so bars 3 to 6 pulse out of phase with
            // bars 1 and 2.
            val down = AnimatorSet().apply { startDelay = 200; playTogether(close3, close4) }
            val left = AnimatorSet().apply { startDelay = 200; playTogether(close5, close6) }
            playTogether(up, down, left)
        }

        loaderAnimator = AnimatorSet().apply {
            // The reveal and arc start together with the rising bars. The pulses wait for the open
            // set to end, so the close formulas never overwrite a bar mid-rise.
            play(clipAndArc).with(openAll)
            play(closeAll).after(openAll)
            addListener(object : AnimatorListenerAdapter() {
                // The arc set restarts itself through its own start() call, so it is cancelled
                // directly to stop that loop as well.
                override fun onAnimationCancel(animation: Animator) { arcAnimator.cancel() }
            })
            start()
        }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts only a view that had been started before, because loaderAnimator is only set by
        // startAnimation; the old set was cancelled on detach.
        if (loaderAnimator != null) startAnimation()
    }

    override fun onDetachedFromWindow() {
        // Cancels first so the running animators stop writing fields and invalidating once the
        // view leaves the window.
        loaderAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Fields are set here and again in updateSize, which skips a zero side. updateStroke must
        // follow so arcBounds uses the new centre.
        centerX     = w / 2f
        centerY     = h / 2f
        scaleFactor = w / 200f
        updateStroke()
        updateSize(w, h)
    }

    private fun updateSize(width: Int, height: Int) {
        // Returns early on a zero side. startAnimation also calls this with a laid-out size to
        // refresh the centre, scale and arc.
        if (width == 0 || height == 0) return
        centerX     = width  / 2f
        centerY     = height / 2f
        scaleFactor = width  / 200f
        updateStroke()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passes the width spec as the height spec too, so the view measures square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)         // force square
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 1. Clipped circle background
        clipPath.reset()
        // Before any animation clipRadius is 0, so the circle is empty and neither the disc nor
        // the bars appear until the reveal starts.
        clipPath.addCircle(centerX, centerY, clipRadius, Path.Direction.CW)
        canvas.drawPath(clipPath, circlePaint)

        // 2. Animated arc (270° = starts from top)
        canvas.drawArc(arcBounds, 270f, arcSweepAngle, false, arcPaint)

        // 3. Logo shapes — rotated by 19° around the view centre
        canvas.save()
        // The rotation pivots on the centre and the clip circle is centred there too, so clipping
        // after rotating cuts the same disc; only the bars end up tilted.
        canvas.rotate(19f, centerX, centerY)
        canvas.clipPath(clipPath)

        // Paths are rebuilt each frame from the values the animators last wrote.
        buildShapePaths()

        // Draw order settles the overlaps: shape3 paints over shape2's right strip, and shape5
        // paints over shape4's.
        canvas.drawPath(shape1Path, logoPaint)
        canvas.drawPath(shape2Path, accentPaint)
        canvas.drawPath(shape3Path, logoPaint)
        canvas.drawPath(shape4Path, highlightPaint)
        canvas.drawPath(shape5Path, logoPaint)
        canvas.drawPath(shape6Path, accentPaint)

        // Restoring undoes both the rotation and the clip before any later drawing.
        canvas.restore()
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Call this to begin the animation.
     *
     * If the view has already been measured/laid out (width > 0 and height > 0)
     * the animation is started synchronously.  Otherwise it registers a one-shot
     * [ViewTreeObserver.OnGlobalLayoutListener] that starts the animation as
     * soon as the first layout pass completes.
     */
    fun startAnimation() {
        // Resets the disc and arc to empty so every start begins with the reveal.
        if (width > 0 && height > 0) {
            updateSize(width, height)
            clipRadius    = 0f
            arcSweepAngle = 0f
            startLoaderAnimation()
        } else {
            viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Remove first to guarantee single-fire.
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // If this layout still leaves a zero side, the recursive call registers a
                        // fresh listener and waits again.
                        startAnimation()
                    }
                }
            )
        }
    }

    companion object
}
