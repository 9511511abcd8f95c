import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.assertTrue;

/** Boots the real FightMIDlet in MicroEmulator (headless, in-process) and drives it by keys. */
public abstract class GameDriver {
    /**
     * These are the codes MicroEmulator passes for the left and right soft keys.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static MIDlet midlet;
    static DisplayAccess display;

    static void boot() throws Exception {
        // The 240 by 320 size matches Trap's clip and the size of shot.
        Headless.main(new String[] {"--resizableDevice", "240", "320", "FightMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        waitFor("a first screen", new Callable<Boolean>() {
            public Boolean call() { return display.getCurrent() != null; }
        });
    }

    /** From boot to the title menu: music off, intro skipped. */
    static void bootToTitle() throws Exception {
        bootToTitle(SOFT_RIGHT);
    }

    /** From boot to the title menu, the prompt answered with promptKey (left soft key: music on), intro skipped. */
    static void bootToTitle(int promptKey) throws Exception {
        boot();
        // This answers the music prompt.
        key(promptKey);
        waitFor("the intro", state("gameState", -1));
        // This skips the intro.
        key(SOFT_RIGHT);
        waitFor("the title menu", state("gameState", 3));
    }

    /** From boot to the camp of a new game, the hero walked in. */
    static void newGame() throws Exception {
        bootToTitle();
        // 5 selects the title menu's first item, a new game.
        key(53);
        waitFor("the camp", state("gameState", 4));
        // autoWalk clears once the hero has walked into the camp.
        waitFor("the walk-in", new Callable<Boolean>() {
            public Boolean call() throws Exception { return !(Boolean) get(player(), "autoWalk"); }
        });
    }

    /** Loads a stage the way the world map does, and waits for it to be played. */
    static void loadStage(int stage) throws Exception {
        set("GameCanvas", "stage", stage);
        call("GameCanvas", "changeState", 4);
        call("GameCanvas", "enterPanel", 0);
        waitFor("stage " + stage, new Callable<Boolean>() {
            // tipLines becomes null once the stage tip is gone.
            public Boolean call() throws Exception { return num("GameCanvas", "gameState") == 4 && get("GameCanvas", "tipLines") == null; }
        });
    }

    static Class<?> cls(String name) throws Exception {
        // Game classes must come from the MIDlet's loader. A class loaded by another loader has
        // its own statics.
        return midlet.getClass().getClassLoader().loadClass(name);
    }

    static Field field(Class<?> c, String name) throws Exception {
        // The search climbs to superclasses so that fields declared in Sprite are found on
        // subclasses.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A static of a game class ("GameCanvas") or a field of a game object. */
    static Object get(Object owner, String name) throws Exception {
        // A String owner names a class and reads a static; any other owner reads an instance
        // field.
        return owner instanceof String ? field(cls((String) owner), name).get(null)
                : field(owner.getClass(), name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        if (owner instanceof String) {
            field(cls((String) owner), name).set(null, value);
        } else {
            field(owner.getClass(), name).set(owner, value);
        }
    }

    static int num(Object owner, String name) throws Exception {
        return ((Number) get(owner, name)).intValue();
    }

    static Object call(Object owner, String name, Object... args) throws Exception {
        Class<?> c = owner instanceof String ? cls((String) owner) : owner.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Methods are matched by name and argument count only, and the first match wins.
                // Arguments are boxed and unboxed by invoke.
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(owner instanceof String ? null : owner, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object player() throws Exception {
        return get("GameCanvas", "player");
    }

    static Object at(String array, int i) throws Exception {
        return ((Object[]) get("GameCanvas", array))[i];
    }

    /** A key held for three ticks of the game loop, as a thumb would. */
    static void key(int code) throws Exception {
        hold(code, 250);
    }

    static void hold(int code, long ms) throws Exception {
        press(code);
        Thread.sleep(ms);
        release(code);
    }

    static void press(int code) throws Exception {
        call(display.getCurrent(), "keyPressed", code);
    }

    static void release(int code) throws Exception {
        call(display.getCurrent(), "keyReleased", code);
        // The pause lets the game loop see the release.
        Thread.sleep(100);
    }

    static Callable<Boolean> state(final String name, final int value) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception { return num("GameCanvas", name) == value; }
        };
    }

    static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        waitFor(what, cond, 20000);
    }

    static void waitFor(String what, Callable<Boolean> cond, long ms) throws Exception {
        // The condition is polled every 40 ms and fails with the message once the deadline passes.
        long end = System.currentTimeMillis() + ms;
        while (!cond.call()) {
            assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
            Thread.sleep(40);
        }
    }

    /** The colour (0xRRGGBB) that the emulated screen shows at x, y. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Saves what the emulated screen shows to target/NAME.png. */
    static void shot(String name) throws Exception {
        Object scr = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        // TYPE_INT_RGB drops alpha; the target directory must already exist.
        BufferedImage bi = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        bi.getGraphics().drawImage(((J2SEMutableImage) scr).getImage(), 0, 0, null);
        ImageIO.write(bi, "png", new File("target/" + name + ".png"));
    }

}
