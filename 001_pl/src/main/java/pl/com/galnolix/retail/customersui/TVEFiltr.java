/*
 * Builds a modal, fixed-size filter dialog for one column of a customer table model. The
 * constructor only stores settings, and create then fills the container with a value field
 * (numeric or text), condition radio buttons, OK/Cancel buttons and, if configured, a virtual
 * keypad. The radio button listeners overwrite the shared condition type, which accept combines
 * with the field text in a setColumnFilter call on the model before it closes the container.
 * create also replaces the requested point with a hint location that keeps the window above that
 * point and inside the screen.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.customers.TCustomerViewTableModel;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

class TVEFiltr implements IVisualEditor {

	/**
	 * Stays null unless the configuration asks for a virtual keyboard when create runs.
	 */
	private IVisualKeypad virtKeyPad = null; // virtual keyboard
	// configuration
	private IVECustomerListConfig locConfig = null;

	/**
	 * When false, the condition panel is never added, so no button can change type and the filter
	 * keeps its CONTAINS default.
	 */
	private boolean locConditionChoiceVisible = true;
	private String locStartText = "";
	private String locColTitle = "";

	private static final long serialVersionUID = 1L;
	private Component focusedComp = null;

	/**
	 * Replaced in create, so the instance made here is never placed in the dialog.
	 */
	private JTextField FiltrTxt = new JTextField(10);

	private TNumberField FiltrNumberTxt = null;

	private ButtonGroup warunek = new ButtonGroup();
	private JRadioButton rowny= new JRadioButton(Messages.getInstance().getString("TVEFiltr.rowny"));  //$NON-NLS-1$
	private JRadioButton rozny= new JRadioButton(Messages.getInstance().getString("TVEFiltr.rozny"));  //$NON-NLS-1$
	private JRadioButton wiekszy= new JRadioButton(Messages.getInstance().getString("TVEFiltr.wiekszy_niz")); //$NON-NLS-1$
	private JRadioButton wiekszylub= new JRadioButton(Messages.getInstance().getString("TVEFiltr.wiekszy_lub_rowny")); //$NON-NLS-1$
	private JRadioButton mniejszy= new JRadioButton(Messages.getInstance().getString("TVEFiltr.mniejszy_niz")); //$NON-NLS-1$
	private JRadioButton mniejszylub= new JRadioButton(Messages.getInstance().getString("TVEFiltr.mniejszy_lub_rowny")); //$NON-NLS-1$
	private JRadioButton zawiera= new JRadioButton(Messages.getInstance().getString("TVEFiltr.zawiera_tekst")); //$NON-NLS-1$

	private TCustomerViewTableModel cust = null;
	/**
	 * Null means no position hint; otherwise create replaces it with the clamped on-screen point.
	 */
	private Point location = null;
	/**
	 * The value -1 makes accept filter by locColumnName instead of by column index.
	 */
	private int column;

	private boolean IsNumber = false;

	private String locColumnName = "";

	/**
	 * Matches the zawiera button that create preselects, so accepting without touching the buttons
	 * gives a CONTAINS filter.
	 */
	private ITableColumnFilter.ColumnFilterConditionType type = ITableColumnFilter.ColumnFilterConditionType.CONTAINS;

	private IVirtualKey locStdOk = null;
	private IVirtualKey locStdCancel = null;

	private IUiToolkit locUiToolkit = null;
	private IVisualEditorContainer locCont = null;

	/**
	 * Default context without a keypad; create replaces it once it knows whether a keypad exists.
	 */
	private TKbdContext locContext = new TKbdContext();

	/**
	 * Create filter panel
	 */
	TVEFiltr(IUiToolkit locUiToolkit, final TCustomerViewTableModel cust,
			int column, int locX, int locY, boolean isNumber,
			String locColumnName, String locColTitle, boolean locFlag,
			IVECustomerListConfig locConfig, boolean locConditionChoiceVisible,
			String locStartText) {

		// configuration
		this.locConfig = locConfig;

		this.locUiToolkit = locUiToolkit;

		this.cust = cust;
		this.column = column;

		// The configuration must be non-null here; these keys are read once and bound to the OK
		// and Cancel buttons in create.
		this.locStdOk = this.locConfig.getKeyOk();
		this.locStdCancel = this.locConfig.getKeyCancel();

		// pozycja okna (-1, -1 oznacza brak)
		if ((locX == -1) && (locY == -1))
			this.location = null;
		else
			this.location = new Point(locX, locY);

		// The check above clears the location only when both coordinates are -1; a pair such as
		// (-1, 50) is kept and its x is later clamped to 1 in create.
		IsNumber = isNumber;
		this.locColumnName = locColumnName;

		this.locColTitle = locColTitle;
		this.locConditionChoiceVisible = locConditionChoiceVisible;
		this.locStartText = locStartText;
	}

	public void create(IVisualEditorContainer locCont)
			throws EVisualEditingException {

		this.locCont = locCont;

		// Both fields first get toolkit defaults; the branch below replaces the one matching
		// IsNumber, and only that replacement is added to the panel.
		FiltrNumberTxt = locUiToolkit.createDefaultNumberField(0,
				10);

		// ustaw informacje o oknie
		this.locCont.getContentPane().setLayout(new BorderLayout());

		// textfieldy na dane
		FiltrTxt = locUiToolkit.createRightAlignedNonFocusableTextField();
		FiltrTxt.setBackground(Color.WHITE);

		if (IsNumber) {
			// The numeric field starts from its own pattern; locStartText is applied only to the
			// text field.
			FiltrNumberTxt = new TNumberField("0.00"); //$NON-NLS-1$
			FiltrNumberTxt.setFont(locConfig.getTextFieldFont());
		} else {
			FiltrTxt = new JTextField(10);
			FiltrTxt.setFont(locConfig.getTextFieldFont());
			FiltrTxt.setText(this.locStartText);
		}

		// panel glowny
		JPanel glowny = new JPanel(new SpringLayout());

		// dodaj JLabel
		JLabel wartosclab = new JLabel(
				Messages.getInstance().getString("TVEFiltr.Wartosc"), JTextField.RIGHT); //$NON-NLS-1$
		wartosclab.setFont(locConfig.getLabelFont());
		glowny.add(wartosclab);

		// dodaj TextFields
		if (IsNumber) {
			glowny.add(FiltrNumberTxt);
			// Set here so the keypad created below is attached to the value field; it is
			// reassigned to the OK button later.
			this.focusedComp = FiltrNumberTxt;
		} else {
			glowny.add(FiltrTxt);
			this.focusedComp = FiltrTxt;
		}

		try {
			// utworz klawiature wirtualna
			if (locConfig.useVirtualKeyboard()) {
				if (IsNumber)
					virtKeyPad = locUiToolkit.createNumKeypad(null,
							this.focusedComp, false, false, false);
				else
					virtKeyPad = locUiToolkit.createAlfaNumKeypad(null,
							this.focusedComp, false, false, false);
			}
		} catch (Exception ex) {
			// A keypad failure aborts create before any buttons are added, wrapping the cause.
			throw new EVisualEditingException(ex.getMessage(), ex);
		}

		// Buttons and keypad share this context, so virtual key bindings work through the same
		// keypad.
		if (virtKeyPad != null)
			locContext = new TKbdContext(virtKeyPad);
		else
			locContext = new TKbdContext();

		// przyciski
		JPanel BottomPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// The FlowLayout passed to the constructor is replaced; the buttons go to SOUTH and the
		// keypad, if any, to NORTH.
		BottomPanel.setLayout(new BorderLayout());
		JPanel pomBottom = new JPanel(new FlowLayout(FlowLayout.CENTER));

		TIconedKeyButton Ok = locUiToolkit.createIconedKeyButton(
				locConfig.getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		Ok.setText(Messages.getInstance().getString("TVEFiltr.Ustaw_filtr")); //$NON-NLS-1$
		// Binds OK to the configured virtual key within the context just built.
		Ok.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk
				.getKeyText());
		Ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				accept();
			}
		});
		pomBottom.add(Ok);

		TIconedKeyButton Cancel = locUiToolkit.createIconedKeyButton(
				locConfig.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		Cancel.setText(Messages.getInstance().getString("TVEFiltr.Anuluj")); //$NON-NLS-1$
		Cancel.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext,
				locStdCancel.getKeyText());
		Cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					cancel(false);
				} catch (EVisualEditingException ex) {
					// A failure in cancel is reported in an error dialog with an empty title
					// rather than propagated.
					locUiToolkit.showErrorMessage("", ex.getMessage(), ex);
				}
			}
		});

		pomBottom.add(Cancel);

		BottomPanel.add(pomBottom, BorderLayout.SOUTH);
		this.locCont.getContentPane().add(BottomPanel, BorderLayout.SOUTH);

		// pusta etykieta wypelniajaca siatke obok "zawiera"
		JLabel pusta = new JLabel(""); //$NON-NLS-1$

		// dodanie zaznaczenia
		rowny.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				type = ITableColumnFilter.ColumnFilterConditionType.EQ;
			}
		});
		rozny.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				type = ITableColumnFilter.ColumnFilterConditionType.NOTEQ;
			}
		});
		wiekszy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				type = ITableColumnFilter.ColumnFilterConditionType.GT;
			}
		});
		mniejszy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				type = ITableColumnFilter.ColumnFilterConditionType.LT;
			}
		});
		wiekszylub.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				type = ITableColumnFilter.ColumnFilterConditionType.GTE;
			}
		});
		mniejszylub.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				type = ITableColumnFilter.ColumnFilterConditionType.LTE;
			}
		});
		zawiera.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				type = ITableColumnFilter.ColumnFilterConditionType.CONTAINS;
			}
		});
		// setSelected does not fire action events, so type keeps its CONTAINS value from the field
		// initializer.
		zawiera.setSelected(true);

		// dodanie do grupy warunkow
		warunek.add(rowny);
		warunek.add(rozny);
		warunek.add(wiekszy);
		warunek.add(mniejszy);
		warunek.add(wiekszylub);
		warunek.add(mniejszylub);
		warunek.add(zawiera);

		// panel wyboru warunku
		JPanel warunki = new JPanel(new SpringLayout());
		// Eight components fill the 4 by 2 grid below: zawiera with the blank label in the first
		// row, then one pair of conditions per row.
		warunki.add(zawiera);
		warunki.add(pusta);
		warunki.add(rowny);
		warunki.add(rozny);
		warunki.add(wiekszy);
		warunki.add(mniejszy);
		warunki.add(wiekszylub);
		warunki.add(mniejszylub);
		TSpringUtilities.makeCompactGrid(warunki, 4, 2, 1, 1, 1, 1);

		// From here getFocusedComponent returns the OK button, not the value field.
		this.focusedComp = Ok;

		JPanel MainPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		if (locConditionChoiceVisible)
			MainPanel.add(warunki);

		if (locConfig.useVirtualKeyboard()) {
			BottomPanel.add(virtKeyPad.getKeypadComponent(),
					BorderLayout.NORTH);
		}
		TSpringUtilities.makeCompactGrid(glowny, 1, 2, 10, 10, 10, 10);

		this.locCont.getContentPane().add(MainPanel, BorderLayout.CENTER);
		this.locCont.getContentPane().add(glowny, BorderLayout.NORTH);
		this.locCont.setTitle(Messages.getInstance().getString("TVEFiltr.Filtr") //$NON-NLS-1$
				+ locColTitle);

		// umiesc okno nad wskazanym punktem, w granicach ekranu
		Dimension size = this.locCont.getContentPane().getPreferredSize();
		Dimension sc = Toolkit.getDefaultToolkit().getScreenSize();

		if (location != null) {
			int y = location.y - size.height - 30;
			int x = location.x;

			if (y < 1)
				y = 1;

			if (x < 1)
				x = 1;

			// The same 30-pixel margin used above the point is reserved when clamping against the
			// bottom edge.
			if (y + size.height + 30 > sc.height)
				y = sc.height - size.height - 30;

			if (x + size.width > sc.width)
				x = sc.width - size.width;

			this.location = new Point(x, y);
		}
	}

	/**
	 * Passes the raw field text with the current type; the model must accept text for numeric
	 * columns too.
	 */
	private void accept() {
		if (IsNumber)
			if (column == -1)
				cust.setColumnFilter(this.locColumnName, type, this.FiltrNumberTxt
						.getText());
			else
				cust.setColumnFilter(column, type, this.FiltrNumberTxt.getText());
		else if (column == -1)
			cust.setColumnFilter(this.locColumnName, type, this.FiltrTxt.getText());
		else
			cust.setColumnFilter(column, type, this.FiltrTxt.getText());

		// Closes only after the filter has been set on the model.
		locCont.close();
	}

	public void setKeyboardContext() {
		locUiToolkit.getKeyboard().setContext(locContext);
	}

	public void clearKeyboardContext() {
		this.locUiToolkit.getKeyboard().clearContext();
	}

	/**
	 * zamknij okno
	 */
	public void cancel(boolean vkAccept) throws EVisualEditingException {
		// vkAccept is ignored; cancelling just closes the container and leaves the model's filter
		// unchanged.
		locCont.close();
	}

	public void onVisibilitySet(boolean visible) {
	}

	/**
	 * Null before create, the OK button after it.
	 */
	public Component getFocusedComponent() throws EVisualEditingException {
		return focusedComp;
	}

	public Component getHintStickyComponent() {
		return null;
	}

	/**
	 * Returns the constructor's point before create and the clamped point after it.
	 */
	public Point getHintLocation() {
		return location;
	}

	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	public boolean getHintUndecorated() {
		return false;
	}

	public Dimension getHintSize() throws EVisualEditingException {
		// Always throws with an empty message instead of returning a size.
		throw new EVisualEditingException("");
	}
}
