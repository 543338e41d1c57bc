package unnamed;

public final class Layouts {
    public static final int permCard = R.layout.perm_card;
    public static final int permRow = R.layout.perm_row;
    public static final int quotaRow = R.layout.quota_row;
    public static final int recCard = R.layout.rec_card;

    private Layouts() {
    }
}
