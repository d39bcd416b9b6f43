/*
 * Builds a modal editor dialog with three rows. Each row pairs a read-only list of available tile
 * fields on the left with an editable three-column table of selected fields on the right. Arrow
 * buttons copy fields to the right as duplicates, remove them from the selected list, or move one
 * row up or down. All edits go straight into the caller's selected lists through TableModel.
 * accept only closes the dialog and marks it accepted, while cancel rebuilds frame 1 alone from
 * the backup made in the constructor. create must run first, because it builds the keyboard
 * context, the buttons and the tables that every other action uses.
 */
package pl.com.galnolix.retail.storechainstatus.configuration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVEColumnsEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.appbasegui.TVEColumnsEditor;
import pl.com.galnolix.retail.storechainstatus.tiles.ITilesElement;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Implements IVEColumnsEditor so a visual editor container can host it: create fills the
 * container, the getHint methods ask for a modal, resizable, decorated 800x600 window, and
 * isAccepted tells the caller whether Zapisz was pressed.
 */
public class TVEConfigurationTiles implements IVEColumnsEditor {

	// klasa odpowedzialna za logiczna czesc tworzenia edytora prezentacji tabeli

	protected String lJeden;

	protected TIconedKeyButton accept;// przycisk akceptacji naniesionych zmian w wygladzie
	protected TIconedKeyButton zamknij;// przycisk zamkniecia okna edytora;

	protected JTable all1;// tablica wyswietlajaca wszystkie dostepne pola dla ramki 1
	protected JTable all2;// tablica wyswietlajaca wszystkie dostepne pola dla ramki 2
	protected JTable all3;// tablica wyswietlajaca wszystkie dostepne pola dla ramki 3
	protected JScrollPane scAll;// scrol dla obiektu all
	/**
	 * Backing lists of the left tables; the code here only reads them, so available fields stay
	 * listed after being copied right.
	 */
	protected ArrayList<ITilesElement> availableFrame1 = null;// wszystkie dostepne pola ramki 1
	protected ArrayList<ITilesElement> availableFrame2 = null;// wszystkie dostepne pola ramki 2
	protected ArrayList<ITilesElement> availableFrame3 = null;// wszystkie dostepne pola ramki 3
	protected IUiToolkit locUiToolkit = null;// interface do operowania przyciskami itp.
	protected TKbdContext locContext;// interface do skrotow klawiszowych
	protected TLocTableTilesConfigurator tab1;// obiekt zawiarajacy w sobie obiekty scroll itp..dla ramki 1
	protected TLocTableTilesConfigurator tab2;// obiekt zawiarajacy w sobie obiekty scroll itp..dla ramki 2
	protected TLocTableTilesConfigurator tab3;// obiekt zawiarajacy w sobie obiekty scroll itp..dla ramki 3
	protected IVisualEditorContainer locCont = null;// interface do okna edytora
	protected String opis = "";// opis tablicy (tytul)
	/**
	 * Set by every up or down click in przesun, even when no row moves; copying, removing and cell
	 * edits leave it unchanged.
	 */
	boolean wasChange = false;// zmienna wskazujaca czy w edytorze byla wprowadzana zmiana
	/**
	 * Set true by accept and false by cancel, so it reflects the last way the dialog was closed.
	 */
	private boolean isAccepted = false;// czy byl user nacisnal ok
	/**
	 * The caller's own lists, not copies: right-hand TableModels and arrow buttons change them in
	 * place, so results reach the caller with no save step.
	 */
	protected ArrayList<ITilesElement> seletctedFrame1, seletctedFrame2, seletctedFrame3;// zaznaczone pola prawego panelu ramek 1-3
	/**
	 * Holds element copies, not references, so cell edits on the live frame 1 elements do not
	 * alter this backup.
	 */
	protected ArrayList<ITilesElement> wybraneZapasowe;// wybrane pola ramki 1 zeby mozna bylo wrocic do poprzednich
	protected TVEColumnsEditor.IColumnsEditorBtnConfig buttonConfig = null;// konfiguracja funkcjonalnosci przyciskow
	protected TVEColumnsEditor.IColumnsEditorButtonDefinition buttonDefinitions = null;// definicja przycisków

