/*
 * Spells a numeric value in Polish words, with the hundredths written as a fraction over 100.
 * convertNumber hands the value to TekstKwotySlownie, which rounds it to two decimals and strips
 * the sign. It then builds a 17-digit, zero-padded string of hundredths and cuts it into five
 * three-digit groups and a two-digit remainder. LiczbaSlownie spells each group from 0 to 999 and
 * returns an ending code that picks the plural form of the group's scale word.
 */
package pl.com.galnolix.utilities.numbers;

class TPolNumberTxtConversion  implements INumberToTextConversion {

	public String convertNumber(INumber input) throws NumberFormatException {
		return TekstKwotySlownie(input);
	}

	TLiczbaSlownie LiczbaSlownie(int liczba) {
		// liczba zapisana za pomocą słów
		String slownie = "";
		// końcówka: 1 = liczba pojedyncza, 2 = forma jak „tysiące”, 0 = forma jak „tysięcy”
		int koncowka = 0;

		// Zero and negative input give "zero" with ending 0; only the units group can reach here
		// with 0, because higher groups are spelled only when above 1.
		if (liczba <= 0) {
			slownie = "zero";
			return new TLiczbaSlownie(slownie, koncowka);
		}

		// Exactly one returns ending 1 and skips the digit switches.
		if (liczba == 1) {
			slownie = "jeden";
			return new TLiczbaSlownie(slownie, 1);
		}

		// setki
		switch (liczba / 100) {
		case 1:
			slownie = "sto ";
			break;
		case 2:
			slownie = "dwieście ";
			break;
		case 3:
			slownie = "trzysta ";
			break;
		case 4:
			slownie = "czterysta ";
			break;
		case 5:
			slownie = "pięćset ";
			break;
		case 6:
			slownie = "sześćset ";
			break;
		case 7:
			slownie = "siedemset ";
			break;
		case 8:
			slownie = "osiemset ";
			break;
		case 9:
			slownie = "dziewięćset ";
			break;
		}

		// dziesiątki
		switch (liczba % 100 / 10) {
		// Teens return at once with ending 0, so 12 through 14 take the "tysięcy" form, e.g. 12000
		// gives "dwanaście tysięcy".
		case 1:
			// nastki
			switch (liczba % 10) {
			case 1:
				slownie += "jedenaście";
				break;
			case 2:
				slownie += "dwanaście";
				break;
			case 3:
				slownie += "trzynaście";
				break;
			case 4:
				slownie += "czternaście";
				break;
			case 5:
				slownie += "piętnaście";
				break;
			case 6:
				slownie += "szesnaście";
				break;
			case 7:
				slownie += "siedemnaście";
				break;
			case 8:
				slownie += "osiemnaście";
				break;
			case 9:
				slownie += "dziewiętnaście";
				break;
			default:
				slownie += "dziesięć";
				break;
			}
			return new TLiczbaSlownie(slownie, koncowka);
		case 2:
			slownie += "dwadzieścia ";
			break;
		case 3:
			slownie += "trzydzieści ";
			break;
		case 4:
			slownie += "czterdzieści ";
			break;
		case 5:
			slownie += "pięćdziesiąt ";
			break;
		case 6:
			slownie += "sześćdziesiąt ";
			break;
		case 7:
			slownie += "siedemdziesiąt ";
			break;
		case 8:
			slownie += "osiemdziesiąt ";
			break;
		case 9:
			slownie += "dziewięćdziesiąt ";
			break;
		}

		// jedności
		switch (liczba % 10) {
		case 1:
			slownie += "jeden";
			break;
		case 2:
			slownie += "dwa";
			// A units digit of 2 to 4 outside the teens sets ending 2, so 23000 gives "dwadzieścia
			// trzy tysiące", while 21000 keeps ending 0 and gives "dwadzieścia jeden tysięcy".
			koncowka = 2;
			break;
		case 3:
			slownie += "trzy";
			koncowka = 2;
			break;
		case 4:
			slownie += "cztery";
			koncowka = 2;
			break;
		case 5:
			slownie += "pięć";
			break;
		case 6:
			slownie += "sześć";
			break;
		case 7:
			slownie += "siedem";
			break;
		case 8:
			slownie += "osiem";
			break;
		case 9:
			slownie += "dziewięć";
			break;
		}

		// Trimming drops the space left after hundreds or tens when the units digit is zero, e.g.
		// 120 gives "sto dwadzieścia".
		return new TLiczbaSlownie(slownie.trim(), koncowka);
	}

