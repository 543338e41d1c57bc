/*
 * Vertical tile that inflates its icon, title and subtitle into itself and fills them through
 * bind(), which then applies a tone. The tone sets the subtitle color and whether the whole tile
 * is dimmed. applyTone also installs the touch listener that gives press-scale feedback, so a tile
 * has that feedback only after its first bind.
 */
package com.zalbelia.bydauto.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import unnamed.R;

/**
 * 功能入口磁贴：图标 + 标题 + 副标题，副标题按语气着色。
 * 整块可点（按压缩放反馈）。
 */
public final class FunctionTileView extends LinearLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView subtitleView;

    public FunctionTileView(Context context) {
        this(context, null, 0);
    }

    public FunctionTileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // attachToRoot is true, so the layout's children are added to this view and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_function_tile, this, true);

        iconView = findViewById(R.id.icon);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);

        setBackground(ContextCompat.getDrawable(context, R.drawable.tile_panel_bg));
        setClickable(true);
        setFocusable(true);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.tile_min_height));

        int hPad = getResources().getDimensionPixelSize(R.dimen.tile_padding_h);
        int vPad = getResources().getDimensionPixelSize(R.dimen.tile_padding_v);
        setPadding(hPad, vPad, hPad, vPad);
    }

    public enum Tone { NORMAL, WARN, DANGER, IDLE }

    public void bind(int iconRes, CharSequence title, CharSequence subtitle, Tone tone) {
        iconView.setImageResource(iconRes);
        iconView.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.af_accent));
        titleView.setText(title);
        subtitleView.setText(subtitle);
        applyTone(tone);
    }

    private void applyTone(Tone tone) {
        // The switch expression covers all four tones; a null tone throws NullPointerException
        // here.
        final int color = switch (tone) {
            case NORMAL -> R.color.af_signal_ok;
            case WARN -> R.color.af_signal_warn;
            case DANGER -> R.color.af_signal_danger;
            case IDLE -> R.color.tile_subtle;
        };
        subtitleView.setTextColor(ContextCompat.getColor(getContext(), color));
        // IDLE dims the entire tile to 40% opacity, not only the subtitle; every other tone
        // restores full opacity.
        setAlpha(tone == Tone.IDLE ? 0.4f : 1f);
        // Each call replaces the previous listener. Returning false leaves the event unconsumed,
        // so normal click handling still runs. Press shrinks the tile to 97% over 90 ms; release
        // or cancel restores 100% over 120 ms.
        setOnTouchListener((v, e) -> {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.97f).scaleY(0.97f)
                        .setDuration(90).start();
                case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate()
                        .scaleX(1f).scaleY(1f).setDuration(120).start();
                default -> {
                }
            }
            return false;
        });
    }
}
