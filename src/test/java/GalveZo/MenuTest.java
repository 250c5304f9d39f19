/*
 * Drives the menus through Phone and checks the game's menu state. The main menu's cursor wraps,
 * and each entry opens its state. The manual scrolls, checked by sampling the rendered screen's
 * pixels. Credits pages turn, forced by moving stateStartTime back, and the score screen reloads
 * the stored table. Each test starts at the main menu.
 */
package GalveZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	Phone phone;
	CourierBobCanvas game;

	@Before
	public void start() throws Exception {
		phone = new Phone();
		game = phone.game;
		phone.toMainMenu();
	}

	/** The label that a menu shows now. */
	static String shown(TextScroller menu) {
		// This is the label at the scroller's current index, the entry it shows or is heading to.
		return menu.labels[menu.index];
	}

	@Test
	public void mainMenuMovesWrapsAndOpensTheEntryShown() {
		// UP from Play, entry 0, wraps to entry 5.
		phone.menuKey(Canvas.UP);
		assertEquals(5, game.menuCursor);
		assertEquals("Quit", shown(game.mainMenu));
		phone.menuKey(Canvas.DOWN);
		assertEquals(0, game.menuCursor);
		assertEquals("Play", shown(game.mainMenu));

		int[] opened = {game.STATE_GAME, game.STATE_OPTIONS, game.STATE_MANUAL, game.STATE_SCORES,
				game.STATE_CREDITS};
		// Each round walks down from Play, because back() leaves the main menu on its first entry,
		// as the final check confirms.
		for (int entry = 0; entry < opened.length; entry++) {
			for (int i = 0; i < entry; i++)
				phone.menuKey(Canvas.DOWN);
			assertEquals(game.mainLabels[entry], shown(game.mainMenu));
			phone.menuKey(Canvas.FIRE);
			assertEquals(opened[entry], phone.state());
			phone.back();
			assertEquals(game.STATE_MAIN_MENU, phone.state());
		}
		assertEquals("Play", shown(game.mainMenu));
	}

	@Test
	public void optionsMenu() {
		phone.select(1);
		assertEquals(game.STATE_OPTIONS, phone.state());
		phone.menuKey(Canvas.FIRE);
		assertEquals(game.STATE_DIFFICULTY, phone.state());
		phone.menuKey(Canvas.DOWN);
		assertEquals("Medium", shown(game.difficultyMenu));
		phone.back();
		assertEquals(game.STATE_MAIN_MENU, phone.state());

		phone.select(1);
		phone.menuKey(Canvas.DOWN);
		assertEquals("Sound", shown(game.optionsMenu));
		phone.menuKey(Canvas.FIRE);
		assertEquals(game.STATE_NO_SOUND, phone.state());
		// Any key, here '1', leaves the no-sound screen for Options.
		phone.key('1');
		assertEquals(game.STATE_OPTIONS, phone.state());
		phone.select(1);
		// The right soft key is any key too: back to Options.
		phone.back();
		assertEquals(game.STATE_OPTIONS, phone.state());

		// From Level, entry 0, UP wraps to the last entry, Back.
		phone.menuKey(Canvas.UP);
		assertEquals("Back", shown(game.optionsMenu));
		phone.menuKey(Canvas.FIRE);
		assertEquals(game.STATE_MAIN_MENU, phone.state());

		// Left with the right soft key, each menu opens again on its first entry.
		phone.select(1);
		phone.menuKey(Canvas.DOWN);
		phone.back();
		assertEquals(game.STATE_MAIN_MENU, phone.state());
		phone.select(1);
		assertEquals(0, game.menuCursor);
		assertEquals("Level", shown(game.optionsMenu));
		phone.menuKey(Canvas.FIRE);
		assertEquals("Easy", shown(game.difficultyMenu));
	}

	/** Whether any dark (anti-aliased black) text lies in the manual's text column between rows y0 and y1. */
	boolean inked(int y0, int y1) {
		// The buffer spans 90 pixels across by y1 − y0 rows. A low byte under 0x80 counts as dark
		// ink.
		int[] rgb = new int[90 * (y1 - y0)];
		phone.screen.getRGB(rgb, 0, 90, 0, y0, 90, y1 - y0);
		for (int i = 0; i < rgb.length; i++)
			if ((rgb[i] & 0xFF) < 0x80)
				return true;
		return false;
	}

	@Test
	public void manualScrollsThreeLinesAtATime() {
		phone.select(2);
		assertEquals(game.STATE_MANUAL, phone.state());
		// Each DOWN moves three lines, so one gives 3. Eleven more would give 36 but stop at 33,
		// and twelve UPs from 33 stop at 0.
		phone.action(Canvas.DOWN);
		assertEquals(3, game.menuCursor);
		phone.frames(1);
		// The three 9-pixel bands from row 30 each hold one of the three lines shown.
		assertTrue(inked(30, 39) && inked(39, 48) && inked(48, 57));
		for (int i = 0; i < 11; i++)
			phone.action(Canvas.DOWN);
		assertEquals(33, game.menuCursor);
		phone.frames(1);
		// Line 33 is the manual's last.
		assertTrue(inked(30, 39));
		// With 33 as the last line, only the first band has text.
		assertFalse(inked(39, 57));
		for (int i = 0; i < 12; i++)
			phone.action(Canvas.UP);
		assertEquals(0, game.menuCursor);
		// '1' is no manual key, so the manual stays open.
		phone.key('1');
		assertEquals(game.STATE_MANUAL, phone.state());
		phone.back();
		assertEquals(game.STATE_MAIN_MENU, phone.state());
	}

	@Test
	public void creditsPagesTurn() {
		phone.menuKey(Canvas.UP);
		phone.menuKey(Canvas.UP);
		phone.menuKey(Canvas.FIRE);
		assertEquals(game.STATE_CREDITS, phone.state());
		for (int page = 1; page <= 3; page++) {
			// Each round ages stateStartTime by 1501 ms so the next frame turns the page: 1, 2,
			// then back to 0.
			game.stateStartTime -= 1501;
			phone.frames(1);
			assertEquals(page % 3, game.creditsPage);
		}
		phone.key('1');
		assertEquals(game.STATE_MAIN_MENU, phone.state());
	}

	@Test
	public void hiScoreShowsTheStoredTable() {
		new HighScores().clearRecords();
		// After clearing, the score screen shows the default table, Max with 250 on top.
		phone.select(3);
		assertEquals(game.STATE_SCORES, phone.state());
		assertEquals("Max", game.highScores.names[0]);
		assertEquals(250, game.highScores.scores[0]);
		phone.key('1');
		assertEquals(game.STATE_MAIN_MENU, phone.state());

		new HighScores().addScore(300, "Ann");
		// 300 goes first and pushes Max down to row 1 and Maxima to row 2.
		phone.select(3);
		assertEquals(game.STATE_SCORES, phone.state());
		assertEquals("Ann", game.highScores.names[0]);
		assertEquals(300, game.highScores.scores[0]);
		assertEquals("Maxima", game.highScores.names[2]);
	}
}
