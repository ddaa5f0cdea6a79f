/*
 * Shares one emulated MIDlet across all tests in a JVM. start boots Headless on a daemon thread,
 * waits until Main has a ready game, then sets every delay to zero so that rounds run at once.
 * Tests drive the game by calling handleKey directly on the test thread and keep in step by
 * polling. parked finds the loop thread by its stack and waits until that thread blocks inside
 * waitKey. table rewrites the deck, hands and state from the menu, then resumes play with MF. play
 * and nextHumanTurn then step through turns.
 */
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Startet Main einmal je Test-JVM in MicroEmulators Headless und treibt das Spiel über seine
 * Tasten; legt für Regeltests einen Tisch aus Karten wie "H7" (Farbe C, H, P, K, Wert 7 bis A).
 */
final class GameDriver {
	static MauMauGame game;
	static Thread loop;

	static synchronized MauMauGame start() {
		if (game == null) {
			// The arguments name Main as the MIDlet class and load it through the system class
			// loader, so the test reads the same static Main.midlet.
			Thread host = new Thread(() -> Headless.main(new String[] { "--appclassloader", "system", "Main" }));
			// As a daemon, the host thread does not keep the JVM alive once the tests finish.
			host.setDaemon(true);
			host.start();
			// Kein Display.getDisplay aus dem Testthread: es liefe mit startApp um die Wette.
			waitFor("main menu", () -> Main.midlet != null && Main.midlet.game != null && Main.midlet.game.ready);
			game = Main.midlet.game;
			parked();
		}
		// Ohne Pausen läuft eine Runde in Millisekunden.
		game.delayShort = game.delayDraw = game.delayMedium = game.delayLong = game.delayMessage = 0;
		game.delayAnnounce = game.delayNotice = game.delayTick = game.delayPass = 0;
		game.thinkDelays = new int[] { 0, 0, 0 };
		game.speedFactors = new int[] { 0, 0, 0 };
		return game;
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// Polls every millisecond for up to 10 seconds, then fails the calling test.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void keys(int... actions) {
		// Each action code goes through handleKey with 0 as the first argument, on the calling
		// thread.
		for (int action : actions) game.handleKey(0, action);
	}

	/** Wartet, bis die Spielschleife in waitKey auf eine Taste wartet. */
	static void parked() {
		waitFor("game loop waiting for a key", () -> {
			if (loop == null) {
				// The loop thread is found once among all live threads and cached in loop for
				// later calls.
				for (Thread thread : Thread.getAllStackTraces().keySet()) if (waitsForKey(thread)) loop = thread;
			}
			return loop != null && waitsForKey(loop);
		});
	}

	private static boolean waitsForKey(Thread thread) {
		// Only WAITING counts. RUNNABLE and TIMED_WAITING threads are not treated as parked.
		if (thread.getState() != Thread.State.WAITING) return false;
		for (StackTraceElement frame : thread.getStackTrace()) if (frame.getMethodName().equals("waitKey")) return true;
		return false;
	}

	/** Zurück auf die Hauptmenüseite, mit wartender Spielschleife. */
	static void toMenu() {
		if (!game.menuMode) {
			// Key 3 opens the action menu. Its entry 3 followed by fire leaves the round for the
			// menu.
			if (!game.actionMenuOpen) keys(3);
			game.actionIndex = 3;
			keys(1);
			waitFor("menu", () -> game.menuMode);
		}
		while (!page().equals("MN")) keys(4);
		parked();
	}

	static String page() {
		// Entries take three strings each, with the id first. A page is named by the id of its
		// first entry.
		return game.menuItems[game.menuTop];
	}

	/** Wählt auf der offenen Menüseite den Eintrag mit dieser Kennung, mit Ab-Taste und Feuer. */
	static void choose(String id) {
		// At most menuEnd + 1 presses of down. If the id is missing, fire still picks whatever
		// entry is selected.
		for (int i = 0; i <= game.menuEnd && !game.menuItems[game.menuTop + 3 * game.selectedItem].equals(id); i++) keys(8);
		keys(1);
	}

