/*
 * Maps integer codes to the constants 1, 2 and 0; parse returns the constant whose code matches
 * and RESERVED for any other code.
 */
package pl.com.galnolix.pcm72dataexchange;

public enum AirportDataEnum {

	AIRLINE(1),
	AIRPORT(2),
	RESERVED(0);
	
	private int value;
	
	private AirportDataEnum(int value){
		this.value = value;
		
	}
	
	public int intValue(){
		return value;
	}
	
	public static final AirportDataEnum parse(int dokType){
		for (AirportDataEnum value: values()){
			if (value.intValue() == dokType){
				return value;
			}
		}
		return RESERVED;
	}
}
