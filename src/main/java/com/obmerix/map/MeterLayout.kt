/*
 * Draws a gauge in which a square custom view renders a stroked arc and a triangular pointer, both
 * sized and angled from currentData. MeterLayout inflates the layout that holds that view and
 * forwards values to it. update passes a target to MeterView.updateVal, which runs a ValueAnimator
 * from the shown position to the target. Each frame stores a rounded, rescaled value in
 * currentData and invalidates, so onDraw redraws the arc and pointer at the new angle. Only the
 * two-argument constructor inflates the layout and sets meterView.
 */
package com.obmerix.map

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * @description : 仪表盘布局，包含一个MeterView
 */
class MeterLayout : FrameLayout {

    /**
     * Accessing this before the two-argument constructor assigns it throws
     * UninitializedPropertyAccessException, so update fails on instances built with the
     * one-argument constructor.
     */
    lateinit var meterView: MeterView

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        //绑定xml布局
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this as root attaches the inflated children to this FrameLayout, which
        // lets findViewById locate R.id.mv below.
        inflater.inflate(R.layout.meter_layout, this)
        meterView = findViewById(R.id.mv)

    }

    fun update(data: Float) {
        meterView.updateVal(data)
    }

    open class MeterView : View {
        //画表盘蓝色圆弧的画笔
        private lateinit var blueArcPaint: Paint
        private lateinit var pointPaint: Paint

        private lateinit var pointerPath: Path
        /**
         * Half the square side, recomputed on every measure pass.
         */
        private var mRadius = 0f

        private var len = 0
        private var currentData = 0f
        /**
         * Kept so that the next updateVal can cancel an animation that is still running.
         */
        private var valueAnimator: ValueAnimator? = null

        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

            pointPaint = Paint()
            pointPaint.isAntiAlias = true
            pointPaint.color = Color.parseColor("#3ABDE0")

            blueArcPaint = Paint()
            blueArcPaint.isAntiAlias = true
            blueArcPaint.color = Color.parseColor("#3ABDE0")
            blueArcPaint.strokeWidth = 74f
            blueArcPaint.style = Paint.Style.STROKE

            pointerPath = Path()

        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            val width: Int = MeasureSpec.getSize(widthMeasureSpec)
            val height: Int = MeasureSpec.getSize(heightMeasureSpec)
            // The smaller side wins, which keeps the view square; for example, 1080×600 gives a
            // side of 600 and a radius of 300.
            val length: Int = Math.min(width, height)
            len = length //保存控件边长
            mRadius = (length / 2).toFloat()
            setMeasuredDimension(length, length)
        }

        override fun onDraw(canvas: Canvas) {
            // Drawing order matters: the pointer is drawn last, so it sits on top of the arc.
            drawCenterCircle(canvas)
            drawBlueArc(canvas)
            drawPointer(canvas)
        }

        /**
         * 将画布平移到中心后恢复，不绘制内容。
         */
        private fun drawCenterCircle(canvas: Canvas) {

            canvas.save()
            canvas.translate((len / 2).toFloat(), (len / 2).toFloat())
            canvas.restore()

        }

        //dp to px
        private fun dp2px(dp: Float): Float {
            // Uses the system display density, so at a density of 3, 85 dp becomes 255 px.
            return dp * Resources.getSystem().displayMetrics.density
        }

        /**
         * 根据当前值绘制表盘中钢蓝色圆弧。
         */
        private fun drawBlueArc(canvas: Canvas) {
            canvas.save()
            //绘制钢蓝色的圆弧,第一个参数创建一个RectF对象，这个对象存放圆弧的轮廓矩形，
            //使用RectF的四个参数构造器，前面两个参数代表矩形左上角的坐标，后面两个参数代表矩形的右下角的坐标。

            val rectF: RectF = RectF(
                dp2px(85f), dp2px(85f),
                mRadius * 2 - dp2px(85f),
                mRadius * 2 - dp2px(85f)
            )
            // The arc starts at 141° and sweeps 5.35 × currentData degrees; for example, 40 gives
            // 14 + 200 = 214°. The 85 dp inset applies on every side of the square.
            canvas.drawArc(rectF, 141f, ((currentData / 4) * 1.4f + (5 * currentData)), false, blueArcPaint)
        }

        /**
         * 绘制指针
         * 思路是用三角形Path，画一个合适大小的三角形（注意起始点的选择问题），然后旋转适当角度即可。
         */
        private fun drawPointer(canvas: Canvas) {
            canvas.translate((len / 2).toFloat(), (len / 2).toFloat())
            // Uses the same total as the arc's start plus sweep, so the pointer lines up with the
            // arc's end: for 40, it rotates to 355°.
            canvas.rotate(5 * currentData + currentData / 4 * 1.4f + 141f)
            // Before rotation, the tip lies on the x-axis at a quarter of the side from the
            // centre, and the base sits near the centre at x = 10.
            pointerPath.moveTo((len / 4).toFloat(), 0f)
            pointerPath.lineTo(10f, -5f)
            pointerPath.lineTo(10f, 0f)
            pointerPath.lineTo(10f, 5f)
            pointerPath.close()
            canvas.drawPath(pointerPath, pointPaint)
        }

        /**
         * 数值改变方法
         * 步骤：
         * 1.通过外部set值
         */
        fun updateVal(data: Float) {
            // Stops the previous animator so that two animators never write currentData at once.
            valueAnimator?.cancel()
            val start = currentData * 1.24f
            val animator = ValueAnimator.ofFloat(start, data)
            // 10 ms per unit of distance: going from 0 to 62 takes 620 ms, and an equal start and
            // target give 0 ms.
            animator.duration =
                (abs(start - data) * 10).toLong()
            animator.addUpdateListener { animation ->
                val valu = animation.animatedValue as Float //获取当前点的值
                Log.e("value", "value is :" + valu);
                // The value is rounded and then divided by 1.24, e.g. 62.3 becomes 62, then 50.
                // The next updateVal multiplies this value by 1.24 again to start from the shown
                // position.
                val a: Double = valu.roundToInt() / 1.24
                currentData = a.toFloat()   //把更新的值赋值给currentData
                invalidate() //进行UI刷新
            }
            // Movement slows as the value nears the target.
            animator.interpolator = DecelerateInterpolator() //设置动画变化的方式
            animator.start()
            valueAnimator = animator
        }
    }
}
