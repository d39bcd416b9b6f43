package pl.com.galnolix.docnumberformatter;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Builds a document number by replacing backslash tokens in a template; each kind of token is
 * replaced only at its first occurrence.
 */
public class TDocumentNumberFormatter {
	public static String createExampleDocumentNumber(
			String fmtsl) {
		// Sample values for previewing a template: counters 0, POS 1, shop "1", system receipt 1,
		// with the current date.
		String locexampledocumentnumber = createDocumentNumberFull(fmtsl,
				0, 0, TDateTimeFactory.createDateTime(), 1, "<komentarz>", "1", 1);

		return locexampledocumentnumber;
	}

	public static String createDocumentNumber(String fmtsl,
			IDocumentNumberFormatData data) {
		return createDocumentNumberFull(fmtsl, data);
	}

	public static IDocumentNumberFormatData createDocumentFormatData() {
		return new TNumberFormatData();
	}

	/**
	 * Tokens are replaced in a fixed order, so a token produced by an earlier replacement, for
	 * example "\N" inside the comment, is itself replaced later.
	 */
	private static String createDocumentNumberFull(String fmtsl,
			int countertodaydoc, int countertodaydocmag,
			IDateTime docdate, int posidformat, String comment,
			String shopcode, int systemreceiptnumber) {
		StringBuffer locdocnumbersb = new StringBuffer(fmtsl);
		int locpos;

		// -комментарий
		locpos = locdocnumbersb.indexOf("\\" + "B");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 2, comment);

