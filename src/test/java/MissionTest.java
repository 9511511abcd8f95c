/*
 * Drives two missions end to end through the running game, using the driver's field reads, key
 * presses and waits. The first test accepts mission 0 from a camp character, clears the boss on
 * stage 2, and follows the reward through the stage-clear tally to the world map's completion box.
 * The second forces mission 4 to be current and accepted, then checks that standing by the stage's
 * ranger finishes it. Progress is read from the missionStates array, where the asserts treat 1 as
 * accepted and 2 as done.
 */
import java.util.concurrent.Callable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A mission from Charles's offer to the mission-complete box on the world map. */
public class MissionTest extends GameDriver {

    @Test
    public void missionZeroIsAcceptedAtCampAndCompletedByKillingItsBoss() throws Exception {
        newGame();
        set(player(), "posX", 250);
        // Holding key code 50 (MIDP's 2 key) for 1.5 s, starting from posX 250, must bring the
        // hero to the second camp character so that its trigger fires.
        hold(50, 1500);
        assertTrue((Boolean) call(at("npcs", 1), "isTriggered"));
        key(53);
        // One press of 53 (the 5 key) accepts the mission: entry 0 turns to 1 and a dialog opens.
        assertEquals(1, ((int[]) get("MissionManager", "missionStates"))[0]);
        assertTrue((Boolean) get("GameCanvas", "dialogShown"));
        // The dialog is paged with 53, at most eight times, and paging stops as soon as it closes.
        for (int i = 0; i < 8 && (Boolean) get("GameCanvas", "dialogShown"); i++) {
            key(53);
        }
        assertTrue(!(Boolean) get("GameCanvas", "dialogShown"));

        loadStage(2);
        final Object boss = at("enemies", 0);
        waitFor("the boss to land", new Callable<Boolean>() {
            // The boss only counts as landed when both its slot and its own state read 0.
            public Boolean call() throws Exception { return num(boss, "slotState") == 0 && num(boss, "state") == 0; }
        });
        assertEquals(3, num(boss, "type"));
        call(boss, "setHealth", 1);
        set(player(), "posX", num(boss, "posX") - 40);
        set(player(), "posZ", num(boss, "posZ"));
        int gold = (Integer) call(player(), "getGold");
        // With the boss at 1 health and the hero 40 to its left on its depth line, up to ten
        // attacks are sent, stopping once entry 0 reads 2.
        for (int i = 0; i < 10 && ((int[]) get("MissionManager", "missionStates"))[0] != 2; i++) {
            key(53);
        }
        assertEquals(2, ((int[]) get("MissionManager", "missionStates"))[0]);
        assertEquals(gold + 500, (int) (Integer) call(player(), "getGold"));
        waitFor("the stage-clear screen", state("panelState", 6));
        String[] tally = (String[]) get("GameCanvas", "finishStats");
        // Entry 10 of the tally is added on top: gold before the kill, plus the 500 reward, plus
        // that entry.
        assertEquals(gold + 500 + Integer.parseInt(tally[10]), (int) (Integer) call(player(), "getGold"));
        waitFor("the tally", new Callable<Boolean>() {
            public Boolean call() throws Exception { return num("GameCanvas", "finishTimer") >= 10; }
        });
        key(53);
        waitFor("the world map", state("panelState", 1));
        assertTrue((Boolean) get("GameCanvas", "missionDone"));
        assertEquals("金币", get("MissionManager", "rewardType"));
        shot("mission-complete");
        key(53);
        assertTrue(!(Boolean) get("GameCanvas", "missionDone"));
        assertEquals(1, (int) (Integer) call("MissionManager", "getMainMission"));
    }

    @Test
    public void aTalkMissionIsDoneWhenTheHeroReachesTheRanger() throws Exception {
        newGame();
        // These calls set mission 4 up as if it had been offered and accepted, and the dialog flag
        // is then cleared by hand.
        call("MissionManager", "setMainMission", 4);
        call("MissionManager", "setCurrentMission", 4);
        call(get("GameCanvas", "missions"), "acceptCurrentMission");
        set("GameCanvas", "dialogShown", false);
        loadStage(9);
        final Object ranger = at("npcs", 0);
        waitFor("the ranger", new Callable<Boolean>() {
            public Boolean call() throws Exception { return num(ranger, "slotState") == 0; }
        });
        assertEquals(2, num(ranger, "type"));
        set(player(), "posX", num(ranger, "posX") - 20);
        set(player(), "posZ", num(ranger, "posZ") + 20);
        waitFor("the ranger's words", new Callable<Boolean>() {
            // Standing 20 left of and 20 deeper than the ranger is enough to finish the mission;
            // no key is sent.
            public Boolean call() throws Exception { return ((int[]) get("MissionManager", "missionStates"))[4] == 2; }
        });
        assertTrue(((String) get("GameCanvas", "dialogChunk")).startsWith("有人来了"));
    }
}
