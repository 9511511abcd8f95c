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
    boolean autoWalk;
    boolean attackLocked;
    private int idleTicks;
    private int hopCount;

    public final void getHitBoxValue(int i) {
        frameIndex = 0;
        state = i;
        setFrames(Actor.frameTable[type], Actor.stateTable[type][state]);
        freezeTimer = 0;
        hopCount = 0;
        pendingHit = false;
        switch(state) {
            default:
            break;

            case 0:
                // low health uses the tired idle animation
                if(health < maxHealth >> 2)
                    setFrames(Actor.frameTable[type], Actor.stateTable[type][27]);
                stateTimer = 0;
                visible = true;
                setVelocity(0, 0, 0);
                setAttackTimer(0);
            break;

            case 28:
                if(!physics.isActive())
                    physics.setEffect(4, posX, posY, posZ, facing, 0);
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
                GameCanvas.respawnPlayer();
            break;
        }
    }

    public final void init(int slot, int type, int startState, int x, int y, int z, int param) {
        slotState = 0;
        this.type = 0;
        frameIndex = 0;
        setDirection(1, true);
        posX = x;
        posY = y;
        posZ = z;
        width = Actor.frameTimes[this.type << 1];
        height = Actor.frameTimes[(this.type << 1) + 1];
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
        stunDuration = 5;
        stateTimer = 0;
        visible = true;
        autoWalk = false;
        attackLocked = false;
        idleTicks = 0;
        setMoveSpeed(0);
        getHitBoxValue(startState);
    }

    private void applyVelocity() {
        posY += velY;
        if(GameCanvas.canScroll(posX, velX))
            posX += velX;
        if(GameCanvas.inView(posZ + velZ))
            posZ += velZ;
    }

    public final void handleInput() {
        switch(state) {
            case 0:
                if(GameCanvas.isKeyHeld(1)) {
                    setVelocity(0, 0, -4);
                    getHitBoxValue(1);
                } else
                if(GameCanvas.isKeyHeld(2)) {
                    setVelocity(0, 0, 4);
                    getHitBoxValue(1);
                } else
                if(GameCanvas.isKeyHeld(4)) {
                    if(comboTimer > 0) {
                        setVelocity(6, 0, 0);
                        getHitBoxValue(10);
                    } else {
                        setVelocity(-4, 0, 0);
                        getHitBoxValue(1);
                    }
                    setDirection(0, true);
                } else
                if(GameCanvas.isKeyHeld(8)) {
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
                if(GameCanvas.isKeyHeld(16)) {
                    chargeTicks++;
                    if(chargeTicks >= 10) {
                        chargeTicks = 0;
                        getHitBoxValue(28);
                    }
                } else
                {
                    chargeTicks = 0;
                }
                if(GameCanvas.consumeKey(16)) {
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
                if(GameCanvas.consumeKey(256)) {
                    if(health - 25 > 0 || getEnergy() - 50 > 0) {
                        comboStep = 0;
                        stepTimer = 0;
                        comboLinked = false;
                        setMoveSpeed(0);
                        getHitBoxValue(17);
                    }
                } else
                if(GameCanvas.consumeKey(512)) {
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
                if(GameCanvas.consumeKey(64)) {
                    getHitBoxValue(12);
                    setDirection(0, true);
                    visible = false;
                    setAttackTimer(3);
                    setVelocity(-5, computeJumpHeight(getAttackTimer(), 50), 0);
                } else
                if(GameCanvas.consumeKey(128)) {
                    getHitBoxValue(12);
                    setDirection(1, true);
                    visible = false;
                    setAttackTimer(3);
                    setVelocity(5, computeJumpHeight(getAttackTimer(), 50), 0);
                } else
                if(GameCanvas.consumeKey(4)) {
                    // a second tap in the facing direction opens the dash window
                    if(facing == 1)
                        comboTimer = 0;
                    else
                        comboTimer = 5;
                } else
                if(GameCanvas.consumeKey(8))
                    if(facing == 0)
                        comboTimer = 0;
                    else
                        comboTimer = 5;
            break;

            case 28:
                if(GameCanvas.isKeyHeld(16)) {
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
                    getHitBoxValue(0);
                }
                if(GameCanvas.consumeKey(16))
                    getHitBoxValue(6);
                break;

            case 6:
                if(GameCanvas.consumeKey(16) && stepTimer > 0) {
                    stepTimer = 0;
                    setMoveSpeed(7);
                }
            break;

            case 7:
            case 14:
                if(GameCanvas.consumeKey(16) && stepTimer > 0) {
                    stepTimer = 0;
                    setMoveSpeed(8);
                }
            break;

            case 8:
            case 15:
                if(GameCanvas.consumeKey(16)) {
                    if(stepTimer > 0) {
                        stepTimer = 0;
                        setMoveSpeed(9);
                    }
                } else
                if(GameCanvas.consumeKey(256)) {
                    if(health - 25 > 0 || getEnergy() - 50 > 0) {
                        comboStep = 0;
                        stepTimer = 0;
                        comboLinked = false;
                        setMoveSpeed(0);
                        getHitBoxValue(17);
                    }
                } else
                if(GameCanvas.consumeKey(512) && (health - 25 > 0 || getEnergy() - 50 > 0)) {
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
                if(GameCanvas.consumeKey(16))
                    getHitBoxValue(13);
            break;

            case 10:
                if(GameCanvas.isKeyHeld(1)) {
                    setVelocity(velX, 0, -3);
                    setMoveSpeed(10);
                } else
                if(GameCanvas.isKeyHeld(2)) {
                    setVelocity(velX, 0, 3);
                    setMoveSpeed(10);
                } else
                if(GameCanvas.consumeKey(16)) {
                    setVelocity(5, 0, 0);
                    getHitBoxValue(11);
                    setMoveSpeed(0);
                } else
                if(GameCanvas.consumeKey(64)) {
                    getHitBoxValue(12);
                    setMoveSpeed(0);
                    setDirection(0, true);
                    visible = false;
                    setAttackTimer(4);
                    setVelocity(-7, computeJumpHeight(getAttackTimer(), 40), 0);
                } else
                if(GameCanvas.consumeKey(128)) {
                    getHitBoxValue(12);
                    setMoveSpeed(0);
                    setDirection(1, true);
                    visible = false;
                    setAttackTimer(4);
                    setVelocity(7, computeJumpHeight(getAttackTimer(), 40), 0);
                } else
                if(GameCanvas.consumeKey(512)) {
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
                if(GameCanvas.noKeysHeld()) {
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
        if(freezeTimer <= 0) {
            freezeTimer = 0;
            frozen = false;
        } else {
            freezeTimer--;
            frameIndex--;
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
                physics.setEffect(effectType, posX, posY, posZ, facing, -30);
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
                    GameCanvas.startFlash(2);
                if(state == 18)
                    GameCanvas.startFlash(1);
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
                freezeTimer = 2;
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
            if(stunTimer > 0) {
                stunTimer--;
                if(stunTimer <= 0)
                    stunTimer = 0;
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
                            stunTimer = stunDuration;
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
                    if(GameCanvas.canScroll(posX, velX))
                        posX += velX;
                    if(frameIndex >= 8) {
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
                    if(posY >= 0) {
                        posY = 0;
                        velY = 0;
                    }
                break;

                case 28:
                    chargeBar += 4;
                    if(chargeBar >= 30)
                        chargeBar = 30;
                break;

                case 29:
                    if(frameIndex == frameData.length - 3) {
                        int slot = GameCanvas.findFreeSlot(GameCanvas.projectiles);
                        if(slot >= 0)
                            GameCanvas.projectiles[slot].launch(slot, 0, 0, posX, posY, posZ, 1, 0, 0, facing, 0);
                    }
                break;
            }
        }
        physics.setPosition(posX, posY, posZ);
    }

    public final void render(Graphics graphics) {
        if(isHidden()) {
            drawShadow(graphics, 20);
            drawSprite(graphics);
        }
        physics.render(graphics);
        advanceFrame();
        switch(state) {
            case 28:
                // charge meter, flashing red when full
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0xffff00);
                if(chargeBar >= 30 && GameCanvas.getFrameCount() % 3 == 0)
                    graphics.setColor(0xff0000);
                graphics.fillRect((posX - GameCanvas.scrollX) - 15, (posZ + posY) - GameCanvas.scrollOffsetY - height - 10, chargeBar, 1);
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
        return stunTimer == 0 && state != 20 && state != 2 && state != 4 && state != 21 && state != 5 && state != 17 && state != 18;
    }
}
