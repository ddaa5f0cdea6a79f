/*
 * Plays the game end to end in the emulator. Each test starts on the main menu of the shared
 * GameDriver game with ruleFlags 3083. It then walks menus with action keys, lays out a table and
 * plays turns, or sets fields and calls canPlay directly. As the tests use them, ruleFlags bits
 * are 1 for seven, 2 for eight, 4 for ace, 8 for the jack's wish, 16 for jack on jack, 32 for
 * double, 64 for pair, 128 for nine, 256 for drawing and playing, 512 and 1024 for passing on a
 * seven, and 2048 for passing on an eight.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** Die Aufgaben des Spiels, durch Main im Emulator gestartet und über Tasten gespielt. */
public class GameTest {
	MauMauGame game;

	@Before
	public void setUp() {
		this.game = GameDriver.start();
		GameDriver.toMenu();
		// 3083 is 2048 + 1024 + 8 + 2 + 1. Tests that change the static rules rely on this reset.
		MauMauGame.ruleFlags = 3083;
	}

	@Test
	public void startLoadsImagesAndShowsMainMenu() {
		assertTrue(this.game.assetsLoaded);
		// Kartengröße aus cardface.png im Jar
		assertEquals(30, this.game.cardWidth);
		assertEquals(44, this.game.cardHeight);
		assertEquals("MN", GameDriver.page());
		// Five entries, numbered 0 to 4, with menuEnd one past the last.
		assertEquals(5, this.game.menuEnd);
	}

	@Test
	public void menuWrapsOpensPagesAndGoesBack() {
		while (this.game.selectedItem != 0) GameDriver.keys(8);
		// Up from entry 0 wraps to entry 4, and the next down wraps back to 0.
		GameDriver.keys(7);
		assertEquals(4, this.game.selectedItem);
		GameDriver.keys(8);
		assertEquals(0, this.game.selectedItem);
		GameDriver.choose("MO");
		assertEquals("OS", GameDriver.page());
		assertEquals(0, this.game.selectedItem);
		GameDriver.choose("OR");
		assertEquals("RZ", GameDriver.page());
		assertEquals(5, this.game.menuEnd);
		// Back returns to the parent page with the entry that opened the child page selected: OR
		// at 1 here, and MO at 2 on the main page.
		GameDriver.keys(4);
		assertEquals("OS", GameDriver.page());
		assertEquals(1, this.game.selectedItem);
		GameDriver.choose("##");
		assertEquals("MN", GameDriver.page());
		assertEquals(2, this.game.selectedItem);
	}

