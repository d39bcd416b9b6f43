package eu.galnolix.ui;

import com.vaadin.data.Container;
import com.vaadin.data.Property;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.server.Resource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.Field;
import com.vaadin.ui.TableFieldFactory;
import com.vaadin.ui.themes.BaseTheme;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.TextField;
import com.vaadin.ui.TreeTable;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.shared.ui.datefield.Resolution;

import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPAContainer;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TAuxTextFilter;
import eu.galnolix.pcmdb.model.TAuxTextFilterPhrase;
import eu.galnolix.ui.converters.TINumberConverter;

import org.vaadin.peter.contextmenu.ContextMenu;

import pl.com.galnolix.utilities.numbers.INumber;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Widok listy encji: tabela (albo drzewo) nad kontenerem TJPAContainer z kolumnami opisanymi
 * przez TColumnParams, filtrem głównym, filtrami kolumn, panelami filtrów, wyborem pozycji,
 * otwieraniem formatek pozycji i trybem wyboru (lookup) dla innego modułu.
 */
public abstract class TAbstractViewModule extends TAbstractModule implements IViewModule, IFilterableTableModule {

	private static final long serialVersionUID = 1L;

	/** W trybie wyboru (lookup): zamknięcie okna bez wyboru i przyjęcie wyboru. */
	public static final int TA_POWROT = 1;
	public static final int TA_AKCEPTUJ = 2;
	public static final int TA_NOWY = 3;
	public static final int TA_EDYTUJ = 4;
	public static final int TA_USUN = 5;
	public static final int TA_ODSWIEZ = 1004;
	public static final int TA_ZAZNACZ_WSZYSTKIE = 1005;
	public static final int TA_ODZNACZ_WSZYSTKIE = 1006;

	/** Odbiorca akcji innych niż wybór (np. w widokach wyboru). */
	public interface IOtherActionListener extends java.io.Serializable {
		void handleOtherAction();
	}

	/** Pozycja menu kontekstowego uruchamiająca akcję widoku o podanym identyfikatorze. */
	public static class TContextMenuActionLauncher implements ContextMenu.ContextMenuItemClickListener {

		private static final long serialVersionUID = 1L;
		private final TAbstractViewModule module;
		private final Object actionId;

		public TContextMenuActionLauncher(TAbstractViewModule module, Object actionId) {
			this.module = module;
			this.actionId = actionId;
		}

		@Override
		public void contextMenuItemClicked(ContextMenu.ContextMenuItemClickEvent event) {
			module.runToolbarAction(new TActionDescriptor(module, actionId, "", "", ""));
		}
	}

	// -----------------------------------
	// Kolumny
	// -----------------------------------
	/** Ustawienia kolumny widoku. */
	public class TColumnParams implements java.io.Serializable {

		private static final long serialVersionUID = 1L;
		private final Object propertyId;
		private String header;
		private String filterLabel;
		private String formFieldLabel;
		private String tooltip;
		private int width = -1;
		private boolean sortable = true;
		private boolean sorted;
		private boolean sortedAscending = true;
		private boolean filterable = true;
		private boolean collapsed;
		private boolean collapsible = true;
		private boolean link;
		private boolean itemDescription;
		private boolean iconOnly;
		private boolean editable;
		private Table.Align alignment;
		private String presentationFormat;

		public TColumnParams(Object propertyId) {
			this.propertyId = propertyId;
		}

		public Object getPropertyId() {
			return propertyId;
		}

		public String getHeader() {
			return header != null ? header : TEntity.getColumnHeaderForProperty(getEntityType(), String.valueOf(propertyId));
		}

		public TColumnParams setHeader(String header) {
			this.header = header;
			return this;
		}

		public String getFilterLabel() {
			return filterLabel != null ? filterLabel : getHeader();
		}

		/** Podpis pola właściwości w formularzach (np. edytorach kolumn). */
		public TColumnParams setFormFieldLabel(String formFieldLabel) {
			this.formFieldLabel = formFieldLabel;
			return this;
		}

		public String getFormFieldLabel() {
			return formFieldLabel != null ? formFieldLabel : getHeader();
		}

		public TColumnParams setFilterLabel(String filterLabel) {
			this.filterLabel = filterLabel;
			return this;
		}

		public String getTooltip() {
			return tooltip;
		}

		public TColumnParams setTooltip(String tooltip) {
			this.tooltip = tooltip;
			return this;
		}

		public int getWidth() {
			return width;
		}

		public TColumnParams setWidth(int width) {
			this.width = width;
			return this;
		}

		public boolean isSortable() {
			return sortable;
		}

		public TColumnParams setSortable(boolean sortable) {
			this.sortable = sortable;
			return this;
		}

		public boolean isSorted() {
			return sorted;
		}

		public TColumnParams setSorted(boolean sorted) {
			this.sorted = sorted;
			return this;
		}

		public boolean isSortedAscending() {
			return sortedAscending;
		}

		public TColumnParams setSortedAscending(boolean sortedAscending) {
			this.sortedAscending = sortedAscending;
			return this;
		}

		public boolean isFilterable() {
			return filterable;
		}

		public TColumnParams setFilterable(boolean filterable) {
			this.filterable = filterable;
			return this;
		}

		public boolean isCollapsed() {
			return collapsed;
		}

		public TColumnParams setCollapsed(boolean collapsed) {
			this.collapsed = collapsed;
			return this;
		}

		public boolean isCollapsible() {
			return collapsible;
		}

		public TColumnParams setCollapsible(boolean collapsible) {
			this.collapsible = collapsible;
			return this;
		}

		/** Nagłówek kolumny w HTML (z podpowiedzią, gdy ją ustawiono). */
		public String getHeaderHtml() {
			return tooltip == null ? getHeader() : "<span title=\"" + tooltip.replace("\"", "&quot;") + "\">" + getHeader() + "</span>";
		}

		public boolean isLink() {
			return link;
		}

		public TColumnParams setLink(boolean link) {
			this.link = link;
			return this;
		}

		public boolean isItemDescription() {
			return itemDescription;
		}

		public TColumnParams setItemDescription(boolean itemDescription) {
			this.itemDescription = itemDescription;
			return this;
		}

		public boolean isIconOnly() {
			return iconOnly;
		}

		public TColumnParams setIconOnly(boolean iconOnly) {
			this.iconOnly = iconOnly;
			return this;
		}

		public boolean isEditable() {
			return editable;
		}

		public TColumnParams setEditable(boolean editable) {
			this.editable = editable;
			return this;
		}

		public Table.Align getAlignment() {
			return alignment;
		}

		public TColumnParams setAlignment(Table.Align alignment) {
			this.alignment = alignment;
			return this;
		}

		public String getPresentationFormat() {
			return presentationFormat;
		}

		public TColumnParams setPresentationFormat(String presentationFormat) {
			this.presentationFormat = presentationFormat;
			return this;
		}
	}

	// -----------------------------------
	// Panele filtrów
	// -----------------------------------
	/** Pionowy panel filtrów obok tabeli (np. drzewo asortymentów). */
	public class TVerticalFilterPanel extends VerticalLayout {

		private static final long serialVersionUID = 1L;

		protected List<IViewFilter> filters = new ArrayList<IViewFilter>();

		public TVerticalFilterPanel() {
			setSizeFull();
		}

		/** Czy szerokość panelu można zmieniać (panel w podziale z tabelą). */
		public boolean isSizeable() {
			return false;
		}

		/** Tworzy zawartość panelu. */
		public void init() {
			for (IViewFilter f : filters) {
				if (f instanceof Component) {
					addComponent((Component) f);
				}
			}
		}

		public List<IViewFilter> getFilters() {
			return filters;
		}
	}

	/** Poziomy pasek nad tabelą: opis filtrów i wyboru. */
	public class THorizontalFilterPanel extends HorizontalLayout {

		private static final long serialVersionUID = 1L;

		protected final IFilterableTableModule module;

		protected final Label filterStatus = new Label("", ContentMode.HTML);

		protected final Label selectionStatus = new Label("", ContentMode.HTML);

		public THorizontalFilterPanel(IFilterableTableModule module) {
			this.module = module;
			setWidth("100%");
			setSpacing(true);
			VerticalLayout statusBar = createStatusBar();
			addComponent(statusBar);
			setExpandRatio(statusBar, 1f);
		}

		/** Pasek stanu: opis filtrów i wyboru. */
		protected VerticalLayout createStatusBar() {
			VerticalLayout vL = new VerticalLayout(filterStatus, selectionStatus);
			vL.setWidth("100%");
			return vL;
		}

		public void updateFilterStatus(String filterDescription, String selectionDescription) {
			filterStatus.setValue(filterDescription == null ? "" : filterDescription);
			selectionStatus.setValue(selectionDescription == null ? "" : selectionDescription);
		}
	}

	// -----------------------------------
	// Filtry kolumn
	// -----------------------------------
	/** Filtr kolumny: edytor w oknie i warunek JPQL na właściwości kolumny. */
	public abstract static class TColumnFilter extends TAbstractLookup implements IViewFilter {

		private static final long serialVersionUID = 1L;

		protected Object propertyId;

		protected IFilterableTableModule module;

		protected Label label;

		protected CheckBox cbClearFilter;

		protected List<Component> activeControls = new ArrayList<Component>();

		protected boolean acceptButtonFocus = true;

		public TColumnFilter() {
		}

		public TColumnFilter(Object propertyId, IFilterableTableModule module) {
			this.propertyId = propertyId;
			this.module = module;
		}

		public Object getPropertyId() {
			return propertyId;
		}

		public void setAcceptButtonFocus(boolean acceptButtonFocus) {
			this.acceptButtonFocus = acceptButtonFocus;
		}

		@Override
		protected void initComponents() {
			if (cbClearFilter == null) {
				cbClearFilter = new CheckBox("Wyczyść filtr");
				cbClearFilter.setImmediate(true);
			}
		}

		@Override
		protected void createButtons() {
			super.createButtons();
			acceptButton.setCaption("Zastosuj");
		}

		@Override
		protected void locateComponents() {
			super.locateComponents();
			if (acceptButtonFocus) {
				acceptButton.focus();
			}
		}

		/** Zawartość edytora (bez przycisków). */
		@Override
		public AbstractOrderedLayout createMainContent() {
			initComponents();
			AbstractOrderedLayout vL = super.createMainContent();
			vL.addComponent(cbClearFilter);
			if (label != null) {
				vL.addComponent(label);
			}
			return vL;
		}

		protected String getFilterCaptionPart() {
			return "Filtr: ";
		}

		@Override
		public String getCaption() {
			return getFilterCaptionPart() + module.getHeaderFor(propertyId);
		}

