/*
 * Builds and runs a tabbed dialog that edits the settings of the store chain status program. The
 * first tab holds the ScServer connection and timing parameters. When a UI toolkit is supplied,
 * more tabs are added for visual options and for the look of the POS and shop tiles. Each tab is
 * an IConfigurationParam: getPanel builds its widgets, fillValues loads stored values into them,
 * validate checks them and saveValues writes them back. The save button validates the first tab,
 * saves every tab in turn and sets reload flags, then closes the dialog. Callers read those flags
 * through the isReload getters.
 */
package pl.com.galnolix.retail.storechainstatus.configuration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IButtonDefinition;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TBaseDialog;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.appbasegui.TVEColumnsEditor;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.shopinfo.TShopInfoFactory;
import pl.com.galnolix.retail.storechainstatus.TStoreChainStatusApplicationConfig;
import pl.com.galnolix.retail.storechainstatus.dashboard.config.TConfigScStatusFactoryParam;
import pl.com.galnolix.retail.storechainstatus.dashboard.config.TConfigScStatusPanel;
import pl.com.galnolix.retail.storechainstatus.tiles.ITilesElement;
import pl.com.galnolix.retail.storechainstatus.tiles.StatusButton;
import pl.com.galnolix.retail.storechainstatus.tiles.StatusButtonColor;
import pl.com.galnolix.retail.storechainstatus.tiles.TConfigScStatusTiles;
import pl.com.galnolix.retail.storechainstatus.tiles.TConfigScStatusTiles.TILE_ELEMENT;
import pl.com.galnolix.retail.storechainstatus.ui.TStoreChainStatusBtnFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Works in two modes chosen by whether locUiToolkit is null. With no toolkit, the UI is built at
 * construction with plain Swing buttons and JOptionPane messages, and it closes through close().
 * With a toolkit, the UI is built only when create(IVisualEditorContainer) runs, uses iconed
 * virtual-key buttons and toolkit messages, and closes through cancel(false).
 */
public class TVEConfigurationStatus extends TBaseDialog implements IVisualEditor {
	
	/**
	 * Section names in the configuration store, passed as the first argument of every read, write
	 * and remove below.
	 */
	private final String SECTION_APPLICATION = "Application";
	private final String SECTION_SCSTATUSPANEL = "ScsStatusPanel";
	private final String SECTION_SERVERS = "Servers";
	private final String SECTION_UI = "Ui";

	private static final long serialVersionUID = 1L;
	
	
	
	/**
	 * Set by create(IVisualEditorContainer). cancel closes it and then nulls it, so a second
	 * cancel does not close the container again.
	 */
	private IVisualEditorContainer locCont = null;
	private JTabbedPane zakladki = null;
	
	
	/**
	 * Keyboard context that receives the virtual keys bound to the toolkit-mode Save and Close
	 * buttons. setKeyboardContext installs it on the toolkit keyboard.
	 */
	private TBaseKbdContext locKbdContext = new TKbdContext();
	private IUiToolkit locUiToolkit = null;
	private IVirtualIcon locCancelIcon = null;
	private IVirtualIcon locConfigurationlIcon = null;
	private IVirtualIcon locYeslIcon = null;
	private IVirtualKey locCancelKey  = null;
	private IVirtualKey locYesKey  = null;
	private boolean locIsKeyInfoOnButton = false;
	/**
	 * Static, so it is shared by all instances. Each constructor stores a fresh JFrame here as the
	 * dialog owner, and close() disposes whichever frame was stored last.
	 */
	private static JFrame locDlg = null;
	/**
	 * Used both as the initial dialog size and as the preferred size of the content container.
	 */
	private Dimension windowSize = new Dimension(700, 580);
	
	/**
	 * Tab models filled in by create. The visual and tile tabs stay null in no-toolkit mode, and
	 * the save listener checks each one for null before using it.
	 */
	private IConfigurationParam tabCommunication = null;
	private TConfigruationVisualParam tabVisual = null;
	private TConfigurationTileParam tabConfigurationPos = null;
	private TConfigurationTileParam tabConfigurationShop = null;	

	/**
	 * Reload flags are set only by the save listener and are never reset to false in this class.
	 * The caller reads them after the dialog closes to decide what to rebuild.
	 */
	private boolean isReloadParams = false;
	private boolean isReloadMainPanel = false;
	private boolean isReloadBtnPos = false;
	private boolean isReloadBtnShop = false;
	private boolean isReloadBtnShortcut = false;
	private boolean locIsExistGroupShops = false; 
	

	/**
	 * Reassigned by each tile tab while it builds its panel. The POS tab is built before the shop
	 * tab, so after create this holds the shop tab's preview panel.
	 */
	public JPanel	 panBtn;
	

	public boolean isReloadParams() {
		return isReloadParams;
	}	

	public boolean isReloadBtnPos() {
		return isReloadBtnPos;
	}
	public boolean isReloadBtnShop() {
		return isReloadBtnShop;
	}
	public boolean isReloadMainPanel() {
		return isReloadMainPanel;
	}
	public boolean isReloadBtnShortcut(){
  	return isReloadBtnShortcut;
	}

	
	
	/**
	 * No-toolkit mode: builds the whole UI at once into the dialog's own content pane. Because
	 * locUiToolkit is null here, only the server parameters tab is added.
	 */
	public TVEConfigurationStatus(){
		super(locDlg = new JFrame());
		create(getContentPane());
		this.setSize(windowSize);
	}
	