		// -RRRR: год с веком
		locpos = locdocnumbersb.indexOf("\\" + "R");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 2,
					docdate.toStringFormatted("yyyy"));

		// -rr: год в двух цифрах
		locpos = locdocnumbersb.indexOf("\\" + "r");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 2,
					docdate.toStringFormatted("yy"));

		// -MM: месяц в двух цифрах
		locpos = locdocnumbersb.indexOf("\\" + "M");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 2,
					docdate.toStringFormatted("MM"));

		// -DD: день в двух цифрах
		locpos = locdocnumbersb.indexOf("\\" + "D");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 2,
					docdate.toStringFormatted("dd"));

		// -N: счетчик документов без выравнивания
		locpos = locdocnumbersb.indexOf("\\" + "N");
		// This runs before the \1N..\9N checks, so "\3N" is never matched here: its backslash is
		// followed by a digit, not "N".
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 2,
					new Integer(countertodaydoc).toString());

		// -1N: счетчик документов, 1 цифра с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "1N");
		// With counter 7, "\3N" becomes "007"; a longer value is never cut, so 1234 stays "1234".
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%01d",
					countertodaydoc));

		// -2N: счетчик документов, 2 цифры с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "2N");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%02d",
					countertodaydoc));

		// -3N: счетчик документов, 3 цифры с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "3N");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%03d",
					countertodaydoc));

		// -4N: счетчик документов, 4 цифры с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "4N");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%04d",
					countertodaydoc));

		// -5N: счетчик документов, 5 цифр с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "5N");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%05d",
					countertodaydoc));

		// -6N: счетчик документов, 6 цифр с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "6N");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%06d",
					countertodaydoc));

		// -7N: счетчик документов, 7 цифр с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "7N");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%07d",
					countertodaydoc));

		// -8N: счетчик документов, 8 цифр с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "8N");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%08d",
					countertodaydoc));

		// -9N: счетчик документов, 9 цифр с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "9N");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%09d",
					countertodaydoc));

		// -L: счетчик документов за день в магазине без выравнивания
		locpos = locdocnumbersb.indexOf("\\" + "L");
		// The \L check is case sensitive; a lowercase "\l" is left untouched in this method.
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 2,
					new Integer(countertodaydocmag).toString());
        
		// -1L: счетчик документов, 1 цифра с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "1L");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%01d",
					countertodaydocmag));

		// -2L: счетчик документов, 2 цифры с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "2L");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%02d",
					countertodaydocmag));

		// -3L: счетчик документов, 3 цифры с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "3L");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%03d",
					countertodaydocmag));

		// -4L: счетчик документов, 4 цифры с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "4L");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%04d",
					countertodaydocmag));

		// -5L: счетчик документов, 5 цифр с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "5L");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%05d",
					countertodaydocmag));

		// -6L: счетчик документов, 6 цифр с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "6L");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%06d",
					countertodaydocmag));

		// -7L: счетчик документов, 7 цифр с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "7L");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%07d",
					countertodaydocmag));

		// -8L: счетчик документов, 8 цифр с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "8L");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%08d",
					countertodaydocmag));

		// -9L: счетчик документов, 9 цифр с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "9L");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%09d",
					countertodaydocmag));

		// -k: номер кассы без выравнивания
		locpos = locdocnumbersb.indexOf("\\" + "k");
		// Only \k to \3k exist here; "\4k" and higher digits stay in the output.
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 2,
					new Integer(posidformat).toString());

		// -1k: номер кассы, 1 цифра с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "1k");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%01d",
					posidformat));

		// -2k: номер кассы, 2 цифры с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "2k");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%02d",
					posidformat));

		// -3k: номер кассы, 3 цифры с выравниванием нулями
		locpos = locdocnumbersb.indexOf("\\" + "3k");
		if (locpos > -1)
			locdocnumbersb.replace(locpos, locpos + 3, String.format("%03d",
					posidformat));

		// однозначный номер магазина её длина точно дает номер разрядов целого
		// числа
		// \s - num of characters
		// \1s - 1 digit (0 filled)
		// \2s - 2 digit (0 filled)
		// \nS - n digit (0 filled)
		int[] locpat = findPattern(locdocnumbersb, "S", true);
		// An empty shop code skips the replacement; a non-numeric code makes Integer.parseInt
		// throw NumberFormatException.
		if ((locpat[0] > -1) && (shopcode.length() > 0))
			locdocnumbersb.replace(locpat[0], locpat[0] + locpat[1],
					prepareInt(locpat[2], Integer.parseInt(shopcode)));

		// номер системного чека
		// \P - without 0 fill
		// \3P - 3 digit (0 filled)
		// \4P - 4 digit (0 filled)
		// \5P - 5 digit (0 filled)
		// \6P - 6 digit (0 filled)
		// \7P - 7 digit (0 filled)
		// \8P - 8 digit (0 filled)
		// \9P - 9 digit (0 filled)
		locpat = findPattern(locdocnumbersb, "P", false);
		// A system receipt number of 0 or below leaves the \P token in place.
		if ((locpat[0] > -1) && (systemreceiptnumber > 0))
			locdocnumbersb.replace(locpat[0], locpat[0] + locpat[1],
					prepareInt(locpat[2], systemreceiptnumber));

		return locdocnumbersb.toString();
	}

	/**
	 * Case-insensitive lookup means \N and \n, \L and \l, \k and \K, \S and \s are all accepted
	 * here.
	 */
	private static String createDocumentNumberFull(String fmtsl,
			IDocumentNumberFormatData numbervalue) {
		StringBuffer locdocnumbersb = new StringBuffer(fmtsl);
		int locpos;

		// -комментарий
		locpos = locdocnumbersb.indexOf("\\" + "B");
		if (locpos > -1) {
			if (numbervalue.getComment() != null)
				locdocnumbersb.replace(locpos, locpos + 2,
						numbervalue.getComment());
			else
				locdocnumbersb.replace(locpos, locpos + 2, "");
		}

		// -RRRR: год с веком
		locpos = locdocnumbersb.indexOf("\\" + "R");
		if ((locpos > -1) && (numbervalue.getDocumentDate() != null))
			locdocnumbersb.replace(locpos, locpos + 2, numbervalue
					.getDocumentDate().toStringFormatted("yyyy"));

		// -rr: год в двух цифрах
		locpos = locdocnumbersb.indexOf("\\" + "r");
		if ((locpos > -1) && (numbervalue.getDocumentDate() != null))
			locdocnumbersb.replace(locpos, locpos + 2, numbervalue
					.getDocumentDate().toStringFormatted("yy"));

		// -MM: месяц в двух цифрах
		locpos = locdocnumbersb.indexOf("\\" + "M");
		if ((locpos > -1) && (numbervalue.getDocumentDate() != null))
			locdocnumbersb.replace(locpos, locpos + 2, numbervalue
					.getDocumentDate().toStringFormatted("MM"));

		// -DD: день в двух цифрах
		locpos = locdocnumbersb.indexOf("\\" + "D");
		if ((locpos > -1) && (numbervalue.getDocumentDate() != null))
			locdocnumbersb.replace(locpos, locpos + 2, numbervalue
					.getDocumentDate().toStringFormatted("dd"));

		// формат счетчика номеров документов
		// \n - number of digits
		// \1n - 1 digit (0 filled)
		// \2n - 2 digits (0 filled)
		// \nN - n digits (0 filled)
		int[] locpat = findPattern(locdocnumbersb, "N", true);
		// Runs after the date tokens, so a template token such as \M has already become digits and
		// cannot clash with these lookups.
		if ((locpat[0] > -1) && (numbervalue.getDocumentCounter() != null))
			locdocnumbersb
					.replace(locpat[0], locpat[0] + locpat[1], prepareInt(
							locpat[2], numbervalue.getDocumentCounter()));

		// формат счетчика номеров документов за день для отдельного магазина
		// \l - number of digits
		// \1l - 1 digit (0 filled)
		// \2l - 2 digits (0 filled)
		// \nL - n digits (0 filled)
		locpat = findPattern(locdocnumbersb, "L", true);
		if ((locpat[0] > -1) && (numbervalue.getDocumentCounterByMag() != null))
			locdocnumbersb.replace(locpat[0], locpat[0] + locpat[1], prepareInt(
					locpat[2], numbervalue.getDocumentCounterByMag()));
				
		// номер кассы
		// \k - number of digits
		// \1k - 1 digit (0 filled)
		// \2k - 2 digit (0 filled)
		// \nK - n digit (0 filled)
		locpat = findPattern(locdocnumbersb, "k", true);
		if ((locpat[0] > -1) && (numbervalue.getPosNumber() != null))
			locdocnumbersb.replace(locpat[0], locpat[0] + locpat[1],
					prepareInt(locpat[2], numbervalue.getPosNumber()));

		// однозначный номер магазина её длина точно дает номер разрядов целого
		// числа
		// \s - num of characters
		// \1s - 1 digit (0 filled)
		// \2s - 2 digit (0 filled)
		// \nS - n digit (0 filled)
		locpat = findPattern(locdocnumbersb, "S", true);
		if ((locpat[0] > -1) && (numbervalue.getShopNumber() != null))
			locdocnumbersb.replace(locpat[0], locpat[0] + locpat[1],
					prepareInt(locpat[2], numbervalue.getShopNumber()));

		// номер системного чека
		// \P - without 0 fill
		// \3P - 3 digit (0 filled)
		// \4P - 4 digit (0 filled)
		// \5P - 5 digit (0 filled)
		// \6P - 6 digit (0 filled)
		// \7P - 7 digit (0 filled)
		// \8P - 8 digit (0 filled)
		// \9P - 9 digit (0 filled)
		locpat = findPattern(locdocnumbersb, "P", false);
		if ((locpat[0] > -1) && (numbervalue.getReceiptSystemNumber() != null))
			locdocnumbersb.replace(locpat[0], locpat[0] + locpat[1],
					prepareInt(locpat[2], numbervalue.getReceiptSystemNumber()));
					

		// nr dokumentu klienta
		locpos = locdocnumbersb.indexOf("\\" + "Z");
		// A non-empty customer number replaces the whole result, discarding every other token
		// already filled in.
		if (locpos > -1) {
			if ((numbervalue.getCustomerDocumentNumber() != null)
					&& (!numbervalue.getCustomerDocumentNumber().equals(""))) {
				locdocnumbersb.delete(0, locdocnumbersb.length());
				locdocnumbersb.append(numbervalue.getCustomerDocumentNumber());
			} else {
				locdocnumbersb.replace(locpos, locpos + 2, "");
			}
		}

		return locdocnumbersb.toString();
	}

	/**
	 * Returns {position, token length, digit}, where digit 0 means the bare token; {-1, 0, 0} if
	 * none is found. The bare form is tried first, then \1X to \9X, so the first form that is
	 * found anywhere wins, not the first one in the text.
	 */
	private static int[] findPattern(StringBuffer str, String sl, boolean ignorecase) {
		int[] locret = new int[] { -1, 0, 0 };
		int locpos = -1;
		int locpositerator = 0;
		String loctmpseek;
		StringBuffer buf = new StringBuffer();

		if (ignorecase) {
			// The lowercase copy is searched instead of the buffer; this is valid only while
			// lowercasing keeps every character at its index, which holds for ASCII templates.
			buf.append(str.toString().toLowerCase());
		} else {
			// In this case the buffer is only read, never changed.
			buf = str;
		}

		do {
			loctmpseek = "\\";

			if (locpositerator > 0)
				loctmpseek += Integer.toString(locpositerator);

			loctmpseek += sl;

			if (ignorecase)
				locpos = buf.indexOf(loctmpseek.toLowerCase());
			else
				locpos = buf.indexOf(loctmpseek);

			if (locpos != -1) {
				locret[0] = locpos;
				locret[1] = loctmpseek.length();
				locret[2] = locpositerator;

				break;
			}

			locpositerator++;
		} while (locpositerator <= 9);

		return locret;
	}

	/**
	 * With fillzero 0 there is no padding. With fillzero 4, 12 becomes "0012"; negative values
	 * keep their sign, so -5 becomes "-005".
	 */
	private static String prepareInt(int fillzero, int value) {
		String fmt = "%d";

		if (fillzero > 0)
			fmt = "%0" + Integer.toString(fillzero) + "d";

		return String.format(fmt, value);
	}

	public static boolean containsPosNumber(String fmtsl) {
		// This check is case sensitive, unlike containsShopNumber, so "\K" does not count.
		if (findPattern(new StringBuffer(fmtsl), "k", false)[0] > -1)
			return true;
		return false;
	}

	public static boolean containsShopNumber(String fmtsl) {
		if (findPattern(new StringBuffer(fmtsl), "S", true)[0] > -1)
			return true;
		return false;
	}

	public static String appendShopNumber(String fmtsl) {
		// Appends a "/" separator and the bare shop token, giving for example "\N" -> "\N/\s".
		return fmtsl + "/" + "\\s";
	}

	public static String appendPosNumber(String fmtsl) {
		return fmtsl + "/" + "\\k";
	}

	/**
	 * Turns the per-shop counter token into the normal one, only where it follows "/". If the
	 * normal token is already there, the per-shop token is just dropped.
	 */
	public static String replaceMagCounterToNormalCounter(String fmtsl) {
		int pos;
		int iter;
		StringBuffer buf;

		if (fmtsl.contains("/\\L")) {
			buf = new StringBuffer(fmtsl);

			pos = fmtsl.indexOf("/\\L");
			if (pos > -1)
				buf.replace(pos, pos + "/\\L".length(),
						fmtsl.contains("/\\N") ? "" : "/\\N");

			fmtsl = buf.toString();
		}

		iter = 1;
		while (iter < 10) {
			if (fmtsl.contains("/\\" + iter + "L")) {
				buf = new StringBuffer(fmtsl);

				pos = fmtsl.indexOf("/\\" + iter + "L");
				// Removes four characters, "/\" plus the digit and "L", for example "/\3L".
				if (pos > -1)
					buf.replace(pos, pos + "/\\L".length() + 1,
							fmtsl.contains("/\\" + iter + "N") ? "" : "/\\"
									+ iter + "N");

				fmtsl = buf.toString();
			}

			iter++;
		}

		return fmtsl;
	}

}
