/*
 * Spells a money amount in English words. The amount is rounded to two decimals and made
 * non-negative, with a "minus " prefix if it was negative. It is then written as a 17-digit
 * zero-padded string of hundredths and cut into five three-digit groups plus two grosze digits.
 * LiczbaSlownie spells each nonzero group, which is followed by its scale word, and the currency
 * text ends the result. For example, -1234.567 gives "minus one thousand two hundred thirty four
 * zł. 57/100 gr.".
 */
package pl.com.galnolix.utilities.numbers;

class TEngNumberTxtConversion implements INumberToTextConversion{
	@Override
	public String convertNumber (INumber number) throws NumberFormatException{
		return TekstKwotySlownie(number);
	}

	/**
	 * Carries the spelled text of one group back to TekstKwotySlownie.
	 */
	private class TLiczbaSlownie 
	{
		String slownie;
		public TLiczbaSlownie (String Liczba_sownie, int PluralVariant)
		{
			slownie = Liczba_sownie;
		}
	}
	
	/**
	 * Spells one three-digit group, since callers pass 0 to 999 cut from the padded string. Words
	 * are appended with trailing spaces and trimmed at the end, so 340 yields "three hundred
	 * fourty" and 100 yields "one hundred".
	 */
	TLiczbaSlownie LiczbaSlownie (int kwota)
	{
		String liczba_slownie = "";
		int PluralVariant = 0;
		
		// odrazu (szybko) można sprawdzić 0 i 1
		if (kwota <= 0)
		{
			liczba_slownie = "zero";
			PluralVariant = 0;
			return new TLiczbaSlownie(liczba_slownie, PluralVariant);
		}
		// 0 and 1 return before the hundreds switch. "zero" reaches the output only when every
		// group of the amount is zero.
		if (kwota == 1)
		{
			liczba_slownie = "one";
			PluralVariant = 1;
			return new TLiczbaSlownie(liczba_slownie, PluralVariant);
		}
		
		// zaczyna się sprawdzanie setek
			switch(kwota / 100)
			{
			case 1:
				liczba_slownie = "one hundred ";
				break;
			case 2:
				liczba_slownie = "two hundred ";
				break;
			case 3:
				liczba_slownie = "three hundred ";
				break;
			case 4:
				liczba_slownie = "four hundred ";
				break;
			case 5:
				liczba_slownie = "five hundred ";
				break;
			case 6:
				liczba_slownie = "six hundred ";
				break;
			case 7:
				liczba_slownie = "seven hundred ";
				break;
			case 8:
				liczba_slownie = "eight hundred ";
				break;
			case 9:
				liczba_slownie = "nine hundred ";
				break;
			}
			
			
			// Sprawdzanie dziesiatek
			switch ((kwota % 100) / 10)
			{
			// Ten to nineteen return here because the units switch below would otherwise add a
			// second word. The unit digit picks the teen, so 215 gives "two hundred fifteen", and
			// a unit digit of 0 gives "ten".
			case 1:
				// Deklaracja zmiennej z przekazywana do zwracanej funkcji 
				String lb;
				int c;
				
				c = kwota % 10;
				switch (c)
				{
					case 1:
						lb = liczba_slownie + "eleven";
						break;
					case 2:
						lb = liczba_slownie + "twelve";
						break;
					case 3:
						lb = liczba_slownie + "thirteen";
						break;
					case 4:
						lb = liczba_slownie + "fourteen";
						break;
					case 5:
						lb = liczba_slownie + "fifteen";
						break;
					case 6:
						lb = liczba_slownie + "sixteen";
						break;
					case 7:
						lb = liczba_slownie + "seventeen";
						break;
					case 8:
						lb = liczba_slownie + "eighteen";
						break;
					case 9:
						lb = liczba_slownie + "nineteen";
						break;
					default:
						lb = liczba_slownie + "ten";
						break;
				}
				PluralVariant = 0;
				return new TLiczbaSlownie(lb, PluralVariant);
			case 2:
				liczba_slownie += "twenty ";
				break;
			case 3:
				liczba_slownie += "thirty ";
				break;
			case 4:
				liczba_slownie += "fourty ";
				break;
			case 5:
				liczba_slownie += "fifty ";
				break;
			case 6:
				liczba_slownie += "sixty ";
				break;
			case 7:
				liczba_slownie = liczba_slownie + "seventy ";
				break;
			case 8:
				liczba_slownie = liczba_slownie + "eighty ";
				break;
			case 9:
				liczba_slownie = liczba_slownie + "ninety ";
				break;
			// A tens digit of 0 adds nothing, so 105 reads "one hundred five".
			default:
				break;
			}

			// Sprawdzanie jednostek
			switch (kwota % 10)
			{
			case 1:
				liczba_slownie = liczba_slownie +"one";
				break;
			case 2:
				liczba_slownie = liczba_slownie +"two";
				PluralVariant = 2;
				break;
			case 3:
				liczba_slownie = liczba_slownie +"three";
				PluralVariant = 2;
				break;
			case 4:
				liczba_slownie = liczba_slownie +"four";
				PluralVariant = 2;
				break;
			case 5:
				liczba_slownie = liczba_slownie +"five";
				break;
			case 6:
				liczba_slownie = liczba_slownie +"six";
				break;
			case 7:
				liczba_slownie = liczba_slownie +"seven";
				break;
			case 8:
				liczba_slownie = liczba_slownie +"eight";
				break;
			case 9:
				liczba_slownie = liczba_slownie +"nine";
				break;
			default:
				break;
			};
			// koniec sprawdzania jednostek
			
			
			liczba_slownie = liczba_slownie.trim();
			return new TLiczbaSlownie(liczba_slownie, PluralVariant);
					
	}
	
