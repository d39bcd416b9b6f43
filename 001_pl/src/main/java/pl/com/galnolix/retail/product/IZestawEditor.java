/*
 * Edits a List of ISkladnikZestawuEditor items with add, delete by list index, accept and cancel,
 * duplicate and asUdr.
 */
package pl.com.galnolix.retail.product;

import java.util.List;

import pl.com.galnolix.udr.UdrStruct;

public interface IZestawEditor {

	public List<ISkladnikZestawuEditor> getListaSkladnikow();

	void addSkladnik(ISkladnikZestawuEditor skladnik);

	public void deleteSkladnik(int listIndex);

	public void acceptChanges();
	public void cancelChanges();

	public IZestawEditor duplicate();

	public UdrStruct asUdr();

	/**
	 * Returns Integer, so a null result must be checked.
	 */
	public Integer calculateMaxStawkaVatAsIndex();
}
