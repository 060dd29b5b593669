/*
 * Draws a touch-driven protractor: a white semicircle with a tick per degree from 1 to 179 and
 * labels every ten degrees, plus a readout circle with the angle of the last touch. Touch down and
 * move events both go through updateAngle. It projects the touch onto the arc, stores the pointer
 * offset and the whole-degree angle, and invalidates. onDraw then recomputes width, height, radius
 * and arcOffset from the current size and draws the scale with the origin moved to the
 * semicircle's centre. It then restores the canvas and draws the readout in view coordinates.
 */
package com.jaltavia.superpocket.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class CycleRulerView extends View {
    private int viewWidth;
    private int viewHeight;

    /**
     * 刻度线的长度
     */
    private float tickLength;
    /**
     * 刻度字体大小
     */
    private float labelTextSize;
    /**
     * 指针末端小球的半径
     */
    public float knobRadius;
    /**
     * 指针当前位置和半径
     */
    private Point pointer;
    /**
     * Half the view width, refreshed on every onDraw; updateAngle scales the pointer to this
     * length so it ends on the arc.
     */
    private float radius;
    /**
     * 半圆与上边缘的距离
     */
    private float arcOffset;

    public float outerRadius;
    public float innerRadius;

    public float strokeWidth;

    public float valueTextSize;
    public float unitTextSize;
    /**
     * Angle from the last touch, 0 to 180 counted from the left end of the diameter, shown in the
     * readout circle.
     */
    private int degree;

    public CycleRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions(context);
    }

    public CycleRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context);
    }

    public CycleRulerView(Context context) {
        super(context);
        initDimensions(context);

    }

    /**
     * Returns a straight path as long as the text's measured width, centred on the point at the
     * given radius and angle and laid along the tangent there, so drawTextOnPath writes the label
     * across the ray. With relativeAngle = |90 − degree| the horizontal extent is width·cos and
     * the vertical extent width·sin; e.g. at 30° a 20 px label spans 10 px across and about 17.3
     * px vertically, rising to the right.
     */
    private Path buildLabelPath(String text, Paint paint, double degree, float position) {
        //角度
        double relativeAngle = Math.abs(90 - degree);
        // 绘制刻度字时，取对应刻度线尾部的正切线作为绘制路径
        float top = (float) (paint.measureText(text) * Math.sin(relativeAngle / 180 * Math.PI));
        top = Math.abs(top);
        float right = (float) (paint.measureText(text) * Math.cos(relativeAngle / 180 * Math.PI));
        right = Math.abs(right);
        Point p1 = polarPoint(position, degree);
        Point p2 = new Point();
        Point p3 = new Point();
        // Left of the vertical the tangent rises to the right, so p2 sits above p3; from 90° on it
        // falls, so p2 sits below. Coordinates are negated to match the tick drawing.
        if (degree < 90) {
            p2.setX(-p1.getX() + right / 2);
            p2.setY(-p1.getY() - top / 2);
            p3.setX(-p1.getX() - right / 2);
            p3.setY(-p1.getY() + top / 2);
        } else {
            p2.setX(-p1.getX() + right / 2);
            p2.setY(-p1.getY() + top / 2);
            p3.setX(-p1.getX() - right / 2);
            p3.setY(-p1.getY() - top / 2);
        }

        Path path = new Path();
        path.moveTo(p3.getX(), p3.getY());
        path.lineTo(p2.getX(), p2.getY());
        return path;
    }

    /**
     * Converts degrees to radians and returns the point in plain canvas axes; callers negate both
     * coordinates so that 0° points left, 90° up and 180° right.
     */
    private Point polarPoint(float radius, double degree) {
        float x = (float) (radius * Math.cos(degree / 180 * Math.PI));
        float y = (float) (radius * Math.sin(degree / 180 * Math.PI));
        return new Point(x, y);
    }

    private void initDimensions(Context context) {

        // 屏幕分辨率
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        //刻度长度
        tickLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                displayMetrics);
        labelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                11, displayMetrics);
        //大圆半径
        outerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                46, displayMetrics);
        //小圆半径
        innerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                40, displayMetrics);
        //拖动球半径
        knobRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20, displayMetrics);

        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, displayMetrics);

        //圆内文字大小
        valueTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                40, displayMetrics);
        unitTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20, displayMetrics);
    }

    /**
     * Draws the readout circle, centred horizontally at three fifths of the view height: filled
     * outer and inner discs, their outlines in two greys, and the degree value. Adding half the
     * text-bounds height to the centre puts the digits' middle near the circle's middle.
     */
    private void drawCenterValue(Canvas canvas){
        String value = String.valueOf(degree);
        String value2 = String.valueOf(degree % 10);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xff1eb8f8);
        paint.setTextSize(valueTextSize);
        float valueWidth = paint.measureText(value);
        Rect rect = new Rect();
        paint.getTextBounds(value, 0, value.length(), rect);

        Paint unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setColor(0xff666666);
        unitPaint.setTextSize(unitTextSize);
        unitPaint.measureText(value2);
        Rect rect2 = new Rect();
        unitPaint.getTextBounds(value2, 0, value2.length(), rect2);

        // 画外圆圈
        Paint circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        // 画边线
        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(0xff999999);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(viewWidth / 2, viewHeight * 3 / 5, outerRadius, circlePaint);
        canvas.drawCircle(viewWidth / 2, viewHeight * 3 / 5, innerRadius, circlePaint);
        canvas.drawCircle(viewWidth / 2, viewHeight * 3 / 5, outerRadius, linePaint);
        linePaint.setColor(0xff666666);
        canvas.drawCircle(viewWidth / 2, viewHeight * 3 / 5, innerRadius, linePaint);
        linePaint.setColor(0xff999999);
        canvas.drawText(value, viewWidth / 2 - valueWidth / 2, viewHeight * 3 / 5 + rect.height() / 2, paint);
    }

    private void onPressDown(Point point) {
        updateAngle(point);
    }

    private void onMove(Point point) {
        updateAngle(point);
    }

    private void onRelease(Point point) {

    }

    /**
     * Relies on viewWidth, viewHeight, arcOffset and radius from the last onDraw. Points below the
     * diameter are first moved up onto it, so the angle stays between 0 and 180.
     */
    private void updateAngle(Point point) {
        float centreX = viewWidth / 2.0F;
        float centreY = viewHeight - arcOffset;
        // 由于真实的半圆圆心在底部，所以不能沿着有无真实圆来计算角度。因为移动下线就会导致角度不准确
        // 这里采用辅助点的方式，将超过底部的点，映射到底部来计算
        if (point.getY() > centreY)
            point.setY(centreY);
        // The offset from the centre is rescaled to length radius, keeping only its direction, so
        // the pointer reaches the arc however near or far the finger is.
        float rx = point.getX() - centreX;
        float ry = point.getY() - centreY;
        double r = Math.sqrt(rx * rx + ry * ry);
        rx = (float) (rx / r * radius);
        ry = (float) (ry / r * radius);

        pointer = new Point(rx, ry);

        // atan covers only −90..90, so offsets right of centre get 180 added. Straight left gives
        // 0 and up-left 45. Straight up gives 90 (rx 0, atan −90, plus 180). Up-right gives 135
        // (atan −45) and straight right 180.
        degree = (int) Math.round(Math.atan(ry / rx) / Math.PI * 180);
        if (rx >= 0)
            degree = degree + 180;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        radius = viewWidth / 2.0F;

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Centres the semicircle vertically: its height is half the width, so the leftover
        // viewHeight − viewWidth/2 is split evenly above and below. E.g. width 400 and height 500
        // give arcOffset 150, and the centre lands at y 350.
        arcOffset = (viewHeight - viewWidth / 2.0F) / 2;
        canvas.drawArc(new RectF(0, arcOffset, viewWidth, viewWidth + arcOffset), 180, 180, true, paint);

        // 使用SRC_OUT覆盖半圆以外的区域
        Paint tintPaint = new Paint();
        tintPaint.setAntiAlias(true);
        tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        tintPaint.setStyle(Paint.Style.FILL);
        tintPaint.setColor(0x5FFFFFFF);
        canvas.drawRect(new RectF(0, 0, viewWidth, viewHeight), tintPaint);
        // 画布坐标平移
        canvas.save();
        // From here on the origin is the semicircle's centre, the same point updateAngle measures
        // from, so pointer offsets draw directly.
        canvas.translate(viewWidth / 2, viewHeight - arcOffset);
        // 画刻度线
        Paint tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(0x6FFFFFFF);
        tickPaint.setStrokeWidth(1);
        // 文字绘制
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(labelTextSize);
        textPaint.setColor(0x6FFFFFFF);
        // Ticks run from the arc inwards: half of tickLength for most degrees, three quarters at
        // odd multiples of five, and full length with a label at 10, 20 … 170.
        for (int i = 1; i < 180; i++) {
            Point startPoint = polarPoint(radius, i);
            float endX = startPoint.getX();
            float endY = startPoint.getY();
            float startRadius = radius - tickLength / 2;
            String text;

            if (i % 5 == 0) {
                //刻度字
                if ((i & 1) == 0) {// 偶数加大刻度线
                    //刻度线
                    startRadius = radius - tickLength;
                    text = String.valueOf(i);
                    // Labels sit inside the long ticks, a further 1.25 label sizes towards the
                    // centre.
                    Path path = buildLabelPath(text, textPaint, i, radius - tickLength - labelTextSize * 5 / 4);
                    canvas.drawTextOnPath(text, path, 0, 0, textPaint);
                } else {
                    //刻度线
                    startRadius = radius - tickLength * 3 / 4;
                }
            }
            Point startPoint2 = polarPoint(startRadius, i);
            canvas.drawLine(-startPoint2.getX(), -startPoint2.getY(), -endX, -endY,
                    tickPaint);
        }

        // 画半圆边线
        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(0x6FFFFFFF);
        linePaint.setStrokeWidth(1);
        linePaint.setStyle(Paint.Style.STROKE);
        RectF capR = new RectF();
        capR.left = -viewWidth / 2.0F;
        // Since viewHeight − 2·arcOffset equals viewWidth/2, this rect is the square of side
        // viewWidth around the origin, matching the filled semicircle. With useCenter true the
        // stroke also closes along the diameter.
        capR.top = arcOffset * 2 - viewHeight;
        capR.right = viewWidth / 2.0F;
        capR.bottom = viewHeight - arcOffset * 2;
        canvas.drawArc(capR, 180, 180, true, linePaint);
        // 画Y轴
        canvas.drawLine(0, 0, 0, -tickLength, tickPaint);
        // 画指针
        if (pointer != null) {
            canvas.drawLine(0, 0, pointer.getX(), pointer.getY(),
                    tickPaint);
        }
        canvas.restore();

        //画数值

        drawCenterValue(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onPressDown(new Point(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(new Point(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onRelease(new Point(event.getX(), event.getY()));
                break;
        }
        // Returning true claims the gesture so move events keep arriving after the initial down.
        return true;
    }

    /**
     * Mutable coordinate pair, used both for raw touch positions and for offsets from the
     * semicircle's centre.
     */
    class Point {
        private float x;
        private float y;

        public Point() {
            super();
        }

        public Point(float x, float y) {
            super();
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        @Override
        public String toString() {
            return "[x:" + x + ", y:" + y + "]";
        }
    }
}
