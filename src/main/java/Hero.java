import javax.microedition.lcdui.Graphics;

public final class Hero extends Actor {
    private int comboTimer;
    private int chargeTicks;
    private int chargeBar;
    int hitCombo;
    int comboWindow;
    int maxHitCombo;
    private boolean rushing;
    private int recoverTimer;
    private boolean comboLinked;
    private int comboStep;
    private int stepTimer;
    private boolean pendingHit;
    boolean jumpLocked;
    boolean attackLocked;
    private int idleTicks;

    public final void getHitBoxValue(int i) {
        stateTicks = 0;
        state = i;
        setAnimation(Actor.spriteSets[frameIndex], Actor.stateTable[frameIndex][state]);
        hitStun = 0;
        hopCount = 0;
        pendingHit = false;
        switch(state) {
            default:
            break;

            case 0:
                // low health uses the tired idle animation
                if(health < maxHealth >> 2)
                    setAnimation(Actor.spriteSets[frameIndex], Actor.stateTable[frameIndex][27]);
                stateTimer = 0;
                visible = true;
                setVelocity(0, 0, 0);
                setAttackTimer(0);
            break;

            case 28:
                if(!physics.isActive())
                    physics.spawn(4, posX, posY, depth, facing, 0);
            break;

            case 21:
            case 3:
            case 4:
                comboTimer = 0;
                chargeTicks = 0;
                chargeBar = 0;
                comboStep = 0;
                stepTimer = 0;
                comboLinked = false;
                setMoveSpeed(0);
            break;

            case 17:
                decayDander();
            break;

            case 18:
                decayDander();
            break;

            case 26:
                comboStep = 0;
                setMoveSpeed(0);
            break;

            case 2:
                setHidden(false);
                Game.respawnPlayer();
            break;
        }
    }

    public final void init(int slot, int type, int startState, int x, int y, int z, int param) {
        animTicks = 0;
        frameIndex = 0;
        stateTicks = 0;
        setDirection(1, true);
        posX = x;
        posY = y;
        depth = z;
        offsetX = Actor.spriteOffsets[frameIndex << 1];
        offsetY = Actor.spriteOffsets[(frameIndex << 1) + 1];
        setMaxHealth(getMaxHealth());
        setHealth(getHealth());
        setMaxEnergy(getMaxEnergy());
        setEnergy(getEnergy());
        System.out.println((new StringBuffer("maxBlood=")).append(getMaxHealth()).append(",blood=").append(getHealth()).append(",maxDander=").append(getMaxEnergy()).append(",dander=").append(getEnergy()).toString());
        setOffsetY(getOffsetY());
        setHurtTime(getHurtTime());
        setOriginX(getOriginX());
        setHidden(true);
        originY = 10;
        actionLockTime = 5;
        stateTimer = 0;
        visible = true;
        jumpLocked = false;
        attackLocked = false;
        idleTicks = 0;
        setMoveSpeed(0);
        getHitBoxValue(startState);
    }

    private void applyVelocity() {
        posY += velY;
        if(Game.canScroll(posX, velX))
            posX += velX;
        if(Game.inView(depth + velZ))
            depth += velZ;
    }

