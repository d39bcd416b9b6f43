/*
 * Static entry points for building the card panels component, opening its configuration editor and
 * creating configuration providers, either read from an XML file or generated as a default. The
 * created objects are concrete classes returned behind the ICp2 interfaces.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import javax.swing.JDialog;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.product.IProductTableView;

public class TFactoryCardPanels2
{
	public static ICp2CardPanels createCardPanels(ICp2ConfigProvider cp, ICp2ActionListener actionHandler, IProductTableView productMap, ICp2PriceLevelListener priceLevelSource, boolean productImagesInstancePool, String userImagesFolder, String applicationImagesFolder, String temporaryImagesFolder, ICp2PermissionProvider permissionProvider, IEventJournal eventJournal) throws ECp2Exception
	{
		// Panel events are logged through a type-dependent journal built on the caller's journal
		// with the type PAN.
		IEventJournal panelsEventJournal = EventJournalFactory.createTypeDependentEventJournal("PAN", eventJournal);
		
		// The product data source combines the product table, the price level source and this
		// journal; the second overload takes a ready data source instead.
		TCp2ProductDataSource dataModel = new TCp2ProductDataSource(productMap, priceLevelSource, panelsEventJournal);
		return new TVCardPanelsManager(cp, dataModel, actionHandler, productImagesInstancePool, userImagesFolder, applicationImagesFolder, temporaryImagesFolder, permissionProvider);
	}
	
	public static ICp2CardPanels createCardPanels(ICp2ConfigProvider cp, ICp2PanelDataSource dataModel, ICp2ActionListener actionHandler, boolean productImagesInstancePool, String userImagesFolder, String applicationImagesFolder, String temporaryImagesFolder, ICp2PermissionProvider permissionProvider) throws ECp2Exception
	{
		return new TVCardPanelsManager(cp, dataModel, actionHandler, productImagesInstancePool, userImagesFolder, applicationImagesFolder, temporaryImagesFolder, permissionProvider);
	}
	
	public static void showCardPanelsConfigDialog(ICp2ConfigProvider cp, String userImagesFolder) throws ECp2Exception
	{
		TCpConfigCardPanelsManager mgr = new TCpConfigCardPanelsManager(cp, userImagesFolder);
		// The manager builds the dialog, and the dialog is disposed once setVisible returns.
		JDialog dlg = mgr.getJDialog();
		dlg.setVisible(true);
		dlg.dispose();
	}

	public static ICp2ConfigProvider createConfigProviderXML(String xmlPathFileName)
	{
		return new TCp2ConfigProviderXML(xmlPathFileName);
	}
	
	public static ICp2ConfigProvider createConfigProviderDefaultGroups(int numRows, int numColumns, int columnWidth, int rowHeight)
	{
		try
		{
			// Passes the grid sizes with the GROUPLIST type string;
			// createConfigProviderDefaultCategories differs only by passing CATEGORYLIST.
			return new TCp2ConfigProviderDefault(numRows, numColumns, columnWidth, rowHeight, "GROUPLIST");
		}
		catch (ECp2Exception e)
		{
			e.printStackTrace();
			// The checked ECp2Exception is printed and turned into an unchecked
			// NullPointerException, so these methods declare no exception and callers receive no
			// provider.
			throw new NullPointerException("Problem z utworzeniem panelu domyślnego");
		}
	}
	
	public static ICp2ConfigProvider createConfigProviderDefaultCategories(int numRows, int numColumns, int columnWidth, int rowHeight)
	{
		try
		{
			return new TCp2ConfigProviderDefault(numRows, numColumns, columnWidth, rowHeight, "CATEGORYLIST");
		}
		catch (ECp2Exception e)
		{
			e.printStackTrace();
			throw new NullPointerException("Problem z utworzeniem panelu domyślnego");
		}
	}
}
