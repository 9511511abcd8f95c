/*
 * Loads stages 1 to 20 in turn within one game. For each stage it checks the stage number, a map
 * length of at least 240 and a hero at 100 health, and it waits for an active enemy of type above
 * 0 in slot 0 before moving on. The last stage is then captured as an image.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every stage loads through the game's own loader from the data files and plays. */
public class StageLoadTest extends GameDriver {

    @Test
    public void everyStageLoadsWithItsMapHeroAndEnemies() throws Exception {
        newGame();
        for (int s = 1; s <= 20; s++) {
            loadStage(s);
            assertEquals(s, num("GameCanvas", "stage"));
            assertTrue((Integer) call("Renderer", "getMapLength") >= 240);
            assertEquals(100, num(player(), "health"));
            final int stage = s;
            waitFor("an enemy on stage " + s, new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return num(at("enemies", 0), "slotState") == 0 && num(at("enemies", 0), "type") > 0;
                }
            });
        }
        shot("stage20");
    }
}
