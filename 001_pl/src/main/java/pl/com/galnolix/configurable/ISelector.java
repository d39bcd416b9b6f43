/*
 * Offers a list of id/name items and returns the UdrIdentifier of the chosen item.
 */
package pl.com.galnolix.configurable;

import pl.com.galnolix.udr.UdrIdentifier;

public interface ISelector
{
	public interface ISelectionItem
	{
		public UdrIdentifier getItemId();

		public String getItemName();
	}

	public UdrIdentifier singleSelect(ISelectionItem[] items);
}