		/** Opis warunku filtra (bez nazwy kolumny). */
		public String getDetailDescription() {
			return "";
		}

		/** Warunek filtra; domyślnie brak (podklasy budują warunek z kontrolek). */
		@Override
		public IJPQLFilter getComposedFilter() {
			return null;
		}

		@Override
		public String getComposedFilterDescription() {
			return module.getComposedDescription(getDetailDescription(), propertyId);
		}

		@Override
		public List<TFilteredProperty> getFilteredPropertyList() {
			return Collections.singletonList(new TFilteredProperty(propertyId, getDetailDescription()));
		}

		public boolean isClearFilter() {
			return cbClearFilter != null && Boolean.TRUE.equals(cbClearFilter.getValue());
		}

		/** Pokazuje edytor filtra w oknie. */
		public void edit() {
			initComponents();
			cbClearFilter.setValue(false);
			setPreferedWindowWidth(500);
			setPreferedWindowHeight(400);
			TApplication.getApp().showInSubWindow(this, true, true);
		}

		/** Sprawdza (i przygotowuje) warunek przed zastosowaniem filtra. */
		protected boolean validate() {
			return true;
		}

		@Override
		public void handleAccept(Button.ClickEvent event) {
			if (isClearFilter()) {
				module.removeColumnFilter(propertyId);
				closeWindow();
			} else if (validate()) {
				module.filter(propertyId, this);
				closeWindow();
			}
		}
	}

	/** Filtr tekstowy: wszystkie słowa, dowolne słowo albo frazy równe (w osobnych liniach). */
	public static class TTextColumnFilter extends TColumnFilter {

		private static final long serialVersionUID = 1L;

		public static final int ALL_WORDS = 0;
		public static final int ANY_WORD = 1;
		public static final int EQUAL_WORD = 2;

		/** Powyżej tej liczby fraz są one zapisywane w tabeli pomocniczej (auxId). */
		protected static final int MAX_PHRASES_AS_PARAMETERS = 100;

		protected TextArea textArea;

		protected ComboBox choice;

		protected Long auxId = -1L;

		public TTextColumnFilter(Object propertyId, IFilterableTableModule module) {
			super(propertyId, module);
			initComponents();
		}

		@Override
		protected void initComponents() {
			if (textArea == null) {
				super.initComponents();
				textArea = new TextArea("Podaj dowolną frazę:");
				textArea.setWidth("300px");
				choice = new ComboBox("Opcje wyszukiwania:");
				choice.setWidth("300px");
				choice.addItem(ALL_WORDS);
				choice.setItemCaption(ALL_WORDS, "Zawiera wszystkie wpisane słowa");
				choice.addItem(ANY_WORD);
				choice.setItemCaption(ANY_WORD, "Zawiera dowolne z wpisanych słów");
				choice.addItem(EQUAL_WORD);
				choice.setItemCaption(EQUAL_WORD, "Równy wpisanym frazom (frazy w osobnej linii)");
				TSimpleUtil.setCommonProperties(choice);
				choice.select(ALL_WORDS);
			}
		}

		@Override
		public AbstractOrderedLayout createMainContent() {
			AbstractOrderedLayout vL = super.createMainContent();
			vL.addComponents(textArea, choice);
			activeControls.add(textArea);
			activeControls.add(choice);
			return vL;
		}

		/** Ustawia filtr (tryb i tekst) bez edytora. */
		public TTextColumnFilter setFilter(int mode, String text) {
			choice.select(mode);
			textArea.setValue(text == null ? "" : text);
			return this;
		}

		/** Frazy: linie tekstu w trybie równości, w pozostałych słowa. */
		protected String[] extractPhrases() {
			String text = textArea.getValue() == null ? "" : textArea.getValue().trim();
			if (text.isEmpty()) {
				return new String[0];
			}
			if (Integer.valueOf(EQUAL_WORD).equals(choice.getValue())) {
				return text.split("\\r?\\n");
			}
			return text.split("\\s+");
		}

		@Override
		public String getDetailDescription() {
			String text = textArea.getValue() == null ? "" : textArea.getValue().trim();
			return choice.getItemCaption(choice.getValue()) + ": " + text.replace("\n", ", ");
		}

		@Override
		public IJPQLFilter getComposedFilter() {
			String[] phrases = extractPhrases();
			if (phrases.length == 0) {
				return null;
			}
			Class<? extends TEntity> type = module.getEntityType();
			String prop = String.valueOf(propertyId);
			Object mode = choice.getValue();
			if (Integer.valueOf(EQUAL_WORD).equals(mode)) {
				List<String> values = new ArrayList<String>();
				for (String p : phrases) {
					if (!p.trim().isEmpty()) {
						values.add(p.trim());
					}
				}
				if (values.size() > MAX_PHRASES_AS_PARAMETERS) {
					return TJPQLFilterFactory.generalExpression(TJPQLFilterFactory.getPropertyExpression(type, prop)
							+ " in (select aux.phrase from TAuxTextFilterPhrase aux where aux.auxId = ?1)", auxId);
				}
				return TJPQLFilterFactory.in(type, prop, values);
			}
			List<IJPQLFilter> l = new ArrayList<IJPQLFilter>();
			for (String p : phrases) {
				l.add(TJPQLFilterFactory.like(type, prop, "%" + p.trim() + "%"));
			}
			IJPQLFilter[] a = l.toArray(new IJPQLFilter[0]);
			return Integer.valueOf(ANY_WORD).equals(mode) ? TJPQLFilterFactory.or(a) : TJPQLFilterFactory.and(a);
		}

		/** Wiele fraz równości trafia do tabeli pomocniczej (auxId). */
		@Override
		protected boolean validate() {
			if (Integer.valueOf(EQUAL_WORD).equals(choice.getValue())) {
				List<String> values = new ArrayList<String>();
				for (String p : extractPhrases()) {
					if (!p.trim().isEmpty()) {
						values.add(p.trim());
					}
				}
				if (values.size() > MAX_PHRASES_AS_PARAMETERS) {
					auxId = storePhrases(values);
				}
			}
			return true;
		}

		/** Zapisuje frazy w tabeli pomocniczej; zwraca jej klucz. */
		protected Long storePhrases(List<String> phrases) {
			TJPASession se = module.getDb().createJPASession();
			try {
				se.startTransaction();
				TAuxTextFilter aux = new TAuxTextFilter();
				aux.setData(new Date());
				se.insertEntity(aux);
				for (String p : phrases) {
					TAuxTextFilterPhrase ph = new TAuxTextFilterPhrase();
					ph.setAuxId(aux.getAuxId());
					ph.setPhrase(p);
					se.insertEntity(ph);
				}
				se.commit();
				return aux.getAuxId();
			} catch (RuntimeException e) {
				se.rollback();
				throw e;
			} finally {
				se.close();
			}
		}
	}

	/** Filtr liczbowy: od - do. */
	public static class TNumberColumnFilter extends TColumnFilter {

		private static final long serialVersionUID = 1L;

		protected TextField fromField;
		protected TextField toField;

		public TNumberColumnFilter(Object propertyId, IFilterableTableModule module) {
			super(propertyId, module);
			initComponents();
		}

		@Override
		protected void initComponents() {
			if (fromField == null) {
				super.initComponents();
				fromField = new TextField("Od:");
				toField = new TextField("Do:");
			}
		}

		@Override
		public AbstractOrderedLayout createMainContent() {
			AbstractOrderedLayout vL = super.createMainContent();
			vL.addComponents(fromField, toField);
			return vL;
		}

		@Override
		protected boolean validate() {
			try {
				value(fromField);
				value(toField);
			} catch (NumberFormatException e) {
				com.vaadin.ui.Notification.show("Niepoprawna wartość liczbowa", com.vaadin.ui.Notification.Type.ERROR_MESSAGE);
				return false;
			}
			return true;
		}

		private BigDecimal value(TextField f) {
			String v = f.getValue() == null ? "" : f.getValue().trim().replace(',', '.');
			if (v.isEmpty()) {
				return null;
			}
			return new BigDecimal(v);
		}

		@Override
		public String getDetailDescription() {
			BigDecimal from = value(fromField);
			BigDecimal to = value(toField);
			return (from != null ? " od " + from.toPlainString() : "") + (to != null ? " do " + to.toPlainString() : "");
		}

		@Override
		public IJPQLFilter getComposedFilter() {
			BigDecimal from = value(fromField);
			BigDecimal to = value(toField);
			String prop = String.valueOf(propertyId);
			Class<? extends TEntity> type = module.getEntityType();
			IJPQLFilter f1 = from == null ? null : TJPQLFilterFactory.greaterOrEqual(type, prop, from);
			IJPQLFilter f2 = to == null ? null : TJPQLFilterFactory.lessOrEqual(type, prop, to);
			if (f1 == null && f2 == null) {
				return null;
			}
			return TJPQLFilterFactory.and(f1, f2);
		}
	}

	/** Filtr wartości logicznej (Tak / Nie). */
	public static class TBooleanColumnFilter extends TColumnFilter {

		private static final long serialVersionUID = 1L;

		protected OptionGroup options;

		public TBooleanColumnFilter(Object propertyId, IFilterableTableModule module) {
			super(propertyId, module);
			initComponents();
		}

		@Override
		protected void initComponents() {
			if (options == null) {
				super.initComponents();
				options = new OptionGroup();
				options.addItems(TEntity.TBoolean.TAK, TEntity.TBoolean.NIE);
				options.setNullSelectionAllowed(false);
				options.select(TEntity.TBoolean.TAK);
			}
		}

		@Override
		public AbstractOrderedLayout createMainContent() {
			AbstractOrderedLayout vL = super.createMainContent();
			vL.addComponent(options);
			return vL;
		}

		@Override
		public String getDetailDescription() {
			return "= " + options.getValue();
		}

		@Override
		public IJPQLFilter getComposedFilter() {
			Object v = options.getValue();
			if (v == null) {
				return null;
			}
			return TJPQLFilterFactory.equal(module.getEntityType(), String.valueOf(propertyId), ((TEntity.TBoolean) v).getValue());
		}
	}

	/** Filtr wyliczenia: wartości wybrane z listy. */
	public static class TEnumColumnFilter extends TColumnFilter {

		private static final long serialVersionUID = 1L;

		protected OptionGroup options;

		protected Object[] enumValues;

		public TEnumColumnFilter() {
		}

		public TEnumColumnFilter(Object propertyId, IFilterableTableModule module) {
			super(propertyId, module);
			Class<?> type = TEntity.getTypeOfProperty(module.getEntityType(), String.valueOf(propertyId));
			enumValues = type != null && type.isEnum() ? type.getEnumConstants() : new Object[0];
			initComponents();
		}

