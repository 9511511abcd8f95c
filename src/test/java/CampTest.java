/*
 * End-to-end tests that boot the real game in the emulator through GameDriver, press keys, read or
 * write game statics by reflection, and poll until the expected state appears. Key codes are
 * character codes: 53 is 5, the select key, and 50, 52, 54 and 56 are 2, 4, 6 and 8, which move
 * up, left, right and down. Each test starts from bootToTitle or newGame. The helpers at the end
 * build on press, key and waitFor, and hold keys for fixed times so that the game loop sees them.
 */
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The camp: its NPCs and shop, the world map, the pause menu, save and continue, the win, key codes. */
public class CampTest extends GameDriver {

    @Test
    public void charlesGivesMissionZeroThenRemindsOfIt() throws Exception {
        // The walk puts the hero at NPC 1, which raises its triggered flag. The first 5 makes
        // mission 0 taken (state 1), and a second 5 only shows a reminder, leaving the state at 1.
        newGame();
        walkTo(250, 240);
        assertTrue((Boolean) get(at("npcs", 1), "triggered"));
        key(53);
        waitFor("Charles' dialog", flag("dialogShown", true));
        assertEquals(1, states()[0]);
        assertTrue(((String) get("GameCanvas", "dialogChunk")).startsWith("皇家卫队"));
        shot("camp-charles");
        closeDialog();
        key(53);
        waitFor("the reminder", flag("dialogShown", true));
        closeDialog();
        assertEquals(1, states()[0]);
    }

    @Test
    public void smithSellsWeaponAndArmourForGold() throws Exception {
        newGame();
        call("MissionManager", "setMainMission", 2); // three items per column
        walkTo(100, 240);
        // The top-left pixel of the smith's image, without alpha, must appear on screen at x 50,
        // shifted by the camera's scrollX.
        int smith = ImageIO.read(CampTest.class.getResource("/res/npc/N1.png")).getRGB(0, 0) & 0xFFFFFF;
        assertEquals("the smith is drawn", smith, pixel(50 - num("GameCanvas", "scrollX"), 190));
        key(53);
        waitFor("the shop", flag("shopOpen", true));
        Object canvas = display.getCurrent();
        // A new game has too little gold, so the first purchase fails. With 5000 gold the weapon
        // costs 1000, leaving 4000 and an attack bonus of 5, and buying it again only reports that
        // it is already equipped.
        buy();
        assertEquals("金币不足", get(canvas, "shopMessage"));
        call(player(), "setGold", 5000);
        buy();
        assertEquals(5, call(player(), "getAttackBonus"));
        assertEquals(4000, call(player(), "getGold"));
        buy();
        assertEquals("已经装备该物品", get(canvas, "shopMessage"));
        key(54); // armour
        for (int i = 0; i < 4; i++) key(56);
        assertEquals(2, num(canvas, "shopRow"));
        key(53); // 否
        // The first prompt is answered 否, so maxHealth stays at 100. The second is answered 是
        // after 4, raising it to 130 for 4000 − 2600 = 1400 gold.
        key(54);
        key(53);
        assertEquals(100, call(player(), "getMaxHealth"));
        key(53); // 是
        key(52);
        key(53);
        assertEquals(130, call(player(), "getMaxHealth"));
        assertEquals(2600, call(player(), "getGold"));
        shot("camp-shop");
        // The right soft key closes the shop.
        key(SOFT_RIGHT);
        assertFalse((Boolean) get("GameCanvas", "shopOpen"));
    }

    @Test
    public void worldMapGoesToTheCampAndIntoAMission() throws Exception {
        newGame();
        // The reflected array is the game's own missionStates, so this write takes effect in the
        // running game.
        states()[0] = 1; // mission 0 in progress
        toMap();
        key(53); // the camp's info box, then 进入
        assertTrue((Boolean) get("GameCanvas", "showingInfo"));
        key(53);
        waitFor("the camp", state("gameState", 4));
        assertEquals(0, num("GameCanvas", "stage"));
        toMap();
        key(54);
        assertEquals(1, num("GameCanvas", "cursorNode"));
        // Selecting a node takes two presses, one to walk there and one for its info box; the
        // third press enters the stage.
        key(53); // the hero walks to node 1, then its info box, then 进入
        assertEquals(1, num("GameCanvas", "selectedNode"));
        key(53);
        assertTrue((Boolean) get("GameCanvas", "showingInfo"));
        shot("map-info");
        key(53);
        waitFor("stage 1", state("stage", 1));
        waitFor("the stage", state("gameState", 4));
        // panelState 0 means no panel is open while the stage plays.
        assertEquals(0, num("GameCanvas", "panelState"));
        key(SOFT_LEFT); // the pause menu in a stage
        assertEquals(2, num("GameCanvas", "panelState"));
        key(SOFT_RIGHT);
        assertEquals(0, num("GameCanvas", "panelState"));
    }

