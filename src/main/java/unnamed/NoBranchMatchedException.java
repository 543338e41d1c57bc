package unnamed;

/** Thrown by a switch that met a constant without a branch. */
public class NoBranchMatchedException extends kotlin.NoWhenBranchMatchedException {
}
