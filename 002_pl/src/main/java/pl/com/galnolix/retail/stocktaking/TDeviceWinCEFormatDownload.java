/*
 * Parses the download layout from the lines of novitaryzatorconfig.txt: the field separator, and
 * the order of fields in each line that download.exe returns, with one character per field. Each
 * line is split at '=' and the key, with the parametry. prefix removed, is matched without regard
 * to case. A later occurrence of a key overwrites an earlier one. decodeDownloadProductLine in
 * TDeviceWinCE reads the separator and the field names to map split pieces to item values.
 */
package pl.com.galnolix.retail.stocktaking;

import java.util.ArrayList;

class TDeviceWinCEFormatDownload {
	private String separator;
	/**
	 * Field names by position; the array stays empty until ZwracanePola is read.
	 */
	private String[] strInTab= new String[0]; 
	/**
	 * Field widths by position, decoded from ZwracaneDlugosciPol.
	 */
	private int[] strSizeInTab = new int[0];

	/**
	 * Creator
	 */
	public TDeviceWinCEFormatDownload(ArrayList<String> lines){
		
		for (String curLine : lines){
			String[] keyValue=curLine.split("=");

			// Lines without '=' are ignored. Only the text between the first and second '=' is
			// used as the value.
			if ( keyValue.length>=2){
				String key=keyValue[0].replaceAll("parametry.", "");
				
				if ( key.equalsIgnoreCase("ZwracaneSeparatorPol")){
					// If this key never appears, the separator stays null.
					this.separator = keyValue[1];

				} else if ( key.equalsIgnoreCase("ZwracanePola")){
					// One entry per character, so ZwracanePola=bni gives barcode, name, quantity.
					// An unknown character leaves an empty name, which the decoder ignores.
					this.strInTab = new String[ keyValue[1].length()];

					// parsowanie pol
					char[] strField = keyValue[1].toCharArray();
					for ( int i=0; i<strField.length; i++){
						String readStr="";
						switch ( strField[i]){
							case 'b': readStr="barcode"; break;
							case 'c': readStr="price"; break;
							case 'g': readStr="priceBob"; break;
							case 'i': readStr="quantity"; break;
							case 'n': readStr="name"; break;
							case 'e': readStr="empty"; break;
							case '1': readStr="additional"; break;
							case '2': readStr="additional2"; break;
							case 'k': readStr="customer"; break;
						}
						this.strInTab[i]=readStr;
					}				

				} else if ( key.equalsIgnoreCase("ZwracaneDlugosciPol")){
					this.strSizeInTab = new int[ keyValue[1].length()];
					
					char[] strField = keyValue[1].toCharArray();
					for ( int i=0; i<strField.length; i++){
						int ii=-1;
						// Widths use 1-9, then A=10 through O=24. '@' and any other character give
						// -1.
						switch ( strField[i]){
							case '1': ii=1; break;
							case '2': ii=2; break;
							case '3': ii=3; break;
							case '4': ii=4; break;
							case '5': ii=5; break;
							case '6': ii=6; break;
							case '7': ii=7; break;
							case '8': ii=8; break;
							case '9': ii=9; break;
							
							case 'A': ii=10; break;
							case 'B': ii=11; break;
							case 'C': ii=12; break;
							case 'D': ii=13; break;
							case 'E': ii=14; break;
							case 'F': ii=15; break;
							case 'G': ii=16; break;
							case 'H': ii=17; break;
							case 'I': ii=18; break;
							case 'J': ii=19; break;
							case 'K': ii=20; break;
							case 'L': ii=21; break;
							case 'M': ii=22; break;
							case 'N': ii=23; break;
							case 'O': ii=24; break;
							
							case '@': ii=-1; break;
						}
						this.strSizeInTab[i]=ii;
					}
					
				}
			}
		}
	}

	public String getSeparator() {
		return separator;
	}

	public String[] getStrInTab() {
		return strInTab;
	}

	public int[] getStrSizeInTab() {
		return strSizeInTab;
	}

	
	/**
	 * Prints the separator, each field with its width, and a sample line of field names joined by
	 * the separator.
	 */
	public void debug(){
		System.out.println("separatorIn: " + this.separator);
		
		System.out.println("Format: ");
		String s="";
		for ( int i=0; i<strInTab.length; i++){
			String curStr=strInTab[i];
			
			System.out.println(" " + curStr + " " + strSizeInTab[i]);
			
			s+= strInTab[i] + separator;
		}
		System.out.println("Line: " + s );		
	}
}