	// konstruktor
	public TVEConfigurationTiles(IUiToolkit uiToolkit, String locOpis,
			ArrayList<ITilesElement> all1, ArrayList<ITilesElement> all2, ArrayList<ITilesElement> all3,
			ArrayList<ITilesElement> seletctedFrame1, ArrayList<ITilesElement> seletctedFrame2,
			ArrayList<ITilesElement> seletctedFrame3, TVEColumnsEditor.IColumnsEditorButtonDefinition buttonDefs) {
		this.opis = locOpis;
		this.locUiToolkit = uiToolkit;
		this.availableFrame1 = all1;
		this.availableFrame2 = all2;
		this.availableFrame3 = all3;
		this.lJeden = new String("Prawy górny panel");
		this.seletctedFrame1 = seletctedFrame1;
		this.seletctedFrame2 = seletctedFrame2;
		this.seletctedFrame3 = seletctedFrame3;
		// Each element is copied with duplicate() because TableModel.setValueAt mutates the
		// elements themselves; copying the list alone would let edits leak into the backup.
		// seletctedFrame1 must not be null.
		wybraneZapasowe = new ArrayList<ITilesElement>();
		for (int i = 0; i < seletctedFrame1.size(); i++)
			wybraneZapasowe.add(seletctedFrame1.get(i).duplicate());
		this.buttonDefinitions = buttonDefs;
	}

	// funkcja wykonywana przy zamykaniu okna
	protected void windowClosing() throws EVisualEditingException {
		// Closing the window by its cross goes through the same cancel as the Zamknij button,
		// restoring frame 1 and clearing isAccepted.
		cancel(true);
	}

	@Override
	public void setKeyboardContext() {
		// locContext is only created in create, so before that call there is no context to
		// install.
		if (this.locContext != null)
			locUiToolkit.getKeyboard().setContext(this.locContext);
	} // setKeyboardContext

	@Override
	public void clearKeyboardContext() {
		locUiToolkit.getKeyboard().clearContext();
	} // clearKeyboardContext


	/**
	 * Przemiesc pola z prawej do lewej lub na odwrót w zaleznosc od flagi drop (ktora usuwa z tabeli jezeli true)
	 * 
	 * @param from
	 *            skad wyciagac nowe wartosci
	 * @param to
	 *            gdzie zapisac nowe wartosci
	 * 
	 * 
	 */
	private void przemieszcz(final IReplace from, final IReplace to, final boolean drop) {

		// bylo wybrane pole
		if (from.getTable().getSelectedRow() >= 0) {
			// Walks every selected source row; the bounds check skips indices the table no longer
			// shows. With drop the row is removed from the source list and any open cell editor is
			// cancelled, so it cannot write into a removed row. Without drop a duplicate is
			// appended to the target, so the same available field can be added several times as
			// independent copies; for example, selecting left rows 0 and 2 appends copies of both
			// to the end of the selected list.
			for (int i : from.getTable().getSelectedRows()) {
				if (i < from.getTable().getRowCount())
					if (drop) {
						from.getList().remove(i);
						if (from.getTable().getCellEditor() != null)
							from.getTable().getCellEditor().cancelCellEditing();
					} else
						to.getList().add(from.getList().get(i).duplicate());
			}
			// repaint
			from.getTable().repaint();
			from.getTable().revalidate();
			to.getTable().repaint();
			to.getTable().revalidate();

		}

	}

	/**
	 * Funkcja wykonywana po nacisnieciu przycisku akceptacji
	 */
	private void accept() {

		// zamknij okno
		if (this.locCont != null)
			this.locCont.close();
		// Clearing the reference means a later accept or cancel finds no container and does not
		// close it a second time.
		this.locCont = null;

		// clear keys
		this.clearKeyboardContext();
		// Nothing is copied back on accept; the in-place edits to all three selected lists simply
		// remain.
		this.isAccepted = true;

	} // akceptuj

	/**
	 * Only frame 1 is rolled back, by emptying the live list and refilling it with fresh
	 * duplicates, so the backup stays intact for another cancel; frames 2 and 3 keep every change
	 * made in the dialog. fromCross is not read.
	 */
	@Override
	public void cancel(final boolean fromCross) throws EVisualEditingException {

		// jezeli wczesniej wybrana byla jakas opcja
		if (wybraneZapasowe != null) {

			// usun obecna wybrana opcje
			seletctedFrame1.removeAll(seletctedFrame1);

			// przypisz nowa z zapasowej
			for (int i = 0; i < wybraneZapasowe.size(); i++)
				seletctedFrame1.add(wybraneZapasowe.get(i).duplicate());
		}
		// zamknij okno
		if (this.locCont != null)
			this.locCont.close();
		this.locCont = null;

		// clear keys
		this.clearKeyboardContext();
		this.isAccepted = false;
	} // cancel

