/*
 * Builds and runs a modal Swing dialog that edits one point-of-sale station through an IPosEditor.
 * create fills the container's content pane with a read-only type field, a group combo, a number
 * field, an external-id field and OK/cancel buttons, and binds their keys to a fresh keyboard
 * context. setKeyboardContext adds up/down focus moves to that context and activates it. accept
 * pushes the form values and commits them, while cancel discards them. After either one succeeds,
 * the container is closed, the editor and container references are nulled and the keyboard context
 * is cleared.
 */
package pl.com.galnolix.retail.posui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.pos.IPosEditor;
import pl.com.galnolix.retail.pos.PosPrinterActionException;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Wizualny edytor stanowiska kasowego.
 *
 */
class TVEPosPrinter implements IVisualEditor {

	//
	// Klawisze obslugi edytora
	//
	private IVirtualKey locStdAcceptAll = null;

	/**
	 * Key definitions bound to the cancel button in create; the accept-all key above is bound to
	 * the OK button the same way.
	 */
	private IVirtualKey locStdCancel = null;

	/**
	 * The up and down keys are registered only in setKeyboardContext, where a key release moves
	 * focus to the previous or next control.
	 */
	private IVirtualKey locStdUP = null;

	private IVirtualKey locStdDown = null;

	private static final long serialVersionUID = 1L;

	//
	// kontroler dialogu
	//
	private IVisualEditorContainer locCont = null;

	//
	// obslugiwany stanowisko kasowe
	//
	private IPosEditor posEditor = null;

	//
	// Kontrolki bedace na formularzu edytora
	//
	private JTextField extIdTxt = null;

	/**
	 * Filled from the editor's group names; a change of selection goes to the editor at once, not
	 * on accept.
	 */
	private JComboBox posGroupCb = null;

	/**
	 * Read on accept with Integer.parseInt; text that does not parse stops the accept with an
	 * error message.
	 */
	private TNumberField posNumberTxt = null;

	/**
	 * Read-only field whose text depends on the editor's POS type.
	 */
	private JTextField posTypeTxt = null;

	private TIconedKeyButton okBtn = null;

	private TIconedKeyButton cancelBtn = null;

	//
	// Platforma UI
	//
	private final IUiToolkit locUiToolkit;

	//
	// ikony przyciskow edytora oraz czcionki
	//
	private IVirtualIcon locIconYes = null;

	private IVirtualIcon locIconCancel = null;

	private Font locLblFont = null;

	private Font locTxtFont = null;

	/**
	 * Created anew in each create; the buttons and the up/down actions register their keys in it,
	 * and setKeyboardContext does nothing while it is null.
	 */
	private TKbdContext locContext;

	/**
	 * Only stores its arguments; no component is built until create, so the control fields stay
	 * null until then.
	 */
	public TVEPosPrinter(IUiToolkit locUiToolkit, IPosEditor posEditor,
			IVirtualKey locStdAcceptAll, IVirtualKey locStdCancel,
			IVirtualKey locStdUP, IVirtualKey locStdDown,
			IVirtualIcon locIconYes, IVirtualIcon locIconCancel,
			Font locLblFont, Font locTxtFont) {
		super();
		this.posEditor = posEditor;
		this.locStdAcceptAll = locStdAcceptAll;
		this.locStdCancel = locStdCancel;
		this.locStdUP = locStdUP;
		this.locStdDown = locStdDown;
		this.locUiToolkit = locUiToolkit;
		this.locIconYes = locIconYes;
		this.locIconCancel = locIconCancel;
		this.locLblFont = locLblFont;
		this.locTxtFont = locTxtFont;
	}

	/*
	 * Potwierdzenie zmian wykonanych w formularzu edytora i uaktualnienie
	 * stanowiska kas
	 */
	private void accept() {

		try {
			// The number is parsed before anything is written, so bad input leaves the editor
			// untouched and the dialog open; "12" sets 12, while "" or "12a" shows the error.
			posEditor.setPosNumber(Integer.parseInt(posNumberTxt.getText()));
		} catch (NumberFormatException e) {

			locUiToolkit.showErrorMessage(
					Messages.getInstance().getString("TVEPosPrinter.Blad"), Messages
							.getInstance()
							.getString("TVEPosPrinter.Numer_stanowiska_nie_jest_poprawny"));
			return;
		}

		// The name is derived from the number just stored, so station 12 is named "12".
		posEditor.setName(posEditor.getPosNumber() + "");
		posEditor.setExternalId(extIdTxt.getText());
		try {
			// The commit runs only after number, name and external id are set; on
			// PosPrinterActionException its message is shown and the dialog stays open with those
			// values already in the editor.
			posEditor.acceptChanges();
		} catch (PosPrinterActionException e) {

			locUiToolkit.showErrorMessage(
					Messages.getInstance().getString("TVEPosPrinter.Blad"), e.getMessage());
			return;
		}

		// The dialog is closed and its references dropped only after a successful commit.
		if (locCont != null)
			locCont.close();

		// From here both references are null, and create and cancel both dereference posEditor, so
		// the instance serves a single editing session.
		posEditor = null;
		locCont = null;

		this.clearKeyboardContext();
	}

