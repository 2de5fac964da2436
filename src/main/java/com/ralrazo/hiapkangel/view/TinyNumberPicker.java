/*
 * Vertical wheel picker for an integer range, optionally labelled by a list of PickerItem entries,
 * that draws five rows of text around the current value and changes it on drag, fling or tap. The
 * five visible values live in values with the selected one at index 2; currentScroll is the
 * baseline of the top row and baseOffset is where that baseline sits at rest, so their difference
 * is the partial scroll. Touch moves and both Scrollers all end in scrollBy, which shifts values
 * one row at a time and calls changeValue once the offset passes itemGap. When motion stops,
 * alignToCenter animates back to a whole row and the centered TextView is shown again with the new
 * text. computeLayout, run from onLayout, must set the row sizes and baseOffset before scrolling
 * or drawing give meaningful positions.
 */
package com.ralrazo.hiapkangel.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.ralrazo.hiapkangel.R;
import com.ralrazo.hiapkangel.model.PickerItem;

import java.util.List;
import java.util.Locale;

public class TinyNumberPicker extends LinearLayout {

    /**
     * Called only for changes made by scrolling. When displayedValues is set, it receives the
     * PickerItem values rather than the positions.
     */
    public interface OnValueChangeListener{
        void onValueChanged(TinyNumberPicker picker, int oldVal, int newVal);
    }
    /**
     * Receives one of the SCROLL_STATE_ constants, and only when the state actually changes.
     */
    public interface OnScrollListener {
        void onScrollStateChanged(TinyNumberPicker view, int scrollState);
    }
    private List<PickerItem> displayedValues;
    private int value;
    private int minValue;
    private int maxValue;
    private OnValueChangeListener valueChangeListener;
    private OnScrollListener scrollListener;
    /**
     * Values of the five drawn rows, top to bottom, with index 2 the selected one. Without
     * wrapping, entries can fall outside minValue..maxValue; their rows draw as empty text.
     */
    private int [] values = new int[5];
    /**
     * Top-row baseline at rest. It stays Integer.MIN_VALUE until the first computeLayout.
     */
    private int baseOffset = Integer.MIN_VALUE;
    private float lastTouchY;
    private int scrollState = SCROLL_STATE_IDLE;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    public static final int SCROLL_STATE_FLING = 2;
    private static final int SIZE_UNSPECIFIED = -1;
    /**
     * Wrapping actually in effect, derived in updateWrapping from wrapSelector and the range size.
     */
    private boolean wrapEnabled;
    private boolean wrapSelector = true;
    /**
     * Maps a value to the text drawn for it. Out-of-range values map to an empty string.
     */
    private final SparseArray<String> textCache = new SparseArray<String>();
    private final Drawable divider;
    private final int dividerHeight;
    private final int minSize;
    private final int minHeight;
    private final int maxHeight;
    private final int minWidth;
    private int maxWidth;
    /**
     * True when no maximum width was given, so updateWidth may recompute maxWidth from the widest
     * label.
     */
    private final boolean autoWidth;
    private final TextView inputText;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private final int textSize;
    /**
     * Size for rows away from the center. Rows next to the center grow from it toward textSize
     * during a scroll.
     */
    private final float smallTextSize;
    /**
     * Used only to measure label widths at full text size in updateWidth.
     */
    private final Paint measurePaint;
    /**
     * Its size is reset for every row in onDraw.
     */
    private Paint textPaint;
    /**
     * Scroller Y already applied through scrollBy. Zero marks a freshly started animation whose
     * first step is measured from its start Y.
     */
    private int lastScrollY;
    private final Scroller flingScroller;
    private final Scroller snapScroller;
    /**
     * Baseline of the top row as drawn. scrollBy keeps it within itemGap of baseOffset.
     */
    private int currentScroll;
    private int itemHeight;
    /**
     * Empty space per row, so itemHeight = textSize + itemGap.
     */
    private int itemGap;
    private int dividerTop;
    private int dividerBottom;
    /**
     * Scroll offset at which rate in onDraw reaches 1.
     */
    private float centerY;
    private float downY;
    private long downTime;
    private boolean pendingClick;

    public TinyNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        // The indices below are positions in the tinyNumberPickerAttrs styleable array, so
        // reordering that declaration changes what each read returns.
        final TypedArray attributesArray = context.obtainStyledAttributes(attrs, R.styleable.tinyNumberPickerAttrs, defStyle, 0);

