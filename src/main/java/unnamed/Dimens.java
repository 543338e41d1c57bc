package unnamed;

public final class Dimens {
    public static final int dotRadius = R.dimen.perm_dot_radius;

    private Dimens() {
    }
}
