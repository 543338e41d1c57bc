package unnamed;

/** Colour resources by their role in the views. */
public final class Colors {
    public static final int ok = R.color.af_signal_ok;
    public static final int warning = R.color.af_signal_warn;
    public static final int critical = R.color.af_signal_danger;
    public static final int muted = R.color.tile_subtle;
    public static final int neutral = R.color.neutral;
    public static final int primaryText = R.color.tile_text;

    private Colors() {
    }
}
