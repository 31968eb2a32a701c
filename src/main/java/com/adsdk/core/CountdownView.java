/*
 * A round countdown view that draws a translucent disc, a progress arc sweeping clockwise from
 * twelve o'clock and the remaining seconds, then a cross once finished. start resets state and
 * drives two message streams on a main-looper Handler. One is a one-second tick that decrements
 * remainingSeconds and ends the countdown; the other is a roughly 16 ms frame loop that eases
 * progress toward the elapsed wall-clock fraction. Colors, sizes, duration and text format come
 * from XML attributes in init and can be changed by the setters, each of which redraws. Clicks
 * reach the skip listener only after the countdown ends.
 */
package com.adsdk.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import com.prilaren.core.R;

public class CountdownView extends View {
    public OnCountdownFinishedListener countdownFinishedListener;
    public OnSkipClickListener skipClickListener;

    public RectF progressBounds;
    public Paint
            circlePaint, progressPaint, // 进度环
            numberTextPaint, // 数字
            iconCirclePaint; // x

    public int

            circleColor = Color.parseColor("#33000000"), // 背景
            progressColor = Color.WHITE, // 进度环
            numberTextColor = Color.WHITE, // 数字
            iconCircleColor = Color.WHITE;

    public float
            numberTextSize = 14f, // 数字大小
            progressStrokeWidth = 2f,
            iconRadius = 16f,
            iconStrokeWidth = 2f;

    /**
     * remainingSeconds copies the default of 5 here; init, start and reset copy totalSeconds again
     * after it changes.
     */
    public int totalSeconds = 5, remainingSeconds = totalSeconds;
    /**
     * Arc fraction from 0 to 1, written by both message paths and forced to 1 on completion.
     */
    public float progress = 0f;
    public boolean isCompleted = false;

    // 自定义属性
    public boolean autoCloseWhenFinished = false;

    /**
     * Set by start; both message paths measure elapsed time from it instead of counting messages,
     * so late messages do not slow the arc.
     */
    public long startTimeMillis;
    /**
     * Formatted with remainingSeconds as its only argument, so it must take one integer: "%ds"
     * draws "5s".
     */
    public String numberFormat = "%d";

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    // 初始化自定义属性
    public final void init(Context context, AttributeSet attrs, int defStyle) {
        // Attributes override the field defaults; the TypedArray is recycled in finally even if a
        // lookup throws.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CountdownView, defStyle, 0);

        try {
            circleColor = a.getColor(R.styleable.CountdownView_backgroundColor, circleColor);
            progressColor = a.getColor(R.styleable.CountdownView_progressColor, progressColor);
            numberTextColor = a.getColor(R.styleable.CountdownView_textColor, numberTextColor);
            iconCircleColor = a.getColor(R.styleable.CountdownView_iconColor, iconCircleColor);

            numberTextSize = a.getDimension(R.styleable.CountdownView_textSize, numberTextSize);
            progressStrokeWidth = a.getDimension(R.styleable.CountdownView_strokeWidth, progressStrokeWidth);
            totalSeconds = a.getInteger(R.styleable.CountdownView_totalSeconds, totalSeconds);
            numberFormat = a.getString(R.styleable.CountdownView_textFormat);
            // getString takes no default and returns null for an unset attribute, hence the
            // fallback.
            if (numberFormat == null) {
                numberFormat = "%d";
            }

            iconRadius = a.getDimension(R.styleable.CountdownView_iconSize, iconRadius);
            iconStrokeWidth = a.getDimension(R.styleable.CountdownView_iconStrokeWidth, iconStrokeWidth);

            autoCloseWhenFinished = a.getBoolean(R.styleable.CountdownView_autoCloseWhenFinished, autoCloseWhenFinished);
        } finally {
            a.recycle();
        }

        // Copied after the attributes are read, so the first draw shows an XML totalSeconds.
        remainingSeconds = totalSeconds;
        progress = 0f;

        // Initialize paints
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        numberTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numberTextPaint.setColor(numberTextColor);
        numberTextPaint.setTextSize(numberTextSize);
        numberTextPaint.setTextAlign(Paint.Align.CENTER);

        iconCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconCirclePaint.setColor(iconCircleColor);
        iconCirclePaint.setStyle(Paint.Style.STROKE);
        iconCirclePaint.setStrokeWidth(iconStrokeWidth);
        iconCirclePaint.setStrokeCap(Paint.Cap.ROUND);

        progressBounds = new RectF();

        // 设置点击监听
        setOnClickListener(this::onViewClicked);
    }