    @Test
    public void pauseMenuResumesShowsTheMissionHelpAndMusic() throws Exception {
        newGame();
        key(SOFT_LEFT);
        assertEquals(2, num("GameCanvas", "panelState"));
        // Each 8 moves one entry down, and 5 opens it: 查看任务 gives menuState 1, 操作说明 gives 4, and
        // 音乐开关 gives 3.
        key(56);
        key(53); // 查看任务
        assertEquals(1, num("GameCanvas", "menuState"));
        key(SOFT_RIGHT);
        key(56);
        key(53); // 操作说明 scrolls
        assertEquals(4, num("GameCanvas", "menuState"));
        key(56);
        assertEquals(1, num(display.getCurrent(), "helpPage"));
        key(SOFT_RIGHT);
        key(56);
        key(53); // 音乐开关
        assertEquals(3, num("GameCanvas", "menuState"));
        key(50);
        assertTrue((Boolean) get("MenuScreen", "musicFlag"));
        key(56);
        assertFalse((Boolean) get("MenuScreen", "musicFlag"));
        key(SOFT_RIGHT);
        // The cursor was left on the fourth entry, so three presses of 2 bring it back to 继续游戏.
        for (int i = 0; i < 3; i++) key(50);
        key(53); // 继续游戏
        assertEquals(0, num("GameCanvas", "panelState"));
    }

    @Test
    public void theMapSavesAndContinueRestoresIt() throws Exception {
        bootToTitle();
        // Deleting the save record store makes 继续游戏 report that no save was found.
        if (saved()) RecordStore.deleteRecordStore("3win");
        toContinue();
        assertFalse((Boolean) get(display.getCurrent(), "saveFound"));
        newGame();
        states()[0] = 1;
        call(player(), "setGold", 1234);
        // Marks an item as bought, so after 继续游戏 equippedItems[0][2] reads 0, whereas a new game
        // sets it to -1.
        call("GameCanvas", "markItemBought", 0, 2);
        toMap();
        // Entering the world map writes the save before any menu is opened.
        assertTrue(saved());
        key(SOFT_RIGHT);
        assertTrue((Boolean) get("GameCanvas", "showingMenu"));
        key(53);
        waitFor("the title", state("gameState", 3));
        // A new game clears missions and items in memory but keeps the record store, so 继续游戏 below
        // still restores 1234 gold and mission 0 taken.
        key(53); // 新的游戏 clears the game in memory
        waitFor("a new game", state("gameState", 4));
        assertEquals(0, states()[0]);
        assertEquals("the smith's goods are for sale again", -1, items("ownedItems")[0][2]);
        assertEquals(-1, items("equippedItems")[0][2]);
        key(SOFT_LEFT); // 结束游戏: 否 goes back to the menu, 是 to the title
        for (int i = 0; i < 4; i++) key(56);
        key(53);
        key(56);
        key(53);
        assertEquals(0, num("GameCanvas", "menuState"));
        key(53);
        key(50);
        key(53);
        waitFor("the title", state("gameState", 3));
        toContinue();
        waitFor("the map", state("panelState", 1));
        assertEquals(1, states()[0]);
        assertEquals(1234, call(player(), "getGold"));
        assertEquals(0, items("equippedItems")[0][2]);
    }

    @Test
    public void theLastMissionDoneScrollsTheStoryThenTheTitle() throws Exception {
        newGame();
        call("MissionManager", "setCurrentTask", 9);
        // Marking mission 9 done as the current task starts the story panel within 8 s; winTextY
        // falls over 500 ms as the text scrolls up.
        states()[9] = 2;
        waitFor("the story", state("panelState", 3), 8000);
        int y = num("GameCanvas", "winTextY");
        Thread.sleep(500);
        assertTrue(num("GameCanvas", "winTextY") < y);
        shot("win");
        waitFor("the title", state("gameState", 3), 60000);
    }

