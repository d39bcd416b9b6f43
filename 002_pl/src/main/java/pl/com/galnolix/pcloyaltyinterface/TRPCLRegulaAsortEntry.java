/*
 * Holds one assortment item of a rule, read from XML through TPCLoyaltyXMLParser and written out
 * as a UDR struct under the keys znaczenie, nazwa and asId.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLRegulaAsortEntry {

	private String nazwa = null;
	private Integer asId = null;
	private Integer znaczenie = null;
	
	private TRPCLRegulaAsortEntry( Integer pAsId, String pNazwa, Integer pZnaczenie) 
	{
		asId = pAsId;
		nazwa = pNazwa;
		znaczenie = pZnaczenie;
	}
	
	/**
	 * All three values come from subelements of pElement through the shared parser helpers, so
	 * what a missing subelement yields depends on those helpers.
	 */
	static TRPCLRegulaAsortEntry createFromXML( IXMLElement pElement, Integer pRegulaId ) 
	{
			Integer lAsId = TPCLoyaltyXMLParser.getIntegerValue( pElement, "asId" );
			String lNazwa = TPCLoyaltyXMLParser.getStringValue( pElement, "nazwa" );
			Integer lZnaczenie = TPCLoyaltyXMLParser.getIntegerValue( pElement, "znaczenie" );
			
			return new TRPCLRegulaAsortEntry( lAsId, lNazwa, lZnaczenie );
	}
	
	UdrStruct asUdr()
	{
		TBasicUdrStruct lUdrStruct = new TBasicUdrStruct();
		
		// TRPCLRegulaEntry.asUdr collects these structs into its ExcludedAsort table.
		lUdrStruct.addIntegerValue( "znaczenie", znaczenie );
		lUdrStruct.addStringValue( "nazwa", nazwa );
		lUdrStruct.addIntegerValue( "asId", asId );

		return lUdrStruct;
	}
	
	public String getNazwa()
	{
		return nazwa;
	}
}
