/*
 * Builds the start-up window where the operator edits local settings and picks the display to use.
 * show reads each parameter from the "LocalParams" section, using the coded defaults, and fills
 * the fields. It then lays out a settings grid, a screen list and a save toggle, and calls
 * addScreens to add one row for each configuration of each graphics device. A row's button writes
 * every setting back through saveConfigruation and passes that configuration's bounds and the
 * toggle state to TReceiptViewer.setWindowPosition. It then hides the window and calls
 * TReceiptViewer.showScreen. The directory buttons open a chooser that fills their text fields,
 * and closing the window exits the application.
 */
package pl.com.galnolix.receiptviewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.utilities.swing.filechooser.TFileChooserFactory;

//klasa odpowiedzialna za wygenerowanie okna dialogowego wyboru ekranu
public class TReceiptViewerUIScreenSelector {
	// ramka z wyborem ekranu
	private JFrame screenFrame;

	// panel z kartami graficznymi
	private JPanel panelScreenList;

	// przycisk zapamiętywania wyboru karty graficznej
	private JToggleButton btnSave;

	// etykiety dla parametrów uruchomieniowych
	private JTextField tfPort;
	private JButton btnBckDirIDLE;
	private JButton btnBckDirReceipt;
	private JTextField tfBckDirIDLE;
	private JTextField tfBckDirReceipt;
	private JSpinner spTimeout;
	private JSpinner spScaleTransparency;
	private JSpinner spScaleReceipt;
	private JTextField tfScaleFont;
	private JComboBox cbLanguage;
	private JComboBox cbShowDiscount;

	// listy wyboru
	private String[] tabLanguageName = new String[] { "polski", "angielski" };
	/**
	 * Parallel to tabLanguageName by index: the selected combo index picks the value that is
	 * stored.
	 */
	private String[] tabLanguageValue = new String[] { "POLISH", "ENGLISH" };
	private String[] tabShowDiscountName = new String[] { "tak", "nie" };
	/**
	 * Parallel to tabShowDiscountName: "tak" maps to "Y" and "nie" to "N".
	 */
	private String[] tabShowDiscountValue = new String[] { "Y", "N" };

	// referencja do pliku konfiguracji
	IConfigParamController config;

	// konstruktor okna
	TReceiptViewerUIScreenSelector(IConfigParamController config) {
		this.config = config;
	}

