/*
 * Drives one animal actor: setup places it and picks a frame sequence from frameIndices by type
 * and state, update moves it each tick by type and state, render draws five Effect slots shared by
 * all instances and steps the animation, and getBounds builds a collision box from BOX_INFO. A
 * slotState of -1 marks the actor as free; the constructor and some update branches set it, and
 * render and isActive both check for it. setVelocity derives the sign of speedX from
 * facingDirection, and the view edges used throughout are GameCanvas.scrollX and scrollX + 240,
 * widened by a 50-pixel margin.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy2 extends Sprite {

    /**
     * Shared by every instance; each active actor's render draws the same five objects.
     */
    private static Effect arrows[];

    static {
        // Slots stay null until the first Enemy2 is constructed.
        arrows = new Effect[5];
    }

    public Enemy2() {
        // Each construction replaces all five shared slots, so instances built earlier also switch
        // to the new Effect objects.
        for (int i = 0; i < arrows.length; i++)
            arrows[i] = new Effect();
        // Starts free until setup assigns a state.
        this.slotState = -1;
    }
    /**
     * 0 means moving toward smaller x; any other value means moving toward larger x.
     */
    private int facingDirection;
    /**
     * posY grows downward: a negative speedY rises, and the jumper lands when posY reaches 0.
     */
    private int speedX, speedY, speedZ, gravity;
    private short[] frames;
    // collision box per animal type: offset x, offset y, width, height
    private static int[][] BOX_INFO = new int[][]{
        new int[]{ 0, 0, 16, 16},
        new int[]{ 0, 0, 30, 30},
        new int[]{ 0, 0, 32, 32},
        new int[]{ -40, -20, 120, 60},
        new int[]{ 0, 0, 16, 16},};
    // animation frame sequences per animal type and state
    private static short[][][] frameIndices;

    /**
     * type must be 0 to 4 and state 0 to 2, because both index frameIndices; passing the free
     * state -1 here would throw.
     */
    public final void setup(int slot, int type, int state, int x, int y, int z, int speedX, int speedY, int speedZ, int facingDirection) {
        this.frameIndex = 0;
        this.spriteId = slot;
        this.type = type;
        this.slotState = state;
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.facingDirection = facingDirection;
        // Must come after the facingDirection assignment, since setVelocity reads it to choose the
        // sign; speedX -8 with facingDirection 1 becomes +8.
        this.setVelocity(speedX, speedY, speedZ);
        this.gravity = 2;
        this.frames = this.frameIndices[this.type][this.slotState];

    }

    /**
     * Restarts the animation from its first frame; stateIndex must be 0 to 2 to index
     * frameIndices.
     */
    public final void setState(int stateIndex) {
        this.frameIndex = 0;
        this.slotState = stateIndex;
        this.frames = this.frameIndices[this.type][this.slotState];
    }

    /**
     * Only the magnitude of speedX is kept: facing 0 gives -|speedX|, anything else +|speedX|;
     * speedY and speedZ are stored as given.
     */
    private void setVelocity(int speedX, int speedY, int speedZ) {
        if (this.facingDirection == 0) {
            this.speedX = -Math.abs(speedX);
        } else {
            this.speedX = Math.abs(speedX);
        }
        this.speedY = speedY;
        this.speedZ = speedZ;
    }

    /**
     * State 1 freezes x and z while still applying vertical speed.
     */
    private void move() {
        this.posY += this.speedY;
        if (this.slotState != 1) {
            this.posX += this.speedX;
            this.posZ += this.speedZ;
        }
    }

    public final void render(Graphics g) {
        if (this.slotState == -1) {
            return;
        }
        // Every active instance draws all five shared slots, so they are drawn once per active
        // actor.
        for (int i = 0; i < Enemy2.arrows.length; i++) {
            Enemy2.arrows[i].render(g);
        }
        // An empty sequence also works here: frameIndex becomes 1, which is at least length 0, so
        // it resets to 0.
        ++this.frameIndex;

        if (this.frameIndex >= this.frames.length) {
            this.frameIndex = 0;
        }

    }

    /**
     * States not handled in a type's branch leave the actor unchanged for that tick.
     */
    public final void update() {
        switch (this.type) {
            case 0:
                switch (this.slotState) {
                    case 0:
                        // On stage 0 the actor patrols back and forth instead of leaving.
                        if (GameCanvas.stage == 0) {
                            if (this.facingDirection == 1) {
                                this.posX += this.speedX;
                                // Turns 50 pixels past the right edge, at scrollX + 290, by
                                // negating speedX directly rather than through setVelocity.
                                if (this.posX > GameCanvas.scrollX + 240 + 50) {
                                    this.speedX = -this.speedX;
                                    this.facingDirection = 0;
                                }
                            } else {
                                this.posX += this.speedX;
                                if (this.posX < GameCanvas.scrollX - 50) {
                                    this.speedX = -this.speedX;
                                    this.facingDirection = 1;
                                }
                            }
                        } else {
                            // On other stages it drifts and frees its slot once 50 pixels past the
                            // left edge; the right edge is not checked here.
                            this.move();
                            if (this.posX < GameCanvas.scrollX - 50) {
                                this.slotState = -1;
                            }
                        }
                        break;
                }
                break;

            case 1:// jumper
                this.move();
                // Adds gravity 2 to speedY each tick, so the fall speeds up; speedX is re-signed
                // from facingDirection at the same time.
                this.setVelocity(this.speedX, this.speedY + this.gravity, this.speedZ);
                // Landing: clamps to the ground line and relaunches.
                if (this.posY >= 0) {
                    this.posY = 0;
                    this.speedY = 0;
                    this.setState(1);
                    int v = 0;
                    // Trace: i=0 gives v=2, i=2; then v=4, i=6 ends the loop, so v is 4.
                    for (int i = 0; i < 5; i += v) {
                        v += this.gravity;
                    }
                    // Relaunches at x speed 4 in the facing direction and y speed -4; setState(1)
                    // followed by setState(0) leaves state 0 with frameIndex 0.
                    this.setVelocity(4, -v, 0);
                    this.setState(0);
                }

                // Unlike type 0, this branch frees the slot past either edge.
                if (this.posX > GameCanvas.scrollX + 240 + 50 || this.posX < GameCanvas.scrollX - 50) {
                    this.slotState = -1;
                }
                break;
            case 2:
                // When the animation reaches its last frame, a new state comes from
                // GraphicsUtil.randomInt(2) and its frames restart.
                if (this.frameIndex >= this.frames.length - 1) {
                    setState(GraphicsUtil.randomInt(2));
                }
                switch (this.slotState) {
                    case 0:
                        if (GameCanvas.stage == 0) {
                            if (this.facingDirection == 1) {
                                this.posX += this.speedX;
                                if (this.posX > GameCanvas.scrollX + 240 + 50) {
                                    // Each turn picks a new depth of randomInt(80) + 110, so the
                                    // actor comes back on a different ground line.
                                    this.posZ = GraphicsUtil.randomInt(80) + 110;
                                    this.speedX = -this.speedX;
                                    this.facingDirection = 0;
                                }
                            } else {
                                this.posX += this.speedX;
                                if (this.posX < GameCanvas.scrollX - 50) {
                                    this.posZ = GraphicsUtil.randomInt(80) + 110;
                                    this.speedX = -this.speedX;
                                    this.facingDirection = 1;
                                }
                            }
                        } else {
                            this.move();
                            if (this.posX < GameCanvas.scrollX - 50) {
                                this.slotState = -1;
                            }
                        }
                        break;
                }
                break;
            case 3:
                switch (this.slotState) {
                    case 0:
                        this.move();
                        // Only state 0 travels, and it frees the slot past either edge.
                        if (this.posX > GameCanvas.scrollX + 240 + 50 || this.posX < GameCanvas.scrollX - 50) {
                            this.slotState = -1;
                        }
                        break;
                    case 1:
                    case 2:
                        // States 1 and 2 stay in place and choose the next pose from randomInt(2)
                        // + 1 when their sequence ends.
                        if (this.frameIndex >= this.frames.length - 1) {
                            this.setState(GraphicsUtil.randomInt(2) + 1);
                        }
                        break;
                }
                break;
            case 4:
                // move runs before the velocity changes below, so a new velocity takes effect on
                // the next tick.
                this.move();
                // While the camera is unlocked, GameCanvas.droppedCount is reset every tick and
                // the actor rises 8 per tick. It is freed at posY -150, about 19 ticks from ground
                // level.
                if (!GameCanvas.cameraLocked) {
                    GameCanvas.droppedCount = 0;
                    this.setVelocity(1, -8, 0);
                    if (this.posY <= -150) {
                        this.slotState = -1;
                    }
                } else {
                    // While locked, it heads for scrollX + 210. Past it, the actor stops and faces
                    // 1; short of it, it gets speed 9 in its current facing. At exactly 210 the
                    // velocity is left as it was.
                    if (this.posX > GameCanvas.scrollX + 240 - 30) {
                        this.facingDirection = 1;
                        this.setVelocity(0, 0, 0);
                    } else {
                        if (this.posX < GameCanvas.scrollX + 240 - 30) {
                            this.setVelocity(9, 0, 0);
                        }

                    }
                    // Caps posX at scrollX + 220 and faces 0. For example posX = scrollX + 225
                    // first stops and faces 1, then is clamped to 220 and faces 0.
                    if (this.posX + 20 > GameCanvas.scrollX + 240) {
                        this.posX = GameCanvas.scrollX + 240 - 20;
                        this.facingDirection = 0;
                    }
                }

                break;
        }

    }

    /**
     * True for any slotState other than the free value -1.
     */
    public final boolean isActive() {
        if (this.slotState != -1) {
            return true;
        }
        return false;
    }

    /**
     * Screen y is depth plus height. Example: type 3 at posX 100, posY 0, posZ 130 gives {60, 110,
     * 120, 60, 130}; the fifth entry carries the raw depth.
     */
    public final int[] getBounds() {
        int[] box = BOX_INFO[this.type];
        return new int[]{this.posX + box[0], this.posZ + this.posY + box[1],box[2], box[3],this.posZ};
    }

    static {
        // Assigned here before its declaration below, which Java permits for a plain simple-name
        // assignment in a static initializer. Groups hold rows of ten ints, some groups are empty,
        // and this class never reads them.
        SPAWN_DATA = new int[][][]{
            new int[][]{
                new int[]{ 0, 60, -80, 110, -2, 0, 0,100, 0, 0},
            },
            new int[][]{
                new int[]{ 3, 80, -50, 115, 4, -8, 0,100, 1, 1},
                new int[]{ 2, 200, 0, 130, -8, 0, 0,180, 0, 0},
                new int[]{ 2, 250, 0, 110, -10, 0, 0,180, 0, 0},
                new int[]{ 2, 260, 0, 180, -12, 0, 0,180, 0, 0},
                new int[]{ 2, 800, 0, 130, -12, 0, 0,700, 0, 0},
                new int[]{ 2, 900, 0, 130, -12, 0, 0,800, 0, 0},
                new int[]{ 2, 1000, 0, 130, -12, 0, 0,900, 0, 0},
                new int[]{ 2, 1300, 0, 130, -12, 0, 0,1200, 0, 0},
                new int[]{ 2, 1400, 0, 130, -12, 0, 0,1200, 0, 0},
            },
            new int[][]{
                new int[]{ 0, 200, -80, 120, -8, 0, 0,200, 0, 0},
                new int[]{ 0, 220, -80, 130, -12, 0, 0,200, 0, 0},
            },
            new int[][]{
                new int[]{ 1, 220, 0, 130, -4, 0, 0,100, 0, 0},
            },
            new int[][]{
            },
            new int[][]{
            },
            new int[][]{
            },
            new int[][]{
            },
            new int[][]{
            },
            new int[][]{
            },
            new int[][]{
                new int[]{ 2, 200, 0, 130, -8, 0, 0,180, 0, 0},
                new int[]{ 2, 250, 0, 110, -10, 0, 0,180, 0, 0},
                new int[]{ 2, 260, 0, 180, -12, 0, 0,180, 0, 0},
                new int[]{ 2, 800, 0, 130, -12, 0, 0,700, 0, 0},
                new int[]{ 2, 900, 0, 130, -12, 0, 0,800, 0, 0},
                new int[]{ 2, 1000, 0, 130, -12, 0, 0,900, 0, 0},
                new int[]{ 2, 1300, 0, 130, -12, 0, 0,1200, 0, 0},
                new int[]{ 2, 1400, 0, 130, -12, 0, 0,1200, 0, 0},
            },
            new int[][]{
                new int[]{ 1, 220, 0, 130, -4, 0, 0,100, 0, 0},
                new int[]{ 2, 250, 0, 110, -10, 0, 0,180, 0, 0},
                new int[]{ 2, 260, 0, 180, -12, 0, 0,180, 0, 0},
                new int[]{ 2, 800, 0, 130, -12, 0, 0,700, 0, 0},
                new int[]{ 2, 900, 0, 140, -12, 0, 0,800, 0, 0},
                new int[]{ 2, 1000, 0, 140, -12, 0, 0,900, 0, 0},
                new int[]{ 2, 1300, 0, 140, -12, 0, 0,1200, 0, 0},
                new int[]{ 2, 1400, 0, 120, -12, 0, 0,1200, 0, 0},
            },
            new int[][]{
            },
            new int[][]{
            },
            new int[][]{
            },
            new int[][]{
            },
            new int[][]{
            },
            new int[][]{
            },
            new int[][]{
            },
            new int[][]{
            },
            new int[][]{
            }
        };

        // Indexed by type, then state 0 to 2, then frame; empty sequences mark states a type does
        // not use.
        frameIndices = new short[][][]{
            new short[][]{
                new short[]{ 0, 1, 2, },
                new short[]{},
                new short[]{},
            },
            new short[][]{
                new short[]{ 0, 1, 1, 1, 2, 2, 2, },
                new short[]{ 0, 0, 0, },
                new short[]{},
            },
            new short[][]{
                new short[]{ 2, 3, 4, 5, 2, 3, 4, 5, 2, 3, 4, 5, 2, 3, 4, 5, 2, 3, 4, 5, },
                new short[]{ 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, },
                new short[]{},
            },
            new short[][]{
                new short[]{ 4, 5, 6, },
                new short[]{ 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, },
                new short[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, },
            },
            new short[][]{
                new short[]{ 0, 1, 2, },
                new short[]{},
                new short[]{},
            },
        };
    }
    
    /**
     * Final, so the static block above must assign it exactly once.
     */
    static final int[][][] SPAWN_DATA;
   
}
