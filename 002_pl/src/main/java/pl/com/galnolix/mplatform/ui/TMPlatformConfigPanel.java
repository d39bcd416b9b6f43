/*
 * Lets the user view and edit program settings: the log level, the log file path, the price-change
 * option and, when the database reports a shop, whether central-warehouse contractors are listed.
 * The constructor builds the layout, then loads the current values from the application's
 * parameter controller and keeps them as originals, then enables or disables editing. Save
 * compares the controls with the originals, writes only the changed values, and calls the supplied
 * close listener only when saving succeeds. Close calls the listener without saving. Restore only
 * refills the controls after confirmation, so nothing is stored until Save.
 */
package pl.com.galnolix.mplatform.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.mplatform.TMPlatformApp;
import pl.com.galnolix.mplatform.TMPlatformParamController;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.filechooser.TFileChooserFactory;

public class TMPlatformConfigPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JButton btnClose = new JButton("Zamknij");
	private JButton btnOk = new JButton("Zapisz");
	private JButton btnRestore = new JButton("Przywr\u00f3c domy\u015blne ust.");
	private JLabel lblLogLevel = createLabel("Poziom logowania:");
	private JComboBox<String> cbLogLevel = new JComboBox<String>();
	private JLabel lblEventPath = createLabel("\u015acie\u017cka do pliku zdarze\u0144");
	private JTextField tfEventPath = createTextField(35);

	/**
	 * The items are level names from SEVERE down to FINEST, so a selected item compares directly
	 * with the Level.getName values that are loaded and saved below.
	 */
	private String[] cbLogLevelTypes = {
			Level.SEVERE.getName(),
			Level.WARNING.getName(),
			Level.INFO.getName(),
			Level.FINE.getName(),
			Level.FINER.getName(),
			Level.FINEST.getName()};
	private JLabel lblChangePrice = createLabel("Zmiana ceny zamkni\u0119tej na 'tylko rabat z karty' dla towaru obj\u0119tego regu\u0142\u0105");
	/**
	 * Index 0 is "Nie" and index 1 is "Tak". The code maps true to index 1 and false to index 0,
	 * here and in the warehouse combo.
	 */
	private JComboBox<String> cbChangePrice = new JComboBox<>(new String[] {"Nie", "Tak"});
	private JLabel lblShowCentralWarehouse = createLabel("Czy pokazywa\u0107 kontrahent\u00f3w typu 'magazyn centralny' na li\u015bcie sklep\u00f3w");
	private JComboBox<String> cbShowCentralWarehouse =
			new JComboBox<>(new String[] {"Nie", "Tak"});

	/**
	 * Values read at load time. isParamChanged and saveParamsToFile compare the controls against
	 * them, so only edited parameters are written.
	 */
	private String orgLogLevel = null;
	private String orgEventPath;
	private boolean orgChangePriceType = false;
	private boolean orgShowCentralWarehouse = false;

	/**
	 * False makes the panel read-only, adds a notice header, and leaves only Close usable.
	 */
	private boolean isEnable = true;

	public TMPlatformConfigPanel(boolean isEnable, final ActionListener closeActionListener) {
		this.isEnable = isEnable;
		// create must run before prepareParams, because a combo needs its items before a selection
		// can be set.
		create(closeActionListener);
		prepareParams();
		setEnable();
	}

	private void create(final ActionListener closeActionListener) {

		for (String type : cbLogLevelTypes) {
			cbLogLevel.addItem(type);
		}
		cbLogLevel.setFont(TMPlatformFont.fnTahoma12);

		JPanel panLog = new JPanel(new SpringLayout());
		panLog.add(lblEventPath);
		panLog.add(tfEventPath);
		panLog.add(lblLogLevel);
		panLog.add(cbLogLevel);
		// The row count is the component count divided by two, with two columns, so these four
		// components form two label/control rows.
		TSpringUtilities.makeCompactGrid(panLog, panLog.getComponentCount() / 2, 2, 0, 0, 5, 8);

		btnOk.setFont(TMPlatformFont.fnTahoma12);
		btnOk.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// A failed save keeps the panel open. An unchanged form also counts as success and
				// closes it.
				if (!saveParams()) {
					return;
				}
				closeActionListener.actionPerformed(e);
			}
		});

		btnClose.setFont(TMPlatformFont.fnTahoma12);
		btnClose.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				closeActionListener.actionPerformed(e);

			}
		});

		btnRestore.setFont(TMPlatformFont.fnTahoma12);
		btnRestore.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				restore();
			}
		});

		JPanel panBtn = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panBtn.add(btnOk);
		panBtn.add(btnClose);
		panBtn.add(btnRestore);

		JPanel spPanel = new JPanel(new SpringLayout());
		spPanel.add(lblChangePrice);
		spPanel.add(cbChangePrice);
		// The warehouse row is added only when a shop is available. restore, isParamChanged and
		// saveParamsToFile check the same condition, so the hidden combo is never compared or
		// written.
		if( TMPlatformApp.getApp().getDb().isAvailableShop() ) {
			spPanel.add(lblShowCentralWarehouse);
			spPanel.add(cbShowCentralWarehouse);
		}
		TSpringUtilities.makeCompactGrid(spPanel, spPanel.getComponentCount() / 2, 2, 0, 0, 5, 5);

		JPanel main = new JPanel(new SpringLayout());
		main.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 0,
				10), BorderFactory.createEmptyBorder()));
		main.add(createPanHeader("Konfiguracja programu", true));
		main.add(spPanel);
		main.add(createPanHeader("Konfiguracja g\u0142\u00f3wnego logu programu", true));
		main.add(panLog);
		TSpringUtilities.makeCompactGrid(main, main.getComponentCount(), 1, 0, 0, 0, 0);

		JPanel mainAll = new JPanel(new SpringLayout());
		mainAll.add(main);
		// The notice sits between the settings and the buttons only in read-only mode, which gives
		// three rows instead of two.
		if (!isEnable) {
			mainAll.add(createPanHeader("Edycja parametr\u00f3w jest mo\u017cliwa przy wy\u0142\u0105czonej us\u0142udze", false));
		}
		mainAll.add(panBtn);
		TSpringUtilities.makeCompactGrid(mainAll, mainAll.getComponentCount(), 1, 0, 0, 0, 0);

		setLayout(new BorderLayout());
		add(mainAll, BorderLayout.CENTER);
	}

	/**
	 * The visible flag only adds five pixels of bottom padding. The label is shown either way.
	 */
	private JPanel createPanHeader(String text, boolean visible) {
		JLabel lblHead = createLabel(text);
		lblHead.setFont(TMPlatformFont.fnTahoma12Bold);
		lblHead.setForeground(Color.BLUE);
		JPanel panHeader = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panHeader.add(lblHead);
		if (visible) {
			panHeader.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		}
		return panHeader;
	}

	private void prepareParams() {
		TMPlatformParamController param = TMPlatformApp.getApp().getParamController();

		// This read is not guarded like the reads below, so a failure here escapes the
		// constructor. The other reads only print their stack trace and leave the field at its
		// default.
		orgLogLevel = param.readParamLogLevel().getName();
		cbLogLevel.setSelectedItem(orgLogLevel);
		try {
			// If this read fails, orgEventPath stays null. Any later save then counts the path as
			// changed and writes the field's text.
			orgEventPath = param.readParamLogFileName();
			tfEventPath.setText(orgEventPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			this.orgChangePriceType = param.readParamMPlatformChangePriceType();
			this.cbChangePrice.setSelectedIndex(this.orgChangePriceType ? 1 : 0);
		}
		catch(Exception err) { err.printStackTrace(); }

		try {
			this.orgShowCentralWarehouse = param.readParamShowCentralWarehouse();
			this.cbShowCentralWarehouse.setSelectedIndex(this.orgShowCentralWarehouse ? 1 : 0);
		}
		catch(Exception err) { err.printStackTrace(); }
	}

	protected void restore() {
		// Any answer other than OK_OPTION leaves the fields untouched.
		if (TMPlatformApp.getApp().getMainWindow()
				.showQuestion("Czy przywr\u00f3ci\u0107 ustawienia domy\u015blne? ", "Czy przywr\u00f3ci\u0107 ustawienia domy\u015blne? ") != javax.swing.JOptionPane.OK_OPTION) {
			return;
		}
		try {
			// Level.toString returns the level name, so this matches the FINER item in the combo.
			cbLogLevel.setSelectedItem(Level.FINER.toString());

			TMPlatformParamController param = TMPlatformApp.getApp().getParamController();
			tfEventPath.setText(param.readParamLogFileNameDefault());

			this.cbChangePrice.setSelectedIndex(param.readParamMPlatformChangePriceTypeDefault() ? 1 : 0);

			if( TMPlatformApp.getApp().getDb().isAvailableShop() ) {
				this.cbShowCentralWarehouse.setSelectedIndex(param.readParamShowCentralWarehouse() ? 1 : 0);
			}

		} catch (Exception e) {
			// A failing read stops the remaining field updates. Fields set before it keep their
			// new values, and the warning is only logged.
			TMPlatformApp.getApp()
					.getLogger()
					.logEvent(Level.WARNING,
							"B\u0142ad przy ustawieniu domyslnych parametrow konfiguracji programu ", e);
		}
	}

	private boolean saveParams() {
		try {
			if (isParamChanged() == false) {
				return true;
			}
			saveParamsToFile();
		} catch (Exception e) {
			e.printStackTrace();
			TMPlatformApp.getApp()
					.getLogger()
					.logEvent(Level.WARNING,
							"B\u0142ad przy zapisywaniu parametrow konfiguracji M/platform", e);
			return false;
		}
		return true;
	}

	private boolean isParamChanged() {

		// The checks run in a fixed order and return at the first difference. The cast holds
		// because the combo only holds strings.
		if (!((String) cbLogLevel.getSelectedItem()).equals(orgLogLevel)) {
			return true;
		}

		if (!tfEventPath.getText().equalsIgnoreCase(orgEventPath)) {
			return true;
		}

		if( this.orgChangePriceType != (this.cbChangePrice.getSelectedIndex() == 1) ) {
			return true;
		}

		if( TMPlatformApp.getApp().getDb().isAvailableShop() &&
			this.orgShowCentralWarehouse != (this.cbShowCentralWarehouse.getSelectedIndex() == 1) ) {
			return true;
		}

		return false;
	}

	/**
	 * Each parameter is written only when it differs from its loaded value. An EAppConfigException
	 * from any write skips the remaining writes and reaches saveParams.
	 */
	private void saveParamsToFile() throws EAppConfigException {
		TMPlatformParamController param = TMPlatformApp.getApp().getParamController();

		String logLevel = (String) cbLogLevel.getSelectedItem();
		if (!logLevel.equals(orgLogLevel)) {
			param.writeParamLogLevel(logLevel);
		}

		String eventPath = tfEventPath.getText();
		if (!eventPath.equals(orgEventPath)) {
			param.writeParamLogFileName(eventPath);
		}

		boolean catPrice = (this.cbChangePrice.getSelectedIndex() == 1);
		if( this.orgChangePriceType != catPrice ) {
			param.writeParamMPlatformChangePriceType(catPrice);
		}

		if( TMPlatformApp.getApp().getDb().isAvailableShop() ) {
			boolean showCentralWarehouse = (this.cbShowCentralWarehouse.getSelectedIndex() == 1);
			if( this.orgShowCentralWarehouse != showCentralWarehouse ) {
				param.writeParamShowCentralWarehouse(showCentralWarehouse);
			}
		}
	}

	/**
	 * Applies the standard Tahoma 12 font to a text field of the given column width.
	 */
	JTextField createTextField(int size) {
		JTextField tf = new JTextField(size);
		tf.setFont(TMPlatformFont.fnTahoma12);
		return tf;
	}

	/**
	 * Called from field initializers, so it must not rely on instance fields, which may not be set
	 * yet when it runs.
	 */
	JLabel createLabel(String text) {
		JLabel lbl = new JLabel(text);
		lbl.setFont(TMPlatformFont.fnTahoma12);
		return lbl;
	}

	@SuppressWarnings("unused")
  private void odczytajLogSciezke() {
		JFileChooser chooser;

		chooser = TFileChooserFactory.createDirectoriesChooserDialog(tfEventPath.getText()); // drzewo
																									// bez
																									// plików
		chooser.setDialogTitle("Wska\u017c katalog gdzie bed\u0105 zapisywane pliki logu"); //$NON-NLS-1$

		int returnVal = chooser.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			tfEventPath.setText(chooser.getSelectedFile().getPath());
		}
	}

	/**
	 * The text field is made non-editable rather than disabled, so its path stays readable. Close
	 * is never disabled.
	 */
	private void setEnable() {
		btnOk.setEnabled(isEnable);
		btnRestore.setEnabled(isEnable);
		tfEventPath.setEditable(isEnable);
		cbLogLevel.setEnabled(isEnable);
		cbChangePrice.setEnabled(isEnable);
		cbShowCentralWarehouse.setEnabled(isEnable);
	}

}
