/*
 * Holds shared icons for on-screen keys, cursor and confirm buttons, message boxes and status
 * marks as public static fields that start out null. initIcons fills them by passing a fixed
 * resource name, the caller's resource path and one size to the static createVirtualIcon inherited
 * from TBaseIconResource, since this class declares none of its own. Readers use the fields
 * directly, with no getter in between, so the order of calls is the only tie to initialization: a
 * read before initIcons yields null.
 */
package pl.com.galnolix.appbasegui;

public class TCommonIconResource extends TBaseIconResource {

	/**
	 * Like every field here these are public and non-final, so any code may reassign them, and the
	 * value seen is whatever was last assigned.
	 */
	public static IVirtualIcon YES = null;
	public static IVirtualIcon CANCEL = null;
	public static IVirtualIcon RETURN = null;
	public static IVirtualIcon KEYBOARD = null;
	public static IVirtualIcon CURSOR_LEFT = null;
	public static IVirtualIcon CURSOR_RIGHT = null;
	public static IVirtualIcon CURSOR_UP = null;
	public static IVirtualIcon CURSOR_DOWN = null;
	
	/**
	 * The vertical and horizontal confirm and cancel icons are separate fields, each loaded from
	 * its own resource name; the horizontal ones use the names ending in _poziom.
	 */
	public static IVirtualIcon NUM_YES_VERTICAL = null;
	public static IVirtualIcon NUM_CANCEL_VERTICAL = null;
	public static IVirtualIcon NUM_YES_HORIZONTAL = null;
	public static IVirtualIcon NUM_CANCEL_HORIZONTAL = null;

	/**
	 * initIcons loads each digit from a resource named by the digit string itself, so NUM_7 comes
	 * from "7".
	 */
	public static IVirtualIcon NUM_0 = null;
	public static IVirtualIcon NUM_1 = null;
	public static IVirtualIcon NUM_2 = null;
	public static IVirtualIcon NUM_3 = null;
	public static IVirtualIcon NUM_4 = null;
	public static IVirtualIcon NUM_5 = null;
	public static IVirtualIcon NUM_6 = null;
	public static IVirtualIcon NUM_7 = null;
	public static IVirtualIcon NUM_8 = null;
	public static IVirtualIcon NUM_9 = null;
	
	/**
	 * NUM_C loads resource "c", the same name ALPHA_C loads, so replacing that resource changes
	 * both keys; NUM_COMMA loads "przecinek", a different resource from ALPHA_COMMA's "comma".
	 */
	public static IVirtualIcon NUM_COMMA = null;
	public static IVirtualIcon NUM_C = null;
	public static IVirtualIcon NUM_00 = null;

	/**
	 * Letter fields are declared in QWERTY row order, each loaded from its lower-case letter, with
	 * the CAPS and SHIFT mode keys placed between the rows.
	 */
	public static IVirtualIcon ALPHA_Q = null;
	public static IVirtualIcon ALPHA_W = null;
	public static IVirtualIcon ALPHA_E = null;
	public static IVirtualIcon ALPHA_R = null;
	public static IVirtualIcon ALPHA_T = null;
	public static IVirtualIcon ALPHA_Y = null;
	public static IVirtualIcon ALPHA_U = null;
	public static IVirtualIcon ALPHA_I = null;
	public static IVirtualIcon ALPHA_O = null;
	public static IVirtualIcon ALPHA_P = null;

	public static IVirtualIcon ALPHA_CAPS = null;

	public static IVirtualIcon ALPHA_A = null;
	public static IVirtualIcon ALPHA_S = null;
	public static IVirtualIcon ALPHA_D = null;
	public static IVirtualIcon ALPHA_F = null;
	public static IVirtualIcon ALPHA_G = null;
	public static IVirtualIcon ALPHA_H = null;
	public static IVirtualIcon ALPHA_J = null;
	public static IVirtualIcon ALPHA_K = null;
	public static IVirtualIcon ALPHA_L = null;
	public static IVirtualIcon ALPHA_SLASH = null;

