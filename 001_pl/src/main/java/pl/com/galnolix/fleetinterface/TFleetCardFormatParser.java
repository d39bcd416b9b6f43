/*
 * Picks the one card format that a card code fits and returns it with a restriction level made of
 * the code characters at the format's 'r' positions. getCardInfo checks every format. It throws
 * EFleetInterfaceException when two formats fit or when a format has an asterisk before its end,
 * and returns null when none fits.
 */
package pl.com.galnolix.fleetinterface;

/**
 * Parser do obsługi kodów kart
 * Format może mieć następującą postać:
 * 1909?rrr - przykładowy format
 * 
 * gdzie:
 * cyfry - wymagane znaki numeryczne
 * ? - dowolny znak
 * r - znak wchodzący do poziomu ograniczeń
 * * na końcu formatu - dowolne dalsze znaki kodu karty
 * 
 * Kod karty może pasować do co najwyżej jednego formatu; jeśli nie pasuje
 * do żadnego, zwracany jest null
 *
 */
public final class TFleetCardFormatParser {

	private TFleetCardFormatParser() {}
	
	private class TRCardInfo implements IFleetDb.ICardInfo {

		private TRCardInfo( String restrictionLevel, String usedCardFormat ) {
			this.restrictionLevel = restrictionLevel ;
			this.usedCardFormat = usedCardFormat;
		}
		
		private final String restrictionLevel;
		private final String usedCardFormat;

		@Override
		public String getRestrictionLevel() {
			return this.restrictionLevel;
		}

		@Override
		public String getUsedCardFormat() {
			return this.usedCardFormat;
		}
		
	}
	
	/**
	 * cardFormats and its entries must be non-null. An empty array returns null without looking at
	 * cardCode.
	 */
	public static IFleetDb.ICardInfo getCardInfo( String cardCode, String[] cardFormats ) 
			throws EFleetInterfaceException {
		
		String finalCardFormat = null;
		// Stays empty for a match whose format has no 'r', so a returned level can be an empty
		// string.
		String finalRestrictionLevel = ""; //$NON-NLS-1$
		
		StringBuilder restrictionLevelBuilder = null;
		
    	for( String cardFormat : cardFormats ) {
    		
    		if( cardFormat.endsWith( "*" ) ) { //$NON-NLS-1$
    			
    			String actualCardFormat = cardFormat;
    			// Strips every trailing asterisk, e.g. "19r**" becomes "19r".
    			while( actualCardFormat.endsWith( "*" ) ) { //$NON-NLS-1$
    				
    				actualCardFormat = 
    						actualCardFormat.substring( 0, actualCardFormat.length() - 1 );
    			}
    			
    			
    			// A code longer than the fixed part still fits, because only its first characters
    			// are compared. For example, "1909r*" with "19095123" checks five characters and
    			// yields level "5".
    			if( cardCode.length() < actualCardFormat.length() ) continue;
    			
    			restrictionLevelBuilder = new StringBuilder();
    			boolean rejectedFormat = false;
    			
    			for( int i = 0; i < cardCode.length() && i < actualCardFormat.length(); i++ ) {
    				
    				// Digits must match exactly, '?' accepts anything, and 'r' accepts anything
    				// and records the character. Any other format character is accepted like '?'.
    				if( Character.isDigit( actualCardFormat.charAt( i ) ) ) {
    					
    					if( ( cardCode.charAt( i ) != actualCardFormat.charAt( i ) ) ) {
    						rejectedFormat = true;
    						break;
    					}
    				} else if( ( cardFormat.charAt( i ) == '?' ) ) {
    					
    				} else if( ( cardFormat.charAt( i ) == 'r' ) ) {
    					
    					restrictionLevelBuilder.append( cardCode.charAt( i ) );
    				}
    			}
    			
    			if( rejectedFormat ) continue;
    			
    			// A second fit throws, including a format listed twice in the array.
    			if( finalCardFormat != null ) {
						    				
    				String errorMsg = String.format( 
    						"Kod karty \"%s\" pasuje co najmniej do dwóch formatów: \"%s\" oraz \"%s\". Taka sytuacja jest niedopuszczalna.", //$NON-NLS-1$
        							cardCode, finalCardFormat, cardFormat ); 
    				
    				throw new EFleetInterfaceException( errorMsg );
    			}
    				
    			finalCardFormat = cardFormat;
    			finalRestrictionLevel = restrictionLevelBuilder.toString();
    			
    		} else {
    		
    			// This check runs before the length test, so a bad format throws even for a code
    			// of another length.
    			if( cardFormat.contains( "*" ) ) { //$NON-NLS-1$

					String errorMsg = String.format(
							"Błędny format kodu karty: \"%s\". Gwiazdka może występować tylko na końcu formatu.", cardFormat ); //$NON-NLS-1$

    				throw new EFleetInterfaceException( errorMsg );
    			}

    			// Without a trailing asterisk the code must be exactly as long as the format, e.g.
    			// "1909?rrr" needs eight characters.
    			if( cardCode.length() != cardFormat.length() ) continue;
    			
    			restrictionLevelBuilder = new StringBuilder();
    			boolean rejectedFormat = false;
    			
    			// Tracing "1909?rrr" on "19095123": 1909 matches, '5' passes the '?', and "123"
    			// becomes the level.
    			for( int i = 0; i < cardFormat.length(); i++ ) {
    				
    				if( Character.isDigit( cardFormat.charAt( i ) ) ) {
    					
    					if( ( cardCode.charAt( i ) != cardFormat.charAt( i ) ) ) {
    						rejectedFormat = true;
    						break;
    					}
    				} else if( ( cardFormat.charAt( i ) == '?' ) ) {
    					
    				} else if( ( cardFormat.charAt( i ) == 'r' ) ) {
    					
    					restrictionLevelBuilder.append( cardCode.charAt( i ) );
    				}
    			}
    			
    			if( rejectedFormat ) continue;
    			
    			if( finalCardFormat != null ) {
						    				
    				String errorMsg = String.format( 
							"Kod karty \"%s\" pasuje co najmniej do dwóch formatów: \"%s\" oraz \"%s\". Taka sytuacja jest niedopuszczalna.", //$NON-NLS-1$
        							cardCode, finalCardFormat, cardFormat ); 
    				
    				throw new EFleetInterfaceException( errorMsg );
    			}
    				
    			finalCardFormat = cardFormat;
    			finalRestrictionLevel = restrictionLevelBuilder.toString();
    		}
    	}
    			
    	// No fit is not an error here; the caller gets null.
    	if( finalCardFormat == null ) return null;
    	
		// TRCardInfo is a non-static inner class, so it needs this throwaway enclosing instance,
		// made through the private constructor.
		return new TFleetCardFormatParser()
			.new TRCardInfo( finalRestrictionLevel, finalCardFormat );
	}
}
