/*
 * Static entry points for the card-panel module. createCardPanels builds the runtime panels
 * manager on top of a product data source, and showCardPanelsConfigDialog opens the configuration
 * editor. The remaining methods create config providers from XML, a package file, a default grid
 * or an empty setup. The default and empty creators print the checked ECp2Exception and rethrow it
 * as a NullPointerException, so callers see no checked exception. A nested class registers
 * monitoring operation types, and EditorType selects the editor variant.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JDialog;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.product.IProductTableView;
import pl.com.galnolix.utilities.imagemanagement.IImageManager;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/**Fabryka interfejsu paneli przyciskowych.
 *
 */
public class TFactoryCardPanels2 {

	/**
	 * The given journal is wrapped in a type-dependent journal under the "PAN" tag and handed only
	 * to the product data source; the manager gets no journal, and the other arguments pass
	 * through unchanged.
	 */
	public static ICp2CardPanels createCardPanels(ICp2ConfigProvider provider,
			ICp2ActionListener listener, IProductTableView productTableView,
			ICp2PriceLevelListener priceLevelListener,
			boolean showTitle, String title, String info, String format,
			ICp2PermissionProvider cp2PermissionProvider,
			IEventJournal eventJournal, EditorType editorType,
			ICp2ExtDataProvider cp2ExtDataProvider,
			ActionListener buttonActionListener, boolean compactMode,
			TIconedKeyButton iconedKeyButton,
			ILookAndFeelColors lookAndFeelColors, 
			int precisionOfMoneyArithmetic) throws ECp2Exception {
		IEventJournal typeDependentEventJournal = EventJournalFactory.createTypeDependentEventJournal("PAN", eventJournal);
		TCp2ProductDataSource productDataSource = 
				new TCp2ProductDataSource(productTableView, priceLevelListener, typeDependentEventJournal);
		return new TVCardPanelsManager(provider, productDataSource, listener,
				showTitle, title, info, format, cp2PermissionProvider,
				editorType, cp2ExtDataProvider, buttonActionListener, 
				compactMode, iconedKeyButton, lookAndFeelColors, precisionOfMoneyArithmetic);
	}

	/**
	 * The editor size is set before the dialog is shown, and the dialog is disposed as soon as
	 * setVisible returns.
	 */
	public static void showCardPanelsConfigDialog(ICp2ConfigProvider cp2ConfigProvider,
			String cardPanelName, EditorType editorType, Dimension screenSize, ILookAndFeelColors lookAndFeelColors)
					throws ECp2Exception {
		TCpConfigCardPanelsManager cardPanelsConfigurationManager = 
				new TCpConfigCardPanelsManager(cp2ConfigProvider, cardPanelName, editorType, lookAndFeelColors);
		cardPanelsConfigurationManager.setEditorSize(screenSize);
		JDialog dlg = cardPanelsConfigurationManager.getJDialog();
		dlg.setVisible(true);
		dlg.dispose();
	}

	public static ICp2ConfigProvider createConfigProviderXML(String filePath,
			ILookAndFeelColors lookAndFeelColors) {
		return new TCp2ConfigProviderXML(filePath, lookAndFeelColors);
	}

	/**
	 * Differs from createConfigProviderDefaultCategories only in the "GROUPLIST" pattern-type
	 * string passed to the default provider.
	 */
	public static ICp2ConfigProvider createConfigProviderDefaultGroups(int rowCount, int colCount,
			int width, int height, ILookAndFeelColors lookAndFeelColors) {
		try {
			return new TCp2ConfigProviderDefault(rowCount, colCount,
					width, height, "GROUPLIST",
					lookAndFeelColors, false);
		} catch (ECp2Exception e) {
			e.printStackTrace();
			throw new NullPointerException("Problem z utworzeniem panelu domy\u015blnego");
		}
	}

	public static ICp2ConfigProvider createConfigProviderDefaultCategories(int rowCount, int colCount,
			int width, int height, ILookAndFeelColors lookAndFeelColors) {
		try {
			return new TCp2ConfigProviderDefault(rowCount, colCount,
					width, height, "CATEGORYLIST",
					lookAndFeelColors, false);
		} catch (ECp2Exception e) {
			e.printStackTrace();
			throw new NullPointerException("Problem z utworzeniem panelu domy\u015blnego");
		}
	}

	/**
	 * On ECp2Exception this raises a NullPointerException too, so it never returns null.
	 */
	public static ICp2ConfigProvider createConfigProviderEmpty(EditorType editorType, 
			ILookAndFeelColors lookAndFeelColors) {
		try {
			return new TCp2ConfigProviderEmpty(editorType, lookAndFeelColors);
		} catch (ECp2Exception e) {
			e.printStackTrace();
			throw new NullPointerException("Problem z utworzeniem panelu domy\u015blnego");
		}
	}

	/** Tworzy ICp2ConfigProvider, który odczytuje ustawienia z pakietu.
	 * 
	 * @param packageFileName Nazwa pliku pakietu
	 * @param styleFileName Nazwa arkusza styli
	 */
	public static ICp2ConfigProvider createConfigProviderPackage( String packageFileName, String styleFileName, 
			IImageManager<String, BufferedImage> imageManager, ILookAndFeelColors lookAndFeelColors) {
		return new TCp2ConfigProviderPackage(packageFileName, styleFileName, imageManager, lookAndFeelColors);
	}

	/**
	 * The two operation fields and the list are static and shared by all instances. Each
	 * construction runs initialize again, reassigning both fields to new objects and appending
	 * them to the list again.
	 */
	public static class TMonCardPanels2OperationTypes implements TMonConstants.IMonOperationTypes {
		public static IMonTypeDef ButtonPressed;
		public static IMonTypeDef CardPanelsEdit;
		
		static ArrayList<IMonTypeDef> operTypes = new ArrayList<IMonTypeDef>();

		public TMonCardPanels2OperationTypes() {
			initialize();
		}

		static void initialize() {
			TMonConstants.TMonCategories categories = new TMonConstants.TMonCategories();

			// Each operation gets a numeric id, a fixed Polish name, the "Panele" group and a
			// localized display name, all under the card-panels category.
			ButtonPressed = TFactoryMonitoring.createOperation(
					110001, 
					"Naci\u015bni\u0119cie klawisza",
					"Panele",
					Messages.getInstance().getString("TFactoryCardPanels2.Nacisniecie_klawisza"),
					categories.LNG_CARD_PANELS, 
					null); 
			operTypes.add(ButtonPressed);

			CardPanelsEdit = TFactoryMonitoring.createOperation(
					110002, 
					"Wyedytowano panele",
					"Panele",
					Messages.getInstance().getString("TFactoryCardPanels2.Wyedytowano_panele"),
					categories.LNG_CARD_PANELS, 
					null); 
			operTypes.add(CardPanelsEdit);
		}

		@Override
		public IMonTypeDef[] getOperationTypes() {
			// Returns a new array each call, so changing it does not alter the shared list.
			return operTypes.toArray(new IMonTypeDef[operTypes.size()]);
		}

		@Override
		public void addOperationTypes(IMonTypeDef[] operTypes) {
			// The parameter shadows the static list, hence the qualified name; entries whose type
			// is not OperationType are skipped without notice.
			for(IMonTypeDef operType : operTypes)
				if (operType.getType() == IMonTypeDef.EType.OperationType)
					TMonCardPanels2OperationTypes.operTypes.add(operType);
		}
	}

	/**
	 * Passed on to the panels manager, the configuration editor and the empty provider.
	 */
	public enum EditorType {
		CardPanels,
		GastroRoom,
		Canteen,
	};

}
