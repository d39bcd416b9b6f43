/*
 * Presents an editor for database connection settings: it reads them from an
 * IDbEngineCfgDataSource, splits the stored JDBC URL into server, port and database fields, and
 * rebuilds the URL from those fields when saving or testing. read() fills the form and keeps the
 * raw stored driver and URL, getConnectString() and getDrivers() turn the form back into values,
 * and save() hands them to the same data source. The constructor creates every control before
 * calling read(), which writes into them, and lays them out afterwards. TestConnection copies the
 * form values when it is created and opens a trial connection on a SwingWorker thread.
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

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingWorker;

import pl.com.galnolix.appbasegui.TBlockingProgressDialog;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.utilities.swing.fields.TComboBoxEnum;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class DbEngineCfgPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JButton btnTest;

	private JButton btnRead;

	private JButton btnSave;

	private JButton btnExit;

	/**
	 * The single source for every load, save and connection test; it also supplies the parent
	 * frame for the progress dialog and receives the errors raised by the test.
	 */
	private IDbEngineCfgDataSource cfgx;

	// panel danych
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
	 * The raw URL and driver as last read. getConnectString() and getDrivers() return them
	 * unchanged while the combo shows UNKNOW, so saving an unrecognised setup writes it back
	 * exactly as it was.
	 */
	private String readConnectString;

	private String readDrivers;

	private JSpinnerInteger sCursorCount;

	private JTextField tfUserName;

	private JTextField tfConnectString;

	private JTextField tfNameBase;

	private JTextField ftfSerialNo;

	// ----------------------------------------------------------

	/**
	 * @param cfgx Źródło danych do odczytania i zapisania parametrów konfiguracji.
	 */
	public DbEngineCfgPanel(IDbEngineCfgDataSource cfgx) {
		super(new BorderLayout());
		this.cfgx = cfgx;

		// Kontrolki
		lbDrivers = new JLabel("Typ bazy danych :");
		lbUserName = new JLabel("Nazwa użytkownika :");
		lbNameBase = new JLabel("Nazwa bazy :");
		lbSerialNo = new JLabel("Nr seryjny (nie dot. wersji DEMO):");
		lbConnectString = new JLabel("Adres serwera lub nazwa ODBC :");
		lbPort = new JLabel(" Nr. portu : ");
		lbCursorCount = new JLabel("Max. Ilość kursorów");
		// COMBO
		{
			// Maps each engine to the caption shown in the combo, for example ORACLE_SID to
			// "Oracle SID".
			EnumMap<EDbEngine, String> vals = new EnumMap<EDbEngine, String>(EDbEngine.class);
			for (EDbEngine en : EDbEngine.values()) {
				vals.put(en, en.getVisualName());
			}
			engine = new TComboBoxEnum<EDbEngine>(EDbEngine.class, vals);
			engine.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					// Only the caption changes here: for the two Oracle variants the database
					// field is labelled after the part of the URL it fills.
					switch (engine.getSelectedEnum()) {
					case ORACLE_SID:
						lbNameBase.setText("SID :");
						break;
					case ORACLE_TNS_NAMES:
						lbNameBase.setText("Service Name :");
						break;
					default:
						lbNameBase.setText("Nazwa bazy :");
						break;
					}
				}
			});
		}
		// The starting value of 4 is replaced when read() assigns the value from
		// cfgx.getMaxCursors().
		sCursorCount = new JSpinnerInteger(4);
		tfUserName = new JTextField();
		ftfSerialNo = new JFormattedTextField();
		// Buttons
		btnTest = new JButton("Sprawdź połączenie z bazą");
		btnTest.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// A new worker is created on each click because a SwingWorker runs only once; its
				// constructor copies the form while still on the event thread.
				new TestConnection().execute();
			}
		});
		tfConnectString = new JTextField();
		tfConnectString.setPreferredSize(new Dimension(300, 20));
		tfConnectString.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				// Keeps the port field's lock in step with the text. A backslash marks a named
				// instance, and for that case getConnectString() leaves the port out.
				portFieldBlock();
			}
		});

		tfConnectString.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent event) {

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
		btnRead = new JButton("Odśwież");
		btnRead.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				read();
			}
		});
		btnSave = new JButton("Zapisz");
		btnSave.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// Writes every value through cfgx and then only hides the enclosing window;
				// Cancel, by contrast, disposes the window without saving.
				save();

				Window frm = getParentWindow(DbEngineCfgPanel.this);
				if (frm != null) {
					frm.setVisible(false);
				}
			}
		});
		btnExit = new JButton("Anuluj");
		btnExit.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Window frm = getParentWindow(DbEngineCfgPanel.this);
				if (frm != null) {
					frm.dispose();
				}
			}
		});

		// Wczytanie wartości z Config
		read();

		// Rysowanie panelu
		createLayout();
	}

	/**
	 * Tworzy layout panelu
	 */
	private void createLayout() {

		// =============================
		JPanel panCnnStr = new JPanel(new SpringLayout());
		{
			panCnnStr.add(tfConnectString);
			panCnnStr.add(lbPort);
			panCnnStr.add(ftfPort);
			TSpringUtilities.makeCompactGrid(panCnnStr, 1, 3, // rows, cols
					1, 1, // initX, initY
					1, 1); // xPad, yPad
		}

		// =============================
		JPanel panel = new JPanel(new SpringLayout());
		{
			panel.add(lbDrivers);
			panel.add(engine);
			panel.add(lbConnectString);
			panel.add(panCnnStr);
			panel.add(lbNameBase);
			panel.add(tfNameBase);
			panel.add(lbUserName);
			panel.add(tfUserName);
			panel.add(lbSerialNo);
			panel.add(ftfSerialNo);
			panel.add(lbCursorCount);
			panel.add(sCursorCount);

			// Six label/field pairs in the order they were added above; adding or removing a
			// control requires changing the row count to match.
			TSpringUtilities.makeCompactGrid(panel, 6, 2, // rows, cols
					10, 10, // initX, initY
					10, 10); // xPad, yPad
		}
		// ============================
		JPanel px = new JPanel(new FlowLayout());
		{
			px.add(btnSave);
			px.add(btnExit);
			px.add(btnRead);
			px.add(btnTest);
		}
		// ============================
		JPanel eastPan = new JPanel(new FlowLayout(FlowLayout.LEFT));
		{
			eastPan.add(panel);
		}
		// ============================

		add(eastPan, BorderLayout.CENTER);
		add(px, BorderLayout.SOUTH);

	}

	/**
	 * @return wygenerowany connectstring
	 */
	private String getConnectString() {

		// A typed port becomes ":5432"; an empty field contributes nothing.
		String Port = ftfPort.getText().length() == 0 ? new String("") : new String(":" + ftfPort.getText());
		String CN = "";
		String preCN = "";
		switch (engine.getSelectedEnum()) {
		case ORACLE_SID:
			preCN = ":" + tfNameBase.getText();
			break;
		case ORACLE_TNS_NAMES:
			preCN = "/" + tfNameBase.getText();
			break;
		case MSSQL:
			preCN = "/" + tfNameBase.getText();
			break;
		case SYBASE:
		case SYBASE_JCONN2:
			preCN = "?ServiceName=" + tfNameBase.getText();
			break;
		case POSTGRESQL:
			preCN = "/" + tfNameBase.getText();
			break;
		default:
			// ODBC and UNKNOW take no port and no database name, so ODBC yields jdbc:odbc:
			// followed by the address field exactly as typed.
			Port = "";
			break;
		}

		// When no engine is recognised, the stored URL is kept instead of being built from the
		// fields.
		if (engine.getSelectedEnum() == EDbEngine.UNKNOW) {
			return readConnectString;
		} else {
			String cs = tfConnectString.getText();
			if (cs.contains("\\")) {
				cs = cs.replace("\\", preCN + ";instance=");
				cs = engine.getSelectedEnum().getConnectJdbcString() + CN + cs;
			} else
				cs = engine.getSelectedEnum().getConnectJdbcString() + cs + Port + preCN;
			return cs;
		}
	}

	private String getDrivers() {
		// An unrecognised engine keeps the stored driver class; otherwise the class comes from the
		// engine entry, so the two Oracle variants share one driver.
		if (engine.getSelectedEnum() == EDbEngine.UNKNOW) {
			return readDrivers;
		} else {
			return engine.getSelectedEnum().getDriver();
		}
	}

	private Window getParentWindow(Component comp) {
		// Climbs the parent chain until it finds a Window. A null result means the panel is not
		// inside any window, so Save and Cancel have nothing to hide or dispose.
		return comp != null ? (comp instanceof Window) ? (Window) comp : getParentWindow(comp.getParent()) : null;
	}

	/**
	 * Pobiera wartość Serial Numer z formularza
	 * 
	 * @return Serial Nr
	 */
	private String getSerialNo() {
		return (ftfSerialNo.getText());
	}

	/**
	 * Pobiera nazwę użytkownika.
	 * 
	 * @return Nazwa uzytkownika
	 */
	private String getUserName() {
		return (tfUserName.getText());
	}

	private void portFieldBlock() {
		if (tfConnectString.getText().contains("\\"))
			ftfPort.setEditable(false);
		else
			ftfPort.setEditable(true);
	}

	/**
	 * Wczytuje dane z konfiguracji do formularza
	 */
	private void read() {
		String drivers = cfgx.getDrivers();

		String connectString = cfgx.getConnectString();

		String userName = cfgx.getUserName();

		String serialNo = cfgx.getSerialNo();

		String maxCursors = cfgx.getMaxCursors();

		// Przypisanie danych do formularza
		sCursorCount.setValue(maxCursors);
		tfUserName.setText(userName);
		ftfSerialNo.setText(serialNo);
		/**
		 * WYciąganie nazwy bazy danych na podstawie drivers
		 */

		engine.setSelectedEnum(EDbEngine.UNKNOW);
		// Set only for Oracle, whose two variants share a driver class and have to be told apart
		// by the URL.
		EDbEngine oEngine = null;

		// Counts the colon-separated parts after the @ sign: srv:1521:ORCL has three and means
		// SID, while srv:1521/svc has two and means TNS names.
		if (drivers.equals(EDbEngine.ORACLE_SID.getDriver()) || drivers.equals(EDbEngine.ORACLE_TNS_NAMES.getDriver())) {
			String tmp = connectString.split("[@]")[1];
			tmp = tmp.split("[:]").length == 3 ? EDbEngine.ORACLE_SID.getVisualName() : EDbEngine.ORACLE_TNS_NAMES.getVisualName();

			if (tmp.equals(EDbEngine.ORACLE_SID.getVisualName())) {
				oEngine = EDbEngine.ORACLE_SID;

				lbNameBase.setText("SID :");
			} else {
				oEngine = EDbEngine.ORACLE_TNS_NAMES;
				lbNameBase.setText("Service Name :");
			}

		}

		// Wyszukiwanie typu bazy
		for (EDbEngine en : EDbEngine.values()) {
			// Picks the first engine whose driver equals the stored one, ignoring case. An empty
			// stored driver matches only UNKNOW, and when nothing matches, the UNKNOW set just
			// above stays selected.
			if (en.getDriver().compareToIgnoreCase(drivers) == 0) {
				if (oEngine != null) {
					engine.setSelectedEnum(oEngine);
					break;
				} else {
					engine.setSelectedEnum(en);
					break;
				}
			}
		}

		// Kept for save(), which writes them back unchanged while the engine stays UNKNOW.
		readDrivers = drivers;
		readConnectString = connectString;

		// Removes the engine's JDBC prefix only when the URL starts with it; for UNKNOW the prefix
		// is empty, so nothing is removed.
		String cnStr = engine.getSelectedEnum().getConnectJdbcString();
		StringBuffer strBF = new StringBuffer(connectString);
		int c = strBF.indexOf(cnStr);
		if (c == 0)
			c = cnStr.length();
		else
			c = 0;

		// Cleared first so that a port from an earlier read does not survive when the stored URL
		// has none.
		ftfPort.setText("");
		// The character class splits on colons, slashes, apostrophes, commas and spaces, so
		// srv:5432/db becomes srv, 5432 and db.
		String[] mainStr = strBF.delete(0, c).toString().split("[':', '/']");

		// Named-instance form: srv/db;instance=inst splits into srv and db;instance=inst. This
		// gives the address srv\inst, the database db and a locked port field.
		if (mainStr[0].contains(";instance=")|| ( mainStr.length >1 && mainStr[1].contains(";instance=") )) {
			String o = "";
			String[] mssql = mainStr[0].split("/");
			String[] InstanceSplit = mainStr.length >1 ? mainStr[1].split(";instance=") : mainStr[0].split(";instance=");
			if (InstanceSplit.length > 0)
				o += mssql[0];
			if (InstanceSplit.length > 1) {
				o += "\\" + InstanceSplit[1];
				ftfPort.setEditable(false);
			}else
				ftfPort.setEditable(true);
			mssql = (mainStr.length > 1 ? mainStr[1] : "").split(";");
			tfNameBase.setText(mssql[0]);
			tfConnectString.setText(o);
		} else {
			tfConnectString.setText(mainStr[0]);
		}
		if (mainStr.length > 1) {
			switch (engine.getSelectedEnum()) {
			case ORACLE_SID:
				ftfPort.setText(mainStr[1]);
				tfNameBase.setText(mainStr.length > 2 ? mainStr[2] : "");
				break;
			case ORACLE_TNS_NAMES:
				ftfPort.setText(mainStr[1]);
				tfNameBase.setText(mainStr.length > 2 ? mainStr[2] : "");
				break;
			case POSTGRESQL:
			case MSSQL:
				// For srv:5432/db the second part, 5432, is the port and the third, db, is the
				// database.
				String[] strSp = mainStr[1].split("/");
				if (strSp.length > 0) {
					ftfPort.setText(strSp[0]);
					if (mainStr.length > 2)
						tfNameBase.setText(mainStr[2]);
				}

				break;
			case SYBASE_JCONN2:
			case SYBASE:
				try {
					// For srv:5000?ServiceName=db the second part, 5000?ServiceName=db, gives port
					// 5000 and, after the equals sign, database db.
					strSp = mainStr[1].split("\\?");
					if (strSp.length > 0) {
						ftfPort.setText(strSp[0]);
						if (strSp.length > 1) {
							strSp = strSp[1].split("=");
							if (strSp.length > 1) {
								tfNameBase.setText(strSp[1]);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ODBC:
				ftfPort.setText("");
				tfNameBase.setText("");
				break;
			// An unrecognised URL is shown with empty fields, while save() still writes back
			// readConnectString.
			case UNKNOW:
				ftfPort.setText("");
				tfNameBase.setText("");
				tfConnectString.setText("");
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Zapisuje parametry z formularza.
	 */
	private void save() {
		// The driver comes from the selected engine rather than from a text field.
		cfgx.setDrivers(getDrivers());
		cfgx.setConnectString(getConnectString());
		cfgx.setUserName(getUserName());
		cfgx.setSerialNo(getSerialNo());
		// Stored as text such as "50", which read() turns back into a number through
		// JSpinnerInteger.setValue().
		cfgx.setMaxCursors(sCursorCount.getValue().toString());
	}

	private void showMessageDialog(String msg, boolean err) {
		JOptionPane.showMessageDialog(getParentWindow(this), msg, "", err ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
	}

	// =====================================================================

	/**
	 * Test połączenia z bazą
	 */
	class TestConnection extends SwingWorker<Void, Void> {

		private String connectionString;

		private String drivers;

		private boolean isOracleSID;

		private boolean isOracleTNSNames;

		private TBlockingProgressDialog dlg;

		private String serialNo;

		private String userName;

		/**
		 * Runs on the event thread when the button is pressed, so doInBackground() works from
		 * these copies and never reads the controls.
		 */
		TestConnection() {
			this.dlg = null;
			this.userName = getUserName();
			this.serialNo = getSerialNo();
			this.isOracleSID = engine.getSelectedEnum() == EDbEngine.ORACLE_SID;
			this.isOracleTNSNames = engine.getSelectedEnum() == EDbEngine.ORACLE_TNS_NAMES;
			this.drivers = getDrivers();
			this.connectionString = getConnectString();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.SwingWorker#doInBackground()
		 */
		@Override
		protected Void doInBackground() {

			try {
				// Loads the driver class so it can register with DriverManager. If the class is
				// missing, the test ends with an error before any dialog opens or any connection
				// is tried.
				Class.forName(drivers);
			} catch (ClassNotFoundException e) {
				cfgx.notifyError(e);
				showMessageDialog("Błąd odczytu sterownika bazy danych.\n\r" + "Błędny sterownik:" + drivers + "\n\r" + "Komunikat błędu: " + e.getMessage(), true);
				return null;
			}

			// The progress dialog needs a parent frame; without one, the test runs with no
			// progress display.
			JFrame parentFrame = cfgx.getParentFrame();
			if (parentFrame != null)
				dlg = new TBlockingProgressDialog(parentFrame, "Test", "", "");

			// showProgress() runs on its own named thread so that this worker carries on while the
			// dialog is shown.
			if (dlg != null)
				new Thread(new Runnable() {

					@Override
					public void run() {
						dlg.showProgress();
					}

				}, "DbEngineCfgPanel.TestConnection.Thread").start();

			Connection cnn = null;
			try {

				if (dlg != null) {
					dlg.setProgressMainDescription(" próba połączenia do bazy...");
					dlg.setProgressValue(ProgressListener.ProgressValueType.PERCENT, 5);
				}

				// Oracle goes straight to DriverManager, which receives the serial number in the
				// password position; every other engine goes through TPcm72Connection.
				if (!(isOracleSID || isOracleTNSNames)) {
					cnn = TPcm72Connection.getConnection(connectionString, userName, serialNo);
				} else {
					cnn = DriverManager.getConnection(connectionString, userName, serialNo);
				}

				Statement st = cnn.createStatement();

				// A trivial query proves the session works; Oracle needs the dual table to run a
				// SELECT without a real table.
				ResultSet rs = st.executeQuery(!(isOracleSID || isOracleTNSNames) ? "Select 1" : "Select 1 FROM dual");

				rs.close();

				cnn.close();

				if (dlg != null) {
					dlg.setProgressMainDescription(" wykonanie zapytania");
					dlg.setProgressValue(ProgressListener.ProgressValueType.PERCENT, 50);
				}

				if (dlg != null) {
					dlg.setProgressMainDescription("Operacja wykonana pomyślnie");
					dlg.setProgressValue(ProgressListener.ProgressValueType.PERCENT, 100);
					dlg.stopAnimation();
					// Keeps the 100% message on screen for two seconds before the dialog is
					// hidden.
					Thread.sleep(2000);
					dlg.hideProgress();
				}

			} catch (Exception e) {
				// Any failure while connecting or querying hides the dialog, reports the error to
				// cfgx and shows the message to the user.
				if (dlg != null) {
					dlg.hideProgress();
				}
				cfgx.notifyError(e);
				showMessageDialog("<HTML>Błąd podczas łączenia z bazą.<br>" + "Sprawdź czy dane do połączenia z bazą zdalną są poprawne.<br><br>"
						+ " Komunikat błędu:" + e.getMessage(), true);
			}

			return null;
		}

	}

}
