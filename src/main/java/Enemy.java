/*
 * Runs one enemy through a numbered state machine: each tick, update either plays out a hit
 * freeze, applies a pending hit from hitInfo, or runs the logic of the current state, including a
 * type-specific AI in state 0. paint draws the sprite and shadow, advances the animation and, once
 * an animation ends with idleOnAnimEnd set, puts the enemy back in state 0, so many actions last
 * one animation and the next AI decision waits for it. setState resets the animation and applies
 * per-state entry actions, such as the death handling that reports the kill and drops goods. Goods
 * and projectiles go into free slots of arrays held by GameCanvas, and the static loaders read an
 * offset table and then one entry of short values from packaged resources.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy actor: AI, hit reactions, attack sequences and projectile spawning.
 * <p>
 * Enemy data is loaded at runtime from {@code /res/data/enemyInfoSkip}
 * (header with offset table) and {@code /res/data/enemyInfo}.
 */
public final class Enemy extends Actor {

    /** Goods types an enemy may drop when it dies (state 2), per enemy type. */
    private final int[][] dropTable = {
        {},
        {0, 1, 4, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
        {0, 1, 4, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
        {0, 1, 4, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
        {0, 1, 4, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 3},
        {0, 1, 4, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 2},
        {0, 1, 4, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
        {0, 1, 4, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
        {0, 1, 4, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
        {0, 1, 4, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
        {0, 1, 4, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
        {0, 1, 4, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
        {0, 1, 4, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
         -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}
    };

    // ---- Static enemy data (loaded at runtime) ----

    /** Shorts per enemy generator record: the first value of the {@code enemyInfoSkip} header. */
    static int recordSize;

    /** Short values of the currently loaded enemy data entry. */
    static short[] enemyData;

    /** Byte offsets of each entry in {@code /res/data/enemyInfo}. */
    private static int[] enemyOffsets;

    // ---- Instance ----

    /**
     * An elite or boss (spawn record field 8 >= 0): when it dies (state 2) the
     * other enemies die too and it showers goods.
     */
    boolean elite;

    /** Remaining distance of a dash (state 9). */
    private int dashDistance;

    /**
     * A new enemy starts in state 2 with slotState -1, the same two values that the death branch
     * of setState leaves behind, so a fresh instance looks like a dead, freed enemy until
     * something else sets it up.
     */
    public Enemy() {
        state = 2;
        slotState = -1;
    }

    // =========================================================================
    // State transitions
    // =========================================================================

    /**
     * Switches to {@code newState}, restarts the animation with the state's
     * frames and applies the state's entry actions.
     *
     * @param newState the new state
     */
    public final void setState(int newState) {
        // The frame index is cleared before the new frame list is installed, so every state change
        // restarts its animation from the first frame, even when the new state equals the old one.
        frameIndex = 0;
        state = newState;
        setFrames(frameTable[type], stateTable[type][state]);

        // The entry actions below run after the frames are set; states without a case (1, 10, 12,
        // 14 and others) only get the animation change, and their callers set velocity, gravity
        // and idleOnAnimEnd themselves.
        switch (newState) {
            case 0:
                // Entering idle clears the state timer and stops all motion, and setting
                // idleOnAnimEnd here means the idle animation itself loops back into state 0
                // through paint.
                stateTimer = 0;
                idleOnAnimEnd = true;
                setVelocity(0, 0, 0);
                break;
            case 2:
                // For an elite, retargetEnemies(true) runs first, before this enemy's own kill is
                // reported and before it is hidden.
                if (elite) {
                    GameCanvas.retargetEnemies(true);
                }
                // Every death reports a KILL task event with the enemy type, so the mission
                // progress counts per type.
                GameCanvas.missions.handleTaskEvent(MissionManager.KILL, type);
                setShown(false);
                // Clearing slotState returns the enemy to the value the constructor uses for an
                // unused instance.
                slotState = -1;
                if (elite) {
                    // An elite skips the drop table and calls Goods.spawnRandomGoods at its
                    // position instead; other enemies only drop when the goods array exists and
                    // has a free slot.
                    Goods.spawnRandomGoods(posX, posY, posZ);
                } else if (GameCanvas.goods != null) {
                    int slot = GameCanvas.findFreeSlot(GameCanvas.goods);
                    if (slot != -1) {
                        // Pick a random goods type, excluding the last entry of the table
                        int dropType = dropTable[type][GraphicsUtil.randomInt(dropTable[type].length - 1)];
                        // The current mission is read as one packed value and split into its kind
                        // and its target for the check below.
                        int packed = MissionManager.packedTask();
                        int kind = MissionManager.kindOf(packed);
                        int target = MissionManager.targetOf(packed);
                        // Example for type 4: the last entry is 3, so while the mission kind is
                        // COLLECT with target 3 every drop becomes goods type 3, overriding
                        // whatever the random pick chose.
                        if (kind == MissionManager.COLLECT && target == dropTable[type][dropTable[type].length - 1]) {
                            // The last entry is only used while the mission collects that goods type
                            dropType = dropTable[type][dropTable[type].length - 1];
                        }
                        // A -1 entry means no drop, so most random picks leave nothing behind even
                        // when a slot was free.
                        if (dropType != -1) {
                            GameCanvas.goods[slot].create(slot, dropType, posX, posY, posZ);
                        }
                    }
                }
                break;
            // The hit states 3, 4 and 21 all call endAttackSeq on entry, so being struck hands
            // control to that method whatever sequence the AI had running.
            case 3:
            case 4:
            case 21:
                endAttackSeq();
                break;
            // State 5 is entered on landing from updateJump; zeroing the velocity stops the
            // knockback slide while the enemy lies down.
            case 5:
                setVelocity(0, 0, 0);
                break;
            // States 6 to 9 are the attack states chosen by the AI, and each one calls armAttack
            // on entry.
            case 6:
            case 7:
            case 8:
            case 9:
                armAttack();
                break;
            // Positive Y moves down toward the ground at posY 0, so state 20 starts with a
            // downward speed of 4 under gravity 2 and is ended by its update case on landing, not
            // by the animation.
            case 20:
                setGravity(2);
                setVelocity(0, 4, 0);
                idleOnAnimEnd = false;
                break;
        }
    }

    // =========================================================================
    // Physics
    // =========================================================================

    /** Moves by the velocity; depth only changes while the new depth is in view. */
    private void applyVelocity() {
        // Height and horizontal position always move; only depth is gated, so a blocked depth step
        // leaves the enemy sliding along the edge of the band.
        posY += velY;
        posX += velX;

        // The target depth posZ + velZ is tested before moving, so the enemy never steps outside
        // the walkable band reported by inWalkBand.
        if (GameCanvas.inWalkBand(posZ + velZ)) {
            posZ += velZ;
        }
    }

    // =========================================================================
    // Update
    // =========================================================================

    /**
     * Updates the enemy each frame.
     * <p>
     * While {@code freezeTimer > 0} the enemy only shakes. Otherwise a pending
     * hit is applied, {@code invulnTimer} counts down and the state logic runs.
     */
    public final void update() {
        // Set while the hit freeze runs so that no hit, stun countdown or state logic happens on
        // frozen frames; the effect position is still updated at the end.
        boolean handled = false;

        // --- Hit-freeze shake ---
        if (freezeTimer > 0) {
            int shakeOffset = 0;
            // The shake offset alternates sign with the parity of freezeTimer and the sign order
            // depends on facing; with freezeTimer 2 and facing 0 the enemy moves +1 then -1,
            // ending where it started.
            switch (facing) {
                case 0:
                    if (freezeTimer % 2 == 0) shakeOffset = 1;
                    else shakeOffset = -1;
                    break;
                case 1:
                    if (freezeTimer % 2 == 0) shakeOffset = -1;
                    else shakeOffset = 1;
                    break;
            }
            posX += shakeOffset;
            freezeTimer--;
            // Stepping frameIndex back one each frozen tick counteracts the advance made in paint,
            // so the pose is held while the enemy shakes.
            frameIndex--;
            handled = true;
        } else {
            // Clamping to zero here keeps a negative freezeTimer from ever counting as a freeze.
            freezeTimer = 0;
        }

        if (!handled) {
            // --- Hit reaction ---
            if (isStruck()) {
                // The hit record uses index 0 for the attacker's X, 4 for damage, 5 for the
                // reaction kind that updateJump also reads on landing, 6 for the effect type and 7
                // as a flag selecting state 21 over state 4.
                int attackerX = hitInfo[0];
                int damage = hitInfo[4];
                int hitAction = hitInfo[5];
                int effectType = hitInfo[6];
                int heavy = hitInfo[7];

                // Direction is set from the attacker's side with the flag false; when both X
                // values are equal the current direction is kept.
                if (posX < attackerX) {
                    setDirection(0, false);
                } else if (posX > attackerX) {
                    setDirection(1, false);
                }

                int newFacing = facing;
                int zOffset = -30;
                // Every hit starts a two-tick freeze, which begins shaking the enemy on the next
                // update.
                freezeTimer = 2;
                takeDamage(damage);

                // Both base states run updateJump, so the choice only decides which animation
                // frames the knockback uses.
                int baseState = heavy != 0 ? 21 : 4;

                switch (hitAction) {
                    case 0:
                        // Reaction 0 is a light hit: a living enemy staggers in state 3 for 10
                        // ticks, while a killed one is knocked into the air instead.
                        if (health <= 0) {
                            setState(baseState);
                            setGravity(1);
                            setVelocity(2, jumpVelocity(getGravity(), 5), 0);
                            this.idleOnAnimEnd = false;
                        } else {
                            setState(3);
                            stateTimer = 10;
                            idleOnAnimEnd = false;
                        }
                        // If the enemy is already in the air, the stagger chosen above is replaced
                        // by a knockback with horizontal speed 10, so airborne enemies never
                        // stagger.
                        if (posY < 0) {
                            setState(baseState);
                            setGravity(2);
                            setVelocity(10, jumpVelocity(getGravity(), 5), 0);
                            this.idleOnAnimEnd = false;
                        }
                        break;
                    case 1:
                        setState(baseState);
                        setGravity(2);
                        setVelocity(3, jumpVelocity(getGravity(), 10), 0);
                        this.idleOnAnimEnd = false;
                        break;
                    case 2:
                        setState(baseState);
                        setGravity(2);
                        setVelocity(1, jumpVelocity(getGravity(), 40), 0);
                        this.idleOnAnimEnd = false;
                        break;
                    // The random facing only goes to the hit effect, not to the enemy; either way
                    // it is knocked back.
                    case 3: // random facing
                        setState(baseState);
                        newFacing = 0;
                        if (GraphicsUtil.randomInt(100) < 50) {
                            newFacing = 1;
                        }
                        zOffset = -25;
                        // An airborne enemy gets a low-gravity lift of height 20 at speed 1, while
                        // one on the ground is pushed fast and low with speed 10 and height 5.
                        if (posY < 0) {
                            setGravity(1);
                            setVelocity(1, jumpVelocity(getGravity(), 20), 0);
                        } else {
                            setGravity(2);
                            setVelocity(10, jumpVelocity(getGravity(), 5), 0);
                        }
                        this.idleOnAnimEnd = false;
                        break;
                    // Reaction 4 keeps hitInfo[5] at 4 only in its on-screen half, where the enemy
                    // flies at speed 50 with effect type 2 and updateJump bounces it off the
                    // camera edges; no new gravity is set there, so the current gravity stays in
                    // use.
                    case 4: {
                        if (GraphicsUtil.randomInt(100) < 50) {
                            if (isOnScreen()) {
                                effectType = 2;
                                zOffset = -20;
                                setState(baseState);
                                setVelocity(50, 0, 0);
                                this.idleOnAnimEnd = false;
                            } else {
                                // Off screen the enemy gets no new state or velocity; the reaction
                                // is only downgraded to 1 so any later landing is a plain one.
                                hitInfo[5] = 1;
                            }
                        } else {
                            // The other half is a normal knockback, and setting hitInfo[5] to 1
                            // gives it a plain landing without edge bounces.
                            setState(baseState);
                            setGravity(2);
                            setVelocity(3, jumpVelocity(getGravity(), 10), 0);
                            hitInfo[5] = 1;
                            this.idleOnAnimEnd = false;
                        }   break;
                    }
                    // Reaction 5 keeps the existing gravity and leaves hitInfo[5] at 5, so
                    // updateJump shakes the screen when this enemy lands.
                    case 5:
                        setState(baseState);
                        setVelocity(15, 30, 0);
                        this.idleOnAnimEnd = false;
                        break;
                }
                // The effect is placed after the reaction, so reaction 4 can still change the
                // effect type and reaction 3 the effect's facing and depth offset.
                effect.setEffect(effectType, posX, posY, posZ, newFacing, zOffset);
                // Clearing the struck flag stops the same hit from being applied again on the next
                // tick.
                setStruck(false);
            }

            // --- Stun countdown ---
            if (invulnTimer > 0) {
                // The countdown runs every unfrozen tick, also while the enemy is in state 5,
                // whose update sets the timer back to full each tick.
                invulnTimer--;
                if (invulnTimer <= 0) {
                    invulnTimer = 0;
                }
            }

            // --- State-specific logic ---
            switch (state) {
                // The AI runs only in state 0, so it chooses once each time an action ends; the
                // player's position is read once for all branches.
                case 0: { // AI pattern of this enemy type
                    int playerX = GameCanvas.player.posX;
                    int playerZ = GameCanvas.player.posZ;
                    switch (aiPattern[type]) {
                        // Pattern 0: a roll of 50 or more (half the ticks) starts a walk of one
                        // animation, 40 to 49 tries a close attack, and lower rolls do nothing
                        // this tick.
                        case 0:
                            if (isNearView(-20)) {
                                int actionRoll = GraphicsUtil.randomInt(100);
                                // In the walk, a turn roll of 20 or more (80 %) faces the player,
                                // 10 to 19 faces away, and below 10 faces away with the flag
                                // false.
                                if (actionRoll >= 50) {
                                    setState(1);
                                    int turnRoll = GraphicsUtil.randomInt(100);
                                    if (turnRoll >= 20) {
                                        if (posX < playerX) setDirection(1, true);
                                        else setDirection(0, true);
                                    } else if (turnRoll >= 10) {
                                        if (posX < playerX) setDirection(0, true);
                                        else setDirection(1, true);
                                    } else if (posX < playerX) {
                                        setDirection(0, false);
                                    } else {
                                        setDirection(1, false);
                                    }
                                    // Half of the walks move horizontally at speed 3; the rest
                                    // step 2 in depth toward the player's depth, with equal depth
                                    // counting as above.
                                    int moveRoll = GraphicsUtil.randomInt(100);
                                    if (moveRoll < 50) {
                                        setVelocity(3, 0, 0);
                                    } else if (posZ >= playerZ) {
                                        setVelocity(0, 0, -2);
                                    } else {
                                        setVelocity(0, 0, 2);
                                    }
                                } else if (actionRoll >= 40
                                        && Math.abs(posX - playerX) <= 60
                                        && Math.abs(posZ - playerZ) <= 15) {
                                    // The close attack needs the player within 60 in X and 15 in
                                    // depth; the attack state is picked at random from this type's
                                    // attackStates row.
                                    if (posX < playerX) setDirection(1, true);
                                    else setDirection(0, true);
                                    setState(attackStates[type][GraphicsUtil.randomInt(attackStates[type].length)]);
                                }
                            } else {
                                // Outside the shrunk view the AI skips its rolls and charges at
                                // the player, which pulls off-screen enemies back into play.
                                chargeAt(playerX, playerZ);
                            }
                            break;
                        // Pattern 1 walks on 50 % of ticks but faces the player on only 20 % of
                        // walks, 40 % facing away and 40 % facing away with the flag false.
                        case 1:
                            if (isNearView(-20)) {
                                int actionRoll = GraphicsUtil.randomInt(100);
                                if (actionRoll >= 50) {
                                    setState(1);
                                    int turnRoll = GraphicsUtil.randomInt(100);
                                    if (turnRoll >= 80) {
                                        if (posX < playerX) setDirection(1, true);
                                        else setDirection(0, true);
                                    } else if (turnRoll >= 40) {
                                        if (posX < playerX) setDirection(0, true);
                                        else setDirection(1, true);
                                    } else if (posX < playerX) {
                                        setDirection(0, false);
                                    } else {
                                        setDirection(1, false);
                                    }
                                    int moveRoll = GraphicsUtil.randomInt(100);
                                    // Walks are 60 % horizontal at speed 4, otherwise depth steps
                                    // of 3 toward the player's depth.
                                    if (moveRoll < 60) {
                                        setVelocity(4, 0, 0);
                                    } else if (posZ >= playerZ) {
                                        setVelocity(0, 0, -3);
                                    } else {
                                        setVelocity(0, 0, 3);
                                    }
                                } else if (actionRoll >= 30
                                        && Math.abs(posZ - playerZ) <= 15
                                        && Math.abs(posX - playerX) >= 60) {
                                    if (posX < playerX) setDirection(1, true);
                                    else setDirection(0, true);
                                    // A roll of 30 to 49 with the player aligned in depth and at
                                    // least 60 away starts a dash; example: a gap of 100 gives a
                                    // dashDistance of 140, which at speed 7 lasts 20 moving ticks
                                    // and overshoots the player by 40.
                                    setVelocity(7, 0, 0);
                                    dashDistance = Math.abs(posX - playerX) + 40;
                                    this.idleOnAnimEnd = false;
                                    setState(attackStates[type][GraphicsUtil.randomInt(attackStates[type].length)]);
                                }
                            } else {
                                chargeAt(playerX, playerZ);
                            }
                            break;
                        // Pattern 2 walks only on rolls of 70 or more (30 %), faces the player on
                        // 30 of each 100 turn rolls, and moves horizontally on 70 % of walks.
                        case 2:
                            if (isNearView(-20)) {
                                int actionRoll = GraphicsUtil.randomInt(100);
                                if (actionRoll >= 70) {
                                    setState(1);
                                    int turnRoll = GraphicsUtil.randomInt(100);
                                    if (turnRoll >= 70) {
                                        if (posX < playerX) setDirection(1, true);
                                        else setDirection(0, true);
                                    } else if (turnRoll >= 50) {
                                        if (posX < playerX) setDirection(0, true);
                                        else setDirection(1, true);
                                    } else if (posX < playerX) {
                                        setDirection(0, false);
                                    } else {
                                        setDirection(1, false);
                                    }
                                    int moveRoll = GraphicsUtil.randomInt(100);
                                    if (moveRoll < 70) {
                                        setVelocity(4, 0, 0);
                                    } else if (posZ >= playerZ) {
                                        setVelocity(0, 0, -3);
                                    } else {
                                        setVelocity(0, 0, 3);
                                    }
                                } else if (actionRoll >= 50
                                        && Math.abs(posZ - playerZ) <= 15
                                        && Math.abs(posX - playerX) >= 60) {
                                    if (posX < playerX) setDirection(1, true);
                                    else setDirection(0, true);
                                    // A roll of 50 to 69 with the player aligned in depth and at
                                    // least 60 away picks a random attack state, without the dash
                                    // set-up of pattern 1.
                                    setState(attackStates[type][GraphicsUtil.randomInt(attackStates[type].length)]);
                                }
                            } else {
                                chargeAt(playerX, playerZ);
                            }
                            break;
                        // Patterns 3 to 5 can run multi-step attack sequences; while one is
                        // unfinished, each AI tick in state 0 runs its next step instead of
                        // rolling.
                        case 3: {
                            if (!attackSeqDone) {
                                attack(attackSeqMode); // attack sequence still running
                            } else if (isNearView(-20)) {
                                int actionRoll = GraphicsUtil.randomInt(100);
                                // Roll split: 50 to 99 walk, 47 to 49 start a sequence, 25 to 46
                                // state 6, 15 to 24 state 7, 10 to 14 dash, 0 to 9 state 8; every
                                // attack also checks its own distance rule and does nothing if it
                                // fails.
                                if (actionRoll >= 50) {
                                    setState(1);
                                    int turnRoll = GraphicsUtil.randomInt(100);
                                    if (turnRoll >= 20) {
                                        if (posX < playerX) setDirection(1, true);
                                        else setDirection(0, true);
                                    } else if (turnRoll >= 10) {
                                        if (posX < playerX) setDirection(0, true);
                                        else setDirection(1, true);
                                    } else if (posX < playerX) {
                                        setDirection(0, false);
                                    } else {
                                        setDirection(1, false);
                                    }
                                    int moveRoll = GraphicsUtil.randomInt(100);
                                    // Only 20 % of walks are horizontal at speed 4, so these
                                    // enemies mostly shift in depth by 3 toward the player's
                                    // depth.
                                    if (moveRoll < 20) {
                                        setVelocity(4, 0, 0);
                                    } else if (posZ >= playerZ) {
                                        setVelocity(0, 0, -3);
                                    } else {
                                        setVelocity(0, 0, 3);
                                    }
                                } else if (actionRoll >= 47) { // start an attack sequence
                                    // The sequence set comes from attackSetOf[type];
                                    // attackSetModes and attackSetLengths are parallel rows, so
                                    // one random index picks both the mode and its step count.
                                    int pick = GraphicsUtil.randomInt(attackSetModes[attackSetOf[type]].length);
                                    attackSeqMode = attackSetModes[attackSetOf[type]][pick];
                                    attackSeqLeft = attackSetLengths[attackSetOf[type]][pick];
                                    attackSeqStep = 0;
                                    attackSeqDone = false;
                                } else if (actionRoll >= 25) {
                                    if (Math.abs(posX - playerX) <= 60
                                            && Math.abs(posZ - playerZ) <= 15) {
                                        if (posX < playerX) setDirection(1, true);
                                        else setDirection(0, true);
                                        // States 6 and 7 are close attacks, needing the player
                                        // within 60 in X and 15 in depth after the enemy turns to
                                        // face them.
                                        setState(6);
                                    }
                                } else if (actionRoll >= 15) {
                                    if (Math.abs(posX - playerX) <= 60
                                            && Math.abs(posZ - playerZ) <= 15) {
                                        if (posX < playerX) setDirection(1, true);
                                        else setDirection(0, true);
                                        setState(7);
                                    }
                                } else if (actionRoll >= 10) {
                                    if (Math.abs(posX - playerX) >= 60
                                            && Math.abs(posZ - playerZ) <= 15) {
                                        if (posX < playerX) setDirection(1, true);
                                        else setDirection(0, true);
                                        // Same dash set-up as pattern 1: speed 7 and a distance of
                                        // the current X gap plus 40, spent in state 9.
                                        setVelocity(7, 0, 0);
                                        dashDistance = Math.abs(posX - playerX) + 40;
                                        this.idleOnAnimEnd = false;
                                        setState(9);
                                    }
                                } else if (Math.abs(posX - playerX) >= 60
                                        && Math.abs(posZ - playerZ) <= 15) {
                                    if (posX < playerX) setDirection(1, true);
                                    else setDirection(0, true);
                                    // State 8 is the projectile attack, used only when the player
                                    // is at least 60 away in X and aligned within 15 in depth.
                                    setState(8);
                                }
                            } else {
                                chargeAt(playerX, playerZ);
                            }   break;
                        }
                        // Pattern 4 repeats pattern 3 branch for branch, with the same rolls and
                        // distances.
                        case 4: {
                            if (!attackSeqDone) {
                                attack(attackSeqMode); // attack sequence still running
                            } else if (isNearView(-20)) {
                                int actionRoll = GraphicsUtil.randomInt(100);
                                if (actionRoll >= 50) {
                                    setState(1);
                                    int turnRoll = GraphicsUtil.randomInt(100);
                                    if (turnRoll >= 20) {
                                        if (posX < playerX) setDirection(1, true);
                                        else setDirection(0, true);
                                    } else if (turnRoll >= 10) {
                                        if (posX < playerX) setDirection(0, true);
                                        else setDirection(1, true);
                                    } else if (posX < playerX) {
                                        setDirection(0, false);
                                    } else {
                                        setDirection(1, false);
                                    }
                                    int moveRoll = GraphicsUtil.randomInt(100);
                                    if (moveRoll < 20) {
                                        setVelocity(4, 0, 0);
                                    } else if (posZ >= playerZ) {
                                        setVelocity(0, 0, -3);
                                    } else {
                                        setVelocity(0, 0, 3);
                                    }
                                } else if (actionRoll >= 47) { // start an attack sequence
                                    int pick = GraphicsUtil.randomInt(attackSetModes[attackSetOf[type]].length);
                                    attackSeqMode = attackSetModes[attackSetOf[type]][pick];
                                    attackSeqLeft = attackSetLengths[attackSetOf[type]][pick];
                                    attackSeqStep = 0;
                                    attackSeqDone = false;
                                } else if (actionRoll >= 25) {
                                    if (Math.abs(posX - playerX) <= 60
                                            && Math.abs(posZ - playerZ) <= 15) {
                                        if (posX < playerX) setDirection(1, true);
                                        else setDirection(0, true);
                                        setState(6);
                                    }
                                } else if (actionRoll >= 15) {
                                    if (Math.abs(posX - playerX) <= 60
                                            && Math.abs(posZ - playerZ) <= 15) {
                                        if (posX < playerX) setDirection(1, true);
                                        else setDirection(0, true);
                                        setState(7);
                                    }
                                } else if (actionRoll >= 10) {
                                    if (Math.abs(posX - playerX) >= 60
                                            && Math.abs(posZ - playerZ) <= 15) {
                                        if (posX < playerX) setDirection(1, true);
                                        else setDirection(0, true);
                                        setVelocity(7, 0, 0);
                                        dashDistance = Math.abs(posX - playerX) + 40;
                                        this.idleOnAnimEnd = false;
                                        setState(9);
                                    }
                                } else if (Math.abs(posX - playerX) >= 60
                                        && Math.abs(posZ - playerZ) <= 15) {
                                    if (posX < playerX) setDirection(1, true);
                                    else setDirection(0, true);
                                    setState(8);
                                }
                            } else {
                                chargeAt(playerX, playerZ);
                            }   break;
                        }
                        // Pattern 5 matches pattern 3 except for the lowest rolls, where it uses
                        // the burst attack instead of a single projectile.
                        case 5: {
                            if (!attackSeqDone) {
                                attack(attackSeqMode); // attack sequence still running
                            } else if (isNearView(-20)) {
                                int actionRoll = GraphicsUtil.randomInt(100);
                                if (actionRoll >= 50) {
                                    setState(1);
                                    int turnRoll = GraphicsUtil.randomInt(100);
                                    if (turnRoll >= 20) {
                                        if (posX < playerX) setDirection(1, true);
                                        else setDirection(0, true);
                                    } else if (turnRoll >= 10) {
                                        if (posX < playerX) setDirection(0, true);
                                        else setDirection(1, true);
                                    } else if (posX < playerX) {
                                        setDirection(0, false);
                                    } else {
                                        setDirection(1, false);
                                    }
                                    int moveRoll = GraphicsUtil.randomInt(100);
                                    if (moveRoll < 20) {
                                        setVelocity(4, 0, 0);
                                    } else if (posZ >= playerZ) {
                                        setVelocity(0, 0, -3);
                                    } else {
                                        setVelocity(0, 0, 3);
                                    }
                                } else if (actionRoll >= 47) { // start an attack sequence
                                    int pick = GraphicsUtil.randomInt(attackSetModes[attackSetOf[type]].length);
                                    attackSeqMode = attackSetModes[attackSetOf[type]][pick];
                                    attackSeqLeft = attackSetLengths[attackSetOf[type]][pick];
                                    attackSeqStep = 0;
                                    attackSeqDone = false;
                                } else if (actionRoll >= 25) {
                                    if (Math.abs(posX - playerX) <= 60
                                            && Math.abs(posZ - playerZ) <= 15) {
                                        if (posX < playerX) setDirection(1, true);
                                        else setDirection(0, true);
                                        setState(6);
                                    }
                                } else if (actionRoll >= 15) {
                                    if (Math.abs(posX - playerX) <= 60
                                            && Math.abs(posZ - playerZ) <= 15) {
                                        if (posX < playerX) setDirection(1, true);
                                        else setDirection(0, true);
                                        setState(7);
                                    }
                                } else if (actionRoll >= 10) {
                                    if (Math.abs(posX - playerX) >= 60
                                            && Math.abs(posZ - playerZ) <= 15) {
                                        if (posX < playerX) setDirection(1, true);
                                        else setDirection(0, true);
                                        setVelocity(7, 0, 0);
                                        dashDistance = Math.abs(posX - playerX) + 40;
                                        this.idleOnAnimEnd = false;
                                        setState(9);
                                    }
                                } else if (Math.abs(posX - playerX) <= 60) {
                                    if (posX < playerX) setDirection(1, true);
                                    else setDirection(0, true);
                                    // The burst attack in state 14 only needs the player within 60
                                    // in X, with no depth check, because its pattern spreads
                                    // bullets over several offsets.
                                    setState(14);
                                }
                            } else {
                                chargeAt(playerX, playerZ);
                            }   break;
                        }
                        // Types whose aiPattern is not 0 to 5 stay idle in state 0 and never act.
                        default:
                            break;
                    }
                    break;
                }

                // Walking moves by the velocity the AI set; it ends when paint sees the animation
                // end, as entering state 0 earlier left idleOnAnimEnd true.
                case 1:
                    applyVelocity();
                    break;

                // The stagger counts stateTimer down and only then lets paint return to idle;
                // until it reaches zero, idleOnAnimEnd stays false.
                case 3: {
                    if (isBossType()) {
                        // For boss types the timer is divided by 5 every tick while sliding at
                        // speed 7; from 10 it goes 10/5-1 = 1, then 1/5-1 = -1, so a boss recovers
                        // after 2 ticks instead of 10.
                        stateTimer /= 5;
                        setVelocity(7, 0, 0);
                        applyVelocity();
                    }
                    stateTimer--;
                    if (stateTimer <= 0) {
                        stateTimer = 0;
                        this.idleOnAnimEnd = true;
                    }
                    break;
                }

                // State 4 is the ordinary airborne knockback; its landing is handled inside
                // updateJump.
                case 4:
                    updateJump();
                    break;

                case 5:
                    // The one-unit drop pushes posY to 1 or more each tick, so the block below
                    // runs every tick of state 5 and posY is put back to 0 at its end.
                    this.posY += 1;
                    if (posY >= 0) {
                        if (health <= 0) {
                            // blink, then switch to state 2
                            blinkTimer--;
                            // Shown on odd blinkTimer values and hidden on even ones, so the body
                            // flickers every tick until the timer runs out and death handling in
                            // state 2 takes over.
                            setShown(true);
                            if (blinkTimer % 2 == 0) {
                                setShown(false);
                            }
                            if (blinkTimer <= 0) {
                                blinkTimer = 0;
                                setState(2);
                            }
                        } else {
                            // A surviving enemy gets a full stun timer on every tick it lies here,
                            // so the countdown only starts once it has left state 5, and it rises
                            // into idle when the animation ends.
                            invulnTimer = invulnDuration;
                            this.idleOnAnimEnd = true;
                        }
                        posY = 0;
                    }
                    break;

                case 8: // spawn a projectile when the animation ends
                    // The projectile is launched when the animation reaches its last frame; the
                    // bulletKind of the type picks kind 1, 2 or 3 with their own speeds, and any
                    // other value launches nothing.
                    if (frameIndex >= frameData.length - 1) {
                        // Each kind needs a free slot in GameCanvas.projectiles; when none is free
                        // the shot is dropped and the attack just ends.
                        switch (bulletKind[type]) {
                            case 1: {
                                int idx = GameCanvas.findFreeSlot(GameCanvas.projectiles);
                                if (idx >= 0) {
                                    GameCanvas.projectiles[idx].launch(
                                            idx,
                                            1,
                                            0,
                                            posX, posY, posZ,
                                            5, 0, 0, facing, 1);
                                }
                                System.out.println("wave bullet=" + idx);
                                break;
                            }
                            case 2: {
                                int idx = GameCanvas.findFreeSlot(GameCanvas.projectiles);
                                if (idx >= 0) {
                                    GameCanvas.projectiles[idx].launch(
                                            idx,
                                            2,
                                            0,
                                            posX, posY, posZ,
                                            13, 0, 0, facing, 1);
                                }
                                System.out.println("arrow bullet");
                                break;
                            }
                            case 3: {
                                int idx = GameCanvas.findFreeSlot(GameCanvas.projectiles);
                                if (idx >= 0) {
                                    GameCanvas.projectiles[idx].launch(
                                            idx,
                                            3,
                                            0,
                                            posX, posY, posZ,
                                            4, 2, 0, facing, 1);
                                }
                                System.out.println("fire bullet");
                                break;
                            }
                        }
                    }
                    break;

                // The dash only moves once the wind-up animation has reached its last frame, then
                // subtracts the horizontal speed from dashDistance each tick.
                case 9: // dash
                    if (frameIndex >= frameData.length - 1) {
                        applyVelocity();
                        // Math.abs keeps the count falling whichever way the enemy moves; at 0 or
                        // below, setting idleOnAnimEnd lets paint end the dash when the animation
                        // ends.
                        dashDistance -= Math.abs(velX);
                        if (dashDistance <= 0) {
                            dashDistance = 0;
                            this.idleOnAnimEnd = true;
                        }
                    }
                    break;

                // The leap used by attack sequences moves first and then adds gravity to the
                // vertical speed, so each tick moves with the speed from the end of the previous
                // tick.
                case 12: {
                    applyVelocity();
                    // Landing resets posY and velY and goes straight to idle, so the next sequence
                    // step runs on the next AI tick.
                    setVelocity(velX, velY + getGravity(), velZ);
                    if (posY >= 0) {
                        posY = 0;
                        velY = 0;
                        setState(0);
                        this.idleOnAnimEnd = true;
                    }
                    break;
                }

                case 14:
                    fireRadialBullets();
                    break;

                // Same fall as state 12, but landing enters state 26 instead of idle.
                case 20: {
                    applyVelocity();
                    setVelocity(velX, velY + getGravity(), velZ);
                    if (posY >= 0) {
                        posY = 0;
                        velY = 0;
                        setState(26);
                        this.idleOnAnimEnd = true;
                    }
                    break;
                }

                // State 21 is the heavy-hit variant of the knockback and shares updateJump with
                // state 4.
                case 21:
                    updateJump();
                    break;

                default:
                    break;
            }
        }
        // The effect follows the enemy even during freeze ticks, since this line runs whether or
        // not the tick was handled.
        effect.setPosition(posX, posY, posZ);
    }

    // =========================================================================
    // Rendering
    // =========================================================================

    /**
     * Draws the enemy, lets {@link #effect} draw, and advances the animation.
     * Returns to state 0 once the animation has ended and {@link #idleOnAnimEnd} is set.
     */
    public final void paint(Graphics g) {
        // Drawing is skipped off screen or while hidden, which is how the blink in state 5
        // flickers, but the effect and the animation still update.
        if (isOnScreen() && isShown()) {
            if (isBossType()) {
                // Boss types cast a shadow of size 60, all other types 20.
                drawShadow(g, 60);
            } else {
                drawShadow(g, 20);
            }
            drawSprite(g);
        }

        effect.render(g);

        // The animation advances after drawing, so the frame shown this tick is the one update
        // worked with.
        advanceFrame();

        // The return to idle waits for the freeze to end, so a hit landing on the last frame of an
        // action still plays its shake first.
        if (freezeTimer <= 0 && isAnimationEnd() && idleOnAnimEnd) {
            setState(0);
        }
    }

    // =========================================================================
    // AI helpers
    // =========================================================================

    /**
     * Runs toward the player: moves in depth when close in depth
     * (never past {@link GameCanvas#walkBottom}), otherwise horizontally.
     */
    private void chargeAt(int playerX, int playerZ) {
        // Charging always enters the walk state, so it lasts one walk animation before the AI
        // chooses again.
        setState(1);

        // Face the player
        if (posX < playerX) {
            setDirection(1, true);
        } else {
            setDirection(0, true);
        }

        // When the enemy is within 10 of the player's depth it moves in depth, otherwise
        // horizontally at speed 3.
        if (Math.abs(posZ - playerZ) < 10) {
            setVelocity(0, 0, 3);

            // Example: posZ 100 with walkBottom 102 gives 100 + 3 = 103, over the limit, so the
            // enemy steps by -3 instead.
            if (posZ + velZ > GameCanvas.walkBottom) {
                setVelocity(0, 0, -3);
            }
        } else {
            setVelocity(3, 0, 0);
        }
    }

    /**
     * Returns whether this enemy's body overlaps the camera view shrunk
     * by a fixed margin of 20.
     *
     * @param padding not used
     * @return {@code true} if the enemy overlaps the shrunk view
     */
    private boolean isNearView(int padding) {
        // Example with width 40: half width is 20 and cameraLeft - -20 is cameraLeft + 20, so the
        // first test passes only when posX is at least cameraLeft; vertical tests use posY + posZ
        // as the screen row with height as the reach.
        return posX + (width >> 1) >= cameraLeft - -20
                && posX - (width >> 1) <= cameraRight - 20
                && posY + posZ + height >= cameraTop - -20
                && posY + posZ - height <= cameraBottom - 20;
    }

    // =========================================================================
    // Attack sequences
    // =========================================================================

    /**
     * Executes one step of the current attack sequence. {@link #attackSeqLeft}
     * counts the remaining steps; when it runs out {@link #attackSeqDone} is set
     * and a new decision is made on a later AI tick.
     *
     * @param attackMode the sequence to run (0, 1 or 2)
     */
    private void attack(int attackMode) {
        // Each call runs one step and switches to a state whose animation or landing brings the
        // enemy back to idle, where the AI calls this again until attackSeqDone is set.
        int playerX = GameCanvas.player.posX;
        int playerZ = GameCanvas.player.posZ;

        switch (attackMode) {
            // Mode 0 alternates leaps and shots: step 0 leaps toward the player, odd steps fire
            // from state 8, and even steps after 0 use up one count and leap back.
            case 0: // alternating leaps
                if (attackSeqStep == 0) {
                    setState(12);
                    if (posX < playerX) {
                        setDirection(1, true);
                    } else {
                        setDirection(0, true);
                    }
                    setGravity(3);
                    int jh = jumpVelocity(getGravity(), 50);
                    idleOnAnimEnd = false;
                    setVelocity(0, jh, 8);
                } else if (attackSeqStep % 2 == 0) {
                    // Example with attackSeqLeft 2: leap, shot, count to 1 and leap back, shot,
                    // then count to 0, which ends the sequence here with no further action.
                    attackSeqLeft--;
                    if (attackSeqLeft <= 0) {
                        attackSeqLeft = 0;
                        attackSeqDone = true;
                        return;
                    }
                    setState(12);
                    setGravity(6);
                    int jh = jumpVelocity(getGravity(), 20);
                    idleOnAnimEnd = false;
                    setVelocity(0, jh, -3);
                } else {
                    // Odd steps fire without turning, so the shot follows the facing left by the
                    // preceding leap.
                    setState(8);
                }
                attackSeqStep++;
                break;

            // Mode 1 fires one projectile per step; the call that uses up the count still fires,
            // so a length of 3 gives three shots.
            case 1:
                attackSeqLeft--;
                if (attackSeqLeft <= 0) {
                    attackSeqLeft = 0;
                    attackSeqDone = true;
                }
                setState(8);
                // Only the first shot turns toward the player; later shots keep that facing even
                // if the player moves behind the enemy.
                if (attackSeqStep == 0) {
                    if (posX < playerX) {
                        setDirection(1, true);
                    } else {
                        setDirection(0, true);
                    }
                }
                attackSeqStep++;
                break;

            // The leap uses the same take-off as mode 0, but its horizontal speed is worked out so
            // the jump reaches the camera edge the enemy faces.
            case 2: { // leap toward the view edge the enemy faces
                setState(12);
                if (posX < playerX) {
                    setDirection(1, true);
                } else {
                    setDirection(0, true);
                }
                setGravity(3);
                int jh = jumpVelocity(getGravity(), 50);
                int xSpeed;
                // Distance to the faced edge divided by getJumpSteps, truncated; example: 120 to
                // cameraRight over 20 steps gives 6 per tick.
                if (facing == 1) {
                    xSpeed = (cameraRight - posX) / getJumpSteps();
                } else {
                    xSpeed = (posX - cameraLeft) / getJumpSteps();
                }
                int zDir;
                // The depth step of 2 points toward the player's depth; equal depths take the -2
                // branch.
                if (posZ < playerZ) zDir = 2;
                else if (posZ >= playerZ) zDir = -2;
                else zDir = 0;
                idleOnAnimEnd = false;
                setVelocity(xSpeed, jh, zDir);
                // Each leap uses one count, so a length of 2 makes two edge-to-edge leaps.
                attackSeqLeft--;
                if (attackSeqLeft <= 0) {
                    attackSeqLeft = 0;
                    attackSeqDone = true;
                }
                break;
            }
        }
    }

    /**
     * Airborne movement for states 4 and 21, then landing handling chosen by
     * {@code hitInfo[5]}: cases 0 to 3 land into state 5, case 4 also bounces
     * off the camera edges, case 5 shakes the screen on landing.
     */
    private void updateJump() {
        // Boss types ignore their stored gravity: they fall by 2 per tick while airborne, always
        // slide at speed 7 with no depth motion, and have their vertical speed zeroed on the
        // ground.
        if (isBossType()) {
            if (posY < 0) velY += 2;
            setVelocity(7, posY < 0 ? velY : 0, 0);
            applyVelocity();
        } else {
            // Other types move first and then add gravity only while airborne, keeping the
            // knockback's horizontal and depth speeds.
            applyVelocity();
            if (posY < 0) {
                velY += getGravity();
            }
            setVelocity(velX, velY, velZ);
        }
        // A dying elite is kept inside a 240-unit window starting at scrollX: it is placed back on
        // the edge it crossed and sent inward at speed 7.
        if (elite && getHealth() <= 0) {
            if (posX > GameCanvas.scrollX + 240) {
                setDirection(0, false);
                setVelocity(7, velY, velZ);
                posX = GameCanvas.scrollX + 240;
            } else if (posX < GameCanvas.scrollX) {
                setDirection(1, false);
                setVelocity(7, velY, velZ);
                posX = GameCanvas.scrollX;
            }
        }
        // The reaction stored in hitInfo[5] by the hit code picks the landing rule; values outside
        // 0 to 5 never land here.
        switch (hitInfo[5]) {
            case 0:
                if (posY >= 0) {
                    posY = 0;
                    setState(5); // land
                }
                break;
            case 1:
                if (posY >= 0) {
                    posY = 0;
                    setState(5); // land
                }
                break;
            case 2:
                if (posY >= 0) {
                    posY = 0;
                    setState(5); // land
                }
                break;
            case 3:
                if (posY >= 0) {
                    posY = 0;
                    setState(5);
                }
                break;
            case 4:
                // Crossing a camera edge puts the enemy back on the edge with a small hop toward
                // the view and changes the reaction to 1, so it bounces only once.
                if (posX > cameraRight) {
                    setGravity(1);
                    setDirection(0, false);
                    setVelocity(-2, jumpVelocity(getGravity(), 5), 0);
                    posX = cameraRight;
                    hitInfo[5] = 1;
                } else if (posX < cameraLeft) {
                    setGravity(1);
                    setDirection(1, false);
                    setVelocity(2, jumpVelocity(getGravity(), 5), 0);
                    posX = cameraLeft;
                    hitInfo[5] = 1;
                }
                if (posY >= 0) {
                    posY = 0;
                    setState(5);
                }
                break;
            case 5:
                // Reaction 5 shakes the screen as the enemy lands, then goes into state 5 like the
                // others.
                if (posY >= 0) {
                    posY = 0;
                    GameCanvas.startShake(2, 6);
                    setState(5);
                }
                break;
        }
    }

    /**
     * Spawns one projectile per offset triple of a randomly chosen
     * {@link Bullet#burstPatterns} pattern (state 14), once the animation ends.
     */
    private void fireRadialBullets() {
        // The burst fires when the animation reaches its last frame; one burstPatterns row is
        // chosen at random per burst.
        if (frameIndex >= frameData.length - 1) {
            // Pick a random bullet pattern
            int patternIdx = GraphicsUtil.randomInt(Bullet.burstPatterns.length);
            // Each row holds X, Y, Z offset triples, and any leftover entries are ignored;
            // example: a row of 9 values gives 3 bullets.
            for (int j = 0; j < Bullet.burstPatterns[patternIdx].length / 3; j++) {
                int offX = Bullet.burstPatterns[patternIdx][j * 3];
                int offY = Bullet.burstPatterns[patternIdx][j * 3 + 1];
                int offZ = Bullet.burstPatterns[patternIdx][j * 3 + 2];
                // Every bullet takes its own free slot, so when the array fills up the rest of the
                // pattern is skipped.
                int id = GameCanvas.findFreeSlot(GameCanvas.projectiles);
                if (id >= 0) {
                    System.out.println("ENEMYBULLET4   id:" + id);
                    GameCanvas.projectiles[id].launch(
                            id,
                            4,
                            0,
                            posX + offX,
                            posY + offY,
                            posZ + offZ,
                            0, 2, 0, facing, 1);
                }
            }
        }
    }

    /**
     * Returns whether this enemy type uses boss behaviour.
     *
     * @return {@code true} for types 3, 6, 9 and 12
     */
    private boolean isBossType() {
        // The same four type numbers select the larger shadow, the shortened stagger and the
        // fixed-speed knockback.
        return type == 3 || type == 6 || type == 9 || type == 12;
    }

    // =========================================================================
    // Can-be-hit check
    // =========================================================================

    /**
     * Returns whether this enemy can be hit by the player's attacks.
     *
     * @return {@code true} if the stun timer is zero, the state is not 5,
     *         and the enemy is not an {@link #elite} enemy in state 9
     */
    public final boolean isTargetable() {
        // An elite that is dashing in state 9 cannot be hit, while other enemies stay hittable
        // through their attacks.
        return invulnTimer == 0 && state != 5
                && (!elite || state != 9);
    }

    // =========================================================================
    // Static data loader
    // =========================================================================

    /**
     * Loads the offset table from {@code /res/data/enemyInfoSkip} and then
     * the entry {@code typeIndex} from {@code /res/data/enemyInfo}.
     *
     * @param typeIndex entry to load
     * @throws IOException if the resource cannot be read
     */
    public static void loadEnemyInfo(int typeIndex) throws IOException {
        // The offset table is read again on every call, so recordSize and enemyOffsets always
        // match the entry loaded last.
        DataInputStream in = new DataInputStream(
                Runtime.getRuntime().getClass().getResourceAsStream(
                        "/res/data/enemyInfoSkip"));
        // The header starts with the record size and an entry count, followed by one int offset
        // per entry.
        recordSize = in.readInt();
        enemyOffsets = new int[in.readInt()];
        for (int i = 0; i < enemyOffsets.length; i++) {
            enemyOffsets[i] = in.readInt();
        }
        in.close();
        // The entry index must be below the count just read, or the offset lookup fails.
        loadEnemyData(typeIndex);
    }

    /**
     * Reads enemy data entry at {@code enemyIndex} into {@link #enemyData}.
     *
     * @param enemyIndex which entry to load
     * @throws IOException if the resource cannot be read
     */
    private static void loadEnemyData(int enemyIndex) throws IOException {
        DataInputStream in = new DataInputStream(
                Runtime.getRuntime().getClass().getResourceAsStream(
                        "/res/data/enemyInfo"));
        // The offset is a byte position from the start of the file, skipped before the entry's own
        // length is read.
        in.skip(enemyOffsets[enemyIndex]);
        // Each entry is an int count of shorts followed by that many shorts; the previous
        // enemyData array is replaced, not reused.
        enemyData = new short[in.readInt()];
        for (int i = 0; i < enemyData.length; i++) {
            enemyData[i] = in.readShort();
        }
        in.close();
    }
}
