/*
 * Shows a window of status buttons, one for each till or store client, coloured and flagged from
 * the status records that the client service returns, with a side panel holding a close button.
 * create reads all statuses once and sorts them tills first, then by number. It builds one button
 * per record, stores it in locBtnMap under a type-and-number key, and starts a daemon updater.
 * Every 60 seconds the updater reads the statuses again, adds buttons for keys it has not seen and
 * restyles the others through the Swing event queue. Clicking a status button fetches that
 * client's details and shows them as text. The close button or its key runs cancel, which stops
 * the updater, closes the connection and then closes the container.
 */
package pl.com.galnolix.retail.storechainstatus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IFocusLoopController;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.retail.storechainclient.IStoreChainClientService;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.swing.fields.JExtScrollPane;
import pl.com.galnolix.utilities.swing.fields.JStatusInfoButton;
import pl.com.galnolix.utilities.swing.fields.TButtonDescription;
import pl.com.galnolix.utilities.swing.fields.TButtonGridPanel;
import pl.com.galnolix.utilities.swing.fields.TMatrixLayout;

/**
 * Visual editor driven by its container: create must run before cancel, because cancel and the
 * updater both use the container saved in create.
 */
class TVECommunicationStatus implements IVisualEditor {

	private IVisualEditorContainer locCont = null;
	private TStoreChainStatusClientService locClient = null;
	private TUiBlockingListener locProgress = null;
	private IUiToolkit locUiToolkit = null;
	
	/**
	 * Width and height in pixels of each square status button, used both in create and when the
	 * updater adds buttons.
	 */
	private int locRozmiarPrzyciskuStatusu = 100;
	
	/**
	 * Maps the key built by createMapKey to its button, so later reads restyle an existing button
	 * instead of adding a second one; filled in create and extended from the updater thread.
	 */
	private HashMap<String, JStatusInfoButton> locBtnMap = new HashMap<String, JStatusInfoButton>();
	
	private TLocInfoUpdater locInfoUpdater = null;
	private Thread locInfoUpdaterThread = null;
	
	private JPanel locInfoPanel = null;

	/**
	 * Text colour for markers in active fields; the pairs below are the normal and pressed
	 * backgrounds for a healthy client and for a client with errors, and one colour is used for
	 * both states of a disconnected client.
	 */
	private Color locBtnMsgColor = Color.yellow;
	private Color locBtnNormalStd = new Color(0x20b714);
	private Color locBtnNormalPressed = new Color(0x2d8f26);
	private Color locBtnErrorStd = new Color(0xf8ac08);
	private Color locBtnErrorPressed = new Color(0xd7a22f);
	private Color locBtnInactive = new Color(0x6a5d40);
		
	private IVirtualIcon locStatusIcon = null;
	private IVirtualIcon locCancelIcon = null;
	private IVirtualKey locCancelKey = null;
	/**
	 * When true, getBtnDef puts the cancel key's text in front of the close button label.
	 */
	private boolean locIsKeyInfoOnButton = true;
	
	/**
	 * Keyboard context that TLocGridDesc fills with the close key binding and that
	 * setKeyboardContext installs.
	 */
	private TBaseKbdContext locKbdContext = new TKbdContext();
	
	/**
	 * Extra pixels added to the preferred width and height of both vertical scroll bars, so a bar
	 * of preferred width w becomes w + 6.
	 */
	private int locScrollBarSize = 6;
	private Font locBtnFont = null;
		
	
	/**
	 * Only stores its arguments; nothing is built until create. aProgress may be null, and every
	 * use checks for that.
	 */
	TVECommunicationStatus(TStoreChainStatusClientService aClient, IUiToolkit aUiToolkit, 
			IVirtualIcon aStatusIcon, IVirtualIcon aCancelIcon, IVirtualKey aCancelKey, Font aBtnFont,
			boolean aIsKeyInfoOnButton, TUiBlockingListener aProgress){
		locClient = aClient;
		locProgress = aProgress;
		locUiToolkit = aUiToolkit;
		
		locStatusIcon = aStatusIcon;
		locCancelIcon = aCancelIcon;
		locCancelKey = aCancelKey;
		locBtnFont = aBtnFont;
		locIsKeyInfoOnButton = aIsKeyInfoOnButton;
	}
	
	
	@Override
	public void cancel(boolean aSaveChanges) throws EVisualEditingException {
		
		// Sets the volatile flag the updater loop tests; the loop sees it after its current 500 ms
		// pause or after a status read in progress returns.
		if(locInfoUpdater != null)
			locInfoUpdater.stopRequested = true;
		
		if(locInfoUpdaterThread != null)
		{
			// Waits up to 20 × 250 ms = 5 s for the updater to end before the connection is
			// closed, then carries on even if the thread is still alive.
			for(int aI = 0; aI < 20; aI++){				
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Tested only after each sleep, so cancel always waits at least 250 ms when a
				// thread was started.
				if(locInfoUpdaterThread.isAlive() == false)
					break;
			}
		}
		
		//zamknij połączenie
		locClient.closeConnection();
		
		locCont.close();
	}