    public final void handleInput() {
        switch(state) {
            case 0:
                if(Game.isKeyHeld(1)) {
                    setVelocity(0, 0, -4);
                    getHitBoxValue(1);
                } else
                if(Game.isKeyHeld(2)) {
                    setVelocity(0, 0, 4);
                    getHitBoxValue(1);
                } else
                if(Game.isKeyHeld(4)) {
                    if(comboTimer > 0) {
                        setVelocity(6, 0, 0);
                        getHitBoxValue(10);
                    } else {
                        setVelocity(-4, 0, 0);
                        getHitBoxValue(1);
                    }
                    setDirection(0, true);
                } else
                if(Game.isKeyHeld(8)) {
                    if(comboTimer > 0) {
                        setVelocity(6, 0, 0);
                        getHitBoxValue(10);
                    } else {
                        setVelocity(4, 0, 0);
                        getHitBoxValue(1);
                    }
                    setDirection(1, true);
                }
                // holding the attack key long enough starts charging
                if(Game.isKeyHeld(16)) {
                    chargeTicks++;
                    if(chargeTicks >= 10) {
                        chargeTicks = 0;
                        getHitBoxValue(28);
                    }
                } else
                {
                    chargeTicks = 0;
                }
                if(Game.consumeKey(16)) {
                    switch(comboStep) {
                        case 0:
                            getHitBoxValue(6);
                            return;

                        case 1:
                            if(stepTimer > 0) {
                                stepTimer = 0;
                                getHitBoxValue(7);
                            }
                            return;

                        case 2:
                            if(stepTimer > 0) {
                                stepTimer = 0;
                                getHitBoxValue(8);
                            }
                            return;

                        case 3:
                            if(stepTimer > 0) {
                                stepTimer = 0;
                                getHitBoxValue(9);
                            }
                            return;
                    }
                } else
                if(Game.consumeKey(256)) {
                    if(health - 25 > 0 || getEnergy() - 50 > 0) {
                        comboStep = 0;
                        stepTimer = 0;
                        comboLinked = false;
                        setMoveSpeed(0);
                        getHitBoxValue(17);
                    }
                } else
                if(Game.consumeKey(512)) {
                    if(health - 25 > 0 || getEnergy() - 50 > 0) {
                        comboStep = 0;
                        stepTimer = 0;
                        comboLinked = false;
                        setMoveSpeed(26);
                        getHitBoxValue(18);
                        visible = false;
                        setAttackTimer(2);
                        setVelocity(0, computeJumpHeight(getAttackTimer(), 60), 0);
                    }
                } else
                if(Game.consumeKey(64)) {
                    getHitBoxValue(12);
                    setDirection(0, true);
                    visible = false;
                    setAttackTimer(3);
                    setVelocity(-5, computeJumpHeight(getAttackTimer(), 50), 0);
                } else
                if(Game.consumeKey(128)) {
                    getHitBoxValue(12);
                    setDirection(1, true);
                    visible = false;
                    setAttackTimer(3);
                    setVelocity(5, computeJumpHeight(getAttackTimer(), 50), 0);
                } else
                if(Game.consumeKey(4)) {
                    // a second tap in the facing direction opens the dash window
                    if(facing == 1)
                        comboTimer = 0;
                    else
                        comboTimer = 5;
                } else
                if(Game.consumeKey(8))
                    if(facing == 0)
                        comboTimer = 0;
                    else
                        comboTimer = 5;
            break;

            case 28:
                if(Game.isKeyHeld(16)) {
                    setMoveSpeed(28);
                } else {
                    setMoveSpeed(0);
                    if(chargeBar >= 30) {
                        chargeBar = 0;
                        getHitBoxValue(29);
                    } else {
                        chargeBar = 0;
                        getHitBoxValue(0);
                    }
                }
            break;

            case 1:
                if(Game.isKeyHeld(1)) {
                    setVelocity(0, 0, -4);
                } else
                if(Game.isKeyHeld(2)) {
                    setVelocity(0, 0, 4);
                } else
                if(Game.isKeyHeld(4)) {
                    setVelocity(-4, 0, 0);
                    setDirection(0, true);
                } else
                if(Game.isKeyHeld(8)) {
                    setVelocity(4, 0, 0);
                    setDirection(1, true);
                } else
                {
                    getHitBoxValue(0);
                }
                if(Game.consumeKey(16))
                    getHitBoxValue(6);
                break;

            case 6:
                if(Game.consumeKey(16) && stepTimer > 0) {
                    stepTimer = 0;
                    setMoveSpeed(7);
                }
            break;

            case 7:
            case 14:
                if(Game.consumeKey(16) && stepTimer > 0) {
                    stepTimer = 0;
                    setMoveSpeed(8);
                }
            break;

            case 8:
            case 15:
                if(Game.consumeKey(16)) {
                    if(stepTimer > 0) {
                        stepTimer = 0;
                        setMoveSpeed(9);
                    }
                } else
                if(Game.consumeKey(256)) {
                    if(health - 25 > 0 || getEnergy() - 50 > 0) {
                        comboStep = 0;
                        stepTimer = 0;
                        comboLinked = false;
                        setMoveSpeed(0);
                        getHitBoxValue(17);
                    }
                } else
                if(Game.consumeKey(512) && (health - 25 > 0 || getEnergy() - 50 > 0)) {
                    comboStep = 0;
                    stepTimer = 0;
                    comboLinked = false;
                    setMoveSpeed(26);
                    getHitBoxValue(18);
                    visible = false;
                    setAttackTimer(2);
                    setVelocity(0, computeJumpHeight(getAttackTimer(), 60), 0);
                }
            break;

            case 12:
                if(Game.consumeKey(16))
                    getHitBoxValue(13);
            break;

            case 10:
                if(Game.isKeyHeld(1)) {
                    setVelocity(velX, 0, -3);
                    setMoveSpeed(10);
                } else
                if(Game.isKeyHeld(2)) {
                    setVelocity(velX, 0, 3);
                    setMoveSpeed(10);
                } else
                if(Game.consumeKey(16)) {
                    setVelocity(5, 0, 0);
                    getHitBoxValue(11);
                    setMoveSpeed(0);
                } else
                if(Game.consumeKey(64)) {
                    getHitBoxValue(12);
                    setMoveSpeed(0);
                    setDirection(0, true);
                    visible = false;
                    setAttackTimer(4);
                    setVelocity(-7, computeJumpHeight(getAttackTimer(), 40), 0);
                } else
                if(Game.consumeKey(128)) {
                    getHitBoxValue(12);
                    setMoveSpeed(0);
                    setDirection(1, true);
                    visible = false;
                    setAttackTimer(4);
                    setVelocity(7, computeJumpHeight(getAttackTimer(), 40), 0);
                } else
                if(Game.consumeKey(512)) {
                    if(health - 25 > 0 || getEnergy() - 50 > 0) {
                        comboStep = 0;
                        stepTimer = 0;
                        comboLinked = false;
                        setMoveSpeed(26);
                        getHitBoxValue(18);
                        visible = false;
                        setAttackTimer(2);
                        setVelocity(4, computeJumpHeight(getAttackTimer(), 60), 0);
                    }
                } else
                if(Game.noKeysHeld()) {
                    setMoveSpeed(0);
                    getHitBoxValue(0);
                } else
                {
                    setVelocity(velX, 0, 0);
                    setMoveSpeed(10);
                }
            break;
        }
    }

