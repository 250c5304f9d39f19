package GalveZo;

import static org.junit.Assert.assertEquals;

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
}
