package unnamed;

import android.view.View;

public final class PermCardDimens {
    private PermCardDimens() {
    }

    /** dp to px on the view's display. */
    public static int dp(View view, int dp) {
        return (int) (dp * view.getResources().getDisplayMetrics().density);
    }
}
