/*
 * Draws a success mark: a ring swept clockwise from the three o'clock point, then a check mark in
 * two strokes. startSuccessAnimation runs the ring sweep for 200 ms, then each stroke in turn for
 * 100 ms. The animators write sweepAngle, tickLength1 and tickLength2 and invalidate, and onDraw
 * reads those fields on each frame. When the sequence ends, the animators are ended at their final
 * values and a registered listener is notified. The view then plays a bounce scale pulse.
 */
package com.valmeza.ifaa.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;

/**
 * 人脸识别成功动画
 */
public class FaceAuthSuccessView extends View {
    /** 画笔 */
    private Paint arcPaint, checkPaint;
    /** 中心x，y坐标 */
    private float centerX, centerY;
    /** 画笔宽度 */
    private float strokeWidth = 10;
    /** 半径 */
    private float radius = 150;
    /** 第一笔长度 */
    private Float tickLength1 = 0f;
    /** 第二笔长度 */
    private Float tickLength2 = 0f;
    /** 圆环扫过角度 */
    private int sweepAngle;
    /** 圆环扫描动画 */
    private ValueAnimator sweepAnimator;
    /** 第一笔对号动画 */
    private ValueAnimator firstTickAnimator;
    /** 第二笔对号动画 */
    private ValueAnimator secondTickAnimator;
    /** 组合动画 */
    private AnimatorSet animatorSet;
    /** 圆环区域，用于绘制 */
    private final RectF arcRect = new RectF();
    /** 成功回调接口 */
    private SuccessListener successListener;

    public FaceAuthSuccessView(Context context) {
        this(context, null);
    }

    public FaceAuthSuccessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceAuthSuccessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        // 初始化圆环画笔
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);

        // 初始化对号画笔
        checkPaint = new Paint();
        checkPaint.setAntiAlias(true);
        checkPaint.setStrokeJoin(Paint.Join.ROUND);
        checkPaint.setStrokeWidth(strokeWidth);
        checkPaint.setColor(Color.WHITE);
        checkPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Check-mark geometry for radius r: the first stroke runs down and right at 45 degrees from
     * (cx - r/2, cy). At its full length of r/2 it ends at (cx, cy + r/2), where the second stroke
     * starts. The second stroke rises 1.5 units for each unit across, so at r/2 it ends at (cx +
     * r/2, cy - r/4). With r = 130 it ends at (cx + 65, cy - 32.5).
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The ring's bounding box is rebuilt on every frame from the current center and radius, so
        // a new radius shows on the next draw.
        arcRect.left = centerX - radius;
        arcRect.top = centerY - radius;
        arcRect.right = centerX + radius;
        arcRect.bottom = centerY + radius;
        // 绘制圆环
        canvas.drawArc(arcRect, 0, sweepAngle, false, arcPaint);

        // 绘制第一笔
        canvas.drawLine(
                centerX - radius / 2,
                centerY,
                centerX - radius / 2 + tickLength1,
                centerY + tickLength1,
                checkPaint
        );

        // 绘制第二笔
        canvas.drawLine(
                centerX,
                centerY + radius / 2,
                centerX + tickLength2,
                centerY + radius / 2 - tickLength2 * 1.5f,
                checkPaint
        );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth and getHeight give the size from the last layout, which is still 0 on the first
        // measure. startSuccessAnimation also refreshes the center before each run.
        updateCenter();
    }

    private void updateCenter() {
        int width = getWidth();
        int height = getHeight();
        // Integer division drops the half pixel: a width of 301 puts centerX at 150.
        centerX = width / 2;
        centerY = height / 2;
    }

    /**
     * 开始动画
     */
    public void startSuccessAnimation(int h) {
        // h is the radius before a 20 px inset, and a value of 0 or less falls back to 150. So h =
        // 200 gives a radius of 180, and h = 0 gives 130.
        this.radius = (h<=0?150:h) - 20 ;
        // A call during a running sequence is ignored once it has updated the radius, and the next
        // frame already draws with that radius.
        if (animatorSet != null && animatorSet.isRunning()) {
            return;
        }

        // A new set for each run, so that each run calls its end listener once.
        animatorSet = new AnimatorSet();
        // 重置状态
        resetState();

        // Takes the center from the view's current size before the first frame of this run.
        updateCenter();

        // 圆环扫描动画
        sweepAnimator = ValueAnimator.ofInt(0, 360);

        // 第一笔对号动画
        firstTickAnimator = ValueAnimator.ofFloat(0, radius / 2);

        // 第二笔对号动画
        secondTickAnimator = ValueAnimator.ofFloat(0, radius / 2);

        // 设置动画时长
        sweepAnimator.setDuration(200);
        firstTickAnimator.setDuration(100);
        secondTickAnimator.setDuration(100);

        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The sweep runs from 0 to 360 over 200 ms, and the ring is closed once it reaches
                // 360.
                sweepAngle = (int) animation.getAnimatedValue();
                invalidate();
            }
        });

        firstTickAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tickLength1 = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        secondTickAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tickLength2 = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        // 设置动画播放顺序
        animatorSet.play(sweepAnimator).before(firstTickAnimator);
        // With the previous line this chains the three animators as sweep, first stroke, then
        // second stroke, 400 ms in all.
        animatorSet.play(secondTickAnimator).after(firstTickAnimator);

        // 动画结束监听
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending the animators pins the ring and both strokes at their final values.
                stopAnimation();
                if (successListener != null) {
                    successListener.onSuccess();
                    // The scale pulse runs only when a listener is registered.
                    startScaleAnimation();
                }
            }
        });

        // 开始播放动画
        animatorSet.start();
    }

    private void startScaleAnimation() {
        // The keyframes 1, 1.1, 1 scale the view up by ten percent and back around its pivot,
        // which defaults to the view's center.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.1f, 1f);  // 设置放大倍数为 1.1f，然后动画返回
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.1f, 1f);
        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.setDuration(1000);
        // The bounce interpolator makes the return to normal size bounce over the 1000 ms.
        scaleAnimatorSet.setInterpolator(new BounceInterpolator());
        scaleAnimatorSet.playTogether(scaleX, scaleY);  // 同时播放缩放动画
        scaleAnimatorSet.start();
    }

    public void stopAnimation() {
        // 确保动画结束
        if (sweepAnimator != null) {
            sweepAnimator.end();
        }
        if (firstTickAnimator != null) {
            firstTickAnimator.end();
        }
        if (secondTickAnimator != null) {
            secondTickAnimator.end();
        }

        // clearAnimation acts on view Animations, not on these Animators.
        clearAnimation();
    }

    /**
     * Sets both paints to white, so a color given to setPaintColor before startSuccessAnimation is
     * replaced. To keep a color, set it after starting.
     */
    public void resetState() {
        sweepAngle = 0;
        tickLength1 = 0f;
        tickLength2 = 0f;
        arcPaint.setColor(Color.WHITE);
        checkPaint.setColor(Color.WHITE);
    }

    public void setSuccessListener(SuccessListener successListener) {
        // 防止重复赋值
        if (this.successListener == null) {
            // Once a listener is stored, later calls cannot replace or clear it, and that includes
            // calls passing null.
            this.successListener = successListener;
        }
    }

    public void setPaintColor(int color) {
        arcPaint.setColor(color);
        checkPaint.setColor(color);
        invalidate();
    }

    public interface SuccessListener {
        void onSuccess();
    }


}
