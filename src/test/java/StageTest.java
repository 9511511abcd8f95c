/*
 * Plays the fighting stages through key codes and named-field access on the live game. Tests move
 * the hero with helpers, check results with polling conditions, and run watcher threads that
 * record every value a field takes into the shared seen set, so that brief states are still
 * caught. The @After hook raises done, which ends those threads. JUnit makes a new instance for
 * each test, so every test starts with an empty seen set and done set to false.
 */
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/** The fighting stages, driven by keys through the running game. */
public class StageTest extends GameDriver {
    /**
     * Synchronized because watcher threads add to this set while the test thread calls containsAll
     * on it.
     */
    final Set<String> seen = Collections.synchronizedSet(new HashSet<String>());
    volatile boolean done;

    @After
    public void stopWatching() {
        // Ends every watcher loop that the finished test started; without this, those threads
        // would keep polling after the test.
        done = true;
    }

    @Test
    public void newGameShowsATipWhileLoadingThenTheHeroWalksIntoTheCamp() throws Exception {
        bootToTitle();
        key(53);
        // Right after 53 on the title, gameState 7 with tip lines set is the loading screen; the
        // camp then follows as gameState 4 on stage 0.
        assertEquals(7, num("GameCanvas", "gameState"));
        assertNotNull(get("GameCanvas", "tipLines"));
        waitFor("the camp", state("gameState", 4));
        assertEquals(0, num("GameCanvas", "stage"));
        assertTrue((Boolean) get(player(), "autoWalk"));
        int x = hero("posX");
        waitFor("the walk-in", is(player(), "autoWalk", false));
        // The hero walks in on its own: posX grows while autoWalk is true and until it turns
        // false.
        assertTrue(hero("posX") > x);
    }

    @Test
    public void heroWalksRunsJumpsAndTheCameraFollows() throws Exception {
        newGame();
        int x = hero("posX");
        // Holding 54 (the 6 key) for 2 s must carry the hero more than 60 right and scroll the
        // view past 0.
        hold(54, 2000);
        assertTrue(hero("posX") > x + 60);
        int scroll = num("GameCanvas", "scrollX");
        assertTrue(scroll > 0);
        hold(52, 150);
        // A short tap of 52 followed by a held press is what the test expects to give state 10,
        // with a velX of -6, that is, moving left.
        press(52);
        waitFor("the run", is(player(), "state", 10));
        assertEquals(-6, hero("velX"));
        Thread.sleep(800);
        release(52);
        assertTrue(num("GameCanvas", "scrollX") < scroll);
        waitFor("idle", is(player(), "state", 0));
        key(51);
        // 51 gives a jump, seen as posY below 0, since the ground line is 0 and up is negative.
        assertTrue(hero("posY") < 0);
        key(53);
        // 53 in the air gives state 13, then state 26 on landing, then idle.
        assertEquals(13, hero("state"));
        waitFor("the landing", is(player(), "state", 26));
        waitFor("idle", is(player(), "state", 0));
        assertEquals("back on the ground line", 0, hero("posY"));
    }

    @Test
    public void chargedSwordWaveAndSkillsCostEnergyOrHealth() throws Exception {
        newGame();
        press(53);
        waitFor("the charge", is(player(), "state", 28));
        // Holding 53 charges the bar up to 30; releasing it then fires the wave as projectile slot
        // 0 of type 0, which moves right.
        waitFor("a full bar", is(player(), "chargeBar", 30));
        release(53);
        waitFor("the wave", is(player(), "state", 29));
        Object wave = at("projectiles", 0);
        waitFor("the wave", is(wave, "slotState", 0));
        assertEquals(0, num(wave, "type"));
        assertEquals(0, num(wave, "target"));
        int x = num(wave, "posX");
        Thread.sleep(200);
        assertTrue(num(wave, "posX") > x);
        waitFor("idle", is(player(), "state", 0));
        press(55);
        waitFor("the fire pillar", is(player(), "state", 17));
        release(55);
        // The fire pillar on 55 costs 25 health: 100 becomes 75.
        assertEquals(75, hero("health"));
        waitFor("idle", is(player(), "state", 0));
        set(player(), "energy", 200);
        press(57);
        waitFor("the air slash", is(player(), "state", 18));
        release(57);
        // With energy set to 200, the air slash on 57 costs 50 energy (200 becomes 150) and no
        // health, which stays at 75.
        assertEquals(150, hero("energy"));
        assertEquals(75, hero("health"));
        waitFor("the slash in the air", new Callable<Boolean>() {
            public Boolean call() throws Exception { return hero("posY") < 0; }
        });
    }

