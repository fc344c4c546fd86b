/*
 * Draws a pill-shaped toggle chip with four layers: an outer rounded rectangle in floorColor, an
 * inner one in the center color that scale shrinks toward the middle, a label, and a white tick
 * whose drawn length is drewDistance. A checked chip has scale 0, so the inner fill is gone and
 * the outer color shows; its text is white and shifted right, and the tick is full. An unchecked
 * chip has scale 1, text in activeColor and no tick. setChecked jumps to a state through reset,
 * while setCheckedAnimate runs a 150 ms AnimatorSet that moves scale, drewDistance and text color
 * together and snaps to the final values when it ends. changeColor fades the center color between
 * two themes' card colors.
 */
package com.melreren.telechart.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Checkable;

import com.melreren.charts.utils.ChartUtils;
import com.melreren.telechart.R;
import com.melreren.telechart.managers.ThemeManager;
import com.melreren.telechart.utils.AndroidUtils;

public class CheckableView extends View implements Checkable {

    private static final int DURATION = 150;
    private static final String STATE = "checkableState";
    private static final String STATE_PARCELABLE = "checkableStateParcel";

    private boolean isChecked;

    /**
     * At 1 the inner fill covers the outer shape, and at 0 it collapses to the center point.
     * drawCenter scales the inner rectangle by this value and shifts the text right by (1 - scale)
     * * dp(8).
     */
    private float scale = 1f;
    private float floorScale = 1f;

    private int textColor = Color.WHITE;
    /**
     * Length of tick drawn, from 0 up to leftDistance + rightDistance. drawTickPath walks the two
     * strokes by this length.
     */
    private float drewDistance;
    /**
     * The running check or uncheck set, kept so a later state change can cancel it first.
     */
    private AnimatorSet checkAnimatorSet;
    private int activeColor = Color.GREEN;
    /**
     * Fill of the inner rectangle, set through setCenterColor.
     */
    private int uncheckedColor;

    private Paint paint, floorPaint, tickPaint;
    private Point centerPoint;
    private RectF rect = new RectF();
    private int strokeWidth;
    /**
     * Color of the outer shape. reset copies activeColor into it, and setBorderColor picks
     * activeColor or floorUncheckedColor depending on the checked state.
     */
    private int floorColor;
    private int floorUncheckedColor;
    /**
     * Tick corners in px: start, bend and end. init builds them at (13,20), (17,24) and (27,14) dp
     * from the view's top-left corner.
     */
    private Point[] points;

    private float leftDistance;
    private float rightDistance;
    /**
     * Reused by drawTickPath so drawing allocates nothing. It holds one line (4 floats) or two
     * lines (8 floats).
     */
    private float[] lineBuffer = new float[8];
    private String text = "";

    private Paint textPaint;
    private int textWidth = 0;

    /**
     * Must be assigned before measuring, because onMeasure copies it into textPaint.
     */
    public Typeface typeface;

    public void setActiveColor(int activeColor) {
        // Only stores the color and redraws. floorColor and textColor pick it up on the next reset
        // or animation.
        this.activeColor = activeColor;
        invalidate();
    }

    public CheckableView(Context context) {
        this(context, null);
    }

    public CheckableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableView(Context context, AttributeSet attrs, int defStyleAttributes) {
        super(context, attrs, defStyleAttributes);
        init();
    }

    public void setText(String text) {
        this.text = text;
        textWidth = ChartUtils.getTextWidth(textPaint, text);
    }

