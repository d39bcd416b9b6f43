/*
 * Edits a list of table columns and an optional sort column through a button that opens a modal
 * TVEColumnsEditor. The constructor parses the available columns into wybor, and readFromManager
 * parses the stored selection into wybrane and reads the sort string. Each dialog is handed those
 * same ColumnList and SortBy objects, and writeToManager serialises whatever they hold afterwards.
 * Column strings use the form name/width or name/width/title, and the same form goes back to the
 * manager.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.TVEColumnsEditor;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Konfigurator parametru uruchamiajacy edytor TVEColumnsEditor.
 */
public class TColumnPanelParam implements IParam {

	private JButton locButton = null;
	private String locOpis;
	private ColumnList wybor, wybrane;
	private IParamManager mgr, mgrSort;
	private IUiToolkit locUiToolkit = null;
	/**
	 * Sort holder passed to each dialog; it starts empty and is replaced by null when no sort
	 * manager is given.
	 */
	private SortBy sortBy = new SortBy("");
	private TVEColumnsEditor.IColumnsEditorBtnConfig locBtnCfg;

	/**
	 * Konstruktor
	 * 
	 * @param locUiToolkit
	 *            toolkit
	 * @param locOpis
	 *            opis parametru wyswietlany przez edytor parametru
	 * @param txButton
	 *            nazwa przycisku otwierajacego edytor
	 * @param tytul
	 *            tytul edytora
	 * @param columns
	 *            wykaz kolumn w postaci:
	 *            nazwa_kolumny_w_kodzie/szerokosc_domyslna/nazwa_kolumny
	 * @param mgr
	 *            manager pobierajacy i ustawiajacy wartosc parametru
	 * @param mgrSort
	 *            manager pobierajacy i ustawiajacy wartosc sortowania
	 */
	public TColumnPanelParam(IUiToolkit locUiToolkit, String locOpis, String txButton, final String tytul, String[] columns,
			IParamManager mgr, IParamManager mgrSort, TVEColumnsEditor.IColumnsEditorBtnConfig locBtnCfg) {
		this.locUiToolkit = locUiToolkit;
		this.locBtnCfg = locBtnCfg;
		this.mgr = mgr;
		this.mgrSort = mgrSort;
		final String editorTitle = tytul;
		// Without a sort manager the dialog receives null as its sort holder, and both read and
		// write skip the sort value.
		if (null == mgrSort)
			sortBy = null;
		wybor = new ColumnList();
		for (int i = 0; i < columns.length; i++) {
			// Each entry splits on '/': "Name/80/Title" gives three parts and a titled column,
			// while "Name/80" gives two parts and an untitled one. Integer.parseInt throws
			// NumberFormatException on a non-numeric width.
			String[] par = TTools.strSplit(columns[i], "/");
			if (par.length == 3)
				wybor.addlColumn(new TVEColumnsEditor.Column(par[0], Integer.parseInt(par[1]), par[2]));
			else
				wybor.addlColumn(new TVEColumnsEditor.Column(par[0], Integer.parseInt(par[1])));

		}

		locButton = new JButton(txButton);

		locButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new editor is built on every click, over the current wybor, wybrane and sortBy
				// objects.
				TVEColumnsEditor locEdit = new TVEColumnsEditor(locUiToolkit, editorTitle, wybor, wybrane, sortBy, locBtnCfg);
				locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locEdit, true);
			}
		});
		this.locOpis = locOpis;
		// setDefault only clears an existing selection, and wybrane is still null here, so the
		// selection stays empty until readFromManager fills it.
		setDefault();
	}

	public String getCaption() {
		return locOpis;
	}

	public Component getEditor() {
		return locButton;
	}

	/**
	 * Joins the selected columns' titles with '|', using the name when a column has no title. For
	 * example, columns (A, "Alpha") and (B, null) give "Alpha|B". Before any selection is read,
	 * the result is an empty string.
	 */
	public String getValueDescription() {
		String wys = "";
		if (wybrane == null)
			return wys;
		if (wybrane.lista == null)
			return wys;
		for (int i = 0; i < wybrane.lista.size(); i++) {
			if (i != 0)
				wys += "|";
			String nazwa = wybrane.lista.get(i).getTitle();
			if (nazwa == null)
				nazwa = wybrane.lista.get(i).getName();

			wys += nazwa;
		}

		return wys;
	}

	public boolean isEditing() {
		return true;
	}

	public void readFromManager() {
		ColumnList ret = new ColumnList();
		Object obj = mgr.readParam();
		// The manager must return a String[] in the same name/width[/title] form as the
		// constructor's column list, or the cast throws.
		String[] tab = (String[]) (String[]) obj;
		for (int i = 0; i < tab.length; i++) {
			String[] par = TTools.strSplit(tab[i], "/");
			if (par.length == 3)
				ret.addlColumn(new TVEColumnsEditor.Column(par[0], Integer.parseInt(par[1]), par[2]));
			else
				ret.addlColumn(new TVEColumnsEditor.Column(par[0], Integer.parseInt(par[1])));

		}

		// The selection is replaced by a new list rather than merged into the old one.
		wybrane = ret;
		if (null != mgrSort) {
			Object obj1 = mgrSort.readParam();
			sortBy.setString((String) (String) obj1);
		}

	}

	public void setDefault() {
		if (wybrane != null)
			wybrane.lista.clear();
	}

	/**
	 * Also notifies the sort manager when there is one, so both stored values are flagged as
	 * changed.
	 */
	public void wasChanged() {
		mgr.change();
		if (null != mgrSort)
			mgrSort.change();
	}

	public void writeToManager() throws Exception {
		// Serialises each column as name/width and appends /title only when a title is set, so
		// column ("B", 120, null) gives "B/120". It relies on readFromManager having filled
		// wybrane first.
		String[] par = new String[wybrane.lista.size()];
		for (int i = 0; i < wybrane.lista.size(); i++) {
			par[i] = wybrane.lista.get(i).getName() + "/" + wybrane.lista.get(i).getRozmiar();
			String nazwa = wybrane.lista.get(i).getTitle();
			if (nazwa != null)
				par[i] += "/" + nazwa;

		}

		mgr.writeParam(par);
		if (null != mgrSort)
			mgrSort.writeParam(sortBy.getString());
	}

	/**
	 * Klasa przechowuje nazwe kolumny, wedlug ktorej odbywa sie sortowanie.
	 */
	private class SortBy implements TVEColumnsEditor.SortByColumn {

		/**
		 * Column name used for sorting; it is overwritten from mgrSort on each read.
		 */
		private String sortBy;

		public SortBy(String sortBy) {
			this.sortBy = sortBy;
		}

		@Override
		public String getString() {
			return sortBy;
		}

		@Override
		public void setString(String sortBy) {
			this.sortBy = sortBy;
		}

	}

	/**
	 * List handed to TVEColumnsEditor; getList returns this live list, not a copy.
	 */
	private class ColumnList implements TVEColumnsEditor.IColumnList {
		ArrayList<TVEColumnsEditor.Column> lista = new ArrayList<TVEColumnsEditor.Column>();

		public ColumnList() {

		}

		public void addlColumn(TVEColumnsEditor.Column col) {
			lista.add(col);
		}

		@Override
		public ArrayList<TVEColumnsEditor.Column> getList() {
			return lista;
		}
	}

}
