/*
 * Plays short sprite animations and floating number pop-ups, positioned against the shared scene
 * scroll. loadData must run before any animated effect is drawn, because it fills three static
 * tables from one resource: a sequence lists frame ids, a frame lists image parts, and each part
 * points at a source rectangle in the shape list. setEffect or setText arms an instance. update
 * only moves text pop-ups, while render both draws animated effects and advances them,
 * deactivating each after its last frame. Effect images are cached in a static array indexed by
 * image id and shared by every instance.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effect extends Sprite {
    /**
     * Per effect type, a list of source rectangles; render and GraphicsUtil read entries 0 to 3 as
     * x, y, width and height within the image.
     */
    private static short[][][] shapes;
    /**
     * Per effect type, frames stored as flat groups of four shorts: image id, signed 1-based shape
     * id, x offset and y offset.
     */
    private static short[][][] frameParts;
    /**
     * Per effect type and sequence, the ordered frame ids; render picks the sequence by slotState.
     */
    private static short[][][] frameSequences;
    private static Image[] effectImages = new Image[5];
    private int mode;
    private int flipMode;
    private String text;
    private int baseY;
    /**
     * Value slotState takes when a text pop-up finishes; it is -2, unlike the -1 that ends an
     * animation.
     */
    private int idleState;

    public Effect() {
        this.idleState = -2;
        this.slotState = -1;
    }

    /**
     * Arms an animation: slotState 0 selects sequence 0 of the type's table, and flip chooses the
     * offset direction used in render.
     */
    public final void setEffect(int type, int x, int y, int z, int flip, int ref) {
        this.frameIndex = 0;
        this.slotState = 0;
        this.mode = type;
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.flipMode = flip;
        this.baseY = ref;
    }

    /**
     * Arms a text pop-up; render draws the string through drawNumberString, so textStr may hold
     * only decimal digits.
     */
    public final void setText(int unused1, int x, int y, int z, int ref, String textStr, int unused2) {
        this.frameIndex = 0;
        this.slotState = 0;
        this.mode = 5;
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.baseY = ref;
        this.text = textStr;
    }

    public final void update() {
        // Text rises 2 pixels per call until it is 20 above baseY; with y 100 and ref 100 it takes
        // 10 calls (98, 96, ..., 80) before it is parked.
        if (this.slotState != this.idleState && this.mode == 5) {
            this.posY -= 2;
            if (this.posY <= this.baseY - 20) {
                this.posY = 0;
                this.baseY = 0;
                this.slotState = this.idleState;
            }
        }
    }

    public final void render(Graphics g) {
        if (this.mode == 5) {
            if (this.mode == 5 && this.slotState != this.idleState) {
                GraphicsUtil.drawNumberString(g, this.text, 7, 8, this.posX - GameCanvas.scrollX - 10, this.posZ + this.posY - GameCanvas.scrollOffsetY - 10, GameCanvas.numImage);
            }
        } else if (this.slotState != -1) {
            // The frame id comes from the current sequence at frameIndex, then indexes the type's
            // frame list.
            short[] parts = frameParts[this.mode][frameSequences[this.mode][this.slotState][this.frameIndex]];
            Image img = null;
            System.out.println(new StringBuffer(" parts.length ======").append(parts.length).toString());
            // Each part uses four shorts, so a trailing group shorter than four is ignored by the
            // shift.
            for (int i = 0; i < (parts.length >> 2); i++) {
                short shapeId = parts[(i << 2) + 1];
                short[] shape = shapes[this.mode][Math.abs(shapeId) - 1];
                // A positive shape id draws untransformed (0) and a negative one mirrored (1); the
                // absolute value minus one picks the rectangle.
                int flip = 1;
                if (shapeId > 0) {
                    flip = 0;
                } else if (shapeId >= 0) {
                    flip = -1;
                }

                // Only image id 0 is loaded and cached here; for other ids img keeps the value set
                // by an earlier part in this call, or null for the first part.
                if (parts[i << 2] == 0) {
                    if (effectImages[parts[i << 2]] == null) {
                        effectImages[parts[i << 2]] = GraphicsUtil.loadImage(new StringBuffer().append("/effects/").append(parts[i << 2]).append(".png").toString());
                    }
                    img = effectImages[parts[i << 2]];
                }
                if (img != null) {
                    // flipMode 0 mirrors the layout: the x offset is subtracted and the shape
                    // width moved left, and drawFrameFlipped inverts the per-part mirroring.
                    switch (this.flipMode) {
                        case 0:
                            GraphicsUtil.drawFrameFlipped(g, shape, this.posX - GameCanvas.scrollX - parts[(i << 2) + 2] - shape[2], this.posZ + this.posY - GameCanvas.scrollOffsetY + parts[(i << 2) + 3], flip, img);
                            break;
                        case 1:
                            GraphicsUtil.drawFrame(g, shape, this.posX - GameCanvas.scrollX + parts[(i << 2) + 2], this.posZ + this.posY - GameCanvas.scrollOffsetY + parts[(i << 2) + 3], flip, img);
                            break;
                    }
                } else {
                    System.out.println(new StringBuffer("PIC NOT EXIST ERROR = ").append(parts[i << 2]).toString());
                }
            }
            // Each render call advances one frame; a three-frame sequence shows frames 0, 1 and 2,
            // then clamps the index and sets slotState to -1.
            this.frameIndex++;
            if (this.frameIndex >= frameSequences[this.mode][this.slotState].length) {
                this.frameIndex = frameSequences[this.mode][this.slotState].length - 1;
                this.slotState = -1;
            }
        }
    }

    public final void setPosition(int x, int y, int z) {
        this.posX = x;
        // The y argument is taken relative to the baseY reference stored when the effect was
        // armed.
        this.posY = y + this.baseY;
        this.posZ = z;
    }

    public final boolean isActive() {
        return this.slotState != -1;
    }

    public static void releaseImages() {
        if (effectImages != null) {
            effectImages = null;
        }
    }

    public static void loadData() throws IOException {
        // Each of the three tables is read the same way: an int count, then per entry an int
        // count, then per sub-entry an int length followed by that many shorts.
        DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/effect"));

        shapes = new short[dis.readInt()][][];
        for (int i = 0; i < shapes.length; i++) {
            shapes[i] = new short[dis.readInt()][];
            for (int j = 0; j < shapes[i].length; j++) {
                shapes[i][j] = new short[dis.readInt()];
                for (int k = 0; k < shapes[i][j].length; k++) {
                    shapes[i][j][k] = dis.readShort();
                }
            }
        }

        frameParts = new short[dis.readInt()][][];
        for (int i = 0; i < frameParts.length; i++) {
            frameParts[i] = new short[dis.readInt()][];
            for (int j = 0; j < frameParts[i].length; j++) {
                frameParts[i][j] = new short[dis.readInt()];
                for (int k = 0; k < frameParts[i][j].length; k++) {
                    frameParts[i][j][k] = dis.readShort();
                }
            }
        }

        frameSequences = new short[dis.readInt()][][];
        for (int i = 0; i < frameSequences.length; i++) {
            frameSequences[i] = new short[dis.readInt()][];
            for (int j = 0; j < frameSequences[i].length; j++) {
                frameSequences[i][j] = new short[dis.readInt()];
                for (int k = 0; k < frameSequences[i][j].length; k++) {
                    frameSequences[i][j][k] = dis.readShort();
                }
            }
        }

        dis.close();
    }
}
