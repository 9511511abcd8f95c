/*
 * Runs the player character as a state machine on top of Actor. handleInput turns held and
 * consumed key bits into velocities and state changes. update handles incoming and landed hits,
 * counts down the timers and moves the hero for the current state. render draws the sprite, effect
 * and charge meter and, when an animation ends, enters the queued nextState or idle. The three
 * methods share the combo, dash and charge counters, so a key press in one state often only queues
 * the next state, which render applies later; setState is the single entry point that resets
 * per-state fields before its own setup.
 */
import javax.microedition.lcdui.Graphics;

public final class Hero extends Actor {
    /**
     * Ticks left in which holding an X direction key from idle starts a dash instead of a walk;
     * set to 5 by a tap while already facing that way and counted down in update.
     */
    private int dashWindow;
    /**
     * Consecutive idle ticks with the attack key held; reaching 10 enters the charge state 28, and
     * any tick without the key resets it to 0.
     */
    private int chargeTicks;
    /**
     * Charge meter width, grown by 4 per update in state 28 and capped at 30; releasing attack at
     * 30 fires state 29.
     */
    private int chargeBar;
    /**
     * Length of the current chain of landed hits; each landed hit refreshes comboWindow to 30
     * ticks, and the count drops to 0 when the window runs out.
     */
    int hitCombo;
    int comboWindow;
    /**
     * Highest hitCombo reached, raised whenever a landed hit takes the chain above it.
     */
    int maxHitCombo;
    private boolean rushing;
    /**
     * When this counts down to zero in update it reopens a 10-tick combo step window and clears
     * rushing.
     */
    private int recoverTimer;
    /**
     * Set when the opening strike (state 6) connects; while true, strikes two and three keep the
     * step window open.
     */
    private boolean comboLinked;
    /**
     * Which strike an attack press from idle plays: 0 starts state 6, and 1, 2 and 3 play states
     * 7, 8 and 9, but only while stepTimer is positive.
     */
    private int comboStep;
    /**
     * Ticks left to press attack for the next combo step; expiry in update resets comboStep and
     * comboLinked.
     */
    private int stepTimer;
    /**
     * Set in update when a strike connects and cleared by every setState, so state 6 links only if
     * its own strike landed.
     */
    private boolean pendingHit;
    boolean autoWalk;
    boolean attackLocked;
    private int idleTicks;
    /**
     * Parity counter for the hurt shake in state 3; it is decremented every tick and only whether
     * it is odd or even matters.
     */
    private int shakeCount;

    /**
     * Enters state i: clears frame index, freeze, shake and pendingHit, loads this state's frames
     * from Actor.stateTable, then runs per-state setup. Velocity, gravity and idleOnAnimEnd are
     * changed here only for idle, which is why the launching moves set them after calling this.
     */
    public final void setState(int i) {
        frameIndex = 0;
        state = i;
        setFrames(Actor.frameTable[type], Actor.stateTable[type][state]);
        freezeTimer = 0;
        shakeCount = 0;
        pendingHit = false;
        switch(state) {
            default:
            break;

            // With maxHealth 100 the tired frames are used below 25 health (100 >> 2); idle also
            // stops all motion and gravity.
            case 0:
                // low health uses the tired idle animation
                if(health < maxHealth >> 2)
                    setFrames(Actor.frameTable[type], Actor.stateTable[type][27]);
                stateTimer = 0;
                idleOnAnimEnd = true;
                setVelocity(0, 0, 0);
                setGravity(0);
            break;

            // The effect starts only when none is running, so re-entering 28 on each animation
            // loop while attack is held does not restart it.
            case 28:
                if(!effect.isActive())
                    effect.setEffect(4, posX, posY, posZ, facing, 0);
            break;

            // Stagger and both knockdown states drop any dash window, charge progress and combo
            // chain, and queue idle to follow.
            case 21:
            case 3:
            case 4:
                dashWindow = 0;
                chargeTicks = 0;
                chargeBar = 0;
                comboStep = 0;
                stepTimer = 0;
                comboLinked = false;
                setNextState(0);
            break;

            // Both special moves pay their energy cost on entry; handleInput only starts them when
            // health is above 25 or energy above 50.
            case 17:
                spendDander();
            break;

            case 18:
                spendDander();
            break;

            // Landing ends any combo and returns to idle when its animation finishes.
            case 26:
                comboStep = 0;
                setNextState(0);
            break;

            // Hides the hero and leaves respawning to GameCanvas.
            case 2:
                setShown(false);
                GameCanvas.respawnPlayer();
            break;
        }
    }