	@Test
	public void roundIsDealtPlayedAndScored() {
		// opponentOrder value 0 empties a seat. Config 0 seats one opponent, config 1 two and
		// config 2 three, and they are dealt 7, 6 and 5 cards.
		byte[][] opponents = { { 0, 0, 2 }, { 0, 1, 2 }, { 3, 1, 2 } };
		int[] cards = { 7, 6, 5 };
		for (int config = 0; config < 3; config++) {
			GameDriver.toMenu();
			for (int seat = 0; seat < 3; seat++) {
				this.game.opponentOrder[seat] = opponents[config][seat];
				this.game.seats[seat].mode = (byte) (opponents[config][seat] == 0 ? 0 : 2);
			}
			// Langsam genug austeilen, um danach im Aktionsmenü anzuhalten.
			this.game.delayShort = this.game.delayMedium = 10;
			this.game.speedFactors = new int[] { 100, 100, 100 };
			GameDriver.choose("MN");
			GameDriver.waitFor("dealing", () -> this.game.talonSize < 32);
			GameDriver.keys(3);
			GameDriver.parked();
			assertEquals(MauMauGame.STATE_AUFDECKEN, this.game.stateCode);
			// Der erste besetzte Platz teilt aus.
			assertEquals(2 - config, this.game.dealer);
			int players = 1;
			for (int seat = 0; seat < 3; seat++) {
				assertEquals(opponents[config][seat] == 0 ? 0 : cards[config], this.game.handCount[seat]);
				if (opponents[config][seat] != 0) players++;
			}
			assertEquals(cards[config], this.game.handCount[3]);
			// For config 1, three players take 6 cards each, leaving 32 - 18 = 14.
			assertEquals(32 - players * cards[config], this.game.talonSize);
			// start zeroes the delays again, and key 3 closes the action menu so play goes on.
			GameDriver.start();
			GameDriver.keys(3);
		}
		boolean passed = false;
		while (true) {
			GameDriver.waitFor("human turn or round end", () -> GameDriver.humanToMove() || this.game.stateCode == MauMauGame.STATE_NAECHSTE_RUNDE);
			if (this.game.stateCode == MauMauGame.STATE_NAECHSTE_RUNDE) break;
			// The human passes only once: up moves to the row above the hand and fire draws. The
			// drawn card is the talon's top, deck[handStart[4]].
			if (!passed && this.game.stateCode == MauMauGame.STATE_KARTE_MUSS) {
				// Aus der Zeile über der Hand passen: die oberste Talonkarte kommt auf die Hand.
				byte top = this.game.deck[this.game.handStart[4]];
				this.game.cursorIndex = 0;
				GameDriver.keys(7, 1);
				GameDriver.waitFor("drawn card", () -> GameDriver.hand(3).contains(this.cardName(top)));
				passed = true;
				continue;
			}
			int index = 0;
			while (!this.game.canPlay(this.game.deck[this.game.handStart[3] + index])) index++;
			byte card = this.game.deck[this.game.handStart[3] + index];
			GameDriver.play(this.cardName(card));
			GameDriver.waitFor("card on the discard pile", () -> this.onDiscardPile(card));
		}
		int winner = 0;
		while (this.game.seats[winner].mode == 0 || this.game.handCount[winner] != 0) winner++;
		// The winner scores 1, or 2 when the last card, deck[0] on top of the discard pile, is a
		// jack. Every other seat keeps 0.
		for (int seat = 0; seat < 4; seat++) assertEquals(seat != winner ? 0 : MauMauGame.isJack(this.game.deck[0]) ? 2 : 1, this.game.scores[seat]);
		this.assertWholeDeck();
		// Die Punktebox endet mit dem schwarzen Balken "Nächste Runde".
		Image screen = Image.createImage(this.game.screenWidth, this.game.screenHeight);
		this.game.paint(screen.getGraphics());
		int[] pixel = new int[1];
		// Samples the pixel at x 10, lineHeight + 2 above the bottom. Masking with 0xffffff drops
		// alpha before the check for black.
		screen.getRGB(pixel, 0, 1, 10, this.game.screenHeight - this.game.lineHeight - 2, 1, 1);
		assertEquals(0, pixel[0] & 0xffffff);
		int dealer = this.game.dealer;
		GameDriver.keys(1);
		GameDriver.waitFor("next round", () -> this.game.stateCode != MauMauGame.STATE_NAECHSTE_RUNDE);
		// The dealer moves on modulo 4, so 3 becomes 0.
		assertEquals((dealer + 1) % 4, this.game.dealer);
	}

	@Test
	public void canPlayFollowsSuitRankJackAndCounterRules() {
		final int muss = MauMauGame.STATE_KARTE_MUSS;
		assertTrue(this.canPlay(0, muss, "H9", "H7"));
		assertTrue(this.canPlay(0, muss, "H9", "P9"));
		assertFalse(this.canPlay(0, muss, "H9", "PZ"));
		// Ohne Wünschen ist ein Bube eine gewöhnliche Karte.
		assertFalse(this.canPlay(0, muss, "H9", "PB"));
		// Rule 8 makes a jack playable on any card.
		assertTrue(this.canPlay(8, muss, "H9", "PB"));
		// Auf einen Buben mit Wunsch Pik nur Pik, Bube auf Bube nur mit Regel 16.
		assertTrue(this.canPlay(8, muss, "HB>P", "P7"));
		assertFalse(this.canPlay(8, muss, "HB>P", "H7"));
		assertFalse(this.canPlay(8, muss, "HB>P", "PB"));
		assertTrue(this.canPlay(8 | 16, muss, "HB>P", "PB"));
		// In the counter states, only the same rank counters, and only while the rule bit is set.
		assertTrue(this.canPlay(2, MauMauGame.STATE_CHECK_VS_AUSSETZEN, "H8", "P8"));
		assertFalse(this.canPlay(2, MauMauGame.STATE_CHECK_VS_AUSSETZEN, "H8", "H9"));
		assertFalse(this.canPlay(0, MauMauGame.STATE_CHECK_VS_AUSSETZEN, "H8", "P8"));
		assertTrue(this.canPlay(1, MauMauGame.STATE_CHECK_VS_ZIEHEN, "H7", "P7"));
		assertFalse(this.canPlay(1, MauMauGame.STATE_CHECK_VS_ZIEHEN, "H7", "H8"));
		final int weiter = MauMauGame.STATE_CHECK_WEITERSPIELEN;
		// Rule 32 continues with the same rank. Rule 64 continues from a queen to the king of its
		// suit.
		assertTrue(this.canPlay(32, weiter, "HZ", "PZ"));
		assertFalse(this.canPlay(32, weiter, "HZ", "HD"));
		assertFalse(this.canPlay(0, weiter, "HZ", "PZ"));
		assertTrue(this.canPlay(64, weiter, "HD", "HK"));
		assertFalse(this.canPlay(64, weiter, "HD", "PK"));
		// Nach einer Sieben endet der Zug auch beim Doppellegen.
		assertFalse(this.canPlay(1 | 32, weiter, "H7", "P7"));
	}