	@Override
	public void clearKeyboardContext() {
		
	}

	private void startUpdaterThread(){
		if(locInfoUpdater == null){
			locInfoUpdater = new TLocInfoUpdater();
			locInfoUpdaterThread = new Thread(locInfoUpdater);
			locInfoUpdaterThread.setDaemon(true);
			locInfoUpdaterThread.start();
		}
	}
	
	//uaktulanij dane na przycisku
		private void updateButtonLook(JStatusInfoButton aBtn, TStoreChainStatusClientService.IPosDataExchangeStatus aInfo){
			// Healthy case: no lost minutes, no server error and no client errors. Fields 1 to 3
			// are cleared, and field 4 shows the time-difference flag; in the error branch, field
			// 4 shows old client errors instead.
			if(aInfo.getCommunicationLostMinutes() == 0
					&& aInfo.getServerError() == null
					&& aInfo.getClientError().length == 0){
				//wszystko ok					
				aBtn.deactivateField(1);
				aBtn.deactivateField(2);
				aBtn.deactivateField(3);
				if(aInfo.getTimeDiffMsg() == null)
					aBtn.deactivateField(4);
				else
					aBtn.activateField(4, Color.red, "! ", locBtnMsgColor);
				aBtn.setColor(locBtnNormalStd);
				aBtn.setPressedColor(locBtnNormalPressed);
			}
			else{
				// A disconnected client gets the same colour for normal and pressed, so pressing
				// gives no colour change.
				if(aInfo.isDisconnected()){
					aBtn.setColor(locBtnInactive);
					aBtn.setPressedColor(locBtnInactive);
				}
				else{
					aBtn.setColor(locBtnErrorStd);
					aBtn.setPressedColor(locBtnErrorPressed);				
				}
				
				// Field 1 shows lost minutes capped at 999, so 1500 shows "999". A value of -1
				// leaves field 1 as it was, and 0 clears it.
				if(aInfo.getCommunicationLostMinutes() == 0)
					aBtn.deactivateField(1);
				else if(aInfo.getCommunicationLostMinutes() != -1){
					if(aInfo.getCommunicationLostMinutes() < 999){							
						aBtn.activateField(1, Color.red, Integer.toString(aInfo.getCommunicationLostMinutes()), locBtnMsgColor);							
					}
					else
						aBtn.activateField(1, Color.red, Integer.toString(999), locBtnMsgColor);
				}									
				
				if(aInfo.getServerError() == null)
					aBtn.deactivateField(2);
				else
					aBtn.activateField(2, Color.red, "! ", locBtnMsgColor);
				
				if(aInfo.getClientError().length == 0)
					aBtn.deactivateField(3);
				else
					aBtn.activateField(3, Color.red, "! ", locBtnMsgColor);
				
				if(aInfo.getOldClientError().length == 0)
					aBtn.deactivateField(4);
				else
					aBtn.activateField(4, Color.red, "! ", locBtnMsgColor);
			}
		}
		
		/**
		 * Builds the map key from the type's toString, an underscore and the client number, so a
		 * type printing as "Pos" with number 3 gives "Pos_3".
		 */
		private String createMapKey(TStoreChainStatusClientService.IPosDataExchangeStatus aStatus){
			String aResult = "";
			
			aResult += aStatus.getClientType().toString() + "_";
			
			aResult += Integer.toString(aStatus.getClientNumber());
			
			return aResult;
		}
			
		//kolnietorowanie panelu z przyciskami o statusach
		