	String TekstKwotySlownie (INumber num)
	{
		String prefx = "";

		// Rounding first, half up, makes the two-place shift below exact, so asLong drops no
		// fraction. For example, 0.005 becomes 0.01.
		num = num.round(2);
				
		boolean ujemna = false;
		
		if (num.compareTo(TNumbersFactory.ZERO) < 0)
		{
			ujemna = true;
			num = num.negate();
		}
		
		// For 1234.57 the shift gives 123457, which is padded to "00000000000123457".
		String kwota = String.valueOf(num.moveDecimalPoint(2).asLong());
		
		// Padding to 17 digits fixes the group offsets, from digits 0-2 for the highest group down
		// to grosze in digits 15-16.
		kwota = padLeftZero(kwota, 17);
		
		if (ujemna)
			prefx = prefx + "minus ";
		
		int bilion = new Integer(kwota.substring(0,3));
		if (bilion > 0)
		{
			TLiczbaSlownie ls = this.LiczbaSlownie(bilion);
			prefx = prefx + ls.slownie;
			prefx = prefx + " trilion ";
		}
		int miliard = new Integer(kwota.substring(3,6));
		if (miliard > 0)
		{
			TLiczbaSlownie ls = this.LiczbaSlownie(miliard);
			prefx = prefx + ls.slownie;
			prefx = prefx + " bilion ";
		}
		int milion = new Integer(kwota.substring(6,9));
		if (milion > 0)
		{
			TLiczbaSlownie ls = this.LiczbaSlownie(milion);
			prefx = prefx + ls.slownie;
			prefx = prefx + " milion ";
		}
		int tysiac = new Integer(kwota.substring(9,12));
		if (tysiac > 0)
		{
			TLiczbaSlownie ls = this.LiczbaSlownie(tysiac);
			prefx = prefx + ls.slownie;
			prefx = prefx + " thousand ";
		}
		
		// The lowest integer group is written unless it is zero after a higher group, so an
		// amount below 1 reads "zero".
		int setny = new Integer(kwota.substring(12,15));
		
		TLiczbaSlownie ls = this.LiczbaSlownie(setny);
		
		if (setny > 0 || bilion + miliard + milion + tysiac == 0)
			prefx = prefx + ls.slownie;
		else
			prefx = prefx.trim();
		prefx = prefx + " zł. ";
		// Grosze are appended as a plain int, so 5 grosze print as "5/100", not "05/100".
		int grosze = new Integer(kwota.substring(15,17));
		prefx = prefx + grosze;
		prefx = prefx + "/100";
		prefx = prefx + " ";
		prefx = prefx + "gr.";
		
		return prefx;
	}
	/**
	 * Prepends zeros until the string has length i. A string that is already i characters or
	 * longer is returned unchanged.
	 */
	private String padLeftZero(String liczba, int i) {
		String tmp = "";
		int b = i - liczba.length();
		for (int a = 0; a < b; a++) {
			tmp = tmp + "0";
		}
		tmp = tmp + liczba;
		return tmp;
	}

}