	/**
	 * Toolkit mode: only stores its arguments, and the UI is built later by
	 * create(IVisualEditorContainer). locYesKey and locCancelKey are dereferenced when the buttons
	 * are built, so they must be non-null.
	 */
	public TVEConfigurationStatus(final IUiToolkit locUiToolkit, final IVirtualIcon locYeslIcon, final IVirtualIcon locCancelIcon,  final IVirtualIcon locConfigurationlIcon,  final IVirtualKey locCancelKey,  final IVirtualKey locYesKey, final boolean locIsKeyInfoOnButton,  final boolean locIsExistGroupShops){
		super(locDlg = new JFrame());
		this.locUiToolkit =  locUiToolkit;
		this.locYeslIcon = locYeslIcon;
		this.locYesKey = locYesKey;
		this.locCancelIcon = locCancelIcon;
		this.locConfigurationlIcon = locConfigurationlIcon;
		this.locCancelKey = locCancelKey;
		this.locIsKeyInfoOnButton = locIsKeyInfoOnButton;
		this.locIsExistGroupShops = locIsExistGroupShops;
	}

	
	/**
	 * These layout hints all return null or false. The size comes from the preferred size that
	 * create sets.
	 */
	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		return null;
	}

	@Override
	public Point getHintLocation() {
		return null;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return false;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		return null;
	}

	/**
	 * Needed for the virtual keys bound in getButtonsPanel to reach their buttons. It dereferences
	 * locUiToolkit, so it applies only in toolkit mode.
	 */
	@Override
	public void setKeyboardContext() {
		locUiToolkit.getKeyboard().setContext(locKbdContext);
	}

	@Override
	public void clearKeyboardContext() {
		locUiToolkit.getKeyboard().clearContext();
		
	}

	@Override
	public void onVisibilitySet(boolean visible) {
		
	}

	/**
	 * Entry point in toolkit mode. It records the container and titles it, then builds the same
	 * tab layout into the container's content pane.
	 */
	@Override
	public void create(IVisualEditorContainer locCont) throws EVisualEditingException {
		this.locCont = locCont;
		this.locCont.getContentPane().setLayout(new BorderLayout());
		this.locCont.setTitle("Parametry programu");
		create(this.locCont.getContentPane());
		
	}
	
	/**
	 * The server tab must have getPanel called before fillValues, because fillValues writes into
	 * text fields, combos and the spinner that getPanel creates. The tile tabs call locUiToolkit
	 * directly while building, so they can only be created inside the toolkit branch.
	 */
	private void create(Container container) {
	
		container.setLayout(new BorderLayout());
		zakladki = new JTabbedPane();
			
		tabCommunication = new TConfigurationScServerParam();
				
		JComponent panel =  tabCommunication.getPanel();
		JScrollPane scrollPane = new JScrollPane(panel);
		
		scrollPane.setAutoscrolls(true);
		zakladki.addTab("Parametry pracy", scrollPane);
		
		
		// If this ran before getPanel, the timing fields would still be null and skipped, and the
		// final spinner update in fillValues would throw a NullPointerException.
		tabCommunication.fillValues();
			
		
		if (locUiToolkit!= null) {
			
			tabVisual = new TConfigruationVisualParam();
			zakladki.addTab("Parametry wizualne", tabVisual.getPanel());	
			// The tile tabs get no fillValues call. Their fillValues does nothing, because their
			// panels read the tile configuration directly while being built.
			tabVisual.fillValues();
			
			tabConfigurationPos = new TConfigurationTileParam(StatusButton.BTN_STATUS_TYPE.POS);
			zakladki.addTab("Konfiguracja kafelka drukarki", tabConfigurationPos.getPanel());	
			
			
			tabConfigurationShop = new TConfigurationTileParam(StatusButton.BTN_STATUS_TYPE.SHOP);
			zakladki.addTab("Konfiguracja kafelka sklepu", tabConfigurationShop.getPanel());
					
			
		}
		
		
		// The tab pane fills the centre, and the Save and Close row sits at the bottom.
		JPanel panelBtn = new JPanel(new BorderLayout());		
		panelBtn.add(zakladki, BorderLayout.CENTER);
		panelBtn.add(getButtonsPanel(),  BorderLayout.SOUTH);
		container.add(panelBtn);
    container.setPreferredSize(windowSize);
		
	}
	
	/**
	 * Makes the same two actions, save and close, in either form. Toolkit-mode buttons are also
	 * bound to virtual keys in locKbdContext, and they show each key's text on the button only
	 * when locIsKeyInfoOnButton is true.
	 */
	private  JPanel getButtonsPanel() {
		JPanel pan = new JPanel(new FlowLayout());
		JButton btn;
		TIconedKeyButton btnI;
		if (locUiToolkit== null) {
			btn = new JButton("Zapisz");
			btn.addActionListener(getSaveActionListener());
			
			pan.add(btn);
			btn = new JButton("Zamknij");
			btn.addActionListener(getCloseActionListener());
			pan.add(btn);
		} else {
			btnI = locUiToolkit.createIconedKeyButton(locYeslIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			btnI.setVirtualKey(
					locYesKey.getKeyDefinitions(), locKbdContext, 
					(locIsKeyInfoOnButton) ? locYesKey.getKeyText() : "");
			btnI.setText("Zapisz");
			btnI.addActionListener(getSaveActionListener());
			pan.add(btnI);
			btnI = locUiToolkit.createIconedKeyButton(locCancelIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			btnI.setVirtualKey(
					locCancelKey.getKeyDefinitions(), locKbdContext, 
					(locIsKeyInfoOnButton) ? locCancelKey.getKeyText() : "");
			btnI.setText("Zamknij");
			btnI.addActionListener(getCloseActionListener());
			pan.add(btnI);
			
		}
		return pan;
	}
	
	/**
	 * Routes through closeWindow, so the dialog is shut by the method that fits the current mode.
	 */
	private ActionListener getCloseActionListener() {
		return new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				closeWindow();		
			
			}
		};
	}
	
	/**
	 * Order of the save: validate the server tab, and on failure show the error and keep the
	 * dialog open. Otherwise save each tab inside its own try, so an exception in one tab is
	 * printed and the later tabs are still saved. The dialog then closes whatever the outcome.
	 */
	private ActionListener getSaveActionListener() {
		return new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				try {
					// Only the server tab has real checks, since the validate methods of the
					// visual and tile tabs are empty.
					if(tabCommunication != null) tabCommunication.validate();
				} catch(IConfigurationParam.TStatusParamValidateException ex) {
					showErrorMessage("B\u0142ad", ex.getMessage());
					return;
				}
				
				if(tabCommunication != null) {
					try {
						tabCommunication.saveValues();
						// isRequiredRestart is true when saveValues wrote or removed at least one
						// tracked setting.
						if(tabCommunication.isRequiredRestart()) {
							showInfoMessage("Zmiany zostan\u0105 wprowadzone po ponownym uruchomieniu programu",
									"Zmiany zostan\u0105 wprowadzone po ponownym uruchomieniu programu.");
							isReloadParams = true;
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
				
				if(tabVisual != null) {
					try {
						tabVisual.saveValues();
						// Set whenever the visual tab saves without throwing, even if neither of
						// its options changed.
						isReloadParams = true;
						// This is a plain assignment, not an OR. It runs before the tile tabs, so
						// they can only raise isReloadMainPanel to true and never lower it.
						isReloadMainPanel = tabVisual.isReloadMainPanel();
						isReloadBtnShortcut = tabVisual.isReloadBtnPanel();
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
				
				if(tabConfigurationPos != null) {
					try {
						tabConfigurationPos.saveValues();
						// A changed tile marks both that tile kind and the main panel for reload.
						if(tabConfigurationPos.isReloadTile()) {
							isReloadBtnPos = true;
							isReloadMainPanel = true;
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
				
				if(tabConfigurationShop != null) {
					try {
						tabConfigurationShop.saveValues();
						if(tabConfigurationShop.isReloadTile()) {
							isReloadBtnShop = true;
							isReloadMainPanel = true;
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
				
				// Runs even when one or more tabs printed an exception while saving.
				closeWindow();
			}
		};
	}
	
	/**
	 * The accepted argument is not used. The container is closed at most once, and then the
	 * keyboard context is cleared.
	 */
	@Override
	public void cancel(boolean accepted) throws EVisualEditingException {
		if(locCont != null) locCont.close();
		locCont = null;
		clearKeyboardContext();
	}
	
	/**
	 * Closing in no-toolkit mode: hides the dialog, then disposes the owner frame held in the
	 * static locDlg and the dialog itself.
	 */
	public void close() {
		setVisible(false);
		locDlg.dispose();
		dispose();
	}
	
	@Override
	protected void windowClosing() throws EVisualEditingException {
		
	}
	
	/**
	 * Shows the message through the toolkit when there is one, otherwise through a JOptionPane
	 * error dialog parented to this dialog.
	 */
	private void showErrorMessage(String title, String message) {
		if(locUiToolkit != null) {
			locUiToolkit.showErrorMessage(title, message);
		} else {
			JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Same choice as showErrorMessage, but for an information message.
	 */
	private void showInfoMessage(String title, String message) {
		if(locUiToolkit != null) {
			locUiToolkit.showInfoMessage(title, message);
		} else {
			JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	/**
	 * With no toolkit the dialog disposes itself. With a toolkit it goes through cancel, and an
	 * EVisualEditingException is only printed.
	 */
	private void closeWindow() {
		if(locUiToolkit == null) {
			close();
		} else {
			try {
				cancel(false);
			} catch(EVisualEditingException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Server parameters tab. It edits the main ScServer address, port, compression and JSON flags,
	 * up to ten additional servers, three timing thresholds in minutes, and three yes/no or choice
	 * options. serverCount counts the main server plus the additional ones shown, so it ranges
	 * from 1 to 11.
	 */
	private class TConfigurationScServerParam implements IConfigurationParam {
		
		/**
		 * Additional servers use array slots 0 to 9, which map to configuration keys with suffixes
		 * 1 to 10 (slot i uses suffix i+1).
		 */
		public static final int   MAX_ADDITIONAL_SERVER = 10;
		public TStatusServerParam serverParam = new TStatusServerParam();
		// dodatkowe panele
		public TStatusServerParam additionalServerParam[] =  new TStatusServerParam[MAX_ADDITIONAL_SERVER];
		
		// wybór ilosci serwerów ScServer 
		private JSpinner spAdditionalServerCount = null;
		/**
		 * Starts at 1 for the main server alone. fillValues adds one for each stored additional
		 * server that has a non-empty address.
		 */
		private Integer serverCount = 1;
		private JPanel  mainPanel = null;

		private JTextField tfTimeAllowedMinutes = null;
		private JTextField tfTimeNotConnected = null;
		private JTextField tfTimeLostConnectection = null;
		
		/**
		 * A combo index maps to a boolean through cbNY: index 0 is false and index 1 is true.
		 */
		private String[] cbNieTak = new String[] { "Nie", "Tak" };
		private boolean[] cbNY = new boolean[] { false, true };

		private JComboBox cbJPCMReplShops = null;
		private JComboBox cbSkipCentralStock = null;
		
		/**
		 * Labels for the default-view combo, made by createDefaultViewType in the same order as
		 * cbDefaultViewType. When the group-shops view is off there are only two labels, so the
		 * SHOP_GROUPS entry cannot be chosen.
		 */
		private String[] cbDefaultViewTypeValue = null;
		private TConfigScStatusPanel.VIEW_TYPE[] cbDefaultViewType = new TConfigScStatusPanel.VIEW_TYPE[] { TConfigScStatusPanel.VIEW_TYPE.POS_ALL, TConfigScStatusPanel.VIEW_TYPE.SHOP_ALL, TConfigScStatusPanel.VIEW_TYPE.SHOP_GROUPS };
		private JComboBox cbDefaultView = null;
		
		/**
		 * Values loaded by fillValues and kept so that saveValues can write only what changed and
		 * decide whether a restart is needed.
		 */
		private TConfigScStatusPanel.VIEW_TYPE  defaultView;
		private boolean isSkipCentralStock = true;
		private boolean isShowJPCMReplShop = false;
				
		private String statusHostIp = null;
		private String statusHostPort = null;
		
		private Integer timeAllowedMinutes = null;
		private Integer timeLostConnected = null;
		private Integer timeNotConnected = null;
		
		/**
		 * Reset at the start of each saveValues and set to true at the end if any tracked setting
		 * changed.
		 */
		private boolean isRequiredRestart = false;
		
		private JPanel parametersWorkPanel = null;
		private JPanel additionalScServerPanel = null;
		
		
		/**
		 * All ten slots are filled up front so panels can be built for any count, and text typed
		 * into a slot survives when the spinner lowers and then raises the count again.
		 */
		TConfigurationScServerParam(){
			for(int i = 0; i < MAX_ADDITIONAL_SERVER; i++) additionalServerParam[i] = new TStatusServerParam();
			
		}


		/**
		 * Checks that the main address is non-empty, that the main port and each timing field
		 * parse as an Integer, and that no two shown additional servers share the same address and
		 * port. Only additional servers go into the duplicate set; the main server is not compared
		 * against them.
		 */
		@Override
		public void validate() throws TStatusParamValidateException {
			
			if(serverParam.tfScserverAdress.getText().length() == 0) throw new TStatusParamValidateException("B\u0142\u0105d zapisu parametru: \"Adres programu ScServer \". Nieprawid\u0142owy adres.");
			
			try{ 
				// Integer.valueOf accepts an optional leading sign, so text such as -1 passes,
				// while empty text or letters throw and are reported.
				Integer.valueOf(serverParam.tfScserverPort.getText());
			} catch(NumberFormatException ex) {
				throw new TStatusParamValidateException("B\u0142\u0105d zapisu parametru: \"Numer portu [min]\". Parametr mo\u017ce zawiera\u0107 wy\u0142\u0105cznie cyfry.");
			}
			
			// The timing fields are null only until createParametryCzasowe has run inside
			// getPanel.
			if(tfTimeAllowedMinutes != null) {
				// czas liczony w minutach,
				try{ 
					Integer.valueOf(tfTimeAllowedMinutes.getText());
				} catch(NumberFormatException ex) {
					throw new TStatusParamValidateException("B\u0142\u0105d zapisu parametru: \"Dozwolona r\u00f3\u017cnica czasu mi\u0119dzy serwerem a klientem [min]\". Parametr mo\u017ce zawiera\u0107 wy\u0142\u0105cznie cyfry.");
				}
			}
			
			if(tfTimeNotConnected != null){
				try{ 
					Integer.valueOf(tfTimeNotConnected.getText());
				} catch(NumberFormatException ex) {
					throw new TStatusParamValidateException("B\u0142\u0105d zapisu parametru: \"Czas od ostatniego po\u0142\u0105czenie interpretowany jako utrata po\u0142\u0105czenia [min]\". Parametr mo\u017ce zawiera\u0107 wy\u0142\u0105cznie cyfry.");
				}
			}
				
			if(tfTimeLostConnectection != null){
				try{ 
					Integer.valueOf(tfTimeLostConnectection.getText());
				} catch(NumberFormatException ex) {
					throw new TStatusParamValidateException("B\u0142\u0105d zapisu parametru: \"Czas od ostatniego po\u0142\u0105czenie klienta interpretowany jako w og\u00f3le niepo\u0142\u0105czony [min]\". Parametr mo\u017ce zawiera\u0107 wy\u0142\u0105cznie cyfry.");
				}
			}
			
			
			// The duplicate key is the address text followed directly by the port text. For
			// example, host a with port 5000 gives the key a5000.
			HashSet<String> addressSet = new HashSet<String>();
			String checkAdress;
			// serverCount obejmuje glowny serwer, dodatkowych jest o jeden mniej
			for(int count = 0; count < serverCount - 1; count++){
				
				checkAdress = additionalServerParam[count].tfScserverAdress.getText();
				checkAdress += additionalServerParam[count].tfScserverPort.getText();
				if (addressSet.contains(checkAdress)) {					
						throw new IConfigurationParam.TStatusParamValidateException("Istniej\u0105 dwa takie same adresy dodatkowych serwer\u00f3w");		
				}
				addressSet.add(checkAdress);	
			}
			
		}

		/**
		 * The main address and port, the timing values and the three option combos are written
		 * only when they differ from what fillValues loaded. The compression and JSON flags of the
		 * main server are always written as Y or N, and they do not count as a change.
		 */
		@Override
		public void saveValues() throws Exception {
			
			isRequiredRestart = false;
			
			String sValuseString = null;
			Integer intValase = 0;
			boolean booleanValase;
			boolean isChange = false;
			
			
			sValuseString = serverParam.tfScserverAdress.getText();
			IConfigParamController conf = TStoreChainStatusApplicationConfig.getConfig();
			// Relies on fillValues having set statusHostIp. Because the comparison ignores case,
			// an edit that changes only letter case is not written.
			if(!statusHostIp.equalsIgnoreCase(sValuseString)) {
				conf.writeParamAsString(SECTION_SCSTATUSPANEL, "StatusHostIp", sValuseString);	
				isChange = true;
			}
			
			// validate has already confirmed this text parses. An empty stored port always leads
			// to a write; otherwise the values are compared as numbers, so a stored 8080 and a
			// typed 08080 count as equal.
			intValase = Integer.valueOf(serverParam.tfScserverPort.getText());
			if(statusHostPort.length() == 0 || Integer.valueOf(statusHostPort).intValue() != intValase.intValue()) {
				conf.writeParamAsInt(SECTION_SCSTATUSPANEL, "StatusHostPort", intValase);
				isChange = true;
			} 
			// Index 1 is the second combo entry, which TStatusServerParam adds as the yes entry.
			booleanValase = serverParam.cbScServerCompressed.getSelectedIndex() == 1; 
			conf.writeParamAsString(SECTION_SCSTATUSPANEL, "StatusTransmissionCompressed", (booleanValase?"Y":"N"));	
			
			booleanValase = serverParam.cbScServerUseJsonFormat.getSelectedIndex() == 1; 
			conf.writeParamAsString(SECTION_SCSTATUSPANEL, "StatusUseJsonFormat", (booleanValase?"Y":"N"));	
			
			
			// parametry czasowe
			if(tfTimeAllowedMinutes != null){
				intValase = Integer.valueOf(tfTimeAllowedMinutes.getText());
				if(timeAllowedMinutes.intValue() != intValase.intValue()){
					conf.writeParamAsInt(SECTION_SCSTATUSPANEL, "ClientServerTimeDiffAllowedMinutes", intValase);
       		isChange = true;
				}
			}
			
			if(tfTimeNotConnected != null){
				intValase = Integer.valueOf(tfTimeNotConnected.getText());
				if(timeNotConnected.intValue() != intValase.intValue()){
					conf.writeParamAsInt(SECTION_SCSTATUSPANEL, "StatusThresholdDisconnectedMin", intValase);
       		isChange = true;
				}
			}
			if(tfTimeLostConnectection != null){
				intValase = Integer.valueOf(tfTimeLostConnectection.getText());
				if(timeLostConnected.intValue() != intValase.intValue()){
					conf.writeParamAsInt(SECTION_SCSTATUSPANEL, "StatusThresholdLostConnectionMin", intValase);
       		isChange = true;
				}
			}
			
			if(cbJPCMReplShops != null) {
				// The selected index goes through cbNY to become the boolean that is stored.
				booleanValase = cbNY[cbJPCMReplShops.getSelectedIndex()];
				if(booleanValase != isShowJPCMReplShop) {
					conf.writeParamAsBoolean(SECTION_APPLICATION, "ShowJPCMReplShops", booleanValase);
					isChange = true;
				}
			}
			

			if(cbSkipCentralStock != null) {
				booleanValase = cbNY[cbSkipCentralStock.getSelectedIndex()];
				if(booleanValase != isSkipCentralStock) {
					conf.writeParamAsBoolean(SECTION_APPLICATION, "SkipCentralStock", booleanValase);
					isChange = true;
				}
			}
			
			// The selected combo index picks the matching VIEW_TYPE, and the enum's toString is
			// what gets stored.
			if(cbDefaultView != null) {
				TConfigScStatusPanel.VIEW_TYPE comparator = cbDefaultViewType[cbDefaultView.getSelectedIndex()];
				
				if(defaultView != comparator) {
					conf.writeParamAsString(SECTION_SCSTATUSPANEL, "DefaultView", comparator.toString());
					isChange = true;
				}
			}
						
			// For each suffix from 1 to 10: if the slot is shown (suffix below serverCount), its
			// four values are written; otherwise any stored entry for that suffix is removed. For
			// serverCount 3, suffixes 1 and 2 are written from slots 0 and 1, and suffixes 3 to 10
			// are cleared if present.
			for(int count = 1; count <= MAX_ADDITIONAL_SERVER; count++){
				try{
					// Writing any shown additional server counts as a change, so a restart notice
					// follows whenever at least one additional server is shown, even if it was not
					// edited.
					if(count < serverCount){						
						// dodatkowe parametry ScServera
						conf.writeParamAsString(SECTION_SERVERS, "ServerIp" + count , additionalServerParam[count - 1].tfScserverAdress.getText());
						conf.writeParamAsString(SECTION_SERVERS, "ServerPort" + count ,additionalServerParam[count - 1].tfScserverPort.getText());
						booleanValase = additionalServerParam[count -1 ].cbScServerCompressed.getSelectedIndex() == 1; 
						conf.writeParamAsString(SECTION_SERVERS, "ServerTransmissionCompressed" + count, (booleanValase?"Y":"N"));
						booleanValase = additionalServerParam[count -1 ].cbScServerUseJsonFormat.getSelectedIndex() == 1; 
						conf.writeParamAsString(SECTION_SERVERS, "ServerUseJsonFormat" + count, (booleanValase?"Y":"N"));
						isChange = true;
					} else {
						// Only an entry with a non-empty stored address is removed and counted as
						// a change. A failure for one suffix is printed, and the loop moves on to
						// the next suffix.
						sValuseString = conf.readParamAsString(SECTION_SERVERS,  "ServerIp" + Integer.toString(count));
						
						if(sValuseString.length() > 0) {
							conf.removeParam(SECTION_SERVERS, "ServerIp" + count);
							conf.removeParam(SECTION_SERVERS, "ServerPort" + count);
							conf.removeParam(SECTION_SERVERS, "ServerTransmissionCompressed" + count);
							conf.removeParam(SECTION_SERVERS, "ServerUseJsonFormat" + count);
							isChange = true;
						}
					}
				} catch(Exception ce){ce.printStackTrace();}
				
				
			}
			
			
			if(isChange)isRequiredRestart = true;
		
		}
		
		/**
		 * The order must match cbDefaultViewType, because the combo index is used to look up the
		 * view in that array.
		 */
		private String[] createDefaultViewType() {
			if(locIsExistGroupShops) {
				return new String[] { "Kasy", "Sklepy" , "Grupy sklep\u00f3w"};
			} else {
				return new String[] { "Kasy", "Sklepy"};
			}
		}
		
		

		/**
		 * Loads the stored settings into the widgets and keeps the snapshot fields. A compression
		 * or JSON combo is moved to index 1 only when the stored value is exactly Y; otherwise it
		 * stays at index 0.
		 */
		@Override
		public void fillValues() {
			
			IConfigParamController conf = TStoreChainStatusApplicationConfig.getConfig();
			statusHostIp = conf.readParamAsStringWithDefault(SECTION_SCSTATUSPANEL, "StatusHostIp", "");			
			serverParam.tfScserverAdress.setText(statusHostIp);
			statusHostPort = conf.readParamAsStringWithDefault(SECTION_SCSTATUSPANEL, "StatusHostPort", "");					
			serverParam.tfScserverPort.setText(statusHostPort);
			
			if(conf.readParamAsStringWithDefault(SECTION_SCSTATUSPANEL, "StatusTransmissionCompressed", "").equals("Y")) serverParam.cbScServerCompressed.setSelectedIndex(1);
			if(conf.readParamAsStringWithDefault(SECTION_SCSTATUSPANEL, "StatusUseJsonFormat", "").equals("Y")) serverParam.cbScServerUseJsonFormat.setSelectedIndex(1);
			
						
			// Reads each additional server suffix. An exception for a suffix, for example when its
			// port cannot be read as an int, skips that suffix silently. Only suffixes with a
			// non-empty address fill slot count-1 and raise serverCount.
			for(int count = 1; count <= MAX_ADDITIONAL_SERVER; count++) {
				try{
					// dodatkowe parametry ScServera
					String adress = conf.readParamAsString(SECTION_SERVERS,  "ServerIp" + Integer.toString(count));
					int port =  conf.readParamAsInt(SECTION_SERVERS,  "ServerPort" + Integer.toString(count));
					conf.readParamAsInt(SECTION_SERVERS,  "ServerPort" + Integer.toString(count));
					boolean compressed = conf.readParamAsString(SECTION_SERVERS,  "ServerTransmissionCompressed" + Integer.toString(count)).equalsIgnoreCase("Y");
					boolean json = conf.readParamAsString(SECTION_SERVERS,  "ServerUseJsonFormat" + Integer.toString(count)).equalsIgnoreCase("Y") ;
		
					if(!adress.equals("")) {						
						additionalServerParam[count - 1].tfScserverAdress.setText(adress);
						additionalServerParam[count - 1].tfScserverPort.setText(String.valueOf(port));
						if(compressed) additionalServerParam[count - 1].cbScServerCompressed.setSelectedIndex(1);
						if(json) additionalServerParam[count - 1].cbScServerUseJsonFormat.setSelectedIndex(1);
						serverCount++;						
					}
					
				} catch(Exception ce) {}
			}
			
			// parametry czasowe
			if(tfTimeAllowedMinutes != null){
				// When nothing is stored, the defaults are 15 minutes for the allowed clock
				// difference, 1440 minutes (one day) for disconnected and 10 minutes for lost
				// connection.
				timeAllowedMinutes = conf.readParamAsIntWithDefault(SECTION_SCSTATUSPANEL, "ClientServerTimeDiffAllowedMinutes", 15);
				tfTimeAllowedMinutes.setText(String.valueOf(timeAllowedMinutes));
			}			
			if(tfTimeNotConnected != null){
				timeNotConnected = conf.readParamAsIntWithDefault(SECTION_SCSTATUSPANEL, "StatusThresholdDisconnectedMin", 1440);
				tfTimeNotConnected.setText(String.valueOf(timeNotConnected));
			}
	    if(tfTimeLostConnectection != null){
	    	timeLostConnected = conf.readParamAsIntWithDefault(SECTION_SCSTATUSPANEL, "StatusThresholdLostConnectionMin", 10);
	   	  tfTimeLostConnectection.setText(String.valueOf(timeLostConnected));
	    }
			
			if(cbJPCMReplShops != null) {
				isShowJPCMReplShop = TStoreChainStatusApplicationConfig.getConfStatusApplication().isShowJPCMReplShops();
				// Finds the combo index whose cbNY value equals the loaded flag: 0 for false, 1
				// for true.
				for(int count = 0; count < cbNY.length; count++)if(cbNY[count] == isShowJPCMReplShop) {
					cbJPCMReplShops.setSelectedIndex(count);
					break;
				}	
			}
			
			if(cbSkipCentralStock != null) {
				isSkipCentralStock = TStoreChainStatusApplicationConfig.getConfStatusApplication().isSkipCentralStock();
				for(int count = 0; count < cbNY.length; count++)if(cbNY[count] == isSkipCentralStock) {
					cbSkipCentralStock.setSelectedIndex(count);
					break;
				}
			}
			
			// cbDefaultViewType is set where it is declared and never reassigned, so this block
			// runs on every call. A missing stored view falls back to SHOP_ALL.
			if(cbDefaultViewType != null) {
				String defView = TStoreChainStatusApplicationConfig.getConfStatusPanel().getDefaultView();
				if(defView != null) {
					defaultView = TConfigScStatusPanel.convertStringToViewType(defView);
				} else {
					defaultView = TConfigScStatusPanel.VIEW_TYPE.SHOP_ALL;
				}
				
				// The selection is skipped when the stored view is SHOP_GROUPS but the combo has
				// only two entries. The combo then stays on its first entry, so saveValues sees a
				// difference from SHOP_GROUPS and writes that first entry's view.
				if(  (defaultView != TConfigScStatusPanel.VIEW_TYPE.SHOP_GROUPS) ||
						(cbDefaultViewTypeValue.length != 2) ) {
					// The loop is bounded by the number of labels, so the index it selects always
					// exists in the combo.
					for(int count = 0; count < cbDefaultViewTypeValue.length; count++)if(cbDefaultViewType[count] == defaultView) {
						cbDefaultView.setSelectedIndex(count);
						break;
					}
				}
			}
			
			// Runs after serverCount is known. The spinner was created with the starting value of
			// 1, so a larger serverCount fires its listener, which clears the panel and rebuilds
			// it. For serverCount 3, two server panels are added here and then rebuilt once, with
			// no duplicates.
			fillAdditionalScServerPanel();
			spAdditionalServerCount.setValue(serverCount);

		}
		
		/**
		 * Adds one panel for each shown additional server: i runs from 1 to serverCount-1 and uses
		 * slot i-1. The panels are arranged in a single column with 10 pixels between them.
		 */
		private void fillAdditionalScServerPanel() {
			for(int i = 1; i < serverCount; i++){
				additionalScServerPanel.add(createDodatkoweParametryProgramuScservera(i-1));
			}
			TSpringUtilities.makeCompactGrid(additionalScServerPanel, (additionalScServerPanel).getComponentCount(), 1,  0, 0, 0, 10);
		}


		/**
		 * Creates every widget that fillValues, validate and saveValues rely on, including the
		 * three timing fields and the option combos, so it must run before those methods.
		 */
		@Override
		public JComponent getPanel() {
			
		
			mainPanel = new JPanel();
			
			JTabbedPane additionalTabbPane = createParametryProgramuScserver();
     
			
			// panel dla dodatkowego ScServera
			 additionalScServerPanel = new JPanel(new SpringLayout());							
			spAdditionalServerCount = createSpinner();
			// Each spinner change rebuilds the additional-server panels from the stored slot
			// widgets, so text already typed is kept. Slots beyond the new count are only hidden,
			// and saveValues then removes their stored entries.
			spAdditionalServerCount.addChangeListener(new ChangeListener(){
				@Override
				public void stateChanged(ChangeEvent ce) {
					 serverCount = (Integer) spAdditionalServerCount.getValue();
						 	 
					additionalScServerPanel.removeAll();
						fillAdditionalScServerPanel();
						additionalScServerPanel.repaint();
						additionalScServerPanel.revalidate();
					
				}
			});
						
			// Row holding the server-count label and spinner, with 5 pixels of space above it.
			JPanel p = new JPanel();
			p.add(new JLabel("Ilo\u015b\u0107 ScServer\u00f3w:"));
			p.add(spAdditionalServerCount);		
			p.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
			
				//layout
			parametersWorkPanel = new JPanel();
			parametersWorkPanel.setLayout(new BoxLayout(parametersWorkPanel, BoxLayout.Y_AXIS));
			parametersWorkPanel.add(p);
			parametersWorkPanel.add(createParametryProgramuScserver());
			parametersWorkPanel.add(additionalScServerPanel);
	
			
			JTabbedPane timesTab = createParametryCzasowe();
			timesTab.setBorder(BorderFactory.createEmptyBorder(15,0,0,0));
			parametersWorkPanel.add(timesTab);       
			
			JTabbedPane otherTab =  createParametryInne();
			otherTab.setBorder(BorderFactory.createEmptyBorder(15,0,0,0));
			parametersWorkPanel.add(otherTab);
			
			
			// The timing tab's preferred width is used as the common width for the other tabs in
			// the column.
			Dimension panelSize = timesTab.getPreferredSize();			
			additionalTabbPane.setPreferredSize(new Dimension((int)panelSize.getWidth(), (int)additionalTabbPane.getPreferredSize().getHeight()));				
			otherTab.setPreferredSize(new Dimension((int)panelSize.getWidth(), (int)otherTab.getPreferredSize().getHeight()));
		
							
    	
			mainPanel.add(parametersWorkPanel); 
			
			return mainPanel;
		}
		

		
		/**
		 * Creates the three timing text fields, which are null until this runs. Six components in
		 * two columns make a grid of three label and field rows.
		 */
		private JTabbedPane createParametryCzasowe(){
			JPanel panel = new JPanel(new SpringLayout());
			JLabel label = new JLabel("Dozwolona r\u00f3\u017cnica czasu mi\u0119dzy serwerem a klientem [min]");			
			tfTimeAllowedMinutes = new JTextField(5);
			panel.add(label);
			panel.add(tfTimeAllowedMinutes);
			
			label = new JLabel("Czas od ostatniego po\u0142\u0105czenie interpretowany jako utrata po\u0142\u0105czenia [min]");			
			tfTimeLostConnectection = new JTextField(5);
			panel.add(label);
			panel.add(tfTimeLostConnectection);
			
			label = new JLabel("Czas od ostatniego po\u0142\u0105czenie klienta interpretowany jako w og\u00f3le niepo\u0142\u0105czony [min]");			
			tfTimeNotConnected = new JTextField(5);
			panel.add(label);
			panel.add(tfTimeNotConnected);
			
			TSpringUtilities.makeCompactGrid(panel, (panel).getComponentCount() /2, 2,  10, 15, 10, 10);
			
			JTabbedPane  pane = new JTabbedPane();
			pane.add("Parametry czasowe", panel);	
			pane.setFocusable(false);
		
			return pane;
		}

		/**
		 * The default-view combo is always created, but it is added to the layout only in toolkit
		 * mode. Its row count follows from the components added: six in toolkit mode give three
		 * rows, four without a toolkit give two.
		 */
		private JTabbedPane createParametryInne(){
			JPanel panel = new JPanel(new SpringLayout());
			JLabel label = new JLabel("Czy pokaza\u0107 zak\u0142adk\u0119 sklep\u00f3w JPCMRepla");
			cbJPCMReplShops = new JComboBox(cbNieTak);
			panel.add(label);
			JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			panel1.add(cbJPCMReplShops);
			panel.add(panel1);
						
			label = new JLabel("Czy pomija\u0107 magazyny centralne");
			cbSkipCentralStock = new JComboBox(cbNieTak);
			JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			panel2.add(cbSkipCentralStock);
			panel.add(label);
			panel.add(panel2);
			
			// The labels depend on locIsExistGroupShops, which stays false in the no-toolkit
			// constructor, so that mode gets only two entries.
			cbDefaultViewTypeValue = createDefaultViewType();
			cbDefaultView = new JComboBox(cbDefaultViewTypeValue);
			if(locUiToolkit != null) {
				label = new JLabel("Domy\u015blny widok przy starcie programu");
				panel.add(label);
				JPanel panel3 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				panel3.add(cbDefaultView);
				panel.add(panel3);
			}
			
			TSpringUtilities.makeCompactGrid(panel, (panel).getComponentCount() /2, 2,  10, 5, 10, 0);
			JTabbedPane  pane = new JTabbedPane();
			pane.add("Parametry", panel);	
			pane.setFocusable(false);
					
			return pane;
		}
		
		/**
		 * Lays out the main server's widgets: one row with address and port, then one row each for
		 * the compression and JSON combos, stacked in a single column inside a tab.
		 */
		private JTabbedPane createParametryProgramuScserver(){
			
			JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			panel1.add(new JLabel("Adres programu ScServer:"));		
			panel1.add(serverParam.tfScserverAdress);
			
			JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			panel2.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));

			panel2.add(new JLabel("Numer portu"));
			panel2.add(serverParam.tfScserverPort);
		
			JPanel panel = new JPanel(new SpringLayout());
		
			panel.add(panel1);
			panel.add(panel2);
			
			TSpringUtilities.makeCompactGrid(panel, 1, (panel).getComponentCount(),  0, 0, 0, 0);
			
			JPanel compressed = new JPanel( new SpringLayout());
			compressed.add(new JLabel("Czy kompresowa\u0107 transmisje (wymagana Java 7) "));
			compressed.add(createPanelElementOnRight(serverParam.cbScServerCompressed));
			TSpringUtilities.makeCompactGrid(compressed, 1, (compressed).getComponentCount(),  5, 0, 0, 0);
			
			JPanel useJsonFormat = new JPanel( new SpringLayout());
			useJsonFormat.add(new JLabel("Czy u\u017cy\u0107 w wymianie danych kodowania w formacie JSON "));
			useJsonFormat.add(createPanelElementOnRight(serverParam.cbScServerUseJsonFormat));
			TSpringUtilities.makeCompactGrid(useJsonFormat, 1, (useJsonFormat).getComponentCount(),  5, 0, 0, 0);
			
			
			JPanel serverTab = new JPanel(new SpringLayout());		
			serverTab.add(panel);
			serverTab.add(compressed);
			serverTab.add(useJsonFormat);
			TSpringUtilities.makeCompactGrid(serverTab, (serverTab).getComponentCount(), 1,  0, 0, 0, 0);
		
			JTabbedPane  pane = new JTabbedPane();
			pane.add("Parametry ScServer", serverTab);	
			pane.setFocusable(false);
			pane.setBorder(BorderFactory.createEmptyBorder(15,0,0,0));
		
			return pane;

		}
		
		
		/**
		 * Same layout as the main server block, but built from additional slot num, which is
		 * zero-based.
		 */
		private JTabbedPane createDodatkoweParametryProgramuScservera(int num){
			
			JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			panel1.add(new JLabel("Adres programu ScServer:"));		
			panel1.add(additionalServerParam[num].tfScserverAdress);		
			
			JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			panel2.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));			
			panel2.add(new JLabel("Numer portu:"));
			panel2.add(additionalServerParam[num].tfScserverPort);
			
			
			JPanel panel = new JPanel(new SpringLayout());
			panel.add(panel1);
			panel.add(panel2);
			TSpringUtilities.makeCompactGrid(panel, 1,  (panel).getComponentCount(),  0, 0, 0, 0);
		
			JPanel compressed = new JPanel( new SpringLayout());
			compressed.add(new JLabel("Czy kompresowa\u0107 transmisje (wymagana Java 7) "));
			compressed.add(createPanelElementOnRight(additionalServerParam[num].cbScServerCompressed));
			TSpringUtilities.makeCompactGrid(compressed, 1, (compressed).getComponentCount(),  5, 0, 0, 0);
			
			JPanel useJsonFormat = new JPanel( new SpringLayout());
			useJsonFormat.add(new JLabel("Czy u\u017cy\u0107 w wymianie danych kodowania w formacie JSON "));
			useJsonFormat.add(createPanelElementOnRight(additionalServerParam[num].cbScServerUseJsonFormat));
			TSpringUtilities.makeCompactGrid(useJsonFormat, 1, (useJsonFormat).getComponentCount(),  5, 0, 0, 0);
						
			JPanel serverTab = new JPanel(new SpringLayout());		
			serverTab.add(panel);
			serverTab.add(compressed);
			serverTab.add(useJsonFormat);
			TSpringUtilities.makeCompactGrid(serverTab, (serverTab).getComponentCount(), 1,  0, 0, 0, 0);
			
			JTabbedPane  pane = new JTabbedPane();
			pane.add("Parametry ScServer", serverTab);
			pane.setFocusable(false);
			pane.setBorder(BorderFactory.createEmptyBorder(15,0,0,0));
		
			return pane;

		}

		@Override
		public boolean isRequiredRestart() {
			
			return isRequiredRestart;
		}

		/**
		 * The model starts at the current serverCount and runs from 1 to 11 in steps of 1; 11 is
		 * the main server plus MAX_ADDITIONAL_SERVER.
		 */
		private JSpinner createSpinner() {
			JSpinner sp = new JSpinner();
			
			sp.setModel( new SpinnerNumberModel(serverCount, new Integer(1), new Integer(11), new Integer(1)));
			
			sp.setPreferredSize(new Dimension(40, (int)sp.getPreferredSize().getHeight()));
			
			return sp;
		}
		/**
		 * Wraps a component in a right-aligned flow panel with 10 pixels horizontal and 5 pixels
		 * vertical gap.
		 */
		JPanel createPanelElementOnRight(JComponent comp) {
			JPanel p2 = new JPanel( new FlowLayout(FlowLayout.RIGHT, 10, 5));
			p2.add(comp);
			return p2;
		}
		
	}	
	
	/**
	 * Widgets for one server. Both combos get the no entry at index 0 and the yes entry at index
	 * 1, and the save code reads index 1 as yes.
	 */
	private class TStatusServerParam {
		private JTextField tfScserverAdress = new JTextField(20);
		private JTextField tfScserverPort = new JTextField(6);
		private JComboBox<String> cbScServerCompressed = new JComboBox<String>();
		private JComboBox<String> cbScServerUseJsonFormat = new JComboBox<String>();
		
		public TStatusServerParam() {
			cbScServerCompressed.addItem("Nie");
			cbScServerCompressed.addItem("Tak");
			cbScServerUseJsonFormat.addItem("Nie");
			cbScServerUseJsonFormat.addItem("Tak");
		}
	}
	
	
	/**
	 * Tile appearance tab for either POS or shop tiles. It shows a live preview StatusButton
	 * filled with sample data, a width spinner, a field-layout editor and one colour button per
	 * tile element. The field layout is written as soon as the editor is accepted; width and
	 * changed colours are written by saveValues.
	 */
	private class TConfigurationTileParam implements IConfigurationParam {
		
		/**
		 * Set to true by a width spinner change, by an accepted field edit, or when saveValues
		 * writes a changed colour.
		 */
		private boolean isReloadTile = false;
		private StatusButton.BTN_STATUS_TYPE type =  StatusButton.BTN_STATUS_TYPE.POS;
		private TConfigScStatusTiles conf = null;
		private StatusButton btnStatus = null;
		private JSpinner sp = null;		
		private JScrollPane scp;
		private JPanel panLeft = null;
		private JPanel panRight = null;
		private JButton btnBackgrounClr  = null;;
		private JButton btnBackgroundBorderClr = null;
		private JButton btnFrameTopLeftClr = null;
		private JButton btnFrameTopRightClr = null;
		private JButton btnFrame1Clr = null;
		private JButton btnFrame1ClrBorder = null;
		private JButton btnFrame1TypAplikacji = null;
		private JButton btnFrame1WersjaAplkacji = null;
		private	JButton btnFrame1NazwaAplikacji = null;
		private	JButton btnFrame1TypKasy = null;
		private JButton btnFrame2Clr = null;
		private JButton btnFrame2ClrBorder = null;
		private JButton btnFrame1NazwaSkrocona = null;
		private JButton btnFrame1NazwaMagazynu = null;
		private JButton btnFrame1NumerMagazynu = null;
		private JButton btnFrame1TypSklepu = null;
		private StatusButtonColorManager colorManager = null;		
		private JComboBox<String> cbState = null;
		private JPanel panelMain;
		
		
		
		
		
		
		/**
		 * Picks the POS or shop tile configuration by type, and wraps it in the colour manager
		 * that the preview and saveValues use.
		 */
		TConfigurationTileParam( StatusButton.BTN_STATUS_TYPE type){
			super();
			this.type = type;
			if(type == StatusButton.BTN_STATUS_TYPE.POS) conf = TConfigScStatusFactoryParam.createConfigScStatusTilePos();
			else conf = TConfigScStatusFactoryParam.createConfigScStatusTileShop();
			
			colorManager = new StatusButtonColorManager(conf);
			
		}
		
		@Override
		public void validate() throws TStatusParamValidateException {} // nie trzeba walidowac 

		@Override
		public void saveValues() throws Exception {
			// Clamps the width to the range 200 to 500 before writing. For example, 650 becomes
			// 500 and 150 becomes 200.
			Integer btnFieldsWidth = (Integer) sp.getValue();
			if(btnFieldsWidth< 200) btnFieldsWidth = new Integer(200);
			else if(btnFieldsWidth> 500) btnFieldsWidth = new Integer(500);
			conf.writeFieldsWidth(btnFieldsWidth);		
			colorManager.writeColors();
		}

		@Override
		public void fillValues() {} //nie trzeba wypelniac 

		/**
		 * Calls locUiToolkit directly, so it can be used only in toolkit mode. Order matters here:
		 * the spinner and preview must exist before repaintBtn, and the right-hand colour buttons
		 * must exist before repaintBtnColor.
		 */
		@Override
		public JComponent getPanel() {
			
			JPanel pan = new JPanel(new FlowLayout(FlowLayout.LEFT));
			panelMain = new JPanel(new FlowLayout(FlowLayout.LEFT));
			panLeft = new JPanel();
			panLeft.setLayout(new BoxLayout(panLeft, BoxLayout.Y_AXIS));
			JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
			
			sp = createJSpinner();
			p.add(new JLabel("Szer."));
			p.add(sp);		
			
			p.add( new JLabel("Pola:"));		
			// The small edit button opens the same field-layout editor as a click on the preview
			// tile.
			TIconedKeyButton edit  =locUiToolkit.createIconedKeyButtonWithScale(locConfigurationlIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 25 );
			edit.addActionListener( new BtnTileConfigActionListener());
			p.add(edit);			
			
			panLeft.add(p);
			
			panBtn = new JPanel(new FlowLayout(FlowLayout.LEFT));
			
			createSimplyBtn();		
			
			// panRight is still null at this point, so this first repaintBtn only refreshes the
			// preview and skips sizing the right panel.
			repaintBtn();			
			panBtn.add(btnStatus);
			JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			// The entry order (connected, disconnected, misconfigured) must match the index switch
			// in TLocColorActionListener, which maps 0 to OK, 1 to ERROR and 2 to MISSCONFIGURED.
			cbState = new JComboBox<String>();
			cbState.addItem("Po\u0142\u0105czony");
			cbState.addItem("Roz\u0142\u0105czony");
			cbState.addItem("\u0179le skonfigurowany");		
			cbState.addActionListener( new CbStateActionListener());
			p2.add(new JLabel("Status"));
			p2.add(cbState);
			panLeft.add(p2);
			panLeft.add(panBtn);
			panelMain.add(panLeft);
			createPanRight();
			// Shows the OK-state colours at first, matching the combo's first entry.
			repaintBtnColor(StatusButton.BTN_STATUS_STATE.OK);	
			panRight.setPreferredSize(new Dimension(380,(int)panLeft.getPreferredSize().getHeight()));
			panelMain.add(panRight);
			pan.add(panelMain);
			// panRight exists now, so this call also applies the height rule to the right panel.
			repaintBtn();
			
			scp = new JScrollPane(pan);
			scp.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
			scp.repaint();
			scp.revalidate();
			
			return scp;
		}
		
		/**
		 * Builds one colour button for each tile element. The four field buttons in frame 1 depend
		 * on the tile type: application type, version, name and POS type for POS tiles, and short
		 * name, stock name, stock number and shop type for shop tiles.
		 */
		private void createPanRight(){
			panRight = new JPanel(new FlowLayout(FlowLayout.LEADING));
			btnBackgrounClr = createColorBtn(btnBackgrounClr, TConfigScStatusTiles.TILE_ELEMENT.Background);				
			btnBackgroundBorderClr = createColorBtn(btnBackgroundBorderClr, TConfigScStatusTiles.TILE_ELEMENT.BackgroundBorder);
			btnFrameTopLeftClr = createColorBtn(btnFrameTopLeftClr, TConfigScStatusTiles.TILE_ELEMENT.FrameTopLeft);
			btnFrameTopRightClr = createColorBtn(btnFrameTopRightClr, TConfigScStatusTiles.TILE_ELEMENT.FrameTopRight);
			btnFrame1Clr = createColorBtn(btnFrame1Clr, TConfigScStatusTiles.TILE_ELEMENT.Frame1);
			btnFrame1ClrBorder = createColorBtn(btnFrame1Clr, TConfigScStatusTiles.TILE_ELEMENT.Frame1Border);
			btnFrame2Clr = createColorBtn(btnFrame2Clr, TConfigScStatusTiles.TILE_ELEMENT.Frame2);
			btnFrame2ClrBorder = createColorBtn(btnFrame2Clr, TConfigScStatusTiles.TILE_ELEMENT.Frame2Border);
			
			if(type == StatusButton.BTN_STATUS_TYPE.POS){
				btnFrame1TypAplikacji = createColorBtn(btnFrame1Clr, ITilesElement.ScStatusTilesField.POS_APPLICATION_TYPE);				
				btnFrame1WersjaAplkacji = createColorBtn(btnFrame1Clr, ITilesElement.ScStatusTilesField.POS_APPLICATION_VERSION);
				btnFrame1NazwaAplikacji = createColorBtn(btnFrame1Clr, ITilesElement.ScStatusTilesField.POS_NAME);			
				btnFrame1TypKasy = createColorBtn(btnFrame1Clr, ITilesElement.ScStatusTilesField.POS_TYPE);
			} else {
				btnFrame1NazwaSkrocona = createColorBtn(btnFrame1Clr, ITilesElement.ScStatusTilesField.SHOP_SHORT_NAME);
				btnFrame1NazwaMagazynu = createColorBtn(btnFrame1Clr, ITilesElement.ScStatusTilesField.STOCK_NAME);
				btnFrame1NumerMagazynu = createColorBtn(btnFrame1Clr, ITilesElement.ScStatusTilesField.STOCK_ID);
				btnFrame1TypSklepu = createColorBtn(btnFrame1Clr, ITilesElement.ScStatusTilesField.SHOP_TYPE);
			}
			
			JPanel pFrame0  = new JPanel(new SpringLayout());
			pFrame0.add(btnBackgrounClr);
			pFrame0.add(new JLabel("T\u0142o"));
			pFrame0.add(btnBackgroundBorderClr);
			pFrame0.add(new JLabel("Obramowanie")); 
			TSpringUtilities.makeCompactGrid(pFrame0, 1, (pFrame0).getComponentCount(),  0, 0, 5, 0);
			
			JPanel pFrame1  = new JPanel(new SpringLayout());
			pFrame1.add(btnFrameTopLeftClr);
			pFrame1.add(new JLabel("Ramka lewy g\u00f3rny r\u00f3g"));
			pFrame1.add(btnFrameTopRightClr);
			pFrame1.add(new JLabel("Ramka prawy g\u00f3rny r\u00f3g")); 
			TSpringUtilities.makeCompactGrid(pFrame1, 1, (pFrame1).getComponentCount(),  0, 3, 5, 0);
			
			JPanel pFrame2  = new JPanel(new FlowLayout(FlowLayout.LEFT));
			JPanel pFrame2a  = new JPanel(new FlowLayout(FlowLayout.LEFT));
			pFrame2a.setLayout(new BoxLayout(pFrame2a, BoxLayout.Y_AXIS));			
			JPanel p2  = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p2.add(new JLabel("Ramka 1"));
			pFrame2a.add(p2);
			JPanel p3 = new JPanel(new SpringLayout());
			p3.add(btnFrame1Clr);
			p3.add(new JLabel("T\u0142o"));
			p3.add(btnFrame1ClrBorder);
			p3.add(new JLabel("Obramowanie"));
			if(type == StatusButton.BTN_STATUS_TYPE.POS){
				p3.add(btnFrame1TypAplikacji);
				p3.add(new JLabel("Typ aplikacji"));		
				p3.add(btnFrame1WersjaAplkacji);
				p3.add(new JLabel("Wersja aplikacji"));			
				p3.add(btnFrame1NazwaAplikacji);
				p3.add(new JLabel("Nazwa kasy"));			
				p3.add(btnFrame1TypKasy);
				p3.add(new JLabel("Typ kasy"));
			} else {
				p3.add(btnFrame1NazwaSkrocona);
				p3.add(new JLabel("Nazwa skr\u00f3cona"));
				p3.add(btnFrame1NazwaMagazynu);
				p3.add(new JLabel("Nazwa magazynu"));							
				p3.add(btnFrame1NumerMagazynu);
				p3.add(new JLabel("Numer magazynu"));				
				p3.add(btnFrame1TypSklepu);
				p3.add(new JLabel("Typ sklepu"));	
			}			
			p3.setSize(new Dimension(50, 250));
			// Three rows by four columns give twelve cells. They hold six button and label pairs:
			// background and border, plus the four type-specific fields.
			TSpringUtilities.makeCompactGrid(p3, 3, 4, 0, 3, 5, 5);
			pFrame2a.add(p3);
			pFrame2.add(pFrame2a);
			pFrame2.setPreferredSize(new Dimension(365,125));
			pFrame2.setBorder(BorderFactory.createCompoundBorder(
	      BorderFactory.createEmptyBorder(5,0,0,0),
	      (new JTextField()).getBorder()
	    ));
			JPanel pFrame3  = new JPanel(new FlowLayout(FlowLayout.LEFT));
			JPanel pFrame3a  = new JPanel(new FlowLayout(FlowLayout.LEFT));
			pFrame3a.setLayout(new BoxLayout(pFrame3a, BoxLayout.Y_AXIS));
			JPanel p4  = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p4.add(new JLabel("Ramka 2"));
			pFrame3a.add(p4);
			JPanel p5 = new JPanel(new SpringLayout());
			p5.add(btnFrame2Clr);
			p5.add(new JLabel("T\u0142o"));
			p5.add(btnFrame2ClrBorder);
			p5.add(new JLabel("Obramowanie"));
			p5.setSize(new Dimension(50, 250));
			TSpringUtilities.makeCompactGrid(p5, 1, (p5).getComponentCount(), 0, 3, 5, 0);
			pFrame3a.add(p5);
			pFrame3.add(pFrame3a);
			// A fixed preferred size for the frame 2 box, which holds only one row of background
			// and border pairs.
			pFrame3.setPreferredSize(new Dimension(365,70));
			pFrame3.setBorder(BorderFactory.createCompoundBorder(
		      BorderFactory.createEmptyBorder(5,0,0,0),
		      (new JTextField()).getBorder()
		    ));		
			

			
			panRight.add(pFrame0);
			panRight.add(pFrame1);		
			panRight.add(pFrame2);
			panRight.add(pFrame3);
						
			
		}
		
		/**
		 * Makes an empty 40 by 20 button whose background shows the colour. Its listener opens a
		 * colour chooser bound to this element.
		 */
		private JButton createColorBtn(JButton locBtn, TILE_ELEMENT element){
			JButton btn = new JButton("");
			btn.addActionListener(new TLocColorActionListener(btn, element));
			btn.setPreferredSize(new Dimension(40, 20));
			return btn;
		}

		private JButton createColorBtn(JButton locBtn, ITilesElement.ScStatusTilesField element){
			JButton btn = new JButton("");
			btn.addActionListener(new TLocColorActionListener(btn, element));
			btn.setPreferredSize(new Dimension(40,  20));
			return btn;
		}
		
		/**
		 * The model starts at the stored field width and is bounded from 200 to 500 in steps of 1.
		 * Each change marks the tile for reload and resizes the preview at once.
		 */
		private JSpinner createJSpinner(){
			JSpinner sp = new JSpinner();
			sp.setPreferredSize(new Dimension(50, 30));
			sp.setFont(new Font(sp.getFont().getName(),Font.BOLD, 14));
			sp.setModel( new SpinnerNumberModel(conf.readFieldsWidth(), new Integer(200), new Integer(500), new Integer(1)));
			sp.addChangeListener(new ChangeListener(){

				@Override
				public void stateChanged(ChangeEvent ce) {
					isReloadTile = true;
					repaintBtn();					
				}
			});
			return sp;
		}
		
		/**
		 * The preview is filled with fixed sample values so that every field has something to
		 * show; POS tiles also get a position number. Clicking the preview opens the field-layout
		 * editor.
		 */
		private void createSimplyBtn(){
			
			if(type == StatusButton.BTN_STATUS_TYPE.POS){
				btnStatus = TStoreChainStatusBtnFactory.createBtnPosOk(conf.readFieldsWidth(), colorManager.getStatusButtonColor());
				btnStatus.setPosNumber("4");
			}else{
				btnStatus = TStoreChainStatusBtnFactory.createBtnShopOk(conf.readFieldsWidth(), colorManager.getStatusButtonColor());
			}					
	    btnStatus.setStockName("Magazyn");
	    btnStatus.setShopNumber("2");
	    btnStatus.setApplicationType("MiniMarket");
	    btnStatus.setPosName("Kasa g\u0142\u00f3wna");
	    btnStatus.setStockId(new Integer(1));
	    btnStatus.setPosType("DF_PC_POS_7");
	    btnStatus.setScServerName("127.0.0.1:59999");
	    btnStatus.setPosVersion("7.3.56.0");
	    IShopInfo shopInfo = TShopInfoFactory.createShopInfo();
	    shopInfo.setName("Sklep wielobran\u017cowy");
	    shopInfo.setShortName("Sklep w.");
	    shopInfo.setCity("Krak\u00f3w");
	    shopInfo.setNip("123-123-12-12");
	    shopInfo.setStreet("Jasna");
	    shopInfo.setPhoneNumber("123-456-789");
	    shopInfo.setRola(1);
	    shopInfo.setFax("12-100-100-100");
	    shopInfo.setEmail("kontakt@sklep.example");
	    shopInfo.setZIPCode("11-111");
	    btnStatus.setShopInfo(shopInfo);
	    btnStatus.addActionListener(new BtnTileConfigActionListener());		
		}

		
		@Override
		public boolean isRequiredRestart() {
			return false;
		}

		/**
		 * Applies the spinner width and the stored field lists for the three frames to the
		 * preview, then resizes it. The right panel is at least 280 pixels high and grows to match
		 * the left panel. For example, a left panel of 320 sets the right panel to 380 by 320,
		 * while a left panel of 250 keeps the right panel's width at height 280.
		 */
		private void repaintBtn(){
			
			btnStatus.setDefaultWidth((Integer)sp.getValue());
			btnStatus.setFieldOnFrame1(conf.readFieldsOnFrameTopAsTab());
			btnStatus.setFieldOnFrame2(conf.readFieldsOnFrameCenterAsTab());
			btnStatus.setFieldOnFrame3(conf.readFieldsOnFrameBottomAsTab());
			btnStatus.resizeBtn();
			btnStatus.repaint();
			btnStatus.revalidate();
			if(panRight != null) {
				int heightPanelLeft = (int)panLeft.getPreferredSize().getHeight();
				if(heightPanelLeft > 280) panRight.setPreferredSize(new Dimension(380, heightPanelLeft));
				else panRight.setPreferredSize(new Dimension((int)panRight.getPreferredSize().getWidth(),280));
				
			}
		}
		
		/**
		 * Paints each colour button with the colour currently held for its element in the given
		 * state, so the buttons follow the state combo.
		 */
		private void repaintBtnColor(StatusButton.BTN_STATUS_STATE state){
			
			this.btnBackgrounClr.setBackground(colorManager.getStatusButtonColor().getColor(TILE_ELEMENT.Background, state));	
			this.btnBackgroundBorderClr.setBackground(colorManager.getStatusButtonColor().getColor(TILE_ELEMENT.BackgroundBorder, state));	
			btnFrame1Clr.setBackground(colorManager.getStatusButtonColor().getColor(TILE_ELEMENT.Frame1, state));	
			btnFrame1ClrBorder.setBackground(colorManager.getStatusButtonColor().getColor(TILE_ELEMENT.Frame1Border, state));	
			btnFrame2Clr.setBackground(colorManager.getStatusButtonColor().getColor(TILE_ELEMENT.Frame2, state));	
			btnFrame2ClrBorder.setBackground(colorManager.getStatusButtonColor().getColor(TILE_ELEMENT.Frame2Border, state));
			btnFrameTopLeftClr.setBackground(colorManager.getStatusButtonColor().getColor(TILE_ELEMENT.FrameTopLeft, state));	
			btnFrameTopRightClr.setBackground(colorManager.getStatusButtonColor().getColor(TILE_ELEMENT.FrameTopRight, state));	
			
			
			if(type == StatusButton.BTN_STATUS_TYPE.POS){
				btnFrame1TypAplikacji.setBackground(colorManager.getStatusButtonColor().getColor(ITilesElement.ScStatusTilesField.POS_APPLICATION_TYPE, state));	
				btnFrame1WersjaAplkacji.setBackground(colorManager.getStatusButtonColor().getColor(ITilesElement.ScStatusTilesField.POS_APPLICATION_VERSION, state));	
				btnFrame1NazwaAplikacji.setBackground(colorManager.getStatusButtonColor().getColor(ITilesElement.ScStatusTilesField.POS_NAME, state));	
				btnFrame1TypKasy.setBackground(colorManager.getStatusButtonColor().getColor(ITilesElement.ScStatusTilesField.POS_TYPE, state));	
			} else {
				btnFrame1NazwaSkrocona.setBackground(colorManager.getStatusButtonColor().getColor(ITilesElement.ScStatusTilesField.SHOP_SHORT_NAME, state));	
				btnFrame1NazwaMagazynu.setBackground(colorManager.getStatusButtonColor().getColor(ITilesElement.ScStatusTilesField.STOCK_NAME, state));
				btnFrame1NumerMagazynu.setBackground(colorManager.getStatusButtonColor().getColor(ITilesElement.ScStatusTilesField.STOCK_ID, state));
				btnFrame1TypSklepu.setBackground(colorManager.getStatusButtonColor().getColor(ITilesElement.ScStatusTilesField.SHOP_TYPE, state));
				
			}
		}
		
		/**
		 * Reports a reload when the flag is already set or when the spinner value differs from the
		 * stored width. For example, a spinner at 300 with 250 stored gives true.
		 */
		private boolean isReloadTile(){
			if(!isReloadTile && (Integer)sp.getValue() != conf.readFieldsWidth().intValue()) return true; 
			return isReloadTile;
		}
		
		
		/**
		 * Opens the field-layout editor for this tile type. Each frame's available fields and
		 * current fields are passed in, and after an accept each current list is serialised and
		 * written to the configuration straight away.
		 */
		private class BtnTileConfigActionListener implements ActionListener {
			
		
			@Override
			public void actionPerformed(ActionEvent actionevent) {
				
				// Button definitions for the editor, all at scale 40. Accept and cancel use the
				// standard OK and cancel virtual keys; the four cursor buttons have no key.
				class TColumnsEditorButtonDefinition implements
						TVEColumnsEditor.IColumnsEditorButtonDefinition {

					private IUiToolkit uiToolkit;
					private int I24_SCALE = 40;

					TColumnsEditorButtonDefinition(IUiToolkit uiToolkit_) {
						this.uiToolkit = uiToolkit_;
					}

					@Override
					public IButtonDefinition getAccept() {
						// zatwierdzenie wyboru
						return uiToolkit.createButtonDefinition(
								TCommonVirtualKeys.Std_Ok,
								TCommonIconResource.YES, true,
								I24_SCALE,
								TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
					}

					@Override
					public IButtonDefinition getCancel() {
						// rezygnacja z wyboru
						return uiToolkit.createButtonDefinition(
								TCommonVirtualKeys.Std_Cancel,
								TCommonIconResource.CANCEL, true,
								I24_SCALE,
								TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
					}

					@Override
					public IButtonDefinition getCursorDown() {
						return uiToolkit.createButtonDefinition(
								null, TCommonIconResource.CURSOR_DOWN, true,
								I24_SCALE,
								TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
					}

					@Override
					public IButtonDefinition getCursorLeft() {
						return uiToolkit.createButtonDefinition(
								null, TCommonIconResource.CURSOR_LEFT, true,
								I24_SCALE,
								TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
					}

					@Override
					public IButtonDefinition getCursorRight() {
						return uiToolkit.createButtonDefinition(
								null, TCommonIconResource.CURSOR_RIGHT, true,
								I24_SCALE,
								TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
					}

					@Override
					public IButtonDefinition getCursorUp() {
						return uiToolkit.createButtonDefinition(
								null, TCommonIconResource.CURSOR_UP, true,
								I24_SCALE,
								TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
					}

				}
				
																
				TColumnsEditorButtonDefinition columnsEdButDef = new TColumnsEditorButtonDefinition(
						locUiToolkit);
				
				
				
				
				ArrayList<ITilesElement> listFieldsComboBox1 = TConfigScStatusTiles.getAvailableFieldListOnFrameTop(type);
				ArrayList<ITilesElement> listFieldsComboBox2 = TConfigScStatusTiles.getAvailableFieldListOnFrameCenter(type);
				ArrayList<ITilesElement> listFieldsComboBox3 = TConfigScStatusTiles.getAvailableFieldListOnFrameBottom(type);
				
				ArrayList<ITilesElement> listFieldsEditor1 =	conf.readFieldsOnFrameTop();
				ArrayList<ITilesElement> listFieldsEditor2 =	conf.readFieldsOnFrameCenter();
				ArrayList<ITilesElement> listFieldsEditor3 =  conf.readFieldsOnFrameBottom();
				
				TVEConfigurationTiles tileEditor = new TVEConfigurationTiles(locUiToolkit, 
						type == StatusButton.BTN_STATUS_TYPE.POS ? "Konfiguracja kafelka drukarki" : "Konfiguracja kafelka sklepu",
						listFieldsComboBox1,
						listFieldsComboBox2,
						listFieldsComboBox3,
						listFieldsEditor1,
						listFieldsEditor2,
						listFieldsEditor3,
						columnsEdButDef);
				// isAccepted is read right after this call, so the code relies on the call
				// returning only after the editor has closed.
				locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(
						tileEditor, true);
			
				if (tileEditor.isAccepted()) {
					
					String str = "";
					// Joins the elements' asStringToWrite values with a pipe character between
					// them. For three elements a, b and c this gives a|b|c, and an empty list
					// gives an empty string.
					for(int count = 0;count< listFieldsEditor1.size(); count++){
						str += listFieldsEditor1.get(count).asStringToWrite();
						if(count < listFieldsEditor1.size()-1) str += "|";
					}				
					conf.writeFieldsOnFrameTop(str);
					str = "";
					for(int count = 0;count< listFieldsEditor2.size(); count++){
						str += listFieldsEditor2.get(count).asStringToWrite();
						if(count < listFieldsEditor2.size()-1) str += "|";
					}				
					conf.writeFieldsOnFrameCenter(str);
					str = "";
					for(int count = 0;count< listFieldsEditor3.size(); count++){
						str += listFieldsEditor3.get(count).asStringToWrite();
						if(count < listFieldsEditor3.size()-1) str += "|";
					}				
					conf.writeFieldsOnFrameBottom(str);
					
					// Marks the tile for reload and refreshes the preview with the field lists
					// just written.
					isReloadTile = true;
					repaintBtn();
				}
				
			}
		}
		
		/**
		 * Drives the preview's state from the combo. Choosing the current item again does nothing.
		 */
		private class CbStateActionListener implements ActionListener{
			
			Object oldItem;
			
			

			@Override
			public void actionPerformed(ActionEvent ae) {
				
				 JComboBox<?> cb = (JComboBox<?>)ae.getSource();
				 Object item = cb.getSelectedItem();		 
				 // On the first event oldItem is null, so equals returns false and the preview is
				 // updated.
				 boolean isRepaint = item.equals(this.oldItem);
				 this.oldItem = item;
				 if(!isRepaint) {
					 String textItem = (String)item;				 
					 if(textItem.equalsIgnoreCase("Po\u0142\u0105czony")) {
						 // Connected shows a last successful session one minute ago, disconnected
						 // shows one two days ago, and misconfigured shows none.
						 btnStatus.setTimeLastSessionSuccess(TDateTimeFactory.createDateTime().subtractMinutes(1));
						 btnStatus.setBtnState(StatusButton.BTN_STATUS_STATE.OK);
						 repaintBtnColor(StatusButton.BTN_STATUS_STATE.OK);
					 } else if(textItem.equalsIgnoreCase("Roz\u0142\u0105czony")) {
						 IDateTime dateTille = TDateTimeFactory.createDateTime();
						 dateTille.subtractDays(2);
						 btnStatus.setTimeLastSessionSuccess(dateTille);
						 btnStatus.setBtnState(StatusButton.BTN_STATUS_STATE.ERROR);
						 repaintBtnColor(StatusButton.BTN_STATUS_STATE.ERROR);		
					  } else if(textItem.equalsIgnoreCase("\u0179le skonfigurowany")) {
						  btnStatus.setTimeLastSessionSuccess(null);
							 btnStatus.setBtnState(StatusButton.BTN_STATUS_STATE.MISSCONFIGURED);
							 repaintBtnColor(StatusButton.BTN_STATUS_STATE.MISSCONFIGURED);		 
					  }
					  btnStatus.repaint();
					  btnStatus.revalidate(); 
				 }
				
			}			
		}
		
		
		/**
		 * Exactly one of element and fieldElement is set, depending on which constructor was used,
		 * and the OK handler picks the colour target by checking element for null.
		 */
		private class  TLocColorActionListener implements ActionListener {
			
			JButton locBtn = null;
			TILE_ELEMENT element = null;
			ITilesElement.ScStatusTilesField fieldElement = null;
		
			
			TLocColorActionListener(JButton locBtn, TILE_ELEMENT element){
				super();
				this.locBtn = locBtn;
				this.element = element;

			}
			TLocColorActionListener(JButton locBtn, ITilesElement.ScStatusTilesField fieldElement){
				super();
				this.locBtn = locBtn;
				this.fieldElement = fieldElement;

			}
			
			@Override
			public void actionPerformed(ActionEvent ae) {
				
				
				// Opens a modal chooser. OK paints the button and stores the chosen colour for
				// this element in the preview's colour manager, under the state currently selected
				// in the combo. The cancel listener is null, so cancelling changes nothing.
				final JColorChooser colorChooser = new JColorChooser();
				JDialog locColorDialog = JColorChooser.createDialog(this.locBtn,
						"Wybierz kolor",
            true,  //modal
            colorChooser,
            new ActionListener() {
                @Override
        				public void actionPerformed(ActionEvent arg0) {
                    locBtn.setBackground(colorChooser.getColor());
                    StatusButton.BTN_STATUS_STATE state = null;
                  
                   
                    int item = cbState.getSelectedIndex();
                    
                    switch(item){
                    	case 1 : state = StatusButton.BTN_STATUS_STATE.ERROR; break;
                    	case 2 : state = StatusButton.BTN_STATUS_STATE.MISSCONFIGURED; break;
                    	default : state = StatusButton.BTN_STATUS_STATE.OK; break;
                		}               
                   
                    
                    if(element != null){                    	
                     btnStatus.getStatusColorManager().setBtnColor(element, colorChooser.getColor(), state);                   
                    } else {
                    	btnStatus.getStatusColorManager().setBtnColor(fieldElement, colorChooser.getColor(), state);
                    }
               		
                   btnStatus.repaint();
                 				
                }}                            
            , null);
				
				// The chooser starts from the button's current colour. Because the dialog is
				// modal, setVisible blocks until it is closed.
				colorChooser.setColor(this.locBtn.getBackground());
				locColorDialog.setVisible(true);
				
			}
		}
		
		/**
		 * Holds the working colour set sbc, used by the preview and the buttons, and a second set
		 * orgSbc that it is compared against. writeColors writes only the elements whose colours
		 * differ between the two.
		 */
		private class StatusButtonColorManager {
			StatusButtonColor sbc = null;
			StatusButtonColor orgSbc = null;
			private TConfigScStatusTiles config = null;
			
		
			StatusButtonColorManager( TConfigScStatusTiles config){
				this.config = config;				
				sbc = new StatusButtonColor();
				orgSbc = new StatusButtonColor();	
			}


			StatusButtonColor getStatusButtonColor(){
				return sbc;		
			}
			
			
			/**
			 * Covers the background, border, both frames and both top corners, plus the four field
			 * elements of this tile's type.
			 */
			void writeColors() {
		
				writecolors(TILE_ELEMENT.Background);
				writecolors(TILE_ELEMENT.BackgroundBorder);
	
				writecolors(TILE_ELEMENT.Frame1);
				writecolors(TILE_ELEMENT.Frame1Border);
	
				writecolors(TILE_ELEMENT.Frame2);
				writecolors(TILE_ELEMENT.Frame2Border);
	
				writecolors(TILE_ELEMENT.FrameTopLeft);
				writecolors(TILE_ELEMENT.FrameTopLeft);
				writecolors(TILE_ELEMENT.FrameTopRight);
				
				if(type == StatusButton.BTN_STATUS_TYPE.POS){
					writecolors(ITilesElement.ScStatusTilesField.POS_APPLICATION_TYPE);
					writecolors(ITilesElement.ScStatusTilesField.POS_APPLICATION_VERSION);
					writecolors(ITilesElement.ScStatusTilesField.POS_NAME);
					writecolors(ITilesElement.ScStatusTilesField.POS_TYPE);
				}else {
					writecolors(ITilesElement.ScStatusTilesField.SHOP_SHORT_NAME);
					writecolors(ITilesElement.ScStatusTilesField.STOCK_NAME);
					writecolors(ITilesElement.ScStatusTilesField.STOCK_ID);
					writecolors(ITilesElement.ScStatusTilesField.SHOP_TYPE);
				}
	
			}
			
			/**
			 * A differing element is written in encoded form and marks the tile for reload, which
			 * makes the save listener set the reload flags.
			 */
			private void writecolors(ITilesElement.ScStatusTilesField field){
				Color col[] = sbc.getColors(field);
				Color colOrg[] = orgSbc.getColors(field);					
				if(!equalsColorTab(col, colOrg)) {
					config.writeColors(field, decodeColors(col));
					isReloadTile = true;
				}				
			}
			private void writecolors(TILE_ELEMENT el){
				Color col[] = sbc.getColors(el);
				Color colOrg[] = orgSbc.getColors(el);					
				if(!equalsColorTab(col, colOrg)) {
					config.writeColors(el, decodeColors(col));
					isReloadTile = true;
				}				
			}
			
			/**
			 * Compares entries 0, 1 and 2 by equals, so both arrays need at least three colours.
			 */
			boolean equalsColorTab(Color tab[], Color orgTab[]){
				if(!tab[0].equals(orgTab[0])) return false;
				if(!tab[1].equals(orgTab[1])) return false;			
				if(!tab[2].equals(orgTab[2])) return false;
				return true;
			}
			/**
			 * Encodes each colour as six lowercase hex digits for red, green and blue, dropping
			 * alpha, joined by a pipe character. For example, pure red followed by white gives
			 * ff0000|ffffff.
			 */
			private  String decodeColors(Color colors[]){
				String retVal = "";
				String hexVal = "";
				for(int count = 0; count < colors.length; count++){
					hexVal = String.format("%02x%02x%02x", colors[count].getRed(), colors[count].getGreen(), colors[count].getBlue());
					retVal +=  hexVal;
					if(count < colors.length - 1) retVal += "|";
				}
				return retVal;
			}
		}
	}
	
	

	/**
	 * Visual options tab with two yes/no settings: key info on buttons and showing misconfigured
	 * entries. A change to the first flags the button panel for reload; a change to the second
	 * flags the main panel. It has no validation and never asks for a restart.
	 */
	private class TConfigruationVisualParam implements IConfigurationParam {
		
		private String[] cbNieTak = new String[] { "Nie", "Tak" };
		private boolean[] cbNY = new boolean[] { false, true };
		private JComboBox cbKeyInfoOnButton = null;
		private boolean isKeyInfoOnButton =  false;
		private JComboBox cbShowMisconfiguredShop = null;
		private boolean isShowMisconfiguredShop =  true;
		
		/**
		 * Once set to true these flags stay true for the life of this tab, and the save listener
		 * copies them after each save.
		 */
		private boolean isReloadMainPanel = false;
		private boolean isReloadBtnPanel = false;		
		
		
		@Override
		public void validate() throws TStatusParamValidateException {
			
		}

		@Override
		public void saveValues() throws Exception {
				
			// Writes each option only when the combo value, mapped through cbNY, differs from what
			// fillValues loaded.
			boolean booleanValse  = cbNY[cbKeyInfoOnButton.getSelectedIndex()];
			IConfigParamController conf = TStoreChainStatusApplicationConfig.getConfig();
			if(booleanValse  != isKeyInfoOnButton) {
				conf.writeParamAsBoolean(SECTION_UI, "KeyInfoOnButton", booleanValse);
				isReloadBtnPanel = true;
			}
			booleanValse  = cbNY[cbShowMisconfiguredShop.getSelectedIndex()];
			if(booleanValse  != isShowMisconfiguredShop) {
				conf.writeParamAsBoolean(SECTION_SCSTATUSPANEL, "isShowMisconfiguredShop", booleanValse);
				isReloadMainPanel = true;
			}			
		}

		/**
		 * Needs getPanel to have created the combos first. Each loaded flag selects index 1 when
		 * true and index 0 when false.
		 */
		@Override
		public void fillValues() {
			isKeyInfoOnButton = TStoreChainStatusApplicationConfig.getConfStatusPanel().isKeyInfoOnButton();
			cbKeyInfoOnButton.setSelectedIndex(isKeyInfoOnButton ? 1 : 0);
			
			isShowMisconfiguredShop = TStoreChainStatusApplicationConfig.getConfStatusPanel().isShowMisconfiguredShop();
			cbShowMisconfiguredShop.setSelectedIndex(isShowMisconfiguredShop ? 1 : 0);
			
		}

		@Override
		public boolean isRequiredRestart() {
			return	false;
		}

		/**
		 * Puts the single options tab in a one-column grid with a 15 pixel top offset.
		 */
		@Override
		public JPanel getPanel() {
			JPanel mainPanel = new JPanel();
			JPanel panel = new JPanel(new SpringLayout());
			
			panel.add(createParametryInne());
			TSpringUtilities.makeCompactGrid(panel, (panel).getComponentCount(),1,  0, 15, 0, 25);
			mainPanel.add(panel);
								
			return mainPanel;
		}
		
		/**
		 * Four components in two columns give a grid of two label and combo rows.
		 */
		private JTabbedPane createParametryInne(){
			JPanel panel = new JPanel(new SpringLayout());
			JLabel label = new JLabel("Czy pokazywa\u0107 skr\u00f3ty klawiszowe");
			cbKeyInfoOnButton = new JComboBox(cbNieTak);
			panel.add(label);
			JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			panel1.add(cbKeyInfoOnButton);
			panel.add(panel1);
			cbShowMisconfiguredShop = new JComboBox(cbNieTak);
			
			label = new JLabel("Czy pokazywa\u0107 kasy, sklepy nigdy nie uruchamiane lub \u017ale zdefiniowane");
			panel.add(label);
			JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			panel2.add(cbShowMisconfiguredShop);
			panel.add(panel2);
			
						
			TSpringUtilities.makeCompactGrid(panel, (panel).getComponentCount() /2, 2,  10, 5, 10, 0);
			JTabbedPane  pane = new JTabbedPane();
			pane.add("Inne parametry", panel);	
			pane.setFocusable(false);
					
			return pane;
		}
		
		public boolean isReloadMainPanel() {
			return isReloadMainPanel;
		}
		public boolean isReloadBtnPanel(){
			return isReloadBtnPanel;
		}	
		
	}
}
