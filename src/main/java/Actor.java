/*
 * Models a game character on top of Sprite: per-instance combat stats, motion and timers, drawn
 * from animation tables shared by every actor. loadData must run first to fill the static frame,
 * hit and image-id tables from one binary resource. loadImages then fills the image caches for the
 * enemy types listed in Enemy.enemyData, and releaseImages drops them. The current state selects a
 * row of frame ids and frameIndex steps through it; drawSprite, getAttackBox and getHitInfo all
 * read the tables at that same type, state and frameIndex. updateCameraBounds copies the scroll
 * position into static bounds that isOnScreen tests against.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor extends Sprite {
    static short[][][] frameTable;
    static int[] bodySizes;
    static int[][] stateTable;
    static int[] aiPattern;
    static int[][] attackStates;
    static int[] bulletKind;
    static int[] attackSetOf;
    static int[][] attackSetModes;
    static int[][] attackSetLengths;
    /**
     * Shape data grouped per actor set, picked through actorIndex[type]; getActorFrame reaches an
     * entry by the absolute shape id minus one, so shape id 3 reads entry 2.
     */
    private static short[][][] actorFrames;
    /**
     * Also picked through actorIndex[type]; each display frame is a run of four shorts per part:
     * image id, signed shape id, x offset and y offset.
     */
    private static short[][][] displayFrames;
    /**
     * Indexed [type][animIndex row][frameIndex]; a negative value means the current frame carries
     * no attack.
     */
    private static int[][][] frameHitIds;
    /**
     * Indexed [type][animIndex row] as {x offset, y offset, width, height} for facing 1;
     * getAttackBox mirrors it for facing 0.
     */
    private static int[][][] attackRects;
    /**
     * Indexed [type][hit id]; getHitInfo copies four values, adding attackBonus to the first.
     */
    private static int[][][] hitParams;
    /**
     * Indexed [type][state]; a negative entry means the state has no attack or hit data.
     */
    private static int[][] animIndex;
    private static int[] actorIndex;
    /**
     * Image ids per actor type; a negative id -n names converted slot n-1 rather than a plain
     * image.
     */
    private static int[][] imageIds;
    /**
     * One {base image id, palette id} pair per converted slot.
     */
    private static int[][] convertInfo;
    /**
     * Read in pairs: rows 2p and 2p+1 are the two arrays passed for palette p.
     */
    private static int[][] recolorPalettes;

    private static Image[] actorImages;
    private static Image[] convertedImages;
    /**
     * Two ints per converted slot: the actor type it belongs to and the base image id it stands in
     * for.
     */
    private static int[] convertedImageKeys;
    private int[] skipIds = new int[]{1, 3, 10, 13};

    /**
     * World-space view rectangle, 240 wide and 320 tall, refreshed by updateCameraBounds.
     */
    protected static int cameraLeft;
    protected static int cameraRight;
    protected static int cameraTop;
    protected static int cameraBottom;
    private int healthBonus;
    int gold;
    int blinkTimer;
    int spawnX;
    int spawnY;
    int maxHealth;
    int health;
    private int maxEnergy;
    int energy;
    private boolean attackArmed;
    private boolean landedHit;
    private boolean struck;
    private boolean shown;
    int[] hitInfo;
    /**
     * A mode of -1 with attackSeqDone true means no sequence is running; endAttackSeq restores all
     * four fields to the constructor's values.
     */
    int attackSeqMode;
    boolean attackSeqDone;
    int attackSeqLeft;
    int attackSeqStep;
    /**
     * Height recorded by drawShadow while the shadow is above its minimum; falling only grows the
     * shadow once the actor is back at or below this height.
     */
    private int shadowLastY;
    int prevX;
    int prevY;
    int state;
    int attackBonus;
    int nextState;
    private int gravity;
    int direction;
    short[] frameData;
    private int jumpSteps;
    Effect effect;
    boolean idleOnAnimEnd;
    int cooldown;
    int stateTimer;
    int freezeTimer;
    int invulnTimer;
    int invulnDuration;
    int facing;
    /**
     * Half-width of the airborne shadow, but set to the full width while on the ground.
     */
    private int shadowWidth;

    /**
     * The bounds are static and shared, so this must run after scrolling and before any isOnScreen
     * test.
     */
    public static void updateCameraBounds() {
        cameraLeft = GameCanvas.scrollX;
        cameraRight = GameCanvas.scrollX + 240;
        cameraTop = GameCanvas.scrollOffsetY;
        cameraBottom = GameCanvas.scrollOffsetY + 320;
    }

    /**
     * Every actor owns its own Effect, and no attack sequence is active at start.
     */
    public Actor() {
        this.attackSeqMode = -1;
        this.attackSeqDone = true;
        this.shadowLastY = 0;
        this.effect = new Effect();
        this.idleOnAnimEnd = true;
    }

    /**
     * A negative state id keeps the current frame row, so callers can pass -1 to leave the
     * animation unchanged.
     */
    public final void setFrames(short[][] frames, int stateId) {
        if (stateId >= 0) {
            this.frameData = frames[stateId];
        }
    }

    /**
     * With keepFacing true the sprite faces the move direction; with false it faces the opposite
     * way, so facing 1 becomes 0 and anything else becomes 1.
     */
    public final void setDirection(int dir, boolean keepFacing) {
        this.direction = dir;
        this.facing = dir;
        if (!keepFacing) {
            if (this.facing == 1) {
                this.facing = 0;
            } else {
                this.facing = 1;
            }
        }
    }

    /**
     * The sign of speed is ignored: direction 1 gives a positive velX and any other direction a
     * negative one, so speed -4 with direction 0 yields -4.
     */
    public final void setVelocity(int speed, int vSpeed, int zSpeed) {
        if (this.direction == 1) {
            this.velX = Math.abs(speed);
        } else {
            this.velX = -Math.abs(speed);
        }

        this.velY = vSpeed;
        this.velZ = zSpeed;
    }

    public final void setNextState(int nextState) {
        this.nextState = nextState;
    }

    public final void setShown(boolean shown) {
        this.shown = shown;
    }

    public final void setGold(int v) {
        this.gold = v;
    }

    public final int getGold() {
        return this.gold;
    }

    public final void setMaxHealth(int v) {
        this.maxHealth = v;
    }

    public final int getMaxHealth() {
        return this.maxHealth;
    }

    /**
     * Only the upper bound is enforced here; takeDamage adds the lower clamp at zero.
     */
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

    public final int getAttackBonus() {
        return this.attackBonus;
    }

    public final void setAttackBonus(int v) {
        this.attackBonus = v;
    }

    public final int getHealthBonus() {
        return this.healthBonus;
    }

    public final void setHealthBonus(int healthBonus) {
        this.healthBonus = healthBonus;
    }

    public final void armAttack() {
        this.attackArmed = true;
    }

    public final void setLandedHit(boolean landedHit) {
        this.landedHit = landedHit;
    }

    public final void setStruck(boolean struck) {
        this.struck = struck;
    }

    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public final int getGravity() {
        return this.gravity;
    }

    /**
     * A negative amount heals, capped at maxHealth; a result at or below zero is stored as 0, so
     * health 5 taking 8 ends at 0.
     */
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

    /**
     * Each part of the display frame takes four shorts; the part's shape is fetched by its signed
     * shape id and drawn at the actor position minus the scroll.
     */
    protected final void drawSprite(Graphics g) {
        if (this.frameIndex >= 0) {
            short[] frame = this.getDisplayFrame(this.getFrame());
            Image img = null;

            for (int i = 0; i < frame.length >> 2; ++i) {
                short[] f = this.getActorFrame(frame[(i << 2) + 1]);
                int trans = 0;
                // The sign of the shape id picks the transform passed to the draw call: positive
                // gives 0, zero gives -1, negative gives 1.
                if (frame[(i << 2) + 1] > 0) {
                    trans = 0;
                } else if (frame[(i << 2) + 1] >= 0) {
                    trans = -1;
                } else {
                    trans = 1;
                }

                for (int j = 0; j < this.skipIds.length; ++j) {
                    if (frame[i << 2] != this.skipIds[j]) {
                        img = this.getActorImage(frame[i << 2]);
                    }
                }

                if (img != null) {
                    switch (this.facing) {
                        case 0:
                            // When mirrored, the x offset and the shape's third value are
                            // subtracted, so the part lands on the other side of posX.
                            GraphicsUtil.drawFrameFlipped(g, f, this.posX - GameCanvas.scrollX - frame[(i << 2) + 2] - f[2], this.posZ + this
                                    .posY - GameCanvas.scrollOffsetY + frame[(i << 2) + 3], trans, img);
                            break;
                        case 1:
                            GraphicsUtil.drawFrame(g, f, this.posX - GameCanvas.scrollX + frame[(i << 2) + 2], this.posZ + this.posY - GameCanvas.scrollOffsetY + frame[(i << 2)
                                    + 3], trans, img);
                    }
                } else {
                    // Reached when the image was never loaded, for example when the actor type is
                    // not listed in Enemy.enemyData.
                    System.out.println("PIC NOT EXIST ERROR = " + frame[i << 2]);
                }
            }

        }
    }

    /**
     * The shadow is drawn on the ground line at posZ, independent of the height posY.
     */
    protected final void drawShadow(Graphics g, int maxW) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        // Negative posY means the actor is above the ground.
        if (this.posY < 0) {

            // While rising (velY not positive) the shadow shrinks by 2 per call; while falling it
            // grows by 2 only once the actor is no higher than shadowLastY.
            if (this.velY > 0) {
                if (Math.abs(this.posY) <= Math.abs(this.shadowLastY)) {
                    this.shadowWidth += 2;
                }
            } else {
                this.shadowWidth -= 2;
            }

            // Clamped to 10 at minimum, and shadowLastY is only updated while the shadow is above
            // that minimum. With maxW 30, a jump shrinks 30, 28 ... down to 10 and holds there.
            if (this.shadowWidth < 10) {
                this.shadowWidth = 10;
            } else {
                this.shadowLastY = this.posY;
            }

            if (this.shadowWidth > maxW) {
                this.shadowWidth = maxW;
            }

            g.fillArc(this.posX - GameCanvas.scrollX - this.shadowWidth, this.posZ - 3 - GameCanvas.scrollOffsetY, this.shadowWidth << 1, 5, 0, 360);
        } else {

            // Landing resets the width so the next jump starts shrinking from maxW.
            this.shadowWidth = maxW;
            g.fillArc(this.posX - maxW / 2 - GameCanvas.scrollX, this.posZ - 3 - GameCanvas.scrollOffsetY, maxW, 6, 0, 360);
        }
    }

    /**
     * Clamps frameIndex to the last frame when it runs past, so getFrame stays in range after this
     * returns true.
     */
    public final boolean isAnimationEnd() {
        if (this.frameIndex >= this.frameData.length) {
            this.frameIndex = this.frameData.length - 1;
            return true;
        } else {
            return false;
        }
    }

    private int frameHitId(int idx) {
        return frameHitIds[this.type][idx][this.frameIndex];
    }

    public final boolean isStopped() {
        return this.velX == 0;
    }

    public final boolean isShown() {
        return this.shown;
    }

    public final boolean isAttackArmed() {
        return this.attackArmed;
    }

    public final boolean hasLandedHit() {
        return this.landedHit;
    }

    public final boolean isStruck() {
        return this.struck;
    }

    /**
     * Horizontal extent is width centred on posX; vertically the full height is allowed on both
     * sides of posY + posZ.
     */
    public final boolean isOnScreen() {
        return this.posX + (this.width >> 1) >= cameraLeft && this.posX - (this.width >> 1) <= cameraRight && this.posY + this.posZ + this
                .height >= cameraTop && this.posY + this.posZ - this.height <= cameraBottom;
    }

    /**
     * State 2 is the only state treated as not alive.
     */
    public boolean isAlive() {
        return this.state != 2;
    }

    public final void setHitInfo(int[] a) {
        this.hitInfo = a;
    }

    /**
     * Returns {x, y, w, h, posZ} or null. With posX 100 and rect {10, -40, 30, 20}, facing 1 gives
     * x 110 and facing 0 gives 100 - 30 - 10 = 60, mirroring 110..140 onto 60..90.
     */
    public final int[] getAttackBox() {
        int idx;
        if ((idx = animIndex[this.type][this.state]) < 0) {
            return null;
        } else if (this.frameHitId(idx) < 0) {
            return null;
        } else {
            int[] r = attackRects[this.type][idx];
            return this.facing == 1 ? new int[]{this.posX + r[0], this.posZ + this.posY + r[1], r[2], r[3], this.posZ}
                : new int[]{this.posX - r[2] - r[0], this.posZ + this.posY + r[1], r[2], r[3], this.posZ};
        }
    }

    /**
     * Same {x, y, w, h, posZ} layout as the attack box, centred on posX with its bottom at posZ +
     * posY.
     */
    public final int[] getBodyBox() {
        return new int[]{this.posX - (this.width >> 1), this.posZ + this.posY - this.height, this.width, this.height, this.posZ};
    }

    /**
     * Returns position, facing, then damage and three more hit values; with no animation row for
     * the state, damage is 0 and the last three stay 0.
     */
    public final int[] getHitInfo() {
        int[] r = new int[8];
        int idx = animIndex[this.type][this.state];
        r[0] = this.posX;
        r[1] = this.posY;
        r[2] = this.posZ;
        r[3] = this.facing;
        if (idx < 0) {
            r[4] = 0;
        } else {
            int i = this.frameHitId(idx);
            r[4] = this.attackBonus + hitParams[this.type][i][0];
            r[5] = hitParams[this.type][i][1];
            r[6] = hitParams[this.type][i][2];
            r[7] = hitParams[this.type][i][3];
        }

        return r;
    }

    /**
     * Finds the upward speed that, losing gravity each step, covers height. Gravity 2 and height
     * 10 give vt 2, 4, 6 with distance 2, 6, 12, so it returns -6. jumpSteps grows by two per loop
     * pass and ends at 6. Gravity must be positive when height is positive, or the loop does not
     * end; height 0 or less returns 0.
     */
    protected final int jumpVelocity(int gravity, int height) {
        int d = 0;
        int vt = 0;

        for (this.jumpSteps = 0; d < height; ++this.jumpSteps) {
            vt += gravity;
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

    /**
     * frameId comes from the current frame row and indexes this actor set's display frames.
     */
    public short[] getDisplayFrame(int frameId) {
        return displayFrames[actorIndex[this.type]][frameId];
    }

    public short[] getActorFrame(int shapeId) {
        return actorFrames[actorIndex[this.type]][Math.abs(shapeId) - 1];
    }

    /**
     * A converted image registered for this type and base image id takes priority over the plain
     * image; a key pair with type 0 never matches, since 0 also marks an unused slot.
     */
    public Image getActorImage(int idx) {
        for (int i = 0; i < convertedImageKeys.length >> 1; ++i) {
            if (convertedImageKeys[i << 1] == this.type && convertedImageKeys[(i << 1) + 1] == idx && convertedImageKeys[i << 1] != 0) {
                return convertedImages[i];
            }
        }

        return actorImages[idx];
    }

    protected final void endAttackSeq() {
        this.attackSeqMode = -1;
        this.attackSeqDone = true;
        this.attackSeqLeft = 0;
        this.attackSeqStep = 0;
    }

    /**
     * The resource is a flat sequence of int-prefixed arrays, read in this fixed order: three
     * short tables, three 3-level int tables, two 2-level int tables, actorIndex, then three more
     * 2-level int tables. The order must match the file exactly.
     */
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

        frameHitIds = new int[in.readInt()][][];

        for (i = 0; i < frameHitIds.length; ++i) {
            frameHitIds[i] = new int[in.readInt()][];

            for (j = 0; j < frameHitIds[i].length; ++j) {
                frameHitIds[i][j] = new int[in.readInt()];

                for (int k = 0; k < frameHitIds[i][j].length; ++k) {
                    frameHitIds[i][j][k] = in.readInt();
                }
            }
        }

        attackRects = new int[in.readInt()][][];

        for (i = 0; i < attackRects.length; ++i) {
            attackRects[i] = new int[in.readInt()][];

            for (j = 0; j < attackRects[i].length; ++j) {
                attackRects[i][j] = new int[in.readInt()];

                for (int k = 0; k < attackRects[i][j].length; ++k) {
                    attackRects[i][j][k] = in.readInt();
                }
            }
        }

        hitParams = new int[in.readInt()][][];

        for (i = 0; i < hitParams.length; ++i) {
            hitParams[i] = new int[in.readInt()][];

            for (j = 0; j < hitParams[i].length; ++j) {
                hitParams[i][j] = new int[in.readInt()];

                for (int k = 0; k < hitParams[i][j].length; ++k) {
                    hitParams[i][j][k] = in.readInt();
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

        recolorPalettes = new int[in.readInt()][];

        for (i = 0; i < recolorPalettes.length; ++i) {
            recolorPalettes[i] = new int[in.readInt()];

            for (j = 0; j < recolorPalettes[i].length; ++j) {
                recolorPalettes[i][j] = in.readInt();
            }
        }

        in.close();
    }

    /**
     * Requires loadData first. The largest plain id sizes actorImages and the largest converted
     * slot number sizes convertedImages.
     */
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

                // A negative id -n counts as slot number n, so -3 makes room for at least three
                // converted images.
                if (val < 0 && (val = Math.abs(imageIds[i][j])) > maxConvert) {
                    maxConvert = val;
                }
            }
        }

        actorImages = new Image[maxIdx + 1];
        convertedImages = new Image[maxConvert];
        convertedImageKeys = new int[convertedImages.length << 1];
        System.out.println("actorImage.length=" + actorImages.length + "convertImage.length=" + convertedImages.length);
        // These three images are always loaded, so the largest plain id in imageIds must be at
        // least 12.
        if (actorImages[0] == null) {
            actorImages[0] = GraphicsUtil.loadImage("/actor/A0.png");
        }

        if (actorImages[2] == null) {
            actorImages[2] = GraphicsUtil.loadImage("/actor/A2.png");
        }

        if (actorImages[12] == null) {
            actorImages[12] = GraphicsUtil.loadImage("/actor/A12.png");
        }

        // Enemy.enemyData holds records of Enemy.recordSize shorts whose first value is the actor
        // type; only the images of those types get loaded.
        for (i = 0; i < Enemy.enemyData.length / Enemy.recordSize; ++i) {
            short idx = Enemy.enemyData[i * Enemy.recordSize];

            for (j = 0; j < imageIds[idx].length; ++j) {
                int imageId = imageIds[idx][j];
                System.out.println("id:" + imageId);
                if (imageId >= 0) {
                    if (actorImages[imageId] == null) {
                        actorImages[imageId] = GraphicsUtil.loadImage("/actor/A" + imageId + ".png");
                    }
                } else {
                    // Id -3 becomes slot 2. If convertInfo[2] were {5, 1}, base image 5 would be
                    // recoloured with palette rows 2 and 3, and the key pair (type, 5) would make
                    // getActorImage return it in place of image 5 for that type.
                    imageId = Math.abs(imageId) - 1;
                    if (convertedImages[imageId] == null) {
                        int baseImageId = convertInfo[imageId][0];
                        int paletteId = convertInfo[imageId][1];
                        convertedImages[imageId] = Sprite.graphicsUtil.loadRecoloredImage("/res/actor/A" + baseImageId + ".png", recolorPalettes[paletteId << 1], recolorPalettes[(paletteId << 1) + 1]);
                        convertedImageKeys[imageId << 1] = idx;
                        convertedImageKeys[(imageId << 1) + 1] = baseImageId;
                    }
                }
            }
        }

    }

    /**
     * Only the image arrays are dropped; loadImages must run again before any actor is drawn.
     */
    public static void releaseImages() {
        if (actorImages != null) {
            actorImages = null;
        }

        if (convertedImages != null) {
            convertedImages = null;
        }

    }

    static {
        // These tables are indexed 0 to 12. aiPattern maps 0 to -1, 1-3 to 0, 4-6 to 1, 7-9 to 2,
        // and 10, 11 and 12 to 3, 4 and 5.
        int[] patterns = new int[13];
        patterns[0] = -1;
        patterns[4] = 1;
        patterns[5] = 1;
        patterns[6] = 1;
        patterns[7] = 2;
        patterns[8] = 2;
        patterns[9] = 2;
        patterns[10] = 3;
        patterns[11] = 4;
        patterns[12] = 5;
        bodySizes = new int[]{20, 50, 20, 50, 20, 50, 80, 50, 20, 50, 20, 50, 80, 50, 20, 50, 20, 50, 80, 50, 20, 50, 20, 50, 80, 50};
        aiPattern = patterns;
        attackStates = new int[][]{new int[0], new int[]{6, 7}, new int[]{6, 7}, new int[]{6, 7}, new int[]{9}, new int[]{9}, new int[]{9}, new int[]{8}, new int[]{8}, new int[]{8}, new int[]{6, 7, 8, 9}, new int[]{6, 7, 8, 9}, new int[]{6, 7, 8, 9}};
        bulletKind = new int[]{0, -1, -1, -1, -1, -1, -1, 1, 2, 3, 1, 2, 3};
        // Only indices 10 to 12 own an attack set, numbered 0 to 2. attackSetModes and
        // attackSetLengths are parallel rows for each set.
        attackSetOf = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 1, 2};
        attackSetModes = new int[][]{new int[]{0, 2}, new int[]{0, 2}, new int[]{1}};
        attackSetLengths = new int[][]{new int[]{5, 2}, new int[]{5, 2}, new int[]{5}};
    }
}
