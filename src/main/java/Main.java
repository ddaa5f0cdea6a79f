/*
 * Runs the game as a MIDlet. The constructor records the instance and its start time. startApp
 * builds the MauMauGame only once, runs it on a thread of its own and makes it the current
 * display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet, das ein MauMauGame anlegt, anzeigt und seine Spielschleife startet.
 */
public final class Main extends MIDlet {
	public static Main midlet;
	// Startzeit in Millisekunden, für BaseCanvas.elapsedMillis
	public static long startTime;

	public MauMauGame game;

	public Main() {
		Main.midlet = this;
		Main.startTime = System.currentTimeMillis();
	}

	public void startApp() {
		// Nach einer Pause wird dasselbe Spiel wieder gezeigt.
		if (this.game == null) {
			this.game = new MauMauGame();
			new Thread(this.game).start();
		}
		Display.getDisplay(this).setCurrent(this.game);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		// destroyApp always ends the MIDlet, whatever unconditional says.
		this.notifyDestroyed();
	}
}
