/*
 * Holds one product item of a rule, read from its XML subelements through TPCLoyaltyXMLParser and
 * written as a UDR struct into the rule's products table. The constructor is private, so instances
 * are made only by createFromXML.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLRegulaTowarEntry {

	private Integer regulaid = null;
	private Integer towid = null;
	private Integer znaczenie = null;
	private String kod = null;
	private INumber cena = null;
	private INumber ilosc = null;
	private Integer parametr = null;
	
	private TRPCLRegulaTowarEntry( Integer pRegulaid, Integer pTowid, 
		Integer pZnaczenie, String pKod, INumber pCena, INumber pIlosc, Integer pParametr) 
	{
		regulaid = pRegulaid;
		towid = pTowid;
		znaczenie = pZnaczenie;
		kod = pKod;
		cena = pCena;
		ilosc = pIlosc;
		parametr = pParametr;
	}
	
	/**
	 * The element's towarId value is stored as towid, and regulaid comes from the parent rule, not
	 * from the item.
	 */
	static TRPCLRegulaTowarEntry createFromXML( IXMLElement pElement, Integer pRegulaId ) 
	{
			INumber lCena = TPCLoyaltyXMLParser.getINumberValue( pElement, "cena");
			INumber lIlosc = TPCLoyaltyXMLParser.getINumberValue( pElement, "ilosc" );
			String lKod = TPCLoyaltyXMLParser.getStringValue( pElement, "kod" );
			Integer lTowarId = TPCLoyaltyXMLParser.getIntegerValue( pElement, "towarId" );
			Integer lZnaczenie = TPCLoyaltyXMLParser.getIntegerValue( pElement, "znaczenie" );
			Integer lParametr = TPCLoyaltyXMLParser.getIntegerValue( pElement, "parametr" );
			
			return new TRPCLRegulaTowarEntry( pRegulaId, lTowarId, lZnaczenie, lKod, lCena, lIlosc, lParametr);
	}
	
	UdrStruct asUdr()
	{
		TBasicUdrStruct lUdrStruct = new TBasicUdrStruct();
		
		// Every field is passed to the struct under a key equal to its field name, null values
		// included.
		lUdrStruct.addIntegerValue( "regulaid", regulaid );
		lUdrStruct.addIntegerValue( "towid", towid );
		lUdrStruct.addIntegerValue( "znaczenie", znaczenie );
		lUdrStruct.addIntegerValue( "parametr", parametr );
		lUdrStruct.addStringValue( "kod", kod );
		// cena and ilosc are converted to BigDecimal only when present; an absent value is written
		// as null.
		lUdrStruct.addBigDecimalValue( "cena", cena!=null?cena.asBigDecimal():null );
		lUdrStruct.addBigDecimalValue( "ilosc", ilosc!=null?ilosc.asBigDecimal():null );

		return lUdrStruct;
	}
	
	public String getKod()
	{
		return kod;
	}
}
