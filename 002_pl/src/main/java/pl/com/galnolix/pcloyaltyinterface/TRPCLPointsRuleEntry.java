/*
 * Turns each child of a points-rule XML element into an entry holding its id, name, pointsBefore
 * and pointsAfter attributes, and returns the entries in document order. The constructor is
 * private, so entries are built only through createFromXML and are read through getters.
 */
package pl.com.galnolix.pcloyaltyinterface;

import java.util.ArrayList;

import org.xml.sax.Attributes;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLPointsRuleEntry {
	
	private Integer id = null;
	private String name = null;
	private INumber pointsBefore = null;
	private INumber pointsAfter = null;
	
	private TRPCLPointsRuleEntry( Integer pId, String pName, INumber pPointsBefore, INumber pPointsAfter ) 
	{
		id = pId;
		name = pName;
		pointsBefore = pPointsBefore;
		pointsAfter = pPointsAfter;
	}

	public Integer getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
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
	 * Returns an empty list when the element has no children. Nothing is filtered or
	 * de-duplicated, so a repeated id gives repeated entries.
	 */
	static ArrayList<TRPCLPointsRuleEntry> createFromXML( IXMLElement pPointsRuleElements ) 
						throws NoSuchFieldException
	{
        // create a new ArrayList 
        ArrayList< TRPCLPointsRuleEntry > lRPCLRPointsRuleArray = new ArrayList< TRPCLPointsRuleEntry >();
        
        IXMLElement[] lPointsRuleElements;
        lPointsRuleElements = pPointsRuleElements.getSubelements();
        for( IXMLElement lPointsRuleElement : lPointsRuleElements )
        {
			Attributes lPointsRuleAttributes = lPointsRuleElement.getAttributes(); 

			// The id attribute must be a decimal integer. Integer.valueOf throws
			// NumberFormatException for a missing or non-numeric value, which is not caught here,
			// so one bad child aborts the whole list.
			Integer lId = Integer.valueOf( lPointsRuleAttributes.getValue( "id" ) );
			String lName = lPointsRuleAttributes.getValue( "name" );
			INumber lPointsBefore = TNumbersFactory.createNumber( lPointsRuleAttributes.getValue( "pointsBefore" ) );
			INumber lPointsAfter = TNumbersFactory.createNumber( lPointsRuleAttributes.getValue( "pointsAfter" ) );
			
			lRPCLRPointsRuleArray.add( new TRPCLPointsRuleEntry( lId, lName, lPointsBefore, lPointsAfter ));
        }

		return lRPCLRPointsRuleArray;
	}
}
