// The first screen: asks whether to turn the music on, then hands the display to the game canvas.
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MenuScreen extends Canvas {
    /**
     * Static so other code can read the choice after this screen is replaced; it stays false until
     * a key press reaches choose.
     */
    static boolean musicFlag;
    private final MIDlet midlet;
    private final GameCanvas canvas;

    public MenuScreen(MIDlet midlet, GameCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
        Font font = GameCanvas.smallFont;
        // Paints a fixed 240 by 320 area whatever the real screen size, clearing it to black
        // before drawing the white text.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setFont(font);
        g.setColor(16777215);
        // Raising the question by one font height puts its bottom edge at the vertical middle, y
        // 160.
        g.drawString("是否开启音乐？", 120, 160 - font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        // The answers sit in the bottom corners, yes on the left and no on the right.
        g.drawString("是", 5, 320, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("否", 235, 320, Graphics.RIGHT | Graphics.BOTTOM);
    }

    protected void keyPressed(int keyCode) {
        // The raw codes are checked before getGameAction, so these codes or the 5 key mean yes,
        // and the next group means no.
        if (keyCode == -6 || keyCode == -21 || keyCode == 21 || keyCode == KEY_NUM5) {
            choose(true);
        } else if (keyCode == -7 || keyCode == -22 || keyCode == 22) {
            choose(false);
        } else {
            // Any other key is mapped to a game action; an invalid code leaves action at 0, so
            // only FIRE counts as yes and anything else is ignored.
            int action = 0;
            try {
                action = getGameAction(keyCode);
            } catch (IllegalArgumentException e) {
                // not a valid key code on this device
            }
            if (action == FIRE) {
                choose(true);
            }
        }
    }

    /**
     * Stores the choice, then makes the game canvas current in place of this screen.
     */
    private void choose(boolean music) {
        musicFlag = music;
        Display.getDisplay(midlet).setCurrent(canvas);
    }
}
