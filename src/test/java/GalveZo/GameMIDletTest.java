/*
 * Starts the MIDlet headless through Phone and checks the opening screens and key mapping. A key
 * press first moves the splash to its second logo phase, and the next press opens the main menu.
 * The canvas maps raw key codes before the game sees them.
 */
package GalveZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameMIDletTest {

	@Test
	public void splashThenGameLogoThenMainMenu() throws Exception {
		Phone phone = new Phone();
		phone.frames(1);
		assertEquals(phone.game.STATE_SPLASH, phone.state());
		assertEquals(0, phone.game.logoPhase);
		phone.key('1');
		assertEquals(phone.game.STATE_SPLASH, phone.state());
		assertEquals(1, phone.game.logoPhase);
		phone.key('1');
		assertEquals(phone.game.STATE_MAIN_MENU, phone.state());
	}

	@Test
	public void keysReachTheGameMapped() throws Exception {
		Phone phone = new Phone();
		GameCanvas canvas = phone.canvas;
		// -7 is the right soft key and reaches the game as 'x'. -6, the left soft key, reaches it
		// as FIRE, while digits and a game action's own key code pass through as themselves.
		canvas.keyPressed(-7);
		assertTrue(phone.game.isKeyPressed('x'));
		canvas.keyReleased(-7);
		assertTrue(phone.game.isKeyReleased('x'));
		canvas.keyPressed(-6);
		assertTrue(phone.game.isKeyPressed(Canvas.FIRE));
		canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		assertTrue(phone.game.isKeyPressed(Canvas.UP));
		canvas.keyPressed('0');
		assertTrue(phone.game.isKeyPressed('0'));
	}
}
