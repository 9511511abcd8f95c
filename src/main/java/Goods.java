/*
 * Pickup items are kept in a pool of slots in GameCanvas.goods. create launches one upward from a
 * spawn point, and tick applies velocity and gravity until it lands at height 0. render draws a
 * ground shadow and the item's frames, then the item's Effect. setState into doneState reports a
 * COLLECT mission event and shows the amount as floating text. A slot is freed (slotState -1) when
 * that text effect finishes or the 200-tick timer runs out. All static tables are indexed by item
 * type 0 to 5.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Goods extends Sprite
{
    static final int TYPE_HAMMER=4;
    /**
     * Value shown as floating text when an item of this type is collected; the index is the type.
     */
    static final int amounts[] = {
        45, 30, 1, 1, 100, 60
    };
    public Goods()
    {
        // -2 marks a collected item and -1 a free slot, which is what isActive tests.
        doneState = -2;
        effect = new Effect();
        slotState = -1;
    }

    public final void create(int slot, int kind, int x, int y, int z)
    {
        spriteId = slot;
        type = kind;
        slotState = 0;
        posX = x;
        // Keeps the item inside the 240-pixel view: for example, scrollX 100 and x 400 give posX
        // 340.
        if(posX > GameCanvas.scrollX + 240)
            posX = GameCanvas.scrollX + 240;
        else
        if(posX < GameCanvas.scrollX)
            posX = GameCanvas.scrollX;
        posY = y;
        posZ = z;
        amount = amounts[type];
        timer = 200;
        gravity = 4;
        int vx = GraphicsUtil.randomMod(3);
        int riseHeight = 50 + GraphicsUtil.randomMod(11);

        // accumulate the launch speed needed to rise at least riseHeight pixels under gravity
        int rise = 0;
        int speed = 0;
        int steps = 0;
        // With gravity 4 and riseHeight 50, speed goes 4, 8, 12, 16, 20 while rise goes 4, 12, 24,
        // 40, 60, so the loop stops at speed 20 with steps 10, and the launch velocity is -20.
        while(rise < riseHeight) {
            speed += gravity;
            rise += speed;
            steps += 2;
        }
        stepCount = steps;
        setVelocity(vx, -speed, GraphicsUtil.randomMod(2));
        // slotState 0 selects the first animation row of the type.
        setFrame(animTable[type], slotState);
        System.out.println("create goods");
    }

    public static void spawnRandomGoods(int x, int y, int z)
    {
        // Unset entries are 0, so the table holds type 0 in six entries, type 1 in five and type 4
        // in five; types 2, 3 and 5 never come from here.
        int probabilityArray[] = new int[16];
        probabilityArray[1] = 1;
        probabilityArray[2] = 4;
        probabilityArray[4] = 1;
        probabilityArray[5] = 4;
        probabilityArray[7] = 1;
        probabilityArray[8] = 4;
        probabilityArray[10] = 1;
        probabilityArray[11] = 4;
        probabilityArray[13] = 1;
        probabilityArray[15] = 4;
        if(GameCanvas.goods != null){
            // Up to eight items are spawned; an attempt is skipped when findFreeSlot returns -1.
            for(int j = 0; j < 8; j++){
                int id = GameCanvas.findFreeSlot(GameCanvas.goods);
                if(id != -1)
                    GameCanvas.goods[id].create(id, probabilityArray[GraphicsUtil.randomInt(probabilityArray.length)], x, y, z);
            }

        }
    }

    public final void setState(int newState)
    {
        frameIndex = 0;
        slotState = newState;
        setFrame(animTable[type], slotState);
        // Each call that reaches doneState counts one collection toward missions; the amount text
        // is shown only when the amount is positive.
        if(slotState == doneState){
            GameCanvas.missions.handleTaskEvent(MissionManager.COLLECT, type);
            if(amount > 0){
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append(amount);
                effect.setText(5, posX, posY, posZ, posY, stringbuffer.toString(), type);
            }
        }
    }

    private void setVelocity(int vx, int vy,int vz)
    {
        velX = vx;
        velY = vy;
        velZ = vz;
    }

    private void setFrame(short stateFrames[][], int newState)
    {
        if(newState >= 0)
            frames = stateFrames[newState];
    }

    public final void render(Graphics g)
    {
        if(slotState != doneState){
            drawShadow(g);
            drawGoods(g);
            frameIndex++;
            if(frameIndex >= frames.length)
                frameIndex = 0;
        }
        // The effect keeps drawing after collection, so the amount text stays visible while the
        // item itself is hidden.
        if(slotState != -1 && effect.slotState != -1)
            effect.render(g);
    }

    public final void tick()
    {
        if(slotState != doneState){
            // posY is height above the ground line and is negative in the air; x moves only if the
            // canvas allows it, and z moves only while it stays in the walk band.
            posY += velY;
            if(GameCanvas.canScroll(posX, velX))
                posX += velX;
            if(GameCanvas.inWalkBand(posZ + velZ))
                posZ += velZ;
            setVelocity(velX, velY + gravity,velZ);
            if(posY >= 0){
                posY = 0;
                velX=velZ=0;
                // Only the hammer has a second animation row in animTable, so it is the only type
                // switched to state 1 on landing.
                if(type == TYPE_HAMMER)
                    setState(1);
            }
        }
        if(slotState != -1){
            if(effect.slotState != -1)
                effect.update();
            // When the text effect completes, both the effect and the item slot are released.
            if(effect.slotState == doneState){
                effect.slotState = -1;
                slotState = -1;
            }
        }
        // The timer runs in every state, so after 200 ticks the slot is freed even if the item was
        // never picked up.
        timer--;
        if(timer <= 0){
            timer = 0;
            slotState = -1;
        }
    }

    private void drawGoods(Graphics g)
    {
        if(frameIndex >= 0){
            short frameId = frames[frameIndex];
            short parts[] = frameParts[type][frameId];
            // Each part uses four shorts: image id, signed shape id, x offset and y offset.
            for(int k = 0; k < parts.length >> 2; k++){
                short shapeId = parts[1 + (k << 2)];
                short shape[] = shapes[type][Math.abs(shapeId) - 1];
                short flip = 0;
                // A positive shape id draws unflipped and a negative one draws with flip 1; the
                // absolute value picks the shape.
                if(shapeId > 0)
                    flip = 0;
                else
                if(shapeId >= 0)
                    flip = -1;
                else
                    flip = 1;
                short picId = parts[k << 2];
                // Images are loaded lazily from /goods/<id>.png and cached in the shared static
                // array.
                if(goodsImages[picId] == null){
                    StringBuffer stringbuffer = new StringBuffer();
                    stringbuffer.append("/goods/");
                    stringbuffer.append(picId);
                    stringbuffer.append(".png");
                    goodsImages[picId] = GraphicsUtil.loadImage(stringbuffer.toString());
                }
                Image image = goodsImages[picId];
                if(image != null){
                    // Adding posY (negative in the air) to the ground line posZ lifts the sprite,
                    // while the shadow stays on posZ.
                    GraphicsUtil.drawFrameFlipped(g, shape, (posX - GameCanvas.scrollX - parts[2 + (k << 2)]) - shape[2], posZ + posY - GameCanvas.scrollOffsetY + parts[3 + (k << 2)], flip, image);
                } else {
                    System.out.println((new StringBuffer()).append("PIC NOT EXIST ERROR = ").append(parts[k << 2]).toString());
                }
            }

        }
    }

    private void drawShadow(Graphics g)
    {
        // Resets the clip to the full 240x320 area before drawing the shadow ellipse.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        // The 20x6 ellipse is centred on posX at the ground line, independent of height.
        g.fillArc((posX - 10) - GameCanvas.scrollX, (posZ - 6) - GameCanvas.scrollOffsetY, 20, 6, 0, 360);
    }

    public final int[] getBounds()
    {
        // Returns x, y (ground line plus height), width and height from the type's hit box, then z
        // for depth checks.
        int ai[] = hitBoxes[type];
        return (new int[] {
            posX + ai[0], posZ + posY + ai[1], ai[2], ai[3], posZ
        });
    }

    public final boolean isActive()
    {
        return slotState != -1;
    }

    public static void releaseImages()
    {
        if(goodsImages != null)
            goodsImages = null;
    }

    private int timer;
    private int amount;
    private int gravity;
    private short frames[];
    private int stepCount;
    private int doneState;
    /**
     * Source rectangles per type: x, y, width and height inside the item's image.
     */
    private static short shapes[][][] = {
        {
            {
                0, 0, 16, 16
            }
        }, {
            {
                0, 0, 15, 13
            }
        }, {
            {
                0, 0, 14, 14
            }
        }, {
            {
                0, 0, 16, 16
            }
        }, {
            {
                0, 0, 16, 42
            }, {
                16, 20, 26, 22
            }
        }, {
            {
                0, 0, 25, 24
            }
        }
    };
    private static short frameParts[][][] = {
        {
            {
                0, 1, -9, -17
            }
        }, {
            {
                1, 1, -9, -15
            }
        }, {
            {
                2, 1, -9, -15
            }
        }, {
            {
                3, 1, -9, -17
            }
        }, {
            {
                4, 1, -8, -42
            }, {
                4, 2, -13, -22
            }
        }, {
            {
                5, 1, -13, -24
            }
        }
    };
    private static short animTable[][][] = {
        {
            new short[1]
        }, {
            new short[1]
        }, {
            new short[1]
        }, {
            new short[1]
        }, {
            new short[1], {
                1
            }
        }, {
            new short[1]
        }
    };
    /**
     * Per type: x offset, y offset, width and height relative to the item position.
     */
    private static int hitBoxes[][] = {
        {
            -9, -17, 18, 17
        }, {
            -9, -15, 18, 15
        }, {
            -9, -15, 18, 15
        }, {
            -9, -17, 18, 17
        }, {
            -7, -16, 14, 16
        }, {
            -13, -24, 20, 24
        }
    };
    private static Image goodsImages[] = new Image[6];
    private Effect effect;

}
