/**
 * Base of every entity of a stage: the pool slot it holds,
 * its kind, animation frame, position, speed and body size.
 */
public class Sprite {
    static GraphicsUtil graphicsUtil;
    int slotState;
    int spriteId;
    int type;
    int frameIndex;
    int posX;
    int posY;
    /**
     * Trap draws and bounds itself at screen y posZ + posY.
     */
    int posZ;
    int velX;
    int velY;
    int velZ;
    int width;
    int height;
}
