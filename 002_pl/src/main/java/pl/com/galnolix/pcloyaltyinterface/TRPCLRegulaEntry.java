/*
 * Models one loyalty rule. createFromXML reads its scalar values, then its product, parameter and
 * assortment item lists, and derives the final activity value; asUdr later flattens the rule and
 * its items into a UDR struct. The item arrays are filled by each item class's own createFromXML,
 * which receives the rule id. Each item also supplies the asUdr struct used for its table. Fields
 * are set once in the constructor and are package-visible; besides asUdr, only getZmiana is
 * public.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLRegulaEntry {

    Integer regulaId = null;
    Integer typ = null;
	Integer priorytet = null;
	Integer typKarty = null;
    Integer aktywny = null;
	INumber number1 = null;
	INumber number2 = null;
	INumber number3 = null;
	INumber number4 = null;
	Integer int1 = null;
	Integer int2 = null;
	Integer int3 = null;
	Integer int4 = null;
	String str1 = null;
	String str2 = null;
	Integer branch = null;
	String nazwa = null;
	IDateTime dataCzasOd = null;
	IDateTime dataCzasDo = null;
	IDateTime zmiana = null;
	TRPCLRegulaTowarEntry[] towarTab = null;
	TRPCLRegulaParamEntry[] paramTab = null;
	TRPCLRegulaAsortEntry[] assortTab = null;
	

    /**
     * Stores every argument as given. The arrays are not copied, so later changes to a passed
     * array show up in asUdr.
     */
    public TRPCLRegulaEntry( Integer pRegulaid, Integer pTyp, Integer pPriorytet, Integer pTypKarty,
            Integer pAktywny, String pNazwa, IDateTime pDataCzasOd, IDateTime pDataCzasDo, 
            IDateTime pZmiana, Integer pInt1, Integer pInt2, Integer pInt3, Integer pInt4,
            INumber pNumber1, INumber pNumber2, INumber pNumber3, INumber pNumber4, 
    		TRPCLRegulaTowarEntry[] pTowarTab, TRPCLRegulaParamEntry[] pRegulaParamTab,
    		TRPCLRegulaAsortEntry[] pAssortTab,
            Integer pBranch, String pStr1, String pStr2 )
	{
	    regulaId = pRegulaid;
        priorytet = pPriorytet;
        typKarty = pTypKarty;
        aktywny = pAktywny;
        typ = pTyp;
		nazwa = pNazwa;
		branch = pBranch;
		dataCzasOd = pDataCzasOd;
		dataCzasDo = pDataCzasDo;
        zmiana = pZmiana;
		int1 = pInt1;
		int2 = pInt2;
		int3 = pInt3;
		int4 = pInt4;
		number1 = pNumber1;
		number2 = pNumber2;
		number3 = pNumber3;
		number4 = pNumber4;
		
		towarTab = pTowarTab;
		paramTab = pRegulaParamTab;
		assortTab = pAssortTab;
		str1 = pStr1;
		str2 = pStr2;
	}
	
	/**
	 * Returns null when reading an item list raises NoSuchFieldException. Otherwise it always
	 * returns a new entry, even when scalar values are absent.
	 */
	static TRPCLRegulaEntry createFromXML( IXMLElement pRegulaElement, boolean pIsGlobal )
	{
	    //pobranie atrybutów
	    Integer lRegulaid = TPCLoyaltyXMLParser.
	    	getIntegerValue( pRegulaElement, "regulaId" );

        Integer lTyp = TPCLoyaltyXMLParser.
        	getIntegerValue( pRegulaElement, "typ" );

        String lNazwa = TPCLoyaltyXMLParser.
        	getStringValue( pRegulaElement, "nazwa" );
        
        Integer lTypKarty = TPCLoyaltyXMLParser.
        	getIntegerValue( pRegulaElement, "typKarty" );

        IDateTime lDataCzasOd = TPCLoyaltyXMLParser.
        	getIDateTimeValue( pRegulaElement, "dataCzasOd" );
        
        IDateTime lDataCzasDo = TPCLoyaltyXMLParser.
        	getIDateTimeValue( pRegulaElement, "dataCzasDo" );
        
        IDateTime lZmiana = TPCLoyaltyXMLParser.
        	getIDateTimeValue( pRegulaElement, "zmiana" );

        Integer lPriorytet= TPCLoyaltyXMLParser.
			getIntegerValue( pRegulaElement, "priorytet" );

        Integer lAktywny = TPCLoyaltyXMLParser.
	    	getIntegerValue( pRegulaElement, "aktywny" );

        // aktywnyRegulaSklep is not stored; it only feeds the activity decision near the end.
        Integer lAktywnyRegulaSklep = TPCLoyaltyXMLParser.
	    	getIntegerValue( pRegulaElement, "aktywnyRegulaSklep" );

        INumber lNumber1 = TPCLoyaltyXMLParser.
    		getINumberValue( pRegulaElement, "number1" );

        INumber lNumber2 = TPCLoyaltyXMLParser.
    		getINumberValue( pRegulaElement, "number2" );

        INumber lNumber3 = TPCLoyaltyXMLParser.
    		getINumberValue( pRegulaElement, "number3" );

        INumber lNumber4 = TPCLoyaltyXMLParser.
    		getINumberValue( pRegulaElement, "number4" );

        Integer lInt1 = TPCLoyaltyXMLParser.
        	getIntegerValue( pRegulaElement, "int1" );

        Integer lInt2 = TPCLoyaltyXMLParser.
        	getIntegerValue( pRegulaElement, "int2" );

        Integer lInt3 = TPCLoyaltyXMLParser.
        	getIntegerValue( pRegulaElement, "int3" );
        
        Integer lInt4 = TPCLoyaltyXMLParser.
        	getIntegerValue( pRegulaElement, "int4" );
        
        String lStr1 = TPCLoyaltyXMLParser.
        	getStringValue( pRegulaElement, "str1" );
        
        String lStr2 = TPCLoyaltyXMLParser.
        	getStringValue( pRegulaElement, "str2" );
        
        
        // Set while reading parameters when an entry has znaczenie 90 and param1 2. It keeps an
        // active rule active.
        boolean lFlaga7=false;
        
        //pobranie towarów regulaTowarItems i parametrów regulaParamItems 
        TRPCLRegulaTowarEntry[] lTowarTab = new TRPCLRegulaTowarEntry[]{};
        TRPCLRegulaParamEntry[] lParamTab = new TRPCLRegulaParamEntry[]{};
        TRPCLRegulaAsortEntry[] lAssortTab = new TRPCLRegulaAsortEntry[]{};
        
        try
        {
	        {	//tabela towarów
		        // regulaTowarItems and regulaParamItems are fetched without a hasSubelement check.
		        // regulaAsortItems is different: it is skipped when absent, which leaves its empty
		        // array.
		        IXMLElement[] lTowarElements = pRegulaElement.
		        	getSubelement( "regulaTowarItems" ).getSubelements();
		        
	            lTowarTab = new TRPCLRegulaTowarEntry[lTowarElements.length];
	            
	            for( int i=0; i<lTowarElements.length; ++i ) 
	            {
	                // Each product item gets this rule's id from the parent, not from the item
	                // element.
	                lTowarTab[i] = TRPCLRegulaTowarEntry.createFromXML( lTowarElements[i], lRegulaid );
	            }
	        }
	        
	        {	//tabela parametrów reguly
		        IXMLElement[] lParamElements = pRegulaElement.
		        	getSubelement( "regulaParamItems" ).getSubelements();
		        
	            lParamTab = new TRPCLRegulaParamEntry[lParamElements.length];
	            
	            for( int i=0; i<lParamElements.length; ++i ) 
	            {
	                TRPCLRegulaParamEntry lTRPCLRegulaParamEntry = 
	                	TRPCLRegulaParamEntry.createFromXML( lParamElements[i], lRegulaid );
	                if( lTRPCLRegulaParamEntry.getZnaczenie() == 90 )
	                {
    	                // The null check guards the unboxing of param1. For example, znaczenie 90
    	                // with param1 2 sets the flag, while param1 3 or a missing param1 leaves
    	                // it unchanged.
    	                if( lTRPCLRegulaParamEntry.getParam1() != null &&
    	                    lTRPCLRegulaParamEntry.getParam1() == 2 )
    	                {
    	                    lFlaga7 = true;
    	                }
	                }
	                
	                // Every parameter is stored, including one that set the flag, at the same
	                // index as its XML element.
	                lParamTab[i] = lTRPCLRegulaParamEntry;
	            }
	        }
	        
	        if( pRegulaElement.hasSubelement( "regulaAsortItems" ))
	        {	//tabela asortymentów
		        IXMLElement[] lAssortElements = pRegulaElement.
		        	getSubelement( "regulaAsortItems" ).getSubelements();
		       
	            lAssortTab = new TRPCLRegulaAsortEntry[lAssortElements.length];
	            
	            for( int i=0; i< lAssortElements.length; ++i ) 
	            {
	            	lAssortTab[i] = TRPCLRegulaAsortEntry.createFromXML( lAssortElements[i], lRegulaid );
	            }
	        }
     
        }catch( NoSuchFieldException lEx )
        {
        	// An exception here discards the whole rule: the trace is printed and null is
        	// returned, so no half-filled entry escapes.
        	lEx.printStackTrace();

        	return null;
        }
        
        Integer lBranch = new Integer(1);
        if( pIsGlobal ) lBranch = new Integer(1);
        
        // an active rule keeps its state when flagged, otherwise takes the per-shop activity
        if( lAktywny != null && lAktywny == 1 && lFlaga7 )
        {
            lAktywny = 1;
        }
        else if( lAktywny != null && lAktywny == 1 && lAktywnyRegulaSklep != null )
        {
            lAktywny = lAktywnyRegulaSklep;
        }
        
		return new TRPCLRegulaEntry( lRegulaid, lTyp, lPriorytet, lTypKarty, lAktywny, 
				lNazwa, lDataCzasOd, lDataCzasDo, lZmiana, lInt1, lInt2, lInt3, lInt4, lNumber1, lNumber2,
				lNumber3, lNumber4, lTowarTab, lParamTab, lAssortTab, lBranch, lStr1, lStr2 ); 
	}
	
	/**
	 * Writes the scalar values under fixed keys, then the products and params tables, which are
	 * added even when empty. ExcludedAsort is added only when there is at least one assortment
	 * item. Any exception discards the partial struct: the trace is printed and null is returned.
	 */
	public UdrStruct asUdr()
	{
		TBasicUdrStruct lUdrStruct = new TBasicUdrStruct(); 
		
		// build struct from values
		try {
			// RuleExtId holds the id as text, and String.valueOf turns a null regulaId into the
			// string "null".
			lUdrStruct.addStringValue( "RuleExtId", String.valueOf(regulaId) );
			lUdrStruct.addIntegerValue( "IsActive", aktywny );
			lUdrStruct.addIntegerValue( "CardType", typKarty );
			lUdrStruct.addIntegerValue( "Priority", priorytet );
			lUdrStruct.addIntegerValue( "Branch", branch );
			lUdrStruct.addIntegerValue( "Type", typ );
			// Numbers and dates are converted only when present, so an absent value goes out as
			// null instead of failing. Number5 and Int5 are always written as null.
			lUdrStruct.addBigDecimalValue( "Number1", number1!=null?number1.asBigDecimal():null );
			lUdrStruct.addBigDecimalValue( "Number2", number2!=null?number2.asBigDecimal():null );
			lUdrStruct.addBigDecimalValue( "Number3", number3!=null?number3.asBigDecimal():null );
			lUdrStruct.addBigDecimalValue( "Number4", number4!=null?number4.asBigDecimal():null );
			lUdrStruct.addBigDecimalValue( "Number5", null );
			lUdrStruct.addIntegerValue( "Int1", int1 );
			lUdrStruct.addIntegerValue( "Int2", int2 );
			lUdrStruct.addIntegerValue( "Int3", int3 );
			lUdrStruct.addIntegerValue( "Int4", int4 );
			lUdrStruct.addIntegerValue( "Int5", null );
			lUdrStruct.addStringValue( "str1", str1 );
			lUdrStruct.addStringValue( "str2", str2 );
			lUdrStruct.addStringValue( "Name", nazwa );
			// dataCzasOd goes out as Date1, dataCzasDo as Date2 and zmiana as LastUpdate.
			lUdrStruct.addDateValue( "Date1", dataCzasOd!=null?dataCzasOd.getTime():null );
			lUdrStruct.addDateValue( "Date2", dataCzasDo!=null?dataCzasDo.getTime():null );
			lUdrStruct.addDateValue( "LastUpdate", zmiana!=null?zmiana.getTime():null );
			
			TBaseUdrTable lProductsTable = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
			for( int i=0; i<towarTab.length; ++i )
			{
				lProductsTable.addElement( towarTab[i].asUdr() );
			}
			lUdrStruct.addTableValue( "products", lProductsTable );

			TBaseUdrTable lParamsTable = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
			for( int i=0; i<paramTab.length; ++i )
			{
				lParamsTable.addElement( paramTab[i].asUdr() );
			}
			lUdrStruct.addTableValue( "params", lParamsTable );

			// The null check also covers entries built directly through the constructor with a
			// null assortment array.
			if( assortTab != null && assortTab.length > 0 )
			{

				TBaseUdrTable lAssortTable = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
				for( int i=0; i<assortTab.length; ++i )
				{
					lAssortTable.addElement( assortTab[i].asUdr() );
				}
				lUdrStruct.addTableValue("ExcludedAsort", lAssortTable );
			}

			
		} catch (Exception e) {
			lUdrStruct = null;
			e.printStackTrace();
		} 			
		
		return lUdrStruct;
	}

	public IDateTime getZmiana()
	{
		return zmiana;
	}
}
