/*
 * Draws a horizontal range selector and handles touches on it. The selected window is held as two
 * fractions of the track width, and the view draws dimmed areas outside it, rounded edge handles
 * and thin top and bottom borders. On ACTION_DOWN the touch code picks one of three drags: the
 * whole window, its left edge or its right edge. Each move then updates the fractions within the
 * minimum and maximum window widths and reports through TimelineListener. In discrete mode,
 * releasing a drag animates the edges to the nearest of nDiv evenly spaced divisions, and in pie
 * mode the listener then gets division indices instead of fractions. onDraw reads the same
 * offsetLeft and offsetRight that the touch code, setPreview and the snap animators write, while
 * theme colors change instantly or fade through changeTheme.
 */
package com.melreren.telechart.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;

import com.melreren.charts.pools.ObjectPools;
import com.melreren.charts.utils.ChartUtils;
import com.melreren.telechart.managers.ThemeManager;
import com.melreren.telechart.utils.AndroidUtils;

/**
 * Both the touch handler and onDraw turn the stored fractions into pixels as fraction times a
 * track width plus the 16 dp marginLeft, and each computes its own track width from the measured
 * width.
 */
public class TimelineView extends View {

    /**
     * Used only with the CLEAR transfer mode while building the corner mask, and CLEAR zeroes the
     * pixels whatever the paint color, so the card color set on it has no effect on the result.
     */
    private Paint paintBackgroundCorner;

    /**
     * Which callback fires depends on the kind of drag and on isPie, as traced in onTouchEvent.
     */
    public interface TimelineListener {

        /**
         * zoom is the window width before the change divided by the width after it, so a window
         * narrowing from 0.5 to 0.25 gives 2; pos is the window's center as a fraction of the
         * track.
         */
        void onChanged(float zoom, float pos);

        /**
         * Sent with the window's center while the whole window is dragged outside pie mode, and
         * after a non-pie discrete window snap.
         */
        void onMove(float pos);

        /**
         * Indices into the division array of the snapped left and right edges; sent only in pie
         * mode, when a discrete snap animation ends.
         */
        void onDiscreteMove(int indexA, int indexB);
    }

    /**
     * May be null; every call site checks it first.
     */
    private TimelineListener listener;
    /**
     * Fills the dimmed areas left and right of the window.
     */
    private Paint paintForeground;
    /**
     * Tints the alpha-only corner mask when it is drawn, so its color is what shows in the
     * corners.
     */
    private Paint paintBackground;
    /**
     * Draws the edge handles and the top and bottom border lines.
     */
    private Paint paintBorder;
    /**
     * Draws the grip marks on the handles and the opaque area of the mask.
     */
    private Paint paintSelector;

    /**
     * Left and right window edges as fractions of the track from 0 to 1; they start covering the
     * whole track.
     */
    private float offsetLeft = 0;
    private float offsetRight = 1;

    /**
     * Window width before the latest edge move or setPreview; the zoom reported to onChanged is
     * this divided by the current width.
     */
    private float lastProgressWidth = 1;

    /**
     * Each ACTION_DOWN sets at most one of these three flags, and the next ACTION_UP or
     * ACTION_CANCEL clears whichever one is set.
     */
    private boolean pressed;
    private boolean pressedLeft;
    private boolean pressedRight;
    /**
     * For a window drag, the last x counted, so each move adds only the step since the previous
     * one; for an edge drag, the finger's distance from that edge at press time, so the edge does
     * not jump to the finger.
     */
    private float pressDx;

    /**
     * Largest and smallest allowed window width as track fractions; a minDiff of 0 turns the lower
     * limit off.
     */
    private float maxDiff = 1;
    private float minDiff = 0.01f;

    /**
     * Scratch rectangle reused by onDraw and createMask so that drawing does not allocate.
     */
    private RectF rect = new RectF();

    /**
     * When set, touches build the division array, and releases snap the edges to it.
     */
    public boolean isDiscrete = false;
    public boolean isPie = false;
    /**
     * Indices of the snapped left and right divisions; this class writes them only in pie mode,
     * when a snap animation ends.
     */
    public int pieIndexA = 0;
    public int pieIndexB = 0;
    /**
     * Number of equal divisions of the track in discrete mode; the division array holds nDiv + 1
     * boundaries.
     */
    public int nDiv = 7;

