/*
 * Static helpers for matching a string against a list while ignoring case and spaces, and for
 * turning a time of day into seconds since midnight.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class DeTools {

    /**
     * Only the space character is removed, not tabs, and both sides are upper-cased, so "ab c"
     * matches "ABC". The set is rebuilt on every call.
     */
    public static boolean isStringInListIgnoreCase(final List<String> stringList, final String str) {
	final Set<String> noWhiteSpaceUppercaseList = new HashSet<>();
	for (final String s : stringList) {
	    noWhiteSpaceUppercaseList.add(s.replace(" ", "").toUpperCase());
	}
	return noWhiteSpaceUppercaseList.contains(str.replace(" ", "").toUpperCase());
    }

    public static boolean isStringInListIgnoreCase(final String stringListString, final String str) {
	// The list string is split with the pattern [;] before matching.
	return isStringInListIgnoreCase(Arrays.asList(TTools.strSplit(stringListString, "[;]")), str);
    }
    
    /**
     * Example: 01:02:03 gives 3600 + 120 + 3 = 3723. Any date part of the value is ignored.
     */
    public static int getParam6(IDateTime dateTime){
    	return dateTime.getHour() * 3600 + dateTime.getMinute() * 60 + dateTime.getSecond(); 
    }

}
