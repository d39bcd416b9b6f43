/*
 * Builds the Swing panel that edits the settings of the M/platform service connection and the shop
 * identifiers mapped to the local database, then saves them, restores defaults or tests the
 * connection. The constructor reads the database state once; `isSerialAvailableShop` and
 * `connectionStatus` then choose between two shapes for the whole session: a single-shop pair of
 * text fields, or a table backed by `mcuIdEditorList`. Settings are loaded into fields and
 * snapshotted in the `org*` fields. On save, the field values are compared with those snapshots,
 * validated, and written only where they differ, with the running service stopped and restarted
 * around the write. The connection test validates the same data, probes the server once per
 * configured shop, and sends a diagnostic package only if every probe succeeded.
 */
package pl.com.galnolix.mplatform.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelListener;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.mplatform.TMPLatformDb;
import pl.com.galnolix.mplatform.TMPLatformMCUID;
import pl.com.galnolix.mplatform.TMPlatformApp;
import pl.com.galnolix.mplatform.TMPlatformKasa;
import pl.com.galnolix.mplatform.TMPlatformMCUIDEditor;
import pl.com.galnolix.mplatform.TMPlatformParamController;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLDiagnostics;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLDiagnosticsCompanies;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLDiagnosticsDevices;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLDiagnosticsLocations;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLatformInterfaceException;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPlatformServiceClient;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.comm.json.EJsonCommException;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.filechooser.TFileChooserFactory;
import pl.com.galnolix.utilities.swing.table.IBasicColumn;
import pl.com.galnolix.utilities.swing.table.ITableModelExtended;
import pl.com.galnolix.utilities.swing.table.JTableExtended;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;

public class TMPlatformConfigServicePanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	private JLabel lblServerAddress = createLabel("Adres serwera");
	private JTextField tfServerAdress = createTextField(30);
	private JLabel lblConnectTimeoutSec = createLabel("Timeout przy nawiązywaniu połączenia [s]");
	private JTextField tfConnectTimeoutSec = createTextField(30);
	private JLabel lblReadTimeoutSec = createLabel("Timeout przy odczytywaniu danych [s]");	
	private JTextField tfReadTimeoutSec = createTextField(30);
	private JLabel lblTransmitionDelay = createLabel("Czas pomiędzy kolejnymi trans. [s]");
	private JTextField tfTransmitionDelay = createTextField(30);
	private JLabel lblDiagnosticInterval = createLabel("Co którą transmisję wysyłać pakiet diagnostyczny");
	private JTextField tfDiagnosticInterval = createTextField(30);	
	private JLabel lblLogLevel = createLabel("Poziom logowania");	
	private JComboBox<String> cbLogLevel = new JComboBox<String>();
	private JLabel lblEventPath = createLabel("Ścieżka do pliku zdarzeń");
	private JTextField tfEventPath = createTextField(35);	
	
	/**
	 * The entries match `java.util.logging.Level` names, so `prepareParams` (via `Level.getName`)
	 * and `restore` (via `Level.FINEST.toString`) can select them as plain strings.
	 */
	private String [] cbLogLevelTypes = new String[] {
			"SEVERE","WARNING","INFO","FINE","FINER","FINEST"
	};
	
	/**
	 * When false, the shop id and default till number come from `tfMCuidPos` and
	 * `tfDomyslnyNumerKasyPos`; when true (and connected), they come from the rows of `tblShop`.
	 * Every save, verify, restore and test path branches on this flag.
	 */
	private boolean isSerialAvailableShop = false;
	private JTextField tfMCuidPos = createTextField(20);
	private JTextField tfDomyslnyNumerKasyPos = createTextField(20);
	
	/**
	 * The `org*` fields hold the values loaded by `prepareParams`. `isParamChanged` and
	 * `saveParamsToFile` compare the fields against them, so only edited settings are written.
	 */
	private String orgServerAddress = null;
	private String orgLogLevel = null;
	/**
	 * This same list instance is handed to the table model, so cell edits land directly in these
	 * editor objects, which the verify, save, restore and diagnostic code then read.
	 */
	private ArrayList<TMPlatformMCUIDEditor> mcuIdEditorList = new ArrayList<TMPlatformMCUIDEditor>();
	private int orgTransmitionDelay;
	private int orgDiagnosticInterval;
	private int orgConnectTimeoutSec = 0;
	private int orgReadTimeoutSec = 0;
	private String orgEventPath;
	private boolean isEnable = true;
	private JButton btnSave = new JButton("Zapisz");
	private JButton btnRestore = new JButton("Przywróc domyślne ust.");
	/**
	 * Read once in the constructor. When false, the shop section shows only a warning, and the
	 * save, restore and test buttons are disabled.
	 */
	boolean connectionStatus = true;
	private JTableExtended tblShop;
	private TMPLatformDb db;
		
	
	/**
	 * The order matters: `create` must fill `cbLogLevel` before `prepareParams` selects the stored
	 * level, because a non-editable `JComboBox` ignores `setSelectedItem` for a value it does not
	 * hold. `setEnable` runs last so it applies to the finished components. Shop editors are
	 * loaded only when the database is connected and reports multiple shops; otherwise the list
	 * stays empty.
	 */
	public TMPlatformConfigServicePanel(TMPLatformDb db, boolean isEnable, ActionListener closeActionListener) 
	{
		super();
		
		this.db = db;		
		this.isEnable = isEnable;
				
		isSerialAvailableShop = db.isAvailableShop();
		connectionStatus = db.getConnectionStatus();
		if(connectionStatus == true && isSerialAvailableShop == true) {
			mcuIdEditorList = db.readMcuIdsForShop(TMPlatformApp.getApp().getParamController().readParamShowCentralWarehouse());
		}
		create(closeActionListener);
		prepareParams();
		setEnable();
	}

	
	private void create(final ActionListener closeActionListener)
	{
		// The combo must be populated here, ahead of `prepareParams`, for the stored level to
		// become the selection.
		for(int w = 0; w < cbLogLevelTypes.length; w++) {
			cbLogLevel.addItem(cbLogLevelTypes[w]);
		}
		cbLogLevel.setFont(TMPlatformFont.fnTahoma12);
		
		tfTransmitionDelay.setHorizontalAlignment(SwingConstants.RIGHT);		
		
		// `makeCompactGrid` below uses `componentCount/2` rows of 2 columns, so labels and fields
		// must be added strictly in label/field pairs. Here 8 components give 4 rows.
		JPanel panPodstawowe = new JPanel(new SpringLayout());		
		panPodstawowe.add(lblServerAddress);
		panPodstawowe.add(tfServerAdress);
		panPodstawowe.add(lblConnectTimeoutSec);
		tfConnectTimeoutSec.setHorizontalAlignment(SwingConstants.RIGHT);
		panPodstawowe.add(tfConnectTimeoutSec);
		panPodstawowe.add(lblReadTimeoutSec);
		tfReadTimeoutSec.setHorizontalAlignment(SwingConstants.RIGHT);
		panPodstawowe.add(tfReadTimeoutSec);
		panPodstawowe.add(lblTransmitionDelay);
		panPodstawowe.add(tfTransmitionDelay);		
		TSpringUtilities.makeCompactGrid(panPodstawowe, 
				panPodstawowe.getComponentCount()/2, 2, 
				0, 0,         // initX, initY
		        5, 8);		
		
		JPanel panZaawansowane = new JPanel(new SpringLayout());
		panZaawansowane.add(lblDiagnosticInterval);
		tfDiagnosticInterval.setHorizontalAlignment(SwingConstants.RIGHT);
		panZaawansowane.add(tfDiagnosticInterval);
		// A single row whose column count equals the number of components, so the label and field
		// sit side by side.
		TSpringUtilities.makeCompactGrid(panZaawansowane, 
				1, panZaawansowane.getComponentCount(),
				0, 0,         // initX, initY
		        5, 0);				
		
		JPanel panLog = new JPanel(new SpringLayout());
		panLog.add(lblEventPath);
		panLog.add(tfEventPath);
		panLog.add(lblLogLevel);
		panLog.add(cbLogLevel);		
		TSpringUtilities.makeCompactGrid(panLog, 
				panLog.getComponentCount()/2, 2,
				0, 0,         // initX, initY
		        5, 8);				

		// Save closes the dialog only when `saveParams` reports success. On a validation or write
		// failure, the panel stays open with the user's edits intact.
		btnSave.setFont(TMPlatformFont.fnTahoma12);
		btnSave.addActionListener(new ActionListener() {				
					public void actionPerformed(ActionEvent ae) {
						if(saveParams()) {
							closeActionListener.actionPerformed(ae);
						}						
					}
				});		
		
		
		JButton btnZamknij = new JButton("Zamknij");
		btnZamknij.setFont(TMPlatformFont.fnTahoma12);
		btnZamknij.addActionListener(new ActionListener() {				
					public void actionPerformed(ActionEvent ae) {
						closeActionListener.actionPerformed(ae);					
					}
				});		
		
		JButton btnTestPolaczenia = new JButton("Test połączenia");
		btnTestPolaczenia.setFont(TMPlatformFont.fnTahoma12);
		btnTestPolaczenia.addActionListener(new ActionListener() {				
			public void actionPerformed(ActionEvent ae) {
				checkConnection();					
			}
		});	
		// Without a database connection, the shop data needed for the probe is missing, so the
		// test is disabled.
		btnTestPolaczenia.setEnabled(connectionStatus);
		
		
		btnRestore.setFont(TMPlatformFont.fnTahoma12);
		btnRestore.addActionListener(new ActionListener() {				
					public void actionPerformed(ActionEvent ae) {
						restore();					
					}
				});
		
		
		JPanel panButtons1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JPanel panButtons2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panButtons2.add(btnSave);
		panButtons2.add(btnZamknij);
		panButtons1.add(btnRestore);
		panButtons1.add(btnTestPolaczenia);
		
		// Built here, after the fields above, because its content depends on the
		// `connectionStatus` and `isSerialAvailableShop` values set in the constructor.
		JPanel panMcuidConfig = createMcuIdConfigPanel();
		
		JPanel panWschod = new JPanel(new SpringLayout());
		panWschod.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10, 10, 10, 10),
				BorderFactory.createEmptyBorder()));
		panWschod.add(createPanHeader("Konfiguracja serwisu"));
		panWschod.add(panPodstawowe);
		panWschod.add(panZaawansowane);
		JPanel panLogOk = createPanHeader("Konfiguracja logowania usług serwisu");
		panLogOk.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		panWschod.add(panLogOk);		
		panWschod.add(panLog);		
		panWschod.add(panMcuidConfig);
		// The notice row exists only when editing is disabled. The single-column grid below counts
		// it automatically through `getComponentCount`.
		if(isEnable == false) {
			JPanel panEnableInfo = createPanHeader("Edycja parametrów jest możliwa przy wyłączonej usłudze");			
			panEnableInfo.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 0));
			panWschod.add(panEnableInfo);
		}		
		panWschod.add(panButtons1);
		panWschod.add(panButtons2);
		
		TSpringUtilities.makeCompactGrid(panWschod,
				panWschod.getComponentCount(), 1,
				0, 0,         // initX, initY
		        0, 0);

		
		// `FlowLayout.LEFT` lets the column panel keep its preferred size instead of being
		// stretched to the dialog width.
		super.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		super.add(panWschod);
	}
	
	private JPanel createMcuIdConfigPanel() {		
		
		JPanel pan = new JPanel();
		// Without a connection, none of the shop fields or the table is built, and `tblShop` stays
		// null. The restore and save paths guard on `connectionStatus` before touching them.
		if(connectionStatus == false) {
			// brak polaczenia z baza PC-Market
			pan.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
			JLabel lblInfo = new JLabel("Brak połączenia z bazą PC-Market");
			lblInfo.setForeground(Color.RED);
			lblInfo.setFont(TMPlatformFont.fnTahoma14);
			pan.add(lblInfo);
			
		} else { 
			pan.setLayout(new SpringLayout());
			pan.add(createPanHeader("Konfiguracja sklepów"));	
		
			// In single-shop mode, the two fields are pre-filled from the database. `-1` is the
			// shop id passed on every single-shop path in this class.
			if(isSerialAvailableShop == false ) {
				tfMCuidPos.setText(db.readMcuId());			
				String stringDomyslnyNumerKasy = db.readDomyslnyNumerKasy();
				// An empty stored default till number is replaced by a value proposed by the
				// database, so the field never starts blank.
				if(stringDomyslnyNumerKasy.length() == 0) {
					stringDomyslnyNumerKasy = String.valueOf(db.przygotujDomyslnyNumerKasy(-1));
				}
				tfDomyslnyNumerKasyPos.setText(stringDomyslnyNumerKasy);
				JPanel panTmp = new JPanel(new SpringLayout());
				panTmp.add(createLabel("Id sklepu:"));
				panTmp.add(tfMCuidPos);
				panTmp.add(createLabel("Domyślny numer kasy:"));
				panTmp.add(tfDomyslnyNumerKasyPos);
				TSpringUtilities.makeCompactGrid(panTmp, 
						2, 2,
						0, 0,         // initX, initY
				        3, 3);
				pan.add(panTmp);						
			} else {			
				// The order of this array fixes the column order; every model method maps a column
				// index back to a field type through it.
				TTableModelExtended mdExt = new TTableModelExtended(
						new TLocFieldType[] {TLocFieldType.NAZWA,
											   TLocFieldType.NR,
							   				   TLocFieldType.DOMYSLNY_NUMER_KASY,
											   TLocFieldType.MCUID},
						mcuIdEditorList
						);
				tblShop = new JTableExtended();
				tblShop.setModel(mdExt);		 	
				
				tblShop.setFont(TMPlatformFont.fnTahoma12);	
				tblShop.setRowHeight(TMPlatformFont.fnTahoma12.getSize() + 12);
				tblShop.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
	     		
				tblShop.getTableHeader().setFont(TMPlatformFont.fnTahoma12);
				// The sum of the column widths: 200 + 60 + 140 + 80 = 480 pixels for these four
				// columns.
				int szer = 0;
				for(int i = 0; i < mdExt.getColumnCount(); i++) {
					szer += mdExt.getColumnWidth(i);
				}
				// The viewport is 10 rows tall, using a row height of the 12-pt font size plus 12.
				tblShop.setPreferredScrollableViewportSize(new Dimension(szer, tblShop.getRowHeight() * 10));
								
				tblShop.getTableHeader().setReorderingAllowed(false);
				for(int w = 0; w < mdExt.getColumnCount(); w++) {
					tblShop.getColumnModel().getColumn(w).setCellRenderer ( new TCellRenderer(mdExt.getColumnJustify(w)));
					tblShop.getColumnModel().getColumn(w).setResizable ( true );
										
					tblShop.getColumnModel().getColumn(w).setPreferredWidth( mdExt.getColumnWidth(w)); 
				}
				
				JScrollPane spTmp = new JScrollPane(tblShop);			
				spTmp.setVerticalScrollBarPolicy ( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
				spTmp.setHorizontalScrollBarPolicy ( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED  );				
				// Width is the same 480-pixel column sum. Height is the visible rows (at most 10,
				// each 24 px) plus 28 for the header and border; for example, 14 shops give 240 +
				// 28 = 268.
				spTmp.setPreferredSize(new Dimension(mdExt.getColumnWidth(), mdExt.getTableHeight() + 28));
				pan.add(spTmp);	
				
				pan.setBorder(BorderFactory.createEmptyBorder(0, 0, 7, 0));
			}
			
			// One column whose row count is the number of components added above: the header plus
			// either the field grid or the scroll pane.
			TSpringUtilities.makeCompactGrid(pan, 
					pan.getComponentCount(), 1,
					0, 0,         // initX, initY
			        0, 0);
		}	
		
		return pan;
	}
	
	private JPanel createPanHeader(String header) {
		JLabel lblHeader = createLabel(header);
		lblHeader.setFont(TMPlatformFont.fnTahoma12Bold);
		lblHeader.setForeground(Color.BLUE);
		JPanel pan = new JPanel(new FlowLayout(FlowLayout.CENTER));
		pan.add(lblHeader);
		pan.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		return pan;
	}		
	
	/**
	 * Each value goes both into its field and into the matching `org*` snapshot that change
	 * detection compares against later.
	 */
	private void prepareParams() {
		TMPlatformParamController paramController = TMPlatformApp.getApp().getParamController();
		
		orgServerAddress = paramController.readParamMPlatformServiceHost();
		tfServerAdress.setText(orgServerAddress);
		
	    orgLogLevel = paramController.readParamMPlatformServiceLogLevel().getName();
	    cbLogLevel.setSelectedItem(orgLogLevel);
	    
	    orgTransmitionDelay = paramController.readParamTransmissionDelaySec();
	    tfTransmitionDelay.setText(String.valueOf(orgTransmitionDelay));
	    
	    orgDiagnosticInterval = paramController.readParamDiagnosticInterval();
	    tfDiagnosticInterval.setText(String.valueOf(orgDiagnosticInterval));
	    
	    orgConnectTimeoutSec = paramController.readParamConnectTimeoutSec();
	    tfConnectTimeoutSec.setText(String.valueOf(orgConnectTimeoutSec));
	    
	    orgReadTimeoutSec = paramController.readParamReadTimeoutSec();
	    tfReadTimeoutSec.setText(String.valueOf(orgReadTimeoutSec));
	    
	    // Only the log file name read is guarded. A failure leaves the field empty and
	    // `orgEventPath` null.
	    try {
			orgEventPath = paramController.readParamMPlatformServiceLogFileName();
			tfEventPath.setText(orgEventPath);			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Resets only the visible fields and editors; nothing is persisted until Save runs its normal
	 * change detection against the `org*` snapshots.
	 */
	private void restore() {
		// Any answer other than 0 leaves every field untouched.
		if(TMPlatformApp.getApp().getMainWindow().showQuestion("Czy przywrócić ustawienia domyślne? ", "Czy przywrócić ustawienia domyślne? ") != 0) {
			return;
		}
		
		try 
		{		
			TMPlatformParamController paramController = TMPlatformApp.getApp().getParamController(); 
			tfServerAdress.setText(paramController.readParamMPlatformServiceHostDefault());
			
				cbLogLevel.setSelectedItem(Level.FINEST.toString());				
			
			tfTransmitionDelay.setText(String.valueOf(paramController.readParamTransmissionDelaySecDefault()));
			tfDiagnosticInterval.setText(String.valueOf(paramController.readParamDiagnosticIntervalDefault()));
			tfConnectTimeoutSec.setText(String.valueOf(paramController.readParamConnectTimeoutSecDefault()));
			tfReadTimeoutSec.setText(String.valueOf(paramController.readParamReadTimeoutSecDefault()));
			tfEventPath.setText(paramController.readParamMPlatformServiceLogFileNameDefault());
			
			// Shop ids are cleared and default till numbers are proposed anew by the database. In
			// single-shop mode, the proposal uses shop id -1; in multi-shop mode, each row uses
			// its own `getMagId`.
			if(connectionStatus == true) {
				if(isSerialAvailableShop == false) {
					tfMCuidPos.setText("");
					tfDomyslnyNumerKasyPos.setText(String.valueOf(db.przygotujDomyslnyNumerKasy(-1)));				
				} else {
					for(TMPlatformMCUIDEditor mcuIdEditor : mcuIdEditorList) {
						mcuIdEditor.setMcuId("");
						mcuIdEditor.setDomyslnyNumerKasy(String.valueOf(db.przygotujDomyslnyNumerKasy(mcuIdEditor.getMagId())));
					}			
					// The editors were changed directly rather than through `setValueAt`, so the
					// table is asked to refresh afterwards.
					tblShop.refreshColumn();
				}
			}		
		} catch (Exception ex) {
			TMPlatformApp.getApp().getLogger().logEvent(
					Level.WARNING,
					"Bład przy ustawieniu domyslnych parametrow konfiguracji M/platform ",
					ex);
		}	
	}

	/**
	 * The steps run in order: detect changes, validate, stop the service if it runs, write
	 * settings, write shop ids, then restart. Returning true with nothing changed still closes the
	 * dialog. Any exception, including `NumberFormatException` from a non-numeric timeout field in
	 * `isParamChanged`, is logged and returns false, so the dialog stays open.
	 */
	private boolean saveParams() {
		try 
		{
			boolean isParamChanged = isParamChanged();		
			boolean isMcuIdsChanged = isMcuIdsChanged(); 
						
			if(!isParamChanged && !isMcuIdsChanged) {
				return true;
			}
						
			// Shop data is validated only with a database connection, since the shop fields and
			// table exist only then. Passing `false` limits the multi-shop check to edited rows
			// and suppresses the continue question.
			if(connectionStatus == true) {
				if(!verifyMcuIdS(false)) {
					return false;
				}			
			}	
										
			// The service is stopped before writing, so it never runs with a mix of old and new
			// settings, and restarted only if it was running before.
			boolean isRunning = TMPlatformApp.getApp().isRunning();
			if(isRunning) {
				TMPlatformApp.getApp().closeMPLatformWithBlock(true);				
			} 
			
			if(isParamChanged) {
				saveParamsToFile();				
			}	
			
			// Shop ids are written only when connected; without a connection, only the file
			// settings are saved.
			if(connectionStatus == true && isMcuIdsChanged) {
				saveMcuIdS();				
			} 
					
			if(isRunning) {
				TMPlatformApp.getApp().startMPlatformServiceAndDatabase(true);
			} 	
			return true;
			
		} catch (Exception ex) {
			ex.printStackTrace();
			TMPlatformApp.getApp().getLogger().logEvent(
					Level.WARNING,
					"Bład przy zapisywaniu parametrow konfiguracji M/platform",
					ex);
		}
		return false;
	}
	
	/**
	 * Returns at the first difference found. Each numeric field goes through `Integer.valueOf`, so
	 * non-numeric text throws here, before anything is written.
	 */
	private boolean isParamChanged() {
		
		String logLevelStr = (String) cbLogLevel.getSelectedItem();
		if(logLevelStr.equals(orgLogLevel) == false) {
			return true;
		} 
		   
		String addres =	tfServerAdress.getText();		
		if(addres.equals(orgServerAddress) == false) {
			return true;
		} 
		
		int sec = Integer.valueOf(tfConnectTimeoutSec.getText());
		if(sec != orgConnectTimeoutSec) {
			return true;
		}
		sec = Integer.valueOf(tfReadTimeoutSec.getText());
		if(sec != orgReadTimeoutSec) {
			return true;
		}
		
		sec = Integer.valueOf(tfTransmitionDelay.getText());
		if(sec != orgTransmitionDelay) {
			return true;
		}		
		
		int nrInterval = Integer.valueOf(tfDiagnosticInterval.getText());
		if(nrInterval != orgDiagnosticInterval) {
			return true;
		}
		
		String eventPath = tfEventPath.getText();		
		// The event path comparison ignores case, so a change in letter case alone does not count
		// as a change here.
		if(eventPath.equalsIgnoreCase(orgEventPath) == false) {
			return true;
		} 
		
		return false;
	}
		
	/**
	 * Writes each setting only if it differs from its `org*` snapshot. The transmission delay is
	 * the one value also written to the database, alongside the parameter controller.
	 */
	private void saveParamsToFile() throws EAppConfigException {
		TMPlatformParamController paramController = TMPlatformApp.getApp().getParamController();
		
		String logLevelStr = (String) cbLogLevel.getSelectedItem();
		if(logLevelStr.equals(orgLogLevel) == false) {
			paramController.writeParamMPlatformServiceLogLevel(logLevelStr);
		} 
		   
		String addres =	tfServerAdress.getText();		
		if(addres.equals(orgServerAddress) == false) {
			paramController.writeParamMPlatformServiceHost(addres);	
		} 
		
		String sec = tfConnectTimeoutSec.getText();
		if(Integer.valueOf(sec) != orgConnectTimeoutSec) {
			paramController.writeParamConnectTimeoutSec(Integer.valueOf(sec));
		}	
		
		sec = tfReadTimeoutSec.getText();		
		if(Integer.valueOf(sec) != orgReadTimeoutSec) {
			paramController.writeParamReadTimeoutSec(Integer.valueOf(sec));
		}
		
		sec =  tfTransmitionDelay.getText();		
		if(Integer.valueOf(sec) != orgTransmitionDelay) {
			paramController.writeParamTransmissionDelaySec(Integer.valueOf(sec));
			// Unlike the other settings, the delay also has a copy in the database, so both copies
			// are updated together.
			db.writeParamTransmissionDelaySec(Integer.valueOf(sec));
		}
		
		String sortInterval = tfDiagnosticInterval.getText();		 
		if(Integer.valueOf(sortInterval) != orgDiagnosticInterval) {
			paramController.writeParamDiagnosticInterval(Integer.valueOf(sortInterval));
		}
		
		String eventPath = tfEventPath.getText();		
		if(eventPath.equals(orgEventPath) == false) {
			paramController.writeParamMPlatformServiceLogFileName(eventPath);		
		} 		
	}

	/**
	 * With `isCheckConnection` false (Save), only edited rows or rows with an unsaved default till
	 * number are validated. With true (Test), every row is. Rows with an empty shop id are skipped
	 * without validation. The first invalid value shows its own error dialog and returns false.
	 */
	private boolean verifyMcuIdS(boolean isCheckConnection) {
		if(isSerialAvailableShop == false) { 
			// sklep pojedynczy, tblShop nie istnieje, wazne sa pola tfMCuidPos i tfDomyslnyNumerKasyPos
			// sprawdzanie poprawnosci McuID
			if(verifyMcuId(tfMCuidPos.getText()) == false) {
				return false;
			}
			// sprawdzanie poprawnosci domyslnego numeru kasy			
			if(verifyDomyslnyNumerKasy(tfDomyslnyNumerKasyPos.getText(), -1) == false) {				
				return false;
			}			
		} else {
			// wiele sklepow, tblShop istnieje
			ArrayList<TMPlatformMCUIDEditor> locMcuIdEditorList = new ArrayList<TMPlatformMCUIDEditor>(); 
			// On the test path, every editor is included regardless of its change flags.
			for(TMPlatformMCUIDEditor  ed : mcuIdEditorList) {
				if(isCheckConnection == true || ed.isChangedMCUid() == true || ed.isChangedDomyslnyNumerKasy() == true || ed.isDomyslnyNumerKasyNieZapisany() == true) {  
					locMcuIdEditorList.add(ed);
				}
			}			
			
			if(locMcuIdEditorList.size() > 0) {
				ArrayList<TMPlatformMCUIDEditor> locMcuIdEditorListWithoutMcuId = new ArrayList<TMPlatformMCUIDEditor>();
				for(TMPlatformMCUIDEditor ed : locMcuIdEditorList) {
					// An empty shop id marks a shop that is simply not configured. Its default
					// till number is not validated, and the shop is left out of the test later.
					if(ed.getMcuId().equals("") == true) {
						locMcuIdEditorListWithoutMcuId.add(ed);
					} else {
						// sprawdzanie poprawnosci McuID
						if(verifyMcuId(ed.getMcuId()) == false) {
							return false;
						}
						// sprawdzanie poprawnosci domyslnego numeru kasy
						if(verifyDomyslnyNumerKasy(ed.getDomyslnyNumerKasy(), ed.getMagId()) == false) {
							return false;
						}
					}
				}
				// Only the test asks this. On save, unconfigured shops pass without a prompt.
				if(isCheckConnection == true && locMcuIdEditorListWithoutMcuId.size() > 0 ) {
					int answer = TMPlatformApp.getApp().getMainWindow().showQuestion(
							"Czy kontynuować? ", 
							"Czy kontynuować wykonanie testu połączenia \ntylko dla sklepów z uzupełnionym \"Id sklepu\"?");
					if(answer != 0) {
						return false;
					}						
				}
			}
		}
		return true;
	}	
	
	/**
	 * Validation runs first, so every `Integer.valueOf` below works on text that has already been
	 * checked as numeric.
	 */
	private void checkConnection() {
		
		if(verifyMcuIdS(true) == false) {
			return;
		}			
		
		ArrayList<TMPLatformMCUID> logParams = new ArrayList<TMPLatformMCUID>();
		// In single-shop mode, the probe uses shop id 0, a null identifier and shop number 0; only
		// the id text and the default till number come from the fields.
		if(isSerialAvailableShop == false ) {
			logParams.add(new TMPLatformMCUID(
					tfMCuidPos.getText(),					
					0,
					TUdrIdFactory.createIdFactory().createNullIdentifier(),
					0,
					Integer.valueOf(tfDomyslnyNumerKasyPos.getText())));
		} else {
			for (TMPlatformMCUIDEditor mcuIdEditor : mcuIdEditorList) {
				if(mcuIdEditor.getMcuId().equals("") == false) {				
				
					logParams.add(new TMPLatformMCUID(
							   mcuIdEditor.getMcuId(),					
							   mcuIdEditor.getMagId(),
							   mcuIdEditor.getKontrId(),
							   (int)mcuIdEditor.getNrSklepu(),
							   Integer.valueOf(mcuIdEditor.getDomyslnyNumerKasy())));
				}
			}
		}	
				
		TMPlatformServiceClient client = null;
		IEventJournal log = TMPlatformApp.getApp().getLogger();
		try {	
			// The fields hold seconds, while the client takes milliseconds; for example, 15 in the
			// field becomes 15000.
			int timeoutConnectMiliSec = Integer.valueOf(tfConnectTimeoutSec.getText()) * 1000;		
			int timeoutReadMiliSec = Integer.valueOf(tfReadTimeoutSec.getText()) * 1000;
			client = new TMPlatformServiceClient(
					tfServerAdress.getText(), 
					"",
					"",
					timeoutConnectMiliSec, 
					timeoutReadMiliSec,  
					TMPlatformApp.getApp().getServiceLog(), 
					new TXMLHandlerCreator());
		} catch(EJsonCommException ex) {
			log.logEvent(
					Level.WARNING, 
					"[Test polaczenia] - blad przy tworzeniu klienta M/platform ", 
					ex);		
			return;
		}		
		
		boolean isConnectionOK = true;
		// `continue` moves to the next shop after a success or a per-shop interface error. A
		// communication error breaks explicitly. Any other exception falls through to the trailing
		// `break`, so only those two kinds end the loop early.
		for (TMPLatformMCUID ii : logParams) {
			try {
				// The event request serves as a probe; its result is not used.
				client.getEvents(ii.getMcuidWithFirstPos()); 								
				continue;
			} catch(EJsonCommException ex) {
				isConnectionOK = false;
				log.logEvent(Level.WARNING, "[Test polaczenia] - brak połaczenia ", ex);
				TMPlatformApp.getApp().getMainWindow().showErrorMessage(
						"Brak połączenia z serwerem",
						"Brak połączenia z serwerem.\nSprawdź adres serwera oraz połączenie sieciowe."); 				
				break;
			} catch (TMPLatformInterfaceException ei) {
				// The server answered but rejected this shop, so the loop goes on to check the
				// remaining shops, and `isConnectionOK` stays false for all of them.
				isConnectionOK = false;
				log.logEvent(Level.WARNING, "[Test polaczenia] - brak polaczenia dla identyfikatora sklepu: " + ii.getNrSklepu(), ei);
				String errTitle = "";
				String errMsg = "";
				// Error code 303 gets the message naming an unknown shop id or its till number;
				// every other code gets the generic per-shop failure text.
				if(ei.getError() == 303) {					
					errTitle = "Nieznany identyfikator sklepu";
					errMsg = "Uzyskano połączenie z serwerem.\nNieznany identyfikator sklepu: " 
							+ ii.getNrSklepu() +  " lub powiązany numer kasy.";
				} else {
					errTitle = "Nie uzyskano połączenia z serwerem";
					errMsg = "Nie uzyskano połączenia z serwerem dla identyfikatora sklepu: " 
							+ ii.getNrSklepu() +  ".";
				}
				TMPlatformApp.getApp().getMainWindow().showErrorMessage(errTitle, errMsg); 
				continue;
			} catch (Exception eg) {
				isConnectionOK = false;
				log.logEvent(Level.WARNING, "[Test polaczenia] - bład przy probie polaczenia z serwerem", eg);
				TMPlatformApp.getApp().getMainWindow().showErrorMessage(
						"Błąd przy próbie połączenia z serwerem",
						"Błąd przy próbie połączenia z serwerem"); 
			} 			
			// Reached only from the generic `Exception` handler, since every other path leaves the
			// iteration earlier.
			break;		
		}
		
		// Diagnostics are sent only when every probed shop succeeded. With an empty `logParams`
		// list, the flag stays true and diagnostics are sent anyway.
		if(isConnectionOK) {			
			try {
				sendDiagnosticPackage(client);
				TMPlatformApp.getApp().getMainWindow().showInfoMessage("Test połączenia zakończony sukcesem",
						"Test połączenia zakończony sukcesem. Wysłano dane diagnostyczne. ");
			} catch(Exception ex) {
				log.logEvent(Level.SEVERE, "Test połączenia - błąd przy wysyłaniu danych diagnostycznych: " + ex.getMessage(), ex);
				TMPlatformApp.getApp().getMainWindow().showErrorMessage("Nie wysłano poprawnie danych diagnostycznych", "Połączenie jest prawidłowe. Nie wysłano poprawnie danych diagnostycznych. ");
			}	
		}		
	}
	
	/**
	 * Builds a tree of companies, each holding locations, each holding devices, one device per
	 * till. It reads the tills, the last receipt numbers and the tax ids from the database, then
	 * sends the tree in one `diagnostics` call. Exceptions propagate to `checkConnection`, which
	 * reports them.
	 */
	private void sendDiagnosticPackage(TMPlatformServiceClient client) throws EJsonCommException, TMPLatformInterfaceException {
		IEventJournal log = TMPlatformApp.getApp().getLogger();
		log.logEvent(Level.INFO, "Przygotowanie danych diagnostycznych w funkcji test połączenia");
		
		List<TMPLDiagnosticsCompanies> companies = new ArrayList<TMPLDiagnosticsCompanies>();
		if(isSerialAvailableShop == false ) {
			List<TMPLDiagnosticsDevices> deviceList = new ArrayList<TMPLDiagnosticsDevices>();			
			TMPLatformMCUID mcuid = new TMPLatformMCUID(
					tfMCuidPos.getText(),					
					0,
					TUdrIdFactory.createIdFactory().createNullIdentifier(),
					0,
					Integer.valueOf(tfDomyslnyNumerKasyPos.getText())	);
			
			// In single-shop mode, tills are read for shop id -1, and the location is keyed by the
			// shop id text from the field.
			mcuid.setKasyList(db.readKasy(-1));		
			for(TMPlatformKasa kasa : mcuid.getKasyList()) {
				// Each device id is derived from the shop id and the till number by
				// `TMPLatformMCUID.getMcuid`.
				String udr = mcuid.getMcuid(kasa.getNumer());				
				int lastTransactionNumber = db.readLastReceiptNo(kasa.getKasaId());
				deviceList.add(new TMPLDiagnosticsDevices(udr, String.valueOf(lastTransactionNumber)));
			}
			
			List<TMPLDiagnosticsLocations> locations = new ArrayList<TMPLDiagnosticsLocations>();			
			locations.add(new TMPLDiagnosticsLocations(tfMCuidPos.getText(), deviceList));
			String nip = db.readNipForPos();
			companies.add(new TMPLDiagnosticsCompanies(nip, locations));
		} else {		
			
			// One company entry is created per configured shop. Shops with an empty id are
			// skipped, just as the probe loop skips them.
			for(TMPlatformMCUIDEditor mcuIdEditor : mcuIdEditorList) {
				if(mcuIdEditor.getMcuId().equals("") == false) {
					TMPLatformMCUID mcuid = new TMPLatformMCUID(
							mcuIdEditor.getMcuId(),					
							mcuIdEditor.getMagId(),
							mcuIdEditor.getKontrId(),
							mcuIdEditor.getNrSklepu(),
							Integer.valueOf(mcuIdEditor.getDomyslnyNumerKasy())
							);
					
					mcuid.setKasyList(db.readKasy(mcuid.getMagId()));	
					List<TMPLDiagnosticsDevices> deviceList = new ArrayList<TMPLDiagnosticsDevices>();					
					for(TMPlatformKasa kasa : mcuid.getKasyList()) {
						String udr = mcuid.getMcuid(kasa.getNumer());				
						int lastTransactionNumber = db.readLastReceiptNo(kasa.getKasaId());
						deviceList.add(new TMPLDiagnosticsDevices(udr, String.valueOf(lastTransactionNumber)));
					}
					
					List<TMPLDiagnosticsLocations> locations = new ArrayList<TMPLDiagnosticsLocations>();			
					// In multi-shop mode, the location is keyed by the shop number, and the tax id
					// is read for that shop's contractor.
					locations.add(new TMPLDiagnosticsLocations(mcuid.getNrSklepu(), deviceList));
					String nip = db.readNipForKontrahent(mcuid.getKontrIdPcMarket()); 
					companies.add(new TMPLDiagnosticsCompanies(nip, locations));
				}
			}
		}
		
		String serialNumber = db.readSerialNumber();
		
		// Assumes at least four version components. For example, {3,1,4,7} gives the major string
		// "3.1.4" and the minor string "7".
		int[] version = TMPlatformApp.getAppversion().asIntTab();
		String major = String.valueOf(version[0]) + "." + String.valueOf(version[1]) + "." + String.valueOf(version[2]);
		String minor = String.valueOf(version[3]);
		
		TMPLDiagnostics diagnostics = new TMPLDiagnostics(
				major, 
				minor,
				TDateTimeFactory.createDateTime(),
				serialNumber,
				companies);
		
		log.logEvent(Level.INFO, "Wysyłanie danych diagnostycznych w funkcji test połączenia");
		client.diagnostics(diagnostics);
		log.logEvent(Level.INFO, "Wysłano dane diagnostyczne w funkcji test połączenia");
		
		
	}
	
	/**
	 * Rejects ids longer than 8 characters, then any text that `Integer.valueOf` cannot parse,
	 * including the empty string. Each rejection shows its own error dialog.
	 */
	private boolean verifyMcuId(String pos) {
		// Length is checked first, so a nine-digit number is rejected even though it would parse.
		if(pos.length() > 8) {
			TMPlatformApp.getApp().getMainWindow().showErrorMessage("Zły identyfikator sklepu", "Id sklepu nie może być dłuższy niż 8 znaków.\nParametry programu nie zostały zapisane."); 
			return false;
		}
		try {        		
    		Integer.valueOf(pos); 
    	} catch (Exception ex) {
    		TMPlatformApp.getApp().getMainWindow().showErrorMessage("Zły identyfikator sklepu", "Id sklepu nie jest numerem.\nParametry programu nie zostały zapisane."); 
    		return false;
    	}				
		return true;
	}
	
	/**
	 * Valid values are 1 to 9999 and must match the number of an existing till. The till list is
	 * read for the magId passed.
	 */
	private boolean verifyDomyslnyNumerKasy(String pos, int magId) {
		// A length above 4 is rejected before parsing. A value such as "-12" passes this check and
		// is then rejected by the `< 0` branch.
		if(pos.length() > 4) {
			TMPlatformApp.getApp().getMainWindow().showErrorMessage("Zły domyślny numer kasy", "Domyślny numer kasy nie może być większy niż 9999.\nParametry u nie zostały zapisane."); 
			return false;
		}
		int nrKasy;
		try {        		
			nrKasy = Integer.valueOf(pos); 
			if(nrKasy == 0) {
				TMPlatformApp.getApp().getMainWindow().showErrorMessage("Zły domyślny numer kasy", "Domyślny numer kasy nie może być 0.\nParametry programu nie zostały zapisane."); 
				return false;			
			} else if(nrKasy < 0) {
				TMPlatformApp.getApp().getMainWindow().showErrorMessage("Zły domyślny numer kasy", "Domyślny numer kasy nie może być mniejszy od 0.\nParametry programu nie zostały zapisane."); 
				return false;			
			}
			// The entered number must appear among the till numbers the database returns for this
			// shop id.
			ArrayList<TMPlatformKasa> kasy = db.readKasy(magId);
			ArrayList<Integer> numery = new ArrayList<Integer>();
			for(TMPlatformKasa kasa: kasy) {
			    numery.add(kasa.getNumer());
			}
			if(numery.contains(nrKasy)) {
				return true;
			} else {
				// Builds the allowed-number list for the error message; for tills 1, 2 and 5, the
				// trailing comma is cut to give "1,2,5".
				String allowedKasy = "";
				for(int nr : numery) {
					allowedKasy += nr + ",";
				}
				allowedKasy = allowedKasy.substring(0, allowedKasy.length()-1);
				TMPlatformApp.getApp().getMainWindow().showErrorMessage(
						"Zły domyślny numer kasy", 
						"Wprowadzono błędny domyślny numer kasy: " 
								+ pos 
								+ ". Dozwolone numery kas: " 
								+ allowedKasy
								+ "\nParametry programu nie zostały zapisane.");
				return false;
			}				
		} catch (Exception ex) {
			TMPlatformApp.getApp().getMainWindow().showErrorMessage("Zły domyślny numer kasy", "Domyślny numer kasy nie jest numerem.\nParametry programu nie zostały zapisane."); 
			return false;
		}					
	}	
	
	/**
	 * In single-shop mode, the fields are compared with values read fresh from the database rather
	 * than with snapshots. In multi-shop mode, any editor flagged as changed, or with an unsaved
	 * default till number, counts as a change.
	 */
	private boolean isMcuIdsChanged() {
		if(isSerialAvailableShop == false) {
			String orgMcuId = db.readMcuId();
			String newMcuId = tfMCuidPos.getText();
			if(newMcuId.equals(orgMcuId) == false ) {				
				return true;
			}	
			// The variable is reused here for the default till number: the stored text is compared
			// with the field text.
			orgMcuId = db.readDomyslnyNumerKasy();					
			newMcuId = tfDomyslnyNumerKasyPos.getText();				
			if(newMcuId.equals(orgMcuId) == false ) {				
				return true;
			}												
		} else {			
			for(TMPlatformMCUIDEditor  ed : mcuIdEditorList) {
				if(ed.isChangedMCUid() == true || ed.isChangedDomyslnyNumerKasy() == true || ed.isDomyslnyNumerKasyNieZapisany() == true) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Called only after `verifyMcuIdS` has accepted the values, so the `Integer.valueOf` calls
	 * here parse validated text.
	 */
	private void saveMcuIdS() {		
		if(isSerialAvailableShop == false ) {
			String orgMcuId = db.readMcuId();
			String newMcuId = tfMCuidPos.getText();
			boolean isChanged = false;
			if(newMcuId.equals(orgMcuId) == false ) {
				String msg = "Zmiana numeru McuId z " + orgMcuId + " na " + newMcuId;
				TMPlatformApp.getApp().getLogger().logEvent(Level.INFO, msg);
				isChanged = true;
			}
			orgMcuId = db.readDomyslnyNumerKasy();					
			newMcuId = tfDomyslnyNumerKasyPos.getText();				
			if(newMcuId.equals(orgMcuId) == false ) {
				String msg = "Zmiana domyślnego numeru kasy z " + orgMcuId + " na " + newMcuId;
				TMPlatformApp.getApp().getLogger().logEvent(Level.INFO, msg);
				isChanged = true;
			}
			// Both values go out in one write if either differs; each difference is logged first
			// with its old and new value.
			if(isChanged) {
				db.writeMcuid(Integer.valueOf(tfMCuidPos.getText()), Integer.valueOf(tfDomyslnyNumerKasyPos.getText()));
			}								
		} else {
			// Only flagged editors are passed to the database, using the same selection rule as
			// `isMcuIdsChanged`.
			ArrayList<TMPlatformMCUIDEditor> locMcuIdEditorList = new ArrayList<TMPlatformMCUIDEditor>(); 
			for(TMPlatformMCUIDEditor  ed : mcuIdEditorList) {
				if(ed.isChangedMCUid() == true || ed.isChangedDomyslnyNumerKasy() == true || ed.isDomyslnyNumerKasyNieZapisany() == true) {  
					locMcuIdEditorList.add(ed);
				}
			}
			if(locMcuIdEditorList.size() > 0 ) {
				db.writeMcuIdsForShop(locMcuIdEditorList);
			}
		}
	}
		

	/**
	 * The argument is the `JTextField` column count, which sets its preferred width.
	 */
	JTextField createTextField(int wysokosc) {
		JTextField tf = new JTextField(wysokosc);
		tf.setFont(TMPlatformFont.fnTahoma12);
		return tf;
	}

	JLabel createLabel(String nazwa) {
		JLabel label = new JLabel(nazwa);
		label.setFont(TMPlatformFont.fnTahoma12);
		return label;
	}	

	private void odczytajLogSciezke() {
		JFileChooser fc = TFileChooserFactory.createDirectoriesChooserDialog( tfEventPath.getText() );
		fc.setDialogTitle("Wskaż katalog gdzie bedą zapisywane pliki logu");
		if(fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			tfEventPath.setText(fc.getSelectedFile().getPath());
		}
	}

	
	/**
	 * Save and Restore need both an editable panel and a database connection. The other controls
	 * depend only on `isEnable`.
	 */
	private void setEnable() 
	{
		tfTransmitionDelay.setEditable(isEnable);
		tfDiagnosticInterval.setEditable(isEnable);
		tfServerAdress.setEditable(isEnable);
		tfConnectTimeoutSec.setEditable(isEnable);
		tfReadTimeoutSec.setEditable(isEnable);
		tfEventPath.setEditable(isEnable);		
		tfMCuidPos.setEditable(isEnable);		
		
		cbLogLevel.setEnabled(isEnable);
		
		btnSave.setEnabled(isEnable && connectionStatus == true); 
		btnRestore.setEnabled(isEnable && connectionStatus == true); 
	}	
	
	
	/**
	 * Adapts `mcuIdEditorList` to the table. Each column index is mapped through `locFieldsType`
	 * to the field shown, and `setValueAt` writes straight into the shared editor objects.
	 */
	class TTableModelExtended implements ITableModelExtended {
				
		private TLocFieldType[] locFieldsType = null;
		/**
		 * The same list object as the panel's `mcuIdEditorList`, so the table and the save code
		 * see the same edits.
		 */
		private ArrayList<TMPlatformMCUIDEditor> locMcuidList;
		
		public TTableModelExtended(TLocFieldType[] locFieldsType, ArrayList<TMPlatformMCUIDEditor> locMcuidList) {		
			this.locFieldsType = locFieldsType;
			this.locMcuidList = locMcuidList;		
		}
		
		/**
		 * Caps the visible rows at 10 at 24 px each, so any larger list scrolls; 3 shops give 72,
		 * while 25 shops give 240.
		 */
		public int getTableHeight() {
			int maxSize = locMcuidList.size();
			if(maxSize > 10) {
				maxSize = 10;
			}
			return maxSize * 24;
			
		}
				
		public int getRowCount() {		
			return locMcuidList.size();			
		}
		 
		public int getColumnCount()
		{
			return locFieldsType.length;
		}
	 

		 public String getColumnName(int column) {
			switch(locFieldsType[column]) {
				case NAZWA: 						return "Nazwa";
				case NR: 							return "Nr sklepu";
				case MCUID: 						return "Id sklepu";
				case DOMYSLNY_NUMER_KASY: 			return "Domyślny numer kasy";
				default: 							return "Nazwa nie znana" ;
			}
		 }	
			
		public int getColumnWidth(int column) {
			switch(locFieldsType[column]) {
				case NAZWA: 						return 200;
				case NR: 							return 60;
				case MCUID: 						return 80;
				case DOMYSLNY_NUMER_KASY: 			return 140;
				default: 							return 50;
			}		
		}
		 
		/**
		 * The returned value is passed to `TCellRenderer` for each column. The shop number column
		 * gets 0; every other column gets 2.
		 */
		public int getColumnJustify(int column) {
			switch(locFieldsType[column]) {
				case NR: 						return 0;
				default: 						return 2;
			}
		}
			
		public Class<?> getColumnClass(int column)
		{	
		  return String.class;		  	 
		}	 
				

		/**
		 * Editing depends on the outer panel's `isEnable` flag; when it is on, only the shop id
		 * and default till columns can be edited.
		 */
		public boolean isCellEditable(int row, int column)
		{			
			if(TMPlatformConfigServicePanel.this.isEnable == false) {
				return false;
			}
			switch(locFieldsType[column]) {				
				case MCUID: 						return true;
				case DOMYSLNY_NUMER_KASY: 			return true;
				default: 							return false;
			}
		}
		 
	

		 public Object getValueAt(int row,int column) {
			switch(locFieldsType[column]) {
				case NAZWA: 						return locMcuidList.get(row).getNazwa();
				case NR: 							return locMcuidList.get(row).getNrSklepu(); 				
				case MCUID: 						return locMcuidList.get(row).getMcuId();
				case DOMYSLNY_NUMER_KASY: 			return locMcuidList.get(row).getDomyslnyNumerKasy();
				default: 							return "";
			}
		}
	 
			
		/**
		 * Values are stored as strings without checks; validation happens only later in
		 * `verifyMcuIdS`.
		 */
		public void setValueAt(Object value, int row,int column) {
			switch(locFieldsType[column]) {
				case MCUID: 						locMcuidList.get(row).setMcuId((String)value);
													break;
				case DOMYSLNY_NUMER_KASY: 			locMcuidList.get(row).setDomyslnyNumerKasy((String)value);
													break;
				default:
			}
		
		}		
	 
		
		public void addTableModelListener(TableModelListener tableModelListener)
		{				
	
		}		
	 
		
		public void removeTableModelListener(TableModelListener tableModelListener)
		{	
	
		}
	
		
		/**
		 * Each column reports its model name as its visible name, with no summary, no group and no
		 * decimal separator.
		 */
		public IBasicColumn getBasicColumn (final int nr) {
			return new IBasicColumn() {
			
				public String getVisibleName() {
					return getColumnName (nr);
				}


				public String getSummary(int nr_riadku) {
					return "";
				}
			
				public boolean isDecimalSeparator() {
					return false;
				}

				public String getGroupName(int nr_riadku) {
					return "";
				}
			};
		}

		
		public void sortByColumnNr(int kolumna) {

		}
	 
		
		public int getColumnDataOrdering(int column) {
			return 0;
		}

		/**
		 * This overload, with no argument, sums all column widths and sizes the scroll pane; the
		 * overload taking a column returns a single width.
		 */
		public int getColumnWidth() {	    	
			int szer = 0;
			for(int i = 0; i < getColumnCount(); i++) {
				szer += getColumnWidth(i);			
			}
			return szer;
		}
	 	 	 
	}	
	
	/**
	 * Lists the fields a table column can show. The panel uses all four, in the order given by the
	 * array built in `createMcuIdConfigPanel`.
	 */
	private enum TLocFieldType {
		NAZWA,
		NR,
		MCUID,
		DOMYSLNY_NUMER_KASY			
	}
}