	@Test
	public void sevenMakesNextDrawOrIsPassedOn() {
		// Seat 0 cannot play on the seven, draws the two cards KZ and KD, and its turn ends.
		GameDriver.table(1, "H9", new String[] { "P9 PD", null, null, "H7 HZ" }, "KZ KD KK KA");
		GameDriver.play("H7");
		assertEquals(MauMauGame.STATE_KARTE_MUSS, GameDriver.nextHumanTurn());
		assertEquals("P9 PD KZ KD", GameDriver.hand(0));
		// Sieben verlängern: Platz 0 legt nach, der Mensch zieht vier und darf mit Z&L auf Sieben legen.
		GameDriver.table(1 | 1024 | 512, "H9", new String[] { "P7 PD", null, null, "H7 CZ" }, "P9 KD KK KA");
		GameDriver.play("H7");
		assertEquals(MauMauGame.STATE_KARTE_MUSS, GameDriver.nextHumanTurn());
		assertEquals("CZ P9 KD KK KA", GameDriver.hand(3));
		assertEquals("PD", GameDriver.hand(0));
		assertEquals(0, this.game.drawPenalty);
	}

	@Test
	public void eightMakesNextSitOutOrIsPassedOn() {
		// Seat 0 sits out, so its hand stays unchanged.
		GameDriver.table(2, "H9", new String[] { "P9 PD", null, null, "H8 HZ" }, "KZ");
		GameDriver.play("H8");
		assertEquals(MauMauGame.STATE_KARTE_MUSS, GameDriver.nextHumanTurn());
		assertEquals("P9 PD", GameDriver.hand(0));
		// Acht verlängern: Platz 0 legt eine Acht dagegen, der Mensch setzt aus.
		GameDriver.table(2 | 2048, "H9", new String[] { "P8 PD PK", null, null, "H8 K8 PZ" }, "KZ");
		GameDriver.play("H8");
		assertEquals(MauMauGame.STATE_CHECK_VS_AUSSETZEN, GameDriver.nextHumanTurn());
		GameDriver.keys(7, 1);
		assertEquals(MauMauGame.STATE_KARTE_MUSS, GameDriver.nextHumanTurn());
		assertEquals("K8 PZ", GameDriver.hand(3));
		assertEquals("PK", GameDriver.hand(0));
	}

	@Test
	public void aceMakesTheSamePlayerPlayAgain() {
		// After the ace the human moves again at once, and seat 0 never plays.
		GameDriver.table(4, "H9", new String[] { "P9 PD", null, null, "HA HZ PZ" }, "KZ");
		GameDriver.play("HA");
		assertEquals(MauMauGame.STATE_KARTE_MUSS, GameDriver.nextHumanTurn());
		assertEquals("P9 PD", GameDriver.hand(0));
	}

