/*
 * Draws a ruler scaled to the screen's physical density with two draggable red handles, and prints
 * the gap between the handles in centimetres. The init block derives pixels per millimetre (xmm)
 * from the display's xdpi. onDraw uses xmm both to space the ticks and to turn the handles' pixel
 * gap into cm. onTouchEvent picks the pressed handle, moves it on drag and redraws;
 * setUnitCMLength can replace xmm later.
 */
package com.sr.cejuyiczclds.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.sr.cejuyiczclds.R
import java.math.BigDecimal
import kotlin.math.roundToInt

class MyRuler @JvmOverloads constructor(
    private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.alertDialogStyle
) : View(mContext, attrs, defStyleAttr) {

    /**
     * 相关设置
     */
    private val paintLines: Paint = Paint() //线的画笔
    private val paintText: Paint = Paint() //字体画笔
    private val paintRuler: Paint = Paint() //尺子边框画笔
    private val paintCircle: Paint = Paint() //圆画笔
    private val paintResult: Paint = Paint() //结果画笔

    /**
     * mm的画线长度
     */
    private val lineLong = 100
    private val lineMiddle = 60
    private val lineMin = 30


    /**
     * 左右留白宽度
     */
    private val leftRightMargin = 10 * 2




    private var screenHeight: Int = 0
    private var screenWidth: Int = 0


    private var lastX: Float = 200f
    private var lastX2: Float = 700f

    /**
     * Set on ACTION_DOWN when the press lands on the matching handle and read on each ACTION_MOVE;
     * both can be true when the handles overlap, and then a drag moves both together.
     */
    private var canMove = false
    private var canMove2 = false

    private var rulerLength = 0.0//尺子总长度
    private var xmm = 0.0//1mm的距离
    private var rulerWidth = 0.0//尺子高度

    /**
     * 初始化
     */
    init {

        val windowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(displayMetrics)


        val widthPixels = displayMetrics.widthPixels
        // xdpi is physical pixels per inch along x, and dividing by 2.54 gives pixels per cm; for
        // example, 254 dpi gives 100 px/cm and 10 px/mm.
        val inchPixels = displayMetrics.xdpi
        val xcm = inchPixels / 2.54

        Log.e("MyView", "widthPixels==$widthPixels,inchPixels==$inchPixels,xcm==$xcm")

        // With RULER_COUNT 6 and 100 px/cm the ruler is 600 px long; rulerLength is set only here
        // and is not recomputed when setUnitCMLength changes xmm.
        rulerLength = xcm * RULER_COUNT
        xmm = xcm/10
        rulerWidth = xcm * 2


        paintLines.color = Color.BLUE
        paintLines.isAntiAlias = true
        paintLines.style = Paint.Style.STROKE
        paintLines.strokeWidth = 2f

        paintText.color = Color.BLUE
        paintText.isAntiAlias = true
        paintText.style = Paint.Style.FILL
        paintText.strokeWidth = 2f
        paintText.textSize = 48f


        paintRuler.color = Color.BLUE
        paintRuler.isAntiAlias = true
        paintRuler.style = Paint.Style.STROKE
        paintRuler.strokeWidth = 4f

        paintCircle.color = Color.RED
        paintCircle.isAntiAlias = true
        paintCircle.style = Paint.Style.FILL_AND_STROKE
        paintCircle.strokeWidth = 4f

        paintResult.color = Color.BLACK
        paintResult.isAntiAlias = true
        paintResult.style = Paint.Style.FILL
        paintResult.strokeWidth = 2f
        paintResult.textSize = 55f
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        drawOuter(canvas)
        drawLines(canvas)

        canvas?.drawLine(lastX, 0f, lastX, this.height.toFloat(), paintRuler)// 画竖线
        canvas?.drawCircle(lastX, (this.height / 2).toFloat(), 60f, paintCircle)// 画圆

        canvas?.drawLine(lastX2, 0f, lastX2, this.height.toFloat(), paintRuler)// 画竖线
        canvas?.drawCircle(lastX2, (this.height / 2).toFloat(), 60f, paintCircle)// 画圆

        // Pixel gap divided by pixels per mm gives mm, and divided by 10 gives cm; handles at 200
        // and 700 with xmm 10 give 500/10/10 = 5.0, shown as 5.00cm after HALF_UP rounding to two
        // places.
        val r = Math.abs(lastX2 - lastX) / xmm / 10

        val decimal = BigDecimal(r)
        val pr = decimal.setScale(2, BigDecimal.ROUND_HALF_UP)

        // Paint's default left alignment makes the text start at the horizontal centre, 200 px
        // below the handles' centre line.
        canvas?.drawText(pr.toString() + "cm", (this.width/2).toFloat(), (this.height/2 + 200).toFloat(), paintResult)
    }


    /**
     * 画外部框线
     */
    private fun drawOuter(canvas: Canvas?) {
        // The frame covers only the top quarter of the view, while the handle lines run the full
        // height.
        canvas?.drawRect(0f, 0f, this.width.toFloat(), (this.height * 1 / 4).toFloat(), paintRuler)//画外框边
    }


    /**
     * 画线
     */
    private fun drawLines(canvas: Canvas?) {
        // Tick count is rulerLength / xmm rounded, so 600 / 10 gives indices 0..60, which is 61
        // ticks; each tick sits leftRightMargin pixels right of its index times xmm.
        for (xmmIndex in 0..(rulerLength / xmm).roundToInt()) {
            val lineHeight = if (xmmIndex % 10 == 0) { //整厘米线高度
                // The whole-cm label is centred on its tick by shifting it left by half its
                // measured width, with its baseline 50 px below the long tick.
                val len = paintText.measureText( "${xmmIndex/10}")

                canvas?.drawText(
                    "${xmmIndex/10}",
                    (xmmIndex * xmm + leftRightMargin - len /2).toFloat(),
                    (lineLong + 50).toFloat(),
                    paintText
                )
                lineLong

            } else {
                if (xmmIndex % 5 == 0) { //半厘米线高度
                    lineMiddle
                } else {
                    lineMin //1毫米线高度
                }
            }
            canvas?.drawLine(
                (leftRightMargin + xmmIndex * xmm).toFloat(),
                0f,
                (leftRightMargin + xmmIndex * xmm).toFloat(),
                lineHeight.toFloat(),
                paintLines
            )
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {//按下

                val x = event.x
                val y = event.y

                //点击位置在圆圈范围内
                canMove = x <= lastX + 60 && x >= lastX - 60 && (y <= this.height / 2 + 60 && y >= this.height / 2 - 60)//点击位置在圆圈范围内
                // The hit test uses the 120 px square around each circle's centre, not the circle
                // itself.
                canMove2 = x <= lastX2 + 60 && x >= lastX2 - 60 && (y <= this.height / 2 + 60 && y >= this.height / 2 - 60)//点击位置在圆圈范围内
            }
            MotionEvent.ACTION_MOVE -> {//滑动
                if (canMove) {
                    lastX = event.x//更新原点坐标
                    invalidate()
                }
                if(canMove2){
                    lastX2 = event.x//更新原点坐标
                    invalidate()
                }
            }

            MotionEvent.ACTION_UP -> {//抬起
                // On release, a handle at or left of leftRightMargin snaps to it, which is the x
                // of tick 0.
                if(lastX <= leftRightMargin){
                    lastX = leftRightMargin.toFloat()
                }
                if(lastX2 <= leftRightMargin){
                    lastX2 = leftRightMargin.toFloat()
                }
                // If both handles end on the same x, the second moves 100 px right one second
                // later, so a later press no longer grabs both.
                if(lastX == lastX2){
                    postDelayed({
                        lastX2 = lastX2 + 100
                        invalidate()
                    },1000L)
                }

            }
        }

        return true
    }

    /** Takes the calibrated pixels per cm (from BankProofreadActivity). */
    fun setUnitCMLength(px: Float) {
        // px is pixels per cm; tick spacing and the reported length both use the new scale on the
        // next draw.
        xmm = px / 10.0
        invalidate()
    }

    companion object {

        //尺子长度
        private const val RULER_COUNT = 6
        private const val RULER_HEIGHT = 70f
        private const val FIRST_LINE_MARGIN = 5f
        private const val LEFT_RIGHT = 10f
    }
}