    @Test
    public void comboStepsNeedHitsAndHitsStunKnockDownAndKill() throws Exception {
        newGame();
        enterStage(1);
        watch("h", null, 0, "state");
        key(53);
        key(53);
        // Two hits sent with no enemy near never reach step 7, so later combo steps need landed
        // hits.
        assertFalse(seen.contains("h7"));
        Object foe = nextTo(at("enemies", 0), 25);
        watch("e", "enemies", 0, "state");
        watch("shown", "enemies", 0, "shown");
        // Watched values read as name plus value, so h9 is hero state 9 and e2 is enemy state 2;
        // up to twelve attacks are sent, stopping once both are seen.
        for (int i = 0; i < 12 && !saw("h9", "e2").call(); i++) {
            key(53);
        }
        waitFor("the kill", saw("e2"));
        // A shown value of both true and false means the struck enemy was drawn and hidden in
        // turn.
        assertTrue(seen.containsAll(Arrays.asList("h7", "h8", "h9", "e3", "e4", "e5", "showntrue", "shownfalse")));
    }

    @Test
    public void generatorsSendEnemiesAsTheScreenScrollsAndTheyWalkAndAttack() throws Exception {
        newGame();
        // The watcher starts before the stage loads so that the spawn position is caught.
        watch("x", "enemies", 0, "posX");
        enterStage(1);
        assertTrue(seen.contains("x240")); // came in at the right edge: scrollX 0 + 240
        assertEquals(1, num(nextTo(at("enemies", 0), 40), "type"));
        watch("e", "enemies", 0, "state");
        waitFor("a walk", saw("e1"));
        waitFor("a blow", new Callable<Boolean>() {
            public Boolean call() throws Exception { return hero("health") < 100; }
        });
        // Slot 1 stays empty until the view reaches 400; scrollTo(400) puts the hero at 500.
        assertEquals(-1, num(at("enemies", 1), "slotState"));
        scrollTo(400);
        waitFor("the left enemy", is(at("enemies", 1), "slotState", 0));
        assertEquals(2, num(at("enemies", 1), "type"));
        // This enemy comes in from the left: its posX is below scrollX + 60.
        assertTrue(num(at("enemies", 1), "posX") < num("GameCanvas", "scrollX") + 60);
        scrollTo(1300);
        waitFor("the enemy from above", is(at("enemies", 2), "slotState", 0));
        assertEquals(7, num(at("enemies", 2), "type"));
        assertEquals(1400, num(at("enemies", 2), "posX"));
        // The third enemy, of type 7, appears at posX 1400 above the ground (posY below 0).
        assertTrue(num(at("enemies", 2), "posY") < 0);
    }

    @Test
    public void bossDeathKillsTheRestShowersGoodsAndFreesTheCamera() throws Exception {
        newGame();
        enterStage(2);
        Object boss = at("enemies", 0);
        waitFor("the boss", is(boss, "slotState", 0));
        assertEquals(3, num(boss, "type"));
        assertTrue((Boolean) get(boss, "elite"));
        // Before the boss falls, stageMaxX is held at 250 and the camera is not locked.
        assertEquals(250, num("GameCanvas", "stageMaxX"));
        assertFalse((Boolean) get("GameCanvas", "cameraLocked"));
        // A second enemy is added in slot 1 so that the boss's death can be seen to take it too.
        call("GameCanvas", "spawnEnemy", 1, 0);
        Object other = at("enemies", 1);
        set(nextTo(boss, 30), "health", 1);
        watch("e", "enemies", 0, "state");
        for (int i = 0; i < 10 && !saw("e2").call(); i++) {
            key(53);
        }
        waitFor("the boss's death", saw("e2"));
        // The other enemy's health is already 0 by the time the boss's state 2 is seen.
        assertEquals(0, num(other, "health"));
        waitFor("the others' death", is(other, "state", 2));
        set(player(), "health", 10);
        int goods = 0;
        for (int i = 0; i < 10; i++) {
            goods += num(at("goods", i), "slotState") == -1 ? 0 : 1;
        }
        // At least 8 of the 10 goods slots must be in use after the boss dies.
        assertTrue(goods >= 8);
        Thread.sleep(1500);
        set(player(), "posX", num(at("goods", 0), "posX")); // a walk to where the first of them lies
        set(player(), "posZ", num(at("goods", 0), "posZ"));
        waitFor("a pickup", new Callable<Boolean>() {
            // Either kind of pickup counts: health above 10 or gold above 0.
            public Boolean call() throws Exception { return hero("health") > 10 || hero("gold") > 0; }
        });
        assertTrue((Boolean) get("GameCanvas", "cameraLocked"));
        assertTrue(num("GameCanvas", "stageMaxX") > 250);
    }

    @Test
    public void aBossHitInTheAirFallsBackToTheGround() throws Exception {
        newGame();
        enterStage(2);
        Object boss = at("enemies", 0);
        set(nextTo(boss, 30), "posY", -40); // as in its leap
        // Starting 30 left of the boss and 40 above the ground, up to ten attacks are sent until
        // its state reads 4.
        for (int i = 0; i < 10 && num(boss, "state") != 4; i++) {
            key(53);
        }
        waitFor("the boss's fall", is(boss, "posY", 0));
    }

