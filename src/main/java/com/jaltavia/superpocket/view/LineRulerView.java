/*
 * Draws a millimetre ruler on a SurfaceView with a draggable vertical line and a readout of the
 * position under it. drawFrame repaints everything into the holder's canvas: ticks one millimetre
 * apart from startX to a right margin of the same width, with labels every centimetre. drawOverlay
 * then adds the line, a centre circle with whole centimetres and a knob with the remaining
 * millimetres. The first frame is drawn on a new thread once the surface exists; after that, each
 * drag step, each release and each setter redraws. Screen sizes come from the display metrics, not
 * from the view's measured size.
 */
package com.jaltavia.superpocket.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

public class LineRulerView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * 刻度间距
     */
    public float tickSpacing;

    /**
     * 刻度线的长度
     */
    public float tickHeight;

    public float textSize;

    /**
     * 当前刻度线的长度比例
     */
    public float tickScale;

    /**
     * 第一根刻度线的x坐标
     */
    public float startX;

    public int screenWidth;

    public int screenHeight;

    /**
     * Set only when a press lands near the line; onDrag ignores moves otherwise.
     */
    boolean dragging = false;

    /**
     * 在drawFrame()方法中，此项表示最后一个刻度线的x坐标
     */
    float maxX;

    /**
     * 刻度值跟随线动
     */
    int value;

    /**
     * Current x of the draggable line in pixels; starts at startX and is kept within startX..maxX
     * by onDrag.
     */
    float lineX;
    float distance;
    float lastTouchX;
    Paint tickPaint, linePaint, textPaint;

    public float outerRadius;
    public float innerRadius;
    public float knobRadius;

    public float strokeWidth;

    public float valueTextSize;
    public float unitTextSize;


    private SurfaceHolder holder;

    /**
     * 绘制刻度尺的方法
     */
    private void drawFrame() {
        Canvas canvas = null;

        try {
            // If lockCanvas yields null, drawColor throws; the catch swallows it and finally posts
            // nothing.
            canvas = holder.lockCanvas();
            canvas.drawColor(Color.WHITE);
            int sequence = 0;

            float tickX = startX;

            // Loops while tickX < screenWidth − startX, leaving a right margin equal to startX;
            // sequence numbers each millimetre tick from 0.
            while (screenWidth - startX - tickX > 0) {
                tickScale = 0.5f;

                // Every tenth tick (a multiple of five that is even) is full height and labelled
                // in centimetres; e.g. sequence 20 prints "2". Other multiples of five are three
                // quarters high and the rest half high.
                if (sequence % 5 == 0) {
                    if ((sequence & 1) == 0) {
                        tickScale = 1f;

                        // 刻度文字
                        String text = "" + sequence / 10;

                        Rect rect = new Rect();
                        float bWidth = textPaint.measureText(text);
                        textPaint.getTextBounds(text, 0, text.length(), rect);


                        // Places the baseline below the tick: tick height plus half the text size
                        // plus the label's bounds height.
                        float offY = tickHeight + textSize / 2;
                        // 写在刻度线下面
                        canvas.drawText(text, tickX - bWidth / 2, offY +rect.height(), textPaint);
                    } else {
                        tickScale = 0.75f;
                    }
                }
                // Each tick is a 2 px wide filled rect hanging from the top edge.
                RectF rect = new RectF();
                rect.left = tickX - 1;
                rect.top = 0;
                rect.right = tickX + 1;
                rect.bottom = rect.top + tickHeight * tickScale;

                canvas.drawRect(rect, tickPaint);

                tickX += tickSpacing;
                ++sequence;
            }

            // Last tick drawn, used by onDrag as the line's right limit, so the limit is only
            // known once a frame has been drawn.
            maxX = tickX - tickSpacing;

            drawOverlay(canvas);
        } catch (Exception e) {
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void onPress(float tx, float ty) {
        distance = Math.abs(tx - lineX);
        // A press counts only within startX·2 of the line, which equals textSize; farther presses
        // leave dragging false.
        if (distance <= startX * 2) {
            lastTouchX = tx;
            dragging = true;
        }
    }

    private void initDimensions(Context context) {
        // 屏幕分辨率
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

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


        //刻度间隔
        tickSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                1, displayMetrics);
        //刻度长度
        tickHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                30, displayMetrics);
        //刻度字大小
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20, displayMetrics);
        //第一根刻度线的x坐标
        startX = textSize / 2;

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        holder = getHolder();
        holder.addCallback(this);

        tickPaint = new Paint();
        tickPaint.setColor(0xff1eb8f8);

        linePaint = new Paint();
        linePaint.setColor(0xff1eb8f8);
        linePaint.setStrokeWidth(4);

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xff1eb8f8);

        lineX = startX;

        value = 0;
    }

    private void drawOverlay(Canvas canvas) {
        // value counts millimetre ticks, so 37 shows "3" in the centre circle and "7" in the knob.
        String value = String.valueOf(this.value / 10);
        String value2 = String.valueOf(this.value % 10);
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
        float unitWidth = unitPaint.measureText(value2);
        Rect rect2 = new Rect();
        unitPaint.getTextBounds(value2, 0, value2.length(), rect2);

        //刻尺线
        canvas.drawLine(lineX, 0, lineX, screenHeight, linePaint);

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
        canvas.drawCircle(screenWidth / 2, screenHeight / 2, outerRadius, circlePaint);
        canvas.drawCircle(screenWidth / 2, screenHeight / 2, innerRadius, circlePaint);
        canvas.drawCircle(screenWidth / 2, screenHeight / 2, outerRadius, linePaint);
        linePaint.setColor(0xff666666);
        canvas.drawCircle(screenWidth / 2, screenHeight / 2, innerRadius, linePaint);
        linePaint.setColor(0xff999999);
        // The knob is centred on the outer circle's right edge.
        canvas.drawCircle(screenWidth / 2 + outerRadius, screenHeight / 2, knobRadius, circlePaint);
        canvas.drawCircle(screenWidth / 2 + outerRadius, screenHeight / 2, knobRadius, linePaint);
        canvas.drawText(value, screenWidth / 2 - valueWidth / 2, screenHeight / 2 + rect.height() / 2, paint);
        canvas.drawText(value2, screenWidth / 2 + outerRadius - unitWidth / 2, screenHeight / 2 + rect2.height() / 2, unitPaint);
    }

    private void onDrag(float tx, float ty) {

        if (dragging) {
            // Moves by the finger's change since the last event, so the line keeps its offset from
            // the finger instead of jumping to it.
            lineX += tx - lastTouchX;

            if (lineX < startX) {
                lineX = startX;
            } else if (lineX > maxX) {
                lineX = maxX;
            }
            value = Math.round((lineX - startX) / tickSpacing);
            lastTouchX = tx;

            drawFrame();
        }
    }

    private void onRelease(float tx, float ty) {
        dragging = false;
        lastTouchX = -1;

        drawFrame();
    }

    public int getKedu() {
        return value;
    }

    public float getLineX() {
        return lineX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onPress(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                onDrag(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onRelease(event.getX(), event.getY());
                break;
        }
        return true;
    }

    /**
     * Sets the readout alone; lineX is not moved.
     */
    public void setKedu(int value) {
        this.value = value;
        drawFrame();
    }

    /**
     * Moves the line alone, with no clamping and no update of value.
     */
    public void setLineX(float value) {
        this.lineX = value;
        drawFrame();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The first frame is drawn off the UI thread once the surface exists; later frames are
        // drawn on whichever thread runs the touch handling or the setters.
        new Thread() {
            @Override
            public void run() {
                drawFrame();
            }
        }.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public LineRulerView(Context context) {
        super(context);
        initDimensions(context);
    }

}