	/**
	 * Czy byla wprowadzona jakas zmiana
	 */
	public boolean wasChange() {
		return this.wasChange;
	}

	/**
	 * Tworzenie okna
	 * @throws EVisualEditingException 
	 */
	public void create(final IVisualEditorContainer aCont) throws EVisualEditingException {

		// zapisz kontener
		this.locCont = aCont;
		// utworz kontext klawiatury
		this.locContext = new TKbdContext();

		// utworz panel bazowy
		JPanel basePanel = new JPanel(new BorderLayout());

		// utworz przycisk acceptu
		if (buttonDefinitions != null)// czy do przycisku przypisali ikone
		{
			// The accept button exists only when buttonDefinitions is set; otherwise
			// createBtnDownPanel leaves it out and the dialog offers only Zamknij.
			accept = this.locUiToolkit.createIconedKeyButton(this.locContext, buttonDefinitions.getAccept());
			accept.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					accept();
				}
			});
			accept.setText("Zapisz");
		}

		// utworz przycisk zamkniecia okna
		if (buttonDefinitions != null)// czy do przycisku przypisali ikone
		{
			// With buttonDefinitions the toolkit builds the close button from its cancel
			// definition, otherwise icon and virtual key come from buttonConfig; both bind it to
			// locContext.
			zamknij = this.locUiToolkit.createIconedKeyButton(this.locContext, buttonDefinitions.getCancel());
			zamknij.setText("Zamknij");
		} else {
			zamknij = this.locUiToolkit.createIconedKeyButton(buttonConfig.getIconCancel(),
					TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			zamknij.setVirtualKey(buttonConfig.getKeyCancel().getKeyDefinitions(), this.locContext,
					buttonConfig.getKeyCancel().getKeyText());
			zamknij.setText("Zamknij");
		}

		zamknij.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				try {
					// The checked exception cannot propagate out of actionPerformed, so a failing
					// cancel is only printed.
					cancel(true);// anuluj zmiany
				} catch (EVisualEditingException e1) {
					e1.printStackTrace();
				}
			}
		});

		// tabele dostepnych pol w lewym panelu
		all1 = new JTable(new TableModel(1, availableFrame1,"Dostępne pola ramka 1"));
		all1.setRowHeight(25);
		scAll = new JScrollPane(all1);
		
		all2 = new JTable(new TableModel(1, availableFrame2,"Dostępne pola ramka 2"));
		all2.setRowHeight(25);
		JScrollPane scAll2 = new JScrollPane(all2);
		
		all3 = new JTable(new TableModel(1, availableFrame3,"Dostępne pola ramka 3"));
		all3.setRowHeight(25);
		JScrollPane scAll3 = new JScrollPane(all3);

		// spring panel dla prawego panelu
		this.tab1 = new TLocTableTilesConfigurator(this.seletctedFrame1, this.all1, availableFrame1, lJeden, "d", true);
		this.tab2 = new TLocTableTilesConfigurator(this.seletctedFrame2, this.all2, availableFrame2, lJeden, "c", true);
		this.tab3 = new TLocTableTilesConfigurator(this.seletctedFrame3, this.all3, availableFrame3, lJeden, "b", true);

		
		// Panel zawierajacy spliter i poszczegolne tabele
		JPanel splitPanel = new JPanel();
		splitPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
		splitPanel.setLayout(new BoxLayout(splitPanel, BoxLayout.Y_AXIS));

		// A divider at 250 px sets the initial width of the left list; the BoxLayout stacks the
		// three split panes vertically, with an 8 px bottom gap under the first two.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scAll, this.tab1.getPanel());
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(250);
		splitPane.setPreferredSize(new Dimension(200, 450));
		splitPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
		splitPanel.add(splitPane);

		JSplitPane splitPane2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scAll2, this.tab2.getPanel());
		splitPane2.setOneTouchExpandable(true);
		splitPane2.setDividerLocation(250);
		splitPane2.setPreferredSize(new Dimension(200, 450));
		splitPane2.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
		splitPanel.add(splitPane2);

		JSplitPane splitPane3 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scAll3, this.tab3.getPanel());
		splitPane3.setOneTouchExpandable(true);
		splitPane3.setDividerLocation(250);
		splitPane3.setPreferredSize(new Dimension(200, 450));
		splitPanel.add(splitPane3);


		//informacja dla uzytkownika
		JPanel pHelp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		pHelp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		pHelp.add(new JLabel("*W przypadku niewystarczającej ilości miejsca nazwa zostanie ukryta. Wymagane jest również położenie pola \"do prawej\"."));
		//przydziel komponenty
		basePanel.add(pHelp, BorderLayout.NORTH);
		basePanel.add(splitPanel, BorderLayout.CENTER);
		basePanel.add(this.createBtnDownPanel(), BorderLayout.SOUTH);

		// przydziel calosc do kontenera
		this.locCont.getContentPane().add(basePanel);
		this.locCont.getContentPane().setSize(new Dimension(800, 600));
		this.locCont.getContentPane().repaint();
		this.locCont.getContentPane().validate();
		this.locCont.setTitle(opis);

	} // create


	/**
	 * Metoda tworzaca panel dolny wraz z przyciskami
	 */
	private JPanel createBtnDownPanel() {
		// accept may be null when no button definitions were given; zamknij is always built in
		// create, so this must run after those buttons exist.
		JPanel result = new JPanel(new FlowLayout());

		if (this.accept != null)
			result.add(accept);

		result.add(zamknij);

		return result;

	} // createBtnDownPanel

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		// No component is named for initial focus, so the container decides.
		return null;

	} // getFocusedComponent

	@Override
	public Point getHintLocation() {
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
	public Dimension getHintSize() throws EVisualEditingException {
		return new Dimension(800, 600);
	} // getHintSize

	public void onVisibilitySet(final boolean visible) {
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	@Override
	public boolean isAccepted() {
		return isAccepted;
	}

	/**
	 * Tablica mozna sterowac stanem czy jej kolumny sa wstrzykowane czy nie w
	 * tabele (panel po prawej) definiujac glebsze typy komorek niz default
	 */
	class TTable extends JTable {
		/**
		 * Kept so the inner editors read the current cell value from the model rather than from
		 * the value argument.
		 */
		private TableModel model;
		private static final long serialVersionUID = 1L;

		public TTable(TableModel md) {
			super(md);
			model = md;
		}

		/**
		 * Column 0 keeps JTable's default editor for its Boolean class, a checkbox; column 2 gets
		 * the alignment combo box; column 1 gets a text field. A new editor object is returned on
		 * every call, so no editor carries state between edits.
		 */
		public TableCellEditor getCellEditor(int row, int column) {
			switch (column) {
			case 0:
				return super.getCellEditor(row, column);
			case 2:
				return new JustifyCellEditor();
			}
			return new TextCellEditor();

		}


		/**
		 * Klasa obslugiwaca komorke edytora dla obiektow bedacych komponentami
		 * javy
		 */
		public class TCellEditor extends AbstractCellEditor implements
				TableCellEditor {
			private static final long serialVersionUID = 1L;
			Component locComp = null;

			/**
			 * The same component is returned for every cell, and getCellEditorValue always reports
			 * an empty string whatever that component shows.
			 */
			TCellEditor(final Component locComp) {
				this.locComp = locComp;
			}

			@Override
			public Component getTableCellEditorComponent(JTable table,
					Object value, boolean isSelected, int row, int column) {
				return locComp;
			}

			@Override
			public Object getCellEditorValue() {
				return "";
			}

		}

		public class CheckBoxCellEditor extends AbstractCellEditor implements
				TableCellEditor {
			private static final long serialVersionUID = 1L;
			JCheckBox cb = null;

			@Override
			public Component getTableCellEditorComponent(JTable table,
					Object value, boolean isSelected, int row, int column) {
				// A new, unchecked box is built for each edit, so it does not reflect the cell's
				// current value; cb stays null until this method has run once.
				JPanel panel = new JPanel();
				cb = new JCheckBox();
				panel.add(cb);

				return panel;
			}

			@Override
			public Object getCellEditorValue() {
				return cb.isSelected();
			}

		}

		public class JustifyCellEditor extends AbstractCellEditor implements
		TableCellEditor {
			private static final long serialVersionUID = 1L;
			JComboBox<String> comboBox = null;
			
			@Override
			public Component getTableCellEditorComponent(JTable table,
					Object value, boolean isSelected, int row, int column) {
				JPanel panel = new JPanel(new SpringLayout());
				// The three labels are exactly those that TableModel.getValueAt returns and
				// setValueAt parses for column 2.
				comboBox = new JComboBox<String>(new String[]{"Do lewej","Środek","Do prawej"});
				panel.add(comboBox);

				TSpringUtilities.makeCompactGrid(panel, 1, 1,
						0, 0, 0,
						0);
				// Maps the current label to a combo index: Do lewej gives 0, Środek gives 1,
				// anything else gives 2. For example, a CENTER element reads as Środek, so index 1
				// is preselected.
				String jus = model.getValueAt(row, column).toString();
				int val = 2;
				if(jus.equalsIgnoreCase("Do lewej"))
					val = 0;
				else
					if(jus.equalsIgnoreCase("Środek"))
						val = 1;
				
				comboBox.setSelectedIndex(val);				
				return panel;
			}

			@Override
			public Object getCellEditorValue() {
				// The selected label string goes to TableModel.setValueAt, which turns it back
				// into an alignment value.
				return comboBox.getSelectedItem();
			}

		}
		/**
		 * Klasa obslugiwaca komorke typu String
		 */
		public class TextCellEditor extends AbstractCellEditor implements
				TableCellEditor {
			private static final long serialVersionUID = 1L;
			JTextField textField;

			public TextCellEditor() {
			}

			@Override
			public Component getTableCellEditorComponent(JTable table,
					Object value, boolean isSelected, int row, int column) {
				JPanel panel = new JPanel(new SpringLayout());
				textField = new JTextField();
				panel.add(textField);

				TSpringUtilities.makeCompactGrid(panel, 1, 1,
						0, 0, 0,
						0);
				// The model returns the name String for column 1, so the cast holds for the only
				// column this editor serves in the three-column table.
				textField.setText((String) model.getValueAt(row, column));
				return panel;
			}

			@Override
			public Object getCellEditorValue() {
				return textField.getText();
			}

		}


	}

	/**
	 * Interface do operacji przemieszczania kolejnoscia pol
	 */
	interface IReplace {
		/**
		 * Pairs a table with the list behind its model, so przemieszcz and przesun can work on
		 * either side of a row.
		 */
		JTable getTable();

		ArrayList<ITilesElement> getList();
	}


	private class TLocTableTilesConfigurator {

		private JTable tab;
		private JScrollPane scroll;
		private JPanel pan;
		TIconedKeyButton jedenLewy, jedenPrawy, gora, dol;
		/**
		 * Same list object as the right table's model, so changes made through the buttons show up
		 * after a repaint.
		 */
		private ArrayList<ITilesElement> locOper;// lista z wybranymi polami
		private ArrayList<ITilesElement> locAvailable;// lista z dostepnymi polami
		private JTable allTable = null;// tabela ze wszystkimi dostepnymi polami

		TLocTableTilesConfigurator(final ArrayList<ITilesElement> aEnabledOper, final JTable all,
				final ArrayList<ITilesElement> aAvailableOper, final String aHead, final String colName,
				final boolean locDrop) {

			// allTable and locAvailable belong to the same frame's left side and serve as source
			// or target for the horizontal buttons.
			this.allTable = all;
			this.locOper = aEnabledOper;
			this.locAvailable = aAvailableOper;

			this.tab = new TTable(new TableModel(3, this.locOper, colName));
			// Single selection means the up, down and remove buttons act on one row at a time.
			tab.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Fixed column order keeps view column indices equal to model indices, which
			// TTable.getCellEditor relies on when it switches on the column number.
			tab.getTableHeader().setReorderingAllowed(false);
			tab.setRowHeight(25);
			scroll = new JScrollPane(tab);

	
			// przyciski
			gora = locUiToolkit.createIconedKeyButton(buttonDefinitions.getCursorUp().getIcon(),
					TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			gora.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					przesun(new IReplace() {
						public ArrayList<ITilesElement> getList() {
							return locOper;
						}

						public JTable getTable() {
							return tab;
						}
					}, true);
				}
			});

			dol = locUiToolkit.createIconedKeyButton(buttonDefinitions.getCursorDown().getIcon(),
					TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			dol.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					przesun(new IReplace() {
						public ArrayList<ITilesElement> getList() {
							return locOper;
						}

						public JTable getTable() {
							return tab;
						}
					}, false);
				}
			});

			// Removes the selected right-hand row from the selected list (drop true); the
			// available list is passed as the target but is only repainted, not changed.
			jedenLewy = locUiToolkit.createIconedKeyButton(buttonDefinitions.getCursorLeft().getIcon(),
					TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			jedenLewy.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					przemieszcz(new IReplace() {
						public ArrayList<ITilesElement> getList() {
							return locOper;
						}

						public JTable getTable() {
							return tab;
						}
					}, new IReplace() {

						public ArrayList<ITilesElement> getList() {
							return locAvailable;
						}

						public JTable getTable() {
							return allTable;
						}

					}, true);
				}
			});

			// Copies the selected left-hand rows as duplicates to the end of the selected list
			// (drop false).
			jedenPrawy = locUiToolkit.createIconedKeyButton(buttonDefinitions.getCursorRight().getIcon(),
					TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			jedenPrawy.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					przemieszcz(new IReplace() {

						public ArrayList<ITilesElement> getList() {
							return locAvailable;
						}

						public JTable getTable() {
							return allTable;
						}

					}, new IReplace() {
						public ArrayList<ITilesElement> getList() {
							return locOper;
						}

						public JTable getTable() {
							return tab;
						}
					}, false);
				}
			});
			// koniec przyciskow

			JPanel toolBarLeftPanel = new JPanel(new SpringLayout());
			toolBarLeftPanel.add(jedenLewy);
			toolBarLeftPanel.add(jedenPrawy);
			TSpringUtilities.makeCompactGrid(toolBarLeftPanel, 2, 1, 1, 1, 1,
					1);

			// koniec
			JPanel toolBarRightPanel = new JPanel(new SpringLayout());
			toolBarRightPanel.add(gora);
			toolBarRightPanel.add(dol);
			TSpringUtilities.makeCompactGrid(toolBarRightPanel, 2, 1, 1, 1, 1,
					1);

			// utworz panel all
			JPanel p = new JPanel(new SpringLayout());
			p.add(toolBarLeftPanel);
			p.add(scroll);
			p.add(toolBarRightPanel);
			TSpringUtilities.makeCompactGrid(p, 1, 3, 1, 1, 1, 1);
			this.pan = p;

			this.pan.setPreferredSize((new Dimension(310,480)));
		}

		JPanel getPanel() {
			return this.pan;
		}

		/**
		 * wasChange is set before the selection is checked, so a click with nothing selected, or
		 * at either end of the list, still counts as a change.
		 */
		private void przesun(final IReplace ii, Boolean direction) {

			wasChange = true; // ustaw flage na true bo czegos grzebnal

			// czy cos wybrano
			if (ii.getTable().getSelectedRow() >= 0) {

				int row = ii.getTable().getSelectedRow();

				if (row < ii.getTable().getRowCount()) {
					// czy jakis edytor aktywny
					if (ii.getTable().getCellEditor() != null)
					ii.getTable().getCellEditor().stopCellEditing();


					// gora
					if (direction) {
						// Moves by remove and reinsert. With rows [A,B,C] and B selected (row 1),
						// up gives [B,A,C] and targets row 0; row 0 itself cannot move up.
						if (row > 0) {
							Object object = ii.getList().remove(row);
							ii.getList().add(row - 1, (ITilesElement) object);
							ii
							.getTable()
							.scrollRectToVisible(
									ii.getTable().getCellRect(row - 1, 0, false));

							// zaznacz wiersz po przesunieciu
							ii.getTable().getSelectionModel().setAnchorSelectionIndex(row - 1);
							ii.getTable().getSelectionModel().setLeadSelectionIndex(row - 1);

							// repaint
							ii.getTable().repaint();
							ii.getTable().revalidate();

						}
					} else // dla down
					if (row < (ii.getTable().getRowCount() - 1)) {
						Object object = ii.getList().remove(row);
						ii.getList().add(row + 1, (ITilesElement) object);
						ii.getTable().scrollRectToVisible(
								ii.getTable().getCellRect(row + 1, 0, true));

						// zaznacz wiersz po przesunieciu
						ii.getTable().getSelectionModel().setAnchorSelectionIndex(row + 1);
						ii.getTable().getSelectionModel().setLeadSelectionIndex(row + 1);

						// repaint
						ii.getTable().repaint();
						ii.getTable().revalidate();

					}

				} // jezeli jest w zakresie tabeli

			} // czy cos wybrano

		}

	}


	/**
	 * Model tabeli pol kafelka. Z jedna kolumna (lista dostepnych pol) nie pozwala na edycje,
	 * z trzema kolumnami (wybrane pola) wszystkie komorki sa edytowalne.
	 */
		private class TableModel extends AbstractTableModel {
				private static final long serialVersionUID = 1L;

			/**
			 * A value of 1 gives the read-only, name-only list; any other value uses the
			 * three-column layout from tabb.
			 */
			int ileColumn = 1;	
			ArrayList<ITilesElement> list = new ArrayList<ITilesElement>();
			String tabb[] = { "Pokazuj nazwe","Nazwa", "Położenie"};
			String title = "";
			
			public TableModel(int ileColumn,ArrayList<ITilesElement> locList,String title) {
				this.ileColumn = ileColumn;
				// Keeps the caller's list rather than a copy, so the row count and values follow
				// changes made to it anywhere.
				this.list = locList;
				this.title = title;
			}

			public int getColumnCount() {
				return this.ileColumn;
			}

			public int getRowCount() {
				return this.list.size();
			}

			public Object getValueAt(final int row, final int col) {

				// One-column tables show only the name. Three-column tables show the Boolean
				// show-name flag in column 0, the name in column 1, and an alignment label in
				// column 2, where any alignment other than LEFT or RIGHT reads as Środek.
				if(ileColumn == 1)				
					return list.get(row).getName();

				switch (col) {

				case 0:
					return list.get(row).isShowName();
				case 1:
					return list.get(row).getName();
				case 2:
					switch (list.get(row).getJustyfi()) {
					case LEFT:
						return "Do lewej";
					case RIGHT :
						return "Do prawej";
					default:
						return "Środek";
					}
				}
				return list.get(row).getName();
			}

			public void setValueAt(Object value, int row, int col) {

				// Column 2 parses the label back: Do lewej gives LEFT, Do prawej gives RIGHT, and
				// anything else, Środek included, gives CENTER. Matching ignores case and
				// surrounding spaces.
				if(ileColumn == 1)				
					list.get(row).setName((String) value);
				else
				switch (col) {

				case 0:
					list.get(row).setShowName((Boolean) value);
					break;
				case 1:
					list.get(row).setName((String) value);
					break;
				case 2:
					String op = value.toString().trim();
					ITilesElement.ScStatusTilesFieldAlign elem = ITilesElement.ScStatusTilesFieldAlign.CENTER;
					if(op.equalsIgnoreCase("Do lewej"))
						elem = ITilesElement.ScStatusTilesFieldAlign.LEFT;
					else
						if(op.equalsIgnoreCase("Do prawej"))
							elem = ITilesElement.ScStatusTilesFieldAlign.RIGHT;
					list.get(row).setJustify(elem);					
					break;				
				default:
					list.get(row).setName((String) value);
				}
			}				

			public String getColumnName(int col) {

				// One-column tables are headed by their frame title; three-column tables take
				// headers from tabb, so col must be 0 to 2.
				if(this.ileColumn == 1)
					return this.title;
					
				return this.tabb[col];
			
			}

			public Class<?> getColumnClass(int col) {
				
				// Boolean for column 0 makes JTable render and edit the flag as a checkbox, the
				// default editor TTable keeps for that column.
				if(this.ileColumn == 1)
					return String.class;
				
				switch (col) {
				case 0:
					return Boolean.class;
				}
				return String.class;
			}

			public boolean isCellEditable(int row, int col) {
				
				// Left-hand available lists are read-only; every cell of a selected-field table
				// can be edited.
				if(this.ileColumn == 1)
					return false;
				
				return true;
			}

		
	}

}
