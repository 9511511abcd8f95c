/*
 * Checks MissionManager's rules directly, by reflection, in the booted game: events count only for
 * the current task's kind and target, completion pays once, SURVIVE seconds count only on the
 * final stage, and entering the map moves the main line on and prunes side missions. Each test
 * boots to the title first, so the game's statics and its player exist.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The rules the missions rest on: which events count, when time counts, side missions, the main line's cursor. */
public class MissionRulesTest extends GameDriver {

    private static Object missions() throws Exception {
        return get("GameCanvas", "missions");
    }

    private static int[] states() throws Exception {
        return (int[]) get("MissionManager", "missionStates");
    }

    /** Accepts mission m at Charles, as GameCanvas does. */
    private static void accept(int m) throws Exception {
        // Same order as the game uses: the state and the shared progress are reset before
        // acceptCurrentMission marks the mission taken.
        call("MissionManager", "setCurrentMission", m);
        call(missions(), "resetMissionState", m, 0);
        call(missions(), "resetTaskProgress");
        call(missions(), "acceptCurrentMission");
    }

    @Test
    public void onlyTheTasksOwnEventsCountAndCompletionPaysOnce() throws Exception {
        bootToTitle();
        accept(1);
        int packed = (Integer) call("MissionManager", "packedTask");
        assertEquals(1, (int) (Integer) call("MissionManager", "kindOf", packed));
        assertEquals(3, (int) (Integer) call("MissionManager", "targetOf", packed));
        // A wrong target (2) and then a wrong kind (2) both leave progress at 0.
        call(missions(), "handleTaskEvent", 1, 2);
        call(missions(), "handleTaskEvent", 2, 3);
        assertEquals(0, num("MissionManager", "progress"));
        for (int i = 0; i < 17; i++) {
            assertEquals(1, states()[1]);
            call(missions(), "handleTaskEvent", 1, 3);
        }
        assertEquals(2, states()[1]);
        // An 18th event after completion is ignored, so the gold stays at a single reward of 600.
        call(missions(), "handleTaskEvent", 1, 3);
        assertEquals(600, (int) (Integer) call(player(), "getGold"));
        assertEquals(1, (int) (Integer) call(missions(), "getCompletedCount"));
        assertEquals(-1, (int) (Integer) call("MissionManager", "packedTask"));
    }

    @Test
    public void surviveSecondsCountOnlyOnTheFinalStage() throws Exception {
        bootToTitle();
        accept(3);
        call("MissionManager", "setFinalStage", false);
        // 24 frames off the final stage count nothing; the same 24 frames on it make two seconds.
        for (int i = 0; i < 24; i++) {
            call(missions(), "checkProgress", 8, -1);
        }
        assertEquals(0, num("MissionManager", "progress"));
        call("MissionManager", "setFinalStage", true);
        for (int i = 0; i < 24; i++) {
            call(missions(), "checkProgress", 8, -1);
        }
        assertEquals(2, num("MissionManager", "progress"));
    }

    @Test
    public void theMapEntryMovesCharlesOnAndDropsFinishedSideMissions() throws Exception {
        bootToTitle();
        call("MissionManager", "activateMission", 1, 0);
        call("MissionManager", "activateMission", 0, 0);
        // The duplicate 1 is dropped, so the list keeps the order of first activation.
        call("MissionManager", "addActiveMission", 1);
        assertArrayEquals(new int[] {1, 0}, (int[]) call("MissionManager", "getActiveMissions"));
        states()[0] = 2;
        // With mission 0 done, the refresh moves the main line to 1 and drops 0 from the side
        // list.
        call("MissionManager", "refreshStates");
        assertEquals(1, (int) (Integer) call("MissionManager", "getMainMission"));
        assertArrayEquals(new int[] {1}, (int[]) call("MissionManager", "getActiveMissions"));
    }
}
