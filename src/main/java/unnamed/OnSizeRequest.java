package unnamed;

/** Told the size of the frame bitmap that a MockFrameView wants; 0 x 0 when it wants none. */
public interface OnSizeRequest {
    void onSizeRequest(int width, int height);
}
