package unnamed;

import android.content.Context;

import java.util.Locale;

/** The wording of a recommendation card. */
public final class RecFormatter {
    public static final RecFormatter INSTANCE = new RecFormatter();

    private RecFormatter() {
    }

    /** Level -1 means no recommendation; any other level is shown with both percentages. */
    public String summary(Context context, int level, int livePct, int shieldPct) {
        if (level == -1) {
            return context.getString(R.string.rec_summary_none);
        }
        return context.getString(R.string.rec_summary, level, livePct, shieldPct);
    }

    /** Seconds since midnight as HH:mm. */
    public String formatTime(int daySec) {
        return String.format(Locale.ROOT, "%02d:%02d", daySec / 3600, daySec % 3600 / 60);
    }
}
