/*
 * Draws a QR scan viewfinder over a square framing rectangle whose side is 0.6 of the view width,
 * centered unless non-negative offsets are set, and rebuilt on every size change. Each onDraw
 * paints a mask outside the rectangle, rounded corner brackets on its edges and, if enabled, an
 * oval laser that moves down one step per frame. scannerStart and scannerEnd carry the laser
 * position between frames, and drawing the laser schedules a delayed invalidate of just the
 * rectangle, so frames keep coming while the view is drawn. Nothing is drawn until the first size
 * change has created the rectangle.
 */
package com.obmerix.commonutils.qrcode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.widget.RelativeLayout;

import com.obmerix.commonutils.R;
import com.obmerix.commonutils.qrcode.base.IViewFinder;

/**
 * 扫码框绘制
 */
public class ViewFinderView extends RelativeLayout implements IViewFinder {

    /**
     * Alpha values drawLaser steps through one per call, wrapping after the eighth entry.
     */
    private static final int[] laserAlpha = new int[]{
            0,
            64,
            128,
            192,
            255,
            192,
            128,
            64
    };
    /**
     * 扫描线移动距离
     */
    private static final int SCANNER_LINE_MOVE_DISTANCE = 5;
    /**
     * 扫描线高度
     */
    private static final int SCANNER_LINE_HEIGHT = 10;
    /**
     * 边框的色值
     */
    private int borderColor;
    /**
     * Delay in milliseconds before the framing area is redrawn, which sets the minimum time
     * between laser frames.
     */
    private static final long animationDelay = 10L;
    /**
     * 宽度比例  默认0.6
     */
    private float widthRatio = 0.6f;
    /**
     * 高宽比例  默认0.6
     */
    private float heightWidthRatio = 0.6f;
    /**
     * 按照宽度准确偏移量   -1
     */
    private int leftOffset = -1;
    /**
     * 按照高度准确偏移量   -1
     */
    private int topOffset = -1;

    /**
     * 边框的宽度
     */
    private final int borderStrokeWidth = 10;
    /**
     * 边框的边的长度
     */
    protected int borderLineLength = borderStrokeWidth * 8;
    /**
     * 边框的内边的边的长度
     */
    protected int borderLineBackGauge = borderStrokeWidth * 2;

    /**
     * 激光扫描图
     */
    protected Paint laserPaint;
    /**
     * 边框外的蒙版
     */
    protected Paint maskPaint;
    /**
     * 边框
     */
    protected Paint borderPaint;

    /**
     * 激光开始位置
     */
    public int scannerStart = 0;
    /**
     * 激光结束位置
     */
    public int scannerEnd = 0;
    /**
     * 记录需要绘制的扫描框大小
     */
    private Rect framingRect;

    /**
     * 遮罩颜色色值
     */
    private int maskColor;

    /**
     * 激光线色值
     */
    private int laserColor;

    /**
     * 是否显示 激光
     */
    private boolean isLaserEnabled = true;

    /**
     * 激光的透明度动画下标
     */
    private int laserAlphaIndex;

    public ViewFinderView(Context context) {
        super(context);
        initDraw();
    }

    /**
     * setWillNotDraw(false) is required because a RelativeLayout, as a ViewGroup, otherwise skips
     * onDraw and nothing would appear.
     */
    private void initDraw() {
        setWillNotDraw(false);
        Resources resources = getResources();
        // 激光颜色
        laserColor = resources.getColor(R.color.white);
        // 边框颜色
        borderColor = resources.getColor(R.color.white);
        // 遮罩颜色
        maskColor = resources.getColor(R.color.frame_color);
        // 激光绘制
        laserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        laserPaint.setColor(laserColor);
        // 遮罩绘制
        maskPaint = new Paint();
        maskPaint.setColor(maskColor);

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        // 边框的宽度
        borderPaint.setStrokeWidth(borderStrokeWidth);
        borderPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 没有矩形区域 直接返回
        if (getFramingRect() == null) {
            return;
        }
        drawViewFinderMask(canvas);
        drawViewFinderBorder(canvas);

        // Zero marks the laser range as not yet set, so the first frame after the rectangle exists
        // starts the laser at its top and stops it at its bottom.
        if (scannerStart == 0 || scannerEnd == 0) {
            scannerStart = framingRect.top;
            scannerEnd = framingRect.bottom;
        }

        if (isLaserEnabled) {
            drawLaserScanner(canvas);
        }
    }