    /**
     * Uses AndroidUtils.dp, so AndroidUtils.init must have run before any CheckableView is built.
     * typeface is still null here; onMeasure applies the one assigned later.
     */
    private void init() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.button_text_size));

        // activeColor still holds its green default here, so floorColor and floorUncheckedColor
        // start green until setActiveColor, setBorderColor or reset changes them.
        floorColor = activeColor;
        uncheckedColor = Color.BLUE;
        // Stays 0 until onLayout sets it to dp(2).
        strokeWidth = 0;
        floorUncheckedColor = floorColor;
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setColor(Color.WHITE);
        floorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        floorPaint.setStyle(Paint.Style.FILL);
        floorPaint.setColor(floorColor);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(activeColor);

        centerPoint = new Point();

        points = new Point[3];
        points[0] = new Point();
        points[1] = new Point();
        points[2] = new Point();

        points[0].x = AndroidUtils.dp(13);
        points[0].y = AndroidUtils.dp(20);

        points[1].x = AndroidUtils.dp(17);
        points[1].y = AndroidUtils.dp(24);

        points[2].x = AndroidUtils.dp(27);
        points[2].y = AndroidUtils.dp(14);

        // Lengths of the tick's two strokes. Their sum is the drewDistance of a full tick.
        leftDistance = ChartUtils.getDistance(points[0].x, points[1].x, points[0].y, points[1].y);
        rightDistance = ChartUtils.getDistance(points[1].x, points[2].x, points[1].y, points[2].y);
    }

    public void setBorderColor(int color) {
        floorUncheckedColor = color;
        // Only an unchecked chip shows the new color at once, and a checked one keeps activeColor.
        // reset later sets floorColor to activeColor in either state.
        floorColor = isChecked() ? activeColor : floorUncheckedColor;
        invalidate();
    }

    public void setCenterColor(int color) {
        uncheckedColor = color;
        invalidate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Wraps the superclass state in a Bundle together with the checked flag and activeColor,
        // which onRestoreInstanceState reads back under the same keys.
        bundle.putParcelable(STATE_PARCELABLE, super.onSaveInstanceState());
        bundle.putBoolean(STATE, isChecked());
        bundle.putInt("color", activeColor);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            boolean isChecked = bundle.getBoolean(STATE);
            // activeColor must be restored before setChecked, because reset copies it into
            // floorColor and textColor.
            this.activeColor = bundle.getInt("color");
            setActiveColor(this.activeColor);
            setChecked(isChecked);
            // The superclass gets back only its own Parcelable, not the Bundle.
            super.onRestoreInstanceState(bundle.getParcelable(STATE_PARCELABLE));
        } else {
            // Any other state was not produced by onSaveInstanceState here, so it goes straight to
            // the superclass.
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    public void setChecked(boolean checked) {
        // Cancelling first stops a running animation's updates from writing over the new state.
        // reset then sets every field the animations touch.
        if (checkAnimatorSet != null) checkAnimatorSet.cancel();
        isChecked = checked;
        reset();
        invalidate();
    }

    public void setCheckedAnimate(boolean checked, boolean animate) {
        if (animate) {
            if (checkAnimatorSet != null) checkAnimatorSet.cancel();
            isChecked = checked;
            // Set to 0 here, but each animation frame recomputes it from scale, so unchecking
            // starts from a full tick.
            drewDistance = 0f;
            if (checked) {
                startCheckedAnimation();
            } else {
                startUnCheckedAnimation();
            }
        } else {
            setChecked(checked);
        }
    }

    private void reset() {
        // Puts every drawn field at its final value for the current state, matching the end values
        // of the check and uncheck animations.
        floorScale = 1f;
        scale = isChecked() ? 0f : 1f;
        floorColor = activeColor;
        drewDistance = isChecked() ? leftDistance + rightDistance : 0;

        if (isChecked) {
            textColor = Color.WHITE;
        } else {
            textColor = activeColor;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs. At density 2 with 100 px of text, the size is 100 + 112 = 212
        // by 80. drawCenter and drawBorder repeat these sizes, so keep them in step. The text is
        // measured again with the typeface assigned after setText, and drawn with it.
        textPaint.setTypeface(typeface);
        textWidth = ChartUtils.getTextWidth(textPaint, text);
        int w = textWidth + AndroidUtils.dp(56);
        setMeasuredDimension(w, AndroidUtils.dp(40));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // drawCenter and drawTick need the center and stroke width set here, so drawing relies on
        // a layout pass having run.
        int width = getMeasuredWidth();

        strokeWidth = AndroidUtils.dp(2);

        centerPoint.x = width / 2;
        centerPoint.y = getMeasuredHeight() / 2;

        tickPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order sets the stacking: outer shape first, then the inner fill and label over it,
        // and the tick last on top.
        drawBorder(canvas);
        drawCenter(canvas);

        drawTick(canvas);
    }

    private void drawCenter(Canvas canvas) {
        // The inner fill uses uncheckedColor in both states. When checked, scale 0 shrinks its
        // rectangle to nothing.
        paint.setColor(uncheckedColor);

        int w = textWidth + AndroidUtils.dp(56);
        int h = AndroidUtils.dp(40);
        float r = AndroidUtils.dp(20);

        // At density 2 with 100 px of text: w = 212, h = 80, strokeWidth = 4 and center (106, 40).
        // Scale 1 gives (4, 4, 208, 76), which leaves a 4 px ring of the outer color. Scale 0.5
        // gives (55, 22, 157, 58), and scale 0 gives a zero-size rectangle at the center.
        rect.set(centerPoint.x + scale * (-w / 2f + strokeWidth), centerPoint.y + scale * (-h / 2f + strokeWidth),
                 centerPoint.x + scale * (w / 2f - strokeWidth), centerPoint.y + scale * (h / 2f - strokeWidth));
        canvas.drawRoundRect(rect, r, r, paint);

        textPaint.setColor(textColor);

        // A checked chip pushes the label right by dp(8), which is 16 px at density 2, so it
        // clears the tick on the left.
        int xPos = (int) ((1f - scale) * AndroidUtils.dp(8f)) + canvas.getWidth() / 2;
        // Places the baseline so the glyphs' midpoint sits on the vertical center. ascent is
        // negative, so subtracting half of descent + ascent moves the baseline down.
        int yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));

        canvas.drawText(text, xPos, yPos, textPaint);
    }

    private void drawBorder(Canvas canvas) {
        floorPaint.setColor(floorColor);

        int w = textWidth + AndroidUtils.dp(56);
        int h = AndroidUtils.dp(40);
        float r = AndroidUtils.dp(20);

        // The outer shape always fills (0, 0, w, h). Its corner radius dp(20) is half the height,
        // which makes the ends fully round.
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, floorPaint);
    }

    private void drawTick(Canvas canvas) {
        // The tick is also drawn while the uncheck animation retracts it.
        if (isChecked() || drewDistance > 0) {
            drawTickPath(canvas);
        }
    }

    private void drawTickPath(Canvas canvas) {
        // Only the first stroke is partly drawn. Its end is interpolated by drewDistance /
        // leftDistance, so at half of leftDistance it ends midway, at (15, 22) dp.
        if (drewDistance < leftDistance) {
            float lastX = points[0].x + (points[1].x - points[0].x) * drewDistance / leftDistance;
            float lastY = points[0].y + (points[1].y - points[0].y) * drewDistance / leftDistance;

            lineBuffer[0] = points[0].x;
            lineBuffer[1] = points[0].y;
            lineBuffer[2] = lastX;
            lineBuffer[3] = lastY;

            canvas.drawLines(lineBuffer, 0, 4, tickPaint);
        } else {
            // The first stroke is complete. The second is drawn from the bend for drewDistance -
            // leftDistance of its length.
            lineBuffer[0] = points[0].x;
            lineBuffer[1] = points[0].y;
            lineBuffer[2] = points[1].x;
            lineBuffer[3] = points[1].y;

            if (drewDistance < (leftDistance + rightDistance)) {
                float lastX = points[1].x + (points[2].x - points[1].x) * (drewDistance - leftDistance) / rightDistance;
                // Same interpolation as for x, written with the sign flipped because the second
                // stroke rises: its y decreases toward points[2].
                float lastY = points[1].y - (points[1].y - points[2].y) * (drewDistance - leftDistance) / rightDistance;

                lineBuffer[4] = points[1].x;
                lineBuffer[5] = points[1].y;
                lineBuffer[6] = lastX;
                lineBuffer[7] = lastY;

                canvas.drawLines(lineBuffer, 0, 8, tickPaint);
            } else {
                // When drewDistance is at or past the full length, both strokes are drawn whole.
                lineBuffer[4] = points[1].x;
                lineBuffer[5] = points[1].y;

                lineBuffer[6] = points[2].x;
                lineBuffer[7] = points[2].y;

                canvas.drawLines(lineBuffer, 0, 8, tickPaint);
            }
        }
    }

    private void startCheckedAnimation() {
        // The inner fill shrinks from full to nothing on an accelerating curve, and the tick grows
        // in step as drewDistance = total * (1 - scale). At scale 0.25, three quarters of the tick
        // is drawn.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1f, 0f);
        scaleAnimator.setInterpolator(new AccelerateInterpolator());
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                drewDistance = (leftDistance + rightDistance) * (1f - scale);
                postInvalidate();
            }
        });

        // Text fades from activeColor to white. ArgbEvaluator blends each channel, alpha included.
        ValueAnimator colorKeyAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), activeColor, Color.WHITE);
        colorKeyAnimator.setInterpolator(new AccelerateInterpolator());
        colorKeyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textColor = (Integer) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        // Dips to 0.8 and returns to 1 within the same duration.
        ValueAnimator floorScaleAnimator = ValueAnimator.ofFloat(1f, 0.8f, 1f);
        floorScaleAnimator.setInterpolator(new LinearInterpolator());
        floorScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                floorScale = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // Stored before start so a later setChecked or setCheckedAnimate can cancel this set.
        checkAnimatorSet = animatorSet;
        animatorSet.playTogether(scaleAnimator, floorScaleAnimator, colorKeyAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to the exact final values that reset sets for a checked chip, in case the
                // last frame stopped short.
                scale = 0f;
                drewDistance = leftDistance + rightDistance;
                textColor = Color.WHITE;
                floorScale = 1f;
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // setDuration on the set applies 150 ms to each child animator.
        animatorSet.setDuration(DURATION);
        animatorSet.start();
    }

    private void startUnCheckedAnimation() {
        // Mirror of the check animation: the inner fill grows back to full and drewDistance
        // shrinks to 0 with it, so the tick retracts toward its start.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        scaleAnimator.setInterpolator(new AccelerateInterpolator());
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                drewDistance = (leftDistance + rightDistance) * (1f - scale);
                postInvalidate();
            }
        });

        // Text fades from white back to activeColor.
        ValueAnimator colorKeyAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, activeColor);
        colorKeyAnimator.setInterpolator(new AccelerateInterpolator());
        colorKeyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textColor = (Integer) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        ValueAnimator floorScaleAnimator = ValueAnimator.ofFloat(1f, 0.8f, 1f);
        floorScaleAnimator.setInterpolator(new AccelerateInterpolator());
        floorScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                floorScale = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        checkAnimatorSet = animatorSet;
        animatorSet.playTogether(scaleAnimator, floorScaleAnimator, colorKeyAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // These final values match what reset sets for an unchecked chip.
                scale = 1f;
                drewDistance = 0f;
                floorScale = 1f;
                textColor = activeColor;
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(DURATION);
        animatorSet.start();
    }

    public void changeColor(int startTheme, int finishTheme) {
        Context context = getContext();
        // startTheme and finishTheme are style resources. The fade runs between their card colors
        // over 100 ms. This set is not stored in checkAnimatorSet, so setChecked does not cancel
        // it.
        int checkableBackgroundColorFrom = AndroidUtils.getColorByAttr(context, startTheme, ThemeManager.ATTR_CARD_COLOR);
        int checkableBackgroundColorTo = AndroidUtils.getColorByAttr(context, finishTheme, ThemeManager.ATTR_CARD_COLOR);

        ValueAnimator animatorBackground = ValueAnimator.ofObject(new ArgbEvaluator(), checkableBackgroundColorFrom, checkableBackgroundColorTo);
        animatorBackground.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // setCenterColor redraws on each frame.
                setCenterColor((Integer) animation.getAnimatedValue());
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorBackground);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Sets the exact target color in case the last frame stopped short.
                setCenterColor(checkableBackgroundColorTo);
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animatorSet.setDuration(AndroidUtils.CHANGE_THEME_ANIM_DURATION);
        animatorSet.start();
    }

    public void setColor(int finishTheme) {
        // Jumps to finishTheme's card color without animating.
        int checkableBackgroundColorTo = AndroidUtils.getColorByAttr(getContext(), finishTheme, ThemeManager.ATTR_CARD_COLOR);
        setCenterColor(checkableBackgroundColorTo);
        invalidate();
    }
}
