/*
 * Shows the positions of a price list being imported as a tree table whose first two columns
 * change meaning with a mode: mode 1 shows supplier and tax number, mode 2 shows goods name and
 * code, and other values show combined headers. The view builds its data container with the import
 * id, and setMode and setCennikImportId push changes into that container. Column filtering goes
 * through a nested editor dialog with one tab per filterable visible column. A nested text filter
 * maps a column and mode to an entity path and turns typed phrases into LIKE or IN conditions,
 * storing more than 100 exact phrases in an auxiliary table.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import com.vaadin.data.util.IndexedContainer;
import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.jpadb.model.TField;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportPoz;
import eu.galnolix.pcmdb.model.TAuxTextFilter;
import eu.galnolix.pcmdb.model.TAuxTextFilterPhrase;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IFilterableTableModule;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TFilterImporterFileReciever;
import eu.galnolix.ui.TFilterUtils;
import eu.galnolix.ui.TFilteredProperty;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TViewCennikNarzDostImportPoz extends TViewCennikImportPoz {

	private static final long serialVersionUID = 5732431374872087163L;
        // Id cennika tworzonego w procesie importu
	Long cennikImportId;
        /**
         * Selects what the "opis" and "opis2" columns describe: 1 gives supplier name and tax
         * number, 2 gives goods name and code. Headers, cell components and newly created column
         * filters all read it.
         */
        int mode;
        /**
         * Built once in init with the mode in effect at that time; setMode does not replace it.
         */
        TGeneralColumnFilterEditorNarzDost columnEditor;
        
        
	/**
	 * The import id is stored after the super call, and the view is switched to a tree table with
	 * a selection column.
	 */
	public TViewCennikNarzDostImportPoz(TCennikImportFormat.TypCennika typCennika, Long cennikImportId, int mode) {
		super(typCennika);
		this.cennikImportId = cennikImportId;
		setTreeTable(true);
		setSelectionColumnVisible(true);
                this.mode = mode;
	}
        
	/**
	 * With no database the call does nothing and the current data container stays in place;
	 * otherwise the new container is bound to this import id and left disabled right after
	 * creation.
	 */
	public void initContainer(Class<? extends TEntity> type) {
		if (getDb() != null) {
			setDataContainer(new TJPANarzDostContainer(type, getDb(), cennikImportId, 1));
			getDataContainer().setEnabled(false);
		}
	}
	
        @Override
	public void loadDefaultColumnSettings() {
		setOpisDetailColumnParams();
                setOpis2DetailColumnParams();
		setNumberColumnParams();
                setStatusParams();
	}
	
        @Override
	protected Resource getItemIcon(Object ItemId) { 
		TCennikImportPoz t = (TCennikImportPoz) ((TJPAItem)getDataContainer().getItem(ItemId)).getEntity();
		if (t.getStatusAsEnum() == null)
			return null;
		return t.getStatusAsEnum() == TCennikImportPoz.RekordStatus.POPRAWNY ? getDefaultIconAktywny() : getDefaultIconNieaktywny();
	}

	/**
	 * Any mode other than 2, including 1, gets the combined "Towar / Dostawca" header here; the
	 * single-word headers for modes 1 and 2 come from getHeaderFor, which the filter dialogs use.
	 * The table header is only updated once a table exists.
	 */
	protected TColumnParams setOpisDetailColumnParams() {
		TColumnParams par = setColumnParams("opis");
                if (mode != 2)
                    par.setHeader("Towar / Dostawca");
                else
                    par.setHeader("Dostawca / Towar");
                
		par.setCollapsible(false);
		par.setFilterLabel("opis");
		par.setSortable(false);
                par.setItemDescription(true);
		if ( getTable() != null )
			getTable().setColumnHeader("opis", par.getHeaderHtml());
		return par;
	}
	
        /**
         * Same header scheme as "opis", with the two parts swapped for mode 2; the column is also
         * rendered as a link and cannot be sorted.
         */
        protected void setOpis2DetailColumnParams() {
            TColumnParams par = setColumnParams("opis2");
                if (mode != 2)
                    par.setHeader("KOD / NIP");
                else
                    par.setHeader("NIP / KOD");
            if ( getTable() != null )
                getTable().setColumnHeader("opis2", par.getHeaderHtml());
            par.setLink(true);
            par.setSortable(false);
        }
        
        @Override
	protected void setNumberColumnParams() {
            setColumnParams("nr")
                    .setWidth(30)
                    .setSortable(false)
                    .setSorted(false);
	}
        
        protected void setStatusParams() {
            // kolumny statusu - bez filtrowania i sortowania
            for (TColumnParams par: new TColumnParams[] {
                setColumnParams("statusAsEnum").setSortable(false),
                setColumnParams("statusOpis").setSortable(false) })
            {
                // Both status columns are also marked not filterable, so initColumnSelection never
                // offers them in the filter editor.
                par.setFilterable(false).setSortable(false).setSorted(false);
            }           
        }
        
        @Override
        public void setMode(int mode) {
            this.mode = mode;
            loadAppropriateColumnSettings();
            // Visible columns are reset to the five known columns in a fixed order: both
            // description columns, number, status and status text.
            getTable().setVisibleColumns(new Object[] {"opis", "opis2", "nr", "statusAsEnum", "statusOpis"});
            getDataContainer().setMode(mode);
            // wyczyść wszystkie filtry, także kolumnowe
            this.filters.clear();
            this.columnFilters.clear();
            
        }
        
	@Override
	public int getViewId() {
		return 60;
	}
        
        @Override
        public void setCennikImportId(Long cennikImportId) {
            this.cennikImportId = cennikImportId;
            getDataContainer().setCennikImportId(cennikImportId);
        }
        

        /**
         * Same component as createGeneralCellComponent, except that the caller chooses the tree
         * table flag.
         */
        protected Component importSelectableDescription(Object itemId, boolean isTreeTable, Object columnId) {
            return new TImportSelectableItemDescription(this, itemId, isTreeTable, mode, columnId, true);
        }

        @Override
        protected Component createGeneralCellComponent(Object itemId, Object columnId) {
            // Cell components always get the tree table flag and the current mode, so cells follow
            // the mode set by setMode.
            return new TAbstractViewModule.TImportSelectableItemDescription(this, itemId, true, mode, columnId, true);
        }

        @Override
        public TColumnFilter createColumnFilter(Object propertyId) {
            // Filters are built with the current mode. A null result removes that column from the
            // filter editor in initFilterEditors.
            return TFilterUtilsNarzDost.createFilter(propertyId, this, mode);
        }

        /**
         * The counter gives each view its own JavaScript callback names. The edit name increments
         * it and the clear name reuses the new value, so with a counter of 3 both names end in 4.
         */
        protected void init() {
            defaultIconAktywny = new ThemeResource("img/Brak16.png");
            jscbEditColumFilterFunctionName = "eu.galnolix.ui.TAbstractViewModule.editColumnFilter" + (++jscbModifier).toString();
            jscbClearColumFiltersFunctionName = "eu.galnolix.ui.TAbstractViewModule.clearColumnFilters" + jscbModifier.toString();
            columnEditor = new TGeneralColumnFilterEditorNarzDost(this, mode);
            // Callbacks are registered only when an application is present; without one, the
            // filter links in the status panel have nothing to call.
            if (getApp() != null)
                TFilterUtils.initJavaScriptListeners(jscbClearColumFiltersFunctionName, jscbEditColumFilterFunctionName, columnFilters, this, columnEditor);
        }

        @Override
        public String getHeaderFor(Object propertyId) {
            if (mode == 1 && propertyId.equals("opis"))
                return "Dostawca";
            else if (mode == 1 && propertyId.equals("opis2"))
                return "NIP";
            else if (mode == 2 && propertyId.equals("opis"))
                return "Towar";
            else if (mode == 2 && propertyId.equals("opis2"))
                return "KOD";
            else
                return columnsConfig.get(propertyId).getHeader();
        }

        
        /**
         * Filter dialog that works like the general editor but keeps its own mode. Column captions
         * come from the module's mode-aware getHeaderFor.
         */
        public static class TGeneralColumnFilterEditorNarzDost extends TGeneralColumnFilterEditor {

            private static final long serialVersionUID = 995208733814268403L;
            int mode;
            
            public TGeneralColumnFilterEditorNarzDost(IFilterableTableModule module, int mode) {
                super(module);
                this.mode = mode;
            }

            /**
             * Only visible columns that are configured and filterable are listed, captioned with
             * their mode-specific header and sorted by caption in ascending order. Columns that
             * already carry a filter start out selected.
             */
            protected void initColumnSelection() {
                IndexedContainer colIdsContainer = new IndexedContainer();
                colIdsContainer.addContainerProperty("CAPTION", String.class, "");
                Object[] colIds = module.getTable().getVisibleColumns();
                for (Object id: colIds) {
                    if (module.existsInConfig(id) && module.isFilterable(id)) {
                        colIdsContainer.addItem(id).getItemProperty("CAPTION").setValue(module.getHeaderFor(id));
                    }
                }
                colIdsContainer.sort(new Object[]{"CAPTION"}, new boolean[]{true});
                columnSelection = new OptionGroup("", colIdsContainer);
                columnSelection.setMultiSelect(true);
                columnSelection.setItemCaptionMode(AbstractSelect.ItemCaptionMode.PROPERTY);
                columnSelection.setItemCaptionPropertyId("CAPTION");
                columnSelection.setImmediate(true);
                for (Object id: module.getFilteredProperties()) {
                    columnSelection.select(id);
                }
            }

            /**
             * Reads the items built by initColumnSelection, so that method must run first. Every
             * column gets a filter registered in locColumnFilters, selected or not, so that later
             * selection changes can find its editor without building it.
             */
            protected void initFilterEditors() {
                // Utwórz kontener z TAB-ami, dla każdej filtrowalnej kolumny utwórz (i zarejestruj) odpowiedni
                // filtr oraz dodaj TAB dla kolumn wybranych do filtrowania
                columnFilterEditors = new TabSheet();
                columnFilterEditors.setSizeFull();
                // Utwórz TAB reprezentujący wyłączony filtr
                dummyEditor = TSimpleUtil.addComponents(new VerticalLayout(), true, true, 
                        new Component[] {
                            new Label("<i = style=\"color: blue\">Proszę wybrać przynajmniej jedną kolumnę z listy</i>", ContentMode.HTML)
                        } 
                );
                // Columns without a filter are collected and removed after the loop, so the item
                // list is not changed while it is being iterated.
                List<Object> toDelete = new ArrayList<Object>();
                for (Object id: columnSelection.getItemIds()) {
                    TColumnFilter f = module.createColumnFilter(id);
                    if (f == null)
                        toDelete.add(id);
                    else {
                        f.createUI();
                        locColumnFilters.put(id, f);
                        // dodaj także aktywne Tab-y
                        if (columnSelection.isSelected(id))
                            columnFilterEditors.addTab(f.getMainContent(), module.getHeaderFor(id));
                    }
                }
                for (Object id: toDelete)
                    columnSelection.removeItem(id);
                
                // The placeholder tab is added after the column tabs, when the base class reports
                // that no real editor is shown.
                if (isDummyEditorVisible()) {
                    columnFilterEditors.addTab(dummyEditor, "Bez filtru");
                }

            }

            /**
             * Rebuilds the tab sheet: all column tabs are removed and the selected ones are added
             * again in the sorted list order, so tabs always follow the caption order. For
             * example, with tabs A and B open, selecting C removes A and B, notes C as new because
             * it had no tab, re-adds A, B and C, and focuses C.
             */
            public void handleColumnSelectionChange(Set<Object> colIds) {
                // Aktualizuj TAB sheet - usuń TAB wyłączonego filtra
                
                Component focusId = null;
                
                // A one-element array lets the placeholder tab be null-checked and removed in the
                // same style as the column tabs.
                for (TabSheet.Tab tab: new TabSheet.Tab[] {columnFilterEditors.getTab(dummyEditor)}) {
                    if (tab != null)
                        columnFilterEditors.removeTab(tab);
                }
                
                // 1. Remove existing column tabs and remember the newly selected tab which should be focused
                for (Object id : columnSelection.getItemIds()) {
                    // Every remaining item has an entry in locColumnFilters, because
                    // initFilterEditors removed the items whose filter was null.
                    TabSheet.Tab tab = columnFilterEditors.getTab(locColumnFilters.get(id).getMainContent());
                    if (tab != null)
                        columnFilterEditors.removeTab(tab);
                    else if (colIds.contains(id)) // tab is new
                        focusId = locColumnFilters.get(id).getMainContent();
                }
                // 2. If no column is selected - dummy editor is added 
                if (isDummyEditorVisible()) {
                    columnFilterEditors.addTab(dummyEditor, "Bez filtru");
                }
                else { // if any column edit tab is selected 
                    for (Object id : columnSelection.getItemIds()) {
                        if (colIds.contains(id)) {
                            columnFilterEditors.addTab(locColumnFilters.get(id).getMainContent(), module.getHeaderFor(id));
                        }
                    }
                    // focus on a new tab
                    columnFilterEditors.setSelectedTab(columnFilterEditors.getTab(focusId));
                }

            }

            public void edit() {
                // Opens the editor in a sub-window; the two flags are passed to the application
                // unchanged.
                getApp().showInSubWindow(this, false, false);
            }

            public void handleAccept(Button.ClickEvent event) {
                // With multi-select enabled, the option group value is the set of checked column
                // ids.
                Set<Object> selectedIds = (Set<Object>) columnSelection.getValue();
                // 1. Clear all filters, all of them
                module.clearAllColumnFilters();
                // 2. Apply filters of the selected columns
                for (Object id : selectedIds) {
                    TColumnFilter f = locColumnFilters.get(id);
                    // filters marked as clear are skipped
                    if (locColumnFilters.get(id).isClearFilter() == false)
                        module.filter(id, f);
                }
                // dla danych spoza pamięci odśwież widok
                if (module.getDataContainer().isMemory() == false)
                    module.refreshUI();

                // Closes the dialog only after all filters have been applied.
                getApp().removeWindow(getWindow());
            }

        }

        
	@Override
	public String getComposedDescription(String detailDescription, Object propertyId) {
		// The mode-aware header is passed for both header arguments, so the description and the
		// edit link show the same column name.
		return TFilterUtils.getComposedDescription(columnsConfig.containsKey(propertyId), detailDescription, 
                    jscbEditColumFilterFunctionName, getHeaderFor(propertyId), getHeaderFor(propertyId), propertyId);
	}

	
	
	protected String composeViewFilterDescription(List<IViewModule.IViewFilter> filters, Map<Object, IViewModule.IViewFilter> columnFilters) {
		return TFilterUtils.createComposedFilterDescription(filters, columnFilters);
	}

	/**
	 * The link markup calls the JavaScript functions registered in init. If there is no filter
	 * panel, the text is built but not shown.
	 */
	protected void updateFilterStatus() {
		// pobierz filtr zadany przez użytkownika
		String filterS = composeViewFilterDescription(filters, columnFilters);
		// wygeneruj opisy dla filtrów kolumnowych
		filterS = TFilterUtils.getFiltersLinks(filterS, columnFilters, jscbEditColumFilterFunctionName, jscbClearColumFiltersFunctionName);
		// pokaż użytkownikowi
		if (getHFilterPanel() != null)
			getHFilterPanel().updateFilterStatus(filterS, getSelectionDescription());
	}

        /**
         * Text filter for the two description columns. It matches typed words or whole lines
         * against the entity path chosen from the column and the mode.
         */
        public static class TTextColumnFilternarzDost extends TColumnFilter {

        private static final long serialVersionUID = -8325456924703728191L;
        protected TextArea textArea;
        protected TextField startIndex;
        protected TextField endIndex;
        protected TextField cellIndex;
        protected TextField sheetName;
        protected ComboBox choice;
        protected VerticalLayout globalvL;
        protected VerticalLayout globalLayout;
        protected Component startIndexC;
        protected Component endIndexC;
        protected Component cellIndexC;
        protected Component sheetNameC;
        protected Component uploadC;
        /**
         * Key of the stored phrase set in the auxiliary tables; it is -1 until validate first
         * stores phrases. The rows saved under the old key are deleted before each new store.
         */
        protected Long auxId = -1L;
        /**
         * Filled by validate; getComposedFilter extracts its phrases again instead of reading this
         * field.
         */
        protected String[] phrases = null;
        protected int mode;
        String columnName = null;
        
        /**
         * Item ids of the search option combo box, read back with an int cast from
         * choice.getValue().
         */
        public final static int ALL_WORDS = 0;
        public final static int ANY_WORD = 1;
        public final static int EQUAL_WORD = 2;
        public final static int CSV = 0;
        public final static int XLS = 1;
        
        public static final String MSG = "Wpisz dane liczbowe jako numer wiersza";

        protected TFilterImporterFileReciever reciver;

        /**
         * Components are built before the mode is stored, which works because initComponents does
         * not read the mode. The entity path depends on both column and mode: for example "opis"
         * with mode 2 gives towar.nazwa, and any other pair gives null.
         */
        public TTextColumnFilternarzDost(Object propId, IFilterableTableModule filterableTableModule, int mode) {
            super(propId, filterableTableModule);
            this.initComponents();
            this.mode = mode;
            if (propertyId.equals("opis") && mode == 1)  columnName = "kontrahent.nazwa";
            else if (propertyId.equals("opis") && mode == 2) columnName = "towar.nazwa";
            else if (propertyId.equals("opis2") && mode == 1) columnName = "nipDostawcy";
            else if (propertyId.equals("opis2") && mode == 2) columnName = "towar.kod";
            else columnName = null;
            
        }

        @Override
        public String getCaption() {
            // Uses the mode-aware header, so the caption changes with the view mode.
            return getFilterCaptionPart() + module.getHeaderFor(propertyId);
        }

        private void setComponentsCaptions() {
            textArea.setCaption("Podaj dowolną frazę:");
            choice.setCaption("Opcje wyszukiwania:");
        }

        @Override
        protected void initComponents() {
            // The null check on textArea means a second call does nothing, so the components and
            // their selection are built only once.
            if (textArea == null) {
                super.initComponents();
                startIndex = new TextField();
                endIndex = new TextField();
                cellIndex = new TextField();
                sheetName = new TextField();

                startIndex.setWidth("50");
                endIndex.setWidth("50");
                cellIndex.setWidth("50");
                sheetName.setWidth("100");
                reciver = new TFilterImporterFileReciever(this);
                textArea = new TextArea();
                textArea.setWidth("300");
                choice = new ComboBox();
                choice.setWidth("300");
                choice.addItem(ALL_WORDS);
                choice.setItemCaption(ALL_WORDS, "Zawiera wszystkie wpisane słowa");
                choice.addItem(ANY_WORD);
                choice.setItemCaption(ANY_WORD, "Zawiera dowolne z wpisanych słów");
                choice.addItem(EQUAL_WORD);
                choice.setItemCaption(EQUAL_WORD, "Równy wpisanym frazom (frazy w osobnej linii)");
                globalLayout = new VerticalLayout();

                TSimpleUtil.setCommonProperties(new AbstractSelect[]{choice});
                this.setComponentsCaptions();
                // Starting with ALL_WORDS keeps choice non-null, which the int casts in
                // extractPhrases, validate, getComposedFilter and getFilteredPropertyList rely on.
                choice.select(ALL_WORDS);

            }
        }

        @Override
        public void backgroundProcessCallback(IModule.BackgroundProcessData d) {
            // Wpisz zawartość zwróconą przez przetwarzanie w tle
            textArea.setValue((String) d.getResultId());
            super.backgroundProcessCallback(d);
        }

        @Override
        public AbstractOrderedLayout createMainContent() {
            this.setComponentsCaptions();
            VerticalLayout vL = (VerticalLayout) super.createMainContent();
            globalvL = TSimpleUtil.addFormattedComponents(
                    new VerticalLayout(), 0, 160,
                    new Component[]{textArea, choice}
            );
            Panel p = new Panel(globalvL);
            activeControls.add(p);
            vL.addComponent(p);
            textArea.focus();
            return vL;
        }

        @Override
        protected void initListeners() {
            super.initListeners();
        }

        public String getDetailDescription() {
            // Generuje tekst typu : "Waluta zawiera EUR"
            return module.getHeaderFor(propertyId) + " zawiera " + textArea.getValue();
        }
        
        /**
         * EQUAL_WORD returns the raw lines, untrimmed and unescaped. The other modes join the
         * lines, collapse spaces, prefix % and _ with @, and then split into unquoted words or
         * whole quoted spans, keeping the quotes. For example red "steel pipe" 50% gives red,
         * "steel pipe" and 50@%.
         */
        protected String[] extractPhrases() {
            if ((int) choice.getValue() == EQUAL_WORD)
                return (textArea.getValue()).split("\n");
            else {
                    String text = textArea.getValue().replaceAll("\n", " ").trim().replaceAll(" +", " ").replace("%", "@%").replace("_", "@_");
                    List<String> matchList = new ArrayList<String>();
                    Pattern regex = Pattern.compile("[^\\s\"']+|\"[^\"]*\"|'[^']*'");  
                    Matcher regexMatcher = regex.matcher(text);  
                    while (regexMatcher.find()) {      
                        matchList.add(regexMatcher.group());
                    }
                    return matchList.toArray(new String[0]);  
            }
            
        }

        public String getComposedFilterDescription() {
           return module.getComposedDescription(getDetailDescription(), propertyId);
        }
        
        /**
         * Returns false only when a word mode has more than 101 words; exactly 100 passes. In
         * EQUAL_WORD mode the count includes blank lines, so 101 lines, even with blanks among
         * them, triggers storing.
         */
        protected boolean validate() {
            // pobierz wartości do tablicy
            phrases = extractPhrases();
            if ((int) choice.getValue() == EQUAL_WORD) {
                
                // Jeżeli mamy więcej niż 100 haseł - zapamiętaj je
                // w bazie (tabela dodatkowa)
                
                if (phrases != null && phrases.length > 100) {
                        // One transaction deletes the previous set under the old key, inserts a
                        // new header to obtain a fresh key, and inserts each trimmed non-empty
                        // line under it. auxId is updated only after the commit succeeds.
                        TJPASession se = getDb().createJPASession();
                        se.startTransaction();
                        try {
                            // usuń istniejące
                            se.executeNativeQuery("delete from auxtextfilterphrase where auxid = " + auxId, new Object[]{});
                            se.executeNativeQuery("delete from auxtextfilter where auxid = " + auxId, new Object[]{});
                            // zapisz nowe
                            TAuxTextFilter fa = new TAuxTextFilter();
                            fa.setData(new Date());
                            se.insertEntity(fa);
                            for (String ph : phrases) {
                                if (!TObjectUtil.nullOrEmpty(ph.trim())) {
                                    TAuxTextFilterPhrase fp = new TAuxTextFilterPhrase();
                                    fp.setPhrase(ph.trim());
                                    fp.setAuxId(fa.getAuxId());
                                    se.insertEntity(fp);
                                }
                            }
                            se.commit();
                            auxId = fa.getAuxId();
                            return true;
                        } catch (Throwable e) {
                            // On any failure the inserts are rolled back and auxId keeps its
                            // previous value; the session is closed in every case.
                            se.rollback();
                        } finally {
                            se.close();
                        }
                    }
                }
            else {
                if (phrases != null && phrases.length > 100) {
                    getApp().showInfo("Zbyt duża liczba warunków - limit 100");
                    return false;
                }
            }
            return true;
        }
        
        @Override
        public IJPQLFilter getComposedFilter() {
            // Phrases are extracted again from the current input. The result combines the phrase
            // condition with the base filter, or returns the base filter alone when no phrase
            // condition is produced.
            IJPQLFilter fSup = super.getComposedFilter();
            IJPQLFilter fComp = null;
            String[] phrases = extractPhrases();
            
            if ((int) choice.getValue() == EQUAL_WORD) { // Równy wpisanym słowom
                // The condition selects rows whose primary key appears among entities whose mapped
                // column equals one of the phrases, shaped as this.pk in ( select aux.pk from
                // Entity aux where aux.column in (...)).
                StringBuilder query = new StringBuilder();
                query.append("this.").append(TEntity.getPKPropId(module.getEntityType())).
                        append(" in ( select aux.").append(TEntity.getPKPropId(module.getEntityType())).append(" from ").append(TEntity.getEntityName(module.getEntityType())).append(" aux where aux.").append(columnName).append(" in (");
                
                // zbyt wiele fraz - podzapytanie do tabeli pomocniczej z frazami zapisanymi pod kluczem auxId
                if (phrases.length > 100) {
                    query.append("select aux.phrase from TAuxTextFilterPhrase aux where aux.auxId = ").append(auxId + "").append("))");
                    fComp = TJPQLFilterFactory.generalExpression(query.toString(), new Object[]{});
                }
                else { // niewiele fraz - lista wartości wpisana w zapytanie
                    StringBuilder listaWartosci = new StringBuilder();
                    for (String ph : phrases) {
                        if (!TObjectUtil.nullOrEmpty(ph.trim())) {
                            // Trimmed non-empty lines become quoted literals with embedded single
                            // quotes doubled, so A and O'Neil give 'A','O''Neil'. If every line is
                            // blank, no condition is added.
                            if (!listaWartosci.toString().isEmpty()) {
                                listaWartosci.append(",");
                            }
                            listaWartosci.append("'");
                            listaWartosci.append(ph.trim().replace("'", "''"));
                            listaWartosci.append("'");
                        }
                    }
                    if (!listaWartosci.toString().isEmpty()) {
                        query.append(listaWartosci.toString());
                        query.append("))");
                        fComp = TJPQLFilterFactory.generalExpression(query.toString(), new Object[]{});
                    }
                }
            }
            else { // warunki proste - podstrunku
                    List<IJPQLFilter> fList = new ArrayList<IJPQLFilter>();
                    for (String ph : phrases) {
                        // Quote characters are stripped before matching, so "steel pipe" becomes
                        // the pattern %steel pipe%. ALL_WORDS joins the patterns with AND and
                        // ANY_WORD with OR.
                        ph = ph.replace("'", "").replace(String.valueOf((char) 34), "");
                        fList.add(TJPQLFilterFactory.like(module.getEntityType(), columnName, "%" + ph + "%"));
                    }
                    if (!TObjectUtil.nullOrEmpty(fList)) {
                        if ((int) choice.getValue() == ALL_WORDS) {
                            fComp = TJPQLFilterFactory.and(fList.toArray(new IJPQLFilter[]{}));
                        }
                        else {
                            fComp = TJPQLFilterFactory.or(fList.toArray(new IJPQLFilter[]{}));
                        }
                    }
            }
            
            // The phrase condition and the base filter are joined with OR.
            if (fComp == null) {
                return fSup;
            }
            else
                return TJPQLFilterFactory.or(new IJPQLFilter[] {fComp, fSup});

        }

        /**
         * Uses the same tokenizing as extractPhrases for the word modes, but removes the quote
         * characters, so "steel pipe" gives steel pipe.
         */
        public List<String> buildWordList() {
            List<String> matchList = new ArrayList<String>();
            String text = textArea.getValue().replaceAll("\n", " ").trim().replaceAll(" +", " ").replace("%", "@%").replace("_", "@_");
            Pattern regex = Pattern.compile("[^\\s\"']+|\"[^\"]*\"|'[^']*'");  
            Matcher regexMatcher = regex.matcher(text);  
            while (regexMatcher.find()) {      
                String word = regexMatcher.group();
                word = word.replace("'", "").replace(String.valueOf((char) 34), "");
                matchList.add(word);
            }
            
            return matchList;
        }

        /**
         * Describes the current filter as property conditions on the mapped column. ALL_WORDS
         * gives one LIKE entry per word, ANY_WORD one LIKE entry holding every pattern, and
         * EQUAL_WORD one EQUAL entry.
         */
        public List<TFilteredProperty> getFilteredPropertyList() {
            List<TFilteredProperty> result = new ArrayList<TFilteredProperty>();
            List<String> words = buildWordList();
            
            switch ((int) choice.getValue()) {
                case ALL_WORDS: {
                    for (String w : words) {
                        TField f_any = new TField();
                        f_any.setId(columnName);
                        f_any.setValue("%"+w+"%");
                        f_any.setType(String.class);
                        TFilteredProperty p_any = new TFilteredProperty();
                        p_any.setOperator(IJPQLFilter.TJPQLFilterOperator.LIKE);
                        p_any.setProperty(f_any);
                        p_any.setPropertyId(columnName);
                        result.add(p_any);
                    }
                    break;
                }
                case ANY_WORD: {
                    // An empty phrase box still produces an entry here, with an empty collection,
                    // while ALL_WORDS produces no entries at all.
                    Collection<Object> value = new ArrayList<Object>();
                    for (String w : words) {
                        value.add("%"+w+"%");
                    }
                    TField f_all = new TField();
                    f_all.setId(columnName);
                    f_all.setValue(value);
                    f_all.setType(Collection.class);
                    TFilteredProperty p_all = new TFilteredProperty();
                    p_all.setOperator(IJPQLFilter.TJPQLFilterOperator.LIKE);
                    p_all.setProperty(f_all);
                    p_all.setPropertyId(columnName);
                    result.add(p_all); 
                    break;
                }
                case EQUAL_WORD: {
                    // Each line keeps its surrounding spaces, has % and _ prefixed with @, and is
                    // wrapped in single quotes, so 50% gives '50@%'.
                    String[] phrases = textArea.getValue().replace("%", "@%").replace("_", "@_").split("\n");
                    Collection<Object> frazy = new ArrayList<Object>();
                    for (String ph : phrases) {
                        frazy.add("'"+ph+"'");
                    }
                    
                    TField f = new TField();
                    f.setId(columnName);
                    f.setValue(frazy);
                    f.setType(Collection.class);
                    TFilteredProperty p = new TFilteredProperty();
                    p.setOperator(IJPQLFilter.TJPQLFilterOperator.EQUAL);
                    p.setProperty(f);
                    p.setPropertyId(columnName);
                    result.add(p);
                    break;
                }
            } // switch    
            
            return result;
        }

        /**
         * option must be one of the combo item ids. The text is set after the option and is not
         * validated here, and the method returns this so calls can be chained.
         */
        public TTextColumnFilternarzDost setFilter(int option, String expr) {
            choice.setValue(option);
            textArea.setValue(expr);
            return this;
        }

    }


}
