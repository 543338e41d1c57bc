package unnamed;

import android.view.View;

public final class RecCardDimens {
    private RecCardDimens() {
    }

    public static int dp(View view, int dp) {
        return PermCardDimens.dp(view, dp);
    }
}
