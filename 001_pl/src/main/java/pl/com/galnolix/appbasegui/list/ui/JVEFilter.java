package pl.com.galnolix.appbasegui.list.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.appbasegui.list.IList;
import pl.com.galnolix.appbasegui.list.IListConfig;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

/**
 * Standardowa implementacja edytora filtru kolumn widoku listy.
 */
public class JVEFilter
        implements
        IVisualEditor
{

	/**
	 * Keypad built in create() and attached to the keyboard context; stays null until create() has
	 * run.
	 */
	private IVisualKeypad					virtKeyPad		= null;
	/**
	 * When true, accept() clears every existing filter on the column before adding the new one;
	 * otherwise the new filter is added next to them.
	 */
	private boolean							overwrite		= false;
	/**
	 * Konfiguracja wyglądu okna widoku listy.
	 */
	private IListConfig						locProdCfg		= null;
	/**
	 * Lista danych, widok listy oraz akcje.
	 */
	private IList							list			= null;
	/**
	 * Numer seryjny klasy.
	 */
	private static final long				serialVersionUID	= 1L;
	/**
	 * Komponent, który ma uzyskać focus.
	 */
	private Component						focusedComp		= null;
	/**
	 * Pole tekstowe filtra.
	 */
	private JTextField						FiltrTxt		= new JTextField(10);
	/**
	 * Pole numeryczne filtra.
	 */
	private TNumberField					FiltrNumberTxt	= null;
	/**
	 * Groups the seven condition buttons so only one is selected; the selected button's listener
	 * sets type.
	 */
	private ButtonGroup						warunek			= new ButtonGroup();
	/**
	 * Warunek <code>RÓWNY</code> filtru.
	 */
	private JRadioButton					rowny			= new JRadioButton(Messages.getInstance().getString("JVEFilter.rowny")); //$NON-NLS-1$
	/**
	 * Warunek <code>RÓŻNY</code> filtru.
	 */
	private JRadioButton					rozny			= new JRadioButton(Messages.getInstance().getString("JVEFilter.rozny")); //$NON-NLS-1$
	/**
	 * Warunek <code>WIĘKSZY NIŻ</code> filtru.
	 */
	private JRadioButton					wiekszy			= new JRadioButton(Messages.getInstance().getString("JVEFilter.wiekszy_ni\u017C")); //$NON-NLS-1$
	/**
	 * Warunek <code>WIĘKSZY LUB RÓWNY</code> filtru.
	 */
	private JRadioButton					wiekszylub		= new JRadioButton(Messages.getInstance().getString("JVEFilter.wiekszy_lub_rowny")); //$NON-NLS-1$
	/**
	 * Warunek <code>MNIEJSZY NIŻ</code> filtru.
	 */
	private JRadioButton					mniejszy		= new JRadioButton(Messages.getInstance().getString("JVEFilter.mniejszy_niz")); //$NON-NLS-1$
	/**
	 * Warunek <code>MNIEJSZY LUB RÓWNY</code> filtru.
	 */
	private JRadioButton					mniejszylub		= new JRadioButton(Messages.getInstance().getString("JVEFilter.mniejszy_lub_rowny")); //$NON-NLS-1$
	/**
	 * Warunek <code>ZAWIERA TEKST</code> filtru.
	 */
	private JRadioButton					zawiera			= new JRadioButton(Messages.getInstance().getString("JVEFilter.zawiera_tekst")); //$NON-NLS-1$
	/**
	 * Chooses which field is shown, which keypad is built and which text accept() reads.
	 */
	private boolean							IsNumber 		= false;
	/**
	 * Nazwa kolumny filtra.
	 */
	private String							locColumnName	= ""; //$NON-NLS-1$
	/**
	 * Typ filtra.
	 */
	private ITableColumnFilter.ColumnFilterConditionType		type			= ITableColumnFilter.ColumnFilterConditionType.CONTAINS;
	/**
	 * OK and Cancel are built in the constructor with the initial, keypad-less context; create()
	 * replaces locContext later and rebuilds these buttons with the new one.
	 */
	private TIconedKeyButton						locStdOk		= null;
	private TIconedKeyButton						locStdCancel	= null;
	private IUiToolkit						locUiToolkit	= null;
	private IVisualEditorContainer			locCont			= null;
	/**
	 * Replaced in create() by a context bound to the virtual keypad; setKeyboardContext() installs
	 * whichever instance is current.
	 */
	private TKbdContext						locContext		= new TKbdContext();

	/**
	 * Konstruktor widoku filtra.
	 * @param UiToolkit zestaw interfejsów graficznego UI
	 * @param list lista danych, widok listy oraz akcje
	 * @param isNumber flaga <code>FALSE</code> oznacza, że wartość filtra jest
	 *            ciągiem znaków, <code>TRUE</code> oznacza, że wartość filtra
	 *            jest liczbowa
	 * @param columnName nazwa kolumny, do której zastosowany zostanie filtr
	 * @param overwrite jeżeli wartość parametru to <code>TRUE</code> to istniejący filtr zostaje nadpisany nowym
	 * @param config konfiguracja wyglądu okna widoku listy
	 */
	JVEFilter(IUiToolkit UiToolkit, IList list, boolean isNumber,
			String columnName, boolean overwrite,
			IListConfig config)
	{
		// Toolkit and config must be assigned before the buttons below are created, since both are
		// read there.
		this.locUiToolkit = UiToolkit;
		this.list = list;
		this.locProdCfg = config;
		locStdOk = this.locUiToolkit.createIconedKeyButton(locContext, this.locProdCfg.getOkBtn());
		locStdCancel = this.locUiToolkit.createIconedKeyButton(locContext, this.locProdCfg.getEscBtn());
		this.IsNumber = isNumber;
		this.locColumnName = columnName;
		this.overwrite = overwrite;
	}

	/**
	 * Zwraca komponent widoku, który ma uzyskać focus
	 * @return Komponent po ustawieniu focusa na który można wprowadzać dane.
	 */
	@Override
	public Component getFocusedComponent() throws EVisualEditingException
	{
		return focusedComp;
	}

	/**
	 * Builds the dialog into the container: value field at the top, condition radio buttons in the
	 * centre, OK/Cancel at the bottom.
	 */
	@Override
	public void create(IVisualEditorContainer cont) throws EVisualEditingException
	{
		this.locCont = cont;
		// Both fields get a default first so the one not shown is still non-null; the branch below
		// then replaces the one that is used.
		FiltrNumberTxt = locUiToolkit.createDefaultNumberField(0, 10);
		this.locCont.getContentPane().setLayout(new BorderLayout());
		FiltrTxt = locUiToolkit.createRightAlignedNonFocusableTextField();
		FiltrTxt.setBackground(Color.WHITE);


		/*
		 * POLE
		 */

		if (IsNumber)
		{
			// Replaces the toolkit-made number field with one formatted "0.00"; only this instance
			// is added and read in accept().
			FiltrNumberTxt = new TNumberField("0.00");
			FiltrNumberTxt.setFont(locProdCfg.getTextFieldFont());
		} else
		{
			FiltrTxt = new JTextField(10);
			FiltrTxt.setFont(locProdCfg.getTextFieldFont());
		}
		
		// SpringLayout panel laid out further down as a 1x2 compact grid holding the field and the
		// label.
		JPanel panel = new JPanel(new SpringLayout());

		if (IsNumber)
		{
			panel.add(FiltrNumberTxt);
			focusedComp = FiltrNumberTxt;
		} else
		{
			panel.add(FiltrTxt);
			focusedComp = FiltrTxt;
		}

		try
		{
			// Keypad kind follows the field type and is bound to focusedComp, which at this point
			// is the value field.
			if (IsNumber)
				virtKeyPad = locUiToolkit.createNumKeypad(null, focusedComp, false, false, false);
			else
				virtKeyPad = locUiToolkit.createAlfaNumKeypad(null, focusedComp, false, false, false);
		} catch (Exception e)
		{
			// Any keypad creation failure is rethrown as the editor's checked exception, keeping
			// its cause.
			throw new EVisualEditingException(e.getMessage(), e);
		}			
			
		// New context wraps the keypad; it must be created after virtKeyPad is set or it would
		// hold null.
		locContext = new TKbdContext(virtKeyPad);
		locStdOk = this.locUiToolkit.createIconedKeyButton(locContext, this.locProdCfg.getOkBtn());
		locStdCancel = this.locUiToolkit.createIconedKeyButton(locContext, this.locProdCfg.getEscBtn());
		/*
		 * PRZYCISKI
		 */
		JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// Overrides the FlowLayout given in the constructor; the button row is placed SOUTH in a
		// BorderLayout.
		panel1.setLayout(new BorderLayout());				
		JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.CENTER));				

		locStdOk.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				accept();
			}
		});
		panel2.add(locStdOk);

		locStdCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					cancel(false);
				} catch (EVisualEditingException ex)
				{
					// Cancel failures are reported in a dialog because an ActionListener cannot
					// throw a checked exception.
					locUiToolkit.showErrorMessage("", ex.getMessage(), ex);
				}
			}
		});
		panel2.add(locStdCancel);
		panel1.add(panel2, BorderLayout.SOUTH);
		
		// stopki
		this.locCont.getContentPane().add(panel1, BorderLayout.SOUTH);
		
		// zdefiniowanie etykiety
		JLabel nazwa = new JLabel(Messages.getInstance().getString("JVEFilter.WartoscDWUKROPEK_"), SwingConstants.RIGHT); //$NON-NLS-1$
		nazwa.setFont(locProdCfg.getLabelFont());
		JLabel bufor = new JLabel(""); //$NON-NLS-1$

		/*
		 * dodanie akcji okreslające funkcjonowanie poszczegolnych warunkow do
		 * spełnienia
		 */
		rowny.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Each radio listener only records the condition; nothing is applied until OK.
				type = ITableColumnFilter.ColumnFilterConditionType.EQ;
			}
		});

		rozny.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				type = ITableColumnFilter.ColumnFilterConditionType.NOTEQ;
			}
		});

		wiekszy.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				type = ITableColumnFilter.ColumnFilterConditionType.GT;
			}
		});

		mniejszy.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				type = ITableColumnFilter.ColumnFilterConditionType.LT;
			}
		});

		wiekszylub.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				type = ITableColumnFilter.ColumnFilterConditionType.GTE;
			}
		});

		mniejszylub.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				type = ITableColumnFilter.ColumnFilterConditionType.LTE;
			}
		});

		zawiera.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				type = ITableColumnFilter.ColumnFilterConditionType.CONTAINS;
			}
		});

		// domyslny wybor
		zawiera.setSelected(true);
		// opakowanie komponentow w grupe
		warunek.add(rowny);
		// zawiera is selected before grouping and type already defaults to CONTAINS, so the UI and
		// the field agree from the start.
		warunek.add(rozny);
		warunek.add(wiekszy);
		warunek.add(mniejszy);
		warunek.add(wiekszylub);
		warunek.add(mniejszylub);
		warunek.add(zawiera);
		
		JPanel panel3 = new JPanel(new SpringLayout());
		// Eight cells in a 4x2 grid: zawiera then an empty label fill row one, the six comparisons
		// fill the rest in pairs.
		panel3.add(zawiera);
		panel3.add(bufor);
		panel3.add(rowny);
		panel3.add(rozny);
		panel3.add(wiekszy);
		panel3.add(mniejszy);
		panel3.add(wiekszylub);
		panel3.add(mniejszylub);
		TSpringUtilities.makeCompactGrid(panel3, 4, 2, 1, 1, 1, 1);
		// Field was added first, so the row reads field then label despite the label's right
		// alignment.
		panel.add(nazwa);

		// Overrides the value field set earlier, so getFocusedComponent() returns the OK button;
		// the keypad is still bound to the value field.
		focusedComp = locStdOk;
		JPanel panel4 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel4.add(panel3);
		TSpringUtilities.makeCompactGrid(panel, 1, 2, 10,
			10,
			10,
			10);
		this.locCont.getContentPane().add(panel4, BorderLayout.CENTER);

		this.locCont.getContentPane().add(panel, BorderLayout.NORTH);
		// Title is the localized prefix followed by the column name.
		this.locCont.setTitle(Messages.getInstance().getString("JVEFilter.FiltrDWUKROPEK_") + locColumnName); //$NON-NLS-1$

	}

	/**
	 * Obsługa przycisku zaakceptuj/OK.
	 */
	private void accept()
	{
		// Existing filters are cleared only when overwriting; a null list makes accept() only
		// close the container.
		if (overwrite && list != null)
			list.clearFiltersForColumn(locColumnName);
		if (IsNumber)
		{
			if (list != null)
			{
				// The raw field text is passed unchanged; an empty field becomes an empty filter
				// value.
				list.setColumnFilter(locColumnName, type, FiltrNumberTxt.getText());
			}
		} else
		{
			if (list != null)
			{
				list.setColumnFilter(locColumnName, type, FiltrTxt.getText());
			}
		}

		// Closes in every case, including when no list was given.
		locCont.close();
	}

	@Override
	public void setKeyboardContext()
	{
		locUiToolkit.getKeyboard().setContext(locContext);
	}

	@Override
	public void clearKeyboardContext()
	{
		locUiToolkit.getKeyboard().clearContext();
	}

	@Override
	public void cancel(boolean ret) throws EVisualEditingException
	{
		// The ret flag is not used; cancelling only closes without touching filters.
		locCont.close();
	}

	@Override
	public void onVisibilitySet(boolean newVisibility)
	{
		// Nie wykorzystywane.
	}

	@Override
	public Point getHintLocation()
	{
		// null leaves the placement to the container.
		return null;
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException
	{
		return true;
	}

	@Override
	public boolean getHintResizable()
			throws EVisualEditingException
	{
		return false;
	}

	@Override
	public boolean getHintUndecorated()
	{
		return false;
	}

	@Override
	public Dimension getHintSize()
			throws EVisualEditingException
	{
		// Always throws, so callers must not depend on a preferred size from this editor.
		throw new EVisualEditingException(""); //$NON-NLS-1$
	}

	@Override
	public Component getHintStickyComponent()
	{
		// nie dotyczy
		return null;
	}

}
