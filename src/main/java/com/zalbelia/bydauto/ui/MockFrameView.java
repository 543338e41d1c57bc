/*
 * Draws one preview cell, either from a bitmap or, when there is none, as a striped placeholder.
 * On top it layers a centered circle label, a bottom-left badge, a bottom-right caption, a
 * top-left warning tag and a border. setBitmap picks a quarter of the bitmap or all of it, and
 * scaleMode chooses between crop-to-fill and letterbox; each setter invalidates so onDraw
 * repaints. Separately, a requested frame size is derived from the view width and sent through
 * OnSizeRequest only when it changes. One shared Paint serves every drawing step.
 */
package com.zalbelia.bydauto.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import kotlin.ranges.RangesKt;

import unnamed.OnSizeRequest;
import unnamed.R;
import unnamed.SizeCalculator;

/**
 * 四宫格帧的单格预览：有 bitmap 时按裁剪/适应方式画其中一格（或整幅），
 * 否则画条纹占位；叠加编号圆标、左下角标、右下说明和左上警示角标。
 */
public final class MockFrameView extends View {

    public static final Companion Companion = new Companion();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final int baseColor;
    private final int strokeColor;
    private final int textColor;
    private final int badgeColor;
    private final int labelBgColor;
    private final int labelTextColor;

    private CharSequence label = "";
    private CharSequence badge = "";
    private CharSequence caption = "";
    private CharSequence guardBadge = "";
    /**
     * Any int works, including negatives; drawPlaceholder wraps it into the stripe palette.
     */
    private int stripeOffset;

    private static final int[] stripeColors = new int[]{
            0xff1B2531,
            0xff212C33,
            0xff2A2620,
            0xff1D2A25,
            0xff271F2C
    };

    private Bitmap frameBitmap;
    // 取 bitmap 的哪一个四分之一：0=右下 1=右上 2=左上 3=左下，-1=整幅
    private int offsetMode = 2;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    private final Path clipPath = new Path();

    private static final int[] cornerOrder = {0, 2, 1, 3};

    private static final int[] cornerResIds = {
            R.string.corner_tl,
            R.string.corner_tr,
            R.string.corner_bl,
            R.string.corner_br
    };

    /**
     * Returns the shared static array itself, so writes by a caller are seen by every user; the
     * same holds for getCornerResIds.
     */
    public static int[] getCornerOrder() {
        return cornerOrder;
    }

    /**
     * Indexed by offsetMode to give the chosen quarter's column and row, which drawFrameImage
     * multiplies by the quarter size. offsetMode must therefore be -1 or 0 to 3; other values
     * index outside these arrays.
     */
    private static final int[] columnOffsets = {1, 1, 0, 0};
    private static final int[] rowOffsets   = {1, 0, 0, 1};
    private OnSizeRequest sizeRequestListener;
    /**
     * Last size sent to the listener. It is -1 until the first send, so the first valid request
     * always goes out, and 0 after clearBitmap.
     */
    private int lastWidth = -1;
    private int lastHeight = -1;
    private ScaleMode scaleMode = ScaleMode.CROP;

    public MockFrameView(Context c) {
        this(c, null, 0);
    }

    public MockFrameView(Context c, AttributeSet a) {
        this(c, a, 0);
    }

    public MockFrameView(Context c, AttributeSet a, int s) {
        super(c, a, s);
        baseColor = ContextCompat.getColor(c, R.color.af_bg_secondary);
        strokeColor = ContextCompat.getColor(c, R.color.tile_border);
        textColor = ContextCompat.getColor(c, R.color.af_signal_ok);
        badgeColor = ContextCompat.getColor(c, R.color.af_signal_danger);
        labelBgColor = ContextCompat.getColor(c, R.color.tile_surface_emph);
        labelTextColor = ContextCompat.getColor(c, R.color.tile_text);
    }

    public OnSizeRequest getOnSizeRequest() {
        return sizeRequestListener;
    }

    public void setOnSizeRequest(OnSizeRequest l) {
        this.sizeRequestListener = l;
    }

    public ScaleMode getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(ScaleMode mode) {
        // Setting the mode already in use returns early, so no redundant redraw happens;
        // setSelected follows the same rule.
        if (this.scaleMode == mode) return;
        this.scaleMode = mode;
        invalidate();
    }

    public void setBitmap(Bitmap bmp, int mode) {
        this.frameBitmap = bmp;
        this.offsetMode = mode;
        invalidate();
    }

    /**
     * 清空当前持有的帧 bitmap，重画回占位底图；请求尺寸归零并通知出去。
     */
    public void clearBitmap() {
        this.frameBitmap = null;
        // The (0,0) notice fires only when a non-zero size was last reported, so repeated clears
        // notify once. A later updateSizeRequest with a real size fires again, because 0 no longer
        // matches.
        if (lastWidth != 0 || lastHeight != 0) {
            lastWidth = 0;
            lastHeight = 0;
            if (sizeRequestListener != null) {
                sizeRequestListener.onSizeRequest(0, 0);
            }
        }
        invalidate();
    }

