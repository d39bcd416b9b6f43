/*
 * Lets the user edit the database connection settings and three exchange directories, reading and
 * writing them through IConfigParamController. The constructor takes the shared PFIFiles, config
 * controller and IDatabase from TAppPricer and builds the controls in initialize.
 * readParamsFromConfig then loads the "Database" and "LocalParams" sections and splits the stored
 * JDBC connect string into host, port and database fields. Saving goes the other way: getDrivers
 * and getConnectString rebuild the driver class and URL from the combo index and the fields, and
 * writeParamsFromConfig stores them and hides the window. The driver tables are parallel arrays
 * indexed by the combo selection, and the int constants name those indexes.
 */
package pl.com.galnolix.pricer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;

public class ConfigWindow extends JFrame {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * This is used only to check that the three directories accept file creation.
	 */
	private PFIFiles pfiFiles;
	
	private IConfigParamController config;
	private IDatabase db;
	
	private Dimension windowsSize = new Dimension(405,420);
	private JTextField tfUserName;
	private JTextField tfConnectString;
	private JTextField tfNameBase;
	private JTextField tfPort;
	private JTextField tfSerialNo;

	private JTextField tfI1Files;
	private JTextField tfM1Files;
	private JTextField tfR7Files;
	/**
	 * The selected index picks the entry in tabDriversValue and tabConectString. The three arrays
	 * and the constants below must therefore stay in the same order.
	 */
	private JComboBox cbDrivers;
	private JComboBox cbOverwriteMode;
	
	/**
	 * These hold the values exactly as read from the config. When the driver is not recognised,
	 * they are written back unchanged instead of being rebuilt from the fields.
	 */
	private String readConnectString;
	private String readDrivers;
	
	/**
	 * Display names for the driver combo. The last entry stands for any stored driver class that
	 * matches none of the others.
	 */
	private String tabDrivers[] = { 
		"MSDE", 
		"Sybase",
		"ODBC",
		"PostgreSQL",
		"Sybase (sterownik jconn2)",
		"<nieznany>"
	};
	
	/**
	 * Driver class names stored under the "Drivers" key. The empty last entry pairs with the
	 * unknown choice.
	 */
	private String tabDriversValue[] = { 
		"net.sourceforge.jtds.jdbc.Driver", 
		"com.sybase.jdbc3.jdbc.SybDriver",
		"sun.jdbc.odbc.JdbcOdbcDriver",
		"org.postgresql.Driver",
		"com.sybase.jdbc2.jdbc.SybDriver",
		""
		};
	
	/**
	 * The URL prefix for each driver, stripped when reading and prepended when saving. Both Sybase
	 * entries share one prefix. The empty last entry means nothing is stripped.
	 */
	private String tabConectString[] = { 
		"jdbc:jtds:sqlserver://", 
		"jdbc:sybase:Tds:",
		"jdbc:odbc:",
		"jdbc:postgresql://",
		"jdbc:sybase:Tds:",
		""
		};

	private String tabOverwriteMode[] = {
		"po plikach .m1",
		"po plikach .i1"	
	};

	/**
	 * The value stored for each overwrite-mode item, in the same order as tabOverwriteMode.
	 */
	private String tabOverwriteModeValue[] = { "M1", "I1" };

	/**
	 * These are indexes into the driver arrays and the driver combo, and must follow the array
	 * order.
	 */
	private final int MSDE = 0;
	private final int SYBASE = 1;
	private final int ODBC = 2;
	private final int POSTGRESQL = 3;
	private final int SYBASE_JCONN2 = 4;
	private final int UNKNOW = 5;
	
	/**
	 * Create the frame.
	 */
	ConfigWindow() {
		// These are fetched once, and the window uses the same instances for both tests and
		// saving.
		pfiFiles = TAppPricer.getPFIFiles();
		config = TAppPricer.getConfigParamController();
		db = TAppPricer.getDatabase();
		
		URL imageURL = this.getClass().getResource("/pl/com/galnolix/pricer/icon.png");
		this.setIconImage(new ImageIcon(imageURL).getImage());
		
		this.initialize();
		// This must come after initialize, because it fills the text fields and combos that
		// initialize creates.
		this.readParamsFromConfig();
	}
	