	static byte card(String name) {
		int suit = java.util.Arrays.asList(MauMauGame.suitLetters).indexOf(name.substring(0, 1));
		int rank = java.util.Arrays.asList(MauMauGame.rankLetters).indexOf(name.substring(1));
		// For example, suit index 2 and rank index 3 give 2 * 8 + 3 = 19.
		return (byte) (suit * 8 + rank);
	}

	/**
	 * Legt im Menü einen Tisch aus: Ablagestapel (oberste zuerst, darunter alle ungenannten Karten),
	 * die Hände der Plätze 0 bis 3 (null lässt den Platz leer) und der Talon. Der Mensch ist am Zug.
	 */
	static void table(int rules, String discard, String[] hands, String talon) {
		toMenu();
		MauMauGame.ruleFlags = rules;
		java.util.List<Byte> rest = new java.util.ArrayList<>();
		// rest starts with all 32 cards. The (Object) cast below makes remove drop a card by value
		// rather than by index.
		for (int i = 0; i < 32; i++) rest.add((byte) i);
		String all = discard + " " + String.join(" ", java.util.Arrays.stream(hands).map(h -> h == null ? "" : h).toArray(String[]::new)) + " " + talon;
		for (String name : all.trim().split(" +")) rest.remove((Object) card(name));
		int pos = 0;
		// The deck is laid out in order: the named discard cards, every unnamed card, the four
		// hands, then the talon. So handStart[0] ends the discard pile and handStart[4] starts the
		// talon.
		for (String name : discard.split(" ")) game.deck[pos++] = card(name);
		for (Byte c : rest) game.deck[pos++] = c;
		for (int seat = 0; seat < 4; seat++) {
			game.handStart[seat] = (byte) pos;
			// Only seats 0 to 2 have Seat objects, and seat 3 is the human. Mode 2 lets a seat
			// play, while 0 leaves it empty.
			if (seat < 3) game.seats[seat].mode = (byte) (hands[seat] == null ? 0 : 2);
			String hand = hands[seat] == null ? "" : hands[seat].trim();
			game.handCount[seat] = (byte) (hand.isEmpty() ? 0 : hand.split(" ").length);
			for (int i = 0; i < game.handCount[seat]; i++) game.deck[pos++] = card(hand.split(" ")[i]);
		}
		game.handStart[4] = (byte) pos;
		// Worked before the talon is written: with the talon "KZ" alone, pos is 31 here and
		// talonSize is 1.
		game.talonSize = (byte) (32 - pos);
		for (String name : talon.trim().isEmpty() ? new String[0] : talon.trim().split(" ")) game.deck[pos++] = card(name);
		game.scores = new byte[4];
		game.direction = 1;
		game.drawPenalty = 0;
		game.wishSuit = -1;
		game.cursorIndex = 0;
		game.activePlayer = 3;
		game.stateCode = MauMauGame.STATE_KARTE_MUSS;
		// pendingCard 33 means no card is waiting for the loop.
		game.pendingCard = 33;
		game.gameRunning = true;
		// MF resumes from the laid-out state instead of dealing anew.
		choose("MF");
		waitFor("human to move", GameDriver::humanToMove);
	}

	static boolean humanToMove() {
		return !game.menuMode && game.activePlayer == 3 && game.pendingCard == 33 && game.stateCode >= 3 && game.stateCode <= 7;
	}

	/** Der Mensch spielt seine Handkarte mit diesem Namen, ein Bube mit dem Wunsch Karo. */
	static void play(String name) {
		int index = 0;
		while ((game.deck[game.handStart[3] + index] & 0x1f) != card(name)) index++;
		game.cursorIndex = index;
		keys(1);
		// Firing a jack opens the wish menu with wishSuit 0, and the second fire accepts its first
		// entry.
		if (game.wishSuit == 0) keys(1);
	}

	/** Wartet, bis der Mensch wieder am Zug ist, und gibt den Zustand zurück. */
	static int nextHumanTurn() {
		// Die Taste setzte pendingCard schon; 33 heißt erst wieder, dass die Schleife die Karte nahm.
		waitFor("human to move again", GameDriver::humanToMove);
		return game.stateCode;
	}

	static String hand(int seat) {
		return game.handText((byte) seat);
	}
}
