/*
 * Plays from the main menu through Phone and checks driving, scoring, the cursor, tile turning,
 * levels, the clock and the high-score form. Board tiles, items and counters are read and written
 * in CourierBobCanvas's private fields by reflection. The setup pushes lastSpawnTime to
 * Long.MAX_VALUE so nothing spawns on its own. The first fire from the main menu opens the game in
 * its intro phase, and a second fire ends the intro and sets Bob driving.
 */
package GalveZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTest {
	Phone phone;

	@Before
	public void start() throws Exception {
		phone = new Phone();
		phone.toMainMenu();
		// No random tiles or items: each case lays its own.
		phone.set("lastSpawnTime", Long.MAX_VALUE);
	}

	/** Play from the main menu: the game with its intro. */
	void play() {
		phone.fire();
		assertEquals(phone.game.STATE_GAME, phone.state());
	}

	/**
	 * Field.get hands back the game's own array, so writing an element here changes the board the
	 * game plays on.
	 */
	int[] tiles() throws Exception {
		return (int[]) phone.get("tileTypes");
	}

	Point[] items() throws Exception {
		return (Point[]) phone.get("items");
	}

	int intField(String name) throws Exception {
		return ((Integer) phone.get(name)).intValue();
	}

	boolean flag(String name) throws Exception {
		return ((Boolean) phone.get(name)).booleanValue();
	}

	/** Plays frames until the game is lost. */
	void driveUntilLost() throws Exception {
		// The 2000-frame cap makes a game that never ends fail the assertion instead of hanging
		// the run.
		for (int i = 0; i < 2000 && !flag("gameOver"); i++)
			phone.frames(1);
		assertTrue(flag("gameOver"));
	}

	@Test
	public void bobDrivesAlongTheRoadUntilItEnds() throws Exception {
		play();
		assertTrue(flag("introPhase"));
		tiles()[18] = 9; // left and bottom: closed to Bob coming from the right
		phone.fire();
		assertFalse(flag("introPhase"));
		driveUntilLost();
		// Tiles 21, 20 and 19 entered; 18 is closed.
		assertEquals(15, intField("score"));
		// Each tile entered is worth 5, so three tiles give 15; with the straight on 18, four
		// tiles give 20 and Bob ends in column 0.
		assertEquals(1, intField("bobCol"));
		// Fire on the lost game returns to the main menu, where play() can start the next game.
		phone.fire();
		assertEquals(phone.game.STATE_MAIN_MENU, phone.state());

		play();
		tiles()[18] = 5; // a straight: Bob leaves the board on the left
		phone.fire();
		driveUntilLost();
		assertEquals(20, intField("score"));
		assertEquals(0, intField("bobCol"));
	}

	@Test
	public void hardLevelOptionStartsTheGameAtLevelThree() throws Exception {
		phone.select(1); // Options
		phone.menuKey(Canvas.FIRE); // Level
		assertEquals(phone.game.STATE_DIFFICULTY, phone.state());
		phone.select(2); // Hard
		phone.back();
		play();
		// Hard is the difficulty menu's third entry and sets level to 2, counting levels from
		// zero.
		assertEquals(2, intField("level"));
	}

	@Test
	public void aHighScoreIsAskedForAndSaved() throws Exception {
		// Emptying the store leaves only the default table, so a modest score can make it.
		new HighScores().clearRecords();
		play();
		phone.fire();
		tiles()[18] = 9;
		// 60 set beforehand plus 15 for three tiles gives 75, which the high-score form then asks
		// a name for.
		phone.set("score", new Integer(60));
		driveUntilLost();
		phone.fire();
		NameEntryForm form = (NameEntryForm) phone.waitFor(NameEntryForm.class);
		((TextField) form.get(4)).setString("Bob");
		// okCommand is read by reflection and passed to commandAction, just as the host would on
		// the OK key.
		form.commandAction((Command) Phone.field(form, "okCommand").get(form), form);
		assertSame(phone.canvas, phone.waitFor(GameCanvas.class));
		HighScores table = new HighScores();
		table.loadScores();
		assertEquals("Bob", table.names[4]);
		// 75 lands in the fifth and last row of the table.
		assertEquals(75, table.scores[4]);

		// 5, for tile 21 alone, does not beat the lowest, now 75: no form.
		play();
		phone.fire();
		tiles()[20] = 9;
		driveUntilLost();
		phone.fire();
		// The pause lets any setCurrent act before the check that the canvas is still shown.
		Thread.sleep(200);
		assertSame(phone.canvas, phone.midlet.display.getCurrent());
	}

	@Test
	public void quitDestroysTheMidletAndItsTimer() throws Exception {
		// UP from Play wraps to the last entry, Quit, which FIRE then opens.
		phone.menuKey(Canvas.UP);
		phone.menuKey(Canvas.FIRE);
		Thread.sleep(200);
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
		// A cancelled java.util.Timer throws IllegalStateException on schedule, so reaching fail
		// means the timer was not cancelled.
		try {
			phone.canvas.timer.schedule(new RepaintTask(phone.canvas), 0);
			fail("the canvas's timer still runs");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void theTileUnderTheCursorTurns() throws Exception {
		play();
		phone.fire();
		// Rows hold six tiles of 16 pixels each. Two UPs end on 8, and from there two RIGHTs and
		// two DOWNs give 8 + 2 + 12 = 22.
		phone.action(Canvas.UP);
		phone.action(Canvas.UP);
		assertEquals(8, intField("tileIndex"));
		// Each row starts with a shape and lists what each fire turns it into: 3, 6, 12 and 9
		// cycle in four turns, 5 and 10 swap, and 15 stays 15.
		int[][] turns = {{3, 6, 12, 9, 3}, {5, 10, 5}, {15, 15}};
		for (int[] shapes : turns) {
			tiles()[8] = shapes[0];
			for (int i = 1; i < shapes.length; i++) {
				phone.fire();
				assertEquals(shapes[i], tiles()[8]);
			}
		}
		// Onto Bob's own tile, 22, which never turns.
		phone.action(Canvas.RIGHT);
		phone.action(Canvas.RIGHT);
		phone.action(Canvas.DOWN);
		phone.action(Canvas.DOWN);
		assertEquals(22, intField("tileIndex"));
		phone.fire();
		assertEquals(5, tiles()[22]);
	}

	@Test
	public void theCursorStaysOnTheBoard() throws Exception {
		play();
		phone.fire();
		// Four LEFT and UP pairs would pass the top-left corner, so the cursor must stop at 0.
		for (int i = 0; i < 4; i++) {
			phone.action(Canvas.LEFT);
			phone.action(Canvas.UP);
		}
		assertEquals(0, intField("tileIndex"));
		for (int i = 0; i < 8; i++) {
			phone.action(Canvas.RIGHT);
			phone.action(Canvas.DOWN);
		}
		// Eight RIGHT and DOWN pairs stop at column 5, row 6: 6 × 6 + 5 = 41, drawn at 5 × 16 = 80
		// and 6 × 16 = 96.
		assertEquals(41, intField("tileIndex"));
		assertEquals(80, intField("cursorX"));
		assertEquals(96, intField("cursorY"));
	}

	@Test
	public void itemsOnTheRoad() throws Exception {
		play();
		Point[] items = items();
		items[22].x = 5; // fuel, under Bob
		items[21].x = 1; // a box: the third parcel
		items[20].x = 1; // a box: no fourth parcel
		items[19].x = 2; // a mailbox
		items[18].x = 3; // coins
		tiles()[18] = 5;
		// Two carried plus the box on 21 make three, and the box on 20 adds none.
		phone.set("parcelsCarried", new Integer(2));
		phone.fire();
		long started = ((Long) phone.get("levelStartTime")).longValue();
		driveUntilLost();
		// The fuel under Bob moves levelStartTime 25000 ms later, so the clock, measured from that
		// start, runs that much longer.
		assertEquals(25000L, ((Long) phone.get("levelStartTime")).longValue() - started);
		// One of the three parcels goes into the mailbox on 19, leaving two.
		assertEquals(2, intField("parcelsCarried"));
		assertEquals(1, intField("deliveredCount"));
		// Four tiles entered, a box, a delivery and coins.
		assertEquals(4 * 5 + 50 + 100 + 100, intField("score"));
	}

	@Test
	public void meetingTheDeliveryGoalAdvancesTheLevel() throws Exception {
		play();
		// A mailbox on 21 with one parcel carried brings the delivered count from two to three,
		// and the test expects that to meet level 0's goal.
		items()[21].x = 2;
		phone.set("parcelsCarried", new Integer(1));
		phone.set("deliveredCount", new Integer(2));
		phone.fire();
		for (int i = 0; i < 200 && intField("level") == 0; i++)
			phone.frames(1);
		assertEquals(1, intField("level"));
		assertEquals(2, intField("maxCams")); // the new level's settings
		assertTrue(flag("introPhase"));
		assertFalse(flag("gameOver"));
	}

	@Test
	public void theLastLevelWrapsToTheFirstWithItsGoalAhead() throws Exception {
		play();
		// 18 delivered on the last level advances it on the next frame. The level wraps to 0 and
		// starts with its intro.
		phone.set("level", new Integer(3));
		phone.set("deliveredCount", new Integer(18));
		phone.fire();
		assertEquals(0, intField("level"));
		assertTrue(flag("introPhase"));
		phone.fire();
		// Five more frames leave the level at 0, so the delivered count no longer meets a goal.
		phone.frames(5);
		assertEquals(0, intField("level"));
		assertFalse(flag("introPhase"));
	}

	@Test
	public void theClockRunningOutLosesTheGameAndTheNextGameHasItsOwn() throws Exception {
		play();
		phone.fire();
		// A start 501000 ms back runs the clock out on the next frame. The new game gets its own
		// start time and is not lost after one frame.
		phone.set("levelStartTime", new Long(System.currentTimeMillis() - 501000L));
		phone.frames(1);
		assertTrue(flag("gameOver"));
		phone.fire();
		play();
		phone.fire();
		phone.frames(1);
		assertFalse(flag("gameOver"));
	}
}