    /**
     * 绘制取景框边框
     */
    public void drawViewFinderBorder(Canvas canvas) {
        // Each corner is a vertical line from 80 px (borderLineLength) to 22 px from the corner, a
        // quarter arc in a box reaching 50 px inward, and a horizontal line from 22 px back out to
        // 80 px. Lines sit half the 10 px stroke outside the rectangle so the stroke's inner edge
        // meets it. The single Path is never reset, so each drawPath repaints every segment added
        // so far and the last call covers all four corners.
        Rect rect = getFramingRect();
        // 左上角圆弧
        Path path = new Path();
        path.moveTo(rect.left - (borderStrokeWidth / 2), rect.top + borderLineLength);
        path.lineTo(rect.left - (borderStrokeWidth / 2), rect.top + 22);
        RectF rectLeftTop = new RectF(rect.left - (borderStrokeWidth / 2),
                rect.top - (borderStrokeWidth / 2),
                rect.left + 50,
                rect.top + 50);
        // Starts at the top of the oval (-90 degrees) and sweeps 90 degrees counterclockwise to
        // its left side, giving the top-left quarter.
        path.addArc(rectLeftTop, -90, -90);
        canvas.drawPath(path, borderPaint);
        //左上角横线
        path.moveTo(rect.left + 22, rect.top - (borderStrokeWidth / 2));
        path.lineTo(rect.left + borderLineLength, rect.top - (borderStrokeWidth / 2));
        canvas.drawPath(path, borderPaint);


        //右上角圆弧
        path.moveTo(rect.right + (borderStrokeWidth / 2), rect.top + borderLineLength);
        path.lineTo(rect.right + (borderStrokeWidth / 2), rect.top + 22);
        RectF rectRightTop = new RectF(rect.right - 50,
                rect.top - (borderStrokeWidth / 2),
                rect.right + (borderStrokeWidth / 2),
                rect.top + 50);
        path.addArc(rectRightTop, -90, 90);
        canvas.drawPath(path, borderPaint);
        //右上角横线
        path.moveTo(rect.right - 22, rect.top - (borderStrokeWidth / 2));
        path.lineTo(rect.right - borderLineLength, rect.top - (borderStrokeWidth / 2));
        canvas.drawPath(path, borderPaint);

        //右下角圆弧
        path.moveTo(rect.right + (borderStrokeWidth / 2), rect.bottom - borderLineLength);
        path.lineTo(rect.right + (borderStrokeWidth / 2), rect.bottom - 22);
        RectF rectRightBottom = new RectF(rect.right - 50,
                rect.bottom - 50,
                rect.right + (borderStrokeWidth / 2),
                rect.bottom + (borderStrokeWidth / 2));
        path.addArc(rectRightBottom, 90, -90);
        canvas.drawPath(path, borderPaint);
        //右下角横线
        path.moveTo(rect.right - 22, rect.bottom + (borderStrokeWidth / 2));
        path.lineTo(rect.right - borderLineLength, rect.bottom + (borderStrokeWidth / 2));
        canvas.drawPath(path, borderPaint);

        //左下角圆弧
        path.moveTo(rect.left - (borderStrokeWidth / 2), rect.bottom - borderLineLength);
        path.lineTo(rect.left - (borderStrokeWidth / 2), rect.bottom - 22);
        RectF rectLeftBottom = new RectF(rect.left - (borderStrokeWidth / 2),
                rect.bottom - 50,
                rect.left + 50,
                rect.bottom + (borderStrokeWidth / 2));
        path.addArc(rectLeftBottom, 90, 90);
        canvas.drawPath(path, borderPaint);
        //左下角横线
        path.moveTo(rect.left + 22, rect.bottom + (borderStrokeWidth / 2));
        path.lineTo(rect.left + borderLineLength, rect.bottom + (borderStrokeWidth / 2));
        canvas.drawPath(path, borderPaint);
    }

