package pl.com.galnolix.utilities.imagemanagement.ui;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JPanel;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.utilities.imagemanagement.IImageManager;

public class TVEImageManagerFactory  {
	
    /**
     * Modalnie wyświetlane okno do wyboru obrazka. W parametrze initialImageId
     * przekazuje się obrazek, który ma zostać domyślnie wybrany, natomiast
     * zwracany jest obrazek, który został wybrany przez użytkownika.
     * 
     * @param imgManager
     * @param parentDialog
     * @param initialImageId
     */
    public static String showVImageChooser(IImageManager<String, BufferedImage> imgManager,
            JDialog parentDialog, String initialImageId, String workingDir) {
        // The returned id is read only after showModal returns, that is, after the modal window
        // has closed.
        TVImageManager imgMan = new TVImageManager();
        imgMan.setWorkingDir(workingDir);
        imgMan.showModal(parentDialog, imgManager, initialImageId);
        return imgMan.getSelectedImageId();
    }
    
	/**
	 * Modalnie wyświetlone okno zarządzania obrazkami. Zwracany jest
	 * katalog z którego pobierane były obrazki.
	 * 
	 * @param imgManager
	 * @param parentDialog
	 * @return Katalog z którego pobierane były obrazki.
	 */
	public static String showVImageManager(IImageManager<String, BufferedImage> imgManager,
			JDialog parentDialog, String workingDir) {
		TVImageManager imgMan = new TVImageManager();
		imgMan.setWorkingDir(workingDir);
		// In manager mode, getWorkingDirectory returns the directory the user last browsed rather
		// than a chosen image.
		imgMan.setManagerMode(true, false, false);
		// A null initial image means no image is preselected.
		imgMan.showModal(parentDialog, imgManager, null);
		return imgMan.getWorkingDirectory();
	}

	/**
	 * Zwraca panel do wyboru obrazka.
	 * 
	 * @param imgManager
	 *            Manager obrazków
	 * @return Panel do wybrania obrazka
	 */
	public static JPanel createVImageChooser(IImageManager<String, BufferedImage> imgManager,
            IOkActionListener imageListener) {
		// No manager mode is set here, so the panel stays in its chooser form and reports the
		// choice to imageListener.
		TVImageManager imgMan = new TVImageManager();
		imgMan.setImageManager(imgManager);
        imgMan.setOkActionListener(imageListener);
        return imgMan;
	}
	
	/**
	 * Zwraca panel do zarządzania obrazkami.
	 * 
	 * @param imgManager
	 *            Manager obrazków
	 * @return Panel do zarządzania obrazkami
	 */
	public static JPanel createVImageManager(IImageManager<String, BufferedImage> imgManager) {
		TVImageManager imgMan = new TVImageManager();
		imgMan.setImageManager(imgManager);
		imgMan.setManagerMode(true, true, false);
		return imgMan;
	}
	
	/**
	 * Zwraca panel do zarządzania obrazkami.
	 * 
	 * @param imgManager
	 *            Manager obrazków
	 * @return Panel do zarządzania obrazkami
	 */
	public static JPanel createVImageManagerGroup(IImageManager<String, BufferedImage> imgManager) {
		TVImageManager imgMan = new TVImageManager();
		imgMan.setImageManager(imgManager);
		imgMan.setManagerMode(true, true, true);
		// This returns the group panel, not the TVImageManager itself, unlike the other factory
		// methods.
		return imgMan.getManagerGroupPanel();
	}
	
    public static IVisualEditor createVEImageManagerGroupDB(IUiToolkit toolkit,
            IImageManager<String, BufferedImage> imgManager,
            boolean isEditable, IMonitoring monitoring) {
        TVImageManager imgMan = new TVImageManager();
        imgMan.setImageManager(imgManager);
        imgMan.setManagerMode(true, true, true);
        // Monitoring is set only on this database-backed path, so only it can report image add or
        // delete operations.
        imgMan.setMonitoring(monitoring);
        return new TVEImageManagerGroup(toolkit, imgMan, isEditable);
    }
    
	/**
	 * Operation types are held in static fields and a static list, so every instance shares them.
	 */
	public static class TMonImageOperationTypes implements TMonConstants.IMonOperationTypes {
		public static IMonTypeDef ImageAdd;
		public static IMonTypeDef ImageDelete;

		static ArrayList<IMonTypeDef> operTypes = new ArrayList<IMonTypeDef>();
		
		/**
		 * Each construction calls initialize again, which reassigns ImageAdd and ImageDelete and
		 * appends both to operTypes once more, so the list grows with duplicates.
		 */
		public TMonImageOperationTypes() {
			initialize();
		}
		
		static void initialize() {
			TMonConstants.TMonCategories monCategory = new TMonConstants.TMonCategories();
			
			// Codes 90001 and 90002 identify these operations to monitoring; the Polish text and
			// the bundle key give its name and its localized label.
			ImageAdd = TFactoryMonitoring.createOperation(
					90001,
					"Dodanie obrazka",
					"Wykazy",
					Messages.getInstance().getString("TImageManagerFactory.Dodanie_obrazka"),
					monCategory.LNG_LISTS, null);
			operTypes.add(ImageAdd);

			ImageDelete = TFactoryMonitoring.createOperation(
					90002,
					"Usunięcie obrazka",
					"Wykazy",
					Messages.getInstance().getString("TImageManagerFactory.Usuniecie_obrazka"),
					monCategory.LNG_LISTS, null);			
			operTypes.add(ImageDelete);		
		}

		@Override
		public IMonTypeDef[] getOperationTypes() {
			// Returns a fresh array copy, so callers cannot alter the shared list through it.
			return operTypes.toArray(new IMonTypeDef[operTypes.size()]);
		}

		@Override
		public void addOperationTypes(IMonTypeDef[] operations) {
			for (IMonTypeDef operation : operations) {
				if (operation.getType() == IMonTypeDef.EType.OperationType)
					operTypes.add(operation);
			}
		}
	}
}
