/*
 * Checks HighScores against the emulator's record store. addScore keeps five entries sorted from
 * high to low, getLowestScore reads the stored or the default table, and matches and compare read
 * raw records of an int score followed by a UTF name. Each test starts from an emptied store and
 * clears the static targetName afterwards, so no filter carries over into the next test.
 */
package GalveZo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoresTest {

	@BeforeClass
	public static void host() throws Exception {
		new Phone(); // the record store needs the emulator
	}

	@Before
	public void emptyStore() {
		new HighScores().clearRecords();
	}

	@After
	public void noFilter() {
		HighScores.targetName = null;
	}

	/**
	 * The record uses the layout that matches and compare read: writeInt for the score, then
	 * writeUTF for the name.
	 */
	static byte[] record(int score, String name) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(score);
		out.writeUTF(name);
		return bytes.toByteArray();
	}

	static HighScores stored() {
		HighScores table = new HighScores();
		table.loadScores();
		return table;
	}

	@Test
	public void addScoreKeepsTheFiveBestInOrder() throws Exception {
		// From the empty store the defaults are 250, 200, 150, 100 and 50. 180 goes third and
		// pushes 50 out.
		new HighScores().addScore(180, "Ann");
		HighScores table = stored();
		assertArrayEquals(new int[] {250, 200, 180, 150, 100}, table.scores);
		assertArrayEquals(new String[] {"Max", "Maxima", "Ann", "Hans", "Mary"}, table.names);

		// A tie goes below the entry it ties; the lowest drops out.
		new HighScores().addScore(200, "Tie");
		table = stored();
		assertArrayEquals(new int[] {250, 200, 200, 180, 150}, table.scores);
		assertArrayEquals(new String[] {"Max", "Maxima", "Tie", "Ann", "Hans"}, table.names);

		// A null name is stored as "-----". 10 is below the lowest, 180, and leaves the table as
		// it was.
		new HighScores().addScore(300, null);
		new HighScores().addScore(10, "Low");
		table = stored();
		assertArrayEquals(new int[] {300, 250, 200, 200, 180}, table.scores);
		assertEquals("-----", table.names[0]);
		assertEquals(180, new HighScores().getLowestScore());
		RecordStore store = RecordStore.openRecordStore("CBHiscores", false);
		// After four adds the store still holds exactly five records.
		assertEquals(5, store.getNumRecords());
	}

	@Test
	public void getLowestScoreOfAnEmptyStoreIsTheDefaultsLowest() {
		assertEquals(50, new HighScores().getLowestScore());
	}

	@Test
	public void matchesPicksRecordsByTargetName() throws Exception {
		HighScores table = new HighScores();
		// With targetName null, no record matches.
		assertFalse(table.matches(record(100, "Ann")));
		HighScores.targetName = "Ann";
		assertTrue(table.matches(record(100, "Ann")));
		assertFalse(table.matches(record(100, "Bob")));
	}

	@Test
	public void compareOrdersByScore() throws Exception {
		HighScores table = new HighScores();
		// The score alone decides the result: -1 when the first is lower, 1 when higher, and 0 on
		// a tie whatever the names.
		assertEquals(-1, table.compare(record(100, "Zed"), record(200, "Ann")));
		assertEquals(1, table.compare(record(200, "Ann"), record(100, "Zed")));
		assertEquals(0, table.compare(record(100, "Ann"), record(100, "Bob")));
	}
}
