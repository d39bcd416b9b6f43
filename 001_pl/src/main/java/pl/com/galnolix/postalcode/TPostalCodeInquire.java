/*
 * Decides for each call to askForCode whether a postal code should be requested. The rules come
 * either from a UdrStruct settings record or from explicit values: how often to ask, a sale-sum
 * range, a date range and a list of time-of-day windows. The settings constructor turns the text
 * values "N", "null" and blank into "no limit". A static counter is shared by all instances, so
 * the "every n-th customer" rule counts calls across instances. The postal code itself is only
 * held here through a plain setter and getter.
 */
package pl.com.galnolix.postalcode;

import java.util.Random;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TPostalCodeInquire implements IPostalCodeInquire {
	
	/**
	 * -1 means never ask, 0 means ask at random, and n > 0 means ask when the shared counter is a
	 * multiple of n.
	 */
	int coKtoryKlient = 0;
	INumber dolnyProg, gornyProg;
	IDateTime odDaty = null, doDaty = null;
	String Sprzedzialy = "";
	/**
	 * Static, so every instance increments and reads the same count.
	 */
	static int nr_klienta;
	INumber suma = null;
	
	String postalCode = null;
	
	/**
	 * A null date format falls back to "yyyyMMdd". A UdrException on any field read is swallowed,
	 * so the fields read after the failing one keep their defaults. A bad date only prints a stack
	 * trace, leaving the date fields as they were.
	 */
	TPostalCodeInquire(UdrStruct pSetting, INumber pSuma, String pDataFormat){
		suma 					= pSuma;
		if (pDataFormat == null) pDataFormat = "yyyyMMdd";
		
		try {
			String howOften = pSetting.getFieldStringValue("HowOften");
			// Integer.parseInt can throw NumberFormatException for a non-numeric HowOften, and
			// nothing in this constructor catches it.
			if (howOften != null && !howOften.trim().equals("null") && !howOften.toUpperCase().trim().equals("N") && !howOften.trim().equals(""))
				coKtoryKlient = Integer.parseInt(howOften.trim());
			if (pSetting.getFieldStringValue("SumLowPoint") != null && !pSetting.getFieldStringValue("SumLowPoint").trim().equals("null") && !pSetting.getFieldStringValue("SumLowPoint").toUpperCase().trim().equals("N") && !pSetting.getFieldStringValue("SumLowPoint").toUpperCase().trim().equals("")) 
				dolnyProg = TNumbersFactory.createNumber(pSetting.getFieldStringValue("SumLowPoint")); 
			else dolnyProg = null;
			if (pSetting.getFieldStringValue("SumHighPoint") != null && !pSetting.getFieldStringValue("SumHighPoint").trim().equals("null") && !pSetting.getFieldStringValue("SumHighPoint").toUpperCase().trim().equals("N") && !pSetting.getFieldStringValue("SumHighPoint").trim().equals("")) 
				gornyProg = TNumbersFactory.createNumber(pSetting.getFieldStringValue("SumHighPoint")); 
			else gornyProg = null;
			
			try {
				
				if (pSetting.getFieldStringValue("FromDate") != null && !pSetting.getFieldStringValue("FromDate").toUpperCase().trim().equals("N") && !pSetting.getFieldStringValue("FromDate").trim().equals("null") && !pSetting.getFieldStringValue("FromDate").trim().equals("")) odDaty = TDateTimeFactory.createDateTime(pDataFormat, pSetting.getFieldStringValue("FromDate")); else odDaty = null;
				if (pSetting.getFieldStringValue("ToDate") != null && !pSetting.getFieldStringValue("ToDate").toUpperCase().trim().equals("N") && !pSetting.getFieldStringValue("ToDate").trim().equals("null") && !pSetting.getFieldStringValue("ToDate").trim().equals("")) doDaty = TDateTimeFactory.createDateTime(pDataFormat, pSetting.getFieldStringValue("ToDate")); else doDaty = null;

			} catch (EInvalidDateTimeException e1) {
				e1.printStackTrace();
			}
			
			// This string may be null; askForCode treats null or empty as "any time of day".
			Sprzedzialy = pSetting.getFieldStringValue("TimeInterval");
		} catch (UdrException e) {
		}
	}
	
	
	TPostalCodeInquire(	int pCoKtoryKlient, INumber pDolnyProg, INumber pGornyProg, 
						IDateTime pOdDaty, IDateTime pDoDaty, String pSprzedzialy, INumber pSuma){
		
		coKtoryKlient = pCoKtoryKlient;
		dolnyProg = pDolnyProg;
		gornyProg = pGornyProg;
		odDaty = pOdDaty;
		doDaty = pDoDaty;
		Sprzedzialy = pSprzedzialy;
		suma = pSuma;
	}

	@Override
	public boolean askForCode() {
	
		// The counter is advanced before the -1 check, so calls that are switched off still move
		// the count.
		nr_klienta++;
		
		boolean odKtoregoKlienta=false, dateAkep = false, hourAkep = false, betwenSums = false;
	
		// A missing sum is treated as 0.00 and written back to the field, so later calls see 0.00
		// too.
		if(suma == null)suma=TNumbersFactory.createNumber("0.00");
		
		boolean retBool = false;
		
		IDateTime dataWtedy = TDateTimeFactory.createDateTime();
		
		// An inverted range is collapsed permanently, because the field is overwritten. For
		// example, low 50 and high 20 becomes 50 to 50, so only a sum of exactly 50 passes.
		if (dolnyProg != null && gornyProg != null){
			if(dolnyProg.asDouble() > gornyProg.asDouble() ) gornyProg = dolnyProg;
		}
	
			
		if (coKtoryKlient == -1)
			return false;
		
		if (coKtoryKlient == 0){
			// losowo, srednio co trzeci klient
			Random r = new Random();
			int x = r.nextInt(3);
			// This holds only when x is 0, so on average one call in three qualifies.
			if (nr_klienta == (nr_klienta+x))odKtoregoKlienta=true;
		}else{
			// Example: with coKtoryKlient 3, the 3rd, 6th and 9th shared calls qualify.
			if (nr_klienta%coKtoryKlient  == 0) odKtoregoKlienta=true; else odKtoregoKlienta=false;
		}
			
		if (dolnyProg == null) betwenSums = true;
		else	
			if(suma.asDouble() >= dolnyProg.asDouble()) betwenSums= true; else betwenSums =false;

		// Both bounds are inclusive: with low 10 and high 100, the sums 10 and 100 pass and 100.01
		// fails.
		if (gornyProg != null && suma.asDouble() > gornyProg.asDouble()) betwenSums = false;
		
		// The date and hour flags start false and are evaluated only inside this block, so a sum
		// outside the range leaves them false.
		if(betwenSums == true){
			
			//DATA
			if (odDaty == null) dateAkep=true;
			else{if(dataWtedy.diffInDays(odDaty) < 0)dateAkep = false; else dateAkep = true;}
		
			// The result rests on the sign of IDateTime.diffInDays: a negative difference against
			// odDaty, or a positive one against doDaty, rejects today.
			if (doDaty != null && dataWtedy.diffInDays(doDaty) > 0) dateAkep = false;
		
			//GODZINA
			// przedzialy w postaci HH:mm-HH:mm rozdzielone srednikami
			if (isNullOrEmty(Sprzedzialy)) hourAkep = true;
			else{
				// Windows are separated by ';' and take the form HH:mm-HH:mm. The first window
				// that matches ends the loop. If every entry is blank, hourAkep stays false.
				String[] tabInte = Sprzedzialy.split(";");
				for(int i=0; i < tabInte.length;i++)
				{
					
					if (!isNullOrEmty(tabInte[i]) && !isNullOrEmty(tabInte[i].trim()) ){
							try{
								String[] wsp = tabInte[i].split("-");
								String[] startTab = wsp[0].split(":");
								String[] endTab = wsp[1].split(":");
								
								String wtedy = new String();
								// The current time becomes an hour with a two-digit minute, e.g.
								// 9:05 gives "905", so it compares numerically with the window
								// bounds.
								wtedy += dataWtedy.getHour() + (dataWtedy.getMinute() < 10 ? "0" : "") + dataWtedy.getMinute();
								
								// "08:00" gives "0800", which parses to 800, and "16:30" gives
								// 1630. At 9:05, 800 <= 905 <= 1630, so the window matches. A
								// window that crosses midnight, such as 22:00-02:00, can never
								// match.
								int t1 = Integer.parseInt(startTab[0].trim() + startTab[1].trim());
								int t2 = Integer.parseInt(endTab[0].trim() + endTab[1].trim());
								int t3 = Integer.parseInt(wtedy);
								
								if( t1 <= t3 && t3 <= t2) {
									hourAkep=true;
									break;
								}else{
									hourAkep=false;
								}
								
								
							}catch(NumberFormatException ex){
								hourAkep=false;
							}catch(ArrayIndexOutOfBoundsException ex){
								hourAkep=false;
							}
						}
					}
			}
		}
		
		// All four conditions must hold together. A single failing condition means no request.
		if(odKtoregoKlienta && betwenSums && dateAkep && hourAkep ){
			retBool= true;
		}else retBool=false;
		
		return retBool;
	}
	
	@Override
	public void setPostalCode(String pCode)
	{
		postalCode = pCode;
	}


	@Override
	public String getPostalCode()
	{
		return postalCode;
	}

	/**
	 * Only null and "" count as empty; whitespace does not, which is why the caller also tests the
	 * trimmed text.
	 */
	boolean isNullOrEmty(String temp){
		if (temp == null || "".equals(temp)) return true;
		else return false;
	}

}
