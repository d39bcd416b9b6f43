/*
 * Builds a Swing status panel of clickable tiles, one per POS station, shop and shop group, each
 * colored by the communication state held in the application's status buffer. create() lays out a
 * header (view combo, back button, filter controls, info panel), the scrolling tile area and a
 * right-hand column of action buttons, then starts a daemon updater thread. That thread first
 * reads everything and builds the tiles, then keeps polling for changed POS entries and hands tile
 * updates to the event thread. reloadFullMainPanel refills the tile area for the active view using
 * the current filter and sort comparator, and a short navigation history lets the user step back.
 * The volatile isRunningThread flag keeps the updater and the sort thread from rebuilding the
 * panel at the same time.
 */
package pl.com.galnolix.retail.storechainstatus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IFocusLoopController;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.retail.pos.IPos.IShopAdvance;
import pl.com.galnolix.retail.pos.IPos.IStatusPos;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.storechainstatus.ICommunicationStatus.IPosDataExchangeStatus;
import pl.com.galnolix.retail.storechainstatus.ICommunicationStatusDataSource.IStatusWindowsTitleListener;
import pl.com.galnolix.retail.storechainstatus.ICommunicationStatusListener.ClientType;
import pl.com.galnolix.retail.storechainstatus.buffer.IBufferStatus;
import pl.com.galnolix.retail.storechainstatus.buffer.IBufferStatus.IBufferShopStatus;
import pl.com.galnolix.retail.storechainstatus.buffer.IBufferStatus.IShopGroupItem;
import pl.com.galnolix.retail.storechainstatus.buffer.TBufferPosStatus;
import pl.com.galnolix.retail.storechainstatus.configuration.TVEConfigurationStatus;
import pl.com.galnolix.retail.storechainstatus.dashboard.config.ISaveParamAsDefault;
import pl.com.galnolix.retail.storechainstatus.dashboard.config.TConfigScStatusFactoryParam;
import pl.com.galnolix.retail.storechainstatus.dashboard.config.TConfigScStatusPanel;
import pl.com.galnolix.retail.storechainstatus.dashboard.config.TConfigScStatusPanel.VIEW_TYPE;
import pl.com.galnolix.retail.storechainstatus.tiles.ITilesElement;
import pl.com.galnolix.retail.storechainstatus.tiles.JStatusInfoButton;
import pl.com.galnolix.retail.storechainstatus.tiles.StatusButton;
import pl.com.galnolix.retail.storechainstatus.tiles.StatusButton.BTN_STATUS_STATE;
import pl.com.galnolix.retail.storechainstatus.tiles.StatusButtonColor;
import pl.com.galnolix.retail.storechainstatus.tiles.TConfigScStatusTiles;
import pl.com.galnolix.retail.storechainstatus.ui.TStoreChainStatusBtnFactory;
import pl.com.galnolix.retail.storechainstatus.ui.TStoreChainStatusFactoryUI;
import pl.com.galnolix.retail.storechainstatus.ui.TVECommunicationStatusPos;
import pl.com.galnolix.retail.storechainstatus.ui.TVEFiltrStatus;
import pl.com.galnolix.retail.storechainstatus.ui.TVESelectColumnSort;
import pl.com.galnolix.retail.storechainstatus.ui.TVESelectColumnSort.SortDirection;
import pl.com.galnolix.retail.storechainstatus.ui.TVESelectColumnSort.SortFieldType;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.swing.fields.JExtScrollPane;
import pl.com.galnolix.utilities.swing.fields.TButtonDescription;
import pl.com.galnolix.utilities.swing.fields.TButtonGridPanel;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton.ButtonAlignment;
import pl.com.galnolix.utilities.swing.fields.TMatrixLayout;
import pl.com.galnolix.utilities.swing.fields.TMatrixLayout.MatrixDirection;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Visual editor hosted by an IVisualEditorContainer. The container must call create() before any
 * other method, because create() stores the container and builds every component the other methods
 * touch. The string-keyed maps below link each tile to the data it shows, using the keys produced
 * by the createMapKey methods.
 */
class TVECommunicationStatus implements IVisualEditor {

	private IVisualEditorContainer locCont = null;
	private TUiBlockingListener locProgress = null;

	private IUiToolkit locUiToolkit = null;
	/**
	 * POS tiles keyed by createMapKeyPos. Filled once in preaparePos; the updater thread only
	 * looks tiles up here and never adds new ones.
	 */
	private HashMap<String, StatusButton> locBtnPosMap = new HashMap<String, StatusButton>();
	/**
	 * Shop tiles keyed by the shop number as text, for example "42" for shop 42.
	 */
	private HashMap<String, StatusButton> locBtnShopMap = new HashMap<String, StatusButton>();
	/**
	 * Group tiles keyed by group name, the same key used in locShopGroup and in the name lists of
	 * locShopToGroup.
	 */
	private HashMap<String, JStatusInfoButton> locBtnGroupShopMap = new HashMap<String, JStatusInfoButton>();
	private HashMap<String, IPosDataExchangeStatus> locIPos = new HashMap<String, IPosDataExchangeStatus>(); //kopia mapy posów, uzupełniana w wątku aktualizującym dane w panelu
	/**
	 * Filled once in preaparePos with every shop in the buffer, keyed by shop number text. The
	 * lookups by magazine id below scan its values.
	 */
	private HashMap<String, IShopAdvance> locShop = new HashMap<String, IShopAdvance>(); //sklepy i ich magazyny, dodatkowe informacje o sklepie
	/**
	 * Reverse index from shop number text to the names of every group containing that shop. For
	 * example, shop 5 in groups "A" and "B" gives "5" -> ["A", "B"]. Shops in no group have no
	 * entry, and the filter code uses that to drop them.
	 */
	private HashMap<String, ArrayList<String>> locShopToGroup = new HashMap<String, ArrayList<String>>();
	private HashMap<String, IBufferStatus.IShopGroupItem> locShopGroup = new HashMap<String, IBufferStatus.IShopGroupItem>();
	
	/**
	 * Runnable of the single background updater; startUpdaterThread uses it as a guard, and
	 * cancel() uses it to ask the loop to stop.
	 */
	private TLocInfoUpdater locInfoUpdater = null;
	private Thread locInfoUpdaterThread = null;
	/**
	 * Thread of the most recent sort request; startSortRunnable ignores new requests while this
	 * thread is alive.
	 */
	private Thread locSortThread = null;

	/**
	 * Tile area inside the central scroll pane; every reloadFullMainPanel call empties it and adds
	 * the tiles again.
	 */
	JPanel locInfoPanel = null;
	JPanel locBtnPanel = null;

	private JExtScrollPane scrollPane = null;
	
	private TIconedKeyButton prevBtn = null;
	private TIconedKeyButton btnDeleteFiltr = null;
	private TIconedKeyButton btnFiltr = null;

	private JLabel lblFitlrSeletedInfo = null;
		
	private IVirtualIcon locExitIcon = null;
	private IVirtualIcon locConfigurationIcon = null;
	private IVirtualIcon locCancelIcon = null;
	private IVirtualIcon locYesIcon = null;
	private IVirtualIcon locSortIcon = null;
	private IVirtualIcon locFiltrIcon = null;
	private IVirtualIcon locCursorLeftIcon = null;

	
	private ImageIcon locPyramidIcon;

	private IVirtualKey locCancelKey = null;
	private IVirtualKey locConfigurationKey = null;
	private IVirtualKey locYesKey = null;
	private IVirtualKey locSaveAsDefaultKey = null;
	private IVirtualKey locSortKey = null;
	private IVirtualKey locFiltrKey = null;
	private IVirtualKey locDeleteFiltrKey = null;
	
	/**
	 * These defaults are overwritten in the constructor with the size read from the status panel
	 * configuration.
	 */
	private Dimension locBtnPosSize = new Dimension(140,100);
	private Dimension locBtnShopSize = new Dimension(140,100);
	private Dimension locBtnGroupSize = new Dimension(140,100);

	private TBaseKbdContext locKbdContext = new TKbdContext();
	/**
	 * Extra pixels added to both the preferred width and height of each vertical scroll bar this
	 * class builds, making them easier to hit on a touch screen.
	 */
	private int locScrollBarSize = 6;
	private Font locBtnFont = null;

	private ActionListener locExitAction = null;
	private IStatusWindowsTitleListener locChangeTitleListener = null;
	private ClientType locClientType = null;
	private TLocPosComparator locComparator = null;
	private TLocNavigation locNav = null;
	
	private Font locBtnPosFont = null;
	private Font locBtnShopFont = null;
	private Font locBtnGroupFont = null;
	
	private TStoreChainStatusInfoPanel infoStatusPanel = null;
	
	private JComboBox<String> cbView = null;

	/**
	 * Set only while cbSetSelectedItem changes the combo from code, so the combo's listener does
	 * not treat that change as a user request to switch views.
	 */
	private boolean isListenerBlocked = false;

	/**
	 * Parallel arrays filled together by createPanHeaders: the combo index selects both the label
	 * in cbNames and the view type in cbValues.
	 */
	private String[] cbNames = null;
	private TConfigScStatusPanel.VIEW_TYPE[] cbValues = null;
	
	/**
	 * Current tile filter. It is null after the user removes the filter, and every filter check in
	 * reloadFullMainPanel tests for null first.
	 */
	private TSCStatusFilter locFilter = null;

	/**
	 * Shared lock flag between the updater thread and the sort thread; volatile so a change made
	 * on one thread is seen by the other.
	 */
	private volatile boolean isRunningThread = false;

	TVECommunicationStatus(IUiToolkit aUiToolkit, IVirtualIcon aExitIcon, IVirtualIcon aCancelIcon,
			IVirtualIcon aConfigurationIcon, IVirtualIcon aYesIcon, IVirtualIcon aSortIcon,
			IVirtualIcon aFiltrIcon, IVirtualIcon aCursorLeftIcon, IVirtualKey aCancelKey,
			IVirtualKey aConfigurationKey, IVirtualKey aYesKey, IVirtualKey aSortKey, IVirtualKey aFiltrKey,
			IVirtualKey aSaveAsDefaultKey, Font aBtnFont, TUiBlockingListener aProgress,
			ActionListener aExitAction, IStatusWindowsTitleListener aChangeTitleListener,
			ClientType aClientType, ImageIcon aPyramidIcon) {
		// Only stores collaborators and reads configuration; no Swing component is built until
		// create() is called.
		locProgress = aProgress;
		locUiToolkit = aUiToolkit;
		locExitIcon = aExitIcon;
		locCancelIcon = aCancelIcon;
		locYesIcon = aYesIcon;
		locSortIcon = aSortIcon;
		locConfigurationIcon = aConfigurationIcon;
		locFiltrIcon = aFiltrIcon;
		locCursorLeftIcon = aCursorLeftIcon;
		locPyramidIcon = aPyramidIcon;
		locCancelKey = aCancelKey;
		locYesKey = aYesKey;
		locConfigurationKey = aConfigurationKey;
		locSortKey = aSortKey;
		locFiltrKey = aFiltrKey;
		// The delete-filter key is fixed to the common list delete key and is not passed in like
		// the other keys.
		locDeleteFiltrKey = TCommonVirtualKeys.List_Delete;
		locSaveAsDefaultKey = aSaveAsDefaultKey;
		locBtnFont = aBtnFont;
		locBtnPosFont = new Font("Arial", Font.PLAIN, 12);
		locBtnShopFont = new Font("Arial", Font.PLAIN, 12);
		locBtnGroupFont = new Font("Arial", Font.PLAIN, 12);
		// All three tile sizes are read from the same configured POS button size.
		locBtnPosSize = TStoreChainStatusApplicationConfig.getConfStatusPanel().getBtnPosSize();
		locBtnShopSize = TStoreChainStatusApplicationConfig.getConfStatusPanel().getBtnPosSize();
		locBtnGroupSize = TStoreChainStatusApplicationConfig.getConfStatusPanel().getBtnPosSize();
		locExitAction = aExitAction;
		locChangeTitleListener = aChangeTitleListener;
		locClientType = aClientType;
		// The filter starts from the filter stored in configuration, so a saved filter is active
		// as soon as the panel appears.
		locFilter = new TSCStatusFilter(TConfigScStatusFactoryParam.createConfigScstatusFiltr());
		locChangeTitleListener.setTitle("");
	}