	@Test
	public void jackWishesASuitAndScoresTwoAsLastCard() {
		// PB is first in hand, so cursor 0 fires it. Three downs choose the fourth wish entry,
		// stored as 3 << 5. Seat 0 then lays K9, which pushes the jack to deck[1].
		GameDriver.table(8, "H9", new String[] { "K9 CD", null, null, "PB H7 K7" }, "KZ");
		this.game.cursorIndex = 0;
		GameDriver.keys(1);
		assertEquals(0, this.game.wishSuit);
		// Im Wunschmenü Kreuz wählen
		GameDriver.keys(8, 8, 8, 1);
		assertEquals(MauMauGame.STATE_KARTE_MUSS, GameDriver.nextHumanTurn());
		assertEquals("CD", GameDriver.hand(0));
		assertEquals(GameDriver.card("PB") | 3 << 5, this.game.deck[1]);
		// Der Computer wünscht die Farbe seiner nächsten Karte.
		GameDriver.table(8, "HD", new String[] { "CB PD", null, null, "HZ H7" }, "KZ K8");
		GameDriver.play("HZ");
		GameDriver.waitFor("round end", () -> this.game.stateCode == MauMauGame.STATE_NAECHSTE_RUNDE);
		assertEquals(GameDriver.card("CB") | 2 << 5, this.game.deck[1]);
		assertEquals(1, this.game.scores[0]);
		// A jack as the last card scores 2.
		GameDriver.table(8, "H9", new String[] { "P9 PD", null, null, "PB" }, "KZ");
		GameDriver.play("PB");
		GameDriver.waitFor("round end", () -> this.game.stateCode == MauMauGame.STATE_NAECHSTE_RUNDE);
		assertEquals(2, this.game.scores[3]);
	}

	@Test
	public void doubleAndPairLetThePlayerGoOn() {
		// Rules 32 and 64 let the human go on after HZ, since PZ is in hand.
		GameDriver.table(32 | 64, "H9", new String[] { "P9 PD", null, null, "HZ PZ C7" }, "KZ");
		GameDriver.play("HZ");
		assertEquals(MauMauGame.STATE_CHECK_WEITERSPIELEN, GameDriver.nextHumanTurn());
		// Pärchen: Dame und König einer Farbe; danach legt Platz 0 und gewinnt.
		GameDriver.table(32 | 64, "K9", new String[] { "KZ", null, null, "KD KK C7" }, "PZ");
		GameDriver.play("KD");
		assertEquals(MauMauGame.STATE_CHECK_WEITERSPIELEN, GameDriver.nextHumanTurn());
		GameDriver.play("KK");
		GameDriver.waitFor("round end", () -> this.game.stateCode == MauMauGame.STATE_NAECHSTE_RUNDE);
		assertEquals("C7", GameDriver.hand(3));
		assertEquals(1, this.game.scores[0]);
	}

	@Test
	public void nineReversesDirection() {
		// Gegen den Uhrzeigersinn ist Platz 2 vor Platz 0 dran und gewinnt.
		GameDriver.table(128, "HZ", new String[] { "HD", null, "HK", "H9 CA" }, "KZ");
		GameDriver.play("H9");
		GameDriver.waitFor("round end", () -> this.game.stateCode == MauMauGame.STATE_NAECHSTE_RUNDE);
		assertEquals(1, this.game.scores[2]);
		assertEquals(0, this.game.scores[0]);
	}

	@Test
	public void drawAndPlayAfterPassing() {
		// With rule 256 the drawn HK joins the hand, and the state allows but does not force a
		// play.
		GameDriver.table(256, "H9", new String[] { "P9 PD", null, null, "C7 CZ" }, "HK KZ");
		GameDriver.keys(7, 1);
		assertEquals(MauMauGame.STATE_KARTE_KANN, GameDriver.nextHumanTurn());
		assertEquals("C7 CZ HK", GameDriver.hand(3));
	}

	@Test
	public void emptyTalonIsRefilledFromDiscardPile() {
		// The talon is empty, so drawing refills it from the discard pile.
		GameDriver.table(0, "H9", new String[] { "P9", null, null, "C7 CZ" }, "");
		GameDriver.keys(7, 1);
		GameDriver.waitFor("round end", () -> this.game.stateCode == MauMauGame.STATE_NAECHSTE_RUNDE);
		assertEquals(3, this.game.handCount[3]);
		// Seat 0 lays P9 on H9 and wins, so the pile holds two cards with H9 below.
		assertEquals(2, this.game.handStart[0]);
		assertEquals(GameDriver.card("H9"), this.game.deck[1]);
		// 32 - 2 pile cards - 3 human cards leaves 27, since seat 0's hand is empty.
		assertEquals(27, this.game.talonSize);
		this.assertWholeDeck();
	}

