/*
 * Parses the upload layout from novitaryzatorconfig.txt and builds the line template that
 * codeUploadProductLine in TDeviceWinCE fills in. The keys pBarcode, pCena, pNazwa and pStan place
 * the tokens barcode, price, name and quantity at numbered positions. separator_in gives the
 * separator, and CenaOutGr=True asks for prices in hundredths. encode joins the positions from 0
 * up to the last filled one with the separator, and gaps become empty fields.
 */
package pl.com.galnolix.retail.stocktaking;

import java.util.ArrayList;

class TDeviceWinCEFormatUpload {
	private String separator;
	/**
	 * Slots for positions 0 to 100. Every slot starts as an empty string, so an unused position
	 * becomes an empty field.
	 */
	private String[] formatTab= new String[101]; 
	private boolean isPriceInBob=false;

	/**
	 * Creator
	 */
	public TDeviceWinCEFormatUpload(ArrayList<String> lines){
		for ( int i=0; i<formatTab.length; i++){
			formatTab[i]="";
		}
		
		for (String line : lines){
			String[] keyValue=line.split("=");

			if ( keyValue.length<2)
				continue;
				
			String key=keyValue[0].replaceAll("parametry.", "");
			
			if ( key.equalsIgnoreCase("separator_in")){
				this.separator = keyValue[1];

			} else if ( key.equalsIgnoreCase("pBarcode")){

				// A non-numeric position throws NumberFormatException out of the constructor.
				// Positions outside 0..100 are ignored.
				int i=Integer.valueOf( keyValue[1]);
				if ( i>=0 && i<=100 ){
					this.formatTab[i] ="barcode";
				}
			
			} else if ( key.equalsIgnoreCase("pCena")){

				int i=Integer.valueOf( keyValue[1]);
				if ( i>=0 && i<=100 ){
					this.formatTab[i] ="price";
				}
			
			} else if ( key.equalsIgnoreCase("pNazwa")){

				int i=Integer.valueOf( keyValue[1]);
				if ( i>=0 && i<=100 ){
					this.formatTab[i] ="name";
				}
			
			} else if ( key.equalsIgnoreCase("pStan")){

				int i=Integer.valueOf( keyValue[1]);
				if ( i>=0 && i<=100 ){
					this.formatTab[i] ="quantity";
				}
			
			} else if ( key.equalsIgnoreCase("CenaOutGr")){
				
				// Any value other than True, in any letter case, leaves prices in decimal form.
				if( keyValue[1].equalsIgnoreCase("True")){
					this.isPriceInBob = true;
				}
			}
		}
	}

	public String getSeparator() {
		return separator;
	}

	public String[] getFormatTab() {
		return formatTab;
	}

	public boolean isPriceInBob() {
		return isPriceInBob;
	}

	/**
	 * Prints the separator and every slot; the Line output stays empty.
	 */
	public void debug(){
		System.out.println("separatorOut: " + this.separator);
		
		System.out.println("Format: ");
		String s="";
		for ( int i=0; i<formatTab.length; i++){
			String curStr=formatTab[i];
			
			System.out.println(" " + curStr);
		}
		System.out.println("Line: " + s);		
	}
	
	/**
	 * Example: pBarcode=0 and pNazwa=2 with separator ';' give the template barcode;;name, where
	 * position 1 is an empty field.
	 */
	public String encode(){
		// szukaj ostatniego niepustego pola
		int theLast=0;
		for ( int i=formatTab.length-1; i-1>=0; i--){
			if ( formatTab[i-1]!= null && !formatTab[i-1].equals("")){
				theLast=i-1;
				break;
			}
		}
		
		String ret="";
		for ( int i=0; i<=theLast; i++){
			ret += formatTab[i];
			if ( i<theLast)
				ret += this.separator;
		}
		
		return ret;
	}
}