    /**
     * Places the hero at (x, y, z) facing direction 1 and enters startState. type is stored as 0,
     * so width and height come from Actor.bodySizes entries 0 and 1; health, energy, bonuses and
     * gold are written back through their setters from their getters.
     */
    public final void init(int slot, int type, int startState, int x, int y, int z, int param) {
        slotState = 0;
        this.type = 0;
        frameIndex = 0;
        setDirection(1, true);
        posX = x;
        posY = y;
        posZ = z;
        width = Actor.bodySizes[this.type << 1];
        height = Actor.bodySizes[(this.type << 1) + 1];
        setMaxHealth(getMaxHealth());
        setHealth(getHealth());
        setMaxEnergy(getMaxEnergy());
        setEnergy(getEnergy());
        System.out.println((new StringBuffer("maxBlood=")).append(getMaxHealth()).append(",blood=").append(getHealth()).append(",maxDander=").append(getMaxEnergy()).append(",dander=").append(getEnergy()).toString());
        setAttackBonus(getAttackBonus());
        setHealthBonus(getHealthBonus());
        setGold(getGold());
        setShown(true);
        // blinkTimer is counted down in state 5 after a fatal fall; invulnDuration is the
        // invulnerability granted after getting up alive.
        blinkTimer = 10;
        invulnDuration = 5;
        stateTimer = 0;
        idleOnAnimEnd = true;
        autoWalk = false;
        attackLocked = false;
        idleTicks = 0;
        // nextState is cleared before entering startState so that state's own setup, not a stale
        // queue, decides what follows.
        setNextState(0);
        setState(startState);
    }

    /**
     * Moves by the current velocity: Y always, X only where GameCanvas.canScroll allows it, and Z
     * only when the whole step stays inside the walk band, so a step that would leave the band is
     * dropped rather than clamped. Negative posY is above the floor at 0.
     */
    private void applyVelocity() {
        posY += velY;
        if(GameCanvas.canScroll(posX, velX))
            posX += velX;
        if(GameCanvas.inWalkBand(posZ + velZ))
            posZ += velZ;
    }