	@Test
	public void optionsAreToggledSavedAndLoadedAtNextStart() throws Exception {
		// A running game is marked first, to show that each option change below ends it.
		this.game.gameRunning = true;
		GameDriver.choose("MO");
		GameDriver.choose("OR");
		GameDriver.choose("RA");
		// RA toggles the ace rule, so 3083 becomes 3087.
		assertEquals(3083 | 4, MauMauGame.ruleFlags);
		assertFalse(this.game.gameRunning);
		GameDriver.keys(4);
		GameDriver.choose("OG");
		GameDriver.choose("GS");
		GameDriver.choose("GS");
		assertEquals(2, this.game.speedLevel);
		// The speed entries are marked like a radio group, with "+" on the chosen one only.
		assertEquals("--+", this.mark(this.game, "GL") + this.mark(this.game, "GN") + this.mark(this.game, "GS"));
		GameDriver.keys(4);
		this.game.gameRunning = true;
		GameDriver.choose("OS");
		GameDriver.choose("S1");
		// S1 removes the opponent at seat 1 and empties that seat.
		assertEquals(0, this.game.opponentOrder[1]);
		assertEquals(0, this.game.seats[1].mode);
		assertFalse(this.game.gameRunning);
		GameDriver.choose("S0");
		GameDriver.choose("S2");
		// Ohne Gegner kommen beim Verlassen alle drei zurück.
		GameDriver.choose("##");
		// With all three removed, leaving the page restores every opponent in the order 3, 1, 2.
		assertArrayEquals(new byte[] { 3, 1, 2, 4 }, this.game.opponentOrder);
		assertEquals(2, this.game.seats[1].mode);
		RecordStore store = RecordStore.openRecordStore("options", false);
		// (byte) 3087 keeps the low byte 15, and 3087 >> 8 is 12. The speed level and the first
		// three opponentOrder values follow.
		assertArrayEquals(new byte[] { 1, (byte) (3083 | 4), 3083 >> 8, 2, 3, 1, 2 }, store.getRecord(1));
		store.closeRecordStore();
		// Ein neuer Start liest die Optionen aus dem Record Store.
		MauMauGame.ruleFlags = 0;
		// The second game only reads the store. The keys below still go to the shared GameDriver
		// game, and restore ruleFlags 3083 and speed level 1 for later tests.
		MauMauGame next = new MauMauGame();
		Thread loop = new Thread(next);
		loop.setDaemon(true);
		loop.start();
		GameDriver.waitFor("second start", () -> next.ready);
		assertEquals(3083 | 4, MauMauGame.ruleFlags);
		assertEquals(2, next.speedLevel);
		// On the second game, RA carries a mark and only GS is marked among the speeds, as saved.
		assertEquals("+-+", this.mark(next, "RA") + this.mark(next, "GN") + this.mark(next, "GS"));
		GameDriver.choose("OR");
		GameDriver.choose("RA");
		GameDriver.keys(4);
		GameDriver.choose("OG");
		GameDriver.choose("GN");
		assertEquals(3083, MauMauGame.ruleFlags);
		assertEquals(1, this.game.speedLevel);
	}

	@Test
	public void helpPagesScrollStopAndGoBack() {
		GameDriver.choose("MH");
		GameDriver.choose("HR");
		assertEquals("#R", GameDriver.page());
		int end = this.game.menuEnd;
		assertTrue(end > 10);
		for (int i = 0; i < end + 2; i++) GameDriver.keys(8);
		// Down stops at menuEnd - 1 rather than wrapping.
		assertEquals(end - 1, this.game.selectedItem);
		for (int i = 0; i < end + 2; i++) GameDriver.keys(7);
		assertEquals(0, this.game.selectedItem);
		// Back and fire on a help page both return to HR with the opening entry selected: HR at 0,
		// HI at 1.
		GameDriver.keys(4);
		assertEquals("HR", GameDriver.page());
		assertEquals(0, this.game.selectedItem);
		GameDriver.choose("HI");
		assertEquals("#I", GameDriver.page());
		for (int i = 0; i <= this.game.menuEnd; i++) GameDriver.keys(8);
		assertEquals(this.game.menuEnd - 1, this.game.selectedItem);
		GameDriver.keys(1);
		assertEquals("HR", GameDriver.page());
		assertEquals(1, this.game.selectedItem);
	}

