/*
 * Checks that ## on the main menu destroys the MIDlet, by waiting until MicroEmulator's
 * MIDletBridge no longer has a context for it.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** "Beenden" beendet das MIDlet; in eigener Test-JVM, da danach kein Spiel mehr läuft. */
public class QuitTest {
	@Test
	public void quitEndsTheMidlet() {
		GameDriver.start();
		assertNotNull(MIDletBridge.getMIDletContext(Main.midlet));
		GameDriver.choose("##");
		GameDriver.waitFor("MIDlet destroyed", () -> MIDletBridge.getMIDletContext(Main.midlet) == null);
	}
}
