/*
 * Modal editor for a single discount level, showing a spinner for the level number and a number
 * field for the discount value, both seeded from IDiscountLevelEditor. Components are built lazily
 * by their getters: getPanMain pulls in the whole tree, and create() calls it after setting up the
 * keyboard context. Saving records differences in the optional change set, rejects levels above 9,
 * and then writes both values and calls acceptChanges. Cancelling calls cancelChanges on the
 * editor before closing. When the editor is constructed as not editable, create() disables the
 * save button and the level spinner and makes the value field read-only.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.retail.customers.ECustomerEditingException;
import pl.com.galnolix.retail.customers.IDiscountLevelEditor;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVEDiscountLevel implements IVisualEditor {

	/**
	 * Supplies the initial values and receives the accepted ones; it never changes during the
	 * dialog's life.
	 */
	private final IDiscountLevelEditor editor;
	private IVisualEditorContainer locCont = null;
	private JPanel panMain = null;
	private JPanel panSouth = null;
	private TIconedKeyButton btnOk = null;
	private TIconedKeyButton btnCancel = null;
	private JPanel panSpring = null;
	private JSpinner edLevel = null;
	private TNumberField edValue = null;
	private IVirtualKey locStdAcceptAll = null;
	private IVirtualKey locStdCancel = null;
	private final IUiToolkit locUiToolkit;
	private IVEDiscountLevelListConfig locConfig = null;
	private TKbdContext locContext = null;
	/**
	 * Optional; when null, accept() records no changes.
	 */
	private TMonChangeSet locMonChangeset = null;

	/**
	 * When false, the dialog only shows values, and only Cancel stays usable.
	 */
	private boolean locIsEditable = true;
	
	public TVEDiscountLevel(
			final IUiToolkit locUiToolkit, 
			final IDiscountLevelEditor aEditor, 
			IVEDiscountLevelListConfig locConfig,
			final TMonChangeSet aMonitorChange, final boolean aIsEditable) {
		super();
		editor = aEditor;
		this.locConfig = locConfig;
		locStdAcceptAll = this.locConfig.getKeyAcceptAll();
		locStdCancel = this.locConfig.getKeyCancel();
		this.locUiToolkit = locUiToolkit;
		locMonChangeset = aMonitorChange;
		locIsEditable = aIsEditable;
	}
	
	@Override
	public void cancel(boolean aIsHintClosing) throws EVisualEditingException {

		// Discards pending editor changes before closing, whether triggered by the button or by
		// the container.
		editor.cancelChanges();

		if (locCont != null) {
			locCont.close();
		}
		locCont = null;
	}
	
	private void accept() {
		// The cast holds because the spinner model is built with int arguments, so its values are
		// Integer.
		Integer levelValue = (Integer) getEdLevel().getValue();
		
		// Changes are recorded against the editor's current values, before the new ones are
		// written to it. Moving this block after the setters would log no differences. A level
		// above 9, rejected below, is not logged.
		if (locMonChangeset != null && levelValue <= 9) {
			if (editor.getLevelNumber() != levelValue.intValue()) {
				locMonChangeset.addChange(
						TNumbersFactory.createNumber(editor.getLevelNumber()),  
						TNumbersFactory.createNumber(levelValue.intValue()), 
						TVECustomerFactory.TMonCustomerChangeTypes.discountLevel);
			}
			// A difference is detected with compareTo, so the recorded change pairs the editor's
			// value with the field's value.
			if (editor.getDiscountValue().compareTo(getEdValue().getNumber()) != 0) {
				locMonChangeset.addChange(
						editor.getDiscountValue(), 
						getEdValue().getNumber(), 
						TVECustomerFactory.TMonCustomerChangeTypes.discountValue);
			}
		}
		
		// The spinner allows up to 1000, but only levels 0 to 9 are accepted. The dialog stays
		// open so the user can correct the value.
		if (levelValue > 9) {
			this.locUiToolkit.showErrorMessage(
					Messages.getInstance().getString("TVEDiscountLevel.Nieprawidlowy_poziom_rabatu"), 
					Messages.getInstance().getString("TVEDiscountLevel.Dozwolone_poziomy_rabatu_0_9"));
			return;
		}
		// If writing fails, the message is shown and execution still reaches the close below.
		try {
			editor.setLevelNumber(levelValue);
			editor.setDiscountValue(getEdValue().getNumber());
			editor.acceptChanges();
		} catch (ECustomerEditingException e) {
			this.locUiToolkit.showErrorMessage(
					Messages.getInstance().getString("TVEDiscountLevel.Blad"), 
					e.getMessage(),
					e);
		}
		
		if (locCont != null) {
			locCont.close();
		}
		locCont = null;
		
	}

	@Override
	public void setKeyboardContext() {
		// Before create() runs there is no context, so nothing is installed.
		if (locContext != null) {
			this.locUiToolkit.getKeyboard().setContext(locContext);
		}
	}
	
	@Override
	public void clearKeyboardContext() {
		this.locUiToolkit.getKeyboard().clearContext();
	}
	
	@Override
	public void onVisibilitySet(boolean flag) {
		// nic nie robimy 
	}
	
	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		// This editor offers no focused component; callers receive an exception instead.
		throw new EVisualEditingException("");
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		// No size hint is given; the call always throws.
		throw new EVisualEditingException("");
	}

	@Override
	public Point getHintLocation() {
		return null;
	}

	@Override
	public void create(final IVisualEditorContainer locCont) throws EVisualEditingException {
		// definiuj context klawiatury
		locContext = new TKbdContext();
		// utworz widok
		this.locCont = locCont;
		this.locCont.getContentPane().add(getPanMain());
		this.locCont.setTitle(Messages.getInstance().getString("TVEDiscountLevel.Poziom_rabatu"));
		// wylacz lub wlacz edycje danych
		enableDisable(locIsEditable);
	}

	/**
	 * This method initializes panMain	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanMain() {
		// Each lazy getter builds its component once and caches it, so later calls return the same
		// instance.
		if (panMain == null) {
			panMain = new JPanel();
			panMain.setLayout(new BorderLayout());
			panMain.setSize(new Dimension(212, 114));
			panMain.add(getPanSouth(), BorderLayout.SOUTH);
			panMain.add(getPanSpring(), BorderLayout.CENTER);
		}
		return panMain;
	}

	/**
	 * This method initializes panSouth	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanSouth() {
		if (panSouth == null) {
			panSouth = new JPanel();
			panSouth.setLayout(new FlowLayout());
			panSouth.add(getBtnOk(), null);
			panSouth.add(getBtnCancel(), null);
		}
		return panSouth;
	}

	/**
	 * This method initializes btnOk	
	 * 	
	 * @return TIconedKeyButton	
	 */
	private TIconedKeyButton getBtnOk() {
		if (btnOk == null) {
			btnOk = locUiToolkit.createIconedKeyButton(locConfig.getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			btnOk.setVirtualKey(locStdAcceptAll.getKeyDefinitions(), locContext, locStdAcceptAll.getKeyText());
			btnOk.setText(Messages.getInstance().getString("TVEDiscountLevel.Zapisz"));
			btnOk.addActionListener(new ActionListener() { 

				@Override
				public void actionPerformed(ActionEvent e) {
					accept();
				}
			});
		}
		return btnOk;
	}

	/**
	 * This method initializes btnCancel	
	 * 	
	 * @return TIconedKeyButton	
	 */
	private TIconedKeyButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = locUiToolkit.createIconedKeyButton(locConfig.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			btnCancel.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
			btnCancel.setText(Messages.getInstance().getString("TVEDiscountLevel.Anuluj"));
			btnCancel.addActionListener(new ActionListener() { 

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						cancel(false);
					} catch (EVisualEditingException ee) {
						// nic nie rob
					}
				}
			});			
		}
		return btnCancel;
	}

	/**
	 * This method initializes panSpring	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanSpring() {
		if (panSpring == null) {
			panSpring = new JPanel();
			panSpring.setLayout(new BorderLayout());
			
			final JPanel spPanel = new JPanel(new SpringLayout());
			
			JLabel lb = new JLabel(Messages.getInstance().getString("TVEDiscountLevel.Poziom_rabatu")+":", SwingConstants.RIGHT);
			lb.setFont(locConfig.getLabelFont());
			
			final JLabel lb1 = new JLabel(Messages.getInstance().getString("TVEDiscountLevel.Wartosc_rabatu"), SwingConstants.RIGHT);
			lb1.setFont(locConfig.getLabelFont());
			
			spPanel.add(lb);
			spPanel.add(getEdLevel());
			spPanel.add(lb1);
			spPanel.add(getEdValue());
			// Four components split into two rows of label and field.
			TSpringUtilities.makeCompactGrid(spPanel, spPanel.getComponentCount()/2, 2, 10, 10, 10, 10);

			panSpring.add(spPanel);
		}
		return panSpring;
	}

	/**
	 * This method initializes edLevel	
	 * 	
	 * @return javax.swing.JSpinner	
	 */
	private JSpinner getEdLevel() {
		if (edLevel == null) {
			edLevel = new JSpinner();
			edLevel.setSize(new Dimension(150, 25));
			// The model starts at the editor's level, allows 0 to 1000 in steps of 1.
			// SpinnerNumberModel throws IllegalArgumentException if the starting level falls
			// outside that range.
			edLevel.setModel(new SpinnerNumberModel(editor.getLevelNumber(), 0, 1000, 1));
			edLevel.setFont(locConfig.getTextFieldFont());
		}
		return edLevel;
	}

	/**
	 * This method initializes edValue	
	 * 	
	 * @return pl.com.galnolix.utilities.swing.fields.TNumberField	
	 */
	private TNumberField getEdValue() {
		if (edValue == null) {
			edValue = new TNumberField("0.00");
			edValue.setHorizontalAlignment(JTextField.RIGHT);
			edValue.setFont(locConfig.getTextFieldFont());
			// Replaces the initial text with the editor's current discount value.
			edValue.setNumber(editor.getDiscountValue());
		}
		return edValue;
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	/**
	 * Wlaczanie i wylaczanie edycji danych
	 * 
	 * @param isEnableDisable
	 */
	private void enableDisable(boolean isEnableDisable) {
		// The null checks allow calling this before the components exist. Read-only mode leaves
		// Cancel enabled and makes the value field non-editable rather than disabled.
		if (btnOk != null) {
			btnOk.setEnabled(isEnableDisable);
		}
		if (edLevel != null) {
			edLevel.setEnabled(isEnableDisable);
		}
		if (edValue != null) {
			edValue.setEditable(isEnableDisable);
		}
	}
}