	/*
	 * Wykonuje anulowanie zmian edytora stanowiska kasowego i zwalnia zasoby np.
	 * klawiatury
	 */
	@Override
	public void cancel(boolean locForce) throws EVisualEditingException {

		// The editor discards its changes whatever the value of locForce.
		posEditor.cancelChanges();

		if (locCont != null)
			locCont.close();

		posEditor = null;
		locCont = null;

		this.clearKeyboardContext();

	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		// No preferred size is given: the call always throws EVisualEditingException with an empty
		// message.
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
	public Point getHintLocation() {
		return null;
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	private void onBtnUp() {
		// Relies on locCont set by create; it is reached through the up-key action registered in
		// setKeyboardContext.
		locCont.prevFocus();
	}

	private void onBtnDown() {
		locCont.nextFocus();
	}

	@Override
	public void create(IVisualEditorContainer locCont)
			throws EVisualEditingException {

		// utworzenie kontekstu obslugi klawiatury edytora
		locContext = new TKbdContext();

		// uformatowanie dialogu edytory
		this.locCont = locCont;
		// BorderLayout places the button panel in SOUTH and the settings panel in CENTER.
		this.locCont.getContentPane().setLayout(new BorderLayout());

		// utworzenie panelu przyciskow
		JPanel locBtnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		// przycisk zapisania zmian
		okBtn = locUiToolkit.createIconedKeyButton(locIconYes,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		// Binding the key definitions into locContext lets the accept-all key press this button
		// once the context is active.
		okBtn.setVirtualKey(locStdAcceptAll.getKeyDefinitions(), locContext,
				locStdAcceptAll.getKeyText());
		okBtn.setText(Messages.getInstance().getString("TVEPosPrinter.Zapisz"));
		okBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accept();
			}
		});
		locBtnPanel.add(okBtn);

		// przycisk anulowania zmian
		cancelBtn = locUiToolkit.createIconedKeyButton(locIconCancel,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext,
				locStdCancel.getKeyText());
		cancelBtn.setText(Messages.getInstance().getString("TVEPosPrinter.Anuluj"));
		cancelBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Any EVisualEditingException from cancel is ignored here.
				try {
					cancel(false);
				} catch (EVisualEditingException ex) {
					;
				}
			}
		});
		locBtnPanel.add(cancelBtn);

		// dodanie panelu przycisko na dol dialogu
		this.locCont.getContentPane().add(locBtnPanel, BorderLayout.SOUTH);

		// utworzenie panelu parametryzacji stanowiska kasowego
		JPanel locSettingsPanel = new JPanel(new BorderLayout());

		JPanel locFormPanel = new JPanel(new SpringLayout());

		// lista grup kas
		posGroupCb = new JComboBox(posEditor.getAllPosGroupsName());
		// Preselects the editor's group if it has one, otherwise the first entry; an empty list
		// leaves no selection.
		if (posEditor.getSelectedPosGroupName() != null) {
			posGroupCb.setSelectedItem(posEditor.getSelectedPosGroupName());
		} else {
			if (posGroupCb.getItemCount() > 0) {
				posGroupCb.setSelectedIndex(0);
			}
		}
		// Added after the initial selection, so the preselection does not reach the editor; a
		// change fires one event for the deselected item and one for the selected item, and each
		// sets the group name, the selected one last.
		posGroupCb.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				try {
					posEditor.setSelectedPosGroupName(e.getItem().toString());
				} catch (PosPrinterActionException ex) {
					ex.printStackTrace();
				}
			}
		});

		// numer stanowiska
		posNumberTxt = locUiToolkit.createDefaultNumberField(0, 10);
		posNumberTxt.setFont(locTxtFont);
		// Appending an empty string turns the int into its text, e.g. 7 becomes "7".
		posNumberTxt.setText(posEditor.getPosNumber() + "");
		posNumberTxt.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		posNumberTxt.setEditable(true);
		posNumberTxt.setFocusable(true);

		// typ stanowiska
		switch (posEditor.getPosType()) {
		case PosPrinter:
			posTypeTxt = this.getStandartTextField(20, Messages.getInstance()
					.getString("TVEPosPrinter.Stanowisko_PcPos7"), false);
			break;
		case PosAdminBackOffice:
			posTypeTxt = this.getStandartTextField(20, Messages.getInstance()
					.getString("TVEPosPrinter.Stanowisko_PosAdmin"), false);
			break;
		case MinimarketBackOffice:
			posTypeTxt = this.getStandartTextField(20, Messages.getInstance()
					.getString("TVEPosPrinter.Minimarket_zaplecze"), false);
			break;
		case LabelScale:
			posTypeTxt = this.getStandartTextField(20, Messages.getInstance()
					.getString("TVEPosPrinter.Label_scale"), false);
            break;
		}
		// dodanie kontrolek do panelu
		locFormPanel.add(this.getStandartLabel(Messages.getInstance().getString("TVEPosPrinter.Typ")));
		locFormPanel.add(posTypeTxt);
		locFormPanel.add(this.getStandartLabel(Messages.getInstance().getString("TVEPosPrinter.Grupa_kas")));
		locFormPanel.add(posGroupCb);
		locFormPanel.add(this.getStandartLabel(Messages.getInstance().getString("TVEPosPrinter.Numer")));
		locFormPanel.add(posNumberTxt);
		// 3 rows and 2 columns must match the six components added above in label-then-control
		// order, so adding a pair means raising the row count.
		TSpringUtilities.makeCompactGrid(locFormPanel, 3, 2, 10, 10, 10, 10);
		locSettingsPanel.add(locFormPanel, BorderLayout.CENTER);
		// dodanie panelu z zewnetrznym identyfikatorem
		locSettingsPanel.add(
				createExternalIdPanel(posEditor.getExternalId()),
				BorderLayout.SOUTH);
		this.locCont.getContentPane().add(locSettingsPanel, BorderLayout.CENTER);

		// The title is the localized "Kasa" text followed directly by the editor's name, e.g.
		// "12".
		this.locCont.setTitle(Messages.getInstance().getString("TVEPosPrinter.Kasa")
				+ posEditor.getName());

	}

	/**
	 * Zwraca standardowa etykieke dla formularza z jednolita formatowaniem
	 * czcionki
	 */
	JLabel getStandartLabel(String locTxt) {
		JLabel locLbl = new JLabel(locTxt, JLabel.RIGHT);
		locLbl.setFont(this.locLblFont);
		return locLbl;
	}

	/**
	 * Zwraca standardowe pole tekstowe dla formularza z jednolita formatowaniem
	 * czcionki
	 */
	JTextField getStandartTextField(int locCh, String locTxt,
			boolean locEnabled) {
		// The width is fixed at 10 columns; locEnabled controls editability only.
		JTextField locTxtF = new JTextField(10);
		locTxtF.setText(locTxt);
		locTxtF.setFont(this.locTxtFont);
		locTxtF.setEditable(locEnabled);
		return locTxtF;
	}

	private JPanel createExternalIdPanel(String extValue) {
		JLabel externalIdLabel = this.getStandartLabel(Messages
				.getInstance().getString("TVEPosPrinter.Zewnętrzny_identyfikator"));
		JPanel externalIdPane = new JPanel(new SpringLayout());

		// Assigning extIdTxt here is what accept later reads, so create must run before accept.
		extIdTxt = getStandartTextField(20, extValue, true);

		externalIdPane.add(externalIdLabel);
		externalIdPane.add(extIdTxt);

		externalIdPane.setBorder(BorderFactory.createTitledBorder(""));

		// The row count comes from the component count: one label and one field give 1 row.
		TSpringUtilities.makeCompactGrid(externalIdPane,
				externalIdPane.getComponentCount() / 2, 2, 10, 10, 10, 10);

		return externalIdPane;
	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		throw new EVisualEditingException("");
	}

	@Override
	public void setKeyboardContext() {

		// Without a prior create there is no context, and nothing is registered or activated.
		if (locContext != null) {
			locContext.addAction(locStdUP.getKeyDefinitions(),
					new IExternalAction() {
						@Override
						public boolean executeAction(Component locTarget,
								int locKeyCode,
								java.awt.event.KeyEvent locEvent) {
							// Focus moves only when the key code equals KEY_RELEASED, so each
							// press-and-release moves it once.
							if (locKeyCode == java.awt.event.KeyEvent.KEY_RELEASED)
								onBtnUp();
							return true;
						}
					});
			locContext.addAction(locStdDown.getKeyDefinitions(),
					new IExternalAction() {
						@Override
						public boolean executeAction(Component locTarget,
								int locKeyCode, KeyEvent locEvent) {
							if (locKeyCode == java.awt.event.KeyEvent.KEY_RELEASED)
								onBtnDown();
							return true;
						}
					});

			// Activates the context, which also carries the OK and cancel button keys bound in
			// create.
			locUiToolkit.getKeyboard().setContext(locContext);
		}

	}

	@Override
	public void clearKeyboardContext() {
		// Clears the keyboard's current context; accept and cancel each call this as their last
		// step.
		locUiToolkit.getKeyboard().clearContext();
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	@Override
	public void onVisibilitySet(boolean visible) {
	}
}
