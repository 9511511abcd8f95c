// The exit strip at the right end of a cleared stage: touching it loads the next stage.
public final class EdgeSpawner {
    int posX;
    int posY;
    int width;
    int height;
    private boolean active;
    private boolean triggered;

    /**
     * Arms the strip at the given box and clears triggered, so a touch left over from the previous
     * stage does not count.
     */
    public final void start(int x, int y, int w, int h) {
        posX = x;
        posY = y;
        width = w;
        height = h;
        active = true;
        triggered = false;
    }

    public final boolean isActive() {
        return active;
    }

    // CollisionChecker: whether the player touches the strip
    public final void setTriggered(boolean touching) {
        triggered = touching;
    }

    public final boolean isTriggered() {
        return triggered;
    }

    /**
     * Disarms the strip; isActive reports false until the next start.
     */
    public final void reset() {
        active = false;
        triggered = false;
    }
}