    @Test
    public void keyCodesShowListsAndSetValues() throws Exception {
        newGame();
        Object input = get(display.getCurrent(), "overlay");
        // Each code is a string of keys held for 30 ms each and ended with #; codes that set a
        // value take the number followed by a second #.
        type("*4357#");
        assertEquals(0, num(input, "codeIndex"));
        Thread.sleep(200);
        // While the key list is shown, the camp pixel at 120, 200 reads black.
        assertEquals("the key list covers the camp", 0, pixel(120, 200));
        type("*636#");
        assertEquals(1, num(input, "codeIndex"));
        type("*66639#777#");
        assertEquals(777, call(player(), "getGold"));
        type("*288225#5#");
        assertEquals(305, call(player(), "getAttackBonus"));
        type("*25663#250#");
        assertEquals(250, call(player(), "getMaxHealth"));
        type("*5433#7#");
        assertEquals(7, num("GameCanvas", "lives"));
        type("*53835#3#");
        // Setting the main line to 3 also marks missions 0 to 2 done.
        assertEquals(3, call("MissionManager", "getMainMission"));
        assertArrayEquals(new int[] {2, 2, 2, 0, 0, 0, 0, 0, 0, 0}, states());
        type("000000000000000"); // fifteen keys, then # as the sixteenth
        press('#');
        // After fifteen keys that form no code, the sixteenth key, #, is passed through to the
        // game as held.
        assertTrue("the # press reaches the game", (Boolean) call("GameCanvas", "isKeyHeld", 2048));
        release('#');
    }

    /** Slides the title menu to 继续游戏 and selects it. */
    static void toContinue() throws Exception {
        key(52);
        // Waits for the title menu's slide to finish before pressing 5.
        waitFor("the menu slide", new Callable<Boolean>() {
            public Boolean call() throws Exception { return !(Boolean) get(display.getCurrent(), "navLeftPending"); }
        });
        key(53);
    }

    static int pixel(int x, int y) {
        int[] px = new int[1];
        // Reads one pixel of the emulated display and drops its alpha byte.
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(px, 0, 1, x, y, 1, 1);
        return px[0] & 0xFFFFFF;
    }

    static boolean saved() {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when the MIDlet has no record stores at all.
        return names != null && Arrays.asList(names).contains("3win");
    }

    static int[][] items(String table) throws Exception {
        return (int[][]) get("GameCanvas", table);
    }

    static int[] states() throws Exception {
        return (int[]) get("MissionManager", "missionStates");
    }

    static Callable<Boolean> flag(final String name, final boolean value) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception { return (Boolean) get("GameCanvas", name) == value; }
        };
    }

    static void closeDialog() throws Exception {
        // Presses 5 at most eight times, so a dialog that stays open longer than that fails the
        // assertion.
        for (int i = 0; i < 8 && (Boolean) get("GameCanvas", "dialogShown"); i++) key(53);
        assertFalse((Boolean) get("GameCanvas", "dialogShown"));
    }

    /** 5 then 是 in the shop. */
    static void buy() throws Exception {
        key(53);
        key(53);
    }

    static void type(String keys) throws Exception {
        // Holds of 30 ms are much shorter than key's 250 ms, which keeps typing codes fast.
        for (char c : keys.toCharArray()) hold(c, 30);
    }

    /** Walks into the camp's right edge and waits for the world map. */
    static void toMap() throws Exception {
        // Holds 6 until the hero leaves through the camp's right edge and the map panel (1) opens.
        press(54, state("panelState", 1));
    }

    /** Holds 2 then 6/4 until the hero stands at depth z and x. */
    static void walkTo(final int x, final int z) throws Exception {
        // Depth is reached first, then x; the direction is chosen once from the start, so a hero
        // at x 60 walking to 250 holds 6 until posX ≥ 250.
        press(50, new Callable<Boolean>() {
            public Boolean call() throws Exception { return num(player(), "posZ") <= z; }
        });
        final boolean right = num(player(), "posX") < x;
        press(right ? 54 : 52, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                int px = num(player(), "posX");
                return right ? px >= x : px <= x;
            }
        });
    }

    static void press(int code, Callable<Boolean> until) throws Exception {
        press(code);
        try {
            waitFor("a walk", until);
        } finally {
            // The release runs in finally, so a timed-out wait never leaves the key held for the
            // steps that follow.
            release(code);
        }
        Thread.sleep(100);
    }
}
