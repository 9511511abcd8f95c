/*
 * Covers the game from launch to title and beyond, through key codes and direct calls to the
 * MIDlet's lifecycle. The music prompt is the first screen, and its left soft key hands over to
 * the game canvas, where the intro and then the title menu follow. Further tests step the title
 * cursor with the slide helper, open the music, help and about pages, follow the two confirmed
 * ways out until the game loop stops, and pause and resume the app from the host side.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The start: music prompt, intro, title menu and its pages, quitting, host pause and resume. */
public class StartTest extends GameDriver {

    @Test
    public void musicPromptHandsOverToTheIntroAndTheTitleMenu() throws Exception {
        boot();
        assertEquals("MenuScreen", display.getCurrent().getClass().getName());
        key(SOFT_LEFT);
        // After the left soft key the canvas is shown and music is on; the right soft key then
        // skips the intro to reach gameState 3.
        assertSame(get("FightMIDlet", "canvas"), display.getCurrent());
        assertTrue((Boolean) get("MenuScreen", "musicFlag"));
        waitFor("the intro", state("gameState", -1));
        key(SOFT_RIGHT);
        waitFor("the title menu", state("gameState", 3));
        shot("title");
    }

    @Test
    public void titleMenuSlidesAndOpensItsPages() throws Exception {
        bootToTitle();
        assertFalse((Boolean) get("MenuScreen", "musicFlag"));
        // Each 52 moves the cursor up by one, so two slides from 0 give 2; later, three 54 slides
        // from 4 give 1.
        slide(52);
        slide(52);
        assertEquals(2, num("GameCanvas", "cursor"));
        key(53);
        waitFor("music settings", state("subState", 3));
        // On the music page, 52 turns music on and 54 turns it off.
        key(52);
        assertTrue((Boolean) get("MenuScreen", "musicFlag"));
        key(54);
        assertFalse((Boolean) get("MenuScreen", "musicFlag"));
        key(SOFT_RIGHT);
        waitFor("the menu again", state("subState", 0));
        slide(52);
        key(SOFT_LEFT);
        waitFor("help", state("subState", 4));
        key(56);
        // 56 (the 8 key) turns to page 1 of help.
        assertEquals(1, num(display.getCurrent(), "helpPage"));
        key(SOFT_RIGHT);
        waitFor("the menu again", state("subState", 0));
        slide(52);
        key(53);
        waitFor("about", state("subState", 5));
        key(SOFT_RIGHT);
        waitFor("the menu again", state("subState", 0));
        slide(54);
        slide(54);
        slide(54);
        assertEquals(1, num("GameCanvas", "cursor"));
    }

    @Test
    public void quitAsksThenShowsTheClosingPageThenEnds() throws Exception {
        bootToTitle();
        slide(54);
        // One step down from cursor 0 gives 6 and two steps give 5, so the cursor wraps around.
        assertEquals(6, num("GameCanvas", "cursor"));
        key(53);
        waitFor("the quit confirm", state("subState", 91));
        key(53);
        // Confirming the quit marks an exit as pending on the shown screen; the right soft key
        // then ends the game loop.
        assertTrue((Boolean) get(display.getCurrent(), "exitPending"));
        key(SOFT_RIGHT);
        waitFor("the game loop to end", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception { return !(Boolean) get("GameCanvas", "running"); }
        });
    }

    @Test
    public void moreGamesOpensThePortalAndEnds() throws Exception {
        bootToTitle();
        slide(54);
        slide(54);
        assertEquals(5, num("GameCanvas", "cursor"));
        key(53);
        waitFor("the confirm", state("subState", 90));
        key(53);
        // Here the loop is already stopped right after confirming, so no wait is used.
        assertFalse((Boolean) get("GameCanvas", "running"));
    }

    @Test
    public void hostPauseShowsThePauseScreenAndTheSoftKeyResumes() throws Exception {
        bootToTitle(SOFT_LEFT); // music on
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        Thread.sleep(300);
        // While paused by the host the music flag reads false, even though it was turned on at
        // boot.
        assertFalse("the music stays off while hidden", (Boolean) get("MenuScreen", "musicFlag"));
        MIDletBridge.getMIDletAccess(midlet).startApp();
        waitFor("the pause screen", state("gameState", 521));
        assertTrue(display.getCurrent() instanceof Canvas);
        // A second pause and resume on the pause screen must still leave the right soft key able
        // to resume.
        MIDletBridge.getMIDletAccess(midlet).pauseApp(); // a second interruption before resuming
        MIDletBridge.getMIDletAccess(midlet).startApp();
        key(SOFT_RIGHT);
        waitFor("the title menu again", state("gameState", 3));
        // Resuming restores the music flag to true.
        assertTrue((Boolean) get("MenuScreen", "musicFlag"));
    }

    /**
     * Sends the key and then waits until neither side's slide is pending, so that the next key or
     * cursor read sees a finished move.
     */
    private static void slide(int code) throws Exception {
        key(code);
        waitFor("the menu slide", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !(Boolean) get(display.getCurrent(), "navLeftPending") && !(Boolean) get(display.getCurrent(), "navRightPending");
            }
        });
    }
}
