/*
 * Creates identifier objects from an int, an int array, a pair of ints or a string, reads the raw
 * value back out of them, and converts them to and from the text form "className|value". serialize
 * picks the class-name tag from the identifier's runtime type and appends its value. deSerialize
 * splits at the first "|", matches the tag against the same four field strings and rebuilds the
 * identifier through the create methods, so the two stay inverses while the tags are unchanged.
 * The get methods check the concrete type and raise UdrException for any other kind.
 */
package pl.com.galnolix.udridfactory;

import java.util.List;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;

class TSpecificIdFactory implements IUdrIdFactory {

	/**
	 * Type tags that serialize writes before the "|" and deSerialize matches; changing one makes
	 * text produced with the old value unreadable.
	 */
	private  String            locUdrIdForString   = "pl.com.galnolix.udridfactory.TUdrIdForString";
	private  String            locUdrIdForInt      = "pl.com.galnolix.udridfactory.TUdrIdForInt";
	private  String            locUdrIdForIntTab   = "pl.com.galnolix.udridfactory.TUdrIdForIntTab";
	private  String            locUdrIdForNull     = "pl.com.galnolix.udr.TNullIdentifier";

	@Override
	public UdrIdentifier createFromInt(int id) {
		return new TUdrIdForInt( id );
	}

	@Override
	public UdrIdentifier createFromIntTab(int[] id) {
		return new TUdrIdForIntTab( id );
	}

	@Override
	public UdrIdentifier createFromTwoInt(int a, int b) {
		// Two ints are stored as a two-element array identifier, so getIntTabFromId gives back {a,
		// b} and serialize writes (3, 7) as "…TUdrIdForIntTab|3:7:".
		int [] id = new int[2];
		id[0] = a;
		id[1] = b;
		return new TUdrIdForIntTab( id );
	}

	@Override
	public UdrIdentifier createFromString(String id) {
		return new TUdrIdForString( id );
	}

	@Override
	public int getIntFromId(final UdrIdentifier udrId) throws UdrException {
		if( udrId instanceof TUdrIdForInt )
			return ((TUdrIdForInt)udrId).getValue();
		else
			throw new UdrException( "Nieprawidłowa klasa identyfikatora: " +
				udrId.getClass() + ", oczekiwana: " + this.getClass() );
	}

	@Override
	public int[] getIntTabFromId(final UdrIdentifier udrId) throws UdrException {
		if( udrId instanceof TUdrIdForIntTab )
			return ((TUdrIdForIntTab)udrId).getValue();
		else
			throw new UdrException( "Nieprawidłowa klasa identyfikatora: " +
				udrId.getClass() + ", oczekiwana: " + this.getClass() );
	}

	@Override
	public String getStringFromId(final UdrIdentifier udrId) throws UdrException {
		if( udrId instanceof TUdrIdForString )
			return ((TUdrIdForString)udrId).getValue();
		else
			throw new UdrException( "Nieprawidłowa klasa identyfikatora: " +
				udrId.getClass() + ", oczekiwana: " + this.getClass() );
	}

	@Override
	public UdrIdentifier createNullIdentifier() {
		return UdrFactory.createNullIdentifier();
	}

	@Override
	public UdrIdentifier deSerialize(String serialized) throws UdrException {

		// Format is "className|value"; the split stops at the first "|", so a value that itself
		// contains "|" is kept whole.
		String[] tmp = serialized.split("\\|", 2);

		if( tmp.length != 2 ) {

			// identyfikator bez wartości po separatorze (np. "klasa|") - przyjmowana jest pusta wartość
			//
			int pos = serialized.indexOf("|");
			// The limited split keeps an empty trailing value, so a one-element array means the
			// separator is missing.
			if( pos != -1 ) {

				tmp = new String[ 2 ];
				tmp[ 0 ] = serialized.substring( 0 , pos );
				tmp[ 1 ] = "";

			} else
				throw new UdrException( "Nieprawidłowy format identyfikatora: " + serialized );
		}

		String clsName = tmp[0];
		String valName = tmp[1];

		// Tags match ignoring case; a non-numeric value here makes the Integer constructor throw
		// NumberFormatException rather than UdrException.
		if( clsName.compareToIgnoreCase( locUdrIdForInt ) == 0 )
			return createFromInt( (new Integer( valName )).intValue() );

		else if( clsName.compareToIgnoreCase( locUdrIdForIntTab ) == 0 ) {

			// An empty value gives an empty array. Otherwise the trailing ":" that serialize adds
			// yields no extra element, because split drops trailing empty strings, so "3:7:" gives
			// {3, 7}.
			String[] intString = valName.isEmpty() ? new String[ 0 ] : valName.split( ":" );
			int[] intTab = new int[ intString.length ];

			for(int i = 0; i < intString.length; i++) {
				intTab[i] = (Integer.valueOf(intString[i])).intValue();
			}

			return createFromIntTab( intTab );

		} else if( clsName.compareToIgnoreCase( locUdrIdForString ) == 0 )
			return createFromString( valName );
		else if( clsName.compareToIgnoreCase( locUdrIdForNull ) == 0 )
			return createNullIdentifier();

		else
			throw new UdrException( "Nieprawidłowa nazwa klasy: " + clsName );
	}

	@Override
	public String serialize(final UdrIdentifier udrId) throws UdrException {

		String clsName = "";
		String idValue = "";

		if( udrId instanceof TUdrIdForString ) {

			clsName = locUdrIdForString;
			idValue = getStringFromId( udrId );

		} else if( udrId instanceof TUdrIdForInt ) {

			clsName = locUdrIdForInt;
			idValue = (new Integer( getIntFromId( udrId ) )).toString();

		} else if( udrId instanceof TUdrIdForIntTab ) {

			clsName = locUdrIdForIntTab;
			int[] idTab = getIntTabFromId( udrId );
			// Each element is followed by ":", so {3, 7} becomes "3:7:" and an empty array becomes
			// an empty value.
			for(int i = 0; i < idTab.length; i++)
				idValue += idTab[i] + ":";

		} else if( udrId == null || udrId.isNull()) {
			// Also reached for a null reference, since every instanceof test above is false for
			// null; deSerialize ignores the "<null>" value and looks only at the tag.
			clsName = locUdrIdForNull;
			idValue = "<null>";

		} else
			throw new UdrException( "Nieprawidłowa klasa identyfikatora: " + udrId.getClass() );

		return new String( clsName + "|" + idValue );
	}

	@Override
	public String convertToComaSeparatedList(List<UdrIdentifier> idList) {
		// Joins each identifier's toString with commas, so three ids give "a,b,c" and an empty
		// list gives an empty string.
		String res = "";
		for(UdrIdentifier indx : idList) {

			if(res != "")
				res += ",";

			res += indx.toString();
		}
		return res;
	}
}
