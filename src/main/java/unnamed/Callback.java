package unnamed;

/** An action that a view's caller hands in. */
public interface Callback {
    void invoke();
}