    public final void update() {
        // while hit-stun lasts only the effect position is updated
        boolean frozen;
        if(hitStun <= 0) {
            hitStun = 0;
            frozen = false;
        } else {
            hitStun--;
            stateTicks--;
            frozen = true;
        }
        if(!frozen) {
            if(isStunned()) {
                System.out.println("role be hitted");
                int attackerX = bounds[0];
                int damage = bounds[4];
                int hitType = bounds[5];
                int effectType = bounds[6];
                int heavy = bounds[7];
                if(posX < attackerX)
                    setDirection(0, false);
                else
                if(posX > attackerX)
                    setDirection(1, false);
                physics.spawn(effectType, posX, posY, depth, facing, -30);
                hopCount = 2;
                takeDamage(damage);
                System.out.println((new StringBuffer("blood:")).append(health).toString());
                byte hurtState = (byte)(heavy == 0 ? 4 : 21);
                switch(hitType) {
                    default:
                    break;

                    case 0:
                        if(health <= 0) {
                            getHitBoxValue(hurtState);
                            setAttackTimer(1);
                            setVelocity(2, computeJumpHeight(getAttackTimer(), 5), 0);
                            visible = false;
                        } else {
                            getHitBoxValue(3);
                            stateTimer = 5;
                            visible = false;
                        }
                        if(posY < 0) {
                            getHitBoxValue(hurtState);
                            setAttackTimer(2);
                            setVelocity(10, computeJumpHeight(getAttackTimer(), 5), 0);
                            visible = false;
                        }
                    break;

                    case 1:
                        getHitBoxValue(hurtState);
                        setAttackTimer(1);
                        setVelocity(3, computeJumpHeight(getAttackTimer(), 5), 0);
                        visible = false;
                    break;
                }
                setStunned(false);
            }
            if(isInvincible()) {
                if(state == 17)
                    Game.startFlash(2);
                if(state == 18)
                    Game.startFlash(1);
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
                setInvincible(false);
                pendingHit = true;
                hitStun = 2;
            }
            if(stepTimer > 0) {
                stepTimer--;
                if(stepTimer <= 0) {
                    stepTimer = 0;
                    comboStep = 0;
                    comboLinked = false;
                }
            }
            if(comboTimer > 0) {
                comboTimer--;
                if(comboTimer <= 0)
                    comboTimer = 0;
            }
            if(comboWindow > 0) {
                comboWindow--;
                if(comboWindow <= 0) {
                    hitCombo = 0;
                    comboWindow = 0;
                }
            }
            if(actionLock > 0) {
                actionLock--;
                if(actionLock <= 0)
                    actionLock = 0;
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

                case 3:
                    stateTimer--;
                    if(stateTimer <= 0) {
                        stateTimer = 0;
                        visible = true;
                    }
                    // shake back and forth while hurt
                    int shake = 0;
                    switch(facing) {
                        case 0:
                            if(hopCount % 2 != 0)
                                shake = -1;
                            else
                                shake = 1;
                        break;

                        case 1:
                            if(hopCount % 2 == 0)
                                shake = -1;
                            else
                                shake = 1;
                        break;
                    }
                    posX += shake;
                    hopCount--;
                break;

                case 5:
                    posY++;
                    if(posY >= 0) {
                        if(health <= 0) {
                            // blink before respawning
                            originY--;
                            setHidden(true);
                            if(originY % 2 == 0)
                                setHidden(false);
                            if(originY <= 0) {
                                originY = 0;
                                getHitBoxValue(2);
                            }
                        } else {
                            actionLock = actionLockTime;
                            visible = true;
                        }
                        posY = 0;
                    }
                break;

                case 12:
                    applyVelocity();
                    setVelocity(velX, velY + getAttackTimer(), velZ);
                    if(posY >= 0) {
                        posY = 0;
                        velY = 0;
                        getHitBoxValue(26);
                        visible = true;
                    }
                break;

                case 13:
                    applyVelocity();
                    setVelocity(velX, velY + getAttackTimer(), velZ);
                    if(posY >= 0) {
                        posY = 0;
                        velY = 0;
                        getHitBoxValue(26);
                        visible = true;
                    }
                break;

                case 6:
                    if(pendingHit) {
                        comboLinked = true;
                        comboStep = 1;
                        stepTimer = 10;
                        pendingHit = false;
                    }
                break;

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

                case 9:
                case 16:
                    comboStep = 0;
                    stepTimer = 0;
                    comboLinked = false;
                break;

                case 18:
                    if(Game.canScroll(posX, velX))
                        posX += velX;
                    if(stateTicks >= 8) {
                        posY += velY;
                        setVelocity(velX, velY + getAttackTimer(), velZ);
                        if(posY >= 0) {
                            posY = 0;
                            velY = 0;
                            getHitBoxValue(26);
                            visible = true;
                        }
                    }
                break;

                case 10:
                    applyVelocity();
                break;

                case 11:
                    applyVelocity();
                break;

                case 4:
                case 21:
                    applyPhysics();
                break;

                case 26:
                    applyVelocity();
                    setVelocity(velX, velY + getAttackTimer(), velZ);
                break;

                case 28:
                    chargeBar += 4;
                    if(chargeBar >= 30)
                        chargeBar = 30;
                break;

                case 29:
                    if(stateTicks == frameData.length - 3) {
                        int slot = Game.findFreeSlot(Game.projectiles);
                        if(slot >= 0)
                            Game.projectiles[slot].launch(slot, 0, 0, posX, posY, depth, 1, 0, 0, facing, 0);
                    }
                break;
            }
        }
        physics.setPosition(posX, posY, depth);
    }

