package unnamed;

public final class Drawables {
    public static final int cardBackground = R.drawable.perm_card_bg;
    public static final int cardWarningBackground = R.drawable.perm_card_warning_bg;

    private Drawables() {
    }
}