    /**
     * Reads keys only for the states listed; others ignore input. Key bits 1 and 2 move along Z, 4
     * and 8 along X, 16 is attack, 64 and 128 leap toward direction 0 and 1, and 256 and 512 start
     * the two special moves.
     */
    public final void handleInput() {
        switch(state) {
            // Direction keys are tested in priority order, so only the first held one moves the
            // hero; the charge and press checks below still run in the same tick.
            case 0:
                if(GameCanvas.isKeyHeld(1)) {
                    setVelocity(0, 0, -4);
                    setState(1);
                } else
                if(GameCanvas.isKeyHeld(2)) {
                    setVelocity(0, 0, 4);
                    setState(1);
                } else
                if(GameCanvas.isKeyHeld(4)) {
                    // A held X key while dashWindow is still open starts a dash (state 10) instead
                    // of a walk.
                    if(dashWindow > 0) {
                        setVelocity(6, 0, 0);
                        setState(10);
                    } else {
                        setVelocity(-4, 0, 0);
                        setState(1);
                    }
                    setDirection(0, true);
                } else
                if(GameCanvas.isKeyHeld(8)) {
                    if(dashWindow > 0) {
                        setVelocity(6, 0, 0);
                        setState(10);
                    } else {
                        setVelocity(4, 0, 0);
                        setState(1);
                    }
                    setDirection(1, true);
                }
                // holding the attack key long enough starts charging
                if(GameCanvas.isKeyHeld(16)) {
                    chargeTicks++;
                    if(chargeTicks >= 10) {
                        chargeTicks = 0;
                        setState(28);
                    }
                } else
                {
                    chargeTicks = 0;
                }
                if(GameCanvas.consumeKey(16)) {
                    // The press plays the step recorded by update; steps 1 to 3 need an open step
                    // window, and a press with the window closed is spent without attacking. Each
                    // branch returns, so no other key is read this tick.
                    switch(comboStep) {
                        case 0:
                            setState(6);
                            return;

                        case 1:
                            if(stepTimer > 0) {
                                stepTimer = 0;
                                setState(7);
                            }
                            return;

                        case 2:
                            if(stepTimer > 0) {
                                stepTimer = 0;
                                setState(8);
                            }
                            return;

                        case 3:
                            if(stepTimer > 0) {
                                stepTimer = 0;
                                setState(9);
                            }
                            return;
                    }
                } else
                if(GameCanvas.consumeKey(256)) {
                    // The test means health above 25 or energy above 50; for example health 40
                    // with energy 30 passes, and spendDander then leaves energy 0 and health 30.
                    if(health - 25 > 0 || getEnergy() - 50 > 0) {
                        comboStep = 0;
                        stepTimer = 0;
                        comboLinked = false;
                        setNextState(0);
                        setState(17);
                    }
                } else
                if(GameCanvas.consumeKey(512)) {
                    if(health - 25 > 0 || getEnergy() - 50 > 0) {
                        comboStep = 0;
                        stepTimer = 0;
                        comboLinked = false;
                        // This special flies under its own gravity and lands through state 26;
                        // idleOnAnimEnd is turned off after setState so the end of the animation
                        // does not cut the flight short.
                        setNextState(26);
                        setState(18);
                        idleOnAnimEnd = false;
                        setGravity(2);
                        setVelocity(0, jumpVelocity(getGravity(), 60), 0);
                    }
                } else
                if(GameCanvas.consumeKey(64)) {
                    // A leap under gravity 3 with upward speed from jumpVelocity(3, 50) and X
                    // speed 5; update lands it in state 26.
                    setState(12);
                    setDirection(0, true);
                    idleOnAnimEnd = false;
                    setGravity(3);
                    setVelocity(-5, jumpVelocity(getGravity(), 50), 0);
                } else
                if(GameCanvas.consumeKey(128)) {
                    setState(12);
                    setDirection(1, true);
                    idleOnAnimEnd = false;
                    setGravity(3);
                    setVelocity(5, jumpVelocity(getGravity(), 50), 0);
                } else
                if(GameCanvas.consumeKey(4)) {
                    // a second tap in the facing direction opens the dash window
                    if(facing == 1)
                        dashWindow = 0;
                    else
                        dashWindow = 5;
                } else
                if(GameCanvas.consumeKey(8))
                    if(facing == 0)
                        dashWindow = 0;
                    else
                        dashWindow = 5;
            break;

            // Holding attack keeps re-queuing state 28 so render loops the charge animation; on
            // release a full bar (30) fires state 29 and anything less returns to idle, both
            // clearing the bar.
            case 28:
                if(GameCanvas.isKeyHeld(16)) {
                    setNextState(28);
                } else {
                    setNextState(0);
                    if(chargeBar >= 30) {
                        chargeBar = 0;
                        setState(29);
                    } else {
                        chargeBar = 0;
                        setState(0);
                    }
                }
            break;

            // While walking, a held direction refreshes velocity each tick and releasing every
            // direction returns to idle; attack interrupts the walk with the combo opener.
            case 1:
                if(GameCanvas.isKeyHeld(1)) {
                    setVelocity(0, 0, -4);
                } else
                if(GameCanvas.isKeyHeld(2)) {
                    setVelocity(0, 0, 4);
                } else
                if(GameCanvas.isKeyHeld(4)) {
                    setVelocity(-4, 0, 0);
                    setDirection(0, true);
                } else
                if(GameCanvas.isKeyHeld(8)) {
                    setVelocity(4, 0, 0);
                    setDirection(1, true);
                } else
                {
                    setState(0);
                }
                if(GameCanvas.consumeKey(16))
                    setState(6);
                break;

            // Pressing attack during a strike only queues the next strike, which render enters
            // when this animation ends; stepTimer is non-zero here only once the strike has
            // connected.
            case 6:
                if(GameCanvas.consumeKey(16) && stepTimer > 0) {
                    stepTimer = 0;
                    setNextState(7);
                }
            break;

            case 7:
            case 14:
                if(GameCanvas.consumeKey(16) && stepTimer > 0) {
                    stepTimer = 0;
                    setNextState(8);
                }
            break;

            // The third strike can also cancel into either special move under the same
            // health-or-energy rule as idle.
            case 8:
            case 15:
                if(GameCanvas.consumeKey(16)) {
                    if(stepTimer > 0) {
                        stepTimer = 0;
                        setNextState(9);
                    }
                } else
                if(GameCanvas.consumeKey(256)) {
                    if(health - 25 > 0 || getEnergy() - 50 > 0) {
                        comboStep = 0;
                        stepTimer = 0;
                        comboLinked = false;
                        setNextState(0);
                        setState(17);
                    }
                } else
                if(GameCanvas.consumeKey(512) && (health - 25 > 0 || getEnergy() - 50 > 0)) {
                    comboStep = 0;
                    stepTimer = 0;
                    comboLinked = false;
                    setNextState(26);
                    setState(18);
                    idleOnAnimEnd = false;
                    setGravity(2);
                    setVelocity(0, jumpVelocity(getGravity(), 60), 0);
                }
            break;

            // Attacking mid-leap switches to the aerial strike, which keeps the leap's velocity
            // and gravity.
            case 12:
                if(GameCanvas.consumeKey(16))
                    setState(13);
            break;

            // Dashing: Z keys steer at speed 3 while keeping X speed, attack turns into the dash
            // strike (state 11), the leap keys use gravity 4 and X speed 7, and releasing every
            // key stops the dash.
            case 10:
                if(GameCanvas.isKeyHeld(1)) {
                    setVelocity(velX, 0, -3);
                    setNextState(10);
                } else
                if(GameCanvas.isKeyHeld(2)) {
                    setVelocity(velX, 0, 3);
                    setNextState(10);
                } else
                if(GameCanvas.consumeKey(16)) {
                    setVelocity(5, 0, 0);
                    setState(11);
                    setNextState(0);
                } else
                if(GameCanvas.consumeKey(64)) {
                    setState(12);
                    setNextState(0);
                    setDirection(0, true);
                    idleOnAnimEnd = false;
                    setGravity(4);
                    setVelocity(-7, jumpVelocity(getGravity(), 40), 0);
                } else
                if(GameCanvas.consumeKey(128)) {
                    setState(12);
                    setNextState(0);
                    setDirection(1, true);
                    idleOnAnimEnd = false;
                    setGravity(4);
                    setVelocity(7, jumpVelocity(getGravity(), 40), 0);
                } else
                if(GameCanvas.consumeKey(512)) {
                    if(health - 25 > 0 || getEnergy() - 50 > 0) {
                        comboStep = 0;
                        stepTimer = 0;
                        comboLinked = false;
                        setNextState(26);
                        setState(18);
                        idleOnAnimEnd = false;
                        setGravity(2);
                        setVelocity(4, jumpVelocity(getGravity(), 60), 0);
                    }
                } else
                if(GameCanvas.noKeysHeld()) {
                    setNextState(0);
                    setState(0);
                } else
                {
                    // Any other held key keeps the dash speed and stops Z drift.
                    setVelocity(velX, 0, 0);
                    setNextState(10);
                }
            break;
        }
    }

