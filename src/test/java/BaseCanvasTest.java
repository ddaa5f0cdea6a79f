/*
 * Tests BaseCanvas through an anonymous subclass that only records each action passed to onAction
 * in a shared vector. The class setup starts GameDriver first, so the emulator runs before the
 * canvas is built. The tests cover the key-to-action table, queueing on keyPressed, waitKey's
 * order and timeouts, the record helpers and the line count of drawWrappedText.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Tastenzuordnung, waitKey, Records und Zeilenumbruch von BaseCanvas. */
public class BaseCanvasTest {
	static BaseCanvas canvas;
	static Vector<Integer> actions = new Vector<>();

	@BeforeClass
	public static void setUp() {
		GameDriver.start();
		canvas = new BaseCanvas() {
			public void run() {
			}

			public void initGame() {
			}

			public void render(Graphics g) {
			}

			public void onAction(int action) {
				actions.addElement(action);
			}
		};
	}

	@Test
	public void keyCodesMapToActions() {
		int[][] map = { { '0', 9 }, { '9', 18 }, { '*', 19 }, { '#', 20 }, { canvas.getKeyCode(Canvas.UP), 7 }, { canvas.getKeyCode(Canvas.DOWN), 8 },
				{ canvas.getKeyCode(Canvas.LEFT), 5 }, { canvas.getKeyCode(Canvas.RIGHT), 6 }, { canvas.getKeyCode(Canvas.FIRE), 1 }, { -6, 1 }, { -7, 3 },
				{ -8, 4 }, { -21, 1 }, { -22, 3 }, { 1000, 0 } };
		// Each pair is a key code and its expected action. The digits run from action 9 for '0' to
		// 18 for '9', and the unknown code 1000 gives 0.
		for (int[] pair : map) assertEquals("key " + pair[0], pair[1], canvas.handleKey(-1, pair[0]));
		// Loslassen reiht nichts ein; Drücken reiht die Aktion ein und meldet sie.
		assertTrue(actions.isEmpty());
		canvas.keyPressed('5');
		// '5' maps to 9 + 5 = 14.
		assertEquals(14, actions.lastElement().intValue());
		assertEquals(14, canvas.waitKey(true, 0));
	}

	@Test
	public void waitKeyTakesNewestDropsOldAndWaits() throws Exception {
		// Called with false, waitKey returns 0 even when a key is queued, so this call empties the
		// queue left by earlier tests.
		canvas.waitKey(false, 0);
		canvas.keyPressed('1');
		canvas.keyPressed('2');
		// The newest key comes first: '2' gives 11 and '1' gives 10.
		assertEquals(11, canvas.waitKey(true, 0));
		assertEquals(10, canvas.waitKey(true, 0));
		// On an empty queue with timeout 0, waitKey returns 0 at once.
		assertEquals(0, canvas.waitKey(true, 0));
		canvas.keyPressed('1');
		assertEquals(0, canvas.waitKey(false, 0));
		long start = System.currentTimeMillis();
		// A timeout of 100 blocks about that long. The 90 ms bound leaves room for coarse timers.
		assertEquals(0, canvas.waitKey(true, 100));
		assertTrue(System.currentTimeMillis() - start >= 90);
		new Thread(() -> {
			BaseCanvas.sleep(50);
			canvas.keyPressed('3');
		}).start();
		// A timeout of -1 waits with no limit until the other thread presses '3', which gives 12.
		assertEquals(12, canvas.waitKey(true, -1));
	}

	@Test
	public void recordsAreWrittenInOrderAndReadBack() throws Exception {
		RecordStore store = BaseCanvas.openStore("test");
		byte[] data = new byte[2];
		// The helpers return true on failure and false on success. Reading from a new store fails.
		assertTrue(BaseCanvas.readRecord(store, 0, data));
		// Writing index 1 fails while index 0 does not exist yet, so records must be created in
		// order.
		assertTrue(BaseCanvas.writeRecord(store, 1, new byte[] { 1, 1 }));
		assertFalse(BaseCanvas.writeRecord(store, 0, new byte[] { 1, 2 }));
		assertFalse(BaseCanvas.writeRecord(store, 1, new byte[] { 2, 2 }));
		assertFalse(BaseCanvas.writeRecord(store, 0, new byte[] { 3, 3 }));
		assertFalse(BaseCanvas.readRecord(store, 0, data));
		assertArrayEquals(new byte[] { 3, 3 }, data);
		assertFalse(BaseCanvas.readRecord(store, 1, data));
		assertArrayEquals(new byte[] { 2, 2 }, data);
		assertEquals(2, store.getNumRecords());
		// closeStore returns null, which lets a caller assign the result back to its store field.
		assertNull(BaseCanvas.closeStore(store));
		// A null store makes both helpers fail rather than throw.
		assertTrue(BaseCanvas.writeRecord(null, 0, data));
		assertTrue(BaseCanvas.readRecord(null, 0, data));
	}

	@Test
	public void wrappedTextBreaksAtSpacesNewlinesAndWidth() {
		// Glyphbreiten: a und b 6, Leerzeichen 3
		assertEquals(1, canvas.drawWrappedText(null, null, "ab ab", 0, 0, 100, true));
		// "aaa bbb" measures 18 + 3 + 18 = 39 pixels, which is more than 30, so it breaks at the
		// space.
		assertEquals(2, canvas.drawWrappedText(null, null, "aaa bbb", 0, 0, 30, true));
		// The empty line between the two newlines counts as a line of its own.
		assertEquals(3, canvas.drawWrappedText(null, null, "ab\n\nab", 0, 0, 100, true));
		// With no space, the 42-pixel word is itself split by width.
		assertEquals(2, canvas.drawWrappedText(null, null, "aaaaaaa", 0, 0, 30, true));
	}
}