	String TekstKwotySlownie(INumber dValue) {
		String sFormat = "" , sTemp = "";
		boolean minus = false;
		INumber nwartoscslownie = dValue.round(2);
		if (nwartoscslownie.compareTo(TNumbersFactory.ZERO) < 0) {
			minus = true;
			nwartoscslownie = nwartoscslownie.negate();
		}

		// Worked example: 1234.56 becomes "123456", padded to "00000000000123456", which yields
		// "tysiąc dwieście trzydzieści cztery 56/100 ".
		sTemp = nwartoscslownie.moveDecimalPoint(2).asInteger().toString();
		// The 17 digits are 15 integer digits followed by 2 hundredths, matching the substring
		// offsets used below.
		sTemp = padLeftZero(sTemp, 17);
		if (minus) sFormat += "minus ";

		int ibiliony = 0;
		ibiliony = new Integer(sTemp.substring(0, 3));
		// A group equal to 1 writes only the singular scale word, without "jeden", and a zero
		// group adds nothing.
		if(ibiliony == 1) {
			sFormat += "bilion ";
		} else if(ibiliony > 1) {
			TLiczbaSlownie pt;
			pt = LiczbaSlownie(ibiliony);
			
			sFormat += pt.slownie;
			// Ending 2 selects the "-y" plural, and any other ending selects the "-ów" form.
			if(pt.koncowka == 2) sFormat += " biliony ";
			else sFormat += " bilionów ";
		}
		
		int imiliardy = 0;
		imiliardy = new Integer(sTemp.substring(3, 6));
		if(imiliardy == 1) {
			sFormat += "miliard ";
		} else if(imiliardy > 1) {
			TLiczbaSlownie pt;
			pt = LiczbaSlownie(imiliardy);
			
			sFormat += pt.slownie;
			if(pt.koncowka == 2) sFormat += " miliardy ";
			else sFormat += " miliardów ";
		}
		
		int imiliony  = 0;
		imiliony = new Integer(sTemp.substring(6, 9));
		if(imiliony == 1) {
			sFormat += "milion ";
		} else if(imiliony > 1) {
			TLiczbaSlownie pt;
			pt = LiczbaSlownie(imiliony);
			
			sFormat += pt.slownie;
			if(pt.koncowka == 2) sFormat += " miliony ";
			else sFormat += " milionów ";
		}
		
		int itysiace = 0;
		itysiace = new Integer(sTemp.substring(9, 12));
		if(itysiace == 1) {
			sFormat += "tysiąc ";
		} else if(itysiace > 1) {
			TLiczbaSlownie pt;
			pt = LiczbaSlownie(itysiace);
			
			sFormat += pt.slownie;
			if(pt.koncowka == 2) sFormat += " tysiące ";
			else sFormat += " tysięcy ";
		}
		
		// The units group is written unless it is zero after a higher group, as "zero" when the
		// whole amount is below 1, so 0.00 gives "zero 0/100 ".
		// Hundredths lose leading zeros: 0.05 gives "zero 5/100 ".
		int ijednosci = new Integer(sTemp.substring(12, 15));
		TLiczbaSlownie pt = LiczbaSlownie(ijednosci);
		if (ijednosci > 0 || ibiliony + imiliardy + imiliony + itysiace == 0) sFormat += pt.slownie + " ";
		// Parsing through Integer drops the leading zero of the hundredths.
		sFormat += new Integer(sTemp.substring(15,17)) + "/100 " ;
		return sFormat;
	}

	/**
	 * Prepends zeros until the length reaches n; a string of n or more characters is returned
	 * unchanged.
	 */
	private String padLeftZero(String s, int n) {
		String as = "";
		for (int i = 0; i < n - s.length(); i++) {
			as += "0";
		}
		return as + s;
	}

	// INNE
	private class TLiczbaSlownie {
		String slownie;
		int koncowka;
		public TLiczbaSlownie(String slownie, int koncowka) {
			this.slownie = slownie;
			this.koncowka = koncowka;
		}
	}
}
