package pl.com.galnolix.dbpos;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.TBaseFrame;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.utilities.swing.fields.TComboBoxEnum;
import pl.com.galnolix.utilities.swing.fields.TDialog;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TDbposMainFrame extends TBaseFrame {

	private static final long serialVersionUID = 1L;
	private final TDbposParamController locParamController;
	private ArrayList<String> listDb = null;
	private JButton btnConnect;
	private JButton btnExit;
	private TComboBoxEnum<EEngine> engine;
	private JLabel lbConnectString;
	private JLabel lbDrivers;
	private JLabel lbUserName;
	private JLabel lbPassword;
	private JTextField tfUserName;
	private JTextField tfConnectString;
	private JPasswordField tfPassword;
	private TDialog dialogListDb = null;
	private DbListDb panelLisbDb = null;
	private String dbName = "";
	private String serialNo = "";
	private String errorInfo = "";
	
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getDbName() {
		return dbName;
	}

	
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getSerialNo() {
		return serialNo;
	}
	
	
	public String getErrorInfo() {
		return errorInfo;
	}
	
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	
	/**
	 * Tworzy formularz konfiguracji połączenia do bazy danych PCM-a.
	 * 
	 * @param locParamController
	 *            Kontroler parametrów konfiguracyjnych
	 */
	public TDbposMainFrame(TDbposParamController locParamController) {

		super();
		this.locParamController = locParamController;
		setTitle(Messages.getInstance().getString(
				"TDbposMainFrame.Konfiguracja_polaczenia_do_bazy_PCM"));
		lbDrivers = new JLabel(Messages.getInstance().getString(
				"TDbposMainFrame.Typ_bazy_danych"));
		lbUserName = new JLabel(Messages.getInstance().getString(
				"TDbposMainFrame.Login_administratora"));
		lbPassword = new JLabel(Messages.getInstance().getString(
				"TDbposMainFrame.Haslo_administratora"));
		lbConnectString = new JLabel(Messages.getInstance().getString(
				"TDbposMainFrame.Adres_IP_nr_portu"));
		EnumMap<EEngine, String> map = new EnumMap<EEngine, String>(
				EEngine.class);
		for (EEngine ngn : EEngine.values()) {
			map.put(ngn, ngn.getVisualName());
		}
		engine = new TComboBoxEnum<EEngine>(EEngine.class, map);
		engine.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				String adresPort = Messages.getInstance().getString(
						"TDbposMainFrame.Adres_IP_nr_portu_2");
				lbPassword
						.setText(Messages
								.getInstance()
								.getString(
										"TDbposMainFrame.Haslo_administratora"));
				lbUserName.setText(Messages.getInstance().getString(
						"TDbposMainFrame.Login_administratora"));
				tfPassword.setEchoChar('\u25cf');
				switch (engine.getSelectedEnum()) {
				
				case MySQL:
					tfUserName.setText("root");
					lbConnectString.setText(adresPort + "3306 :");
					break;
				case MSSQL:
					tfUserName.setText("sa");
					lbConnectString.setText(adresPort + "52014:");
					break;
				case SYBASE:
					lbUserName.setText(Messages.getInstance().getString(
							"TDbposMainFrame.Nazwa_bazy"));
					if (tfUserName.getText().equals("sa")
							|| tfUserName.getText().equals("root") ||
							tfUserName.getText().equals("postgres"))
						tfUserName.setText("");
					lbConnectString.setText(adresPort + "2638 :");
					lbPassword.setText(Messages.getInstance().getString(
							"TDbposMainFrame.Numer_seryjny_bazy"));
					tfPassword.setText("");
					tfPassword.setEchoChar('\u0000');
					break;
				case POSTGRESQL:
					tfUserName.setText("postgres");
					lbConnectString.setText(adresPort + "5432 :");
					break;
				default:
					tfUserName.setText("");
					lbConnectString.setText(Messages.getInstance().getString(
							"TDbposMainFrame.Adres_serwera_sql"));
					break;
				}
			}
		});
		engine.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent ke) {

				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {

					tfConnectString.requestFocusInWindow();
				}
			}
		});
		tfConnectString = new JTextField();
		tfConnectString.setPreferredSize(new Dimension(300, 20));
		tfConnectString.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent ke) {

				switch (ke.getKeyCode()) {
				case KeyEvent.VK_ENTER:
				case KeyEvent.VK_DOWN:
					tfPassword.requestFocusInWindow();
					break;
				case KeyEvent.VK_UP:
					engine.requestFocusInWindow();
					break;
				}
			}
		});
		tfPassword = new JPasswordField();
		tfPassword.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent ke) {

				switch (ke.getKeyCode()) {
				case KeyEvent.VK_ENTER:
					if (!tfConnectString.getText().isEmpty()
							&& !tfPassword.getText().isEmpty()) {

						tfConnectString.requestFocusInWindow();
						connectDb();
					}
					break;
				case KeyEvent.VK_UP:
					tfConnectString.requestFocusInWindow();
					break;
				case KeyEvent.VK_DOWN:
					tfUserName.requestFocusInWindow();
					break;
				}
			}
		});
		tfUserName = new JTextField();
		tfUserName.setText("sa");
		tfUserName.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent ke) {

				switch (ke.getKeyCode()) {
				case KeyEvent.VK_ENTER:
					if (!tfConnectString.getText().isEmpty()
							&& !tfPassword.getText().isEmpty()) {

						connectDb();
					}
					break;
				case KeyEvent.VK_UP:
					tfPassword.requestFocusInWindow();
					break;
				}
			}
		});

		btnConnect = new JButton(Messages.getInstance().getString(
				"TDbposMainFrame.Polacz"));
		btnConnect.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {

				connectDb();
			}
		});
		btnExit = new JButton(Messages.getInstance().getString(
				"TDbposMainFrame.Anuluj"));
		btnExit.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				
				dispose();
			}
		});
		createMainPanel();
		pack();
		centerOnScreen();
		setResizable(false);
		createDialogListDb();
		setIconImage(new ImageIcon(getClass().getResource(
				"/pl/com/galnolix/resources/pyramid.png")).getImage());
		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {

				closeWindow();
			}

			public void windowIconified(WindowEvent e) {

				return;
			}
		});
	}

	/**
	 * Buduje główny panel formularza.
	 */
	public void createMainPanel() {

		
		JPanel panel = new JPanel(new SpringLayout());
		panel.add(lbDrivers);
		panel.add(engine);
		panel.add(lbConnectString);
		panel.add(tfConnectString);
		panel.add(lbPassword);
		panel.add(tfPassword);
		panel.add(lbUserName);
		panel.add(tfUserName);
		TSpringUtilities.makeCompactGrid(panel, 4, 2, 10, 10, 10, 10);
		JPanel bottomPanel = new JPanel(new FlowLayout());
		bottomPanel.add(btnConnect);
		bottomPanel.add(btnExit);
		JPanel tableMain = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tableMain.add(panel);
		this.getContentPane().add(tableMain, BorderLayout.CENTER);
		this.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
	}

	/**
	 * Wyświetla formularz.
	 */
	public void showGui() {

		this.setVisible(true);
	}

	/**
	 * Zamknięcie okna.
	 */
	public void closeWindow() {
		
		this.setVisible(false);
		System.exit(0);
	}

	/**
	 * Wyświetla komunikat o błędzie.
	 * 
	 * @param title
	 *            Komunikat do tytułu okna
	 * @param text
	 *            Zawartość wiadomości
	 */
	public void showErrorMessage(String title, String text) {

		JOptionPane.showOptionDialog(this, text, title,
				JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
				new String[] { "OK" }, null);
	}

	/**
	 * Wyświetla komunikat informacyjny.
	 * 
	 * @param title
	 *            Komunikat do tytułu okna
	 * @param text
	 *            Zawartość wiadomości
	 */
	public void showInfoMessage(String title, String text) {

		JOptionPane.showOptionDialog(this, text, title,
				JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
				null, new String[] { "OK" }, null);
	}

	/**
	 * Wyświetla pytanie użytkownikowi.
	 * 
	 * @param title
	 *            Komunikat do tytułu okna
	 * @param text
	 *            Zawartość wiadomości
	 */
	public int showQuestion(String title, String text) {

		return JOptionPane.showOptionDialog(
				this,
				text,
				title,
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				new String[] {
						Messages.getInstance().getString(
								"TDbposMainFrame.Tak"),
						Messages.getInstance()
								.getString("TDbposMainFrame.Nie") }, null);
	}

	private void createDialogListDb() {
		
		dialogListDb = new TDialog(getParentWindow(this), Messages
				.getInstance().getString("TDbposMainFrame.Baza_PCM"),
				Dialog.ModalityType.DOCUMENT_MODAL);
		panelLisbDb = new DbListDb(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				dialogListDb.dispose();
			}
		}, this);

		dialogListDb.add(panelLisbDb);
		dialogListDb.addWindowListener(new WindowListener() {

			@Override
			public void windowActivated(WindowEvent arg0) {

			}

			@Override
			public void windowClosed(WindowEvent arg0) {

				save();
			}

			@Override
			public void windowClosing(WindowEvent arg0) {

			}

			@Override
			public void windowDeactivated(WindowEvent arg0) {

			}

			@Override
			public void windowDeiconified(WindowEvent arg0) {

			}

			@Override
			public void windowIconified(WindowEvent arg0) {

			}

			@Override
			public void windowOpened(WindowEvent arg0) {

			}

		});
	}

	/**
	 * 
	 * @return sprawdzany string połączenia do bazy danych
	 */
	public String getConnectString() {
		
		String locDbName;
		
		switch (engine.getSelectedEnum()) {
		case MSSQL:
			locDbName = "/" + getDbName();
			break;
		case MySQL:
			locDbName = "/" + getDbName() + "?useUnicode=false" + "&characterEncoding=cp1250" + 
                                         "&connectionCollation=cp1250_polish_ci";
			break;
		case POSTGRESQL:
			if (getDbName().isEmpty())
				locDbName = "/postgres";
			else
				locDbName = "/" + getDbName();
			break;
		case SYBASE:
			locDbName = new String("ENG=" + tfUserName.getText() + ";DBN="
					+ tfUserName.getText() + ";");
			break;
		default:
			locDbName = "";
			break;
		}
		String ifToConnect = tfConnectString.getText();
		String port = "";
		int startPort = -1;
		startPort = ifToConnect.indexOf(",");
		if (startPort<0)
			startPort = ifToConnect.indexOf(":");
		if (startPort >= 0 && startPort + 1 < ifToConnect.length()) {
			port = ifToConnect.substring(startPort + 1);
			ifToConnect = ifToConnect.substring(0, startPort);
		}
		String connString = "";
		if (engine.getSelectedEnum() == EEngine.SYBASE) {
			connString = engine.getSelectedEnum().getConnectJdbcString()
					+ locDbName
					+ new String("LINKS=tcpip(HOST=" + ifToConnect
							+ ":PORT=" + port + ")");
		}
		else {
			connString = engine.getSelectedEnum().getConnectJdbcString()
					+ ifToConnect + ":" + port + locDbName;
		}
		return connString;
	}
	/**
	 * 
	 * @return sterownik wybranego silnika bazy danych
	 */
	public String getDrivers() {

		return engine.getSelectedEnum().getDriver();

	}

	public EEngine getEngineSelect() {

		return engine.getSelectedEnum();
	}

	private Window getParentWindow(Component c) {

		if (c == null) {

			return null;

		} else if (c instanceof Window) {

			return (Window) c;

		} else {

			return getParentWindow(c.getParent());
		}
	}

	/**
	 * 
	 * @return zwraca wpisane hasło
	 */
	public String getPassword() {

		return tfPassword.getText();
	}

	/**
	 * 
	 * @return Zwraca wpisaný w panelu nazwę administratora bazy danych
	 */
	public String getUserName() {

		return tfUserName.getText();
	}

	/**
	 *  Laczenie z bada danych i zebranie listy baz pod danym silnikiem i adresem.
	 */
	private void connectDb() {
		
		setDbName("");
		if (engine.getSelectedEnum() == EEngine.SYBASE) {
			setDbName(tfUserName.getText());
			try {
				String currDir = System.getProperty("user.dir");
				if (!currDir.endsWith(File.separator))
					currDir += File.separator;
				File f = new File(currDir + "jodbc.jar");
				if (!f.exists()) {
					showErrorMessage(Messages.getInstance().getString("TDbposMainFrame.Konfiguracja_polaczenia_do_bazy_Sybae"),Messages.getInstance().getString(
							"TDbposMainFrame.Brak_sterownika_ODBC_Sybase"));
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		TDbposSQL connectVer = new TDbposSQL(this);
		String result = connectVer.ConnectToDb();
		if (result != null) {

			showErrorMessage(Messages.getInstance().getString(
					"TDbposMainFrame.polaczenie_z_baza_danych"), result);
			return;
		}
		
		if (engine.getSelectedEnum() == EEngine.SYBASE) {
			save();
			this.dispose();
		}
		
		listDb = connectVer.getListDb();
		if (listDb != null) {

			if (listDb.size() > 0) {
				panelLisbDb.SetDbList(listDb);
				dialogListDb.setVisible(true);
			}
		}
	}

	/**
	 * Metoda do zapisywania danych połączenia do bazy w pliku konfiguracyjnym
	 */
	private void save() {
		
		if (!getDbName().isEmpty()) {
			
			if (listDb != null)
				listDb.clear();
			setSerialNo("");
			TDbposSQL connectVer = new TDbposSQL(this);
			String result = connectVer.GetParamFromDb();
			if (result != null) {

				showErrorMessage(Messages.getInstance().getString(
						"TDbposMainFrame.polaczenie_z_baza_danych"), result);
				return;
			}

			setSerialNo(connectVer.serialNo);

			try {
				if (engine.getSelectedEnum() == EEngine.SYBASE) {
					locParamController.writeParamConnect(getDrivers(),
							getConnectString(), "dba", getSerialNo());
					
				} else {
					locParamController.writeParamConnect(getDrivers(),
							getConnectString(), getDbName(), getSerialNo());
				}
				locParamController.setFileResultOk();
				System.exit(0);
			} catch (EAppConfigException e) {
				e.printStackTrace();
				showErrorMessage(Messages.getInstance().getString(
						"TDbposMainFrame.Konfiguracja"), Messages
						.getInstance().getString(
								"TDbposMainFrame.Blad_zapisu_konfiguracji_polaczenia")
						+ e.getMessage());
			}
		}
	}
}
