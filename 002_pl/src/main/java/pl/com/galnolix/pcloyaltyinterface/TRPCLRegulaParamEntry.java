/*
 * Holds one parameter of a rule, read from the znaczenie, param1 and param2 subelements and turned
 * into a UDR struct for the rule's params table. TRPCLRegulaEntry reads its znaczenie and param1
 * getters during parsing to decide the rule's flag.
 */
package pl.com.galnolix.pcloyaltyinterface;

import java.math.BigDecimal;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLRegulaParamEntry {

	private Integer regulaid = null;
	private Integer znaczenie = null;
	private Integer param1 = null;
	private String param2 = null;
	
	public TRPCLRegulaParamEntry( Integer pRegulaid, Integer pZnaczenie,
									Integer pParam1, String pParam2 ) 
	{
		regulaid = pRegulaid;
		znaczenie = pZnaczenie;
		param1 = pParam1;
		param2 = pParam2;
	}
	
	/**
	 * regulaid is not read from the element; it is passed in from the parent rule.
	 */
	static TRPCLRegulaParamEntry createFromXML( IXMLElement pElement, Integer pRegulaId ) 
	{
			Integer lZnaczenie = TPCLoyaltyXMLParser.getIntegerValue( pElement, "znaczenie" );
			Integer lParam1 = TPCLoyaltyXMLParser.getIntegerValue( pElement, "param1" );
			String lParam2 = TPCLoyaltyXMLParser.getStringValue( pElement, "param2" );
			
			return new TRPCLRegulaParamEntry( pRegulaId, lZnaczenie, lParam1, lParam2);
	}
	
	UdrStruct asUdr()
	{
		TBasicUdrStruct lUdrStruct = new TBasicUdrStruct();
		
		lUdrStruct.addIntegerValue( "param1", param1 );
		lUdrStruct.addStringValue( "param2", param2 );
		// regulaid is written as a BigDecimal, while the other numeric values go out as Integer.
		lUdrStruct.addBigDecimalValue( "regulaid",  BigDecimal.valueOf( regulaid.intValue() ) );
		lUdrStruct.addIntegerValue( "znaczenie",znaczenie );

		return lUdrStruct;
	}
	
	public Integer getZnaczenie()
	{
		return znaczenie;
	}

	public Integer getParam1()
	{
		return param1;
	}
	
	public String getParam2()
	{
		return param2;
	}
}
