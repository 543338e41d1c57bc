package unnamed;

public final class SizeCalculator {
    private SizeCalculator() {
    }

    /**
     * The bitmap size to request for a box, each side rounded down to an even number so that the
     * four quadrants of the frame are whole pixels; a side under 2 px gives 0.
     */
    public static int[] compute(int width, int height) {
        return new int[]{width & ~1, height & ~1};
    }
}
