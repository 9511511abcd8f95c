import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor extends Sprite {
    static short[][][] frameTable;
    static int[] frameTimes;
    static int[][] stateTable;
    static int[] stateDuration;
    static int[][] stateLinks;
    static int[] stateSteps;
    static int[] stateRepeats;
    static int[][] stateSubframes;
    static int[][] stateHits;
    private static short[][][] actorFrames;
    private static short[][][] displayFrames;
    private static int[][][] attackBoxes;
    private static int[][][] bodyBoxes;
    private static int[][][] anchorData;
    private static int[][] animIndex;
    private static int[] actorIndex;
    private static int[][] imageIds;
    private static int[][] convertInfo;
    private static int[][] convertSizes;

    private static Image[] actorImages;
    private static Image[] convertedImages;
    private static int[] convertedImageKeys;
    private int[] skipIds = new int[]{1, 3, 10, 13};

    protected static int cameraLeft;
    protected static int cameraRight;
    protected static int cameraTop;
    protected static int cameraBottom;
    private int hurtTime;
    int originX;
    int originY;
    int spawnX;
    int spawnY;
    int maxHealth;
    int health;
    private int maxEnergy;
    int energy;
    private boolean dying;
    private boolean invincible;
    private boolean stunned;
    private boolean hidden;
    int[] bounds;
    int pendingState;
    boolean resetFlag;
    int lastTimer;
    int lastCounter;
    private int lastDeltaX;
    int prevX;
    int prevY;
    int state;
    int offsetY;
    int moveSpeed;
    private int attackTimer;
    int direction;
    short[] frameData;
    private int jumpSteps;
    Effect physics;
    boolean visible;
    int cooldown;
    int stateTimer;
    int freezeTimer;
    int stunTimer;
    int stunDuration;
    int facing;
    private int drawWidth;

    public static void updateCameraBounds() {
        cameraLeft = GameCanvas.scrollX;
        cameraRight = GameCanvas.scrollX + 240;
        cameraTop = GameCanvas.scrollOffsetY;
        cameraBottom = GameCanvas.scrollOffsetY + 320;
    }

    public Actor() {
        this.pendingState = -1;
        this.resetFlag = true;
        this.lastDeltaX = 0;
        this.physics = new Effect();
        this.visible = true;
    }

    public final void setFrames(short[][] frames, int stateId) {
        if (stateId >= 0) {
            this.frameData = frames[stateId];
        }
    }

    public final void setDirection(int dir, boolean flip) {
        this.direction = dir;
        this.facing = dir;
        if (!flip) {
            if (this.facing == 1) {
                this.facing = 0;
            } else {
                this.facing = 1;
            }
        }
    }

    public final void setVelocity(int speed, int vSpeed, int accel) {
        if (this.direction == 1) {
            this.velX = Math.abs(speed);
        } else {
            this.velX = -Math.abs(speed);
        }

        this.velY = vSpeed;
        this.velZ = accel;
    }

    public final void setMoveSpeed(int speed) {
        this.moveSpeed = speed;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public final void setOriginX(int v) {
        this.originX = v;
    }

    public final int getOriginX() {
        return this.originX;
    }

    public final void setMaxHealth(int v) {
        this.maxHealth = v;
    }

    public final int getMaxHealth() {
        return this.maxHealth;
    }

    public final void setHealth(int val) {
        this.health = val;
        if (this.health >= this.maxHealth) {
            this.health = this.maxHealth;
        }
    }

    public final int getHealth() {
        return this.health;
    }

    public final void setMaxEnergy(int v) {
        this.maxEnergy = v;
    }

    public final int getMaxEnergy() {
        return this.maxEnergy;
    }

    public final void setEnergy(int val) {
        this.energy = val;
        if (this.energy >= this.maxEnergy) {
            this.energy = this.maxEnergy;
        }
    }

    public final int getEnergy() {
        return this.energy;
    }

    public final int getOffsetY() {
        return this.offsetY;
    }

    public final void setOffsetY(int v) {
        this.offsetY = v;
    }

    public final int getHurtTime() {
        return this.hurtTime;
    }

    public final void setHurtTime(int hurtTime) {
        this.hurtTime = hurtTime;
    }

    public final void setDying() {
        this.dying = true;
    }

    public final void setInvincible(boolean invincible) {
        this.invincible = invincible;
    }

    public final void setStunned(boolean stunned) {
        this.stunned = stunned;
    }

    public final void setAttackTimer(int timer) {
        this.attackTimer = timer;
    }

    public final int getAttackTimer() {
        return this.attackTimer;
    }

    public final void takeDamage(int amount) {
        this.setHealth(this.health - amount);
        if (this.health >= this.maxHealth) {
            this.setHealth(this.maxHealth);
        } else if (this.health <= 0) {
            this.setHealth(0);
        }
    }

    protected final void advanceFrame() {
        ++this.frameIndex;
    }

    protected final void drawSprite(Graphics g) {
        if (this.frameIndex >= 0) {
            int fi = this.getFrame();
            short[] frame = this.getDisplayFrame(fi);
            Image img = null;

            for (int i = 0; i < frame.length >> 2; ++i) {
                short[] f = this.getActorFrame(frame[(i << 2) + 1]);
                int trans = 0;
                if (frame[(i << 2) + 1] > 0) {
                    trans = 0;
                } else if (frame[(i << 2) + 1] >= 0) {
                    trans = -1;
                } else {
                    trans = 1;
                }

                img = this.getActorImage(frame[i << 2]);
                for (int j = 0; j < this.skipIds.length; ++j) {
                    if (frame[i << 2] == this.skipIds[j]) {
                        img = null;
                    }
                }

                if (img != null) {
                    switch (this.facing) {
                        case 0:
                            GraphicsUtil.drawFrameFlipped(g, f, this.posX - GameCanvas.scrollX - frame[(i << 2) + 2] - f[2], this.posZ + this
                                    .posY - GameCanvas.scrollOffsetY + frame[(i << 2) + 3], trans, img);
                            break;
                        case 1:
                            GraphicsUtil.drawFrame(g, f, this.posX - GameCanvas.scrollX + frame[(i << 2) + 2], this.posZ + this.posY - GameCanvas.scrollOffsetY + frame[(i << 2)
                                    + 3], trans, img);
                    }
                } else {
                    System.out.println("PIC NOT EXIST ERROR = " + frame[i << 2]);
                }
            }

        }
    }

    protected final void drawShadow(Graphics g, int maxW) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        if (this.posY < 0) {

            if (this.velY > 0) {
                if (Math.abs(this.posY) <= Math.abs(this.lastDeltaX)) {
                    this.drawWidth += 2;
                }
            } else {
                this.drawWidth -= 2;
            }

            if (this.drawWidth < 10) {
                this.drawWidth = 10;
            } else {
                this.lastDeltaX = this.posY;
            }

            if (this.drawWidth > maxW) {
                this.drawWidth = maxW;
            }

            g.fillArc(this.posX - GameCanvas.scrollX - this.drawWidth, this.posZ - 3 - GameCanvas.scrollOffsetY, this.drawWidth << 1, 5, 0, 360);
        } else {

            this.drawWidth = maxW;
            g.fillArc(this.posX - maxW / 2 - GameCanvas.scrollX, this.posZ - 3 - GameCanvas.scrollOffsetY, maxW, 6, 0, 360);
        }
    }

    public final boolean isAnimationEnd() {
        if (this.frameIndex >= this.frameData.length) {
            this.frameIndex = this.frameData.length - 1;
            return true;
        } else {
            return false;
        }
    }

    private int getHitBoxValue(int idx) {
        return attackBoxes[this.type][idx][this.frameIndex];
    }

    public final boolean isStopped() {
        return this.velX == 0;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    public final boolean isDying() {
        return this.dying;
    }

    public final boolean isInvincible() {
        return this.invincible;
    }

    public final boolean isStunned() {
        return this.stunned;
    }

    public final boolean isOnScreen() {
        return this.posX + (this.width >> 1) >= cameraLeft && this.posX - (this.width >> 1) <= cameraRight && this.posY + this.posZ + this
                .height >= cameraTop && this.posY + this.posZ - this.height <= cameraBottom;
    }

    public boolean isAlive() {
        return this.state != 2;
    }

    public final void setBounds(int[] a) {
        this.bounds = a;
    }

    public final int[] getAttackBox() {
        int idx;
        if ((idx = animIndex[this.type][this.state]) < 0) {
            return null;
        } else if (this.getHitBoxValue(idx) < 0) {
            return null;
        } else {
            int[] r = bodyBoxes[this.type][idx];
            return this.facing == 1 ? new int[]{this.posX + r[0], this.posZ + this.posY + r[1], r[2], r[3], this.posZ}
                : new int[]{this.posX - r[2] - r[0], this.posZ + this.posY + r[1], r[2], r[3], this.posZ};
        }
    }

    public final int[] getBodyBox() {
        return new int[]{this.posX - (this.width >> 1), this.posZ + this.posY - this.height, this.width, this.height, this.posZ};
    }

    public final int[] getStateInfo() {
        int[] r = new int[8];
        int idx = animIndex[this.type][this.state];
        r[0] = this.posX;
        r[1] = this.posY;
        r[2] = this.posZ;
        r[3] = this.facing;
        if (idx < 0) {
            r[4] = 0;
        } else {
            int i = this.getHitBoxValue(idx);
            r[4] = this.offsetY + anchorData[this.type][i][0];
            r[5] = anchorData[this.type][i][1];
            r[6] = anchorData[this.type][i][2];
            r[7] = anchorData[this.type][i][3];
        }

        return r;
    }

    protected final int computeJumpHeight(int v, int h) {
        int d = 0;
        int vt = 0;

        for (this.jumpSteps = 0; d < h; ++this.jumpSteps) {
            vt += v;
            d += vt;
            ++this.jumpSteps;
        }

        return -vt;
    }

    protected final int getJumpSteps() {
        return this.jumpSteps;
    }

    public int getFrame() {
        return this.frameData[this.frameIndex];
    }

    public short[] getDisplayFrame(int frameId) {
        int i = actorIndex[this.type];
        return displayFrames[i][frameId];
    }

    public short[] getActorFrame(int idx) {
        int i = actorIndex[this.type];
        return actorFrames[i][Math.abs(idx) - 1];
    }

    public Image getActorImage(int idx) {
        for (int i = 0; i < convertedImageKeys.length >> 1; ++i) {
            if (convertedImageKeys[i << 1] == this.type && convertedImageKeys[(i << 1) + 1] == idx && convertedImageKeys[i << 1] != 0) {
                return convertedImages[i];
            }
        }

        return actorImages[idx];
    }

    protected final void reset() {
        this.pendingState = -1;
        this.resetFlag = true;
        this.lastTimer = 0;
        this.lastCounter = 0;
    }

    public static void loadData() throws IOException {
        DataInputStream in = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream("/res/data/actor"));
        actorFrames = new short[in.readInt()][][];

        int i;
        int j;
        for (i = 0; i < actorFrames.length; ++i) {
            actorFrames[i] = new short[in.readInt()][];

            for (j = 0; j < actorFrames[i].length; ++j) {
                actorFrames[i][j] = new short[in.readInt()];

                for (int k = 0; k < actorFrames[i][j].length; ++k) {
                    actorFrames[i][j][k] = in.readShort();
                }
            }
        }

        displayFrames = new short[in.readInt()][][];

        for (i = 0; i < displayFrames.length; ++i) {
            displayFrames[i] = new short[in.readInt()][];

            for (j = 0; j < displayFrames[i].length; ++j) {
                displayFrames[i][j] = new short[in.readInt()];

                for (int k = 0; k < displayFrames[i][j].length; ++k) {
                    displayFrames[i][j][k] = in.readShort();
                }
            }
        }

        frameTable = new short[in.readInt()][][];

        for (i = 0; i < frameTable.length; ++i) {
            frameTable[i] = new short[in.readInt()][];

            for (j = 0; j < frameTable[i].length; ++j) {
                frameTable[i][j] = new short[in.readInt()];

                for (int k = 0; k < frameTable[i][j].length; ++k) {
                    frameTable[i][j][k] = in.readShort();
                }
            }
        }

        attackBoxes = new int[in.readInt()][][];

        for (i = 0; i < attackBoxes.length; ++i) {
            attackBoxes[i] = new int[in.readInt()][];

            for (j = 0; j < attackBoxes[i].length; ++j) {
                attackBoxes[i][j] = new int[in.readInt()];

                for (int k = 0; k < attackBoxes[i][j].length; ++k) {
                    attackBoxes[i][j][k] = in.readInt();
                }
            }
        }

        bodyBoxes = new int[in.readInt()][][];

        for (i = 0; i < bodyBoxes.length; ++i) {
            bodyBoxes[i] = new int[in.readInt()][];

            for (j = 0; j < bodyBoxes[i].length; ++j) {
                bodyBoxes[i][j] = new int[in.readInt()];

                for (int k = 0; k < bodyBoxes[i][j].length; ++k) {
                    bodyBoxes[i][j][k] = in.readInt();
                }
            }
        }

        anchorData = new int[in.readInt()][][];

        for (i = 0; i < anchorData.length; ++i) {
            anchorData[i] = new int[in.readInt()][];

            for (j = 0; j < anchorData[i].length; ++j) {
                anchorData[i][j] = new int[in.readInt()];

                for (int k = 0; k < anchorData[i][j].length; ++k) {
                    anchorData[i][j][k] = in.readInt();
                }
            }
        }

        stateTable = new int[in.readInt()][];

        for (i = 0; i < stateTable.length; ++i) {
            stateTable[i] = new int[in.readInt()];

            for (j = 0; j < stateTable[i].length; ++j) {
                stateTable[i][j] = in.readInt();
            }
        }

        animIndex = new int[in.readInt()][];

        for (i = 0; i < animIndex.length; ++i) {
            animIndex[i] = new int[in.readInt()];

            for (j = 0; j < animIndex[i].length; ++j) {
                animIndex[i][j] = in.readInt();
            }
        }

        actorIndex = new int[in.readInt()];

        for (i = 0; i < actorIndex.length; ++i) {
            actorIndex[i] = in.readInt();
        }

        imageIds = new int[in.readInt()][];

        for (i = 0; i < imageIds.length; ++i) {
            imageIds[i] = new int[in.readInt()];

            for (j = 0; j < imageIds[i].length; ++j) {
                imageIds[i][j] = in.readInt();
            }
        }

        convertInfo = new int[in.readInt()][];

        for (i = 0; i < convertInfo.length; ++i) {
            convertInfo[i] = new int[in.readInt()];

            for (j = 0; j < convertInfo[i].length; ++j) {
                convertInfo[i][j] = in.readInt();
            }
        }

        convertSizes = new int[in.readInt()][];

        for (i = 0; i < convertSizes.length; ++i) {
            convertSizes[i] = new int[in.readInt()];

            for (j = 0; j < convertSizes[i].length; ++j) {
                convertSizes[i][j] = in.readInt();
            }
        }

        in.close();
    }

    public static void loadImages() {
        int maxIdx = 0;
        int maxConvert = 0;

        int i;
        int j;
        for (i = 0; i < imageIds.length; ++i) {
            for (j = 0; j < imageIds[i].length; ++j) {
                int val;
                if ((val = imageIds[i][j]) > maxIdx) {
                    maxIdx = val;
                }

                if (val < 0 && (val = Math.abs(imageIds[i][j])) > maxConvert) {
                    maxConvert = val;
                }
            }
        }

        actorImages = new Image[maxIdx + 1];
        convertedImages = new Image[maxConvert];
        convertedImageKeys = new int[convertedImages.length << 1];
        System.out.println("actorImage.length=" + actorImages.length + "convertImage.length=" + convertedImages.length);
        if (actorImages[0] == null) {
            actorImages[0] = GraphicsUtil.loadImage("/actor/A0.png");
        }

        if (actorImages[2] == null) {
            actorImages[2] = GraphicsUtil.loadImage("/actor/A2.png");
        }

        if (actorImages[12] == null) {
            actorImages[12] = GraphicsUtil.loadImage("/actor/A12.png");
        }

        for (i = 0; i < Enemy.enemyData.length / Enemy.enemyCount; ++i) {
            short idx = Enemy.enemyData[i * Enemy.enemyCount];

            for (j = 0; j < imageIds[idx].length; ++j) {
                int ii = imageIds[idx][j];
                System.out.println("id:" + ii);
                if (ii >= 0) {
                    if (actorImages[ii] == null) {
                        actorImages[ii] = GraphicsUtil.loadImage("/actor/A" + ii + ".png");
                    }
                } else {
                    ii = Math.abs(ii) - 1;
                    if (convertedImages[ii] == null) {
                        int convId = convertInfo[ii][0];
                        int sizeId = convertInfo[ii][1];
                        convertedImages[ii] = Sprite.graphicsUtil.loadRecoloredImage("/res/actor/A" + convId + ".png", convertSizes[sizeId << 1], convertSizes[(sizeId << 1) + 1]);
                        convertedImageKeys[ii << 1] = idx;
                        convertedImageKeys[(ii << 1) + 1] = convId;
                    }
                }
            }
        }

    }

    public static void releaseImages() {
        if (actorImages != null) {
            actorImages = null;
        }

        if (convertedImages != null) {
            convertedImages = null;
        }

    }

    static {
        int[] durations = new int[13];
        durations[0] = -1;
        durations[4] = 1;
        durations[5] = 1;
        durations[6] = 1;
        durations[7] = 2;
        durations[8] = 2;
        durations[9] = 2;
        durations[10] = 3;
        durations[11] = 4;
        durations[12] = 5;
        frameTimes = new int[]{20, 50, 20, 50, 20, 50, 80, 50, 20, 50, 20, 50, 80, 50, 20, 50, 20, 50, 80, 50, 20, 50, 20, 50, 80, 50};
        stateDuration = durations;
        stateLinks = new int[][]{new int[0], new int[]{6, 7}, new int[]{6, 7}, new int[]{6, 7}, new int[]{9}, new int[]{9}, new int[]{9}, new int[]{8}, new int[]{8}, new int[]{8}, new int[]{6, 7, 8, 9}, new int[]{6, 7, 8, 9}, new int[]{6, 7, 8, 9}};
        stateSteps = new int[]{0, -1, -1, -1, -1, -1, -1, 1, 2, 3, 1, 2, 3};
        stateRepeats = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 1, 2};
        stateSubframes = new int[][]{new int[]{0, 2}, new int[]{0, 2}, new int[]{1}};
        stateHits = new int[][]{new int[]{5, 2}, new int[]{5, 2}, new int[]{5}};
    }
}
