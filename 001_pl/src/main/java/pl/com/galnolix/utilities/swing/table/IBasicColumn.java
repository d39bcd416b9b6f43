package pl.com.galnolix.utilities.swing.table;

/**
 * Interface for a class describing the single column
 *
 */
public interface IBasicColumn{	 
	/**
	 * Return a group name on a column description
	 * 
	 * @param levelnr - level nr
	 * @return text
	 */
	public String getGroupName(int levelnr);
	
	/**
	 * Return a value of a summary column (for example sum/avg/dev)
	 * @param levelnr - level nr
	 * @return text
	 */
	public String getSummary(int levelnr);
	
	/**
	 * Returns a column name (what you should see)
	 * @return column name
	 */	
	public String getVisibleName();
	
	/**
	 * Czy wyrownywac/renderowac dane w kolumnie do separatora dziesietnego
	 */
	public boolean isDecimalSeparator();
}
