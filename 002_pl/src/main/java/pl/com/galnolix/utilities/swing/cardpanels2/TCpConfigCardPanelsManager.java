/*
 * Runs a modal Swing editor over a list of button panels: they are loaded from an
 * ICp2ConfigProvider into panelsDef, the current panel is drawn on a TVCpGridPanel beside a left
 * control panel and a panel tree, and OK saves the list back through the same provider. Auto
 * panels get their buttons regenerated from TDataSource and placed by their guidelines on every
 * refresh, while manual panels keep buttons placed by drag and drop. Most edits change
 * currentPanel or currentButton and then call refreshCurrentPanel; renames and sub-panel links
 * also need refreshTreeModel. Import and export use XML files followed by an [images] section.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;
import pl.com.galnolix.appbasegui.TBlockingProgressDialog;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.imagemanagement.IImageManager;
import pl.com.galnolix.utilities.imagemanagement.TDataConverter;
import pl.com.galnolix.utilities.imagemanagement.ui.TVEImageManagerFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Button.ImgSource;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Panel.ICp2PanelAutoGuidelines;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2PanelDataSource.ICp2ButtonDataSourceInfo;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2PanelDataSource.ICp2ButtonDataSourceInfo.ButtonType;
import pl.com.galnolix.utilities.swing.cardpanels2.TFactoryCardPanels2.EditorType;
import pl.com.galnolix.utilities.swing.cardpanels2.TVCpGridPanel.EDragMode;
import pl.com.galnolix.utilities.swing.fields.TFontChooser;

public class TCpConfigCardPanelsManager {
	
	/**
	 * Extension appended by onBtnExport when the chosen file name does not already end with a dot
	 * and this text.
	 */
	private static final String FILE_EXT = "xml";
	/**
	 * When true, emplaceAutoButtons appends the auto pattern in parentheses to every generated
	 * item button text.
	 */
	private static final boolean SHOW_PANEL_NAMES = false;	//for debugging - displays panel names on buttons
	
	/**
	 * Source read once in the constructor and target written by onBtnOk; it also supplies the
	 * image manager used for database images, embedding and icons.
	 */
	private final ICp2ConfigProvider configProvider;
	/**
	 * One chooser is shared by import, export and both image pickers, so each caller sets its own
	 * title and the image pickers remove their preview accessory again in a finally block.
	 */
	private final JFileChooser fileChooser;
	/**
	 * Panels being edited, in display order. importPanels replaces the contents, exportPanels
	 * writes all of them, and index 0 is the fallback whenever no panel is marked default.
	 */
	private final ArrayList<TCp2Panel> panelsDef = new ArrayList<TCp2Panel>();
	/**
	 * Feeds emplaceAutoButtons with the entries that become the generated buttons of an Auto
	 * panel.
	 */
	private final ICp2PanelDataSource dataSource = new TDataSource();
	/**
	 * Panel shown on the grid and target of most menu actions. It is assigned in the constructor
	 * before the first refresh and reassigned by selection, import, add and delete.
	 */
	private TCp2Panel currentPanel = null;
	/**
	 * Compared by identity in getCurrentTVCpButton against the model button of each view wrapper,
	 * so it must be the same object that sits in currentPanel's button list to be found.
	 */
	private TCp2Button currentButton = null;					//currently selected button
	private TCp2Button lastCreatedButton = null;			//used in adding new button, copy of this button will be taken when clicking "Add button" button
	/**
	 * Modal window built in createMainPanel; it owns every message box and sub-dialog of the
	 * editor.
	 */
	private JDialog mainDialog;
	private TCpConfigLeftPanel leftPanel;
	/**
	 * Grid component whose layout is set to a TVCpLayout in the constructor; calculateDragMode and
	 * the transfer handler cast the layout to that type.
	 */
	private final TVCpGridPanel tPanel;
	/**
	 * View wrappers for the buttons of currentPanel, rebuilt by refreshCurrentPanel in the same
	 * order as currentPanel.getButtons().
	 */
	private final ArrayList<TVCpButton> buttons = new ArrayList<TVCpButton>(30);
	/**
	 * Context-menu listener for Auto panels; refreshCurrentPanel keeps only the one matching the
	 * current panel type attached to tPanel.
	 */
	private TPopupListener popupPanelAuto = null;
	private TPopupListener popupPanelManual = null;
	/**
	 * The four counters are recomputed from scratch by refreshLeftPanel; panImgFile plus
	 * btnImgFile is the progress total used by importImagesToDb.
	 */
	private int panImgDb = 0;																	//stats
	private int panImgFile = 0;																//stats
	private int btnImgDb = 0;																	//stats
	private int btnImgFile = 0;																//stats
	/**
	 * Start folder for the image manager; onBtnImgManager stores the folder returned by that
	 * dialog here.
	 */
	private String defaultDirectory;	
	private TFactoryCardPanels2.EditorType editorType = TFactoryCardPanels2.EditorType.CardPanels;
	/**
	 * Applied in the constructor only for GastroRoom editors; setEditorSize replaces it and
	 * resizes the open dialog.
	 */
	private Dimension editorSize = new Dimension(1024, 768);
	private ILookAndFeelColors locLafColors = null;
	/**
	 * Created lazily by getTreePanelsModel; refreshTreeModel dereferences it, so it must exist
	 * before any tree refresh.
	 */
	private DefaultTreeModel treePanelModel = null;
	
	public TCpConfigCardPanelsManager(ICp2ConfigProvider configProvider
			, String defaultDirectory
			, EditorType editorType
			, ILookAndFeelColors locLafColors) throws ECp2Exception {
		// Construction order matters: panels are loaded, then the dialog is built, then a current
		// panel is chosen, and only then is the grid wired and refreshed.
		this.configProvider = configProvider;
		this.locLafColors = locLafColors;
		this.editorType = editorType;
		tPanel = new TVCpGridPanel(Color.WHITE, Color.BLACK, true);

		importPanels(this.configProvider);
		createMainPanel();			//needs loaded panels (for left panel), but must be created before current panel updating

		// An empty configuration is rejected after the dialog already exists, so no editor is
		// returned to the caller.
		if (panelsDef.size() == 0) {
			throw new ECp2Exception("W konfiguracji brak zaprojektowanych paneli");
		}
		// Starts from the first panel, but the loop does not stop at a match, so the last panel
		// flagged default wins; with A, B(default), C(default) the editor opens on C.
		currentPanel = panelsDef.get(0);
		for (TCp2Panel panel : panelsDef) {
			if (panel.isDefault()) {
				currentPanel = panel;
			}
		}
				
		// The layout receives currentPanel, so it can only be set after the current panel is
		// chosen.
		tPanel.setImageManager(configProvider.getImageManager());
		tPanel.setLayout(new TVCpLayout(currentPanel));
		tPanel.setTransferHandler(new TDragDropTransferHandlerImport());
		// One adapter serves wheel, motion and press events so that its dragMode state is shared
		// between them.
		TGridMoveMouseAdapter adapter = new TGridMoveMouseAdapter();
		tPanel.addMouseWheelListener(adapter);
		tPanel.addMouseMotionListener(adapter);
		tPanel.addMouseListener(adapter);
		// Both menus are built once with no extra items; the Properties item reads popupPanelAuto
		// only when clicked, by which time this field is assigned.
		popupPanelAuto = new TPopupListener(popupCreatePopupMenuPanelAuto(new JMenuItem[] {}));
		popupPanelManual = new TPopupListener(popupCreatePopupMenuPanelManual(new JMenuItem[] {}));

		// The grid is filled before pack so the dialog is sized with its components present.
		refreshCurrentPanel();
		mainDialog.pack();
		switch (this.editorType) {
		case GastroRoom:
			mainDialog.setSize(this.editorSize);
			break;
		case CardPanels:
		default:
			mainDialog.setSize(1024, 768);
			break;					
		}
		mainDialog.setLocationRelativeTo(null);

		// The chooser is created last; no earlier step of the constructor uses it.
		this.fileChooser = new JFileChooser(defaultDirectory);
		this.fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		this.fileChooser.setMultiSelectionEnabled(false);
		this.defaultDirectory = defaultDirectory;		
	}
	
	/**
	 * Builds the context menu for Auto panels: rename, make default, properties, optional extra
	 * items, a separator and delete. The label texts vary only by editorType.
	 */
	JPopupMenu popupCreatePopupMenuPanelAuto(JMenuItem[] additionalItems) {
		JPopupMenu popupMenu = new JPopupMenu();
		
		// Rename
		JMenuItem menuItemRename = new JMenuItem(Messages.getInstance().getString("TCpConfigCardPanelsManager.Zmien_nazwe")); //$NON-NLS-1$
		menuItemRename.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onRenameCurrentPanel();
			}
		});
		popupMenu.add(menuItemRename);
		
		// Set as default
		JMenuItem menuItemDefault = new JMenuItem(Messages.getInstance().getString("TCpConfigCardPanelsManager.Ustaw_jako_glowny")); //$NON-NLS-1$
		menuItemDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPanelAsDefault(getCurrentPanel());
			}
		});
		popupMenu.add(menuItemDefault);
		
		// Properties
		String strProperties = null;
		switch (editorType) {
		case GastroRoom:
			strProperties = Messages.getInstance().getString("TCpConfigCardPanelsManager.Walsciwosci_sali");
			break;
		case CardPanels:
			strProperties = Messages.getInstance().getString("TCpConfigCardPanelsManager.Wlasciwosci_panelu_automatycznego");
			break;
		case Canteen:
			strProperties = Messages.getInstance().getString("TCpConfigCardPanelsManager.Wlasciwosci_panelu_automatycznego");
			break;
		}
		JMenuItem menuItemProperties = new JMenuItem(strProperties); //$NON-NLS-1$
		menuItemProperties.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens the properties dialog where the menu was invoked, using the position
				// recorded by the popup listener.
				showPanelProperties(TCpConfigCardPanelsManager.this.popupPanelAuto.getPopupPosition());
			}
		});
		popupMenu.add(menuItemProperties);
		
		// Additional items
		if (additionalItems.length != 0) {
			popupMenu.addSeparator();
			for (JMenuItem item : additionalItems) {
				popupMenu.add(item);
			}	
		}		
		
		// Separator
		popupMenu.addSeparator();
		
		// Delete
		String strDelete = null;
		switch (editorType) {
		case GastroRoom:
			strDelete = Messages.getInstance().getString("TCpConfigCardPanelsManager.Usun_sale");
			break;
		case CardPanels:
			strDelete = Messages.getInstance().getString("TCpConfigCardPanelsManager.Usun_panel");
			break;
		case Canteen:
			strDelete = Messages.getInstance().getString("TCpConfigCardPanelsManager.Usun_panel");
			break;
		}
		JMenuItem menuItemDelete = new JMenuItem(strDelete); //$NON-NLS-1$
		menuItemDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				deleteCurrentPanel();
			}
		});
		popupMenu.add(menuItemDelete);

		return popupMenu;
	}
	
	/**
	 * Builds the context menu for manual panels; it starts with an add-button item and has no
	 * properties item, since manual panels carry no auto guidelines to edit.
	 */
	JPopupMenu popupCreatePopupMenuPanelManual(JMenuItem[] additionalItems) {
		JPopupMenu popupMenu = new JPopupMenu();
		
		// Add button
		String strAddButton = null;
		switch (editorType) {
		case GastroRoom:
			strAddButton = Messages.getInstance().getString("TCpConfigCardPanelsManager.Dodaj_stolik");
			break;
		case CardPanels:
			strAddButton = Messages.getInstance().getString("TCpConfigCardPanelsManager.Dodaj_klawisz");
			break;
		case Canteen:
			strAddButton = Messages.getInstance().getString("TCpConfigCardPanelsManager.Dodaj_klawisz");
			break;
		}		
		JMenuItem menuItemAddButton = new JMenuItem(strAddButton); //$NON-NLS-1$
		menuItemAddButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Adds a button and refreshes the tree when the new button links a sub-panel.
				popupOnManualPanelAddButton();
			}
		});
		popupMenu.add(menuItemAddButton);	

		// Rename
		JMenuItem menuItemRename = new JMenuItem(Messages.getInstance().getString("TCpConfigCardPanelsManager.Zmien_nazwe")); //$NON-NLS-1$
		menuItemRename.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onRenameCurrentPanel();
			}
		});
		popupMenu.add(menuItemRename);
		
		// Set as default
		JMenuItem menuItemDefault = new JMenuItem(Messages.getInstance().getString("TCpConfigCardPanelsManager.Ustaw_jako_glowny")); //$NON-NLS-1$
		menuItemDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPanelAsDefault(getCurrentPanel());
			}
		});
		popupMenu.add(menuItemDefault);

		// Additional items
		if (additionalItems.length != 0) {
			popupMenu.addSeparator();
			for (JMenuItem item : additionalItems) {
				popupMenu.add(item);
			}	
		}		
		
		// Separator
		popupMenu.addSeparator();
		
		// Delete
		String strDelete = null;
		switch (editorType) {
		case GastroRoom:
			strDelete = Messages.getInstance().getString("TCpConfigCardPanelsManager.Usun_sale2");
			break;
		case CardPanels:
			strDelete = Messages.getInstance().getString("TCpConfigCardPanelsManager.Usun_panel2");
			break;
		case Canteen:
			strDelete = Messages.getInstance().getString("TCpConfigCardPanelsManager.Usun_panel2");
			break;
		}
		JMenuItem menuItemDelete = new JMenuItem(strDelete); //$NON-NLS-1$
		menuItemDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				deleteCurrentPanel();
			}
		});
		popupMenu.add(menuItemDelete);

		return popupMenu;
	}
	
	/**
	 * Checks run in order: an unchanged name returns silently, an empty name, a name with
	 * characters other than letters, digits or space, and a name used by another panel each show
	 * an error; only a name passing all of them is stored.
	 */
	void onRenameCurrentPanel() {
		TCpConfigCodePanel pnl = new TCpConfigCodePanel();
		
		String strPanelTitle = null;
		switch (editorType) {
		case GastroRoom:
			strPanelTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Nazwa_sali");
			break;
		case CardPanels:
			strPanelTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Nazwa_panelu");
			break;
		case Canteen:
			strPanelTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Nazwa_panelu");
			break;
		}
		
		// The dialog is opened with the current name and returns the edited text.
		String newPanelName = pnl.showModal(currentPanel.getName(), strPanelTitle, this);
		//validate new panel name
		if (newPanelName.equals(currentPanel.getName())) {
			return;
		}
		
		if (newPanelName.length() == 0) {
			showError(Messages.getInstance().getString("TCpConfigCardPanelsManager.Musisz_wpisac_jakas_nazwe")); //$NON-NLS-1$
			return;
		}
		
		// The allowed set is TTools.DIGITSLETTERS copied into an array one slot longer, with a
		// space in the last slot; a name with any character outside this set is rejected.
		char[] allowedPanelNameChars = new char[TTools.DIGITSLETTERS.length+1];
		for (int i=0; i<TTools.DIGITSLETTERS.length; ++i) {
			allowedPanelNameChars[i] = TTools.DIGITSLETTERS[i];
		}
		allowedPanelNameChars[allowedPanelNameChars.length-1] = ' ';
		if (TTools.containsAnyOtherChar(newPanelName, allowedPanelNameChars)) {
			
			String strError = null;
			switch (editorType) {
			case GastroRoom:
				strError = Messages.getInstance().getString("TCpConfigCardPanelsManager.Nazwa_sali_moze_sie_skladac_tylko_z_liter_cyfr_i_spacji");
				break;
			case CardPanels:
				strError = Messages.getInstance().getString("TCpConfigCardPanelsManager.Nazwa_panelu_moze_sie_skladac_tylko_z_liter_cyfr_i_spacji");
				break;
			case Canteen:
				strError = Messages.getInstance().getString("TCpConfigCardPanelsManager.Nazwa_panelu_moze_sie_skladac_tylko_z_liter_cyfr_i_spacji");
				break;
			}			
			
			showError(strError);
			return;
		}
		// The current panel is skipped by identity so it is not compared with itself.
		for (TCp2Panel panel : panelsDef) {
			if (panel == currentPanel) {
				continue;
			}
			if (panel.getName().equals(newPanelName)) {

				String message = null;
				String title = null;
				switch (editorType) {
				case GastroRoom:
					message = Messages.getInstance().getString("TCpConfigCardPanelsManager.Istnieje_sala_o_nazwie");
					title = Messages.getInstance().getString("TCpConfigCardPanelsManager.Nazwy_sal_musza_byc_unikalne");
					break;
				case CardPanels:
					message = Messages.getInstance().getString("TCpConfigCardPanelsManager.Istnieje_inny_panel_o_nazwie");
					title = Messages.getInstance().getString("TCpConfigCardPanelsManager.Nazwy_paneli_musza_byc_unikalne");
					break;
				case Canteen:
					message = Messages.getInstance().getString("TCpConfigCardPanelsManager.Istnieje_inny_panel_o_nazwie");
					title = Messages.getInstance().getString("TCpConfigCardPanelsManager.Nazwy_paneli_musza_byc_unikalne");
					break;
				}	
								
				// The error text is the first message, the new name and the second message joined
				// without separators.
				showError(message + newPanelName + title, null);
				return;
			}					
		}
		// The tree shows panel names, so it is rebuilt together with the left panel list after a
		// rename.
		currentPanel.setName(newPanelName);
		refreshTreeModel();
		refreshLeftPanel();		
	}
	
	/**
	 * addNewButton assigns lastCreatedButton on every path, so the type check below reads the
	 * button just added.
	 */
	private void popupOnManualPanelAddButton() {
		addNewButton();
		// Only SubPanelManual buttons add edges to the panel tree, so other button types do not
		// need a tree rebuild.
		if (lastCreatedButton.getButtonType() == ICp2Button.ButtonTypeDef.SubPanelManual) {
			refreshTreeModel();
		}
		refreshCurrentPanel();
	}
	
	/**
	 * Shows a modal dialog holding TCpConfigPanelAutoGuid for the current panel. With a position
	 * it opens there and is then pulled back inside the screen; without one it is centred on the
	 * main dialog.
	 */
	void showPanelProperties(Point confPos) {
		
		final JDialog dlg = new JDialog(mainDialog);
		
		String strTitle = null;
		switch (editorType) {
		case GastroRoom:
			strTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Sala");
			break;
		case CardPanels:
			strTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Panel_automatyczny");
			break;
		case Canteen:
			strTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Panel_automatyczny");
			break;
		}		
		
		dlg.setTitle(strTitle);
		dlg.setResizable(false);
		dlg.setModal(true);
		dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// The editor panel calls this action to close; hiding the modal dialog releases the
		// blocking setVisible call below.
		ActionListener closeAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dlg.setVisible(false);
			}
		};
		
		TCpConfigPanelAutoGuid sndGuid = new TCpConfigPanelAutoGuid(this, closeAction);
		dlg.add(sndGuid);
		dlg.pack();
		
		// Example: screen bounds x 0 width 1920, dialog width 400 placed at x 1700 ends at 2100,
		// past 1920, so x becomes 1920 - 400 = 1520.
		if (confPos != null) {
			dlg.setLocation(confPos);
			Rectangle dScreen = dlg.getGraphicsConfiguration().getBounds();
			Rectangle dPos = dlg.getBounds();
			
			int x = dPos.x;
			int y = dPos.y;
			
			// The dialog is clamped to the right and bottom edges of its screen, counting the
			// screen origin. A dialog larger than the screen starts left of or above it.
			if (dPos.x + dPos.width > dScreen.x + dScreen.width) {
				x = dScreen.x + dScreen.width - dPos.width;
			}
			if (dPos.y + dPos.height > dScreen.y + dScreen.height) {
				y = dScreen.y + dScreen.height - dPos.height;
			}
			if (x != dPos.x || y != dPos.y) {
				dlg.setLocation(x, y);
			}
		}
		else {
			// Without a position the dialog is centred on the main dialog.
			dlg.setLocationRelativeTo(mainDialog);
		}
		// The dialog is modal, so this call returns only after it is hidden or closed.
		dlg.setVisible(true);
	}
	
	/**
	 * Same placement logic as showPanelProperties, but the dialog holds TCpConfigPanelBtnAuto for
	 * the auto button settings.
	 */
	void showAutoButtonProperties(Point confPos) {
		
		final JDialog dlg = new JDialog(mainDialog);
		
		String strTitle = null;
		switch (editorType) {
		case GastroRoom:
			strTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Stoliki");
			break;
		case CardPanels:
			strTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Klawisze_automatyczne");
			break;
		case Canteen:
			strTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Klawisze_automatyczne");
			break;
		}
		
		dlg.setTitle(strTitle);
		dlg.setResizable(false);
		dlg.setModal(true);
		dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dlg.setVisible(false);
			}
		};
		dlg.add(new TCpConfigPanelBtnAuto(this, al));
		
		dlg.pack();
		
		// Example: screen bounds y 0 height 1080, dialog height 300 placed at y 900 ends at 1200,
		// so y becomes 1080 - 300 = 780; x is left alone when it fits.
		if (confPos != null) {
			dlg.setLocation(confPos);
			Rectangle dScreen = dlg.getGraphicsConfiguration().getBounds();
			Rectangle dPos = dlg.getBounds();
			
			int x = dPos.x;
			int y = dPos.y;
			
			if (dPos.x + dPos.width > dScreen.x + dScreen.width) {
				x = dScreen.x + dScreen.width - dPos.width;
			}
			if (dPos.y + dPos.height > dScreen.y + dScreen.height) {
				y = dScreen.y + dScreen.height - dPos.height;
			}
			if (x != dPos.x || y != dPos.y) {
				dlg.setLocation(x, y);
			}		
		}
		else {
			dlg.setLocationRelativeTo(mainDialog);
		}
		
		dlg.setVisible(true);
	}

	/**
	 * Pushes the panel names, in panelsDef order, and the current panel's controls to the left
	 * panel, then recounts where images come from.
	 */
	private void refreshLeftPanel() {
		String[] names = new String[panelsDef.size()];
		for (int i=0; i<names.length; ++i) {
			names[i] = panelsDef.get(i).getName();
		}
		leftPanel.setPanelsList(names);
		leftPanel.refreshPanelControls(currentPanel);
				
		//calculate images (from db or file) stats
		panImgDb = 0;
		panImgFile = 0;
		btnImgDb = 0;
		btnImgFile = 0;
		for (TCp2Panel panel : panelsDef) {
			String imgFile = panel.getImageFile();
			if (imgFile != null && !imgFile.isEmpty()) {
				if (imgFile.startsWith("?")) { //$NON-NLS-1$
					++panImgDb;
				}
				else if (imgFile.startsWith("/")) { //$NON-NLS-1$
					//resourced image
				}
				else {
					++panImgFile;
				}
			}
			// Buttons are classified by ImgSource rather than by prefix: Database counts as a
			// database image, ManualByFile counts as a file unless it starts with "/", and other
			// sources are not counted.
			for (ICp2Button button : panel.getButtons()) {
				ICp2Button.ImgSource btnImgSource = button.getImgSource();
				// This local shadows the btnImgFile field, which is why the counters below are
				// written through this.
				String btnImgFile = button.getImgFile();
				if (btnImgFile != null && !btnImgFile.isEmpty() && btnImgSource != null) {
					if (btnImgSource == ICp2Button.ImgSource.Database) {
						++this.btnImgDb;
					}
					else if (btnImgSource == ICp2Button.ImgSource.ManualByFile) {
						if (btnImgFile.startsWith("/")) { //$NON-NLS-1$
							//resourced image
						}
						else {
							++this.btnImgFile;
						}
					}
				}
			}
		}
		leftPanel.setImagesStats(btnImgFile, panImgFile, btnImgDb, panImgDb);
	}
	
	/**
	 * Rebuilds the grid for currentPanel: clear components, pass the panel to grid and layout,
	 * regenerate auto buttons, wrap each model button in a TVCpButton, add them with their
	 * constraints, restore focus, refresh the left panel and attach the matching popup menu.
	 */
	void refreshCurrentPanel() {
		tPanel.removeAll();
		tPanel.setDefs(currentPanel);
		LayoutManager layout = tPanel.getLayout();
		// The constraints of the wrappers are laid out by this layout, so it must see the same
		// panel before the buttons are added.
		if (layout instanceof TVCpLayout) {
			((TVCpLayout)layout).setDefs(currentPanel);
		}
		
		// Auto panels regenerate all their buttons here, so any button stored in an Auto panel is
		// replaced on every refresh.
		if (currentPanel.getAutoType() == ICp2Panel.AutoType.Auto) {
			emplaceAutoButtons(currentPanel);
		}
		// The wrapper list is cleared only after the auto buttons are generated, so the loop sees
		// the fresh buttons.
		buttons.clear();
		for (ICp2Button button : currentPanel.getButtons()) {
			TCp2Button tButt = null;
			if (button instanceof TCp2Button) {
				 tButt = (TCp2Button)button;
			}
			else {
				// Buttons that are not TCp2Button instances are shown through the result of
				// TCp2Button.createCopy instead.
				tButt = TCp2Button.createCopy(button);
			}
			TVCpButton btn = new TVCpButton(tButt, null, this, false);
			buttons.add(btn);
			tPanel.add(btn.getJButton(), btn.getConstraints());
		}
		setCurrentFocusedButton();
		refreshLeftPanel();
		// One popup listener is removed before the other is added, so only the menu that fits the
		// panel type stays attached. addMouseListener does not reject duplicates, so the listener
		// being added is removed first.
		if (currentPanel.getAutoType() == ICp2Panel.AutoType.Auto) {
			tPanel.removeMouseListener(popupPanelManual);
			tPanel.removeMouseListener(popupPanelAuto);
			tPanel.addMouseListener(popupPanelAuto);
		}
		else if (currentPanel.getAutoType() == ICp2Panel.AutoType.Manual) {
			tPanel.removeMouseListener(popupPanelAuto);
			tPanel.removeMouseListener(popupPanelManual);
			tPanel.addMouseListener(popupPanelManual);
		}
		// Invalidate and repaint make the layout position the newly added components.
		tPanel.invalidate();
		tPanel.repaint();
	}

	/**
	 * Gives keyboard focus to the wrapper of currentButton, if one exists on the current grid.
	 */
	private void setCurrentFocusedButton() {
		TVCpButton currentButton = getCurrentTVCpButton();
		if (currentButton != null) {
			currentButton.getJButton().grabFocus();
		}
	}
	
	/**
	 * Clears the panel, asks the data source for the entries matching the panel's auto pattern,
	 * turns each entry into a button styled by the panel guidelines, then positions them with
	 * relocateAutoButtons. On ECp2Exception the stack trace is printed and the panel keeps only
	 * the buttons added before the failure.
	 */
	private void emplaceAutoButtons(TCp2Panel panel) {
		panel.removeAllButtons();
		try {
			ICp2PanelAutoGuidelines guid = panel.getAutoGuidelines();
			
			Iterable<ICp2ButtonDataSourceInfo> dataSource = this.dataSource.getButtonsByPattern(guid.getAutoPattern());
			
			for (ICp2ButtonDataSourceInfo source : dataSource) {
				ICp2Button.ButtonTypeDef guidButtonType = null;
				// Item entries take their type from the guideline's second action: PanelBack gives
				// ItemAndBack, PanelBackToTop gives ItemAndBackToTop, anything else gives Item.
				// All other entries become SubPanelAuto.
				if (source.getButtonType() == ButtonType.Item) {
					switch (guid.getButtonSecondAction()) {
					case PanelBack:
						guidButtonType = ICp2Button.ButtonTypeDef.ItemAndBack;
						break;
					case PanelBackToTop:
						guidButtonType = ICp2Button.ButtonTypeDef.ItemAndBackToTop;
						break;
					default:
						guidButtonType = ICp2Button.ButtonTypeDef.Item;
						break;
					}
				}
				else {
					//SubPanelAuto
					guidButtonType = ICp2Button.ButtonTypeDef.SubPanelAuto;
				}
				
				String action = null;
				// A pattern action is stored as its text form; any other action is cast to String.
				if (source.getButtonAction() instanceof ICp2Pattern) {
					// SubPanelAuto
					action = ((ICp2Pattern)source.getButtonAction()).toString();
				}
				else {
					// Item, ItemAndBack, ItemAndBackToTop
					action = (String)source.getButtonAction();
				}
				
				String buttonText = null;
				// Sub-panel buttons show the entry name as it is; item buttons use the description
				// pattern.
				if (source.getButtonType() == ButtonType.SubPanelAuto) {
					buttonText = source.getName();
				}
				else {
					if (SHOW_PANEL_NAMES) {
						buttonText = prepareButtonText(guid, source) + " (" + guid.getAutoPattern().toString() + ")";	//for debugging generated items
					}
					else {
						buttonText = prepareButtonText(guid, source);	
					}
				}
				
				// The position is left to relocateAutoButtons, which places only buttons whose
				// getPosGr() is null.
				TCp2Button button = TCp2Button.create(guidButtonType
						, null																		//parentPanel
						, guid.getButtonSizeGr()
						, guid.getButtonBackground()
						, guid.getButtonForeground()
						, guid.getButtonFont()
						, buttonText
						, action
						, guid.getImageGap()
						, guid.getImgScaleType()
						, guid.getImgSizeX()
						, guid.getImgSizeY()
						, guid.getImgSource()
						, ""
						, false
						, false
						, guid.getLafColors());
				
				panel.addButton(button);								
			}
			
			// Runs after all buttons are added, since it counts against the panel's full button
			// list.
			relocateAutoButtons(panel, guid);
			
		} catch (ECp2Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the label by replacing each placeholder of the guideline's description pattern with
	 * the matching entry field; prices and the stock amount are formatted with the pattern 0.00.
	 * Example: the pattern "_name_ (_unit_)" with name Tea and unit pcs gives "Tea (pcs)".
	 */
	private String prepareButtonText(ICp2PanelAutoGuidelines guid, ICp2ButtonDataSourceInfo source) {
		// The underscores end each placeholder, so replacing _price_ does not touch _price1_ to
		// _price4_.
		String buttonText = guid.getButtonDescriptionPattern()
				.replace("_name_", source.getName()) //$NON-NLS-1$
				.replace("_price_", source.getPrice().toStringFormatted("0.00")) //$NON-NLS-1$ //$NON-NLS-2$
				.replace("_price1_", source.getPrice1().toStringFormatted("0.00")) //$NON-NLS-1$ //$NON-NLS-2$
				.replace("_price2_", source.getPrice2().toStringFormatted("0.00")) //$NON-NLS-1$ //$NON-NLS-2$
				.replace("_price3_", source.getPrice3().toStringFormatted("0.00")) //$NON-NLS-1$ //$NON-NLS-2$
				.replace("_price4_", source.getPrice4().toStringFormatted("0.00")) //$NON-NLS-1$ //$NON-NLS-2$
				.replace("_unit_", source.getUnitName()) //$NON-NLS-1$
				.replace("_barcode_", source.getBarcode()) //$NON-NLS-1$
				.replace("_nameShort_", source.getNameShort()) //$NON-NLS-1$
				.replace("_amount_", source.getStockAmount().toStringFormatted("0.00")) //$NON-NLS-1$ //$NON-NLS-2$
				;	
		return buttonText;
	}
	
	/**
	 * Fills the grid slot by slot, in grid squares, giving each slot the next button without a
	 * position until all are placed. LeftToRight fills rows and moves down by button height plus
	 * gap; UpToDown fills columns and moves right by width plus gap; any other direction places
	 * nothing.
	 */
	private void relocateAutoButtons(TCp2Panel panel, ICp2PanelAutoGuidelines guid) {
		int gridWidth = panel.getGridSizeGr().width;
		int gridHeight = panel.getGridSizeGr().height;
		int gapGr = guid.getButtonDistanceGr();
		int btnHeight = guid.getButtonSizeGr().height;
		int btnWidth = guid.getButtonSizeGr().width;
		
		// Counts buttons placed; reaching the button count ends both loops, which for a panel
		// without buttons happens at the first slot.
		int relocatedCount = 0;		//max: panel.getButtons().length
		
		// The rows are not bounded by gridHeight, so buttons beyond the visible grid still get
		// positions further down. If a button is wider than the grid, each row still takes one
		// button at 0. The same holds for UpToDown when a button is taller than the grid.
		if (guid.getDirection() == ICp2PanelAutoGuidelines.Direction.LeftToRight) {
			int y = 0;
			
			top:
				while (true) {
					// A slot is used when the button fits, x + btnWidth <= gridWidth, and x 0 is
					// taken in every case. Example: width 10, button 3, gap 1 gives x 0 and 4;
					// with height 2 five buttons land at (0,0), (4,0), (0,3), (4,3), (0,6).
					for (int x=0; x==0 || x<gridWidth-btnWidth+1; x=x+btnWidth+gapGr) {
						// The inner break places one button per slot, taking the first one still
						// without a position.
						for (ICp2Button button : panel.getButtons()) {
							if (button.getPosGr() == null) {
								
								((TCp2Button)button).setPosGr(new Point(x, y));
								++relocatedCount;
								break;	//for
							}
						}	
						if (relocatedCount >= panel.getButtons().length) {
							break top;
						}
					}
					y=y+btnHeight+gapGr;
				}
		}
		else if (guid.getDirection() == ICp2PanelAutoGuidelines.Direction.UpToDown) {
			int x = 0;
			
			top:
				while (true) {
					// Same walk with the axes swapped: y steps down a column while the button fits
					// the grid height, then x moves one button width plus gap to the right.
					for (int y=0; y==0 || y<gridHeight-btnHeight+1; y=y+btnHeight+gapGr) {
						for (ICp2Button button : panel.getButtons()) {
							if (button.getPosGr() == null) {
								
								((TCp2Button)button).setPosGr(new Point(x, y));
								++relocatedCount;
								break;	//for
							}
						}
						if (relocatedCount >= panel.getButtons().length) {
							break top;
						}
					}
					x=x+btnWidth+gapGr;
				}
		}
	}	
	
	/**
	 * Assembles the dialog: the grid in the centre, the left panel in an auto-hiding scroll pane
	 * on the west, and a row of image manager, import, export, OK and cancel buttons to the south.
	 */
	private void createMainPanel() {
		TMainPanel mainPanel = new TMainPanel(new BorderLayout(0, 0));
		mainPanel.add(tPanel, BorderLayout.CENTER);
		
		// The left panel is given this manager and is created after panels are loaded, as the
		// constructor requires.
		leftPanel = new TCpConfigLeftPanel(this);
		
		//dodanie scroll
		JScrollPane leftPanelScroll = new TScrollPaneAutoHideScrolls(leftPanel);
		// The left panel scrolls only vertically; its width comes from its preferred size.
		leftPanelScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		leftPanelScroll.setBorder(BorderFactory.createEmptyBorder());
		mainPanel.add(leftPanelScroll, BorderLayout.WEST);
		
		//buttons
		String strSave = null;
		String strMainDialogTitle = null;
		switch (editorType) {
		case GastroRoom:
			strSave = Messages.getInstance().getString("TCpConfigCardPanelsManager.Zapamietuje_te_liste_sal_jako_obowiazujaca_w_programie"); //$NON-NLS-1$
			strMainDialogTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Konfiguracja_sali_i_stolikow"); //$NON-NLS-1$
			break;
		case CardPanels:
			strSave = Messages.getInstance().getString("TCpConfigCardPanelsManager.Zapamietuje_liste_paneli_jako_obowiazujaca_w_programie"); //$NON-NLS-1$
			strMainDialogTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Konfiguracja_paneli_z_klawiszami"); //$NON-NLS-1$
			break;
		case Canteen:
			strSave = Messages.getInstance().getString("TCpConfigCardPanelsManager.Zapamietuje_liste_paneli_jako_obowiazujaca_w_programie"); //$NON-NLS-1$
			strMainDialogTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Konfiguracja_paneli_z_klawiszami"); //$NON-NLS-1$
			break;
		}
		
		String strImportFromFile = null;
		switch (editorType) {
		case GastroRoom:
			strImportFromFile = Messages.getInstance().getString("TCpConfigCardPanelsManager.Importuje_liste_sal_ze_wskazanego_pliku_do_edytora"); //$NON-NLS-1$
			break;
		case CardPanels:
			strImportFromFile = Messages.getInstance().getString("TCpConfigCardPanelsManager.Importuje_liste_paneli_ze_wskazanego_pliku_do_edytora"); //$NON-NLS-1$
			break;
		case Canteen:
			strImportFromFile = Messages.getInstance().getString("TCpConfigCardPanelsManager.Importuje_liste_paneli_ze_wskazanego_pliku_do_edytora"); //$NON-NLS-1$
			break;
		}		
		
		String strExport = null;
		switch (editorType) {
		case GastroRoom:
			strExport = Messages.getInstance().getString("TCpConfigCardPanelsManager.Eksportuje_edytowana_liste_sal_do_pliku"); //$NON-NLS-1$
			break;
		case CardPanels:
			strExport = Messages.getInstance().getString("TCpConfigCardPanelsManager.Eksportuje_edytowana_liste_paneli_do_pliku"); //$NON-NLS-1$
			break;
		case Canteen:
			strExport = Messages.getInstance().getString("TCpConfigCardPanelsManager.Eksportuje_edytowana_liste_paneli_do_pliku"); //$NON-NLS-1$
			break;
		}		
		
		// Buttons are added below in the order they appear, not the order they are created.
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		//ok button
		JButton btnOk = new JButton(Messages.getInstance().getString("TCpConfigCardPanelsManager.OK")); //$NON-NLS-1$
		btnOk.setToolTipText(strSave); //$NON-NLS-1$
		btnOk.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent ape) {
				onBtnOk();
			}
		});
		
		//cancel button
		JButton btnCancel = new JButton(Messages.getInstance().getString("TCpConfigCardPanelsManager.Anuluj")); //$NON-NLS-1$
		btnCancel.setToolTipText(Messages.getInstance().getString("TCpConfigCardPanelsManager.Zamyka_okno_i_porzuca_zmiany")); //$NON-NLS-1$
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBtnCancel();
			}
		});
		
		//import button
		JButton btnImport = new JButton(Messages.getInstance().getString("TCpConfigCardPanelsManager.Importuj_z_pliku")); //$NON-NLS-1$
		btnImport.setToolTipText(strImportFromFile); //$NON-NLS-1$
		btnImport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBtnImport();
			}
		});
		
		//export button
		JButton btnExport = new JButton(Messages.getInstance().getString("TCpConfigCardPanelsManager.Eksportuj_do_pliku")); //$NON-NLS-1$
		btnExport.setToolTipText(strExport); //$NON-NLS-1$
		btnExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBtnExport();
			}
		});	

		//IMAGE MANAGER
		//image manager button
		JButton btnImgManager = new JButton(Messages.getInstance().getString("TCpConfigCardPanelsManager.Obrazki")); //$NON-NLS-1$
		btnImgManager.setToolTipText(Messages.getInstance().getString("TCpConfigCardPanelsManager.Uruchamia_menedzer_obrazkow")); //$NON-NLS-1$
		btnImgManager.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBtnImgManager();
			}
		});		
		
		buttonPanel.add(btnImgManager);
		buttonPanel.add(btnImport);
		buttonPanel.add(btnExport);
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);	

		// The dialog has no owner window and is modal, so showing it blocks the caller until OK or
		// cancel hides it.
		mainDialog = new JDialog();
		mainDialog.add(mainPanel);
		mainDialog.setModal(true);
		mainDialog.setTitle(strMainDialogTitle); //$NON-NLS-1$
	}
		
	/**
	 * Saves only after the user confirms; if saving fails the dialog stays open so the edits
	 * remain.
	 */
	private void onBtnOk() {
		String strQuestion = null;
		switch (editorType) {
		case GastroRoom:
			strQuestion = Messages.getInstance().getString("TCpConfigCardPanelsManager.Czy_chcesz_zapisac_zmiany_i_zamknac_okno"); //$NON-NLS-1$
			break;
		case CardPanels:
			strQuestion = Messages.getInstance().getString("TCpConfigCardPanelsManager.Czy_chcesz_zapisac_zmiany_i_zamknac_okno"); //$NON-NLS-1$
			break;
		case Canteen:
			strQuestion = Messages.getInstance().getString("TCpConfigCardPanelsManager.Czy_chcesz_zapisac_zmiany_i_zamknac_okno"); //$NON-NLS-1$
			break;
		}				
		
		if (showQuestion(strQuestion)) { //$NON-NLS-1$
			if (exportPanels(configProvider)) {
				mainDialog.setVisible(false);
			}
		}
	}
	
	/**
	 * Hides the dialog after confirmation without writing anything through the provider.
	 */
	private void onBtnCancel() {
		String strQuestion = null;
		switch (editorType) {
		case GastroRoom:
			strQuestion = Messages.getInstance().getString("TCpConfigCardPanelsManager.Czy_chcesz_zrezygnowac_ze_zmian_i_zamknac_okno"); //$NON-NLS-1$
			break;
		case CardPanels:
			strQuestion = Messages.getInstance().getString("TCpConfigCardPanelsManager.Czy_chcesz_zrezygnowac_ze_zmian_i_zamknac_okno"); //$NON-NLS-1$
			break;
		case Canteen:
			strQuestion = Messages.getInstance().getString("TCpConfigCardPanelsManager.Czy_chcesz_zrezygnowac_ze_zmian_i_zamknac_okno"); //$NON-NLS-1$
			break;
		}					

		if (showQuestion(strQuestion)) { //$NON-NLS-1$
			mainDialog.setVisible(false);
		}
	}
	
	/**
	 * Lets the user pick a file, splits off its [images] section into temporary images, loads
	 * panels from the XML part, deletes the temporary XML file and shows the first loaded panel.
	 */
	private void onBtnImport() {
		String strFileImportTitle = null;
		String strFileImportError = null;
		String strFileImportBackError = null;
		switch (editorType) {
		case GastroRoom:
			strFileImportTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Odczyt_konfiguracji_sal_z_pliku");
			strFileImportError = Messages.getInstance().getString("TCpConfigCardPanelsManager.Blad_podczas_odczytu_konfiguracji_sal");
			strFileImportBackError = Messages.getInstance().getString("TCpConfigCardPanelsManager.Blad_podczas_odczytu_biezacej_konfiguracji_sali");
			break;
		case CardPanels:
			strFileImportTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Odczyt_konfiguracji_paneli_z_pliku");
			strFileImportError = Messages.getInstance().getString("TCpConfigCardPanelsManager.Blad_podczas_odczytu_konfiguracji_paneli");
			strFileImportBackError = Messages.getInstance().getString("TCpConfigCardPanelsManager.Blad_podczas_odczytu_biezacej_konfiguracji_paneli");
			break;
		case Canteen:
			strFileImportTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Odczyt_konfiguracji_paneli_z_pliku");
			strFileImportError = Messages.getInstance().getString("TCpConfigCardPanelsManager.Blad_podczas_odczytu_konfiguracji_paneli");
			strFileImportBackError = Messages.getInstance().getString("TCpConfigCardPanelsManager.Blad_podczas_odczytu_biezacej_konfiguracji_paneli");
			break;
		}		
		
		fileChooser.setDialogTitle(strFileImportTitle); //$NON-NLS-1$
		if (fileChooser.showOpenDialog(mainDialog) == JFileChooser.APPROVE_OPTION) {
			String fileToImport = fileChooser.getSelectedFile().getPath();
			// A non-null result names the temporary file holding only the XML part, which is then
			// read in place of the chosen file.
			String importedImagesFileName = importImages(fileToImport);
			if (importedImagesFileName != null) {
				fileToImport = importedImagesFileName;
			}
			TCp2ConfigProviderXML importProvider = new TCp2ConfigProviderXML(fileToImport, locLafColors);
			// A copy of the list is kept so the previous panels can be put back if loading fails.
			ArrayList<TCp2Panel> previousPanels = new ArrayList<TCp2Panel>(panelsDef);
			try {
				importPanels(importProvider);
			} catch (ECp2Exception e) {
				showError(strFileImportError, e); //$NON-NLS-1$ //$NON-NLS-2$
				// The panels edited before the failed import are put back.
				panelsDef.clear();
				panelsDef.addAll(previousPanels);	//if unable to load file - restore the edited panels
			}
			// The temporary XML file is deleted whether or not loading succeeded.
			if (importedImagesFileName != null) {
				new File(importedImagesFileName).delete();
			}
			// After an import the first panel becomes current, not the default one, and the tree
			// is rebuilt before the view.
			if (panelsDef.size() != 0) {
				currentPanel = panelsDef.get(0);
				refreshTreeModel();		
				refreshCurrentPanel();
			}
		}
	}
	
	/**
	 * Asks for a target file, confirms overwriting an existing file, adds the xml extension when
	 * missing, writes the panels and then appends the images to the same file.
	 */
	private void onBtnExport() {
		
		String strFileExportTitle = null;
			switch (editorType) {
			case GastroRoom:
				strFileExportTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Zapis_konfiguracji_sal_do_pliku");
				break;
			case CardPanels:
				strFileExportTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Zapis_konfiguracji_paneli_do_pliku");
				break;
			case Canteen:
				strFileExportTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Zapis_konfiguracji_paneli_do_pliku");
				break;
			}		
		
		fileChooser.setDialogTitle(strFileExportTitle); //$NON-NLS-1$
		if (fileChooser.showSaveDialog(mainDialog) == JFileChooser.APPROVE_OPTION) {
			File f = fileChooser.getSelectedFile();
			if (f.exists()) {
				if (! showQuestion(Messages.getInstance().getString("TCpConfigCardPanelsManager.Plik_istnieje_czy_zapisac"))) { //$NON-NLS-1$
					return;
				}
			}
			String fileToExport = f.getPath();
			// Example: a chosen name panels becomes panels.xml, while panels.xml is kept as it is.
			if (! fileToExport.endsWith("." + FILE_EXT)) { //$NON-NLS-1$
				fileToExport = fileToExport + "." + FILE_EXT; //$NON-NLS-1$
			}
			exportPanels(new TCp2ConfigProviderXML(fileToExport, locLafColors));
			// Must run after exportPanels, because it opens the file in append mode and writes
			// after the XML.
			embedImages(fileToExport);
		}
	}
	
	/**
	 * Shows the image manager for the provider's images and keeps the folder it returns as the
	 * next start folder.
	 */
	private void onBtnImgManager() {
		IImageManager imgManager = configProvider.getImageManager();
		fileChooser.getCurrentDirectory();
		defaultDirectory = TVEImageManagerFactory.showVImageManager(imgManager, mainDialog, defaultDirectory);
	}
		
	/**
	 * Loads before clearing, so an exception from load leaves the edited panels untouched; each
	 * loaded panel is stored through TCp2Panel.createCopy.
	 */
	private void importPanels(ICp2ConfigProvider provider) throws ECp2Exception {
		ICp2Panel[] newPanels = provider.load();
		panelsDef.clear();
		for (ICp2Panel panel : newPanels) {
			TCp2Panel cpPanel = TCp2Panel.createCopy(panel);
			panelsDef.add(cpPanel);
		}
	}

	/**
	 * Logs a monitoring event before saving, so the event is recorded even when the save fails;
	 * returns whether the provider accepted the panels.
	 */
	private boolean exportPanels(ICp2ConfigProvider provider) {

		TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.CardPanels2,
				TFactoryCardPanels2.TMonCardPanels2OperationTypes.CardPanelsEdit, "");
		try {
			provider.save(panelsDef.toArray(new ICp2Panel[panelsDef.size()]));
			return true;
		} catch (ECp2Exception e) {
			showError(Messages.getInstance().getString("TCpConfigCardPanelsManager.Blad_podczas_zapisu_konfiguracji"), e); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
	}
		
	/**
	 * Imports all images used in panels, saves them as temp images in imageManager and returns full name of file which will be imported.
	 * @param importingFileName
	 * @return if images exist in imported file - the only another file should be deleted after importing, else returns null.
	 */
	private String importImages(String importingFileName) {
		// Without an image manager nothing is split off and the chosen file is read directly.
		IImageManager imageManager = configProvider.getImageManager();
		if (imageManager == null) {
			return null;
		}
		// Temporary images from an earlier import are dropped before new ones are added.
		imageManager.clearTempImages();

		final String IMAGES_SECTION_NAME = "[images]"; //$NON-NLS-1$
		String newTempFileName = null;
		try {
			File f = new File(importingFileName);
			BufferedReader br = new BufferedReader(new FileReader(f));
			try {
				String line;
				boolean imagesSectionFound = false;
				StringBuilder xml = new StringBuilder(""); //$NON-NLS-1$
				while ((line = br.readLine()) != null) {
					// The section starts at a line equal to [images]; everything before it is
					// written to the same path plus .tmp, joined without line breaks.
					if (IMAGES_SECTION_NAME.equals(line)) {
						imagesSectionFound = true;
						
						File tmpFile = new File(importingFileName + ".tmp"); //$NON-NLS-1$
						newTempFileName = tmpFile.getPath();
						PrintWriter out = new PrintWriter(new FileWriter(tmpFile));
						try {
							out.write(xml.toString());
						} finally {
							out.close();
						}
						
						break;
					}
					else {
						xml.append(line);
					}
				}

				// The reader is still positioned just after the section header, so readImages
				// continues from there.
				if (imagesSectionFound) {
					HashMap<String, BufferedImage> images = readImages(br);
					for (String imageName : images.keySet()) {
						imageManager.addTempImage(images.get(imageName), imageName); 
					}
				}
			}
			finally {
				br.close();
			}
		}
		catch (Exception e) {
			// Errors are shown to the user and the temporary file name, if one was created, is
			// still returned.
			showError(e.getMessage(), e);
		}
		
		return newTempFileName;
	}

	/**
	 * Reads image blocks until the end of the reader; the name is the text before " = {", and the
	 * data is every following line up to one ending in "}" with that brace removed. Example:
	 * "a.png = {", "AAAA", "BBBB}" gives name a.png and data AAAABBBB.
	 */
	private HashMap<String, BufferedImage> readImages(BufferedReader sourceReader) {
		HashMap<String, BufferedImage> images = new HashMap<String, BufferedImage>();
		try {
			String line = sourceReader.readLine();
			while (line != null) {
				BufferedImage image = null;
				/*
				 * <srcImageName> = {
				 * <base64data>
				 * }
				 */
				if (line.endsWith(" = {")) {
					// Lines outside a block are skipped by the else branch below.
					String srcImageName = line.substring(0, line.indexOf(" = {")); 
					StringBuilder sb = new StringBuilder(""); //$NON-NLS-1$
					
					line = sourceReader.readLine();
					while (line != null) {
						if (line.endsWith("}")) { //$NON-NLS-1$
							sb.append(line.substring(0, line.length()-1));
							break;
						}
						sb.append(line);
						line = sourceReader.readLine();
					}
					
					// The joined text is converted to bytes with TDataConverter.string2Bytes and
					// read by ImageIO; a later block with the same name replaces the earlier one
					// in the map.
					byte[] imageData = TDataConverter.string2Bytes(sb.toString());
					image = ImageIO.read(new ByteArrayInputStream(imageData));
					images.put(srcImageName, image);
				}	
				else {
					line = sourceReader.readLine();
				}
			}
		} catch (IOException e) {
			showError(e.getMessage(), e);
		}

		return images;
	}
	
	/**
	 * Appends an [images] section to a file exportPanels has already written. The header is
	 * written once, before the first image, and a file without database images gets no section.
	 */
	private void embedImages(String exportingFileName) {
		IImageManager imageManager = configProvider.getImageManager();
		if (imageManager == null) {
			return;
		}
		try {
			PrintWriter out = new PrintWriter(new FileWriter(exportingFileName, true));
			
			final String IMAGES_SECTION_NAME = "[images]"; //$NON-NLS-1$
			ICp2Panel[] panels = panelsDef.toArray(new ICp2Panel[panelsDef.size()]);
			ArrayList<String> embeddedImages = new ArrayList<String>();
			boolean sectionNameAdded = false;
			for (ICp2Panel p : panels) {
				String imageLocation = p.getImageFile();
				// Only panel images stored with the "?" prefix come from the image manager; the
				// name is the text after "?".
				if (imageLocation != null && !imageLocation.isEmpty() && imageLocation.startsWith("?")) { //$NON-NLS-1$
					if (!sectionNameAdded) {
						sectionNameAdded = true;
						out.println(IMAGES_SECTION_NAME);
					}
					
					String imageName = imageLocation.substring(1);
					writeImage(embeddedImages, imageName, imageManager, out);
				}	
				
				for (ICp2Button b : p.getButtons()) {
					TCp2Button button = (TCp2Button)b;
					String buttonImageName = null;
					// Database buttons use the file name part of their image path, and
					// AutoByBarcodeFromDb buttons use the file name part of their action; other
					// sources are not embedded.
					if (button.getImgSource() == ICp2Button.ImgSource.Database) {
						buttonImageName = new File(button.getImgFile()).getName();
					}
					else if (button.getImgSource() == ICp2Button.ImgSource.AutoByBarcodeFromDb) {
						buttonImageName = new File(button.getAction()).getName();
					}
					
					if (buttonImageName != null && !buttonImageName.isEmpty()) {
						if (!sectionNameAdded) {
							sectionNameAdded = true;
							out.println(IMAGES_SECTION_NAME);
						}
						
						writeImage(embeddedImages, buttonImageName, imageManager, out);
					}
				}
			}
			
			if (out != null) {
				out.close();
			}
		} 
		catch (Exception e) {
			showError(e.getMessage(), e);
		}		
	}

	/**
	 * Writes one image block in the format readImages expects: the name line, the encoded PNG
	 * split into lines, and a closing brace on the last line.
	 */
	private void writeImage(ArrayList<String> embeddedImages, String imageName, IImageManager<String,BufferedImage> imageManager, PrintWriter out) {
		// Each name is written at most once per export; the name is recorded before lookup, so a
		// missing image is not looked up again.
		if (!embeddedImages.contains(imageName)) {	//tylko image name
			embeddedImages.add(imageName);
			// Names the manager cannot resolve produce no block.
			BufferedImage bufferedImage = imageManager.getImage(imageName, true);
			if (bufferedImage != null) {
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					ImageIO.write(bufferedImage, "PNG", baos); //$NON-NLS-1$
					String code = TDataConverter.bytes2String(baos.toByteArray());
					// Lines are cut with TTools.split at 255 characters; readImages joins them
					// back, so the line breaks carry no meaning.
					String[] image_chunks = TTools.split(code, 255); 
					out.println(imageName + " = {"); //$NON-NLS-1$
					for (int i=0; i<image_chunks.length-1; ++i) {
						out.println(image_chunks[i]);
					}
					// The brace goes on the last chunk rather than its own line, matching the
					// endsWith test in readImages.
					out.println(image_chunks[image_chunks.length-1] + "}"); //$NON-NLS-1$
				} catch (IOException e) {
					showError(Messages.getInstance().getString("TCpConfigCardPanelsManager.Blad_podczas_osadzania_obrazka") + imageName + Messages.getInstance().getString("TCpConfigCardPanelsManager.w_pliku_xml"), e); //$NON-NLS-1$ //$NON-NLS-2$
				} 
			}
		}
	}	
	
	/**
	 * Moves file-based images into the image manager on a background thread while a blocking
	 * progress dialog is shown. Panel images become "?" plus the manager's index string;
	 * ManualByFile button images take the index string and switch to ImgSource.Database.
	 */
	private void importImagesToDb(final ArrayList<TCp2Panel> allPanels, final IImageManager<String,BufferedImage> imgr) {
	
		final TBlockingProgressDialog prg = new TBlockingProgressDialog(
				null, 																								//parent
				Messages.getInstance().getString("TCpConfigCardPanelsManager.Importowanie_obrazkow"), 									//title
				Messages.getInstance().getString("TCpConfigCardPanelsManager.Importowanie"), "");									//progress bar desc
		prg.setProgressMainDescription("...");
		prg.setRealAlwaysOnTop(true);
		
		// A single-thread executor runs the import off the event thread so the progress dialog can
		// paint.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			
			private int imported = 0;
			// The total is read from the counters of the last refreshLeftPanel call when this task
			// is created.
			private int total = panImgFile + btnImgFile;
			
			public void run() {
				// Repainting is scheduled on the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						prg.repaint();
					}				
				});
				ArrayList<String> errorFileNames = new ArrayList<String>();		//names of files (with paths) with import error
				
				for (TCp2Panel panel : allPanels) {
					// This local shadows the panImgFile counter field.
					String panImgFile = panel.getImageFile();
					
					//panels
					if (panImgFile != null && !panImgFile.isEmpty() && !panImgFile.startsWith("?")			//not from db
						&& !panImgFile.startsWith("/")) {										//not resource
						
						File fImg = new File(panImgFile);
						String imgShortName = fImg.getName();
						
						// Progress is integer percent. Example: with a total of 4 the steps are
						// 25, 50, 75 and 100.
						prg.setProgressValue(ProgressListener.ProgressValueType.PERCENT, ++imported * 100 / total);
						prg.setProgressMainDescription(imgShortName);
						
						try {
							BufferedImage bufferedImage = ImageIO.read(fImg);
							String imgIndexString = imgr.addImage(bufferedImage, imgShortName, false);
							panel.setImageFile("?" + imgIndexString);
						}
						catch (IOException e) {
							// Files that cannot be read are listed and counted in the message at
							// the end; their paths stay unchanged.
							errorFileNames.add(panImgFile);
						}
					}
					
					//buttons
					for (ICp2Button button : panel.getButtons()) {
						ImgSource buttonImgSource = button.getImgSource();
						String buttonImgFile = button.getImgFile();
						if (buttonImgSource == null) {
							continue;
						}
						
						// Only ManualByFile buttons with a path not starting with "/" are
						// imported, matching how refreshLeftPanel counts button files.
						if (buttonImgSource == ICp2Button.ImgSource.ManualByFile) {
							if (buttonImgFile != null && !buttonImgFile.isEmpty()
								&& !buttonImgFile.startsWith("/")) {									//not resource
								File fImg = new File(buttonImgFile);
								String imgShortName = fImg.getName();
								
								prg.setProgressValue(ProgressListener.ProgressValueType.PERCENT, ++imported * 100 / total);
								prg.setProgressMainDescription(imgShortName);
								
								try {
									BufferedImage bufferedImage = ImageIO.read(fImg);									
									String imgIndexString = imgr.addImage(bufferedImage, imgShortName, false);
									((TCp2Button)button).setImgFile(imgIndexString);
									((TCp2Button)button).setImgSource(ImgSource.Database);
								}
								catch (IOException e) {
									errorFileNames.add(buttonImgFile);
								}
							}
						}
					}
				}
				
				// The progress dialog is hidden before any error box is shown.
				prg.hideProgress();

				if (errorFileNames.size() > 0) {
					
					String strError = null;
					switch (editorType) {
					case GastroRoom:
						strError = Messages.getInstance().getString("TCpConfigCardPanelsManager.Nie_udalo_sie_zaimportowac") + errorFileNames.size() + " / " + Messages.getInstance().getString("TCpConfigCardPanelsManager.obrazkow");
						break;
					case CardPanels:
						strError = Messages.getInstance().getString("TCpConfigCardPanelsManager.Nie_udalo_sie_zaimportowac") + errorFileNames.size() + " / " + Messages.getInstance().getString("TCpConfigCardPanelsManager.obrazkow");
						break;
					case Canteen:
						strError = Messages.getInstance().getString("TCpConfigCardPanelsManager.Nie_udalo_sie_zaimportowac") + errorFileNames.size() + " / " + Messages.getInstance().getString("TCpConfigCardPanelsManager.obrazkow");
						break;
					}
					
					showError(strError);
				}				
			}
		});
		prg.showProgress();
		// shutdown lets the submitted task finish and then ends the worker thread.
		executor.shutdown();
		// The counters are recomputed so converted images are counted as database images.
		refreshLeftPanel();
	}
		
	/**
	 * Both overloads show an error box owned by the main dialog with an empty title and the given
	 * text.
	 */
	void showError(String msg, Throwable e) {
		JOptionPane.showMessageDialog(mainDialog, msg, "", JOptionPane.ERROR_MESSAGE);
	}	
	
	void showError(String msg) {
		JOptionPane.showMessageDialog(mainDialog, msg, "", JOptionPane.ERROR_MESSAGE);
	}	

	/**
	 * Returns true only for Yes; No or closing the box gives false.
	 */
	boolean showQuestion(String msg) {
		return (JOptionPane.showConfirmDialog(mainDialog, msg, "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION);
	}
	
	public JDialog getJDialog() {
		return mainDialog;
	}
	
	/**
	 * Selects panel by it name
	 * @param panelName Name of panel to make it current
	 */
	void onSelectPanel(String panelName) {
		for (TCp2Panel panel : panelsDef) {
			if (panel.getName().equals(panelName)) {
				currentPanel = panel;
				refreshCurrentPanel();
				return;
			}
		}
	}
	
	/**
	 * Removes the first SubPanelManual button of the parent whose action names the child, then
	 * shows the parent. The child panel itself stays in panelsDef; if no button links it, nothing
	 * happens.
	 */
	void onRemovePanelFromParent(TCp2Panel childPanel, TCp2Panel parentPanel) {
		for (ICp2Button btn : parentPanel.getButtons()) {
			if (btn.getButtonType() == ICp2Button.ButtonTypeDef.SubPanelManual) {
				String childPanelName = btn.getAction();
				if (childPanelName.equals(childPanel.getName())) {
					parentPanel.removeButton((TCp2Button)btn);
					refreshTreeModel();
					onSelectPanel(parentPanel);
					refreshCurrentPanel();
					return;
				}
			}
		}
	}
	
	void onSelectPanel(TCp2Panel panel) {
		currentPanel = panel;
		refreshCurrentPanel();
	}

	/**
	 * Turns drag and drop of the buttons on/off.
	 * @param buttonsMovable Whether drag and drop is enabled
	 * @param exempt Buttons to leave unchanged
	 */
	void setAllButtonsEnabled(boolean buttonsMovable, TVCpButton ... exempt) {
		for (TVCpButton button : buttons) {
			
			if (exempt.length == 0) {
				button.setDragDropTransferHandlerEnable(buttonsMovable);					
			}
			else {
				for (TVCpButton exemptButton : exempt) {
					if (button != exemptButton) {
						button.setDragDropTransferHandlerEnable(buttonsMovable);							
					}
				}
			}
		}
	}
	
	TCp2Panel getCurrentPanel() {
		return currentPanel;
	}
	
	TCp2Button getCurrentTCp2Button() {
		return currentButton;
	}
	
	/**
	 * Returns null when nothing is selected or when the selected button has no wrapper on the
	 * current grid.
	 */
	TVCpButton getCurrentTVCpButton() {
		if (currentButton == null) {
			return null;
		}
		else {
			for (TVCpButton button : buttons) {
				if (button.getTCp2Button() == currentButton) {
					return button;
				}
			}
		}
		return null;
	}
	
	/**
	 * Refuses when one panel or fewer remains, asks for confirmation and removes the current
	 * panel. The finally block runs on every path, so even after a refusal or a No the tree is
	 * rebuilt and the view moves to the default panel.
	 */
	void deleteCurrentPanel() {
		String strFirstPanel = null;
		String strConfDelete = null;
		switch (editorType) {
		case GastroRoom:
			strFirstPanel = Messages.getInstance().getString("TCpConfigCardPanelsManager.Nie_mozna_usunac_jedynej_sali");
			strConfDelete = Messages.getInstance().getString("TCpConfigCardPanelsManager.Czy_na_pewno_usunac_biezaca_sale");
			break;
		case CardPanels:
			strFirstPanel = Messages.getInstance().getString("TCpConfigCardPanelsManager.Nie_mozna_usunac_jedynego_panelu");
			strConfDelete = Messages.getInstance().getString("TCpConfigCardPanelsManager.Czy_na_pewno_usunac_biezacy_panel");
			break;
		case Canteen:
			strFirstPanel = Messages.getInstance().getString("TCpConfigCardPanelsManager.Nie_mozna_usunac_jedynego_panelu");
			strConfDelete = Messages.getInstance().getString("TCpConfigCardPanelsManager.Czy_na_pewno_usunac_biezacy_panel");
			break;
		}
			
		try {
			if (panelsDef.size() <= 1) {
				showError(strFirstPanel, null); //$NON-NLS-1$
				return;
			}
			if (! showQuestion(strConfDelete)) { //$NON-NLS-1$
				return;
			}
			panelsDef.remove(currentPanel);
		}
		finally {
			refreshTreeModel();
			currentPanel = null;
			// The last panel flagged default becomes current; without one, the first panel is
			// used.
			for (TCp2Panel panel : panelsDef) {
				if (panel.isDefault()) {
					currentPanel = panel;
				}
			}
			if (currentPanel == null) {
				currentPanel = panelsDef.get(0);
			}
			refreshCurrentPanel();
		}
	}
	
	/**
	 * Changes only the model; the caller must refresh the grid.
	 */
	void removeAllButtons() {
		currentPanel.removeAllButtons();		
	}
	
	/**
	 * References to the removed button are cleared first so addNewButton never clones a deleted
	 * button.
	 */
	void removeButton(TCp2Button button) {
		if (currentButton == button) {
			currentButton = null;
		}
		if (lastCreatedButton == button) {
			lastCreatedButton = null;
		}
			
		currentPanel.removeButton(button);		
	}
	
	/**
	 * The new button is a clone of the selected button, else of the last created one, else a
	 * default button for the editor type. Clones are shifted one grid square right and down, so a
	 * clone of a button at (2,3) lands at (3,4).
	 */
	void addNewButton() {
		if (currentButton != null) {
			TCp2Button newButton = TCp2Button.createCopy(currentButton);
			Point posGr = newButton.getPosGr();
			posGr.translate(1, 1);
			newButton.setPosGr(posGr);
			getCurrentPanel().addButton(newButton);
			currentButton = newButton;
			lastCreatedButton = newButton;
		}
		else if (lastCreatedButton != null) {
			TCp2Button newButton = TCp2Button.createCopy(lastCreatedButton);
			Point posGr = newButton.getPosGr();
			posGr.translate(1, 1);
			newButton.setPosGr(posGr);
			getCurrentPanel().addButton(newButton);
			currentButton = newButton;
			lastCreatedButton = newButton;
		}
		else {
			// The default button's position comes from TCp2Button.createDefault.
			TCp2Button newButton = TCp2Button.createDefault(editorType, locLafColors);
			getCurrentPanel().addButton(newButton);
			currentButton = newButton;
			lastCreatedButton = newButton;
		}
	}
	
	/**
	 * Adds a default panel named with the editor's prefix and the smallest number from 1 that no
	 * panel uses, appends it to the list and makes it current.
	 */
	void addNewPanel() {
		
		String strNewPanel = null;
		switch (editorType) {
		case GastroRoom:
			strNewPanel = Messages.getInstance().getString("TCpConfigCardPanelsManager.NewRoom");
			break;
		case CardPanels:
			strNewPanel = Messages.getInstance().getString("TCpConfigCardPanelsManager.NewPanel");
			break;
		case Canteen:
			strNewPanel = Messages.getInstance().getString("TCpConfigCardPanelsManager.NewPanel");
			break;
		}			
		
		String newName = ""; //$NON-NLS-1$
		int nameIndex = 1;
		// Example: with names prefix1 and prefix2 taken, the loop stops at prefix3.
		while (true) {
			newName = String.format(strNewPanel + "%d", nameIndex); //$NON-NLS-1$
			boolean okName = true;
			for (TCp2Panel panel : panelsDef) {
				if (panel.getName().equals(newName)) {
					okName = false;
					break;
				}
			}
			if (okName) {
				break;
			}
			++nameIndex;
		}
		TCp2Panel panel = TCp2Panel.createDefault(editorType, locLafColors);
		panel.setName(newName);
		currentPanel = panel;
		panelsDef.add(panel);
		refreshTreeModel();
		refreshCurrentPanel();
	}
	
	/**
	 * Sets the current panel's background. In database mode the name picked in the image chooser
	 * is stored with a "?" prefix, the marker that refreshLeftPanel and embedImages look for;
	 * otherwise the chosen file path is stored.
	 */
	void onBtnSelectImage() {
		if (leftPanel.isBkgFromDatabase()) {
			String selectedImageName = TVEImageManagerFactory.showVImageChooser((IImageManager)configProvider.getImageManager(), mainDialog, currentPanel.getImageFile(), defaultDirectory);
			if (selectedImageName != null) {
				currentPanel.setImageFile("?" + selectedImageName); //$NON-NLS-1$
			}
		}
		else {
			String strTitle = null;
			switch (editorType) {
			case GastroRoom:
				strTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Wybierz_obrazek_tla");
				break;
			case CardPanels:
				strTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Wybierz_obrazek_tla");
				break;
			case Canteen:
				strTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Wybierz_obrazek_tla");
				break;
			}			
			
			fileChooser.setDialogTitle(strTitle); //$NON-NLS-1$
			TVCpImagePreviewPanel accessory = new TVCpImagePreviewPanel();
			try {
				// The preview accessory listens for selection changes while the dialog is open;
				// the finally block detaches it so later uses of the shared chooser show no
				// preview.
				fileChooser.setAccessory(accessory);
				fileChooser.addPropertyChangeListener(accessory);
				if (fileChooser.showOpenDialog(mainDialog) == JFileChooser.APPROVE_OPTION) {
					currentPanel.setImageFile(fileChooser.getSelectedFile().getPath());
				}
			}
			finally {
				fileChooser.removePropertyChangeListener(accessory);
				fileChooser.setAccessory(null);
			}
		}
		refreshCurrentPanel();
	}

	/**
	 * Sets a button image. For ImgSource.Database the chosen name is stored without a prefix,
	 * since buttons mark database images by source, not by prefix; for other sources the chosen
	 * file path is stored.
	 */
	void onBtnSelectImage(TCp2Button button) {
		if (button.getImgSource() == ImgSource.Database) {
			String selectedImageName = TVEImageManagerFactory.showVImageChooser((IImageManager)configProvider.getImageManager(), mainDialog, currentPanel.getImageFile(), defaultDirectory);
			if (selectedImageName != null) {
				button.setImgFile(selectedImageName);
			}
		}
		else {
			
			String strTitle = null;
			switch (editorType) {
			case GastroRoom:
				strTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Wybierz_wyglad_stolika");
				break;
			case CardPanels:
				strTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Wybierz_obrazek_na_klawisz");
				break;
			case Canteen:
				strTitle = Messages.getInstance().getString("TCpConfigCardPanelsManager.Wybierz_obrazek_na_klawisz");
				break;
			}					
			
			fileChooser.setDialogTitle(strTitle); //$NON-NLS-1$
			TVCpImagePreviewPanel accessory = new TVCpImagePreviewPanel();
			try {
				fileChooser.setAccessory(accessory);
				fileChooser.addPropertyChangeListener(accessory);
				if (fileChooser.showOpenDialog(mainDialog) == JFileChooser.APPROVE_OPTION) {
					button.setImgFile(fileChooser.getSelectedFile().getPath());
				}
			}
			finally {
				fileChooser.removePropertyChangeListener(accessory);
				fileChooser.setAccessory(null);
			}
		}
		refreshCurrentPanel();
	}	
		
	/**
	 * Opens the colour chooser and returns the picked colour with the alpha of the current colour,
	 * or the current colour when the chooser is cancelled.
	 */
	Color onBtnSelectColor(Color currentColor, String title) {
		TCp2Button currentButton = this.currentButton;	// the selected button is restored after the chooser closes
		
		int alpha = currentColor.getAlpha();
		
		Color selected = JColorChooser.showDialog(mainDialog, title, currentColor);

		this.currentButton = currentButton;
		setCurrentFocusedButton();
		
		if (selected != null) {
			// Example: current alpha 128 and a pick of (255, 0, 0) return (255, 0, 0, 128).
			Color newColor = new Color(selected.getRed(), selected.getGreen(), selected.getBlue(), alpha);
			return newColor;
		}
		else {
			return currentColor;
		}
	}
	
	/**
	 * Opens the font chooser with the same selection restore as the colour chooser; a cancelled
	 * chooser returns the current font.
	 */
	Font onBtnSelectFont(Font currentFont, String title) {
		TCp2Button currentButton = this.currentButton;	// the selected button is restored after the chooser closes
		Font selected = TFontChooser.showDialog(getJDialog(), title, currentFont);
		this.currentButton = currentButton;
		setCurrentFocusedButton();

		return selected == null ? currentFont : selected;		
	}
	
	/**
	 * Edits the current panel's auto pattern and stores the result; only the left panel is
	 * refreshed, so generated buttons follow the new pattern at the next grid refresh.
	 */
	void onBtnEditPattern() {
		TCpConfigPatternPanel pnl = new TCpConfigPatternPanel();
		ICp2Pattern initialPattern = currentPanel.getAutoGuidelines().getAutoPattern();			//initial pattern taken
		ICp2Pattern pattern = pnl.showModal(initialPattern, this);
		((TCp2PanelAutoGuidelines)currentPanel.getAutoGuidelines()).setAutoPattern(pattern);		//edited pattern placed
		refreshLeftPanel();	
	}
	
	/**
	 * Without an image manager nothing is imported.
	 */
	void onBtnImportImagesToDb() {
		IImageManager imgr = configProvider.getImageManager();
		if (imgr != null) {
			importImagesToDb(panelsDef, imgr);
		}
	}	
	
	/**
	 * Marks the current panel default and clears the flag on every other panel except the one
	 * passed; the menu items pass the current panel, leaving exactly one default.
	 */
	void setPanelAsDefault(TCp2Panel panel) {
		
		getCurrentPanel().setDefault(true);
		for (TCp2Panel oPanel : panelsDef) {
			if (oPanel != panel) {
				oPanel.setDefault(false);
			}
		}
		refreshTreeModel();		
		refreshCurrentPanel();
	}

	String[] getPanelsNames() {
		String[] names = new String[panelsDef.size()];
		for (int i=0; i<names.length; ++i) {
			names[i] = panelsDef.get(i).getName();
		}
		return names;
	}
	
	/**
	 * Builds the editor icon for a button: none for ImgSource.None, a bundled sample icon for the
	 * two barcode sources, the manager's image for Database, and a classpath resource or a file
	 * for other sources.
	 */
	ImageIcon getButtonIcon(ImgSource buttonImgSource, String buttonName, String buttonImgFile) {
		ImageIcon imageIcon = null;
		if (buttonImgSource == ICp2Button.ImgSource.None) {
			return imageIcon;
		}
		
		if (buttonImgSource == ImgSource.AutoByBarcode || buttonImgSource == ImgSource.AutoByBarcodeFromDb) {			
			URL iconUrl = this.getClass().getResource("/pl/com/galnolix/utilities/swing/cardpanels2/samplebuttonicon.png");
			imageIcon = new ImageIcon(iconUrl);
		}
		else if (buttonImgSource == ImgSource.Database) {
			String imageName = new File(buttonImgFile).getName();
			IImageManager<String,BufferedImage> imgManager = (IImageManager<String,BufferedImage>)configProvider.getImageManager();
			// Only the file name part of the stored path is looked up; a name the manager does not
			// know gives no icon.
			BufferedImage bufferedImage = imgManager.getImage(imageName, true);	
			imageIcon = bufferedImage == null ? null : new ImageIcon(bufferedImage);
		}
		else {
			// Paths starting with "/" are classpath resources, others are files; any failure gives
			// no icon.
			try {						
				if (buttonImgFile.startsWith("/")) { //$NON-NLS-1$
					URL url = this.getClass().getResource(buttonImgFile);
					imageIcon = new ImageIcon(url);
				}
				else {
					BufferedImage bufferedImage = ImageIO.read(new File(buttonImgFile));
					imageIcon = new ImageIcon(bufferedImage);
					
				}
			} 
			catch (Exception e) {
				imageIcon = null;
			}											
		}
		return imageIcon;
	}
		
	TVCpGridPanel getGridPanel() {
		return tPanel;
	}
	
	EditorType getEditorType() {
		return editorType;
	}

	/**
	 * Rebuilds the panel tree: the first default panel is the root branch, followed through
	 * SubPanelManual buttons; every panel it does not reach is flagged not used and added as its
	 * own branch unless an earlier unreached branch already holds it.
	 */
	void refreshTreeModel() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)treePanelModel.getRoot();

		ArrayList<DefaultMutableTreeNode> nodesToRemove = new ArrayList<DefaultMutableTreeNode>();
		// Children are collected first because removing them while indexing would shift the
		// indices.
		for (int i=0; i<root.getChildCount(); ++i) {
			nodesToRemove.add((DefaultMutableTreeNode)root.getChildAt(i));
		}
		for (DefaultMutableTreeNode n : nodesToRemove) {
			treePanelModel.removeNodeFromParent(n);
		}		
		// Flags are reset so panels reached in the first pass show as used.
		for (TCp2Panel p : panelsDef) {
			p.setTreePanelNotUsed(false);		//reset panels tree state
		}
		        
        // After the first pass this list holds only the panels the default panel does not reach.
        ArrayList<TCp2Panel> panels = new ArrayList<TCp2Panel>();
        panels.addAll(panelsDef);
        
        for (TCp2Panel p : panelsDef) {
        	if (p.isDefault()) {
        		addPanelsByButtonsRecursively(p, root, panels);
        		break;
        	}
        }
        
        // Example: default A links B, and C links D. After the first pass this holds C and D; C is
        // added with D below it, which removes D, so D gets no branch of its own but is still
        // flagged not used.
        ArrayList<TCp2Panel> processedPanels = new ArrayList<TCp2Panel>();
        processedPanels.addAll(panels);
        for (TCp2Panel panel : panels) {
        	panel.setTreePanelNotUsed(true);	
        	if (processedPanels.contains(panel)) {
        		addPanelsByButtonsRecursively(panel, root, processedPanels);
        	}
        }		
	}

	/**
	 * Adds parent under the given node and recurses into its sub-panel buttons, resolving each by
	 * name to the first panel in panelsDef with that name. A panel already on the path above gets
	 * a conflict leaf instead, which ends the recursion on cycles; a panel reached through two
	 * parents appears under both.
	 */
	void addPanelsByButtonsRecursively(TCp2Panel parent, DefaultMutableTreeNode currentTreeNode, ArrayList<TCp2Panel> panelsToProcess) {
		// Example: A links B and B links A gives A, then B, then a conflict leaf for A.
		if (checkIfPanelExistsInPath(parent, currentTreeNode)) {
			DefaultMutableTreeNode conflictTreeNode = new DefaultMutableTreeNode(new TTreeRecurseConflict(parent));
			treePanelModel.insertNodeInto(conflictTreeNode, currentTreeNode, currentTreeNode.getChildCount());	//append child
		}
		else {
			DefaultMutableTreeNode newTreeNode = new DefaultMutableTreeNode(parent);
			treePanelModel.insertNodeInto(newTreeNode, currentTreeNode, currentTreeNode.getChildCount());	//append child
						
			// Reached panels are taken off the caller's list so refreshTreeModel does not add them
			// again as unused.
			panelsToProcess.remove(parent);
			
			// Only manual panels are expanded; auto panels have generated buttons and no sub-panel
			// links here.
			if (parent.getAutoType() == ICp2Panel.AutoType.Manual) {
				
				for (ICp2Button button : parent.getButtons()) {
					if (button.getButtonType() == ICp2Button.ButtonTypeDef.SubPanelManual) {
						for (TCp2Panel panel : panelsDef) {
							if (panel.getName().equals(button.getAction())) {
								addPanelsByButtonsRecursively(panel, newTreeNode, panelsToProcess);
								break;
							}
						}
					}								
				}	
			}			
		}
	}
	
	/**
	 * Returns true if the panel object is already held by any node from the root down to and
	 * including the given node; the root holds a title string and never matches.
	 */
	private boolean checkIfPanelExistsInPath(TCp2Panel panelToCompare, DefaultMutableTreeNode currentTreeNode) {
		TreeNode[] path = currentTreeNode.getPath();
		for (TreeNode n : path) {
			if (n instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)n;
				if (treeNode.getUserObject() instanceof TCp2Panel) {
					TCp2Panel treePanel = (TCp2Panel)treeNode.getUserObject();
					if (panelToCompare == treePanel) {
						return true;
					}
				}
			}
		}
		return false;
	}	
	
	/**
	 * Creates the tree model on the first call with a root titled for the editor type; later calls
	 * reuse the existing model and discard the new root, and each call rebuilds the tree.
	 */
	TreeModel getTreePanelsModel() {
		
		String title = null;
		switch (editorType) {
		case GastroRoom:
			title = Messages.getInstance().getString("TCpConfigCardPanelsManager.Sale");
			break;
		case CardPanels:
			title = Messages.getInstance().getString("TCpConfigCardPanelsManager.Panele");
			break;
		case Canteen:
			title = Messages.getInstance().getString("TCpConfigCardPanelsManager.Panele");
			break;
		}	

		DefaultMutableTreeNode root = new DefaultMutableTreeNode(title, true);
		if (treePanelModel == null) {
			treePanelModel = new DefaultTreeModel(root);		
		}
		
		refreshTreeModel();
		return treePanelModel;
	}
	
	TreeCellRenderer getTreeCellRenderer() {
		return new TreeCellRenderer();
	}
	
	/**
	 * Resizes the open dialog right away and keeps the size for later use.
	 */
	void setEditorSize(Dimension size) {
		editorSize = size;
		mainDialog.setSize(editorSize);
	}
		
	/**
	 * Chooses a tree icon from the panel's auto type and its default and not-used flags, with the
	 * default flag taking priority; conflict leaves get a warning icon and tooltip, except in
	 * GastroRoom editors, which show the manual panel icon.
	 */
	private class TreeCellRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;
		
		private Icon iPanelAuto = new ImageIcon(TCpConfigCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/panel_auto.png")); //$NON-NLS-1$
		private Icon iPanelAutoDefault = new ImageIcon(TCpConfigCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/panel_auto_default.png")); //$NON-NLS-1$
		private Icon iPanelManual = new ImageIcon(TCpConfigCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/panel_manual.png")); //$NON-NLS-1$
		private Icon iPanelManualDefault = new ImageIcon(TCpConfigCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/panel_manual_default.png")); //$NON-NLS-1$			
		private Icon iPanelAutoNotUsed = new ImageIcon(TCpConfigCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/panel_auto_nieuzywany.png")); //$NON-NLS-1$
		private Icon iPanelManualNotUsed = new ImageIcon(TCpConfigCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/panel_manual_nieuzywany.png")); //$NON-NLS-1$
		private Icon iExclamation = new ImageIcon(TCpConfigCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/wykrzyknik.png")); //$NON-NLS-1$
			
		public Component getTreeCellRendererComponent(
                JTree tree,
                Object value,
                boolean sel,
                boolean expanded,
                boolean leaf,
                int row,
                boolean hasFocus) {
			
			// The superclass sets the text from the node's user object, so a conflict leaf shows
			// the text built by TTreeRecurseConflict.toString.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			 
			String strMsgPanelNotUsed = null;
			String strMsgConflict = null;
			switch (editorType) {
			case GastroRoom:
				strMsgPanelNotUsed = Messages.getInstance().getString("TCpConfigCardPanelsManager.Sala_nie_jest_wywolywana_zadna_sciezka_z_sali_glownej"); //$NON-NLS-1$ 	
				strMsgConflict = Messages.getInstance().getString("TCpConfigCardPanelsManager.Uwaga_zapetlenie_wywo\u0142ania_sal"); //$NON-NLS-1$ 
				break;
			case CardPanels:
				strMsgPanelNotUsed = Messages.getInstance().getString("TCpConfigCardPanelsManager.Uwaga_Panel_nie_jest_wywolywany_zadna_sciezka_z_panelu_domyslnego"); //$NON-NLS-1$ 	
				strMsgConflict = Messages.getInstance().getString("TCpConfigCardPanelsManager.Uwaga_Zapetlenie_wywolania_paneli"); //$NON-NLS-1$ 
				break;
			case Canteen:
				strMsgPanelNotUsed = Messages.getInstance().getString("TCpConfigCardPanelsManager.Uwaga_Panel_nie_jest_wywolywany_zadna_sciezka_z_panelu_domyslnego"); //$NON-NLS-1$ 	
				strMsgConflict = Messages.getInstance().getString("TCpConfigCardPanelsManager.Uwaga_Zapetlenie_wywolania_paneli"); //$NON-NLS-1$ 
				break;
			}			
			// The node's user object is the panel or the conflict marker stored by
			// addPanelsByButtonsRecursively; the root holds a string and keeps the default icon.
			if (value instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
				value = node.getUserObject();
				
				if (value instanceof TCp2Panel) {
					
					TCp2Panel panel = (TCp2Panel)value;
					if (panel.getAutoType() == ICp2Panel.AutoType.Auto) {
						if (panel.isDefault()) {
							setIcon(iPanelAutoDefault);
						}
						else if (panel.getTreePanelNotUsed()) {
							setIcon(iPanelAutoNotUsed);
							setToolTipText(strMsgPanelNotUsed);
						}
						else {
							setIcon(iPanelAuto);
						}
					}
					else {
						if (panel.isDefault()) {
							setIcon(iPanelManualDefault);
						}
						else if (panel.getTreePanelNotUsed()) {
							setIcon(iPanelManualNotUsed);
							setToolTipText(strMsgPanelNotUsed);
						}
						else {
							setIcon(iPanelManual);
						}
					}
				}
				else if (value instanceof TTreeRecurseConflict) {
					
					switch (editorType) {
					case GastroRoom:
						setIcon(iPanelManual);
						break;
					case CardPanels:
						setIcon(iExclamation);
						setToolTipText(strMsgConflict);
						break;
					case Canteen:
						setIcon(iExclamation);
						setToolTipText(strMsgConflict);
						break;
					}						
				}
			}
			
			return this;
		}
	}
	
	/**
	 * Handles editing of Auto panels on the grid: dragging the resize handle changes the grid size
	 * in squares, dragging inside the grid moves its pixel offset, and the wheel changes the
	 * square size.
	 */
	private class TGridMoveMouseAdapter extends MouseAdapter {
		
		/**
		 * Stays none unless a left-button press starts on the handle or the grid; set back to none
		 * on release.
		 */
		private TVCpGridPanel.EDragMode dragMode = TVCpGridPanel.EDragMode.none;				//drag action currently performed
		private Point dragStartPx = new Point(0, 0);
		/**
		 * Offset captured at press, so each drag event computes from the start instead of adding
		 * up small steps.
		 */
		private Point gridOffsetPx = new Point(0, 0);
		
		@Override
		public void mousePressed(MouseEvent e) {
			// Only the left button starts a drag, and only on Auto panels.
			if (e.getButton() != MouseEvent.BUTTON1) {
				return;
			}
			if (currentPanel.getAutoType() != ICp2Panel.AutoType.Auto) {
				return;
			}
			
			EDragMode dragGridMode = calculateDragMode(e);
			if (dragGridMode == EDragMode.none) {
				return;
			}
			
			dragMode = dragGridMode;
			dragStartPx = e.getPoint();
			if (dragMode == TVCpGridPanel.EDragMode.resize) {
				tPanel.setResizeRectPosPx(e.getPoint());
			}
			if (dragMode == TVCpGridPanel.EDragMode.move) {
				gridOffsetPx = currentPanel.getGridOffsetPx();
			}
			tPanel.setDragGridMode(dragGridMode);
			tPanel.repaint();
		}
		
		@Override
		public void mouseDragged(MouseEvent e) {
			if (currentPanel.getAutoType() != ICp2Panel.AutoType.Auto) {
				return;
			}
			
			// The pointer is held at least one square past the grid offset, and the second pair of
			// checks raises that to the auto button size. The result is rounded to the nearest
			// square: offset 10, square 20, button width 3 and a pointer at x 135 give (135 - 10 +
			// 10) / 20 = 6 squares.
			if (dragMode == TVCpGridPanel.EDragMode.resize) {
				Dimension dimensionGr = currentPanel.getAutoGuidelines().getButtonSizeGr();
				
				int squareSizePx = currentPanel.getSquareSizePx();
				int gridOffsetX = currentPanel.getGridOffsetPx().x;
				int gridOffsetY = currentPanel.getGridOffsetPx().y;
				int gridXPx = e.getPoint().x < gridOffsetX + squareSizePx ? gridOffsetX + squareSizePx : e.getPoint().x;
				int gridYPx = e.getPoint().y < gridOffsetY + squareSizePx ? gridOffsetY + squareSizePx : e.getPoint().y;
				//limit don't less for Auto-button size
				gridXPx = e.getPoint().x < gridOffsetX + squareSizePx * dimensionGr.width ? gridOffsetX + squareSizePx * dimensionGr.width : gridXPx;
				gridYPx = e.getPoint().y < gridOffsetY + squareSizePx * dimensionGr.height ? gridOffsetY + squareSizePx * dimensionGr.height : gridYPx;
				
				Point gridPosPx = new Point(gridXPx, gridYPx);
				
				tPanel.setResizeRectPosPx(gridPosPx);
				
				Dimension gridAreaGr = new Dimension(
						(gridPosPx.x - gridOffsetX + squareSizePx / 2) / squareSizePx
						, (gridPosPx.y - gridOffsetY + squareSizePx / 2) / squareSizePx);
				currentPanel.setGridSizeGr(gridAreaGr);
				// Auto buttons are regenerated and repositioned for the new grid on each drag
				// event.
				refreshCurrentPanel();
			}
			else if (dragMode == TVCpGridPanel.EDragMode.move) {
				int gridOffsetX = gridOffsetPx.x;
				int gridOffsetY = gridOffsetPx.y;
				Point dragDeltaPx = new Point(e.getPoint().x - dragStartPx.x, e.getPoint().y - dragStartPx.y);
				int newGridOffsetX = gridOffsetX + dragDeltaPx.x;
				int newGridOffsetY = gridOffsetY + dragDeltaPx.y;
				
				if (newGridOffsetX < 0) {
					newGridOffsetX = 0;
				}
				if (newGridOffsetY < 0) {
					newGridOffsetY = 0;
				}
				
				currentPanel.setGridOffsetPx(new Point(newGridOffsetX, newGridOffsetY));
				refreshCurrentPanel();
			}
		}
		
		@Override
		public void mouseMoved(MouseEvent e) {
			if (currentPanel.getAutoType() != ICp2Panel.AutoType.Auto) {
				return;
			}		
			
			updateCursor(e);
		}
		
		private void updateCursor(MouseEvent e) {
			EDragMode dragGridMode = calculateDragMode(e);
			switch (dragGridMode) {
			case resize:
				e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				break;
			case move:
				e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				break;
			default:
				e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				break;
			}
		}
		
		/**
		 * Clears the resize preview and drag state so the next press starts fresh.
		 */
		@Override
		public void mouseReleased(MouseEvent e) {
			if (currentPanel.getAutoType() != ICp2Panel.AutoType.Auto) {
				return;
			}		
			
			if (dragMode == TVCpGridPanel.EDragMode.resize) {
				tPanel.setResizeRectPosPx(null);
			}
			dragMode = TVCpGridPanel.EDragMode.none;
			tPanel.setDragGridMode(TVCpGridPanel.EDragMode.none);
			tPanel.repaint();
		}

		/**
		 * Ignored during a drag; it has no auto-panel check, so the square size also changes on
		 * manual panels.
		 */
		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			if (dragMode != TVCpGridPanel.EDragMode.none) {
				return;
			}

			int wheelRotation = e.getWheelRotation();
			int currentSquareSizePx = getCurrentPanel().getSquareSizePx();
			// A size is accepted only when it stays above 8 pixels: 10 with rotation -1 becomes 9,
			// while 9 with rotation -1 is rejected.
			if (currentSquareSizePx + wheelRotation > 8) {
				getCurrentPanel().setSquareSizePx(currentSquareSizePx + wheelRotation);
				refreshCurrentPanel();
			}
			updateCursor(e);
		}		
		
		/**
		 * The resize handle is tested before the grid area, so the handle wins where both overlap.
		 */
		private TVCpGridPanel.EDragMode calculateDragMode(MouseEvent e) {
			
			TVCpLayout layout = (TVCpLayout)tPanel.getLayout();
			Rectangle gridAreaPx = layout.getGridAreaPx();
			
			if (layout.getResizeRect().contains(e.getX(), e.getY())) {
				return TVCpGridPanel.EDragMode.resize;
			}						
			else if (gridAreaPx.contains(e.getX(), e.getY())) {
				return TVCpGridPanel.EDragMode.move;
			}
			else {
				return TVCpGridPanel.EDragMode.none;
			}
				
		}
	}
	
	/**
	 * Accepts buttons dragged as TVCpButton data: while dragging it draws the target rectangle,
	 * and on drop it stores the grid position under the pointer, corrected by the offset where the
	 * button was grabbed.
	 */
	private class TDragDropTransferHandlerImport extends TransferHandler {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean canImport(TransferSupport support) {
			TVCpButton tButton;
			try {
				// Any failure to extract a TVCpButton rejects the drag.
				Object data = support.getTransferable().getTransferData(TVCpButton.getDragDropDataFlavor());
				tButton = (TVCpButton)data;
			} catch (Exception e) {
				return false;
			}
			
			TVCpLayout layout = (TVCpLayout)tPanel.getLayout();
			Point dropPx = support.getDropLocation().getDropPoint();
			
			// The rectangle uses the button's size in squares and its grab offset, so the preview
			// matches where the drop will place it.
			java.awt.Rectangle r = layout.getRectByPointPx(
					dropPx.x
					, dropPx.y
					, tButton.getConstraints().getSizeXGr()
					, tButton.getConstraints().getSizeYGr()
					, tButton.getDragDropOffsetPx().x
					, tButton.getDragDropOffsetPx().y
					);
			tPanel.setDropRectAndRepaint(r, TVCpGridPanel.EDragMode.move);
				
			// Every drag carrying a button is accepted at any point.
			return true;
		}
		
		@Override
		public boolean importData(TransferSupport support) {
			try {
				Object data = support.getTransferable().getTransferData(TVCpButton.getDragDropDataFlavor());
				TVCpButton tButton = (TVCpButton)data;
			
				TVCpLayout layout = (TVCpLayout)tPanel.getLayout();
				Point dropPx = support.getDropLocation().getDropPoint();
				
				java.awt.Point p = layout.getButtonPosByPointGr(
						dropPx.x
						, dropPx.y
						, tButton.getDragDropOffsetPx().x
						, tButton.getDragDropOffsetPx().y
						);
				// Only the model position changes here; the grid shows it when the panel is next
				// laid out.
				tButton.getTCp2Button().setPosGr(p);
			} catch (Exception e) {
				return false;
			}
						
			// The superclass result is ignored and the drop is reported as done.
			super.importData(support);
			return true;
		}
	}
	
	/**
	 * Hides the vertical scroll bar until the mouse enters the panel within one bar width of its
	 * right edge, and hides it again when the mouse leaves the bar.
	 */
	private class TScrollPaneAutoHideScrolls extends JScrollPane {
		private static final long serialVersionUID = -4454598224710660795L;
		
		private int scrollBarWidth = 0;
		
		public TScrollPaneAutoHideScrolls(JPanel panel) {
			super(panel);
			panel.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent me) {
					Point pos = me.getPoint();
					// Example: preferred width 300 and bar width 17 show the bar when the mouse
					// enters at x above 283.
					if (pos.x > getPreferredSize().width - scrollBarWidth) {
						setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
					}
				}
			});
			
			// The width is read after the listener above is registered, which is fine because that
			// listener only reads it when an event arrives.
			scrollBarWidth = getVerticalScrollBar().getPreferredSize().width;
			getVerticalScrollBar().addMouseListener(new MouseAdapter() {
				public void mouseExited(MouseEvent me) {
					setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
				}
			});
			setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		}	
	}
			
	private class TMainPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private TMainPanel(LayoutManager layout) {
			super(layout);
		}
	}
	
	/**
	 * Tree node marker for a panel that already appears on its own call path.
	 */
	private class TTreeRecurseConflict {
		
		private final TCp2Panel panel;		
		
		/**
		 * Stores the panel whose name labels the conflict leaf.
		 */
		private TTreeRecurseConflict(TCp2Panel panel) {
			this.panel = panel;
		}
		
		@Override
		public String toString() {
			// The tree shows this text as the node label: the panel name followed by a message
			// suffix.
			return panel.getName() + Messages.getInstance().getString("TCpConfigCardPanelsManager.zapetlenie"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Supplies auto buttons to the editor: ten entries for any pattern, the pattern not being
	 * read.
	 */
	private class TDataSource implements ICp2PanelDataSource {
		
		public Iterable<ICp2ButtonDataSourceInfo> getButtonsByPattern(ICp2Pattern pattern)	throws ECp2Exception {
			ArrayList<ICp2ButtonDataSourceInfo> list = new ArrayList<ICp2ButtonDataSourceInfo>();
			int fakeAutoButtonsCount = 10;
			
			for (int i=0; i<fakeAutoButtonsCount; ++i) {
				
				String strTywar = Messages.getInstance().getString("TCpConfigCardPanelsManager.Towar");
				String strTow = Messages.getInstance().getString("TCpConfigCardPanelsManager.Tow");
				String strSzt = Messages.getInstance().getString("TCpConfigCardPanelsManager.Szt");

				// Entry i gets code 123456 + i, also used as its barcode, names with the number i
				// + 1, price 100 + i in all five price fields, and stock amount i; entry 0 gets
				// code 123456, price 100 and amount 0.
				String code = String.valueOf(123456 + i);
				String name = String.format(strTywar + " %d", i+1);
				String nameShort = String.format(strTow + " %d", i+1);
				INumber price = TNumbersFactory.HUNDRED.add(TNumbersFactory.createNumber(i));						
				INumber amount = TNumbersFactory.createNumber(i);
				
				list.add(new TCp2ButonDataSourceInfo(
						  code								// code
						, name								// name
						, nameShort							// shortName
						, price								// price
						, price								// price1
						, price								// price2
						, price								// price3
						, price								// price4
						, strSzt							// unit
						, code								// barcode
						, amount							// amount
						));
			}
			return list;
		}

		/**
		 * No panel is reported hidden.
		 */
		public boolean isHidden(ICp2Panel panel) {
			return false;
		}

		/**
		 * Holds nothing to release.
		 */
		public void dispose() {
						
		}
		
	}


}
