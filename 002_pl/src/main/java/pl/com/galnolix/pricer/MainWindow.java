/*
 * Builds the Swing window in which a scanned or typed product code is linked to, or unlinked from,
 * an ESL number, with one of three modes chosen from the menu. The file writer, event journal and
 * database come from TAppPricer. Each mode method detaches the listeners kept in codeFieldListener
 * and eslFieldListener and attaches its own, so pressing Enter in a text field runs only the
 * current mode's handler. A handler reads the fields, appends to the on-screen log and the
 * journal, and writes a TARGETLINK entry through PFIFiles. When the database is connected, it also
 * checks the product with isProductExist and calls updateListOfESL.
 */
package pl.com.galnolix.pricer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Okno połączeń cena elektroniczna - etykietka.
 */
public class MainWindow extends JFrame {

	/* UID */
	private static final long serialVersionUID = 1L;
	/* Formater plików */
	private PFIFiles pfiFiles;
	/*
	 * Lokalny rejestr zdarzeń
	 */
	private IEventJournal locEventJournal;
	/* Lokalne połączenie z bazą danych */
	private IDatabase db;
	/* Okna programu */
	private static ConfigWindow configWindow = null;
	/**
	 * Both auxiliary windows are static and created lazily on first use, then shown again on later
	 * requests, so every MainWindow in the process shares one instance of each.
	 */
	private static AboutWindow aboutWindow = null;
	/* Rozmar okna */
	private Dimension windowsSize = new Dimension(350, 175);
	/**
	 * The window switches between these two sizes only from the "Pokaż log" menu item; the extra
	 * height exposes the log panel, which starts 127 pixels below the top of the content pane.
	 */
	private Dimension windowsSizeWithLog = new Dimension(350, 400);

	/* Pola tekstowe */
	private JTextField codeField;
	/**
	 * These two fields are created in initialize(), so initialize() must run before any mode
	 * method touches them.
	 */
	private JTextField eslField;
	/* Obsługa pól tekstowych w bieżącym trybie pracy */
	private ActionListener codeFieldListener;
	/**
	 * The listeners currently attached are kept here so the next mode switch can detach exactly
	 * these before attaching its own.
	 */
	private ActionListener eslFieldListener;

	/* Obsługa logu */
	private JTextArea logArea;

	/* Tymczasowe wartości dla kodu i etykietki */
	private String codeString = null;
	/**
	 * These hold the field texts after the fields are cleared, for the log, journal, file and
	 * database calls; each handler resets them to null when it finishes.
	 */
	private String eslString = null;

	/**
	 * Konstruktor okna połączeń .
	 *
	 * Utwórz okno zarządzania połączeniami etykieta-cena.
	 */
    public MainWindow() {
		super();

		/* Weź obiekt formatera plików */
		pfiFiles = TAppPricer.getPFIFiles();
		/* Weź obiekt lokalnego rejestru zdarzeń */
		locEventJournal = TAppPricer.getEventJournal();
		/* Zgetuj połączenie z bazą danych */
		db = TAppPricer.getDatabase();

		// A failed connection only shows a warning, and the window is still built; the handlers
		// then take their disconnected branches, which write files without checking products.
		if (!db.isConnectionEstablished()) {
			JOptionPane.showMessageDialog(this,
					"Błąd połączenia z bazą danych. Sprawdź ustawienia!",
					"Uwaga!", JOptionPane.ERROR_MESSAGE);
		}

		setIconImage(new ImageIcon(getClass().getResource("/pl/com/galnolix/pricer/icon.png")).getImage());

		// Order matters: the components must exist before the menu listeners and
		// modeAddingConnection() attach to them.
		initialize();
		initializeMenu();
		modeAddingConnection(); // Domyślnie jest tryb dodawania połączenia
	}

