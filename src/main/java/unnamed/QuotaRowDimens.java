package unnamed;

import android.view.View;

public final class QuotaRowDimens {
    private QuotaRowDimens() {
    }

    public static int dp(View view, int dp) {
        return PermCardDimens.dp(view, dp);
    }
}