        final int defDividerHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());


        final Drawable drawable = attributesArray.getDrawable(0);
        if (drawable != null) {
            // Lets the drawable request redraws of this view, and matches its state to the view's
            // current state.
            drawable.setCallback(this);
            if (drawable.isStateful()) {
                drawable.setState(getDrawableState());
            }
        }
        divider = drawable;
        dividerHeight = attributesArray.getDimensionPixelSize(1, defDividerHeight);
        minSize = attributesArray.getDimensionPixelSize(2,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        minHeight = attributesArray.getDimensionPixelSize(5, SIZE_UNSPECIFIED);
        maxHeight = attributesArray.getDimensionPixelSize(6, SIZE_UNSPECIFIED);
        if (minHeight != SIZE_UNSPECIFIED && maxHeight != SIZE_UNSPECIFIED
                && minHeight > maxHeight) {
            throw new IllegalArgumentException("minHeight > maxHeight");
        }
        minWidth = attributesArray.getDimensionPixelSize(3, SIZE_UNSPECIFIED);
        maxWidth = attributesArray.getDimensionPixelSize(4, SIZE_UNSPECIFIED);
        if (minWidth != SIZE_UNSPECIFIED && maxWidth != SIZE_UNSPECIFIED
                && minWidth > maxWidth) {
            throw new IllegalArgumentException("minWidth > maxWidth");
        }
        // maxWidth is not final because updateWidth rewrites it when autoWidth is set.
        autoWidth = (maxWidth == SIZE_UNSPECIFIED);

        attributesArray.recycle();

        // A ViewGroup skips onDraw by default. The rows and dividers are painted there, so drawing
        // is switched on.
        setWillNotDraw(false);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tiny_number_picker, this, true);
        inputText = (TextView) findViewById(R.id.tiny_number_picker_input);


        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // Caps flings at an eighth of the platform maximum, which keeps the spin short.
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity() / 8;
        textSize = (int) inputText.getTextSize();
        smallTextSize = context.getResources().getDimension(R.dimen.input_other_text_size);
        {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(textSize);
            paint.setTypeface(inputText.getTypeface());
            ColorStateList colors = inputText.getTextColors();
            int color = colors.getColorForState(ENABLED_STATE_SET, Color.WHITE);
            paint.setColor(color);
            measurePaint = paint;
        }
        {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(smallTextSize);
            paint.setTypeface(inputText.getTypeface());
            ColorStateList colors = inputText.getTextColors();
            int color = colors.getColorForState(ENABLED_STATE_SET, Color.WHITE);
            paint.setColor(color);
            textPaint = paint;
        }

        flingScroller = new Scroller(getContext(), null, true);
        // Both scrollers feed computeScroll. The fling one also runs the one-row tap animation,
        // and the snap one runs the return to a whole row.
        snapScroller = new Scroller(getContext(), new DecelerateInterpolator(2.5f));

        // Before any range is set, value is 0 and no labels exist, so the field shows "00".
        updateInputText();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
                setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
    }

    public TinyNumberPicker(Context context) {
        this(context, null);
    }

    public TinyNumberPicker(Context context, AttributeSet attrs) {
        // Falls back to the style named by the tinyNumberPickerStyle theme attribute.
        this(context, attrs, R.attr.tinyNumberPickerStyle);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();

        final int inputWidth = inputText.getMeasuredWidth();
        final int inputHeight = inputText.getMeasuredHeight();

        // Centers the TextView, so its baseline is where the middle row must be drawn.
        final int inputLeft = (measuredWidth - inputWidth) / 2;
        final int inputTop = (measuredHeight - inputHeight) / 2;

        final int inputRight = inputLeft + inputWidth;
        final int inputBottom = inputTop + inputHeight;
        inputText.layout(inputLeft, inputTop, inputRight, inputBottom);

        // Row geometry is rebuilt only when size or position changed, so baseOffset keeps its
        // sentinel until the first such layout.
        if (changed) {
            computeLayout();
            updateFadingEdge();
            // The dividers enclose the middle fifth of the height: at height 300 with
            // dividerHeight 2, the top divider spans 118..120 and the bottom one 178..180.
            dividerTop = getHeight() / 5 * 2 - dividerHeight;
            dividerBottom = getHeight() / 5 * 3;
            // At height 300 this is 30, so a 15 px offset gives rate 0.5 in onDraw.
            centerY = getHeight() / 10f;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured within maxWidth/maxHeight, then the result is raised to at least
        // minWidth/minHeight against the parent's original spec.
        int newWidthMeasureSpec = chooseMeasureSpec(widthMeasureSpec, maxWidth);
        int newHeightMeasureSpec = chooseMeasureSpec(heightMeasureSpec, maxHeight);

        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);

        int width = chooseSize(minWidth, getMeasuredWidth(), widthMeasureSpec);
        int height = chooseSize(minHeight, getMeasuredHeight(), heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * With AT_MOST 500 and maxSize 200 the spec becomes EXACTLY 200, and with UNSPECIFIED it
     * becomes EXACTLY maxSize. An EXACTLY spec from the parent is kept.
     */
    private int chooseMeasureSpec(int measureSpec, int maxSize) {
        if (maxSize != SIZE_UNSPECIFIED) {
            int size = MeasureSpec.getSize(measureSpec);
            int mode = MeasureSpec.getMode(measureSpec);
            switch (mode) {
                case MeasureSpec.EXACTLY:
                    break;
                case MeasureSpec.AT_MOST:
                    measureSpec = MeasureSpec.makeMeasureSpec(
                            Math.min(size, maxSize), MeasureSpec.EXACTLY);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    measureSpec = MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown measure mode: " + mode);
            }
        }
        return measureSpec;
    }

    /**
     * With minHeight 100, measured 80 and spec AT_MOST 90, max(100, 80) = 100 exceeds 90, so the
     * result is 90 with MEASURED_STATE_TOO_SMALL set.
     */
    private int chooseSize(int suggestedSize, int measuredSize, int measuredSpec) {
        return (suggestedSize != SIZE_UNSPECIFIED)
                ? chooseSizeWithState(Math.max(suggestedSize, measuredSize), measuredSpec, 0)
                : measuredSize;
    }

    public static int chooseSizeWithState(
            int size, int measureSpec, int childMeasuredState) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize =  MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                /* Parent says we can be as big as we want. */
                result = size;
                break;

            case MeasureSpec.AT_MOST:
                // Parent says we can be as big as we want, up to specSize.
                // If the size does not fit, use specSize and flag it as too small.
                if (specSize < size) {
                    result = specSize | MEASURED_STATE_TOO_SMALL;
                }
                break;

            case MeasureSpec.EXACTLY:
                // No choice. Do what we are told.
                result = specSize;
                break;
        }
        // Only the high state byte of childMeasuredState is merged; callers here pass 0.
        return result | (childMeasuredState & 0xff000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float x = (getRight() - getLeft()) / 2;
        float y = currentScroll;


        // draw the selector values
        final float dY = y - baseOffset;
        // Positive when the rows sit below their rest position, which brings the value above the
        // center in. Negative when they sit above it.
        final float rate = dY / centerY;

        // With textSize 40 and smallTextSize 24, diff is 8, so at rate 1 rows 1 and 2 both draw at
        // 32, halfway between the sizes.
        final float diff = (textSize - smallTextSize) / 2;

        final int[] selectorIndices = values;
        for (int i = 0; i < selectorIndices.length; i++) {
            final int selectorIndex = selectorIndices[i];
            final String scrollSelectorValue = textCache.get(selectorIndex);
            //　如果是中间正在输入的数字直接略过
            if (i == 2 && inputText.getVisibility() == View.VISIBLE) {
                // Do nothing.
            } else if (rate > 0) {
                if (i == 0 || i == 3 || i == 4) {
                    textPaint.setTextSize(smallTextSize);
                    canvas.drawText(scrollSelectorValue, x, y, textPaint);
                } else if (i == 1) {
                    // Row 1 grows as it approaches the center while row 2 shrinks by the same
                    // amount, e.g. 28 and 36 at rate 0.5.
                    textPaint.setTextSize(smallTextSize + diff * rate);
                    canvas.drawText(scrollSelectorValue, x, y, textPaint);
                } else if (i == 2) {
                    textPaint.setTextSize(textSize - diff * rate);
                    canvas.drawText(scrollSelectorValue, x, y, textPaint);
                }
            } else if (rate < 0) {
                if (i == 0 || i == 1 || i == 4) {
                    textPaint.setTextSize(smallTextSize);
                    canvas.drawText(scrollSelectorValue, x, y, textPaint);
                } else if (i == 2) {
                    // rate is negative here, so row 2 shrinks and row 3 grows toward the center.
                    textPaint.setTextSize(textSize + diff * rate);
                    canvas.drawText(scrollSelectorValue, x, y, textPaint);
                } else if (i == 3) {
                    textPaint.setTextSize(smallTextSize - diff * rate);
                    canvas.drawText(scrollSelectorValue, x, y, textPaint);
                }
            } else {
                if (i == 0 || i == 1 || i == 3 || i == 4) {
                    textPaint.setTextSize(smallTextSize);
                    canvas.drawText(scrollSelectorValue, x, y, textPaint);
                } else if (i == 2) {
                    textPaint.setTextSize(textSize);
                    canvas.drawText(scrollSelectorValue, x, y, textPaint);
                }
            }
            // Rows are spaced one itemHeight apart, starting from the top-row baseline.
            y += itemHeight;
        }

        // draw the selection dividers
        if (divider != null) {
            // draw the top divider
            int topOfTopDivider = dividerTop;
            int bottomOfTopDivider = topOfTopDivider + dividerHeight;
            divider.setBounds(0, topOfTopDivider, getRight(), bottomOfTopDivider);
            divider.draw(canvas);

            // draw the bottom divider
            int bottomOfBottomDivider = dividerBottom;
            int topOfBottomDivider = bottomOfBottomDivider - dividerHeight;
            divider.setBounds(0, topOfBottomDivider, getRight(), bottomOfBottomDivider);
            divider.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The drawn middle row replaces the TextView for the whole gesture. The TextView
                // is shown again once a scroll settles.
                inputText.setVisibility(View.INVISIBLE);
                downY = event.getY();
                lastTouchY = downY;
                downTime = event.getEventTime();
                pendingClick = false;
                // Keeps parents such as scrolling containers from taking the vertical drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A finger landing during a fling stops it and returns to idle. A running snap is
                // only stopped, since the state is already idle.
                if (!flingScroller.isFinished()) {
                    flingScroller.forceFinished(true);
                    snapScroller.forceFinished(true);
                    setScrollState(SCROLL_STATE_IDLE);
                } else if (!snapScroller.isFinished()) {
                    flingScroller.forceFinished(true);
                    snapScroller.forceFinished(true);
                }
                // Claiming the gesture at DOWN sends every later event of it to onTouchEvent, so
                // no child receives touches.
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                // Motion within touchSlop of the press point is ignored. The event that crosses it
                // only switches the state, and scrolling starts with the next move.
                if (scrollState != SCROLL_STATE_TOUCH_SCROLL) {
                    int yDiff = (int) Math.abs(y - downY);
                    if (yDiff > touchSlop) {
                        setScrollState(SCROLL_STATE_TOUCH_SCROLL);
                    }
                } else {
                    int dy = (int) (y - lastTouchY);
                    scrollBy(0, dy);
                    invalidate();
                }
                // Updated on every move, so each step scrolls only the distance since the previous
                // event.
                lastTouchY = y;
            } break;
            case MotionEvent.ACTION_UP: {
                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity is in pixels per second and limited to the reduced maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int initialVelocity = (int) velocityTracker.getYVelocity();
                // A positive velocity (finger moving down) scrolls rows downward, which lowers the
                // value.
                if (Math.abs(initialVelocity) > minFlingVelocity) {
                    flingScroll(initialVelocity);
                    setScrollState(SCROLL_STATE_FLING);
                } else {
                    int y = (int) event.getY();
                    int deltaMoveY = (int) Math.abs(y - downY);
                    long deltaTime = event.getEventTime() - downTime;
                    // Counts as a tap only if the finger moved no more than touchSlop and was
                    // released within the tap timeout.
                    if (deltaMoveY <= touchSlop && deltaTime < ViewConfiguration.getTapTimeout()) {
                        if (pendingClick) {
                            pendingClick = false;
                            performClick();
                        } else {
                            // Picks the tapped row relative to the middle one: with itemHeight 60,
                            // y = 200 gives 3 - 2 = 1, a row below the center, which advances the
                            // value by one. A tap on the middle row moves nothing.
                            int i = y / itemHeight;
                            i = i - 2;
                            if (i > 0) {
                                scrollOneItem(true);
                            } else if (i < 0) {
                                scrollOneItem(false);
                            }
                        }
                    } else {
                        // A slow drag ends between rows, so it is animated back to the nearest
                        // whole row.
                        alignToCenter();
                    }

                    setScrollState(SCROLL_STATE_IDLE);
                }
                // The tracker is released after every gesture and obtained again on the next
                // event.
                velocityTracker.recycle();
                this.velocityTracker = null;
            } break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // The fling scroller takes priority. The snap scroller runs only once it has finished.
        Scroller scroller = flingScroller;
        if (scroller.isFinished()) {
            scroller = snapScroller;
            if (scroller.isFinished()) {
                return;
            }
        }

        scroller.computeScrollOffset();
        int currentY = scroller.getCurrY();
        // Flings toward smaller values start at Integer.MAX_VALUE, so the first delta must be
        // measured from the scroller's start, not from 0.
        if (lastScrollY == 0) {
            lastScrollY = scroller.getStartY();
        }
        scrollBy(0, currentY - lastScrollY);
        lastScrollY = currentY;

        // Handled once per animation, because on the next call both scrollers report finished and
        // the method returns early.
        if (scroller.isFinished()) {
            onScrollerFinished(scroller);
        } else {
            invalidate();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        inputText.setEnabled(enabled);
    }

    /**
     * Unlike View.scrollBy, the view's own scroll position is untouched; only currentScroll moves,
     * and the values are rotated row by row.
     */
    @Override
    public void scrollBy(int x, int y) {
        int[] selectorIndices = values;
        // Without wrapping, a move past minValue or maxValue is refused and the rows are held at
        // rest.
        if (!wrapEnabled && y > 0 && selectorIndices[2] <= minValue) {
            currentScroll = baseOffset;
            return;
        }
        if (!wrapEnabled && y < 0 && selectorIndices[2] >= maxValue) {
            currentScroll = baseOffset;
            return;
        }
        currentScroll += y;
        // Each pass moves one row. With baseOffset 100, itemHeight 60 and itemGap 40,
        // currentScroll 145 (offset 45) becomes 85 (offset -15), and the previous value moves to
        // the center.
        while (currentScroll - baseOffset > itemGap) {
            currentScroll -= itemHeight;
            shiftValuesDown(selectorIndices);
            // changeValue notifies the listener and rebuilds values from the new value, so the
            // array is recomputed after each shift.
            changeValue(selectorIndices[2], true);
            // Reaching an end without wrapping pins the rows at rest, which also ends the loop.
            if (!wrapEnabled && selectorIndices[2] <= minValue) {
                currentScroll = baseOffset;
            }
        }
        while (currentScroll - baseOffset < -itemGap) {
            currentScroll += itemHeight;
            shiftValuesUp(selectorIndices);
            changeValue(selectorIndices[2], true);
            if (!wrapEnabled && selectorIndices[2] >= maxValue) {
                currentScroll = baseOffset;
            }
        }
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return currentScroll;
    }

    /**
     * The scrollbar and fading edge code of View reads these three values. The range covers every
     * value, one itemHeight each.
     */
    @Override
    protected int computeVerticalScrollRange() {
        return (maxValue - minValue + 1) * itemHeight;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    private void flingScroll(int velocityY) {
        lastScrollY = 0;
        if (velocityY > 0) {
            flingScroller.fling(0, 0, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
        } else {
            // Starting at Integer.MAX_VALUE lets the position decrease within the
            // 0..Integer.MAX_VALUE bounds. computeScroll applies only the differences.
            flingScroller.fling(0, Integer.MAX_VALUE, 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
        }

        invalidate();
    }

    /**
     * Drops the top row and appends the value after the last one, e.g. 3,4,5,6,7 becomes
     * 4,5,6,7,8. With wrapping, maxValue is followed by minValue.
     */
    private void shiftValuesUp(int[] values) {
        for (int i = 0; i < values.length - 1; i++) {
            values[i] = values[i + 1];
        }
        int nextScrollSelectorIndex = values[values.length - 2] + 1;
        if (wrapEnabled && nextScrollSelectorIndex > maxValue) {
            nextScrollSelectorIndex = minValue;
        }
        values[values.length - 1] = nextScrollSelectorIndex;
        cacheText(nextScrollSelectorIndex);
    }

    /**
     * Mirror of shiftValuesUp: 3,4,5,6,7 becomes 2,3,4,5,6, and with wrapping minValue is preceded
     * by maxValue.
     */
    private void shiftValuesDown(int[] values) {
        for (int i = values.length - 1; i > 0; i--) {
            values[i] = values[i-1];
        }
        int nextScrollSelectorIndex = values[1] - 1;
        if (wrapEnabled && nextScrollSelectorIndex < minValue) {
            nextScrollSelectorIndex = maxValue;
        }
        values[0] = nextScrollSelectorIndex;
        cacheText(nextScrollSelectorIndex);
    }

    private void onScrollerFinished(Scroller scroller) {
        if (scroller == flingScroller) {
            // alignToCenter returns false only when already at rest; it has then shown the
            // TextView, so only the text needs refreshing.
            if (!alignToCenter()) {
                updateInputText();
            }
            setScrollState(SCROLL_STATE_IDLE);
        } else {
            // The text is not refreshed, nor shown again, while a touch scroll is in progress.
            if (scrollState != SCROLL_STATE_TOUCH_SCROLL) {
                updateInputText();
                inputText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(this, scrollState);
        }
    }

    public void setOnValueChangedListener(OnValueChangeListener onValueChangedListener) {
        valueChangeListener = onValueChangedListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        scrollListener = onScrollListener;
    }

    private void computeLayout() {
        refreshValues();

        int totalTextHeight = 0;
        for (int i = 0; i < values.length; i++) {
            totalTextHeight += textSize;
        }

        // Total height minus five rows of text, shared equally: at height 300 and textSize 40, 100
        // / 5 gives itemGap 20 and itemHeight 60.
        float extraPaddingY = getBottom() - getTop() - totalTextHeight;
        float rawExtraPadding = extraPaddingY / values.length;
        itemGap = (int)(rawExtraPadding + 0.5f);
        itemHeight = textSize + itemGap;
        // Puts the middle row's baseline, two rows below the top one, exactly on the TextView's
        // baseline in this view's coordinates.
        baseOffset = inputText.getBaseline() + inputText.getTop() - (itemHeight * 2);
        currentScroll = baseOffset;
        updateInputText();

    }

    private void updateFadingEdge() {
        setVerticalFadingEdgeEnabled(true);
        // Fades over the space above and below one row of text, e.g. (300 - 40) / 2 = 130 px.
        setFadingEdgeLength((getBottom() - getTop() - textSize) / 2);
    }

    private void refreshValues() {
        // Clearing drops labels of a previous range or list, so the cache holds only what was
        // added since the last refresh.
        textCache.clear();
        int [] selectorIndices = values;
        int current = getValue();
        for (int i = 0; i < values.length; i++) {
            // Fills value - 2 .. value + 2, e.g. 5 gives 3,4,5,6,7. With wrapping over 0..9, value
            // 0 gives 8,9,0,1,2.
            int selectorIndex = current - 2 + i;
            if (wrapEnabled) {
                selectorIndex = wrapValue(selectorIndex);
            }
            selectorIndices[i] = selectorIndex;
            // Cache the selector text.
            cacheText(selectorIndices[i]);
        }
    }

    private void cacheText(int selectorIndex) {
        final SparseArray<String> cache = textCache;
        String cacheText = cache.get(selectorIndex);
        if (cacheText == null) {
            String temp = "";
            if (selectorIndex >= minValue && selectorIndex <= maxValue) {
                if (displayedValues != null) {
                    // Label i of displayedValues belongs to value minValue + i.
                    int displayValueIndex = selectorIndex - minValue;
                    temp = displayedValues.get(displayValueIndex).getText();
                } else {
                    temp = formatValue(selectorIndex);
                }
            }
            cache.put(selectorIndex, temp);
        }
    }

    private void updateWidth() {
        if (autoWidth) {
            int maxTextWidth = 0;

            if (displayedValues == null) {
                // Widest digit times the number of digits of the max value
                float maxDigitWidth = 0;
                // Width estimate: widest digit times the digit count of maxValue, e.g. 3 digits
                // for 120. A maxValue of 0 counts as no digits.
                for (int i = 0; i <= 9; i++) {
                    final float digitWidth = measurePaint.measureText(String.valueOf(i));
                    if (digitWidth > maxDigitWidth) {
                        maxDigitWidth = digitWidth;
                    }
                }
                int numberOfDigits = 0;
                int current = maxValue;
                while (current > 0) {
                    numberOfDigits++;
                    current = current / 10;
                }
                maxTextWidth = (int) (numberOfDigits * maxDigitWidth);
            } else {
                final int valueCount = displayedValues.size();
                for (int i = 0; i < valueCount; i++) {
                    float textWidth = measurePaint.measureText(displayedValues.get(i).getText());
                    if(textWidth > maxTextWidth) maxTextWidth = (int) textWidth;
                }
            }

            maxTextWidth += inputText.getPaddingLeft()
                    + inputText.getPaddingRight();

            // An unspecified minWidth is -1, so the measured width is used. Otherwise the width
            // never falls below minWidth.
            if (maxWidth != maxTextWidth) {
                if (maxTextWidth > minWidth) {
                    maxWidth = maxTextWidth;
                } else { maxWidth = minWidth; }
                invalidate();
            }
        }
    }

    public List<PickerItem> getDisplayedValues() {
        return displayedValues;
    }

    /**
     * Entry i labels value minValue + i, so the list must cover the whole range for lookups in
     * cacheText and updateInputText.
     */
    public void setDisplayedValues(List<PickerItem> values) {
        displayedValues = values;
        if(displayedValues == null) {
            inputText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            inputText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        updateInputText();
        // Rebuilds the rows and clears textCache, so labels cached from the previous list are not
        // reused.
        refreshValues();
        updateWidth();
    }

    /**
     * Returns true only when the shown text changed. An empty result leaves the old text in place.
     */
    private boolean updateInputText() {
        String text = "";
        if (displayedValues == null) {
            text = formatValue(value);
        } else {
            // Throws if value - minValue is not a valid index into displayedValues.
            text = displayedValues.get(value - minValue).getText();
        }
        if (!TextUtils.isEmpty(text)) {
            String beforeText = inputText.getText().toString();
            if(!text.equals(beforeText)) {
                inputText.setText(text);
                return true;
            }
        }
        return false;
    }

    /**
     * With labels, the first label starting with the text, ignoring case, wins, e.g. "ja" matches
     * "January"; an empty string matches the first label. Otherwise the text is parsed as a
     * number, and minValue is returned when that fails. The result is not clamped here;
     * changeValue does that.
     */
    public int parseValue(String valueString) {
        int selectorIndex = minValue;
        if (displayedValues != null) {
            for (int i = 0; i < displayedValues.size(); i++) {
                valueString = valueString.toLowerCase();
                PickerItem item = displayedValues.get(i);
                if (item.getText().toLowerCase().startsWith(valueString)) {
                    return minValue + i;
                }
            }

            try {
                selectorIndex = Integer.parseInt(valueString);
            } catch (NumberFormatException e) {

            }
        } else {
            try {
                selectorIndex = Integer.parseInt(valueString);
            } catch (NumberFormatException e) {

            }
        }
        return selectorIndex;
    }

    private boolean snapToNearest(Scroller scroller) {
        scroller.forceFinished(true);

        // forceFinished keeps the current and final positions, so this is the distance the
        // interrupted animation still had to cover.
        int amountToScroll = scroller.getFinalY() - scroller.getCurrY();
        int remainder = (currentScroll + amountToScroll) % itemHeight;
        int delta = baseOffset - remainder;

        if (delta != 0) {
            // Moves toward the nearer row: a delta beyond half an itemHeight is shortened by one
            // row in the opposite direction.
            if (Math.abs(delta) > itemHeight / 2) {
                if (delta > 0) {
                    delta -= itemHeight;
                } else {
                    delta += itemHeight;
                }
            }
            // Applied at once rather than animated, so the next animation starts from a whole row.
            scrollBy(0, delta + amountToScroll);
            return true;
        }
        return false;
    }

    private void scrollOneItem(boolean isUp) {
        inputText.setVisibility(View.INVISIBLE);
        // Ends whichever scroller was running by jumping to its destination before the one-row
        // move starts.
        if(!snapToNearest(flingScroller)) {
            snapToNearest(snapScroller);
        }
        lastScrollY = 0;
        if(isUp) {
            // A negative step rotates the rows up, so the value rises by one; the positive step
            // lowers it. The 300 ms move runs on flingScroller, so its end goes through
            // alignToCenter.
            flingScroller.startScroll(0, 0, 0, -itemHeight, 300);
        } else {
            flingScroller.startScroll(0, 0, 0, itemHeight, 300);
        }

        invalidate();
    }

    private void notifyValueChanged(int oldVal, int newVal) {
        if (valueChangeListener != null) {
            // With displayedValues, the listener gets the PickerItem values of oldVal and value,
            // indexed from minValue as in cacheText. If that lookup throws, the raw values are sent
            // instead.
            if (displayedValues != null) {
                try {
                    PickerItem oldPickerItem = displayedValues.get(oldVal - minValue);
                    int oldItemValue = oldPickerItem.getValue();
                    PickerItem newPickerItem = displayedValues.get(value - minValue);
                    int newItemValue = newPickerItem.getValue();
                    valueChangeListener.onValueChanged(this, oldItemValue, newItemValue);
                } catch(Exception e) {
                    e.printStackTrace();
                    valueChangeListener.onValueChanged(this, oldVal, value);
                }
            }  else {
                valueChangeListener.onValueChanged(this, oldVal, value);
            }
        }
    }

    /**
     * Only called when wrapEnabled, which requires maxValue - minValue >= 5, so the modulus is
     * never zero.
     */
    private int wrapValue(int selectorIndex) {
        if (selectorIndex > maxValue) {
            // Over the range 0..9, 10 becomes 0 + 1 % 9 - 1 = 0 and 11 becomes 1.
            selectorIndex = minValue + (selectorIndex - maxValue) % (maxValue - minValue) - 1;
        } else if (selectorIndex < minValue) {
            // Over the range 0..9, -1 becomes 9 - 1 % 9 + 1 = 9.
            selectorIndex = maxValue - (minValue - selectorIndex) % (maxValue - minValue) + 1;
        }
        return selectorIndex;
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        wrapSelector = wrapSelectorWheel;
        updateWrapping();
    }

    private void updateWrapping() {
        // Wrapping needs more values than visible rows: 0..4 (difference 4) never wraps, while
        // 0..5 wraps if requested.
        wrapEnabled = (maxValue - minValue >= values.length) && wrapSelector;
    }

    public void setValue(int inputValue) {
        // Programmatic changes do not notify the value listener.
        changeValue(inputValue, false);
    }

    public void setValue(String valueString) {
        int inputValue = parseValue(valueString);
        setValue(inputValue);
    }

    private void changeValue(int inputValue, boolean notifyChange) {
        // Compares the raw input before it is clamped or wrapped.
        if(this.value == inputValue) return;
        int current;
        if (wrapEnabled) {
            current = wrapValue(inputValue);
        } else {
            // Out-of-range input is clamped, e.g. 15 with the range 1..12 becomes 12.
            current = Math.min(Math.max(inputValue, minValue), maxValue);
        }
        final int previous = this.value;
        this.value = current;
        updateInputText();
        if(notifyChange) {
            notifyValueChanged(previous, current);
        }
        refreshValues();
        invalidate();
    }

    public int getValue() {
        return value;
    }

    /**
     * Raising minValue above the current value moves the value up without notifying the listener;
     * setMaxValue does the same from above.
     */
    public void setMinValue(int minValue) {
        if(this.minValue == minValue) return;
        if (minValue < 0) {
            throw new IllegalArgumentException("minValue must be >= 0");
        }
        this.minValue = minValue;
        if (this.minValue > value) {
            value = this.minValue;
        }
        updateWrapping();
        refreshValues();
        updateInputText();
        updateWidth();
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        if(this.maxValue == maxValue) return;
        if (maxValue < 0) {
            throw new IllegalArgumentException("maxValue must be >= 0");
        }
        this.maxValue = maxValue;
        if (this.maxValue < value) {
            value = this.maxValue;
        }
        updateWrapping();
        refreshValues();
        updateInputText();
        updateWidth();
        invalidate();
    }

    private boolean alignToCenter() {
        // Animated return to rest over 800 ms, toward the nearer row when more than half a row
        // away. Returns false, starting nothing and showing inputText again, when already at rest.
        int remainder = baseOffset - currentScroll;
        int delta = remainder;

        if(delta != 0) {
            lastScrollY = 0;
            if (Math.abs(delta) > itemHeight / 2) {
                // With itemHeight 60 and delta 40, the target becomes 40 - 60 = -20, moving on to
                // the adjacent row instead of back.
                delta += (delta > 0 ? -itemHeight : itemHeight);
            }
            snapScroller.startScroll(0, 0, 0, delta, 800);
            invalidate();
            return true;
        }
        inputText.setVisibility(View.VISIBLE);
        return false;
    }

    private static String formatValue(int value) {
        // Pads to at least two digits: 7 becomes "07", 123 stays "123".
        return String.format(Locale.getDefault(), "%02d", value);
    }

}
