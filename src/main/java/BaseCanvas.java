/*
 * Provides an abstract game canvas that draws a bitmap font from glyph atlas images, paints a back
 * buffer, turns key events into numbered actions, and wraps record store, image loading, timing
 * and random helpers. The constructor sets full-screen mode and loads the font tables. The back
 * buffer is built lazily on the first paint or getBufferGraphics call, which also runs the
 * subclass's initGame; each paint copies the buffer to the screen and then calls render. Key
 * callbacks go through handleKey, which queues positive action codes and notifies on this object's
 * monitor; waitKey waits on that same monitor and pops the newest action.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public abstract class BaseCanvas extends GameCanvas implements Runnable {
	public int screenWidth, screenHeight;
	public int lineHeight;

	/**
	 * Both markers have glyphs at the end of initFont (codes 94 and 96), so they draw as symbols
	 * rather than as plain punctuation.
	 */
	public static String separator = "^";
	public static String checkMark = "`";

	/**
	 * Indexed by char code mod 256: the offsets give a glyph's top-left corner in the font image,
	 * and the width is its advance. Codes never passed to setGlyph stay zero, so they take no
	 * width and draw nothing.
	 */
	public byte[] charOffsetX = new byte[256];
	public byte[] charOffsetY = new byte[256];
	public byte[] charWidths = new byte[256];

	public byte charHeight = 12;

	// Static helper methods
	public static int elapsedMillis() {
		// The difference is cast to int, so it wraps after about 24 days of run time.
		return (int) (System.currentTimeMillis() - Main.startTime);
	}

	public static void sleep(int ms) {
		if (ms <= 0)
			return;
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
		}
	}

	public static Random random = new Random();

	public static int randomInt(int n) {
		if (n <= 0)
			return 0;
		// The unsigned shift clears the sign bit, so the modulo lands in 0..n-1; for example, with
		// n = 6 the result is 0 to 5.
		return Math.abs(random.nextInt() >>> 1) % n;
	}

	public static void setRandomSeed(long seed) {
		// A zero seed means a fresh unseeded generator; any other seed makes the following
		// sequence repeatable.
		if (seed == 0L) {
			random = new Random();
		} else {
			random.setSeed(seed);
		}
	}

	/**
	 * The store is created if missing; on any failure this returns null, which the other record
	 * helpers accept.
	 */
	public static RecordStore openStore(String name) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
		}
		return rs;
	}

	/**
	 * Always returns null so a caller can write rs = closeStore(rs) and drop its handle.
	 */
	public static RecordStore closeStore(RecordStore rs) {
		if (rs == null)
			return null;
		try {
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * recordId is zero-based while RMS ids start at 1. Returns true on failure. An id below the
	 * next id is overwritten, and the id equal to the next one is appended; for example, with
	 * records 1..3 and a next id of 4, recordId 2 overwrites record 3, 3 adds record 4, and 5
	 * fails.
	 */
	public static boolean writeRecord(RecordStore rs, int recordId, byte[] data) {
		if (rs == null) {
			return true; // allow silent failure
		}
		int nextId;
		try {
			nextId = rs.getNextRecordID();
		} catch (Exception e) {
			return true;
		}
		if (nextId > recordId + 1) {
			try {
				rs.setRecord(recordId + 1, data, 0, data.length);
			} catch (Exception e) {
				return true;
			}
		} else if (nextId == recordId + 1) {
			try {
				rs.addRecord(data, 0, data.length);
			} catch (Exception e) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Returns true on failure; data must be large enough to hold the stored bytes.
	 */
	public static boolean readRecord(RecordStore rs, int recordId, byte[] data) {
		if (rs == null) {
			return true; // allow silent failure
		}
		try {
			rs.getRecord(recordId + 1, data, 0);
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * A missing file yields a blank 10x10 image instead of null, so later drawImage calls still
	 * have an image.
	 */
	public static Image loadImage(String filename) {
		Image img = null;
		try {
			img = Image.createImage("/" + filename);
		} catch (Exception e) {
			img = Image.createImage(10, 10);
		}
		return img;
	}

	public final void drawImageClipped(Graphics g, Image img, int srcX, int srcY, int width, int height, int destX, int destY) {
		g.setClip(destX, destY, width, height);
		// The image is shifted so the source rectangle falls on the clipped destination.
		g.drawImage(img, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
		// Later drawing assumes the full-screen clip is back in place.
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public final int stringWidth(String text) {
		return measureWidth(text, false);
	}

	/**
	 * Bold adds one pixel per character because bold glyphs are drawn twice, one pixel apart; for
	 * example, "ab" is 12 wide and 14 when bold.
	 */
	public final int measureWidth(String text, boolean bold) {
		int total = 0;
		if (text == null)
			return 0;
		int len = text.length();
		for (int i = 0; i < len; i++) {
			int ch = text.charAt(i) % 256;
			total += charWidths[ch];
		}
		if (bold) {
			total += len;
		}
		return total;
	}

	public final int measureSubstringWidth(String text, int start, int count) {
		return measureSubstringWidthSpaced(text, start, count, false);
	}

	public final int measureSubstringWidthSpaced(String text, int start, int count, boolean bold) {
		int total = 0;
		if (text == null)
			return 0;
		int len = text.length();
		int end = start + count;
		if (end > len) {
			end = len;
		}
		for (int i = start; i < end; i++) {
			int ch = text.charAt(i) % 256;
			total += charWidths[ch];
		}
		if (bold) {
			total += count;
		}
		return total;
	}

	/**
	 * Returns 0 past the end or on null text; drawWrappedText relies on this 0 as its end marker.
	 */
	public static final char charAt(String text, int index) {
		try {
			return (char) (text.charAt(index) % 256);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns the x just past the last drawn glyph, so callers can continue a line from there.
	 */
	public final int drawAlignedText(Graphics g, Image font, String text, int x, int y, int align, boolean bold, int startIndex) {
		int len = text.length();
		int drawX = x;
		// Alignment bits follow Graphics; VCENTER centers on lineHeight.
		if ((align & Graphics.HCENTER) != 0) {
			// Example: text 40 wide centred on x = 60 starts at 40.
			drawX = x - (startIndex == 0 ? measureWidth(text, bold) : measureSubstringWidthSpaced(text, startIndex, text.length() - startIndex, bold)) / 2;
		} else if ((align & Graphics.RIGHT) != 0) {
			drawX = x - (startIndex == 0 ? measureWidth(text, bold) : measureSubstringWidthSpaced(text, startIndex, text.length() - startIndex, bold));
		}
		int drawY = y;
		if ((align & Graphics.VCENTER) != 0) {
			drawY -= lineHeight / 2;
		}
		int curX = drawX;
		int curY = drawY + 1;
		for (int i = startIndex; i < len; i++) {
			char ch = charAt(text, i);
			// Clipping to one glyph cell lets the whole atlas be drawn while only this glyph
			// shows.
			g.setClip(curX, curY, charWidths[ch], charHeight);
			g.drawImage(font, curX - charOffsetX[ch], curY - charOffsetY[ch], Graphics.TOP | Graphics.LEFT);
			if (bold) {
				// The second pass sits one pixel right, and the advance keeps that extra pixel,
				// matching measureWidth's bold count.
				curX++;
				g.setClip(curX, curY, charWidths[ch], charHeight);
				g.drawImage(font, curX - charOffsetX[ch], curY - charOffsetY[ch], Graphics.TOP | Graphics.LEFT);
			}
			curX += charWidths[ch];
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		return curX;
	}

	/**
	 * height is ignored; measureOnly counts lines without drawing them.
	 */
	public final int drawTextFlagged(Graphics g, Image font, String text, int x, int y, int width, int height, boolean measureOnly) {
		return drawWrappedText(g, font, text, x, y, width, measureOnly);
	}

	public final int drawTextDefault(Graphics g, Image font, String text, int x, int y, int width, int height) {
		return drawWrappedText(g, font, text, x, y, width, false);
	}

	/**
	 * Returns the number of lines. The inner loop adds widths until the width is reached, a
	 * newline or the end, and records the last space as a break point. Example: width 20 and "ab
	 * cd" gives 6+6+3 = 15, then 'c' makes 21, so the line breaks at the space; "ab" is drawn, the
	 * space is skipped, "cd" fills the next line, and the result is 2.
	 */
	public final int drawWrappedText(Graphics g, Image font, String text, int x, int y, int width, boolean measureOnly) {
		int lineCount = 0;
		int index = 0;
		int breakPos = 0;
		if (text == null)
			return 0;
		while (true) {
			char ch = charAt(text, index);
			if (ch == 0)
				break;
			int startIndex = breakPos;
			int lineWidth = 0;
			int curBreak = breakPos;
			while (true) {
				lineWidth += charWidths[ch];
				if (ch == ' ') {
					curBreak = index; // last space is a possible break
				}
				if (ch == '\n') {
					curBreak = index; // end of line
					break;
				}
				if (ch == 0) {
					curBreak = index; // end of string
					break;
				}
				if (lineWidth >= width) {
					break;
				}
				index++;
				ch = charAt(text, index);
			}
			// Without a space or newline, the line is cut at the character that reached the width,
			// which goes to the next line.
			if (curBreak != breakPos) {
				index = curBreak;
				ch = charAt(text, curBreak);
			}
			if (!measureOnly) {
				drawAlignedText(g, font, text.substring(startIndex, index), x, y, Graphics.TOP | Graphics.LEFT, false, 0);
			}
			lineCount++;
			y += lineHeight;
			breakPos = index;
			// Skipping the separator keeps the next line from starting with a space or newline.
			if (ch == '\n' || ch == ' ') {
				index++;
				breakPos = index;
			}
		}
		return lineCount;
	}

	/**
	 * Values are stored as signed bytes; every offset and width used here is 117 or less, so none
	 * of them wraps.
	 */
	public final void setGlyph(int ch, int x, int y, int width) {
		charOffsetX[ch] = (byte) x;
		charOffsetY[ch] = (byte) y;
		charWidths[ch] = (byte) width;
	}

	public final void initFont() {
		fontBlack = loadImage("fontblack.png");
		fontWhite = loadImage("fontwhite.png");
		fontGrey = loadImage("fontgrey.png");
		// The atlas rows start at y 0, 12, 24, 36 and 48, one charHeight apart. All three font
		// images share this single glyph table, so they must share one layout.
		lineHeight = charHeight + 2;

		// lowercase
		setGlyph(97, 0, 0, 6); // a
		setGlyph(98, 6, 0, 6); // b
		setGlyph(99, 12, 0, 6); // c
		setGlyph(100, 18, 0, 6); // d
		setGlyph(101, 24, 0, 6); // e
		setGlyph(102, 30, 0, 4); // f
		setGlyph(103, 34, 0, 6); // g
		setGlyph(104, 40, 0, 6); // h
		setGlyph(105, 46, 0, 2); // i
		setGlyph(106, 48, 0, 3); // j
		setGlyph(107, 51, 0, 5); // k
		setGlyph(108, 56, 0, 2); // l
		setGlyph(109, 58, 0, 8); // m
		setGlyph(110, 66, 0, 6); // n
		setGlyph(111, 72, 0, 6); // o
		setGlyph(112, 78, 0, 6); // p
		setGlyph(113, 84, 0, 6); // q
		setGlyph(114, 90, 0, 4); // r
		setGlyph(115, 94, 0, 6); // s
		setGlyph(116, 100, 0, 4); // t
		setGlyph(117, 104, 0, 6); // u
		setGlyph(118, 110, 0, 6); // v
		setGlyph(119, 116, 0, 10); // w
		setGlyph(120, 0, 12, 6); // x
		setGlyph(121, 6, 12, 6); // y
		setGlyph(122, 12, 12, 6); // z

		// uppercase
		setGlyph(65, 18, 12, 8); // A
		setGlyph(66, 26, 12, 7); // B
		setGlyph(67, 33, 12, 7); // C
		setGlyph(68, 40, 12, 7); // D
		setGlyph(69, 47, 12, 6); // E
		setGlyph(70, 53, 12, 6); // F
		setGlyph(71, 59, 12, 8); // G
		setGlyph(72, 67, 12, 7); // H
		setGlyph(73, 74, 12, 2); // I
		setGlyph(74, 76, 12, 5); // J
		setGlyph(75, 81, 12, 7); // K
		setGlyph(76, 88, 12, 6); // L
		setGlyph(77, 94, 12, 8); // M
		setGlyph(78, 102, 12, 7); // N
		setGlyph(79, 109, 12, 8); // O
		setGlyph(80, 117, 12, 6); // P

		setGlyph(81, 0, 24, 8); // Q
		setGlyph(82, 8, 24, 7); // R
		setGlyph(83, 15, 24, 7); // S
		setGlyph(84, 22, 24, 6); // T
		setGlyph(85, 28, 24, 7); // U
		setGlyph(86, 35, 24, 7); // V
		setGlyph(87, 42, 24, 11); // W
		setGlyph(88, 53, 24, 7); // X
		setGlyph(89, 60, 24, 7); // Y
		setGlyph(90, 68, 24, 7); // Z
		setGlyph(246, 75, 24, 6); // ö
		setGlyph(228, 81, 24, 6); // ä
		setGlyph(252, 87, 24, 6); // ü
		setGlyph(214, 93, 24, 8); // Ö
		setGlyph(196, 101, 24, 8); // Ä
		setGlyph(220, 109, 24, 7); // Ü
		setGlyph(64, 116, 24, 11); // @

		// symbols
		setGlyph(32, 0, 36, 3); // space
		setGlyph(43, 3, 36, 6); // +
		setGlyph(45, 9, 36, 4); // -
		setGlyph(42, 13, 36, 4); // *
		setGlyph(47, 17, 36, 4); // /
		setGlyph(40, 21, 36, 4); // (
		setGlyph(41, 25, 36, 4); // )
		setGlyph(46, 30, 36, 2); // .
		setGlyph(33, 32, 36, 2); // !
		setGlyph(44, 35, 36, 2); // ,
		setGlyph(59, 37, 36, 2); // ;
		setGlyph(58, 40, 36, 2); // :
		setGlyph(63, 43, 36, 6); // ?
		setGlyph(61, 49, 36, 6); // =
		setGlyph(223, 55, 36, 7); // ß
		setGlyph(60, 62, 36, 6); // <
		setGlyph(62, 68, 36, 6); // >
		setGlyph(169, 74, 36, 9); // ©
		setGlyph(34, 83, 36, 9); // "

		// numbers
		setGlyph(48, 0, 48, 6); // 0
		setGlyph(49, 6, 48, 6); // 1
		setGlyph(50, 12, 48, 6); // 2
		setGlyph(51, 18, 48, 6); // 3
		setGlyph(52, 24, 48, 6); // 4
		setGlyph(53, 30, 48, 6); // 5
		setGlyph(54, 36, 48, 6); // 6
		setGlyph(55, 42, 48, 6); // 7
		setGlyph(56, 48, 48, 6); // 8
		setGlyph(57, 54, 48, 6); // 9
		setGlyph(38, 60, 48, 7); // &
		setGlyph(94, 67, 48, 10); // ^
		setGlyph(96, 77, 48, 10); // `
	}

	/**
	 * initGame runs again whenever paint sees a size change, and the old buffer contents are lost.
	 */
	public final void initBuffer() {
		screenWidth = getWidth();
		screenHeight = getHeight();
		backBuffer = Image.createImage(screenWidth, screenHeight);
		initGame();
	}

	public BaseCanvas() {
		super(false);
		setFullScreenMode(true);
		initFont();
	}

	public final Graphics getBufferGraphics() {
		if (backBuffer == null) {
			initBuffer();
		}
		return backBuffer.getGraphics();
	}

	public final void flush() {
		// serviceRepaints blocks until paint has run, so the frame is on screen before this
		// returns.
		repaint();
		serviceRepaints();
	}

	public void paint(Graphics g) {
		// The grey fill shows on the first frame, before the buffer and game are built.
		if (backBuffer == null) {
			g.setColor(0x999999);
			g.fillRect(0, 0, getWidth(), getHeight());
			initBuffer();
		}
		if (screenWidth != getWidth() || screenHeight != getHeight()) {
			initBuffer();
		}
		g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		// render draws straight onto the screen graphics, over the copied buffer, on every paint.
		render(g);
	}

	// Maps a key code to an internal action; pressed is 1, released -1, or 0 to queue keyCode as the action itself
	public final synchronized int handleKey(int pressed, int keyCode) {
		// Used only when getKeyName throws, and it never starts with "Soft", so the soft-key
		// branch is skipped.
		String keyName = "Crash";
		int gameAction = -999;
		if (pressed == 0) {
			pressed = 1;
			gameAction = keyCode;
		} else {
			try {
				keyName = getKeyName(keyCode);
			} catch (Exception e) {
			}
			try {
				gameAction = getGameAction(keyCode);
			} catch (Exception e) {
			}
			// Number keys, star and pound map to actions 9 through 20.
			switch (keyCode) {
			case KEY_NUM0:
				gameAction = 9;
				break;
			case KEY_NUM1:
				gameAction = 10;
				break;
			case KEY_NUM2:
				gameAction = 11;
				break;
			case KEY_NUM3:
				gameAction = 12;
				break;
			case KEY_NUM4:
				gameAction = 13;
				break;
			case KEY_NUM5:
				gameAction = 14;
				break;
			case KEY_NUM6:
				gameAction = 15;
				break;
			case KEY_NUM7:
				gameAction = 16;
				break;
			case KEY_NUM8:
				gameAction = 17;
				break;
			case KEY_NUM9:
				gameAction = 18;
				break;
			case KEY_STAR:
				gameAction = 19;
				break;
			case KEY_POUND:
				gameAction = 20;
				break;
			default:
				// Soft keys reported by name map the codes -1 and -6 to 2, and -4 and -7 to 3.
				if ((keyName.startsWith("Soft")) || (keyName.startsWith("SOFT"))) {
					if (keyCode == -1) {
						gameAction = 2;
						break;
					} else if (keyCode == -4) {
						gameAction = 3;
						break;
					} else if (keyCode == -6) {
						gameAction = 2;
						break;
					} else if (keyCode == -7) {
						gameAction = 3;
						break;
					}
				}
				// Canvas game actions become the internal codes up 7, left 5, down 8, right 6 and
				// fire 1; unknown keys fall back to fixed codes or 0.
				switch (gameAction) {
				case UP:
					gameAction = 7;
					break;
				case LEFT:
					gameAction = 5;
					break;
				case DOWN:
					gameAction = 8;
					break;
				case RIGHT:
					gameAction = 6;
					break;
				case FIRE:
					gameAction = 1;
					break;
				default:
					if (keyCode == -6) {
						gameAction = 2;
					} else if (keyCode == -7) {
						gameAction = 3;
					} else if (keyCode == -8) {
						gameAction = 4;
					} else if (keyCode == -21) {
						gameAction = 2;
					} else if (keyCode == -22) {
						gameAction = 3;
					} else {
						gameAction = 0;
					}
					break;
				}
				break;
			}
		}
		// Action 2 is folded into 1, so those soft keys act like fire.
		if (gameAction == 2) {
			gameAction = 1;
		}
		// Only presses of positive actions are queued, because a release (-1) makes the product
		// negative.
		if (pressed * gameAction > 0) {
			keyQueue.addElement(new Integer(pressed * gameAction));
		}
		try {
			// Wakes a waitKey caller even when nothing was queued, such as on a release.
			notify();
		} catch (Exception e) {
		}
		if (pressed * gameAction > 0) {
			// Runs with this object's lock held, so onAction must not block waiting for key input.
			onAction(gameAction);
		}
		return gameAction;
	}

	public Vector keyQueue = new Vector();

	public Image fontBlack;
	public Image fontWhite;
	public Image fontGrey;
	public Image backBuffer;

	// timeout -1 waits until a key is queued, 0 does not wait; returns the newest queued action or 0
	public final synchronized int waitKey(boolean keepOld, int timeout) {
		int result = 0;
		// Unless keepOld is set, earlier key presses are discarded before waiting.
		if (!keepOld) {
			keyQueue.removeAllElements();
		}
		if (timeout == -1) {
			// The loop repeats the wait if a notify arrives without a queued key.
			while (keyQueue.isEmpty()) {
				try {
					wait();
				} catch (Exception e) {
				}
			}
		} else if (timeout > 0 && keyQueue.isEmpty()) {
			try {
				wait(timeout);
			} catch (Exception e) {
			}
		}
		if (keyQueue.isEmpty()) {
			return 0;
		}
		// The newest action is taken first; older ones stay queued for later calls.
		result = ((Integer) keyQueue.elementAt(keyQueue.size() - 1)).intValue();
		keyQueue.removeElementAt(keyQueue.size() - 1);
		return result;
	}

	public void keyPressed(int keyCode) {
		handleKey(1, keyCode);
	}

	public void keyReleased(int keyCode) {
		handleKey(-1, keyCode);
	}

	public abstract void run();

	public abstract void initGame();

	public abstract void render(Graphics g);

	public abstract void onAction(int action);
}
