package unnamed;

public final class Strings {
    public static final int permCardTitle = R.string.perm_card_title;
    public static final int permMissingCount = R.string.perm_missing_count;
    public static final int recTime = R.string.rec_time;
    public static final int recUnavailable = R.string.rec_unavailable;

    private Strings() {
    }
}
