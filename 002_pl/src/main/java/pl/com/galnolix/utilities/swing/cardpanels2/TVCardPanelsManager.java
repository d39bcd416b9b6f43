/*
 * Shows a scrollable grid of buttons built from panel definitions loaded through the config
 * provider, and turns button presses into item or sub-panel actions. A stack of panel copies holds
 * the navigation path: only the top entry is shown, sub-panel presses push onto it, and the back
 * and top actions pop it. Each change of the top entry goes through refreshPanel, which rebuilds
 * the button views and focus order. Auto panels get their buttons from the data source by pattern,
 * then sorted and placed on the grid. Icons are loaded lazily and kept in a map for the life of
 * the manager.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Stack;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import pl.com.galnolix.appbasegui.IFocusLoopController;
import pl.com.galnolix.appbasegui.ILookAndFeelColors;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.utilities.imagemanagement.IImageManager;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Button.ButtonTypeDef;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Button.ImgSource;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Panel.ICp2PanelAutoGuidelines;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Panel.ICp2PanelAutoGuidelines.Sorting;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2PanelDataSource.ICp2ButtonDataSourceInfo;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2PermissionProvider.ICp2Operations;
import pl.com.galnolix.utilities.swing.cardpanels2.TFactoryCardPanels2.EditorType;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

class TVCardPanelsManager implements ICp2CardPanels {

	private static final boolean SHOW_PANEL_NAMES = false;

	private final ICp2PanelDataSource dataSource;
	private final ICp2ActionListener actionListener;
	private final ICp2ConfigProvider configProvider;

	private final boolean cfgFocusableButtons;
	private final String cfgIconURLPath;
	private final String cfgIconURLExt;
	private final String cfgWorkingDir;

	/**
	 * Every panel definition from the last successful configProvider.load(). It is replaced only
	 * when a reload finds at least one default panel. Manual sub-panels are looked up here by
	 * name, and refreshPanel uses it to hide buttons that open hidden panels.
	 */
	private ICp2Panel panelsDef[];
	private EditorType editorType = EditorType.CardPanels;

	/**
	 * Navigation stack of panel copies; the top entry is the panel on screen. A reload pushes a
	 * copy of every default panel in config order, so with two defaults A then B, B is shown and
	 * one back press reveals A. Back actions never pop below one entry.
	 */
	private final Stack<TCp2Panel> panelsStack = new Stack<TCp2Panel>();


	/**
	 * Views of the buttons currently on tPanel, in the order of the panel's button definitions
	 * minus hidden ones. That list order, not screen position, defines the keyboard focus cycle.
	 */
	private final ArrayList<TVCpButton> buttons = new ArrayList<TVCpButton>(30);

	/**
	 * Set only by refreshPanel: -1 while a rebuild is running and 0 after it, so takeFocus always
	 * returns focus to the first button of a freshly built panel.
	 */
	private int lastFocusedBtnIndex = -1;


	/**
	 * Content panel inside the scroll pane. It paints the background, image and grid, and holds
	 * the card buttons.
	 */
	private final TPanel tPanel;
	private JScrollPane scrollPane;

	private final TMainPanel mainPanel;
	private final ICp2PermissionProvider permissionProvider;

	/**
	 * Shows the stack depth. It is set to 1 on creation and to panelsStack.size() on every
	 * refresh, even when its panel is not added to the layout.
	 */
	private TVCpProgress progress = new TVCpProgress();

	/**
	 * Passed on to the configuration dialog; stays 1024x768 until setEditorSize is called.
	 */
	private Dimension editorSize = new Dimension(1024, 768);
	private ICp2ExtDataProvider extDataProvider;
	private ActionListener quantityBtnActionListener;
	private boolean isQuantityWithLabel;


	private ILookAndFeelColors locLafColors = null;

	/**
	 * Always created, but placed on screen only when a quantity listener is given and the editor
	 * type is not Canteen. Its text serves as the quantity label when isQuantityWithLabel is set.
	 */
	private JButton btnQuantity = new JButton();


	private TIconedKeyButton btnExit = null;

	private int locSrollBarSize = 0;




	/**
	 * Icon cache. The key is the file name, the name-only part, or the barcode with its '?'
	 * removed, depending on the image source. Failed loads are not stored, so they are retried on
	 * the next request.
	 */
	private HashMap<String, ImageIcon> iconContainer = new HashMap<String, ImageIcon>();

	/**
	 * Throws ECp2Exception when the loaded configuration has no default panel, so no manager is
	 * created without something to show.
	 */
	TVCardPanelsManager(ICp2ConfigProvider configProvider, 
						ICp2PanelDataSource dataSource, 
						ICp2ActionListener actionListener, 
						boolean cfgFocusableButtons,
						String cfgIconURLPath, 
						String cfgIconURLExt, 
						String cfgWorkingDir, 
						ICp2PermissionProvider permissionProvider, 
						EditorType editorType, 
						ICp2ExtDataProvider extDataProvider, 
						ActionListener quantityBtnActionListener, 
						boolean isQuantityWithLabel,
						TIconedKeyButton btnExit,
						ILookAndFeelColors locLafColors,
						int locSrollBarSize
						
						) throws ECp2Exception {

		this.configProvider = configProvider;
		this.dataSource = dataSource;
		this.actionListener = actionListener;
		this.cfgFocusableButtons = cfgFocusableButtons;
		this.cfgIconURLPath = cfgIconURLPath;
		this.cfgIconURLExt = cfgIconURLExt;
		this.cfgWorkingDir = cfgWorkingDir;
		this.editorType = editorType;
		this.extDataProvider = extDataProvider;
		this.quantityBtnActionListener = quantityBtnActionListener;
		this.isQuantityWithLabel = isQuantityWithLabel;
		this.locLafColors = locLafColors;




		// White background, green grid colour, grid drawing off, zero spacing. setDefs never
		// changes these; it replaces only the grid geometry and the background image.
		tPanel = new TPanel(java.awt.Color.WHITE, java.awt.Color.GREEN, false, 0);
		
		this.btnExit = btnExit;

		
		
		// A null provider is replaced by one that allows every operation, so the popup's
		// configuration item is never blocked.
		if (permissionProvider != null) {
			this.permissionProvider = permissionProvider;
		} else {
			this.permissionProvider = new ICp2PermissionProvider() {
				@Override
				public boolean isOperationAllowed(ICp2Operations operation) {
					return true;
				}
			};
		}
		
		this.locSrollBarSize = locSrollBarSize;

		// Must run before reloadPanelsDef: the reload reads scrollPane's size, and scrollPane is
		// created here.
		mainPanel = createMainPanel();
		reloadPanelsDef();
	}

	@Override
	public void dispose() {
		// Only the data source is released; the Swing components and the icon cache are left as
		// they are.
		dataSource.dispose();
	}

	/**
	 * Loads the definitions and collects copies of the default panels on a fresh stack before
	 * touching any state. Panels and stack are replaced only after that check, then the top panel
	 * is laid out and rebuilt. Before the scroll pane is shown its size is 0x0, so an auto grid
	 * keeps its configured size on the first load.
	 */
	private void reloadPanelsDef() throws ECp2Exception {
		ICp2Panel[] newPanelsDef = configProvider.load();

		Stack<TCp2Panel> newPanelsStack = new Stack<TCp2Panel>();
		for (ICp2Panel panel : newPanelsDef) {
			if (panel.isDefault()) {
				TCp2Panel panelDef = TCp2Panel.createCopy(panel);
				newPanelsStack.push(panelDef);
			}
		}
		// Without a default panel the previous definitions and stack are kept.
		if (newPanelsStack.size() == 0) {
			throw new ECp2Exception(Messages.getInstance().getString("TVCardPanelsManager.W_konfiguracji_brak_zaprojektowanych_paneli"));
		}
		panelsDef = newPanelsDef;
		panelsStack.removeAllElements();
		panelsStack.addAll(newPanelsStack);
		TCp2Panel panelDef = panelsStack.peek();

		// The layout is installed once; later panels reach it through setDefs in refreshPanel.
		if (!(tPanel.getLayout() instanceof TVCpLayout)) {
			tPanel.setLayout(new TVCpLayout(panelDef));
		}

		if (panelDef.isGridSizeAuto()) {
			recalculateGridSizeGr(scrollPane.getSize().getWidth(), scrollPane.getSize().getHeight(), panelDef);
		}
		
		refreshPanel(panelDef);
	}

	/**
	 * Fits whole grid squares into the given pixel area by truncating division. Example: 1000x700
	 * px with 64 px squares gives 15x10 cells. Returns true only when that differs from the stored
	 * grid size. A zero area, or an area smaller than one square, returns false and leaves the
	 * panel unchanged.
	 */
	public boolean recalculateGridSizeGr(double width, double height, TCp2Panel panelDef) {
		if (width == 0 || height == 0) {
			return false;
		}

		double squareSizePx = panelDef.getSquareSizePx();
		int gridSizeYGr = (int) (height / squareSizePx);
		int gridSizeXGr = (int) (width / squareSizePx);
		if (gridSizeYGr == 0 || gridSizeXGr == 0) {
			return false;
		}

		Dimension gridSizeGrOld = panelDef.getGridSizeGr();
		if (gridSizeGrOld.width == gridSizeXGr && gridSizeGrOld.getHeight() == gridSizeYGr) {
			return false;
		}

		panelDef.setGridSizeGr(new Dimension(gridSizeXGr, gridSizeYGr));
		return true;
	}
	
	
	/**
	 * A null size means the scroll pane's current size. Only auto-sized grids react, and the panel
	 * is rebuilt only when the cell count actually changes, so resizes within the same cell count
	 * cost nothing.
	 */
	@Override
	public void refreshGridSize(Dimension size) {
		TCp2Panel panelDef = panelsStack.peek();

		if (panelDef.isGridSizeAuto()) {
			if (size == null) {
				size = scrollPane.getSize();
			}

			if (recalculateGridSizeGr(size.getWidth(), size.getHeight(), panelDef)) {
				refreshPanel(panelDef);
			}
		}
	}

	/**
	 * Builds the outer layout: the scroll pane in the centre, a button strip at the bottom and the
	 * progress bar on top. GastroRoom and Canteen editors get no progress bar. Canteen also gets
	 * no navigation row; the exit button is shown when one is supplied.
	 */
	private TMainPanel createMainPanel() {
		TMainPanel mainPanel = new TMainPanel(new BorderLayout(0, 0));
		
		

		
		
		scrollPane = new JScrollPane(tPanel);
		// The same preferred size is given to both bars, so locSrollBarSize sets the vertical
		// bar's width and the horizontal bar's height.
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(locSrollBarSize, locSrollBarSize));
		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(locSrollBarSize, locSrollBarSize));


		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		mainPanel.add(scrollPane, BorderLayout.CENTER);

		//Panel buttons
		JPanel panelButtons = new JPanel(new BorderLayout(0, 0));
		mainPanel.add(panelButtons, BorderLayout.SOUTH);


		if (editorType != EditorType.GastroRoom && editorType != EditorType.Canteen) {
			mainPanel.add(progress.getJPanel(), BorderLayout.NORTH);
		}
		progress.setProgress(1);

		JButton b;

		
		// The navigation buttons are right-aligned with 5 px horizontal gaps.
		JPanel panelNavigationButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0 ));

		if (editorType != EditorType.Canteen) {
			panelButtons.add(panelNavigationButtons, BorderLayout.EAST);

			if (quantityBtnActionListener != null) {
				ImageIcon icon = new ImageIcon(TVCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/ilosc.png"));
				ImageIcon iconPressed = new ImageIcon(TVCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/ilosc_c.png"));
				btnQuantity.setIcon(icon);
				btnQuantity.setPressedIcon(iconPressed);
				// The navigation buttons cannot take focus, so clicking them leaves focus on a
				// card button and the arrow-key moves, which need a focused card button, keep
				// working.
				btnQuantity.setFocusable(false);
				btnQuantity.setMargin(new Insets(0, 0, 0, 0));
				btnQuantity.setContentAreaFilled(false);
				btnQuantity.setBorderPainted(false);
				btnQuantity.addActionListener(quantityBtnActionListener);
				btnQuantity.setVerticalTextPosition(SwingConstants.CENTER);
				btnQuantity.setHorizontalTextPosition(SwingConstants.LEFT);				
				
				if (isQuantityWithLabel) {
					// The label starts at "1"; refreshQuantity replaces it later.
					btnQuantity.setText("1");
				}				
				
				panelNavigationButtons.add(btnQuantity);
			}

			// Three image-only buttons follow, in this order: one calls onButtonBackToTopPressed,
			// one onButtonBackPressed, and one onButtonRefreshPressed.
			b = new JButton();
			ImageIcon icon = new ImageIcon(TVCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/poczatek.png"));
			ImageIcon iconPressed = new ImageIcon(TVCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/poczatek_c.png"));
			b.setIcon(icon);
			b.setPressedIcon(iconPressed);
			b.setFocusable(false);
			b.setMargin(new Insets(0, 0, 0, 0));
			b.setContentAreaFilled(false);
			b.setBorderPainted(false);
			b.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ve) {
					onButtonBackToTopPressed();
				}
			});			
			panelNavigationButtons.add(b);

			b = new JButton();
			icon = new ImageIcon(TVCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/wstecz.png"));
			iconPressed = new ImageIcon(TVCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/wstecz_c.png"));
			b.setIcon(icon);
			b.setPressedIcon(iconPressed);
			b.setFocusable(false);
			b.setMargin(new Insets(0, 0, 0, 0));
			b.setContentAreaFilled(false);
			b.setBorderPainted(false);
			b.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ve) {
					onButtonBackPressed();
				}
			});

			panelNavigationButtons.add(b);
			b = new JButton();
			icon = new ImageIcon(TVCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/przeladuj.png"));
			iconPressed = new ImageIcon(TVCardPanelsManager.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/przeladuj_c.png"));
			b.setIcon(icon);
			b.setPressedIcon(iconPressed);
			b.setFocusable(false);
			b.setMargin(new Insets(0, 0, 0, 0));
			b.setContentAreaFilled(false);
			b.setBorderPainted(false);
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ve) {
					onButtonRefreshPressed();
				}
			});

			panelNavigationButtons.add(b);
		}
		if (btnExit != null) {
			


			

			// The exit button sits in its own FlowLayout panel below the navigation row, which
			// centres it.
			JPanel panelExit = new JPanel();
			panelExit.add(btnExit);
			
			panelButtons.add(panelExit, BorderLayout.SOUTH);	


		}
		
		return mainPanel;

	}

	/**
	 * Rebuilds tPanel for the given definition. It notes whether a card button had focus, clears
	 * the panel and passes the new geometry to the panel and its layout. Auto panels have their
	 * button definitions regenerated. A view is then created for every button that does not open a
	 * hidden panel, and the scroll position and progress are reset.
	 */
	private void refreshPanel(TCp2Panel panelDef) {
		lastFocusedBtnIndex = -1;
		// Focus is checked before removeAll, because removing the buttons takes their focus away.
		boolean hadFocus = false;
		for (TVCpButton b : buttons) {
			if (b.getJButton().hasFocus()) {
				hadFocus = true;
				break;
			}
		}

		tPanel.removeAll();
		tPanel.setDefs(panelDef);
		LayoutManager lm = tPanel.getLayout();

		if (lm instanceof TVCpLayout) {
			((TVCpLayout) lm).setDefs(panelDef);
		}

		// Auto panels regenerate their definitions on every refresh, including back navigation, so
		// changes in the data source show up.
		if (panelDef.getAutoType() == ICp2Panel.AutoType.Auto) {
			emplaceAutoButtons(panelDef);
		}


		buttons.clear();
		for (ICp2Button buttonDef : panelDef.getButtons()) {

			TCp2Button coreButtonDef = null;
			// Definitions that are not TCp2Button are copied, because TVCpButton takes a
			// TCp2Button.
			if (buttonDef instanceof TCp2Button) {
				coreButtonDef = (TCp2Button) buttonDef;
			} else {
				coreButtonDef = TCp2Button.createCopy(buttonDef);
			}

			boolean assigned = false;
			// A button is left out when any configured panel whose name equals the button's action
			// is reported hidden by the data source.
			for (ICp2Panel aPanelDef : panelsDef) {
				if (aPanelDef.getName().equals(coreButtonDef.getAction()) && dataSource.isHidden(aPanelDef)) {
					assigned = true;
				}
			}

			if (!assigned) {
				TVCpButton b = new TVCpButton(coreButtonDef, this, null, cfgFocusableButtons);
				buttons.add(b);
				tPanel.add(b.getJButton(), b.getConstraints());
			}
		}
		// Set to 0 even when no buttons were created; takeFocus checks the list size before using
		// it.
		lastFocusedBtnIndex = 0;
		// Focus moves back to the first button only if a card button had focus before the rebuild,
		// so a refresh does not take focus from other fields.
		if (hadFocus && buttons.size() > 0) {
			buttons.get(0).getJButton().requestFocusInWindow();
		}
		progress.setProgress(panelsStack.size());

		// A new panel always starts scrolled to its top-left corner.
		scrollPane.getVerticalScrollBar().setValue(0);
		scrollPane.getHorizontalScrollBar().setValue(0);

		tPanel.invalidate();
		tPanel.repaint();

	}

	/**
	 * Replaces the panel's buttons with one generated button per data-source entry matching the
	 * auto pattern. The entries are sorted, mapped to a button type, action, text and image
	 * source, and then placed on the grid. On ECp2Exception the trace is printed and the panel
	 * keeps only the buttons added before the failure, without positions from relocateAutoButtons.
	 */
	private void emplaceAutoButtons(TCp2Panel panelDef) {
		panelDef.removeAllButtons();
		try {
			final ICp2PanelAutoGuidelines guide = panelDef.getAutoGuidelines();
			ICp2Button buttonDef;
			Iterable<ICp2ButtonDataSourceInfo> buttonsInfo;
			buttonsInfo = dataSource.getButtonsByPattern(guide.getAutoPattern());


			buttonsInfo = sort(buttonsInfo, guide.getSorting());
			for (ICp2ButtonDataSourceInfo info : buttonsInfo) {
				ICp2Button.ButtonTypeDef type = ICp2Button.ButtonTypeDef.Item;

				// Item entries become Item, ItemAndBack or ItemAndBackToTop according to the
				// guide's second action; every other entry type becomes SubPanelAuto.
				if (info.getButtonType() == ICp2ButtonDataSourceInfo.ButtonType.Item) {
					switch (guide.getButtonSecondAction()) {
						case PanelBack:
							type = ICp2Button.ButtonTypeDef.ItemAndBack;
							break;
						case PanelBackToTop:
							type = ICp2Button.ButtonTypeDef.ItemAndBackToTop;
							break;
						default:
							type = ICp2Button.ButtonTypeDef.Item;
							break;
					}
				} else {
					type = ICp2Button.ButtonTypeDef.SubPanelAuto;
				}

				String action = null;
				// Pattern actions are stored as their string form, which onButtonPressed parses
				// back with createFromPatternString. Any other action is cast to String.
				if (info.getButtonAction() instanceof ICp2Pattern) {
					action = ((ICp2Pattern) info.getButtonAction()).toString();
				} else {
					action = (String) info.getButtonAction();
				}

				String buttonText = null;
				// Sub-panel buttons show the plain name; item buttons expand the guide's
				// description pattern.
				if (info.getButtonType() == ICp2ButtonDataSourceInfo.ButtonType.SubPanelAuto) {
					buttonText = info.getName();
				} else {
					buttonText = prepareButtonText(guide, info);
				}

				// Only AutoByBarcodeFromDb is carried over from the guide; any other image source
				// becomes AutoByBarcode.
				ICp2Button.ImgSource imgSource = ((guide.getImgSource()== ICp2Button.ImgSource.AutoByBarcodeFromDb) ? ICp2Button.ImgSource.AutoByBarcodeFromDb :ICp2Button.ImgSource.AutoByBarcode);
				buttonDef = TCp2Button.create(type, null, guide.getButtonSizeGr(), guide.getButtonBackground(), guide.getButtonForeground(), guide.getButtonFont(),
				        buttonText, action, guide.getImageGap(), guide.getImgScaleType(), guide.getImgSizeX(), guide.getImgSizeY(), imgSource, "", false, false, guide.getLafColors());
				panelDef.addButton(buttonDef);
			}
			// Positions are assigned only after all buttons exist, because placement counts
			// against the full button list.
			relocateAutoButtons(panelDef, guide);
		} catch (ECp2Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Name sorting copies the entries into a list and sorts it with a Collator for the default
	 * locale; Collections.sort is stable, so entries with equal names keep their order. Every
	 * other Sorting value returns the data source's order unchanged.
	 */
	public Iterable<ICp2ButtonDataSourceInfo> sort(Iterable<ICp2ButtonDataSourceInfo> buttonsInfo, Sorting sorting) {
		switch (sorting) {
			case Name:
				Comparator<ICp2ButtonDataSourceInfo> alphabetComparator = new Comparator<ICp2ButtonDataSourceInfo>() {
					private final Collator plCollator = Collator.getInstance();

					public int compare(ICp2ButtonDataSourceInfo i1, ICp2ButtonDataSourceInfo i2) {
						int res = plCollator.compare(i1.getName(), i2.getName());
						return res;
					}
				};
				ArrayList<ICp2ButtonDataSourceInfo> bil = new ArrayList<ICp2ButtonDataSourceInfo>();
				for (ICp2ButtonDataSourceInfo i : buttonsInfo) {
					bil.add(i);
				}
				Collections.sort(bil, alphabetComparator);
				return bil;
			default:
				return buttonsInfo;
		}
	}

	/**
	 * Replaces each placeholder in the description pattern; prices and stock amount use "0.00".
	 * Example: "_name_ _price_" with name Tea and price 3.5 gives "Tea 3.50". "_price_" does not
	 * match inside "_price1_", and "_name_" does not match inside "_nameShort_". A null name,
	 * unit, barcode or short name makes String.replace throw NullPointerException.
	 */
	private String prepareButtonText(ICp2PanelAutoGuidelines guide, ICp2ButtonDataSourceInfo info) {
		String res = guide.getButtonDescriptionPattern()
		        .replace("_name_", info.getName())
		        .replace("_price_", info.getPrice().toStringFormatted("0.00"))
		        .replace("_price1_", info.getPrice1().toStringFormatted("0.00"))
		        .replace("_price2_", info.getPrice2().toStringFormatted("0.00"))
		        .replace("_price3_", info.getPrice3().toStringFormatted("0.00"))
		        .replace("_price4_", info.getPrice4().toStringFormatted("0.00"))
		        .replace("_unit_", info.getUnitName())
		        .replace("_barcode_", info.getBarcode())
		        .replace("_nameShort_", info.getNameShort())
		        .replace("_amount_", info.getStockAmount().toStringFormatted("0.00"));
		return res;
	}

	/**
	 * Fills the grid in reading order, giving each unplaced button the next free slot. Slots are
	 * btnWidth+distance apart and only where the button fits across the width. Example: width 10,
	 * button width 3, distance 1: the test i < 8 gives columns 0 and 4, and rows at y 0, 4, 8 for
	 * height 3. The row count is not limited by the panel height; extra rows extend the scrollable
	 * area. An empty button list returns on the first check.
	 */
	private void relocateAutoButtons(TCp2Panel panelDef, ICp2PanelAutoGuidelines guide) {
		final int panelWidthGrs = panelDef.getGridSizeGr().width;
		final int panelHeightGrs = panelDef.getGridSizeGr().height;
		final int btnDistanceGrs = guide.getButtonDistanceGr();

		final int btnHeightGrs = guide.getButtonSizeGr().height;
		final int btnWidthGrs = guide.getButtonSizeGr().width;
		Point curPos = new Point(0, 0);
		int btnsPositionedCount = 0;


		if (guide.getDirection() == ICp2PanelAutoGuidelines.Direction.LeftToRight) {
			while (true) {
				if (panelWidthGrs - btnWidthGrs + 1 <= 0) {
					break;
				}
				// i < width-btnWidth+1 is the same as i+btnWidth <= width, so no button crosses
				// the right edge.
				for (int i = 0; i < panelWidthGrs - btnWidthGrs + 1; i += btnWidthGrs + btnDistanceGrs) {
					for (ICp2Button cp2Button : panelDef.getButtons()) {
						// Each slot takes the first button that still has no position; buttons
						// that already have one are skipped.
						if (cp2Button.getPosGr() == null) {
							((TCp2Button) cp2Button).setPosGr(new Point(i, curPos.y));
							btnsPositionedCount++;
							break;
						}
					}
					if (btnsPositionedCount >= panelDef.getButtons().length) {
						return;
					}
				}
				// All columns of this row are filled, so the next row starts one button height
				// plus the distance lower.
				curPos.y += btnHeightGrs + btnDistanceGrs;
			}
			// panel narrower than a button: stack all buttons in one column
			for (int i = 0; i < panelDef.getButtons().length; i++) {
				((TCp2Button) panelDef.getButtons()[i]).setPosGr(new Point(0, i * (btnHeightGrs + btnDistanceGrs)));
			}
		} else if (guide.getDirection() == ICp2PanelAutoGuidelines.Direction.UpToDown) {
			// The same placement turned sideways: it fills columns from top to bottom and then
			// moves right, bounded by the panel height instead of the width. Directions other than
			// these two leave the buttons without positions.
			while (true) {
				if (panelHeightGrs - btnHeightGrs + 1 <= 0) {
					break;
				}
				for (int j = 0; j < panelHeightGrs - btnHeightGrs + 1; j += btnHeightGrs + btnDistanceGrs) {
					for (ICp2Button cp2Button : panelDef.getButtons()) {
						if (cp2Button.getPosGr() == null) {
							((TCp2Button) cp2Button).setPosGr(new Point(curPos.x, j));
							btnsPositionedCount++;
							break;
						}
					}
					if (btnsPositionedCount >= panelDef.getButtons().length) {
						return;
					}
				}
				curPos.x += btnWidthGrs + btnDistanceGrs;
			}
			// panel lower than a button: place all buttons in one row
			for (int i = 0; i < panelDef.getButtons().length; i++) {
				((TCp2Button) panelDef.getButtons()[i]).setPosGr(new Point(i * (btnWidthGrs + btnDistanceGrs), 0));
			}
		}
	}

	void onButtonBackPressed() {
		// The bottom entry is never popped, so back on the start panel does nothing.
		if (panelsStack.size() > 1) {
			panelsStack.pop();
			refreshPanel(panelsStack.peek());
		}
	}

	/**
	 * On failure the trace is printed and the current panels and stack stay in use.
	 */
	void onButtonRefreshPressed() {
		try {
			reloadPanelsDef();
		} catch (ECp2Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Pops down to the bottom entry, rebuilding after every pop; from depth 3 refreshPanel runs
	 * twice.
	 */
	void onButtonBackToTopPressed() {
		while (panelsStack.size() > 1) {
			panelsStack.pop();
			refreshPanel(panelsStack.peek());
		}
	}

	/**
	 * Logs the press to the shared monitoring, then tells the action listener before any
	 * navigation. Item types may also pop the stack. SubPanelAuto builds a child auto panel of the
	 * current top from the parsed pattern. SubPanelManual pushes a copy of every configured panel
	 * whose name equals the action; with no match, nothing is pushed after the listener was
	 * notified.
	 */
	void onButtonPressed(ButtonTypeDef buttonType, String action) {
		TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.CardPanels2,
		        TFactoryCardPanels2.TMonCardPanels2OperationTypes.ButtonPressed,
		        "ButtonType: " + buttonType + ", action: " + action);
		try {
			switch (buttonType) {
				case Item:
					actionListener.onItemButtonPressed(action);
					break;
				case ItemAndBack:
					actionListener.onItemButtonPressed(action);
					onButtonBackPressed();
					break;
				case ItemAndBackToTop:
					actionListener.onItemButtonPressed(action);
					onButtonBackToTopPressed();
					break;
				case SubPanelAuto:
					actionListener.onPanelButtonPressed(action);
					TCp2Pattern pattern;
					// If parsing throws ECp2Exception, nothing has been pushed yet, so the stack
					// and view stay unchanged.
					pattern = TCp2Pattern.createFromPatternString(action);
					TCp2Panel panelDef = TCp2Panel.createChildAuto(panelsStack.peek(), pattern);
					panelsStack.push(panelDef);

					refreshPanel(panelDef);
					break;
				case SubPanelManual:
					actionListener.onPanelButtonPressed(action);
					for (ICp2Panel aPanelDef : panelsDef) {
						if (aPanelDef.getName().equals(action)) {
							panelDef = TCp2Panel.createCopy(aPanelDef);
							panelsStack.push(panelDef);

							refreshPanel(panelDef);
						}
					}
					break;
				default:
					break;
			}
		} catch (ECp2Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Moves focus to the next button in list order and wraps from the last to the first. Example:
	 * with 5 buttons, index 4 goes to 0. Nothing happens unless a card button has focus.
	 */
	void focusRight() {
		int btnIndex = getFocusedButtonIndex();

		if (btnIndex == -1) {
			return;
		}

		TVCpButton b = null;
		if (btnIndex < buttons.size() - 1) {
			b = buttons.get(btnIndex + 1);
		} else {
			b = buttons.get(0);
		}

		b.getJButton().requestFocusInWindow();

		Rectangle bounds = b.getJButton().getBounds();
		// The button is a child of tPanel, so its bounds are already in tPanel coordinates for
		// scrollRectToVisible.
		tPanel.scrollRectToVisible(bounds);
	}

	/**
	 * Mirror of focusRight: moves to the previous button and wraps from the first to the last.
	 */
	void focusLeft() {
		int btnIndex = getFocusedButtonIndex();

		if (btnIndex == -1) {
			return;
		}

		TVCpButton b = null;
		if (btnIndex > 0) {
			b = buttons.get(btnIndex - 1);
		} else {
			b = buttons.get(buttons.size() - 1);
		}

		b.getJButton().requestFocusInWindow();

		Rectangle bounds = b.getJButton().getBounds();
		tPanel.scrollRectToVisible(bounds);
	}

	/**
	 * Vertical moves follow the list order just like horizontal ones; they do not look at the grid
	 * geometry.
	 */
	void focusUp() {
		focusLeft();
	}

	void focusDown() {
		focusRight();
	}


	/**
	 * Returns the cached icon when present, otherwise loads it by source and caches it on success.
	 * None returns null without a lookup. A barcode ending in '?' loses every '?': "12?" gives
	 * "12". The barcode is read before the switch, so it must not be null even for None.
	 */
	ImageIcon getButtonIcon(ImgSource imgSource, String barcode, String fileName) {
		ImageIcon icon = null;
		String barcodeFixed = (barcode.endsWith("?") ? barcode.replaceAll("\\?", "") : barcode);
		
		
		switch (imgSource) {
			case None:
				return null;
			case ManualByFile:
				icon = iconContainer.get(fileName);				
				break;
			case Database:
				String nameonly = new File(fileName).getName();				
				icon = iconContainer.get(nameonly);				
				break;
			case AutoByBarcodeFromDb:				
				icon = iconContainer.get(barcodeFixed);
				break;
			case AutoByBarcode:				
				icon = iconContainer.get(barcodeFixed);
				break;
		}


		if (icon != null) {
			return icon;
		}

		if (imgSource == ImgSource.AutoByBarcode) {

			// Without both a URL prefix and an extension, barcode icons are not fetched. Example:
			// prefix P/, barcode 123?, extension png gives P/123.png.
			if (cfgIconURLPath.length() == 0 || cfgIconURLExt.length() == 0) {
				return null;
			}

			String iconURLPath = cfgIconURLPath + barcodeFixed + "." + cfgIconURLExt;
			try {
				BufferedImage bufferedImage = ImageIO.read(new URL(iconURLPath));

				icon = new ImageIcon(bufferedImage);
				iconContainer.put(barcodeFixed, icon);
			} catch (Exception ex) {
				icon = null;
			}
		} else if (imgSource == ImgSource.Database) {
			String nameonly = new File(fileName).getName();
			IImageManager imageManager = configProvider.getImageManager();
			try {
				// Only the file-name part is passed to the image manager.
				BufferedImage bufferedImage = (BufferedImage) imageManager.getImage(nameonly, true);
				icon = new ImageIcon(bufferedImage);
				iconContainer.put(barcode, icon);
			} catch (Exception ex) {
				icon = null;
			}
		} else if (imgSource == ImgSource.AutoByBarcodeFromDb) {
						
			IImageManager imageManager = configProvider.getImageManager(); 
			try {
				BufferedImage bufferedImage = (BufferedImage) imageManager.getImage(barcodeFixed, true);
				icon = new ImageIcon(bufferedImage);
				iconContainer.put(barcodeFixed, icon);
			} catch (Exception ex) {
				icon = null;
			}
			
			
			
		} else {

			try {
				// A leading "/" means a class-path resource; anything else is read as a file path
				// relative to the working directory.
				if (fileName.startsWith("/")) {
					URL url = getClass().getResource(fileName);
					icon = new ImageIcon(url);
				} else {
					BufferedImage buff = ImageIO.read(new File(fileName));
					icon = new ImageIcon(buff);
				}
				iconContainer.put(fileName, icon);
			} catch (Exception ex) {
				icon = null;
			}
		}
		return icon;
	}

	ICp2ExtDataProvider getExtDataProvider() {
		return extDataProvider;
	}

	/**
	 * Linear scan of the card buttons; -1 means none of them has focus.
	 */
	private int getFocusedButtonIndex() {
		int btnIndex = -1;
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).getJButton().hasFocus()) {
				btnIndex = i;
				break;
			}
		}
		return btnIndex;
	}

	public JPanel getJPanel() {
		return mainPanel;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	@Override
	public void setEditorSize(Dimension editorSize) {
		this.editorSize = editorSize;
	}

	@Override
	public void resetView() {
		onButtonBackToTopPressed();
	}

	@Override
	public void refreshQuantity(INumber quantity) {
		// Without label mode the quantity button shows only its icon, so the text is left alone.
		if (!isQuantityWithLabel) {
			return;
		}
				
		btnQuantity.setText(quantity.toStringFormattedNoTrailingZeros(4));
	}


	@Override
	public void setPopupEnabled(boolean isEnable) {
		// The listener is added only when tPanel has no mouse listeners at all. Disabling removes
		// the popup and also the single-click back action, since both live in the same listener.
		if (isEnable) {
			if (tPanel.getMouseListeners().length == 0) {
				tPanel.addMouseListener(tPanel.popupListener);
			}
		} else {
			tPanel.removeMouseListener(tPanel.popupListener);
		}
	}

	/**
	 * Outer panel given to the focus-loop controller; taking focus hands it on to a card button.
	 */
	private class TMainPanel extends JPanel implements IFocusLoopController.IFocusable {

		private static final long serialVersionUID = 1L;

		private TMainPanel(LayoutManager layoutManager) {
			super(layoutManager);
		}

		@Override
		public boolean canTakeFocus() {
			return true;
		}

		@Override
		public void setFocusListener(FocusListener listener) {
			// A null listener removes every focus listener on this panel; a non-null one is added
			// to those already present.
			if (listener == null) {
				FocusListener[] listeners = super.getFocusListeners();
				for (FocusListener fl : listeners) {
					super.removeFocusListener(fl);
				}
			} else {
				super.addFocusListener(listener);
			}
		}

		@Override
		public void takeFocus() {
			// The request is queued behind pending events, such as a refreshPanel rebuild, so the
			// index points into the finished button list.
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					Component comp = null;
					if (lastFocusedBtnIndex == -1) {
						if (buttons.size() > 0) {
							comp = buttons.get(0).getJButton();
						}
					} else {
						if (buttons.size() > lastFocusedBtnIndex) {
							comp = buttons.get(lastFocusedBtnIndex).getJButton();
						}
					}
					if (comp != null) {
						comp.requestFocusInWindow();
					}
				}
			});
		}

	}

	/**
	 * Popup with a single configuration item whose text depends on the editor type. When the
	 * permission provider allows it, the item opens the configuration dialog and then reloads the
	 * definitions, so the edits show at once.
	 */
	private class TPopupMenu extends JPopupMenu {
		private static final long serialVersionUID = 1L;

		private TPopupMenu() {
			JMenuItem mi = null;
			switch (editorType) {
				case CardPanels:
					mi = new JMenuItem(Messages.getInstance().getString("TVCardPanelsManager.Konfiguruj_panele"));
					break;
				case GastroRoom:
					mi = new JMenuItem(Messages.getInstance().getString("TVCardPanelsManager.Konfiguruj_stoliki"));
					break;
				case Canteen:
					mi = new JMenuItem(Messages.getInstance().getString("TVCardPanelsManager.Konfiguruj_panele"));
					break;
			}
			mi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						if (permissionProvider.isOperationAllowed(ICp2Operations.OpenConfigFromPanel)) {
							TFactoryCardPanels2.showCardPanelsConfigDialog(configProvider, cfgWorkingDir, editorType, editorSize,locLafColors);
							reloadPanelsDef();
						}
					} catch (ECp2Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			add(mi);

		}
	}

	/**
	 * On the empty area of tPanel, a single left click goes back one panel and a popup trigger
	 * opens the menu. Clicks on card buttons reach the buttons, not this listener.
	 */
	private class TPanelMouseListener extends MouseAdapter {
		TPopupMenu popup = new TPopupMenu();

		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
				onButtonBackPressed();
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// Both press and release are checked because platforms differ in which of the two
			// events reports isPopupTrigger.
			maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	private class TPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		private Color colorBackground;
		private Color colorForeground;
		private boolean drawGrid;
		private int space;
		private int squareSizePx;
		private int gridSizeXGr;
		private int gridSizeYGr;
		private String imageFile;
		private boolean imageAutoSize;

		private TPanelMouseListener popupListener = new TPanelMouseListener();

		/**
		 * Defaults of 64 px squares and a 10x10 grid stay in effect until setDefs is first called.
		 */
		private TPanel(Color colorBackground, Color colorForeground, boolean drawGrid, int space) {
			this.colorBackground = colorBackground;
			this.colorForeground = colorForeground;
			this.drawGrid = drawGrid;
			this.space = space;
			this.squareSizePx = 64;
			this.gridSizeXGr = 10;
			this.gridSizeYGr = 10;
			this.imageFile = "";
			this.imageAutoSize = false;

			this.addMouseListener(popupListener);
		}

		private void setDefs(ICp2Panel panelDef) {
			this.squareSizePx = panelDef.getSquareSizePx();
			this.gridSizeXGr = panelDef.getGridSizeGr().width;
			this.gridSizeYGr = panelDef.getGridSizeGr().height;
			this.imageFile = panelDef.getImageFile();
			this.imageAutoSize = panelDef.getImageAutoSize();

		}

		/**
		 * Painting order: background colour over the visible area, the optional background image,
		 * the optional dashed grid, then the children through super.paint. Setting the panel
		 * non-opaque keeps JPanel from filling its background over this custom painting.
		 */
		@Override
		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;

			Color prevColor = g.getColor();
			Stroke prevStroke = g2.getStroke();

			this.setOpaque(false);

			if (colorBackground != null) {
				final Rectangle rec = this.getVisibleRect();
				g.setColor(colorBackground);
				g.fillRect(0, 0, rec.width, rec.height);
			}
			ImageIcon icon = null;
			try {

				// The prefix chooses the source: "/" means a class-path resource, "?" means the
				// image manager by bare file name ("?dir/a.png" gives "a.png"), anything else a
				// file. The image is loaded again on every paint.
				if (imageFile.length() > 0) {
					if (imageFile.startsWith("/")) {
						URL url = getClass().getResource(imageFile);
						icon = new ImageIcon(url);
					} else {
						if (imageFile.startsWith("?")) {
							String imgname = imageFile.substring(1);
							String nameonly = new File(imgname).getName();
							IImageManager imageManager = configProvider.getImageManager();
							BufferedImage buff = (BufferedImage) imageManager.getImage(nameonly, false);
							icon = new ImageIcon(buff);
						} else {
							BufferedImage buff = ImageIO.read(new File(imageFile));
							icon = new ImageIcon(buff);
						}
					}

					// GastroRoom draws into the panel's bounds; other editor types draw into the
					// currently visible rectangle.
					Rectangle rec = (editorType == EditorType.GastroRoom ? this.getBounds() : this.getVisibleRect());

					// Auto size stretches the image over the whole rectangle; otherwise it is
					// drawn at natural size from the rectangle's corner.
					if (imageAutoSize) {
						g.drawImage(icon.getImage(), rec.x, rec.y, rec.width, rec.height, null);
					} else {
						g.drawImage(icon.getImage(), rec.x, rec.y, null);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Dashed lines, 5 px drawn and 10 px skipped, every squareSizePx+space pixels.
			// Example: space 0, 64 px squares and a 10x10 grid give 11 lines each way at 0, 64, …,
			// 640.
			if (drawGrid) {
				g2.setColor(colorForeground);
				g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[]{5, 10}, 0));

				int x = space;
				for (int i = 0; i <= gridSizeYGr; i++) {
					int y = i * (squareSizePx + space) + x;
					g2.drawLine(x, y, gridSizeXGr * (squareSizePx + x) + x, y);
				}
				for (int i = 0; i <= gridSizeXGr; i++) {
					int y = i * (squareSizePx + x) + x;
					g2.drawLine(y, x, y, gridSizeYGr * (squareSizePx + x) + x);
				}
			}
			// Colour and stroke are restored before the children paint, so the buttons do not
			// inherit the dashed stroke.
			g.setColor(prevColor);
			g2.setStroke(prevStroke);
			super.paint(g);
		}
	}
}
