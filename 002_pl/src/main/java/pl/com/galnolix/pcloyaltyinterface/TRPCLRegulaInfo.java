/*
 * Holds a short form of a loyalty rule (name, id, a numeric type, and points before and after)
 * that can be read from and written to a ruleAppl XML element. When not given, the points default
 * to zero and the type to 0.
 */
package pl.com.galnolix.pcloyaltyinterface;

import org.xml.sax.Attributes;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Obiekt przechowujący w uproszczony sposób regułę naliczana programu lojalnościowego
 */

public class TRPCLRegulaInfo implements Comparable<TRPCLRegulaInfo> {

	private String name = "";
	private String id = "";
	private int typ = 0;
	private INumber pointsBefore = TNumbersFactory.ZERO;
	private INumber pointsAfter = TNumbersFactory.ZERO;

	public TRPCLRegulaInfo( String pName, String pId, int pTyp ) {
		name = pName;
		id = pId;
		typ = pTyp;
	}
	
	public TRPCLRegulaInfo( String pName, String pId, int pTyp, INumber pPointsBefore, INumber pPointsAfter ) {
		this( pName, pId, pTyp );
		pointsBefore = pPointsBefore;
		pointsAfter = pPointsAfter;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getTyp() {
		return typ;
	}
	
	public INumber getPointsBefore()
	{
		return pointsBefore;
	}
	
	public INumber getPointsAfter()
	{
		return pointsAfter;
	}

	/**
	 * Name and id are always written, and type only when it is non-zero. Points are not written,
	 * so a round trip through createFromXML brings them back as zero.
	 */
	public TXMLElement toXML() {
		TXMLElement ruleApplElement = new TXMLElement( "ruleAppl", "" );
		ruleApplElement.addAttribute( "name", name );
		ruleApplElement.addAttribute( "id", id );
		if( typ != 0 ) {
		    ruleApplElement.addAttribute( "type", String.valueOf(typ) );
		}
		return ruleApplElement;
	}

	public static TRPCLRegulaInfo createFromXML( IXMLElement pAttributesElement ) {
		Attributes attributes = pAttributesElement.getAttributes();
		// pobranie nazwy
		String name = attributes.getValue( "name" );
        // pobranie id
        String id = attributes.getValue( "id" );
        // A missing type, pointsBefore or pointsAfter attribute keeps the constructor's defaults
        // of 0 and zero. A type that is present but not numeric makes Integer.valueOf throw
        // NumberFormatException.
        int typ = 0;
        if( attributes.getValue( "type" ) != null ) {
            typ = Integer.valueOf( attributes.getValue( "type" ) );
        }
        INumber pointsBefore = TNumbersFactory.ZERO;
        if( attributes.getValue( "pointsBefore" ) != null ) {
        	pointsBefore = TNumbersFactory.createNumber( attributes.getValue( "pointsBefore" ));
        }
        INumber pointsAfter = TNumbersFactory.ZERO;
        if( attributes.getValue( "pointsAfter" ) != null ) {
        	pointsAfter = TNumbersFactory.createNumber( attributes.getValue( "pointsAfter" ));
        }
        return new TRPCLRegulaInfo( name, id, typ, pointsBefore, pointsAfter );
	}
	
    /**
     * Returns 0 only when both name and id are equal, and -1 in every other case, whichever side
     * is compared. typ and the points play no part.
     */
    @Override
    public int compareTo( TRPCLRegulaInfo pR ) {
        if( !name.equals( pR.name ) ) 
            return -1;
        if( !id.equals( pR.id ) ) 
            return -1;
        return 0;
    }

}