    /**
     * Steps in order: freeze check, incoming hit, landed hit, countdown timers, then per-state
     * motion.
     */
    public final void update() {
        // during the freeze after landing a blow only the effect position is updated
        boolean frozen;
        if(freezeTimer <= 0) {
            freezeTimer = 0;
            frozen = false;
        } else {
            freezeTimer--;
            // Stepping frameIndex back by one each frozen tick holds the current frame against
            // render's advance.
            frameIndex--;
            frozen = true;
        }
        if(!frozen) {
            if(isStruck()) {
                System.out.println("role be hitted");
                // hitInfo describes the incoming hit: index 0 is the attacker's X, 4 the damage, 5
                // the hit type that applyPhysics also reads, 6 the effect to play, and 7 chooses
                // knockdown state 21 when non-zero instead of 4.
                int attackerX = hitInfo[0];
                int damage = hitInfo[4];
                int hitType = hitInfo[5];
                int effectType = hitInfo[6];
                int heavy = hitInfo[7];
                // Facing is picked from which side the attacker stands on; an equal X keeps the
                // current facing.
                if(posX < attackerX)
                    setDirection(0, false);
                else
                if(posX > attackerX)
                    setDirection(1, false);
                effect.setEffect(effectType, posX, posY, posZ, facing, -30);
                shakeCount = 2;
                takeDamage(damage);
                System.out.println((new StringBuffer("blood:")).append(health).toString());
                int hurtState = heavy == 0 ? 4 : 21;
                switch(hitType) {
                    default:
                    break;

                    // Hit type 0 only staggers a living hero: state 3 for 5 ticks with
                    // idleOnAnimEnd off until the timer expires. A fatal hit, or any hit while
                    // airborne (posY < 0), knocks the hero down instead, the airborne case with X
                    // speed 10 and gravity 2.
                    case 0:
                        if(health <= 0) {
                            setState(hurtState);
                            setGravity(1);
                            setVelocity(2, jumpVelocity(getGravity(), 5), 0);
                            idleOnAnimEnd = false;
                        } else {
                            setState(3);
                            stateTimer = 5;
                            idleOnAnimEnd = false;
                        }
                        if(posY < 0) {
                            setState(hurtState);
                            setGravity(2);
                            setVelocity(10, jumpVelocity(getGravity(), 5), 0);
                            idleOnAnimEnd = false;
                        }
                    break;

                    // Hit type 1 always knocks down; other hit types deal damage and play the
                    // effect without changing state.
                    case 1:
                        setState(hurtState);
                        setGravity(1);
                        setVelocity(3, jumpVelocity(getGravity(), 5), 0);
                        idleOnAnimEnd = false;
                    break;
                }
                setStruck(false);
            }
            // One of the hero's strikes connected: specials flash the screen, the chain grows,
            // energy gains 5 up to its maximum, and the next two updates are frozen. For example
            // hitCombo 2 with comboWindow 12 becomes 3 with the window reset to 30.
            if(hasLandedHit()) {
                if(state == 17)
                    GameCanvas.startFlash(2);
                if(state == 18)
                    GameCanvas.startFlash(1);
                // A count of 0 starts the chain at 1; a non-zero count with a closed window does
                // not occur, because expiry below resets the count to 0.
                if(hitCombo == 0) {
                    hitCombo++;
                    comboWindow = 30;
                } else
                if(comboWindow > 0) {
                    hitCombo++;
                    comboWindow = 30;
                }
                if(hitCombo > maxHitCombo)
                    maxHitCombo = hitCombo;
                energy += 5;
                if(energy >= getMaxEnergy())
                    energy = getMaxEnergy();
                setLandedHit(false);
                pendingHit = true;
                freezeTimer = 2;
            }
            // Countdowns run only on unfrozen ticks and each clamps at zero; expiry of the step
            // window ends the combo, expiry of comboWindow ends the hit chain.
            if(stepTimer > 0) {
                stepTimer--;
                if(stepTimer <= 0) {
                    stepTimer = 0;
                    comboStep = 0;
                    comboLinked = false;
                }
            }
            if(dashWindow > 0) {
                dashWindow--;
                if(dashWindow <= 0)
                    dashWindow = 0;
            }
            if(comboWindow > 0) {
                comboWindow--;
                if(comboWindow <= 0) {
                    hitCombo = 0;
                    comboWindow = 0;
                }
            }
            if(invulnTimer > 0) {
                invulnTimer--;
                if(invulnTimer <= 0)
                    invulnTimer = 0;
            }
            if(recoverTimer > 0) {
                recoverTimer--;
                if(recoverTimer <= 0) {
                    recoverTimer = 0;
                    stepTimer = 10;
                    rushing = false;
                }
            }
            switch(state) {
                case 1:
                    applyVelocity();
                break;

                // The stagger lasts stateTimer ticks; once it reaches 0 render may return to idle
                // at the end of the animation.
                case 3:
                    stateTimer--;
                    if(stateTimer <= 0) {
                        stateTimer = 0;
                        idleOnAnimEnd = true;
                    }
                    // shake back and forth while hurt
                    int shake = 0;
                    // The offset alternates with shakeCount's parity each tick. setState(3) zeroes
                    // shakeCount, so it runs 0, -1, -2 and so on; Java's remainder keeps the sign,
                    // so -1 % 2 is -1, which still counts as odd here.
                    switch(facing) {
                        case 0:
                            if(shakeCount % 2 != 0)
                                shake = -1;
                            else
                                shake = 1;
                        break;

                        case 1:
                            if(shakeCount % 2 == 0)
                                shake = -1;
                            else
                                shake = 1;
                        break;
                    }
                    posX += shake;
                    shakeCount--;
                break;

                // Sinks one unit per tick to the floor. A living hero then gets invulnDuration
                // ticks of invulnerability and may return to idle; a dead one stays here blinking,
                // shown on odd blinkTimer values and hidden on even ones, and enters state 2 when
                // the timer reaches 0, after 10 ticks from init's value.
                case 5:
                    posY++;
                    if(posY >= 0) {
                        if(health <= 0) {
                            // blink before respawning
                            blinkTimer--;
                            setShown(true);
                            if(blinkTimer % 2 == 0)
                                setShown(false);
                            if(blinkTimer <= 0) {
                                blinkTimer = 0;
                                setState(2);
                            }
                        } else {
                            invulnTimer = invulnDuration;
                            idleOnAnimEnd = true;
                        }
                        posY = 0;
                    }
                break;

                // Ballistic step: move, add gravity to velY, and land in state 26 on reaching the
                // floor; states 13 and 26 use the same step.
                case 12:
                    applyVelocity();
                    setVelocity(velX, velY + getGravity(), velZ);
                    if(posY >= 0) {
                        posY = 0;
                        velY = 0;
                        setState(26);
                        idleOnAnimEnd = true;
                    }
                break;

                case 13:
                    applyVelocity();
                    setVelocity(velX, velY + getGravity(), velZ);
                    if(posY >= 0) {
                        posY = 0;
                        velY = 0;
                        setState(26);
                        idleOnAnimEnd = true;
                    }
                break;

                // A strike that connected during the opener links the combo and opens step 1 for
                // 10 ticks.
                case 6:
                    if(pendingHit) {
                        comboLinked = true;
                        comboStep = 1;
                        stepTimer = 10;
                        pendingHit = false;
                    }
                break;

                // While linked, each tick of strike two re-arms step 2 at 10 ticks, so the window
                // only starts running out after the strike ends; strike three does the same for
                // step 3.
                case 7:
                case 14:
                    if(comboLinked) {
                        comboStep = 2;
                        stepTimer = 10;
                    }
                break;

                case 8:
                case 15:
                    if(comboLinked) {
                        comboStep = 3;
                        stepTimer = 10;
                    }
                break;

                // The finisher ends the combo.
                case 9:
                case 16:
                    comboStep = 0;
                    stepTimer = 0;
                    comboLinked = false;
                break;

                // The special moves along X from the start but only begins its vertical motion at
                // animation frame 8, then lands into state 26.
                case 18:
                    if(GameCanvas.canScroll(posX, velX))
                        posX += velX;
                    if(frameIndex >= 8) {
                        posY += velY;
                        setVelocity(velX, velY + getGravity(), velZ);
                        if(posY >= 0) {
                            posY = 0;
                            velY = 0;
                            setState(26);
                            idleOnAnimEnd = true;
                        }
                    }
                break;

                case 10:
                    applyVelocity();
                break;

                case 11:
                    applyVelocity();
                break;

                // Knockdown flight is handled by applyPhysics using the type of the hit that
                // caused it.
                case 4:
                case 21:
                    applyPhysics();
                break;

                // Landing keeps any leftover velocity under gravity and pins posY to the floor;
                // render moves on to idle when the animation ends.
                case 26:
                    applyVelocity();
                    setVelocity(velX, velY + getGravity(), velZ);
                    if(posY >= 0) {
                        posY = 0;
                        velY = 0;
                    }
                break;

                // From 0, the bar reaches its cap after 8 updates: 28 after 7, then 32 clamped to
                // 30.
                case 28:
                    chargeBar += 4;
                    if(chargeBar >= 30)
                        chargeBar = 30;
                break;

                // The projectile is launched when the animation reaches its third-to-last frame; a
                // negative slot from GameCanvas.findFreeSlot means nothing is fired.
                case 29:
                    if(frameIndex == frameData.length - 3) {
                        int slot = GameCanvas.findFreeSlot(GameCanvas.projectiles);
                        if(slot >= 0)
                            GameCanvas.projectiles[slot].launch(slot, 0, 0, posX, posY, posZ, 1, 0, 0, facing, 0);
                    }
                break;
            }
        }
        // The effect follows the hero even on frozen ticks.
        effect.setPosition(posX, posY, posZ);
    }

