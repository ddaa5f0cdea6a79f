/**
 * Prüfwerte, gegen die MauMauGame seine keyCheck0 bis keyCheck7 vergleicht; Eintrag N gleicht
 * keyCheckN.
 */
public final class KeyTable {
	public static final int[] entries = { 56998, 17326, 8072, 54781, 55161, 65445, 63552, 58430 };
}