		@Override
		public void create(IVisualEditorContainer aCont)
				throws EVisualEditingException {
			
			// Saved first, because cancel and the updater's repaint use it.
			locCont = aCont;
			locCont.getContentPane().setLayout(new BorderLayout());
			if(locStatusIcon != null)
				locCont.setIcon(locStatusIcon.getIcon(50, false));
			locCont.setTitle("Status komunikacji z Scserverem");
			locCont.getContentPane().setBackground(Color.white);
			// Progress moves from 0 to 50 percent here; the finally block releases the UI lock.
			updProgress("Odczyt danych o stanowiskach", 0);
			
			try {
				// First status read. Any exception from here on is passed to the progress listener
				// and rethrown as EVisualEditingException.
				TStoreChainStatusClientService.IPosDataExchangeStatus aPos[]  = locClient.getStatusInfo();
				
				// Pos sorts before Sklep, and records are then ordered by ascending number. Sklep
				// 1, Pos 5 and Pos 2 become Pos 2, Pos 5, Sklep 1. Any pair not split by those two
				// type checks, same type included, is compared by number alone.
				Arrays.sort(aPos, new Comparator<TStoreChainStatusClientService.IPosDataExchangeStatus>() {
					@Override
					public int compare(TStoreChainStatusClientService.IPosDataExchangeStatus aPos1,
							TStoreChainStatusClientService.IPosDataExchangeStatus aPos2) {
						//najpierw wyświetl kasy - potem wyświetl sklepy, potem po numerze kasy/sklepu
						
						if(aPos1.getClientType() == ICommunicationStatusListener.ClientType.Pos
								&& aPos2.getClientType() == ICommunicationStatusListener.ClientType.Sklep)
							return -1;
						if(aPos1.getClientType() == ICommunicationStatusListener.ClientType.Sklep
								&& aPos2.getClientType() == ICommunicationStatusListener.ClientType.Pos)
							return 1;
						if(aPos1.getClientNumber() < aPos2.getClientNumber())
							return -1;
						if(aPos1.getClientNumber() > aPos2.getClientNumber())
							return 1;
						return 0;
					}
				});
				
				updProgress("Przygotowanie panelu", 50);
				
				locInfoPanel = new JPanel(new TMatrixLayout(2, 1, TMatrixLayout.MatrixDirection.Horizontal, false, null, null));
				
				for(int aI = 0; aI < aPos.length; aI++){
					final JStatusInfoButton aBtn = new JStatusInfoButton();
					aBtn.setPreferredSize(new Dimension(locRozmiarPrzyciskuStatusu, locRozmiarPrzyciskuStatusu));
					// A type other than Pos or Sklep leaves the button without text.
					switch(aPos[aI].getClientType()){
						case Pos:
							aBtn.setText("Kasa: " + Integer.toString(aPos[aI].getClientNumber()));
							break;
						case Sklep:
							aBtn.setText("Sklep: " + Integer.toString(aPos[aI].getClientNumber()));
							break;
					}					
					
					// The listener keeps only type and number, not this record, so each click
					// fetches fresh details from the service.
					aBtn.addActionListener(new TLocBtnActionListener(aPos[aI].getClientType(), aPos[aI].getClientNumber()));
					// If two records give the same key, the map keeps the later button, while both
					// buttons are still added to the panel.
					locBtnMap.put(createMapKey(aPos[aI]), aBtn);
					
					updateButtonLook(aBtn, aPos[aI]);
					
					locInfoPanel.add(aBtn);
				}
				
				JScrollPane aSP = new JScrollPane(locInfoPanel);
				aSP.setPreferredSize(new Dimension(800, 600));
				// Horizontal scrolling is off, so the panel scrolls only vertically.
				aSP.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				aSP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
				Dimension aVSBDim = aSP.getVerticalScrollBar().getPreferredSize();
				
				aSP.getVerticalScrollBar().setPreferredSize(new Dimension(aVSBDim.width + locScrollBarSize, aVSBDim.height+locScrollBarSize));					
				
				JScrollPane aActionPanel = createActionBtnPanel();
				
				locCont.getContentPane().add(aSP, BorderLayout.CENTER);
				locCont.getContentPane().add(aActionPanel, BorderLayout.EAST);
					
					
				// Started only after the panel and map are complete, because the updater reads and
				// extends both.
				startUpdaterThread();
				
			} catch (Exception e) {
				e.printStackTrace();
				//blad odczytu danych stanowisk
				if(locProgress != null)
					locProgress.releaseWithError(e.getMessage());
				// On failure, the progress listener gets releaseWithError here and then release in
				// finally; on success it gets only release.
				throw new EVisualEditingException(e.getMessage(), e);
			}
			finally{
				//zwolnij blokadę interfejsu
				if(locProgress != null)
					locProgress.release();
			}
		}
		
		
		/**
		 * Side panel with one button per row, text on top, focusable buttons of 140×100 pixels,
		 * wrapped in a scroll pane that forces its horizontal width and scrolls only vertically.
		 */
		private JScrollPane createActionBtnPanel() throws EVisualEditingException {
			
			
			TLocActionBtnPanel aActionBtnPanel = new TLocActionBtnPanel(				
					locKbdContext, 
					locBtnFont,
					true, 
					true, 
					1,
					true,
					new Dimension(140, 100), locUiToolkit.getLog());
			
			JExtScrollPane aSP = new JExtScrollPane(aActionBtnPanel);
			aSP.forceHorizontalWidth();
			aSP.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			aSP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			Dimension aVSBDim = aSP.getVerticalScrollBar().getPreferredSize();
			
			aSP.getVerticalScrollBar().setPreferredSize(new Dimension(aVSBDim.width + locScrollBarSize, aVSBDim.height+locScrollBarSize));					
			
			return aSP;
				
		}
	
	