	/**
	 * Initialize the contents of the frame.
	 */
	void initialize() {

		/** Lokalizacja okna na ekranie*/
		Dimension screenSize =  Toolkit.getDefaultToolkit().getScreenSize();
		int posX = (screenSize.width - windowsSize.width) / 2;
		int posY = (screenSize.height - windowsSize.height) / 2;
		this.setLocation(posX, posY);
		this.setSize(windowsSize.width, windowsSize.height);
		this.setTitle("Konfiguracja");
		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		this.setResizable(false);
		
		SpringLayout springLayout = new SpringLayout();
		getContentPane().setLayout(springLayout);
		
		JPanel panelDB = new JPanel();
		springLayout.putConstraint(SpringLayout.NORTH, panelDB, 10, SpringLayout.NORTH, getContentPane());
		springLayout.putConstraint(SpringLayout.WEST, panelDB, 10, SpringLayout.WEST, getContentPane());
		springLayout.putConstraint(SpringLayout.SOUTH, panelDB, 194, SpringLayout.NORTH, getContentPane());
		springLayout.putConstraint(SpringLayout.EAST, panelDB, 385, SpringLayout.WEST, getContentPane());
		panelDB.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Konfiguracja po\u0142\u0105czenie z baz\u0105 PcMarket", TitledBorder.RIGHT, TitledBorder.TOP, null, null));
		getContentPane().add(panelDB);
		// With a null layout, every child of this panel is placed by absolute setBounds
		// coordinates.
		panelDB.setLayout(null);
		
		JLabel lblTypBazyDanych = new JLabel("Typ bazy danych:");
		lblTypBazyDanych.setBounds(18, 26, 86, 14);
		panelDB.add(lblTypBazyDanych);
		
		cbDrivers = new JComboBox(tabDrivers);
		cbDrivers.setBounds(122, 23, 234, 20);
		panelDB.add(cbDrivers);
		
		JLabel lblAdresSerwera = new JLabel("Adres serwera:");
		lblAdresSerwera.setBounds(18, 57, 74, 14);
		panelDB.add(lblAdresSerwera);
		
		JLabel lblNazwaBazy = new JLabel("Nazwa bazy:");
		lblNazwaBazy.setBounds(18, 90, 62, 14);
		panelDB.add(lblNazwaBazy);
		
		JLabel lblNazwaUytkownika = new JLabel("Nazwa u\u017Cytkownika:");
		
		lblNazwaUytkownika.setBounds(18, 121, 98, 14);
		panelDB.add(lblNazwaUytkownika);
		
		
		tfConnectString = new JTextField();
		tfConnectString.setBounds(122, 54, 113, 20);
		panelDB.add(tfConnectString);
		tfConnectString.setColumns(10);
		
		JLabel lblNrPortu = new JLabel("Nr portu:");
		
		lblNrPortu.setBounds(245, 57, 56, 14);
		panelDB.add(lblNrPortu);
		
		tfPort = new JTextField();
		tfPort.setBounds(300, 54, 56, 20);
		panelDB.add(tfPort);
		tfPort.setColumns(10);
		
		tfNameBase = new JTextField();
		tfNameBase.setBounds(122, 87, 234, 20);
		panelDB.add(tfNameBase);
		tfNameBase.setColumns(10);
		
		tfUserName = new JTextField();
		tfUserName.setBounds(122, 118, 234, 20);
		panelDB.add(tfUserName);
		tfUserName.setColumns(10);
		
		// This panel gets its constraints here, but its controls are added further down. In
		// between, the serial-number row is still added to panelDB.
		JPanel panelParams = new JPanel();
		springLayout.putConstraint(SpringLayout.NORTH, panelParams, 6, SpringLayout.SOUTH, panelDB);
		springLayout.putConstraint(SpringLayout.WEST, panelParams, 10, SpringLayout.WEST, getContentPane());
		springLayout.putConstraint(SpringLayout.EAST, panelParams, 0, SpringLayout.EAST, panelDB);
		
		JLabel lblNumerSeryjny = new JLabel("Numer seryjny:");
		lblNumerSeryjny.setBounds(18, 152, 98, 14);
		panelDB.add(lblNumerSeryjny);
		
		tfSerialNo = new JTextField();
		tfSerialNo.setBounds(122, 149, 234, 20);
		panelDB.add(tfSerialNo);
		tfSerialNo.setColumns(10);
		panelParams.setBorder(new TitledBorder(null, "Konfiguracja programu", TitledBorder.RIGHT, TitledBorder.TOP, null, null));
		getContentPane().add(panelParams);
		panelParams.setLayout(null);
		
		cbOverwriteMode = new JComboBox(tabOverwriteMode);
		cbOverwriteMode.setBounds(175, 112, 178, 20);
		cbOverwriteMode.setToolTipText("<HTML>Pozwala wybra\u0107 spos\u00f3b nadpisywania plik\u00f3w eksportowych.<br>Pricer po przetworzeniu polecenia usuwa plik .m1, numer kolejnego wolnego mo\u017cna wybra\u0107 wzgl\u0119dem plik\u00f3w .m1 lub .i1. <br><b>\"po plikach .m1\"</b> - oszcz\u0119dza miejsce, jednocze\u015bnie kasuje informacje o wys\u0142anych \u017c\u0105daniach.<br><b>\"po plikach .i1\"</b> - zachowuje informacje o wys\u0142anych \u017c\u0105daniach, zape\u0142nia jednak list\u0119 wolnych plik\u00f3w.</HTML>");
		panelParams.add(cbOverwriteMode);
		
		JLabel lblSpsobNadpisywaniaPlikw = new JLabel("Spos\u00f3b nadpisywania plik\u00f3w:");
		lblSpsobNadpisywaniaPlikw.setBounds(23, 115, 145, 14);
		panelParams.add(lblSpsobNadpisywaniaPlikw);
		
		JLabel lblKatalogPlikwi1 = new JLabel("Katalog plik\u00f3w *.i1");
		lblKatalogPlikwi1.setBounds(23, 22, 134, 14);
		panelParams.add(lblKatalogPlikwi1);
		
		JLabel lblKatalogPlikwm1 = new JLabel("Katalog plik\u00f3w *.m1");
		lblKatalogPlikwm1.setBounds(23, 53, 145, 14);
		panelParams.add(lblKatalogPlikwm1);
		
		JLabel lblKatalogPlikwr7 = new JLabel("Katalog plik\u00f3w *.r7");
		lblKatalogPlikwr7.setBounds(23, 84, 145, 14);
		panelParams.add(lblKatalogPlikwr7);
		
		tfI1Files = new JTextField();
		tfI1Files.setBounds(126, 19, 193, 20);
		panelParams.add(tfI1Files);
		tfI1Files.setColumns(10);
		
		JButton button1 = new JButton("...");
		button1.setBounds(329, 18, 24, 23);
		button1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Each "..." button fills only its own text field with the chosen directory.
				directoryChooser(tfI1Files);
			}
		});
		panelParams.add(button1);
		
		tfM1Files = new JTextField();
		tfM1Files.setBounds(126, 50, 193, 20);
		panelParams.add(tfM1Files);
		tfM1Files.setColumns(10);
		
		JButton button2 = new JButton("...");
		button2.setBounds(329, 49, 24, 23);
		button2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				directoryChooser(tfM1Files);
			}
		});
		panelParams.add(button2);
		
		tfR7Files = new JTextField();
		tfR7Files.setBounds(126, 81, 193, 20);
		panelParams.add(tfR7Files);
		tfR7Files.setColumns(10);
		
		JButton button3 = new JButton("...");
		button3.setBounds(329, 80, 24, 23);
		button3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				directoryChooser(tfR7Files);
			}
		});
		panelParams.add(button3);
		
		JButton btnZapisz = new JButton("Zapisz");
		springLayout.putConstraint(SpringLayout.NORTH, btnZapisz, 355, SpringLayout.NORTH, getContentPane());
		// The params panel's bottom is tied to the save button's top, so the panel stretches
		// between the database panel and the button row.
		springLayout.putConstraint(SpringLayout.SOUTH, panelParams, -6, SpringLayout.NORTH, btnZapisz);
		springLayout.putConstraint(SpringLayout.EAST, btnZapisz, 0, SpringLayout.EAST, panelDB);
		btnZapisz.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Saving also hides the window, whether or not every write succeeded.
				writeParamsFromConfig();
			}
		});		
		getContentPane().add(btnZapisz);
		
		JButton btnTtestPoczenia = new JButton("Test połączenia z bazą");
		springLayout.putConstraint(SpringLayout.NORTH, btnTtestPoczenia, 6, SpringLayout.SOUTH, panelParams);
		springLayout.putConstraint(SpringLayout.WEST, btnTtestPoczenia, 10, SpringLayout.WEST, getContentPane());
		springLayout.putConstraint(SpringLayout.EAST, btnTtestPoczenia, -236, SpringLayout.EAST, getContentPane());
		btnTtestPoczenia.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				testConnection();
				}
		});		
		getContentPane().add(btnTtestPoczenia);
		
		JButton btnTest = new JButton("Test katalogów Pricer");
		springLayout.putConstraint(SpringLayout.NORTH, btnTest, 6, SpringLayout.SOUTH, panelParams);
		springLayout.putConstraint(SpringLayout.WEST, btnTest, 6, SpringLayout.EAST, btnTtestPoczenia);
		springLayout.putConstraint(SpringLayout.EAST, btnTest, -6, SpringLayout.WEST, btnZapisz);
		btnTest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				testPFIDirectory();
				}
		});		
		getContentPane().add(btnTest);
	}
	
	private void testConnection() {
		// The test uses the values currently in the form, not the saved ones. With an unrecognised
		// driver, it uses the driver and URL strings as originally read. The serial-number field
		// goes as the fourth argument.
		if ( db.testConnection(getDrivers(), getConnectString(), tfUserName.getText(), tfSerialNo.getText()) )
			JOptionPane.showMessageDialog(this, "Uzyskano połączenie z bazą danych.", "Uwaga!", JOptionPane.INFORMATION_MESSAGE);
		else
			JOptionPane.showMessageDialog(this, "Błąd przy próbie uzyskania połączenia z bazą danych. Sprawdź parametry.", "Uwaga!", JOptionPane.ERROR_MESSAGE);
	}

	private void testPFIDirectory() {
		// The checks run in I1, M1, R7 order and stop at the first directory that fails, so one
		// click reports at most one error.
		if (!pfiFiles.testDirectory(tfI1Files.getText()))
			JOptionPane.showMessageDialog(this, "Nie można utworzyć pliku *.i1 w podanym katalogu.", "Uwaga!", JOptionPane.ERROR_MESSAGE);	
		else if (!pfiFiles.testDirectory(tfM1Files.getText()))
			JOptionPane.showMessageDialog(this, "Nie można utworzyć pliku *.m1 w podanym katalogu.", "Uwaga!", JOptionPane.ERROR_MESSAGE);	
		else if (!pfiFiles.testDirectory(tfR7Files.getText()))
			JOptionPane.showMessageDialog(this, "Nie można utworzyć pliku *.r7 w podanym katalogu.", "Uwaga!", JOptionPane.ERROR_MESSAGE);	
		else 
		JOptionPane.showMessageDialog(this, "Test tworzenia plików przebiegł pomyślnie.", "Uwaga!", JOptionPane.INFORMATION_MESSAGE);								
	}
	
	private void readParamsFromConfig() {
		int dbLength = 0;
		
		String Drivers, ConnectString, UserName, SerialNo, pfiM1Dir, pfiI1Dir, pfiR7Dir, OverwriteMode;
		
		String sectionDatabaseName = "Database";
		// Each key falls back to its default when missing. The defaults point at a local SQL
		// Server reached through jTDS and at fixed directories on drive C.
		Drivers = config.readParamAsStringWithDefault(sectionDatabaseName, "Drivers", "net.sourceforge.jtds.jdbc.Driver");
		ConnectString = config.readParamAsStringWithDefault(sectionDatabaseName, "ConnectString", "jdbc:jtds:sqlserver://127.0.0.1:52005/pcmarket");
		UserName = config.readParamAsStringWithDefault(sectionDatabaseName, "UserName", "pcmarket");
		SerialNo = config.readParamAsStringWithDefault(sectionDatabaseName, "SerialNo", "");
		String sectionLocalParamsName = "LocalParams";
		pfiI1Dir = config.readParamAsStringWithDefault(sectionLocalParamsName, "pfiI1Dir", "C:\\Pricer\\PFIFiles\\DataFiles");
		pfiM1Dir = config.readParamAsStringWithDefault(sectionLocalParamsName, "pfiM1Dir", "C:\\Pricer\\PFIFiles\\MessageFiles");
		pfiR7Dir = config.readParamAsStringWithDefault(sectionLocalParamsName, "pfiR7Dir", "C:\\Pricer\\PFIFiles\\ResultFiles");
		OverwriteMode = config.readParamAsStringWithDefault(sectionLocalParamsName, "OverwriteMode", "M1");
		
		
		this.readDrivers = Drivers;
		this.readConnectString = ConnectString;
		
		tfUserName.setText(UserName);
		tfI1Files.setText(pfiI1Dir);
		tfM1Files.setText(pfiM1Dir);
		tfR7Files.setText(pfiR7Dir);
		tfSerialNo.setText(SerialNo);
		
		// The combo is preset to the unknown entry, so a driver class matching nothing stays
		// there. The loop otherwise picks the first case-insensitive match.
		cbDrivers.setSelectedIndex(UNKNOW);
		for (int x = 0; x < tabDriversValue.length; x++)
				if ( tabDriversValue[x].compareToIgnoreCase(Drivers) == 0 ) 
					{
					cbDrivers.setSelectedIndex(x);
					break;
					}
		
		// If the stored mode matches neither value, the combo keeps its current selection, which
		// for a freshly filled JComboBox is the first item, M1.
		for (int x = 0; x < tabOverwriteModeValue.length; x++)
			if ( tabOverwriteModeValue[x].compareToIgnoreCase(OverwriteMode) == 0 ) 
				{
				cbOverwriteMode.setSelectedIndex(x);
				break;
				}
		
		// This is the prefix for the chosen driver. It is removed only when the stored URL really
		// starts with it; otherwise dbLength stays 0 and the whole string is parsed.
		String ss = tabConectString[cbDrivers.getSelectedIndex()];
		
		StringBuffer csBuffer = new StringBuffer(ConnectString);
		
		if ( csBuffer.indexOf(ss) == 0 ) 
			dbLength = ss.length(); 
		
		tfPort.setText("");
			
		String[] tk = csBuffer.delete(0, dbLength).toString().split(cbDrivers.getSelectedIndex() == ODBC ? ":" : ":|(?=[/?])", 2);
		tfConnectString.setText(tk[0]);
		
		if ( tk.length > 1 ) {
		  switch (cbDrivers.getSelectedIndex()) {
			case MSDE:
			case POSTGRESQL:
				// "1433/db" gives port "1433" and base "db". With no port, "srv/db" splits into
				// "srv" and "/db", which gives an empty port and base "db".
				tk = tk[1].split("/");
				if (tk.length > 0) { 
					tfPort.setText(tk[0]);
					if (tk.length > 1) {
						tfNameBase.setText(tk[1]);
					}
				}
				break;
			case SYBASE:
			case SYBASE_JCONN2:
				try {
					// "srv:5000?ServiceName=db" leaves the rest "5000?ServiceName=db". Splitting
					// at "?" gives port "5000", and splitting the remainder at "=" gives base
					// "db".
					tk = tk[1].split("\\?");
					if (tk.length >0) { 
						tfPort.setText(tk[0]);
						if (tk.length > 1) {
							tk = tk[1].split("=");
							if (tk.length > 1) 
								tfNameBase.setText(tk[1]);
						}
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ODBC:
				tfPort.setText("");
				tfNameBase.setText("");
				break;
			// The fields are blanked because getConnectString ignores them for this choice and
			// returns readConnectString.
			case UNKNOW:
				tfPort.setText("");
				tfNameBase.setText("");
				tfConnectString.setText("");
				break;
			default:
		  	}
		}
	}
	
	/**
	 * The first EAppConfigException skips the remaining writes and shows a single error message.
	 */
	private void writeParamsFromConfig() {
		try {
			String sectionDatabaseName = "Database";
			config.writeParamAsString(sectionDatabaseName, "Drivers", getDrivers());
			config.writeParamAsString(sectionDatabaseName, "ConnectString", getConnectString());
			config.writeParamAsString(sectionDatabaseName, "UserName", tfUserName.getText());
			config.writeParamAsString(sectionDatabaseName, "SerialNo", tfSerialNo.getText());
			
			String sectionLocalParamsName = "LocalParams";
			config.writeParamAsString(sectionLocalParamsName, "pfiI1Dir", tfI1Files.getText());
			config.writeParamAsString(sectionLocalParamsName, "pfiM1Dir", tfM1Files.getText());
			config.writeParamAsString(sectionLocalParamsName, "pfiR7Dir", tfR7Files.getText());
			config.writeParamAsString(sectionLocalParamsName, "OverwriteMode", getOverwriteMode());
		} catch (EAppConfigException e) {
				JOptionPane.showMessageDialog(this, "Błąd zapisu paramterów", "Uwaga!", JOptionPane.ERROR_MESSAGE);
		}	
	this.setVisible(false);			
	}

private String getConnectString() {
	String ConnectString;
	// The port text gets a ":" prefix only when it is non-empty, so an empty field adds no stray
	// colon.
	String port = (tfPort.getText().length() == 0) ? new String("") : new String(":" + tfPort.getText());
	String base = "";

	switch (cbDrivers.getSelectedIndex()) 
	{ 
		case MSDE:
			base = "/" + tfNameBase.getText();
			break;
		case SYBASE:
		case SYBASE_JCONN2:
			// Example: host "srv", port "5000" and base "db" with Sybase give
			// "jdbc:sybase:Tds:srv:5000?ServiceName=db". readParamsFromConfig splits this back
			// into the same three fields.
			base = "?ServiceName=" + tfNameBase.getText();
			break;
		case POSTGRESQL:
			base = "/" + tfNameBase.getText();
			break;
		case ODBC:
		// ODBC keeps only the prefix plus the host field's text; port and base are dropped.
		case UNKNOW:	
			base = "";
			port = "";
			break;
		default:
	}
	
	// For the unknown choice, the URL read at load time is returned untouched, so saving without
	// picking a known driver keeps the stored string.
	if ( cbDrivers.getSelectedIndex() == UNKNOW ) 
		ConnectString = readConnectString;
	else 
		ConnectString = tabConectString[cbDrivers.getSelectedIndex()] + tfConnectString.getText() + port + base;
	return ConnectString;
	}

private String getDrivers() {
	String Drivers;
	if ( cbDrivers.getSelectedIndex() == UNKNOW ) 
		Drivers = readDrivers;
	else
		Drivers = tabDriversValue[cbDrivers.getSelectedIndex()];
	return Drivers;
}

private String getOverwriteMode() {
	String WriteMode;
	// The combo index maps straight to "M1" or "I1", which assumes the combo always has a
	// selection.
	WriteMode = tabOverwriteModeValue[cbOverwriteMode.getSelectedIndex()];
	return WriteMode;
}

private void directoryChooser(JTextField textField) {
	try {
	    JFileChooser fileopen = new JFileChooser();
	    fileopen.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    // The dialog is modal. Cancelling or closing it leaves the text field as it was.
	    int ret = fileopen.showOpenDialog(this);
	    if (ret == JFileChooser.APPROVE_OPTION) 
	      textField.setText(fileopen.getSelectedFile().getAbsolutePath());
	    }
	catch (Exception e) { 
	    JOptionPane.showMessageDialog(this, "Błąd podczas otwierania pliku.", "Uwaga!", JOptionPane.ERROR_MESSAGE);
		}				
	}
}