    /**
     * 绘制取景框之外的背景
     */
    public void drawViewFinderMask(Canvas canvas) {
        // The top and bottom bands span the whole width while the left and right bands fill only
        // between the rectangle's top and bottom, so the four never overlap and the rectangle
        // stays uncovered.
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Rect framingRect = getFramingRect();
        // 上蒙版
        canvas.drawRect(0, 0, width, framingRect.top, maskPaint);
        // 左蒙版
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom, maskPaint);
        // 右蒙版
        canvas.drawRect(framingRect.right, framingRect.top, width, framingRect.bottom, maskPaint);
        // 下蒙版
        canvas.drawRect(0, framingRect.bottom, width, height, maskPaint);
    }

    /**
     * 绘制动态的扫描线
     */
    private void drawLaserScanner(Canvas canvas) {
        // Only the radial gradient, centered horizontally on the frame with radius 360 and going
        // from laserColor to its faded shade, is set on the paint. While scannerStart is above
        // scannerEnd an oval 10 px tall, inset 20 px on each side, is drawn and the start moves 5
        // px down; once it reaches the end it jumps back to the top without drawing that frame.
        // With top 636 and bottom 1284 that is 130 drawn frames per sweep.
        Rect frame = getFramingRect();
        LinearGradient gradient = new LinearGradient(frame.left, scannerStart, frame.left, scannerStart + SCANNER_LINE_HEIGHT, shadeColor(laserColor), laserColor, Shader.TileMode.MIRROR);
        RadialGradient radialGradient = new RadialGradient(frame.left + frame.width() / 2, scannerStart + SCANNER_LINE_MOVE_DISTANCE, 360, laserColor, shadeColor(laserColor), Shader.TileMode.MIRROR);
        SweepGradient sweepGradient = new SweepGradient(frame.left + frame.width() / 2, scannerStart + SCANNER_LINE_HEIGHT, shadeColor(laserColor), laserColor);
        ComposeShader mShader = new ComposeShader(radialGradient, gradient, PorterDuff.Mode.ADD);
        laserPaint.setShader(radialGradient);
        // 画激光扫描线
        if (scannerStart < scannerEnd) {
            RectF rectF = new RectF(frame.left + SCANNER_LINE_MOVE_DISTANCE * 4, scannerStart, frame.right - SCANNER_LINE_MOVE_DISTANCE * 4, scannerStart + SCANNER_LINE_HEIGHT);
            canvas.drawOval(rectF, laserPaint);
            scannerStart += SCANNER_LINE_MOVE_DISTANCE;
            // 扫描结束后 重新赋值 进行扫描
        } else {
            scannerStart = frame.top;
        }
        // Cleared so later uses of laserPaint, such as drawLaser, draw with plain color.
        laserPaint.setShader(null);
        // 只刷新扫描框的内容，其他地方不刷新
        refreshScanArea();
    }

    /**
     * Replaces the alpha byte of an ARGB color with 0x20 and keeps its RGB: white 0xFFFFFFFF gives
     * "ffffffff", then "20ffffff", then 0x20FFFFFF. It expects an eight-digit hex string, which
     * holds when the alpha byte is at least 0x10.
     */
    public int shadeColor(int color) {
        String hax = Integer.toHexString(color);
        String result = "20" + hax.substring(2);
        return Integer.valueOf(result, 16);
    }

    /**
     * 绘制移动扫描线
     */
    public void drawLaser(Canvas canvas) {
        Rect frame = getFramingRect();
        // 画扫描线
        laserPaint.setAlpha(laserAlpha[laserAlphaIndex]);
        laserAlphaIndex = (laserAlphaIndex + 1) % laserAlpha.length;
        int middle = frame.height() / 2 + frame.top;
        canvas.drawRect(frame.left + 1, middle - 1, frame.right - 1, middle + 1, laserPaint);

        // 只刷新扫描框的内容，其他地方不刷新
        refreshScanArea();
    }

    /**
     * 在一个延迟后刷新当前View  只绘制画框
     */
    private void refreshScanArea() {
        // Only the framing rectangle is marked dirty, so the mask and border outside it stay as
        // last drawn while the laser redraws.
        postInvalidateDelayed(animationDelay, framingRect.left, framingRect.top,
                framingRect.right, framingRect.bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // The rectangle depends on the view's width and height, so it is rebuilt whenever they
        // change.
        updateFramingRect();
    }

    /**
     * 正方形扫描框，边长为 View 宽度的 0.6，未指定偏移量时居中
     */
    public synchronized void updateFramingRect() {
        // Side is 0.6 of the width, and a negative offset centers that axis; for a 1080x1920 view,
        // size is 648, left (1080-648)/2 = 216 and top (1920-648)/2 = 636, giving (216, 636, 864,
        // 1284).
        Point viewResolution = new Point(getWidth(), getHeight());
        int size = (int) (getWidth() * 0.6f);

        int leftOffset = this.leftOffset < 0 ? (viewResolution.x - size) / 2 : this.leftOffset;
        int topOffset = this.topOffset < 0 ? (viewResolution.y - size) / 2 : this.topOffset;

        framingRect = new Rect(leftOffset, topOffset, leftOffset + size, topOffset + size);
    }

    @Override
    public Rect getFramingRect() {
        return framingRect;
    }
}