		@Override
		protected void initComponents() {
			super.initComponents();
			if (options == null && enumValues != null) {
				options = new OptionGroup();
				options.setMultiSelect(true);
				for (Object v : enumValues) {
					options.addItem(v);
				}
			}
		}

		@Override
		public AbstractOrderedLayout createMainContent() {
			AbstractOrderedLayout vL = super.createMainContent();
			vL.addComponent(options);
			return vL;
		}

		@Override
		public String getDetailDescription() {
			return "równe jednej z wartości: " + options.getValue();
		}

		@Override
		public IJPQLFilter getComposedFilter() {
			Collection<?> values = (Collection<?>) options.getValue();
			if (values == null || values.isEmpty()) {
				return null;
			}
			return TJPQLFilterFactory.in(module.getEntityType(), String.valueOf(propertyId), new ArrayList<Object>(values));
		}
	}

	/** Filtr daty: relacja z datą początkową (albo zakres dat). */
	public static class TDateColumnFilter extends TColumnFilter {

		private static final long serialVersionUID = 1L;

		public enum DateFilterOperator {
			EQUAL, GREATER_OR_EQUAL, LESS_OR_EQUAL, BETWEEN
		}

		protected ComboBox operatorCombo;
		protected DateField dtField;
		protected DateField dtFieldTo;

		public TDateColumnFilter(Object propertyId, IFilterableTableModule module) {
			super(propertyId, module);
			initComponents();
		}

		@Override
		protected void initComponents() {
			if (dtField == null) {
				super.initComponents();
				operatorCombo = TSimpleUtil.createFilledCombo(DateFilterOperator.values(), "Warunek:");
				dtField = TFieldFactory.createDateField("Data:", Resolution.DAY);
				dtFieldTo = TFieldFactory.createDateField("Data do (zakres):", Resolution.DAY);
			}
		}

		public TDateColumnFilter setFilterType(DateFilterOperator operator) {
			operatorCombo.select(operator);
			return this;
		}

		public TDateColumnFilter setStartDate(Date date) {
			dtField.setValue(date);
			return this;
		}

		public TDateColumnFilter setEndDate(Date date) {
			dtFieldTo.setValue(date);
			return this;
		}

		@Override
		public AbstractOrderedLayout createMainContent() {
			AbstractOrderedLayout vL = super.createMainContent();
			vL.addComponents(operatorCombo, dtField, dtFieldTo);
			return vL;
		}

		@Override
		public String getDetailDescription() {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			Date d = dtField.getValue();
			return operatorCombo.getValue() + " " + (d == null ? "" : f.format(d)) + (dtFieldTo.getValue() == null ? "" : " - " + f.format(dtFieldTo.getValue()));
		}

		@Override
		public IJPQLFilter getComposedFilter() {
			Date d = dtField.getValue();
			if (d == null) {
				return null;
			}
			Class<? extends TEntity> type = module.getEntityType();
			String prop = String.valueOf(propertyId);
			Date dayStart = startOfDay(d);
			Date nextDay = new Date(dayStart.getTime() + 24L * 3600 * 1000);
			switch ((DateFilterOperator) operatorCombo.getValue()) {
			case GREATER_OR_EQUAL:
				return TJPQLFilterFactory.greaterOrEqual(type, prop, dayStart);
			case LESS_OR_EQUAL:
				return TJPQLFilterFactory.less(type, prop, nextDay);
			case BETWEEN:
				Date to = dtFieldTo.getValue() == null ? nextDay : new Date(startOfDay(dtFieldTo.getValue()).getTime() + 24L * 3600 * 1000);
				return TJPQLFilterFactory.and(TJPQLFilterFactory.greaterOrEqual(type, prop, dayStart), TJPQLFilterFactory.less(type, prop, to));
			default:
				return TJPQLFilterFactory.and(TJPQLFilterFactory.greaterOrEqual(type, prop, dayStart), TJPQLFilterFactory.less(type, prop, nextDay));
			}
		}

		private static Date startOfDay(Date d) {
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.setTime(d);
			c.set(java.util.Calendar.HOUR_OF_DAY, 0);
			c.set(java.util.Calendar.MINUTE, 0);
			c.set(java.util.Calendar.SECOND, 0);
			c.set(java.util.Calendar.MILLISECOND, 0);
			return c.getTime();
		}
	}


	// -----------------------------------
	// Edycja w tabeli
	// -----------------------------------
	/** Pole edycji w komórce tabeli: pozycja, właściwość i pole. */
	public static class TFieldData implements java.io.Serializable {

		private static final long serialVersionUID = 1L;
		private final Object itemId;
		private final Object propertyId;
		private final Field<?> field;
		/** Wartość właściwości ostatnio przyjęta; przywracana, gdy nowa wartość zostaje odrzucona. */
		private Object acceptedValue;

		public TFieldData(Object itemId, Object propertyId, Field<?> field) {
			this.itemId = itemId;
			this.propertyId = propertyId;
			this.field = field;
			accept();
		}

		/** Zapamiętuje bieżącą wartość właściwości jako przyjętą. */
		public void accept() {
			acceptedValue = field.getPropertyDataSource() == null ? null : field.getPropertyDataSource().getValue();
		}

		public Object getAcceptedValue() {
			return acceptedValue;
		}

		public Object getItemId() {
			return itemId;
		}

		public Object getPropertyId() {
			return propertyId;
		}

		public Field<?> getField() {
			return field;
		}

		/** Wartość pola (dla pól tekstowych tekst wpisany przez użytkownika). */
		public Object getValue() {
			return field.getValue();
		}
	}

	/** Pola edycji komórek tabeli według typu właściwości (createFieldBy widoku). */
	public static class TTableFieldFactory implements TableFieldFactory {

		private static final long serialVersionUID = 1L;

		protected final TAbstractViewModule module;

		public TTableFieldFactory(TAbstractViewModule module) {
			this.module = module;
		}

		@Override
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public Field<?> createField(Container container, Object itemId, Object propertyId, Component uiContext) {
			Class<?> type = TEntity.getTypeOfProperty(module.getEntityType(), String.valueOf(propertyId));
			AbstractField f = module.createFieldBy(type, propertyId, itemId);
			if (f == null) {
				return null;
			}
			Property p = container.getContainerProperty(itemId, propertyId);
			if (p != null) {
				f.setPropertyDataSource(p);
			}
			f.setBuffered(false);
			f.setImmediate(true);
			f.setWidth("100%");
			f.setReadOnly(!module.isPropertyEditable(itemId, propertyId));
			return f;
		}
	}

	/** Odnośnik w komórce: wartość właściwości, kliknięcie otwiera pozycję. */
	public static class TPropertyLink extends Button {

		private static final long serialVersionUID = 1L;

