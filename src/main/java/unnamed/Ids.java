package unnamed;

public final class Ids {
    public static final int permItems = R.id.permItems;
    public static final int permWarning = R.id.permWarning;
    public static final int permTitle = R.id.permTitle;
    public static final int permCount = R.id.permCount;
    public static final int permAction = R.id.permAction;
    public static final int permRowDot = R.id.permRowDot;
    public static final int permRowLabel = R.id.permRowLabel;
    public static final int permRowState = R.id.permRowState;
    public static final int quotaLabel = R.id.quotaLabel;
    public static final int quotaValue = R.id.quotaValue;
    public static final int quotaProgress = R.id.quotaProgress;
    public static final int recSummary = R.id.recSummary;
    public static final int recDetail = R.id.recDetail;

    private Ids() {
    }
}
