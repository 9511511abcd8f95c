/*
 * Runs the whole game on one full-screen MIDP Canvas. The constructor starts a thread whose run()
 * loop, about every 80 ms, reads keys, updates the screen selected by gameState (and its subState,
 * panelState or menuState), then repaints. paint() draws through the same nested switches. Key
 * callbacks only turn raw codes into bit codes, which consumeKey and isKeyHeld read, so all input
 * is handled inside the loop. Almost all state is static and shared with other classes: entity
 * pools, camera scroll, world-map graph, shop, typewriter dialog and music. changeState sends
 * states 2 and 4 through a background StateRunner and a loading screen before enterState runs, and
 * saveGame/loadGame keep one RecordStore record in a fixed field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Главный класс игры - отображает всё на экране / Main game Canvas class, it
 * draw all.
 */
public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * Digit strip image loaded by the constructor; drawShop and drawHud pass it to GraphicsUtil to
	 * draw prices and gold.
	 */
	public static Image numImage;
	/**
	 * Selects the text of drawChannelPage: 0 asks whether to visit the channel and quit, 1 is the
	 * message shown once quitting was confirmed. paint sets it from subState 90 or 91 before each
	 * draw.
	 */
	private static int pageMode = 0;
	/**
	 * Set by the first confirm on quit page 91; from then on that page shows channel page mode 1,
	 * and either soft key ends the main loop.
	 */
	private boolean exitPending = false;
	/**
	 * Lines rebuilt by drawChannelPage on every paint.
	 */
	private String[] dialogLines = null;
	/**
	 * Reloaded from its resource on every drawChannelPage call.
	 */
	private Image logoImage;
	/**
	 * gameState saved by stopAllMusic when the app is hidden; the right soft key on the resume
	 * screen 521 restores it.
	 */
	private static int lastState = 0;
	/**
	 * Top-level screen as used by paint and run: -1 title animation, 0 first frame that loads the
	 * title art, 3 title menus, 4 in game (see panelState), 6 plain pause text, 7 loading bar, 521
	 * resume screen after the app was hidden.
	 */
	private static int gameState;
	/**
	 * Title page while gameState is 3: 0 sliding main menu, 3 music setting, 4 help, 5 credits, 90
	 * channel page, 91 quit confirmation. It is set only through loadTextPage.
	 */
	private static int subState;
	/**
	 * In-game panel while gameState is 4: 0 stage play, 1 world map, 2 pause menu (see menuState),
	 * 3 win story, 4 failure picture, 6 stage tally. enterPanel sets it after that panel's setup.
	 */
	private static int panelState;
	/**
	 * Pause menu page while panelState is 2: 0 item list, 1 mission info, 3 music, 4 help, 6
	 * abandon-mission confirmation.
	 */
	private static int menuState;
	/**
	 * Current stage. It indexes stageBounds, the loading-screen node table and the trap, animal
	 * and NPC spawn tables. 0 is the camp, which advanceStage treats specially.
	 */
	public static int stage = 0;
	public static boolean menuLocked = false;
	/**
	 * Extra lives. respawnPlayer spends one while lives is 0 or more, so the counter can reach -1.
	 * The play loop shows the failure panel only when the player is dead and lives is below 0.
	 */
	public static int lives = 3;
	/**
	 * While false, the next enterState(4) resets the player's health, energy, bonuses, gold and
	 * best combo. resetGame clears it and continuing a save sets it.
	 */
	private static boolean initialized;
	// Графические утилиты / Graphic utilities
	static GraphicsUtil utils = new GraphicsUtil();
	// Главный герой / Main hero
	static Hero player = new Hero();
	// world entity arrays / массивы игровых объектов
	static Enemy[] enemies = new Enemy[20];
	/**
	 * NPC pool of two. Like the other pools here, enterState(4) refills it with fresh objects, and
	 * a member is free while its slotState is -1 (see findFreeSlot).
	 */
	static Npc[] npcs = new Npc[2];
	static Trap[] traps = new Trap[20];
	static Goods[] goods = new Goods[10];
	static Enemy2[] animals = new Enemy2[20];
	static Bullet[] projectiles = new Bullet[20];
	/**
	 * Exit trigger at the right end of a cleared stage. run() starts it when the view reaches the
	 * map end with no enemies or generators left, and advances the stage once it reports
	 * triggered.
	 */
	static EdgeSpawner exitStrip = new EdgeSpawner();
	static MissionManager missions = new MissionManager();
	/**
	 * Receives every raw key before mapping, and paints over each frame after the screen content.
	 */
	private KeyInput overlay = new KeyInput(this);
	private static Lightning lightning = new Lightning();
	/**
	 * Game key code of the last press, held as one code and not a mask. consumeKey clears it on a
	 * match and any key release clears it, so a press not handled before release is lost.
	 */
	private static int justPressed;
	/**
	 * Bit mask of keys currently down, set on press and cleared bit by bit on release; read by
	 * isKeyHeld and noKeysHeld.
	 */
	private static int heldKeys;
	private static int pressedKeys;
	/**
	 * Current menu selection index shared across menu screens.
	 */
	private static int cursor;
	/** Текущая горизонтальная прокрутка / Current horizontal scroll */
	public static int scrollX;
	/**
	 * Vertical scroll; startShake and the shake step in run() move it around shakeBaseY.
	 */
	public static int scrollOffsetY;
	/**
	 * Horizontal scroll applied by the last updateCamera call, or zero when it was clamped. The
	 * generator check adds its absolute value to look ahead of the view.
	 */
	public static int scrollDelta;
	private static boolean running;
	/**
	 * Proportional, plain, small font (MIDP constants 64, 0, 8), used for almost all text and for
	 * the widths in wrapText.
	 */
	public static Font smallFont = Font.getFont(64, 0, 8);
	/**
	 * Large variant (size 16), used only on the title music page.
	 */
	private static Font largeFont = Font.getFont(64, 0, 16);
	/**
	 * Start time for timed panels: the win story waits 10 s, the failure picture 3 s, and the
	 * final-mission delay before the win panel 5 s.
	 */
	private static long stateStartTime;
	private static int frameCounter;
	/**
	 * White-flash state set by startFlash. paint fills the screen white whenever flashTimer is a
	 * multiple of flashPeriod, and run() ends the flash once flashTimer exceeds twice the period.
	 * With period 3, white frames fall at 0, 3 and 6 and it stops at 7.
	 */
	private static boolean flashActive;
	private static int flashPeriod;
	private static int flashTimer;
	/**
	 * Shake state. While shakeFrames counts down, scrollOffsetY moves by shakeStep, which flips
	 * sign each tick, so it alternates between base+2 and base. At zero it is put back to
	 * shakeBaseY.
	 */
	private static boolean shaking;
	private static int shakeStep;
	private static int shakeFrames;
	private static int shakeBaseY;
	/**
	 * Loading bar value 0..200. drawLoading turns it into a width of 1200*p/1000, so 200 fills the
	 * 240 px screen.
	 */
	private static int loadProgress;
	/**
	 * Amount added to loadProgress per tick. It grows by 2 each tick once StateRunner has
	 * finished, and is reset to 10 after the load.
	 */
	private static int loadStep = 10;
	/**
	 * Wrapped tip for the current loading screen, picked by changeState and dropped when loading
	 * ends.
	 */
	private static String[] tipLines;
	private static int tipIndex;
	/**
	 * Loading-screen hints in Chinese; changeState picks one at random on each load.
	 */
	private static String[] tips = {
			"连击槽分为黄、绿、红、满值四个阶段。", // Combo slots are divided into four stages:
													// yellow, green, red, and full value.
			"在地图上标示星号的是支线任务。", // Mission marked with asterisks on the map are sideline missions.
			"让连击槽达到黄色阶段会得到一些金币。", // Letting the Combo slot reach the yellow stage will give some
													// gold coins.
			"让连击槽达到红色阶段会恢复大量怒气。", // Letting the Combo slot reach the red stage will restore a lot
													// of anger.
			"让连击槽达到红色阶段会恢复少量生命。", // Letting the Combo slot reach the red stage restores a small
													// amount of life
			"连击槽满时会进入武器附火的狂暴状态。", // When the combo slot is full, it will enter the rampage state
													// of weapon attachment fire.
			"怒气不足时使用绝技会损失生命值。", // Lack of anger when using skills will lose life value.
			"高等级铠甲可以令受到的伤害大幅降低。", // High-level armor can greatly reduce the damage sustained.
			"怒气不足时使用绝技会损失生命值。", // Lack of anger when using skills will lose life value.
			"跑动中按9键可以施展滑行空斩。" // While running Press the 9 key to slide into the air to strike.
	};
	// ////////////////////////////
	// Camera
	// ////////////////////////////
	public static int stageMinX = 0;
	/**
	 * Scroll limits set by updateCamera: one locked segment of stageBounds while fighting, the
	 * whole map otherwise. canScroll tests objects against them.
	 */
	public static int stageMaxX = 0;
	/**
	 * walkTop and walkBottom are refreshed from Renderer on each inWalkBand call.
	 */
	private static int walkTop = 0;
	public static int walkBottom = 0;
	/**
	 * True when no enemies or active generators remain and the camera may use the whole map. It
	 * also gates the single animal drop in run().
	 */
	public static boolean cameraLocked;
	// Camera lock boundaries per stage
	private static final int[][] stageBounds = {
			{}, // 0 (empty)
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 },
			{ 0, 250, 600, 900, 1200, 1530 }
	};
	// Each slot: [0] state (-1 free, 0 active), [1] type, [2] remaining, [3]
	// generator index, [4] current enemy id
	private static int[][] generatorSlots = new int[4][5];
	/**
	 * One entry per Enemy record, set to 1 when that generator takes a slot, so each generator
	 * fires once per stage entry; enterState(4) recreates it.
	 */
	private static int[] generatorUsed;
	/**
	 * Living enemies, counted once per play tick; updateCamera and the stage-end checks read it.
	 */
	private static int enemyCount = 0;
	/**
	 * Parallel draw lists filled by drawGameWorld: pool index, layer code and depth of each
	 * visible object.
	 */
	private static int[] drawIds = new int[50];
	private static int[] drawLayers = new int[50];
	private static int[] drawDepths = new int[50];
	/**
	 * drawCount is the fill counter and then the bubble-sort bound; drawTotal keeps the number of
	 * entries to draw.
	 */
	private static int drawCount;
	private static int drawTotal;
	// Statebar icons and info
	private static Image[] statebarIcons = new Image[19];
	/**
	 * Score-bar animation: while animFlag is set, run() moves barX left to 15 and barY down to
	 * 315, then clears the flag.
	 */
	private static int barTick;
	private static boolean barAnimating;
	private static boolean animFlag;
	private static int barScore;
	private static int barX;
	private static int barY;
	/**
	 * Win panel art and rising story text. winTextX and winTextY both start at 300, so their
	 * difference is the distance scrolled, which run() compares with winTextHeight.
	 */
	private static Image winImage;
	private static int winTextHeight;
	private static int winTextX;
	private static int winTextY;
	/**
	 * Pixels the win story rises per tick.
	 */
	private static int scrollStep = 1;
	/**
	 * Story text shown on the win panel, wrapped into winLines by enterPanel(3).
	 */
	private static String storyText = "\u9ed1\u9f99\u88ab\u6d88\u706d\u4e86\uff0c\u83b1\u6069\u54c8\u7279\u548c\u67e5\u5c14\u65af\u56de\u5230\u4e86\u963f\u745e\u7279\u6751\uff0c\u5728\u63a5\u53d7\u963f\u745e\u7279\u6751\u6c11\u70ed\u60c5\u7684\u6b3e\u5f85\u540e\u4ed6\u4eec\u51b3\u5b9a\u5728\u8fd9\u91cc\u751f\u6d3b\u4e0b\u53bb\uff0c\u4f46\u662f\u4e00\u65e6\u4e16\u754c\u518d\u6b21\u51fa\u73b0\u602a\u7269\u7684\u65f6\u5019\uff0c\u4ed6\u4eec\u4f1a\u6beb\u4e0d\u72b9\u8c6b\u5730\u633a\u8eab\u800c\u51fa\u3002";
	/**
	 * Wrapped story lines, drawn two font heights apart and dropped by clearWinArt.
	 */
	private static String[] winLines;
	private static Image failImage;
	private static Image finishImage;
	/**
	 * World-map art, loaded by enterPanel(1) and dropped by enterPanel(0). Index 0 is the map, 1
	 * and 2 the top and bottom border tiles, 3 the node sprite and 4 the road dot (each in two
	 * halves). 5 is the two-frame cursor, 6 and 7 four-frame markers, 8 the three-frame hero.
	 */
	private static Image[] mapImages = new Image[9];
	/**
	 * Animation tick of the map, 0..100, which picks sprite frames by modulo.
	 */
	private static int mapAnimTick;
	/**
	 * Node indices, stored as strings, that the map cursor cycles through: the node the hero
	 * stands on first, then each reachable neighbour. refreshMapNodes rebuilds it.
	 */
	private static Vector mapNodes = new Vector();
	/**
	 * Set when the player confirms the info box; the next map update starts the level and clears
	 * it.
	 */
	private static boolean levelPending;
	/**
	 * Map overlays: showingInfo is the node description, showingMenu the return-to-title box,
	 * missionDone the reward box. Each one blocks cursor movement.
	 */
	private static boolean showingInfo;
	private static boolean showingMenu;
	static boolean missionDone;
	/**
	 * cursorNode is the node under the map cursor. selectedNode is the node the hero stands on,
	 * and it is saved and restored with the game.
	 */
	private static int cursorNode;
	private static int selectedNode;
	/**
	 * Height of the black bands above and below the map view; loadMap narrows them to centre a map
	 * shorter than the screen.
	 */
	private static int mapMarginY = 40;
	/**
	 * Distance from the viewport edge at which the map starts scrolling towards the cursor.
	 */
	private static int mapPadding = 50;
	private static int mapScrollX;
	private static int mapScrollY;
	/**
	 * Viewport size and map image size, set by loadMap and used to clamp mapScrollX and
	 * mapScrollY.
	 */
	private static int viewportW;
	private static int viewportH;
	private static int mapWidth;
	private static int mapHeight;
	/**
	 * Map node names by node index (11 nodes); node 0 is the camp.
	 */
	private static String[] nodeNames = { "佣兵营地", "遗忘森林", "地龙要塞", "深渊魔宫",
			"阿瑞特山", "毒沼地穴", "遗忘森林", "兽人地洞", "岩石要塞", "阿瑞特山", "魔龙宫殿" };
	/**
	 * Node descriptions by node index, wrapped at 115 px for the info box.
	 */
	private static String[] nodeDescs = { "营地可以领取新的任务，也可以为装备升级。",
			"皇家卫队希望有人能剿灭遗忘森林里的地龙。",
			"收集希索公爵需要的十七个红色结晶。",
			"剿灭深渊魔宫里面盘踞的怪兽“岩石半兽人”。",
			"在援军赶来前抵挡阿瑞特山脉上的地龙大队。",
			"寻找毒沼地穴里与族人失散的精灵族游侠。",
			"驱散遗忘森林里出现的凶残的红龙。",
			"在深渊魔宫寻找大法师亨德斯需要的白斑毒蘑。",
			"把白斑毒蘑送到岩石要塞的大法师亨德斯那里。",
			"前往再度陷入险境的阿瑞特山顶抵挡怪兽。",
			"剿灭支配魔龙宫殿怪兽“黑龙”。" };
	/**
	 * Wrapped description of the node shown in the info box.
	 */
	private static String[] infoLines;
	/**
	 * State of each node: 0 not reached and not drawn, positive reached, negative reached and
	 * linked to the hero's node in the current refreshMapNodes pass.
	 */
	private static int[] nodeOwned = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * State of each road: 0 hidden, 1 both ends reached, -1 touches the hero's node.
	 */
	private static int[] edgeState = new int[13];
	/**
	 * Map position of each node as x,y pairs: node i is at [2i] and [2i+1].
	 */
	private static int[] nodePos = { 58, 148, 117, 142, 61, 174, 104, 67, 62, 111,
			25, 87, 12, 145, 162, 164, 210, 50, 142, 102, 82, 24 };
	/**
	 * Node pairs of the 13 roads, matching edgeState and pathPoints by index.
	 */
	private static int[][] edges = {
			{ 0, 1 }, { 0, 2 }, { 0, 4 }, { 1, 3 }, { 1, 7 },
			{ 3, 4 }, { 3, 5 }, { 3, 8 }, { 4, 5 }, { 5, 6 },
			{ 5, 10 }, { 8, 9 }, { 8, 10 } };
	/**
	 * Dot positions drawn along each road, as x,y pairs in the same order as edges.
	 */
	private static int[][] pathPoints = {
			{ 69, 147, 78, 145, 87, 144, 96, 143, 106, 142 },
			{ 59, 158, 60, 166 },
			{ 59, 140, 60, 131, 61, 121 },
			{ 115, 133, 114, 125, 112, 116, 111, 106, 109, 97, 108, 88, 106, 79 },
			{ 126, 147, 134, 152, 143, 156, 151, 160 },
			{ 95, 76, 87, 84, 79, 93, 71, 102 },
			{ 92, 70, 81, 73, 69, 76, 58, 79, 47, 82, 37, 84 },
			{ 117, 65, 127, 64, 138, 62, 149, 60, 160, 58, 172, 56, 184, 55, 196, 53 },
			{ 52, 105, 44, 100, 36, 94 },
			{ 22, 100, 20, 111, 18, 122, 15, 133 },
			{ 33, 77, 40, 70, 47, 62, 54, 54, 62, 46, 69, 38, 75, 32 },
			{ 203, 58, 195, 65, 188, 70, 179, 77, 170, 84, 162, 89, 152, 95 },
			{ 196, 47, 184, 46, 172, 44, 162, 42, 152, 40, 142, 38, 132, 36, 123, 34, 113, 32, 104, 30, 94, 27 }
	};
	/**
	 * Shop art, loaded as /shop/S0..S15 when the shop opens and dropped by clearShopIcons.
	 */
	private static Image[] shopIcons = new Image[16];
	/**
	 * shopCol is the shop tab (0 attack, 1 health). shopRow is the selected item index,
	 * 0..shopItemCount-1. shopSelect is the highlighted visible line, 0..3.
	 */
	private int shopCol = 0;
	private int shopRow = 0;
	private int shopSelect = 0;
	/**
	 * Yes/no choice in the buy prompt (0 is yes); buyConfirm is 1 while the prompt is open.
	 */
	private int shopBuyCol = 0;
	private int buyConfirm = 0;
	/**
	 * The shop shows at most 4 item lines of 18 px each; shopItemCount grows with the main mission
	 * up to 9.
	 */
	private int shopVisibleRows = 4;
	private int shopItemCount = 9;
	/**
	 * Pixel shift of the item-name column, changed by 18 each time the list scrolls one line.
	 */
	private short shopScrollOffset = 0;
	/**
	 * Error text of the last buy attempt, cleared by any shop key.
	 */
	private String shopMessage = "";
	// Items bought per shop column
	private static int[][] ownedItems = new int[][] {
			{ -1, -1, -1, -1, -1, -1, -1, -1, -1 },
			{ -1, -1, -1, -1, -1, -1, -1, -1, -1 }
	};
	// Item currently equipped per shop column
	private static int[][] equippedItems = new int[][] {
			{ -1, -1, -1, -1, -1, -1, -1, -1, -1 },
			{ -1, -1, -1, -1, -1, -1, -1, -1, -1 }
	};
	/**
	 * Bonus labels per tab and row, drawn beside each item.
	 */
	private String[][] shopItemNames = { { "+  5   ", "+  8  ", "+  12", "+  21",
			"+  25", "+  30", "+  40", "+  49", "+  55" }, { "+  3   ", "+  5  ",
			"+  8", "+  12", "+  16", "+  22", "+  28", "+  35", "+  41" } };
	/**
	 * Value each item gives: tab 0 sets the attack bonus, tab 1 the health bonus that is added to
	 * max health.
	 */
	private int[][] shopLevelValues = { { 5, 8, 12, 21, 25, 30, 40, 49, 55 },
			{ 10, 20, 30, 40, 50, 60, 70, 80, 90 } };
	/**
	 * Price in gold per tab and row.
	 */
	private int[][] shopPrices = { { 1000, 1300, 1700, 2400, 3100, 3800, 4600,
			5200, 5800 }, { 800, 1100, 1400, 1900, 2400, 2800, 3200, 3600, 4000 } };
	private int pageOffset = 0;
	/**
	 * Pause-menu art: 0 is the selection arrow, 1 a two-part up/down scroll arrow.
	 */
	private static Image[] menuIcons = new Image[2];
	/**
	 * Control help wrapped for the pause-menu help page.
	 */
	private static String[] menuLines = null;
	private static String[] creditLines = null;
	/**
	 * Title help page index (0 or 1). On the pause help page it holds the first visible line
	 * instead.
	 */
	private int helpPage = 0;
	/**
	 * Number of help lines shown at once on the pause help page.
	 */
	private int helpVisibleLines;
	/**
	 * Index of the first item visible in the shop list.
	 */
	private int shopTopRow = 0;
	/**
	 * Counts draw calls of blinking screens; blinkOn wraps it at 6.
	 */
	private static int blinkTick;
	/**
	 * Target menuScrollX for each main-menu item, -i*240, filled in by drawTitle.
	 */
	private static int[] menuX = new int[GraphicsUtil.mainMenuItems.length];
	/**
	 * Current horizontal shift of the main-menu strip; it slides 15 px per tick towards
	 * menuX[cursor].
	 */
	private static int menuScrollX = 0;
	/**
	 * Set while the main-menu strip slides. Arrows are hidden and arrow keys ignored until it
	 * arrives.
	 */
	private boolean navLeftPending;
	private boolean navRightPending;
	/**
	 * False after a failed continue, which draws a no-save note on the title.
	 */
	private boolean saveFound = true;
	/**
	 * Vertical cursor of the title music page, kept at 0.
	 */
	private int titleCursor = 0;
	/**
	 * Music setting, 0 on and 1 off; run() overwrites it from MenuScreen.musicFlag each tick.
	 */
	private static int soundMode;
	/**
	 * Title help text, 16 lines shown 11 per page.
	 */
	private String[] helpTexts = { "游戏简介：", "一款清版打斗游戏具有过",
			"瘾的连续技，不受任何要", "素限制，随心所欲地使用",
			"华丽的连击来消灭敌人吧。", "操作说明：", "行走：方向键", "攻击：中间键",
			"跳跃：1/3键", "跑动：连按2次方向左键或", "方向右键", "刀波：按住5键蓄力",
			"火柱：7键", "空斩：9键", "菜单：左软键", "取消：右软键" };
	/**
	 * Stage tally animation. finishBannerY grows the black bands to 44 px, finishStep is how many
	 * finishStats cells are shown, and finishTimer counts to 10 after the last one.
	 */
	private static int finishBannerY;
	private static int finishStep;
	private static int finishTimer;
	/**
	 * Label and value cells of the tally, drawn at fixed positions in drawFinish; prepareFinish
	 * fills cells 2, 3, 6 and 10.
	 */
	private static String[] finishStats = { "剩余生命", "：", "", "", "最大连击", "：",
			"", "x5", "分数汇总", "：", "" };
	/**
	 * Frames since a pause page opened; drawMenuFrame shades the first five, then paints black.
	 */
	private static int fadeStep = 0;
	/**
	 * Yes/no choice of the abandon-mission page, 0 is yes.
	 */
	private int yesNoCursor = 0;
	/**
	 * The single MIDI player and whether it was started. stopAllMusic leaves the flag set so the
	 * resume screen can restart it.
	 */
	private static Player[] players = new Player[1];
	private static boolean[] playing = new boolean[1];
	// Added to spawn depth of enemies, traps and animals
	private static int heightOffset = 90;
	/**
	 * Ticks counted once the final stage of a mission is clear; the tally opens from 20.
	 */
	private static int stageClearTimer = 0;
	/**
	 * Next entry to spawn in this stage's trap, animal and NPC tables. droppedCount counts the
	 * falling animal dropped once the camera is free. All are reset by enterState(4).
	 */
	private static byte nextTrapIndex;
	private static byte nextAnimalIndex;
	static byte droppedCount = 0;
	private static byte nextNpcIndex;
	// Typewriter dialog state
	private static String dialogText;
	private static String dialogChunk;
	private static int linesPerPage;
	private static int pageIndex;
	private static int lineIndex = 0;
	private static int charIndex = 0;
	private static boolean lineDone;
	private static int lineCount;
	private static String[] textLines = new String[20];
	/**
	 * Stage-play overlays set from outside and cleared by resetBattleFlags: a mission talk waiting
	 * for the fire key, a shop waiting for it, the dialog box, and the open shop.
	 */
	static boolean missionStartPending;
	static boolean shopRequested;
	static boolean dialogShown;
	static boolean shopOpen;
	// Stripe transition state
	private int transitionX = 0;
	private int transitionStep = 0;
	/**
	 * fadingOut runs the closing stripes and blocks changeState and enterPanel; fadingIn runs the
	 * opening stripes after a load.
	 */
	private static boolean fadingOut;
	private static boolean fadingIn;
	/**
	 * Translucent black pixels made by makeShade and drawn by drawShade.
	 */
	private static int[] shadePixels;
	// title
	private int titleAnimState = 0;
	private int titleAnimTick = 0;
	private boolean titleAnimFlag = true;
	private int titleHold = 0;
	/**
	 * Title art; loadTitleImages loads it and unloadTitleImages drops it when a stage starts.
	 */
	private static Image titleImage;
	private static Image frontImage;
	private static Image fireImage;
	private static Image bottomImage;
	/**
	 * Cover image y, moved up 3 px per paint until it reaches -155.
	 */
	private int frontY;
	// Animated image of fire
	private int fireFrame = 3;
	private int fireTick = 0;

	static {
		Font.getFont(0, 0, 8);
	}

	public GameCanvas() {
		// Music starts marked on; run() then resyncs soundMode from MenuScreen.musicFlag each
		// tick.
		soundMode = 0;
		// 全屏模式 / Full-screen mode
		this.setFullScreenMode(true);
		// 初始化音乐 / Initialize the music
		try {
			// The player is static and created once, so a later canvas reuses it.
			if (players[0] == null) {
				players[0] = Manager.createPlayer(this.getClass().getResourceAsStream("/res/game.mid"),
						"audio/midi");
				players[0].realize();
				((Controllable) players[0]).getControl("VolumeControl");
				players[0].prefetch();
				// A loop count of -1 repeats the MIDI until it is stopped.
				players[0].setLoopCount(-1);
			}
		} catch (Exception e) {
			// A music failure is only logged; the game runs without music.
			System.out.println("load music = " + e);
		}

		// Set before the thread starts, because sprites draw through this shared utility.
		Sprite.graphicsUtil = utils;
		System.out.println("<start thread>");
		running = true;
		// The loop thread runs until running is cleared, then quits the MIDlet.
		new Thread(this).start();
		numImage = GraphicsUtil.loadImage("/shop/num.png");
	}

	public static void changeState(int newState) {
		try {
			// While the closing stripes run, state changes are dropped; drawTransition performs
			// the stage switch itself after clearing fadingOut.
			if (fadingOut)
				return;
			System.out.println("<change state:" + newState + ">");
			switch (newState) {
				// States 2 and 4 load in StateRunner, and a second request while it runs is
				// dropped. The loading screen (gameState 7) fills its bar, and run() calls
				// enterState(StateRunner.state) once the runner has finished.
				case 2:
				case 4:
					// load in the background and show the loading screen
					if (!StateRunner.running) {
						StateRunner runner = new StateRunner();
						StateRunner.state = newState;
						StateRunner.running = true;
						new Thread(runner).start();
						gameState = 7;
						tipIndex = GraphicsUtil.randomInt(tips.length);
						tipLines = wrapText(tips[tipIndex], smallFont, 220);
					}
					return;
				default:
					// Other states switch at once.
					enterState(newState);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void enterState(int newState) {
		// The timestamp is taken for every state, including ones with no setup.
		stateStartTime = System.currentTimeMillis();
		gameState = newState;
		switch (newState) {
			case 0:
				return;
			case 3:
				cursor = 0;
				// Title: builds a 240x22 shade whose alpha is cut to 0x88 by the mask.
				makeShade(240, 22, -1996488705);
				return;
			case 4:
				cursor = 0;
				// Stage start: resets the spawn cursors, overlays and scroll, then rebuilds every
				// pool so no object survives from the previous stage.
				menuScrollX = menuX[cursor];
				nextTrapIndex = 0;
				nextAnimalIndex = 0;
				droppedCount = 0;
				nextNpcIndex = 0;
				missionStartPending = false;
				shopRequested = false;
				dialogShown = false;
				shopOpen = false;
				scrollX = 0;
				scrollOffsetY = 0;
				// One used flag per generator record; each record is Enemy.recordSize shorts long.
				generatorUsed = new int[Enemy.enemyData.length / Enemy.recordSize];
				for (int i = 0; i < generatorSlots.length; i++) {
					for (int j = 0; j < generatorSlots[i].length; j++) {
						// -1 marks a slot free ([0]), with no generator ([3]) and no current enemy
						// ([4]).
						generatorSlots[i][j] = -1;
					}
				}
				if (!initialized) {
					initialized = true;
					player.setMaxHealth(100);
					player.setHealth(player.getMaxHealth());
					player.setMaxEnergy(200);
					player.setEnergy(0);
					player.setAttackBonus(0);
					player.setHealthBonus(0);
					player.setGold(0);
					player.maxHitCombo = 0;
				}
				// Puts the player at x -28, left of the view, ready for the auto-walk in run().
				player.init(0, 0, 0, -28, 0, 265, 1);
				player.autoWalk = true;
				for (int i = 0; i < enemies.length; i++) {
					enemies[i] = new Enemy();
				}
				for (int i = 0; i < projectiles.length; i++) {
					projectiles[i] = new Bullet();
				}
				for (int i = 0; i < npcs.length; i++) {
					npcs[i] = new Npc();
				}
				for (int i = 0; i < traps.length; i++) {
					traps[i] = new Trap();
				}
				for (int i = 0; i < goods.length; i++) {
					goods[i] = new Goods();
				}
				for (int i = 0; i < animals.length; i++) {
					animals[i] = new Enemy2();
				}
				for (int i = 0; i < npcs.length; i++) {
					npcs[i] = new Npc();
				}
				// Marks whether this is the mission's final stage, the last entry of its stage
				// list.
				int[] targets = MissionManager.missionStages[MissionManager.getCurrentMission()];
				if (stage == targets[targets.length - 1]) {
					MissionManager.setFinalStage(true);
				} else {
					MissionManager.setFinalStage(false);
				}
				stageClearTimer = 0;
				// The objects of the old pools can be collected before the stage runs.
				System.gc();
				return;
			default:
				return;
		}
	}

	/**
	 * Загрузить текстовую страницу / Load text page
	 * 
	 * @param newState
	 */
	private void loadTextPage(int newState) {
		// Prepares the text pages that need it (help and credits), then switches subState; passing
		// 0 returns to the main menu.
		switch (newState) {
			case 4:
				helpPage = 0;
				helpVisibleLines = 9;
				menuLines = wrapText(
						"行走：方向键\n攻击：中间键\n跳跃：1/3键\n跑动：连按2次\n方向左键或右键\n刀波：按住中间\n键蓄力\n火柱：7键\n空斩：9键\n菜单：左软键\n取消：右软键",
						smallFont, 220);
				break;
			case 5:
				creditLines = wrapText(
						"星海互动公司为异域屠龙游戏的软件著作权人”。\n"
								+ "星海互动公司负责处理本游戏运营的相关客户服务及技术支持”。\n"
								+ "客服电话：000-00000000，\n"
								+ "客服邮箱：service@support.example",
						smallFont, 220);
				break;
			default:
				break;
		}
		subState = newState;
	}

	/**
	 * Войти в панель / Enter panel
	 * 
	 * @param newState
	 */
	public static void enterPanel(int newState) {
		// Runs a panel's setup, then sets panelState; the call is ignored while the closing
		// stripes run.
		if (fadingOut)
			return;
		switch (newState) {
			// Back to stage play: frees the map art and the pause shade, and restarts the pause
			// fade.
			case 0:
				try {
					for (int i = 0; i < mapImages.length; i++) {
						mapImages[i] = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				shadePixels = null;
				System.gc();
				fadeStep = 0;
				break;
			case 1:
				// World map: refills health, clears energy and combo, loads any missing map art,
				// then rebuilds node state and saves, so each visit to the map writes the save.
				player.setHealth(player.getMaxHealth());
				player.setEnergy(0);
				player.hitCombo = 0;
				player.comboWindow = 0;
				animFlag = false;
				barScore = 0;
				barTick = 0;
				barTick = 0;
				barAnimating = false;
				lightning.hide();
				try {
					for (int i = 0; i < mapImages.length; i++) {
						if (mapImages[i] == null) {
							mapImages[i] = GraphicsUtil.loadImage("/worldmap/" + i + ".png");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				MissionManager.refreshStates();
				loadMap();
				saveGame();
				break;
			case 2:
				// Pause-menu shade with alpha 0x33.
				makeShade(240, 320, 872415231);
				break;
			case 3:
				Font font = smallFont;
				stateStartTime = System.currentTimeMillis();
				winLines = wrapText(storyText, font, 220);
				winTextX = 300;
				winTextY = 300;
				// Total scroll needed: two font heights per line plus three spare lines. For
				// example, 10 lines of a 12 px font give 24*13 = 312 px.
				winTextHeight = (font.getHeight() << 1) * (winLines.length + 3);
				try {
					if (winImage == null)
						winImage = GraphicsUtil.loadImage("/win/0.png");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				// Failure screen: the same shade with the picture centred; run() returns to the
				// title after 3 s.
				makeShade(240, 320, 872415231);
				stateStartTime = System.currentTimeMillis();
				try {
					if (failImage == null)
						failImage = GraphicsUtil.loadImage("/fail/0.png");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6:
				makeShade(240, 320, 872415231);
				// Tally: shade, then stats and gold through prepareFinish.
				prepareFinish();
				break;
			default:
				break;
		}
		panelState = newState;
	}

	/**
	 * Установить подменю / Set Submenu
	 * 
	 * @param newState
	 */
	private void setMenuPage(int newState) {
		// Prepares the pause help page (5 lines at a time, scrolled by line), then sets menuState.
		switch (newState) {
			case 4:
				helpVisibleLines = 5;
				menuLines = wrapText(
						"行走：方向键\n攻击：中间键\n跳跃：1/3键\n跑动：连按2次\n方向左键或右键\n刀波：按住中间\n键蓄力\n火柱：7键\n空斩：9键\n菜单：左软键\n取消：右软键",
						smallFont, 220);
				break;
			default:
				break;
		}
		menuState = newState;
	}

	private static void drawQuitConfirm(Graphics g) {
		// The question is centred at mid-screen, with the yes label on the left soft key and no on
		// the right.
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setFont(smallFont);

		String[] texts = wrapText("是否退出游戏", smallFont, 220);
		g.setColor(16777215);
		for (int i = 0; i < texts.length; i++) {
			g.drawString(texts[i], 120, 160 - smallFont.getHeight()
					+ i * smallFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
		}

		g.drawString("是", 5, 320, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("否", 235, 320, Graphics.RIGHT | Graphics.BOTTOM);
	}

	private void drawChannelPage(Graphics g) {
		// Both modes share one layout: logo, centred text, confirm label bottom left, and back or
		// exit label bottom right.
		try {
			logoImage = Image.createImage("/logo/last.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		g.drawImage(logoImage, 0, 0, 0);
		g.setFont(smallFont);
		switch (pageMode) {
			case 0:
				dialogLines = wrapText("您确定访问游戏频道，\n并退出游戏吗？", smallFont, 220);
				g.setColor(16777215);
				g.drawString("返回", 235, 320, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			case 1:
				dialogLines = wrapText("更多精彩游戏\n尽在游戏港湾\nwap.portal.example",
						smallFont, 220);
				g.setColor(16777215);
				g.drawString("退出", 235, 320, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			default:
				break;
		}

		g.setColor(16777215);
		for (int i = 0; i < dialogLines.length; i++) {
			g.drawString(dialogLines[i], 120, 160 - smallFont.getHeight()
					+ i * smallFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
		}
		g.drawString("确定", 5, 320, Graphics.LEFT | Graphics.BOTTOM);
	}

	private static void drawLoading(Graphics g) {
		// map node shown for each stage
		short[] stageNodes = { 0, 1, 1, 2, 2, 3, 3, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10,
				10, 10 };

		// The stage name goes at the top, the tip from y 164, and a 3 px bar along the bottom
		// whose colour and width follow loadProgress.
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setFont(smallFont);
		g.setColor(13154400);
		// stageNodes maps the 21 stages to the node whose name is shown; stage 4, for example,
		// shows node 2.
		g.drawString(nodeNames[stageNodes[stage]], 120, 7, Graphics.TOP | Graphics.HCENTER);

		for (int i = 0; i < tipLines.length; i++) {
			g.drawString(tipLines[i], 10, 164 + i * smallFont.getHeight(),
					Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(4869448);
		g.drawRect(0, 316, 240, 4);
		g.setColor(GraphicsUtil.fadeColor(25343, 14083839, loadProgress, 200));
		g.fillRect(0, 317, 1200 * loadProgress / 1000, 3);
	}

	// Moves a menu index: keys 1/4 go back, keys 2/8 go forward
	private static int stepIndex(int value, int min, int max, int key) {
		// min is not read. Keys 1 and 4 stop at 0, keys 2 and 8 stop at max, and other keys leave
		// the value; with value 4, max 4 and key 2 the result is 4.
		switch (key) {
			case 1:
			case 4:
				value = value <= 0 ? 0 : value - 1;
				break;
			case 2:
			case 8:
				value = value >= max ? max : value + 1;
				break;
			default:
				break;
		}
		return value;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private void drawShop(Graphics g) {
		g.setFont(smallFont);
		g.setClip(0, 0, 240, 320);
		// x is the screen width left after two copies of the background, so x/2 is the left margin
		// that centres the pair.
		int x = 240 - (shopIcons[0].getWidth() << 1);
		int y = (320 - shopIcons[0].getHeight()) / 2;
		// background
		g.drawImage(shopIcons[0], x / 2, (320 - shopIcons[0].getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
		// The second copy is drawn with transform 1 just right of the first, overlapping it by 2
		// px.
		GraphicsUtil.drawRegionTransformed(g, 0, 0, shopIcons[0].getWidth(),
				shopIcons[0].getHeight(), x / 2 + shopIcons[0].getWidth() - 2,
				(320 - shopIcons[0].getHeight()) / 2, 1, shopIcons[0]);
		g.setColor(16777215);
		// Title
		g.setClip(0, 0, 240, 320);
		g.drawImage(shopIcons[13], 120, y + 2, Graphics.TOP | Graphics.HCENTER);

		// Both tab labels come from the two halves of S6. The active tab is then highlighted from
		// S5 and framed by S7, with tabs 65 px apart.
		for (int i = 0; i < 2; i++) {
			GraphicsUtil.drawRegionTransformed(g, i * shopIcons[6].getWidth() / 2, 0,
					shopIcons[6].getWidth() / 2, shopIcons[6].getHeight(), x / 2 + 30 + i * 65, y + 25, 0,
					shopIcons[6]);
		}
		GraphicsUtil.drawRegionTransformed(g, shopCol * shopIcons[5].getWidth() / 2, 0,
				shopIcons[5].getWidth() / 2, shopIcons[5].getHeight(), x / 2 + 30 + shopCol * 65, y + 25, 0,
				shopIcons[5]);
		GraphicsUtil.drawRegionTransformed(g, 0, 0, shopIcons[7].getWidth(),
				shopIcons[7].getHeight(), x / 2 + 23 + shopCol * 65, y + 20, 0, shopIcons[7]);

		// Blinking scroll arrows: down while more than 4 items exist and the last row (8) is not
		// selected, up once past the fourth row.
		if (blinkOn(3)) {
			if (shopItemCount > 4 && shopRow != 8) {
				GraphicsUtil.drawRegionTransformed(g, 0, 0, shopIcons[2].getWidth(),
						shopIcons[2].getHeight(), x + 62, 210, 0, shopIcons[2]);
			}
			if (shopRow > 3) {
				GraphicsUtil.drawRegionTransformed(g, 0, 0, shopIcons[2].getWidth(),
						shopIcons[2].getHeight(), x + 62, 136, 2, shopIcons[2]);
			}
		}

		GraphicsUtil.drawRegionTransformed(g, 0, 0, shopIcons[8].getWidth(),
				shopIcons[8].getHeight(), x / 2 + 9, 141 + shopSelect * 18, 0, shopIcons[8]);
		// Every item name is drawn, clipped to a 72 px window (four 18 px lines) and shifted by
		// shopScrollOffset, so only the visible ones show.
		for (int i = 0; i < shopItemCount; i++) {
			g.setClip(x / 2 + 2, 135, 150, 72);
			if (shopCol == 0) {
				g.drawImage(shopIcons[15], x / 2 + 39, 142 + i * 18, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(shopIcons[14], x / 2 + 39, 142 + i * 18, Graphics.TOP | Graphics.LEFT);
			}
			g.drawString(shopItemNames[shopCol][i], x / 2 + 52 + 10, 135 + i * 18
					+ shopScrollOffset, Graphics.TOP | Graphics.LEFT);
		}
		// up/down arrows comparing the selected item with the current value
		if (shopCol == 1) {
			// Arrow beside the selection: S12 when this tab's current bonus is higher than the
			// item's value, S11 when lower, none when equal.
			if (player.getHealthBonus() > shopLevelValues[shopCol][shopRow]) {
				g.drawImage(shopIcons[12], x / 2 + 104 - 3, 142 + shopSelect * 18, Graphics.TOP | Graphics.LEFT);
			} else if (player.getHealthBonus() < shopLevelValues[shopCol][shopRow]) {
				g.drawImage(shopIcons[11], x / 2 + 104 - 3, 142 + shopSelect * 18, Graphics.TOP | Graphics.LEFT);
			}
		} else if (player.getAttackBonus() > shopLevelValues[shopCol][shopRow]) {
			g.drawImage(shopIcons[12], x / 2 + 104, 142 + shopSelect * 18, Graphics.TOP | Graphics.LEFT);
		} else if (player.getAttackBonus() < shopLevelValues[shopCol][shopRow]) {
			g.drawImage(shopIcons[11], x / 2 + 104, 142 + shopSelect * 18, Graphics.TOP | Graphics.LEFT);
		}
		// Rows are drawn with icon, equipped mark and price, starting at shopTopRow, at most 4
		// lines. With shopRow 2, end is 6, but the line limit stops the loop at 4.
		int row = shopTopRow;
		int end;
		if (shopRow < shopVisibleRows - 1) {
			if (shopItemCount < 4) {
				end = shopItemCount;
			} else {
				end = shopRow + 4;
			}
		} else {
			row = shopTopRow;
			end = shopTopRow + 4;
		}
		for (int line = 0; row < end && line < 4; row++, line++) {
			if (equippedItems[shopCol][row] != -1) {
				g.setClip(0, 0, 240, 320);
				g.drawImage(shopIcons[10], x / 2 + 33 + 58 + 5, 143 + line * 18, Graphics.TOP | Graphics.LEFT);
			}
			// The icon is a 16x16 cell of S3: column chosen by tab, row by item.
			GraphicsUtil.drawRegionTransformed(g, shopCol << 4, row << 4, 16, 16, x / 2 + 10,
					140 + line * 18, 0, shopIcons[3]);
			GraphicsUtil.drawDigits(g, numImage, x / 2 + 136, 145 + line * 18, 7, numImage.getHeight(),
					shopPrices[shopCol][row], 3);
		}

		// The buy prompt has a blinking cursor under yes or no; otherwise a back label is shown.
		if (buyConfirm == 1) {
			GraphicsUtil.drawOutlinedString("确定购买", x - 35, 213, 9604712, 0, g);
			GraphicsUtil.drawOutlinedString("是", 130, 213, 9604712, 0, g);
			GraphicsUtil.drawOutlinedString("否", 155, 213, 9604712, 0, g);
			if (blinkOn(3)) {
				GraphicsUtil.drawRegionTransformed(g, 0, 0, 4, 7, 125 + shopBuyCol * 25, 221, 1, shopIcons[1]);
			}
		} else {
			GraphicsUtil.drawOutlinedString("返回", x + 70, 213, 9604712, 0, g);
		}

		String[] strings = { "金币不足", "已经装备该物品" };
		// The message shows while the selected item costs more than the player's gold, or when it
		// has the length of the already-equipped text.
		if (player.gold < shopPrices[shopCol][shopRow]) {
			GraphicsUtil.drawOutlinedString(shopMessage, (240 - smallFont
					.stringWidth(shopMessage) - 20) / 2, 214, 268431368, 0, g);
		}
		if (shopMessage.length() == strings[1].length()) {
			GraphicsUtil.drawOutlinedString(shopMessage, (240 - smallFont
					.stringWidth(shopMessage) - 20) / 2, 214, 268431368, 0, g);
		}
		// blinkTick advances once per shop frame.
		blinkTick++;
	}

	private static void markItemBought(int shopcol, int shoprow) {
		// Marks one row bought and equipped (0) and clears the equipped mark of every other row in
		// that tab, so each tab has one equipped item.
		for (int i = 0; i < equippedItems[shopcol].length; i++) {
			equippedItems[shopcol][i] = -1;
		}
		equippedItems[shopcol][shoprow] = 0;
		ownedItems[shopcol][shoprow] = 0;
	}

	private static boolean blinkOn(int interval) {
		// interval is not read. The tick wraps at 6, giving 3 frames on and 3 off, and callers
		// advance blinkTick after drawing.
		if (blinkTick >= 6)
			blinkTick = 0;
		return blinkTick / 3 % 2 == 0;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private void drawTitle(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		// The cover is drawn at its final slid-up position, -155, behind the logo and the menu bar
		// at y 291.
		g.drawImage(frontImage, 0, -155, 0);
		g.drawImage(titleImage, 120, 240, Graphics.TOP | Graphics.HCENTER);
		g.setClip(0, 0, 240, 320);
		g.setFont(smallFont);
		g.setColor(13157223);
		System.out.println("screenWidth =240");
		final int descMenuX = (240 - smallFont.stringWidth(GraphicsUtil.mainMenuItems[0])) / 2;
		g.drawImage(bottomImage, 0, 291, 0);
		g.drawLine(0, 291, 240, 291);
		g.drawLine(0, 312, 240, 312);

		// Items sit 240 px apart on one strip moved by menuScrollX. The target for item i is
		// -i*240, so at rest the selected item lands on descMenuX.
		for (int i = 0; i < GraphicsUtil.mainMenuItems.length; i++) {
			menuX[i] = -i * 240;
			g.drawString(GraphicsUtil.mainMenuItems[i], descMenuX + i * 240 + menuScrollX, 293,
					Graphics.TOP | Graphics.LEFT);
		}

		if (!saveFound) {
			g.drawString("无记录！", 190, 293, Graphics.TOP | Graphics.LEFT);
		}
		// Arrows around the item are drawn only while the strip is at rest.
		if (!navRightPending && !navLeftPending) {
			drawArrowButton(g, descMenuX - 7, 301, 2, 16643894);
			drawArrowButton(g, descMenuX + GraphicsUtil.smallStringWidth(GraphicsUtil.mainMenuItems[0]) + 5, 301, 3,
					16643894);
		}
		blinkTick++;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private void drawHelp(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setFont(smallFont);
		g.setColor(13943916);
		g.drawString("帮助", 120, 10, Graphics.TOP | Graphics.HCENTER);
		for (int i = helpPage * 11; i < (11 * (helpPage + 1) >= helpTexts.length ? helpTexts.length
				: 11 * (helpPage + 1)); i++) {
			g.drawString(helpTexts[i], 20, 35 + (i - helpPage * 11) * 23, Graphics.TOP | Graphics.LEFT);
		}
		g.drawString("关闭", 215, 311, Graphics.RIGHT | Graphics.BOTTOM);
		blinkTick++;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private static void drawCredits(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setFont(smallFont);
		g.setColor(13943916);
		// Credit lines prepared by loadTextPage(5), centred one font height apart.
		for (int i = 0; i < creditLines.length; i++) {
			g.drawString(creditLines[i], 120, 20 + i * smallFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
		}
		g.drawString("关闭", 215, 311, Graphics.RIGHT | Graphics.BOTTOM);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private static void loadMap() {
		// Sizes come from the base map image, which enterPanel(1) must have loaded.
		Image map = mapImages[0];
		mapWidth = map.getWidth();
		mapHeight = map.getHeight();
		// Bands shrink only when the map is shorter than the view: a 200 px map with margin 40
		// (view 240) gives a margin of 60.
		if (320 - (mapMarginY << 1) >= mapHeight)
			mapMarginY = 320 - mapHeight >> 1;
		// Mission i unlocks node i+1 once its state is above 0, since node 0 is the camp.
		for (int i = 0; i < MissionManager.missionStates.length; i++) {
			if (MissionManager.missionStates[i] > 0) {
				nodeOwned[i + 1] = 1;
			}
		}
		cursorNode = selectedNode;
		// By operator precedence this is (task+1) << 1, so the view starts at the current task's
		// node minus mapPadding; run() clamps it to the map.
		mapScrollX = nodePos[MissionManager.getCurrentTask() + 1 << 1] - mapPadding;
		mapScrollY = nodePos[(MissionManager.getCurrentTask() + 1 << 1) + 1] - mapPadding;
		viewportW = 240;
		// Visible height between the two bands.
		viewportH = 320 - (mapMarginY << 1);
		refreshMapNodes();
	}

	private static void refreshMapNodes() {
		cursor = 0;
		// The list starts with the hero's node, so cursor 0 is where the hero stands.
		mapNodes.removeAllElements();
		mapNodes.addElement(selectedNode + ""); // Координаты, где можно начать /
												// Coordinates where you can
												// start
		for (int i = 0; i < nodeOwned.length; i++) { // Обнуление / Reset
			if (nodeOwned[i] < 0) {
				nodeOwned[i] = -nodeOwned[i];
			}
		}
		// A road is lit when both ends are reached. Math.abs is needed because ends marked earlier
		// in this loop are already negative.
		for (int i = 0; i < edges.length; i++) { // Дороги / Roads
			if (Math.abs(nodeOwned[edges[i][0]]) > 0
					&& Math.abs(nodeOwned[edges[i][1]]) > 0)
				edgeState[i] = 1;

			// Each road at the hero's node whose other end is reached becomes -1; that end is
			// added to mapNodes and both ends are marked -1. With the hero at 0 and nodes 0 and 1
			// reached, mapNodes becomes "0","1" and road {0,1} becomes -1.
			for (int j = 0; j < edges[i].length; j++) {
				if (edges[i][j] == selectedNode) {
					// Index of the other end of the pair.
					int n = (j + 1) % 2;
					if (Math.abs(nodeOwned[edges[i][n]]) > 0) {
						mapNodes.addElement(edges[i][n] + "");
						nodeOwned[edges[i][n]] = -1;
						nodeOwned[edges[i][j]] = -1;
						edgeState[i] = -1;
					}
				}
			}
		}
	}

	private void drawWorldMap(Graphics g) {
		final int textHeight = smallFont.getHeight();
		g.setFont(smallFont);
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		// Clips to the band-free area only when the map is taller than that area.
		if (320 - (mapMarginY << 1) < mapHeight)
			g.setClip(0, mapMarginY, 240, 320 - (mapMarginY << 1));
		g.drawImage(mapImages[0], -mapScrollX, mapMarginY - mapScrollY, Graphics.LEFT | Graphics.TOP);

		Image nodeImage = mapImages[3];
		int bW = nodeImage.getWidth() >> 1;
		int bH = nodeImage.getHeight();
		int k = 0;
		// Reached nodes are drawn from the node sprite: its left half for nodes linked to the
		// hero, its right half for other reached nodes. y gets a fixed 40.
		for (int i = 0; i < nodeOwned.length; i++) {
			if (nodeOwned[i] != 0) {
				if (nodeOwned[i] < 0) { // Освоено, но не можно продолжать поход / Have
										// visited but Can't go through
					k = 0;
				} else if (nodeOwned[i] > 0) {
					k = bW + 0;
				}
				int dx = nodePos[i << 1] - mapScrollX - (bW >> 1);
				int dy = nodePos[(i << 1) + 1] + 40 - mapScrollY - (bH >> 1);
				g.setClip(dx, dy, bW, bH);
				g.drawImage(nodeImage, dx - k, dy, Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, 240, 320);
			}
		}

		Image pathImage = mapImages[4];
		int scW = pathImage.getWidth() >> 1;
		int scH = pathImage.getHeight();
		int m = 0;
		// Road dots use the same scheme: left half on roads from the hero's node, right half on
		// other lit roads.
		for (int i = 0; i < edgeState.length; i++) {
			if (edgeState[i] != 0) {
				if (edgeState[i] < 0) {
					m = 0;
				} else if (edgeState[i] > 0) { // Путь в этом направлении есть / The way
												// in that direction
					m = scW + 0;
				}
				for (int j = 0; j < pathPoints[i].length >> 1; j++) {
					int dx = pathPoints[i][j << 1] - mapScrollX - (scW >> 1);
					int dy = pathPoints[i][(j << 1) + 1] + 40 - mapScrollY - (scH >> 1);
					g.setClip(dx, dy, scW, scH);
					g.drawImage(pathImage, dx - m, dy, Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0, 240, 320);
				}
			}
		}

		// Курсор / Cursor
		Image imgPoint = mapImages[5];
		int w2 = imgPoint.getWidth() / 2;
		int h2 = imgPoint.getHeight();
		// The cursor alternates its two frames each tick.
		GraphicsUtil.drawRegionTransformed(g, mapAnimTick % 2 * w2, 0, w2, h2, nodePos[cursorNode << 1]
				- (w2 >> 1) - mapScrollX, nodePos[(cursorNode << 1) + 1] - (h2 >> 1) + 40 - mapScrollY, 0,
				imgPoint);
		// Marker over the current task: at its node while the task is in progress (1), at the camp
		// node once it is done (2). It bobs up 0..3 px with the tick.
		int currentTask = MissionManager.getCurrentTask();
		if (MissionManager.missionStates[currentTask] == 1) {
			Image pic = mapImages[6];
			int wPic = pic.getWidth() / 4;
			int hPic = pic.getHeight();
			GraphicsUtil.drawRegionTransformed(g, mapAnimTick % 4 * wPic, 0, wPic, hPic,
					nodePos[currentTask + 1 << 1] - (wPic >> 1) - mapScrollX,
					nodePos[(currentTask + 1 << 1) + 1] - hPic + 40 - mapScrollY - mapAnimTick % 4, 0, pic);
		} else if (MissionManager.missionStates[currentTask] == 2) {
			Image pic = mapImages[6];
			int wPic = pic.getWidth() / 4;
			int hPic = pic.getHeight();
			GraphicsUtil.drawRegionTransformed(g, mapAnimTick % 4 * wPic, 0, wPic, hPic, nodePos[0]
					- (wPic >> 1) - mapScrollX, nodePos[1] - hPic + 40 - mapScrollY - mapAnimTick % 4, 0, pic);
		}

		// Мисии / Missions
		Image imgMission = mapImages[7];
		int wMission = imgMission.getWidth() / 4;
		int hMission = imgMission.getHeight();
		int x2 = mapAnimTick % 4 * wMission;
		int[] array = MissionManager.getActiveMissions();
		// Markers over active missions that are in progress.
		for (int i = 0; i < array.length; i++) {
			if (MissionManager.missionStates[array[i]] == 1) {
				GraphicsUtil.drawRegionTransformed(g, x2, 0, wMission, hMission, nodePos[array[i] + 1 << 1]
						- (wMission >> 1) - mapScrollX, nodePos[(array[i] + 1 << 1) + 1] - hMission + 40
						- mapScrollY - mapAnimTick % 4, 0, imgMission);
			}
		}

		// Герой / Hero
		Image imgHero = mapImages[8];
		int wHero = imgHero.getWidth() / 3;
		int hHero = imgHero.getHeight();
		int xHero = mapAnimTick % 3 * wHero;
		int xn = nodePos[selectedNode << 1] - (wHero >> 1) - mapScrollX;
		int yn = nodePos[(selectedNode << 1) + 1] - hHero + 40 - mapScrollY;
		// The hero faces the cursor: it is drawn with transform 1 when the cursor node lies left
		// of it.
		if (nodePos[cursorNode << 1] < nodePos[selectedNode << 1]) {
			GraphicsUtil.drawRegionTransformed(g, xHero, 0, wHero, hHero, xn, yn, 1, imgHero);
		} else {
			GraphicsUtil.drawRegionTransformed(g, xHero, 0, wHero, hHero, xn, yn, 0, imgHero);
		}
		g.setClip(0, 0, 240, 320);

		// Граница экрана / Border
		g.setColor(0);
		// Bands cover the map edges, then border tiles are repeated ceil(240 / tile width) times.
		g.fillRect(0, 0, 240, mapMarginY);
		g.fillRect(0, 320 - mapMarginY, 240, mapMarginY);
		int imgMapGradeWidth = mapImages[1].getWidth();
		int imgMapGradeTimes = 240 / imgMapGradeWidth;
		if (240 % imgMapGradeWidth != 0)
			imgMapGradeTimes = 240 / imgMapGradeWidth + 1;
		for (int i = 0; i < imgMapGradeTimes; i++) {
			g.drawImage(mapImages[1], 0 + i * imgMapGradeWidth, mapMarginY, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(mapImages[2], 0 + i * imgMapGradeWidth, 320 - mapMarginY, Graphics.LEFT | Graphics.TOP);
		}

		g.setClip(0, 0, 240, 320);
		g.setColor(13154400);
		g.drawString(nodeNames[cursorNode], 120, 7, Graphics.TOP | Graphics.HCENTER);
		// Only one overlay is drawn, checked in the order menu, info, reward, and each returns
		// with its own soft keys.
		if (showingMenu) {
			g.setColor(0);
			g.fillRect(52, 112, 135, 110);
			g.setColor(13154400);
			g.setColor(13154400);
			g.drawString("返回主菜单", 120, textHeight + 114 + 5, Graphics.TOP | Graphics.HCENTER);
			drawSoftKeys(g, "确定", "取消", 13154400);
			return;
		}
		if (showingInfo) { // Описание / Description
			g.setColor(0);
			g.fillRect(52, 99, 135, 110);
			g.setColor(13154400);
			for (int i = 0; i < infoLines.length; i++) {
				g.drawString(infoLines[i], 65, textHeight + 99 + i * textHeight + 2, Graphics.TOP | Graphics.LEFT);
			}
			drawSoftKeys(g, "进入", "取消", 13154400);
			return;
		}
		if (missionDone) {
			g.setColor(0);
			g.fillRect(52, 112, 135, 110);
			g.setColor(13154400);
			g.drawString("任务完成", 120, 117, Graphics.TOP | Graphics.HCENTER);
			g.drawLine(62, textHeight + 118, 177, textHeight + 118);
			// The reward line flashes white and red on alternate frames.
			if (MissionManager.rewardType != null) {
				if (frameCounter % 2 == 0) {
					g.setColor(16777215);
				} else {
					g.setColor(16711680);
				}
				g.drawString(MissionManager.rewardType + "+" + MissionManager.rewardAmount, 120,
						94 + textHeight * 3, Graphics.TOP | Graphics.HCENTER);
			}
			drawSoftKeys(g, "确定", null, 13154400);
			return;
		}
		drawSoftKeys(g, "选择", "取消", 13154400);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private static void drawSoftKeys(Graphics g, String left, String right, int color) {
		g.setFont(smallFont);
		g.setClip(0, 0, 240, 320);
		// Each label gets a black copy 1 px down and right as a shadow; passing null hides that
		// side.
		if (left != null) {
			g.setColor(0);
			g.drawString(left, 6, 316, Graphics.LEFT | Graphics.BOTTOM);
			g.setColor(color);
			g.drawString(left, 5, 315, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (right != null) {
			g.setColor(0);
			g.drawString(right, 236, 316, Graphics.RIGHT | Graphics.BOTTOM);
			g.setColor(color);
			g.drawString(right, 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private static void drawHud(Graphics g) {
		g.setClip(0, 0, 240, 320);
		// Панел статуса / Status panel
		g.setColor(14536266);
		g.fillRect(0, 0, 116, 17);
		g.setColor(0);
		g.fillRect(0, 2, 113, 7);
		g.fillRect(0, 10, 113, 5);
		// Bars are drawn full width but clipped to the share left: 50 of 100 health gives a 56 px
		// clip (50*113/100).
		g.setClip(0, 4, player.getHealth() * 113 / player.getMaxHealth(), 5);
		g.setColor(16711680);
		g.fillRect(0, 4, 112, 3);
		g.setClip(0, 12, player.getEnergy() * 113 / player.getMaxEnergy(), 2);
		g.setColor(65280);
		g.fillRect(0, 12, 112, 2);
		g.setClip(0, 0, 240, 320);

		// One life icon per life, 15 px apart; none when lives is 0 or less.
		for (int i = 0; i < lives; i++) {
			g.drawImage(statebarIcons[13], 24 + i * 15, 18, Graphics.TOP | Graphics.LEFT);
		}
		// The coin icon is the last quarter of S11.
		int cx = statebarIcons[11].getWidth() * 3 / 4;
		int cw = statebarIcons[11].getWidth() / 4;
		GraphicsUtil.drawRegionTransformed(g, cx, 0, cw, statebarIcons[11].getHeight(), 10, 303, 0,
				statebarIcons[11]);

		g.setClip(0, 0, 240, 320);
		g.setFont(smallFont);
		// Gold is drawn with numImage just right of the coin.
		GraphicsUtil.drawNumberString(g, player.getGold() + "", 7, 8, cw + 10 + 4 + 2, 305, numImage);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private static void setDrawEntry(int idx, int spriteId, int type, int depth) {
		// Writes one row of the three parallel draw lists.
		drawIds[idx] = spriteId;
		drawLayers[idx] = type;
		drawDepths[idx] = depth;
	}

	private void drawGameWorld(Graphics g) {
		drawCount = 0;
		// The player is entry 0, then every live object of each pool follows with layer codes 1
		// (enemy) to 6 (NPC).
		setDrawEntry(0, player.spriteId, 0, player.posZ);
		drawCount++;

		// Заполнить массив идентификаторов, типов и глубин / Fill identifiers,
		// types and depths
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].isAlive()) {
				setDrawEntry(drawCount, enemies[i].spriteId, 1, enemies[i].posZ);
				drawCount++;
			}
		}
		for (int i = 0; i < projectiles.length; i++) {
			if (projectiles[i].isActive()) {
				setDrawEntry(drawCount, projectiles[i].spriteId, 2, projectiles[i].posZ);
				drawCount++;
			}
		}
		for (int i = 0; i < traps.length; i++) {
			if (traps[i].isActive()) {
				setDrawEntry(drawCount, traps[i].spriteId, 3, traps[i].posZ);
				drawCount++;
			}
		}
		for (int i = 0; i < goods.length; i++) {
			if (goods[i].isActive()) {
				setDrawEntry(drawCount, goods[i].spriteId, 4, goods[i].posZ);
				drawCount++;
			}
		}
		for (int i = 0; i < animals.length; i++) {
			if (animals[i].isActive()) {
				setDrawEntry(drawCount, animals[i].spriteId, 5, animals[i].posZ);
				drawCount++;
			}
		}
		for (int i = 0; i < npcs.length; i++) {
			if (npcs[i].isAlive()) {
				setDrawEntry(drawCount, npcs[i].spriteId, 6, npcs[i].posZ);
				drawCount++;
			}
		}
		// Сортировка по глубине / Sort by depth
		drawTotal = drawCount;
		while (--drawCount != 0) {
			for (int i = 0; i < drawCount; i++) {
				if (drawDepths[i] >= drawDepths[i + 1]) {
					int swap = drawLayers[i];
					drawLayers[i] = drawLayers[i + 1];
					drawLayers[i + 1] = swap;

					swap = drawIds[i];
					drawIds[i] = drawIds[i + 1];
					drawIds[i + 1] = swap;

					swap = drawDepths[i];
					drawDepths[i] = drawDepths[i + 1];
					drawDepths[i + 1] = swap;
				}
			}
		}

		try {
			// The layer code picks the pool and the id picks the index in it.
			for (int i = 0; i < drawTotal; i++) {
				switch (drawLayers[i]) {
					case 0:
						player.render(g);
						break;
					case 1:
						enemies[drawIds[i]].paint(g);
						break;
					case 2:
						projectiles[drawIds[i]].draw(g);
						break;
					case 3:
						traps[drawIds[i]].paint(g);
						break;
					case 4:
						goods[drawIds[i]].render(g);
						break;
					case 5:
						animals[drawIds[i]].render(g);
						break;
					case 6:
						npcs[drawIds[i]].drawBubble(g);
						break;
					default:
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawWin(Graphics g) {
		final Font font = smallFont;
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setFont(font);
		g.setColor(16777215);
		g.drawString("游戏胜利", 120, 3, Graphics.TOP | Graphics.HCENTER);
		g.drawImage(winImage, 120, font.getHeight() + 6, Graphics.TOP | Graphics.HCENTER);
		// The text window is three lines high and ends 20 px above the bottom. Lines are two font
		// heights apart and rise as winTextY falls.
		g.setClip(0, 320 - font.getHeight() * 3 - 20, 240, font.getHeight() * 3);
		g.setColor(16777215);
		for (int i = 0; i < winLines.length; i++) {
			g.drawString(winLines[i], 10, winTextY + i * (font.getHeight() << 1), Graphics.TOP | Graphics.LEFT);
		}
		drawSoftKeys(g, null, "返回", 16777215);
	}

	private static void clearWinArt() {
		// Dropped on the way back to the title; enterPanel(3) reloads the image if it is needed
		// again.
		winImage = null;
		winLines = null;
		System.gc();
	}

	private static void drawFinish(Graphics g) {
		final int[][] pos = { { 30, 92 }, { 122, 92 }, { 134, 92 }, { 163, 92 }, { 30, 118 }, { 122, 118 },
				{ 134, 118 }, { 163, 118 }, { 30, 142 }, { 122, 142 }, { 134, 142 } };
		g.setColor(0);
		// Bands grow from top and bottom by finishBannerY. While it lies between 30 and 43 (the 32
		// and 40 steps of its 8 px growth) the shade is laid, and from 44 the banner image is
		// drawn.
		g.fillRect(0, 0, 240, finishBannerY);
		g.fillRect(0, 320 - finishBannerY, 240, finishBannerY);
		if (30 < finishBannerY && finishBannerY < 43) {
			drawShade(g, 240, 320, 0, 0);
		}
		if (finishBannerY >= 44) {
			g.drawImage(finishImage, 120, 0, Graphics.TOP | Graphics.HCENTER);
		}

		g.setColor(16765955);
		// Once every cell is out, the text flashes between two colours on alternate timer ticks.
		if (finishStep >= finishStats.length - 1) {
			if (finishTimer % 2 == 0) {
				g.setColor(65459);
			} else {
				g.setColor(16765955);
			}
		}
		// After 10 timer ticks the continue prompt blinks; run() accepts confirm only from then.
		if (finishTimer >= 10) {
			g.setColor(16777215);
			if (blinkOn(3)) {
				g.drawString("按确定键继续游戏", 120, 290, Graphics.TOP | Graphics.HCENTER);
			}
			g.setColor(65459);
			blinkTick++;
		}
		// finishStep cells are drawn, one more each tick once the bands are full.
		for (int i = 0; i < finishStep; i++) {
			g.drawString(finishStats[i], pos[i][0], pos[i][1], Graphics.TOP | Graphics.LEFT);
		}
	}

	private static void prepareFinish() {
		try {
			if (finishImage == null)
				finishImage = GraphicsUtil.loadImage("/finish/0.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		finishBannerY = 0;
		finishStep = 0;
		finishTimer = 0;
		// Health counts double at full health. With 100 of 100 health and a best combo of 12, the
		// total is 200 + 12*5 = 260 gold, added at once.
		int healthScore = 0;
		finishStats[2] = String.valueOf(player.getHealth());
		if (player.getHealth() == player.getMaxHealth()) {
			finishStats[3] = "x2";
			healthScore = player.getHealth() << 1;
		} else if (player.getHealth() < player.getMaxHealth()) {
			finishStats[3] = "x1";
			healthScore = player.getHealth();
		}
		finishStats[6] = String.valueOf(player.maxHitCombo);
		int total = healthScore + player.maxHitCombo * 5;
		finishStats[10] = String.valueOf(total);
		player.setGold(player.getGold() + total);
		// The best combo restarts for the next stage.
		player.maxHitCombo = 0;
	}

	// Shades the screen once and draws the soft keys of a menu page
	private static void drawMenuFrame(Graphics g, int mode) {
		// The shade is laid over the last frame for the first five frames; then fadeStep jumps to
		// 10 and the screen is painted black on every later frame.
		if (fadeStep < 5) {
			drawShade(g, 240, 320, 0, 0);
		} else { // Растворение закончено / Fade Completed
			fadeStep = 10;
		}
		if (fadeStep == 10) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
		}
		fadeStep++;
		// Mode 0 shows only back; mode 1 shows confirm and back.
		if (mode == 0) {
			g.setColor(13943916);
			g.drawString("返回", 230, 311, Graphics.RIGHT | Graphics.BOTTOM);
			return;
		}
		if (mode == 1) {
			g.setColor(13943916);
			g.drawString("确定", 10, 311, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("返回", 230, 311, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private void drawPauseMenu(Graphics g) {
		drawMenuFrame(g, 1);
		g.setFont(smallFont);
		// Items are 20 px apart with the selected one highlighted; the arrow icon sits left and a
		// copy drawn with transform 1 sits right of the selected row.
		for (int i = 0; i < GraphicsUtil.pauseMenuItems.length; i++) {
			if (cursor == i) {
				g.setColor(13943916);
			} else {
				g.setColor(5590571);
			}
			g.drawString(GraphicsUtil.pauseMenuItems[i], 120, 115 + i * 20, Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(13943916);
		// The best combo of this run is centred below the list.
		g.drawString("当前最大连击数", (240 - GraphicsUtil.smallStringWidth("当前最大连击数")) / 2 - 5, 216,
				Graphics.TOP | Graphics.LEFT);
		g.drawString(" " + player.maxHitCombo,
				240 - (240 - GraphicsUtil.smallStringWidth("当前最大连击数")) / 2 + 1 - 5, 216,
				Graphics.TOP | Graphics.LEFT);
		g.drawImage(menuIcons[0], 55, 115 + cursor * 20, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawRegionTransformed(g, 0, 0, GraphicsUtil.getImageWidth(menuIcons[0]),
				GraphicsUtil.getImageHeight(menuIcons[0]), 172, 115 + cursor * 20, 1, menuIcons[0]);
	}

	private void drawHelpMenu(Graphics g) {
		drawMenuFrame(g, 0);
		g.setFont(smallFont);
		g.setColor(13943916);
		// helpPage is a line offset here, showing lines helpPage..helpPage+helpVisibleLines-1;
		// run() keeps it within menuLines.length - helpVisibleLines.
		for (int i = 0; i < helpVisibleLines; i++) {
			g.drawString(menuLines[i + helpPage], 56, 106 + i * 20, Graphics.TOP | Graphics.LEFT);
		}
		g.drawString("右软键返回菜单", 120, 216, Graphics.TOP | Graphics.HCENTER);
		// Up arrow after the first line, down arrow until the last scroll position.
		if (blinkOn(3)) {
			if (helpPage > 0) {
				GraphicsUtil.drawRegionTransformed(g, 0, 0, GraphicsUtil.getImageWidth(menuIcons[1]),
						GraphicsUtil.getImageHeight(menuIcons[1]) / 2, 124, 100, 0, menuIcons[1]);
			}
			if (helpPage != menuLines.length - helpVisibleLines) {
				GraphicsUtil.drawRegionTransformed(g, 0, GraphicsUtil.getImageHeight(menuIcons[1]) / 2,
						GraphicsUtil.getImageWidth(menuIcons[1]), GraphicsUtil.getImageHeight(menuIcons[1]) / 2,
						124, 104, 0, menuIcons[1]);
			}
		}
		blinkTick++;
	}

	private void drawSoundMenu(Graphics g) {
		drawMenuFrame(g, 0);
		final String[] items = new String[] { "开启音乐", "关闭音乐" };
		g.setFont(smallFont);
		// Two choices 28 px apart, with the cursor following soundMode.
		for (int i = 0; i < 2; i++) {
			if (soundMode == i) {
				g.setColor(13943916);
			} else {
				g.setColor(5590571);
			}
			g.drawString(items[i], 120, 135 + i * 28, Graphics.TOP | Graphics.HCENTER);
		}
		g.drawImage(menuIcons[0], 55, 135 + soundMode * 28, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawRegionTransformed(g, 0, 0, GraphicsUtil.getImageWidth(menuIcons[0]),
				GraphicsUtil.getImageHeight(menuIcons[0]), 172, 135 + soundMode * 28, 1, menuIcons[0]);
	}

	private void drawConfirmMenu(Graphics g) {
		drawMenuFrame(g, 1);
		final String[] choices = new String[] { "是", "否" };
		g.setFont(smallFont);
		g.setColor(5590571);
		g.drawString("结束当前任务?", 120, 100, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < choices.length; i++) {
			g.drawString(choices[i], 120, 144 + i * 20, Graphics.TOP | Graphics.HCENTER);
		}
		g.drawImage(menuIcons[0], 55, 145 + yesNoCursor * 20, Graphics.TOP | Graphics.LEFT);
		g.drawString("右软键返回菜单", 120, 216, Graphics.TOP | Graphics.HCENTER);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	static void stopAllMusic() {
		// Keeps the state to return to, but never the resume screen itself, so hiding twice still
		// returns to the game.
		if (gameState != 521)
			lastState = gameState;
		for (int i = 0; i < playing.length; i++) {
			// Stops with set false, so playing stays true and the resume screen knows to restart
			// the music.
			if (playing[i]) {
				soundMode = 0;
				MenuScreen.musicFlag = false;
				stopMusic(i, false);
			}
		}
	}

	public final void hideNotify() {
		stopAllMusic();
	}

	public final void showNotify() {
		// Once past the first frame, coming back shows the resume screen (521) instead of the
		// game.
		if (gameState != 0) {
			gameState = 521;
		}
	}

	public static boolean consumeKey(int key) {
		// Matches one exact code, not a bit, and consumes it, so each press is handled once.
		if (justPressed == key) {
			justPressed = 0;
			return true;
		}
		return false;
	}

	public static boolean isKeyHeld(int key) {
		// Tests a bit of heldKeys, so it works while several keys are held at once.
		if ((heldKeys & key) != 0) {
			return true;
		}
		return false;
	}

	public static boolean noKeysHeld() {
		return heldKeys == 0;
	}

	public static boolean hasKeyPressed() {
		return justPressed != 0;
	}

	protected final void keyPressed(int key) {
		try {
			// The overlay sees the raw code first; errors are swallowed so a bad key cannot stop
			// input.
			overlay.handleKey(key);
			int gameKey = mapKeyCode(key);
			justPressed = gameKey;
			pressedKeys |= gameKey;
			heldKeys |= gameKey;
		} catch (Exception e) {
		}
	}

	protected final void keyReleased(int key) {
		try {
			int gameKey = mapKeyCode(key);
			heldKeys &= ~gameKey;
			// Any release drops the pending press, even one from another key.
			justPressed = 0;
		} catch (Exception e) {
		}
	}

	private int mapKeyCode(int key) {
		// Digit keys map directly, before game actions are looked up: 2, 8, 4 and 6 double as up,
		// down, left and right, and 5 as fire.
		if (key == Canvas.KEY_NUM5) {
			return 16;
		}
		if (key == Canvas.KEY_NUM0) {
			return 32;
		}
		// left soft key
		if (key == -21 || key == -6 || key == 21) {
			// Soft keys arrive as different codes on different handsets; each group maps to 4096
			// (left) or 8192 (right).
			return 4096;
		}
		// right soft key
		if (key == -22 || key == -7 || key == 22) {
			return 8192;
		}
		if (key == Canvas.KEY_NUM2) {
			return 1;
		}
		if (key == Canvas.KEY_NUM8) {
			return 2;
		}
		if (key == Canvas.KEY_NUM4) {
			return 4;
		}
		if (key == Canvas.KEY_NUM6) {
			return 8;
		}
		if (key == Canvas.KEY_NUM1) {
			return 64;
		}
		if (key == Canvas.KEY_NUM3) {
			return 128;
		}
		if (key == Canvas.KEY_NUM7) {
			return 256;
		}
		if (key == Canvas.KEY_NUM9) {
			return 512;
		}
		if (key == Canvas.KEY_STAR) {
			return 1024;
		}
		if (key == Canvas.KEY_POUND) {
			return 2048;
		}

		// Other keys go through the device's game actions. Anything unmapped gives 0, which no
		// handler matches.
		switch (getGameAction(key)) {
			case Canvas.UP:
				return 1;
			case Canvas.LEFT:
				return 4;
			case Canvas.RIGHT:
				return 8;
			case Canvas.DOWN:
				return 2;
			case Canvas.FIRE:
				return 16;
			default:
				return 0;
		}
	}

	protected final void paint(Graphics g) {
		System.out.println("gameState == " + gameState);
		switch (gameState) {
			case -1:
				// title animation
				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				// The title animation is driven by paint calls: fire until fireTick passes 25,
				// then 8 flash ticks alternating white, then the cover slides up 3 px a frame.
				switch (titleAnimState) {
					case 0: { // 火焰 / fire
						final int fireHeight = fireImage.getHeight() / 4;
						g.setClip(0, 320 - fireHeight, 240, fireHeight);
						// The strip holds four fire rows; shifting it by fireFrame rows shows one
						// of them inside the bottom clip.
						g.drawImage(fireImage, 0, 320 - fireHeight - fireFrame * fireHeight, 0);
						if (fireTick++ > 25) {
							titleAnimState = 1;
							titleAnimFlag = true;
						}
						break;
					}
					case 1: // 闪烁 / flashing
						if (titleAnimFlag) {
							titleAnimTick++;
							if (titleAnimTick % 2 == 0) {
								g.setColor(-1);
								g.fillRect(0, 0, 240, 320);
							}
							if (titleAnimTick >= 8) {
								titleAnimTick = 0;
								titleAnimFlag = false;
							}
							break;
						}
						g.drawImage(frontImage, 0, frontY, 0);
						break;
					default:
						break;
				}
				// Once the cover reaches -155 the title menu opens and the fire art is released.
				if (titleAnimState == 1) {
					if (frontY > -155) {
						frontY -= 3;
					} else {
						frontY = -155;
						titleAnimFlag = true;
						loadTitleImages();
						changeState(3);
						fireImage = null;
					}
				}
				// The right soft key skips the animation.
				if (consumeKey(8192)) {
					loadTitleImages();
					changeState(3);
					fireImage = null;
				}
				break;
			case 0:
				try {
					// The first frame loads the animation art, then starts the title animation.
					if (fireImage == null)
						fireImage = Image.createImage("/res/donghua/huoyan.png");
					if (frontImage == null)
						frontImage = Image.createImage("/res/donghua/fengmian.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
				changeState(-1);
				break;
			case 3:
				System.out.println("L======" + subState);
				switch (subState) {
					case 0:
						drawTitle(g);
						break;
					case 3:
						g.setClip(0, 0, 240, 320);
						g.setColor(0);
						g.fillRect(0, 0, 240, 320);
						g.setColor(16777215);
						g.setFont(largeFont);
						g.drawString("背景音乐", 120, 124, Graphics.TOP | Graphics.HCENTER);
						if (soundMode == 0) {
							g.drawString("开启", 120, 153, Graphics.TOP | Graphics.HCENTER);
						} else {
							g.drawString("关闭", 120, 153, Graphics.TOP | Graphics.HCENTER);
						}
						g.setFont(smallFont);
						g.setColor(16777215);
						g.drawString("关闭", 215, 311, Graphics.RIGHT | Graphics.BOTTOM);
						if (titleCursor == 0) {
							g.fillTriangle(57, 168, 63, 162, 63, 174);
							g.fillTriangle(183, 168, 177, 162, 177, 174);
						}
						break;
					case 4:
						drawHelp(g);
						break;
					case 5:
						drawCredits(g);
						break;
					case 90:
						pageMode = 0;
						drawChannelPage(g);
						break;
					case 91:
						if (exitPending) {
							pageMode = 1;
							drawChannelPage(g);
							break;
						}
						drawQuitConfirm(g);
						break;
					default:
						break;
				}
				break;
			case 4:
				System.out.println("c7 == " + panelState);
				switch (panelState) {
					case 0:
						// Nothing is drawn for the stage while the closing stripes run; the
						// transition paints over the last frame.
						if (!fadingOut) {
							try {
								// Layer order: background, optional white flash, sorted objects,
								// lightning, close layer, HUD, then the dialog box or the shop on
								// top.
								Renderer.drawBackground(g);
								if (flashActive && flashTimer % flashPeriod == 0) {
									g.setClip(0, 0, 240, 320);
									g.setColor(16777215);
									g.fillRect(0, 0, 240, 320);
								}
								drawGameWorld(g);
								lightning.render(g);
								Renderer.drawCloseLayer(g);
								drawHud(g);
								if (dialogShown) {
									if (dialogShown) {
										g.setFont(smallFont);
										g.setClip(0, 0, 240, 320);
										g.setColor(0);
										// Dialog box: a black strip two lines plus 15 px tall at
										// the bottom, with the typed text inside.
										g.fillRect(0, 320 - (smallFont.getHeight() << 1) - 15, 240,
												(smallFont.getHeight() << 1) + 15);
										drawTypewriter(g, dialogChunk, 19, 320 - (smallFont.getHeight() << 1), 2,
												215, 0, 0, 16773120);
										g.setColor(10743031);
									}
								} else if (shopOpen) {
									drawShop(g);
								}
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}
						break;
					case 1:
						drawWorldMap(g);
						break;
					case 2:
						switch (menuState) {
							case 0:
								drawPauseMenu(g);
								break;
							case 1: {
								// mission info
								drawMenuFrame(g, 0);
								g.setFont(smallFont);
								g.setColor(13943916);
								// At camp the main mission is shown: a hint when it is not yet
								// taken, and its title and remaining count while it is in
								// progress.
								if (stage == 0) {
									int next = MissionManager.getMainMission();
									if (MissionManager.missionStates[next] == 0) {
										g.drawString("去查尔斯那看看", 120, 103, Graphics.TOP | Graphics.HCENTER);
										break;
									}
									if (MissionManager.missionStates[next] == 1) {
										g.drawString(MissionManager.missionTitles[next], 120, 103,
												Graphics.TOP | Graphics.HCENTER);
										int required = MissionManager.getRequiredCount(next);
										int done = missions.progress;
										// The remaining count is never below 0: required 17 with
										// progress 5 shows 12.
										int left;
										if (required > done) {
											left = required - done;
										} else {
											left = 0;
										}
										g.drawString("还需要" + MissionManager.progressLabels[next][0] + left
												+ MissionManager.progressLabels[next][1], 120, 216,
												Graphics.TOP | Graphics.HCENTER);
									}
									break;
								}
								// On other stages the current mission is shown, or a
								// congratulation once it is done.
								int current = MissionManager.getCurrentMission();
								if (MissionManager.missionStates[current] == 1) {
									g.drawString(MissionManager.missionTitles[current], 120, 103,
											Graphics.TOP | Graphics.HCENTER);
									int required = MissionManager.getRequiredCount(current);
									int done = missions.progress;
									int left;
									if (required > done) {
										left = required - done;
									} else {
										left = 0;
									}
									g.drawString("还需要" + MissionManager.progressLabels[current][0] + left
											+ MissionManager.progressLabels[current][1], 120, 216,
											Graphics.TOP | Graphics.HCENTER);
									break;
								}
								if (MissionManager.missionStates[current] == 2) {
									g.drawString("恭喜，任务完成！", 120, 103, Graphics.TOP | Graphics.HCENTER);
								}
								break;
							}
							case 3:
								drawSoundMenu(g);
								break;
							case 4:
								drawHelpMenu(g);
								break;
							case 6:
								drawConfirmMenu(g);
								break;
							default:
								break;
						}
						System.out.println("k==========" + menuState);
						break;
					case 3:
						drawWin(g);
						break;
					case 4:
						drawShade(g, 240, 320, 0, 0);
						g.setClip(0, 0, 240, 320);
						g.drawImage(failImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
						break;
					case 6:
						drawFinish(g);
						break;
					default:
						break;
				}
				break;
			case 6:
				g.setColor(16773120);
				g.drawString("PAUSE", 120, 160, Graphics.TOP | Graphics.HCENTER);
				break;
			case 7:
				drawLoading(g);
				break;
			case 521:
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.setColor(16777215);
				g.drawString("游戏暂停", 120, 80, Graphics.TOP | Graphics.HCENTER);
				g.drawString("返回", 190, 290, Graphics.TOP | Graphics.LEFT);
				break;
			default:
				break;
		}

		// The frame counter wraps after 1000; the reward blink and getFrameCount read it.
		if (++frameCounter > 1000)
			frameCounter = 0;
		// The overlay and the transition stripes are drawn after every screen, on top.
		overlay.paint(g);
		if (fadingOut)
			drawTransition(g, false, 330);
		if (fadingIn)
			drawTransition(g, true, 330);
		g.setClip(0, 0, 240, 320);
		g.setColor(65535);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	public static int getFrameCount() {
		return frameCounter;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private static void updateCamera(int speed) {
		int newScrollX = scrollX;
		int oldScrollY = scrollOffsetY;
		scrollDelta = 0;

		// While enemies or generators are active, the limits become the stageBounds segment
		// holding scrollX. scrollX 700 gives 600..900, so the view stays between 600 and 660;
		// otherwise the whole map is open.
		if (enemyCount > 0 || hasActiveGenerator()) {
			// Камера заперта в текущем отрезке / Camera locked to current segment
			for (int i = 0; i < stageBounds[stage].length; i++) {
				if (i + 1 < stageBounds[stage].length
						&& scrollX >= stageBounds[stage][i]
						&& scrollX < stageBounds[stage][i + 1]) {
					stageMinX = stageBounds[stage][i];
					stageMaxX = stageBounds[stage][i + 1];
				}
			}
			cameraLocked = false;
		} else {
			stageMinX = 0;
			stageMaxX = Renderer.getMapLength();
			cameraLocked = true;
		}

		// Позиция камеры в зависимости от направления / Camera position
		// depending on the direction
		if (!player.isStopped()) {
			// Moving: scroll by speed when the player is within 120 px of the view edge, the left
			// edge for direction 0 and the right edge otherwise.
			if (player.direction == 0) {
				if (player.posX - scrollX < 120) {
					scrollDelta = speed;
					newScrollX += speed;
				}
			} else if (scrollX + 240 - player.posX < 120) {
				scrollDelta = speed;
				newScrollX += speed;
			}
		} else if (player.facing == 0) {
			// Standing: ease 4 px a tick towards the facing side when the player is within 150 px
			// of that edge.
			if (player.posX - scrollX < 150) {
				scrollDelta = -4;
				newScrollX -= 4;
			}
		} else if (scrollX + 240 - player.posX < 150) {
			scrollDelta = 4;
			newScrollX += 4;
		}

		// Clamp into the current limits, then to the map itself; scrollDelta is zeroed whenever
		// the scroll is clamped.
		if (newScrollX <= stageMinX) {
			newScrollX = stageMinX;
			scrollDelta = 0;
		} else if (newScrollX >= stageMaxX - 240) {
			newScrollX = stageMaxX - 240;
			scrollDelta = 0;
		}

		scrollX = newScrollX;
		// The shake offset is kept unchanged.
		scrollOffsetY = oldScrollY;

		if (scrollX < 0) {
			scrollX = 0;
			scrollDelta = 0;
			return;
		}

		if (scrollX + 240 > Renderer.getMapLength()) {
			scrollX = Renderer.getMapLength() - 240;
			scrollDelta = 0;
		}
	}

	public static boolean canScroll(int objX, int objW) {
		// The sign of objW is the direction: positive tests the right edge against stageMaxX,
		// negative tests the left edge against stageMinX, and zero passes.
		if (objW > 0) {
			if (objX + objW > stageMaxX)
				return false;
		} else if (objW < 0 && objX + objW < stageMinX) {
			return false;
		}
		return true;
	}

	public static boolean inWalkBand(int z) {
		// Refreshes the walk band from Renderer on every call; z must lie inside it, ends
		// included.
		walkTop = Renderer.getWalkTop();
		walkBottom = walkTop + Renderer.getWalkDepth();
		if (z >= walkTop && z <= walkBottom) {
			return true;
		}
		return false;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private static int prevIndex(int i, int j) {
		// Wraps within 0..j-1, so prevIndex(0, 8) gives 7; a j of 0 or less returns i unchanged.
		if (j <= 0)
			return i;
		return i - 1 < 0 ? j - 1 : (i - 1) % j;
	}

	private static int nextIndex(int i, int j) {
		// nextIndex(7, 8) gives 0.
		if (j <= 0)
			return i;
		return (i + 1) % j;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private static void playMusic(int sound) {
		try {
			// sound is not read: player 0 is prefetched, started and marked playing, and a
			// MediaException is only logged.
			players[0].prefetch();
			players[0].start();
			playing[0] = true;
		} catch (MediaException e) {
			System.err.println("music err: " + e + " " + 0);
		}
	}

	private static void stopMusic(int sound, boolean set) {
		try {
			// set decides whether playing is cleared; stopAllMusic passes false to keep it for
			// resuming.
			players[sound].prefetch();
			players[sound].stop();
			if (set) {
				playing[sound] = false;
			}
		} catch (MediaException e) {
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	public final void run() {
		// Each tick syncs music with MenuScreen.musicFlag, handles keys for the current screen,
		// updates that screen, then repaints and sleeps to fill about 80 ms.
		while (running) { // Основной игровой цикл / Main game cycle
			try {
				long startTime = System.currentTimeMillis();
				if (MenuScreen.musicFlag) {
					soundMode = 0;
					playMusic(0);
				} else {
					soundMode = 1;
				}

				// Обработка клавиш / Key handling
				switch (gameState) {
					case 3:
						switch (subState) {
							case 0:
								// Right (8) selects the previous item and left (4) the next, and
								// the strip then slides. Cases 0 and 7 act the same, so jumping
								// the scroll between them on a wrap keeps the picture still before
								// the slide.
								if (consumeKey(8) && !navRightPending && !navLeftPending) {
									if (cursor == 0) {
										cursor = 7;
										menuScrollX = menuX[cursor];
									}
									cursor = prevIndex(cursor, GraphicsUtil.mainMenuItems.length);
									navRightPending = true;
									saveFound = true;
								} else if (consumeKey(4) && !navRightPending && !navLeftPending) {
									if (cursor == 7) {
										cursor = 0;
										menuScrollX = menuX[cursor];
									}
									cursor = nextIndex(cursor, GraphicsUtil.mainMenuItems.length);
									navLeftPending = true;
									saveFound = true;
								} else if (consumeKey(4096) || consumeKey(16) && !navRightPending && !navLeftPending) {
									switch (cursor) {
										case 0:
										// New game: full reset, then stage 0 through the loader
										// with the play panel.
										case 7:
											menuLocked = false;
											resetGame();
											changeState(4);
											unloadTitleImages();
											enterPanel(0);
											break;
										case 1:
											// Continue works only if loadGame succeeds; it then
											// opens the map panel, with lives refilled when none
											// are left.
											missionDone = false;
											initialized = true;
											menuLocked = false;
											saveFound = loadGame();
											if (saveFound) {
												if (lives == 0) {
													lives = 3;
												}
												changeState(4);
												unloadTitleImages();
												enterPanel(1);
											}
											break;
										case 2:
											loadTextPage(3);
											break;
										case 3:
											loadTextPage(4);
											break;
										case 4:
											loadTextPage(5);
											break;
										case 5:
											loadTextPage(90);
											break;
										case 6:
											loadTextPage(91);
											break;
										default:
											break;
									}
								}
								System.out.println("cg========" + cursor);
								break;
							case 3:
								if (consumeKey(8192)) {
									loadTextPage(0);
								} else if (consumeKey(1)) {
									// Up and down stay at 0 (max 0); left and right switch music
									// on and off.
									titleCursor = stepIndex(titleCursor, 0, 0, 1);
								} else if (consumeKey(2)) {
									titleCursor = stepIndex(titleCursor, 0, 0, 2);
								} else if (consumeKey(4)) {
									if ((soundMode = stepIndex(soundMode, 0, 1, 4)) == 0) {
										MenuScreen.musicFlag = true;
										playMusic(0);
									} else {
										MenuScreen.musicFlag = false;
										stopMusic(0, true);
									}
								} else if (consumeKey(8)) {
									if ((soundMode = stepIndex(soundMode, 0, 1, 8)) == 0) {
										MenuScreen.musicFlag = true;
										playMusic(0);
									} else {
										MenuScreen.musicFlag = false;
										stopMusic(0, true);
									}
								}
								break;
							case 4:
								if (consumeKey(1)) {
									// The title help has two pages.
									helpPage = stepIndex(helpPage, 0, 1, 1);
								} else if (consumeKey(2)) {
									helpPage = stepIndex(helpPage, 0, 1, 2);
								} else if (consumeKey(8192)) {
									loadTextPage(0);
								}
								break;
							case 5:
								if (consumeKey(8192)) {
									loadTextPage(0);
								}
								break;
							case 90:
								if (consumeKey(8192)) {
									loadTextPage(0);
								}
								// Confirm asks the platform to open the game channel page, then
								// ends the loop.
								if (consumeKey(4096) || consumeKey(16)) {
									running = false;
									try {
										FightMIDlet.midlet.platformRequest("http://wap.portal.example/?from=game");
									} catch (ConnectionNotFoundException e) {
										e.printStackTrace();
									}
								}
								break;
							case 91:
								// Second stage of quitting: back ends the loop, and confirm opens
								// the channel page first.
								if (exitPending) {
									if (consumeKey(8192)) {
										running = false;
									}
									if (consumeKey(4096) || consumeKey(16)) {
										running = false;
										try {
											FightMIDlet.midlet.platformRequest("http://wap.portal.example/?from=game");
										} catch (ConnectionNotFoundException e) {
											e.printStackTrace();
										}
									}
									break;
								}
								if (consumeKey(8192)) {
									loadTextPage(0);
								}
								// The first confirm stops the music and moves to the second stage.
								if (consumeKey(4096) || consumeKey(16)) {
									soundMode = 1;
									MenuScreen.musicFlag = false;
									stopMusic(0, true);
									exitPending = true;
								}
								break;
							default:
								break;
						}
						break;
					case 4:
						switch (panelState) {
							case 0:
								// A shop request waits for fire, which loads the shop art and
								// opens the shop.
								if (shopRequested) {
									if (consumeKey(16)) {
										for (int i = 0; i < shopIcons.length; i++) {
											shopIcons[i] = GraphicsUtil.loadImage("/shop/S" + i + ".png");
										}
										shopOpen = true;
										shopRequested = false;
									}
								} else if (missionStartPending && consumeKey(16)) {
									if (MissionManager.missionStates[MissionManager.getMainMission()] == 0) {
										System.out.println("start mission and check!!!!");
										MissionManager.setCurrentMission(MissionManager.getMainMission());
										missions.resetMissionState(MissionManager.getMainMission(), 0);
										missions.resetTaskProgress();
										missions.acceptCurrentMission();
										System.out.println("11111111111111111111");
									} else if (MissionManager.missionStates[MissionManager.getMainMission()] == 1) {
										System.out.println("mission  in progress!!");
										missions.triggerMainDialogue();
									}
									System.out.println("finishNum=" + missions.getCompletedCount()
											+ ",nextMissionID=" + MissionManager.getMainMission());
									// repeatMissions holds (mission, step) pairs. A mission before
									// the main one is reactivated whenever the completed count is
									// a positive multiple of its step, for example at 3, 6 and 9
									// for step 3.
									for (int i = 0; i < MissionManager.repeatMissions.length >> 1; i++) {
										int mission = MissionManager.repeatMissions[i << 1];
										int step = MissionManager.repeatMissions[(i << 1) + 1];
										int finCount;
										if (mission < MissionManager.getMainMission()
												&& (finCount = missions.getCompletedCount()) > 0
												&& finCount % step == 0) {
											MissionManager.activateMission(mission, 0);
										}
									}
									dialogShown = true;
									missionStartPending = false;
									player.setNextState(0);
								}
								if (dialogShown) {
									if (consumeKey(16) && dialogShown) {
										// Fire on a fully shown page turns to the next page if one
										// remains; with 5 lines at 2 per page, pageIndex goes up
										// to 2.
										if (lineDone) {
											if (lineCount != -1 && pageIndex < lineCount / linesPerPage) {
												pageIndex++;
												lineDone = false;
											}
											// After the last line, the next chunk is loaded, or
											// the box closes when no text remains. The typewriter
											// is then reset so drawTypewriter wraps the new chunk.
											if (lineIndex == lineCount - 1) {
												// Следующий фрагмент диалога / Next dialogue chunk
												if (dialogText.equals("")) {
													dialogShown = false;
												} else {
													dialogChunk = nextDialogChunk();
													if (Integer.parseInt(dialogChunk.substring(0, 1)) == 0) {
														dialogChunk = dialogChunk.substring(1);
													} else if (Integer.parseInt(dialogChunk.substring(0, 1)) == 1) {
														dialogChunk = dialogChunk.substring(1);
													} else if (Integer.parseInt(dialogChunk.substring(0, 1)) == 2) {
														dialogChunk = dialogChunk.substring(1);
													} else if (Integer.parseInt(dialogChunk.substring(0, 1)) == 3) {
														dialogChunk = dialogChunk.substring(1);
													} else if (Integer.parseInt(dialogChunk.substring(0, 1)) == 4) {
														dialogChunk = dialogChunk.substring(1);
													}
												}
												linesPerPage = 0;
												pageIndex = 0;
												lineIndex = 0;
												charIndex = 0;
												lineDone = false;
												lineCount = 0;
												textLines = null;
												textLines = new String[20];
												System.gc();
											}
										} else {
											// show the whole page at once
											if (lineCount <= linesPerPage * (pageIndex + 1))
												lineIndex = lineCount - 1;
											else
												lineIndex = (pageIndex + 1) * linesPerPage - 1;
											// Fire while typing jumps to the last line of the page
											// (or of the text) and shows it in full.
											charIndex = textLines[lineIndex].length();
										}
									}
								} else if (shopOpen) {
									// Left and right switch tabs, or move between yes and no
									// inside the buy prompt.
									if (consumeKey(4)) {
										shopMessage = "";
										if (buyConfirm == 0)
											shopCol = stepIndex(shopCol, 0, 1, 4);
										else
											shopBuyCol = stepIndex(shopBuyCol, 0, 1, 4);
									} else if (consumeKey(8)) {
										shopMessage = "";
										if (buyConfirm == 0)
											shopCol = stepIndex(shopCol, 0, 1, 8);
										else
											shopBuyCol = stepIndex(shopBuyCol, 0, 1, 8);
									} else if (consumeKey(1)) {
										// Up moves the highlight, scrolling the list down by 18 px
										// when it is already on the top line.
										shopMessage = "";
										if (buyConfirm == 0) {
											if (shopSelect > 0) {
												shopSelect--;
											} else {
												shopSelect = 0;
												if (shopRow > 0) {
													shopScrollOffset += 18;
													shopTopRow--;
												}
											}
											if (shopRow > 0) {
												shopRow--;
											} else {
												shopRow = 0;
											}
										}
									} else if (consumeKey(2)) {
										shopMessage = "";
										if (buyConfirm == 0) {
											if (shopItemCount > 3) {
												if (shopSelect < 3) {
													shopSelect++;
												} else {
													shopSelect = 3;
													if (shopRow != shopItemCount - 1) {
														shopScrollOffset -= 18;
														shopTopRow++;
													}
												}
												if (shopRow < shopItemCount - 1) {
													shopRow++;
												} else {
													shopRow = shopItemCount - 1;
												}
											} else {
												if (shopRow < shopItemCount - 1) {
													shopRow++;
												} else {
													shopRow = shopItemCount - 1;
												}
												shopSelect = shopRow;
											}
										}
									} else if (consumeKey(16) || consumeKey(4096)) {
										shopMessage = "";
										if (buyConfirm == 1) {
											if (shopBuyCol == 0) {
												// Buys only an item not owned and affordable;
												// otherwise the shop message explains why.
												if (ownedItems[shopCol][shopRow] == -1) {
													if (player.gold >= shopPrices[shopCol][shopRow]) {
														shopMessage = "";
														markItemBought(shopCol, shopRow);
														int j = shopCol;
														int i = shopRow;
														if (player.gold >= shopPrices[j][i]) {
															int value = shopLevelValues[j][i];
															switch (j) {
																case 0:
																	player.setAttackBonus(value);
																	break;
																case 1:
																	// A health item replaces the old bonus: max 130 with
																	// a bonus of 30 and an item of 40 becomes 100, then
																	// 140.
																	player.setMaxHealth(player.getMaxHealth()
																			- player.getHealthBonus());
																	player.setHealthBonus(value);
																	player.setMaxHealth(player.getMaxHealth()
																			+ player.getHealthBonus());
																	break;
																case 2:
																	if (i != 9) {
																		if (i % 2 == 0) {
																			player.setEnergy(player.getEnergy() + value);
																			break;
																		}
																		player.setHealth(player.getHealth() + value);
																	}
																	break;
																default:
																	break;
															}
															player.gold = player.gold - shopPrices[j][i];
														}
													} else {
														shopMessage = "金币不足";
													}
												} else {
													shopMessage = "已经装备该物品";
												}
											}
											buyConfirm = 0;
										} else {
											buyConfirm = 1;
										}
									} else if (consumeKey(8192)) {
										// Right soft closes the shop and frees its art.
										shopMessage = "";
										shopOpen = false;
										shopRequested = false;
										buyConfirm = 0;
										clearShopIcons();
									}
									// Items on offer grow with the main mission: mission 2 shows
									// 3, capped at 9.
									shopItemCount = MissionManager.getMainMission() + 1 < 9
											? MissionManager.getMainMission() + 1
											: 9;
								} else if (player.autoWalk) {
									// walk in from the left edge at stage start
									player.setDirection(1, true);
									// Auto-walk right with velocity 4 until the player is 30 px
									// past the left limit, then control returns to the player.
									player.setVelocity(4, 0, 0);
									player.setNextState(1);
									if (player.posX > stageMinX + 30)
										player.autoWalk = false;
								} else {
									player.handleInput();
								}
								// Left soft opens the pause menu from stage play.
								if (consumeKey(4096)) {
									enterPanel(2);
									setMenuPage(0);
								}
								break;
							case 1:
								// The map cursor cycles through mapNodes only while no overlay is
								// open.
								if (consumeKey(1) || consumeKey(4)) {
									if (!showingInfo && !missionDone && !showingMenu) {
										cursor = prevIndex(cursor, mapNodes.size());
										cursorNode = Integer.parseInt(mapNodes.elementAt(cursor).toString());
									}
								} else if (consumeKey(2) || consumeKey(8)) {
									if (!showingInfo && !missionDone && !showingMenu) {
										cursor = nextIndex(cursor, mapNodes.size());
										cursorNode = Integer.parseInt(mapNodes.elementAt(cursor).toString());
									}
								} else if (consumeKey(16) || consumeKey(4096)) {
									System.out.println("wmCursorPoint:" + cursorNode);
									// Confirm: the menu returns to the title, the reward box
									// closes the task, and otherwise the cursor node is selected.
									if (showingMenu) {
										// Возврат к главному меню / Return to main menu
										loadTitleImages();
										changeState(3);
										loadTextPage(0);
										showingMenu = false;
									} else if (missionDone) {
										missions.closeTask();
										missionDone = false;
									} else if (!showingInfo) {
										if (!levelPending) {
											// Confirming the hero's own node opens its info: for
											// the camp in every case, for a mission node only
											// while that mission is in progress. The hero then
											// moves to the cursor node and the reachable list is
											// rebuilt.
											if (selectedNode == 0 && cursorNode == selectedNode) {
												showingInfo = true;
												infoLines = wrapText(nodeDescs[selectedNode], smallFont, 115);
											} else if (selectedNode > 0
													&& MissionManager.missionStates[selectedNode - 1] == 1
													&& cursorNode == selectedNode) {
												showingInfo = true;
												infoLines = wrapText(nodeDescs[selectedNode], smallFont, 115);
											}
											selectedNode = cursorNode;
											refreshMapNodes();
										}
									} else {
										// Confirm with the info box open: the next map update
										// starts the level.
										levelPending = true;
										showingInfo = false;
										stateStartTime = System.currentTimeMillis();
									}
								} else if (consumeKey(8192)) {
									// Back closes the menu or the info box, opens the menu when
									// the cursor is on the hero, or returns the cursor to the
									// hero.
									if (showingMenu) {
										showingMenu = false;
									} else if (showingInfo) {
										showingInfo = false;
									} else if (cursorNode == selectedNode) {
										showingMenu = true;
									} else {
										cursorNode = selectedNode;
									}
								}
								break;
							case 2:
								switch (menuState) {
									case 0:
										// The pause list has 5 items, mapped below to resume,
										// mission info, help, music and abandon.
										if (consumeKey(1)) {
											cursor = stepIndex(cursor, 0, 4, 1);
										} else if (consumeKey(2)) {
											cursor = stepIndex(cursor, 0, 4, 2);
										} else if (consumeKey(16) || consumeKey(4096)) {
											switch (cursor) {
												case 0:
													enterPanel(0);
													break;
												case 1:
													setMenuPage(1);
													break;
												case 2:
													setMenuPage(4);
													break;
												case 3:
													setMenuPage(3);
													break;
												case 4:
													setMenuPage(6);
													break;
												default:
													break;
											}
										} else if (consumeKey(8192)) {
											enterPanel(0);
										}
										break;
									case 1:
										if (consumeKey(8192)) {
											setMenuPage(0);
										}
										break;
									case 3:
										if (consumeKey(1)) {
											if ((soundMode = stepIndex(soundMode, 0, 1, 1)) == 0) {
												MenuScreen.musicFlag = true;
												playMusic(0);
											} else {
												MenuScreen.musicFlag = false;
												stopMusic(0, true);
											}
										} else if (consumeKey(2)) {
											if ((soundMode = stepIndex(soundMode, 0, 1, 2)) == 0) {
												MenuScreen.musicFlag = true;
												playMusic(0);
											} else {
												MenuScreen.musicFlag = false;
												stopMusic(0, true);
											}
										} else if (!consumeKey(16) && !consumeKey(4096) && consumeKey(8192)) {
											setMenuPage(0);
										}
										break;
									case 4:
										if (consumeKey(1)) {
											helpPage = stepIndex(helpPage, 0, menuLines.length - helpVisibleLines, 1);
										} else if (consumeKey(2)) {
											helpPage = stepIndex(helpPage, 0, menuLines.length - helpVisibleLines, 2);
										} else if (consumeKey(8192)) {
											setMenuPage(0);
										}
										break;
									case 6:
										if (consumeKey(1)) {
											yesNoCursor = stepIndex(yesNoCursor, 0, 1, 1);
										} else if (consumeKey(2)) {
											yesNoCursor = stepIndex(yesNoCursor, 0, 1, 2);
										} else if (consumeKey(16) || consumeKey(4096)) {
											// Yes abandons the mission: overlays and task are
											// closed, the title loaded, the renderer reset and
											// shared sprite images released.
											if (yesNoCursor == 0) {
												resetBattleFlags();
												loadTextPage(0);
												loadTitleImages();
												changeState(3);
												Renderer.reset();
												Actor.releaseImages();
												Effect.releaseImages();
												Goods.releaseImages();
												Bullet.clearImages();
											} else {
												setMenuPage(0);
											}
										} else if (consumeKey(8192)) {
											setMenuPage(0);
										}
										break;
									default:
										break;
								}
								break;
							case 3:
								// Right soft leaves the win story early.
								if (consumeKey(8192)) {
									loadTitleImages();
									changeState(3);
									loadTextPage(0);
									clearWinArt();
								}
								break;
							case 6:
								// The tally accepts confirm only after its timer. If the last task
								// is done it goes to the win panel, otherwise to the map.
								if (finishTimer >= 10 && (consumeKey(4096) || consumeKey(16))) {
									if (MissionManager.getCurrentTask() == MissionManager.missionStates.length - 1
											&& MissionManager.missionStates[MissionManager.getCurrentTask()] == 2) {
										enterPanel(3);
									} else {
										enterPanel(1);
									}
								}
								break;
							default:
								break;
						}
						break;
					case 521:
						// Resume screen: right soft restores the saved state and restarts music
						// that was playing.
						if (consumeKey(8192)) {
							System.out.println("musicFlag = " + false);
							gameState = lastState;
							if (playing[0]) {
								MenuScreen.musicFlag = true;
								playMusic(0);
							}
						}
						break;
					default:
						break;
				}

				// Обновление состояния / State update
				switch (gameState) {
					case 3:
						switch (subState) {
							case 0:
								pageOffset -= 4;
								if (pageOffset <= -240) {
									pageOffset = 0;
								}
								// The strip slides 15 px a tick towards the selected item, so 16
								// ticks per item.
								if (navLeftPending && (menuScrollX -= 15) <= menuX[cursor]) {
									menuScrollX = menuX[cursor];
									navLeftPending = false;
								}
								if (navRightPending && (menuScrollX += 15) >= menuX[cursor]) {
									menuScrollX = menuX[cursor];
									navRightPending = false;
								}
								break;
							default:
								break;
						}
						break;
					case 4:
						switch (panelState) {
							case 0:
								if (!fadingOut) {
									try {
										// activate enemy generators that came into view
										if (MissionManager.missionStates[MissionManager.getCurrentMission()] != 2) {
											for (int i = 0; i < Enemy.enemyData.length / Enemy.recordSize; i++) {
												if (scrollX + 240 + Math.abs(scrollDelta) >= Enemy.enemyData[i
														* Enemy.recordSize + 9] && generatorUsed[i] == 0) {
													boolean assigned = false;
													for (int j = 0; j < generatorSlots.length; j++) {
														if (generatorSlots[j][3] == i) {
															assigned = true;
															break;
														}
													}
													if (!assigned) {
														for (int j = 0; j < generatorSlots.length; j++) {
															if (generatorSlots[j][0] == -1) {
																generatorUsed[i] = 1;
																System.out.println("generator i=" + j);
																generatorSlots[j][3] = i;
																generatorSlots[j][1] = Enemy.enemyData[i * Enemy.recordSize + 2];
																generatorSlots[j][2] = Enemy.enemyData[i * Enemy.recordSize + 3];
																generatorSlots[j][0] = 0;
																break;
															}
														}
													}
												}
											}
										}
										for (int i = 0; i < generatorSlots.length; i++) {
											if (generatorSlots[i][0] == 0) {
												int[] slot = generatorSlots[i];
												switch (slot[1]) {
													// Type 1 spawns one enemy at a time while its count
													// lasts, the next only after the last has died, then
													// frees the slot.
													case 1:
														// spawns a limited number, one at a time
														if (slot[2] > 0) {
															// slot[4] below 0 means no enemy has been spawned
															// yet.
															if (slot[4] < 0 || !enemies[slot[4]].isAlive()) {
																int id = findFreeSlot(enemies);
																System.out.println("enemy_id:" + id);
																if (id >= 0) {
																	slot[4] = id;
																	spawnEnemy(id, slot[3]);
																	slot[2]--;
																}
															}
														} else {
															slot[0] = -1;
														}
														break;
													// Type 2 respawns one enemy at a time without end;
													// its count is decremented but not checked.
													case 2:
														// respawns endlessly, one at a time
														if (slot[4] < 0) {
															int id = findFreeSlot(enemies);
															if (id >= 0) {
																slot[4] = id;
																spawnEnemy(id, slot[3]);
																slot[2]--;
															}
														} else {
															int id;
															if (!enemies[slot[4]].isAlive() && (id = findFreeSlot(enemies)) >= 0) {
																slot[4] = id;
																spawnEnemy(id, slot[3]);
															}
														}
														break;
													default:
														break;
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Update order: collisions, renderer frame, player, the
									// spawners, then each pool.
									CollisionChecker.checkCollisions(this);
									Renderer.advanceFrame();
									player.update();
									spawnTraps();
									spawnAnimals();
									spawnNpcs();
									for (int i = 0; i < enemies.length; i++) {
										if (enemies[i].isAlive()) {
											enemies[i].update();
										}
									}
									for (int i = 0; i < npcs.length; i++) {
										if (npcs[i].isAlive()) {
											npcs[i].interact();
										}
									}
									for (int i = 0; i < projectiles.length; i++) {
										if (projectiles[i].isActive()) {
											projectiles[i].update();
										}
									}
									for (int i = 0; i < traps.length; i++) {
										if (traps[i].isActive()) {
											traps[i].update();
										}
									}
									for (int i = 0; i < goods.length; i++) {
										if (goods[i].isActive()) {
											goods[i].tick();
										}
									}
									for (int i = 0; i < animals.length; i++) {
										if (animals[i].isActive()) {
											animals[i].update();
										}
									}
									// Score-bar step: moves left to 15 and down to 315, then
									// stops.
									if (animFlag) {
										if (++barTick >= 0) {
											barTick = 0;
										}
										barX--;
										barY += 6;
										if (barX <= 15) {
											barX = 15;
										}
										if (barY >= 315) {
											barY = 315;
											animFlag = false;
											player.setGold(player.getGold() + 0);
											barScore = 0;
											barTick = 0;
										}
									}
									// Counted after the updates, so the camera and end checks see
									// this tick's deaths.
									enemyCount = countEnemies();
									// Camera bounds are refreshed before updateCamera reads them.
									Actor.updateCameraBounds();
									updateCamera(player.velX);
									// Stages before the mission's last one end at a 6 px exit
									// strip at the right map edge. It is started once the view
									// reaches the edge and no enemies or generators remain.
									int[] targets = MissionManager.missionStages[MissionManager.getCurrentMission()];
									if (stage != targets[targets.length - 1]) {
										int edgeX = Renderer.getMapLength() - 6;
										if (scrollX + 240 >= edgeX && enemyCount <= 0 && !hasActiveGenerator()
												&& !exitStrip.isActive()) {
											exitStrip.start(edgeX, 0, 6, 320);
										}
									}
									// When the mission is done on a non-camp stage and the field
									// is clear, the tally opens after 20 ticks, but not while a
									// dialog is open.
									if (stage != 0
											&& MissionManager.missionStates[MissionManager.getCurrentMission()] == 2
											&& enemyCount <= 0 && !hasActiveGenerator()) {
										if (stageClearTimer >= 20 && !dialogShown) {
											enterPanel(6);
										}
										stageClearTimer++;
									}
									// Walking into the exit moves on, unless the shop or a dialog
									// is open.
									if (exitStrip.isTriggered() && !shopOpen && !dialogShown) {
										advanceStage(0);
										exitStrip.reset();
									}
									// The flash ends after twice its period.
									if (flashActive && ++flashTimer > flashPeriod << 1) {
										flashTimer = 0;
										flashActive = false;
									}
									if (shaking) {
										if (shakeFrames > 0) {
											shakeFrames--;
											scrollOffsetY += shakeStep;
											shakeStep = -shakeStep;
										} else {
											shaking = false;
											scrollOffsetY = shakeBaseY;
										}
									}
									// When the final task is completed, the win panel opens 5 s
									// later. In every other case the timer start is kept at now,
									// so the 5 s count begins only then.
									if (MissionManager.getCurrentTask() == MissionManager.missionStates.length - 1
											&& MissionManager.missionStates[MissionManager.getCurrentTask()] == 2) {
										if (System.currentTimeMillis() - stateStartTime > 5000L) {
											enterPanel(3);
										}
									} else {
										stateStartTime = System.currentTimeMillis();
									}
									// Game over when the player is dead with no life left (lives
									// below 0).
									if (!player.isAlive() && lives < 0) {
										enterPanel(4);
									}
									missions.checkProgress(MissionManager.SURVIVE, -1);
									int id;
									// Once the whole map is open, one falling animal (type 4) is
									// dropped at the view's left edge from y -60; droppedCount
									// limits this to one per stage entry.
									if (cameraLocked && droppedCount < 1 && (id = findFreeSlot(animals)) >= 0) {
										System.out.println("id = " + id);
										animals[id].setup(id, 4, 0, scrollX, -60, 0, 8, 0, 160, 1);
										droppedCount++;
									}
								}
								break;
							case 1:
								// The map ticks its sprite frames, scrolls 2 px a tick until the
								// cursor node is mapPadding px inside the view, then clamps the
								// scroll to the map.
								if (++mapAnimTick > 100) {
									mapAnimTick = 0;
								}
								// scroll the map towards the cursor
								if (nodePos[cursorNode << 1] < mapScrollX + mapPadding) {
									mapScrollX -= 2;
								} else if (nodePos[cursorNode << 1] > mapScrollX + viewportW - mapPadding) {
									mapScrollX += 2;
								}
								if (nodePos[(cursorNode << 1) + 1] < mapScrollY + mapPadding) {
									mapScrollY -= 2;
								} else if (nodePos[(cursorNode << 1) + 1] > mapScrollY + viewportH - mapPadding) {
									mapScrollY += 2;
								}
								if (mapScrollX <= 0) {
									mapScrollX = 0;
								} else if (mapScrollX + viewportW >= mapWidth) {
									mapScrollX = mapWidth - viewportW;
								}
								if (mapScrollY <= 0) {
									mapScrollY = 0;
								} else if (mapScrollY + viewportH >= mapHeight) {
									mapScrollY = mapHeight - viewportH;
								}
								// A mission node starts that mission's first stage if the mission
								// is in progress; the camp reloads stage 0.
								if (selectedNode > 0) {
									if (levelPending) {
										if (MissionManager.missionStates[selectedNode - 1] == 1) {
											MissionManager.setCurrentMission(selectedNode - 1);
											advanceStage(1);
											levelPending = false;
										} else {
											levelPending = false;
										}
									}
									break;
								}
								if (levelPending) {
									advanceStage(2);
									levelPending = false;
								}
								break;
							case 3:
								// The win story rises 1 px a tick; the title returns once it has
								// scrolled winTextHeight and 10 s have passed.
								winTextY -= scrollStep;
								if (winTextX - winTextY >= winTextHeight
										&& System.currentTimeMillis() - stateStartTime > 10000L) {
									loadTitleImages();
									changeState(3);
									loadTextPage(0);
									clearWinArt();
								}
								break;
							case 4:
								// Failure: after 3 s the game goes back to the title with lives
								// refilled.
								if (System.currentTimeMillis() - stateStartTime > 3000L) {
									loadTitleImages();
									changeState(3);
									loadTextPage(0);
									lives = 3;
									failImage = null;
									System.gc();
								}
								break;
							case 6:
								// Bands grow 8 px a tick to 44, then one more cell is shown per
								// tick. Stepping past the end puts finishStep back to 10, so it
								// alternates between 10 and 11 while the timer counts on the ticks
								// it is 10.
								if ((finishBannerY += 8) > 44) {
									finishBannerY = 44;
								}
								if (finishBannerY == 44) {
									finishStep++;
								}
								if (finishStep > finishStats.length) {
									finishStep = finishStats.length - 1;
								}
								if (finishStep == finishStats.length - 1) {
									finishTimer++;
								}
								if (finishTimer > 10) {
									finishTimer = 10;
								}
								break;
							default:
								break;
						}
						break;
					case 7:
						System.gc();
						// Loading: while StateRunner is still working, the bar drops back by one
						// step after reaching 200, so it waits near full. Once the runner is done,
						// the step grows by 2 each tick.
						loadProgress += loadStep;
						if (!StateRunner.running) {
							loadStep += 2;
						}
						if (loadProgress >= 200) {
							loadProgress = 200;
							// When done, the full bar shows for 500 ms, the loaded state is
							// entered, and the stripes open unless that state is the title.
							if (!StateRunner.running) {
								repaint();
								try {
									Thread.sleep(500L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								try {
									enterState(StateRunner.state);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (StateRunner.state != 3) {
									fadingIn = true;
								}
								tipLines = null;
								loadProgress = 0;
								loadStep = 10;
								break;
							}
							loadProgress -= loadStep;
						}
						break;
					default:
						break;
				}

				// During the fire animation the fire row moves every tick, and each tick sleeps 80
				// ms more.
				switch (titleAnimState) {
					case 0:
						fireFrame--;
						if (fireFrame < 0) {
							fireFrame = 3;
						}
						try {
							Thread.sleep(80L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
				}
				repaint();
				// Sleeps the rest of 80 ms, or 1 ms when the tick took longer.
				long elapsed = System.currentTimeMillis() - startTime;
				Thread.yield();
				if (elapsed < 80L) {
					Thread.sleep(80L - elapsed);
					continue;
				}
				Thread.sleep(1L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		((FightMIDlet) FightMIDlet.midlet).quit();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private static void resetBattleFlags() {
		// Closes every stage overlay and the current task, and sets stage play as the panel.
		missionStartPending = false;
		shopRequested = false;
		dialogShown = false;
		shopOpen = false;
		missions.closeTask();
		panelState = 0;
	}

	public static void resetGame() {
		// New-game reset: stage 0, 3 lives, missions reset, the map graph with only the camp
		// reached, and no shop items.
		initialized = false;
		stage = 0;
		lives = 3;
		missions.resetAll();
		selectedNode = 0;
		infoLines = null;
		nodeOwned = new int[11];
		nodeOwned[0] = 1;
		edgeState = new int[13];
		for (int i = 0; i < ownedItems.length; i++) {
			for (int j = 0; j < ownedItems[i].length; j++) {
				ownedItems[i][j] = equippedItems[i][j] = -1;
			}
		}
		resetBattleFlags();
	}

	public static void startFlash(int flashTicks) {
		// Starts the white flash; flashTicks is the period between white frames.
		flashActive = true;
		flashPeriod = flashTicks;
		flashTimer = 0;
	}

	public static final void startShake(int shakeDistance, int steps) {
		// Puts the old base back before taking it again, so a shake started during another does
		// not keep that one's offset; steps is the number of ticks.
		shaking = false;
		scrollOffsetY = shakeBaseY;
		shakeStep = 2;
		shakeFrames = steps;
		shaking = true;
		shakeBaseY = scrollOffsetY;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	static void clearGenerators() {
		// Frees every slot. The other fields stay, and generatorUsed keeps those generators from
		// firing again.
		for (int i = 0; i < generatorSlots.length; i++) {
			if (generatorSlots[i][0] >= 0) {
				generatorSlots[i][0] = -1;
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// Points every living enemy at the player, optionally killing them
	static void retargetEnemies(boolean kill) {
		// Each living enemy gets the same hit record built from the player's position and facing,
		// is marked struck and is set to state 4. With kill, its health is set to 0 first.
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].isAlive()) {
				if (kill) {
					enemies[i].setHealth(0);
				}
				int[] target = new int[8];
				target[0] = player.posX;
				target[1] = player.posY;
				target[2] = player.posZ;
				target[3] = player.facing;
				target[4] = player.posY;
				target[5] = 1;
				enemies[i].setHitInfo(target);
				enemies[i].setStruck(true);
				enemies[i].setState(4);
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private static int countEnemies() {
		int alive = 0;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].isAlive())
				alive++;
		}
		return alive;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private static boolean hasActiveGenerator() {
		// True while any slot is active (state 0).
		for (int i = 0; i < generatorSlots.length; i++) {
			if (generatorSlots[i][0] == 0)
				return true;
		}
		return false;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	static int findFreeSlot(Sprite[] entities) {
		// Returns the first member whose slotState is -1, or -1 when the pool is full.
		for (int i = 0; i < entities.length; i++) {
			if (entities[i].slotState == -1)
				return i;
		}
		return -1;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	static void spawnEnemy(int spriteId, int generatorId) {
		// Each Enemy record is recordSize shorts: 0 type, 1 entry side, 4 drop x, 5 y, 6 depth, 7
		// health, 8 elite flag (0 or more). Fields 2, 3 and 9 are used by the generators.
		int stride = Enemy.recordSize;
		int posX = 0;
		short posY = 0;
		short depthBase = 0;
		int direction = 0;

		// entry side: 0 left, 1 right, 2 from above
		switch (Enemy.enemyData[generatorId * stride + 1]) {
			// A side entry starts one body width outside the view; a drop from above starts at y
			// -200 at the record's x.
			case 0:
				posX = scrollX - enemies[spriteId].width;
				posY = Enemy.enemyData[generatorId * stride + 5];
				depthBase = Enemy.enemyData[generatorId * stride + 6];
				break;
			case 1:
				posX = scrollX + 240 + enemies[spriteId].width;
				posY = Enemy.enemyData[generatorId * stride + 5];
				depthBase = Enemy.enemyData[generatorId * stride + 6];
				break;
			case 2:
				posX = Enemy.enemyData[generatorId * stride + 4];
				posY = -200;
				depthBase = Enemy.enemyData[generatorId * stride + 6];
				break;
			default:
				break;
		}
		// The enemy faces 1 when it starts left of the player.
		if (posX < player.posX)
			direction = 1;

		Enemy enemy = enemies[spriteId];
		short type = Enemy.enemyData[generatorId * stride];
		int depth = depthBase + heightOffset;
		short health = Enemy.enemyData[generatorId * stride + 7];
		short elite = Enemy.enemyData[generatorId * stride + 8];
		enemy.slotState = 0;
		enemy.spriteId = spriteId;
		enemy.type = type;
		enemy.frameIndex = 0;
		enemy.setDirection(direction, true);
		enemy.posX = posX;
		enemy.posY = posY;
		enemy.posZ = depth;
		// Body size comes from Actor.bodySizes, two values per type.
		enemy.width = Actor.bodySizes[enemy.type << 1];
		enemy.height = Actor.bodySizes[(enemy.type << 1) + 1];
		enemy.setMaxHealth(health);
		enemy.setHealth(health);
		enemy.setAttackBonus(0);
		enemy.setHealthBonus(0);
		enemy.setShown(true);
		// Elite enemies stay invulnerable twice as long, 10 instead of 5.
		enemy.elite = elite >= 0;
		enemy.invulnDuration = 5;
		if (enemy.elite) {
			enemy.invulnDuration = 10;
		}
		enemy.stateTimer = 0;
		enemy.idleOnAnimEnd = true;
		enemy.blinkTimer = 10;
		// The enemy enters state 20 with a blink timer of 10.
		enemy.setState(20);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private static void spawnTraps() {
		if (stage != -1) {
			// Trap groups are 5 shorts: x, y, z, type, config. Each offset triple in
			// Trap.groupOffsets adds one trap, and every group whose x is inside the view's right
			// edge spawns in the same tick.
			int trapCount = Trap.levelParams[stage].length / 5;
			if (nextTrapIndex < trapCount) {
				while (scrollX + 240 >= Trap.levelParams[stage][nextTrapIndex * 5]) {
					short typeIndex = Trap.levelParams[stage][nextTrapIndex * 5 + 3];
					short config = Trap.levelParams[stage][nextTrapIndex * 5 + 4];
					int trapSlot;
					// Members beyond a full pool are skipped, and the group still counts as
					// spawned.
					for (int i = 0; i < Trap.groupOffsets[typeIndex][config].length / 3
							&& (trapSlot = findFreeSlot(traps)) != -1; i++) {
						int baseX = Trap.levelParams[stage][nextTrapIndex * 5]
								+ Trap.groupOffsets[typeIndex][config][i * 3];
						int baseY = Trap.levelParams[stage][nextTrapIndex * 5 + 1]
								+ Trap.groupOffsets[typeIndex][config][i * 3 + 1];
						int baseZ = Trap.levelParams[stage][nextTrapIndex * 5 + 2]
								+ Trap.groupOffsets[typeIndex][config][i * 3 + 2] + heightOffset;
						traps[trapSlot].reset(trapSlot, typeIndex, 0, baseX, baseY, baseZ, 4);
						System.out.println("createtrap  succes");
					}
					if (++nextTrapIndex >= trapCount)
						return;
				}
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private static void spawnAnimals() {
		if (stage != -1 && Enemy2.SPAWN_DATA[stage] != null) {
			// Records of 10 ints with the trigger x at [7]. Spawning stops at the first record
			// still ahead of the view, and a record is consumed even when the pool is full.
			int animalCount = Enemy2.SPAWN_DATA[stage].length;
			if (nextAnimalIndex < animalCount) {
				do {
					if (scrollX + 240 < Enemy2.SPAWN_DATA[stage][nextAnimalIndex][7]) {
						return;
					}
					int slot = findFreeSlot(animals);
					System.out.println("AnimalInfoCount = " + nextAnimalIndex);
					if (slot != -1) {
						int[] info = Enemy2.SPAWN_DATA[stage][nextAnimalIndex];
						int type = info[0];
						int x = info[1];
						int y = info[2];
						int z = info[3] + heightOffset;
						int speedX = info[4];
						int speedY = info[5];
						int speedZ = info[6];
						int owner = info[8];
						int animationIndex = info[9];
						animals[slot].setup(slot, type, owner, x, y, z, speedX, speedY, speedZ, animationIndex);
						System.out.println("creat animal succes");
					}
				} while (++nextAnimalIndex < animalCount);
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private static void spawnNpcs() {
		// Each NPC is 4 ints: type, x, y, z. The index is reset after the loop, so the whole group
		// is tried every tick, and an NPC is placed only when a slot of the two-member pool is
		// free.
		if (Npc.stageNpcGroup[stage] != -1) {
			int npcCount = Npc.npcSpawns[Npc.stageNpcGroup[stage]].length / 4;
			if (nextNpcIndex < npcCount) {
				do {
					int slot;
					if ((slot = findFreeSlot(npcs)) != -1) {
						int type = Npc.npcSpawns[Npc.stageNpcGroup[stage]][nextNpcIndex << 2];
						int x = Npc.npcSpawns[Npc.stageNpcGroup[stage]][(nextNpcIndex << 2) + 1];
						int y = Npc.npcSpawns[Npc.stageNpcGroup[stage]][(nextNpcIndex << 2) + 2];
						int z = Npc.npcSpawns[Npc.stageNpcGroup[stage]][(nextNpcIndex << 2) + 3];
						npcs[slot].setup(slot, type, 0, x, y, z);
					}
				} while (++nextNpcIndex < npcCount);
				nextNpcIndex = 0;
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private void advanceStage(int state) {
		// 0 comes from the exit strip, 1 from choosing a mission on the map, 2 from choosing the
		// camp.
		switch (state) {
			case 0:
				// Leaving the camp goes to the map.
				if (stage == 0) {
					enterPanel(1);
					return;
				}
				for (int i = 0; i < MissionManager.missionStages[MissionManager.getCurrentMission()].length; i++) {
					if (stage == MissionManager.missionStages[MissionManager.getCurrentMission()][i]) {
						if (i < MissionManager.missionStages[MissionManager.getCurrentMission()].length - 1) {
							// Moves to the next stage of the current mission. Because fadingOut is
							// set, the enterPanel and changeState calls right after it return at
							// once; drawTransition performs them when the stripes have closed.
							stage = MissionManager.missionStages[MissionManager.getCurrentMission()][i + 1];
							System.out.println("Go to the next stage of this mission !" + stage);
							fadingOut = true;
							enterPanel(0);
							changeState(4);
							unloadTitleImages();
							return;
						}
						// After the mission's last stage, back to the map.
						System.out.println("Have no more stages ,change gameState to  GAME_WORLD_MAP");
						enterPanel(1);
					}
				}
				return;
			case 1:
				// Mission node n starts mission n-1 at its first stage.
				stage = MissionManager.missionStages[selectedNode - 1][0];
				changeState(4);
				enterPanel(0);
				unloadTitleImages();
				System.out.println("This is new mission,so let's go to the first stage of the mission!  " + stage);
				return;
			case 2:
				stage = 0;
				System.out.println("Go back to camp stage  immediate!  " + stage);
				changeState(4);
				enterPanel(0);
				unloadTitleImages();
				return;
			default:
				return;
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void respawnPlayer() {
		// Spends a life, clears all bullets, and drops bullet 0 from y -200 at the view centre
		// with the lightning effect; nothing happens when lives is below 0.
		if (lives >= 0) {
			lives--;
			for (int i = 0; i < projectiles.length; i++) {
				if (projectiles[i].isActive()) {
					projectiles[i].deactivate();
				}
			}
			projectiles[0].launch(0, 5, 0, scrollX + 120, -200, player.posZ, 0, 2, 0, 1, 0);
			lightning.trigger();
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void revivePlayer(int x, int y, int z) {
		// Full health and no energy at the given spot; every enemy is knocked back through
		// retargetEnemies without dying.
		player.setHealth(player.getMaxHealth());
		player.setEnergy(0);
		player.init(0, 0, 20, x, 0, z, 1);
		retargetEnemies(false);
		System.out.println("relive role,remain life=" + lives);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void loadStatebar() {
		// Loads only the two HUD icons that drawHud uses, plus the pause-menu art, each once.
		if (statebarIcons[11] == null)
			statebarIcons[11] = GraphicsUtil.loadImage("/statebar/S11.png");
		if (statebarIcons[13] == null)
			statebarIcons[13] = GraphicsUtil.loadImage("/statebar/S13.png");

		for (int i = 0; i < menuIcons.length; i++) {
			if (menuIcons[i] == null)
				menuIcons[i] = GraphicsUtil.loadImage("/gamemenu/G" + i + ".png");
		}
	}

	private static void clearShopIcons() {
		for (int i = 0; i < shopIcons.length; i++) {
			shopIcons[i] = null;
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void showDialog(int npcId, String text) {
		// Shows the box with the first chunk of text, without its leading digit 0..4; npcId is not
		// read.
		dialogShown = true;
		dialogText = text;
		dialogChunk = nextDialogChunk();
		// strip the leading speaker digit
		if (Integer.parseInt(dialogChunk.substring(0, 1)) == 0) {
			dialogChunk = dialogChunk.substring(1);
		} else if (Integer.parseInt(dialogChunk.substring(0, 1)) == 1) {
			dialogChunk = dialogChunk.substring(1);
		} else if (Integer.parseInt(dialogChunk.substring(0, 1)) == 2) {
			dialogChunk = dialogChunk.substring(1);
		} else if (Integer.parseInt(dialogChunk.substring(0, 1)) == 3) {
			dialogChunk = dialogChunk.substring(1);
		} else if (Integer.parseInt(dialogChunk.substring(0, 1)) == 4) {
			dialogChunk = dialogChunk.substring(1);
		}
	}

	// Takes the dialog text up to the next form feed
	private static String nextDialogChunk() {
		// Cuts at the first form feed: "0Hi\f1Bye" returns "0Hi" and keeps "1Bye", and the next
		// call returns "1Bye" and leaves "". Empty text is returned unchanged.
		for (int i = 0; i < dialogText.length(); i++) {
			if (dialogText.charAt(i) == '\f') {
				String chunk = dialogText.substring(0, i);
				dialogText = dialogText.substring(i + 1);
				return chunk;
			}
			if (i == dialogText.length() - 1) {
				String chunk = dialogText.substring(0);
				dialogText = "";
				return chunk;
			}
		}
		return dialogText;
	}

	// Draws the dialog text letter by letter, two lines per page
	private static void drawTypewriter(Graphics g, String str, int x, int y,
			int lineLimit, int outterEdge, int gap, int trs, int color) {
		// Two lines per page. The chunk is wrapped once, while lineCount is 0, by the wrapText
		// rule at a fixed 215 px.
		linesPerPage = 2;
		if (lineCount == 0) {
			Font font = smallFont;
			int width = 215;
			String rest = str;
			int lastIndex = 1;
			try {
				while (!rest.equals("")) {
					int index;
					if ((index = rest.indexOf("\n")) > 0 && font.stringWidth(rest.substring(0, index - 1)) >= width) {
						index = -1;
					}
					if (index == -1) {
						if (lastIndex > rest.length()) {
							index = rest.length();
						} else {
							index = lastIndex;
							byte add = (byte) (font.stringWidth(rest.substring(0, index)) <= width ? 1 : -1);
							if (index < rest.length()) {
								while ((font.stringWidth(rest.substring(0, index)) > width
										|| font.stringWidth(rest.substring(0, index + 1)) <= width)
										&& (index += add) != rest.length()) {
								}
							}
						}
					}
					lastIndex = index;
					lineCount++;
					textLines[lineCount - 1] = rest.substring(0, index);
					if (index == rest.length()) {
						rest = "";
						continue;
					}
					if ((rest = rest.substring(index)).substring(0, 1).equals("\n")) {
						rest = rest.substring(1);
					}
				}
			} catch (Exception e) {
				System.out.println("getSubsection:" + e);
			}
		}
		// Adds one character per frame. At the end of a line it moves to the next line of the same
		// page; at the page end it sets lineDone and waits for fire.
		if (charIndex >= textLines[lineIndex].length()) {
			if (lineIndex < linesPerPage - 1 + pageIndex * linesPerPage) {
				lineIndex++;
				charIndex = 0;
			} else {
				lineDone = true;
			}
			// Past the last line, it holds on that line fully shown.
			if (lineIndex >= lineCount) {
				lineIndex = lineCount - 1;
				charIndex = textLines[lineIndex].length();
				lineDone = true;
			}
		} else {
			charIndex++;
		}
		String s = textLines[lineIndex].substring(0, charIndex);
		int pageLine = lineIndex % linesPerPage;
		// Earlier lines of the page are drawn in full, then the current line up to charIndex, each
		// with a black copy 1 px up and left.
		for (int i = 0; i < pageLine; i++) {
			g.setColor(0);
			g.drawString(textLines[i + pageIndex * linesPerPage], 18,
					y + i * smallFont.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
			g.setColor(color);
			g.drawString(textLines[i + pageIndex * linesPerPage], 19,
					y + i * smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0);
		g.drawString(s, 18, y + pageLine * smallFont.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(color);
		g.drawString(s, 19, y + pageLine * smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	// Splits text into lines no wider than w, honouring line breaks
	private static String[] wrapText(String str, Font font, int w) {
		Vector subsection = new Vector();
		String rest = str;
		int lastIndex = 1;
		try {
			// Each pass takes one line. It breaks at a newline if the text before it fits;
			// otherwise it searches from the previous line's length, stepping right while one more
			// character still fits or left while the line is too wide.
			while (!rest.equals("")) {
				int i;
				// A newline at index 0 gives i = 0, so an empty line is added and that newline is
				// then dropped.
				if ((i = rest.indexOf("\n")) > 0 && font.stringWidth(rest.substring(0, i - 1)) >= w) {
					i = -1;
				}
				if (i == -1) {
					if (lastIndex > rest.length()) {
						i = rest.length();
					} else {
						i = lastIndex;
						byte add = (byte) (font.stringWidth(rest.substring(0, i)) <= w ? 1 : -1);
						if (i < rest.length()) {
							while ((font.stringWidth(rest.substring(0, i)) > w
									|| font.stringWidth(rest.substring(0, i + 1)) <= w)
									&& (i += add) != rest.length()) {
							}
						}
					}
				}
				lastIndex = i;
				subsection.addElement(rest.substring(0, i));
				// For example, "ab\ncd" gives "ab", drops the newline, then takes "cd" as the
				// whole rest.
				if (i == rest.length()) {
					rest = "";
					continue;
				}
				if ((rest = rest.substring(i)).substring(0, 1).equals("\n")) {
					rest = rest.substring(1);
				}
			}
		} catch (Exception e) {
			// On error, the lines found so far are returned.
			e.printStackTrace();
		}
		String[] texts = new String[subsection.size()];
		subsection.copyInto(texts);
		return texts;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private static boolean saveGame() {
		System.out.println("<saveGame>");
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(baos);
			// Field order must match loadGame: node, owned and equipped items, nodeOwned, mission
			// states, current mission, task, main mission, completed count, active missions with
			// their count first, lives, bonuses, gold, then health and energy each with its
			// maximum.
			dataOut.writeInt(selectedNode);
			for (int i = 0; i < ownedItems.length; i++) {
				for (int j = 0; j < ownedItems[i].length; j++) {
					dataOut.writeInt(ownedItems[i][j]);
				}
			}
			for (int i = 0; i < equippedItems.length; i++) {
				for (int j = 0; j < equippedItems[i].length; j++) {
					dataOut.writeInt(equippedItems[i][j]);
				}
			}
			for (int i = 0; i < nodeOwned.length; i++) {
				dataOut.writeInt(nodeOwned[i]);
			}
			for (int i = 0; i < MissionManager.missionStates.length; i++) {
				dataOut.writeInt(MissionManager.missionStates[i]);
			}
			dataOut.writeInt(MissionManager.getCurrentMission());
			dataOut.writeInt(MissionManager.getCurrentTask());
			dataOut.writeInt(MissionManager.getMainMission());
			dataOut.writeInt(missions.getCompletedCount());
			dataOut.writeInt(MissionManager.getActiveMissions().length);
			for (int i = 0; i < MissionManager.getActiveMissions().length; i++) {
				dataOut.writeInt(MissionManager.getActiveMissions()[i]);
			}
			dataOut.writeInt(lives);
			dataOut.writeInt(player.getAttackBonus());
			dataOut.writeInt(player.getHealthBonus());
			dataOut.writeInt(player.getGold());
			dataOut.writeInt(player.getMaxHealth());
			dataOut.writeInt(player.getHealth());
			System.out.println("blood=" + player.getHealth());
			System.out.println("maxblood=" + player.getMaxHealth());
			dataOut.writeInt(player.getMaxEnergy());
			dataOut.writeInt(player.getEnergy());
			System.out.println("dander=" + player.getEnergy());
			System.out.println("maxDander=" + player.getMaxEnergy());
			byte[] buf = baos.toByteArray();
			baos.close();
			dataOut.close();

			// One record in store "3win": added the first time, overwritten as record 1 after
			// that.
			RecordStore rs = RecordStore.openRecordStore("3win", true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(buf, 0, buf.length);
			} else {
				rs.setRecord(1, buf, 0, buf.length);
			}
			rs.closeRecordStore();
			return true;
		} catch (Exception e) {
			// Any failure is logged and false is returned.
			System.out.println("save game err--------" + e);
		}
		return false;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private static boolean loadGame() {
		System.out.println("<readGame>");
		int debug = 0;
		try {
			// Opening without create fails when no save exists, which lands in the catch and
			// returns false.
			RecordStore rs = RecordStore.openRecordStore("3win", false);
			if (rs == null)
				return false;
			ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
			DataInputStream dataIn = new DataInputStream(bais);
			debug = 1;
			selectedNode = dataIn.readInt();
			for (int i = 0; i < ownedItems.length; i++) {
				for (int j = 0; j < ownedItems[i].length; j++) {
					ownedItems[i][j] = dataIn.readInt();
				}
			}
			for (int i = 0; i < equippedItems.length; i++) {
				for (int j = 0; j < equippedItems[i].length; j++) {
					equippedItems[i][j] = dataIn.readInt();
				}
			}
			for (int i = 0; i < nodeOwned.length; i++) {
				nodeOwned[i] = dataIn.readInt();
			}
			for (int i = 0; i < MissionManager.missionStates.length; i++) {
				MissionManager.missionStates[i] = dataIn.readInt();
			}
			MissionManager.setCurrentMission(dataIn.readInt());
			MissionManager.setCurrentTask(dataIn.readInt());
			MissionManager.setMainMission(dataIn.readInt());
			missions.completedMissions = dataIn.readInt();
			int length = dataIn.readInt();
			for (int i = 0; i < length; i++) {
				// Active missions are added through addActiveMission, after their count.
				MissionManager.addActiveMission(dataIn.readInt());
			}
			lives = dataIn.readInt();
			player.setAttackBonus(dataIn.readInt());
			player.setHealthBonus(dataIn.readInt());
			player.setGold(dataIn.readInt());
			player.setMaxHealth(dataIn.readInt());
			player.setHealth(dataIn.readInt());
			System.out.println("--blood=" + player.getHealth());
			System.out.println("--maxblood=" + player.getMaxHealth());
			player.setMaxEnergy(dataIn.readInt());
			player.setEnergy(dataIn.readInt());
			System.out.println("--dander=" + player.getEnergy());
			System.out.println("--maxDander=" + player.getMaxEnergy());
			bais.close();
			dataIn.close();
			rs.closeRecordStore();
			return true;
		} catch (Exception e) {
			// A short or missing record returns false, but fields already read stay changed.
			System.err.println("E: " + e + " debug=" + debug);
			return false;
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// Black stripes that open (opening) or close over the screen
	private void drawTransition(Graphics g, boolean opening, int height) {
		// Opening: a black curtain of stripes around the middle. After two still frames the
		// stripes move out 8 px a frame, and the effect ends at 120.
		if (opening) {
			g.setClip(0, 0, 240, 330);
			g.setColor(0);
			g.fillRect(118 - transitionX, 0, 1, 330);
			g.fillRect(121 + transitionX, 0, 1, 330);
			g.fillRect(106 - transitionX, 0, 4, 330);
			g.fillRect(130 + transitionX, 0, 4, 330);
			g.fillRect(96 - transitionX, 0, 5, 330);
			g.fillRect(139 + transitionX, 0, 5, 330);
			int sideWidth = 93 - transitionX;
			g.fillRect(0, 0, sideWidth, 330);
			g.fillRect(147 + transitionX, 0, sideWidth, 330);
			if (transitionStep > 1) {
				transitionX += 8;
			} else {
				transitionStep++;
			}
			if (transitionX >= 120) {
				fadingIn = false;
				transitionStep = 0;
				transitionX = 0;
			}
		} else {
			g.setClip(0, 0, 240, 330);
			g.setColor(0);
			// Closing: stripes move in from both edges 8 px a frame. From 116 the next frame
			// paints black, clears fadingOut, performs the pending stage switch and restarts the
			// counters at -8 and -1, so the next +8 gives 0.
			if (transitionX >= 116) {
				if (transitionStep >= 1) {
					g.fillRect(0, 0, 240, 330);
					fadingOut = false;
					enterPanel(0);
					changeState(4);
					unloadTitleImages();
					transitionStep = -1;
					transitionX = -8;
				}
				transitionStep++;
			}
			g.fillRect(0 + transitionX, 0, 1, 330);
			g.fillRect(240 - transitionX, 0, 1, 330);
			g.fillRect(-10 + transitionX, 0, 4, 330);
			g.fillRect(250 - transitionX, 0, 4, 330);
			g.fillRect(-19 + transitionX, 0, 5, 330);
			g.fillRect(259 - transitionX, 0, 5, 330);
			int sideWidth = -27 + transitionX;
			g.fillRect(0, 0, sideWidth, 330);
			g.fillRect(267 - transitionX, 0, sideWidth, 330);
			transitionX += 8;
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// Builds a translucent black overlay of the given height
	private static void makeShade(int width, int height, int mask) {
		// Draws opaque black into an image, reads its pixels and ANDs each with mask, which keeps
		// black but lowers alpha: 0xFF000000 & 0x33FFFFFF gives 0x33000000.
		shadePixels = new int[height * 240];
		Image image = Image.createImage(240, height);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 240, height);
		image.getRGB(shadePixels, 0, 240, 0, 0, 240, height);
		for (int i = 0; i < shadePixels.length; i++) {
			shadePixels[i] = shadePixels[i] & mask;
		}
	}

	private static void drawShade(Graphics g, int width, int height, int x, int y) {
		// Blends the stored pixels over the screen at the origin, with alpha processing on.
		g.drawRGB(shadePixels, 0, 240, 0, 0, 240, 320, true);
	}

	private static void drawArrowButton(Graphics g, int x, int y, int direction, int color) {
		// Three-pixel triangles at row 301 that blink: 0 points up, 1 down, 2 left, 3 right.
		g.setClip(0, 0, 240, 320);
		g.setColor(color);
		if (blinkOn(3)) {
			switch (direction) {
				case 0:
					for (int i = 0; i < 3; i++) {
						g.drawLine(x - i, i + 301, x + i, i + 301);
					}
					return;
				case 1:
					for (int i = 0; i < 3; i++) {
						g.drawLine(x - i, 301 - i, x + i, 301 - i);
					}
					return;
				case 2:
					for (int i = 0; i < 3; i++) {
						g.drawLine(x + i, 301 - i, x + i, i + 301);
					}
					return;
				case 3:
					for (int i = 0; i < 3; i++) {
						g.drawLine(x - i, 301 - i, x - i, i + 301);
					}
					break;
				default:
					return;
			}
		}
	}

	private static void loadTitleImages() {
		// Loads only the title art that is missing, keeping images already loaded.
		try {
			if (titleImage == null)
				titleImage = Image.createImage("/res/title.png");
			if (bottomImage == null)
				bottomImage = Image.createImage("/res/donghua/bottom.png");
			if (frontImage == null)
				frontImage = Image.createImage("/res/donghua/fengmian.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("lllllllllllllllllllllllllll");
	}

	private static void unloadTitleImages() {
		// Drops the title art and asks for collection before a stage loads.
		if (bottomImage != null) {
			bottomImage = null;
		}
		if (frontImage != null) {
			frontImage = null;
		}
		if (titleImage != null) {
			titleImage = null;
		}
		System.gc();
	}
}