	/**
	 * The hint getters return null or fixed flags, leaving position, size, focus and sticky
	 * component to the container, while asking for a resizable, non-modal, decorated window.
	 */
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
	 * Installs locKbdContext so the close key reaches TSpcBtnExternalAction; clearKeyboardContext
	 * does nothing.
	 */
	@Override
	public void setKeyboardContext() {
		locUiToolkit.getKeyboard().setContext(locKbdContext);
	}

	/**
	 * Does nothing when no progress listener was given.
	 */
	private void updProgress(String aDesc, int aPercent){
		if(locProgress != null){
			locProgress.setOperationMainDescription(aDesc);
			locProgress.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, aPercent);
		}
	}
	
	/**
	 * Background poller that keeps the buttons matched to the service's status records until
	 * stopRequested is set or an error occurs.
	 */
	private class TLocInfoUpdater implements Runnable{
		
		volatile boolean stopRequested = false;
		
		public TLocInfoUpdater() {
		}

		@Override
		public void run() {
			
			// Starting at 0 makes the first pass read at once, because now minus 0 exceeds 60000.
			long aLastUpd = 0;
					
			while(stopRequested == false)
			{
				try {
					long aNow = System.currentTimeMillis();
					
					// The loop wakes every 500 ms so it notices stopRequested quickly, but it
					// queries the service only when more than 60 s have passed since the last
					// read.
					if(aNow - aLastUpd > 60000){
						//co 60sek odczytaj dane o stanowiskach
						final TStoreChainStatusClientService.IPosDataExchangeStatus aPos[] = locClient.getStatusInfo();
						
						aLastUpd = aNow;
						
						//znajdź przycisk któremu zmienić kolor i napisy dla danego klienta
						for(int aI = 0; aI < aPos.length; aI++){
							final TStoreChainStatusClientService.IPosDataExchangeStatus aClientInfo = aPos[aI];
							
							// The lookup and the put of new buttons run on this thread, while
							// adding to the panel and styling are queued to the event thread.
							final JStatusInfoButton aFoundBtn = locBtnMap.get(createMapKey(aPos[aI]));
							
							if(aFoundBtn == null){
								final JStatusInfoButton aBtn = new JStatusInfoButton();
								aBtn.setPreferredSize(new Dimension(locRozmiarPrzyciskuStatusu, locRozmiarPrzyciskuStatusu));
								switch(aPos[aI].getClientType()){
									case Pos:
										aBtn.setText("Kasa: " + Integer.toString(aClientInfo.getClientNumber()));
										break;
									case Sklep:
										aBtn.setText("Sklep: " + Integer.toString(aClientInfo.getClientNumber()));
										break;
								}							
								
								locBtnMap.put(createMapKey(aClientInfo), aBtn);
								
								//dodaj przycisk do panelu
								EventQueue.invokeLater(new Runnable() {										
									@Override
									public void run() {
										// Styling and adding a component to the panel run on the
										// event dispatch thread, as Swing requires.
										updateButtonLook(aBtn, aClientInfo);
										locInfoPanel.add(aBtn);									
									}
								});
							}
							else{
								EventQueue.invokeLater(new Runnable() {										
									@Override
									public void run() {
										updateButtonLook(aFoundBtn, aClientInfo);															
									}
								});
							}	
									
						}
						
						// Queued after all per-client tasks, so the first-in-first-out event queue
						// repaints only after they have run.
						EventQueue.invokeLater(new Runnable() {
							
							@Override
							public void run() {
								locCont.repaint();									
							}
						});					
					}
					
				} catch (Exception e) {
					// Any exception shows an error dialog and ends the loop for good, so this
					// editor gets no further updates.
					e.printStackTrace();
					EventQueue.invokeLater(new Runnable() {						
						@Override
						public void run() {
							locUiToolkit.showErrorMessage("Błąd", e.getMessage());							
						}
					});					
					break;
				}
				
				//odczekaj przed kolejnym sprawdzeniem
				try {
					// Interruption during the pause also ends the loop.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
		
	}
	
	//panel z przyciskami akcji
	
	private class TLocActionBtnPanel extends TButtonGridPanel implements IFocusLoopController.IFocusable
	{
		private static final long serialVersionUID = 1L;		
		
		private TLocActionBtnPanel(TBaseKbdContext aKbdCtx, Font aBtnFont,
			boolean aBtnTextOnTop, boolean aIsBtnFocusable, int aBtnsInRow, boolean aInFullCols, Dimension aButtonSize,
			IEventJournal aEventJournal){
			
			// Key bindings for the buttons are registered while TLocGridDesc is constructed,
			// inside this constructor.
			ButtonGridActionListener aActionListener = new TLocActionListener();
			super.setButtonDescription(new TLocGridDesc(aKbdCtx, aBtnTextOnTop, aIsBtnFocusable, aButtonSize, aEventJournal), aActionListener, 
					aBtnsInRow, aBtnFont, aInFullCols, true);
		
		}
		
		@Override
		public void setFocusListener(FocusListener aFL) {
			super.setExtFocusListener(aFL);			
		}

		@Override
		public void takeFocus() {
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Runs on the event thread and gives focus back to the last focused button, if
					// there is one.
					Component aFocusEl = TLocActionBtnPanel.super.getLastFocusedComponent();
					
					if(aFocusEl != null)
						aFocusEl.requestFocusInWindow();										
				}
			});				
		}

		@Override
		public boolean canTakeFocus() {
			// Refuses focus while the panel holds no components.
			if(super.getComponentCount() == 0)
				return false;
			else
				return true;
		}
		
		private class TLocGridDesc implements ButtonGridDescription
		{					
			private boolean locIsBtnFocusable = false;				
			private int locTextPosition = 0;
			private Dimension locBtnSize = null;						
			
			private ArrayList<TButtonDescription> locBtnTab = new ArrayList<TButtonDescription>();
			
			/**
			 * Keeps the layout settings and collects the non-null descriptions from getBtnDef.
			 * When a context is given, each description's key definitions are bound to an action
			 * carrying its action code.
			 */
			TLocGridDesc(TBaseKbdContext aKbdCtx, boolean aBtnTextOnTop, boolean aIsBtnFocusable, Dimension aButtonSize, IEventJournal aEventJournal){
				
				if(aBtnTextOnTop)
					locTextPosition = 0;
				else
					locTextPosition = 3;
				
				locIsBtnFocusable = aIsBtnFocusable;
				locBtnSize = aButtonSize;								
				
				TButtonDescription[] aArr = getBtnDef();
				
				for(int aI = 0; aI < aArr.length; aI++){
					TButtonDescription aDesc = aArr[aI];
					if(aDesc != null){
						locBtnTab.add(aDesc);	
						if(aKbdCtx != null)
							aKbdCtx.addAction(aDesc.btnKey.getKeyDefinitions(), new TSpcBtnExternalAction(aDesc.actionCode));	
					}
				}					
			}
								
			@Override
			public int getButtonCount() {
				return locBtnTab.size();
			}

			@Override
			public IButtonDescription getButtonDescription(int aIndex) {
				return locBtnTab.get(aIndex);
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
		
		
		private class TSpcBtnExternalAction implements IExternalAction{
					
			String actionCommand;
			
			TSpcBtnExternalAction(String aActionCommand){
				actionCommand = aActionCommand;
			}
			
			@Override
			public boolean executeAction(Component aComp, int aActionId,
					KeyEvent aEvent) {
				
				// Finds the button by command on every key event and clicks it only for action id
				// 402. It returns true in every case, including when no button matches.
				JButton aBtn = getButtonByActionCommand(actionCommand);
				
				if(aBtn != null){
					if(aActionId == 402){
						aBtn.doClick();
					}
				}				
				return true;
			}						
		}
		

	}
	
	
	private TButtonDescription[] getBtnDef(){
		
		// locCancelKey must not be null: its text is read here when the flag is set, and
		// TLocGridDesc reads its key definitions.
		TButtonDescription btnEsc = new TButtonDescription("Zamknij", locCancelIcon, 
				BTNCMD_COMM_STATUS_PANEL_CLOSE, 
				"Zamyka panel z informacją o statusie komunikacji", 
				Color.white);
		
		btnEsc.btnKey = locCancelKey;		
		// With key text "Esc" the label becomes "Esc Zamknij".
		if(locIsKeyInfoOnButton)
			btnEsc.btnName = btnEsc.btnKey.getKeyText() + " " + btnEsc.btnName;
				
		TButtonDescription[] aTab = 		
			{	btnEsc
			};
		
		return aTab;				
	}
	
	private final static String BTNCMD_COMM_STATUS_PANEL_CLOSE = "CommunicationStatusPanelClose";
	
	private class TLocActionListener implements TButtonGridPanel.ButtonGridActionListener {
		
		public TLocActionListener() {
		}
	
		@Override
		public void executeAction(String aActionCommand, String aBindecParams[],
				ActionEvent aEvent) {
				
			String aBtnCmd = aActionCommand;
			
			// Keeps only the part before the first '-', so "CommunicationStatusPanelClose-1"
			// matches the close command; the comparison ignores case.
			if(aBtnCmd.contains("-"))
				aBtnCmd = aBtnCmd.substring(0, aBtnCmd.indexOf("-"));
				
			if(aBtnCmd.compareToIgnoreCase(BTNCMD_COMM_STATUS_PANEL_CLOSE) == 0){
				try {
					// cancel does not read its argument.
					cancel(true);
				} catch (EVisualEditingException e) {
					e.printStackTrace();
				}
			}			
		}	
	}
	
	private class TLocBtnActionListener implements ActionListener{

		/**
		 * Type and number identify the client whose details are fetched on click.
		 */
		private int locClientNr = -1;
		private ICommunicationStatusListener.ClientType locClientType = ICommunicationStatusListener.ClientType.Pos;
		
		public TLocBtnActionListener(ICommunicationStatusListener.ClientType aClientType, int aClientNr) {
			
			locClientNr = aClientNr;
			locClientType = aClientType;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Fresh details on each click; a null result shows no message.
			TStoreChainStatusClientService.IPosDataExchangeStatus aInfo = locClient.getPosInfo(locClientType, locClientNr);
			
			String aMsg = "";
			
			if(aInfo != null){
				int aPosAppVer[] = aInfo.getPosAppVersion();
				String aVerText = "";
				// Joins version parts with dots, so {2, 5, 1} gives "2.5.1"; an empty array leaves
				// the version line out.
				for(int aI = 0; aI < aPosAppVer.length; aI++){
					if(aI > 0)
						aVerText = aVerText + ".";
					aVerText = aVerText + Integer.toString(aPosAppVer[aI]);
				}
				if(aVerText.length() > 0)
					aMsg = aMsg + "Wersja programu: " + aVerText + "\n";
				IDateTime aLast = aInfo.getLastSessionStart();
				if(aLast == null)
					aMsg = aMsg + "Ostatnie połączenie: brak" + "\n";
				else
					aMsg = aMsg + "Ostatnie połączenie: " + aLast.toStringFormatted("dd.MM.yyyy HH:mm:ss") + "\n";
				aLast = aInfo.getLastSessionStop();
				if(aLast == null)
					aMsg = aMsg + "Ostatni koniec połączenia: brak" + "\n";
				else
					aMsg = aMsg + "Ostatni koniec połączenia: " + aLast.toStringFormatted("dd.MM.yyyy HH:mm:ss") + "\n";
				if(aInfo.getTimeDiffMsg() != null)
					aMsg = aMsg + "\n" + aInfo.getTimeDiffMsg() + "\n";
				// Shows the server error message and its direct cause's message, one level deep.
				if(aInfo.getServerError() != null){
					Exception aErr = aInfo.getServerError();
					aMsg = aMsg + "\n" + "Błąd po stronie serwera: " + aErr.getMessage() + "\n";
					if(aErr.getCause() != null)
						aMsg = aMsg + "Przyczyna: " + aErr.getCause().getMessage() + "\n";
				}

				// Each current client error adds its timestamp, message and direct cause; older
				// errors below use the same format with a different heading.
				if(aInfo.getClientError().length > 0){
					for(int aI = 0; aI < aInfo.getClientError().length; aI++){
						IStoreChainClientService.IStoreChainClientExceptionInfo aCltErr = aInfo.getClientError()[aI];
						aMsg = aMsg + "\n" + "Błąd po stronie kasy <" 
						+ aCltErr.getTime().toStringFormatted("dd.MM.yyyy HH.mm.ss") + ">: " + "\n"
								+ aCltErr.getThrowable().getMessage() + "\n";
						if(aCltErr.getThrowable().getCause() != null)
							aMsg = aMsg + "Przyczyna: " + aCltErr.getThrowable().getCause().getMessage() + "\n";
					}
				}

				if(aInfo.getOldClientError().length > 0){
					for(int aI = 0; aI < aInfo.getOldClientError().length; aI++){
						IStoreChainClientService.IStoreChainClientExceptionInfo aCltErr = aInfo.getOldClientError()[aI];
						aMsg = aMsg + "\n" + "Wcześniejszy błąd po stronie kasy <" 
						+ aCltErr.getTime().toStringFormatted("dd.MM.yyyy HH.mm.ss") + ">: " + "\n"
								+ aCltErr.getThrowable().getMessage() + "\n";
						if(aCltErr.getThrowable().getCause() != null)
							aMsg = aMsg + "Przyczyna: " + aCltErr.getThrowable().getCause().getMessage() + "\n";
					}
				}
				
				// Dialog title follows the client type; other types show nothing.
				switch(locClientType){
				case Pos:
					locUiToolkit.showInfoMessage("Kasa: " + locClientNr, aMsg);
					break;
				case Sklep:
					locUiToolkit.showInfoMessage("Sklep: " + locClientNr, aMsg);
					break;				
				}
								
			}			
		}
	}

	/**
	 * Standalone demo: 200 status buttons in a scrolling dialog using the Metal look and feel.
	 */
	public static void main(String[] args) {
		final JDialog aDlg = new JDialog();
		
		try {
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		JPanel aMainPanel = new JPanel(new TMatrixLayout(8, 1, TMatrixLayout.MatrixDirection.Horizontal, false, null, null));
		
		for(int aI = 0; aI < 200; aI++){
			final JStatusInfoButton aBtn = new JStatusInfoButton();
			aBtn.setPreferredSize(new Dimension(100, 100));
			aBtn.setText(Integer.toString(aI));
			
			if(aI % 2 == 0){
				// Even buttons light field aI%4+1, so aI = 6 lights field 3, and clicking clears
				// that field; odd buttons get a red field that stays.
				final int nr = aI%4+1;
				aBtn.activateField(nr, Color.blue, "5y7", Color.yellow);
			
			
				aBtn.addActionListener(new ActionListener(){
	
					@Override
					public void actionPerformed(ActionEvent e) {
						aBtn.deactivateField(nr);
						
					}
					
				});
			}
			else
				aBtn.activateField(aI%4+1, Color.red, "124", Color.yellow);
			
			
			aMainPanel.add(aBtn);
		}
		
		JScrollPane aSP = new JScrollPane(aMainPanel);
		aSP.setPreferredSize(new Dimension(800, 600));
		aSP.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		aSP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		Dimension aVSBDim = aSP.getVerticalScrollBar().getPreferredSize();
		
		aSP.getVerticalScrollBar().setPreferredSize(new Dimension(aVSBDim.width + 6, aVSBDim.height+6));
		
		
		aDlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		aDlg.getContentPane().add(aSP);
		aDlg.setVisible(true);		
	}
	
}