	public static IVirtualIcon ALPHA_SHIFT = null;

	public static IVirtualIcon ALPHA_Z = null;
	public static IVirtualIcon ALPHA_X = null;
	public static IVirtualIcon ALPHA_C = null;
	public static IVirtualIcon ALPHA_V = null;
	public static IVirtualIcon ALPHA_B = null;
	public static IVirtualIcon ALPHA_N = null;
	public static IVirtualIcon ALPHA_M = null;
	public static IVirtualIcon ALPHA_COMMA = null;
	public static IVirtualIcon ALPHA_MINUS = null;

	public static IVirtualIcon ALPHA_SPACE = null;
	public static IVirtualIcon ALPHA_ALT = null;

	/**
	 * MB_EXCLAMATION loads "wykrzyknik", a different resource from the one behind the keyboard key
	 * ALPHA_EXCLAMATION ("znak_wykrzyknik"), so the two can be changed independently.
	 */
	public static IVirtualIcon MB_EXCLAMATION = null;
	public static IVirtualIcon MB_ERROR = null;
	public static IVirtualIcon MB_QUESTION = null;
	public static IVirtualIcon MB_INFORMATION = null;

	public static IVirtualIcon GALNOLIX = null;

	// kalendarz: initIcons does not fill these, so they stay null and the date picker and calendar
	// fall back to the cursor icons.
	public static IVirtualIcon CALENDAR = null;
	public static IVirtualIcon CALENDARTIME = null;
	public static IVirtualIcon CALENDAR_LEFT = null;
	public static IVirtualIcon CALENDAR_RIGHT = null;

	// ikonki znakow specjalnych
	public static IVirtualIcon ALPHA_AMPERSAND = null;
	/**
	 * ALPHA_APOSTROPHE and ALPHA_SINGLE_APOSTROPHE load different resources ("cudzyslow" and
	 * "apostrof_pojedynczy"), so they are two distinct keys.
	 */
	public static IVirtualIcon ALPHA_APOSTROPHE = null;
	public static IVirtualIcon ALPHA_ASTERISK = null;
	public static IVirtualIcon ALPHA_AT = null;
	public static IVirtualIcon ALPHA_BACKSLASH = null;
	/**
	 * The three bracket pairs are told apart only by the digit in the field name; the resource
	 * strings in initIcons show which open and close image each one gets.
	 */
	public static IVirtualIcon ALPHA_BRACKET1_OPEN = null;
	public static IVirtualIcon ALPHA_BRACKET1_CLOSE = null;
	public static IVirtualIcon ALPHA_BRACKET2_OPEN = null;
	public static IVirtualIcon ALPHA_BRACKET2_CLOSE = null;
	public static IVirtualIcon ALPHA_BRACKET3_OPEN = null;
	public static IVirtualIcon ALPHA_BRACKET3_CLOSE = null;
	public static IVirtualIcon ALPHA_COLON = null;
	public static IVirtualIcon ALPHA_DOLLAR = null;
	public static IVirtualIcon ALPHA_EQUALS = null;
	public static IVirtualIcon ALPHA_EXCLAMATION = null;
	public static IVirtualIcon ALPHA_EXTKBD = null;
	public static IVirtualIcon ALPHA_HASH = null;
	public static IVirtualIcon ALPHA_NORMALKBD = null;
	public static IVirtualIcon ALPHA_PARENTH_OPEN = null;
	public static IVirtualIcon ALPHA_PARENTH_CLOSE = null;
	public static IVirtualIcon ALPHA_PERCENT = null;
	public static IVirtualIcon ALPHA_PERIOD = null;
	public static IVirtualIcon ALPHA_PLUS = null;
	public static IVirtualIcon ALPHA_QUESTION_MARK = null;
	public static IVirtualIcon ALPHA_SEMICOLON = null;
	public static IVirtualIcon ALPHA_TILDE = null;
	public static IVirtualIcon ALPHA_UNDERSCORE = null;
	public static IVirtualIcon ALPHA_VERTICAL_BAR = null;
	public static IVirtualIcon ALPHA_SINGLE_APOSTROPHE = null;

