/*
 * Checks the ten ranking scores, kept as decimal-text records in the "spaceball" store. It covers
 * a game-over score placed and kept, a tie placed before the equal score, the last score dropping
 * off, and a score too low to enter. One MIDlet serves both tests.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RankingTest {

	@BeforeClass
	public static void start() {
		Phone.start();
	}

	@Before
	public void emptyStore() {
		// Deleting throws when no store exists yet, and that is ignored.
		try {
			RecordStore.deleteRecordStore("spaceball");
		} catch (Exception none) {
		}
	}

	private static RankingCanvas visit() {
		RankingCanvas ranking = Phone.open(Phone.await(MenuScreen.class), 5, RankingCanvas.class);
		Phone.until("the ranking is painted", () -> ranking.painted);
		return ranking;
	}

	@Test
	public void aGameOverScoreTakesItsPlaceAndStays() throws Exception {
		RankingCanvas ranking = visit();
		assertArrayEquals(new int[10], ranking.scores);
		ranking.keyPressed(Canvas.KEY_NUM5);

		GameCanvas game = Phone.play(Phone.open(Phone.await(MenuScreen.class), 1, GameCanvas.class));
		Phone.feed(game, 3);
		// With no lives left and the timer one short of the stage time, the time-out becomes
		// result 5, which leads on to the ranking.
		game.lives = 0;
		game.count = game.stageTime[0] - 1;
		ResultCanvas over = Phone.await(ResultCanvas.class);
		assertEquals(5, over.resultType);
		Phone.until("the result is painted", () -> over.painted);
		over.keyPressed(Canvas.KEY_NUM5);

		RankingCanvas after = Phone.await(RankingCanvas.class);
		Phone.until("the ranking is painted", () -> after.painted);
		assertEquals(over.score, after.scores[0]);
		assertEquals(0, after.rank);
		Phone.until("the new score is underlined in red", () -> Phone.pixel(20, 50) == 0xFF0000);
		after.commandAction(after.okCommand, after);

		RankingCanvas again = visit();
		assertEquals(over.score, again.scores[0]);
		assertEquals(0, again.scores[1]);
		RecordStore store = RecordStore.openRecordStore("spaceball", false);
		// Ten records are stored, and record 1 holds the top score.
		assertEquals(10, store.getNumRecords());
		assertEquals(Integer.toString(over.score), new String(store.getRecord(1)));
		store.closeRecordStore();
		again.keyPressed(Canvas.KEY_NUM5);
	}

	private static void store(int... scores) throws Exception {
		RecordStore store = RecordStore.openRecordStore("spaceball", true);
		for (int score : scores) {
			byte[] data = Integer.toString(score).getBytes();
			store.addRecord(data, 0, data.length);
		}
		store.closeRecordStore();
	}

	@Test
	public void aScoreGoesBeforeTheFirstItEqualsAndTheLastDropsOff() throws Exception {
		store(50, 30);
		// Each ranking built here reads the store and places its score: 30 lands at index 1, ahead
		// of the stored 30, and empty places read as 0.
		RankingCanvas tie = new RankingCanvas(Phone.midlet, 30, 1, 1, null);
		assertArrayEquals(new int[]{50, 30, 30, 0, 0, 0, 0, 0, 0, 0}, tie.scores);
		assertEquals(1, tie.rank);

		emptyStore();
		store(100, 90, 80, 70, 60, 50, 40, 30, 20, 10);
		RankingCanvas best = new RankingCanvas(Phone.midlet, 100, 1, 1, null);
		assertArrayEquals(new int[]{100, 100, 90, 80, 70, 60, 50, 40, 30, 20}, best.scores);
		assertEquals(0, best.rank);
		assertEquals(100, best.newScore);

		// low sees 100 twice, so best's list was saved. 15 is below all ten scores, so the list is
		// unchanged.
		RankingCanvas low = new RankingCanvas(Phone.midlet, 15, 1, 1, null);
		assertArrayEquals(new int[]{100, 100, 90, 80, 70, 60, 50, 40, 30, 20}, low.scores);
		assertEquals("no underline", 0, low.newScore);
	}
}