    /**
     * 按当前宽度推算请求尺寸，和上次不同时回调 OnSizeRequest。
     */
    public void updateSizeRequest() {
        if (sizeRequestListener == null) return;
        if (getWidth() <= 0 || getHeight() <= 0) return;
        int viewW = getWidth();
        // Height comes from the width at 6:4 with integer division, not from the view's own
        // height. For example, width 400 gives 600, and SizeCalculator is asked about 800×600
        // because the width is doubled.
        int viewH = viewW * 6 / 4;
        final int[] requested = SizeCalculator.compute(viewW * 2, viewH);
        int reqW = requested[0];
        int reqH = requested[1];
        // Non-positive or unchanged results are dropped, so the listener only sees new, usable
        // sizes.
        if (reqW <= 0 || reqH <= 0) return;
        if (reqW == lastWidth && reqH == lastHeight) return;
        lastWidth = reqW;
        lastHeight = reqH;
        sizeRequestListener.onSizeRequest(reqW, reqH);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSizeRequest();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float radius = toDp(8);

        // A recycled bitmap counts as absent, so the placeholder is drawn instead.
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            drawFrameImage(canvas, frameBitmap, w, h, radius);
        } else {
            drawPlaceholder(canvas, w, h);
        }

        // Layers are painted in order, so the texts, the warning tag and finally the border cover
        // what came before.
        drawLabel(canvas, w);

