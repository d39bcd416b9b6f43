/*
 * Swing panel that edits the database connection settings held by an IDbEngineCfgDataSource. The
 * constructor builds the fields and calls read(), which loads the driver, connect string, user,
 * serial number and cursor limit from the source and splits the connect string into engine, server
 * address, port and database name. save() rebuilds the connect string from those fields through
 * getConnectString() and writes everything back. testConnection() builds the same string and runs
 * a one-row query on a worker thread behind a blocking progress dialog. The engine combo box sets
 * both the name-field label and the URL format, and readDrivers and readConnectString keep the
 * last loaded values so an unrecognised engine is written back unchanged.
 */
package pl.com.galnolix.utilities.swing.dbconf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.EnumMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.TBlockingProgressDialog;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.utilities.swing.fields.TComboBoxEnum;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class DbEngineCfgPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JButton btnTest;

	private JButton btnRead;

	private JButton btnSave;

	private JButton btnExit;

	/**
	 * When false, setEnabled() and portFieldBlock() lock the text fields and disable the save
	 * button.
	 */
	private boolean isEnable = true;

	/**
	 * Source and target of the settings: read() loads from it, save() writes to it, and
	 * testConnection() reports errors to it and takes the progress dialog's parent frame from it.
	 */
	private IDbEngineCfgDataSource cfgx;

	private TComboBoxEnum<EDbEngine> engine;

	private JFormattedTextField ftfPort;

	private JLabel lbConnectString;

	private JLabel lbDrivers;

	private JLabel lbUserName;

	private JLabel lbSerialNo;

	private JLabel lbPort;

	private JLabel lbNameBase;

	private JLabel lbCursorCount;

	/**
	 * Driver and connect string exactly as the data source last returned them; getDrivers() and
	 * getConnectString() hand these back when the engine is UNKNOW.
	 */
	private String readConnectString;

	private String readDrivers;

	private JSpinnerInteger sCursorCount;

	private JTextField tfUserName;

	private JTextField tfConnectString;

	private JTextField tfNameBase;

	/**
	 * Its text is passed as the password argument of the connection calls in testConnection().
	 */
	private JTextField ftfSerialNo;

	/**
	 * Przetestowanie połączenia do bazy danych.
	 */
	void testConnection() {
		String drivers;
		
		// Loading the driver class first reports a wrong or missing driver at once, before any
		// dialog or thread is created.
		drivers = getDrivers();
		try {
			Class.forName(drivers);
		} catch (ClassNotFoundException ex) {
			cfgx.notifyError(ex);
			showMessageDialog(Messages.getInstance().getString(
					"DbEngineCfgPanel.Blad_odczytu_sterownika_bazy_danych")
					+ drivers
					+ Messages.getInstance().getString(
							"DbEngineCfgPanel.Komunikat_bledu")
					+ ex.getMessage(), true);
			return;
		}

		// All field values are read here on the calling thread and captured as finals, so the
		// worker below reads no text fields.
		final String connectionString = getConnectString();
		final boolean isOracleSID = engine.getSelectedEnum() == EDbEngine.ORACLE_SID;
		final boolean isOracleTNSNames = engine.getSelectedEnum() == EDbEngine.ORACLE_TNS_NAMES;
		final String serialNo = getSerialNo();
		final String userName = getUserName();
		
		JFrame parentFrame = cfgx.getParentFrame();
		
		final TBlockingProgressDialog dlg = new TBlockingProgressDialog(parentFrame,
				"Test", "", "");
		
		final TUiBlockingListener blocker = new TUiBlockingListener(dlg, 0, false, 0);
		// A new single-thread executor per test; shutdown() after startOperation() lets its thread
		// end once the task finishes.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Exception ex = null;
				try {
					blocker.setOperationMainDescription(Messages.getInstance()
							.getString(
									"DbEngineCfgPanel.proba_polaczenia_do_bazy"));
					blocker.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 5);
					// Only the two Oracle engines go through DriverManager; every other selection,
					// ODBC and UNKNOW included, is opened with TPcm72Connection.
					boolean useInternalPCM = ! (isOracleSID || isOracleTNSNames);
					Connection con = null;
					if(useInternalPCM) {
						con = TPcm72Connection.getConnection(connectionString, userName, serialNo);
					} else {
						con = DriverManager.getConnection(connectionString,
								userName, serialNo);
					}
					blocker.setOperationMainDescription(Messages.getInstance()
							.getString("DbEngineCfgPanel.wykonanie_zapytania"));
					blocker.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 50);
					Statement st = con.createStatement();
					// Oracle needs a FROM clause, hence dual. The result is not read: reaching
					// this point without an exception counts as success.
					ResultSet rs = st.executeQuery(useInternalPCM ? "Select 1" : "Select 1 FROM dual");
					rs.close();
					con.close();
		
					blocker.setOperationMainDescription(Messages.getInstance()
							.getString(
									"DbEngineCfgPanel.Operacja_wykonana_pomyslnie"));
					blocker.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 100);
					dlg.stopAnimation();
					// Keeps the success message visible for two seconds before the finally block
					// calls release().
					Thread.sleep(2000);
				} catch (Exception excp) {
					ex = excp;
					cfgx.notifyError(ex);
				} finally {
					// release() runs whether the test passed or failed, so the error dialog below
					// is shown from the worker thread only after the blocker is released.
					blocker.release();
				}
				if(ex != null) showMessageDialog(Messages.getInstance()
					.getString(
							"DbEngineCfgPanel.Blad_podczas_laczenia_z_baza")
					+ Messages.getInstance()
							.getString(
									"DbEngineCfgPanel.do_polaczenia_z_baza_zdalna_sa_poprawne")
					+ Messages.getInstance().getString(
							"DbEngineCfgPanel.Komunikat_bleduBR")
					+ ex.getMessage(), true);
			}
		});
		blocker.startOperation();
		executor.shutdown();
	}

	/**
	 * Konstruktor
	 * 
	 * @param cfgx
	 *            Obiekt realizuj interface eksponujący metody zapisu i odczytu
	 *            parametrów połączenia
	 * @param isEnable
	 *            prawda jeśli pobiera edycję na panelu
	 */
	public DbEngineCfgPanel(IDbEngineCfgDataSource cfgx,
			boolean isEnable) {
		super(new BorderLayout());
		this.cfgx = cfgx;
		this.isEnable = isEnable;

		lbDrivers = new JLabel(Messages.getInstance().getString(
				"DbEngineCfgPanel.Typ_bazy_danych"));
		lbUserName = new JLabel(Messages.getInstance().getString(
				"DbEngineCfgPanel.Nazwa_uzytkownika"));
		lbNameBase = new JLabel(Messages.getInstance().getString(
				"DbEngineCfgPanel.Nazwa_bazy"));
		lbSerialNo = new JLabel(Messages.getInstance().getString(
				"DbEngineCfgPanel.Nr_seryjny"));
		lbConnectString = new JLabel(Messages.getInstance().getString(
				"DbEngineCfgPanel.Adres_serwera_lub_nazwa_ODBC"));
		lbPort = new JLabel(Messages.getInstance().getString(
				"DbEngineCfgPanel.Nr_portu"));
		lbCursorCount = new JLabel(Messages.getInstance().getString(
				"DbEngineCfgPanel.Max_Ilosc_kursorow"));

		EnumMap<EDbEngine, String> engineMap = new EnumMap<EDbEngine, String>(
				EDbEngine.class);
		// UNKNOW is put in the map too, so the combo box can select and show it.
		for (EDbEngine engine : EDbEngine.values()) {
			engineMap.put(engine, engine.getVisualName());
		}
		engine = new TComboBoxEnum<EDbEngine>(EDbEngine.class, engineMap);
		// For the two Oracle modes the name field holds a SID or a service name, so its label is
		// changed to match.
		engine.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				switch (DbEngineCfgPanel.this.engine
						.getSelectedEnum()) {
				case ORACLE_SID:
					lbNameBase.setText(Messages.getInstance().getString(
							"DbEngineCfgPanel.SID"));
					break;
				case ORACLE_TNS_NAMES:
					lbNameBase.setText(Messages.getInstance().getString(
							"DbEngineCfgPanel.Service_Name"));
					break;
				default:
					lbNameBase.setText(Messages.getInstance().getString(
							"DbEngineCfgPanel.Nazwa_bazy"));
				}
			}
		});

		sCursorCount = new JSpinnerInteger(4);
		tfUserName = new JTextField();
		ftfSerialNo = new JFormattedTextField();
		btnTest = new JButton(Messages.getInstance().getString(
				"DbEngineCfgPanel.Sprawdz_polaczenie_z_baza"));
		btnTest.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				testConnection();
			}
		});
		tfConnectString = new JTextField();
		tfConnectString.setPreferredSize(new Dimension(300, 20));
		// Rechecked on every key release and on each focus change, so the port field locks as soon
		// as a backslash (server\instance form) is typed.
		tfConnectString.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				portFieldBlock();
			}
		});
		tfConnectString.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				portFieldBlock();
			}

			@Override
			public void focusLost(FocusEvent e) {
				portFieldBlock();
			}

		});
		tfNameBase = new JTextField();

		ftfPort = new JFormattedTextField();
		ftfPort.setPreferredSize(new Dimension(50, 20));

		btnRead = new JButton(Messages.getInstance().getString(
				"DbEngineCfgPanel.Odswiez"));
		btnRead.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				read();
			}
		});

		btnSave = new JButton(Messages.getInstance().getString(
				"DbEngineCfgPanel.Zapisz"));
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Save only hides the enclosing window, while Cancel disposes it without calling
				// save().
				save();
				Window w = getParentWindow(DbEngineCfgPanel.this);
				if (w != null)
					w.setVisible(false);

			}
		});

		btnExit = new JButton(Messages.getInstance().getString(
				"DbEngineCfgPanel.Anuluj"));
		btnExit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Window w = getParentWindow(DbEngineCfgPanel.this);
				if (w != null)
					w.dispose();
			}
		});

		// read() needs every field built above. setEnabled() runs last, so its isEnable setting
		// replaces any port editability that read() set.
		read();
		createLayout();
		setEnabled();
	}

	/**
	 * Ustawienie rozkłądu komponentów
	 */
	private void createLayout() {
		JPanel portPanel;
		JPanel leftPanel;
		JPanel flowLayoutPanel;

		portPanel = new JPanel(new SpringLayout());
		portPanel.add(tfConnectString);
		portPanel.add(lbPort);
		portPanel.add(ftfPort);
		// layout
		TSpringUtilities.makeCompactGrid(portPanel, 1, 3, 1, 1, 1, 1);
		leftPanel = new JPanel(new SpringLayout());
		leftPanel.add(lbDrivers);
		leftPanel.add(engine);
		leftPanel.add(lbConnectString);
		leftPanel.add(portPanel);
		leftPanel.add(lbNameBase);
		leftPanel.add(tfNameBase);
		leftPanel.add(lbUserName);
		leftPanel.add(tfUserName);
		leftPanel.add(lbSerialNo);
		leftPanel.add(ftfSerialNo);
		leftPanel.add(lbCursorCount);
		leftPanel.add(sCursorCount);

		// layout
		TSpringUtilities.makeCompactGrid(leftPanel, 6, 2, 10, 10, 10, 10);
		flowLayoutPanel = new JPanel(new FlowLayout());
		flowLayoutPanel.add(btnSave);
		flowLayoutPanel.add(btnExit);

		flowLayoutPanel.add(btnRead);
		flowLayoutPanel.add(btnTest);
		// adding

		JPanel gLayoutPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		gLayoutPanel.add(leftPanel);
		add(gLayoutPanel, BorderLayout.CENTER);
		add(flowLayoutPanel, BorderLayout.SOUTH);
	}

	/**
	 * Sklejenie adresu serwera z numerem portu w jedno pole ustawienia adresu
	 * serwera
	 * 
	 * @return Adres serwera z połączony z numerem portu
	 */
	private String getConnectString() {
		// The port becomes ":port", or nothing when the field is empty.
		String nrPort = ftfPort.getText().length() == 0 ? new String("")
				: new String(":" + ftfPort.getText());
		String name = "";
		EDbEngine selectedEngine = engine.getSelectedEnum();
		switch (selectedEngine) {
		case ORACLE_SID:
			name = ":" + tfNameBase.getText();
			break;
		case ORACLE_TNS_NAMES:
			name = "/" + tfNameBase.getText();
			break;
		case MSSQL:
			name = "/" + tfNameBase.getText();
			break;
		case SYBASE:
		case SYBASE_JCONN2:
			name = "?ServiceName=" + tfNameBase.getText();
			break;
		case POSTGRESQL:
			name = "/" + tfNameBase.getText();
			break;
		case MySQL:
			name = "/" + tfNameBase.getText() + "?useUnicode=false&characterEncoding=cp1250&connectionCollation=cp1250_polish_ci";
			break;
		default:
			// ODBC and UNKNOW take neither port nor name, so ODBC yields just its prefix and the
			// address.
			nrPort = name = "";
		}

		// UNKNOW returns the connect string as read, so a configuration the panel cannot parse is
		// saved back unchanged.
		if (selectedEngine == EDbEngine.UNKNOW)
			return readConnectString;

		String serverAddr = tfConnectString.getText();
		if (serverAddr.contains("\\")) {
			String tmp = serverAddr.replace("\\", name + ";instance=");
			return selectedEngine.getConnectJdbcString() + tmp;
		}
		return selectedEngine.getConnectJdbcString() + serverAddr + nrPort
				+ name;
	}

	/**
	 * Pobranie stringa ze współrzędnymi sterownik JDBC
	 * 
	 * @return Sterownik JDBC
	 */
	private String getDrivers() {
		// UNKNOW's driver is empty, so the driver read from the data source is returned instead.
		if (engine.getSelectedEnum() == EDbEngine.UNKNOW)
			return readDrivers;
		return engine.getSelectedEnum().getDriver();
	}

	/**
	 * Metoda odzyskująca obiekt okna do którego należy komponent
	 * 
	 * @param c
	 *            ten komponent
	 * @return okno do którego należy
	 */
	private Window getParentWindow(Component c) {
		// Walks up getParent() recursively; the result is null when the component is not inside
		// any window.
		return c != null ? (c instanceof Window ? (Window) c
				: getParentWindow(c.getParent())) : null;
	}

	/**
	 * @return the serialNo
	 */
	private String getSerialNo() {
		return ftfSerialNo.getText();
	}

	/**
	 * @return nazwa użytkownika
	 */
	private String getUserName() {
		return tfUserName.getText();
	}

	/**
	 * Kontrola wprowadzania numeru portu w zależności od trybu połączenia
	 */
	private void portFieldBlock() {
		// getConnectString() ignores the port in server\instance form, so the field is locked
		// then; otherwise its editability follows isEnable.
		if (tfConnectString.getText().contains("\\")) {
			ftfPort.setEditable(false);
		} else {
			ftfPort.setEditable(isEnable);
		}
	}

	/**
	 * Odczytanie parametrów połączenia z interface'u
	 */
	private void read() {
		String drivers;
		String connectString;
		String usr;
		String serNo;
		String maxCursors;

		drivers = cfgx.getDrivers();
		connectString = cfgx.getConnectString();
		usr = cfgx.getUserName();
		serNo = cfgx.getSerialNo();
		maxCursors = cfgx.getMaxCursors();

		sCursorCount.setValue(maxCursors);
		tfUserName.setText(usr);
		ftfSerialNo.setText(serNo);

		/* ustalenie typu bazy danych */
		engine.setSelectedEnum(EDbEngine.UNKNOW);
		EDbEngine oracleType = null;
		// Both Oracle modes share one driver, so the text after '@' decides: three colon-separated
		// parts (db1:1521:ORCL) mean SID, anything else a service name. The string must contain
		// '@', or indexing [1] throws.
		if (drivers.equals(EDbEngine.ORACLE_SID.getDriver())
				|| drivers.equals(EDbEngine.ORACLE_TNS_NAMES.getDriver())) {
			String tmp = connectString.split("[@]")[1];
			if (tmp.split("[:]").length == 3) {
				oracleType = EDbEngine.ORACLE_SID;
				lbNameBase.setText("SID :");
			} else {
				oracleType = EDbEngine.ORACLE_TNS_NAMES;
				lbNameBase.setText("Service Name :");
			}
		}
		for (EDbEngine engine : EDbEngine.values()) {
			// Drivers are compared ignoring case and the first match wins; for Oracle the mode
			// found above replaces it. UNKNOW's empty driver matches only an empty stored driver.
			if (engine.getDriver().compareToIgnoreCase(drivers) == 0) {
				if (oracleType != null) {
					this.engine.setSelectedEnum(oracleType);
				} else {
					this.engine.setSelectedEnum(engine);
				}
				break;
			}
		}
		readDrivers = drivers;
		readConnectString = connectString;

		String connectJdbcString = engine.getSelectedEnum()
				.getConnectJdbcString();
		StringBuffer tmp = new StringBuffer(connectString);
		// ret is the prefix length when the string starts with the engine's URL prefix, else 0, so
		// nothing is removed.
		int ret = (tmp.indexOf(connectJdbcString) == 0) ? connectJdbcString
				.length() : 0;
		ftfPort.setText("");
		tmp = tmp.delete(0, ret);
		connectString = tmp.toString();

		/* rozdzielenie adresu serwera oraz numeru portu */
		String[] conStringSplit = null;
		if (drivers.equals(EDbEngine.ORACLE_SID.getDriver())
				|| drivers.equals(EDbEngine.ORACLE_TNS_NAMES.getDriver())) {
			/*
			 * W przypadku adresu Oracle trzeba dodatkowo rozdzielić adres serwera od
			 * service name SID
			 */
			conStringSplit = connectString.split("[':', '/']");
		} else {
			// Other engines split on colon only; e.g. srv:1433/acc gives srv and 1433/acc, and the
			// part after the port is parsed per engine below.
			conStringSplit = connectString.split("[:]");
		}
		
		// Rebuilds server\instance form; e.g. MSSQL srv/acc;instance=SQLEXP with no port gives
		// address srv\SQLEXP, name acc and a locked port field.
		if ((conStringSplit[0].contains(";instance=")	//instance ze stringa połączenia
				|| (conStringSplit.length > 1 && conStringSplit[1].contains(";instance=")))) {	// lub dodatkowo instance z klucza nr portu
			String adr = "";
			String[] addressSplit = conStringSplit[0].split("/");
			String[] instSplit = null;
			if (conStringSplit.length > 1) {
				instSplit = conStringSplit[1].split(";instance=");
			} else {
				instSplit = conStringSplit[0].split(";instance=");
			}
			if (instSplit.length > 0)
				adr += addressSplit[0];
			if (instSplit.length > 1) {
				adr += "\\" + instSplit[1];
				ftfPort.setEditable(false);
			} else { // sa 2 oddzielne pola adres serwera i nr portu
				ftfPort.setEditable(true);
			}
			String[] dbSplit = addressSplit[1].split(";");
			tfNameBase.setText(dbSplit[0]);

			tfConnectString.setText(adr);
		} else { // sa 2 oddzielne pola adres serwera i nr portu
			tfConnectString.setText(conStringSplit[0]);
		}
		// Runs only when text followed the first separator; that text fills the port and database
		// name in the engine's own format.
		if (conStringSplit.length > 1) {
			switch (engine.getSelectedEnum()) {
			case ORACLE_SID:
				ftfPort.setText(conStringSplit[1]);
				tfNameBase.setText(conStringSplit.length > 2 ? conStringSplit[2]
						: "");
				break;
			case ORACLE_TNS_NAMES:
				ftfPort.setText(conStringSplit[1]);
				tfNameBase.setText(conStringSplit.length > 2 ? conStringSplit[2]
						: "");
				break;
			case MSSQL:
			// e.g. 1433/acc gives port 1433 and name acc.
			case POSTGRESQL: {
				String[] afterPortSplit = conStringSplit[1].split("/");
				if (afterPortSplit.length > 0) {
					ftfPort.setText(afterPortSplit[0]);
					if (afterPortSplit.length > 1) {
						tfNameBase.setText(afterPortSplit[1]);
					}
				}
				break;
			}
			case SYBASE:
			case SYBASE_JCONN2:
				// e.g. 5000?ServiceName=acc gives port 5000 and name acc; any exception here is
				// only printed.
				try {
					String[] afterPortSplit = conStringSplit[1]
							.split("\\?");
					if (afterPortSplit.length > 0) {
						ftfPort.setText(afterPortSplit[0]);
						if (afterPortSplit.length > 1) {
							String[] serviceName = afterPortSplit[1]
									.split("=");
							if (serviceName.length > 1) {
								tfNameBase.setText(serviceName[1]);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case MySQL: {
				String[] afterPortSplit = conStringSplit[1].split("/");
				if (afterPortSplit.length > 0) {
					ftfPort.setText(afterPortSplit[0]);
					if (afterPortSplit.length > 1) {
						// The query after '?' is dropped, so the encoding options that
						// getConnectString() appends do not end up in the name field.
						String[] query = afterPortSplit[1].split("[?]");
						tfNameBase.setText(query[0]);
					}
				}
				break;
			}
			case ODBC:
				ftfPort.setText("");
				tfNameBase.setText("");
				break;
			case UNKNOW:
				// Fields are cleared; the raw string still lives in readConnectString and is what
				// save() writes.
				ftfPort.setText("");
				tfNameBase.setText("");
				tfConnectString.setText("");
				break;
			}
		}
	}

	/**
	 * Zapisanie parametrów połączenia do interface'u
	 */
	private void save() {
		// Writes to the data source only; readDrivers and readConnectString keep the values of the
		// last read() until Refresh is pressed.
		cfgx.setDrivers(getDrivers());
		cfgx.setConnectString(getConnectString());
		cfgx.setUserName(getUserName());
		cfgx.setSerialNo(getSerialNo());
		// Stored as the spinner value's toString() text, the same string form that read() passes
		// to setValue().
		cfgx.setMaxCursors(sCursorCount.getValue().toString());
	}

	/**
	 * Wyświetlenie komunikatu
	 * 
	 * @param msg
	 *            Treść komunikatu
	 * @param isErr
	 *            jeśli true to komunikat błędowy
	 */
	private void showMessageDialog(String msg, boolean isErr) {
		// With a null parent, when the panel is in no window, JOptionPane uses its default frame.
		JOptionPane.showMessageDialog(getParentWindow(this), msg, "",
				isErr == true ? JOptionPane.ERROR_MESSAGE
						: JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Ustawienie trybu edycji
	 */
	private void setEnabled() {
		if (ftfPort != null) {
			ftfPort.setEditable(isEnable);
		}
		if (tfUserName != null)
			tfUserName.setEditable(isEnable);
		if (tfConnectString != null) {
			tfConnectString.setEditable(isEnable);
		}
		if (tfNameBase != null)
			tfNameBase.setEnabled(isEnable);
		if (ftfSerialNo != null)
			ftfSerialNo.setEditable(isEnable);
		if (sCursorCount != null)
			sCursorCount.setEnabled(isEnable);

		// Only Save depends on isEnable; Test, Refresh and Cancel stay active.
		btnSave.setEnabled(isEnable);
	}

}
