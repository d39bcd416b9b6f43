/*
 * Holds a List of ISkladnikZestawuEditor items that are added one at a time and deleted by index,
 * with asUdr and duplicate.
 */
package pl.com.galnolix.retail.product;

import java.util.List;

import pl.com.galnolix.udr.UdrStruct;

public interface IZestaw {

	public List<ISkladnikZestawuEditor> getSkladniki();

	public void addSkladnik(ISkladnikZestawuEditor skladnik);

	public void deleteSkladnik(int indexSkladnika);
	
	UdrStruct asUdr();
	
	public IZestaw duplicate();
}