        // 文字层
        if (badge.length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(toDp(12));
            canvas.drawText(badge, 0, badge.length(), toDp(7), h - toDp(7), paint);
        }
        if (caption.length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(toDp(11));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(caption, 0, caption.length(), w - toDp(7), h - toDp(7), paint);
            // Alignment is reset because the shared paint carries it into the next step and the
            // next frame.
            paint.setTextAlign(Paint.Align.LEFT);
        }
        if (guardBadge.length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(badgeColor);
            paint.setTextSize(toDp(11));
            float padH = toDp(5);
            float padV = toDp(2);
            float textW = paint.measureText(guardBadge, 0, guardBadge.length());
            float textSize = paint.getTextSize();
            // The tag box sits 5 dp from the top-left corner. It is as wide as the measured text
            // plus 5 dp on each side, and as tall as the text size plus 2 dp top and bottom. The
            // text is then drawn over it in the primary background color.
            canvas.drawRoundRect(toDp(5), toDp(5), toDp(5) + textW + padH * 2,
                    toDp(5) + textSize + 2 * padV, toDp(3), toDp(3), paint);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.af_bg_primary));
            canvas.drawText(guardBadge, 0, guardBadge.length(), toDp(5) + padH,
                    toDp(5) + textSize + padV * 0.7f, paint);
        }

        // 边框：选中态用 accent；有警示角标时用半透明的角标色，否则用普通描边色
        paint.setStyle(Paint.Style.STROKE);
        float sw = isSelected() ? toDp(2) : toDp(1);
        paint.setStrokeWidth(sw);
        // Border color priority is selected, then warning tag present, then normal; the warning
        // border keeps 55% of the badge color's alpha.
        paint.setColor(isSelected() ? ContextCompat.getColor(getContext(), R.color.af_accent)
                : guardBadge.length() > 0
                ? withAlpha(badgeColor, 0.55f) : strokeColor);
        // Insetting by half the stroke keeps the whole stroke inside the view; a 2 dp selected
        // border is drawn 1 dp in from each edge.
        float inset = paint.getStrokeWidth() / 2f;
        bounds.set(inset, inset, w - inset, h - inset);
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }

    private void drawFrameImage(Canvas canvas, Bitmap bmp,
                                float viewW, float viewH, float radius) {
        int bmpW = bmp.getWidth();
        int bmpH = bmp.getHeight();
        boolean isFullMode = offsetMode == -1;
        // In quarter mode the source region is half the bitmap in each direction, rounded down.
        // For example, 1920×1080 gives 960×540, and mode 0 starts at (960, 540).
        int quadW = isFullMode ? bmpW : bmpW / 2;
        int quadH = isFullMode ? bmpH : bmpH / 2;
        // This return comes before save(), so no restore is needed on this path.
        if (quadW <= 0 || quadH <= 0 || viewW <= 0 || viewH <= 0) return;

        bounds.set(0, 0, viewW, viewH);

        int offsetX = isFullMode ? 0 : columnOffsets[offsetMode] * quadW;
        int offsetY = isFullMode ? 0 : rowOffsets[offsetMode] * quadH;

        canvas.save();
        clipPath.reset();
        // The image is clipped to the same 8 dp rounded rectangle the border uses.
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);

        // Letterbox: scale to full width unless that overflows the height, then to full height,
        // centered on black. A 960×540 quarter in a 300×450 view becomes 300×168.75, placed
        // 140.625 px from the top.
        if (scaleMode == ScaleMode.FIT) {
            canvas.drawColor(Color.BLACK);
            float destW = viewW;
            float destH = quadH * viewW / (float) quadW;
            if (destH > viewH) {
                destW = quadW * viewH / (float) quadH;
                destH = viewH;
            }
            if (destW <= 0 || destH <= 0) {
                canvas.restore();
                return;
            }
            srcRect.set(offsetX, offsetY, offsetX + quadW, offsetY + quadH);
            float destLeft = (viewW - destW) / 2f;
            float destTop = (viewH - destH) / 2f;
            dstRect.set(destLeft, destTop, (viewW + destW) / 2f, (viewH + destH) / 2f);
        } else {
            // 裁剪：先按视图比例取满宽所需的源高度，放不下再改取满高
            float fitH = quadW * viewH / viewW;
            int srcW;
            int srcH;
            // Worked case: a 960×540 quarter in a 300×450 view gives fitH = 1440 > 540. So srcW =
            // 540·300/450 = 360 and srcH = 540, and the crop starts at offsetX + 300.
            if (fitH <= quadH) {
                srcH = (int) fitH;
                srcW = quadW;
            } else {
                srcW = (int) (quadH * viewW / viewH);
                srcH = quadH;
            }
            // Truncating to int can give 0 for tiny quarters. Nothing is drawn then, and restore
            // balances the earlier save.
            if (srcW <= 0 || srcH <= 0) {
                canvas.restore();
                return;
            }
            int srcLeft = offsetX + (quadW - srcW) / 2;
            int srcTop = offsetY + (quadH - srcH) / 2;
            srcRect.set(srcLeft, srcTop, srcLeft + srcW, srcTop + srcH);
            dstRect.set(0, 0, viewW, viewH);
        }

        canvas.drawBitmap(bmp, srcRect, dstRect, bitmapPaint);
        canvas.restore();
    }

    private void drawLabel(Canvas canvas, float widthPx) {
        if (label.length() == 0) return;
        float labelW = widthPx;
        float labelH = toDp(15);
        float cx = labelW / 2f;
        // The circle has a 15 dp radius and is centered 19 dp down, so its top sits 4 dp below the
        // view's top edge.
        float cy = toDp(4) + labelH;

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(toDp(14));

        paint.setColor(labelBgColor);
        canvas.drawCircle(cx, cy, labelH, paint);

        // Ascent is negative, so subtracting half of ascent+descent puts the glyphs' vertical
        // middle on cy.
        float textY = cy - (paint.getFontMetrics().ascent + paint.getFontMetrics().descent) / 2f;
        paint.setColor(labelTextColor);
        canvas.drawText(label, 0, label.length(), cx, textY, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawPlaceholder(Canvas canvas, float w, float h) {
        float radius = toDp(8);
        bounds.set(0, 0, w, h);
        paint.setStyle(Paint.Style.FILL);
        int stripeColorCount = stripeColors.length;
        // The double modulo keeps the index non-negative: -1 % 5 is -1 in Java, so the result is
        // (-1+5)%5 = 4.
        int stripeIndex = ((stripeOffset % stripeColorCount) + stripeColorCount) % stripeColorCount;
        paint.setColor(stripeColors[stripeIndex]);
        canvas.drawRoundRect(bounds, radius, radius, paint);

        canvas.save();
        canvas.clipRect(bounds);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(toDp(1));
        paint.setColor(withAlpha(strokeColor, 0.75f));
        float spacing = toDp(16);
        // Lines run at 45° from (x,0) to (x+h,h), one every 16 dp. Starting at -h lets lines that
        // begin left of the view still cross its left part.
        for (float offsetPx = -h; offsetPx < w + h; offsetPx += spacing) {
            canvas.drawLine(offsetPx, 0, offsetPx + h, h, paint);
        }
        canvas.restore();
    }

    public static int[] getCornerResIds() {
        return cornerResIds;
    }

    public void setLabels(CharSequence label, CharSequence badge, CharSequence caption,
                          CharSequence guardBadge, int stripeIdx) {
        // All four texts must be non-null because onDraw calls length() on each; an empty text
        // skips its layer.
        this.label = label;
        this.badge = badge;
        this.caption = caption;
        this.guardBadge = guardBadge;
        this.stripeOffset = stripeIdx;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        if (isSelected() == selected) return;
        super.setSelected(selected);
        invalidate();
    }

    private float toDp(float dp) {
        // Converts dp to pixels using the display density; at density 2, 8 dp becomes 16 px.
        return dp * getResources().getDisplayMetrics().density;
    }

    private int withAlpha(int color, float factor) {
        // Scales the color's existing alpha rather than replacing it: 255 × 0.55 truncates to 140.
        // Clamping keeps factors above 1 or below 0 within 0 to 255.
        int alpha = (int) (Color.alpha(color) * factor);
        return Color.argb(RangesKt.coerceIn(alpha, 0, 255),
                Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Static-style access for callers that go through Companion; both methods return the same
     * shared arrays as the static getters.
     */
    public static final class Companion {
        private Companion() {
        }

        public int[] getCornerResIds() {
            return MockFrameView.getCornerResIds();
        }

        public int[] getCornerOrder() {
            return MockFrameView.getCornerOrder();
        }
    }

    public enum ScaleMode {
        CROP,
        FIT
    }
}