    @Test
    public void animalsOfEachStageAreSpawnedAndMove() throws Exception {
        newGame();
        Object bird = at("animals", 0);
        // The camp already has an animal in slot 0, and its posX must change within 300 ms.
        assertEquals(0, num(bird, "slotState"));
        assertEquals(0, num(bird, "type"));
        int x = num(bird, "posX");
        Thread.sleep(300);
        assertTrue(num(bird, "posX") != x);
        enterStage(1);
        assertEquals(3, num(at("animals", 0), "type"));
        // Stage 1 puts a type 3 animal at posX 80 and a type 2 animal left of 200.
        assertEquals(80, num(at("animals", 0), "posX"));
        assertEquals(2, num(at("animals", 1), "type"));
        assertTrue(num(at("animals", 1), "posX") < 200);
    }

    @Test
    public void aDeathCostsALifeAndTheShellBringsTheHeroBack() throws Exception {
        newGame();
        enterStage(1);
        watch("h", null, 0, "state");
        watch("shown", null, 0, "shown");
        nextTo(at("enemies", 0), 40);
        set(player(), "health", 1);
        waitFor("the death", saw("h2"), 30000);
        assertTrue(seen.containsAll(Arrays.asList("h5", "showntrue", "shownfalse")));
        // The death takes one life, leaving 2, and the asserts imply a start of 3.
        assertEquals(2, num("GameCanvas", "lives"));
        Object shell = at("projectiles", 0);
        assertEquals(5, num(shell, "type"));
        // The shell is projectile slot 0 of type 5 and comes from above (posY below 0).
        assertTrue(num(shell, "posY") < 0);
        waitFor("the revival", new Callable<Boolean>() {
            public Boolean call() throws Exception { return hero("health") == 100; }
        }, 30000);
        // By the time health is back at 100 the shell's slot is free again.
        assertEquals(-1, num(shell, "slotState"));
        waitFor("the hero's return", is(player(), "state", 0));
    }

    @Test
    public void withNoLifeLeftTheFailScreenShowsThenTheTitle() throws Exception {
        newGame();
        enterStage(1);
        set("GameCanvas", "lives", 0);
        nextTo(at("enemies", 0), 40);
        set(player(), "health", 1);
        // With lives at 0, the death leads to panelState 4 and then to the title's gameState 3.
        waitFor("the fail screen", state("panelState", 4), 30000);
        waitFor("the title", state("gameState", 3));
    }

    /** Puts the hero dx to the left of an enemy that has come in, on its depth line, as a walk there would. */
    static Object nextTo(Object foe, int dx) throws Exception {
        // Waits for slot state 0 first, so that posX and posZ are read from an enemy that is in
        // play; for example, a foe at posX 300 with dx 25 puts the hero at 275. The foe is
        // returned so that calls can be chained.
        waitFor("the enemy", is(foe, "slotState", 0));
        set(player(), "posX", num(foe, "posX") - dx);
        set(player(), "posZ", num(foe, "posZ"));
        return foe;
    }

    /** The camera and the hero jump ahead, as after a long walk (the camera keeps to its segment). */
    static void scrollTo(int x) throws Exception {
        set(player(), "posX", x + 100);
        set("GameCanvas", "scrollX", x);
    }

    /**
     * Gives a condition that is true only when every listed value has been recorded in seen at
     * some point.
     */
    Callable<Boolean> saw(final String... values) {
        return new Callable<Boolean>() {
            public Boolean call() { return seen.containsAll(Arrays.asList(values)); }
        };
    }

    /** Notes, in seen, every value a field of the hero (array null) or of array[i] takes. */
    void watch(final String name, final String array, final int i, final String f) {
        // Each call starts its own thread, which polls every 5 ms until done and adds name plus
        // the value's string form, for example h plus 7 gives h7 and shown plus true gives
        // showntrue. A value held for less than one poll can be missed. An exception from a read
        // is rethrown on the watcher thread.
        new Thread() {
            public void run() {
                try {
                    while (!done) {
                        seen.add(name + get(array == null ? player() : at(array, i), f));
                        Thread.sleep(5);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }.start();
    }

    static int hero(String f) throws Exception {
        return num(player(), f);
    }

    /**
     * Compares with equals, so v must be the same boxed type as the field; for example, Integer 0
     * matches an int field and Boolean false matches a boolean field.
     */
    static Callable<Boolean> is(final Object owner, final String f, final Object v) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception { return get(owner, f).equals(v); }
        };
    }

    /** Loads a fighting stage as the world map would, and waits for the walk-in. */
    static void enterStage(int n) throws Exception {
        loadStage(n);
        // Waiting until autoWalk is false means the stage's tests start with the hero under key
        // control.
        waitFor("the walk-in", is(player(), "autoWalk", false));
    }
}
