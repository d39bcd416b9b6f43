/*
 * Holds the display data of one parameter: name, description, current value, header flag and two
 * parallel arrays of values and their names. The value starts empty and changes only through
 * setValue, and isInteger always answers false.
 */
package pl.com.galnolix.config.editors;

public class TParamInfo implements IParamInfo
{
	private String description = ""; //Opis dzialania atrybutu
	private String name = ""; //opis parametru
	private String value = ""; //obecna wartosc parametru
	private boolean isHeader;
	private String[] values = null; //wartosci na podstawie indeksow okreslonych w valuesNames
	private String[] valuesNames = null; //Lista opisów  atrybutu ( startujaca od 0 )
	
	
	public TParamInfo(String name, String desc, boolean isHeader)
	{
		this.description = desc;
		this.name = name;
		this.isHeader = isHeader;
		values = new String[0];
		valuesNames = new String[0];
	}
	
	/**
	 * Takes the description before the name, the reverse of the other constructor, and leaves
	 * isHeader false. The arrays are kept as passed, not copied.
	 */
	public TParamInfo(String desc, String name, String[] values, String[] valuesNames)
	{
		this.description = desc;
		this.name = name;
		this.values = values;
		this.valuesNames = valuesNames;
	}
	
	
	@Override
	public String getDescription() {
		
		return this.description;
	}

	@Override
	public String getName() {
		
		return this.name;
	}

	@Override
	public String getValue() {
		
		return this.value;
	}

	@Override
	public String[] getValues() {
		
		return this.values;
	}
	
	@Override
	public String[] getValuesNames() {
		return this.valuesNames;
	}

	@Override
	public void setValue(String value) {

		this.value = value;
	}

	@Override
	public boolean isInteger() {
		
		return false;
	}
	
	@Override
	public boolean isHeader() {
		
		return this.isHeader;
	}

}
