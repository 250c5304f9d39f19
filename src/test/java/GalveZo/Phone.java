package GalveZo;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in headless MicroEmulator and drives its canvas one frame and
 * one key at a time, as the host's event thread would.
 */
class Phone {
	final GameMIDlet midlet;
	final GameCanvas canvas;
	final CourierBobCanvas game;
	final Image screen;

	Phone() throws Exception {
		// The MIDlet must load through the test's class loader, or the cast below fails.
		Headless.main(new String[] {"--usesystemclassloader", "GalveZo.GameMIDlet"});
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
		game = canvas.game;
		// With the repaint timer cancelled, frames() alone draws, so each test decides when a
		// frame runs.
		canvas.repaintTask.cancel();
		screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		waitFor(GameCanvas.class);
	}

	/** Waits until the display shows a screen of type c: setCurrent takes effect on the emulator's thread. */
	Object waitFor(Class c) throws InterruptedException {
		// Polls up to 100 × 20 ms; if the screen never comes, the current one is returned for the
		// caller's assert to catch.
		for (int i = 0; i < 100 && !c.isInstance(midlet.display.getCurrent()); i++)
			Thread.sleep(20);
		Thread.sleep(100);
		return midlet.display.getCurrent();
	}

	void frames(int n) {
		for (int i = 0; i < n; i++)
			canvas.paint(screen.getGraphics());
	}

	/** Presses and releases a key, a frame after each. */
	void key(int keyCode) {
		canvas.keyPressed(keyCode);
		frames(1);
		canvas.keyReleased(keyCode);
		frames(1);
	}

	/** A key in a menu, then frames enough for its scroll to finish. */
	void menuKey(int gameAction) {
		action(gameAction);
		frames(30);
	}

	/** Moves down a menu by downs entries and selects the one shown. */
	void select(int downs) {
		for (int i = 0; i < downs; i++)
			menuKey(Canvas.DOWN);
		menuKey(Canvas.FIRE);
	}

	void action(int gameAction) {
		// Sends the code the canvas maps to the action, as the device would.
		key(canvas.getKeyCode(gameAction));
	}

	void fire() {
		action(Canvas.FIRE);
	}

	/** The right soft key. */
	void back() {
		key(-7);
	}

	/** From the splash, past the game logo, to the main menu. */
	void toMainMenu() {
		frames(1);
		key('1');
		key('1');
	}

	int state() {
		return game.state;
	}

	Object get(String name) throws Exception {
		return field(game, name).get(game);
	}

	void set(String name, Object value) throws Exception {
		field(game, name).set(game, value);
	}

	/** A private field of o's class, made readable. */
	static Field field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields o's own class declares, not inherited ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
