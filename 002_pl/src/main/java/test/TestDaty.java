/*
 * Turns two epoch-second strings into milliseconds and prints them as dd.MM.yyyy HH:mm. It then
 * pulls two integers out of a tagged string by finding each tag and the '>' that closes it.
 */
package test;

import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TestDaty {

	public static void main(String[] args) {
		String zdata = Long.valueOf("1555279260").longValue() * 1000L + "";
		String d = TDateTimeFactory.createDateTime(Long.valueOf(zdata).longValue()).toStringFormatted("dd.MM.yyyy HH:mm");
		System.out.println("Data = " + d);
		
		zdata = Long.valueOf("1556488740").longValue() * 1000L + "";
		d = TDateTimeFactory.createDateTime(Long.valueOf(zdata).longValue()).toStringFormatted("dd.MM.yyyy HH:mm");
		System.out.println("Data = " + d);
		
		String identyfikators = "<OstKolejnosc=343><OstItemId=33243>";
		int b = identyfikators.indexOf("<OstKolejnosc=");
		if (b > -1) {
			// The search for '>' starts after b, so a '>' earlier in the string is never taken as
			// the end of this tag.
			int e = identyfikators.indexOf('>', b + 1);
			if (e > -1) {
				// 14 is the length of "<OstKolejnosc=", so the value starts right after the tag:
				// with b = 0 and e = 17, substring(14, 17) gives "343".
				zdata = identyfikators.substring(b + 14, e);
				System.out.println("OstKolejnosc=" + Integer.parseInt(zdata));
			}
		}
		b = identyfikators.indexOf("<OstItemId=");
		if (b > -1) {
			int e = identyfikators.indexOf('>', b + 1);
			if (e > -1) {
				// 11 is the length of "<OstItemId="; here b = 18 and e = 34, so substring(29, 34)
				// gives "33243".
				zdata = identyfikators.substring(b + 11, e);
				System.out.println("OstItemId=" + Integer.parseInt(zdata));
			}
		}
		
	}

}