    /**
     * Clicks before the end are ignored. Progress at 1 also counts, which can happen before the
     * last tick sets isCompleted.
     */
    private void onViewClicked(View v) {
        if (skipClickListener != null && (isCompleted || progress >= 1.0f)) {
            skipClickListener.onSkip();
        }
    }

    // 开始倒计时
    public void start() {
        // Stopping first keeps a repeated start from leaving two tick chains queued.
        stopTimer(); // Stop any existing timer
        isCompleted = false;
        remainingSeconds = totalSeconds;
        progress = 0f;

        startTimeMillis = System.currentTimeMillis();

        // The first tick is due one second out, so the full count shows for that second, while the
        // frame loop starts at once.
        handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, UPDATE_INTERVAL_MS);
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    // 停止倒计时
    public void stopTimer() {
        // Only drops queued messages; the number and arc stay as last drawn.
        handler.removeMessages(MSG_UPDATE_TIME);
        handler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    // 重置 countdown
    public void reset() {
        // Unlike start, nothing is scheduled, so the view shows a full count and an empty arc
        // until start is called.
        stopTimer();
        isCompleted = false;
        remainingSeconds = totalSeconds;
        progress = 0f;
        invalidate();
    }

    private static final int MSG_UPDATE_TIME = 1;
    private static final int MSG_UPDATE_PROGRESS = 2;
    private static final int UPDATE_INTERVAL_MS = 1000;
    private static final int PROGRESS_UPDATE_INTERVAL_MS = 16;

    /**
     * Tied to the main looper, so every state change and invalidate runs on the UI thread
     * whichever thread calls start.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    // If totalSeconds is 0 or less, the first tick (after 1 s) does nothing and the
                    // view never completes.
                    if (remainingSeconds > 0) {
                        remainingSeconds--;

                        // Snaps progress to the wall-clock fraction: with totalSeconds 5, the
                        // first tick near 1000 ms shows 4 and sets progress to about 0.2.
                        float targetProgress = Math.min(1f, (float) (System.currentTimeMillis() - startTimeMillis) / (totalSeconds * 1000L));
                        progress = targetProgress;

                        invalidate();
                        if (remainingSeconds > 0) {
                            sendEmptyMessageDelayed(MSG_UPDATE_TIME, UPDATE_INTERVAL_MS);
                        } else {
                            // The frame loop sees isCompleted and stops queueing, onDraw then
                            // shows the cross, and the finish listener runs after the redraw is
                            // requested.
                            isCompleted = true;
                            progress = 1f;
                            invalidate();
                            if (countdownFinishedListener != null) {
                                countdownFinishedListener.onFinished();
                            }
                        }
                    }
                    break;

                case MSG_UPDATE_PROGRESS:
                    if (!isCompleted) {

                        // 根据时间戳计算目标进度
                        long elapsedMillis = System.currentTimeMillis() - startTimeMillis;
                        long totalMillis = totalSeconds * 1000L;
                        float targetProgress = Math.min(1f, (float) elapsedMillis / totalMillis);

                        // 如果 progress 落后于目标进度，则补一点
                        if (progress < targetProgress) {
                            // 每帧加一个小增量逐步接近目标值
                            progress += 0.02f;
                            // Progress grows at most 0.02 per frame, about 1.25 per second at 16
                            // ms, and is clamped so it never passes elapsed time. A 5 s target
                            // grows about 0.003 per frame, so the arc just tracks it.
                            if (progress > targetProgress) {
                                progress = targetProgress;
                            }

                            invalidate();
                        }

                        // 再次发送下一帧更新消息
                        if (progress < 1f) {
                            // No frame is queued once progress reaches 1 or the countdown
                            // completes, which ends the loop.
                            sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, PROGRESS_UPDATE_INTERVAL_MS);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        float centerX = width / 2f;
        float centerY = height / 2f;
        // Inset by half the stroke so the arc stays inside the view: 100 by 80 px with stroke 2
        // gives radius 39.
        float radius = Math.min(width, height) / 2f - progressStrokeWidth / 2f;

        // Draw background circle
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        // The arc starts at -90°, twelve o'clock, and sweeps 360 * progress clockwise, so 0.25
        // draws a quarter circle.
        if (!isCompleted) {
            // Draw progress arc
            canvas.drawArc(
                    centerX - radius, centerY - radius,
                    centerX + radius, centerY + radius,
                    -90f,
                    360f * progress,
                    false,
                    progressPaint
            );

            String text = String.format(numberFormat, remainingSeconds);
            Paint.FontMetrics fontMetrics = numberTextPaint.getFontMetrics();
            // Centres the text box vertically: top -20 and bottom 5 put the baseline 7.5 px below
            // centerY.
            float baseline = centerY - (fontMetrics.top + fontMetrics.bottom) / 2f;
            canvas.drawText(text, centerX, baseline, numberTextPaint);
        } else {
            // Draw cross
            float crossSize = iconRadius;
            // iconRadius is used as the full side of the cross's square, so 16 gives arms reaching
            // 8 px each way from centre.
            float crossLeft = centerX - crossSize / 2f;
            float crossTop = centerY - crossSize / 2f;
            float crossRight = centerX + crossSize / 2f;
            float crossBottom = centerY + crossSize / 2f;

            canvas.drawLine(crossLeft, crossTop, crossRight, crossBottom, iconCirclePaint);
            canvas.drawLine(crossRight, crossTop, crossLeft, crossBottom, iconCirclePaint);
        }
    }

    // Listener for countdown finish
    public void setOnCountdownFinishedListener(OnCountdownFinishedListener listener) {
        this.countdownFinishedListener = listener;
    }

    public interface OnCountdownFinishedListener {
        void onFinished();
    }

    // 自定义属性设置方法

    public void setAutoCloseWhenFinished(boolean autoCloseWhenFinished) {
        this.autoCloseWhenFinished = autoCloseWhenFinished;
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // Only the disc paint changes; the view's own background set through View is left alone.
        circleColor = color;
        circlePaint.setColor(circleColor);
        invalidate();
    }

    public void setProgressColor(@ColorInt int color) {
        progressColor = color;
        progressPaint.setColor(progressColor);
        invalidate();
    }

    public void setTextColor(@ColorInt int color) {
        numberTextColor = color;
        numberTextPaint.setColor(numberTextColor);
        invalidate();
    }

    public void setTextSize(float size) {
        numberTextSize = size;
        numberTextPaint.setTextSize(numberTextSize);
        invalidate();
    }

    public void setTotalSeconds(int seconds) {
        this.totalSeconds = seconds;
        // reset also stops a running countdown, so start must be called again.
        reset();
    }

    public void setTextFormat(String format) {
        this.numberFormat = format;
        invalidate();
    }

    public void setIconSize(float size) {
        // The new size shows only once the cross is drawn after completion.
        this.iconRadius = size;
        invalidate();
    }

    public void setIconColor(@ColorInt int color) {
        iconCircleColor = color;
        iconCirclePaint.setColor(iconCircleColor);
        invalidate();
    }

    // 跳过监听
    public void setOnSkipClickListener(OnSkipClickListener listener) {
        this.skipClickListener = listener;
    }

    // 跳过接口
    public interface OnSkipClickListener {
        void onSkip();
    }
}