	/**
	 * Status icons are loaded together with the keyboard icons, at the same single size passed to
	 * initIcons.
	 */
	public static IVirtualIcon DOTS_24 = null;
	public static IVirtualIcon STA_REMDB_OFFLINE = null;
	
	/**
	 * Fills every field but the four calendar ones from resources under resource_path, all at one
	 * size, by calling the base class factory. Calling it again replaces those fields, so earlier
	 * references keep the old icons. The fields are plain statics with no synchronization, so call
	 * this before the UI reads them.
	 */
	public static void initIcons(String resource_path, int size) {
		// There is no try/catch, so if any createVirtualIcon call throws, the exception leaves
		// initIcons and every field after that call keeps its previous value, which is null on the
		// first run.
		YES = TCommonIconResource.createVirtualIcon(resource_path, "ok", size);
		CANCEL = TCommonIconResource.createVirtualIcon(resource_path, "no", size);
		RETURN = TCommonIconResource.createVirtualIcon(resource_path, "wstecz", size);
		KEYBOARD = TCommonIconResource.createVirtualIcon(resource_path, "klawiatura_numeryczna", size);
		CURSOR_LEFT = TCommonIconResource.createVirtualIcon(resource_path, "strzalka_lewo", size);
		CURSOR_RIGHT = TCommonIconResource.createVirtualIcon(resource_path, "strzalka_prawo", size);
		CURSOR_UP = TCommonIconResource.createVirtualIcon(resource_path, "strzalka_gora", size);
		CURSOR_DOWN = TCommonIconResource.createVirtualIcon(resource_path, "strzalka_dol", size);

		// Every call passes the same size, so at any time all fields hold icons of one size; there
		// is no per-icon size.
		NUM_YES_VERTICAL = TCommonIconResource.createVirtualIcon(resource_path, "num_ok", size);
		NUM_CANCEL_VERTICAL = TCommonIconResource.createVirtualIcon(resource_path, "num_no", size);
		NUM_YES_HORIZONTAL = TCommonIconResource.createVirtualIcon(resource_path, "num_ok_poziom", size);
		NUM_CANCEL_HORIZONTAL = TCommonIconResource.createVirtualIcon(resource_path, "num_no_poziom", size);

		// The string argument, not the field name, decides what loads, so renaming a field leaves
		// its icon unchanged and renaming a resource needs a change here.
		NUM_0 = TCommonIconResource.createVirtualIcon(resource_path, "0", size);
		NUM_1 = TCommonIconResource.createVirtualIcon(resource_path, "1", size);
		NUM_2 = TCommonIconResource.createVirtualIcon(resource_path, "2", size);
		NUM_3 = TCommonIconResource.createVirtualIcon(resource_path, "3", size);
		NUM_4 = TCommonIconResource.createVirtualIcon(resource_path, "4", size);
		NUM_5 = TCommonIconResource.createVirtualIcon(resource_path, "5", size);
		NUM_6 = TCommonIconResource.createVirtualIcon(resource_path, "6", size);
		NUM_7 = TCommonIconResource.createVirtualIcon(resource_path, "7", size);
		NUM_8 = TCommonIconResource.createVirtualIcon(resource_path, "8", size);
		NUM_9 = TCommonIconResource.createVirtualIcon(resource_path, "9", size);

		NUM_COMMA = TCommonIconResource.createVirtualIcon(resource_path, "przecinek", size);
		// Resource "c" is loaded again for ALPHA_C below in a separate call, so both fields are
		// built from one resource name.
		NUM_C = TCommonIconResource.createVirtualIcon(resource_path, "c", size);
		NUM_00 = TCommonIconResource.createVirtualIcon(resource_path, "00", size);

		ALPHA_Q = TCommonIconResource.createVirtualIcon(resource_path, "q", size);
		ALPHA_W = TCommonIconResource.createVirtualIcon(resource_path, "w", size);
		ALPHA_E = TCommonIconResource.createVirtualIcon(resource_path, "e", size);
		ALPHA_R = TCommonIconResource.createVirtualIcon(resource_path, "r", size);
		ALPHA_T = TCommonIconResource.createVirtualIcon(resource_path, "t", size);
		ALPHA_Y = TCommonIconResource.createVirtualIcon(resource_path, "y", size);
		ALPHA_U = TCommonIconResource.createVirtualIcon(resource_path, "u", size);
		ALPHA_I = TCommonIconResource.createVirtualIcon(resource_path, "i", size);
		ALPHA_O = TCommonIconResource.createVirtualIcon(resource_path, "o", size);
		ALPHA_P = TCommonIconResource.createVirtualIcon(resource_path, "p", size);

		// Caps and shift are loaded between the letter rows, following the field order; the order
		// of these calls matters only when one throws, since it decides which fields stay unset.
		ALPHA_CAPS= TCommonIconResource.createVirtualIcon(resource_path, "caps", size);
		
		ALPHA_A = TCommonIconResource.createVirtualIcon(resource_path, "a", size);
		ALPHA_S = TCommonIconResource.createVirtualIcon(resource_path, "s", size);
		ALPHA_D = TCommonIconResource.createVirtualIcon(resource_path, "d", size);
		ALPHA_F = TCommonIconResource.createVirtualIcon(resource_path, "f", size);
		ALPHA_G = TCommonIconResource.createVirtualIcon(resource_path, "g", size);
		ALPHA_H = TCommonIconResource.createVirtualIcon(resource_path, "h", size);
		ALPHA_J = TCommonIconResource.createVirtualIcon(resource_path, "j", size);
		ALPHA_K = TCommonIconResource.createVirtualIcon(resource_path, "k", size);
		ALPHA_L = TCommonIconResource.createVirtualIcon(resource_path, "l", size);
		ALPHA_SLASH = TCommonIconResource.createVirtualIcon(resource_path, "slash", size);

		ALPHA_SHIFT = TCommonIconResource.createVirtualIcon(resource_path, "shift", size);
		
		ALPHA_Z = TCommonIconResource.createVirtualIcon(resource_path, "z", size);
		ALPHA_X = TCommonIconResource.createVirtualIcon(resource_path, "x", size);
		// Same resource name as NUM_C above.
		ALPHA_C = TCommonIconResource.createVirtualIcon(resource_path, "c", size);
		ALPHA_V = TCommonIconResource.createVirtualIcon(resource_path, "v", size);
		ALPHA_B = TCommonIconResource.createVirtualIcon(resource_path, "b", size);
		ALPHA_N = TCommonIconResource.createVirtualIcon(resource_path, "n", size);
		ALPHA_M = TCommonIconResource.createVirtualIcon(resource_path, "m", size);
		ALPHA_COMMA = TCommonIconResource.createVirtualIcon(resource_path, "comma", size);
		ALPHA_MINUS = TCommonIconResource.createVirtualIcon(resource_path, "minus", size);

		ALPHA_SPACE = TCommonIconResource.createVirtualIcon(resource_path, "spacja", size);
		ALPHA_ALT = TCommonIconResource.createVirtualIcon(resource_path, "alt", size);

		// Message-box icons take the same size as the keys, so a box cannot get a larger icon
		// without reinitializing every field at that size.
		MB_EXCLAMATION = TCommonIconResource.createVirtualIcon(resource_path, "wykrzyknik", size);
		MB_ERROR = TCommonIconResource.createVirtualIcon(resource_path, "stop", size);
		MB_QUESTION = TCommonIconResource.createVirtualIcon(resource_path, "pytajnik", size);
		MB_INFORMATION = TCommonIconResource.createVirtualIcon(resource_path, "wykrzyknik", size);

		GALNOLIX = TCommonIconResource.createVirtualIcon(resource_path, "galnolix", size);

		// Special characters use spelled-out resource names rather than the characters themselves,
		// so the strings here are the only link between a field and its resource.
		ALPHA_AMPERSAND = TCommonIconResource.createVirtualIcon(resource_path, "ampersand", size);
		ALPHA_APOSTROPHE = TCommonIconResource.createVirtualIcon(resource_path, "cudzyslow", size);
		ALPHA_ASTERISK = TCommonIconResource.createVirtualIcon(resource_path, "asterisk", size);
		ALPHA_AT = TCommonIconResource.createVirtualIcon(resource_path, "at", size);
		ALPHA_BACKSLASH = TCommonIconResource.createVirtualIcon(resource_path, "bakslash", size);
		ALPHA_BRACKET1_OPEN = TCommonIconResource.createVirtualIcon(resource_path, "nawias_kwadratowy_lewy", size);
		ALPHA_BRACKET1_CLOSE = TCommonIconResource.createVirtualIcon(resource_path, "nawias_kwadratowy_prawy", size);
		ALPHA_BRACKET2_OPEN = TCommonIconResource.createVirtualIcon(resource_path, "nawias_ostry_lewy", size);
		ALPHA_BRACKET2_CLOSE = TCommonIconResource.createVirtualIcon(resource_path, "nawias_ostry_prawy", size);
		ALPHA_BRACKET3_OPEN = TCommonIconResource.createVirtualIcon(resource_path, "nawias_wasaty_lewy", size);
		ALPHA_BRACKET3_CLOSE = TCommonIconResource.createVirtualIcon(resource_path, "nawias_wasaty_prawy", size);
		ALPHA_COLON = TCommonIconResource.createVirtualIcon(resource_path, "dwukropek", size);
		ALPHA_DOLLAR = TCommonIconResource.createVirtualIcon(resource_path, "dolar", size);
		ALPHA_EQUALS = TCommonIconResource.createVirtualIcon(resource_path, "znak_rownosci", size);
		ALPHA_EXCLAMATION = TCommonIconResource.createVirtualIcon(resource_path, "znak_wykrzyknik", size);
		ALPHA_EXTKBD = TCommonIconResource.createVirtualIcon(resource_path, "ikonki_znaki_big", size);
		ALPHA_HASH = TCommonIconResource.createVirtualIcon(resource_path, "hash", size);
		ALPHA_NORMALKBD = TCommonIconResource.createVirtualIcon(resource_path, "ikonki_znaki_abc", size);
		ALPHA_PARENTH_OPEN = TCommonIconResource.createVirtualIcon(resource_path, "nawias_lewy", size);
		ALPHA_PARENTH_CLOSE = TCommonIconResource.createVirtualIcon(resource_path, "nawias_prawy", size);
		ALPHA_PERCENT = TCommonIconResource.createVirtualIcon(resource_path, "procent", size);
		ALPHA_PERIOD = TCommonIconResource.createVirtualIcon(resource_path, "kropka", size);
		ALPHA_PLUS = TCommonIconResource.createVirtualIcon(resource_path, "plus", size);
		ALPHA_QUESTION_MARK = TCommonIconResource.createVirtualIcon(resource_path, "znak_zapytania", size);
		ALPHA_SEMICOLON = TCommonIconResource.createVirtualIcon(resource_path, "srednik", size);
		ALPHA_TILDE = TCommonIconResource.createVirtualIcon(resource_path, "tylda", size);
		ALPHA_UNDERSCORE = TCommonIconResource.createVirtualIcon(resource_path, "podkreslenie", size);
		ALPHA_VERTICAL_BAR = TCommonIconResource.createVirtualIcon(resource_path, "pionowa_kreska", size);
		ALPHA_SINGLE_APOSTROPHE = TCommonIconResource.createVirtualIcon(resource_path, "apostrof_pojedynczy", size);
		
		// DOTS_24 loads resource "dots3"; the field and resource names differ, so search by the
		// string when replacing it.
		DOTS_24 = TCommonIconResource.createVirtualIcon(resource_path, "dots3", size);
		STA_REMDB_OFFLINE = TCommonIconResource.createVirtualIcon(resource_path, "remdb_offline", size);
	}
}
