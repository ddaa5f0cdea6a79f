/*
 * Runs a Mau-Mau card game for up to four seats with the MIDP lcdui and record store APIs: it
 * loads images and saved options, shows a menu, lays out the table, then loops through a state
 * machine that deals, turns up the first card, waits for each seat's choice and applies the
 * effects of sevens, eights, aces, nines and jacks. All 32 cards live in one byte array split into
 * the discard pile, four contiguous hands and the talon, with handStart and handCount marking the
 * borders, and every move shifts cards inside that array. The run loop and onAction share
 * stateCode, pendingCard, cursorIndex and wishSuit: startAction sets pendingCard to 33 while a
 * choice is open, onAction replaces it for the human with a card or with 32 for passing, and the
 * loop polls it. Repainting is incremental through dirtyFlags bits, which refresh consumes to
 * redraw only changed regions into the back buffer, while render adds bubbles, panels and menus on
 * top.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MauMauGame extends BaseCanvas
{
	// ------------------------------------------------------------------------
	// CONFIG VARIABLEN
	// ------------------------------------------------------------------------
	
	// Einst. Allgemein
	public boolean humanPlayer = true;	// Platz 3 wird vom Menschen gespielt

	// Einst. Farben
	public int backColor = 0x6699ff;
	/**
	 * highlightColor fills frames and bubble tails drawn with fade set, which marks the human's
	 * own bubble and the hand, wish and pass panels; white is used otherwise.
	 */
	public int highlightColor = 0x0000ff;
	public int tableColor = 0xaaccff;
	public int boardColor = 0x6699ff;
	public int panelColor = 0xaaccff;
	public int loadingColor = 0x6699ff;
	/**
	 * lineColor draws the diagonal corner pixels that round the frames in drawCardFrame, and
	 * dotColor fills the inner corner pixels of faded frames.
	 */
	public int lineColor = 0xc7daff;
	public int dotColor = 0xaaaaff;
	
	// Einst. für Geschwindigkeit
	public int delayShort = 50;
	/**
	 * Delays are in milliseconds. Sleeps in dealing, drawing and playing multiply them by
	 * speedFactors[speedLevel] / 100, announce by thinkDelays[speedLevel] / 100; delayDraw 500 at
	 * speedLevel 0 gives 1000 ms, at level 2 it gives 250 ms.
	 */
	public int delayDraw = 500;
	public int delayMedium = 150;
	public int delayLong = 1000;
	public int delayMessage = 2000;
	public int delayAnnounce = 750;
	public int delayNotice = 1000;
	public int delayTick = 100;
	public int delayPass = 1250;

	// 32 Karten 4 Farben 8 Werte
	public byte[] deck;
	// handStart[2] zeigt, wo der 3. Spieler seine Hand hat
	// handCount[2] zeigt, wie viele Karten der 3. Spieler noch hat
	public byte[] handStart, handCount;
	// Anzahl der Karten im Talon
	public byte talonSize;
	// Hauptmenü aktiv
	public boolean menuMode = true;
	// AktionsMenü
	public boolean actionMenuOpen = false;
	/**
	 * While the action menu is closed, this lets render draw the small collapsed tab at the lower
	 * right.
	 */
	public boolean showActionBar = true;
	// Rückkehr ins Hauptmenü angefordert
	public boolean menuRequested = false;
	/**
	 * Seed used for the current shuffle; newGame sets it and key 19 shows it together with
	 * ruleFlags and opponentOrder.
	 */
	public int seed;
	
	/**
	 * dealer is the seat that deals, activePlayer is -1 before the first round, and direction is 1
	 * for clockwise, -1 otherwise.
	 */
	public byte stateCode, dealer, activePlayer, drawPenalty, direction;
	/**
	 * Bit set of active rules in the order of the menu ids: 1 RZ, 2 R8, 4 RA, 8 RW, 16 RB, 32 RD,
	 * 64 RP, 128 RR, 256 RZL, 512 RW7, 1024 RV7, 2048 RV8. It is static so the static card tests
	 * can read it; the default 3075 + 8 = 3083 in loadOptions switches on 1, 2, 8, 1024 and 2048.
	 */
	public static int ruleFlags;
	/**
	 * pendingCard is 33 while the active seat still has to decide, 32 when it passes, draws or
	 * cannot counter, and otherwise the card to play, with a wished suit in bits 5 and 6 for a
	 * jack. wishSuit is -1 with no wish panel open, 0 to 3 a highlighted suit and 4 the back row;
	 * wishingPlayer remembers who laid the last jack so its wish can be repeated from the action
	 * menu.
	 */
	public byte pendingCard, wishSuit, wishingPlayer;
	/**
	 * Number of seats whose mode is not 0, counted by newGame; it decides the deal size and the
	 * width each opponent area gets.
	 */
	public byte playerCount;
	/**
	 * Points per seat, reset only when a new game is started from the main menu, so they add up
	 * over rounds.
	 */
	public byte[] scores = new byte[4];
	/**
	 * True from newGame until a rule or opponent change in handleMenuToggle; while false the
	 * continue entry is shown in brackets and does nothing.
	 */
	public boolean gameRunning = false;
	/**
	 * Index 0 to 2 into thinkDelays and speedFactors, chosen by the GL, GN and GS entries;
	 * loadOptions resets values outside that range to 1.
	 */
	public byte speedLevel;
	
	// Einst. für Geschwindigkeit
	public int[] thinkDelays = { 200, 100, 50 };
	/**
	 * Both tables hold percent factors, so level 0 doubles every scaled delay, level 1 keeps it
	 * and level 2 halves it.
	 */
	public int[] speedFactors = { 200, 100, 50 };
	
	/**
	 * Per seat an index into playerNames and avatarFiles, 0 meaning the seat is empty; only
	 * elements 0 to 2 are set from the menu and stored, element 3 keeps its default 4 for the
	 * human's name.
	 */
	public byte[] opponentOrder = new byte[4];
	/**
	 * Element 0 is null because index 0 stands for an empty seat; loadImages reads elements 3, 1
	 * and 2 for the avatars of seats 0, 1 and 2.
	 */
	public static final String[] avatarFiles = { null, "enemy_susie.png", "enemy_jens.png", "enemy_frank.png", };
	public static final String[] playerNames = { "(ohne)", "Susie", "Jens", "Frank", "Spieler" };
	
	/**
	 * Four seats; mode 0 means empty and is skipped by dealing, turn order and drawing, seat 3
	 * gets mode 1 when humanPlayer is set and other occupied seats get mode 2.
	 */
	public Seat[] seats;

	/**
	 * cardFace is a sheet of 8 rank columns by 4 suit rows and cardShade has the same rows with
	 * its own column width; cardCount is a strip of up to eight small card icons that drawCount
	 * crops.
	 */
	public Image splashImage, titleBanner, cardBack, cardFace, cardShade, cardCount, menuBackground;
	/**
	 * Avatar sheets for seats 0 to 2, each split by drawSeat into 3 columns and 2 rows of
	 * animation frames.
	 */
	public Image[] avatarImages = new Image[3];
	
	/**
	 * Set at the end of loadImages; layoutCards does nothing before that, since it measures the
	 * images.
	 */
	public boolean assetsLoaded = false;
	/**
	 * onAction ignores keys until run has finished loading, layout and table setup.
	 */
	public boolean ready = false;
	/**
	 * Pending repaint bits: 1, 2 and 4 for the opponent seats, 8 (1 << humanSeat) for the hand
	 * panel, 0x10 talon, 0x20 discard pile, 0x40 background, 0x40000000 the menu screen and
	 * 0x80000000 the overlays drawn by render; refresh clears each bit after drawing its part.
	 */
	public int dirtyFlags;
	/**
	 * Set to 3 in initTable and never changed, which makes 1 << humanSeat the hand-panel bit 8.
	 */
	public byte humanSeat;
	
	// ------------------------------------------------------------------------
	// MENÜ
	// ------------------------------------------------------------------------
	
	// Je drei Einträge: Kennung, Text, Ziel ("+"/"-" Schalter, "<" zurück, sonst Untermenü)
	public String menuItems[] = {
			"MN","Neues Spiel",null,
			"MF","Spiel Fortsetzen",null,
			"MO","Optionen","OS",
			"MH","Hilfe","HR",
			"##","Beenden","<",
			
			// Optionen
			"OS","Spieler","S0",
			"OR","Regeln","RZ",
			"OX","Extra Regeln","RW",
			"OG","Geschwindigkeit","GL",
			"##","Zurück","<",
			
			// Spieler
			"S0","Frank","-",
			"S1","Susie","-",
			"S2","Jens","-",
			"##","Zurück","<",
			
			"0A", playerNames[0],"-",
			"0B", playerNames[1],"-",
			"0C", playerNames[2],"-",
			"0D", playerNames[3],"-",
			"##","Zurück","<",
			
			"1A","(ohne)","-",
			"1B","Susie","-",
			"1C","Jens","-",
			"1D","Frank","-",
			"##","Zurück","<",
			
			"2A","(ohne)","-",
			"2B","Susie","-",
			"2C","Jens","-",
			"2D","Frank","-",
			"##","Zurück","<",
			
			// Geschwindigkeit
			"GL","Langsam","-",
			"GN","Normal","-",
			"GS","Schnell","-",
			"##","Zurück","<",
			
			// Regeln
			"RZ","Zwei ziehen (7)","-",
			"R8","Aussetzen (8)","-",
			"RA","Ass zieht nach","-",
			"RR","Richtungswechsel (9)","-",
			"##","Zurück","<",

			// Extra Regeln
			"RW","Wünschen (Bube)","-",
			"RB","Bube auf Bube","-",
			"RD","Doppellegen","-",
			"RP","Pärchen","-",
			"RZL","Ziehen und Legen","-",
			"RW7","Z&L auf Sieben","-",
			"RV7","Sieben verlängern","-",
			"RV8","Acht verlängern","-",
			"##","Zurück","<",
			
			// Hilfe
			"HR","Spielregeln","#R",
			"HI","Impressum","#I",
			"##","Zurück","<",
			
			"#R",
			"Grundregeln:\n\n" +
			"Die normale Spielrichtung ist der Uhrzeigersinn.\n\n" +
			"Zu Beginn des Spiels erhält jeder Spieler 5 (bei 2 Spielern 7, bei 3 Spielern 6) Karten, eine weitere Karte wird als erste Karte auf den Ablagehaufen gelegt; die übrigen Karten bilden den Talon. Die erste gelegte Karte zählt als vom Austeiler gespielt\n\n" +
			"Die Spieler legen der Reihe nach je eine Karte von der Hand auf den Ablagehaufen. Diese muß in Farbe (Kreuz, Pik, Herz, Karo) oder Wert (7, 8, 9, 10, Dame, König, Ass) mit der letzten ausgespielten Karte übereinstimmen, außer es ist ein Bube.\n\n" +
			"Ein Bube darf gespielt werden, egal was für eine Karte als oberste auf dem Ablagestapel liegt. Spielt ein Spieler einen Buben, so darf er sich die Farbe aussuchen, die der nächste Spieler bedienen muß.\n\n" +
			"Wenn ein Spieler nicht bedienen kann, so muß er eine Karte vom Talon aufnehmen; kann er immer noch nicht bedienen, so setzt er aus.\n\n" +
			"Ist der Talon leer, so wird er, mit Ausnahme der obersten Karte, neu gemischt und wieder als Talon gelegt.\n\n" +
			"Spielt ein Spieler eine 8, so muß der nächste Spieler aussetzen. Hat der nachfolgende Spieler jedoch auch eine 8, so muß er diese 8 ausspielen.\n\n" +
			"Spielt ein Spieler eine 7, so muß der nächste Spieler zwei Karten vom Talon aufnehmen. Spielt der nachfolgende Spieler jedoch auch eine 7 aus, muß er nicht zwei Karten ziehen, sondern der übernächste Spieler muß vier zusätzliche Karten ziehen; spielt dieser jedoch auch eine 7 aus, so muß der darauffolgende Spieler sechs Karten ziehen, usw.\n\n" +
			"Wenn ein Spieler nur noch eine Karte auf der Hand hat, muß er die anderen darauf hinweisen, indem er >Mau< ansagt. Ansonsten darf er seine letzte Karte nicht legen.\n\n" +
			"Der Spieler der >Schluß macht</>Mau-Mau< erhält 1 Gewinnpunkt. Wird als letzte Karte ein Bube gespielt, so erhält er 2 Gewinnpunkte." +
			
			"\n\nOptionen:\n\n" +
			"Bube auf Bube. Wahl zwischen der Option Bube auf Bube zulässig und der Regel >Bube auf Bube stinkt<.\n\n" +
			"Doppellegen. Der Spieler kann, wenn er über gleiche Karten verfügt, (z.B. 10 und 10, Dame und Dame) diese in einem Spielzug hintereinander legen.\n\n" + 
			"Ass zieht nach. Legt ein Spieler ein Ass, so muß er sofort noch einmal eine Karte ablegen. Hat er noch ein Ass, darf er auch dies legen, muß danach aber noch eine weitere Karte legen.\n\n" +
			"Pärchen. Dame und König einer Farbe müssen abgelegt werden.\n\n" + 
			"Richtungswechsel. Legt ein Spieler eine 9, so ändert sich die Spielrichtung.\n\n",
			"<",
			
			"#I",
			"Copyright © 2007:\n" +
			"Beispielfirma AG\n" +
			"www.beispielfirma.example\n\n" +
			"Besonderer Dank:\n" +
			"Max Mustermann, Erika Musterfrau\n\n" +
			"Copyright © der Kartenbilder:\n" +
			"- ASS Altenburger Spielkarten\n" +
			"Spielkartenfabrik Altenburg GmbH\n" +
			"A Carta Mundi Company\n\n" +
			"Verwendung der Kartenbilder mit freundlicher Genehmigung der Spielkartenfabrik Altenburg GmbH, © ASS Altenburger\n\n",
			"<"
	};
		
	/**
	 * Highlighted entry of the current menu; on a text page it is instead the number of lines the
	 * text is scrolled up.
	 */
	public int selectedItem;
	/**
	 * menuTop is the array index of the current menu's first triple. menuEnd is the number of
	 * entries up to and including the '##' back entry, e.g. 5 for the main menu, or on a text page
	 * the last scroll position.
	 */
	public int menuTop, menuEnd;
	/**
	 * Ids of the entries that opened each submenu; going back pops the last one and reopens its
	 * menu with that entry selected, and an empty stack makes back quit the application.
	 */
	public Vector menuStack;
	/**
	 * Position of the selected card in the human's hand; negative values stand for the pass slot
	 * above the first row, reached by moving up from row 0.
	 */
	public int cursorIndex;
	
	// ------------------------------------------------------------------------
	// AKTIONEN
	// ------------------------------------------------------------------------
	
	public String actionItems[] = {
			"11Sort. nach Farbe","21Sort. nach Wert","31Gewünscht ist?","41Zum Hauptmenü"
	};
	/**
	 * Index of the highlighted action item. layoutCards measures each label from its third
	 * character on, and onAction dispatches on the first character, 1 to 4.
	 */
	public int actionIndex;
	
	// ------------------------------------------------------------------------
	// STATUS
	// ------------------------------------------------------------------------
	public String statusText;
	/**
	 * Seat whose speech bubble shows statusText: the human's above the hand, another seat's above
	 * its avatar; a null text shows no bubble.
	 */
	public int statusSeat;
	
	// ------------------------------------------------------------------------
	// STATES
	// ------------------------------------------------------------------------
	
	public static final byte
		// 0 neue Runde beginnen
		STATE_NULL =					0,
		// 1 Karten austeilen
		STATE_AUSTEILEN =				1,
		// 2 erste Karte aufdecken
		STATE_AUFDECKEN =				2,
		// 3 der Spieler muss eine Karte legen oder ziehen
		STATE_KARTE_MUSS =				3,
		// 4 nach dem Ziehen darf eine Karte gelegt werden
		STATE_KARTE_KANN =				4,
		// 5 Prüfen, ob eine Acht dagegen gelegt wird
		STATE_CHECK_VS_AUSSETZEN =		5,
		// 6 Prüfen, ob eine Sieben dagegen gelegt wird
		STATE_CHECK_VS_ZIEHEN =			6,
		// 7 Prüfen, ob weitergelegt werden darf
		STATE_CHECK_WEITERSPIELEN =		7,
		// 8 gewählte Karte ausspielen
		STATE_SPIELE_KARTE =			8,
		// 9
		STATE_KANN_NICHT =				9,
		// 10 nächster Spieler
		STATE_NAECHSTER =				10,
		// 11 Strafkarten ziehen
		STATE_ZIEHEN =					11,
		
		STATE_AUSSETZEN =				12,
		
		STATE_TALONSWAP =				13,
		// 14 Gewinner ansagen
		STATE_ANNOUNCE =				14,
		// 15 Punktestand, nächste Runde
		STATE_NAECHSTE_RUNDE =			15,
		
		STATE_DEV =						16;
	
	// ------------------------------------------------------------------------
	// KARTEN
	// ------------------------------------------------------------------------
	
	// helfer
	public static final String numberWordsLower[] = {
			"zwei","vier","sechs","acht","zehn","zwölf"
	}, numberWordsCap[] = {
			"Zwei","Vier","Sechs","Acht","Zehn","Zwölf"
	};
	
	/**
	 * A card is a byte whose low five bits are its index 0 to 31: index / 8 picks the suit row and
	 * index % 8 the rank, 0 for seven up to 7 for ace. For a jack, bits 5 and 6 carry the wished
	 * suit, which keeps the byte at most 127; every helper masks with 0x1f first.
	 */
	public static final String
		suitLetters[] = {
			"C","H","P","K"
		},
		rankLetters[] = {
			"7","8","9","Z","B","D","K","A"
		};
	
	/**
	 * suitNames is also indexed by a wished suit, deck[0] >> 5, and by wishSuit in the wish panel.
	 */
	public static final String suitNames[] = {
		"Karo","Herz","Pik","Kreuz"
	},
	
	rankNames[] = {
		"Sieben","Acht","Neun","Zehn","Bube","Dame","König","Ass"
	};
	
	// ------------------------------------------------------------------------
	// LAYOUT
	// ------------------------------------------------------------------------
	
	// Kartengroesse, Breite
	public int cardWidth;
	// Höhe
	public int cardHeight;
	// Abstand der Handkarten
	public int cardStep;
	// Schatten
	public int shadeOffset;
	/**
	 * Width of one column of the shade sheet; cardStep = shadeOffset + shadeWidth - 1 is the
	 * distance between neighbouring hand cards, so each card is covered from cardStep on by the
	 * next one.
	 */
	public int shadeWidth;
	// Anzeige der Kartenanzahl
	public int countStep, countOffset, countImageWidth, countImageHeight;
	// Positionen der Gegner
	public int seatOffset;
	/**
	 * Left edge, top and width of each opponent area; newGame places only occupied seats side by
	 * side, and layoutCards sets the top to 7 on screens under 160 pixels high, else 5.
	 */
	public int[] seatX = new int[3];
	public int[] seatY = new int[3];
	public int[] seatWidth = new int[3];
	// Höhe des Gegnerbereichs
	public int halfHeight;
	// Position des Talons
	public int talonX, talonY;
	// Rand
	public int margin;
	// Oberkante des Handpanels
	public int panelBottom;
	/**
	 * Hand panel width, leaving 3 pixels on each side.
	 */
	public int panelWidth;
	/**
	 * Panel height without scrolling: innerPad plus one rowStep, so only the upper part of the
	 * first row shows until handScroll raises the panel.
	 */
	public int panelHeight;
	// Erste Karte innerhalb des Panels
	public int innerPad;
	/**
	 * rowStep = cardHeight / 2 - rowInset, so each further row of hand cards covers the lower part
	 * of the row above it.
	 */
	public int rowInset;
	// Anzahl der Karten in einer Reihe
	public int cardsPerRow;
	// Abstände der Reihen voneinander
	public int rowStep;
	// Koordinaten des Ablagestapels
	public int bufX, bufY, bufWidth, bufHeight, bufPadX, bufPadY;
	// Breite des Aktionsmenüs
	public int actionMenuWidth;
	// Scrollen der Handkarten
	public int handScroll, prevHandScroll;
	
	// Puffer für den Ablagestapel
	public Image discardBuffer;
	/**
	 * Graphics of discardBuffer; played cards are painted into this offscreen image, which
	 * drawDiscardPile copies onto the table.
	 */
	public Graphics discardGraphics;
	
	// Prüfwerte gegen KeyTable
	public static int keyCheck0 = 56998;
	/**
	 * Every guarded method compares one of these values with the matching KeyTable.entries element
	 * and on a mismatch returns at once, with false, 0 or null where it must return a value.
	 */
	public static int keyCheck1 = 17326;
	public static int keyCheck2 = 8072;
	public static int keyCheck3 = 54781;
	public static int keyCheck4 = 55161;
	public static int keyCheck5 = 65445;
	public static int keyCheck6 = 63552;
	public static int keyCheck7 = 58430;
	
	// Funktion zum setzen, was der Spieler gerade sagt.
	private void announce(int seat, String text, int delay) {
		// Shows text in a bubble at seat, repaints and waits delay * thinkDelays[speedLevel] / 100
		// ms, e.g. delayMessage 2000 at the slow level gives 4000 ms. The loop calls it with null
		// after spoken lines to clear the bubble.
		if(keyCheck3 != KeyTable.entries[3]) return;
		
		// A null text is skipped entirely, bubble and pause, while the active seat or the seat
		// after it is the human's.
		if( text == null && (this.activePlayer == this.humanSeat || this.nextOccupiedSeat(this.activePlayer) == this.humanSeat) ) return;
		
		this.statusText = text;
		this.statusSeat = seat;
		// The overlay bit lets render redraw the bubble; refresh(0) repaints and flushes before
		// the pause, so the text is on screen while the thread sleeps.
		this.dirtyFlags |= 0x80000000;
		this.refresh( 0 );
		
		BaseCanvas.sleep(delay * this.thinkDelays[this.speedLevel] / 100);
	}
	
	
	// Animationsbild eines Gegners setzen
	private void setSeatStatus(int seat, int status) {
		// Selects animation frame 0 to 5 of a seat's avatar and ignores other seats or frames. The
		// loop uses 1 for cannot play, 2 for jack, ace or Mau, 3 for seven or eight, 4 for own
		// turn and 5 for drawing or sitting out.
		if(keyCheck6 != KeyTable.entries[6]) return;
		if( seat < 0 || seat >= 4 ) return;
		if( status < 0 || status >= 6 ) return;
		this.seats[seat].frame = status;
		// frameTime records when the frame was set; run resets inactive opponents to frame 0 after
		// 5000 ms.
		this.seats[seat].frameTime = BaseCanvas.elapsedMillis();
		// Marks the seat's repaint bit; for seat 3 this is bit 8, the hand panel, as there is no
		// avatar for it.
		this.dirtyFlags |= 1 << seat;
	}
	
	// Funktion um festzustellen ob man zwei Karten ziehen muss
	private static boolean isDrawTwo( int card ) {
		// True only for a seven (rank 0) while rule bit 1 is set; with the rule off a seven counts
		// as a plain card wherever these tests are used.
		if(keyCheck4 == KeyTable.entries[4]) {
		if((MauMauGame.ruleFlags & 1) != 0) {
			if((card & 0x1f)%8 == 0) {
				return true;
		}
	}}
		return false;
	}
	
	// Aussetzen
	private static boolean isSkip( int card ) {
		// An eight (rank 1) skips the next seat only under rule bit 2.
		if(keyCheck0 == KeyTable.entries[0]) {
		if((MauMauGame.ruleFlags & 2) != 0) {
			if((card & 0x1f)%8 == 1) {
				return true;
			}
		}}
		return false;
	}
	
	// Bube mit Wunsch
	public static final boolean isJack( int card ) {
		// A jack (rank 4) is wild and carries a wish only under rule bit 8; without it canPlay
		// treats jacks as plain cards and a finishing jack scores 1.
		if(keyCheck2 == KeyTable.entries[2]) {
		if((MauMauGame.ruleFlags & 8) != 0) {
			if((card & 0x1f)%8 == 4) {
				return true;
			}
	}}
		return false;
	}
	
	// HELFER Ass
	private static boolean isAce( int card ) {
		// An ace (rank 7) forces its player to lay again only under rule bit 4.
		if(keyCheck0 == KeyTable.entries[0]) {
		if((MauMauGame.ruleFlags & 4) != 0) {
			if((card & 0x1f)%8 == 7) {
				return true;
			}
	}}
		return false;
	}
	
	// Richtungswechsel
	private static boolean isReverse( int card ) {
		// A nine (rank 2) reverses the direction only under rule bit 128.
		if(keyCheck2 == KeyTable.entries[2]) {
		if((MauMauGame.ruleFlags & 128) != 0) {
			if((card & 0x1f)%8 == 2) {
				return true;
			}
	}}
		return false;
	}
	
	// Wandle den Index in die Kartenzeichenfolge um
	private static String cardName( int index ) {
		if(keyCheck5 == KeyTable.entries[5]) {
		// Example: index 12 gives suitLetters[1] followed by rankLetters[4]; a wish in bits 5 and
		// 6 is masked off first.
		return(MauMauGame.suitLetters[(index & 0x1f)/8] + MauMauGame.rankLetters[(index & 0x1f)%8]);
	}	 return null;}
	
	private static String cardLongName( int index ) {
		if(keyCheck5 == KeyTable.entries[5]) {
		// Same indexing with full names joined by a space, e.g. 12 gives suitNames[1] and
		// rankNames[4].
		return(MauMauGame.suitNames[(index & 0x1f)/8] + " " + MauMauGame.rankNames[(index & 0x1f)%8]);
	}	 return null;}
	
	private static int rankOf( int index ) {
		if(keyCheck7 == KeyTable.entries[7]) {
		return (index & 0x1f)%8;
	}	 return 0;}
	
	// Gib die Farbe zurück
	public static int suitOf( int index ) {
		if(keyCheck0 == KeyTable.entries[0]) {
		// Suit 0 to 3 of the card itself; a wished suit is read separately as card >> 5.
		return (index & 0x1f)/8;
	}	 return 0;}
	
	// Gebe den Handtext zurück
	public final String handText( byte seat ) {
		if(keyCheck1 == KeyTable.entries[1]) {
		String handText = "";
		// Joins the card codes of the seat's hand with single spaces in array order.
		for( int idx = 0; idx < this.handCount[seat]; idx++ ) {
			handText += (idx == 0 ? "" : " ") + cardName(this.deck[this.handStart[seat] + idx]);
		}
		return handText;
	}	 return null;}
	
	// Hier wird der Stapel zurückgegeben
	private String deckText() {
		if(keyCheck5 != KeyTable.entries[5]) return null;
		// Lists all 32 slots as card codes, with '|' before each slot where a hand or the talon
		// starts and commas only between neighbours of the same part; an empty hand adds a second
		// '|' at the same slot.
		String deckText = "";
		for( int card = 0; card < 32; card++ ) {
			for( int idx = 0; idx < 5; idx++ ) {
				if( card == this.handStart[idx] ) deckText += "|";
			}
			deckText += cardName( this.deck[card] );
			int otherHand = 0;
			for( ; otherHand < 5; otherHand++ ) {
				if( card + 1 == this.handStart[otherHand] ) break;
			}
			if( card != 31 && otherHand == 5 ) deckText += ",";
		}
		return deckText;
	}
	
	private static String countWord(int count) {
		if(keyCheck5 == KeyTable.entries[5]) {
		// Picks the word by (count - 1) / 2, so 2, 4 and 6 give the first three words; above 12
		// the digits are used.
		if( count <= 12 ) return MauMauGame.numberWordsLower[(count - 1)/2];
		return "" + count;
	}	 return null;}
	
	private static String countWordCap(int count) {
		if(keyCheck2 == KeyTable.entries[2]) {
		// Capitalised form, used at the start of the draw-two call.
		if( count <= 12 ) return MauMauGame.numberWordsCap[(count - 1)/2];
		return "" + count;
	}	 return null;}
	
	// ------------------------------------------------------------------------
	// HELFER
	// ------------------------------------------------------------------------
	
	// Berechnung des Layouts aus Bild- und Bildschirmgrößen
	private void layoutCards() {
		if(keyCheck3 != KeyTable.entries[3]) return;
		// Needs the images for sizes, so it does nothing before loadImages.
		if( !this.assetsLoaded ) return;
		// Breite und Höhe der Karten
		this.cardWidth = this.cardFace.getWidth() / 8;
		this.cardHeight = this.cardFace.getHeight() / 4;
		
		this.shadeOffset = 7;
		this.shadeWidth = this.cardShade.getWidth() / 8;
		// Example: with a 14-pixel shade column, cardStep is 7 + 14 - 1 = 20 pixels between hand
		// cards.
		this.cardStep = this.shadeOffset + this.shadeWidth - 1;
		
		this.countImageWidth = this.cardCount.getWidth();
		this.countImageHeight = this.cardCount.getHeight();
		
		// A 65-pixel count strip uses 7 pixels per icon, any other width 4; countOffset is what
		// remains beyond eight icons, 65 - 56 = 9, and drawCount adds it to every visible width.
		this.countStep = this.countImageWidth == 65 ? 7 : 4;
		this.countOffset = this.countImageWidth - this.countStep * 8;
		
		this.halfHeight = this.screenHeight/2;
		if( this.screenHeight < 160 ) this.seatY[2] = this.seatY[1] = this.seatY[0] = 7;
		else this.seatY[2] = this.seatY[1] = this.seatY[0] = 5;
		
		this.panelWidth = this.screenWidth - 6;
		
		this.innerPad = 7;
		this.rowInset = 4;
		this.rowStep = this.cardHeight/2 - this.rowInset;
		this.panelHeight = this.innerPad + this.rowStep;
		this.margin = 3;
		// The panel's top edge when the hand needs no scrolling; handScroll later moves it up.
		this.panelBottom = this.screenHeight - this.panelHeight;
		// Cards fitting in one row: the first takes a full cardWidth, each further one cardStep;
		// e.g. a 170-pixel panel with 40-pixel cards and a step of 20 gives 1 + (170 - 14 - 40) /
		// 20 = 6.
		this.cardsPerRow = 1 + (this.panelWidth - 2*this.innerPad - this.cardWidth)/this.cardStep;
		
		// The discard buffer is a card plus 10 pixels left and right and 5 above and below, the
		// room drawSeatCard uses for its offsets.
		this.bufPadX = 10;
		this.bufPadY = 5;
		this.bufWidth = this.cardWidth + 2*this.bufPadX;
		this.bufHeight = this.cardHeight + 2*this.bufPadY;
		this.bufX = this.screenWidth/3 - this.bufWidth/2;
		// Centres the discard buffer vertically between the bottom of the seat areas and half a
		// row above the hand panel.
		this.bufY = this.seatY[0] + this.halfHeight + (this.panelBottom - this.rowStep/2 - this.seatY[0] - this.halfHeight - this.bufHeight)/2;
		
		this.discardBuffer = Image.createImage( this.bufWidth, this.bufHeight );
		this.discardGraphics = this.discardBuffer.getGraphics();
		
		if( this.screenHeight < 160 ) {
			// Applied after the buffer is created, so it only moves the pile's position.
			this.bufY += 10;
		}
		
		// The talon sits about two thirds across, vertically centred on the discard buffer.
		this.talonX = this.screenWidth/3*2 - this.cardWidth/3;
		this.talonY = this.bufY + (this.bufHeight/2 - this.cardHeight/2);
		
		this.actionMenuWidth = 0;
		for( int idx = 0; idx < this.actionItems.length; idx++ ) {
			// The action menu is as wide as its widest label without the two-character prefix,
			// plus 14 pixels.
			this.actionMenuWidth = Math.max( this.actionMenuWidth, 14 + this.measureSubstringWidth(actionItems[idx], 2, actionItems[idx].length() - 1) );
	}}
	
	// Spieleinstellungen laden
	private void loadOptions() {
		if(keyCheck4 == KeyTable.entries[4]) {
		// Record 0 of the options store holds seven bytes: a marker 1, ruleFlags low and high
		// byte, speedLevel and opponentOrder of seats 0 to 2.
		byte[] options = new byte[7];
		this.ruleFlags = 3075 + 8;
		this.speedLevel = 1;
		this.opponentOrder[0] = 0 + 3;
		this.opponentOrder[1] = 0 + 1;
		this.opponentOrder[2] = 0 + 2;
		this.opponentOrder[3] = 0 + 4;
		
		RecordStore rs = openStore( "options" );
		readRecord( rs, 0, options );
		closeStore( rs );
		
		// Only a record written by saveOptions starts with 1; anything else keeps the defaults set
		// above.
		if( options[0] != 1 ) return;
		
		// Rebuilds the flags from two bytes, masking each with 0xff so a byte above 127 is not
		// sign-extended.
		this.ruleFlags = (options[1] & 0xff) | ((options[2] & 0xff) << 8);
		this.speedLevel = options[3];
		this.opponentOrder[0] = options[4];
		this.opponentOrder[1] = options[5];
		this.opponentOrder[2] = options[6];
		
		// Ungültige Werte auf Standard setzen
		if( this.speedLevel < 0 || this.speedLevel > 2 ) this.speedLevel = 1;
		// Out-of-range entries fall back to their seat's default rather than 0, so a bad value
		// does not empty the seat.
		if( this.opponentOrder[0] < 0 || this.opponentOrder[0] > 3 ) this.opponentOrder[0] = 3;
		if( this.opponentOrder[1] < 0 || this.opponentOrder[1] > 3 ) this.opponentOrder[1] = 1;
		if( this.opponentOrder[2] < 0 || this.opponentOrder[2] > 3 ) this.opponentOrder[2] = 2;
	}}

	// Hier werden Spieleinstellungen gespeichert
	private void saveOptions() {
		if(keyCheck7 == KeyTable.entries[7]) {
		// Writes the same seven-byte layout loadOptions reads, always with the marker 1.
		byte[] options = new byte[7];
		
		options[0] = 1;
		
		options[1] = (byte)(this.ruleFlags & 0xff);
		// The cast keeps bits 8 to 15; the highest rule bit in use is 2048.
		options[2] = (byte)(this.ruleFlags >> 8);
		options[3] = this.speedLevel;
		options[4] = this.opponentOrder[0];
		options[5] = this.opponentOrder[1];
		options[6] = this.opponentOrder[2];
		
		RecordStore rs = openStore( "options" );
		writeRecord( rs, 0, options );
		closeStore( rs );
	}}

	// Index eines Menüeintrags anhand der Kennung
	private int menuIndexOf( String item ) {
		// Compares only every third entry, the ids, and returns the array index of the matching
		// triple or -1.
		if(keyCheck4 == KeyTable.entries[4]) {
		for( int idx = 0; idx < this.menuItems.length; idx += 3 ) {
			if( this.menuItems[idx].equals(item) ) return idx;
		} return -1;
	}	 return 0;}
	
	private void rebuildMenu() {
		if(keyCheck0 == KeyTable.entries[0]) {
		String[] letters = { "A","B","C","D" };
		String[] speedLetters = { "L","N","S" };
		
		// Counts the current menu's entries from menuTop to its first '#' id; with menuTop 0 the
		// '##' at index 12 gives (12 - 0) / 3 + 1 = 5.
		for( this.menuEnd = this.menuTop; this.menuEnd < this.menuItems.length; this.menuEnd += 3 ) {
			if( this.menuItems[this.menuEnd].startsWith("#") ) {
				this.menuEnd = (this.menuEnd - this.menuTop)/3 + 1;
				break;
			}
		}
		
		// An empty stack marks the main menu as the top level.
		this.menuStack = new Vector();
		
		// Turns the stored options into check marks by setting the third field to '+'; disabled
		// entries keep the '-' from the table.
		if( this.opponentOrder[0] != 0 ) this.menuItems[this.menuIndexOf("S0") + 2] = "+";
		if( this.opponentOrder[1] != 0 ) this.menuItems[this.menuIndexOf("S1") + 2] = "+";
		if( this.opponentOrder[2] != 0 ) this.menuItems[this.menuIndexOf("S2") + 2] = "+";
		if( (this.ruleFlags & 1) != 0 ) this.menuItems[this.menuIndexOf("RZ") + 2] = "+";
		if( (this.ruleFlags & 2) != 0 ) this.menuItems[this.menuIndexOf("R8") + 2] = "+";
		if( (this.ruleFlags & 4) != 0 ) this.menuItems[this.menuIndexOf("RA") + 2] = "+";
		if( (this.ruleFlags & 8) != 0 ) this.menuItems[this.menuIndexOf("RW") + 2] = "+";
		if( (this.ruleFlags & 16) != 0 ) this.menuItems[this.menuIndexOf("RB") + 2] = "+";
		if( (this.ruleFlags & 32) != 0 ) this.menuItems[this.menuIndexOf("RD") + 2] = "+";
		if( (this.ruleFlags & 64) != 0 ) this.menuItems[this.menuIndexOf("RP") + 2] = "+";
		if( (this.ruleFlags & 128) != 0 ) this.menuItems[this.menuIndexOf("RR") + 2] = "+";
		if( (this.ruleFlags & 256) != 0 ) this.menuItems[this.menuIndexOf("RZL") + 2] = "+";
		if( (this.ruleFlags & 512) != 0 ) this.menuItems[this.menuIndexOf("RW7") + 2] = "+";
		if( (this.ruleFlags & 1024) != 0 ) this.menuItems[this.menuIndexOf("RV7") + 2] = "+";
		if( (this.ruleFlags & 2048) != 0 ) this.menuItems[this.menuIndexOf("RV8") + 2] = "+";
		// One speed entry gets the mark, e.g. speedLevel 1 marks GN.
		this.menuItems[this.menuIndexOf("G" + speedLetters[this.speedLevel]) + 2] = "+";
	}}

	// Abgerundeter Rahmen, unten offen oder geschlossen
	private void drawCardFrame( Graphics g, int x, int y, int width, int height, boolean lower, boolean fade ) {
		// Draws a white or highlight-filled panel with rounded corners; with lower false no bottom
		// border or bottom corners are drawn, so the panel can run on past its given height, as
		// the hand panel runs to the screen edge.
		if(keyCheck1 != KeyTable.entries[1]) return;
		
		if( !lower ) height += 2;
		
		if( fade ) g.setColor( this.highlightColor );
		else g.setColor( 0xffffff );
		g.fillRect( x + 1, y + 1, width - 2, height - (lower ? 2 : 3) );
		g.setColor( 0xffffff );
		g.fillRect( x, y + 2, 1, height - 4 );
		g.fillRect( x + width - 1, y + 2, 1, height - 4 );
		g.fillRect( x + 2, y, width - 4, 1 );

		if( lower ) g.fillRect( x + 2, y + height - 1, width - 4, 1 );
		
		g.setColor( this.lineColor );
		g.drawLine( x, y + 1, x + 1, y );
		g.drawLine( x + width - 2, y, x + width - 1, y + 1 );

		if( lower ) {
			g.drawLine( x, y + height - 2, x + 1, y + height - 1 );
			g.drawLine( x + width - 2, y + height - 1, x + width - 1, y + height - 2 );
		}

		if( fade ) {
			g.setColor( this.dotColor );
			g.fillRect( x + 1, y + 1, 1, 1 );
			g.fillRect( x + width - 2, y + 1, 1, 1 );
			if( lower ) {
				g.fillRect( x + 1, y + height - 2, 1, 1 );
				g.fillRect( x + width - 2, y + height - 2, 1, 1 );
	}}	}
	
	// Dreieckige Spitze einer Sprechblase
	private void drawBubbleTail( Graphics g, int x, int y, boolean top, boolean fade ) {
		// Draws a four-row triangle below (top true) or above a bubble, one pixel wider on each
		// side per row toward the bubble; with fade, a highlight copy one row inside leaves a
		// white outline.
		if(keyCheck3 != KeyTable.entries[3]) return;
		if( top ) {
			g.setColor( 0xffffff );
			for( int idx = 0; idx < 4; idx++ ) {
				g.fillRect( x - idx, y + 4 - idx, 2*idx + 1, 1  );
			}
			if( fade ) {
				g.setColor( this.highlightColor );
				for( int idx = 0; idx < 4; idx++ ) {
					g.fillRect( x - idx, y + 3 - idx, 2*idx + 1, 1 );
		}	}	}
		else {
			g.setColor( 0xffffff );
			for( int idx = 0; idx < 4; idx++ ) {
				g.fillRect( x - idx, y + idx - 4, 2*idx + 1, 1  );
			}
			if( fade ) {
				g.setColor( this.highlightColor );
				for( int idx = 0; idx < 4; idx++ ) {
					g.fillRect( x - idx, y + idx - 3, 2*idx + 1, 1 );
		}	}	}
	}
	
	private void drawCard( Graphics g, int x, int y, int width, int height, boolean visible, boolean shaded, byte index ) {
		if(keyCheck1 != KeyTable.entries[1]) return;
		
		// Example: card index 19 is suit 2, rank 3, so the face sheet is drawn at x - 3 *
		// cardWidth, y - 2 * cardHeight and the clip shows just that cell. The clip stays set
		// after return.
		int suitValue = ( index & 0x1f )/8;
		int rankValue = ( index & 0x1f )%8;
		g.setClip( x, y, width, height );
		if( visible ) {
			// Karte Platzieren
			g.drawImage( this.cardFace, x - rankValue*this.cardWidth, y - suitValue*this.cardHeight, 0 );
			
			// Unshaded the card stays fully visible; shaded, the part right of shadeOffset
			// gets the shade of a card lying under the next one.
			if( !shaded ) return;
			
			g.setClip( x + this.shadeOffset, y, width - this.shadeOffset, height );
			g.drawImage( this.cardShade, x + this.shadeOffset - rankValue*this.shadeWidth, y - suitValue*this.cardHeight, 0 );
		}
		else {
			// Face down only the back image is drawn, so index is not used.
			g.drawImage( this.cardBack, x, y, 0 );
	}	}
	
	
	private void drawCount( Graphics g, int value, int x, int y, int maxY, boolean strike ) {
		// Shows value as a row of icons cropped from the count strip, width value * countStep +
		// countOffset; with a 65-pixel strip 3 cards show 3 * 7 + 9 = 30 pixels, and 8 or more
		// show the full strip.
		if(keyCheck4 != KeyTable.entries[4]) return;
		int width, height;
		// Breite des sichtbaren Ausschnitts
		if( value <= 0 ) { width = 0; if( !strike ) return; }
		else if( value >= 8 ) { width = this.countImageWidth; strike = false; }
		else { width = value*this.countStep + this.countOffset; }
		// The height is cut at maxY so stacked strips stay inside the seat area.
		height = this.countImageHeight;
		if( y + height > maxY ) height = maxY - y;
		if( width > 0 ) {
			g.setClip( x, y, width, height );
			// Draws the strip shifted left so that its right end is the part inside the clip.
			g.drawImage( this.cardCount, x - this.countImageWidth + width, y, 0 );
		}
		g.setClip( 0, 0, this.screenWidth, this.screenHeight );
		// With strike, the rest of the strip's area is filled with the background colour.
		if( strike ) {
			g.setColor( this.backColor );
			g.fillRect( x + width, y, this.countImageWidth - width, height );
	}	}
	
	private void drawTalon( Graphics g ) {
		// Clears the talon area, including 6 pixels above it, then stacks one card back per talon
		// card up to six, each 2 pixels right and 1 up, so the pile's height shows how full it is
		// and an empty talon shows nothing.
		if(keyCheck1 != KeyTable.entries[1]) return;
		g.setColor( this.backColor );
		g.fillRect( this.talonX, this.talonY - 6, this.cardWidth + 12, this.cardHeight + 6 );
		for( int idx = 0; idx < this.talonSize && idx < 6; idx++ ) {
			this.drawCard( g, this.talonX + idx*2, this.talonY - idx, this.cardWidth, this.cardHeight, false, false, (byte)0 );
		}
		g.setClip( 0, 0, this.screenWidth, this.screenHeight );
	}
	
	// Den Puffer des Ablagestapels leeren
	private void clearDiscardPile() {
		// Fills the whole offscreen pile with the background colour; newGame and giveBackCard call
		// it before the pile is rebuilt from its top card.
		if(keyCheck3 != KeyTable.entries[3]) return;
		this.discardGraphics.setClip( 0, 0, this.bufWidth, this.bufHeight );
		this.discardGraphics.setColor( this.backColor );
		this.discardGraphics.fillRect( 0, 0, this.bufWidth, this.bufHeight );
	}
	
	// Gespielte Karte in den Puffer des Ablagestapels zeichnen
	private void drawSeatCard(int index, byte card) {
		if(keyCheck5 != KeyTable.entries[5]) return;
		int xPos, yPos;
		if( index == 0 ) {
			// Seats 0 to 3 throw into their own random area within the padding; other values,
			// such as -1 for a turned-up card, centre the card.
			xPos = BaseCanvas.randomInt( this.bufPadX );
			yPos = BaseCanvas.randomInt( 2*this.bufPadY );
		}
		else if( index == 1 ) {
			// Seat 0 gets an x offset from randomInt(bufPadX), seat 2 the same plus bufPadX, seat
			// 1 a y offset from randomInt(bufPadY) and seat 3 that plus bufPadY, so each seat's
			// cards gather on a different side of the pile.
			xPos = BaseCanvas.randomInt( 2*this.bufPadX );
			yPos = BaseCanvas.randomInt( this.bufPadY );
		}
		else if( index == 2 ) {
			xPos = this.bufPadX + BaseCanvas.randomInt( this.bufPadX );
			yPos = BaseCanvas.randomInt( 2*this.bufPadY );
		}
		else if( index == 3 ) {
			xPos = BaseCanvas.randomInt( this.bufPadX );
			yPos = this.bufPadY + BaseCanvas.randomInt( this.bufPadY );
		}
		else {
			xPos = this.bufPadX;
			yPos = this.bufPadY;
		}
		// Cards are painted over earlier ones and never removed, so the buffer shows a loose pile
		// until clearDiscardPile.
		this.drawCard( this.discardGraphics, xPos, yPos, this.cardWidth, this.cardHeight, true, false, card );
	}
	
	// Zeichne die Hand des Spielers im unteren Panel
	private void drawPlayerHand(Graphics g, int seat) {
		
		if(keyCheck0 != KeyTable.entries[0]) return;
		
		// The panel frame starts handScroll pixels above panelBottom and is open at the bottom,
		// running to the screen edge.
		this.drawCardFrame( g, this.margin, this.panelBottom - this.handScroll, this.panelWidth, this.panelHeight + this.handScroll, false, true );
		if( this.handCount[seat] > 0 ) {
			// Visits whole rows up to one row past handCount / cardsPerRow, e.g. 6 cards with 6
			// per row visit 12 slots, so an empty slot after the last card can be shown.
			for( int idx = 0; idx < (1 + this.handCount[seat]/this.cardsPerRow)*this.cardsPerRow; idx++ ) {
				if( idx < this.handCount[seat] || idx == this.cursorIndex ) {
					// Spaltenpositionsberechnung
					int xPos = this.margin + this.innerPad + (idx % this.cardsPerRow) * this.cardStep;
					int yPos = this.panelBottom + this.innerPad + (idx / this.cardsPerRow) * this.rowStep - this.handScroll;
					while( this.cursorIndex > this.handCount[seat] ) this.cursorIndex--;
					if( this.cursorIndex == -1 && this.handCount[seat] > 0 ) this.cursorIndex = 0;
					
					// A card is shaded unless it ends its row or the hand, as only those have no
					// neighbour lying on their right side.
					boolean shaded = (idx + 1) % this.cardsPerRow != 0 && idx != this.handCount[seat] - 1;
					// Cards with another card below them in the next row are clipped to rowStep +
					// 1 pixels, the part that row leaves visible.
					int cardHeight = idx + this.cardsPerRow < this.handCount[seat] ? this.rowStep + 1 : this.cardHeight;
					
					// Ausgewählte Karte angehoben
					if( this.cursorIndex == idx && idx < this.handCount[seat] && this.activePlayer == seat && this.pendingCard == 33  ) {
						yPos -= this.innerPad - 3;
						cardHeight += this.innerPad - 3;
						shaded = false;
					}
					if( idx < this.handCount[seat] ) {
						this.drawCard( g, xPos, yPos, this.cardWidth, cardHeight, true, shaded, this.deck[this.handStart[seat] + idx] );
					}
					else {
						// Leerer Platz hinter der letzten Karte
						g.setClip( xPos, yPos, this.cardWidth, cardHeight );
						// The empty slot, drawn only when the cursor is one past the last card, is
						// a grey card outline.
						g.setColor( 0xf0f0f0 );
						g.drawRect( xPos + 1, yPos, this.cardWidth - 2 - 1, this.cardHeight - 1 );
						g.drawRect( xPos, yPos + 1, this.cardWidth - 1, this.cardHeight - 2 - 1 );
						g.setColor( 0xcccccc );
						g.fillRect( xPos + 1, yPos + 1, this.cardWidth - 2, this.cardHeight - 2 );
	}	}	}	}	}
	
	// Zeichnet den Ablagestapel aus dem Puffer
	private void drawDiscardPile( Graphics g ) {
		// Copies the offscreen pile to its layout position.
		if(keyCheck2 != KeyTable.entries[2]) return;
		g.drawImage( this.discardBuffer, this.bufX, this.bufY, 0 );
	}
	
	// Zeichne einen Sitzplatz
	private void drawSeat( Graphics g, int index ) {
		if(keyCheck5 != KeyTable.entries[5]) return;
		// Empty seats leave their area untouched.
		if( this.seats[index].mode == 0 ) return;
		int frame = this.seats[index].frame;
		// Ausschnitt des Animationsbildes berechnen
		int xPos1, xPos2, yPos1, yPos2, width, height, frameWidth, frameHeight;
		// The avatar sheet has 3 frame columns and 2 rows; frame f is at column f % 3, row f / 3,
		// so frame 4 is column 1 of the second row.
		frameWidth = this.avatarImages[index].getWidth()/3;
		frameHeight = this.avatarImages[index].getHeight()/2;
		xPos1 = this.seatX[index];
		yPos1 = this.seatY[index];
		width = this.seatWidth[index];
		height = this.halfHeight;
		// The frame is centred horizontally in the seat area and, when shorter than halfHeight,
		// bottom-aligned just above the area's lower edge, else top-aligned.
		xPos2 = this.seatX[index] + (this.seatWidth[index] - frameWidth - 1 )/2;
		
		if( frameHeight < this.halfHeight ) yPos2 = this.seatY[index] + this.halfHeight - frameHeight - 1;
		else yPos2 = this.seatY[index];
		// Harter Schnitt
		if( xPos1 < xPos2 ) xPos1 = xPos2;
		if( yPos1 < yPos2 ) yPos1 = yPos2;
		// The clip is the overlap of the seat area and the frame, so neither a neighbouring frame
		// of the sheet nor a neighbouring seat shows.
		if( width > frameWidth ) width = frameWidth;
		if( height > frameHeight ) height = frameHeight;
		g.setClip( xPos1, yPos1, width, height );
		g.drawImage( this.avatarImages[index], xPos2 - frame%3*frameWidth, yPos2 - frame/3*frameHeight, 0 );
		
		// Four count strips stacked 10 pixels apart show the hand in groups of eight: for 19 cards
		// the lowest two show 8 each, the next 3 and the top one nothing.
		this.drawCount( g, this.handCount[index] - 24, this.seatX[index] + this.seatOffset, this.seatY[index] + this.halfHeight - this.countImageHeight - 3 - 30, this.seatY[index] + this.halfHeight - 1, false );
		this.drawCount( g, this.handCount[index] - 16, this.seatX[index] + this.seatOffset, this.seatY[index] + this.halfHeight - this.countImageHeight - 3 - 20, this.seatY[index] + this.halfHeight - 1, false );
		this.drawCount( g, this.handCount[index] - 8, this.seatX[index] + this.seatOffset, this.seatY[index] + this.halfHeight - this.countImageHeight - 3 - 10, this.seatY[index] + this.halfHeight - 1, false );
		this.drawCount( g, this.handCount[index] - 0, this.seatX[index] + this.seatOffset, this.seatY[index] + this.halfHeight - this.countImageHeight - 3 - 0, this.seatY[index] + this.halfHeight - 1, false );

		g.setClip( 0, 0, this.screenWidth, this.screenHeight );
		
		g.setColor( 0x000000 );
		// A black line marks the bottom of the seat area.
		g.fillRect( this.seatX[index], this.seatY[index] + this.halfHeight - 1, this.seatWidth[index], 1 );
	}
	
	// Hauptmenü bzw. Textseite zeichnen
	private void drawMenu( Graphics g ) {
		if(keyCheck0 != KeyTable.entries[0]) return;
		
		// A text page: white screen, text shifted up by selectedItem lines, and a black bar with
		// the back label, which key 1 triggers.
		if( this.menuItems[this.menuTop].startsWith("#") ) {
			g.setColor( 0xffffff );
			g.fillRect( 0, 0, this.screenWidth, this.screenHeight );
			this.drawTextDefault( g, this.fontBlack, this.menuItems[this.menuTop + 1], 4, -this.selectedItem*this.lineHeight, this.screenWidth - 4, this.screenHeight - this.lineHeight );
			g.setColor( 0 );
			g.fillRect( 0, this.screenHeight - this.lineHeight, this.screenWidth, this.lineHeight );
			this.drawAlignedText( g, this.fontWhite, "Zurück", this.screenWidth/2, this.screenHeight - this.lineHeight, Graphics.HCENTER | Graphics.TOP, false, 0 );
			return;
		}
		
		g.setColor( this.boardColor );
		g.fillRect( 0, 0, this.screenWidth, this.screenHeight );
		g.setColor( 0x335588 );
		// Narrow screens use a 2-pixel border, others 8.
		int border = this.screenWidth <= 128 ? 2 : 8;
		// With more than five entries and any but the last selected, the panel extends 2 * border
		// further down.
		int extra = this.menuEnd > 5 && this.selectedItem != this.menuEnd - 1 ? 2*border : 0;
		g.fillRect( 10, 10, this.screenWidth - 2*border, this.screenHeight - 2*border + extra );
		g.setColor( this.panelColor );
		g.fillRect( border, border, this.screenWidth - 2*border, this.screenHeight - 2*border + extra );
		g.drawImage( this.titleBanner, this.screenWidth/2 - this.titleBanner.getWidth()/2, 6 + border, 0 );
		
		int top = 42 + border;
		// The area below the title holds five entry rows of equal height, aligned to the bottom
		// border.
		int itemHeight = (this.screenHeight - top - border)/5;
		int yPos = this.screenHeight - border - 5*itemHeight;
		// Bei mehr als fünf Einträgen wird gescrollt
		int first = this.selectedItem > 4 ? this.selectedItem - 4 : -1;
		for( int idx = 0; idx < this.menuEnd; idx++ ) {
			// Entries before first are skipped, so the five rows end at the selection once it
			// passes the fifth entry; e.g. selecting entry 6 shows entries 2 to 6.
			if( idx < first ) continue;
			String itemText = this.menuItems[this.menuTop + idx*3 + 1];
			Image stringFont;
			if( idx == this.selectedItem ) {
				stringFont = this.fontBlack;
				g.setColor( 0xffffff );
				g.fillRect( border, yPos, this.screenWidth - 2*border, itemHeight );
			}
			else {
				stringFont = this.fontWhite;
			}
			// The continue entry is bracketed, and grey when highlighted, while no game is
			// running.
			if( this.menuItems[this.menuTop + idx*3 + 0].equals("MF") && !this.gameRunning ) {
				itemText = "( " + itemText + " )";
				if( idx == this.selectedItem ) stringFont = this.fontGrey;
			}
			int textEnd = this.drawAlignedText( g, stringFont, itemText, this.screenWidth/2 - 1, yPos + itemHeight/2, Graphics.HCENTER | Graphics.VCENTER, false, 0 );
			// A '+' in the third field puts a check mark right of the text; '-' entries show none.
			if( this.menuItems[this.menuTop + idx*3 + 2] != null && this.menuItems[this.menuTop + idx*3 + 2].equals("+") ) {
				this.drawAlignedText( g, stringFont, BaseCanvas.checkMark, textEnd + 8, yPos + itemHeight/2, Graphics.VCENTER | Graphics.LEFT, false, 0 );
			}
			yPos += itemHeight;
		}
	}
	
	// Hinweis bzw. Farbwunsch über der Hand des Spielers
	private void drawWishPanel( Graphics g, int seat ) {
		if(keyCheck2 != KeyTable.entries[2]) return;
		
		String itemText;
		int xPos, yPos, height, width;
		// The panel is two thirds of the hand panel wide, but at least 100 pixels.
		width = 2*this.panelWidth/3;
		if( width < 100 ) width = 100;
		xPos = this.margin;
		
		// Pass slot selected during the human's decision: a one-line panel above the hand names
		// what passing means in the current state.
		if( this.activePlayer == this.humanSeat && this.pendingCard == 33 && this.cursorIndex < 0 ) {
			// The human's own bubble is dropped so it does not cover the panel.
			if( this.statusSeat == this.humanSeat ) this.statusText = null;

			height = 20;
			yPos = this.panelBottom - this.handScroll - height - 2;
			this.drawCardFrame( g, xPos, yPos, width, height, true, true );
			if( this.cursorIndex >= 0 && this.cursorIndex < this.handCount[seat] ) itemText = cardLongName( this.deck[this.handStart[seat] + this.cursorIndex] );
			else if( this.stateCode == STATE_CHECK_VS_AUSSETZEN ) itemText = "Ich setze aus";
			else if( this.stateCode == STATE_CHECK_VS_ZIEHEN ) itemText = "Ich ziehe";
			else itemText = "Ich kann nicht ;)";
			this.drawAlignedText( g, this.fontWhite, itemText, xPos + this.innerPad, yPos + (height - this.lineHeight)/2, Graphics.LEFT, false, 0 );
			
			return;
		}
		
		// Otherwise the panel only appears while a wish is being chosen.
		if( this.wishSuit == -1 ) return;
		if( this.statusSeat == this.humanSeat ) this.statusText = null;
		
		// Five lines: the four suits, then back; the highlighted row is wishSuit.
		height = 8 + 5*this.lineHeight;
		yPos = this.panelBottom - this.handScroll - height - 2;
		this.drawCardFrame( g, xPos, yPos, width, height, true, true );
		
		for( int idx = 0; idx < 5; idx++ ) {
			itemText = idx < 4 ? "Wünsche " + suitNames[idx] : "Zurück";
			Image stringFont;
			if( idx == this.wishSuit ) {
				stringFont = this.fontBlack;
				g.setColor( 0xffffff );
				g.fillRect( xPos + 2, yPos + 4 + idx*this.lineHeight, width - 2, this.lineHeight );
			}
			else {
				stringFont = this.fontWhite;
			}
			this.drawAlignedText( g, stringFont, itemText, xPos + this.innerPad, yPos + 4 + idx*this.lineHeight, Graphics.LEFT, false, 0 );
	}	}
	
	// Sprechblase mit der aktuellen Ansage
	private void drawStatus( Graphics g ) {
		if(keyCheck5 != KeyTable.entries[5]) return;
		
		if( this.statusText == null ) return;
		// Bubble width is the text width plus 8 pixels on each side.
		int itemWidth = this.stringWidth( this.statusText ) + 16;
		int xPos, yPos, tailX;
		boolean own;
		Image stringFont;
		// The human's bubble sits at the left just above the hand panel, in the highlight colour
		// with white text; other seats get a white bubble with black text centred over their area
		// and kept 2 pixels inside the screen.
		if( this.statusSeat == this.humanSeat ) {
			own = true;
			stringFont = this.fontWhite;
			xPos = this.margin;
			yPos = this.panelBottom - this.lineHeight - 10 - this.handScroll;
			tailX = xPos + 10;
		}
		else {
			own = false;
			stringFont = this.fontBlack;
			xPos = this.seatX[this.statusSeat] + (this.seatWidth[this.statusSeat] - itemWidth)/2;
			yPos = (this.seatY[this.statusSeat] + this.halfHeight - this.avatarImages[this.statusSeat].getHeight()/2 - this.lineHeight)/3;
			if( yPos < 2 ) yPos = 2;
			tailX = this.seatX[this.statusSeat] + this.seatWidth[this.statusSeat]/2 - 14;
			if( xPos < 2 ) xPos = 2;
			if( xPos + itemWidth > this.screenWidth - 2 ) xPos = this.screenWidth - 2 - itemWidth;
		}
		int gap;
		// Small screens use a tighter bubble, one pixel higher.
		if( this.screenHeight < 160 ) {
			gap = 0;
			yPos--;
		}
		else {
			gap = 4;
		}
		this.drawCardFrame( g, xPos, yPos, itemWidth, this.lineHeight + gap, true, own );
		this.drawBubbleTail( g, tailX, yPos + this.lineHeight + gap - 1, true, own );
		this.drawAlignedText( g, stringFont, this.statusText, xPos + 8, yPos + gap/2, Graphics.LEFT, false, 0 );
	}
	
	// Zeige Punktestand
	private void drawScores( Graphics g ) {
		if(keyCheck3 != KeyTable.entries[3]) return;
		int boxW = this.panelWidth;
		int boxX = this.margin;
		// One line per occupied seat plus one for the button, each lineHeight + 4 high.
		int height = (this.playerCount + 1)*(this.lineHeight + 4) + 8;
		// Centred around two thirds of the height; if that runs off the screen it is centred at
		// mid height, and if it then ends above the bottom it is stretched down to the screen
		// edge.
		int boxY = 2*this.screenHeight/3 - height/2 + 6;
		
		Image font;
		
		if( boxY + height > this.screenHeight ) boxY = this.screenHeight/2 - height/2;
		if( boxY + height < this.screenHeight ) height = this.screenHeight - boxY;
			
		font = this.fontBlack;
		
		this.drawCardFrame( g, boxX, boxY, boxW, height, false, false );
		
		int lineY = boxY + 4;
		// Names come through opponentOrder, so seat 3 prints playerNames[4].
		for( int idx = 0; idx < 4; idx++ ) {
			if( this.seats[idx].mode == 0 ) continue;
			this.drawAlignedText( g, font, playerNames[this.opponentOrder[idx]] + ":", boxX + 4, lineY, Graphics.LEFT, false, 0 );
			this.drawAlignedText( g, font, this.scores[idx] + " Pkt.", boxX + boxW - 4, lineY, Graphics.RIGHT, false, 0 );
			lineY += this.lineHeight + 4;
		}
		// The button bar is pushed to the bottom line of the screen when the rows end earlier.
		if( lineY < this.screenHeight - this.lineHeight - 4 ) lineY = this.screenHeight - this.lineHeight - 4;
		g.setColor( 0 );
		g.fillRect( boxX + 2, lineY - 2, boxW - 4, this.lineHeight + 4 );
		this.drawAlignedText( g, this.fontWhite, "Nächste Runde", boxX + boxW / 2, lineY, Graphics.HCENTER, false, 0 );
	}
	
	// Anzeige in welche Richtung gespielt wird
	private void drawDirection( Graphics g ) {
		if(keyCheck6 != KeyTable.entries[6]) return;
		int yPos, xPos;
		
		// For the human the marker sits at the screen edge level with the count strips, the right
		// edge when clockwise; for another active seat it sits beside its bottom count strip, left
		// of it when clockwise and right of it otherwise.
		if( this.activePlayer == this.humanSeat ) {
			yPos = this.seatY[2] + this.halfHeight - this.countImageHeight/2 - 3 - 0;
			if( this.direction > 0 ) xPos = this.screenWidth - 1;
			else xPos = 0;
		}
		else {
			// No marker before the first turn, while activePlayer is -1.
			if( this.activePlayer < 0 ) return;
			yPos = this.seatY[this.activePlayer] + this.halfHeight - this.countImageHeight/2 - 3 - 0;
			if( this.direction > 0 ) xPos = this.seatX[this.activePlayer] + this.seatOffset - 2;
			else xPos = this.seatX[this.activePlayer] + this.seatOffset + Math.min( 8, this.handCount[this.activePlayer] )*this.countStep + this.countOffset;
		}
		g.setColor( 0xffff00 );
		// Six columns growing from 1 to 11 pixels; with direction 1 they extend leftward from xPos
		// so the tip points right, and direction -1 mirrors this.
		for( int idx = 0; idx < 6; idx++ ) {
			g.fillRect( xPos - idx*this.direction, yPos - idx, 1, 2*idx + 1 );
		}
	}
	
	// Aufgeklapptes Aktionsmenü
	private void drawActionMenu( Graphics g ) {
		if(keyCheck6 != KeyTable.entries[6]) return;
		
		g.setColor( 0 );
		// Each item row is lineHeight + 6 high and the rows are stacked upward from the screen
		// bottom, with a 6-pixel tab above them.
		g.fillRect( this.screenWidth - this.actionMenuWidth + 6, this.screenHeight - this.actionItems.length*( this.lineHeight + 6 ) - 6, this.actionMenuWidth - 6, 1 );
		g.setColor( 0xffffff );
		g.fillRect( this.screenWidth - this.actionMenuWidth + 6, this.screenHeight - this.actionItems.length*( this.lineHeight + 6 ) - 5, this.actionMenuWidth - 6, 5 );
		this.drawImageClipped( g, this.menuBackground, 18, 0, 18, 6, this.screenWidth - this.actionMenuWidth - 1, this.screenHeight - this.actionItems.length*( this.lineHeight + 6 ) - 6 );
		
		g.setColor( 0 );
		g.fillRect( this.screenWidth - this.actionMenuWidth - 1, this.screenHeight - this.actionItems.length*( this.lineHeight + 6 ), 1, this.actionItems.length*( this.lineHeight + 8 ) + 2 );
		g.setColor( 0xffffff );
		g.fillRect( this.screenWidth - this.actionMenuWidth, this.screenHeight - this.actionItems.length*( this.lineHeight + 6 ), this.actionMenuWidth, this.actionItems.length*( this.lineHeight + 8 ) );
		
		for( int idx = 0; idx < this.actionItems.length; idx++ ) {
			int yPos = this.screenHeight - (this.actionItems.length - idx)*( this.lineHeight + 6 );
			Image stringFont;
			if( this.actionIndex == idx ) {
				g.setColor( 0 );
				g.fillRect( this.screenWidth - this.actionMenuWidth, yPos + 2, this.actionMenuWidth, this.lineHeight + 4 );
				stringFont = this.fontWhite;
			}
			else {
				stringFont = this.fontBlack;
			}
			// Farbwunsch nur abfragbar, wenn ein Bube oben liegt
			if( idx == 2 && !isJack(this.deck[0]) ) stringFont = this.fontGrey;
			this.drawAlignedText( g, stringFont, this.actionItems[idx], this.screenWidth - this.actionMenuWidth + 8, yPos + 4, Graphics.LEFT, false, 2 );
		}
	}
	
	// Zugeklapptes Aktionsmenü
	private void drawActionBar( Graphics g ) {
		// Collapsed form: only the 6-pixel tab at the lower right, from another part of
		// menuBackground.
		if(keyCheck0 != KeyTable.entries[0]) return;
		g.setColor( 0 );
		g.fillRect( this.screenWidth - this.actionMenuWidth + 6, this.screenHeight - 6, this.actionMenuWidth - 6, 1 );
		g.setColor( 0xffffff );
		g.fillRect( this.screenWidth - this.actionMenuWidth + 6, this.screenHeight - 5, this.actionMenuWidth - 6, 5 );
		this.drawImageClipped( g, this.menuBackground, 0, 0, 18, 6, this.screenWidth - this.actionMenuWidth - 1, this.screenHeight - 6 );
	}
	
	// ------------------------------------------------------------------------
	// PUBLIC FELDER
	// ------------------------------------------------------------------------
	
	public final void initGame() {
		// Repeats the layout; layoutCards itself does nothing until the images are loaded.
		if(keyCheck2 != KeyTable.entries[2]) return;
		this.layoutCards();
	}
	
	// Überlagerungen über das gepufferte Spielfeld zeichnen
	public final void render( Graphics g ) {
		// Draws the overlays onto g over the buffered table: wish or pass panel, speech bubble,
		// direction marker, the score box between rounds and the action menu or bar; in menu mode
		// none of them.
		if(keyCheck5 != KeyTable.entries[5]) return;
		if( !this.menuMode ) {
			this.drawWishPanel( g, this.humanSeat );
			this.drawStatus( g );
			this.drawDirection( g );
			if( this.stateCode == STATE_NAECHSTE_RUNDE ) this.drawScores( g );
			if( this.actionMenuOpen ) this.drawActionMenu( g );
			else if( this.showActionBar ) this.drawActionBar( g );
		}
		// Clears the overlay bit even in menu mode.
		this.dirtyFlags &= 0x7fffffff;
	}
	
	// Neu zeichnen der als geändert markierten Bereiche
	private void refresh( int flags ) {
		if(keyCheck3 != KeyTable.entries[3]) return;
		// flags adds bits to the pending set; most callers pass 0 and set dirtyFlags themselves.
		this.dirtyFlags |= flags;
		Graphics ctx = this.getBufferGraphics();
		
		// Recomputes how far the hand panel rises: one rowStep per extra row, at least half a row;
		// e.g. 13 cards with 6 per row give 12 / 6 = 2 rows.
		this.prevHandScroll = this.handScroll;
		this.handScroll = Math.max( (this.handCount[this.humanSeat] - 1)/this.cardsPerRow*this.rowStep, this.rowStep/2 );
		// When the panel shrinks, the strip it used to cover is painted over and the pile and
		// talon, which it may have hidden, are redrawn.
		if( this.prevHandScroll > this.handScroll ) {
			ctx.setColor( this.backColor );
			ctx.fillRect( 0, this.panelBottom - this.prevHandScroll, this.screenWidth, this.prevHandScroll - this.handScroll );
			this.dirtyFlags |= 0x20;
			this.dirtyFlags |= 0x10;
		}
		// If the pile or talon is redrawn where the raised panel overlaps it, the hand is redrawn
		// too, because it is painted after them.
		if( (this.dirtyFlags&0x20) != 0 && this.panelBottom - this.handScroll < this.bufY + this.bufHeight ) this.dirtyFlags |= 1 << this.humanSeat;
		if( (this.dirtyFlags&0x10) != 0 && this.panelBottom - this.handScroll < this.talonY + 2*this.countImageHeight + 2 ) this.dirtyFlags |= 1 << this.humanSeat;
		
		if( (this.dirtyFlags&0x40000000) != 0 ) {
			this.drawMenu( ctx );
			this.dirtyFlags &= 0xbfffffff;
		}
		
		// Hintergrund neu
		if( (this.dirtyFlags&0x40) != 0 ) {
			ctx.setColor( backColor );
			ctx.fillRect( 0, 0, screenWidth, screenHeight );
			dirtyFlags &= ~0x40;
			
			// illusion von einem oben liegendem Tisch
			ctx.setColor( tableColor );
			ctx.fillRect( 0, 0, screenWidth, seatY[0] + halfHeight );
		}
		// Order matters: background, seats, talon, pile, and the hand last, so the hand panel ends
		// on top of anything it overlaps; drawing the talon always requests the hand as well.
		if( (this.dirtyFlags&2) != 0 ) { this.drawSeat( ctx, 1 ); this.dirtyFlags &= ~2; }
		if( (this.dirtyFlags&1) != 0 ) { this.drawSeat( ctx, 0 ); this.dirtyFlags &= ~1; }
		if( (this.dirtyFlags&4) != 0 ) { this.drawSeat( ctx, 2 ); this.dirtyFlags &= ~4; }
		if( (this.dirtyFlags&0x10) != 0 ) { this.drawTalon( ctx ); this.dirtyFlags &= ~0x10; this.dirtyFlags |= 8; }
		if( (this.dirtyFlags&0x20) != 0 ) { this.drawDiscardPile( ctx ); this.dirtyFlags &= ~0x20; }
		if( (this.dirtyFlags&8) != 0 ) { this.drawPlayerHand( ctx, this.humanSeat ); this.dirtyFlags &= ~8; }
		
		this.flush();
	}
	
	// Funktion des Ladebildschirms
	private Image loadingScreen(String filename, int step, int steps) {
		if(keyCheck6 != KeyTable.entries[6]) return null;
		
		int length, bottom;
		Graphics g = this.getBufferGraphics();
		// The progress bar sits at five sixths of the height, the loading label two lines above it
		// on the first step only.
		bottom = 5*this.screenHeight/6;
		// Länge des Ladebalkens
		length = this.screenWidth - 32;
		if( step == 1 ) {
			g.setColor( this.loadingColor );
			g.fillRect( 0, 0, this.screenWidth, this.screenHeight );
			this.drawAlignedText( g, this.fontWhite, "Lade MauMau...", this.screenWidth/2, bottom - 2*this.lineHeight, Graphics.HCENTER | Graphics.TOP, false, 0 );
		}
		// The last step clears the screen again before redrawing splash and bar.
		if( step == steps ) {
			g.setColor( this.loadingColor );
			g.fillRect( 0, 0, this.screenWidth, this.screenHeight );
		}
		// The splash is drawn only from step 2 on, after step 1 has loaded it; it is centred and
		// moved up when it does not fit below one eighth of the height.
		if( this.splashImage != null ) {
			int splashY = this.screenHeight/8;
			if( splashY + this.splashImage.getHeight() > this.screenHeight ) splashY = this.screenHeight/2 - this.splashImage.getHeight()/2;
			if( splashY + this.splashImage.getHeight() > this.screenHeight ) splashY = 0;
			// Positionierung der Bitmapgrafik
			g.drawImage( this.splashImage, this.screenWidth/2 - this.splashImage.getWidth()/2, splashY, Graphics.TOP | Graphics.LEFT );
		}
		g.setColor( 0xffffff );
		g.drawRect( 14, bottom - 2, length + 3, 11 );
		g.setColor( 0xffffff );
		// The bar grows as length * step / steps, e.g. 144 * 4 / 10 = 57 pixels on a 176-pixel
		// screen at step 4.
		g.fillRect( 16, bottom, length*step/steps, 8 );
		this.flush();
		
		// The image is loaded after the bar is shown, so the bar reports the file about to be
		// read.
		return BaseCanvas.loadImage( filename );
	}
	
	// Lädt alle Bilder: Karten, Schatten, Gegner
	private void loadImages() {
		if(keyCheck4 != KeyTable.entries[4]) return;
		Graphics g = this.getBufferGraphics();
		g.setColor( 0 );
		g.fillRect( 0, 0, this.screenWidth, this.screenHeight );
		this.flush();
		
		this.splashImage = this.loadingScreen("tscreen.png", 1, 10);
		this.titleBanner = this.loadingScreen("title.png", 2, 10);
		this.cardBack = this.loadingScreen("cardback.png", 3, 10);
		this.cardFace = this.loadingScreen("cardface.png", 4, 10);
		this.cardShade = this.loadingScreen("cardshade.png", 5, 10);
		this.cardCount = this.loadingScreen("cardcount.png", 6, 10);
		this.menuBackground = this.loadingScreen("menu.png", 7, 10);
		// Avatars use avatarFiles indices 3, 1 and 2, matching the default opponentOrder of seats
		// 0 to 2.
		this.avatarImages[0] = this.loadingScreen( avatarFiles[3], 8, 10);
		this.avatarImages[1] = this.loadingScreen( avatarFiles[1], 9, 10);
		this.avatarImages[2] = this.loadingScreen( avatarFiles[2], 10, 10);
		
		this.assetsLoaded = true;
		// Keeps the splash up for two seconds, then drops the reference and asks for garbage
		// collection to free its memory.
		if( this.splashImage != null ) BaseCanvas.sleep( 2000 );
		this.splashImage = null;
		System.gc();
	}

	// Sortiere Karten eines Spielers nach Farbe (0) bzw. Wert (1)
	private byte sortHand( byte index, int mode ) {
		if(keyCheck1 != KeyTable.entries[1]) return 0;
		// Bubble sort inside the seat's slice of deck, repeating passes until one makes no swap;
		// mode 0 orders by suit then rank, mode 1 by rank only and leaves equal ranks in their
		// current order. The return value is always 0.
		boolean swap = true;
		byte card;
		while( swap ) {
			swap = false;
			for( int idx = 0; idx < this.handCount[index] - 1; idx++ ) {
				int suitDiff = MauMauGame.suitOf(this.deck[this.handStart[index] + idx]) - MauMauGame.suitOf(this.deck[this.handStart[index] + idx + 1]);
				int rankDiff = MauMauGame.rankOf(this.deck[this.handStart[index] + idx]) - MauMauGame.rankOf(this.deck[this.handStart[index] + idx + 1]);
				if( mode == 0 && (suitDiff > 0 || suitDiff == 0 && rankDiff > 0) || mode == 1 && rankDiff > 0 ) {
					card = this.deck[this.handStart[index] + idx];
					this.deck[this.handStart[index] + idx] = this.deck[this.handStart[index] + idx + 1];
					this.deck[this.handStart[index] + idx + 1] = card;
					swap = true;
	}	}	}
		return 0;
	}
	
	// checkt ob Karte gelegbar ist 
	public final boolean canPlay( int card ) {
		if(keyCheck2 != KeyTable.entries[2]) return false;
		
		// Gegen eine Acht nur eine Acht
		if( this.stateCode == STATE_CHECK_VS_AUSSETZEN ) {
			// The answer depends on stateCode, which callers set first; when countering an eight
			// or seven only the same card kind counts, and only while its rule is on.
			return isSkip( card );
		}
		// Gegen eine Sieben nur eine Sieben
		if( this.stateCode == STATE_CHECK_VS_ZIEHEN ) {
			return isDrawTwo( card );
		}
		// Weiterlegen nur bei Doppellegen oder Pärchen
		if( this.stateCode == STATE_CHECK_WEITERSPIELEN ) {
			// Adding a card after one's own play: never on a seven, eight or jack top card; with
			// rule 32 any card of the same rank, with rule 64 the queen or king completing a pair
			// in the same suit.
			if( isDrawTwo( this.deck[0] ) ) return false;
			if( isSkip( this.deck[0] ) ) return false;
			if( isJack( this.deck[0] ) ) return false;
			if( (ruleFlags & 32) != 0 && rankOf(card) == rankOf(this.deck[0]) ) return true;
			if( (ruleFlags & 64) != 0 && suitOf(card) == suitOf(this.deck[0]) && (rankOf(card) == 5 && rankOf(this.deck[0]) == 6 || rankOf(card) == 6 && rankOf(this.deck[0]) == 5) ) return true;
			return false;
		}
		// Bube geht immer, außer Bube auf Bube ist nicht erlaubt
		if( MauMauGame.isJack(card) ) {
			// With rule 16 off a jack may not follow a jack.
			if( (ruleFlags & 16) == 0 && MauMauGame.isJack(this.deck[0]) ) return false;
			return true;
		}
		
		// Auf einen Buben nur die gewünschte Farbe
		if( MauMauGame.isJack(this.deck[0]) ) {
			// On a jack only the wished suit in bits 5 and 6 may follow; e.g. a top card of 12 | 2
			// << 5 = 76 admits only suit 2.
			if( suitOf(card) == this.deck[0] >> 5 ) {
				return true;
			}
			return false;
		}
		
		// Otherwise suit or rank must match the top card.
		if( suitOf(card) != suitOf(this.deck[0]) && rankOf(card) != rankOf(this.deck[0]) ) return false;
		
		return true;
	}
	
	// Gibt den nächsten besetzten Platz in Spielrichtung zurück
	private byte nextOccupiedSeat( byte seatNumber ) {
		if(keyCheck2 != KeyTable.entries[2]) return 0;
		// Counter-clockwise is a step of 3, which is -1 modulo 4. The fourth step returns to
		// seatNumber itself, so a lone seat gets itself back, and 0 comes back only if no seat is
		// occupied; e.g. from 3 counter-clockwise with seat 2 empty, seat 1 is returned.
		int step = this.direction > 0 ? 1 : 3;
		for( int idx = 1; idx < 1 + 4; idx++ ) if( this.seats[(seatNumber + idx*step) % 4].mode != 0 ) return (byte)((seatNumber + idx*step) % 4);
		return 0;
	}
	
	// Vorbereitung des Spielfeldes, Anlegen der Plätze
	private void initTable() {
		if(keyCheck2 != KeyTable.entries[2]) return;
		// Seats 0 to 2 follow opponentOrder, 0 giving an empty seat.
		this.seats = new Seat[4];
		this.seats[0] = new Seat( this, this, (byte)0, (byte)(this.opponentOrder[0] == 0 ? 0 : 2) );
		this.seats[1] = new Seat( this, this, (byte)1, (byte)(this.opponentOrder[1] == 0 ? 0 : 2) );
		this.seats[2] = new Seat( this, this, (byte)2, (byte)(this.opponentOrder[2] == 0 ? 0 : 2) );
		// Seat 3 is the human seat; its mode follows humanPlayer.
		this.seats[3] = new Seat( this, this, (byte)3, (byte)(humanPlayer ? 1 : 2) );
		
		// 0 Frank, 1 Jens, 2 Susie, 3 Spieler
		this.humanSeat = 3;
		
		// deck holds the discard pile from index 0, the top card, to handStart[0] - 1, then the
		// four hands back to back, seat i from handStart[i] with handCount[i] cards, then the
		// talon from handStart[4] to 31; so handStart[i + 1] = handStart[i] + handCount[i] and
		// talonSize = 32 - handStart[4]. With all starts at 0 the whole deck is talon.
		this.deck = new byte[32];
		this.handStart = new byte[5];
		this.handCount = new byte[4];
		
		for( int idx = 0; idx < 32; idx++ ) this.deck[idx] = (byte)idx;
		this.talonSize = 32;
		this.dealer = 0;
		// -1 until newGame sets it to the dealer; drawDirection draws nothing meanwhile.
		this.activePlayer = -1;
		this.drawPenalty = 0;
		this.wishSuit = -1;
		// 33: no seat is being asked for a card yet.
		this.pendingCard = 33;
		this.direction = 1;
	}
	
	// Neue Runde: mischen und Plätze berechnen
	private void newGame() {
		if(keyCheck1 != KeyTable.entries[1]) return;
		// Draws a seed below 100000, reseeds with it and keeps it so key 19 can show it.
		BaseCanvas.setRandomSeed(0);
		this.seed = BaseCanvas.randomInt(100000);
		BaseCanvas.setRandomSeed(this.seed);
		// Karten werden zunächst geordnet und dann gemischt
		for( int idx = 0; idx < 32; idx++ ) this.deck[idx] = (byte)idx;
		// 100 swaps of two random positions; a pair may be the same position.
		for( int shuffle = 0; shuffle < 100; shuffle++ ) {
			byte position1 = (byte)BaseCanvas.randomInt( 32 );
			byte position2 = (byte)BaseCanvas.randomInt( 32 );
			byte cardTemp = this.deck[position1];
			this.deck[position1] = this.deck[position2];
			this.deck[position2] = cardTemp;
		}
		// All borders back at 0: no pile, empty hands, the whole deck is talon.
		for( int idx = 0; idx < 4; idx++ ) { this.handStart[idx] = this.handCount[idx] = 0; }
		this.cursorIndex = 0;
		this.handStart[4] = 0;
		this.talonSize = 32;
		this.drawPenalty = 0;
		this.pendingCard = 33;
		this.direction = 1;
		// The dealer counts as the seat that turned up the first card, so that card's effect
		// applies to the seat after the dealer.
		this.activePlayer = this.dealer;
		// Ablagestapel loeschen
		this.clearDiscardPile();
		// Erster Status: das Austeilen beginnt
		this.stateCode = STATE_AUSTEILEN;
		this.gameRunning = true;
		this.playerCount = 0;
		
		for( int idx = 0; idx < 4; idx++ ) {
			if( this.seats[idx].mode != 0 ) playerCount++;
		}
		
		// Positionsberechnung innerhalb des Screens
		this.seatWidth[0] = this.seatWidth[1] = this.seatWidth[2] = (this.screenWidth - 2)/(this.playerCount - 1);
		this.seatOffset = (this.seatWidth[0] - this.countImageWidth)/2;
		
		// Die besetzten Plätze werden nebeneinander platziert
		int offsetX = 1;
		// Only seats 0 to 2 get areas, laid out left to right from x = 1 in seat order, skipping
		// empty ones.
		for( int idx = 0; idx < 4 - 1; idx++ ) {
			if( this.seats[idx].mode == 0 ) continue;
			this.seatX[idx] = offsetX;
			offsetX += this.seatWidth[idx];
		}
		// 0x7f: background, all seats, hand, talon and pile.
		this.dirtyFlags |= 0x7f;
	}
	
	// Oberste Talonkarte auf die Hand eines Spielers
	private void drawFromTalon(int index) {
		if(keyCheck1 != KeyTable.entries[1]) return;
		// Nothing happens on an empty talon; callers refill it first.
		if( this.talonSize == 0 ) return;
		byte cardTemp;
		int idx;
		// Takes the first talon card, shifts the cards of all later hands one slot right and puts
		// it at the end of the seat's hand. E.g. seat 1 with starts 1, 6, 11, 16 and talon at 21:
		// cards 11 to 20 move to 12 to 21, the drawn card goes to 11 and handStart[2..4] become
		// 12, 17, 22.
		cardTemp = this.deck[this.handStart[4]];
		for( idx = this.handStart[4]; idx > this.handStart[index + 1]; idx-- ) {
			this.deck[idx] = this.deck[idx - 1];
		}
		this.deck[idx] = cardTemp;
		
		for( idx = index + 1; idx < 5; idx++ ) this.handStart[idx]++;
		this.handCount[index]++;
		this.talonSize--;
		// Repaints the talon and the seat, the hand panel for seat 3.
		this.dirtyFlags |= 0x10 | 1 << index;
	}
	
	// Oberste Talonkarte auf den Ablagestapel aufdecken
	private void turnUpCard() {
		if(keyCheck4 != KeyTable.entries[4]) return;
		byte cardTemp;
		int idx;
		// Moves the first talon card to index 0, shifting pile and all hands one slot right so
		// every border grows by one; it is drawn centred in the pile buffer.
		cardTemp = this.deck[this.handStart[4]];
		for( idx = this.handStart[4]; idx > 0; idx-- ) {
			this.deck[idx] = this.deck[idx - 1];
		}
		this.deck[idx] = cardTemp;
		
		for( idx = 0; idx < 5; idx++ ) this.handStart[idx]++;
		this.talonSize--;
		this.drawSeatCard(-1, this.deck[0]);
		// 0x30: talon and pile.
		this.dirtyFlags |= 0x30;
	}
	
	// Eine Karte vom Ablagestapel zurück in den Talon mischen
	private void giveBackCard() {
		if(keyCheck3 != KeyTable.entries[3]) return;
		// Nur die oberste Karte liegt noch auf dem Ablagestapel
		if( this.handStart[0] <= 1 ) return;
		// Karte unter der obersten, ohne Wunschfarbe
		byte value = (byte)(this.deck[1] & 0x1f);
		// Beliebige Position im Talon wird ausgewählt
		byte position = (byte)(32 - BaseCanvas.randomInt( this.talonSize + 1 ));
		for( byte idx = 1; idx < position - 1; idx++ ) {
			this.deck[idx] = this.deck[idx + 1];
		}
		this.deck[position - 1] = value;
		// Alle Handbereiche rücken um eine Position nach vorne
		for( byte idx = 0; idx < 5; idx++ ) this.handStart[idx]--;
		this.talonSize++;

		// Ablagestapel ist leer bis auf die oberste Karte
		if( this.handStart[0] == 1 ) {
			this.clearDiscardPile();
			this.drawSeatCard(-1, this.deck[0]);
		}
		this.dirtyFlags |= 0x30;
		String seedStr = "TB>TA: " + this.deckText();
	}
	
	// Karte eines Spielers auf den Ablagestapel legen
	private void playCardFromSeat( byte seat, byte card ) {
		if(keyCheck0 != KeyTable.entries[0]) return;
		// Herausnehmen der eigentlich zu spielenden Karte
		int seatLoc;
		// Finds the card in the seat's hand by its low five bits, so a jack carrying wish bits
		// still matches; a card not in the hand leaves everything unchanged.
		for( seatLoc = this.handStart[seat]; seatLoc < this.handStart[seat + 1] && (this.deck[seatLoc] & 0x1f) != (card & 0x1f); seatLoc++ );
		if( seatLoc == this.handStart[seat + 1] ) return;
		byte cardTemp = this.deck[seatLoc];
		// stapeln
		for( ; seatLoc > 0; seatLoc-- ) {
			this.deck[seatLoc] = this.deck[seatLoc - 1];
		}
		this.deck[seatLoc] = cardTemp;
		for( int idx = 0; idx <= seat; idx++ ) this.handStart[idx]++;
		// Anzahl der Handkarten wird um 1 reduziert
		this.handCount[seat]--;
		// Karte mit gewünschter Farbe übernehmen und zeichnen
		this.deck[0] = card;
		this.drawSeatCard( seat, this.deck[0] );
		// Repaints the seat, the hand panel for seat 3, and the pile.
		this.dirtyFlags |= 1 << seat | 0x20;
	}
	
	// Neuen Zustand setzen und prüfen, ob der Spieler am Zug legen kann
	private boolean startAction( byte state, boolean advance ) {
		if(keyCheck2 != KeyTable.entries[2]) return false;
		// advance first moves the turn to the next occupied seat in the current direction.
		if( advance ) {
			if( this.activePlayer == this.humanSeat ) this.dirtyFlags |= 1 << this.activePlayer;
			this.activePlayer = this.nextOccupiedSeat( this.activePlayer );
		}
		if( this.activePlayer == this.humanSeat ) this.dirtyFlags |= 1 << this.activePlayer;
		// stateCode must be set before the scan below, because canPlay decides by it.
		this.stateCode = state;
		// Without rules 2048 or 1024 an eight or seven cannot be countered, so the seat passes at
		// once and the loop applies the skip or the draw.
		if( this.stateCode == STATE_CHECK_VS_AUSSETZEN && (MauMauGame.ruleFlags & 2048) == 0 ) {
			this.pendingCard = 32;
			return false;
		}
		if( this.stateCode == STATE_CHECK_VS_ZIEHEN && (MauMauGame.ruleFlags & 1024) == 0 ) {
			this.pendingCard = 32;
			return false;
		}
		
		int idx = 0;
		// Looks for any playable card; none means 32 and false, and the loop then draws, skips or
		// moves on depending on the state.
		for( ; idx < this.handCount[this.activePlayer] && !this.canPlay(this.deck[this.handStart[this.activePlayer] + idx]); idx++ );
		if( idx == this.handCount[this.activePlayer] ) {
			this.pendingCard = 32;
			return false;
		}
		
		// A playable card exists: the wish is cleared, 33 makes the loop wait, and run is called
		// on the seat's thread field directly, on this thread.
		this.wishSuit = -1;
		this.pendingCard = 33;
		this.seats[this.activePlayer].thread.run();
		return true;
	}
	
	// Schalter im Menü umlegen und Einstellungen übernehmen
	private void handleMenuToggle( int itemIndex, int top, int bot ) {
		if(keyCheck5 != KeyTable.entries[5]) return;
		byte[] lastOpponentOrder = new byte[3];
		int lastRuleFlags;
		
		// Radio groups, the menus starting with 0A, 1A, 2A or GL, keep a checked entry checked and
		// uncheck the others when one is picked; other toggles flip between '+' and '-'.
		if( this.menuItems[itemIndex + 2] != null ) {
			if( this.menuItems[itemIndex + 2].equals("+") ) {
				if( !this.menuItems[top].equals("0A") && !this.menuItems[top].equals("1A") && !this.menuItems[top].equals("2A") && !this.menuItems[top].equals("GL") ) this.menuItems[itemIndex + 2] = "-";
			}
			else if( this.menuItems[itemIndex + 2].equals("-") ) {
				this.menuItems[itemIndex + 2] = "+";
				// Auswahlgruppen: nur ein Eintrag aktiv
				if( this.menuItems[top].equals("0A") || this.menuItems[top].equals("1A") || this.menuItems[top].equals("2A") || this.menuItems[top].equals("GL") ) {
					// bot - 1 leaves the menu's back entry untouched; e.g. picking GS clears GL
					// and GN.
					for( int idx = 0; idx < bot - 1; idx++ ) {
						if( top + idx*3 == itemIndex ) continue;
						this.menuItems[top + idx*3 + 2] = "-";
				}	}
			}
		}
		lastOpponentOrder[0] = this.opponentOrder[0];
		lastOpponentOrder[1] = this.opponentOrder[1];
		lastOpponentOrder[2] = this.opponentOrder[2];
		lastRuleFlags = MauMauGame.ruleFlags;
		
		// Only toggles rebuild the settings; entries with a null target such as new game skip
		// this.
		if(this.menuItems[itemIndex + 2] != null) {
			// ruleFlags, opponentOrder and speedLevel are recomputed from all check marks in the
			// table, not just the changed entry, then saved.
			MauMauGame.ruleFlags = 0;
			this.opponentOrder[0] = 0;
			this.opponentOrder[1] = 0;
			this.opponentOrder[2] = 0;
			for( int index = 0; index < this.menuItems.length; index += 3 ) {
				if( this.menuItems[index].equals("S0") && this.menuItems[index + 2].equals("+") ) this.opponentOrder[0] = 0 + 3;
				else if( this.menuItems[index].equals("S1") && this.menuItems[index + 2].equals("+") ) this.opponentOrder[1] = 0 + 1;
				else if( this.menuItems[index].equals("S2") && this.menuItems[index + 2].equals("+") ) this.opponentOrder[2] = 0 + 2;
				else if( this.menuItems[index].equals("GL") && this.menuItems[index + 2].equals("+") ) this.speedLevel = 0;
				else if( this.menuItems[index].equals("GN") && this.menuItems[index + 2].equals("+") ) this.speedLevel = 1;
				else if( this.menuItems[index].equals("GS") && this.menuItems[index + 2].equals("+") ) this.speedLevel = 2;
				else if( this.menuItems[index].equals("GL") && this.menuItems[index + 2].equals("+") ) this.speedLevel = 0;
				else if( this.menuItems[index].equals("GN") && this.menuItems[index + 2].equals("+") ) this.speedLevel = 1;
				else if( this.menuItems[index].equals("RZ") && this.menuItems[index + 2].equals("+") ) MauMauGame.ruleFlags |= 1;
				else if( this.menuItems[index].equals("RA") && this.menuItems[index + 2].equals("+") ) MauMauGame.ruleFlags |= 4;
				else if( this.menuItems[index].equals("R8") && this.menuItems[index + 2].equals("+") ) MauMauGame.ruleFlags |= 2;
				else if( this.menuItems[index].equals("RW") && this.menuItems[index + 2].equals("+") ) MauMauGame.ruleFlags |= 8;
				else if( this.menuItems[index].equals("RR") && this.menuItems[index + 2].equals("+") ) MauMauGame.ruleFlags |= 128;
				else if( this.menuItems[index].equals("RB") && this.menuItems[index + 2].equals("+") ) MauMauGame.ruleFlags |= 16;
				else if( this.menuItems[index].equals("RD") && this.menuItems[index + 2].equals("+") ) MauMauGame.ruleFlags |= 32;
				else if( this.menuItems[index].equals("RP") && this.menuItems[index + 2].equals("+") ) MauMauGame.ruleFlags |= 64;
				else if( this.menuItems[index].equals("RZL") && this.menuItems[index + 2].equals("+") ) MauMauGame.ruleFlags |= 256;
				else if( this.menuItems[index].equals("RW7") && this.menuItems[index + 2].equals("+") ) MauMauGame.ruleFlags |= 512;
				else if( this.menuItems[index].equals("RV7") && this.menuItems[index + 2].equals("+") ) MauMauGame.ruleFlags |= 1024;
				else if( this.menuItems[index].equals("RV8") && this.menuItems[index + 2].equals("+") ) MauMauGame.ruleFlags |= 2048;
			}
			this.saveOptions();
		}
		
		// Geänderte Einstellungen beenden das laufende Spiel
		if( lastRuleFlags != MauMauGame.ruleFlags ) this.gameRunning = false;
		for( int idx = 0; idx < 3; idx++ ) {
			if( lastOpponentOrder[idx] != this.opponentOrder[idx] ) {
				this.gameRunning = false;
				this.seats[idx].mode = this.opponentOrder[idx] == 0 ? (byte)0 : (byte)2;
			}
		}
		this.dirtyFlags |= 0x40000000;
	}
	
	// Tastenbehandlung für Menü, Aktionsmenü und Spiel
	public final void onAction( int key ) {
		if(keyCheck3 != KeyTable.entries[3]) return;
		// Keys that arrive before setup ends are dropped.
		if( !this.ready ) return;

		if( this.menuMode ) {
			// Zurück-Taste wählt den letzten Eintrag
			if( key == 4 ) {
				// Key 4 acts like choosing the menu's last entry, its back entry.
				this.selectedItem = this.menuEnd - 1;
				key = 1;
			}
			
			switch( key ) {
				case 1:
					
					// On a text page selectedItem is a scroll offset; resetting it makes the
					// triple read below the page's own, whose target '<' goes back.
					if( this.menuItems[this.menuTop].startsWith("#") ) {
						this.selectedItem = 0;
					}
					
					String mode = this.menuItems[this.menuTop + this.selectedItem*3 + 0];
					String action = this.menuItems[this.menuTop + this.selectedItem*3 + 2];
					
					// A null target is a command: new game or continue.
					if( action == null ) {
						this.handleMenuToggle( this.menuTop + this.selectedItem*3, this.menuTop, this.menuEnd );
						if( mode.equals("MN") ) {
							this.scores[0] = this.scores[1] = this.scores[2] = this.scores[3] = 0;
							// The first occupied seat among 0 to 2 deals, seat 3 if there is none.
							this.dealer = 0;
							while( this.dealer < 3 && this.opponentOrder[this.dealer] == 0 ) this.dealer++;
							this.newGame();
							this.menuMode = false;
							this.actionMenuOpen = false;
							// 127 (0x7f) repaints the whole table instead of the menu.
							this.dirtyFlags = 127;
						}
						else if( this.gameRunning && mode.equals("MF") ) {
							this.menuMode = false;
							this.actionMenuOpen = false;
							// The same full repaint as for a new game; stateCode is unchanged, so
							// the loop resumes the state it was in.
							this.dirtyFlags = 0x01 | 0x02 | 0x04 | 0x08 | 0x10 | 0x20 | 0x40;
						}
					}
					else if( action.equals("-") ) {
						this.handleMenuToggle( this.menuTop + this.selectedItem*3, this.menuTop, this.menuEnd );
					}
					else if( action.equals("+") ) {
						this.handleMenuToggle( this.menuTop + this.selectedItem*3, this.menuTop, this.menuEnd );
					}
					else {
						if( action.equals("<") ) {
							// Back from the top-level menu quits through the midlet.
							if( this.menuStack.isEmpty() ) {
								Main.midlet.destroyApp(false);
								return;
							}
							// The popped id names the entry that opened this menu, e.g. MO when
							// leaving the options.
							action = (String)this.menuStack.lastElement();
							// Ohne Gegner werden alle wieder aktiviert
							if( action.equals("OS") && this.opponentOrder[0] == 0 && this.opponentOrder[1] == 0 && this.opponentOrder[2] == 0 ) {
									this.opponentOrder[0] = 0 + 3;
									this.opponentOrder[1] = 0 + 1;
									this.opponentOrder[2] = 0 + 2;
									this.menuItems[this.menuIndexOf("S0") + 2] = "+";
									this.menuItems[this.menuIndexOf("S1") + 2] = "+";
									this.menuItems[this.menuIndexOf("S2") + 2] = "+";
									for( int idx = 0; idx < 3; idx++ ) {
										this.seats[idx].mode = this.opponentOrder[idx] == 0 ? (byte)0 : (byte)2;
									}
									this.saveOptions();
							}
							this.menuStack.removeElementAt( this.menuStack.size() - 1 );
						}
						else this.menuStack.addElement( mode );
						// Menüwechsel
						for( this.menuTop = 0; this.menuTop < this.menuItems.length && !this.menuItems[this.menuTop].equals(action); this.menuTop += 3 );
						// Then walks back to the entry after the previous '#' id, or index 0,
						// which is the start of the menu holding that id; when going back this is
						// the parent menu.
						if( !this.menuItems[this.menuTop].startsWith("#") ) {
							while( this.menuTop > 0 ) {
								if( this.menuItems[this.menuTop].startsWith("#") ) { this.menuTop += 3; break; }
								this.menuTop -= 3;
						}	}
						// Counts the new menu's entries as rebuildMenu does.
						for( this.menuEnd = this.menuTop; this.menuEnd < this.menuItems.length; this.menuEnd += 3 ) {
							if( this.menuItems[this.menuEnd].startsWith("#") ) {
								this.menuEnd = (this.menuEnd - this.menuTop)/3 + 1;
								break;
							}
						}
						// Selects the entry whose id is the target, i.e. the one that opened the
						// menu just left; otherwise the first.
						for( this.selectedItem = 0; this.selectedItem < this.menuEnd && !this.menuItems[this.menuTop + this.selectedItem*3 + 0].equals(action); this.selectedItem++ );
						if( this.selectedItem == this.menuEnd ) this.selectedItem = 0;
						// Textseite: Anzahl der Scrollzeilen
						if( this.menuItems[this.menuTop].startsWith("#") ) {
							// For text pages menuEnd becomes the scroll limit: the line count from
							// drawTextFlagged minus the lines fitting on screen, plus 2.
							this.menuEnd = this.drawTextFlagged( null, this.fontBlack, this.menuItems[this.menuTop + 1], 4, 2, this.screenWidth - 4, this.screenHeight, true ) - this.screenHeight/this.lineHeight + 2;
						}
						this.dirtyFlags |= 0x40000000;
					}
					break;
					
				case 7:
					this.selectedItem--;
					if( this.selectedItem == -1 && this.menuItems[this.menuTop].startsWith("#") ) this.selectedItem = 0;
					if( this.selectedItem == -1 ) this.selectedItem = this.menuEnd - 1;
					this.dirtyFlags |= 0x40000000;
					break;
					
				case 8:
					this.selectedItem++;
					if( this.selectedItem == this.menuEnd && this.menuItems[this.menuTop].startsWith("#") ) this.selectedItem = this.menuEnd - 1;
					if( this.selectedItem == this.menuEnd ) this.selectedItem = 0;
					this.dirtyFlags |= 0x40000000;
					break;
					
				default:
					break;
			}
		}
		else {
			if( this.actionMenuOpen ) {
				switch ( key )
				 {

				case 1:
					// Sortieren nach Farbe 
					if( this.actionItems[this.actionIndex].startsWith("1") )
					{
						// Each sort closes the menu and repaints the hand and overlays.
						this.actionMenuOpen = false;
						this.sortHand( this.humanSeat, 0 );
						this.dirtyFlags |= 1 << this.humanSeat | 0x80000000;
					}
					// Sortieren nach Wert
					else if( this.actionItems[this.actionIndex].startsWith("2") )
					{
						this.actionMenuOpen = false;
						this.sortHand( this.humanSeat, 1 );
						this.dirtyFlags |= 1 << this.humanSeat | 0x80000000;
					}
					// Gewünschte Farbe erneut anzeigen
					else if( this.actionItems[this.actionIndex].startsWith("3") )
					{
						this.actionMenuOpen = false;
						// Repeats the wish of the player who laid the top jack, read from bits 5
						// and 6 of deck[0], without a pause.
						if( MauMauGame.isJack(this.deck[0]) ) this.announce(this.wishingPlayer, "Ich wünsche " + suitNames[this.deck[0] >> 5], 0 );
						// Replaces all pending bits with just the overlay bit.
						this.dirtyFlags = 0x80000000;
					}
					// Zurück zum Hauptmenü
					else if( this.actionItems[this.actionIndex].startsWith("4") )
					{
						// run switches to the menu at the top of its next pass.
						this.menuRequested = true;
					}
					break;
					
				// Key 3 opens and closes the action menu.
				case 3:
					this.actionMenuOpen = !this.actionMenuOpen;
					this.dirtyFlags |= 0x80000000;
					break;
					
				case 7:
					this.actionIndex--;
					// Selection wraps around the four items.
					if( this.actionIndex == -1 ) this.actionIndex = this.actionItems.length - 1;
					this.dirtyFlags |= 0x80000000;
					break;
					
				case 8:
					this.actionIndex++;
					if( this.actionIndex == this.actionItems.length ) this.actionIndex = 0;
					this.dirtyFlags |= 0x80000000;
					break;
					
				default:
					break;
					
				}
			}
			else {
				switch( key ) {
					case 1:
						// Key 1 in a decision state: pass from the pass slot, or choose the card
						// under the cursor if canPlay allows it.
						if( this.stateCode == STATE_KARTE_MUSS || this.stateCode == STATE_KARTE_KANN || this.stateCode == STATE_CHECK_VS_AUSSETZEN || this.stateCode == STATE_CHECK_VS_ZIEHEN || this.stateCode == STATE_CHECK_WEITERSPIELEN ) {
							if( this.activePlayer == this.humanSeat ) {
								if( this.cursorIndex < 0 ) {
									// Ziehen bzw. Aussetzen gewählt
									this.pendingCard = 32;
									// Moves the cursor back down into the column it came from,
									// e.g. -4 with 6 per row returns to 2.
									this.cursorIndex += this.cardsPerRow;
								}
								else if( this.cursorIndex < this.handCount[this.humanSeat] && this.canPlay(this.deck[this.handStart[this.humanSeat] + this.cursorIndex]) ) {
									// A playable jack under the wish rule with more cards left
									// first opens the wish panel; a jack as the last card is
									// played without a wish.
									if( isJack(this.deck[this.handStart[this.humanSeat] + this.cursorIndex]) && this.wishSuit == -1 && this.handCount[this.humanSeat] > 1 ) {
										// Bube: Farbwunsch abfragen
										this.wishSuit = 0;
										this.dirtyFlags |= 0x80000000;
									}
									else if( this.wishSuit == 4 ) {
										// Farbwunsch abgebrochen
										this.pendingCard = 33;
										this.wishSuit = -1;
										this.dirtyFlags |= 0x80000000;
									}
									else if( this.wishSuit != -1 ) {
										// Wunschfarbe in den oberen Bits der Karte
										this.pendingCard = (byte)( this.deck[this.handStart[this.humanSeat] + this.cursorIndex] | this.wishSuit << 5 );
										// Playing the last card moves the cursor onto the new last
										// card.
										if( this.cursorIndex == this.handCount[this.humanSeat] - 1 ) this.cursorIndex--;
										this.wishSuit = -1;
										this.dirtyFlags |= 0x80000000;
									}
									else {
										this.pendingCard = this.deck[this.handStart[this.humanSeat] + this.cursorIndex];
										if( this.cursorIndex == this.handCount[this.humanSeat] - 1 ) this.cursorIndex--;
									}
								}
								
								// Any decision repaints the hand so the raised card drops.
								if( this.pendingCard != 33 ) this.dirtyFlags |= 1 << this.humanSeat;
							}
						}
						else if( this.stateCode == STATE_NAECHSTE_RUNDE ) {
							// Nach dem Rundenende eine neue Runde starten
							this.dealer = this.nextOccupiedSeat( this.dealer );
							this.stateCode = STATE_NULL;
						}
						break;
						
					case 3:
						this.actionMenuOpen = !this.actionMenuOpen;
						this.dirtyFlags |= 0x80000000;
						break;
						
					case 5:
						// Left and right move only while the human is deciding and no wish panel
						// is open.
						if( ( this.activePlayer == this.humanSeat ) && ( this.pendingCard == 33 ) && ( this.wishSuit == -1 ) )
						{		
							// Moves left within the row, wrapping to its end: with 6 per row and 8
							// cards, cursor 6 becomes 6 + (6 + 5) % 6 = 11, then clamped to 7.
							if( this.cursorIndex >= 0 ) this.cursorIndex = this.cursorIndex/this.cardsPerRow*this.cardsPerRow + ( this.cursorIndex + this.cardsPerRow - 1 )%this.cardsPerRow ;
							if( this.cursorIndex > this.handCount[this.humanSeat] - 1 ) this.cursorIndex = this.handCount[this.humanSeat] - 1;
							this.dirtyFlags |= 1 << this.humanSeat;
						}
						break;
						
					case 6:
						if( ( this.activePlayer == this.humanSeat ) && ( this.pendingCard == 33 ) && ( this.wishSuit == -1 ) )
						{
							// Moves right within the row, wrapping to its start: cursor 7 becomes
							// 6 + 8 % 6 = 8, past the last card, so back to 6.
							if( this.cursorIndex >= 0 ) this.cursorIndex = this.cursorIndex/this.cardsPerRow*this.cardsPerRow + ( this.cursorIndex + 1 )%this.cardsPerRow ;
							if( this.cursorIndex > this.handCount[this.humanSeat] - 1 ) this.cursorIndex = this.cursorIndex/this.cardsPerRow*this.cardsPerRow;
							this.dirtyFlags |= 1 << this.humanSeat;
						}
						break;
						
					case 7:
						if( ( this.activePlayer == this.humanSeat ) && ( this.pendingCard == 33 ) ) {
							// Auswahl im Farbwunsch
							if( this.wishSuit != -1 ) {
								// In the wish panel, up and down cycle through the five rows 0 to
								// 4.
								this.wishSuit = (byte)( (this.wishSuit + 5 - 1)%5 );
								this.dirtyFlags |= 0x80000000;
							}
							else {
								// Up from the first row gives a negative cursor, the pass slot.
								if( this.cursorIndex >= 0 ) this.cursorIndex -= this.cardsPerRow;
								this.dirtyFlags |= 1 << this.humanSeat;
							}
						}
						break;
						
					case 8:
						if( this.activePlayer == this.humanSeat && this.pendingCard == 33 ) {
							if( this.wishSuit != -1 ) {
								this.wishSuit = (byte)( (this.wishSuit + 1)%5 );
								this.dirtyFlags |= 0x80000000;
							}
							else {
								// Down moves a row only from the pass slot or when a later row
								// exists, then clamps to the last card; e.g. cursor 2 with 8 cards
								// and 6 per row goes to 8 and then 7.
								if( this.cursorIndex < 0 || this.cursorIndex/this.cardsPerRow < this.handCount[this.humanSeat]/this.cardsPerRow ) this.cursorIndex += this.cardsPerRow;
								if( this.cursorIndex > this.handCount[this.humanSeat] - 1 ) this.cursorIndex = this.handCount[this.humanSeat] - 1;
								this.dirtyFlags |= 1 << this.humanSeat;
							}
						}
						break;
						
					case 19:
						// Entwickleranzeige: Seed, Regeln, Gegner
						this.announce( this.humanSeat, "" + this.seed + "/" + MauMauGame.ruleFlags + "/" + this.opponentOrder[0] + "" + this.opponentOrder[1] + "" + this.opponentOrder[2], 1000 );
						break;
						
					default:
						break;
				} 
			}
		}
		// Repaints whatever the key changed.
		if( this.dirtyFlags != 0 ) this.refresh( 0 );
	}
	
	// Hauptschleife des Spiels
	public final void run() {
		if(keyCheck2 != KeyTable.entries[2]) return;
		// Options come first, since rebuildMenu and initTable read ruleFlags, speedLevel and
		// opponentOrder; layoutCards needs the loaded images.
		this.loadOptions();
		this.loadImages();
		this.layoutCards();
		this.rebuildMenu();
		this.initTable();
		this.dirtyFlags |= 0x40000000;
		// Keys are accepted only from here on.
		this.ready = true;
		while( true ) {
			// menuRequested is set by onAction; handling it here switches to the menu between game
			// steps.
			if( this.menuRequested ) {
				this.menuRequested = false;
				this.actionMenuOpen = false;
				this.menuMode = true;
				this.dirtyFlags = 0x40000000;
			}
			if( this.dirtyFlags != 0 ) this.refresh( 0 );
			// In the menus the game states do not advance; each pass only calls waitKey.
			if( this.menuMode ) {
				this.waitKey( true, -1 );
				continue;
			}
			if( this.actionMenuOpen ) {
				this.waitKey( true, -1 );
				continue;
			}
			// Animation der Gegner nach 5 Sekunden zurücksetzen
			for( int idx = 0; idx < 3; idx++ ) {
				// Seats 0 to 2 other than the active one drop back to frame 0 once their frame is
				// more than 5000 ms old.
				if( this.seats[idx].frame != 0 && idx != this.activePlayer && this.seats[idx].frameTime + 5000 < BaseCanvas.elapsedMillis() ) this.setSeatStatus( idx, 0 );
			}
			int delay;
			// Each state either sets the next state and continues at once, or breaks with a short
			// delay to poll pendingCard while a decision is open.
			switch( this.stateCode ) {
				case STATE_NULL:
					this.newGame();
					continue;
					
				case STATE_AUSTEILEN: {
					this.announce( this.activePlayer, "Ich teile aus", this.delayLong );
					int firstRound, secondRound;
					// Two passes give 4 + 3 = 7 cards with two players, 3 + 3 = 6 with three and 3
					// + 2 = 5 with four.
					if( this.playerCount == 2 ) {
						firstRound = 4;
						secondRound = 3;
					}
					else if( this.playerCount == 3 ) {
						firstRound = 3;
						secondRound = 3;
					}
					else if( this.playerCount == 4 ) {
						firstRound = 3;
						secondRound = 2;
					}
					else {
						secondRound = 1;
						firstRound = 1;
					}
					// Slot idx goes to seat (dealer + idx / firstRound) % 4, so each seat takes
					// its packet in turn starting with the dealer; slots of empty seats are
					// skipped.
					for( int idx = 0; idx < 4*firstRound; idx++ ) {
						if( this.seats[(this.dealer + idx/firstRound) % 4].mode != 0 ) {
							this.drawFromTalon( (this.dealer + idx/firstRound) % 4 );
							this.refresh( 0 );
							// The longer pause falls after every third card here and after every
							// second card in the second pass.
							BaseCanvas.sleep( (idx % 3 == 2 ? this.delayMedium : this.delayShort) * this.speedFactors[this.speedLevel] / 100 );
						}
					}
					for( int idx = 0; idx < 4*secondRound; idx++ ) {
						if( this.seats[(this.dealer + idx/secondRound) % 4].mode != 0 ) {
							this.drawFromTalon( (this.dealer + idx/secondRound) % 4 );
							this.refresh( 0 );
							BaseCanvas.sleep( (idx % 2 == 1 ? this.delayMedium : this.delayShort) * this.speedFactors[this.speedLevel] / 100 );
						}
					}
					this.stateCode = STATE_AUFDECKEN;
					continue;
				}
					
				case STATE_AUFDECKEN: {
					// The turned-up card counts as the dealer's play, so its effect applies from
					// the dealer's position.
					this.turnUpCard();
					this.announce( this.activePlayer, null, this.delayTick );
					this.announce( this.activePlayer, "Beginn mit " + cardLongName( this.deck[0] ), this.delayMessage );
					this.announce( this.activePlayer, null, this.delayTick );
					if( isSkip( this.deck[0] ) ) {
						this.announce( this.activePlayer, null, this.delayTick );
						// An eight or seven at the start hits the seat after the dealer, with a
						// penalty of 2 for the seven.
						this.startAction( STATE_CHECK_VS_AUSSETZEN, true );
					}
					else if( isDrawTwo( this.deck[0] ) ) {
						this.announce( this.activePlayer, null, this.delayTick );
						this.drawPenalty += 2;
						this.startAction( STATE_CHECK_VS_ZIEHEN, true );
					}
					else if( isAce( this.deck[0] ) ) {
						this.announce( this.activePlayer, "Ich bin dran", this.delayMessage );
						this.announce( this.activePlayer, null, this.delayTick );
						// An ace keeps the dealer on turn without advancing.
						this.startAction( STATE_KARTE_MUSS, false );
					}
					else if( isJack( this.deck[0] ) ) {
						// Aufgedeckter Bube: Farbe des Buben gilt als gewünscht
						this.deck[0] |= this.deck[0] >> 3 << 5;
						this.announce( this.activePlayer, "Gewünscht wird " + suitNames[this.deck[0] >> 5], this.delayMessage );
						this.announce( this.activePlayer, null, this.delayTick );
						this.startAction( STATE_KARTE_MUSS, true );
					}
					else {
						// A plain card: the seat after the dealer starts.
						this.stateCode = STATE_NAECHSTER;
					}
					continue;
				}
					
				case STATE_KARTE_MUSS:
					// 33: still waiting, so poll again after 20 ms.
					if( this.pendingCard == 33 ) {
						delay = 20;
						break;
					}
					if( this.pendingCard == 32 ) {
						this.setSeatStatus( this.activePlayer, 1 );
						this.announce( this.activePlayer, "Ich kann nicht", this.delayAnnounce );
						// An empty talon is refilled from the pile under its top card before the
						// draw.
						if( this.talonSize == 0 ) {
							while( this.handStart[0] != 1 ) {
								this.giveBackCard();
								this.refresh( 0 );
								BaseCanvas.sleep( 100 * this.speedFactors[this.speedLevel] / 100 );
							}
						}
						this.drawFromTalon( this.activePlayer );
						this.refresh( 0 );
						BaseCanvas.sleep( this.delayPass * this.speedFactors[this.speedLevel] / 100 );
						this.announce( this.activePlayer, null, this.delayTick );
						// With rule 256 the same seat may then lay a card; startAction sets 32
						// when it has none.
						if( (MauMauGame.ruleFlags & 256) != 0 ) {
							this.startAction( STATE_KARTE_KANN, false );
						}
						else {
							this.stateCode = STATE_NAECHSTER;
						}
						if( this.activePlayer == this.humanSeat ) this.dirtyFlags |= 1 << this.humanSeat;
						continue;
					}
					// Any other value is the chosen card.
					this.stateCode = STATE_SPIELE_KARTE;
					continue;
					
				case STATE_KARTE_KANN:
					if( this.pendingCard == 33 ) {
						delay = 20;
						break;
					}
					// After drawing, passing again just ends the turn.
					if( this.pendingCard == 32 ) {
						this.stateCode = STATE_NAECHSTER;
						continue;
					}
					this.stateCode = STATE_SPIELE_KARTE;
					continue;
					
				case STATE_CHECK_VS_AUSSETZEN:
					if( this.pendingCard == 33 ) {
						delay = 50;
						break;
					}
					if( this.pendingCard == 32 ) {
						// Not countering the eight: the seat sits out.
						this.stateCode = STATE_AUSSETZEN;
						continue;
					}
					this.stateCode = STATE_SPIELE_KARTE;
					continue;
					
				case STATE_CHECK_VS_ZIEHEN:
					if( this.pendingCard == 33 ) {
						delay = 50;
						break;
					}
					if( this.pendingCard == 32 ) {
						// Not countering the seven: the seat draws the penalty.
						this.stateCode = STATE_ZIEHEN;
						continue;
					}
					this.stateCode = STATE_SPIELE_KARTE;
					continue;
					
				case STATE_CHECK_WEITERSPIELEN:
					if( this.pendingCard == 33 ) {
						delay = 50;
						break;
					}
					if( this.pendingCard == 32 ) {
						// Declining to add a card ends the turn.
						this.stateCode = STATE_NAECHSTER;
						continue;
					}
					this.stateCode = STATE_SPIELE_KARTE;
					continue;
					
				case STATE_SPIELE_KARTE: {
					String text;
					// Picks the line and avatar frame from the card about to be laid; the draw-two
					// count adds this seven's 2 to what is already owed, so 2 owed gives four.
					if( isJack( this.pendingCard ) ) {
						this.setSeatStatus( this.activePlayer, 2 );
						this.wishingPlayer = this.activePlayer;
						// A jack as the last card is announced by name, not as a wish.
						if( this.handCount[this.activePlayer] != 1 ) text = "Ich wünsche " + suitNames[this.pendingCard >> 5];
						else text = cardLongName( this.pendingCard );
					}
					else if( isDrawTwo( this.pendingCard ) ) {
						this.setSeatStatus( this.activePlayer, 3 );
						text = countWordCap( this.drawPenalty + 2 ) + " ziehen!";
					}
					else if( isSkip( this.pendingCard ) ) {
						this.setSeatStatus( this.activePlayer, 3 );
						text = "Aussetzen!";
					}
					else if( isAce( this.pendingCard ) ) {
						this.setSeatStatus( this.activePlayer, 2 );
						text = "Ass zieht nach";
					}
					else if( isReverse( this.pendingCard ) ) {
						text = "Richtungswechsel";
					}
					else {
						text = cardLongName( this.pendingCard );
					}
					// delayAnnounce * 0 shows the line without waiting; the pause comes after the
					// card is laid.
					this.announce( this.activePlayer, text, this.delayAnnounce*0 );
					this.playCardFromSeat( this.activePlayer, this.pendingCard );
					this.refresh( 0 );
					BaseCanvas.sleep( this.delayPass * this.speedFactors[this.speedLevel] / 100 );
					// One card left: the player says Mau.
					if( this.handCount[this.activePlayer] == 1 ) {
						this.setSeatStatus( this.activePlayer, 2 );
						this.announce( this.activePlayer, "  Mau  ", this.delayNotice );
						this.announce( this.activePlayer, null, this.delayTick );
					}
					// Nach einem Ass muss weitergelegt werden, sonst auf Gewinner prüfen
					if( !isAce( this.deck[0] ) ) {
						int winner;
						// The winner is the first occupied seat with no cards; with an ace on top
						// this check is skipped and the same seat must lay again.
						for( winner = 0; winner < 4 && (this.seats[winner].mode == 0 || this.handCount[winner] != 0); winner++ );
						if( winner < 4 ) {
							this.activePlayer = (byte)winner;
							this.stateCode = STATE_ANNOUNCE;
							continue;
						}
					}
					// The effect of the card just laid decides the next state.
					if( isDrawTwo( this.deck[0] ) ) {
						this.drawPenalty += 2;
						this.startAction( STATE_CHECK_VS_ZIEHEN, true );
					}
					else if( isSkip( this.deck[0] ) ) {
						this.startAction( STATE_CHECK_VS_AUSSETZEN, true );
					}
					else if( isAce( this.deck[0] ) ) {
						// An ace keeps the same seat (advance false).
						this.startAction( STATE_KARTE_MUSS, false );
					}
					else if( isReverse( this.deck[0] ) ) {
						// Flips the direction before advancing, so the turn goes back the other
						// way.
						this.direction *= -1;
						this.startAction( STATE_KARTE_MUSS, true );
					}
					else {
						// Plain cards and jacks leave the same seat in the add-another check; with
						// a wishing jack on top canPlay allows nothing, so the turn passes on.
						this.startAction( STATE_CHECK_WEITERSPIELEN, false );
					}
					this.announce( this.activePlayer, null, this.delayTick );
					continue;
				}
					
				case STATE_NAECHSTER: {
					int winner;
					// A seat without cards ends the round before the turn moves on.
					for( winner = 0; winner < 4 && (this.seats[winner].mode == 0 || this.handCount[winner] != 0); winner++ );
					if( winner < 4 ) {
						this.activePlayer = (byte)winner;
						this.stateCode = STATE_ANNOUNCE;
						continue;
					}
					// Advances here, so startAction is called without advance.
					this.activePlayer = this.nextOccupiedSeat( this.activePlayer );
					this.dirtyFlags |= 0x80000000;
					// If the new seat has a playable card, its avatar shows frame 4 for
					// delayAnnounce ms, then frame 0 again.
					if( this.startAction( STATE_KARTE_MUSS, false ) ) {
						this.setSeatStatus( this.activePlayer, 4 );
						this.refresh( 0 );
						BaseCanvas.sleep( this.delayAnnounce );
						this.setSeatStatus( this.activePlayer, 0 );
					}
					continue;
				}
					
				case STATE_ZIEHEN:
					this.setSeatStatus( this.activePlayer, 5 );
					this.announce( this.activePlayer, "Ich ziehe " + countWord( this.drawPenalty ), this.delayAnnounce );
					// One card per pass, refilling the talon when it runs out; the pause after the
					// last card is doubled.
					while( this.drawPenalty > 0 ) {
						if( this.talonSize == 0 ) {
							while( this.handStart[0] != 1 ) {
								this.giveBackCard();
								this.refresh( 0 );
								BaseCanvas.sleep( 100 * this.speedFactors[this.speedLevel] / 100 );
							}
						}
						this.drawFromTalon( this.activePlayer );
						this.refresh( 0 );
						BaseCanvas.sleep( this.delayDraw * this.speedFactors[this.speedLevel] / 100 * (this.drawPenalty == 1 ? 2 : 1) );
						this.drawPenalty--;
					}
					this.announce( this.activePlayer, null, this.delayTick );
					// With rule 512 the seat may then lay a card as on a normal turn.
					if( (MauMauGame.ruleFlags & 512) != 0 ) {
						this.startAction( STATE_KARTE_MUSS, false );
					}
					else {
						this.announce( this.activePlayer, null, this.delayTick );
						this.stateCode = STATE_NAECHSTER;
					}
					if( this.activePlayer == this.humanSeat ) this.dirtyFlags |= 1 << this.humanSeat;
					continue;
					
				case STATE_AUSSETZEN:
					this.setSeatStatus( this.activePlayer, 5 );
					// The pause is delayAnnounce + delayPass, scaled inside announce.
					this.announce( this.activePlayer, "Ich setze aus", this.delayAnnounce + this.delayPass );
					this.announce( this.activePlayer, null, this.delayTick );
					this.stateCode = STATE_NAECHSTER;
					continue;
					
				case STATE_ANNOUNCE:
					// Direction resets to clockwise for the next round.
					this.direction = 1;
					this.announce( this.activePlayer, "MauMau", this.delayMessage*2 );
					this.announce( this.activePlayer, null, this.delayTick );
					// Mit einem Buben beendet zählt doppelt
					if( isJack( this.deck[0] ) ) this.scores[this.activePlayer] += 2;
					else this.scores[this.activePlayer] += 1;
					this.stateCode = STATE_NAECHSTE_RUNDE;
					this.announce( this.activePlayer, null, this.delayTick );
					this.dirtyFlags |= 0x80000000;
					continue;
					
				case STATE_NAECHSTE_RUNDE:
					// Waits for key 1; onAction then moves the dealer on and sets STATE_NULL.
					delay = 50;
					break;
					
				default:
					// States without a case here loop again without a delay.
					continue;
			}
			// Reached only by break, with the delay chosen by the waiting state.
			BaseCanvas.sleep( delay );
		}
	}

}
