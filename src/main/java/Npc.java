/*
 * Models NPCs as Actors placed by setup, whose triggered flag and dialogue index are set each
 * round by CollisionChecker when the player comes near. interact turns the triggered state into
 * GameCanvas requests that depend on the NPC type. drawBubble draws the sprite and, for types 0
 * and 1, a speech line with a bobbing marker. Images are loaded on first use and cached in a
 * static array shared by all NPCs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Npc extends Actor {
   private int dialogIndex;
   private boolean triggered;
   private short[] frameSequence;
   private static Image[] npcImages = new Image[4];
   static int[] stageNpcGroup = new int[]{0, -1, -1, -1, -1, -1, -1, -1, -1, 1, -1, -1, -1, -1, -1, 2, -1, -1, -1, -1, -1, -1};
   /**
    * Holds one row of lines per NPC type; dialogIndex selects a line within the row.
    */
   static final String[][] dialogues = new String[][]{{"危险无处不在", "多么美丽的村庄", "必须抓紧时间", "敌人很强大"}, {"需要煅造装备吗", "要看看吗？"}, {"有人来了？"}, {"还没赶来么？"}};
   private static short[][][] animTable = new short[][][]{{{0}}, {{0}}, {{0}}, {{0}}};
   private static short[][][] frameParts = new short[][][]{{{0, 1, -15, -40}}, {{1, 1, -17, -47}}, {{2, 1, -17, -33}}, {{3, 1, -17, -47}}};
   private static short[][][] shapes = new short[][][]{{{0, 0, 24, 42}}, {{0, 0, 79, 49}}, {{0, 0, 29, 33}}, {{0, 0, 39, 47}}};
   static int[][] npcSpawns = new int[][]{{1, 100, 0, 200, 0, 250, 0, 200}, {2, 150, 0, 260}, {3, 150, 0, 260}};

   public Npc() {
      // A slotState of -1 marks an empty slot, which isAlive and drawBubble treat as absent until
      // setup writes 0.
      this.slotState = -1;
   }

   public final void setup(int id, int kind, int state, int x, int y, int z) {
      this.spriteId = id;
      this.type = kind;
      this.slotState = 0;
      this.posX = x;
      this.posY = y;
      this.posZ = z;
      // getFrame reads this sequence, so setup must run before the NPC is animated.
      this.frameSequence = animTable[this.type][0];
      this.dialogIndex = 0;
   }

   public final void setDialogIndex(int index) {
      this.dialogIndex = index;
   }

   public final void setTriggered(boolean triggered) {
      this.triggered = triggered;
   }

   public final boolean isTriggered() {
      return this.triggered;
   }

   public final boolean isAlive() {
      return this.slotState != -1;
   }

   public final void interact() {
      // Types 0 and 1 rewrite their flag on every call, so the request clears as soon as the NPC
      // is no longer triggered. Any type other than 0 to 3 does nothing.
      switch (this.type) {
         case 0:
            if (this.triggered && !GameCanvas.dialogShown) {
               GameCanvas.missionStartPending = true;
            } else {
               GameCanvas.missionStartPending = false;
            }
            break;
         case 1:
            if (this.triggered && !GameCanvas.shopOpen) {
               GameCanvas.shopRequested = true;
            } else {
               GameCanvas.shopRequested = false;
            }
            break;
         case 2:
         case 3:
            if (this.triggered && !GameCanvas.dialogShown) {
               // The extra dialogue is shown only while the main mission's state is 1. The TALK
               // event is reported whenever the NPC is triggered and no dialogue is shown.
               if (MissionManager.missionStates[MissionManager.getMainMission()] == 1) {
                  System.out.println("talk to NPC");
                  GameCanvas.missions.triggerExtraDialogue();
                  GameCanvas.dialogShown = true;
               }

               GameCanvas.missions.handleTaskEvent(MissionManager.TALK, this.type);
            }
      }

   }

   public final void drawBubble(Graphics g) {
      if (this.slotState != -1) {
         this.drawSprite(g);
         if (this.type == 0 || this.type == 1) {
            if (this.triggered && !GameCanvas.dialogShown && !GameCanvas.shopOpen) {
               g.setFont(GameCanvas.smallFont);
               g.setClip(0, 0, 240, 320);
               // The world position is turned into screen coordinates. For example, posX 150 with
               // scrollX 50 gives x 100, and the text is then centred at 106.
               int x = this.posX - GameCanvas.scrollX;
               int y = this.posZ + this.posY - 40 - 57 - GameCanvas.scrollOffsetY;
               g.setColor(0);
               g.fillArc(x - 70, this.posY + 100, 150, 60, 0, 360);
               int markY;
               x += 6;
               y += 15;
               g.setColor(13943916);
               g.drawString(dialogues[this.type][this.dialogIndex] + "    ", x, y, Graphics.TOP | Graphics.HCENTER);
               // Moves x to the right end of the text so the marker sits just past the line.
               x += GameCanvas.smallFont.stringWidth(dialogues[this.type][this.dialogIndex]) >> 1;
               // the marker bobs up and down with the frame counter
               markY = GameCanvas.getFrameCount() % 4 > 1 ? y - 1 : y + 1;
               g.setColor(10743031);
               g.drawString("5", x - 3, markY + 3, Graphics.TOP | Graphics.LEFT);
            }

         }
      }
   }

   public final int getFrame() {
      return this.frameSequence[this.frameIndex];
   }

   public final short[] getDisplayFrame(int index) {
      return frameParts[this.type][index];
   }

   public final short[] getActorFrame(int shapeId) {
      // Shape ids are signed and 1-based, so both 1 and -1 map to entry 0.
      return shapes[this.type][Math.abs(shapeId) - 1];
   }

   public final Image getActorImage(int kind) {
      if (npcImages[kind] == null) {
         npcImages[kind] = GraphicsUtil.loadImage("/npc/N" + kind + ".png");
      }

      return npcImages[kind];
   }

   public final boolean isNear(int x, int z, int range) {
      int dx = x - this.posX;
      int dz = z - this.posZ;
      // Squared distances avoid a square root, and the test is strict. For example, dx 36 and dz
      // 48 give 1296 + 2304 = 3600 = 60 * 60, which is not near.
      return dx * dx + dz * dz < range * range;
   }

   public static void loadImages() {
   }
}
