/*
 * Builds and runs a dialog where the user chooses a search range: one of five date options, a
 * checkbox for dates after today, and optionally a cashier and a customer. The constructor only
 * stores its collaborators and takes icons and keys from the button config. create builds the
 * Swing tree and then calls prepareValueComponent, which loads the shared filter object into the
 * controls and writes the controls straight back into it. selectRadioButton keeps the enabled
 * state of the date inputs in line with the chosen option, whether the choice comes from a radio
 * click, a label click, a Ctrl shortcut or the stored filter. OK validates, copies the controls
 * into the filter and closes with isAccepted set; Save runs the same copy, passes the filter's
 * database string to the controller, and leaves the dialog open.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.config.TDocumentListButton;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.pos72db.TDbLibOperatorConfig;
import pl.com.galnolix.retail.customersui.ICheckChooseCustomer;
import pl.com.galnolix.retail.customersui.IVECustomerParams;
import pl.com.galnolix.retail.customersui.TCheckChooseCustomerFactory;
import pl.com.galnolix.retail.customersui.TVECustomerFactory;
import pl.com.galnolix.selection.IVisualEditorDBSelectionList;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.swing.fields.JDateTimePicker;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVEDocumentListSelectDate implements IVisualEditor {

	/**
	 * Set only in create; until then cancel finds it null and does nothing.
	 */
	IVisualEditorContainer locCont = null;
	IUiToolkit locUiToolkit = null;
	private TIconedKeyButton btnExit = null;
	private TIconedKeyButton btnSave = null;
	private TIconedKeyButton btnOK = null;
	private IVirtualIcon locYesIcon = null;
	private IVirtualIcon locCancelIcon = null;
	private IVirtualIcon locCashierIcon = null;
	private IVirtualIcon locCustomerIcon = null;
	private IVirtualKey locStdOk = null;
	private IVirtualKey locStdCancel = null;
	private IVirtualKey locStdSaveAsDefault = null;
	/**
	 * Option numbers 1 to 5 used by selectRadioButton map to these buttons in order, and to the
	 * filter types All, Today, LastDay, FromDate and Beetwen.
	 */
	private JRadioButton rb1, rb2, rb3, rb4, rb5;
	/**
	 * When true, create puts a text label naming each Ctrl shortcut beside its option.
	 */
	private boolean isKeyInfoOnButton = false;
	/**
	 * Collects both the Ctrl shortcuts added in create and the virtual keys bound by setVirtualKey
	 * on the OK, Exit and Save buttons; setKeyboardContext installs it as one unit.
	 */
	private final TKbdContext locContext = new TKbdContext();
	/**
	 * Receives the filter string on Save. The Save button is added to the panel only when this and
	 * filtrData are both non-null, so its listener relies on both.
	 */
	private IDocumentList.ISelectDateController selectDateController = null;
	private JTextField tfOstatnieDni = null;
	private JDateTimePicker dpZOkresuDo = null;
	private JDateTimePicker dpZOkresuOd = null;
	private JDateTimePicker dpOdDaty = null;
	/**
	 * Caller-owned filter that OK and Save update in place. When it is null, OK skips validation
	 * and just closes as accepted.
	 */
	private TVEDocumentList.TSelectFiltrData filtrData = null;
	/**
	 * True only after OK has passed validation. Exit sets it back to false; closing through cancel
	 * alone leaves it unchanged.
	 */
	private boolean isAccepted = false;
	private JCheckBox cbAfterTodayDate = null;
	private JLabel lbOption6;
	private IVisualEditorDBSelectionList locOperatorSelectionList = null;
	private JTextField tfCashier = null;
	private JTextField tfCustomer = null;
	private TVEDocumentList.TPropertyCustomerDefContainer locCustDefContainer;

	/**
	 * The OK and Cancel keys taken from dlb are used later without a null check, so dlb must
	 * supply them; the save-as-default key may be null and then Save simply has no shortcut.
	 */
	TVEDocumentListSelectDate(IDocumentList.ISelectDateController callback,
		TVEDocumentList.TSelectFiltrData filtr, IVisualEditorDBSelectionList operatorSelectList, TVEDocumentList.TPropertyCustomerDefContainer custDefContainer, TDocumentListButton dlb, IUiToolkit uiToolkit) {
		this.locUiToolkit = uiToolkit;
		this.selectDateController = callback;
		this.filtrData = filtr;
		this.locOperatorSelectionList = operatorSelectList;
		this.locCustDefContainer = custDefContainer;
		locYesIcon = dlb.getYesIcon();
		locCancelIcon = dlb.getCancelIcon();
		locStdOk = dlb.getOkKey();
		locStdCancel = dlb.getCancelKey();
		locStdSaveAsDefault = dlb.getSaveAsDefaultKey();
		locCashierIcon = dlb.getCashierIcon();
		locCustomerIcon = dlb.getCustomerIcon();
		isKeyInfoOnButton = false;
	}

	@Override
	public void create(IVisualEditorContainer cont) throws EVisualEditingException {
		this.locCont = cont;

		locCont.setTitle(Messages.getInstance().getString("TVEDocumentSelectDate.Wybierz_zakres_przeszukiwania"));

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		// Both panels are always built, so tfCashier and tfCustomer exist even when the panel is
		// never added below.
		JPanel panelCashier = createCashierPanel();
		JPanel panelCustomer = createCustomerPanel();

		JPanel dateSelectPanel = new JPanel(new BorderLayout());

		JLabel lb = new JLabel(Messages.getInstance().getString("TVEDocumentSelectDate.Pokazac_dokumenty"));
		JPanel panLabel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		panLabel.add(lb);
		dateSelectPanel.add(panLabel, BorderLayout.NORTH);

		JPanel panelDateFiltr = new JPanel(new SpringLayout());
		
		JPanel panPoint1 = new JPanel(new SpringLayout());
	
		rb1 = new JRadioButton();
		rb2 = new JRadioButton();
		rb3 = new JRadioButton();
		rb4 = new JRadioButton();
		rb5 = new JRadioButton();
		
		// Ctrl+W/D/O/A/Z select the matching date filter option
		IKeyDefinition[] locKeysSelect = new IKeyDefinition[]{
			TCommonVirtualKeys.createKeyDefinition(KeyEvent.VK_W, false, true, false),
			TCommonVirtualKeys.createKeyDefinition(KeyEvent.VK_D, false, true, false),
			TCommonVirtualKeys.createKeyDefinition(KeyEvent.VK_O, false, true, false),
			TCommonVirtualKeys.createKeyDefinition(KeyEvent.VK_A, false, true, false),
			TCommonVirtualKeys.createKeyDefinition(KeyEvent.VK_Z, false, true, false)
		};
		// The key definitions all share the same modifier flags, so the switch tells them apart
		// only by key code.
		locContext.addAction(locKeysSelect, new IExternalAction() {

			@Override
			public boolean executeAction(Component component, int eventId, KeyEvent keyEvent) {
				// Acts on key release only and returns true to report the key as handled. Any
				// other event or key code returns false so it can be handled elsewhere.
				if (eventId == KeyEvent.KEY_RELEASED) {
					switch (keyEvent.getKeyCode()) {
						case KeyEvent.VK_W:
							selectRadioButton(1, true);
							break;
						case KeyEvent.VK_D:
							selectRadioButton(2, true);
							break;
						case KeyEvent.VK_O:
							selectRadioButton(3, true);
							break;
						case KeyEvent.VK_A:
							selectRadioButton(4, true);
							break;
						case KeyEvent.VK_Z:
							selectRadioButton(5, true);
							break;
						default:
							return false;
					}
					return true;
				} else {
					return false;
				}
			}
		});
		
		// A mouse click has already selected the radio button by the time this runs, so checked is
		// false and only the enabled state of the inputs is updated.
		rb1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				selectRadioButton(1, false);
			}
		});
		rb2.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				selectRadioButton(2, false);
			}
		});
		rb3.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				selectRadioButton(3, false);
			}
		});
		rb4.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				selectRadioButton(4, false);
			}
		});
		rb5.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				selectRadioButton(5, false);
			}
		});
		
		// The group allows one selection at a time. Preselecting rb1 means some option is always
		// selected when the controls are read back, and an unknown stored filter type ends up
		// saved as All.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rb1);
		bg.add(rb2);
		bg.add(rb3);
		bg.add(rb4);
		bg.add(rb5);
		rb1.setSelected(true);
		
		JLabel lbPoint1 = new JLabel(Messages.getInstance().getString("TVEDocumentSelectDate.Wszystkie"));
		// Releasing the mouse on the label selects its radio button, since a click on a separate
		// JLabel does not reach the button.
		lbPoint1.addMouseListener(new JLabelRadioListener(1));

		JPanel panX = new JPanel(new FlowLayout(FlowLayout.LEFT));
		if (isKeyInfoOnButton == true) {
			panX.add(new JLabel("CTR+W"));
		}
		panX.add(rb1);
		panX.add(lbPoint1);
		// Each of the five rows adds exactly three cells, with empty labels as padding. The 5 by 3
		// compact grid built further down fills cells row by row, so adding or removing a cell
		// shifts every later one.
		panPoint1.add(panX);
		panPoint1.add(new JLabel());
		panPoint1.add(new JLabel());		
		
		JLabel lbPoint2 = new JLabel(Messages.getInstance()
			.getString("TVEDocumentSelectDate.Dzisiejsze"));
		lbPoint2.addMouseListener(new JLabelRadioListener(2));

		JPanel panY = new JPanel(new FlowLayout(FlowLayout.LEFT));
		if (isKeyInfoOnButton == true) {
			panY.add(new JLabel("CTR+D"));
		}
		panY.add(rb2);
		panY.add(lbPoint2);
		panPoint1.add(panY);
		panPoint1.add(new JLabel());
		panPoint1.add(new JLabel());
		
		JPanel panPoint3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel lbPoint3 = new JLabel(
			Messages.getInstance().getString("TVEDocumentSelectDate.Z_ostatniech"));
		lbPoint3.addMouseListener(new JLabelRadioListener(3));
		// Sized for three characters. validate still accepts values up to 9999, so four digits fit
		// only by scrolling inside the field.
		tfOstatnieDni = new JTextField(3);

		JPanel panPoint3EditText = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panPoint3EditText.add(tfOstatnieDni);
		panPoint3EditText.add(new JLabel(Messages.getInstance()
			.getString("TVEDocumentSelectDate.dni")));


		if (isKeyInfoOnButton == true) {
			panPoint3.add(new JLabel("CTR+O"));
		}
		panPoint3.add(rb3);
		panPoint3.add(lbPoint3);
		panPoint1.add(panPoint3);
		panPoint1.add(panPoint3EditText);
		panPoint1.add(new JLabel());

		JPanel panPoint4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		if (isKeyInfoOnButton == true) {
			panPoint4.add(new JLabel("CTR+A"));
		}
		panPoint4.add(rb4);
		JLabel lbPoint4 = new JLabel(Messages.getInstance().getString("TVEDocumentSelectDate.Od_daty"));
		lbPoint4.addMouseListener(new JLabelRadioListener(4));

		panPoint4.add(lbPoint4);
		panPoint1.add(panPoint4);

		// All three date pickers get the same setup: date-only type, a smaller arrow button, and a
		// 2-pixel white line border on the spinner's text field.
		dpOdDaty = new JDateTimePicker(this.locUiToolkit);
		dpOdDaty.setType(JDateTimePicker.PickerType.Date);
		scaleTIconedKeyButtonForDatePicker(dpOdDaty.getIconedBtn());
		JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) dpOdDaty.getDateTimeSpinner().getEditor();
		editor.getTextField().setBorder(BorderFactory.createCompoundBorder(null, BorderFactory.createLineBorder(Color.white, 2)));
		
		JPanel panPoint4EditText = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panPoint4EditText.add(dpOdDaty);
		panPoint1.add(panPoint4EditText);

		JLabel lbPoint4Edit = new JLabel(Messages.getInstance().getString("TVEDocumentSelectDate.Do_dzis"));
		lbPoint4Edit.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		panPoint1.add(lbPoint4Edit);

		JPanel panPoint5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel lbPoint5 = new JLabel(
			Messages.getInstance().getString("TVEDocumentSelectDate.Z_okresu_od"));
		lbPoint5.addMouseListener(new JLabelRadioListener(5));
		
		dpZOkresuOd = new JDateTimePicker(this.locUiToolkit);
		dpZOkresuOd.setType(JDateTimePicker.PickerType.Date);
		scaleTIconedKeyButtonForDatePicker(dpZOkresuOd.getIconedBtn());
		JSpinner.DefaultEditor editor2 = (JSpinner.DefaultEditor) dpZOkresuOd.getDateTimeSpinner().getEditor();
		editor2.getTextField().setBorder(BorderFactory.createCompoundBorder(null, BorderFactory.createLineBorder(Color.white, 2)));
		
		JPanel panPoint5EditText = new JPanel(new FlowLayout(FlowLayout.LEFT));

		if (isKeyInfoOnButton == true) {
			panPoint5.add(new JLabel("CTR+Z"));
		}
		panPoint5.add(rb5);
		panPoint5.add(lbPoint5);

		
		panPoint5EditText.add(dpZOkresuOd);
		JPanel panPoint5EditTextDo = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel lbPoint5Do = new JLabel(Messages.getInstance().getString("TVEDocumentSelectDate.Do"));

		panPoint5EditTextDo.add(lbPoint5Do);
		dpZOkresuDo = new JDateTimePicker(this.locUiToolkit);
		dpZOkresuDo.setType(JDateTimePicker.PickerType.Date);
		scaleTIconedKeyButtonForDatePicker(dpZOkresuDo.getIconedBtn());
		JSpinner.DefaultEditor editor3 = (JSpinner.DefaultEditor) dpZOkresuDo.getDateTimeSpinner().getEditor();
		editor3.getTextField().setBorder(BorderFactory.createCompoundBorder(null, BorderFactory.createLineBorder(Color.white, 2)));
		
		panPoint5EditTextDo.add(dpZOkresuDo);
		panPoint1.add(panPoint5);
		panPoint1.add(panPoint5EditText);
		panPoint1.add(panPoint5EditTextDo);

		// Lays out the 15 cells of panPoint1 as 5 rows by 3 columns with no padding, so the inputs
		// line up across the options.
		TSpringUtilities.makeCompactGrid(panPoint1, 5, 3, 0, 0, 0, 0);

		JPanel panCheckbox = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JPanel panCheckboxX = new JPanel(new FlowLayout(FlowLayout.LEFT));
		if (isKeyInfoOnButton == true) {
			panCheckboxX.add(new JLabel("CTR+F"));
		}
		// The checkbox has no text of its own. Its caption is the separate lbOption6, so
		// disableCbDateAfter can grey the caption and the box together.
		cbAfterTodayDate = new JCheckBox("");
		panCheckboxX.add(cbAfterTodayDate);
		lbOption6 = new JLabel(
			Messages.getInstance().getString("TVEDocumentSelectDate.Pokazac_tez_dokumenty_z_data_pozniejsza_niz_dzisiejsza"));
		lbOption6.addMouseListener(this.new JLabelCombolListener());
		panCheckboxX.add(lbOption6);
		panCheckbox.add(panCheckboxX);
		panCheckbox.add(new JLabel());
		panCheckbox.add(new JLabel());
		
		panCheckbox.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 0, 0, 10),
				BorderFactory.createMatteBorder(1, 0, 0, 0, Color.BLACK)));

		panelDateFiltr.add(panPoint1);
		panelDateFiltr.add(panCheckbox);

		// Two rows in one column: the option grid on top and the checkbox row below it, with a
		// 10-pixel x offset.
		TSpringUtilities.makeCompactGrid(panelDateFiltr, 2, 1, 10, 0, 0, 0);

		dateSelectPanel.add(panelDateFiltr, BorderLayout.CENTER);

		JPanel panBtn = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panBtn.add(getBtnOk());
		panBtn.add(getBtnExit());
		// getBtnSave is called in every case, so the button and its key binding in locContext
		// exist even when the button is not added to the panel.
		TIconedKeyButton btnSave = getBtnSave();
		if (this.selectDateController != null && this.filtrData != null) {
			panBtn.add(btnSave);
		}
		panBtn.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(),
				BorderFactory.createEmptyBorder(5, 0, 0, 0)));


		JPanel panelBottom = new JPanel(new BorderLayout());
		panelBottom.add(panBtn, BorderLayout.CENTER);
		dateSelectPanel.add(panelBottom, BorderLayout.SOUTH);

		// The cashier and customer panels appear only when their sources are non-null. Their
		// buttons use those sources without a null check and depend on this guard.
		if (locOperatorSelectionList != null) {
			mainPanel.add(panelCashier);
		}

		if (locCustDefContainer != null) {
			mainPanel.add(panelCustomer);
		}

		mainPanel.add(dateSelectPanel);

		this.locCont.getContentPane().add(mainPanel);
		// Must run last, because it reads and writes every radio button, field, picker and the
		// checkbox created above.
		prepareValueComponent();
	}

	private JPanel createCashierPanel() {
		JPanel pn = new JPanel(new BorderLayout());

		JPanel panLabel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		panLabel.add(new JLabel(Messages.getInstance().getString("TVEDocumentSelectDate.Wybierz_kasjera")));

		JPanel panText = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		tfCashier = new JTextField(30);
		refreshOperatorTextField();
		// Display only: the text changes only through refreshOperatorTextField after the choose
		// button is used.
		tfCashier.setEnabled(false);
		panText.add(tfCashier);

		TIconedKeyButton btnChooseCashier = this.locUiToolkit.createIconedKeyButtonWithScale(locCashierIcon,
			TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 75);
		btnChooseCashier.addActionListener(new TBtnChooseCashierListener());
		panText.add(btnChooseCashier);

		pn.add(panLabel, BorderLayout.NORTH);
		pn.add(panText, BorderLayout.CENTER);

		return pn;
	}

	private JPanel createCustomerPanel() {
		JPanel pn = new JPanel(new BorderLayout());

		JPanel panLabel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		panLabel.add(new JLabel(Messages.getInstance().getString("TVEDocumentSelectDate.Wybierz_odbiorce")));

		JPanel panText = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		tfCustomer = new JTextField(30);
		refreshCustomerTextField();
		// Display only, like the cashier field: its text is rewritten by refreshCustomerTextField
		// after choose or remove.
		tfCustomer.setEnabled(false);
		panText.add(tfCustomer);

		JPanel pnButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

		TIconedKeyButton btnChooseCustomer = this.locUiToolkit.createIconedKeyButtonWithScale(locCustomerIcon,
			TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 75);
		btnChooseCustomer.addActionListener(new TBtnChooseCustomerListener());
		pnButtons.add(btnChooseCustomer);

		TIconedKeyButton btnRemoveCustomer = this.locUiToolkit.createIconedKeyButtonWithScale(locCancelIcon,
			TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 75);
		btnRemoveCustomer.addActionListener(new TBtnRemoveCustomerListener());
		pnButtons.add(btnRemoveCustomer);
		panText.add(pnButtons);

		pn.add(panLabel, BorderLayout.NORTH);
		pn.add(panText, BorderLayout.CENTER);

		return pn;
	}

	/**
	 * Runs in two passes: the switch puts the stored filter into the controls, then the chained
	 * ifs write the controls back. The write-back repeats PrepareSelectedDate without validation
	 * or a return value. It is safe here because text parsed in LastDay was just set from
	 * getLastDay.
	 */
	private void prepareValueComponent() {
		if (filtrData != null) {
			switch (filtrData.getFiltrType()) {
				case All:
					selectRadioButton(1, true);
					break;
				case Today:
					selectRadioButton(2, true);
					break;
				case LastDay:
					selectRadioButton(3, true);
					// The days field is filled after selectRadioButton because the order of the
					// two calls does not matter for the text. The value must be non-null for
					// toString to work.
					tfOstatnieDni.setText(filtrData.getLastDay().toString());
					break;
				case FromDate:
					selectRadioButton(4, true);
					dpOdDaty.setDateTime(filtrData.getTime1());
					break;
				case Beetwen:
					selectRadioButton(5, true);
					dpZOkresuOd.setDateTime(filtrData.getTime1());
					dpZOkresuDo.setDateTime(filtrData.getTime2());
					break;
				// Any other type leaves rb1 selected from create and the inputs enabled. The
				// write-back below then stores All.
				default:
					break;
			}
			// Set after the switch, so the stored flag wins even for options 1 and 5, which
			// uncheck and disable the box. The box then shows the stored state while disabled.
			cbAfterTodayDate.setSelected(filtrData.isAfterTodayDate());
		}

		if (filtrData == null) {
			return;
		}

		if (rb1.isSelected()) {
			filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.All);
		} else if (rb2.isSelected()) {
			filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.Today);
		} else if (rb3.isSelected()) {
			filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.LastDay);
			filtrData.setLastDay(Integer.valueOf(tfOstatnieDni.getText()));
		} else if (rb4.isSelected()) {
			IDateTime time_1 = dpOdDaty.getDateTime();
			filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.FromDate);
			filtrData.setTime1(time_1);
		} else if (rb5.isSelected()) {
			IDateTime time_1 = dpZOkresuOd.getDateTime();
			IDateTime time_2 = dpZOkresuDo.getDateTime();

			filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.Beetwen);
			filtrData.setTime1(time_1);
			filtrData.setTime2(time_2);
		}
		filtrData.setAfterTodayDate(cbAfterTodayDate.isSelected());
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		return null;
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return true;
	}

	@Override
	public void onVisibilitySet(boolean visible) {
	}

	/**
	 * Installs the shortcuts and button keys gathered in locContext. clearKeyboardContext removes
	 * them.
	 */
	@Override
	public void setKeyboardContext() {
		if (locContext != null) {
			locUiToolkit.getKeyboard().setContext(locContext);
		}
	}

	@Override
	public void clearKeyboardContext() {
		locUiToolkit.getKeyboard().clearContext();
	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		return null;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	/**
	 * Closes the container and ignores the flag. OK and Exit set isAccepted before calling this.
	 */
	@Override
	public void cancel(boolean cancelled) throws EVisualEditingException {
		if (locCont != null) {
			locCont.close();
		}
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public Point getHintLocation() {
		return null;
	}

	/**
	 * Created once and cached. The listener validates, copies the controls into filtrData and
	 * sends the resulting string to the controller without closing the dialog.
	 */
	private TIconedKeyButton getBtnSave() {
		if (btnSave == null) {
			btnSave = locUiToolkit.createIconedKeyButton(locYesIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			btnSave.setText(Messages.getInstance().getString("TVEDocumentSelectDate.Zapisz"));
			if (locStdSaveAsDefault != null) {
				btnSave.setVirtualKey(locStdSaveAsDefault.getKeyDefinitions(), locContext,
					locStdSaveAsDefault.getKeyText());
			}
			btnSave.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// validate shows its own error dialog before throwing, so the catch only
					// prints the stack trace and the controller is not called.
					try {
						validate();
						String param = PrepareSelectedDate();
						selectDateController.updateSelectDate(param);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
		return btnSave;
	}

	/**
	 * Created once and cached. Binding the OK key needs locStdOk to be non-null.
	 */
	private TIconedKeyButton getBtnOk() {
		if (btnOK == null) {
			btnOK = locUiToolkit.createIconedKeyButton(locYesIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			btnOK.setText(Messages.getInstance().getString("TVEDocumentSelectDate.Ok"));
			btnOK.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
			btnOK.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// Validation and the copy run only when there is a filter to fill. If
						// validate throws, isAccepted stays false and the dialog stays open for
						// correction.
						if (filtrData != null) {
							validate();
							PrepareSelectedDate();
						}
						isAccepted = true;
						cancel(false);
					} catch (EVisualEditingException ex) {
						ex.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
		return btnOK;
	}

	/**
	 * Checks only option 3. Empty text shows the missing-number error. Text that does not parse as
	 * an integer, or parses above 9999, shows the invalid-number error. The original exception is
	 * rethrown in both cases. Example: "30" passes, "10000" and "3 0" fail. There is no lower
	 * bound, so "0" and "-5" pass.
	 */
	private void validate() throws Exception {
		if (rb3.isSelected()) {
			if (tfOstatnieDni.getText().length() == 0) {
				locUiToolkit.showErrorMessage(
					Messages.getInstance().getString("TVEDocumentSelectDate.Blad"),
					Messages.getInstance().getString("TVEDocumentSelectDate.Nie_wprowadzono_liczby_dni"));
				// Thrown outside the try block below, so the empty-text case shows only one
				// message.
				throw new Exception();

			}
			try {
				// Both the NumberFormatException from parsing and this range exception land in the
				// catch, which shows the same message for each.
				if (Integer.valueOf(tfOstatnieDni.getText()) > 9999) {
					throw new Exception();
				}
			} catch (Exception ex) {
				locUiToolkit.showErrorMessage(
					Messages.getInstance().getString("TVEDocumentSelectDate.Blad"),
					Messages.getInstance().getString("TVEDocumentSelectDate.Wprowadzono_nie_poprawna_liczbe"));
				throw ex;
			}
		}
	}

	/**
	 * Requires a non-null filtrData and valid days text when option 3 is selected, which is why
	 * callers run validate first. Only the fields of the selected type are written, so time1,
	 * time2 or lastDay keep older values for other types.
	 */
	private String PrepareSelectedDate() {
		if (rb1.isSelected()) {
			filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.All);
		} else if (rb2.isSelected()) {
			filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.Today);
		} else if (rb3.isSelected()) {
			filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.LastDay);
			filtrData.setLastDay(Integer.valueOf(tfOstatnieDni.getText()));
		} else if (rb4.isSelected()) {
			IDateTime time_1 = this.dpOdDaty.getDateTime();
			filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.FromDate);
			filtrData.setTime1(time_1);
		} else if (rb5.isSelected()) {
			IDateTime time_1 = this.dpZOkresuOd.getDateTime();
			IDateTime time_2 = this.dpZOkresuDo.getDateTime();

			filtrData.setFiltrType(TDbLibOperatorConfig.SelectFiltrData.Beetwen);
			filtrData.setTime1(time_1);
			filtrData.setTime2(time_2);
		}
		filtrData.setAfterTodayDate(cbAfterTodayDate.isSelected());

		// The string the Save path passes to selectDateController.updateSelectDate. The OK path
		// ignores it and relies on the updated filtrData.
		return filtrData.toStingParamValueDb();
	}

	/**
	 * Created once and cached. Binding the cancel key needs locStdCancel to be non-null.
	 */
	private TIconedKeyButton getBtnExit() {
		if (btnExit == null) {
			btnExit = locUiToolkit.createIconedKeyButton(locCancelIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			btnExit.setText(Messages.getInstance().getString("TVEDocumentList.Wyjscie"));
			btnExit.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
			btnExit.addActionListener(
				new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						try {
							// Cleared before closing, so a caller checking isAccepted sees false
							// even after an earlier Save.
							isAccepted = false;
							cancel(false);
						} catch (EVisualEditingException ex) {
						}
					}
				});
		}
		return btnExit;
	}

	/**
	 * Shrinks a picker's button to 20 by 20 pixels and gives it the CURSOR_DOWN icon requested at
	 * twice that size. true is passed for the pressed icon and false for the normal one.
	 */
	protected void scaleTIconedKeyButtonForDatePicker(TIconedKeyButton btn) {
		final int iconSize = 20;
		btn.setPreferredSize(new Dimension(iconSize, iconSize));


		btn.setPressedIcon(TCommonIconResource.CURSOR_DOWN.getIcon(iconSize * 2, true));
		btn.setIcon(TCommonIconResource.CURSOR_DOWN.getIcon(iconSize * 2, false));

	}

	/**
	 * First enables every input, then disables those that do not belong to option nr, so the
	 * result never depends on the previous option. checked is true when the call does not come
	 * from the radio button itself. A number outside 1 to 5 leaves everything enabled.
	 */
	private void selectRadioButton(int nr, boolean checked) {
		enableAll();
		switch (nr) {
			// All: no input is used and the future-dates box is unchecked and disabled.
			case 1:
				if (checked) {
					rb1.setSelected(true);
				}
				disableLastDay();
				disableRangeDate();
				disableFromDate();
				disableCbDateAfter();
				break;
			// Today: the date inputs are disabled, but the future-dates box stays usable.
			case 2:
				if (checked) {
					rb2.setSelected(true);
				}
				disableLastDay();
				disableRangeDate();
				disableFromDate();
				break;
			// LastDay: only the days field and the checkbox stay enabled.
			case 3:
				if (checked) {
					rb3.setSelected(true);
				}
				disableRangeDate();
				disableFromDate();
				break;
			// FromDate: only the single start-date picker and the checkbox stay enabled.
			case 4:
				if (checked) {
					rb4.setSelected(true);
				}
				disableLastDay();
				disableRangeDate();
				break;
			// Beetwen: only the two range pickers stay enabled, and the checkbox is cleared, so
			// switching to 5 and back loses its earlier tick.
			case 5:
				if (checked) {
					rb5.setSelected(true);
				}
				disableLastDay();
				disableFromDate();
				disableCbDateAfter();

				break;
			default:
				break;
		}
	}

	private void disableLastDay() {
		tfOstatnieDni.setEnabled(false);
	}

	private void disableRangeDate() {
		dpZOkresuOd.setEnabled(false);
		dpZOkresuDo.setEnabled(false);
	}

	private void disableFromDate() {
		dpOdDaty.setEnabled(false);
	}

	/**
	 * Also restores the caption's black colour, undoing disableCbDateAfter.
	 */
	private void enableAll() {
		tfOstatnieDni.setEnabled(true);
		dpZOkresuOd.setEnabled(true);
		dpZOkresuDo.setEnabled(true);
		dpOdDaty.setEnabled(true);
		lbOption6.setForeground(Color.BLACK);
		lbOption6.setEnabled(true);
		cbAfterTodayDate.setEnabled(true);
	}

	/**
	 * Clears the tick as well as disabling the box, and greys the caption to match.
	 */
	private void disableCbDateAfter() {
		cbAfterTodayDate.setSelected(false);
		cbAfterTodayDate.setEnabled(false);
		lbOption6.setForeground(Color.GRAY);
		lbOption6.setEnabled(false);
	}
	
	/**
	 * Read by the caller after the dialog closes to tell OK from Exit.
	 */
	public boolean isAccepted() {
		return isAccepted;
	}

	/**
	 * Maps a click on an option's caption label to the same selection path as its shortcut, with
	 * the option number fixed at construction.
	 */
	private class JLabelRadioListener implements MouseListener {

		private int numJRadioButton = 0;

		JLabelRadioListener(int numJRadioButton) {
			this.numJRadioButton = numJRadioButton;
		}

		@Override
		public void mouseClicked(MouseEvent event) {
		}

		@Override
		public void mousePressed(MouseEvent event) {
		}

		@Override
		public void mouseReleased(MouseEvent event) {
			selectRadioButton(numJRadioButton, true);

		}

		@Override
		public void mouseEntered(MouseEvent event) {
		}

		@Override
		public void mouseExited(MouseEvent event) {
		}
	}

	/**
	 * Toggles the future-dates box when its caption is clicked. Nothing happens while the box is
	 * disabled, so options 1 and 5 cannot be changed through the label.
	 */
	private class JLabelCombolListener implements MouseListener {

		@Override
		public void mouseClicked(MouseEvent event) {
		}

		@Override
		public void mousePressed(MouseEvent event) {
		}

		@Override
		public void mouseReleased(MouseEvent event) {
			if (cbAfterTodayDate.isEnabled()) {
				cbAfterTodayDate.setSelected(!cbAfterTodayDate.isSelected());
			}
		}

		@Override
		public void mouseEntered(MouseEvent event) {
		}

		@Override
		public void mouseExited(MouseEvent event) {
		}
	}

	/**
	 * Describes the current operator selection in the read-only field. Example: 3 ids with
	 * isSelectedAll false gives the count prefix plus 3; 1 id gives the single-cashier prefix plus
	 * the first name.
	 */
	private void refreshOperatorTextField() {
		if (locOperatorSelectionList == null) {
			return;
		}
		
		IVisualEditorDBSelectionList.ISelectedItem selectedItem = locOperatorSelectionList.getSelected();
		List listSelectedId = selectedItem.getSelectedIds();
		boolean isSelectedAll = selectedItem.isSelectedAll();

		// The all-selected test comes first, so one id flagged as all still shows the all text. An
		// empty id list falls through to the count branch and shows 0.
		if (listSelectedId.size() > 0 && isSelectedAll) {
			tfCashier.setText(Messages.getInstance().getString("TVEDocumentSelectDate.Wszyscy_kasjerzy"));
		} else if (listSelectedId.size() == 1) {
			tfCashier.setText(Messages.getInstance().getString("TVEDocumentSelectDate.Wybrany_kasjer") + selectedItem.getSelectedNames().get(0));
		} else {
			tfCashier.setText(Messages.getInstance().getString("TVEDocumentSelectDate.Wybranych_kasjerow") + listSelectedId.size());
		}
	}
	
	/**
	 * A null container or a null customer id both show the fixed all-customers text, which is
	 * written here directly instead of through Messages.
	 */
	private void refreshCustomerTextField() {
		if (locCustDefContainer == null || locCustDefContainer.getPropCustDef().getCustomerId() == null) {
			tfCustomer.setText("Wszyscy odbiorcy");
		}
		else {
			tfCustomer.setText(locCustDefContainer.getPropCustDef().getCustomerName());
		}
		
	}

	/**
	 * Reachable only when the cashier panel was added, which requires a non-null
	 * locOperatorSelectionList.
	 */
	class TBtnChooseCashierListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent event) {
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locOperatorSelectionList, true);

			// Reads the list's accepted state right after the dialog call, so a cancelled choice
			// leaves the field text as it was.
			if (locOperatorSelectionList.isAccepted()) {
				refreshOperatorTextField();
			}
		}
	}

	/**
	 * Opens a customer list editor that works on the container's own property object, then
	 * refreshes the field from that object.
	 */
	class TBtnChooseCustomerListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent event) {
			// Every check option is NO and the last flag is CheckUniqueTIN.NO, so the chooser is
			// set up for picking a customer only.
			IVECustomerParams params = TVECustomerFactory.createVECustomerParams(
				IVECustomerParams.CheckType.NO,
				false,
				IVECustomerParams.CheckType.NO,
				IVECustomerParams.CheckType.NO,
				IVECustomerParams.CheckType.NO,
				IVECustomerParams.CheckType.NO,
				IVECustomerParams.CheckType.NO,
				IVECustomerParams.CheckType.NO,
				IVECustomerParams.CheckUniqueTIN.NO);
			ICheckChooseCustomer checker = TCheckChooseCustomerFactory.createDefault();
			IVisualEditor customerList
				= TVECustomerFactory.createVECustomerList(
					locUiToolkit,
					locCustDefContainer.getPropCustDef(),
					false,
					locCustDefContainer.getListConfig(),
					locCustDefContainer.getCustomerConfig(),
					true,
					false,
					true,
					false,
					false,
					false,
					null,
					null,
					params,
					checker,
					null);
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(customerList, true);
			// Runs whether or not a customer was chosen, reading the name back from the property
			// object the list was given.
			refreshCustomerTextField();
		}
	}

	/**
	 * Clears the chosen customer so the field shows the all-customers text again.
	 */
	class TBtnRemoveCustomerListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent event) {
			try {
				// Setting a null id is what refreshCustomerTextField treats as no customer. A
				// failure is only printed, and the field is refreshed either way.
				locCustDefContainer.getPropCustDef().setValueFromCustomerId(null, null, false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			refreshCustomerTextField();
		}
	}
}
