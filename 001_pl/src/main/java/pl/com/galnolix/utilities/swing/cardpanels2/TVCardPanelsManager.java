/*
 * Shows a navigable stack of button panels in Swing. Panel definitions come from the config
 * provider, and the panel on top of panelsStack is rebuilt into tPanel as grid-placed buttons
 * inside a scroll pane, with a depth indicator above and to-top, back and reload buttons below.
 * onButtonPressed handles a pressed panel button by its type: it reports an item to the action
 * listener (optionally leaving one or all sub-panels), pushes a copy of a named panel, or pushes
 * an automatic child panel whose buttons are fetched from the data source by pattern and laid out
 * by relocateAutoButtons. Every change of visible content goes through refreshPanel, which
 * rebuilds the buttons list that the focus moves and takeFocus read. reloadPanelsDef, run by the
 * constructor, the reload button and the popup menu, resets the stack to the default panels, and
 * button icons are loaded on demand and cached.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import pl.com.galnolix.appbasegui.IFocusLoopController;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Button.ButtonTypeDef;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Button.ImgSource;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Panel.ICp2PanelAutoGuidelines;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Panel.ICp2PanelAutoGuidelines.Direction;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2PanelDataSource.ICp2ButtonDataSourceInfo;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2PanelDataSource.ICp2ButtonDataSourceInfo.ButtonType;

class TVCardPanelsManager implements ICp2CardPanels{
	
	
	/**
	 * Passed to TPanel as its drawGrid flag, so while it is false the dashed grid is never
	 * painted.
	 */
	static private final boolean SHOW_PANEL_NAMES = false;
	
	
	// ============================================================================================
	
	private final ICp2PanelDataSource dataSource;
	
	/**
	 * Receives the action string of item-type buttons in onButtonPressed.
	 */
	private final ICp2ActionListener actionListener;
	
	/**
	 * Source of panel definitions for reloadPanelsDef; also handed to the configuration dialog
	 * opened from the popup menu.
	 */
	private final ICp2ConfigProvider configProvider;
	
	/**
	 * Passed unchanged to every TVCpButton created in refreshPanel.
	 */
	private final boolean cfgFocusableButtons;
	
	/**
	 * Prefix placed before the barcode when getButtonIcon builds an icon address; if it or the
	 * extension is empty, barcode icons are not fetched at all.
	 */
	private final String cfgIconURLPath;
	
	private final String cfgIconURLExt;
	
	/**
	 * Only passed on to the configuration dialog opened from the popup menu.
	 */
	private final String cfgWorkingDir;
	
	/**
	 * Last definitions that contained a default panel; SubPanelManual buttons look up their target
	 * here by name.
	 */
	private ICp2Panel[] panelsDef;
	
	// panelsStack - uwaga: nie może być pusty (tuż po uruchomieniu, jak i po odświeżeniu definicji musi zawierać co najmniej 1 panel):
	private final Stack<TCp2Panel> panelsStack = new Stack<TCp2Panel>();
	
	/**
	 * Views of the buttons currently on tPanel, in definition order; this index order drives
	 * focusLeft, focusRight and lastFocusedBtnIndex. Rebuilt by refreshPanel.
	 */
	private final ArrayList<TVCpButton> buttons = new ArrayList<TVCpButton>(30);
	
	/**
	 * refreshPanel sets it to -1 while rebuilding and to 0 afterwards; nothing else in this class
	 * changes it.
	 */
	private int lastFocusedBtnIndex = -1; // index przycisku z listy buttons, który ma dostać focus w takeFocus()
	
	/**
	 * White background, green grid colour, grid flag from SHOW_PANEL_NAMES, zero spacing between
	 * grid squares.
	 */
	private final TPanel tPanel = new TPanel(Color.WHITE, Color.GREEN, SHOW_PANEL_NAMES, 0);
	
	// Przewijany kontener dla tPanel:
	private JScrollPane scrollPane; 
	
	// mainPanel - panel zwracany przez getJPanel(): na górze pasek postępu, w środku scrollPane z tPanel, na dole przyciski nawigacji
	private final TMainPanel mainPanel;
	
	/**
	 * Never null: the constructor substitutes a provider that allows every operation.
	 */
	private final ICp2PermissionProvider permissionProvider;
	
	/**
	 * Shows the depth of panelsStack: refreshPanel sets it to the stack size, e.g. 2 after opening
	 * one sub-panel from a single default panel.
	 */
	private TVCpProgress progress = new TVCpProgress();
	
	/**
	 * Icon cache keyed by barcode for automatic icons and by file name for manual ones; only
	 * successful loads are stored, so a failed load is retried on the next request.
	 */
	private HashMap<String, ImageIcon> iconContainer = new HashMap<String, ImageIcon>();
	
	// ============================================================================================
	
	TVCardPanelsManager(ICp2ConfigProvider configProvider, ICp2PanelDataSource dataSource, ICp2ActionListener actionListener, boolean cfgFocusableButtons, String cfgIconURLPath, String cfgIconURLExt, String cfgWorkingDir, ICp2PermissionProvider permissionProvider) throws ECp2Exception{
		
		this.configProvider = configProvider;
		this.dataSource = dataSource;
		this.actionListener = actionListener;
		this.cfgFocusableButtons = cfgFocusableButtons;
		this.cfgIconURLPath = cfgIconURLPath;
		this.cfgIconURLExt = cfgIconURLExt;
		this.cfgWorkingDir = cfgWorkingDir;
		
		// A null provider is replaced so later isOperationAllowed calls need no null check.
		if (permissionProvider != null){
			this.permissionProvider = permissionProvider;
		}else{
			this.permissionProvider = new ICp2PermissionProvider(){
				@Override
				public boolean isOperationAllowed(ICp2PermissionProvider.ICp2Operations operation) {
					return true;
				}
				
			};
		}
		
		// The main panel must exist before reloadPanelsDef, because refreshPanel writes to
		// scrollPane, which createMainPanel creates; a configuration without a default panel makes
		// the constructor throw.
		this.mainPanel = createMainPanel();
		reloadPanelsDef();
		
	}
	
	/**
	 * Every panel marked default is copied and pushed in configuration order, so the last default
	 * is shown first and the first default becomes the bottom that back-to-top returns to. Copies
	 * are pushed so that later changes to stacked panels, such as emplaceAutoButtons replacing
	 * buttons, act on the copy and not on the loaded definition object.
	 */
	private void reloadPanelsDef() throws ECp2Exception{
		
		// Załaduj definicje paneli, wyczyść stos i umieść na nim panel/panele domyślne (z nowo wczytanych definicji):
		
		ICp2Panel[] newPanelsDef = configProvider.load();
		ArrayList<TCp2Panel> defaultPanels = new ArrayList<TCp2Panel>();
		
		for (ICp2Panel panelDef: newPanelsDef){
			if (panelDef.isDefault()){
				TCp2Panel newPanelCopy = TCp2Panel.createCopy(panelDef);
				defaultPanels.add(newPanelCopy);
			}
		}
		
		// If no panel is marked default, this throws and the previous definitions and stack are kept.
		if (defaultPanels.size() == 0){
			throw new ECp2Exception("W konfiguracji brak zaprojektowanych paneli, lub żaden z nich nie jest panelem domyślnym");
		}
		
		panelsDef = newPanelsDef;
		panelsStack.removeAllElements();
		panelsStack.addAll(defaultPanels);
		
		TCp2Panel topPanel = panelsStack.peek();
		
		// The layout is installed on the first load only; afterwards refreshPanel updates the
		// existing TVCpLayout through setDefs.
		if ((tPanel.getLayout() instanceof TVCpLayout) == false){
			tPanel.setLayout(new TVCpLayout(topPanel));
		}

		refreshPanel(topPanel);
		
	}
	
	/**
	 * Builds the component returned by getJPanel and also creates scrollPane, which refreshPanel
	 * needs.
	 */
	private TMainPanel createMainPanel(){
		
		TMainPanel panel = new TMainPanel(new BorderLayout(0,0));
		
		scrollPane = new JScrollPane(tPanel);
		// Both scroll bars are given a 30 px thickness.
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(30, 30));
		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(30, 30));
		
		panel.add(scrollPane, BorderLayout.CENTER);
		
		JPanel southPanel = new JPanel(new BorderLayout(0,0));
		panel.add(southPanel, BorderLayout.SOUTH);
		
		panel.add(progress.getJPanel(), BorderLayout.NORTH);
		// Starts at depth 1; refreshPanel replaces this with the stack size.
		progress.setProgress(1);
		
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		southPanel.add(buttonsPanel, BorderLayout.EAST);
		
		// =========================================================================================
		
		JButton buttonToTop = new JButton();
		// Each navigation button has a normal and a pressed icon, both read from classpath
		// resources.
		ImageIcon icon = new ImageIcon(ImageIcon.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/poczatek.png"));
		ImageIcon iconPressed = new ImageIcon(ImageIcon.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/poczatek_c.png"));
		
		buttonToTop.setIcon(icon);
		buttonToTop.setPressedIcon(iconPressed);
		
		// A non-focusable button does not take keyboard focus when clicked, so focus can stay on a
		// panel button.
		buttonToTop.setFocusable(false);
		
		// No margin, fill or border, so only the icon is visible.
		buttonToTop.setMargin(new Insets(0,0,0,0));
		buttonToTop.setContentAreaFilled(false);
		buttonToTop.setBorderPainted(false);
		
		buttonToTop.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				onButtonBackToTopPressed();
			}});
		
		buttonsPanel.add(buttonToTop);
		
		// =========================================================================================
		
		JButton buttonBack = new JButton();
		icon = new ImageIcon(ImageIcon.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/wstecz.png"));
		iconPressed = new ImageIcon(ImageIcon.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/wstecz_c.png"));
		
		buttonBack.setIcon(icon);
		buttonBack.setPressedIcon(iconPressed);
		
		buttonBack.setFocusable(false);
		
		buttonBack.setMargin(new Insets(0,0,0,0));
		buttonBack.setContentAreaFilled(false);
		buttonBack.setBorderPainted(false);
		
		buttonBack.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				onButtonBackPressed();
			}});
		
		buttonsPanel.add(buttonBack);
		
		// =========================================================================================
		
		JButton buttonRefresh = new JButton();
		icon = new ImageIcon(ImageIcon.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/przeladuj.png"));
		iconPressed = new ImageIcon(ImageIcon.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/przeladuj_c.png"));
		
		buttonRefresh.setIcon(icon);
		buttonRefresh.setPressedIcon(iconPressed);
		
		buttonRefresh.setFocusable(false);
		
		buttonRefresh.setMargin(new Insets(0,0,0,0));
		buttonRefresh.setContentAreaFilled(false);
		buttonRefresh.setBorderPainted(false);
		
		buttonRefresh.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				onButtonRefreshPressed();
			}});
		
		buttonsPanel.add(buttonRefresh);
		
		// =========================================================================================
		
		return panel;
	}

	
	/**
	 * Callers push or pop panelsStack before calling this, because the depth shown is read from
	 * the stack and panelDef is expected to be its top.
	 */
	private void refreshPanel(TCp2Panel panelDef){
		
		// To jest jedyna metoda która służy do zmiany zawartości panelu na inny
		
		lastFocusedBtnIndex = -1;
		
		// Zapamiętaj, czy focus był na którymś z przycisków - wtedy po przebudowie panelu trafi on na pierwszy przycisk:
		
		boolean focusWasOnButton = false;
		// The focus check must run before removeAll, while the old buttons are still in the panel.
		for (TVCpButton button: buttons){
			JButton jButton = button.getJButton();
			if (jButton.hasFocus()){
				focusWasOnButton = true;
				break;
			}
		}
		
		tPanel.removeAll();
		tPanel.setDefs(panelDef);
		
		LayoutManager layoutManager = tPanel.getLayout();
		if (layoutManager instanceof TVCpLayout){
			((TVCpLayout)layoutManager).setDefs(panelDef);		
		}
		
		// An automatic panel is refilled from the data source on every display, including when it
		// is reached again through back, so its buttons follow current data.
		if (panelDef.getAutoType() == ICp2Panel.AutoType.Auto){
			emplaceAutoButtons(panelDef);
		}
		
		buttons.clear();
		
		// Definitions that are not TCp2Button are copied so each TVCpButton always receives a
		// TCp2Button; each view gets a reference to this manager and is added with its own layout
		// constraints.
		for (ICp2Button buttonDef: panelDef.getButtons()){
			TCp2Button tButtonDef;
			
			if (buttonDef instanceof TCp2Button){
				tButtonDef = (TCp2Button)buttonDef;
			}else{
				tButtonDef = TCp2Button.createCopy(buttonDef);
			}
			
			TVCpButton tVButton = new TVCpButton(tButtonDef, this, null, cfgFocusableButtons);
			buttons.add(tVButton);
			
			tPanel.add(tVButton.getJButton(), tVButton.getConstraints());
		}
		
		// After a rebuild, takeFocus targets the first button.
		lastFocusedBtnIndex = 0;
		
		// Focus is moved only if it was on an old button; if the new panel has no buttons it is
		// left where it is.
		if (focusWasOnButton){
			
			if (buttons.size() > 0){
				
				JButton jButton = buttons.get(0).getJButton();
				
				jButton.requestFocusInWindow();
			}
		}
		
		// =========================================================================================
		
		progress.setProgress(panelsStack.size());
		
		// =========================================================================================
		
		// Przewiń na początek panelu:

		scrollPane.getVerticalScrollBar().setValue(0);
		scrollPane.getHorizontalScrollBar().setValue(0);
		
		// =========================================================================================
		
		tPanel.invalidate();
		tPanel.repaint();
	}
	
	/**
	 * Buttons are created without grid positions; relocateAutoButtons then places each button
	 * whose position is still null. On ECp2Exception the trace is printed, relocation is skipped,
	 * and the panel keeps only the buttons added before the failure, possibly none.
	 */
	private void emplaceAutoButtons(TCp2Panel panelDef){
		
		// Zastępuje przyciski panelu przyciskami pobranymi z data source według wzorca panelu,
		// a następnie rozmieszcza je na siatce
		
		panelDef.removeAllButtons();
		
		try{
			ICp2PanelAutoGuidelines panelAutoGuidelines = panelDef.getAutoGuidelines();
			
			for (ICp2ButtonDataSourceInfo dataSourceButton: dataSource.getButtonsByPattern(panelAutoGuidelines.getAutoPattern())){
				
				ButtonTypeDef tButtonType; 
				
				// Item buttons take their second action from the guidelines: PanelBack gives
				// ItemAndBack, PanelBackToTop gives ItemAndBackToTop, anything else gives plain
				// Item.
				if (dataSourceButton.getButtonType() == ButtonType.Item){
					
					switch(panelAutoGuidelines.getButtonSecondAction()){
					case PanelBack:
						tButtonType = ButtonTypeDef.ItemAndBack;
						break;
					case PanelBackToTop:
						tButtonType = ButtonTypeDef.ItemAndBackToTop;
						break;
					default:
						tButtonType = ButtonTypeDef.Item;
					}
				}else{//ICp2ButtonDataSourceInfo.ButtonType.SubPanelAuto
					tButtonType = ButtonTypeDef.SubPanelAuto;
				}

				
				// =====================================
				
				String buttonActionStr;
				
				// A pattern action is stored as its string form, which onButtonPressed parses back
				// with TCp2Pattern.createFromPatternString for SubPanelAuto; any other action must
				// already be a String for the cast to succeed.
				if (dataSourceButton.getButtonAction() instanceof ICp2Pattern){
					buttonActionStr = ((ICp2Pattern)dataSourceButton.getButtonAction()).toString();
				}else{
					buttonActionStr = (String)dataSourceButton.getButtonAction();
				}
				
				// =====================================
				
				// przygotuj sobie tekst przycisku dla przycisków innych niż SubPanelAuto:
				String auxButtonText;
				// Sub-panel buttons show the data-source name as is; the description pattern
				// applies only to the other types.
				if (dataSourceButton.getButtonType() == ButtonType.SubPanelAuto){
					auxButtonText = dataSourceButton.getName();
				}else{
					auxButtonText = prepareButtonText(panelAutoGuidelines, dataSourceButton);
				}
				
				// =====================================
				
				TCp2Button auxButton = TCp2Button.create(
						
						tButtonType, null, panelAutoGuidelines.getButtonSizeGr(), 
						
						panelAutoGuidelines.getButtonBackground(), panelAutoGuidelines.getButtonForeground(), panelAutoGuidelines.getButtonFont(), 
						
						auxButtonText, buttonActionStr, panelAutoGuidelines.getImageGap(), panelAutoGuidelines.getImgScaleType(), panelAutoGuidelines.getImgSizeX(), panelAutoGuidelines.getImgSizeY(),
						ImgSource.AutoByBarcode, ""); 
						
				panelDef.addButton(auxButton);
			}
			
			relocateAutoButtons(panelDef, panelAutoGuidelines);
			
		}catch (ECp2Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Fills the guidelines' description pattern by replacing every occurrence of each placeholder;
	 * numeric values are formatted with the pattern 0.00. Placeholders are distinct strings, so
	 * _name_ does not touch _nameShort_ and _price_ does not touch _price1_. Example: pattern
	 * "_name_ [_unit_]" with name Milk and unit l gives "Milk [l]".
	 */
	private String prepareButtonText(ICp2PanelAutoGuidelines panelAutoGuidelines, ICp2ButtonDataSourceInfo buttonDataSourceInfo){
		
		String text = panelAutoGuidelines.getButtonDescriptionPattern();
		
		text = text.replace("_name_", buttonDataSourceInfo.getName());
		text = text.replace("_price_", buttonDataSourceInfo.getPrice().toStringFormatted("0.00"));
		
		text = text.replace("_price1_", buttonDataSourceInfo.getPrice1().toStringFormatted("0.00"));
		text = text.replace("_price2_", buttonDataSourceInfo.getPrice2().toStringFormatted("0.00"));
		text = text.replace("_price3_", buttonDataSourceInfo.getPrice3().toStringFormatted("0.00"));
		text = text.replace("_price4_", buttonDataSourceInfo.getPrice4().toStringFormatted("0.00"));
		text = text.replace("_unit_", buttonDataSourceInfo.getUnitName());
		
		text = text.replace("_barcode_", buttonDataSourceInfo.getBarcode());
		text = text.replace("_nameShort_", buttonDataSourceInfo.getNameShort());
		text = text.replace("_amount_", buttonDataSourceInfo.getStockAmount().toStringFormatted("0.00"));
		
		return text;
	}
	
	/**
	 * LeftToRight fills a row and then starts the next; UpToDown fills a column and then the next;
	 * any other direction leaves positions unset. buttonSizeX holds the button height and
	 * buttonSizeY its width. Example, LeftToRight with grid width 10, button width 3, height 2,
	 * distance 1: x takes 0 and 4 (8 fails 8 < 8) and rows step by 3, so five buttons get (0,0),
	 * (4,0), (0,3), (4,3), (0,6).
	 */
	private void relocateAutoButtons(TCp2Panel panelDef, ICp2PanelAutoGuidelines panelAutoGuidelines){
		
		int gridSizeX = panelDef.getGridSizeGr().width;
		int gridSizeY = panelDef.getGridSizeGr().height;
		int buttonDistance = panelAutoGuidelines.getButtonDistanceGr();
		int buttonSizeX = panelAutoGuidelines.getButtonSizeGr().height;
		int buttonSizeY = panelAutoGuidelines.getButtonSizeGr().width;
		int overallButtonsAssignedGuides = 0;
		
		// Rozmieszczenie nie jest ograniczone w kierunku narastania wierszy/kolumn - kończy się po przydzieleniu pozycji wszystkim przyciskom
		
		if (panelAutoGuidelines.getDirection()== Direction.LeftToRight){
			
			for (int y=0; ; y+=(buttonSizeX + buttonDistance)){
				
				// x==0 keeps one button per row even when the button is wider than the grid, so
				// the unbounded outer loop still progresses.
				for (int x=0; x==0 || x<(gridSizeX - buttonSizeY + 1); x+=(buttonSizeY + buttonDistance)){
				
					for (ICp2Button button: panelDef.getButtons()){
						
						if (button.getPosGr() == null){
							
							((TCp2Button) button).setPosGr(new Point(x,y));
							++overallButtonsAssignedGuides;
							break;
						}
					}
					
					// The only exit: it ends once as many positions were assigned as the panel has
					// buttons, so a panel with no buttons returns on the first cell.
					if (overallButtonsAssignedGuides >= panelDef.getButtons().length){
						return;
					}
				}
			}
			
		}else if (panelAutoGuidelines.getDirection() == Direction.UpToDown){
			
			for (int x=0; ; x+=(buttonSizeY + buttonDistance)){
				
				// Same as the row case with axes swapped: columns advance by width plus distance,
				// cells within a column by height plus distance, and y==0 keeps at least one
				// button per column.
				for (int y=0; y==0 || y<(gridSizeY - buttonSizeX + 1); y+=(buttonSizeX + buttonDistance)){
				
					for (ICp2Button button: panelDef.getButtons()){
						
						if (button.getPosGr() == null){
							
							((TCp2Button) button).setPosGr(new Point(x,y));
							++overallButtonsAssignedGuides;
							break;
						}
					}
					
					if (overallButtonsAssignedGuides >= panelDef.getButtons().length){
						return;
					}
				}
			}
		}
	}
	
	// ============================================================================================
	
	void onButtonBackPressed(){
		
		// Wyjdz z podpanela:
		
		if (panelsStack.size() > 1){
			
			// The bottom panel is never popped, which keeps the stack non-empty as its field
			// comment requires.
			panelsStack.pop();
			
			// The panel below is rebuilt from its stored definition; an automatic one fetches its
			// buttons again.
			refreshPanel(panelsStack.peek());
		}
	}
		
	void onButtonRefreshPressed(){
		
		// Exceptions are only printed, so a failed reload leaves the current view unchanged.
		try{
			reloadPanelsDef(); 
		}catch (ECp2Exception e){
			e.printStackTrace();
		}
	}
	
	void onButtonBackToTopPressed(){
		
		// Wyjdz na sam szczyt:
		
		while(panelsStack.size() > 1){
			
			// Popping one level at a time rebuilds each intermediate panel on the way down; from
			// depth 3, refreshPanel runs twice and automatic panels each query the data source
			// again.
			panelsStack.pop();
			refreshPanel(panelsStack.peek());
		}
	}
	
	/**
	 * action carries the item action for item types, a pattern string for SubPanelAuto and a panel
	 * name for SubPanelManual; an ECp2Exception is printed and ends the handling.
	 */
	void onButtonPressed(ButtonTypeDef buttonType, String action){
		
		// Zareaguj na wciśnięcie któregoś z przycisków zdefiniowanych w panelu:
		
		try{
			
			switch(buttonType){
			case Item:
				
				actionListener.onItemButtonPressed(action);
				
				break;
			case ItemAndBack:
				
				// The listener is notified before leaving the sub-panel, while the panel holding
				// the button is still shown.
				actionListener.onItemButtonPressed(action);
				
				onButtonBackPressed();
				
				break;
			case ItemAndBackToTop:
				
				actionListener.onItemButtonPressed(action);
				
				onButtonBackToTopPressed();
				
				break;
			case SubPanelAuto:
				
				// The child is built from the current top panel and the parsed pattern, then
				// pushed before refreshPanel so the depth shown includes it.
				TCp2Pattern nextPanelPattern = TCp2Pattern.createFromPatternString(action);
				
				TCp2Panel nnnewPanel = TCp2Panel.createChildAuto(panelsStack.peek(), nextPanelPattern);
				
				panelsStack.push(nnnewPanel);
				refreshPanel(nnnewPanel);
				
				break;
			case SubPanelManual:
				
				// szukaj panelu o podanej nazwie wśród wczytanych definicji:
				for (ICp2Panel aPanel: panelsDef){
					// Every panel whose name equals action is pushed and shown in turn, so
					// duplicate names stack several copies and the last one stays visible; an
					// unknown name does nothing.
					if (aPanel.getName().equals(action)){
						
						TCp2Panel newPanelCopy = TCp2Panel.createCopy(aPanel);
						panelsStack.push(newPanelCopy);
						refreshPanel(newPanelCopy);
					}
				}
				
				break;
			}
			
		}catch (ECp2Exception e) {
			e.printStackTrace();
		}
	}
	
	void focusRight(){
		
		// Wywolywane z obiektu typu TVCpButton - przenosi focus z aktualnie zafokusowanego przycisku na następny
		// z listy buttons (po ostatnim na pierwszy); nic nie robi, gdy żaden przycisk nie ma focusa
		
		int focusedButtonIndex = getFocusedButtonIndex();
		
		if (focusedButtonIndex == -1) return;
		
		TVCpButton retargetedButton;
		
		if (focusedButtonIndex < (buttons.size() -1)){
			retargetedButton = buttons.get(focusedButtonIndex + 1);
		}else{
			retargetedButton = buttons.get(0);
		}

		retargetedButton.getJButton().requestFocusInWindow();
	
		// Bounds are in tPanel coordinates because the buttons are its children, so
		// scrollRectToVisible brings the new button into the viewport.
		Rectangle bounds = retargetedButton.getJButton().getBounds();
		tPanel.scrollRectToVisible(bounds);
	}
	
	/**
	 * Mirror of focusRight: moves to the previous button in list order, wrapping from first to
	 * last, e.g. with 4 buttons index 0 goes to 3; nothing happens when no button has focus.
	 */
	void focusLeft(){
		
		int focusedButtonIndex = getFocusedButtonIndex();
		
		if (focusedButtonIndex == -1) return;

		TVCpButton retargetedButton;
		
		if (focusedButtonIndex > 0){
			retargetedButton = buttons.get(focusedButtonIndex - 1);
		}else{
			retargetedButton = buttons.get(buttons.size() - 1);
		}

		retargetedButton.getJButton().requestFocusInWindow();
		
		Rectangle bounds = retargetedButton.getJButton().getBounds();
		tPanel.scrollRectToVisible(bounds);
	}
	
	/**
	 * Vertical moves follow list order like horizontal ones: up acts as left and down as right,
	 * regardless of grid position.
	 */
	void focusUp(){
		
		focusLeft();
	}
	
	void focusDown(){
		
		focusRight();
	}
	
	/**
	 * Returns null for ImgSource.None and when loading fails. The cache key depends on the source:
	 * barcode for AutoByBarcode, file name for ManualByFile; any source other than None and
	 * AutoByBarcode loads from the manual file below.
	 */
	ImageIcon getButtonIcon(ImgSource type, String buttonBarcode, String buttonManualImageFile){
		
		ImageIcon icon = null;
		
		if (type == ImgSource.None){
			return null;
		}else if (type == ImgSource.AutoByBarcode){
			 icon = iconContainer.get(buttonBarcode);
		}else if (type == ImgSource.ManualByFile){
			 icon = iconContainer.get(buttonManualImageFile);
		}
		
		if (icon != null){
			return icon;
		}
		
		if (type == ImgSource.AutoByBarcode){
			
			// Ikona pobierana z adresu zbudowanego z konfiguracji i kodu kreskowego:
			if (cfgIconURLPath.length() == 0 || cfgIconURLExt.length() == 0){
				return null;
			}
			
			// The address is plain concatenation: path P, barcode 123 and extension png give
			// P123.png, so any separator must already end the path.
			String iconURLString = cfgIconURLPath + buttonBarcode + "." + cfgIconURLExt;
			try{
				BufferedImage bufferedImage = ImageIO.read(new URL(iconURLString));
				icon = new ImageIcon(bufferedImage); 
				
				iconContainer.put(buttonBarcode, icon);		
			}catch (Exception e){
				icon = null;
			}
		}else{
			// Ikona wczytywana z pliku lub z zasobów:
			try{
				BufferedImage bufImage;
				
				if (buttonManualImageFile.startsWith("/")){
					// Sciezka zaczynajaca sie od "/" jest traktowana jako zasob z classpath:
					URL iconPath = getClass().getResource(buttonManualImageFile);
					icon = new ImageIcon(iconPath);
				}else{
					// Other names are read as filesystem paths, relative ones against the process
					// working directory.
					bufImage = ImageIO.read(new File(buttonManualImageFile));
					icon = new ImageIcon(bufImage);
				}
				
				// Stored under the file name, the same key used in the lookup above.
				iconContainer.put(buttonManualImageFile, icon);
				
			}catch (Exception e){
				icon = null;
			}
		}
		
		return icon;
	}
	
	// ============================================================================================
	
	private int getFocusedButtonIndex(){
		
		// Stays -1 when no listed button has focus, which focusLeft and focusRight treat as
		// nothing to do.
		int focusedButtonIndex = -1;
		
		for (int c=0; c<buttons.size(); c++){
			TVCpButton tVButton = buttons.get(c);
			
			JButton jButton = tVButton.getJButton();
			if (jButton.hasFocus()){
				focusedButtonIndex = c;
				break;
			}
		}
		
		return focusedButtonIndex;
	}
	
	/**
	 * Always the same TMainPanel, created once in the constructor; its content changes in place.
	 */
	@Override
	public JPanel getJPanel() {
		
		return mainPanel;
	}
	
	// ============================================================================================
	
	private class TMainPanel extends JPanel implements IFocusLoopController.IFocusable{

		private static final long serialVersionUID = 1L;
		
		private TMainPanel(LayoutManager layout){
			super(layout);
		}
		
		/**
		 * The main panel always offers itself to the focus loop; takeFocus then forwards focus to
		 * a panel button.
		 */
		@Override
		public boolean canTakeFocus() { 
			return true;
		}

		@Override
		public void setFocusListener(FocusListener focusListener) {
			
			// null usuwa wszystkie zarejestrowane listenery, w przeciwnym razie listener jest dodawany:
			
			if (focusListener == null){
				
				FocusListener[] listeners = super.getFocusListeners();
				for (FocusListener listener: listeners){
					super.removeFocusListener(listener);
				}
			}else{
				
				super.addFocusListener(focusListener);
			}
		}
	
		/**
		 * Runs later on the event queue, so the request is made on the event dispatch thread after
		 * events already queued. Focus goes to the button at lastFocusedBtnIndex, or to the first
		 * when it is -1; an index past the end or an empty panel requests nothing.
		 */
		@Override
		public void takeFocus() {
			
			EventQueue.invokeLater(new Runnable(){
				
				@Override
				public void run() {
					
					Component component = null;
					
					if (lastFocusedBtnIndex == -1){
						
						if (buttons.size() > 0){
							component = buttons.get(0).getJButton();
						}
					}else{
						
						if (buttons.size() > lastFocusedBtnIndex){
							component = buttons.get(lastFocusedBtnIndex).getJButton();
						}
					}
					
					if (component != null){
						component.requestFocusInWindow();
					}
				}});
		}
	}
	
	/**
	 * Attached to tPanel: a single left click on the panel itself goes back one level, and the
	 * platform popup gesture opens the configuration menu.
	 */
	private class TPanelMouseListener extends MouseAdapter{
		
		TPopupMenu popup;
		
		TPanelMouseListener(){
			popup = new TPopupMenu();
		}
		
		@Override
	    public void mouseClicked(MouseEvent e) {
	        if (e.getButton() == MouseEvent.BUTTON1){
	        	// Only a click count of 1 acts, so the second click of a double click does not go
	        	// back again.
	        	if (e.getClickCount() == 1){	
	        		onButtonBackPressed();
	        	}
	        }
	    }
		
		@Override
		public void mousePressed(MouseEvent e) {
			// The popup trigger is checked on both press and release because platforms differ in
			// which of the two reports isPopupTrigger.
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
	
private class TPopupMenu extends JPopupMenu{
		
		private static final long serialVersionUID = 1L;
		
		private TPopupMenu(){
			
			JMenuItem runConfigurationItem = new JMenuItem("Konfiguruj panele...");
			runConfigurationItem.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					
					try{
						// Runs only when OpenConfigFromPanel is allowed; after
						// showCardPanelsConfigDialog returns, the definitions are reloaded, which
						// resets the stack to the default panels.
						if (permissionProvider.isOperationAllowed(ICp2PermissionProvider.ICp2Operations.OpenConfigFromPanel)){
							
							TFactoryCardPanels2.showCardPanelsConfigDialog(configProvider, cfgWorkingDir);
							reloadPanelsDef(); 
						}
					}catch (ECp2Exception e1){
						e1.printStackTrace();
					}
				}});
			add(runConfigurationItem);
		}
	}
	
/**
 * Holds the button components and paints behind them a background, an optional image and an
 * optional dashed grid, whose geometry comes from the current panel definition through setDefs.
 */
private class TPanel extends JPanel{
		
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
		
		private TPanel(Color colorBackground, Color colorForeground, boolean drawGrid, int space){
			
			this.colorBackground = colorBackground;
			this.colorForeground = colorForeground;
			this.drawGrid = drawGrid;
			this.space = space;
			
			// Defaults until setDefs runs: 64 px squares on a 10 by 10 grid, no image.
			this.squareSizePx = 64;
			this.gridSizeXGr = 10;
			this.gridSizeYGr = 10;
			this.imageFile = "";
			this.imageAutoSize = false;
			
			// Each TPanel gets its own listener, which holds its own popup menu.
			TPanelMouseListener mouseListener = new TPanelMouseListener();
			addMouseListener(mouseListener);
		}
		
		/**
		 * Values are copied out, so later changes to panelDef take effect only on the next setDefs
		 * call.
		 */
		private void setDefs(ICp2Panel panelDef){
			
			squareSizePx = panelDef.getSquareSizePx();
			gridSizeXGr = panelDef.getGridSizeGr().width;
			gridSizeYGr = panelDef.getGridSizeGr().height;
			imageFile = panelDef.getImageFile();	
			imageAutoSize = panelDef.getImageAutoSize();
		}
		
		/**
		 * Own layers are painted first and super.paint last, so the child buttons are drawn on
		 * top.
		 */
		@Override
		public void paint(Graphics g) {
			
			Graphics2D g2 = (Graphics2D)g;
			
			Color oldColor = g.getColor();
			Stroke oldStroke = g2.getStroke();
	        
			// A non-opaque panel keeps super.paint from filling the background over the colour and
			// image painted here.
			setOpaque(false);
			
			if (colorBackground != null){
				
				Rectangle vRect = getVisibleRect();
				
				g.setColor(colorBackground);
				// The fill has the visible area's size but starts at the panel origin.
				g.fillRect(0, 0, vRect.width, vRect.height);
			}
			
			try {
				ImageIcon imageIcon = null;
				// The image is read again on every paint; an empty name skips it, and any load
				// error is printed while painting continues.
				if (imageFile.length() > 0){
					
					if (imageFile.startsWith("/")){
						// Sciezka zaczynajaca sie od "/" jest traktowana jako zasob z classpath:
						URL iconPath = getClass().getResource(imageFile);
						imageIcon = new ImageIcon(iconPath);
					}else{
						BufferedImage bufImage = ImageIO.read(new File(imageFile));
						imageIcon = new ImageIcon(bufImage);
					}
					
			        Rectangle vRect = getVisibleRect();
			        
			        // The image is anchored at the visible rectangle's corner, so it stays in
			        // place in the viewport while the panel scrolls; auto size stretches it over
			        // the visible area.
			        if (imageAutoSize){
			        	g.drawImage(imageIcon.getImage(), vRect.x, vRect.y, vRect.width, vRect.height, null);
			        }else{
			        	g.drawImage(imageIcon.getImage(), vRect.x, vRect.y, null);
			        }
		        }
			}catch (Exception e){
				e.printStackTrace();
			}
			
			if (drawGrid){
				
				g2.setColor(colorForeground);
				
				float dash[] = {5.0f, 10.0f};
				g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dash, 0.0f));
				
				// Lines sit at multiples of squareSizePx plus space, grid size plus one in each
				// direction; with 64 px, space 0 and a 10 by 10 grid, horizontal lines run at y =
				// 0, 64, ..., 640, each from x = 0 to 640.
				int aux = space;
				
				for (int cy=0; cy<=gridSizeYGr; cy++){
					g2.drawLine(space, cy * (squareSizePx+aux) + space, (gridSizeXGr * (squareSizePx+aux) + space), cy * (squareSizePx+aux) + space);
				}
				for (int cx=0; cx<=gridSizeXGr; cx++){
					g2.drawLine(cx * (squareSizePx+aux) + space, space, cx * (squareSizePx+aux) + space, (gridSizeYGr * (squareSizePx+aux) + space));	
				}
			}
			
			// Colour and stroke are restored so the rest of the painting through g starts from its
			// original state.
			g.setColor(oldColor);
			g2.setStroke(oldStroke);
			
			super.paint(g);
		}
	}
}