    /**
     * Point where the current gesture went down; moves closer than 5 dp to it are ignored.
     */
    private PointF touchStartPoint = ObjectPools.pointFObjectPool.acquire(0, 0);

    /**
     * Current colors, kept beside the paints so that setThemeColors and changeTheme can write
     * them; init replaces these defaults with theme values.
     */
    int colorForeground = Color.BLACK;
    int colorBorder = Color.WHITE;
    int cardColor = Color.WHITE;

    /**
     * Half-width of the touch band around each edge: a press within 12 dp of an edge grabs an edge
     * instead of the window.
     */
    int dragEps;
    /**
     * Left inset of the track; touch and drawing both add it to offset * width.
     */
    int marginLeft;
    /**
     * Total horizontal inset subtracted from the measured width to get the touch track width.
     */
    int marginLeftRight;
    /**
     * Height of the drawn strip; all bars, clips and the mask span 0 to this value.
     */
    int bottomBorder;
    /**
     * Width of the left handle to the left of the edge pixel.
     */
    int borderWidth;
    /**
     * Corner radius for the dimmed areas, the handles and the mask.
     */
    int rounded;
    /**
     * Total horizontal inset subtracted from the measured width to get the drawing track width.
     */
    int margins;
    /**
     * Pixel values for fixed dp sizes, filled by init; setPreview sets all of them again except
     * dp1.
     */
    int dp1;
    int dp2;
    int dp4;
    int dp12;
    int dp16;
    int dp20;
    /**
     * Pixel x positions of the division boundaries, where entry i is i * width / nDiv +
     * marginLeft; with a 700 px track, nDiv 7 and marginLeft 48 they run 48, 148 and so on up to
     * 748.
     */
    float[] delimiters;

    /**
     * All three constructors call the superclass and then init; no custom XML attributes are read,
     * and the colors come from the theme.
     */
    public TimelineView(final Context context) {
        super(context);
        init();
    }

    public TimelineView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimelineView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Reads three colors from the theme resource that ThemeManager gives for this context, creates
     * the five paints and converts the fixed dp sizes to pixels.
     */
    private void init() {

        colorForeground = AndroidUtils.getColorByAttr(getContext(), ThemeManager.getThemeResource(getContext()), ThemeManager.ATTR_TIMELINE_COLOR);
        colorBorder = AndroidUtils.getColorByAttr(getContext(), ThemeManager.getThemeResource(getContext()), ThemeManager.ATTR_TIMELINE_BORDER_COLOR);
        cardColor = AndroidUtils.getColorByAttr(getContext(), ThemeManager.getThemeResource(getContext()), ThemeManager.ATTR_CARD_COLOR);

        paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBorder.setColor(colorBorder);

        paintSelector = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintSelector.setColor(Color.WHITE);

        paintForeground = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintForeground.setColor(colorForeground);

        paintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBackground.setColor(cardColor);

        paintBackgroundCorner = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBackgroundCorner.setColor(cardColor);

        // Same sizes that setPreview sets again, apart from rounded and dp1, which only this
        // method sets.
        dragEps = AndroidUtils.dp(12);
        marginLeft = AndroidUtils.dp(16);
        marginLeftRight = AndroidUtils.dp(32);
        bottomBorder = AndroidUtils.dp(44);
        borderWidth = AndroidUtils.dp(8);
        rounded = AndroidUtils.dp(8);
        margins = AndroidUtils.dp(36);
        dp1 = AndroidUtils.dp(1);
        dp2 = AndroidUtils.dp(2);
        dp4 = AndroidUtils.dp(4);
        dp12 = AndroidUtils.dp(12);
        dp16 = AndroidUtils.dp(16);
        dp20 = AndroidUtils.dp(20);
    }