		public TPropertyLink(final TAbstractViewModule module, final Object itemId, final Object propertyId) {
			super(module.formatCellValue(itemId, propertyId));
			setStyleName(BaseTheme.BUTTON_LINK);
			addClickListener(new Button.ClickListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					module.handlePropertyLinkClick(itemId, propertyId);
				}
			});
		}
	}

	/** Opis pozycji w kolumnie opisu: ikona pozycji i wartość (odnośnik, gdy kolumna jest odnośnikiem). */
	public static class TSelectableItemDescription extends HorizontalLayout {

		private static final long serialVersionUID = 1L;

		public TSelectableItemDescription(TAbstractViewModule module, Object itemId, boolean isTreeTable, Object columnId) {
			setSpacing(true);
			Resource icon = module.getItemIcon(itemId);
			if (icon != null && !isTreeTable) {
				com.vaadin.ui.Image i = new com.vaadin.ui.Image(null, icon);
				addComponent(i);
			}
			TColumnParams p = module.getColumnsConfig().get(columnId);
			if (p != null && p.isLink()) {
				addComponent(new TPropertyLink(module, itemId, columnId));
			} else {
				addComponent(new Label(module.formatCellValue(itemId, columnId)));
			}
		}
	}

	/** Opis pozycji importu (tryb importu wskazuje widok). */
	public static class TImportSelectableItemDescription extends TSelectableItemDescription {

		private static final long serialVersionUID = 1L;

		protected final int mode;

		protected final boolean withLink;

		public TImportSelectableItemDescription(TAbstractViewModule module, Object itemId, boolean isTreeTable, int mode, Object columnId, boolean withLink) {
			super(module, itemId, isTreeTable || !withLink, columnId);
			this.mode = mode;
			this.withLink = withLink;
		}
	}

	/**
	 * Edytor kolumny: nowa wartość właściwości dla wybranych (zakres 1) albo wszystkich widocznych
	 * (zakres 2) pozycji widoku.
	 */
	public abstract static class TColumnEditor extends com.vaadin.ui.Window {

		private static final long serialVersionUID = 1L;

		protected final Object propertyId;

		protected final TAbstractViewModule parentModule;

		protected final OptionGroup scope = new OptionGroup("Zakres zmiany:");

		protected final Label errLabel = new Label("", ContentMode.HTML);

		protected boolean updateInBackground;

		public TColumnEditor(Table.HeaderClickEvent event, TAbstractViewModule parentModule) {
			this.propertyId = event.getPropertyId();
			this.parentModule = parentModule;
			scope.addItem(1);
			scope.setItemCaption(1, "Wybrane pozycje");
			scope.addItem(2);
			scope.setItemCaption(2, "Wszystkie widoczne pozycje");
			scope.setNullSelectionAllowed(false);
			scope.setValue(parentModule.getSelectedIds().isEmpty() ? 2 : 1);
			setCaption("Zmiana wartości: " + parentModule.getHeaderFor(propertyId));
			setModal(true);
		}

		public void setUpdateInBackgroud(boolean updateInBackground) {
			this.updateInBackground = updateInBackground;
		}

		/** Pokazuje edytor. */
		public void edit() {
			VerticalLayout l = createWindowContent();
			HorizontalLayout buttons = new HorizontalLayout();
			buttons.setSpacing(true);
			Button ok = new Button("Zmień", new Button.ClickListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					if (check()) {
						close();
						commit();
					}
				}
			});
			ok.setClickShortcut(com.vaadin.event.ShortcutAction.KeyCode.ENTER);
			Button cancel = new Button("Anuluj", new Button.ClickListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					close();
				}
			});
			buttons.addComponents(ok, cancel);
			l.addComponents(errLabel, buttons);
			setContent(l);
			center();
			com.vaadin.ui.UI.getCurrent().addWindow(this);
		}

		/** Zawartość okna: zakres zmiany (podklasy dodają pole wartości). */
		protected VerticalLayout createWindowContent() {
			VerticalLayout l = new VerticalLayout(scope);
			l.setMargin(true);
			l.setSpacing(true);
			return l;
		}

		protected void setErrMessage(String mssg) {
			errLabel.setValue("<span style=\"color: red\">" + mssg + "</span>");
		}

		/** Sprawdza wartość przed zmianą. */
		protected boolean check() {
			return true;
		}

		/** Nowa wartość właściwości dla pozycji. */
		protected abstract Object getValue(Object itemId);

		/** Pozycje zakresu zmiany. */
		protected Collection<Object> getScopeIds() {
			return Integer.valueOf(2).equals(scope.getValue()) ? parentModule.<Object> getVisibleIds() : parentModule.<Object> getSelectedIds();
		}

		/** Zapisuje nową wartość w pozycjach zakresu. */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		protected void updateSelectedItems() {
			for (Object id : getScopeIds()) {
				TJPAItem item = parentModule.getDataContainer().getItemForThisEntity(id);
				if (item != null && parentModule.isPropertyEditable(id, propertyId)) {
					item.getItemProperty(propertyId).setValue(getValue(id));
					parentModule.persistItem(item);
				}
			}
		}

		/** Odświeża dane widoku po zmianie. */
		protected void reloadData() {
			parentModule.getDataContainer().clearEntityCache();
			parentModule.refreshUI();
		}

		/** Wykonuje zmianę (w tle, gdy setUpdateInBackgroud). */
		protected void commit() {
			if (updateInBackground) {
				TUIActionRunner runner = new TUIActionRunner();
				runner.setInterruptible(false);
				runner.setInitialProgressMssg("Trwa zmiana wartości...");
				runner.setActionCode(new IUIActionRunner.IUIActionCode() {
					private static final long serialVersionUID = 1L;

					@Override
					public void runCode(IUIActionRunner r) throws Exception {
						updateSelectedItems();
					}
				});
				runner.setRefreshUICode(new IUIActionRunner.IUIActionCode() {
					private static final long serialVersionUID = 1L;

					@Override
					public void runCode(IUIActionRunner r) throws Exception {
						reloadData();
					}
				});
				runner.execute();
			} else {
				updateSelectedItems();
				reloadData();
			}
		}
	}

	/** Edytor kolumny wartości logicznej (Tak / Nie). */
	public static class TBooleanColumnEditor extends TColumnEditor {

		private static final long serialVersionUID = 1L;

		protected final OptionGroup value = new OptionGroup("Nowa wartość:");

		public TBooleanColumnEditor(Table.HeaderClickEvent event, TAbstractViewModule parentModule) {
			super(event, parentModule);
			for (TEntity.TBoolean b : TEntity.TBoolean.values()) {
				value.addItem(b.getValue());
				value.setItemCaption(b.getValue(), b.toString());
			}
			value.setNullSelectionAllowed(false);
			value.setValue(TEntity.TBoolean.TAK.getValue());
		}

		@Override
		protected VerticalLayout createWindowContent() {
			VerticalLayout l = super.createWindowContent();
			l.addComponent(value, 0);
			return l;
		}

		@Override
		protected Object getValue(Object itemId) {
			return TEntity.TBoolean.TAK.getValue().equals(value.getValue()) ? TEntity.TBoolean.TAK : TEntity.TBoolean.NIE;
		}
	}

	/** Edytor kolumny wyliczenia. */
	public static class TEnumColumnEditor extends TColumnEditor {

		private static final long serialVersionUID = 1L;

		protected final ComboBox combo = new ComboBox("Nowa wartość:");

		protected TEntity.IEnumType[] enumValues;

		public TEnumColumnEditor(Table.HeaderClickEvent event, TAbstractViewModule parentModule) {
			super(event, parentModule);
			combo.setNullSelectionAllowed(false);
			combo.setTextInputAllowed(false);
			initEnumValues();
			fillCombo();
		}

		/** Wartości wyliczenia właściwości. */
		protected void initEnumValues() {
			Class<?> type = TEntity.getTypeOfProperty(parentModule.getEntityType(), String.valueOf(propertyId));
			enumValues = type != null && type.isEnum() && TEntity.IEnumType.class.isAssignableFrom(type)
					? (TEntity.IEnumType[]) type.getEnumConstants() : new TEntity.IEnumType[0];
		}

		protected void fillCombo() {
			for (TEntity.IEnumType v : enumValues) {
				combo.addItem(v);
			}
			if (enumValues.length > 0) {
				combo.setValue(enumValues[0]);
			}
		}

		@Override
		protected VerticalLayout createWindowContent() {
			VerticalLayout l = super.createWindowContent();
			l.addComponent(combo, 0);
			return l;
		}

		@Override
		protected Object getValue(Object itemId) {
			return combo.getValue();
		}
	}

	/** Edytor kolumny daty. */
	public static class TDateColumnEditor extends TColumnEditor {

		private static final long serialVersionUID = 1L;

		protected final DateField dtField = TFieldFactory.createDateField("Nowa data:", Resolution.DAY);

		public TDateColumnEditor(TAbstractViewModule view, Table.HeaderClickEvent event, TAbstractViewModule parentModule) {
			super(event, parentModule);
			dtField.setValue(new Date());
		}

		@Override
		protected VerticalLayout createWindowContent() {
			VerticalLayout l = super.createWindowContent();
			l.addComponent(dtField, 0);
			return l;
		}

		@Override
		protected boolean check() {
			if (dtField.getValue() == null) {
				setErrMessage("Proszę podać datę");
				return false;
			}
			return true;
		}

		@Override
		protected Object getValue(Object itemId) {
			return dtField.getValue();
		}
	}

	/** Edytor filtrów wielu kolumn naraz (kolumny do wyboru, zakładka filtra każdej kolumny). */
	public static class TGeneralColumnFilterEditor extends TAbstractLookup {

		private static final long serialVersionUID = 1L;

		protected final IFilterableTableModule module;

		protected OptionGroup columnSelection;

		protected com.vaadin.ui.TabSheet columnFilterEditors;

		protected Component dummyEditor;

		protected final Map<Object, TColumnFilter> locColumnFilters = new LinkedHashMap<Object, TColumnFilter>();

		public TGeneralColumnFilterEditor(IFilterableTableModule module) {
			this.module = module;
			setCaption("Filtry kolumn");
			preferedWindowWidth = "800px";
			preferedWindowHeight = "500px";
		}

		protected void initColumnSelection() {
			columnSelection = new OptionGroup();
			columnSelection.setMultiSelect(true);
			columnSelection.setImmediate(true);
			for (Object id : module.getTable().getVisibleColumns()) {
				if (module.existsInConfig(id) && module.isFilterable(id)) {
					columnSelection.addItem(id);
					columnSelection.setItemCaption(id, module.getHeaderFor(id));
				}
			}
			for (Object id : module.getFilteredProperties()) {
				columnSelection.select(id);
			}
		}

		protected void initFilterEditors() {
			columnFilterEditors = new com.vaadin.ui.TabSheet();
			columnFilterEditors.setSizeFull();
			dummyEditor = new Label("<i>Proszę wybrać przynajmniej jedną kolumnę z listy</i>", ContentMode.HTML);
			for (Object id : new ArrayList<Object>(columnSelection.getItemIds())) {
				TColumnFilter f = module.getFilter(id) instanceof TColumnFilter ? (TColumnFilter) module.getFilter(id) : module.createColumnFilter(id);
				if (f == null) {
					columnSelection.removeItem(id);
					continue;
				}
				f.createUI();
				locColumnFilters.put(id, f);
				if (columnSelection.isSelected(id)) {
					columnFilterEditors.addTab(f.getMainContent(), module.getHeaderFor(id));
				}
			}
			if (isDummyEditorVisible()) {
				columnFilterEditors.addTab(dummyEditor, "Bez filtru");
			}
		}

		protected boolean isDummyEditorVisible() {
			Collection<?> v = (Collection<?>) columnSelection.getValue();
			return v == null || v.isEmpty();
		}

		@Override
		protected void initComponents() {
			initColumnSelection();
			initFilterEditors();
			columnSelection.addValueChangeListener(new Property.ValueChangeListener() {
				private static final long serialVersionUID = 1L;

				@Override
				@SuppressWarnings("unchecked")
				public void valueChange(Property.ValueChangeEvent event) {
					handleColumnSelectionChange((Set<Object>) columnSelection.getValue());
				}
			});
		}

		public void handleColumnSelectionChange(Set<Object> colIds) {
			columnFilterEditors.removeAllComponents();
			for (Object id : columnSelection.getItemIds()) {
				if (colIds.contains(id)) {
					columnFilterEditors.addTab(locColumnFilters.get(id).getMainContent(), module.getHeaderFor(id));
				}
			}
			if (isDummyEditorVisible()) {
				columnFilterEditors.addTab(dummyEditor, "Bez filtru");
			}
		}

		@Override
		public AbstractOrderedLayout createMainContent() {
			HorizontalLayout l = new HorizontalLayout(columnSelection, columnFilterEditors);
			l.setSizeFull();
			l.setSpacing(true);
			l.setMargin(true);
			l.setExpandRatio(columnFilterEditors, 1f);
			return l;
		}

		public void edit() {
			TApplication.getApp().showInSubWindow(this, false, false);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleAccept(Button.ClickEvent event) {
			Set<Object> selectedIds = (Set<Object>) columnSelection.getValue();
			module.clearAllColumnFilters();
			for (Object id : selectedIds) {
				TColumnFilter f = locColumnFilters.get(id);
				if (!f.isClearFilter() && f.validate()) {
					module.filter(id, f);
				}
			}
			module.applyFilters();
			closeWindow();
		}
	}

	/** Licznik nazw funkcji JavaScript edycji filtrów (każdy widok ma własne). */
	protected static Integer jscbModifier = 0;

	protected String jscbEditColumFilterFunctionName;

	protected String jscbClearColumFiltersFunctionName;

	/** Pola edycji komórek: pozycja -> właściwość -> pole. */
	protected final Map<Object, Map<Object, Component>> fieldCache = new HashMap<Object, Map<Object, Component>>();

	protected TableFieldFactory tableFieldFactory;

	protected boolean selectionColumnVisible;

	// -----------------------------------
	// Pola
	// -----------------------------------
	protected final Class<? extends TEntity> entityType;

	protected IDataContainer dataContainer;

	protected Table table;

	protected boolean treeTable;

	protected OperationMode operationMode = OperationMode.VIEW_SINGLE;

	protected Class<? extends IItemModule> itemModuleClazz;

	protected final Map<Object, TColumnParams> columnsConfig = new LinkedHashMap<Object, TColumnParams>();

	protected final Map<Object, IViewFilter> columnFilters = new LinkedHashMap<Object, IViewFilter>();

	protected List<IViewFilter> filters = new ArrayList<IViewFilter>();

	protected IJPQLFilter primaryFilter;

	protected IJPQLFilter additionalFilter;

	protected Resource defaultIconAktywny;

	protected Resource defaultIconNieaktywny;

	protected final List<IViewLookupResultHandler> lookupHandlers = new ArrayList<IViewLookupResultHandler>();

	protected final List<IViewModuleSelectionChangeListener> selectionChangeListeners = new ArrayList<IViewModuleSelectionChangeListener>();

	protected Button acceptButton;

	protected Button cancelButton;

	protected boolean contextMenuEnabled = true;

	protected boolean verticalFilterPanelVisible;

	protected TVerticalFilterPanel verticalFilterPanel;

	protected THorizontalFilterPanel hFilterPanel;

	protected boolean newModulesAsEmbedded;

	protected ContextMenu tableContextMenu = new ContextMenu();

	protected IOtherActionListener listener;

	protected IEntityIconProvider iconProvider;

	private int lastClickX;

	private int lastClickY;

	public TAbstractViewModule(Class<? extends TEntity> entityType) {
		this.entityType = entityType;
		this.dataContainer = createDataContainer();
		setSizeFull();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected IDataContainer createDataContainer() {
		return new TJPAContainer(entityType, getDb());
	}

	// -----------------------------------
	// Do zdefiniowania w widokach
	// -----------------------------------
	@Override
	public abstract int getViewId();

	/** Kolumny domyślne widoku (setColumnParams). */
	public abstract void loadDefaultColumnSettings();

	@Override
	public Class<? extends TEntity> getEntityType() {
		return entityType;
	}

	@Override
	public IDataContainer getDataContainer() {
		return dataContainer;
	}

	public void setDataContainer(IDataContainer dataContainer) {
		this.dataContainer = dataContainer;
		if (table != null) {
			table.setContainerDataSource(dataContainer);
			applyColumnSettings();
		}
	}

	public Table getTable() {
		return table;
	}

	public void setTreeTable(boolean treeTable) {
		this.treeTable = treeTable;
	}

	@Override
	public OperationMode getOperationMode() {
		return operationMode;
	}

	@Override
	public void setOperationMode(OperationMode operationMode) {
		this.operationMode = operationMode;
		if (table != null) {
			applyOperationMode();
		}
	}

	public void setWorkMode(IDataContainer.WorkMode workMode) {
		dataContainer.setWorkMode(workMode);
	}

	public void setItemModuleClazz(Class<? extends IItemModule> itemModuleClazz) {
		this.itemModuleClazz = itemModuleClazz;
	}

	public Class<? extends IItemModule> getItemModuleClazz() {
		return itemModuleClazz;
	}

	public void setDefaultIconAktywny(Resource icon) {
		this.defaultIconAktywny = icon;
	}

	public Resource getDefaultIconAktywny() {
		return defaultIconAktywny;
	}

	public void setDefaultIconNieaktywny(Resource icon) {
		this.defaultIconNieaktywny = icon;
	}

	public Resource getDefaultIconNieaktywny() {
		return defaultIconNieaktywny;
	}

	public void setContextMenuEnabled(boolean contextMenuEnabled) {
		this.contextMenuEnabled = contextMenuEnabled;
	}

	public boolean isContextMenuEnabled() {
		return contextMenuEnabled;
	}

	public void setVerticalFilterPanelVisible(boolean visible) {
		this.verticalFilterPanelVisible = visible;
	}

	public void setNewModulesAsEmbedded(boolean newModulesAsEmbedded) {
		this.newModulesAsEmbedded = newModulesAsEmbedded;
	}

	// -----------------------------------
	// Kolumny
	// -----------------------------------
	public TColumnParams setColumnParams(String propertyId) {
		TColumnParams p = new TColumnParams(propertyId);
		columnsConfig.put(propertyId, p);
		return p;
	}

	/** Kolumna ukryta (collapsed) albo widoczna. */
	public TColumnParams setColumnParams(String propertyId, boolean collapsed) {
		return setColumnParams(propertyId).setCollapsed(collapsed);
	}

	/** Kolumna ukryta (collapsed) albo widoczna, komórki edytowalne albo nie. */
	public TColumnParams setColumnParams(String propertyId, boolean collapsed, boolean editable) {
		return setColumnParams(propertyId).setCollapsed(collapsed).setEditable(editable);
	}

	public TColumnParams setColumnParams(String propertyId, boolean collapsed, boolean editable, Table.Align align) {
		return setColumnParams(propertyId, collapsed, editable).setAlignment(align);
	}

	public TColumnParams setColumnParams(Object propertyId, boolean collapsed, boolean editable) {
		return setColumnParams(String.valueOf(propertyId), collapsed, editable);
	}

	public TColumnParams getColumnParams(String propertyId) {
		return columnsConfig.get(propertyId);
	}

	public Map<Object, TColumnParams> getColumnsConfig() {
		return columnsConfig;
	}

	public boolean existsInConfig(Object propertyId) {
		return columnsConfig.containsKey(propertyId);
	}

	public boolean isFilterable(Object propertyId) {
		TColumnParams p = columnsConfig.get(propertyId);
		return p != null && p.isFilterable();
	}

	public String getHeaderFor(Object propertyId) {
		TColumnParams p = columnsConfig.get(propertyId);
		return p != null ? p.getHeader() : TEntity.getColumnHeaderForProperty(entityType, String.valueOf(propertyId));
	}

	public String getFilterLabel(Object propertyId) {
		TColumnParams p = columnsConfig.get(propertyId);
		return p != null ? p.getFilterLabel() : getHeaderFor(propertyId);
	}

	/** Kolumny domyślne z nałożonymi ustawieniami użytkownika (kolejność, szerokości, zwinięcie). */
	public void loadAppropriateColumnSettings() {
		columnsConfig.clear();
		loadDefaultColumnSettings();
		if (getApp() == null || getApp().getUserInfo() == null) {
			return;
		}
		String saved = TApplication.getViewCache().get(getDb(), getApp().getUserInfo().getUserId(), getViewId());
		if (saved == null || saved.isEmpty()) {
			return;
		}
		Map<Object, TColumnParams> ordered = new LinkedHashMap<Object, TColumnParams>();
		for (String col : saved.split(";")) {
			String[] a = col.split(":");
			TColumnParams p = columnsConfig.get(a[0]);
			if (p != null) {
				if (a.length > 1 && !a[1].isEmpty()) {
					p.setWidth(Integer.parseInt(a[1]));
				}
				if (a.length > 2) {
					p.setCollapsed("1".equals(a[2]));
				}
				ordered.put(a[0], p);
			}
		}
		for (Map.Entry<Object, TColumnParams> e : columnsConfig.entrySet()) {
			if (!ordered.containsKey(e.getKey())) {
				ordered.put(e.getKey(), e.getValue());
			}
		}
		columnsConfig.clear();
		columnsConfig.putAll(ordered);
	}

	/** Zapamiętuje bieżące ustawienia kolumn tabeli użytkownika. */
	protected void saveColumnSettings() {
		if (table == null || getApp() == null || getApp().getUserInfo() == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Object c : table.getVisibleColumns()) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			int w = table.getColumnWidth(c);
			sb.append(c).append(':').append(w < 0 ? "" : String.valueOf(w)).append(':').append(table.isColumnCollapsed(c) ? "1" : "0");
		}
		String s = sb.length() > 255 ? sb.substring(0, sb.lastIndexOf(";", 255)) : sb.toString();
		TApplication.getViewCache().put(getApp().getUserInfo().getUserId(), getViewId(), s);
	}

	protected void applyColumnSettings() {
		List<Object> visible = new ArrayList<Object>();
		List<Object> sortProps = new ArrayList<Object>();
		List<Boolean> sortAsc = new ArrayList<Boolean>();
		for (TColumnParams p : columnsConfig.values()) {
			Object id = p.getPropertyId();
			dataContainer.addContainerProperty(id, dataContainer.getType(id), null);
			visible.add(id);
		}
		for (Object id : visible) {
			if (table.getColumnGenerator(id) == null) {
				table.addGeneratedColumn(id, new Table.ColumnGenerator() {
					private static final long serialVersionUID = 1L;

					@Override
					public Object generateCell(Table source, Object itemId, Object columnId) {
						return TAbstractViewModule.this.generateCell(itemId, columnId);
					}
				});
			}
		}
		table.setVisibleColumns(visible.toArray());
		for (TColumnParams p : columnsConfig.values()) {
			Object id = p.getPropertyId();
			table.setColumnHeader(id, p.getHeader());
			if (p.getWidth() > 0) {
				table.setColumnWidth(id, p.getWidth());
			}
			if (p.getAlignment() != null) {
				table.setColumnAlignment(id, p.getAlignment());
			}
			table.setColumnCollapsible(id, p.isCollapsible());
			table.setColumnCollapsed(id, p.isCollapsed());
			if (p.isSorted()) {
				sortProps.add(id);
				sortAsc.add(p.isSortedAscending());
			}
		}
		TJPQLSorter sorter = new TJPQLSorter();
		for (int i = 0; i < sortProps.size(); i++) {
			sorter.addPropertySorter(entityType, String.valueOf(sortProps.get(i)), sortAsc.get(i));
		}
		dataContainer.setSorter(sorter.isEmpty() ? null : sorter);
	}


	// -----------------------------------
	// Komórki tabeli
	// -----------------------------------
	protected TableFieldFactory createTableFieldFactory() {
		return new TTableFieldFactory(this);
	}

	public void setSelectionColumnVisible(boolean selectionColumnVisible) {
		this.selectionColumnVisible = selectionColumnVisible;
	}

	/** Zawartość komórki: pole edycji, komponent widoku albo sformatowana wartość. */
	protected Object generateCell(Object itemId, Object columnId) {
		if (isPropertyEditable(itemId, columnId)) {
			Component f = getFieldFromCache(itemId, columnId);
			if (f == null) {
				if (tableFieldFactory == null) {
					tableFieldFactory = createTableFieldFactory();
				}
				final Field<?> field = tableFieldFactory.createField(dataContainer, itemId, columnId, table);
				if (field != null) {
					final TFieldData data = new TFieldData(itemId, columnId, field);
					field.addValueChangeListener(new Property.ValueChangeListener() {
						private static final long serialVersionUID = 1L;

						@Override
						public void valueChange(Property.ValueChangeEvent event) {
							handleFieldValueChange(data);
						}
					});
					putFieldIntoCache(itemId, columnId, field);
					f = field;
				}
			}
			if (f != null) {
				return f;
			}
		}
		Component c = createGeneralCellComponent(itemId, columnId);
		if (c != null) {
			return c;
		}
		return formatCellValue(itemId, columnId);
	}

	/** Komponent komórki tylko do odczytu; domyślnie opis pozycji i odnośniki, dla reszty null. */
	protected Component createGeneralCellComponent(Object itemId, Object columnId) {
		TColumnParams p = columnsConfig.get(columnId);
		if (p != null && p.isItemDescription()) {
			return new TSelectableItemDescription(this, itemId, treeTable, columnId);
		}
		if (p != null && p.isLink()) {
			return new TPropertyLink(this, itemId, columnId);
		}
		return null;
	}

	/** Wartość komórki jako tekst. */
	public String formatCellValue(Object itemId, Object columnId) {
		Property<?> prop = dataContainer.getContainerProperty(itemId, columnId);
		Object v = prop == null ? null : prop.getValue();
		if (v == null) {
			return "";
		}
		TColumnParams p = columnsConfig.get(columnId);
		if (v instanceof Number && p != null && p.getPresentationFormat() != null) {
			return eu.galnolix.ui.converters.TPropertyFormater.convertValueToString(v, p.getPresentationFormat());
		}
		if (v instanceof BigDecimal) {
			return eu.galnolix.ui.converters.TPropertyFormater.formatBigDecimal((BigDecimal) v, "#,##0.00##");
		}
		if (v instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) v);
		}
		if (v instanceof TEntity) {
			return ((TEntity) v).getDescription();
		}
		return v.toString();
	}

	/** Pole edycji właściwości według typu. */
	protected AbstractField<?> createFieldBy(Class<?> clazz, Object propertyId, Object itemId) {
		if (clazz != null && clazz.isEnum()) {
			return createComboForIEnum(clazz, propertyId, itemId);
		}
		if (clazz != null && Date.class.isAssignableFrom(clazz)) {
			return TFieldFactory.createDateField(null, Resolution.DAY);
		}
		TextField f = new TextField();
		f.setNullRepresentation("");
		if (clazz != null && INumber.class.isAssignableFrom(clazz)) {
			f.setConverter(new TINumberConverter());
		}
		return f;
	}

	protected AbstractField<?> createComboForIEnum(Class<?> clazz, Object propertyId, Object itemId) {
		ComboBox c = TFieldFactory.createComboBoxField("", clazz.getEnumConstants());
		c.setNullSelectionAllowed(false);
		return c;
	}

	public Component getFieldFromCache(Object itemId, Object propertyId) {
		Map<Object, Component> m = fieldCache.get(itemId);
		return m == null ? null : m.get(propertyId);
	}

	public void putFieldIntoCache(Object itemId, Object propertyId, Component field) {
		Map<Object, Component> m = fieldCache.get(itemId);
		if (m == null) {
			m = new HashMap<Object, Component>();
			fieldCache.put(itemId, m);
		}
		m.put(propertyId, field);
	}

	public void removeFieldFromCache(Object itemId, Object propertyId) {
		Map<Object, Component> m = fieldCache.get(itemId);
		if (m != null) {
			m.remove(propertyId);
		}
	}

	/** Zmiana wartości pola komórki: zapis pozycji. */
	protected void handleFieldValueChange(TFieldData data) {
		handleFieldValueChangeFinal(data);
	}

	/** Zmiana wartości liczbowej: wartość ujemna (i zero, gdy niedozwolone) jest odrzucana. */
	protected void handleFieldValueChangeNotAllowingNegative(TFieldData data, boolean allowZero) {
		Object value = data.getValue();
		if (value instanceof String && !((String) value).trim().isEmpty()) {
			BigDecimal v;
			try {
				v = new BigDecimal(((String) value).trim().replace(" ", "").replace(',', '.'));
			} catch (NumberFormatException e) {
				getApp().showErrorNotification("Niepoprawna wartość liczbowa");
				table.refreshRowCache();
				return;
			}
			if (v.signum() < 0 || (!allowZero && v.signum() == 0)) {
				getApp().showErrorNotification(v.signum() < 0 ? "Wprowadzono wartość ujemną!!!" : "Wprowadzono wartość 0 !!!");
				TJPAItem<?> item = dataContainer.getItemForThisEntity(data.getItemId());
				if (item != null) {
					item.getEntity().setPropertyValue(String.valueOf(data.getPropertyId()), data.getAcceptedValue());
					persistItem(item);
				}
				removeFieldFromCache(data.getItemId(), data.getPropertyId());
				table.refreshRowCache();
				return;
			}
		}
		handleFieldValueChangeFinal(data);
	}

	/** Zapisuje pozycję zmienionej komórki i odświeża pola wiersza. */
	@SuppressWarnings("rawtypes")
	protected void handleFieldValueChangeFinal(TFieldData data) {
		TJPAItem item = dataContainer.getItemForThisEntity(data.getItemId());
		if (item != null) {
			persistItem(item);
		}
		data.accept();
		refreshFieldCache(data);
	}

	/** Odświeża możliwość edycji pól wiersza. */
	public void refreshFieldCache(TFieldData data) {
		Map<Object, Component> m = fieldCache.get(data.getItemId());
		if (m != null) {
			for (Map.Entry<Object, Component> e : m.entrySet()) {
				e.getValue().setReadOnly(!isPropertyEditable(data.getItemId(), e.getKey()));
			}
		}
	}

	/** Czy dla właściwości dozwolona jest wartość 0; domyślnie nie. */
	public boolean isPropertyZeroAllowed(Object propertyId) {
		return false;
	}

	// -----------------------------------
	// Tworzenie
	// -----------------------------------
	/** Przygotowanie widoku przed utworzeniem tabeli; domyślnie brak. */
	protected void init() {
	}

	@Override
	protected void doCreateUI() {
		init();
		initComponents();
		super.doCreateUI();
		if (operationMode.isLookup()) {
			HorizontalLayout buttons = new HorizontalLayout(acceptButton, cancelButton);
			buttons.setSpacing(true);
			getToolbar().addComponent(buttons, 0);
			setAcceptButtonParams();
		}
		hFilterPanel = doCreateHorizontalFilterPanel();
		if (hFilterPanel != null) {
			addComponent(hFilterPanel);
		}
		Component content = table;
		if (verticalFilterPanelVisible) {
			verticalFilterPanel = doCreateVerticalFilterPanel();
			if (verticalFilterPanel != null) {
				verticalFilterPanel.init();
				filters.addAll(verticalFilterPanel.getFilters());
				HorizontalSplitPanel split = new HorizontalSplitPanel(verticalFilterPanel, table);
				split.setSplitPosition(250, Unit.PIXELS);
				split.setLocked(!verticalFilterPanel.isSizeable());
				split.setSizeFull();
				content = split;
			}
		}
		addComponent(content);
		setExpandRatio(content, 1f);
		initListeners();
		refreshUI();
	}

	/** Tworzy tabelę i przyciski wyboru. */
	protected void initComponents() {
		if (table != null) {
			return;
		}
		createTable();
		acceptButton = new Button("Wybierz", new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				handleAccept(event);
			}
		});
		cancelButton = new Button("Anuluj", new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				handleCancel(event);
			}
		});
	}

	protected void createTable() {
		table = treeTable ? new TreeTable() : new Table();
		table.setSizeFull();
		table.setImmediate(true);
		table.setColumnReorderingAllowed(true);
		table.setColumnCollapsingAllowed(true);
		table.setSortEnabled(true);
		table.setContainerDataSource(dataContainer);
		if (columnsConfig.isEmpty()) {
			loadDefaultColumnSettings();
		}
		applyColumnSettings();
		table.setRowHeaderMode(Table.RowHeaderMode.HIDDEN);
		applyOperationMode();
	}

	protected void applyOperationMode() {
		table.setSelectable(operationMode != OperationMode.VIEW_NO_SELECTION);
		table.setMultiSelect(operationMode.isMulti());
	}

	/** Podłącza obsługę zdarzeń tabeli. */
	protected void initListeners() {
		table.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				fireSelectionChange();
			}
		});
		table.addItemClickListener(new ItemClickEvent.ItemClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void itemClick(ItemClickEvent event) {
				if (event.isDoubleClick()) {
					if (operationMode.isLookup()) {
						table.select(event.getItemId());
						handleAccept(null);
					} else if (itemModuleClazz != null) {
						handleItemLinkClick(event.getItemId());
					}
				} else if (event.getButton() == com.vaadin.shared.MouseEventDetails.MouseButton.RIGHT) {
					lastClickX = event.getClientX();
					lastClickY = event.getClientY();
					tableContextMenu.removeAllItems();
					handleItemRightClick(event);
					tableContextMenu.open(lastClickX, lastClickY);
				}
			}
		});
		table.addHeaderClickListener(new Table.HeaderClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void headerClick(Table.HeaderClickEvent event) {
				handleColumnHeaderClick(event);
			}
		});
		table.addColumnResizeListener(new Table.ColumnResizeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void columnResize(Table.ColumnResizeEvent event) {
				saveColumnSettings();
			}
		});
	}

	protected THorizontalFilterPanel doCreateHorizontalFilterPanel() {
		return new THorizontalFilterPanel(this);
	}

	public THorizontalFilterPanel getHFilterPanel() {
		return hFilterPanel;
	}

	/** Pionowy panel filtrów; domyślnie brak. */
	protected TVerticalFilterPanel doCreateVerticalFilterPanel() {
		return null;
	}

	public TVerticalFilterPanel getVerticalFilterPanel() {
		return verticalFilterPanel;
	}

	/** Kliknięcie nagłówka kolumny otwiera menu kolumny (filtr, edycja, akcje widoku). */
	protected void handleColumnHeaderClick(final Table.HeaderClickEvent event) {
		if (event.getPropertyId() == null) {
			return;
		}
		tableContextMenu.removeAllItems();
		if (isFilterable(event.getPropertyId())) {
			createContextMenuItem("Filtruj kolumnę", event, new ContextMenu.ContextMenuItemClickListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void contextMenuItemClicked(ContextMenu.ContextMenuItemClickEvent e) {
					editColumn(event);
				}
			}, false, true);
		}
		if (!columnFilters.isEmpty()) {
			createContextMenuItem("Usuń filtry kolumn", event, new ContextMenu.ContextMenuItemClickListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void contextMenuItemClicked(ContextMenu.ContextMenuItemClickEvent e) {
					clearAllColumnFilters();
					refreshUI();
				}
			}, true, true);
		}
		createContextMenuEdit(event, event.getPropertyId());
		createOtherContextMenuActions(event);
		createOtherContextMenuActionsForHeader(event);
		tableContextMenu.open(event.getClientX(), event.getClientY());
	}

	/** Pozycje edycji kolumny w menu nagłówka; domyślnie brak. */
	protected void createContextMenuEdit(Table.HeaderClickEvent event, Object propId) {
	}

	/** Pozostałe akcje widoku w menu nagłówka; domyślnie brak. */
	protected void createOtherContextMenuActions(Table.HeaderClickEvent event) {
	}

	protected void createOtherContextMenuActionsForHeader(Table.HeaderClickEvent event) {
	}

	/** Menu kontekstowe pozycji (prawy przycisk); domyślnie brak. */
	protected void handleItemRightClick(ItemClickEvent event) {
	}

	protected ContextMenu.ContextMenuItem createContextMenuItem(String caption, Table.HeaderClickEvent event,
			ContextMenu.ContextMenuItemClickListener l, boolean separator, boolean enabled) {
		ContextMenu.ContextMenuItem item = tableContextMenu.addItem(caption);
		item.addItemClickListener(l);
		item.setSeparatorVisible(separator);
		item.setEnabled(enabled);
		return item;
	}

	public void setListener(IOtherActionListener listener) {
		this.listener = listener;
	}

	public IOtherActionListener getListener() {
		return listener;
	}

	public void setIconProvider(IEntityIconProvider iconProvider) {
		this.iconProvider = iconProvider;
	}

	/** Kliknięcie odnośnika w kolumnie właściwości; domyślnie jak odnośnik pozycji. */
	protected void handlePropertyLinkClick(Object itemId, Object propertyId) {
		handleItemLinkClick(itemId);
	}

	/** Kliknięcie odnośnika pozycji (kolumna z setLink): formatka pozycji. */
	protected void handleItemLinkClick(Object itemId) {
		editItem(itemId);
	}

	protected void editColumn(Table.HeaderClickEvent event) {
		editColumnFilter(event.getPropertyId());
	}

	public void editColumnFilter(Object propertyId) {
		if (!isFilterable(propertyId)) {
			return;
		}
		IViewFilter f = columnFilters.get(propertyId);
		if (!(f instanceof TColumnFilter)) {
			f = createColumnFilter(propertyId);
		}
		if (f instanceof TColumnFilter) {
			((TColumnFilter) f).edit();
		}
	}

	// -----------------------------------
	// Odświeżanie i filtry
	// -----------------------------------
	/** Czy widok był już odświeżony (pierwsze odświeżenie robi tworzenie widoku). */
	private boolean refreshedOnce;

	/** Kontener wyłączony przez widok (bez zapytania przy tworzeniu) włącza następne odświeżenie: pokazanie widoku, wybór w panelu filtrów, filtry kolumn. */
	@Override
	public void refreshUI() {
		if (table == null) {
			return;
		}
		if (refreshedOnce && !dataContainer.isEnabled()) {
			dataContainer.setEnabled(true);
		}
		refreshedOnce = true;
		dataContainer.setPrimaryFilter(getPrimaryFilter());
		dataContainer.setFilter(getComposedFilter());
		fieldCache.clear();
		dataContainer.refresh();
		table.refreshRowCache();
		updateFilterStatus();
	}

	protected void updateFilterStatus() {
		if (getHFilterPanel() != null) {
			getHFilterPanel().updateFilterStatus(getComposedFilterDescription(), getSelectionDescription());
		}
	}

	@Override
	public void applyFilters() {
		refreshUI();
	}

	@Override
	public IJPQLFilter getPrimaryFilter() {
		return primaryFilter != null ? primaryFilter : getDefaultPrimaryFilter();
	}

	@Override
	public void setPrimaryFilter(IJPQLFilter primaryFilter) {
		this.primaryFilter = primaryFilter;
		dataContainer.setPrimaryFilter(getPrimaryFilter());
	}

	public void addPrimaryFilter(IJPQLFilter filter) {
		setPrimaryFilter(primaryFilter == null ? filter : TJPQLFilterFactory.and(primaryFilter, filter));
	}

	/** Odświeżenie po akcji na pozycjach; domyślnie odświeżenie widoku. */
	public void refreshUIAfterAction() {
		refreshUI();
	}

	/** Wybór jednej albo wielu pozycji. */
	public void setMultipleChoice(boolean multiple) {
		setOperationMode(multiple ? (operationMode.isLookup() ? OperationMode.LOOKUP_MULTI : OperationMode.VIEW_MULTI)
				: (operationMode.isLookup() ? OperationMode.LOOKUP_SINGLE : OperationMode.VIEW_SINGLE));
	}

	/** Filtr włączany przełącznikiem (np. tylko pozycje powiązane z dokumentem). */
	public class TSwitchFilter implements IViewFilter {

		private static final long serialVersionUID = 1L;
		private boolean switchOn;
		private IJPQLFilter filter;
		private String description = "";

		public boolean isSwitch() {
			return switchOn;
		}

		public TSwitchFilter setSwitch(boolean switchOn) {
			this.switchOn = switchOn;
			return this;
		}

		public TSwitchFilter setDescription(String description) {
			this.description = description;
			return this;
		}

		/** Ustawia warunek filtra i odświeża widok. */
		public TSwitchFilter filter(IJPQLFilter filter) {
			this.filter = filter;
			refreshUI();
			return this;
		}

		@Override
		public IJPQLFilter getComposedFilter() {
			return switchOn ? filter : null;
		}

		@Override
		public String getComposedFilterDescription() {
			return switchOn && filter != null ? description : "";
		}

		@Override
		public List<TFilteredProperty> getFilteredPropertyList() {
			return new ArrayList<TFilteredProperty>();
		}
	}

	private TSwitchFilter switchFilter;

	public TSwitchFilter getSwitchFilter() {
		if (switchFilter == null) {
			switchFilter = new TSwitchFilter();
			filters.add(switchFilter);
		}
		return switchFilter;
	}

	/** Ustawia wartość właściwości pozycji i zapisuje pozycję; false, gdy pozycji nie ma. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected boolean setItemPropertyValue(Object itemId, Object propertyId, Object value) {
		TJPAItem item = dataContainer.getItemForThisEntity(itemId);
		if (item == null) {
			return false;
		}
		item.getItemProperty(propertyId).setValue(value);
		persistItem(item);
		return true;
	}

	/** Opis pozycji w komórce (ikona i wartość). */
	protected Component importSelectableDescription(Object itemId, boolean isTreeTable, Object columnId) {
		return new TSelectableItemDescription(this, itemId, isTreeTable, columnId);
	}

	/** Opis pozycji w komórce bez wyboru pozycji. */
	protected Component TItemOnlyFunction(Object itemId, boolean isTreeTable, Object columnId) {
		return new TSelectableItemDescription(this, itemId, isTreeTable, columnId);
	}

	/** Odczytuje filtr główny z modułu nadrzędnego; domyślnie bez zmian. */
	public void refreshPrimaryFilterFromParent() {
	}

	/** Filtr główny, gdy żadnego nie ustawiono; domyślnie brak. */
	public IJPQLFilter getDefaultPrimaryFilter() {
		return null;
	}

	public void setAdditionalFilter(IJPQLFilter filter) {
		this.additionalFilter = filter;
	}

	public void addAdditionalFilter(IJPQLFilter filter) {
		this.additionalFilter = additionalFilter == null ? filter : TJPQLFilterFactory.and(additionalFilter, filter);
	}

	protected Object aktywnyPropertyId;

	protected TEntity.TBoolean aktywnyValue;

	/** Filtr aktywności (właściwość o wartości Tak/Nie); wartość null wyłącza filtr. */
	public void setAktywnyFilter(Object propertyId, TEntity.TBoolean value) {
		this.aktywnyPropertyId = propertyId;
		this.aktywnyValue = value;
	}

	/** Czy widok filtruje po aktywności. */
	public boolean isAktywny() {
		return aktywnyValue != null;
	}

	/** Czy filtr aktywności wybiera pozycje aktywne. */
	public boolean isAktywnySetOnTrue() {
		return aktywnyValue == TEntity.TBoolean.TAK;
	}

	/** Filtr bieżący: dodatkowy, paneli filtrów i kolumn. */
	public IJPQLFilter getComposedFilter() {
		List<IJPQLFilter> l = new ArrayList<IJPQLFilter>();
		if (additionalFilter != null) {
			l.add(additionalFilter);
		}
		if (aktywnyValue != null) {
			l.add(TJPQLFilterFactory.equal(entityType, aktywnyPropertyId, aktywnyValue.getValue()));
		}
		for (IViewFilter f : filters) {
			IJPQLFilter x = f.getComposedFilter();
			if (x != null) {
				l.add(x);
			}
		}
		for (IViewFilter f : columnFilters.values()) {
			IJPQLFilter x = f.getComposedFilter();
			if (x != null) {
				l.add(x);
			}
		}
		return l.isEmpty() ? null : TJPQLFilterFactory.and(l.toArray(new IJPQLFilter[0]));
	}

	/** Pełny filtr widoku: główny i bieżący. */
	public IJPQLFilter getFullViewFilter() {
		IJPQLFilter p = getPrimaryFilter();
		IJPQLFilter c = getComposedFilter();
		if (p == null) {
			return c;
		}
		return c == null ? p : TJPQLFilterFactory.and(p, c);
	}

	public String getComposedFilterDescription() {
		return TFilterUtils.createComposedFilterDescription(filters, columnFilters);
	}

	public String getComposedDescription(String detailDescription, Object propertyId) {
		return TFilterUtils.getComposedDescription(existsInConfig(propertyId), detailDescription, null, getFilterLabel(propertyId), getHeaderFor(propertyId), propertyId);
	}

	/** Filtr kolumny; domyślnie według typu właściwości. */
	public TColumnFilter createColumnFilter(Object propertyId) {
		Class<?> type = TEntity.getTypeOfProperty(entityType, String.valueOf(propertyId));
		if (type == null) {
			return new TTextColumnFilter(propertyId, this);
		}
		if (Number.class.isAssignableFrom(type) && !type.equals(Short.class)) {
			return new TNumberColumnFilter(propertyId, this);
		}
		if (Date.class.isAssignableFrom(type)) {
			return new TDateColumnFilter(propertyId, this);
		}
		if (TEntity.TBoolean.class.equals(type)) {
			return new TBooleanColumnFilter(propertyId, this);
		}
		if (type.isEnum()) {
			return new TEnumColumnFilter(propertyId, this);
		}
		return new TTextColumnFilter(propertyId, this);
	}

	public void addColumnFilter(TColumnFilter f) {
		columnFilters.put(f.getPropertyId(), f);
	}

	public void filter(Object propertyId, IViewFilter f) {
		columnFilters.put(propertyId, f);
		refreshUI();
	}

	public void removeColumnFilter(Object propertyId) {
		if (columnFilters.remove(propertyId) != null) {
			refreshUI();
		}
	}

	public void clearAllColumnFilters() {
		columnFilters.clear();
	}

	public IViewFilter getFilter(Object propertyId) {
		return columnFilters.get(propertyId);
	}

	public boolean alreadyHasFilter(Object propertyId) {
		return columnFilters.containsKey(propertyId);
	}

	public Collection<Object> getFilteredProperties() {
		return new ArrayList<Object>(columnFilters.keySet());
	}

	// -----------------------------------
	// Wybór
	// -----------------------------------
	@Override
	public Object getSelectedId() {
		if (table == null) {
			return null;
		}
		Object v = table.getValue();
		if (v instanceof Collection) {
			Collection<?> c = (Collection<?>) v;
			return c.isEmpty() ? null : c.iterator().next();
		}
		return v;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> Collection<T> getSelectedIds() {
		if (table == null || table.getValue() == null) {
			return new LinkedHashSet<T>();
		}
		Object v = table.getValue();
		if (v instanceof Collection) {
			return new LinkedHashSet<T>((Collection<T>) v);
		}
		Set<T> s = new LinkedHashSet<T>();
		s.add((T) v);
		return s;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> Collection<T> getVisibleIds() {
		return new ArrayList<T>((Collection<T>) dataContainer.getItemIds());
	}

	@Override
	public <T> Collection<T> getSelectedOrVisibleIds() {
		Collection<T> s = getSelectedIds();
		return s.isEmpty() ? this.<T> getVisibleIds() : s;
	}

	/** Elementy wybranych encji. */
	@Override
	@SuppressWarnings("rawtypes")
	public Collection<TJPAItem> getSelectedItems() {
		List<TJPAItem> l = new ArrayList<TJPAItem>();
		for (Object id : getSelectedIds()) {
			TJPAItem i = dataContainer.getItemForThisEntity(id);
			if (i != null) {
				l.add(i);
			}
		}
		return l;
	}

	public Collection<?> getNotSelectedIds() {
		List<Object> l = new ArrayList<Object>(dataContainer.getItemIds());
		l.removeAll(getSelectedIds());
		return l;
	}

	public boolean isItemSelected(Object itemId) {
		return getSelectedIds().contains(itemId);
	}

	public void selectItem(Object itemId) {
		if (table != null) {
			table.select(itemId);
		}
	}

	public void deselectAll() {
		if (table != null) {
			table.setValue(operationMode.isMulti() ? new HashSet<Object>() : null);
		}
	}

	public String getSelectionDescription() {
		int n = getSelectedIds().size();
		return "Pozycji: " + dataContainer.size() + (n > 0 ? ", wybranych: " + n : "");
	}

	@Override
	public void addSelectionChangeListener(IViewModuleSelectionChangeListener l) {
		selectionChangeListeners.add(l);
	}

	protected void fireSelectionChange() {
		for (IViewModuleSelectionChangeListener l : selectionChangeListeners) {
			l.selectionChange(this);
		}
		updateFilterStatus();
	}

	// -----------------------------------
	// Wybór dla innego modułu
	// -----------------------------------
	@Override
	public void setLookupHandler(IViewLookupResultHandler handler) {
		lookupHandlers.add(handler);
	}

	/** Pierwszy odbiorca wyboru (null, gdy brak). */
	public IViewLookupResultHandler getLookupHandler() {
		return lookupHandlers.isEmpty() ? null : lookupHandlers.get(0);
	}

	/** Parametry przycisku akceptacji (np. podpis); domyślnie bez zmian. */
	protected void setAcceptButtonParams() {
	}

	protected void handleAccept(Button.ClickEvent event) {
		accept();
	}

	/** Przekazuje wybór odbiorcom i zamyka okno. */
	protected void accept() {
		for (IViewLookupResultHandler h : new ArrayList<IViewLookupResultHandler>(lookupHandlers)) {
			h.handleViewLookupAccept(this);
		}
		closeWindow();
	}

	protected void handleCancel(Button.ClickEvent event) {
		for (IViewLookupResultHandler h : new ArrayList<IViewLookupResultHandler>(lookupHandlers)) {
			h.handleViewLookupCancel(this);
		}
		closeWindow();
	}

	// -----------------------------------
	// Pozycje
	// -----------------------------------
	@Override
	public List<IActionDescriptor> getOwnToolbarActionDescr() {
		List<IActionDescriptor> l = new ArrayList<IActionDescriptor>();
		l.add(new TActionDescriptor(this, TA_ODSWIEZ, "Odśwież", "Odświeżenie listy", "img/refresh.png"));
		if (operationMode == OperationMode.VIEW_MULTI) {
			addButtonsForViewMulti(l);
		}
		l.addAll(getEmbeddableToolbarActionDescr());
		return l;
	}

	/** Akcje wyboru wielu pozycji (zaznacz / odznacz wszystkie). */
	protected void addButtonsForViewMulti(List<IActionDescriptor> items) {
		items.add(new TActionDescriptor(this, TA_ZAZNACZ_WSZYSTKIE, "Zaznacz wszystkie", "Zaznaczenie wszystkich pozycji", "img/select_all.png"));
		items.add(new TActionDescriptor(this, TA_ODZNACZ_WSZYSTKIE, "Odznacz wszystkie", "Usunięcie zaznaczenia", "img/deselect_all.png"));
	}

	/** Nazwa zbioru wszystkich pozycji widoku (w opisach zakresu akcji). */
	public String getAllAfectedName() {
		return "wszystkie pozycje";
	}

	/** Zaznacza pozycje o podanych kluczach. */
	public void setSelectedIds(Collection<?> ids) {
		if (table != null) {
			table.setValue(operationMode.isMulti() ? new LinkedHashSet<Object>(ids) : (ids.isEmpty() ? null : ids.iterator().next()));
		}
	}

	/** Akcje widoku dodawane do paska narzędzi; domyślnie brak. */
	public List<IActionDescriptor> getEmbeddableToolbarActionDescr() {
		return new ArrayList<IActionDescriptor>();
	}

	@Override
	protected void doRunToolbarAction(IActionDescriptor action) {
		Object id = action.getActionId();
		if (Integer.valueOf(TA_ODSWIEZ).equals(id)) {
			refreshUI();
		} else if (Integer.valueOf(TA_NOWY).equals(id)) {
			addItem();
		} else if (Integer.valueOf(TA_EDYTUJ).equals(id)) {
			editItem(getSelectedId());
		} else if (Integer.valueOf(TA_USUN).equals(id)) {
			deleteItem();
		} else if ((operationMode.isLookup() || !lookupHandlers.isEmpty()) && Integer.valueOf(TA_POWROT).equals(id)) {
			handleCancel(null);
		} else if ((operationMode.isLookup() || !lookupHandlers.isEmpty()) && Integer.valueOf(TA_AKCEPTUJ).equals(id)) {
			accept();
		} else if (Integer.valueOf(TA_ZAZNACZ_WSZYSTKIE).equals(id)) {
			setSelectedIds(getVisibleIds());
		} else if (Integer.valueOf(TA_ODZNACZ_WSZYSTKIE).equals(id)) {
			deselectAll();
		}
	}

	/** Formatka nowej encji. */
	protected void addItem() {
		IItemModule m = getApp().createItemForEntity(getEntityType(), null);
		m.setParentModule(this);
		getApp().showInSubWindow(m);
	}

	/** Formatka encji o kluczu (klasa formatki widoku albo z aplikacji). */
	public void editItem(Object id) {
		showItemModule(id);
	}

	/** Formatka o kluczu wyliczonym przez widok z klucza swojej pozycji (np. towar pozycji cennika). */
	public void editItem(Long id) {
		showItemModule(id);
	}

	private void showItemModule(Object id) {
		if (id == null) {
			return;
		}
		IItemModule m;
		if (itemModuleClazz != null) {
			try {
				m = itemModuleClazz.getConstructor(Object.class).newInstance(id);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			m = getApp().createItemForEntity(getEntityType(), id);
		}
		m.setParentModule(this);
		getApp().showInSubWindow(m);
	}

	/** Usuwa wybrane encje po potwierdzeniu. */
	protected void deleteItem() {
		final Collection<?> ids = getSelectedIds();
		if (ids.isEmpty()) {
			getApp().showInfo("Nie zaznaczono pozycji do usunięcia !");
			return;
		}
		getApp().showConfirmationDialog("Wszystkie zaznaczone pozycje zostaną usunięte. Kontynuować?", new de.steinwedel.messagebox.MessageBoxListener() {
			@Override
			public void buttonClicked(de.steinwedel.messagebox.ButtonId buttonId) {
				if (buttonId == de.steinwedel.messagebox.ButtonId.YES) {
					getDb().runInTransaction(new TJPASession.ITransactionCode() {
						@Override
						public void runCode(TJPASession se) throws Exception {
							for (Object id : ids) {
								Object e = se.getEntity(entityType, id);
								if (e != null) {
									se.removeEntity(e);
								}
							}
						}
					});
					refreshUI();
				}
			}
		});
	}

	/** Zapisuje encję elementu. */
	@SuppressWarnings("rawtypes")
	public void persistItem(TJPAItem item) {
		dataContainer.entityModified(item.getEntity());
	}

	// -----------------------------------
	// Ikony
	// -----------------------------------
	/** Właściwość aktywności encji (ikona aktywny/nieaktywny); domyślnie brak. */
	public Object getAktywnyProperty() {
		return null;
	}

	protected Resource getItemIcon(Object itemId) {
		if (iconProvider != null) {
			Resource r = iconProvider.getEntityIcon(itemId);
			if (r != null) {
				return r;
			}
		}
		Object p = getAktywnyProperty();
		if (p != null && defaultIconNieaktywny != null) {
			TEntity e = dataContainer.getEntity(itemId);
			Object v = e == null ? null : e.getPropertyValue(String.valueOf(p));
			if (TEntity.TBoolean.NIE.equals(v) || TEntity.TBoolean.NIE.getValue().equals(v)) {
				return defaultIconNieaktywny;
			}
		}
		return defaultIconAktywny;
	}

	protected boolean isItemEditable(Object itemId) {
		return false;
	}

	protected boolean isPropertyEditable(Object itemId, Object propertyId) {
		TColumnParams p = columnsConfig.get(propertyId);
		return p != null && p.isEditable() && isItemEditable(itemId);
	}

	protected Map<Object, Object> createFieldCache() {
		return new HashMap<Object, Object>();
	}

	public int getAllItemSize() {
		return dataContainer.size();
	}

	public Container getContainer() {
		return dataContainer;
	}

	protected AbstractSelect getSelect() {
		return table;
	}
}
