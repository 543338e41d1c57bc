package unnamed;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class DotDrawables {
    private DotDrawables() {
    }

    /** A solid drawable of the colour, its corners rounded by the radius. */
    public static Drawable rounded(int color, int radiusPx) {
        GradientDrawable dot = new GradientDrawable();
        dot.setColor(color);
        dot.setCornerRadius(radiusPx);
        return dot;
    }
}
