/*
 * Tests stage 1's traps and its exit. A helper holds the view at a chosen scroll position until a
 * trap of a given type is active and returns it. One test stands the hero on spikes and then hits
 * a barrel; the other takes the hero to the stage's end and keeps the remaining enemies retargeted
 * until stage 2 loads.
 */
import java.util.concurrent.Callable;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Stage 1: its traps spawn as they scroll in and hurt or break; its exit strip leads to stage 2. */
public class TrapEdgeTest extends GameDriver {

    /** Scrolls the view to x (the camera would take many seconds) until a trap of that type is up. */
    private static Object scrollToTrap(final int x, final int type) throws Exception {
        // A one-element array lets the anonymous condition hand its result back, since it can only
        // capture final locals.
        final Object[] found = new Object[1];
        // scrollX is set again on every poll, holding the view at x while the game runs. If
        // several traps match, the last one in the array is kept.
        waitFor("a trap of type " + type, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                set("GameCanvas", "scrollX", x);
                for (Object t : (Object[]) get("GameCanvas", "traps")) {
                    if (num(t, "slotState") != -1 && num(t, "type") == type) {
                        found[0] = t;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void spikesHurtTheHeroAndTheBarrelBreaksAfterThreeHits() throws Exception {
        newGame();
        loadStage(1);
        final Object spikes = scrollToTrap(160, 0);
        set(player(), "posX", num(spikes, "posX"));
        set(player(), "posZ", num(spikes, "posZ"));
        waitFor("the spikes to hit", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                int[] b = (int[]) get(player(), "hitInfo");
                // The hit counts as coming from the spikes when entries 0 and 2 of hitInfo equal
                // the spikes' posX and posZ.
                return b != null && b[0] == num(spikes, "posX") && b[2] == num(spikes, "posZ");
            }
        });
        waitFor("the hero to get up", new Callable<Boolean>() {
            public Boolean call() throws Exception { return num(player(), "state") == 0; }
        });

        Object barrel = scrollToTrap(460, 3);
        // The hero faces direction 1 and stands 40 from the barrel on its depth line before each
        // of the three attacks.
        call(player(), "setDirection", 1, true);
        set(player(), "posX", num(barrel, "posX") - 40);
        set(player(), "posZ", num(barrel, "posZ"));
        int[] states = new int[3];
        for (int i = 0; i < 3; i++) {
            key(53);
            Thread.sleep(300);
            states[i] = num(barrel, "slotState");
        }
        // Slot state goes 1, then 2, then -1: the third hit frees the barrel's slot.
        assertArrayEquals(new int[] {1, 2, -1}, states);
    }

    @Test
    public void theExitStripOfAClearedStageLoadsTheMissionsNextStage() throws Exception {
        newGame();
        loadStage(1);
        set(player(), "posX", 1533);
        // Each poll puts the view at 1290 and calls retargetEnemies(true) once for every enemy
        // still alive with health, until the stage number reads 2; the wait allows up to 60 s.
        waitFor("the stage to be cleared and left", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                set("GameCanvas", "scrollX", 1290);
                for (Object e : (Object[]) get("GameCanvas", "enemies")) {
                    if ((Boolean) GameDriver.call(e, "isAlive") && num(e, "health") > 0) {
                        GameDriver.call("GameCanvas", "retargetEnemies", true);
                    }
                }
                return num("GameCanvas", "stage") == 2;
            }
        }, 60000);
        waitFor("stage 2", state("gameState", 4));
        assertEquals(2, num("GameCanvas", "stage"));
    }
}