	@Test
	public void actionMenuSortsShowsWishAndLeavesAndResumes() {
		// wishingPlayer 0 with a heart jack on top lets the action menu show a wish.
		GameDriver.table(8, "HB", new String[] { "P9 PD", null, null, "KA H7 PZ C9 H9" }, "KZ");
		this.game.wishingPlayer = 0;
		GameDriver.keys(3);
		while (this.game.actionIndex != 0) GameDriver.keys(8);
		// Entry 0 sorts by suit and then rank.
		GameDriver.keys(1);
		assertEquals("C9 H7 H9 PZ KA", GameDriver.hand(3));
		// The action menu reopens at the last entry used, so one down reaches entry 1, which sorts
		// by rank and then suit.
		GameDriver.keys(3, 8, 1);
		assertEquals("H7 C9 H9 PZ KA", GameDriver.hand(3));
		GameDriver.keys(3, 8, 1);
		// Entry 2 shows the wish on top of the pile: wish 0 from seat 0.
		assertEquals("Ich wünsche Karo", this.game.statusText);
		assertEquals(0, this.game.statusSeat);
		// Entry 3 leaves for the menu, and MF resumes with the sorted hand kept.
		GameDriver.keys(3, 8, 1);
		GameDriver.waitFor("main menu", () -> this.game.menuMode);
		GameDriver.choose("MF");
		assertFalse(this.game.menuMode);
		assertTrue(GameDriver.humanToMove());
		assertEquals("H7 C9 H9 PZ KA", GameDriver.hand(3));
	}

	@Test
	public void starKeyShowsSeedRulesAndOpponents() {
		GameDriver.table(0, "H9", new String[] { "P9 PD", null, null, "H7" }, "KZ");
		this.game.keyPressed('*');
		// The text joins the seed, ruleFlags and the first three opponentOrder values, here 3, 1
		// and 2. It is shown for seat 3.
		assertEquals(this.game.seed + "/0/312", this.game.statusText);
		assertEquals(3, this.game.statusSeat);
	}

	/** Legt top, mit ">P" für den Wunsch Pik, auf den Ablagestapel und fragt canPlay. */
	private boolean canPlay(int rules, int state, String top, String card) {
		MauMauGame.ruleFlags = rules;
		this.game.stateCode = (byte) state;
		// The letter after ">" at index 3 is the wish. Without it the wish is 0.
		int wish = top.length() > 2 ? java.util.Arrays.asList(MauMauGame.suitLetters).indexOf(top.substring(3)) : 0;
		this.game.deck[0] = (byte) (GameDriver.card(top.substring(0, 2)) | wish << 5);
		return this.game.canPlay(GameDriver.card(card));
	}

	private String cardName(int card) {
		// For example, 19 is suit index 2 and rank index 3. The 0x1f mask first drops any wish
		// bits.
		return MauMauGame.suitLetters[(card & 0x1f) / 8] + MauMauGame.rankLetters[(card & 0x1f) % 8];
	}

	private String mark(MauMauGame game, String id) {
		for (int i = 0; i < game.menuItems.length; i += 3) if (game.menuItems[i].equals(id)) return game.menuItems[i + 2];
		return null;
	}

	private boolean onDiscardPile(byte card) {
		// The discard pile runs from deck[0] to handStart[0] - 1.
		for (int i = 0; i < this.game.handStart[0]; i++) if ((this.game.deck[i] & 0x1f) == (card & 0x1f)) return true;
		return false;
	}

	private void assertWholeDeck() {
		boolean[] seen = new boolean[32];
		// Every card 0 to 31 must turn up somewhere in deck, so none was lost while moving cards.
		for (byte card : this.game.deck) seen[card & 0x1f] = true;
		for (boolean s : seen) assertTrue(s);
	}
}