	/**
	 * Inicjuj okno połączeń.
	 */
	void initialize() {

		// Ustaw pozycje i rozmiar okna, operacje na zamknięcie okna, tytuł okna
		Dimension dm = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the window using the small size, e.g. on a 1920x1080 screen the corner is at
		// ((1920-350)/2, (1080-175)/2) = (785, 452).
		setLocation((dm.width - windowsSize.width) / 2, (dm.height - windowsSize.height) / 2);
		setSize(windowsSize.width, windowsSize.height);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setTitle("Pricer - Linker etykiet wer. " + TAppPricer.appVersion());
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		// The user cannot resize the window, so its size changes only through setSize in the log
		// menu handler.
		setResizable(false);

		// Utwórz panel zawartości okna o układzie springowym
		JLayeredPane contentPane = new JLayeredPane();
		getContentPane().add(contentPane, BorderLayout.CENTER);
		SpringLayout sl_contentPane = new SpringLayout();
		contentPane.setLayout(sl_contentPane);

		// Dodaj kontener z polami tekstowymi zadaj jego powiązania
		JPanel fieldContainer = new JPanel();
		sl_contentPane.putConstraint(SpringLayout.NORTH, fieldContainer, 10, SpringLayout.NORTH, contentPane);
		sl_contentPane.putConstraint(SpringLayout.WEST, fieldContainer, 10, SpringLayout.WEST, contentPane);
		sl_contentPane.putConstraint(SpringLayout.EAST, fieldContainer, -10, SpringLayout.EAST, contentPane);
		fieldContainer.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPane.add(fieldContainer);

		JPanel logContainer = new JPanel();
		// The field panel ends 16 pixels above the log panel, whose top is fixed at 127, so the
		// field panel spans from y=10 to y=111.
		sl_contentPane.putConstraint(SpringLayout.SOUTH, fieldContainer, -16, SpringLayout.NORTH, logContainer);
		sl_contentPane.putConstraint(SpringLayout.NORTH, logContainer, 127, SpringLayout.NORTH, contentPane);
		sl_contentPane.putConstraint(SpringLayout.EAST, logContainer, 0, SpringLayout.EAST, fieldContainer);
		sl_contentPane.putConstraint(SpringLayout.WEST, logContainer, 10, SpringLayout.WEST, contentPane);
		sl_contentPane.putConstraint(SpringLayout.SOUTH, logContainer, -10, SpringLayout.SOUTH, contentPane);
		logContainer.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));

		// Utwórz container kontenera z polami tekstowymi
		SpringLayout sl_fieldContainer = new SpringLayout();
		fieldContainer.setLayout(sl_fieldContainer);

		/* Utwórz pole tekstowe z kodem artykułu */
		codeField = new JTextField();
		// The code field is anchored 53 pixels above the panel bottom, and the ESL field hangs 13
		// pixels below it.
		sl_fieldContainer.putConstraint(SpringLayout.SOUTH, codeField, -53, SpringLayout.SOUTH, fieldContainer);
		sl_fieldContainer.putConstraint(SpringLayout.EAST, codeField, -14, SpringLayout.EAST, fieldContainer);
		codeField.setFont(new Font("Arial", Font.PLAIN, 20));
		fieldContainer.add(codeField);
		codeField.setColumns(10);

		/* Utwórz pole tekstowe z etykietką */
		eslField = new JTextField();
		sl_fieldContainer.putConstraint(SpringLayout.NORTH, eslField, 13, SpringLayout.SOUTH, codeField);
		sl_fieldContainer.putConstraint(SpringLayout.WEST, eslField, 69, SpringLayout.WEST, fieldContainer);
		sl_fieldContainer.putConstraint(SpringLayout.EAST, eslField, -14, SpringLayout.EAST, fieldContainer);
		eslField.setFont(new Font("Arial", Font.PLAIN, 20));
		fieldContainer.add(eslField);
		eslField.setColumns(10);

		/* Dodaj lejbal oznaczający pole tekstowe z kodem oraz ustaw wygląd obramówki */
		JLabel lblCode = new JLabel("KOD :");
		sl_fieldContainer.putConstraint(SpringLayout.NORTH, lblCode, 13, SpringLayout.NORTH, fieldContainer);
		sl_fieldContainer.putConstraint(SpringLayout.NORTH, codeField, -3, SpringLayout.NORTH, lblCode);
		sl_fieldContainer.putConstraint(SpringLayout.WEST, codeField, 6, SpringLayout.EAST, lblCode);
		sl_fieldContainer.putConstraint(SpringLayout.WEST, lblCode, 10, SpringLayout.WEST, fieldContainer);
		lblCode.setFont(new Font("Tahoma", Font.PLAIN, 20));
		fieldContainer.add(lblCode);

		/* Dodaj lejbal oznaczający pole tekstowe z etykietką oraz ustaw wygląd obramówki */
		JLabel lblEsl = new JLabel("ESL :");
		sl_fieldContainer.putConstraint(SpringLayout.NORTH, lblEsl, 3, SpringLayout.NORTH, eslField);
		sl_fieldContainer.putConstraint(SpringLayout.EAST, lblEsl, -6, SpringLayout.WEST, eslField);
		lblEsl.setFont(new Font("Tahoma", Font.PLAIN, 20));
		fieldContainer.add(lblEsl);

		/* Dodaj i ustaw pola tekstowe dla error logu */
		contentPane.add(logContainer);
		// With a null layout the inner panel is placed by absolute bounds: 297x188 at offset
		// (10,11).
		logContainer.setLayout(null);

		JPanel logAreaContainer = new JPanel();
		logAreaContainer.setBounds(10, 11, 297, 188);
		logContainer.add(logAreaContainer);
		logAreaContainer.setLayout(new BorderLayout(0, 0));

		logArea = new JTextArea();
		logArea.setLineWrap(true);
		// The log is read-only for the user and is only appended to by the handlers.
		logArea.setEditable(false);
		logArea.setFont(new Font("Arial", Font.PLAIN, 10));
		JScrollPane scroll = new JScrollPane(logArea);
		// The vertical scrollbar is always shown, even when the log is empty.
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		logAreaContainer.add(scroll);
	}

	/**
	 * Inicjuj menu powiązań ręcznych.
	 */
	void initializeMenu() {

		JMenuBar menuBar = new JMenuBar();

		// Dodaj menu trybu pracy
		JMenu menu = new JMenu("Tryb pracy");
		menuBar.add(menu);

		// Dodaj RadioButton'y odpowiadające trybom pracy
		JRadioButtonMenuItem mode1 = new JRadioButtonMenuItem("Dodanie połączenia");
		JRadioButtonMenuItem mode2 = new JRadioButtonMenuItem("Usunięcie połączeń z towarem");
		JRadioButtonMenuItem mode3 = new JRadioButtonMenuItem("Usunięcie połączenia z etykietą");

		// Pierwszy tryb włączony jest domyślnie
		mode1.setSelected(true);

		// Pierwszy tryb.
		mode1.setToolTipText("Pozwala dodać połączenie pomiędzy towarem a etykietą.");
		mode1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_MASK));
		mode1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio items are not placed in a ButtonGroup, so each handler deselects the
				// other two itself; without this several modes would appear checked at once.
				if (mode1.isEnabled()) {
					mode2.setSelected(false);
					mode3.setSelected(false);
					modeAddingConnection();
					codeField.requestFocus();
					// setText(null) empties both fields so that a half-entered pair from the
					// previous mode is not reused.
					codeField.setText(null);
					eslField.setText(null);
				}
			}
		});
		menu.add(mode1);

		// Drugi tryb.
		mode2.setToolTipText("Pozwala usunąć połączenie pomiędzy towarem a " +
							 "wszystkimi powiązanymi z nim etykietkami.");
		mode2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_MASK));
		mode2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (mode2.isEnabled()) {
					mode1.setSelected(false);
					mode3.setSelected(false);
					modeRemoveItemIDConnection();
					codeField.requestFocus();
					codeField.setText(null);
					eslField.setText(null);
				}
			}
		});
		menu.add(mode2);

		// Trzeci tryb.
		mode3.setToolTipText("Pozwala usunąć połączenie etykiety z powiązanym towarem.");
		mode3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.CTRL_MASK));
		mode3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (mode3.isEnabled()) {
					mode1.setSelected(false);
					mode2.setSelected(false);
					modeRemoveESLConnection();
					// The focus goes to the ESL field because this mode disables the code field.
					eslField.requestFocus();
					codeField.setText(null);
					eslField.setText(null);
				}
			}
		});
		menu.add(mode3);

		// Menu opcji
		menu = new JMenu("Opcje");
		menuBar.add(menu);

		// Wywołanie okna konfiguracji programu
		JMenuItem menuItem = new JMenuItem("Konfiguracja");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.ALT_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The config window is built on first request only; later requests show the same
				// instance again.
				if (configWindow == null) {
					configWindow = new ConfigWindow();
				}
				configWindow.setVisible(true);
			}
		});
		menu.add(menuItem);

		// Pokaż/Ukryj window z logiem zdarzeń
		JCheckBoxMenuItem logMenuItem = new JCheckBoxMenuItem("Pokaż log");
		logMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.ALT_MASK));
		logMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// By the time this runs the check box has already toggled, so its state decides
				// the size: checked gives 350x400 with the log, unchecked gives 350x175 without
				// it.
				if (logMenuItem.isSelected()) {
					logMenuItem.setSelected(true);
					setSize(windowsSizeWithLog.width, windowsSizeWithLog.height);
				} else {
					logMenuItem.setSelected(false);
					setSize(windowsSize.width, windowsSize.height);
				}
			}
		});
		menu.add(logMenuItem);

		// Menu informacje
		menu = new JMenu("Info");
		menuBar.add(menu);

		// Wywołanie okna informacji programu
		menuItem = new JMenuItem("O programie");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (aboutWindow == null) {
					aboutWindow = new AboutWindow();
				}
				aboutWindow.setVisible(true);
			}
		});
		menu.add(menuItem);

		// Sepator
		menu.add(new JSeparator());

		// Wyjście  z programu
		menuItem = new JMenuItem("Zakończ");
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The database is disposed before exit on this menu path; the frame's own close
				// button exits through EXIT_ON_CLOSE, which does not run this handler.
				db.dispose();
				System.exit(0);
			}
		});
		menu.add(menuItem);

		setJMenuBar(menuBar);
	}

	/**
	 * Tryb dodawania połączenia
	 */
	void modeAddingConnection() {

		codeField.setEnabled(true);
		eslField.setEnabled(true);

		// Usuń poprzednie connection'y
		codeField.removeActionListener(codeFieldListener);
		// Detaching first keeps a single handler per field; otherwise one Enter would also run the
		// previous mode's handler.
		eslField.removeActionListener(eslFieldListener);

		// Skonfiguruj connection dla codeField
		codeFieldListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Without a database, no product check is possible, so Enter just moves on to the
				// ESL field.
				if(!db.isConnectionEstablished()) {
					eslField.requestFocus();
				} else {
					try {
						// Sprawdź czy towar jest w bazie danych
						if (!db.isProductExist(codeField.getText())) {
							logArea.append("Brak towaru: " + codeField.getText() + " w bazie.\n");
							codeField.setText(null);
							codeField.requestFocus();
						} else {
							eslField.requestFocus();
						}
					} catch (EDatabaseException ex) {
						// A read error is only journaled; the field text and focus stay as they
						// were.
						locEventJournal.logEvent(Level.WARNING,
								"Błąd podczas odczytu towaru: "
										+ codeString + " z bazy.");
					}
				}
			}
		};

		// Skonfiguruj connection dla eslField
		eslFieldListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				if(!db.isConnectionEstablished()) {
					// In the disconnected branch the pair is written to the file with no product
					// check and no database update; empty text is passed as an empty string, not
					// null, so createTARGETLINK still formats an add line.
					codeString = codeField.getText();
					eslString = eslField.getText();

					codeField.setText(null);
					eslField.setText(null);
					codeField.requestFocus();

					logArea.append("Dodano połączenie:\n  Kod = " + codeString +
							" ESL = " + eslString + "\n");

					locEventJournal.logEvent(Level.FINE,
							"Dodano połączenie:  Kod = " + codeString +
							" ESL = " + eslString);

					// Utwórz linią konfigurejcyjną dla wpisanego towaru
					pfiFiles.createTARGETLINK(codeString, eslString);

					codeString = null;
					eslString = null;

				} else {
					try {
						// Jeśli w polu etykietki wpisano kod towaru, przenieś go do pola kodu
						if (db.isProductExist(eslField.getText())) {
							codeField.setText(eslField.getText());
							eslField.setText(null);
							eslField.requestFocus();
						} else {
							// Dodaj nowe połączenie
							codeString = codeField.getText();
							eslString = eslField.getText();

							codeField.setText(null);
							eslField.setText(null);
							codeField.requestFocus();

							logArea.append("Dodano połączenie:\n  Kod = " + codeString +
									" ESL = " + eslString + "\n");

							locEventJournal.logEvent(Level.FINE,
									"Dodano połączenie:  Kod = " + codeString +
									" ESL = " + eslString);

							// Utwórz linią konfigurejcyjną dla znalezionego towaru
							pfiFiles.createTARGETLINK(codeString, eslString);

							// Zaaktualizuj wykaz etykietek towaru
							try {
								// The database update runs after the file is written, so a failure
								// here is only journaled and the file stays in place.
								db.updateListOfESL(codeString, eslString);
							} catch (EDatabaseException ex) {
								locEventJournal.logEvent(Level.WARNING,
										"Błąd podczas aktualizacji danych towaru: "
												+ codeString);
							}

							codeString = null;
							eslString = null;
						}
					} catch (EDatabaseException ex) {
						locEventJournal.logEvent(Level.WARNING,
								"Błąd podczas odczytu towaru: "
										+ codeString + " z bazy.");
					}
				}
			}
		};

		// Dodaj connection'y
		codeField.addActionListener(codeFieldListener);
		// Both fields get a listener because adding a link needs a code and then an ESL.
		eslField.addActionListener(eslFieldListener);
	}

	/**
	 * Tryb usuwania połączeń z towarem
	 */
	void modeRemoveItemIDConnection() {

		codeField.setEnabled(true);
		// Only the code is needed to drop all of a product's links, so the ESL field is disabled
		// and gets no new listener; eslFieldListener keeps its old, already detached value.
		eslField.setEnabled(false);

		// Usuń poprzednie connection'y
		codeField.removeActionListener(codeFieldListener);
		eslField.removeActionListener(eslFieldListener);

		// Skonfiguruj connection dla codeField
		codeFieldListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				if(!db.isConnectionEstablished()) {

					// Without a database the removal is written to the file for whatever text was
					// entered, with no product check.
					codeString = codeField.getText();

					codeField.setText(null);
					codeField.requestFocus();

					logArea.append("Usunięto połączenia dla towaru:\n  Kod = " +
							codeString + "\n");

					locEventJournal.logEvent(Level.FINE,
							"Usunięto połączenia dla towaru: Kod = " + codeString);

					// Utwórz linią konfigurejcyjną dla wpisanego towaru
					pfiFiles.createTARGETLINK(codeString, null);

					codeString = null;
					eslString = null;

				} else {
					try {
						// Sprawdź czy towar jest w bazie danych
						if (db.isProductExist(codeField.getText())) {

							codeString = codeField.getText();

							codeField.setText(null);
							codeField.requestFocus();

							logArea.append("Usunięto połączenia dla towaru:\n  Kod = " +
									codeString + "\n");

							locEventJournal.logEvent(Level.FINE,
									"Usunięto połączenia dla towaru: Kod = " + codeString);

							// Utwórz linią konfigurejcyjną dla znalezionego towaru
							pfiFiles.createTARGETLINK(codeString, null);

							try {
								// A null ESL passed to updateListOfESL matches the file entry for
								// removing all labels of this product.
								db.updateListOfESL(codeString, null);
							} catch (EDatabaseException ex) {
								locEventJournal.logEvent(Level.WARNING,
										"Błąd podczas aktualizacji danych towaru: "
												+ codeString);
							}

							codeString = null;
							eslString = null;

						} else {

							// Jeśli towaru nie ma w bazie danych
							logArea.append("Brak towaru: " + codeField.getText() + " w bazie.\n");
							codeField.setText(null);
							codeField.requestFocus();
						}
					} catch (EDatabaseException ex) {
						locEventJournal.logEvent(Level.WARNING,
								"Błąd podczas odczytu towaru: "
										+ codeString + " z bazy.");
					}
				}
			}
		};

		// Dodaj connection'y
		codeField.addActionListener(codeFieldListener);
	}

	/**
	 * Tryb usuwania połączenia z etykietą
	 */
	void modeRemoveESLConnection() {

		codeField.setEnabled(false);
		// Only the ESL is needed here, so the code field is disabled; codeFieldListener keeps its
		// old, already detached value.
		eslField.setEnabled(true);

		// Usuń poprzednie connection'y
		codeField.removeActionListener(codeFieldListener);
		eslField.removeActionListener(eslFieldListener);

		// Skonfiguruj connection dla eslField
		eslFieldListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Usuń połączenie z etykietą
				eslString = eslField.getText();

				eslField.setText(null);
				eslField.requestFocus();

				logArea.append("Usunięto połączenie z etykietą\n  ESL = " + eslString + "\n");

				locEventJournal.logEvent(Level.FINE,
						"Usunięto połączenie z etykietą ESL = " + eslString);

				// Utwórz linią konfigurejcyjną dla etykietki
				pfiFiles.createTARGETLINK(null, eslString);

				try {
					// If writing the files throws UncheckedIOException, this update and the resets
					// below are skipped, because nothing in this handler catches it.
					db.updateListOfESL(null, eslString);
				} catch (EDatabaseException ex) {
					locEventJournal.logEvent(Level.WARNING,
							"Błąd podczas aktualizacji danych towaru: "
									+ codeString);
				}

				codeString = null;
				eslString = null;
			}
		};

		// Dodaj connection'y
		eslField.addActionListener(eslFieldListener);
	}
}
