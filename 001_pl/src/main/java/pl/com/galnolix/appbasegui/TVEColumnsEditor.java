/*
 * Builds a modal dialog where the user picks which columns to show, their order and their widths,
 * and optionally a sort column and a summary flag. The caller passes the available list and the
 * selected list, and every move, reorder and width change edits those lists and their Column
 * objects in place. Because of that, accept only closes the window, while cancel copies a backup
 * back into the selected list. create must run after construction, and setShowSummary must be
 * called before create, because createTable reads showSummary, sortBy and the button settings
 * while it builds the right panel. The row buttons call przemieszcz or przesun with IReplace pairs
 * that name a table and its list, and TTable shows each Column's spinner panel as the width
 * editor.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVEColumnsEditor implements IVisualEditor
{
	private static final long serialVersionUID = 1L;

	protected String lJeden;

	protected TIconedKeyButton accept;

	protected TIconedKeyButton zamknij;

	protected JTable all;

	protected JScrollPane scAll;

	protected IColumnList opAll;

	protected JComboBox sortCombo;

	protected JComboBox summaryCombo;

	protected SortByColumn sortBy;

	protected ShowSummary showSummary;

	/**
	 * False when no sortBy holder was given; it decides whether the sort combo is built and
	 * whether moves keep it in step with the selected list.
	 */
	protected Boolean isSortBy = true;

	// interfejs narzędzi UI
	protected IUiToolkit locUiToolkit = null;

	// lokalny kontekst klawiatury
	protected TKbdContext locContext;

	/**
	 * Right-hand panel holding the selected-columns table, the arrow buttons and the optional sort
	 * and summary combos.
	 */
	protected createTable tab1;

	// kontener edytora
	protected IVisualEditorContainer locCont = null;

	// opis edytora (użyty jako tytuł okna)
	protected String opis = "";

	// wybrane kolumny
	protected IColumnList wybrane;

	// kopia wybranych kolumn przywracana przy rezygnacji
	protected IColumnList wybraneZapasowe;

	/**
	 * Only one button source is set, depending on the constructor; a non-null buttonDefinitions
	 * selects that path everywhere, otherwise buttonConfig must supply icons and keys for every
	 * button.
	 */
	protected IColumnsEditorBtnConfig buttonConfig = null;

	protected IColumnsEditorButtonDefinition buttonDefinitions = null;

	// konstruktor edytora (w roli opis będzie tytułem okna)
	public TVEColumnsEditor(IUiToolkit uiToolkit, String opis, IColumnList all, IColumnList selected, SortByColumn sortBy, IColumnsEditorBtnConfig buttonConfig)
	{

		// With this constructor wybraneZapasowe stays null, so cancel leaves the selected list as
		// edited, and no accept button is built.
		this.opis = opis;

		this.sortBy = sortBy;

		locUiToolkit = uiToolkit;

		if( sortBy == null )
			isSortBy = false;

		opAll = all;
		lJeden = new String("Prawy górny panel");
		wybrane = selected;

		this.buttonConfig = buttonConfig;
	}

	// konstruktor edytora (w roli opis będzie tytułem okna)
	public TVEColumnsEditor(IUiToolkit uiToolkit, String opis, IColumnList all, IColumnList selected, SortByColumn sortBy, IColumnsEditorButtonDefinition buttonDefinitions)
	{

		this.opis = opis;

		this.sortBy = sortBy;

		locUiToolkit = uiToolkit;

		if( sortBy == null )
			isSortBy = false;

		opAll = all;
		lJeden = new String("Prawy górny panel");
		wybrane = selected;

		// The backup is built from new Column objects with the same name, current spinner width
		// and title, so later spinner edits on the originals do not reach it; cancel puts these
		// copies, not the originals, back into wybrane.
		wybraneZapasowe = new JColumnList();
		for( int zap = 0; zap < selected.getList().size(); zap++ )
		{
			String title = selected.getList().get(zap).getTitle();
			int rozmiar = selected.getList().get(zap).getRozmiar();
			String name = selected.getList().get(zap).getName();
			Column column = new Column(name, rozmiar, title);
			wybraneZapasowe.getList().add(column);
		}

		this.buttonDefinitions = buttonDefinitions;
	}

	public void setShowSummary(ShowSummary showSummary)
	{
		this.showSummary = showSummary;
	}

	// reakcja podpięta do obsługi zdarzenia "zamknięcie okna"
	protected void windowClosing() throws EVisualEditingException
	{
		// Closing the window counts as a cancel, so the selected list is restored from the backup
		// when one exists.
		cancel(true);
	}

	/**
	 * ustawienie kontekstu klawiatury dla edytora
	 */
	@Override
	public void setKeyboardContext()
	{
		// locContext is only created in create, so before that this call does nothing.
		if( locContext != null )
			locUiToolkit.getKeyboard().setContext(locContext);
	}

	/**
	 * operacje wykonywane na zdarzeniu odpowiedzi "visibility" okna, którego częścią jest edytor
	 */
	@Override
	public void onVisibilitySet(boolean visible)
	{
	}

	/**
	 * wyczyszczenie kontekstu klawiatury przy opuszczeniu edytora
	 */
	@Override
	public void clearKeyboardContext()
	{
		locUiToolkit.getKeyboard().clearContext();
	}

	@SuppressWarnings("unchecked")
	private void sortComboAddItem(Object o)
	{
		sortCombo.addItem(o);
	}

	private void sortComboDeleteItem(Object o)
	{
		// When the removed title is the current choice, index 0 is selected afterwards so the
		// combo keeps a choice and its listener can point sortBy at the first remaining column;
		// with no items left, sortBy keeps its last value.
		if( sortCombo.getSelectedItem() == o )
		{
			sortCombo.removeItem(o);
			if( sortCombo.getItemCount() > 0 )
				sortCombo.setSelectedIndex(0);
		}
		else
		{
			sortCombo.removeItem(o);
		}
	}

	@SuppressWarnings("unchecked")
	private void przemieszcz(IReplace replaceFrom, IReplace replaceTo, boolean czyUsunac)
	{

		// getSelectedRow returns -1 when no row is selected, and then the button press is ignored.
		if( replaceFrom.getTable().getSelectedRow() >= 0 )
		{
			int wiersz = replaceFrom.getTable().getSelectedRow();
			if( wiersz >= 0 && wiersz < replaceFrom.getTable().getRowCount() )
			{
				if( czyUsunac )
				{
					// The sort combo holds a title, or the name when the title is null, for each
					// selected row, so the same key is derived here to remove it.
					if( isSortBy )
					{
						String lTitle = replaceFrom.getList().getList().get(wiersz).getTitle();
						if( lTitle == null )
							lTitle = replaceFrom.getList().getList().get(wiersz).getName();

						sortComboDeleteItem(lTitle);
					}
					// Only the source list loses the entry; the available list is not touched
					// because moving right never took the column out of it.
					replaceFrom.getList().getList().remove(wiersz);
					// Any edit in progress is stopped because its spinner may belong to the row
					// that was just removed, and the rows below it shift up by one.
					if( replaceFrom.getTable().getCellEditor() != null )
						replaceFrom.getTable().getCellEditor().cancelCellEditing();
				}
				else
				{
					// Moving to the right copies the reference and keeps it in the available list,
					// so one Column can sit in the selected list more than once and share one
					// spinner. The column is added before its sort combo item, because an empty
					// combo selects its first item and the combo's listener looks that title up in
					// the selected list.
					replaceTo.getList().getList().add(replaceFrom.getList().getList().get(wiersz));

					if( isSortBy )
					{
						String lTitle = replaceFrom.getList().getList().get(wiersz).getTitle();
						if( lTitle == null )
							lTitle = replaceFrom.getList().getList().get(wiersz).getName();

						sortComboAddItem(lTitle);
					}
				}
				// TableModel reads the lists directly and fires no change events, so both tables
				// are repainted and revalidated to pick up the new row counts.
				replaceFrom.getTable().repaint();
				replaceFrom.getTable().revalidate();
				replaceTo.getTable().repaint();
				replaceTo.getTable().revalidate();
			}
		}
	}

	// akcja przycisku "potwierdź" - zamknięcie edytora z zachowaniem zmian
	private void accept()
	{

		// The selected list and the Column widths were already changed in place, so nothing is
		// copied; the container is closed and dropped, so a later call skips the close.
		if( locCont != null )
			locCont.close();

		locCont = null;

		// wyczyszczenie kontekstu klawiatury
		clearKeyboardContext();
	}

	// akcja w przypadku rezygnacji
	@Override
	public void cancel(boolean wasWindowClosed) throws EVisualEditingException
	{
		if( wybraneZapasowe != null )
		{
			// Passing the list to its own removeAll empties it before the backup entries are added
			// back in their stored order.
			wybrane.getList().removeAll(wybrane.getList());
			for( int rem = 0; rem < wybraneZapasowe.getList().size(); rem++ )
			{
				wybrane.getList().add(wybraneZapasowe.getList().get(rem));
			}
		}

		if( locCont != null )
			locCont.close();

		locCont = null;

		// wyczyszczenie kontekstu klawiatury
		clearKeyboardContext();
	}

	/**
	 * Podpięcie edytora
	 */
	@Override
	public void create(IVisualEditorContainer cont) throws EVisualEditingException
	{

		// zapamiętanie kontenera edytora
		locCont = cont;

		// utworzenie lokalnego kontekstu klawiatury dla edytora
		locContext = new TKbdContext();

		// utworzenie tabeli wybranych kolumn
		tab1 = new createTable(wybrane, lJeden);

		// tab1 is built after locContext because createTable binds its arrow buttons to that
		// context, and the keyboard bindings of every button go into it.
		JPanel robPanel = new JPanel(new BorderLayout());

		// utworzenie przycisku "potwierdź"
		if( buttonDefinitions != null )
		{
			accept = locUiToolkit.createIconedKeyButton(locContext, buttonDefinitions.getAccept());
			accept.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					accept();
				}
			});
		}

		// utworzenie przycisku "zamknij"
		if( buttonDefinitions != null )
			zamknij = locUiToolkit.createIconedKeyButton(locContext, buttonDefinitions.getCancel());
		else
		{
			// On the config path the close button gets its icon, key and localized text
			// separately, and no accept button is made, so the south panel below checks accept for
			// null.
			zamknij = locUiToolkit.createIconedKeyButton(buttonConfig.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			zamknij.setVirtualKey(buttonConfig.getKeyCancel().getKeyDefinitions(), locContext, buttonConfig.getKeyCancel().getKeyText());
			zamknij.setText(Messages.getInstance().getString("TVEColumnsEditor.Zamknij"));
		}

		zamknij.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					cancel(true);
				}
				catch( EVisualEditingException e1 )
				{
					// A failing cancel is only printed and the window stays open.
					e1.printStackTrace();
				}
			}
		});

		// The available table uses a plain JTable with a one-column model, so it shows only titles
		// and none of its cells can be edited.
		all = new JTable(new TableModel(1, opAll));
		scAll = new JScrollPane(all);
		JSplitPane linia = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scAll, tab1.getPanel());
		linia.setOneTouchExpandable(true);
		// The left pane starts 250 pixels wide; the one-touch arrows let the user collapse either
		// side.
		linia.setDividerLocation(250);

		JPanel doProst = new JPanel(new FlowLayout());

		if( accept != null )
			doProst.add(accept);
		doProst.add(zamknij);

		robPanel.add(linia, BorderLayout.CENTER);
		robPanel.add(doProst, BorderLayout.SOUTH);

		locCont.getContentPane().add(robPanel);

		// The content size matches getHintSize, 800 by 600.
		locCont.getContentPane().setSize(new Dimension(800, 600));
		locCont.getContentPane().repaint();
		locCont.getContentPane().validate();
		locCont.setTitle(opis);
	}

	/**
	 * Komponent, który powinien posiadać focus po otwarciu edytora
	 */
	@Override
	public Component getFocusedComponent() throws EVisualEditingException
	{
		// Returning null names no component for initial focus.
		return null;
	}

	/**
	 * Rozmiary okna używanego do zainstalowania edytora
	 */
	@Override
	public Dimension getHintSize() throws EVisualEditingException
	{
		return new Dimension(800, 600);
	}

	/**
	 * Pozycja okna używanego do zainstalowania edytora
	 */
	@Override
	public Point getHintLocation()
	{
		return null;
	}

	/**
	 * Komponent, do którego przyczepione jest okno używane do zainstalowania edytora
	 */
	@Override
	public Component getHintStickyComponent()
	{
		return null;
	}

	/**
	 * Modalność okna używanego do zainstalowania edytora true - okno używane do zainstalowania edytora ma być modalne
	 */
	@Override
	public boolean getHintModal() throws EVisualEditingException
	{
		// The dialog is modal, so the caller resumes after accept or cancel has closed it.
		return true;
	}

	/**
	 * Możliwość zmiany rozmiaru okna używanego do zainstalowania edytora true - okno używane do zainstalowania edytora ma być
	 * resizowalne
	 */
	@Override
	public boolean getHintResizable() throws EVisualEditingException
	{
		return true;
	}

	/**
	 * Dekorowalność okna używanego do zainstalowania edytora true - okno używane do zainstalowania edytora ma być undecorated
	 */
	@Override
	public boolean getHintUndecorated()
	{
		return false;
	}

	/**
	 * Plain holder for the backup copy; getList exposes the live ArrayList, so callers add to it
	 * directly.
	 */
	class JColumnList implements IColumnList
	{

		private ArrayList<Column> columns = new ArrayList<Column>();

		public ArrayList<Column> getList()
		{
			return columns;
		}

		public boolean addColumn(Column column)
		{
			return columns.add(column);
		}
	}

	/**
	 * Both tables and the editor change the returned list in place, so the caller's own list
	 * object is the result of the edit.
	 */
	public interface IColumnList
	{
		public ArrayList<Column> getList();
	}

	/**
	 * Button definitions used when the second constructor is chosen; accept exists only on this
	 * path.
	 */
	public interface IColumnsEditorButtonDefinition
	{
		public IButtonDefinition getCursorDown();

		public IButtonDefinition getCursorUp();

		public IButtonDefinition getCursorLeft();

		public IButtonDefinition getCursorRight();

		public IButtonDefinition getCancel();

		public IButtonDefinition getAccept();
	}

	/**
	 * Icon and key pairs for the first constructor's path, one pair for each arrow button and for
	 * cancel.
	 */
	public interface IColumnsEditorBtnConfig
	{
		public IVirtualIcon getIconCursorDown();

		public IVirtualIcon getIconCursorUp();

		public IVirtualIcon getIconCursorLeft();

		public IVirtualIcon getIconCursorRight();

		public IVirtualIcon getIconCancel();

		public IVirtualKey getKeyCursorDown();

		public IVirtualKey getKeyCursorUp();

		public IVirtualKey getKeyCursorLeft();

		public IVirtualKey getKeyCursorRight();

		public IVirtualKey getKeyCancel();
	}

	/**
	 * Table for the selected columns that asks its model for a per-row component and wraps it as
	 * the cell editor.
	 */
	class TTable extends JTable
	{
		private TableModel model;

		private static final long serialVersionUID = 1L;

		public TTable(TableModel model)
		{
			super(model);
			this.model = model;
		}

		@Override
		public TableCellEditor getCellEditor(int row, int column)
		{
			// The model returns a component only for column 1, the width; every other cell falls
			// back to the table's default editor.
			Component comp = model.getEditor(row, column);
			if( comp == null )
				return super.getCellEditor(row, column);
			// A new wrapper is made on each call, but it always shows the same panel owned by that
			// row's Column.
			return new TCellEditor(comp);
		}

		public class TCellEditor extends AbstractCellEditor implements TableCellEditor
		{
			private static final long serialVersionUID = 1L;

			Component locComp;

			TCellEditor(Component locComp)
			{
				this.locComp = locComp;
			}

			@Override
			public Component getTableCellEditorComponent(JTable table, Object obj, boolean isSelected, int row, int column)
			{
				// The table's value is ignored; the row's own spinner panel is shown and edited
				// directly.
				return locComp;
			}

			@Override
			public Object getCellEditorValue()
			{
				// The spinner already holds the width, so "" is handed to
				// AbstractTableModel.setValueAt, which does nothing, and the Column is never
				// overwritten.
				return "";
			}
		}
	}

	/**
	 * Pairs a table with its backing list so that the same move routines work on either side.
	 */
	interface IReplace
	{

		JTable getTable();

		IColumnList getList();
	}

	/**
	 * Builds the right panel around a list of selected columns; every button listener reads
	 * locOper and tab when clicked, not when it is created.
	 */
	private class createTable
	{

		private JTable tab;

		private JScrollPane scroll;

		private JPanel pan;

		TIconedKeyButton jedenLewy;

		TIconedKeyButton jedenPrawy;

		TIconedKeyButton gora;

		TIconedKeyButton dol;

		private IColumnList locOper;

		createTable(IColumnList lOperator, String nazwa)
		{
			locOper = lOperator;

			// Two columns: the title and the width spinner.
			tab = new TTable(new TableModel(2, lOperator));

			tab.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			tab.getTableHeader().setReorderingAllowed(false);
			// Rows are 30 pixels high so that the spinner fits inside a cell.
			tab.setRowHeight(30);

			scroll = new JScrollPane(tab);

			if( buttonDefinitions != null )
				gora = locUiToolkit.createIconedKeyButton(locContext, buttonDefinitions.getCursorUp());
			else
			{
				gora = locUiToolkit.createIconedKeyButton(buttonConfig.getIconCursorUp(), TIconedKeyButton.ButtonAlignment.ICON_ON_TOP);
				gora.setVirtualKey(buttonConfig.getKeyCursorUp().getKeyDefinitions(), locContext, buttonConfig.getKeyCursorUp().getKeyText());
			}

			gora.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// true moves the selected row up by one place.
					przesun(new IReplace()
					{

						@Override
						public IColumnList getList()
						{
							return locOper;
						}

						@Override
						public JTable getTable()
						{
							return tab;
						}
					}, true);
				}
			});

			if( buttonDefinitions != null )
				dol = locUiToolkit.createIconedKeyButton(locContext, buttonDefinitions.getCursorDown());
			else
			{
				dol = locUiToolkit.createIconedKeyButton(buttonConfig.getIconCursorDown(), TIconedKeyButton.ButtonAlignment.ICON_ON_TOP);
				dol.setVirtualKey(buttonConfig.getKeyCursorDown().getKeyDefinitions(), locContext, buttonConfig.getKeyCursorDown().getKeyText());
			}

			dol.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					przesun(new IReplace()
					{

						@Override
						public IColumnList getList()
						{
							return locOper;
						}

						@Override
						public JTable getTable()
						{
							return tab;
						}
					}, false);
				}
			});

			if( buttonDefinitions != null )
				jedenLewy = locUiToolkit.createIconedKeyButton(locContext, buttonDefinitions.getCursorLeft());
			else
			{
				jedenLewy = locUiToolkit.createIconedKeyButton(buttonConfig.getIconCursorLeft(), TIconedKeyButton.ButtonAlignment.ICON_ON_TOP);
				jedenLewy.setVirtualKey(buttonConfig.getKeyCursorLeft().getKeyDefinitions(), locContext, buttonConfig.getKeyCursorLeft().getKeyText());
			}

			jedenLewy.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Left arrow: the third argument, true, removes the selected row from the
					// selected list; the available side is only repainted.
					przemieszcz(new IReplace()
					{
						@Override
						public IColumnList getList()
						{
							return locOper;
						}

						@Override
						public JTable getTable()
						{
							return tab;
						}
					}, new IReplace()
					{
						@Override
						public IColumnList getList()
						{
							return opAll;
						}

						@Override
						public JTable getTable()
						{
							return all;
						}
					}, true);
				}
			});

			if( buttonDefinitions != null )
				jedenPrawy = locUiToolkit.createIconedKeyButton(locContext, buttonDefinitions.getCursorRight());
			else
			{
				jedenPrawy = locUiToolkit.createIconedKeyButton(buttonConfig.getIconCursorRight(), TIconedKeyButton.ButtonAlignment.ICON_ON_TOP);
				jedenPrawy.setVirtualKey(buttonConfig.getKeyCursorRight().getKeyDefinitions(), locContext, buttonConfig.getKeyCursorRight().getKeyText());
			}

			jedenPrawy.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Right arrow: the third argument, false, appends the row chosen on the left
					// to the selected list.
					przemieszcz(new IReplace()
					{
						@Override
						public IColumnList getList()
						{
							return opAll;
						}

						@Override
						public JTable getTable()
						{
							return all;
						}
					}, new IReplace()
					{
						@Override
						public IColumnList getList()
						{
							return locOper;
						}

						@Override
						public JTable getTable()
						{
							return tab;
						}
					}, false);
				}
			});

			JPanel pomoc = new JPanel(new SpringLayout());
			pomoc.add(jedenLewy);
			pomoc.add(jedenPrawy);
			// Arrows stacked in a grid of two rows and one column with 1-pixel padding and gaps.
			TSpringUtilities.makeCompactGrid(pomoc, 2, 1, 1, 1, 1, 1);

			JPanel pomoc2 = new JPanel(new SpringLayout());
			pomoc2.add(gora);
			pomoc2.add(dol);
			TSpringUtilities.makeCompactGrid(pomoc2, 2, 1, 1, 1, 1, 1);

			JPanel pomoc3 = new JPanel(new SpringLayout());
			pomoc3.add(pomoc);

			JPanel sortPanel = new JPanel(new SpringLayout());
			JPanel sortPom = new JPanel(new SpringLayout());
			JPanel sumPom = new JPanel(new SpringLayout());

			if( isSortBy )
			{
				sortPanel.add(scroll);
				if( showSummary != null )
				{
					String[] sumTab =
					{ "Tak", "Nie" };
					summaryCombo = new JComboBox(sumTab);

					// Index 0 is "Tak" (show), index 1 is "Nie" (hide), matching the holder's
					// starting value.
					if( showSummary.getShowSumamry() )
					{
						summaryCombo.setSelectedIndex(0);
						summaryCombo.validate();
						summaryCombo.repaint();
					}
					else
					{
						summaryCombo.setSelectedIndex(1);
						summaryCombo.validate();
						summaryCombo.repaint();
					}

					// Writes the chosen index back into the shared ShowSummary, so the caller sees
					// the new flag without accept.
					summaryCombo.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent arg0)
						{
							if( summaryCombo.getSelectedIndex() == 0 )
							{
								showSummary.setShowSummary(true);
								summaryCombo.setSelectedIndex(0);
								summaryCombo.validate();
								summaryCombo.repaint();
							}
							else
							{
								showSummary.setShowSummary(false);
								summaryCombo.setSelectedIndex(1);
								summaryCombo.validate();
								summaryCombo.repaint();
							}
						}
					});

					sumPom.add(new JLabel(Messages.getInstance().getString("TVEColumnsEditor.Pokazuj_podsumowanie")));
					sumPom.add(summaryCombo);
					TSpringUtilities.makeCompactGrid(sumPom, 1, 2, 1, 1, 1, 1);
					sortPanel.add(sumPom);
				}

				sortPom.add(new JLabel(Messages.getInstance().getString("TVEColumnsEditor.Sortuj_po")));
				sortCombo = new JComboBox();
				sortPom.add(sortCombo);
				TSpringUtilities.makeCompactGrid(sortPom, 1, 2, 1, 1, 1, 1);
				sortPanel.add(sortPom);

				// Adding to an empty combo selects the first item; when a column's name equals
				// sortBy's string, that title is selected instead. For example, rows a (title "A")
				// and b (no title) with sortBy "b" give the items "A" and "b", with "b" chosen.
				// The listener is added only after this loop, so filling the combo does not write
				// to sortBy.
				for( int actC = 0; actC < lOperator.getList().size(); actC++ )
				{
					String lTitle = lOperator.getList().get(actC).getTitle();
					if( lTitle == null )
						lTitle = lOperator.getList().get(actC).getName();

					sortCombo.addItem(lTitle);
					if( lOperator.getList().get(actC).getName().equals(sortBy.getString()) )
						sortCombo.setSelectedItem(lTitle);
				}
				sortCombo.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent arg0)
					{
						// Maps the chosen title back to a column name; the comparison ignores
						// case, and the first matching row wins.
						for( int actC = 0; actC < locOper.getList().size(); actC++ )
						{

							String lTitle = locOper.getList().get(actC).getTitle();
							if( lTitle == null )
								lTitle = locOper.getList().get(actC).getName();

							if( lTitle.equalsIgnoreCase((String) sortCombo.getSelectedItem()) )
							{
								sortBy.setString(locOper.getList().get(actC).getName());
								break;
							}
						}
					}
				});
				// The sort panel stacks the table, the summary row when present, and the sort row,
				// giving 3 or 2 rows.
				if( showSummary != null )
					TSpringUtilities.makeCompactGrid(sortPanel, 3, 1, 1, 1, 1, 1);
				else
					TSpringUtilities.makeCompactGrid(sortPanel, 2, 1, 1, 1, 1, 1);
				pomoc3.add(sortPanel);
			}
			else
				pomoc3.add(scroll);

			pomoc3.add(pomoc2);

			// One row of three cells: left/right arrows, the table area, and up/down arrows.
			TSpringUtilities.makeCompactGrid(pomoc3, 1, 3, 1, 1, 1, 1);

			pan = pomoc3;
			pan.setPreferredSize(new Dimension(310, 480));
		}

		JPanel getPanel()
		{
			return pan;
		}

		// przesunięcie zaznaczonej kolumny w liście w górę lub w dół
		private void przesun(IReplace param, Boolean gora)
		{
			// Swaps the selected row with a neighbour. Example: row 2 going up is removed and put
			// back at index 1, and the view and selection follow it to index 1. Up on row 0 and
			// down on the last row do nothing.
			if( param.getTable().getSelectedRow() >= 0 )
			{
				int wiersz = param.getTable().getSelectedRow();

				if( wiersz >= 0 && wiersz < param.getTable().getRowCount() )
				{
					if( gora )
					{
						if( wiersz >= 1 )
						{
							Object obj = param.getList().getList().remove(wiersz);
							param.getList().getList().add(wiersz - 1, (Column) obj);
							param.getTable().scrollRectToVisible(param.getTable().getCellRect(wiersz - 1, 0, false));
							// Anchor and lead are moved to the new index so the selection follows
							// the moved column and the next press acts on it again.
							param.getTable().getSelectionModel().setAnchorSelectionIndex(wiersz - 1);
							param.getTable().getSelectionModel().setLeadSelectionIndex(wiersz - 1);
							param.getTable().repaint();
							param.getTable().revalidate();
						}
					}
					else
					{
						if( wiersz < param.getTable().getRowCount() - 1 )
						{
							Object obj = param.getList().getList().remove(wiersz);
							param.getList().getList().add(wiersz + 1, (Column) obj);
							param.getTable().scrollRectToVisible(param.getTable().getCellRect(wiersz + 1, 0, true));
							param.getTable().getSelectionModel().setAnchorSelectionIndex(wiersz + 1);
							param.getTable().getSelectionModel().setLeadSelectionIndex(wiersz + 1);
							param.getTable().repaint();
							param.getTable().revalidate();
						}
					}

				}
			}
		}
	}

	/**
	 * Three sample columns of width 10 with null titles, so the tables show their names.
	 */
	class Testcolumn implements IColumnList
	{

		ArrayList<Column> lista;

		public Testcolumn()
		{
			lista = new ArrayList<Column>();

			Column kol = new Column("jeden", 10);
			lista.add(kol);

			kol = new Column("dwa", 10);
			lista.add(kol);

			kol = new Column("trzy", 10);
			lista.add(kol);

		}

		@Override
		public ArrayList<Column> getList()
		{
			return lista;
		}

	}

	/**
	 * The name identifies the column and is what sortBy stores; the title, when not null, is what
	 * the tables and combo show. The width lives in the spinner, which is wrapped in a panel used
	 * as the cell editor.
	 */
	public static class Column
	{

		private String locTitle = "";

		private String name;

		JSpinner wysSpiner = new JSpinner();

		private JPanel panel = null;

		public Column(String name, int lRozmiar, String lTitle)
		{
			this.name = name;

			locTitle = lTitle;

			panel = new JPanel(new SpringLayout());
			panel.add(wysSpiner);
			TSpringUtilities.makeCompactGrid(panel, 1, 1, 0, 0, 0, 0);

			// A default JSpinner uses an integer number model, so the Integer cast in getRozmiar
			// holds for values set here or typed by the user.
			wysSpiner.setValue(new Integer(lRozmiar));
		}

		public Column(String name, int lRozmiar)
		{
			this.name = name;

			// A null title makes every display, including the sort combo, fall back to the name.
			locTitle = null;

			panel = new JPanel(new SpringLayout());
			panel.add(wysSpiner);
			TSpringUtilities.makeCompactGrid(panel, 1, 1, 0, 0, 0, 0);
			wysSpiner.setValue(new Integer(lRozmiar));
		}

		public int getRozmiar()
		{
			return (Integer) wysSpiner.getValue();
		}

		public String getName()
		{
			return name;
		}

		public String getTitle()
		{
			return locTitle;
		}

		public Component getEditor()
		{
			return panel;
		}

	}

	private class TableModel extends AbstractTableModel
	{

		private static final long serialVersionUID = 1L;

		/**
		 * 1 for the available table (title only), 2 for the selected table (title and width).
		 */
		int ileColumn = 1;

		IColumnList list;

		/**
		 * Headers for the two-column table, indexed by column number.
		 */
		String[] tabb =
		{ Messages.getInstance().getString("TVEColumnsEditor.Typ"), Messages.getInstance().getString("TVEColumnsEditor.Szerokosc") };

		public TableModel(int param, IColumnList col)
		{
			ileColumn = param;
			list = col;
		}

		@Override
		public int getColumnCount()
		{
			return ileColumn;
		}

		@Override
		public int getRowCount()
		{
			return list.getList().size();
		}

		@Override
		public Object getValueAt(int row, int column)
		{

			// Column 0 shows the title or the name, column 1 the spinner's current width, and any
			// other index falls back to the name.
			switch( column )
			{
				case 0:
				{
					String lTitle = list.getList().get(row).getTitle();
					if( lTitle == null )
						lTitle = list.getList().get(row).name;

					return lTitle;
				}
				case 1:
					return list.getList().get(row).getRozmiar();

			}

			return list.getList().get(row).name;

		}

		@Override
		public String getColumnName(int column)
		{
			// A one-column model has a single header for available columns, whatever the index.
			if( ileColumn == 1 )
				return new String(Messages.getInstance().getString("TVEColumnsEditor.Dostepne_kolumny"));
			else
				return tabb[column];
		}

		public Component getEditor(int row, int col)
		{

			// Only the width column has a component to edit.
			if( col != 1 )
				return null;
			else
				return list.getList().get(row).getEditor();

		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			// Only the width column is editable, so the one-column available table never opens an
			// editor.
			if( column == 1 )
				return true;

			return false;
		}

	}

	/**
	 * Mutable flag shared with the caller; the summary combo writes into it straight away.
	 */
	public static class ShowSummary
	{

		private boolean showSummary;

		public ShowSummary(boolean show)
		{
			showSummary = show;
		}

		public boolean getShowSumamry()
		{
			return showSummary;
		}

		public void setShowSummary(boolean doShow)
		{
			showSummary = doShow;
		}
	}

	/**
	 * Mutable holder for the sort column's name; the sort combo writes into it straight away.
	 */
	public static class SortBy implements SortByColumn
	{
		private String sortBy;

		public SortBy(String sort)
		{
			sortBy = sort;
		}

		@Override
		public String getString()
		{
			return sortBy;
		}

		@Override
		public void setString(String sort)
		{
			sortBy = sort;
		}
	}

	/**
	 * Carries a column name, not a title; getString is compared with Column.getName when the combo
	 * is filled.
	 */
	public interface SortByColumn
	{
		public String getString();

		public void setString(String sort);
	}
}