	/**
	 * Closes the panel. Unless forced, it first asks the user and returns unless the answer is
	 * YES. It then asks the updater to stop and gives it time to finish, closes the main and
	 * additional server connections, closes the container, and finally calls the exit action with
	 * a null event.
	 */
	@Override
	public void cancel(boolean aForce) throws EVisualEditingException {
		if (!aForce && locUiToolkit.showQuestion("Pytanie", "Czy chcesz zakończyć działanie aplikacji ?") != IUiToolkit.AnswerType.YES) {
			return;
		}
		if (locInfoUpdater != null) {
			locInfoUpdater.stopUpdater();
		}
		//czekaj maksymalnie 5 sekund na zakończenie wątku aktualizującego
		if (locInfoUpdaterThread != null) {
			// Each pass sleeps before checking, so the wait is at least 250 ms even when the
			// thread has already ended, and at most 20 × 250 ms.
			for (int i = 0; i < 20; i++) {
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!locInfoUpdaterThread.isAlive()) {
					break;
				}
			}
		}
		// Connections are closed only after the updater has had its chance to stop, so it is less
		// likely to be using a client when that client closes.
		TStoreChainStatusApplication.getClient().closeConnection();
		for (TStoreChainStatusClientService extraServer : TStoreChainStatusApplication.getAdditionalClients()) {
			extraServer.closeConnection();
		}
		locCont.close();
		if (locExitAction != null) {
			locExitAction.actionPerformed(null);
		}
	}

	/**
	 * Removes whatever keyboard context is active; setKeyboardContext installs this editor's
	 * context again.
	 */
	@Override
	public void clearKeyboardContext() {
		locUiToolkit.getKeyboard().clearContext();
	}

	/**
	 * Starts the background updater at most once; a second call returns early because
	 * locInfoUpdater is already set. The thread is a daemon, so it does not keep the JVM running
	 * on its own.
	 */
	private void startUpdaterThread(){
		if (locInfoUpdater != null){
			return;
		}
		
		locInfoUpdater = new TLocInfoUpdater(locClientType);
		locInfoUpdaterThread = new Thread(locInfoUpdater);
		locInfoUpdaterThread.setDaemon(true);
		locInfoUpdaterThread.start();
	}
	
	/**
	 * Key for locBtnPosMap and locIPos: the text of ClientType.Pos, an underscore, then the client
	 * number, so client 12 ends with "_12". The client type is always Pos here, so the key depends
	 * only on the client number.
	 */
	private String createMapKeyPos(IPosDataExchangeStatus status){
		return ClientType.Pos.toString() + "_" + Integer.toString(status.getClientNumber());
	}
	
	/**
	 * Shop key as plain decimal text, the same format preaparePos uses for locShopToGroup keys, so
	 * shop and group lookups line up.
	 */
	private String createMapKeyShop(Integer shopNumber){
		return String.valueOf(shopNumber);
	}

	private String createMapKeyShopGroup(IShopGroupItem group){
		return String.valueOf(group.getGroupName());
	}

	
	/**
	 * Builds the whole window. The order matters: the title depends on the client type, the info
	 * panel must exist before the header adds it, createMainPanel creates locNav and the combo,
	 * and only then can the combo and the back button be synced to the starting view. Tiles are
	 * not built here. The updater thread builds them in preaparePos and then schedules the first
	 * reload, so the tile area starts out empty.
	 */
	@Override
	public void create(IVisualEditorContainer aCont) throws EVisualEditingException {
		
		locCont = aCont;
		locCont.getContentPane().setLayout( new BorderLayout());
		
		// Client types other than Pos and Sklep leave the container title unchanged.
		if(locClientType == ClientType.Pos){
			locCont.setTitle("Status komunikacji kas z ScServerem");
		} else if (locClientType == ClientType.Sklep){
			locCont.setTitle("Sklepy podłączone przez jpcmrepl-a");
		}
		
		infoStatusPanel = new TStoreChainStatusInfoPanel(locUiToolkit, locBtnPosFont, "ScStatus", 4, locYesIcon, locYesKey, locPyramidIcon );
		
		
		createMainPanel();
		createActionBtnPanel();
		
		// Requires locNav (created in createMainPanel) and cbView (created in createPanHeaders);
		// moving this call before createMainPanel would fail on a null reference.
		changeSeletedCbViewType();
		repaintNavButons();
		startUpdaterThread(); //rozpocznij pobieranie danych o kasach z map posów
	}
	
	// <editor-fold defaultstate="collapsed" desc="Method: createMainPanel()">
	private void createMainPanel() throws EVisualEditingException {
		// Builds the navigation history with its starting view, the header and the scrolling tile
		// area, and puts them in the container's center. Any failure is logged, reported to the
		// progress listener and rethrown as EVisualEditingException. The finally block releases
		// the progress listener on both success and failure, so after an error it sees
		// releaseWithError and then release.
		try {
			
			updProgress("Przygotowanie panelu", 50);
			locInfoPanel = new JPanel(new TMatrixLayout(2, 1, MatrixDirection.Horizontal, false, null,null));
			
			locNav = new TLocNavigation();
			
			//Inicjalizuj struktury nawigacji i ustaw strone domyslną
			TConfigScStatusPanel.VIEW_TYPE initVievType = TConfigScStatusPanel.VIEW_TYPE.POS_ALL;
			// When no default view is configured, the panel opens on the list of all POS tiles.
			if(TStoreChainStatusApplicationConfig.getConfStatusPanel().getDefaultView() != null){
				initVievType = TConfigScStatusPanel.convertStringToViewType(TStoreChainStatusApplicationConfig.getConfStatusPanel().getDefaultView());
			}
			// This is the first add, so there is no previous view and the back button starts
			// disabled.
			locNav.add(new TLocViev(initVievType));
			JPanel panTemp = new JPanel(new BorderLayout());
			
			JScrollPane pane = new JScrollPane( locInfoPanel );
			pane.setPreferredSize(new Dimension(800,600));
			pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			Dimension size = pane.getVerticalScrollBar().getPreferredSize();
			// Widens the vertical scroll bar by locScrollBarSize pixels in both directions.
			pane.getVerticalScrollBar().setPreferredSize(new Dimension(size.width + locScrollBarSize,size.height + locScrollBarSize));
			
			final int zero = 0;
			panTemp.add(createPanHeaders(), BorderLayout.NORTH);
			panTemp.add(pane, BorderLayout.CENTER);
			// Stacks the header above the scroll pane in a 2×1 grid with no padding or gaps.
			TSpringUtilities.makeCompactGrid(panTemp, 2, 1, zero,zero,zero,zero);

			//Dodaj panel komunikacji
			locCont.getContentPane().add(panTemp, BorderLayout.CENTER);

		} catch (Exception e) {
			e.printStackTrace();
			if (locProgress != null) {
				locProgress.releaseWithError(e.getMessage());
			}
			throw new EVisualEditingException(e.getMessage(), e);
		} finally {
			if (locProgress != null) {
				locProgress.release();
			}

		}

	}// </editor-fold>
	
	/**
	 * Redraws the active view with its stored view type and shop numbers; both values are resolved
	 * inside the two-argument method.
	 */
	private void reloadFullMainPanel(){
		reloadFullMainPanel(null, null);
	}
	
	/**
	 * Runs once on the updater thread right after the first full client read, because it needs the
	 * filled buffer. It creates tiles and fills the local maps in a fixed order: POS first, then
	 * shops, then groups. The shop loop calls getPosOnShop, which reads locIPos, so that map must
	 * already hold every POS. At the end it builds the sort comparator from the configured default
	 * sort.
	 */
	private void preaparePos() throws Exception {
		ArrayList<IPosDataExchangeStatus> listPos = TStoreChainStatusApplication.getBufferStatus().getBufferPos().getAllPos(); //Kopia ref do obiektów wewnątrz mapy
		IBufferShopStatus bufferShop = TStoreChainStatusApplication.getBufferStatus().getBufferShop();
		IBufferStatus.IBufferShopGroup bufferGroupShop = TStoreChainStatusApplication.getBufferStatus().getBufferShopGroup(); 

		TConfigScStatusTiles tilesPos = TConfigScStatusFactoryParam.createConfigScStatusTilePos();
		ITilesElement[] fontConfigTopPos = tilesPos.readFieldsOnFrameTopAsTab();
		ITilesElement[] fontConfigMidPos = tilesPos.readFieldsOnFrameCenterAsTab();
		ITilesElement[] fontConfigBottomPos = tilesPos.readFieldsOnFrameBottomAsTab();
		Integer defaultWidthPos = tilesPos.readFieldsWidth();

		StatusButtonColor statusColorPos = new StatusButtonColor();
		statusColorPos.prepareColors(tilesPos);

		// A POS whose magazine id matches no shop is skipped entirely, so it gets no tile and no
		// entry in locIPos. As a result, later code never sees it.
		for (int index = 0; index < listPos.size(); index++) {
			IShopAdvance shop =  bufferShop.getShopByMagId(listPos.get(index).getPosAdvance().getMagId());
			if (shop == null){
				continue;
			}
			StatusButton btnPos = createBtnPos(listPos.get(index), shop, defaultWidthPos, statusColorPos); //kafelki
			btnPos.setFieldOnFrame1(fontConfigTopPos);
			btnPos.setFieldOnFrame2(fontConfigMidPos);
			btnPos.setFieldOnFrame3(fontConfigBottomPos);
			btnPos.resizeBtn();

			final String key = createMapKeyPos(listPos.get(index));
			locBtnPosMap.put(key, btnPos);
			locIPos.put(key, listPos.get(index));
			// Sets the tile's initial color and icons from the current status before the tile is
			// first shown.
			updateBtnPos(btnPos, listPos.get(index));
		}
		
		TConfigScStatusTiles tilesShop = TConfigScStatusFactoryParam.createConfigScStatusTileShop();
		ITilesElement[] fontConfigTopShop = tilesShop.readFieldsOnFrameTopAsTab();
		ITilesElement[] fontConfigMidShop = tilesShop.readFieldsOnFrameCenterAsTab();
		ITilesElement[] fontConfigBottomShop = tilesShop.readFieldsOnFrameBottomAsTab();
		Integer defaultWidthShop = tilesShop.readFieldsWidth();
		
		StatusButtonColor statusColorShop = new StatusButtonColor();
		for (IShopAdvance shop : bufferShop.getShopAdvances().values()) {
			StatusButton shopBtnStatus = createBtnShop(shop, defaultWidthShop, statusColorShop);
			shopBtnStatus.setFieldOnFrame1(fontConfigTopShop);
			shopBtnStatus.setFieldOnFrame2(fontConfigMidShop);
			shopBtnStatus.setFieldOnFrame3(fontConfigBottomShop);
			shopBtnStatus.resizeBtn();
			
			final String key = createMapKeyShop(shop.getSklepId());
			// Marks the shop tile as misconfigured when the shop has no magazine, no POS, or a POS
			// that has never worked; otherwise the tile keeps the state it was created with until
			// the updater reports a change.
			updateAllowBtnShop(shopBtnStatus, shop, getPosOnShop(shop));
			locBtnShopMap.put(key,shopBtnStatus);
			locShop.put(key,shop);
		}
		ArrayList<String> groupNames = null;
		// Each group gets a tile, an entry keyed by name, and an entry in the reverse index below
		// for each of its shop numbers.
		for (int index = 0; index < bufferGroupShop.getGroupsItemsCount(); index++) {
			IShopGroupItem itemGroup =  bufferGroupShop.getGroup(index);
			JStatusInfoButton shopBtnGroupStatus = createBtnShopGroup(itemGroup);
			updateBtnShopGroup(shopBtnGroupStatus, itemGroup);
			locBtnGroupShopMap.put(createMapKeyShopGroup(itemGroup), shopBtnGroupStatus);
			locShopGroup.put(createMapKeyShopGroup(itemGroup), itemGroup);
			final String groupName = itemGroup.getGroupName();
			

			// Builds locShopToGroup. The first group seen for a shop creates its list, and later
			// groups are appended; for example, groups "A" then "B" both holding shop 5 give "5"
			// -> ["A", "B"].
			for(Integer shopNumber : itemGroup.getShopNumbers()){
				
				if (locShopToGroup.containsKey(String.valueOf(shopNumber))){
					locShopToGroup.get(String.valueOf(shopNumber)).add(groupName);
				} else {
					groupNames = new ArrayList<String>();
					groupNames.add(groupName);
					locShopToGroup.put(String.valueOf(shopNumber), groupNames);
				}
			}
		}
		
		// The configured default sort is a two-element array: element 0 is the field and element 1
		// is the direction. When a value does not convert, the comparator falls back to the POS
		// number ordering.
		SortFieldType fieldType = TVESelectColumnSort.stringToFieldType(TStoreChainStatusApplicationConfig.getConfStatusPanel().getTilesDefaultPosSort()[0]);
		SortDirection fieldDirection = TVESelectColumnSort.stringToDirectionSort(TStoreChainStatusApplicationConfig.getConfStatusPanel().getTilesDefaultPosSort()[1]);
		
		locComparator = new TLocPosComparator(fieldType, fieldDirection);
		
		updProgress("Sortowanie stanowisk", 0);
	}
	
	/**
	 * Returns every POS in locIPos whose magazine id equals the shop's, comparing int values so
	 * two different Integer objects holding the same id still match. For example, a shop with
	 * magazine 10 and POS tiles on magazines 10, 10 and 11 returns the two POS on 10. A shop
	 * without a magazine id returns an empty array without scanning.
	 */
	private IPosDataExchangeStatus[] getPosOnShop(IShopAdvance shop){
		ArrayList<IPosDataExchangeStatus> list = new ArrayList<IPosDataExchangeStatus>();
		if(shop.getMagId()==null){
			return new IPosDataExchangeStatus[0];
		}
		for (IPosDataExchangeStatus pos : locIPos.values()){
			if(shop.getMagId().intValue() == pos.getPosAdvance().getMagId().intValue()){
				list.add(pos);
			}
		}
		
		return list.toArray(new IPosDataExchangeStatus[list.size()]);
	}


	/**
	 * Builds the header row: back button, view combo, filter label with its two buttons, and the
	 * info status panel on the right. The combo offers the group view only when the buffer
	 * contains at least one shop group; cbNames and cbValues are built from the same flag so their
	 * indices stay aligned.
	 */
	private JPanel createPanHeaders() {
		JPanel pan = new JPanel(new SpringLayout());

		JPanel panTmp = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panTmp.add(new JLabel("Co prezentujemy:"));
		// True means at least one group exists.
		boolean checkShopGroupIsEmbty = (TStoreChainStatusApplication.getBufferStatus().getBufferShopGroup().getGroupsItemsCount() > 0);
		cbNames = getCbNames(checkShopGroupIsEmbty);
		cbValues = getCbValues(checkShopGroupIsEmbty);
		
		cbView = new JComboBox<String>(cbNames);
		cbView.setSelectedIndex(0);
		
		// Reacts only to user changes. A selection matching the active view's type does nothing. A
		// different one redraws the panel, then records the new view in the history, then updates
		// the back button. Because the history entry is added after the redraw, the redraw reads
		// the explicit type and the old view's shop numbers.
		cbView.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final int index = cbView.getSelectedIndex();
				if( !isListenerBlocked){
					// Compares against the active view, so choosing "Kasy" while drilled into one
					// shop's POS (POS_FROM_SHOP) still differs from POS_ALL and shows all POS
					// again.
					if(locNav.getActiveView().getViewType() != cbValues[index]){
						reloadFullMainPanel(cbValues[index], null);
						locNav.add(new TLocViev(cbValues[index]));
						repaintNavButons();
					}
				}
			}
		});
		panTmp.add(cbView);
		JPanel panViev = new JPanel(new FlowLayout(FlowLayout.LEFT));
		prevBtn = locUiToolkit.createIconedKeyButtonWithScale(locCursorLeftIcon, ButtonAlignment.ICON_ON_LEFT, 50);
		// Steps back one view, redraws it, refreshes the back button, and then moves the combo to
		// the matching entry without firing its listener.
		prevBtn.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				locNav.prev();
				reloadFullMainPanel();
				repaintNavButons();
				changeSeletedCbViewType();
			}
		});
		panViev.add(prevBtn);

		JPanel panBtn = new JPanel(new FlowLayout(FlowLayout.LEFT));

		JPanel panTmpRight = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		JPanel panFiltr = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panFiltr.add(new JLabel("Filtr: "));
		

		lblFitlrSeletedInfo = new JLabel("Brak");
		lblFitlrSeletedInfo.setBackground(Color.RED);

		panFiltr.add(lblFitlrSeletedInfo);
		// Must run before the filter buttons are added below, because it creates them.
		createFiltrButtons();
		repaintFilterBtn();

		panFiltr.add(btnDeleteFiltr);
		panFiltr.add(btnFiltr);
		
		panTmpRight.add(infoStatusPanel);
		
		panBtn.add(panViev);
		panBtn.add(panTmp);
		panBtn.add(panFiltr);

		pan.add(panBtn);
		pan.add(panTmpRight);
		// One row whose column count equals the number of children added above, which is two.
		TSpringUtilities.makeCompactGrid(pan, 1, pan.getComponentCount(), 0, 0, 0, 0);
		return pan;
	}
	
	/**
	 * Creates the filter and delete-filter buttons on the first call only; later calls reuse them
	 * and just rebind their keys in locKbdContext. That is why the configuration action can call
	 * it again to refresh key bindings without adding a second listener. The key text appears on a
	 * button only when the configuration asks for key info on buttons.
	 */
	private void createFiltrButtons(){
		if (btnFiltr == null) {
			btnFiltr = locUiToolkit.createIconedKeyButtonWithScale(locFiltrIcon, ButtonAlignment.ICON_ON_LEFT,134);
			btnFiltr.addActionListener( new TLocBtnFiltrActionListener());
		}
		btnFiltr.setText("Filtr ");
		final boolean showKeyOnButton = TStoreChainStatusApplicationConfig.getConfStatusPanel().isKeyInfoOnButton();
		final String btnFiltrText = showKeyOnButton ? locFiltrKey.getKeyText() : "";
		btnFiltr.setVirtualKey(locFiltrKey.getKeyDefinitions(), locKbdContext, btnFiltrText);

		if(btnDeleteFiltr == null){
			btnDeleteFiltr = locUiToolkit.createIconedKeyButtonWithScale(locCancelIcon, ButtonAlignment.ICON_ON_LEFT,50);
			btnDeleteFiltr.addActionListener( new TLocBtnRemoveFiltrActionListener());	
			// Starts disabled; repaintFilterBtn enables it when a filter is set.
			btnDeleteFiltr.setEnabled(false);
		}
		
		final boolean showDeleteKeyOnButton = TStoreChainStatusApplicationConfig.getConfStatusPanel().isKeyInfoOnButton();
		final String btnFiltrDeleteText = showDeleteKeyOnButton ? locDeleteFiltrKey.getKeyText() : "";

		btnDeleteFiltr.setVirtualKey(locDeleteFiltrKey.getKeyDefinitions(), locKbdContext, btnFiltrDeleteText);


	}
	
	/**
	 * Syncs the delete button and the filter label with locFilter: delete is enabled only when a
	 * filter is set, and the label shows the filter's own summary.
	 */
	private void repaintFilterBtn(){
		if (locFilter != null && locFilter.isSetFiltr()) {
			btnDeleteFiltr.setEnabled(true);
		} else {
			btnDeleteFiltr.setEnabled(false);
		}
		lblFitlrSeletedInfo.setText(locFilter.getInfo());
		
	}
	
	
	/**
	 * The back button is usable only while the navigation history holds at least one earlier view.
	 */
	private void repaintNavButons(){
		prevBtn.setEnabled(locNav.hasPreviousElement());
	}
	
	/**
	 * Labels for the view combo. Their order must match getCbValues index by index; with groups,
	 * index 0 is the groups view, 1 all shops and 2 all POS.
	 */
	private String[] getCbNames(boolean withGroups){
		if(withGroups){
			return new String[]{"Grupy sklepów ", "Sklepy ", "Kasy"};
		} else {
			return new String[]{"Sklepy ", "Kasy"};
		}
	}
	
	private TConfigScStatusPanel.VIEW_TYPE[] getCbValues(boolean withGroups){
		if(withGroups){
			return new TConfigScStatusPanel.VIEW_TYPE[]{TConfigScStatusPanel.VIEW_TYPE.SHOP_GROUPS, TConfigScStatusPanel.VIEW_TYPE.SHOP_ALL,TConfigScStatusPanel.VIEW_TYPE.POS_ALL};
		} else {
			return new TConfigScStatusPanel.VIEW_TYPE[]{TConfigScStatusPanel.VIEW_TYPE.SHOP_ALL,TConfigScStatusPanel.VIEW_TYPE.POS_ALL};
		}
	}
	
	/**
	 * Finds a view type's combo position, or returns -1 when the combo does not offer it, for
	 * example SHOP_GROUPS when no groups exist. Passing -1 to setSelectedIndex clears the combo
	 * selection.
	 */
	private int getCbIndex(TConfigScStatusPanel.VIEW_TYPE type){
		for (int i = 0; i < cbValues.length; i++){
			if(cbValues[i] == type){
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Refills the tile area for one view type. A null type or null shop list falls back to the
	 * active view. Each branch selects items from the local maps, applies every part of the filter
	 * that is set, sorts the result, and then adds the existing tile objects back in order. For
	 * POS_FROM_SHOP, the list carries magazine ids rather than shop numbers; see
	 * TLocBtnShopActionListener.
	 */
	public void reloadFullMainPanel(VIEW_TYPE viewType, ArrayList<Integer> shopNumbers){

		viewType = viewType != null ? viewType : locNav.getActiveView().getViewType();
		shopNumbers = shopNumbers != null ? shopNumbers :locNav.getActiveView().getShopNumbers();
		
		// All shops. A shop survives the filter only if it passes the shop condition, at least one
		// of its groups passes the group condition, and at least one POS on it passes the POS
		// condition; each condition applies only when that part of the filter is set.
		if(viewType == TConfigScStatusPanel.VIEW_TYPE.SHOP_ALL){
			try{
				ArrayList<IShopAdvance> shopsTemp = new ArrayList<IShopAdvance>();
				ArrayList<IShopAdvance> misConfigureShop = new ArrayList<IShopAdvance>();
				for (IShopAdvance item : locShop.values()){
					if (locFilter != null){
						
						if (locFilter.isSetFiltrOnShop() && !locFilter.isShow(item)){
							continue;
						}
						
						// isNc stays true until a matching group or POS is found; if it is still
						// true after a loop, the shop is dropped.
						boolean isNc = true;
						
						if(locFilter.isSetFiltrOnGroupShop()){
							final String key = String.valueOf(item.getSklepId());
							// When a group filter is set, a shop that belongs to no group can
							// never pass it.
							if ( !locShopToGroup.containsKey(key)){
								continue;
							}
							
							for (String group : locShopToGroup.get(key)){
								
								if (locFilter.isShow(locShopGroup.get(group))){
									isNc = false;
									break;
								}
							}
							
							if(isNc){
								continue;
							}
						}
						
						if (locFilter.isSetFiltrOnPos()){ //trzeba przeszukać wszystkie komuterki
							
							isNc = true;
							for (IPosDataExchangeStatus pos : locIPos.values()){
								// A POS is matched to this shop by looking up the shop that owns
								// its magazine id and comparing shop numbers; a POS whose magazine
								// has no shop is ignored.
								IShopInfo shop = getShopInfoByMagId(pos.getPosAdvance().getMagId());
								if (shop == null) {
									continue;
								}
								if(shop.getShopNumber() ==  item.getShopInfo().getShopNumber() && locFilter.isShow(pos)){
									isNc = false;
									break;
								}
							}
							if(isNc){
								continue;
							}
						}
						
						
					}
					
					// A shop counts as misconfigured when it has no magazine, no POS, or only POS
					// that have never worked. Such shops are listed only when the configuration
					// asks to show misconfigured shops, and otherwise they are dropped.
					if( item.isNotSetMagazyn() || !item.hasPos() || isShopHasAllInactivePos(item) ){
						if(TStoreChainStatusApplicationConfig.getConfStatusPanel().isShowMisconfiguredShop()){
							misConfigureShop.add(item);
						}
					} else {
						shopsTemp.add(item);
					}
				}
				
				// Both lists use the same comparator, and the misconfigured ones are appended, so
				// they always come last. For example, ascending by number with normal shops 3 and
				// 1 and misconfigured shop 2 gives 1, 3, 2.
				Collections.sort(shopsTemp, locComparator.getShopComparator());
				Collections.sort(misConfigureShop, locComparator.getShopComparator());
				
				shopsTemp.addAll(misConfigureShop);
				
				IShopAdvance[] shopAdvance = shopsTemp.toArray(new IShopAdvance[shopsTemp.size()]);
					
				// The tile objects are reused rather than rebuilt, so their current colors and
				// icons carry over to the new layout.
				locInfoPanel.removeAll();
				for (int i = 0; i < shopAdvance.length; i++){
					final IShopAdvance item = shopAdvance[i];
					StatusButton  btnShop = locBtnShopMap.get(createMapKeyShop(item.getSklepId()));
					locInfoPanel.add(btnShop);
				}
				
				locInfoPanel.repaint();
				locInfoPanel.revalidate();

			} catch (final Exception e){
				e.printStackTrace();
			}
		} else if(viewType == TConfigScStatusPanel.VIEW_TYPE.SHOP_FROM_GROUPS){
			// Shops of one group, reached by clicking a group tile. The filtering and sorting
			// match SHOP_ALL, and then only shops whose number appears in shopNumbers are added.
			// For example, with shopNumbers [4, 9], the sorted list 1, 4, 7, 9 shows 4 and 9.
			try{

				ArrayList<IShopAdvance> shopsTemp = new ArrayList<IShopAdvance>();
				ArrayList<IShopAdvance> misConfigureShops = new ArrayList<IShopAdvance>();
				for (IShopAdvance item : locShop.values()){
					if (locFilter != null){
						
						if (locFilter.isSetFiltrOnShop() && !locFilter.isShow(item)){
							continue;
						}
						
						boolean isNc = true;
						
						if(locFilter.isSetFiltrOnGroupShop()){
							final String key = String.valueOf(item.getSklepId());
							if ( !locShopToGroup.containsKey(key)){
								continue;
							}
							
							for (String group : locShopToGroup.get(key)){
								
								if (locFilter.isShow(locShopGroup.get(group))){
									isNc = false;
									break;
								}
							}
							
							if(isNc){
								continue;
							}
						}
						
						if (locFilter.isSetFiltrOnPos()){ //trzeba przeszukać wszystkie komuterki
							
							isNc = true;
							for (IPosDataExchangeStatus pos : locIPos.values()){
								IShopInfo shop = getShopInfoByMagId(pos.getPosAdvance().getMagId());
								if (shop == null) {
									continue;
								}
								if(shop.getShopNumber() ==  item.getShopInfo().getShopNumber() && locFilter.isShow(pos)){
									isNc = false;
									break;
								}
							}
							if(isNc){
								continue;
							}
						}
						
						
					}
					
					if( item.isNotSetMagazyn() || !item.hasPos() || isShopHasAllInactivePos(item) ){
						if(TStoreChainStatusApplicationConfig.getConfStatusPanel().isShowMisconfiguredShop()){
							misConfigureShops.add(item);
						}
					} else {
						shopsTemp.add(item);
					}
				}

				Collections.sort(shopsTemp, locComparator.getShopComparator());
				Collections.sort(misConfigureShops, locComparator.getShopComparator());
				
				shopsTemp.addAll(misConfigureShops);

				IShopAdvance[] shopAdvance = shopsTemp.toArray(new IShopAdvance[shopsTemp.size()]);

				locInfoPanel.removeAll();
				for(int ii = 0; ii < shopAdvance.length; ii++){
					
					for(Integer shopNumber : shopNumbers){
						
						// Stops scanning shopNumbers at the first match, so each shop tile is
						// added at most once.
						if( shopNumber.intValue() == shopAdvance[ii].getSklepId().intValue()){
							final IShopAdvance item = shopAdvance[ii];
							
							StatusButton  btnShop = locBtnShopMap.get(createMapKeyShop(item.getSklepId()));
							locInfoPanel.add(btnShop);
							break;
							
						}
					}

				}

				locInfoPanel.repaint();
				locInfoPanel.revalidate();

			} catch (final Exception e){
				e.printStackTrace();
			}
		} else if(viewType == TConfigScStatusPanel.VIEW_TYPE.SHOP_GROUPS){
			// Shop groups. A group survives when it passes the group condition, holds at least one
			// shop passing the shop condition, and holds at least one shop with a POS passing the
			// POS condition, each checked only when that part of the filter is set. Groups with
			// shops are shown first and empty groups last, and each part is sorted by name with
			// the Polish collator.
			try{
				ArrayList<IBufferStatus.IShopGroupItem> groupsPos = new ArrayList<IBufferStatus.IShopGroupItem>();
				ArrayList<IBufferStatus.IShopGroupItem> groupsPosEmpty = new ArrayList<IBufferStatus.IShopGroupItem>();

				for (IBufferStatus.IShopGroupItem item : locShopGroup.values()){
					if (locFilter != null){
						
						if (locFilter.isSetFiltrOnGroupShop() && !locFilter.isShow(item)){
							continue;
						}
						
						boolean isNc = true;
						
						if(locFilter.isSetFiltrOnShop()){
							
							for (Integer shopNumber : item.getShopNumbers()){
								IShopAdvance shop = locShop.get(createMapKeyShop(shopNumber));
								if (locFilter.isShow(shop)){
									isNc = false;
									break;
								}
							}
							
							if(isNc){
								continue;
							}
						}
						
						if (locFilter.isSetFiltrOnPos()){ //trzeba przeszukać wszystkie komuterki
							
							
							
							// Outer loop over the group's shops and inner loop over all POS; the
							// inner break exits only the POS loop, so the check below also ends
							// the shop loop once a match is found.
							for (Integer shopNumber : item.getShopNumbers()){
								IShopAdvance shop = locShop.get(createMapKeyShop(shopNumber));
								
								for (IPosDataExchangeStatus pos : locIPos.values()){
									IShopInfo shopInfo = getShopInfoByMagId(pos.getPosAdvance().getMagId());
									if (shopInfo == null) {
										continue;
									}
									if(shopInfo.getShopNumber() ==  shop.getShopInfo().getShopNumber() && locFilter.isShow(pos)){
										isNc = false;
										break;
									}
								}
								if(!isNc){
									break;
								}
							}

							if(isNc){
								continue;
							}
						}
					}
					// Groups with no shop numbers go last, even when they pass the filter.
					if( item.getShopNumbers().size() > 0){
						groupsPos.add(item);
					} else {
						groupsPosEmpty.add(item);
					}
				}
				TShopGroupItemComparator comp = new TShopGroupItemComparator();
				Collections.sort(groupsPos, comp);
				Collections.sort(groupsPosEmpty, comp);
				groupsPos.addAll(groupsPosEmpty);

				IBufferStatus.IShopGroupItem[] groupsForPrezentation = new IBufferStatus.IShopGroupItem[groupsPos.size()];
				locInfoPanel.removeAll();
				groupsForPrezentation = groupsPos.toArray(groupsForPrezentation);
				for (int i = 0; i < groupsForPrezentation.length; i++){
					final IBufferStatus.IShopGroupItem item = groupsForPrezentation[i];
					JStatusInfoButton shopGroupInfoButton = locBtnGroupShopMap.get(createMapKeyShopGroup(item));
					locInfoPanel.add(shopGroupInfoButton);
				}
				
				locInfoPanel.repaint();
				locInfoPanel.revalidate();

			} catch (final Exception e){
				e.printStackTrace();
			}
		} else if(viewType == TConfigScStatusPanel.VIEW_TYPE.POS_ALL){
			//Uzupełnij stanowiskami zaleznie od filtra
			ArrayList<IPosDataExchangeStatus> posies = new ArrayList<IPosDataExchangeStatus>();
			// All POS. Never-worked POS are skipped unless misconfigured items are shown. The POS
			// condition checks the POS itself. The shop and group conditions first find the shop
			// owning the POS's magazine, and a POS with no such shop is dropped when either
			// condition is set.
			for (final IPosDataExchangeStatus pos : locIPos.values()){
				if (!TStoreChainStatusApplicationConfig.getConfStatusPanel().isShowMisconfiguredShop() && !pos.getPosAdvance().isEverWorked()) {
					continue;
				}
				
				if (locFilter != null) {
					if (locFilter.isSetFiltrOnPos()) {
						if (!locFilter.isShow(pos)) {
							continue;
						}
					}
					if(locFilter.isSetFiltrOnShop()) {
						IShopAdvance shopAdvance = getShopByMagId(pos.getPosAdvance().getMagId());
						if (shopAdvance == null) {
							continue;
						}
						if(!locFilter.isShow(shopAdvance)) {
							continue;
						}

					}
					if(locFilter.isSetFiltrOnGroupShop()) {
						IShopAdvance shopAdvance = getShopByMagId(pos.getPosAdvance().getMagId());
						if (shopAdvance == null) {
							continue;
						}
						final String key = String.valueOf(shopAdvance.getSklepId());
						
						if(!locShopToGroup.containsKey(key)){
							continue;
						}
						
						boolean isNc = true;
						
						for (String group : locShopToGroup.get(key)){
							
							if (locFilter.isShow(locShopGroup.get(group))){
								isNc = false;
								break;
							}
						}
						
						if(isNc){
							continue;
						}

					}
				}
				
				
				posies.add(pos);
			}

			// Each POS is paired with its shop once, so the comparators can read shop number, name
			// or city without looking the shop up again on every comparison.
			TLocPosContainter[] tabPos = new TLocPosContainter[posies.size()];
			for (int i = 0; i < posies.size(); i++){
				tabPos[i] = new TLocPosContainter(posies.get(i), getShopByMagId(posies.get(i).getPosAdvance().getMagId()));
			}

			Arrays.sort(tabPos, locComparator.getPosComparator());
			
			locInfoPanel.removeAll();
			for (TLocPosContainter item : tabPos){
				final IPosDataExchangeStatus pos = item.getPos();
				StatusButton  btn = locBtnPosMap.get(createMapKeyPos(pos));
				locInfoPanel.add(btn);
			}
			
			locInfoPanel.repaint();
			locInfoPanel.revalidate();
		} else if(viewType == TConfigScStatusPanel.VIEW_TYPE.POS_FROM_SHOP){
			ArrayList<IPosDataExchangeStatus> posies = new ArrayList<IPosDataExchangeStatus>();
			for (final IPosDataExchangeStatus pos : locIPos.values()){
				if (!TStoreChainStatusApplicationConfig.getConfStatusPanel().isShowMisconfiguredShop() && !pos.getPosAdvance().isEverWorked()) {
					continue;
				}
				final IShopAdvance shop = getShopByMagId(pos.getPosAdvance().getMagId());
				if(shop == null) {
					continue;
				}
				if(locFilter != null) {
					if (locFilter.isSetFiltrOnPos()) {
						if (!locFilter.isShow(pos)) {
							continue;
						}
					}
					if(locFilter.isSetFiltrOnShop()) {
						IShopAdvance shopAdvance = locShop.get(String.valueOf(shop.getSklepId()));
						if (!locFilter.isShow(shopAdvance)) {
							continue;
						}

					}
					if(locFilter.isSetFiltrOnGroupShop()) {
						
						final String key = String.valueOf(shop.getSklepId());
						
						if(!locShopToGroup.containsKey(key)){
							continue;
						}
						
						boolean isNc = true;
						
						for (String group : locShopToGroup.get(key)){
							
							if (locFilter.isShow(locShopGroup.get(group))){
								isNc = false;
								break;
							}
						}
						
						if(isNc){
							continue;
						}

					}
				}
				
				posies.add(pos);
			}

			TLocPosContainter[] tabPos = new TLocPosContainter[posies.size()];
			for (int i = 0; i < posies.size(); i++){
				tabPos[i] = new TLocPosContainter(posies.get(i), getShopByMagId(posies.get(i).getPosAdvance().getMagId()));
			}

			Arrays.sort(tabPos, locComparator.getPosComparator());

			locInfoPanel.removeAll();
			// Only the first element is used; TLocBtnShopActionListener puts exactly one magazine
			// id in the list.
			final int shopId = shopNumbers.get(0);
			for (TLocPosContainter item : tabPos){
				final IPosDataExchangeStatus pos = item.getPos();
				if(pos.getPosAdvance().getMagId() != shopId){
					continue;
				}
				StatusButton  btn = locBtnPosMap.get(createMapKeyPos(pos));
				locInfoPanel.add(btn);
			}
			
			locInfoPanel.repaint();
			locInfoPanel.revalidate();
		}
	}

	/**
	 * True when no POS of the shop has ever worked. This includes a shop with no POS in locIPos,
	 * because the loop then finds nothing and falls through to true.
	 */
	private boolean isShopHasAllInactivePos(IShopAdvance shopAdvance){
		
		IPosDataExchangeStatus[] posOnShop = getPosOnShop(shopAdvance);
		for (final IPosDataExchangeStatus posStatus : posOnShop){
			if(posStatus.getPosAdvance().isEverWorked()){
				return false;
			}
		}
			
		return true;
	}

	/**
	 * Builds the right-hand column of action buttons, one per row with fixed 140×100 buttons, and
	 * places it in the container's east region. Each call creates a new grid and scroll pane and
	 * overwrites the scrollPane field. Building the grid also registers each button's key in
	 * locKbdContext.
	 */
	private void createActionBtnPanel() throws EVisualEditingException {
		TLocActionBtnPanel panBtn = new TLocActionBtnPanel(locKbdContext, locBtnFont, true, true, 1, true, new Dimension(140,100), locUiToolkit.getLog());
		scrollPane = new JExtScrollPane(panBtn);
		scrollPane.forceHorizontalWidth();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		Dimension size = scrollPane.getVerticalScrollBar().getPreferredSize();
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(size.width + locScrollBarSize,size.height + locScrollBarSize));
		locCont.getContentPane().add(scrollPane, BorderLayout.EAST);
	}
	
	// <editor-fold defaultstate="collapsed" desc="Private Class: TLocNavigation">
	private class TLocNavigation{
		/**
		 * Back-navigation history. viewTypeNow is the shown view, and viewTypeHistory lists
		 * earlier views with the most recent at index 0. add pushes copies and keeps at most
		 * SIZE_HISTORY earlier views; prev pops the front. For example, with current A and history
		 * [B, C], add(D) gives current D and history [A, B, C], and prev() then gives current A
		 * and history [B, C].
		 */
		private TLocViev viewTypeNow = null;
		private ArrayList<TLocViev> viewTypeHistory = new ArrayList<TLocViev>();

		private final int SIZE_HISTORY = 10;
		
		TLocNavigation(){

		}
		
		void add(TLocViev viewTypeNow){
			ArrayList<TLocViev> viewTypeHistoryNew = null;

			// On the very first add there is no current view, so the new list stays null. The old
			// history is empty at that point, so nothing is appended to the null list; the null
			// history is then handled by prev and hasPreviousElement.
			if (this.viewTypeNow != null){
				viewTypeHistoryNew = new ArrayList<TLocViev>();
				viewTypeHistoryNew.add(this.viewTypeNow.duplicate()); //Wrzucamy do nowej tablicy obecny typ wyświetlenia przed zmianą
			}
			
			if (viewTypeHistory != null){
				// Stops at SIZE_HISTORY − 1 older entries, so with the current view in front the
				// list never exceeds SIZE_HISTORY; the oldest entry drops off.
				for (int i = 0; i < viewTypeHistory.size() && i < SIZE_HISTORY - 1; i++){
					viewTypeHistoryNew.add(viewTypeHistory.get(i).duplicate());
				}
			}
			
			viewTypeHistory = viewTypeHistoryNew;
			this.viewTypeNow = viewTypeNow;
		}
		
		/**
		 * Makes the most recent earlier view current and removes it from the history. The view
		 * being left is not saved anywhere, so there is no forward step. It does nothing when the
		 * history is empty or null.
		 */
		void prev(){
			if(viewTypeHistory == null || viewTypeHistory.size() <= 0){
				return;
			}
			
			viewTypeNow = viewTypeHistory.get(0).duplicate();
			viewTypeHistory.remove(0);
		}
		
		boolean hasPreviousElement(){
			if(viewTypeHistory == null || viewTypeHistory.size() <= 0){
				return false;
			}
			
			return true;
		}
		
		TLocViev getActiveView(){
			return viewTypeNow;
		}
		
	}// </editor-fold>

	/**
	 * One navigation entry: the view type plus the numbers it was opened with. shopNumbers is null
	 * for plain views, holds shop numbers for SHOP_FROM_GROUPS, and holds one magazine id for
	 * POS_FROM_SHOP.
	 */
	private class TLocViev{
		private VIEW_TYPE viewType = null;
		private ArrayList<Integer> shopNumbers = null;
		
		TLocViev(VIEW_TYPE viewType, ArrayList<Integer> shopNumbers){
			this(viewType);
			this.shopNumbers = shopNumbers;
		}
		
		TLocViev(VIEW_TYPE viewType){
			this.viewType = viewType;
		}
		
		TLocViev(){

		}
		
		VIEW_TYPE getViewType(){
			return viewType;
		}
		
		ArrayList<Integer> getShopNumbers(){
			return shopNumbers;
		}
		
		
		/**
		 * Deep copy. It builds a new list and boxes each value again, so history entries do not
		 * share their list with the view they were copied from.
		 */
		TLocViev duplicate(){
			TLocViev tmp = new TLocViev();
			tmp.viewType = this.viewType;
			if(this.shopNumbers != null){
				tmp.shopNumbers = new ArrayList<Integer>();
				for (Integer num : shopNumbers){
					tmp.shopNumbers.add(new Integer(num));
				}
			}
			
			
			return tmp;
			
		}
		
		
	}
	
	// <editor-fold defaultstate="collapsed" desc="Privce Class: TLocActionBtnPanel">
	private class TLocActionBtnPanel extends TButtonGridPanel implements IFocusLoopController.IFocusable {

		/**
		 * Grid of action buttons that takes part in the container's focus loop; button definitions
		 * come from getBtnDef through TLocGridDesc, and button clicks go to TLocActionListener.
		 */
		private static final long serialVersionUID = 1L;

		private TLocActionBtnPanel(TBaseKbdContext aContext, Font aFont, boolean aTextFirst,
				boolean aIsBtnFocusable, int aNbBtnsInRow, boolean aWrapText, Dimension aBtnSize, IEventJournal aEventMgr) {
			TLocActionListener locActionListener = new TLocActionListener();
			setButtonDescription(new TLocGridDesc(aContext, aTextFirst, aIsBtnFocusable, aBtnSize, aEventMgr), locActionListener, aNbBtnsInRow, aFont, aWrapText,
					true, null);
		}

		@Override
		public void setFocusListener(FocusListener aExternalFocusListener) {
			super.setExtFocusListener(aExternalFocusListener);
		}

		@Override
		public void takeFocus() {
			// Focus is requested later on the event queue, so it lands after any layout work
			// already queued; it goes back to the last focused button, if there is one.
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					Component button = TLocActionBtnPanel.super.getLastFocusedComponent();
					if (button != null) {
						button.requestFocusInWindow();
					}
				}
			});

		}

		@Override
		public boolean canTakeFocus() {
			// The panel refuses focus when it has no buttons, so the focus loop skips it.
			return super.getComponentCount() == 0 ? false : true;
		}

		/**
		 * Describes the buttons to the grid: their count, their definitions, focusability, HTML
		 * text and size. While building the list, it also binds each button's key in the keyboard
		 * context so a key press clicks that button.
		 */
		private class TLocGridDesc implements TButtonGridPanel.ButtonGridDescription {

			private boolean locIsBtnFocusable = false;
			private int locTextPosition = 0;
			private Dimension locBtnSize = null;
			private ArrayList<TButtonDescription> locBtnTab = new ArrayList<TButtonDescription>();

			TLocGridDesc(TBaseKbdContext aContext, boolean aTextFirst, boolean aIsBtnFocusable,Dimension aBtnSize, IEventJournal aEventMgr) {
				// aTextFirst chooses between the two text position codes passed on to the grid.
				if (aTextFirst) {
					locTextPosition = 0;
				} else {
					locTextPosition = 3;
				}
				locIsBtnFocusable = aIsBtnFocusable;
				locBtnSize = aBtnSize;

				TButtonDescription btnDefTab[] = getBtnDef();
				for (int i = 0; i < btnDefTab.length; i++){
					TButtonDescription chainBtn = btnDefTab[i];
					
					// Null definitions are skipped, so they never become buttons or key bindings.
					if (chainBtn == null) {
						continue;
					}
					
					locBtnTab.add(chainBtn);
					final TButtonDescription btnDef = chainBtn;
					if (aContext != null) {
						aContext.addAction(btnDef.btnKey.getKeyDefinitions(), new TSpcBtnExternalAction(
								btnDef.actionCode));
					}
				}
			}

			@Override
			public int getButtonCount() {
				return locBtnTab.size();
			}

			@Override
			public TButtonGridPanel.IButtonDescription getButtonDescription(int aId) {
				return locBtnTab.get(aId);
			}

			@Override
			public boolean isButtonFocusable() {
				return locIsBtnFocusable;
			}

			@Override
			public boolean isTextOnButtonAsHtml() {
				return true;
			}

			@Override
			public int getTextPosition() {
				return locTextPosition;
			}

			@Override
			public Dimension getButtonSize() {
				return locBtnSize;
			}

		}
		
		/**
		 * Keyboard action bound to one button's action command; it finds the button by that
		 * command at the moment the key is used.
		 */
		private class TSpcBtnExternalAction implements IExternalAction {

			String actionCommand;

			TSpcBtnExternalAction(String aActionCommand) {
				actionCommand = aActionCommand;
			}

			@Override
			public boolean executeAction(Component aSource, int aOperation, KeyEvent aKeyEvent) {
				JButton btn = getButtonByActionCommand(actionCommand);
				if (btn != null) {
					// Clicks only on key release, so one press and release gives one click; the
					// method returns true for every operation, whether or not a button was found.
					if (aOperation == KeyEvent.KEY_RELEASED) {
						btn.doClick();
					}
				}
				return true;
			}
		}

	}// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Private Class: TLocActionListener">
	private class TLocActionListener implements TButtonGridPanel.ButtonGridActionListener {

		public TLocActionListener() {

		}

		/**
		 * Dispatches a grid button's action command. Only the text before the first "-" is
		 * compared, without regard to case, so "Sort-1" and "sort" both run the sort branch.
		 */
		@Override
		public void executeAction(String actionCommandTemp, String[] params, ActionEvent ae) {
			
			String actionCommand = actionCommandTemp;
			if (actionCommand.contains("-")) { // Akcja z parametrem
				actionCommand = actionCommandTemp.substring(0,
						actionCommandTemp.indexOf("-"));
			}

			if (actionCommand.compareToIgnoreCase("CommunicationStatusPanelClose") == 0) {
				try {
					// Not forced, so the user is asked to confirm before the application closes.
					cancel(false);
				} catch (EVisualEditingException e) {
					e.printStackTrace();
				}
			} else if (actionCommand.compareToIgnoreCase("CommunicationConfiguration") == 0) {
				// Opens the configuration editor as a modal dialog and then applies only what it
				// reports as changed. Configuration is initialized again first, so the reloads
				// below read the new values.
				TVEConfigurationStatus configStatus = new TVEConfigurationStatus(locUiToolkit, locYesIcon, locCancelIcon, locConfigurationIcon,
						locCancelKey, locYesKey, TStoreChainStatusApplicationConfig.getConfStatusPanel().isKeyInfoOnButton(), TStoreChainStatusApplication.getBufferStatus().getBufferShopGroup().getGroupsItemsCount() > 0);
				locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(configStatus, true);

				if (configStatus.isReloadParams()) {
					TStoreChainStatusApplicationConfig.initialize();
				}

				if (configStatus.isReloadBtnPos()) {
					// Every POS tile gets a new color manager, width and the field lists for its
					// three frames, then resizes to fit; the shop branch below does the same for
					// shop tiles.
					TConfigScStatusTiles tiles = TConfigScStatusFactoryParam.createConfigScStatusTilePos();
					StatusButtonColor statusColor = new StatusButtonColor();
					statusColor.prepareColors(tiles);
					for (StatusButton btn : locBtnPosMap.values()) {
						btn.setStatusColorManager(statusColor);
						btn.setDefaultWidth(tiles.readFieldsWidth());
						btn.setFieldOnFrame1(tiles.readFieldsOnFrameTopAsTab());
						btn.setFieldOnFrame2(tiles.readFieldsOnFrameCenterAsTab());
						btn.setFieldOnFrame3(tiles.readFieldsOnFrameBottomAsTab());
						
						
						btn.resizeBtn();
					}
				}

				if (configStatus.isReloadBtnShop()) {
					TConfigScStatusTiles tiles = TConfigScStatusFactoryParam.createConfigScStatusTileShop();
					StatusButtonColor statusColor = new StatusButtonColor();
					statusColor.prepareColors(tiles);
					for (StatusButton btn : locBtnShopMap.values()) {
						btn.setStatusColorManager(statusColor);
						btn.setDefaultWidth(tiles.readFieldsWidth());
						btn.setFieldOnFrame1(tiles.readFieldsOnFrameTopAsTab());
						btn.setFieldOnFrame2(tiles.readFieldsOnFrameCenterAsTab());
						btn.setFieldOnFrame3(tiles.readFieldsOnFrameBottomAsTab());
						
						btn.resizeBtn();
					}
				}

				if (configStatus.isReloadMainPanel()) {
					reloadFullMainPanel();
				}
				
				if (configStatus.isReloadBtnShortcut()) {
					
					try{
						// Key bindings may have changed, so the filter button keys are rebound and
						// the action column is rebuilt from scratch in place of the old one.
						locCont.getContentPane().remove(scrollPane);

					
						createFiltrButtons();
						
			
						createActionBtnPanel();
			
						
						locCont.getContentPane().add(scrollPane, BorderLayout.EAST);
						locCont.getContentPane().revalidate();
	
					} catch (Exception ex){
						ex.printStackTrace();
					}
				}
				
				

			} else if (actionCommand.compareToIgnoreCase("Sort") == 0) {
				// Saves a sort choice as the default by writing the field and direction texts
				// joined by "|" to the TilesDefaultPosSort parameter of the ScsStatusPanel
				// section.
				class TLocSaveParamAsDefault implements ISaveParamAsDefault{

					@Override
					public void save(SortFieldType field, SortDirection direction) {
						String data = field.toString() + "|" + direction.toString();
						final ISIngleSectionConfigParams sectionParams = AppConfigFactory.createSingleSectionParams(TStoreChainStatusApplicationConfig.getConfig(), "ScsStatusPanel");
						try {
							sectionParams.writeParamAsString("TilesDefaultPosSort", data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}

				ISaveParamAsDefault save = new TLocSaveParamAsDefault();
				TVESelectColumnSort sort = new TVESelectColumnSort(locUiToolkit, save, locYesIcon, locCancelIcon, locYesIcon, locYesKey, locCancelKey, locSaveAsDefaultKey, 
						locComparator.getDirectionSort(), locComparator.getFieldTypeSort());
				locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(sort, true);

				// A cancelled dialog, or one that returns the current field and direction, leaves
				// the panel as it is.
				if (!sort.isAccepted()) {
					return;
				}

				final  SortFieldType fieldType = sort.getSelectedFieldType();
				final SortDirection fieldDirection = sort.getSelectedDirectionSort();

				if (locComparator.getFieldTypeSort() == fieldType && locComparator.getDirectionSort() == fieldDirection) {
					return;
				}
				// The new comparator is in place before the sort thread starts, and
				// reloadFullMainPanel reads locComparator when it runs, so the redraw uses this
				// choice.
				locComparator = new TLocPosComparator(fieldType, fieldDirection);
				startSortRunnable();
 
			} else if (actionCommand.compareToIgnoreCase("Filtr") == 0) {
			} 
		}
		
		/**
		 * Waits in 500 ms steps until the updater is not using the panel, then holds the shared
		 * flag for one full redraw, which runs directly on this thread.
		 */
		private class TSortRunnable implements Runnable {

			@Override
			public void run() {
				while (isRunningThread) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				isRunningThread = true;
				reloadFullMainPanel();
				isRunningThread = false;
			}
		}
		/**
		 * While a sort thread is still alive, a new request starts no thread. If that thread has
		 * not reached its redraw yet, it still picks up the newest comparator, because it reads
		 * locComparator only when it redraws.
		 */
		private void startSortRunnable(){
			if (locSortThread == null || !locSortThread.isAlive()){
				locSortThread = new Thread(new TSortRunnable());
				locSortThread.setName("Sort");
				locSortThread.start();
			}
		}

	}// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Private Class: TLocInfoUpdater">
	private class TLocInfoUpdater implements Runnable {

		/**
		 * Set by stopUpdater; the loop checks it once per pass, so stopping takes effect after the
		 * current pass and its 500 ms pause.
		 */
		volatile boolean stopRequested;
		volatile ClientType clientType;
		/**
		 * Becomes true once the initial full read and tile build have finished; from then on, each
		 * pass only fetches changes.
		 */
		public boolean isFirstStart = false;
		public TLocInfoUpdater(ClientType clientType) {

			stopRequested = false;
			this.clientType = clientType;
		}

		/**
		 * Polling loop. The first pass reads everything, builds the tiles and schedules a redraw.
		 * Later passes run when more than refreshInfoDelay ms have passed since the last update
		 * and the shared flag is free. They fetch changes from the main and additional servers,
		 * push tile updates to the event thread, and clear the buffer's change list. A
		 * no-connection error disables the controls and pauses for a quarter of the delay; any
		 * other non-status exception shows a message and stops the loop.
		 */
		@Override
		public void run() {
			long lastUpdateTime = 0;
			long refreshInfoDelay = 500;
			long refreshInfoFirstStart = 5000;
			long refreshInfoNext = 10000;
			
			long currentTime = 0;

			while (!stopRequested) {
				try {
					currentTime = System.currentTimeMillis();
					// The isRunningThread flag is shared with the sort thread, so the updater and
					// the sort never rebuild the panel at the same time. On the update path the
					// flag is cleared only on the event thread by disableNoConnectedButton, on a
					// lost connection by enableNoConnectedButtons, and on another server error.
					if (currentTime - lastUpdateTime > refreshInfoDelay && !isRunningThread) {
						isRunningThread = true;
						if (!isFirstStart) {
							// The delay is raised to 5000 ms during the first read. If that read
							// fails with a status exception, the retry pause is 5000 / 4 = 1250 ms
							// plus the usual 500 ms loop sleep.
							refreshInfoDelay = refreshInfoFirstStart;

							TStoreChainStatusApplication.getClient().read();
							preaparePos();

							isFirstStart = true;
							// After the first pass, updates run at most about every 10000 ms.
							// lastUpdateTime is still 0 here, so the first incremental update runs
							// as soon as the flag is released.
							refreshInfoDelay = refreshInfoNext;
							reload();

							isRunningThread = false;

						} else {

							TStoreChainStatusApplication.getClient().update();

							TBufferPosStatus bufferPos = TStoreChainStatusApplication.getBufferStatus().getBufferPos();

							TStoreChainStatusApplication.getClient().updateStatusInfo(clientType);

							// Each additional server is polled on its own. A failure marks only
							// that server as not connected, and a success removes its mark, so one
							// unreachable server does not stop the rest.
							for ( TStoreChainStatusClientService extraServer : TStoreChainStatusApplication.getAdditionalClients()){
								final TStoreChainStatusInfoPanel.SCServerNoConnected tmpServer = new TStoreChainStatusInfoPanel.SCServerNoConnected(extraServer.getName(), TDateTimeFactory.createDateTime());
								try {
									extraServer.updateStatusInfo(clientType);
									
									infoStatusPanel.getsCServerNoConnectedContainer().removeServer(tmpServer);
								} catch (Exception e) {
									e.printStackTrace();
									infoStatusPanel.getsCServerNoConnectedContainer().addAddtionalServer(tmpServer);
								}
							}

							
							HashSet<Integer> listId = bufferPos.getUpdatedPosList();

							// Recorded only on this incremental path. It measures the interval
							// from the start of the last successful update pass.
							lastUpdateTime = currentTime;

							for (final Integer id : listId){
								final IPosDataExchangeStatus pos = bufferPos.getPos(id);
								final IPosDataExchangeStatus posStatus = pos;
								// Stores the newest status for this POS, even when it has no tile,
								// so filters and shop lookups see current data.
								locIPos.put(createMapKeyPos(posStatus), posStatus);
								StatusButton btnPos = locBtnPosMap.get(createMapKeyPos(pos)); //uaktualnij dane o stanowisku
								
								// A POS with no tile (its magazine had no shop at startup) updates
								// only locIPos; no tile can show it.
								if(btnPos == null){
									continue;
								}
								
								// Swing components are changed only on the event thread; the
								// updater just queues the change.
								EventQueue.invokeLater( new Runnable() {
									@Override
									public void run() {
										updateBtnPos(btnPos, posStatus);
									}
								});
								
								String key = null;
								final IShopAdvance shop = getShopByMagId(posStatus.getPosAdvance().getMagId());
								if (shop != null){
									key = createMapKeyShop(shop.getSklepId());
								}
								

								if (key != null && locBtnShopMap.containsKey(key)){
								
									final StatusButton shopBtnStatus = locBtnShopMap.get(key);
									// Collects every other POS on the same magazine and then puts
									// the updated POS first. updateBtnShop stops at the first POS
									// in error, so the new state is always checked first. For
									// example, if POS 2 changes on a magazine with POS 1, 2 and 3,
									// the array is [2, then 1 and 3 in map order].
									ArrayList<IPosDataExchangeStatus> poses = new ArrayList<IPosDataExchangeStatus>();
									for(IPosDataExchangeStatus posOnShop : locIPos.values()){
										if (posOnShop.getClientNumber() == posStatus.getClientNumber()){
											continue;
										}
										if (shop.getMagId().intValue() == posOnShop.getPosAdvance().getMagId().intValue()){
											poses.add(posOnShop);
										}
									}
									poses.add(0, posStatus);
									final IPosDataExchangeStatus[] tabPos = poses.toArray(new IPosDataExchangeStatus[poses.size()]);
									
									EventQueue.invokeLater( new Runnable() {
										@Override
										public void run() {
											updateBtnShop(shopBtnStatus, shop, tabPos);
										}
									});
								
								} 
								
								// Each group containing this shop is colored from this single POS,
								// so a group tile shows the state of the most recently updated POS
								// among its shops.
								if (key != null && locShopToGroup.containsKey(key)){
									final ArrayList<JStatusInfoButton> tabBtnShopGroup = getGroupStatusInfoButton(locShopToGroup.get(key));
									EventQueue.invokeLater( new Runnable() {
										@Override
										public void run() {
											for (JStatusInfoButton btnGroup : tabBtnShopGroup){
												updateBtnShopGroup(btnGroup, posStatus);
											}
										}
									});
								} 
								
							}
							// When misconfigured items are hidden, a POS that has just worked for
							// the first time has to appear, so any change triggers a full redraw.
							if(!TStoreChainStatusApplicationConfig.getConfStatusPanel().isShowMisconfiguredShop() && listId.size() > 0){
								reload();
							}

							// Cleared after processing so the next pass sees only newer changes.
							TStoreChainStatusApplication.getBufferStatus().getBufferPos().clearPosUpdated();
							
							// Changes to groups or magazines cannot be applied to existing tiles,
							// so they only add warning buttons to the info panel that explain a
							// restart is needed.
							if (TStoreChainStatusRestart.isRequiredRestart()){
								EventQueue.invokeLater( new Runnable() {
									@Override
									public void run() {
										if (TStoreChainStatusRestart.isRequiredRestartProgramChangedGroups()){
											
											infoStatusPanel.addButton(TStoreChainStatusInfoPanel.BtnInfoStatus.RequiredRestartFromGroups, "",TCommonIconResource.MB_EXCLAMATION, new ActionListener() {
												@Override
												public void actionPerformed(ActionEvent arg0) {
													locUiToolkit.showErrorMessage("Konieczny restart programu SCStatus", "Grupy sklepów zostały zmienione. Prezentacja zmian nie jest możliwa. Do poprawnej pracy konieczny jest restart programu.");
												}
											});
										}
										if(TStoreChainStatusRestart.isRequiredRestartProgramChangedPos()){
											infoStatusPanel.addButton(TStoreChainStatusInfoPanel.BtnInfoStatus.RequiredRestartFromBufforPos, "",TCommonIconResource.MB_EXCLAMATION, new ActionListener() {
												@Override
												public void actionPerformed(ActionEvent arg0) {
													locUiToolkit.showErrorMessage("Konieczny restart programu SCStatus", "Na jednej z kas został zmieniony magazyn. Do poprawnej pracy konieczny jest restart programu.");
												}
											});
										}
									}
								});
								
								
							}
						}
						
						// Queued behind any redraw scheduled above. The event queue runs tasks in
						// order, so the shared flag is released only after that redraw has run.
						disableNoConnectedButton();
						

					}
				} catch (TStoreChainStatusException tscEx) {
					// No connection: controls are disabled and the main server is marked as not
					// connected. enableNoConnectedButtons also frees the shared flag, so the sort
					// thread is not blocked.
					if (tscEx.getType() == TStoreChainStatusException.ChainStatusExceptionType.NO_CONNECTION) {
						enableNoConnectedButtons();
						final TStoreChainStatusInfoPanel.SCServerNoConnected mainServer = new TStoreChainStatusInfoPanel.SCServerNoConnected(TStoreChainStatusApplication.getClient().getName(), TDateTimeFactory.createDateTime());
						infoStatusPanel.getsCServerNoConnectedContainer().addMainServer(mainServer);
					} else {
						tscEx.printStackTrace();
						isRunningThread = false;
					}
					try {
						// For example, with the 10000 ms delay the retry waits 2500 ms, plus the
						// 500 ms loop sleep.
						Thread.sleep(refreshInfoDelay / 4);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}

				} catch (final Exception ex) {
					ex.printStackTrace();
					EventQueue.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							locUiToolkit.showErrorMessage("Błąd", ex.getMessage());
						}
					});
					// Stops the loop after this pass, so the panel stops refreshing until it is
					// opened again.
					stopUpdater();
				} finally {
					// The info panel is refreshed on every pass, whether the pass did work,
					// failed, or was skipped because of timing or the flag.
					infoStatusPanel.reload();
				}

				try {
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					// An interrupted sleep ends the loop the same way an explicit stop request
					// does.
					stopUpdater();
					ex.printStackTrace();
				}

			}
		}

		/**
		 * Only sets the flag; the loop ends at its next check, and the caller does not wait here.
		 */
		void stopUpdater() {
			stopRequested = true;
		}

		/**
		 * Called on a lost connection. It disables the navigation and filter controls, marks the
		 * main server as not connected, and frees the shared flag.
		 */
		private void enableNoConnectedButtons(){
			setEnabledButtons(false);
			final TStoreChainStatusInfoPanel.SCServerNoConnected mainServer = new TStoreChainStatusInfoPanel.SCServerNoConnected(TStoreChainStatusApplication.getClient().getName(), TDateTimeFactory.createDateTime());
			infoStatusPanel.getsCServerNoConnectedContainer().addMainServer(mainServer);

			isRunningThread = false;
		}
		
		/**
		 * Called after a successful pass. On the event thread it clears the main server's
		 * no-connection mark, enables the controls, refreshes the layout, and only then frees the
		 * shared flag.
		 */
		private void disableNoConnectedButton(){
			
			
			EventQueue.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					infoStatusPanel.getsCServerNoConnectedContainer().removeMainServer();
					setEnabledButtons(true);
				

					locCont.getContentPane().revalidate();
					locCont.repaint();

					isRunningThread = false;
				}
			});
			
		}
		
		private void reload(){
			
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					reloadFullMainPanel();
				}
			});
			
		}
		
		/**
		 * Maps group names to group tiles in the same order; a name without a tile gives a null
		 * element.
		 */
		private ArrayList<JStatusInfoButton> getGroupStatusInfoButton(ArrayList<String> groupNames){
			final ArrayList<JStatusInfoButton> tabBtnShopGroup = new ArrayList<JStatusInfoButton>();
			for(String group : groupNames){
				tabBtnShopGroup.add(locBtnGroupShopMap.get(group));
			}
			
			return tabBtnShopGroup;
		}


	}// </editor-fold>
	
	/**
	 * Orders groups by name with the Polish collator, so Polish letters sort in alphabet order;
	 * for example, "Ćmielów" comes before "Dębica", while plain String comparison would put it
	 * after.
	 */
	private class TShopGroupItemComparator implements Comparator<IBufferStatus.IShopGroupItem>{
		private Collator col = null;
		
		public TShopGroupItemComparator(){
			col = Collator.getInstance(new Locale("pl","PL"));
		}
		@Override
		public int compare(IBufferStatus.IShopGroupItem pos1, IBufferStatus.IShopGroupItem pos2) {

			return col.compare(pos1.getGroupName(), pos2.getGroupName());
		}
		
	}
	
	/**
	 * Holds a matching pair of comparators, one for POS containers and one for shops, chosen from
	 * the sort field and direction. POS_NUMBER and POS_NAME have no shop field, so shops then sort
	 * by number. With a null field or direction, POS sort by number and shops by number, and since
	 * a null direction is not ASC, both fall into the descending branch.
	 */
	private class TLocPosComparator{

		Comparator<TLocPosContainter> comparatorPos = null;
		Comparator<IShopAdvance> comparatorShop = null;
		private SortFieldType fieldTypeSort = null;
		private SortDirection directionSort = null;
		private Collator col = null;
		public TLocPosComparator( SortFieldType fieldTypeTemp, SortDirection directionSort ){
			col = Collator.getInstance(new Locale("pl","PL"));
			this.directionSort = directionSort;
			this.fieldTypeSort = fieldTypeTemp;
			if ( this.fieldTypeSort == null || this.directionSort == null){
				comparatorPos = getPosNumberComparator();
				comparatorShop = getShopNumberComparator();
				return;
			}
			
			switch (fieldTypeTemp){
				case SHOP_NUMBER: {
					comparatorPos = getPosShopNumberComparator();
					comparatorShop = getShopNumberComparator();
					break;
				}
				case POS_NUMBER: {
					comparatorPos = getPosNumberComparator();
					comparatorShop = getShopNumberComparator();
					break;
				}
				case CITY_NAME: {
					comparatorPos = getPosCityComparator();
					comparatorShop = getShopCityComparator();
					break;
				}
				case SHOP_NAME:{
					comparatorPos = getPosShopNameComparator();
					comparatorShop = getShopNameComparator();
					break;
				}
				case POS_NAME: {
					comparatorPos = getPosNameComparator();
					comparatorShop = getShopNumberComparator();
					break;
				}
				default :
					comparatorPos = getPosShopNumberComparator();
					comparatorShop = getShopNumberComparator();
			}
		}

		/**
		 * Orders shops by shop number, ascending for ASC and descending for any other direction.
		 */
		private Comparator<IShopAdvance> getShopNumberComparator(){
			if(directionSort == SortDirection.ASC){
				return new Comparator< IShopAdvance >(){
					@Override
					public int compare(final IShopAdvance pos1, final IShopAdvance pos2) {
						
						if (pos1.getShopInfo().getShopNumber() < pos2.getShopInfo().getShopNumber()) {
							return -1;
						} else {
							return 1;
						}
					}
				};
			} else {
				return new Comparator<IShopAdvance>(){
					@Override
					public int compare(final IShopAdvance pos1, final IShopAdvance pos2) {
						
						if (pos1.getShopInfo().getShopNumber() < pos2.getShopInfo().getShopNumber()) {
							return 1;
						} else {
							return -1;
						}
					}
				};
			}
		}
		
		
		/**
		 * Orders POS by the number of the shop owning their magazine, so POS of the same shop
		 * compare as equal and end up next to each other.
		 */
		private Comparator<TLocPosContainter> getPosShopNumberComparator(){
			if(directionSort == SortDirection.ASC){
				return new Comparator< TLocPosContainter >(){
					@Override
					public int compare(final TLocPosContainter pos1, final TLocPosContainter pos2) {
						final IShopAdvance shop1 = pos1.getShop();
						final IShopAdvance shop2 = pos2.getShop();
						
						if (shop1 == null || shop2 == null) {
							return 1;
						}

						if (shop1.getShopInfo().getShopNumber() == shop2.getShopInfo().getShopNumber()) {
							return 0;
						}
						if (shop1.getShopInfo().getShopNumber() < shop2.getShopInfo().getShopNumber()) {
							return -1;
						} else {
							return 1;
						}
					}
				};
			} else {
				return new Comparator<TLocPosContainter>(){
					@Override
					public int compare(final TLocPosContainter pos1,final TLocPosContainter pos2) {
						final IShopAdvance shop1 = pos1.getShop();
						final IShopAdvance shop2 = pos2.getShop();
						
						if (shop1 == null || shop2 == null) {
							return 1;
						}

						if (shop1.getShopInfo().getShopNumber() == shop2.getShopInfo().getShopNumber()) {
							return 0;
						}
						if (shop1.getShopInfo().getShopNumber() < shop2.getShopInfo().getShopNumber()) {
							return 1;
						} else {
							return -1;
						}
					}
				};
			}
		}
		
		/**
		 * Orders POS by client number, ascending for ASC and descending otherwise.
		 */
		private Comparator<TLocPosContainter> getPosNumberComparator(){
			if(directionSort == SortDirection.ASC){
				return new Comparator< TLocPosContainter >(){
					@Override
					public int compare(final TLocPosContainter pos1, final TLocPosContainter pos2) {
						
						if (pos1.getPos().getClientNumber() < pos2.getPos().getClientNumber()) {
							return -1;
						} else {
							return 1;
						}
					}
				};
			} else {
				return new Comparator<TLocPosContainter>(){
					@Override
					public int compare(final TLocPosContainter pos1,final TLocPosContainter pos2) {
						
						if (pos1.getPos().getClientNumber() < pos2.getPos().getClientNumber()) {
							return 1;
						} else {
							return -1;
						}
					}
				};
			}
		}
		
		/**
		 * Orders shops by city with the Polish collator; descending order negates the collator
		 * result.
		 */
		private Comparator<IShopAdvance> getShopCityComparator(){
			if(directionSort == SortDirection.ASC){
				return new Comparator< IShopAdvance >(){
					@Override
					public int compare(final IShopAdvance pos1, final IShopAdvance pos2) {
						
						return col.compare(pos1.getShopInfo().getCity(), pos2.getShopInfo().getCity());
					}
				};
			} else {
				return new Comparator<IShopAdvance>(){
					@Override
					public int compare(final IShopAdvance pos1,final IShopAdvance pos2) {

						return -col.compare(pos1.getShopInfo().getCity(), pos2.getShopInfo().getCity());
					}
				};
			}
		}
		
		/**
		 * Orders POS by their shop's city, using the same collator and negation as the shop
		 * comparator, so both views sort cities the same way.
		 */
		private Comparator<TLocPosContainter> getPosCityComparator(){
			if(directionSort == SortDirection.ASC){
				return new Comparator< TLocPosContainter >(){
					@Override
					public int compare(final TLocPosContainter pos1,final TLocPosContainter pos2) {
						final IShopAdvance shop1 = pos1.getShop();
						final IShopAdvance shop2 = pos2.getShop();
						
						if (shop1 == null || shop2 == null) {
							return 1;
						}
						
						if (shop1.getShopInfo() == null || shop2.getShopInfo() == null) {
							return 1;
						}

						return col.compare(shop1.getShopInfo().getCity(), shop2.getShopInfo().getCity());
					}
				};
			} else {
				return new Comparator<TLocPosContainter>(){
					@Override
					public int compare(final TLocPosContainter pos1, final TLocPosContainter pos2) {
						final IShopAdvance shop1 = pos1.getShop();
						final IShopAdvance shop2 = pos2.getShop();
						
						if (shop1 == null || shop2 == null) {
							return 1;
						}
						
						if (shop1.getShopInfo() == null || shop2.getShopInfo() == null) {
							return 1;
						}

						return -col.compare(shop1.getShopInfo().getCity(), shop2.getShopInfo().getCity());
					}
				};
			}
		}
		
		/**
		 * Orders POS by their shop's name with the Polish collator; descending order negates the
		 * result.
		 */
		private Comparator<TLocPosContainter> getPosShopNameComparator(){
			if(directionSort == SortDirection.ASC){
				return new Comparator< TLocPosContainter >(){
					@Override
					public int compare(final TLocPosContainter pos1, final TLocPosContainter pos2) {
						final IShopAdvance shop1 = pos1.getShop();
						final IShopAdvance shop2 = pos2.getShop();
						
						if (shop1 == null || shop2 == null) {
							return 1;
						}
						
						if (shop1.getShopInfo() == null || shop2.getShopInfo() == null) {
							return 1;
						}
						return col.compare(shop1.getShopInfo().getName(), shop2.getShopInfo().getName());
					}
				};
			} else {
				return new Comparator< TLocPosContainter >(){
					@Override
					public int compare(final TLocPosContainter pos1, final TLocPosContainter pos2) {
						final IShopAdvance shop1 = pos1.getShop();
						final IShopAdvance shop2 = pos2.getShop();
						
						if (shop1 == null || shop2 == null) {
							return 1;
						}
						
						if (shop1.getShopInfo() == null || shop2.getShopInfo() == null) {
							return 1;
						}

						return -col.compare(shop1.getShopInfo().getName(), shop2.getShopInfo().getName());
					}
				};
			}
		}
		
		private Comparator<IShopAdvance> getShopNameComparator(){
			if(directionSort == SortDirection.ASC){
				return new Comparator<IShopAdvance >(){
					@Override
					public int compare(final IShopAdvance pos1, final IShopAdvance pos2) {

						return col.compare(pos1.getShopInfo().getName(), pos2.getShopInfo().getName());
					}
				};
			} else {
				return new Comparator< IShopAdvance >(){
					@Override
					public int compare(final IShopAdvance pos1, final IShopAdvance pos2) {

						return -col.compare(pos1.getShopInfo().getName(), pos2.getShopInfo().getName());
					}
				};
			}
		}
		
		/**
		 * Orders POS by their own name with the Polish collator when both names are present.
		 */
		private Comparator<TLocPosContainter> getPosNameComparator(){
			if(directionSort == SortDirection.ASC){
				return new Comparator< TLocPosContainter >(){
					@Override
					public int compare(final TLocPosContainter pos1, final TLocPosContainter pos2) {
						
						if (pos1.getPos().getPosAdvance().getName() != null && pos2.getPos().getPosAdvance().getName() != null) {

							return col.compare(pos1.getPos().getPosAdvance().getName(), pos2.getPos().getPosAdvance().getName());
						} else {
							return 1;
						}
					}
				};
			} else {
				return new Comparator< TLocPosContainter >(){
					@Override
					public int compare(final TLocPosContainter pos1, final TLocPosContainter pos2) {
						
						if (pos1.getPos().getPosAdvance().getName() != null && pos2.getPos().getPosAdvance().getName() != null) {

							return -col.compare(pos1.getPos().getPosAdvance().getName(), pos2.getPos().getPosAdvance().getName());
						} else {
							return 1;
						}
					}
				};
			}
		}

		Comparator<TLocPosContainter> getPosComparator(){
			return comparatorPos;
		}
		
		public Comparator<IShopAdvance> getShopComparator(){
			return comparatorShop;
		}

		public SortFieldType getFieldTypeSort() {
			return fieldTypeSort;
		}

		public SortDirection getDirectionSort() {
			return directionSort;
		}
		
	}
	
	/**
	 * Pairs a POS with the shop owning its magazine so one sort can compare POS by shop fields;
	 * the shop may be null.
	 */
	private class TLocPosContainter {
		IPosDataExchangeStatus pos = null;
		IShopAdvance shop = null;
		public TLocPosContainter(IPosDataExchangeStatus pos, IShopAdvance shop){
			this.pos = pos;
			this.shop = shop;
		}
		
		public IPosDataExchangeStatus getPos() {
			return pos;
		}
		
		public IShopAdvance getShop() {
			return shop;
		}

	}

	// <editor-fold defaultstate="collapsed" desc="Method: changeSeletedCbViewType()">
	private void changeSeletedCbViewType(){
		// Maps the active view to its combo entry: drill-down views select their parent entry, so
		// POS_FROM_SHOP shows "Kasy" and SHOP_FROM_GROUPS shows "Sklepy". The change is made
		// through cbSetSelectedItem so it does not trigger a reload.
		int index = 0;
		switch (locNav.getActiveView().getViewType()){
			case POS_ALL:
			case POS_FROM_SHOP: {
				index = getCbIndex(VIEW_TYPE.POS_ALL);
				break;
			}
			case SHOP_ALL:
			case SHOP_FROM_GROUPS: {
				index = getCbIndex(VIEW_TYPE.SHOP_ALL);
				break;
			}
			case SHOP_GROUPS: {
				index = getCbIndex(VIEW_TYPE.SHOP_GROUPS);
				break;
			}
			default:
				break;
		}
		
		cbSetSelectedItem(index);
	}// </editor-fold>

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		 
		return null;
	}

	@Override
	public Point getHintLocation() {
		 
		return null;
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		 
		return false;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		 
		return true;
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		 
		return null;
	}

	@Override
	public Component getHintStickyComponent() {
		 
		return null;
	}

	@Override
	public boolean getHintUndecorated() {
		 
		return false;
	}

	@Override
	public void onVisibilitySet(boolean aVisible) {
		 

	}

	/**
	 * Installs the context holding the action button keys and the filter button keys, so they work
	 * only while this editor is active.
	 */
	@Override
	public void setKeyboardContext() {
		locUiToolkit.getKeyboard().setContext(locKbdContext);
	}
	
	// <editor-fold defaultstate="collapsed" desc="Method: updProgress">
	private void updProgress(String mainDesc, int percent) {
		// With no progress listener, progress messages are skipped.
		if (locProgress == null) {
			return;
		}
		locProgress.setOperationMainDescription(mainDesc);
		locProgress.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, percent);
	}// </editor-fold>
	
	/**
	 * Standalone demo of JStatusInfoButton in the same scrolling grid: 200 numbered buttons, each
	 * with one active field. Even buttons use field i % 4 + 1 (1 or 3) in blue and clear it on
	 * click; odd buttons use field 2 or 4 in red. For example, button 2 activates field 3 and
	 * button 3 activates field 4.
	 */
	public static void main(String[] args) {

		final JDialog kontener = new JDialog();

		try {
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		} catch (final Exception e) {
			e.printStackTrace();
		}

		JPanel pan = new JPanel(new TMatrixLayout(8, 1, MatrixDirection.Horizontal, false, null,null));


		for (int i = 0; i < 200; i++){
			
			final JStatusInfoButton b = new JStatusInfoButton();
			b.setPreferredSize(new Dimension(100,100));
			b.setText(Integer.toString(i));
			

			if (i % 2 == 0){
				final int nr = i % 4 + 1;
				b.activateField(nr, Color.blue, "5y7", Color.yellow);
				b.addActionListener( new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) {
						b.deactivateField(nr);
					}
				});
				
			} else {
				b.activateField(i % 4 + 1, Color.red, "124", Color.yellow);
			}
			
			
			pan.add(b);
			
			
		}
		
		final JScrollPane pane = new JScrollPane( pan );
		pane.setPreferredSize(new Dimension(800,600));
		pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		Dimension size = pane.getVerticalScrollBar().getPreferredSize();
		pane.getVerticalScrollBar().setPreferredSize(new Dimension(size.width + 6,size.height + 6));
		
		kontener.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		kontener.getContentPane().add(pane);

		kontener.setVisible(true);
	}
	/**
	 * Setting the selection from code fires the combo's action listener; the flag makes that
	 * listener ignore the event, so only the user's own changes switch views.
	 */
	private void cbSetSelectedItem(int index){
		isListenerBlocked = true;
		cbView.setSelectedIndex(index);
		isListenerBlocked = false;
	}

	// <editor-fold defaultstate="collapsed" desc="Config Btn">

	private TButtonDescription[] getBtnDef() {

		// Defines the three action buttons: sort, configuration and close. Their action codes
		// "Sort", "CommunicationConfiguration" and "CommunicationStatusPanelClose" are the strings
		// TLocActionListener compares against. When key info on buttons is enabled, the key text
		// is put before the label; for a key whose text is F5, the sort button reads "F5 Sortuj".
		ArrayList<TButtonDescription> pom = new ArrayList<TButtonDescription>();

		TButtonDescription btn7 = new TButtonDescription("Sortuj", locSortIcon, "Sort", "Sortuje kafelki według ustawionej kolejności", Color.white);
		
		TButtonDescription btn6 = new TButtonDescription("Konfiguracja", locConfigurationIcon, "CommunicationConfiguration", "Definiuje konfiguracje programu scstatus", Color.white);
		TButtonDescription btn8 = new TButtonDescription("Zamknij", locExitIcon, "CommunicationStatusPanelClose", "Zamyka panel z informacją o statusie komunikacji", Color.white);

		btn7.btnKey = locSortKey;
		if (TStoreChainStatusApplicationConfig.getConfStatusPanel().isKeyInfoOnButton()) {
			TButtonDescription btnTmp = btn7;
			btnTmp.btnName = btnTmp.btnKey.getKeyText() + " " + btnTmp.btnName;
		}
		pom.add(btn7);
		
		btn6.btnKey = locConfigurationKey;
		
		if (TStoreChainStatusApplicationConfig.getConfStatusPanel().isKeyInfoOnButton()) {
			TButtonDescription btnTmp = btn6;
			btnTmp.btnName = btnTmp.btnKey.getKeyText() + " " + btnTmp.btnName;
		}
		pom.add(btn6);
		
		btn8.btnKey = locCancelKey;
		if (TStoreChainStatusApplicationConfig.getConfStatusPanel().isKeyInfoOnButton()) {
			TButtonDescription btnTmp = btn8;
			btnTmp.btnName = btnTmp.btnKey.getKeyText() + " " + btnTmp.btnName;
		}
		pom.add(btn8);

		return pom.toArray(new TButtonDescription[pom.size()]);
	}

	/**
	 * Scans all shops for the first one whose magazine id equals magId and returns its shop info;
	 * shops without a magazine are skipped, and null is returned when none matches.
	 */
	private IShopInfo getShopInfoByMagId(Integer magId){
		for (IShopAdvance shop : locShop.values()){
			if(shop.getMagId() == null){continue;}
			if(magId.compareTo(shop.getMagId()) == 0) {
				return shop.getShopInfo();
			}
		}
		
		return null;
	}
	
	/**
	 * Same scan as getShopInfoByMagId, but returns the shop itself; the reload, sort and update
	 * code use it to tie a POS to its shop.
	 */
	private IShopAdvance getShopByMagId(Integer magId){
		for (IShopAdvance shop : locShop.values()){
			if(shop.getMagId() == null){continue;}
			if(shop.getMagId().compareTo(magId) == 0) {
				return shop;
			}
		}

		return null;
	}
	
	/**
	 * Enables or disables the navigation and filter controls together; on the enabling path, the
	 * delete-filter button is enabled even when no filter is set.
	 */
	void setEnabledButtons( boolean isEnabled){
		prevBtn.setEnabled(isEnabled);
		cbView.setEnabled(isEnabled);
		btnFiltr.setEnabled(isEnabled);
		btnDeleteFiltr.setEnabled(isEnabled);
		
	}
	// </editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Create Buttons">
	
	private StatusButton createBtnPos(IPosDataExchangeStatus position, IShopAdvance shop, Integer defaultWidht, StatusButtonColor statusColor) {
		// Builds a POS tile in the factory's error look and copies the POS and magazine details
		// onto it. The shop number is set only when the shop has shop info. The click listener
		// keeps only the client type and number, so a click always shows current data from the
		// buffer.
		StatusButton btnPos = TStoreChainStatusBtnFactory.createBtnPosError(defaultWidht, statusColor);
		
		IStatusPos posAdvance = position.getPosAdvance();
		btnPos.setStockName(posAdvance.getStockName());
		btnPos.setApplicationType(posAdvance.getApplicationType());
		btnPos.setPosNumber(String.valueOf(posAdvance.getPosNumber()));
		btnPos.setStockName(posAdvance.getStockName());
		btnPos.setPosVersion(posAdvance.getVersion());
		btnPos.setPosName(posAdvance.getName());
		btnPos.setPosType(posAdvance.getType());
		btnPos.setStockId(posAdvance.getMagId());

		btnPos.setScServerName(position.getScServerName());
		
		final IShopInfo shopInfo = shop.getShopInfo();
		if (shopInfo != null) {
			btnPos.setShopInfo(shopInfo);
			final int shopNr = shopInfo.getShopNumber();
			final String shopNumber = String.valueOf(shopNr);
			btnPos.setShopNumber(shopNumber);
		}
		
		btnPos.addActionListener(new TLocBtnPosActionListener(position.getClientType(), position.getClientNumber()));
		
		return btnPos;
	}
	
	/**
	 * Builds a shop tile in the factory's error look. The click listener stores the magazine id
	 * and the has-POS flag at creation time, so later changes to the shop do not affect what a
	 * click does.
	 */
	private StatusButton createBtnShop(IShopAdvance shop, Integer defaultWidht, StatusButtonColor statusColor) {
		StatusButton btnShop = TStoreChainStatusBtnFactory.createBtnShopError(defaultWidht, statusColor);
		final IShopInfo shopInfo = shop.getShopInfo();
		final String shopNumber = String.valueOf(shopInfo.getShopNumber());
		btnShop.setShopNumber(shopNumber);
		btnShop.setShopInfo(shopInfo);
		btnShop.setStockName(shop.getStockName());
		btnShop.setStockId(shop.getMagId());
		btnShop.addActionListener(new TLocBtnShopActionListener(shop.getMagId(), shop.hasPos()));
		
		return btnShop;
	}
	
	/**
	 * Group tile with the group name in red. The click listener keeps the list returned by
	 * getShopNumbers, not a copy, and passes it on as the shop number list for the drill-down
	 * view.
	 */
	private JStatusInfoButton createBtnShopGroup(IShopGroupItem group) {
		final JStatusInfoButton btnShopGroupInfo = new JStatusInfoButton();
		btnShopGroupInfo.setPreferredSize(locBtnGroupSize);
		btnShopGroupInfo.setFont(locBtnGroupFont);
		btnShopGroupInfo.startTextDefine();
		btnShopGroupInfo.addText(JStatusInfoButton.createTextDef(group.getGroupName(), Color.RED));
		btnShopGroupInfo.addActionListener( new TLocBtnGroupShopActionListener(group.getShopNumbers()));
		btnShopGroupInfo.endTextDefine();
		
		return btnShopGroupInfo;
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Update Buttons">
	
	private void updateBtnPos(StatusButton button, IPosDataExchangeStatus position){
		// Sets a POS tile's state in priority order. A POS that has never worked is marked
		// misconfigured, and nothing else on the tile is touched. A disconnected POS is in error.
		// Otherwise the tile is OK only with no server error, no client errors and no lost
		// minutes. For example, a connected POS with one client error is in error and shows icon
		// 2.
		if (position.getPosAdvance().isEverWorked() == false) {
			button.setBtnState(BTN_STATUS_STATE.MISSCONFIGURED);
			return;
		}
		if (position.isDisconnected()){
			button.setBtnState(BTN_STATUS_STATE.ERROR);
		} else {
			if (position.getServerError() == null && position.getClientError().length <= 0 && position.getCommunicationLostMinutes() <= 0){
				button.setBtnState(BTN_STATUS_STATE.OK);
			} else {
				button.setBtnState(BTN_STATUS_STATE.ERROR);
			}
		}
		
		// The four icons show, in order, a current server error, current client errors, old server
		// errors and old client errors.
		if(position.getServerError() == null){
			button.setActiveIcon1Error(false);
		} else {
			button.setActiveIcon1Error(true);
		}
		
		if(position.getClientError().length == 0){
			button.setActiveIcon2Error(false);
		} else {
			button.setActiveIcon2Error(true);
		}
		
		if(position.getOldServerError().length == 0){
			button.setActiveIcon3Error(false);
		} else {
			button.setActiveIcon3Error(true);
		}
		
		if(position.getOldClientError().length == 0){
			button.setActiveIcon4Error(false);
		} else {
			button.setActiveIcon4Error(true);
		}
		
		button.setCommunicationLostMinute(position.getCommunicationLostMinutes());
		
		button.setTimeLastSessionSuccess(position.getPosAdvance().getTimeLastSessionSuccess());

		button.setScServerName(position.getScServerName());
	}
	
	/**
	 * Marks the tile misconfigured and returns false when any given POS has never worked, the shop
	 * has no POS, or the shop has no magazine. A true result leaves the tile's state unchanged.
	 */
	private boolean updateAllowBtnShop(StatusButton button, IShopAdvance shop, IPosDataExchangeStatus[] tabPos){
		for (final IPosDataExchangeStatus pos : tabPos){
			if (pos.getPosAdvance().isEverWorked() == false) {
				button.setBtnState(BTN_STATUS_STATE.MISSCONFIGURED);
				return false;
			}
		}
		if (!shop.hasPos()) {
			button.setBtnState(BTN_STATUS_STATE.MISSCONFIGURED);
			return false;
		}
		
		if(shop.isNotSetMagazyn()){
			button.setBtnState(BTN_STATUS_STATE.MISSCONFIGURED);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Walks the shop's POS in array order. Each step sets the state and icons 1 to 3 from that
	 * POS, and the walk stops at the first POS in error. So [OK, error, OK] leaves the tile in
	 * error with the icons of the second POS, while an all-OK shop shows the icons of the last
	 * POS.
	 */
	private void updateBtnShop(StatusButton button, IShopAdvance shop, IPosDataExchangeStatus[] tabPos){
		
		if( !updateAllowBtnShop(button, shop, tabPos) ){
			return;
		}
		
		for (final IPosDataExchangeStatus pos : tabPos){
			BTN_STATUS_STATE state = BTN_STATUS_STATE.OK;
			if (pos.isDisconnected()){
				state = BTN_STATUS_STATE.ERROR;
			} else {
				if (pos.getServerError() != null || pos.getClientError().length > 0 || pos.getCommunicationLostMinutes() > 0){
					state = BTN_STATUS_STATE.ERROR;
				}
			}
			
			if(pos.getServerError() == null){
				button.setActiveIcon1Error(false);
			} else {
				button.setActiveIcon1Error(true);
			}
			
			if(pos.getClientError().length == 0){
				button.setActiveIcon2Error(false);
			} else {
				button.setActiveIcon2Error(true);
			}
			
			if(pos.getOldClientError().length == 0){
				button.setActiveIcon3Error(false);
			} else {
				button.setActiveIcon3Error(true);
			}
			
			button.setBtnState(state);
			if (state == BTN_STATUS_STATE.ERROR){
				break;
			}
		}
		
		// With one POS, the tile shows that POS's lost minutes and last successful session. With
		// several, it shows the largest lost-minute value (0, 5 and 12 give 12) and leaves the
		// last-session time as it was.
		if(tabPos.length == 1){
			button.setCommunicationLostMinute(tabPos[0].getCommunicationLostMinutes());
			button.setTimeLastSessionSuccess(tabPos[0].getPosAdvance().getTimeLastSessionSuccess());
		} else if(tabPos.length > 1){
			int maxTime = 0;
			for (final IPosDataExchangeStatus pos : tabPos){
				if(pos.getCommunicationLostMinutes() > maxTime ){
					maxTime = pos.getCommunicationLostMinutes();
				}
			}
			button.setCommunicationLostMinute(maxTime);
		}
	}
	
	/**
	 * Colors a group tile from one POS. With no lost minutes, no server error and no client
	 * errors, the tile uses the normal colors, fields 1 to 3 are cleared, and field 4 shows "!"
	 * only if the POS has a time-difference message. Otherwise the tile uses the inactive colors
	 * when disconnected and the error colors when not. Field 1 then shows the lost minutes, field
	 * 2 a server error, field 3 client errors and field 4 old client errors.
	 */
	private void updateBtnShopGroup(JStatusInfoButton button, IPosDataExchangeStatus pos){
		
		if (pos.getCommunicationLostMinutes() == 0 && pos.getServerError() == null && pos.getClientError().length == 0) {
			//komunikacja bez błędu
			button.deactivateField(1);
			button.deactivateField(2);
			button.deactivateField(3);
			if (pos.getTimeDiffMsg() == null){
				button.deactivateField(4);
			} else {
				button.activateField(4, Color.red, "! ", TStoreChainStatusApplicationConfig.getConfStatusPanel().getBtnMsgColor());
				
			}
			button.setColor(TStoreChainStatusApplicationConfig.getConfStatusPanel().getBtnNormalStdColor());
			button.setPressedColor(TStoreChainStatusApplicationConfig.getConfStatusPanel().getBtnNormalPressedColor());
		} else {
			//Ustaw kolor błedu przycisku
			
			if(pos.isDisconnected()){
				button.setColor(TStoreChainStatusApplicationConfig.getConfStatusPanel().getBtnInactiveColor());
				button.setPressedColor(TStoreChainStatusApplicationConfig.getConfStatusPanel().getBtnInactiveColor());
			} else {
				button.setColor(TStoreChainStatusApplicationConfig.getConfStatusPanel().getBtnErrorStdColor());
				button.setPressedColor(TStoreChainStatusApplicationConfig.getConfStatusPanel().getBtnErrorPressedColor());
			}
			
			// Lost minutes: 0 clears the field, -1 leaves it as it is, and values from 999 up show
			// "999"; for example, 1500 minutes displays "999".
			if (pos.getCommunicationLostMinutes() == 0) {
				button.deactivateField(1);
			} else if(pos.getCommunicationLostMinutes() == -1){
				//nieznany czas utraty komunikacji - pole bez zmian
				
			} else if(pos.getCommunicationLostMinutes() < 999) {
				button.activateField(1, Color.red, Integer.toString(pos.getCommunicationLostMinutes()) , TStoreChainStatusApplicationConfig.getConfStatusPanel().getBtnMsgColor());
			} else {
				button.activateField(1, Color.red, Integer.toString(999) , TStoreChainStatusApplicationConfig.getConfStatusPanel().getBtnMsgColor());
			}
			
			if (pos.getServerError() == null){
				button.deactivateField(2);
			} else {
				button.activateField(2, Color.red, "! ", TStoreChainStatusApplicationConfig.getConfStatusPanel().getBtnMsgColor());
			}
			
			if (pos.getClientError().length == 0){
				button.deactivateField(3);
			} else {
				button.activateField(3, Color.red, "! ", TStoreChainStatusApplicationConfig.getConfStatusPanel().getBtnMsgColor());
			}
			
			if (pos.getOldClientError().length == 0){
				button.deactivateField(4);
			} else {
				button.activateField(4, Color.red, "! ", TStoreChainStatusApplicationConfig.getConfStatusPanel().getBtnMsgColor());
			}
		}

	}
	
	/**
	 * Only a group without shops gets the misconfigured color; the other groups keep their current
	 * color until a POS update recolors them.
	 */
	private void updateBtnShopGroup(JStatusInfoButton button, IBufferStatus.IShopGroupItem groupItem){
		if (groupItem.getShopItemsCount() == 0) {
			//Ustaw kolor błedu przycisku
			button.setColor(TStoreChainStatusApplicationConfig.getConfStatusPanel().getBtnColorMisconfiguredShop());
		}
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Button Listeneres">
	
	private class TLocBtnPosActionListener implements ActionListener {

		/**
		 * Shows the detail dialog for one POS. The status is read from the buffer by client number
		 * at click time, and a POS no longer in the buffer gives no dialog.
		 */
		private int locClientNr = -1;
		private ClientType locClientType = ClientType.Pos;

		public TLocBtnPosActionListener(ClientType clientType, int clientNr){
			this.locClientNr = clientNr;
			this.locClientType = clientType;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			IPosDataExchangeStatus posDataExchStatus = TStoreChainStatusApplication.getBufferStatus().getBufferPos().getPos(locClientNr);
			if (posDataExchStatus == null) {
				return;
			}
			IShopInfo shopInfo = getShopInfoByMagId(posDataExchStatus.getPosAdvance().getMagId());
			TVECommunicationStatusPos posStatusWindows = new TVECommunicationStatusPos(locUiToolkit, locYesIcon, locCancelKey, posDataExchStatus, shopInfo);
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(posStatusWindows, true);
			
		}
	}
	
	/**
	 * Drills into the POS of one shop. A shop without a magazine or without POS shows an error
	 * message instead.
	 */
	private class TLocBtnShopActionListener implements ActionListener {

		Integer magId = null;
		boolean hasPos = false;
		
		TLocBtnShopActionListener(Integer magId, boolean hasPos){
			this.magId = magId;
			this.hasPos = hasPos;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			
			if (magId == null){
				locUiToolkit.showErrorMessage("Brak przypisanego magazynu do sklepu", "Brak przypisanego magazynu do sklepu");
				return;
			}

			if( !hasPos){
				locUiToolkit.showErrorMessage("Brak przypisanych kas POS do tego sklepu.", "Brak przypisanych kas POS do tego sklepu.");
				return;
			}
			
			// The list holds the magazine id, which the POS_FROM_SHOP branch of
			// reloadFullMainPanel compares with each POS's magazine id.
			ArrayList<Integer> magIds = new ArrayList<Integer>();
			magIds.add(magId);
			// Redraw first, then record the view in the history, then point the combo at "Kasy"
			// without firing its listener, and finally refresh the back button.
			reloadFullMainPanel(TConfigScStatusPanel.VIEW_TYPE.POS_FROM_SHOP, magIds);
			locNav.add(new TLocViev(TConfigScStatusPanel.VIEW_TYPE.POS_FROM_SHOP, magIds));
			cbSetSelectedItem(getCbIndex(VIEW_TYPE.POS_ALL));
			repaintNavButons();
		}
		
	}
	
	/**
	 * Drills into the shops of one group, shown through the SHOP_FROM_GROUPS view; a group without
	 * shops shows an error message instead.
	 */
	private class TLocBtnGroupShopActionListener implements ActionListener {
		
		ArrayList<Integer> shopsNr = new ArrayList<Integer>();
		
		TLocBtnGroupShopActionListener(ArrayList<Integer> shopsNr){
			this.shopsNr = shopsNr;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if ( shopsNr.size() == 0){
				locUiToolkit.showErrorMessage("Brak przypisanych sklepów do grupy sklepu.", "Brak przypisanych sklepów do grupy sklepu.");
				return;
			}
			reloadFullMainPanel(TConfigScStatusPanel.VIEW_TYPE.SHOP_FROM_GROUPS, shopsNr);
			locNav.add(new TLocViev(TConfigScStatusPanel.VIEW_TYPE.SHOP_FROM_GROUPS, shopsNr));
			cbSetSelectedItem(getCbIndex(VIEW_TYPE.SHOP_ALL));
			
			
			repaintNavButons();
		}
		
	}
	

	
	/**
	 * Drops the filter completely; reloadFullMainPanel skips all filter checks once locFilter is
	 * null.
	 */
	private class TLocBtnRemoveFiltrActionListener implements ActionListener {
		
		
		@Override
		public void actionPerformed(ActionEvent e) {
			locFilter = null;
			lblFitlrSeletedInfo.setText("Brak");
			btnDeleteFiltr.setEnabled(false);
			reloadFullMainPanel();
		}
	}
	
	/**
	 * Opens the filter editor with the current filter and the available choices. Cities are the
	 * distinct non-empty city names of all shops, sorted by plain String order. Groups are the
	 * distinct names in locShopToGroup, so a group with no shops is never offered. If the user
	 * accepts, the new filter replaces the old one, the filter controls are refreshed, and the
	 * panel is redrawn; if the user cancels, nothing changes.
	 */
	private class TLocBtnFiltrActionListener implements ActionListener {
		
		
		@Override
		public void actionPerformed(ActionEvent e) {
	
			final HashSet<String> city = new HashSet<String>();
			
			
			for (Iterator<IShopAdvance> iter = locShop.values().iterator();iter.hasNext();){
				IShopAdvance shopAdvance = iter.next();
				String citySet = shopAdvance.getShopInfo().getCity(); 
				
				if(citySet.length() > 0){
					city.add(citySet);
				}
				
			}
			String[] items =  city.toArray(new String[city.size()]);
			Arrays.sort(items);
			
			
			final HashSet<String> groupName = new HashSet<String>();
			
			for (Iterator<ArrayList<String>> iter = locShopToGroup.values().iterator(); iter.hasNext();){
				for( String nameGroupTemp : iter.next()){
					groupName.add(nameGroupTemp);
				}
			}
			
			String[] itemsGroups =  groupName.toArray(new String[groupName.size()]);
			Arrays.sort(itemsGroups);
			
			TVEFiltrStatus filtrWindow = TStoreChainStatusFactoryUI.createFiltrStatus(locUiToolkit, locCancelIcon, locYesIcon, 
					locCancelKey, locYesKey, 
					locFiltrIcon,
					TStoreChainStatusApplicationConfig.getConfStatusPanel().isKeyInfoOnButton(),
					items,
					itemsGroups,
					locFilter);
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(filtrWindow, true);
			
			if (filtrWindow.isAccepted() == false){
				//Anulowanie zmian
				return;
			}
		
			// The returned filter becomes the active one and is read on every later redraw.
			locFilter = filtrWindow.getFiltr();
			
			repaintFilterBtn();
			reloadFullMainPanel();
		}
	}// </editor-fold>
}
