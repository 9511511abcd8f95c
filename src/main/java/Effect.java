import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effect extends Sprite {
    private static short[][][] effectParts;
    private static short[][][] spriteParts;
    private static short[][][] frameSequences;
    private static Image[] effectImages = new Image[5];
    private int mode;
    private int flipMode;
    private String text;
    private int baseY;
    private int idleState;

    public Effect() {
        int[] unused = new int[]{6, 5, 7, 5, 8};
        this.idleState = -2;
        this.slotState = -1;
    }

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
            short[] spriteSeq = spriteParts[this.mode][frameSequences[this.mode][this.slotState][this.frameIndex]];
            Image img = null;
            System.out.println(new StringBuffer(" aword0.length ======").append(spriteSeq.length).toString());
            for (int i = 0; i < (spriteSeq.length >> 2); i++) {
                short regionIndex = spriteSeq[(i << 2) + 1];
                short[] region = effectParts[this.mode][Math.abs(regionIndex) - 1];
                int flip = 1;
                if (spriteSeq[(i << 2) + 1] > 0) {
                    flip = 0;
                } else if (spriteSeq[(i << 2) + 1] >= 0) {
                    flip = -1;
                }

                if (spriteSeq[i << 2] == 0) {
                    if (effectImages[spriteSeq[i << 2]] == null) {
                        effectImages[spriteSeq[i << 2]] = GraphicsUtil.loadImage(new StringBuffer().append("/effects/").append(spriteSeq[i << 2]).append(".png").toString());
                    }
                    img = effectImages[spriteSeq[i << 2]];
                }
                if (img != null) {
                    switch (this.flipMode) {
                        case 0:
                            GraphicsUtil.drawFrameFlipped(g, region, this.posX - GameCanvas.scrollX - spriteSeq[(i << 2) + 2] - region[2], this.posZ + this.posY - GameCanvas.scrollOffsetY + spriteSeq[(i << 2) + 3], flip, img);
                            break;
                        case 1:
                            GraphicsUtil.drawFrame(g, region, this.posX - GameCanvas.scrollX + spriteSeq[(i << 2) + 2], this.posZ + this.posY - GameCanvas.scrollOffsetY + spriteSeq[(i << 2) + 3], flip, img);
                            break;
                    }
                } else {
                    System.out.println(new StringBuffer("PIC NOT EXIST ERROR = ").append(spriteSeq[i << 2]).toString());
                }
            }
            this.frameIndex++;
            if (this.frameIndex >= frameSequences[this.mode][this.slotState].length) {
                this.frameIndex = frameSequences[this.mode][this.slotState].length - 1;
                this.slotState = -1;
            }
        }
    }

    public final void setPosition(int x, int y, int z) {
        this.posX = x;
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
        DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/effect"));

        int count1 = dis.readInt();
        effectParts = new short[count1][][];
        for (int i = 0; i < effectParts.length; i++) {
            int count2 = dis.readInt();
            effectParts[i] = new short[count2][];
            for (int j = 0; j < effectParts[i].length; j++) {
                int count3 = dis.readInt();
                effectParts[i][j] = new short[count3];
                for (int k = 0; k < effectParts[i][j].length; k++) {
                    effectParts[i][j][k] = dis.readShort();
                }
            }
        }

        count1 = dis.readInt();
        spriteParts = new short[count1][][];
        for (int i = 0; i < spriteParts.length; i++) {
            int count2 = dis.readInt();
            spriteParts[i] = new short[count2][];
            for (int j = 0; j < spriteParts[i].length; j++) {
                int count3 = dis.readInt();
                spriteParts[i][j] = new short[count3];
                for (int k = 0; k < spriteParts[i][j].length; k++) {
                    spriteParts[i][j][k] = dis.readShort();
                }
            }
        }

        count1 = dis.readInt();
        frameSequences = new short[count1][][];
        for (int i = 0; i < frameSequences.length; i++) {
            int count2 = dis.readInt();
            frameSequences[i] = new short[count2][];
            for (int j = 0; j < frameSequences[i].length; j++) {
                int count3 = dis.readInt();
                frameSequences[i][j] = new short[count3];
                for (int k = 0; k < frameSequences[i][j].length; k++) {
                    frameSequences[i][j][k] = dis.readShort();
                }
            }
        }

        dis.close();
    }
}
