package unnamed;

/** Marks the default-arguments constructors of the views; never created. */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
