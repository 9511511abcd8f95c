/*
 * Pooled projectile sprite driven by per-type tables. launch places a free bullet beside its
 * shooter, sets its velocity from the facing and starts animation state 0. update then runs each
 * tick, applies the motion rule for the bullet's type, and frees the slot by setting slotState to
 * NONSET. draw renders a ground shadow plus the current frame's pieces and advances frameIndex,
 * which the landing states in update check to know when their animation has finished. getHitBox
 * and getHitInfo expose collision data, and source images are loaded on first use into one static
 * array shared by all bullets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet extends Sprite {

	/**
	 * Marks a free slot in slotState and an absent target.
	 */
	public static final int NONSET = -1;
	/**
	 * Type values index every per-type table below by row, so the table rows must keep this order.
	 */
	public static final int BULLET_BANANA = 0;			//香蕉 
	public static final int BULLET_CANNONBALL = 1;		//大炮
	public static final int BULLET_SMOKEBOMB = 2;		//烟幕弹
	public static final int BULLET_ROCK = 3;			//石头
	public static final int BULLET_CLAM = 4;			//蚌壳
	public static final int BULLET_PLATOME = 5;			//蜗牛


	//{dx, dy, dz} of each bullet of a burst, per pattern
	static final int[][] burstPatterns = new int[][]{
			{60,-200,0, 100,-200,0, -60,-200,0, -100,-200,0},
			{60,-200,0, 0,-200,-30, -60,-200,0, 0,-200,30},
			{60,-200,-30, 60,-200,0, 60,-200,30},
			{-60,-200,-30, -60,-200,0, -60,-200,30}
	};
    //存储全部子弹攻击时的贴图
	private static Image[] bulletImages = new Image[7];
	
	/**
	 * Source rectangles per type; frameParts refers to them 1-based, and the sign of a shape id is
	 * stripped before lookup.
	 */
	private static final short[][][] shapeTable = new short[][][]{
		//香蕉
		{//clip_x, clip_y, size_x, size_y
			{0,0,34,60},
			{0,60,34,65},
			{0,125,34,64},
			{0,189,33,68},
		},
		//大炮
		{//clip_x, clip_y, size_x, size_y
			{0, 0, 15, 34},
			{15,0,14,33},
			{30,5,9,23},
		},
		//烟幕弹
		{//clip_x, clip_y, size_x, size_y
			{0,0,28,6},
		},
		//石头
		{//clip_x, clip_y, size_x, size_y
			{5,20, 16,12},
			{0,0, 26,20},
			{26,1, 31,29},
			{0,0, 51,11},
			{51,0, 43,11},
			{94,0, 37,11},
			{131,0, 24,13},
			{0,11, 80,18},
			{80,13, 75,16},
			{0,29, 75,21},
			{75,33, 12,13},
			{87,29, 68,17},
			{0,50, 34,30},
			{34,51, 31,29},
			{65,51, 20,29},
			{85,53, 13,13},
			{99,46, 56,14},
			{99,60, 30,8},
			{87,68, 37,11},
			{0,80, 11,25},
			{11,81, 16,24},
			{27,82, 12,23},
			{39,88, 11,17},
			{39,81, 52,5},
			{91,79, 22,6},
			{113,79, 16,5},
			{50,87, 30,18},
			{80,86, 15,6},
			{96,85, 7,6},
			{104,85, 10,8},
			{115,84, 14,9},
			{81,92, 5,13},
			{90,92, 13,13},
			{104,95, 4,10},
			{109,93, 20,12},
			{129,63, 26,42},
		},
		//蚌壳
		{
			{0,0,50,40},
			{50,1,48,38},
			{98,0,50,37},
			{148,1,48,38},
		},
		//蜗牛
		{
			{0,0,13,55},
			{0,0,13,42},
		},
	};
	
	/**
	 * Each frame is a flat run of four-value pieces drawn in order; most rock frames stack several
	 * pieces. For banana frame 0, {0,1,-17,-60} draws rectangle {0,0,34,60} of B0 17 px left of
	 * and 60 px above the anchor, which centres it with its bottom on the anchor.
	 */
	private static final short[][][] frameParts = new short[][][]{
		//香蕉
		{//picID, shapeID, relativeX, relativeY
			{0,1,-17,-60},
			{0,2,-17,-65},
			{0,3,-17,-64},
			{0,4,-16,-68},
		},
		//大炮
		{//picID, shapeID, relativeX, relativeY
			{1, 1, -7, -34},
			{1, 2, -7, -33},
			{1, 3, 7, -26},
		},
		//烟幕弹
		{//picID, shapeID, relativeX, relativeY
			{2, 1, -14, -3},
		},
		//石头
		{//picID, shapeID, relativeX, relativeY (每帧可有多组)
			{4, 1, -8, -20},
			{4, 2, -13, -24},
			{4, 3, -16, -29},
			{5,36,-26,-42,5,-36,0,-42},
			{5,6,-17,-13,5,17,-28,-27},
			{5,24,-26,-6,5,19,-20,-17,5,12,-39,-34},
			{5,26,-7,-8,5,5,-22,-19,5,10,-40,-40},
			{5,25,-11,-8,5,7,-25,-21,
				5,11,-1,-21,5,16,11,-21,5,9,-38,-37},
			{5,18,-14,-10,5,4,-26,-21,5,8,-42,-39},
			{5,13,-22,-32,5,22,12,-36,5,21,-38,-40,
				5,34,6,-43,5,31,25,-35},
			{5,28,-5,-8,5,14,-16,-37,5,20,-27,-37,
				5,23,-17,-32},
			{5,35,-6,-15,5,27,-16,-33,
				5,32,19,-29,5,30,-25,-34},
			{5,15,-6,-34,5,29,20,-31,
				5,33,-19,-33},
		},
		//蚌壳
		{//picID, shapeID, relativeX, relativeY
			{3, 1, -25, -40},
			{3, 2, -24, -39},
			{3, 3, -25, -39},
			{3, 4, -24, -39},
		},
		//蜗牛
		{//picID, shapeID, relativeX, relativeY
			{6, 1, -7, -55},
			{6, 2, -7, -42},
		},
	};
	
	/**
	 * Rows are animation states and entries are frame indices into frameParts. setState uses
	 * slotState as the row, so only the rock, clam and snail, which have two rows, can enter state
	 * 1.
	 */
	private static final short[][][] animTable = new short[][][]{
		//香蕉
		{
			{0, 1, 2, 3},
		},
		//大炮
		{
			{0, 1},
		},
		//烟幕弹
		{
			{0},
		},
		//石头
		{
			{0, 1, 2},
			{3, 4, 5, 6, 7, 8, 9, 10, 11, 12},
		},
		//蚌壳
		{
			{0, 1, 2, 3},
			{0, 1, 2, 3},
		},
		//蜗牛
		{
			{0},
			{1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
		},
	};
	
	/**
	 * x offset, y offset, width and height relative to posX and posZ + posY, as combined in
	 * getHitBox.
	 */
	private static final int[][] hitBoxTable = new int[][]{
		{-14, -60, 28, 60}, 	//香蕉
		{-15, -26, 26, 26},		//大炮
		{-14, -3, 26, 6},		//烟幕弹
		{-15, -25, 30, 25}, 	//石头
		{-7, -55, 14, 55}, 		//蚌壳
		{-14, -3, 28, 6},		//蜗牛
	};

	/**
	 * Copied unchanged into slots 4 to 7 of getHitInfo; only the first column differs between
	 * types.
	 */
	private static final int[][] hitInfoTable = new int[][]{
		//香蕉
		{15, 1, 1, 0},
		//大炮
		{30, 1, 1, 0},
		//烟幕弹
		{20, 1, 1, 0},
		//石头
		{30, 1, 1, 0},
		//蚌壳
		{25, 1, 1, 0},
		//蜗牛
		{12, 1, 1, 0},
	};
	//发射子弹的偏移值 x, y
	private static final int[][] launchOffsets = new int[][]{
		//香蕉
		{30, 0},
		//大炮
		{21, -9},
		//烟幕弹
		{31, -33},
		//石头
		{50, -25},
		//蚌壳
		{0, 0},
		//蜗牛
		{0, 0},
	};
	/**
	 * Set by launch and reset to NONSET when most types retire.
	 */
	int target = NONSET;
	/**
	 * draw renders only for 0 and 1, so any other value makes the bullet invisible.
	 */
	private int facing;					//0为左, 1为右
	/**
	 * Set from outside via setTriggered; the smoke bomb and the rock check it to retire early.
	 */
	private boolean triggered;			//是否已命中
	/**
	 * Must be set by launch before the first draw, which indexes it.
	 */
	private short[] frameSeq;			//当前动画
	
	public Bullet() {
		// A new bullet starts free, so isActive reports it as available.
		slotState = NONSET;
	}
	/**
	 * 
	 * @param spawnId
	 * @param type					子弹类型
	 * @param dmg					备用参数
	 * @param startX				起始X
	 * @param startY				起始Y
	 * @param startZ				起始Z
	 * @param velocityX				速度X
	 * @param velocityY					初始化速度Y
	 * @param bounceTimes			备用参数
	 * @param direction				运动方向
	 * @param target				目标
	 */
	public final void launch(int spawnId, int type, int dmg, int startX, int startY, int startZ, int velocityX, int velocityY, int bounceTimes, int direction, int target) {
		frameIndex = 0;
		this.spriteId = spawnId;

		this.type = type;
		slotState = 0;
		facing = direction;
		// The launch offset is mirrored and the sign of velX is forced from facing, ignoring the
		// caller's sign. For example, a cannonball facing left at startX 100 starts at posX 79
		// with velX -|velocityX|.
		if(facing == 0) {
			posX = startX - launchOffsets[type][0];
			velX = - Math.abs(velocityX);
		} else {
			posX = startX + launchOffsets[type][0];
			velX = Math.abs(velocityX);
		}
		velY = velocityY;
		velZ = 0;
		// The vertical offset is not mirrored.
		posY = startY + launchOffsets[type][1];
		posZ = startZ;
		this.target = target;
		setState(0);
	}

	private void setState(int state) {
		frameIndex = 0;
		this.slotState = state;
		frameSeq = animTable[type][this.slotState];
	}
	
	/**
	 * posY is height, with 0 as the ground and negative values above it.
	 */
	public final void update() {
		switch(type) {
			case BULLET_BANANA:
				//加速
				velX += velX > 0 ? 1 : -1;
				// Leaving the 240-px view retires the banana, but it still moves once this tick;
				// velX grows one step away from zero, so 5 becomes 6, 7, and so on.
				if(posX < GameCanvas.scrollX || posX > GameCanvas.scrollX + 240) {
					slotState = NONSET;
					target = NONSET;
					triggered = false;
				}
				move();
				break;
			//大炮
			case BULLET_CANNONBALL:
				//加速
				velX += velX > 0 ? 1 : -1;
				if(posX < GameCanvas.scrollX || posX > GameCanvas.scrollX + 240) {
					slotState = NONSET;
					target = NONSET;
					triggered = false;
				}
				move();
				break;
			//烟幕弹
			case BULLET_SMOKEBOMB:
				// A smoke bomb also retires once it has been marked as hit.
				if(posX < GameCanvas.scrollX || posX > GameCanvas.scrollX + 240 || triggered) {
					slotState = NONSET;
					target = NONSET;
					triggered = false;
					move();
				} else {
					move();
				}
				break;
			case BULLET_ROCK:
				if(posX < GameCanvas.scrollX || posX > GameCanvas.scrollX + 240) {
					slotState = NONSET;
					target = NONSET;
					triggered = false;
				}
				// State 0 falls until the ground; an already-hit rock then vanishes, otherwise
				// state 1 plays its 10-frame landing.
				switch(slotState) {
					//下落
					case 0:
						if(posY < 0) {
							move();
						} else if(triggered) {
							posY = 0;
							slotState = NONSET;
							target = NONSET;
							triggered = false;
						} else {
							setState(1);
						}
						break;
					//落地动画
					case 1:

						// frameIndex is advanced only by draw, so the landing lasts as many draw
						// calls as the sequence has frames.
						if(frameIndex >= frameSeq.length - 1) {
							posY = 0;
							slotState = NONSET;
							target = NONSET;
							triggered = false;
						}

						break;
				}
				break;
			case BULLET_CLAM:
				// Gravity of 1 per tick.
				velY++;
				move();
				if(posY >= 0) {
					// (-velY) >> 2 reverses and quarters the speed with an arithmetic shift, so 9
					// becomes -3; a zero result ends the bounce with a screen shake.
					velY = -velY >> 2;
					if(velY == 0) {
						GameCanvas.startShake(2, 6);
						slotState = NONSET;
						triggered = false;
					}
				}
				break;
			// The snail moves before its state logic, so the landing tick already includes that
			// move.
			case BULLET_PLATOME:
				move();
				switch(slotState){
					//下落
					case 0:
						// Falls at 2 per tick; on landing it is clamped to the ground, the screen
						// shakes, and state 1 holds frame 1 for ten draws.
						velY += 2;
						if(posY >= 0) {
							velY = 0;
							posY = 0;
							GameCanvas.startShake(2, 4);
							triggered = false;
							setState(1);
						}
						break;
					case 1:
						if(frameIndex >= frameSeq.length - 1) {
							posY = 0;
							try{
								// Any exception is printed, so the bullet still retires.
								GameCanvas.revivePlayer(posX, 0, posZ);
							}catch(Exception e){
								e.printStackTrace();
							}
							
							slotState = NONSET;
							triggered = false;
						}
						break;
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * velZ is zeroed by launch, so depth stays fixed.
	 */
	private void move() {
		posY += velY;
		posX += velX;
		posZ += velZ;
	}
	
	public final void draw(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		// The 20x6 shadow ellipse is centred on posX and posZ and ignores posY, so it stays on the
		// ground while the bullet is in the air.
		g.fillArc(posX - 10 - GameCanvas.scrollX, posZ - 3 - GameCanvas.scrollOffsetY, 20, 6, 0, 360);
		draw(g, this);
		// Advanced after drawing and wrapped to 0.
		frameIndex++;
		if(frameIndex >= frameSeq.length) {
			frameIndex = 0;
		}
	}
	/**
	 * Draws a bullet. <br>
	 * Reads data from shapeTable & frameParts
	 * @param g
	 * @param bullet
	 */
	private static void draw(Graphics g, Bullet bullet) {
		if(bullet.frameIndex >= 0) {
				short frameId = bullet.frameSeq[bullet.frameIndex];
				short[] parts = frameParts[bullet.type][frameId];
				//parts.length >> 2 = parts.length/4，table中每四个数一个组合
				for(int j=0; j < parts.length >> 2; j++) {
					short shapeId = parts[(j << 2) + 1];
					//取绝对值
					short[] shp = shapeTable[bullet.type][Math.abs(shapeId) - 1];
					//如果shape id高于0则为0, 小于0则为1, 等于0则为-1
					int transform;
					if(shapeId > 0) {
						transform = 0;
					} else if(shapeId < 0) {
						transform = 1;
					} else {
						transform = -1;
					}
					short picId = parts[j << 2];//j << 2 = j*4
					//若之前没载入则载入图片
					if(bulletImages[picId] == null) {
						// Loaded once per picture id; ids 0 to 6 fit the seven slots.
						bulletImages[picId] = GraphicsUtil.loadImage("/bullet/B" + picId + ".png");
					}
					Image image = bulletImages[picId];
					if (image != null) {
						// When mirrored, x becomes the anchor minus the offset minus the width.
						// For banana frame 0 at screen x 100, both facings give 83, because the
						// piece is centred.
						if (bullet.facing == 0){
							//朝左时镜像绘制
							GraphicsUtil.drawFrameFlipped(g, shp, bullet.posX - GameCanvas.scrollX - parts[(j<<2)+2] - shp[2], bullet.posZ + bullet.posY - GameCanvas.scrollOffsetY + parts[(j<<2)+3], transform, image);
						} else if (bullet.facing == 1) {
							GraphicsUtil.drawFrame(g, shp, bullet.posX - GameCanvas.scrollX + parts[(j<<2)+2], bullet.posZ + bullet.posY - GameCanvas.scrollOffsetY + parts[(j<<2)+3], transform, image);
						}
					} else {
						System.out.println("PIC NOT EXIST ERROR = " + picId);
					}
				}
		}
	}
	
	/**
	 * Returns world-space {x, y, width, height, depth}, or null when free. A banana at posX 100,
	 * posY 0, posZ 200 gives {86, 140, 28, 60, 200}.
	 */
	public final int[] getHitBox() {
		//攻击box
		int[] hitbox = hitBoxTable[type];
		if(isActive()) {
			return new int[]{
				posX + hitbox[0], 
				posZ + posY + hitbox[1], 
				hitbox[2], 
				hitbox[3],
				posZ,
				};	
		} else {
			return null;
		}
	}
	
	public final int[] getHitInfo() {
		// Filled whether or not the bullet is active.
		int[] info = new int[8];
		info[0] = posX;
		info[1] = posY;
		info[2] = posZ;
		info[3] = facing;
		info[4] = hitInfoTable[type][0];
		info[5] = hitInfoTable[type][1];
		info[6] = hitInfoTable[type][2];
		info[7] = hitInfoTable[type][3];
		return info;
	}
	
	public final void deactivate() {
		slotState = NONSET;
	}
	
	public final boolean isActive() {
		// States 0 and 1 both count as active.
		if(slotState == NONSET) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * 设置子弹是否已命中.
	 * @param flag 
	 */
	public final void setTriggered(boolean flag) {
		triggered = flag;
	}
	
	/**
	 * Drops the whole shared array, not just its entries.
	 */
	public static void clearImages() {
		if(bulletImages != null) {
			bulletImages = null;
		}
	}
}