	// wyświetla okno
	public void show() {
		// tworzenie ramki okna
		screenFrame = new JFrame();
		screenFrame.setTitle("Ekran klienta v. " + TReceiptViewer.appVersion());
		screenFrame.setResizable(false);
		// This base size is grown by 30 px for each screen row that addScreens adds.
		screenFrame.setSize(400, 320);
		screenFrame.setLocation(200, 200);
		// Closing this window without choosing a screen ends the JVM.
		screenFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// konfiguracja
		String section = "LocalParams";
		// The third argument is the value used when the parameter is absent.
		int port = config.readParamAsIntWithDefault(section, "Port", 1002);
		String bckDirIDLE = config.readParamAsStringWithDefault(section, "BackgroundDirIdle", "C:\\BackgroundIdle");
		String bckDirReceipt = config.readParamAsStringWithDefault(section, "BackgroundDirReceipt", "C:\\BackgroundReceipt");
		int timeout = config.readParamAsIntWithDefault(section, "BackgroundTimeout", 10);
		int scaleTransparency = config.readParamAsIntWithDefault(section, "ScaleTransparency", 8);
		int scaleReceipt = config.readParamAsIntWithDefault(section, "ScaleReceipt", 5);
		String scaleFont = config.readParamAsStringWithDefault(section, "ScaleFont", "1.00");
		String language = config.readParamAsStringWithDefault(section, "Language", "POLISH");
		String showDiscount = config.readParamAsStringWithDefault(section, "ShowDiscount", "Y");

		// borders
		TitledBorder border1 = BorderFactory.createTitledBorder("Ustawienia");
		TitledBorder border2 = BorderFactory.createTitledBorder("Wybór ekranu");
		
		// panel główny
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JPanel panelSave = new JPanel();
		// Nine rows of label and field pairs, matching the nine pairs added below.
		JPanel panelSettings = new JPanel(new GridLayout(9, 2));
		panelSettings.setBorder(border1);

		// komponenty okna
		tfPort = new JTextField(Integer.toString(port));
		tfPort.setHorizontalAlignment(JTextField.RIGHT);
		// Only the selected state matters; it becomes the second argument of setWindowPosition,
		// and the text just mirrors it.
		btnSave = new JToggleButton("Nie");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JToggleButton btnSave = (JToggleButton) evt.getSource();
				if (btnSave.isSelected())
					btnSave.setText("Tak");
				else
					btnSave.setText("Nie");
			}
		});
		btnBckDirIDLE = new JButton("...");
		btnBckDirIDLE.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				chooseDirectory(tfBckDirIDLE);
			}
		});
		btnBckDirReceipt = new JButton("...");
		btnBckDirReceipt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				chooseDirectory(tfBckDirReceipt);
			}
		});
		tfBckDirIDLE = new JTextField(bckDirIDLE);
		tfBckDirReceipt = new JTextField(bckDirReceipt);
		spTimeout = new JSpinner();
		spTimeout.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				// The default spinner model has no bounds, so this listener pulls any value below
				// 1 back to 1. The setValue call fires the listener again, and the second pass
				// accepts the value.
				int value = new Integer(spTimeout.getValue().toString());
				if (value < 1)
					spTimeout.setValue(1);
			}
		});
		// The initial value passes through the listener, so a stored timeout of 0 shows as 1.
		spTimeout.setValue(timeout);
		spScaleTransparency = new JSpinner();
		spScaleTransparency.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				// Clamps to the range 0 to 10; a stored 12 becomes 10 and a stored -3 becomes 0.
				int value = new Integer(spScaleTransparency.getValue().toString());
				if (value < 0)
					spScaleTransparency.setValue(0);
				if (value > 10)
					spScaleTransparency.setValue(10);
			}
		});
		spScaleTransparency.setValue(scaleTransparency);
		spScaleReceipt = new JSpinner();
		spScaleReceipt.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				// Same 0 to 10 clamp as the transparency spinner.
				int value = new Integer(spScaleReceipt.getValue().toString());
				if (value < 0)
					spScaleReceipt.setValue(0);
				if (value > 10)
					spScaleReceipt.setValue(10);
			}
		});
		spScaleReceipt.setValue(scaleReceipt);
		tfScaleFont = new JTextField(scaleFont);
		tfScaleFont.setHorizontalAlignment(JTextField.RIGHT);
		cbShowDiscount = new JComboBox(tabShowDiscountName);
		// Any stored value other than "Y" selects "nie".
		cbShowDiscount.setSelectedIndex((showDiscount.equals("Y"))?0:1);
		cbLanguage = new JComboBox(tabLanguageName);
		// Any stored value other than "POLISH" selects the English entry.
		cbLanguage.setSelectedIndex((language.equals("POLISH"))? 0:1);

		// panel listy ekranów
		panelScreenList = new JPanel(new GridBagLayout());
		panelScreenList.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.weightx = 1;
		// The filler takes the spare height, and screen rows inserted before it stack at the top.
		gc.weighty = 1;
		JPanel dummyPanel = new JPanel();
		panelScreenList.add(dummyPanel, gc);

		// panel z przyciskiem zapamiętywania wyboru karty graficznej
		panelSave.add(new JLabel("Zapisać wybór ekranu:"));
		panelSave.add(btnSave);

		// umieszczanie komponentów
		JPanel b1 = new JPanel(new BorderLayout());
		b1.add(tfBckDirIDLE, BorderLayout.CENTER);
		b1.add(btnBckDirIDLE, BorderLayout.EAST);
		JPanel b2 = new JPanel(new BorderLayout());
		b2.add(tfBckDirReceipt, BorderLayout.CENTER);
		b2.add(btnBckDirReceipt, BorderLayout.EAST);
		panelSettings.add(new JLabel("Port serwera:"));
		panelSettings.add(tfPort);
		panelSettings.add(new JLabel("Katalog tapet - tryb \"bezczynność\":"));
		panelSettings.add(b1);
		panelSettings.add(new JLabel("Katalog tapet - tryb \"paragon\":"));
		panelSettings.add(b2);
		panelSettings.add(new JLabel("Timeout zmiany tapety (s.):"));
		panelSettings.add(spTimeout);
		panelSettings.add(new JLabel("Współczynnik przezroczystości:"));
		panelSettings.add(spScaleTransparency);
		panelSettings.add(new JLabel("Współczynnik szerokości paragonu:"));
		panelSettings.add(spScaleReceipt);		
		panelSettings.add(new JLabel("Współczynnik wielkości czcionki:"));
		panelSettings.add(tfScaleFont);		
		panelSettings.add(new JLabel("Pokazywanie rabatu:"));
		panelSettings.add(cbShowDiscount);
		panelSettings.add(new JLabel("Język ekranu:"));
		panelSettings.add(cbLanguage);
		// The titled border replaces the empty padding border set on this panel earlier.
		panelScreenList.setBorder(border2);
		panel.add(panelScreenList, BorderLayout.CENTER);
		panel.add(panelSettings, BorderLayout.PAGE_START);
		panel.add(panelSave, BorderLayout.PAGE_END);
		screenFrame.add(panel);

		//dodanie kart graficznych
		addScreens();

		// wyświetla okno
		screenFrame.setVisible(true);
		screenFrame.requestFocus();
	}

	// dodaje dostępne karty graficzne do panelu wyboru ekranu
	private void addScreens() {
		// dodanie kart graficznych
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.weightx = 1;
		// For devices A and B with one configuration each, B's row is inserted at index 0 after
		// A's, so it appears above A.
		GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		for (int j = 0; j < devices.length; ++j) {
			GraphicsConfiguration[] configurations = devices[j].getConfigurations();
			for (int k = 0; k < configurations.length; ++k) {
				// Final so the button listener can capture this row's configuration.
				final GraphicsConfiguration configuration = configurations[k];
				JPanel panelScreen = new JPanel(new GridLayout(1, 2));
				panelScreen.setPreferredSize(new Dimension(390, 35));
				JButton btnSelect = new JButton("Wybierz");
				btnSelect.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						// Settings are written before the window is positioned and the viewer is
						// shown.
						saveConfigruation();
						// The viewer window is placed on the chosen configuration's bounds.
						TReceiptViewer.setWindowPosition(configuration.getBounds(), btnSave.isSelected());
						screenFrame.setVisible(false);
						TReceiptViewer.showScreen();
					}
				});
				JPanel p1 = new JPanel(new GridLayout(2, 2));
				p1.add(new JLabel("ID:"));
				p1.add(new JLabel(configuration.getDevice().getIDstring()));
				p1.add(new JLabel("Rozdzielczość: "));
				p1.add(new JLabel("" + (int) configuration.getBounds().getWidth() + "x"
						+ (int) configuration.getBounds().getHeight()));
				panelScreen.add(p1);
				panelScreen.add(btnSelect);
				panelScreenList.add(panelScreen, gc, 0);
				// Each row adds 30 px to the frame height, while the row itself asks for 35 px.
				screenFrame.setSize(screenFrame.getWidth(), screenFrame.getHeight() + 30);
			}
		}
	}

	// zapamiętywanie konfiguracji
	private void saveConfigruation() {
		String section = "LocalParams";

		try {
			config.writeParamAsInt(section, "Port", Integer.parseInt(tfPort.getText()));
			config.writeParamAsString(section, "BackgroundDirIdle", tfBckDirIDLE.getText());
			config.writeParamAsString(section, "BackgroundDirReceipt", tfBckDirReceipt.getText());
			// The spinners hold Integer values, so the cast unboxes them.
			config.writeParamAsInt(section, "BackgroundTimeout", (int) spTimeout.getValue());
			config.writeParamAsInt(section, "ScaleTransparency", (int) spScaleTransparency.getValue());
			config.writeParamAsInt(section, "ScaleReceipt", (int) spScaleReceipt.getValue());
			config.writeParamAsString(section, "ScaleFont", tfScaleFont.getText());
			// The selected index maps to the stored value through the parallel arrays.
			config.writeParamAsString(section, "Language", tabLanguageValue[cbLanguage.getSelectedIndex()]);
			config.writeParamAsString(section, "ShowDiscount", tabShowDiscountValue[cbShowDiscount.getSelectedIndex()]);
		} catch (EAppConfigException e) {
			e.printStackTrace();
		}
	}

	// wybór katalogu
	private void chooseDirectory(JTextField tfDir) {
		// The chooser opens at the field's current path, and the field changes only when the
		// dialog is approved.
		JFileChooser fc = TFileChooserFactory.createDirectoriesChooserDialog(tfDir.getText());
		fc.setDialogTitle("Wskaż katalog");
		if (fc.showOpenDialog(screenFrame.getContentPane()) == JFileChooser.APPROVE_OPTION)
			tfDir.setText(fc.getSelectedFile().getPath());
	}

}
