/*
 * Replaces each of eighteen listed non-ASCII letters with a backslash and an ASCII letter, and
 * convertAscii2PlChar reverses the mapping. Literal backslashes are doubled on the way out, so
 * decoding an encoded string gives back the original text. Characters outside the table pass
 * through unchanged, and null returns null.
 */
package pl.com.galnolix.appconfig;

class TCharConverter {

	static String convertPlChar2Ascii(String txt) {
		if (txt == null) return null;
		String res = "";
		for (int i = 0; i < txt.length(); i++)
			switch (txt.charAt(i)) {
			case (int) '\u0104':
				res += "\\A";
				break;
			case (int) '\u0118':
				res += "\\E";
				break;
			case (int) '\u0106':
				res += "\\C";
				break;
			case (int) '\u0141':
				res += "\\L";
				break;
			case (int) '\u0143':
				res += "\\N";
				break;
			case (int) '\u00d3':
				res += "\\O";
				break;
			case (int) '\u015a':
				res += "\\S";
				break;
			case (int) '\u0179':
				res += "\\X";
				break;
			case (int) '\u017b':
				res += "\\Z";
				break;
			case (int) '\u0105':
				res += "\\a";
				break;
			case (int) '\u0119':
				res += "\\e";
				break;
			case (int) '\u0107':
				res += "\\c";
				break;
			case (int) '\u0142':
				res += "\\l";
				break;
			case (int) '\u0144':
				// The output is a backslash followed by the letter n, not a newline escape, and
				// decoding maps it back to the same listed letter.
				res += "\\n";
				break;
			case (int) '\u00f3':
				res += "\\o";
				break;
			case (int) '\u015b':
				res += "\\s";
				break;
			case (int) '\u017a':
				res += "\\x";
				break;
			case (int) '\u017c':
				res += "\\z";
				break;
			// Doubling keeps a literal backslash from being read as the start of an escape. A
			// backslash followed by A encodes as two backslashes and A, and decodes back to one
			// backslash and A.
			case (int) '\\':
				res += "\\\\";
				break;
			default:
				res += txt.charAt(i);
			}
		return res;
	}

	static String convertAscii2PlChar(String txt) {
		if (txt == null) return null;
		String res = "";
		for (int i = 0; i < txt.length(); i++)
			if (txt.charAt(i) == '\\') {
				i++;
				// A lone backslash at the very end is dropped, and decoding stops there.
				if (i>=txt.length()) return res;
				switch (txt.charAt(i)) {
				case 'A':
					res += '\u0104';
					break;
				case 'E':
					res += '\u0118';
					break;
				case 'C':
					res += '\u0106';
					break;
				case 'L':
					res += '\u0141';
					break;
				case 'N':
					res += '\u0143';
					break;
				case 'O':
					res += '\u00d3';
					break;
				case 'S':
					res += '\u015a';
					break;
				case 'X':
					res += '\u0179';
					break;
				case 'Z':
					res += '\u017b';
					break;
				case 'a':
					res += '\u0105';
					break;
				case 'e':
					res += '\u0119';
					break;
				case 'c':
					res += '\u0107';
					break;
				case 'l':
					res += '\u0142';
					break;
				case 'n':
					res += '\u0144';
					break;
				case 'o':
					res += '\u00f3';
					break;
				case 's':
					res += '\u015b';
					break;
				case 'x':
					res += '\u017a';
					break;
				case 'z':
					res += '\u017c';
					break;
				// Any other character after a backslash, including a second backslash, is kept as
				// is and the backslash is dropped. An unknown escape such as backslash q therefore
				// yields just q.
				default:
					res += txt.charAt(i);
				}
			} else
				res += txt.charAt(i);
		return res;
	}
}
