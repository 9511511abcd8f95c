// A stage trap (spikes, fire jet, poison bubble) or a breakable barrel; slotState is its state (-1 free).
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Trap extends Sprite {

    // per stage: groups of {x, y, z, type, config}, sorted by x
    static final short[][] levelParams = {
        {},
        {400, 0, 150, 0, 1,  700, 0, 170, 3, 0,  1000, 0, 140, 1, 0},
        {},
        {350, 0, 180, 0, 0,  600, 0, 140, 2, 1,  850, 0, 200, 0, 2,  1100, 0, 160, 3, 1,  1300, 0, 190, 2, 0},
        {}, {}, {}, {}, {}, {}, {},
        {}, {}, {}, {}, {}, {}, {}, {}, {}, {}
    };

    // [type][config]: {dx, dy, dz} per trap instance, added to the group anchor
    static final short[][][] groupOffsets = {
        {{0, 0, 0}, {0, 0, -10, 0, 0, 0, 0, 0, 10}, {-32, 0, 0, 0, 0, 0, 32, 0, 0}},
        {{0, 0, 0}},
        {{0, 0, 0}, {0, 0, -10, 0, 0, 10}},
        {{0, 0, 0}, {-20, 0, 0, 20, 0, 0}}
    };

    // frame id in which the trap does no harm (for the barrel: the hit flash, in which it cannot be hit)
    static final short[] harmlessFrames = {0, 0, 0, 1};

    // [type][state]: frame ids
    private static final short[][][] animTable = {
        {{0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1}},
        {{0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 1, 2}},
        {{0, 0, 0, 0, 0, 0, 1, 1, 1}},
        {{0}, {1, 1, 1, 2}, {1, 1, 1, 3}}
    };

    // [type]: {dx, dy, w, h} from the foot point
    private static final int[][] boxTable = {
        {-16, -12, 32, 12},
        {-12, -48, 24, 48},
        {-16, -8, 32, 8},
        {-14, -40, 28, 40}
    };

    // [type][frame]: groups of {picId, shapeId, relX, relY}
    private static final short[][][] frameParts = {
        {{0, 1, -16, -16}, {0, 2, -16, -16}},
        {{1, 1, -12, -48}, {1, 2, -12, -48}, {1, 3, -12, -48}},
        {{2, 1, -16, -12}, {2, 2, -16, -12}},
        {{3, 1, -14, -40}, {3, 2, -14, -40}, {3, 3, -14, -40}, {3, 4, -14, -40}}
    };

    // [type][shapeId - 1]: {clipX, clipY, w, h}
    private static final short[][][] shapes = {
        {{0, 0, 32, 16}, {32, 0, 32, 16}},
        {{0, 0, 24, 48}, {24, 0, 24, 48}, {48, 0, 24, 48}},
        {{0, 0, 32, 12}, {32, 0, 32, 12}},
        {{0, 0, 28, 40}, {28, 0, 28, 40}, {56, 0, 28, 40}, {84, 0, 28, 40}}
    };

    /**
     * These are shared by all traps, indexed by picId, and loaded on first paint.
     */
    private static Image[] trapImages = new Image[4];

    private short[] frames;
    private int damage;

    /**
     * Slot state -1 marks the slot as free.
     */
    public Trap() {
        slotState = -1;
    }

    /**
     * The state is set last because setState picks the frames by type.
     */
    public final void reset(int slot, int type, int state, int x, int y, int z, int damage) {
        spriteId = slot;
        this.type = type;
        posX = x;
        posY = y;
        posZ = z;
        this.damage = damage;
        setState(state);
    }

    /**
     * setState(-1) frees the slot but keeps the old frames.
     */
    public final void setState(int s) {
        frameIndex = 0;
        slotState = s;
        if (s >= 0) {
            frames = animTable[type][s];
        }
    }

    // damaging traps loop; the barrel holds its last frame
    public final void update() {
        if (++frameIndex >= frames.length) {
            frameIndex = (type == 3) ? frames.length - 1 : 0;
        }
    }

    public final boolean isActive() {
        return slotState != -1;
    }

    public final int currentFrame() {
        return frames[frameIndex];
    }

    public final int[] getBounds() {
        int[] b = boxTable[type];
        // The fifth element is the depth. For example, type 0 at x 400, posY 0 and posZ 150 gives
        // {384, 138, 32, 12, 150}.
        return new int[] {posX + b[0], posZ + posY + b[1], b[2], b[3], posZ};
    }

    // hit info for the victim: {x, altitude, depth, facing, damage, hitType (1 = knock-down), effect, heavy}
    public final int[] getHitInfo() {
        return new int[] {posX, posY, posZ, 0, damage, 1, 1, 0};
    }

    public final void paint(Graphics g) {
        if (slotState == -1) {
            return;
        }
        // runs on the UI thread: read the animation once
        short[] seq = frames;
        int fi = frameIndex;
        // The clamp guards against an index past the end of a shorter, newly set sequence.
        if (fi >= seq.length) {
            fi = seq.length - 1;
        }
        int kind = type;
        g.setClip(0, 0, 240, 320);
        short[] parts = frameParts[kind][seq[fi]];
        // Each part takes four shorts.
        for (int j = 0; j < parts.length >> 2; j++) {
            short picId = parts[j << 2];
            short[] shp = shapes[kind][parts[(j << 2) + 1] - 1];
            // A null load result is retried on every paint.
            if (trapImages[picId] == null) {
                trapImages[picId] = GraphicsUtil.loadImage("/trap/T" + picId + ".png");
            }
            Image img = trapImages[picId];
            if (img != null) {
                GraphicsUtil.drawFrame(g, shp, posX - GameCanvas.scrollX + parts[(j << 2) + 2],
                        posZ + posY - GameCanvas.scrollOffsetY + parts[(j << 2) + 3], 0, img);
            } else {
                System.out.println("PIC NOT EXIST ERROR = " + picId);
            }
        }
    }
}