    /**
     * Draws the hero and shadow only while shown, always draws the effect, then advances the
     * animation; state changes on animation end happen here, after drawing.
     */
    public final void render(Graphics graphics) {
        if(isShown()) {
            drawShadow(graphics, 20);
            drawSprite(graphics);
        }
        effect.render(graphics);
        advanceFrame();
        switch(state) {
            case 28:
                // charge meter, flashing red when full
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0xffff00);
                if(chargeBar >= 30 && GameCanvas.getFrameCount() % 3 == 0)
                    graphics.setColor(0xff0000);
                // The bar is chargeBar wide and 1 high, starting 15 left of the hero's screen X
                // and 10 above the top of the body; the clip is first reset to the full 240 by 320
                // area.
                graphics.fillRect((posX - GameCanvas.scrollX) - 15, (posZ + posY) - GameCanvas.scrollOffsetY - height - 10, chargeBar, 1);
            break;
        }
        // Only states with idleOnAnimEnd set change here: a queued nextState is entered and then
        // cleared so it plays once, otherwise the hero goes idle. Moves that turn the flag off,
        // such as leaps and knockdowns, end through update instead.
        if(isAnimationEnd() && idleOnAnimEnd)
            if(nextState != 0) {
                setState(nextState);
                setNextState(0);
            } else {
                setState(0);
            }
    }

    /**
     * Knockdown motion: move, add gravity only while airborne, then per hit type keep X within the
     * camera edges and enter the get-up state 5 on touching the floor. Hit types outside 0 to 4
     * get neither the clamp nor the landing switch.
     */
    private void applyPhysics() {
        applyVelocity();
        if(posY < 0)
            velY += getGravity();
        setVelocity(velX, velY, velZ);
        switch(hitInfo[5]) {
            case 0:
                if(posX > Actor.cameraRight)
                    posX = Actor.cameraRight;
                else
                if(posX < Actor.cameraLeft)
                    posX = Actor.cameraLeft;
                if(posY >= 0) {
                    posY = 0;
                    setState(5);
                }
            break;

            case 1:
                if(posX > Actor.cameraRight)
                    posX = Actor.cameraRight;
                else
                if(posX < Actor.cameraLeft)
                    posX = Actor.cameraLeft;
                if(posY >= 0) {
                    posY = 0;
                    setState(5);
                }
            break;

            case 2:
                if(posX > Actor.cameraRight)
                    posX = Actor.cameraRight;
                else
                if(posX < Actor.cameraLeft)
                    posX = Actor.cameraLeft;
                if(posY >= 0) {
                    posY = 0;
                    setState(5);
                }
            break;

            case 3:
                if(posX > Actor.cameraRight)
                    posX = Actor.cameraRight;
                else
                if(posX < Actor.cameraLeft)
                    posX = Actor.cameraLeft;
                if(posY >= 0) {
                    posY = 0;
                    setState(5);
                }
            break;

            case 4:
                // bounce off the screen edges
                if(posX > Actor.cameraRight) {
                    // Touching an edge turns the hero to face away from it and relaunches at X
                    // speed 6 with a hop from jumpVelocity(1, 5), pinning posX to the edge.
                    setGravity(1);
                    setDirection(0, false);
                    setVelocity(-6, jumpVelocity(getGravity(), 5), velZ);
                    posX = Actor.cameraRight;
                } else
                if(posX < Actor.cameraLeft) {
                    setGravity(1);
                    setDirection(1, false);
                    setVelocity(6, jumpVelocity(getGravity(), 5), velZ);
                    posX = Actor.cameraLeft;
                }
                if(posY >= 0) {
                    posY = 0;
                    setState(5);
                }
            break;
        }
    }

    /**
     * Charges 50 energy for a special move. When energy falls to zero or below, half the shortfall
     * comes out of health and energy is set to 0: with 30 energy health drops by 10, with exactly
     * 50 health is untouched, and with 80 energy 30 remains.
     */
    private void spendDander() {
        int i = getEnergy() - 50;
        setEnergy(i);
        if(i <= 0) {
            setHealth(getHealth() - (Math.abs(i) >> 1));
            setEnergy(0);
        }
    }

    /**
     * Hits can land only after invulnerability has run out and outside states 20, 2, 4, 21, 5, 17
     * and 18, which include respawning, both knockdowns, getting up and both special moves.
     */
    public final boolean isTargetable() {
        return invulnTimer == 0 && state != 20 && state != 2 && state != 4 && state != 21 && state != 5 && state != 17 && state != 18;
    }
}