    /**
     * Fades the foreground, border and card colors from the values in theme style from to those in
     * to, all three together over CHANGE_THEME_ANIM_DURATION; each frame writes the field and the
     * paint and then redraws.
     */
    public void changeTheme(final int from, final int to) {

        // The foreground color is read through TypedArray directly, falling back to white for the
        // source theme and black for the target when the attribute is missing; each array is
        // recycled right after its read.
        TypedArray fromArray = getContext().obtainStyledAttributes(from, ThemeManager.ATTR_TIMELINE_COLOR);
        int fromColorForeground = fromArray.getColor(0, Color.WHITE);
        fromArray.recycle();
        TypedArray toArray = getContext().obtainStyledAttributes(to, ThemeManager.ATTR_TIMELINE_COLOR);
        final int toColorForeground = toArray.getColor(0, Color.BLACK);
        toArray.recycle();

        int fromColorBorder = AndroidUtils.getColorByAttr(getContext(), from, ThemeManager.ATTR_TIMELINE_BORDER_COLOR);
        final int toColorBorder = AndroidUtils.getColorByAttr(getContext(), to, ThemeManager.ATTR_TIMELINE_BORDER_COLOR);

        int fromCardColor = AndroidUtils.getColorByAttr(getContext(), from, ThemeManager.ATTR_CARD_COLOR);
        final int toCardColor = AndroidUtils.getColorByAttr(getContext(), to, ThemeManager.ATTR_CARD_COLOR);

        ValueAnimator foregroundAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColorForeground, toColorForeground);
        foregroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                colorForeground = (int) animator.getAnimatedValue();
                paintForeground.setColor(colorForeground);
                invalidate();
            }
        });

        ValueAnimator borderAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColorBorder, toColorBorder);
        borderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                colorBorder = (int) animator.getAnimatedValue();
                paintBorder.setColor(colorBorder);
                invalidate();
            }
        });

        // Only paintBackground takes the card color, since that paint tints the corner mask;
        // paintBackgroundCorner keeps its color because CLEAR ignores it.
        ValueAnimator cardAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromCardColor, toCardColor);
        cardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                cardColor = (int) animator.getAnimatedValue();
                paintBackground.setColor(cardColor);
                invalidate();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(foregroundAnimator, borderAnimator, cardAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Sets the exact target colors once the set ends, whatever value the last frame left.
            @Override
            public void onAnimationEnd(Animator animation) {
                colorForeground = toColorForeground;
                paintForeground.setColor(colorForeground);

                colorBorder = toColorBorder;
                paintBorder.setColor(colorBorder);

                cardColor = toCardColor;
                paintBackground.setColor(cardColor);
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(AndroidUtils.CHANGE_THEME_ANIM_DURATION);
        animatorSet.start();

    }

    /**
     * Sets the foreground and border colors at once, with no animation, and redraws; the card
     * color and mask tint stay as they were.
     */
    public void setThemeColors(final int colorForeground, final int colorBorder) {
        this.colorForeground = colorForeground;
        paintForeground.setColor(this.colorForeground);

        this.colorBorder = colorBorder;
        paintBorder.setColor(this.colorBorder);

        invalidate();
    }

    /**
     * ACTION_DOWN picks the kind of drag, ACTION_MOVE updates the offsets, and ACTION_UP or
     * ACTION_CANCEL ends the drag, starting a snap animation in discrete mode. It returns true
     * only for events it used, and a false return for ACTION_DOWN means the view gets none of that
     * gesture's later events.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event == null) {
            return false;
        }
        final float x = event.getX();
        final float y = event.getY();
        // Touch track width is the measured width less 32 dp, and an offset maps to offset * width
        // + marginLeft.
        int width = getMeasuredWidth() - marginLeftRight;

        if (isDiscrete) {
             // The array is rebuilt when it is missing or when nDiv or the track has changed since
             // the earlier build; otherwise its positions are kept.
             if (delimiters == null || delimiters.length != nDiv + 1 || delimiters[nDiv] != width + marginLeft) {
                delimiters = new float[nDiv + 1];
                for (int i = 0; i < nDiv + 1; i++) {
                    delimiters[i] = ((float) i * width) / nDiv + marginLeft;
                }
            }
        }

        // Edge pixels are recomputed from the offsets on every event, so each move starts from the
        // state that the previous one left.
        int startLeftX = (int) (width * offsetLeft) + marginLeft;
        int startRightX = (int) (width * offsetRight) + marginLeft;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Stored for the 5 dp move threshold checked under ACTION_MOVE.
            touchStartPoint.x = event.getX();
            touchStartPoint.y = event.getY();
            // The interior test runs first and leaves out a dragEps band at each edge, so a press
            // in either band grabs an edge. A window narrower than 2 * dragEps can't be grabbed by
            // its interior, and where the two bands overlap the left edge wins. Vertically, the
            // press must lie within the measured height.
            if (startLeftX + dragEps < x && x < startRightX - dragEps && y >= 0 && y <= getMeasuredHeight()) {
                pressed = true;
                pressDx = (int) x;
                invalidate();
                return true;
            } else if (startLeftX - dragEps <= x && x <= startLeftX + dragEps && y >= 0 && y <= getMeasuredHeight()) {
                pressedLeft = true;
                // Grip offset of the finger from the left edge, at most dragEps either way.
                pressDx = (int) (x - startLeftX);
                invalidate();
                return true;
            } else if (startRightX - dragEps <= x && x <= startRightX + dragEps && y >= 0 && y <= getMeasuredHeight()) {
                pressedRight = true;
                pressDx = (int) (x - startRightX);
                invalidate();
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Hands interception back to the parent, which moves blocked while a drag was running.
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
            // In discrete mode the released edges snap to the nearest division
            if (pressedLeft) {
                // Snapping needs the division array, which only discrete touches build; otherwise
                // the edge stays where the last move left it.
                if (isDiscrete && delimiters != null) {
                    int newLeft = -1;
                    float md = Float.MAX_VALUE;
                    int newRight = -1;
                    float mdr = Float.MAX_VALUE;
                    // Each edge's nearest division is found by absolute pixel distance; the test
                    // is strict, so on a tie the lower index wins.
                    for (int i = 0; i < delimiters.length; i++) {
                        final float dAbs = Math.abs(delimiters[i] - startRightX);
                        if (dAbs < mdr) {
                            mdr = dAbs;
                            newRight = i;
                        }
                    }
                    for (int i = 0; i < delimiters.length; i++) {
                        final float dAbs = Math.abs(delimiters[i] - startLeftX);
                        if (dAbs < md) {
                            md = dAbs;
                            newLeft = i;
                        }
                    }
                    // The left edge stays at least one division before the right edge, and is left
                    // where it is when no division precedes the right edge's.
                    if (newLeft >= newRight) newLeft = newRight - 1;
                    if (newLeft >= 0) {
                        final int oldX = (int) delimiters[newLeft];
                        final float left0 = offsetLeft;
                        // Target fraction from the division pixel; because marginLeft and dp16 are
                        // both 16 dp this comes to about newLeft / nDiv, so index 2 of 7 gives
                        // about 0.286.
                        final float left1 = ((float) (oldX - dp16)) / width;

                        final int ind1 = newLeft;
                        final int ind2 = newRight;

                        // Slides the left edge over 100 ms; every frame writes offsetLeft and
                        // redraws, so onDraw shows the motion.
                        ValueAnimator a = ValueAnimator.ofFloat(left0, left1);
                        a.setInterpolator(new AccelerateInterpolator());
                        a.setDuration(100);
                        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                offsetLeft = (float) valueAnimator.getAnimatedValue();
                                invalidate();
                            }
                        });
                        a.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                offsetLeft = left1;
                                if (listener != null) {
                                    if (!isPie) {
                                        final float progressWidth = lastProgressWidth / (offsetRight - offsetLeft);

                                        final float pos = (offsetRight + offsetLeft) / 2;
                                        listener.onChanged(progressWidth, pos);
                                    }
                                    else {
                                        pieIndexA = ind1;
                                        pieIndexB = ind2;
                                        listener.onDiscreteMove(pieIndexA, pieIndexB);
                                    }
                                }
                                invalidate();
                            }
                        });

                        a.start();
                    }
                }

                // The flag is cleared at once, while the snap animation may still be running.
                pressedLeft = false;
                return true;
            } else if (pressedRight) {
                if (isDiscrete && delimiters != null) {
                    int newLeft = -1;
                    float md = Float.MAX_VALUE;
                    int newRight = -1;
                    float mdr = Float.MAX_VALUE;
                    for (int i = 0; i < delimiters.length; i++) {
                        final float dAbs = Math.abs(delimiters[i] - startRightX);
                        if (dAbs < mdr) {
                            mdr = dAbs;
                            newRight = i;
                        }
                    }
                    for (int i = 0; i < delimiters.length; i++) {
                        final float dAbs = Math.abs(delimiters[i] - startLeftX);
                        if (dAbs < md) {
                            md = dAbs;
                            newLeft = i;
                        }
                    }
                    // The right edge stays at least one division after the left edge, and is left
                    // where it is when no division follows the left edge's.
                    if (newRight <= newLeft) newRight = newLeft + 1;
                    if (newRight >= 0 && newRight < delimiters.length) {
                        final int oldX = (int) delimiters[newRight];
                        final float right0 = offsetRight;
                        // Same mapping as for the left edge, so index 5 of 7 gives a target near
                        // 0.714.
                        final float right1 = ((float) (oldX - dp16)) / width;

                        final int ind1 = newLeft;
                        final int ind2 = newRight;

                        // Animated and reported exactly as for the left edge, but writing
                        // offsetRight.
                        ValueAnimator a = ValueAnimator.ofFloat(right0, right1);
                        a.setInterpolator(new AccelerateInterpolator());
                        a.setDuration(100);
                        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                offsetRight = (float) valueAnimator.getAnimatedValue();
                                invalidate();
                            }
                        });
                        a.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                offsetRight = right1;
                                if (listener != null) {
                                    if (!isPie) {
                                        final float progressWidth = lastProgressWidth / (offsetRight - offsetLeft);

                                        final float pos = (offsetRight + offsetLeft) / 2;
                                        listener.onChanged(progressWidth, pos);
                                    }
                                    else {
                                        pieIndexA = ind1;
                                        pieIndexB = ind2;
                                        listener.onDiscreteMove(pieIndexA, pieIndexB);
                                    }
                                }
                                invalidate();
                            }
                        });

                        a.start();
                    }
                }
                pressedRight = false;
                return true;
            }
            // A released window drag snaps both edges, finding the nearest divisions by the same
            // distance tests as the edge cases.
            if (pressed) {
                if (isDiscrete && delimiters != null) {
                    int newLeft = -1;
                    float md = Float.MAX_VALUE;
                    int newRight = -1;
                    float mdr = Float.MAX_VALUE;
                    for (int i = 0; i < delimiters.length; i++) {
                        final float dAbs = Math.abs(delimiters[i] - startRightX);
                        if (dAbs < mdr) {
                            mdr = dAbs;
                            newRight = i;
                        }
                    }
                    for (int i = 0; i < delimiters.length; i++) {
                        final float dAbs = Math.abs(delimiters[i] - startLeftX);
                        if (dAbs < md) {
                            md = dAbs;
                            newLeft = i;
                        }
                    }
                    // When the edges map to two divisions in order, both glide together through
                    // one 0 to 1 animator; with left 0.3 heading to 0.286 and right 0.7 heading to
                    // 0.714, k = 0.5 gives 0.293 and 0.707.
                    if (newRight >= 0 && newLeft >= 0 && newLeft < newRight) {

                        final int leftX = (int) delimiters[newLeft];
                        final int rightX = (int) delimiters[newRight];

                        final float left0 = offsetLeft;
                        final float right0 = offsetRight;

                        final float left1 = ((float) (leftX - dp16)) / width;
                        final float right1 = ((float) (rightX - dp16)) / width;

                        final int ind1 = newLeft;
                        final int ind2 = newRight;

                        ValueAnimator a = ValueAnimator.ofFloat(0, 1);
                        a.setInterpolator(new AccelerateInterpolator());
                        a.setDuration(100);
                        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                final float k = (float) valueAnimator.getAnimatedValue();
                                offsetLeft = left0 + (left1 - left0) * k;
                                offsetRight = right0 + (right1 - right0) * k;
                                invalidate();
                            }
                        });
                        a.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                offsetLeft = left1;
                                offsetRight = right1;
                                // After a window snap the non-pie listener gets onMove with the
                                // new center, not onChanged.
                                if (listener != null) {
                                    if (!isPie) {
                                        final float pos = (offsetRight + offsetLeft) / 2;
                                        listener.onMove(pos);
                                    }
                                    else {
                                        pieIndexA = ind1;
                                        pieIndexB = ind2;
                                        listener.onDiscreteMove(pieIndexA, pieIndexB);
                                    }
                                }
                                invalidate();
                            }
                        });

                        a.start();
                    }
                    else {
                        if (newRight >= 0) {
                            final int oldX = (int) delimiters[newRight];
                            final float right0 = offsetRight;
                            final float right1 = ((float) (oldX - dp16)) / width;

                            ValueAnimator a = ValueAnimator.ofFloat(right0, right1);
                            a.setInterpolator(new AccelerateInterpolator());
                            a.setDuration(100);
                            a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    offsetRight = (float) valueAnimator.getAnimatedValue();
                                    invalidate();
                                }
                            });
                            a.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    offsetRight = right1;
                                    invalidate();
                                }
                            });

                            a.start();
                        }
                        else if (newLeft >= 0) {
                            final int oldX = (int) delimiters[newLeft];
                            final float left0 = offsetLeft;
                            final float left1 = ((float) (oldX - dp16)) / width;

                            ValueAnimator a = ValueAnimator.ofFloat(left0, left1);
                            a.setInterpolator(new AccelerateInterpolator());
                            a.setDuration(100);
                            a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    offsetLeft = (float) valueAnimator.getAnimatedValue();
                                    invalidate();
                                }
                            });
                            a.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    offsetLeft = left1;
                                    invalidate();
                                }
                            });

                            a.start();
                        }
                    }
                }

                // Cleared on every release, discrete or not.
                pressed = false;
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A move counts only once the finger is more than 5 dp from the down point, as
            // measured by ChartUtils.getDistance; below that the event falls through to return
            // false. pressDx is not updated below the threshold, so the first counted move of a
            // window drag carries the whole distance since the press.
            if (Math.abs(ChartUtils.getDistance(event.getX(), touchStartPoint.x, event.getY(), touchStartPoint.y)) > AndroidUtils.dpToPx(5)) {
                if (pressed) {
                    // Once a drag is under way the parent is told not to intercept, so an
                    // enclosing scroll container can't take the gesture.
                    ViewParent p = getParent();
                    if (p != null) {
                        p.requestDisallowInterceptTouchEvent(true);
                    }
                    // Step since the previous counted move, truncated to whole pixels.
                    final int dx = (int) (x - pressDx);
                    pressDx = x;

                    int newLeft = startLeftX + dx;
                    int newRight = startRightX + dx;

                    // Current window width in pixels, which a window drag must keep.
                    int diff = (startRightX - startLeftX);

                    // Each edge is clamped to the track, which runs from dp16 to width + dp16.
                    if (newLeft < dp16) {
                        newLeft = dp16;
                    } else if (newLeft > newRight) {
                        newLeft = newRight;
                    }
                    if (newRight < newLeft) {
                        newRight = newLeft;
                    } else if (newRight > width + dp16) {
                        newRight = width + dp16;
                    }

                    // Move only if the window keeps its width after clamping
                    if (newRight - newLeft == diff) {
                        startLeftX = newLeft;
                        startRightX = newRight;
                    }
                    // Back to fractions; the pixel round trip truncates, so the offsets settle on
                    // whole-pixel positions.
                    offsetLeft = ((float) (startLeftX - dp16)) / width;
                    offsetRight = ((float) (startRightX - dp16)) / width;

                    // The width limits are applied twice. The first pass moves the right edge if
                    // the window is too wide, or pulls the left edge back if too narrow; the
                    // second pass adjusts the other edge, which covers a left edge stopped at 0.
                    // With minDiff 0.01, left 0 and right 0.005 first give left -0.005, clamped to
                    // 0, and then the second pass moves right to 0.01.
                    if (offsetRight - offsetLeft > maxDiff) {
                        offsetRight = offsetLeft + maxDiff;
                    } else if (minDiff != 0 && offsetRight - offsetLeft < minDiff) {
                        offsetLeft = offsetRight - minDiff;
                        if (offsetLeft < 0) {
                            offsetLeft = 0;
                        }
                    }

                    if (offsetRight - offsetLeft > maxDiff) {
                        offsetLeft = offsetRight - maxDiff;
                    } else if (minDiff != 0 && offsetRight - offsetLeft < minDiff) {
                        offsetRight = offsetLeft + minDiff;
                        if (offsetRight > 1) {
                            offsetRight = 1;
                        }
                    }

                    // Window drags report only the center, since the width does not change.
                    if (listener != null && !isPie) {
                        listener.onMove((offsetRight + offsetLeft) / 2);
                    }

                    invalidate();
                    return true;
                } else if (pressedLeft) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Width before this step; the zoom reported below is this divided by the new
                    // width, so 0.5 narrowing to 0.4 gives 1.25.
                    lastProgressWidth = (offsetRight - offsetLeft);
                    // The edge follows the finger less its grip offset, clamped between the track
                    // start and the right edge.
                    int newX = (int) (x - pressDx);
                    if (newX < dp16) {
                        newX = dp16;
                    } else if (newX > startRightX) {
                        newX = startRightX;
                    }
                    offsetLeft = ((float) (newX - dp16)) / width;

                    // If too wide, the right edge moves to keep the maximum width; if too narrow,
                    // the left edge is pulled back, but not past 0.
                    if (offsetRight - offsetLeft > maxDiff) {
                        offsetRight = offsetLeft + maxDiff;
                    } else if (minDiff != 0 && offsetRight - offsetLeft < minDiff) {
                        offsetLeft = offsetRight - minDiff;
                        if (offsetLeft < 0) {
                            offsetLeft = 0;
                        }
                    }

                    if (listener != null && !isPie) {
                        listener.onChanged(lastProgressWidth / (offsetRight - offsetLeft), (offsetRight + offsetLeft) / 2);
                    }
                    invalidate();
                    return true;
                } else if (pressedRight) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    lastProgressWidth = (offsetRight - offsetLeft);
                    // The right edge follows the finger less its grip offset, clamped between the
                    // left edge and the track end.
                    int newX = (int) (x - pressDx);
                    if (newX < startLeftX) {
                        newX = startLeftX;
                    } else if (newX > width + dp16) {
                        newX = width + dp16;
                    }
                    offsetRight = ((float) (newX - dp16)) / width;

                    // If too wide, the left edge moves; if too narrow, the right edge is pushed
                    // out, but not past 1.
                    if (offsetRight - offsetLeft > maxDiff) {
                        offsetLeft = offsetRight - maxDiff;
                    } else if (minDiff != 0 && offsetRight - offsetLeft < minDiff) {
                        offsetRight = offsetLeft + minDiff;
                        if (offsetRight > 1) {
                            offsetRight = 1;
                        }
                    }


                    if (listener != null && !isPie) {
                        listener.onChanged(lastProgressWidth / (offsetRight - offsetLeft), (offsetRight + offsetLeft) / 2);
                    }

                    invalidate();
                    return true;
                }
            }
        }
        // Reached for presses that hit nothing, for moves under the threshold or with no drag, for
        // releases with no drag and for other actions.
        return false;
    }

    /**
     * Centers a window of width zoom on pos, both as track fractions, and clips each edge to 0..1
     * without shifting it, so the window narrows at the ends: zoom 0.3 at pos 0.1 gives 0 to 0.25.
     * Here zoom is a width, not the ratio that onChanged reports. The old width goes to
     * lastProgressWidth, the pixel sizes are refreshed and the view redraws; no listener is
     * called.
     */
    public void setPreview(final float zoom, final float pos) {
        lastProgressWidth = (offsetRight - offsetLeft);
        offsetLeft = pos - zoom / 2;
        offsetRight = pos + zoom / 2;
        if (offsetLeft < 0) {
            offsetLeft = 0;
        }
        if (offsetRight > 1) {
            offsetRight = 1;
        }

        dragEps = AndroidUtils.dp(12);
        marginLeft = AndroidUtils.dp(16);
        marginLeftRight = AndroidUtils.dp(32);
        bottomBorder = AndroidUtils.dp(44);
        borderWidth = AndroidUtils.dp(8);
        margins = AndroidUtils.dp(36);
        dp2 = AndroidUtils.dp(2);
        dp4 = AndroidUtils.dp(4);
        dp12 = AndroidUtils.dp(12);
        dp16 = AndroidUtils.dp(16);
        dp20 = AndroidUtils.dp(20);
        invalidate();
    }

    /**
     * Changes only the border paint; colorBorder keeps its old value, and the change shows on the
     * next redraw.
     */
    public void setColor(final int color) {
        paintBorder.setColor(color);
    }

    /**
     * Replaces any earlier listener; null stops all callbacks, since every call site checks for
     * it.
     */
    public void setListener(final TimelineListener listener) {
        this.listener = listener;
    }

    /**
     * Cached corner mask and the track width it was built for; onDraw rebuilds it when the width
     * differs.
     */
    Bitmap mask = null;
    int maskWidth = 0;
    /**
     * CLEAR mode that createMask uses to erase the rounded interior of the mask.
     */
    PorterDuffXfermode roundedCorners = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    PorterDuffXfermode sourceXFer = new PorterDuffXfermode(PorterDuff.Mode.SRC);

    /**
     * Last width seen in onMeasure, used to notice width changes.
     */
    private int lastWidth;

    /**
     * Measures as View does, and requests a redraw when the width from the spec changes, so onDraw
     * can rebuild the mask for the new width.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        if (lastWidth != w) {
            invalidate();
            lastWidth = w;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Drawing track width is the measured width less 36 dp, and the edges are offset * width +
        // marginLeft.
        final int width = getMeasuredWidth() - margins;

        // The mask is rebuilt when absent or when the track width has changed since it was built.
        if (mask == null || maskWidth == 0 || maskWidth != width) {
            mask = createMask(width);
        }

        int startLeftX = (int) (width * offsetLeft) + marginLeft;
        int startRightX = (int) (width * offsetRight) + marginLeft;

        // Dimmed area left of the window: the clip ends 2 dp past the left edge while the rounded
        // rect runs rounded pixels beyond it, so only its outer left corners are round and the
        // clipped side is square.
        canvas.save();
        canvas.clipRect(dp16, 0, startLeftX + dp2, bottomBorder);
        rect.set(dp16, dp1, startLeftX + rounded, bottomBorder - dp1);
        canvas.drawRoundRect(rect, rounded, rounded, paintForeground);
        canvas.restore();

        // Dimmed area right of the window, built as a mirror of the left one, starting 2 dp past
        // the right edge.
        canvas.save();
        canvas.clipRect(startRightX - dp2 + dp4, 0, dp20 + width, bottomBorder);
        rect.set(startRightX - rounded + dp4, dp1, dp20 + width, bottomBorder - dp1);
        canvas.drawRoundRect(rect, rounded, rounded, paintForeground);
        canvas.restore();

        // An ALPHA_8 bitmap is drawn in the paint's color, so the mask paints card color over the
        // square outer corners of the dimmed areas, making them look rounded.
        canvas.drawBitmap(mask, 0, 0, paintBackground);

        // Top and bottom borders, each 1 dp thick, running from the left edge to the right edge,
        // both shifted 2 dp right.
        canvas.save();
        canvas.clipRect(0, 0, width + margins, bottomBorder);
        canvas.drawRect(startLeftX + dp2, 0, startRightX + dp2, dp1, paintBorder);
        canvas.drawRect(startLeftX + dp2, bottomBorder - dp1, startRightX + dp2, bottomBorder, paintBorder);
        canvas.restore();

        // Left handle: a border-colored bar from borderWidth left of the edge to 2 dp right of it,
        // round only on its left because of the clip. Its white grip is inset 4 dp at the sides
        // and 16 dp at top and bottom, which makes it 2 dp by 12 dp.
        canvas.save();
        canvas.clipRect(startLeftX - borderWidth, 0, startLeftX + dp2, bottomBorder);
        rect.set(startLeftX - borderWidth, 0, startLeftX + dp2 + rounded, bottomBorder);
        canvas.drawRoundRect(rect, rounded, rounded, paintBorder);
        rect.set(startLeftX - borderWidth + dp4, dp16, startLeftX + dp2 - dp4, bottomBorder - dp16);
        canvas.drawRoundRect(rect, rounded, rounded, paintSelector);
        canvas.restore();

        // Right handle: 10 dp wide, from 2 dp to 12 dp past the edge, round only on its right
        // side, with a grip that is also 2 dp by 12 dp.
        canvas.save();
        canvas.clipRect(startRightX + dp2, 0, startRightX + dp12, bottomBorder);
        rect.set(startRightX + dp2 - rounded, 0, startRightX + dp12, bottomBorder);
        canvas.drawRoundRect(rect, rounded, rounded, paintBorder);
        rect.set(startRightX + dp2 + dp4, dp16, startRightX + dp12 - dp4, bottomBorder - dp16);
        canvas.drawRoundRect(rect, rounded, rounded, paintSelector);
        canvas.restore();
    }

    // Alpha mask that cuts rounded corners out of the card background
    private Bitmap createMask(int width) {
        // The width is stored first so that onDraw's cache check matches. The bitmap is width +
        // dp20 by bottomBorder; an opaque rect over the track is drawn, and then a rounded rect
        // with the same bounds is erased, leaving only the four corner slivers opaque.
        maskWidth = width;
        Bitmap bitmap = Bitmap.createBitmap(width + dp20, bottomBorder, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(dp16, dp1, dp20 + width, bottomBorder - dp1, paintSelector);
        paintBackgroundCorner.setXfermode(roundedCorners);
        rect.set(dp16, dp1, dp20 + width, bottomBorder - dp1);
        canvas.drawRoundRect(rect, rounded, rounded, paintBackgroundCorner);
        return bitmap;
    }
}