    public final void render(Graphics graphics) {
        if(isHidden()) {
            drawShadow(graphics, 20);
            drawSprite(graphics);
        }
        physics.draw(graphics);
        advanceFrame();
        switch(state) {
            case 28:
                // charge meter, flashing red when full
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0xffff00);
                if(chargeBar >= 30 && Game.getFrameCount() % 3 == 0)
                    graphics.setColor(0xff0000);
                graphics.fillRect((posX - Game.scrollX) - 15, (depth + posY) - Game.scrollOffsetY - offsetY - 10, chargeBar, 1);
            break;
        }
        if(isAnimationEnd() && visible)
            if(moveSpeed != 0) {
                getHitBoxValue(moveSpeed);
                setMoveSpeed(0);
            } else {
                getHitBoxValue(0);
            }
    }

    private void applyPhysics() {
        applyVelocity();
        if(posY < 0)
            velY += getAttackTimer();
        setVelocity(velX, velY, velZ);
        switch(bounds[5]) {
            case 0:
                if(posX > Actor.cameraRight)
                    posX = Actor.cameraRight;
                else
                if(posX < Actor.cameraLeft)
                    posX = Actor.cameraLeft;
                if(posY >= 0) {
                    posY = 0;
                    getHitBoxValue(5);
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
                    getHitBoxValue(5);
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
                    getHitBoxValue(5);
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
                    getHitBoxValue(5);
                }
            break;

            case 4:
                // bounce off the screen edges
                if(posX > Actor.cameraRight) {
                    setAttackTimer(1);
                    setDirection(0, false);
                    setVelocity(-6, computeJumpHeight(getAttackTimer(), 5), velZ);
                    posX = Actor.cameraRight;
                } else
                if(posX < Actor.cameraLeft) {
                    setAttackTimer(1);
                    setDirection(1, false);
                    setVelocity(6, computeJumpHeight(getAttackTimer(), 5), velZ);
                    posX = Actor.cameraLeft;
                }
                if(posY >= 0) {
                    posY = 0;
                    getHitBoxValue(5);
                }
            break;
        }
    }

    private void decayDander() {
        int i = getEnergy() - 50;
        setEnergy(i);
        if(i <= 0) {
            setHealth(getHealth() - (Math.abs(i) >> 1));
            setEnergy(0);
        }
    }

    public final boolean canAct() {
        return actionLock == 0 && state != 20 && state != 2 && state != 4 && state != 21 && state != 5 && state != 17 && state != 18;
    }
}
