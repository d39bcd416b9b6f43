package eu.galnolix.ui;

import com.vaadin.server.FileDownloader;
import com.vaadin.server.StreamResource;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Layout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Upload;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.themes.BaseTheme;

import eu.galnolix.export.IExportableView;
import eu.galnolix.export.TAbstractExport;
import eu.galnolix.export.TExcelExporter;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.model.TEntity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Proste narzędzia interfejsu: panele, paski komponentów, listy wyboru, przyciski, wysyłanie i
 * pobieranie plików, wykonanie akcji w tle oraz odczyt zapytań SQL z zasobów.
 */
public class TSimpleUtil {

	/** Element listy wyboru: klucz i opis. */
	public interface IItem {
		Object getId();

		String getCaption();
	}

	public static final MarginInfo NO_MARGIN = new MarginInfo(false, false, false, false);
	public static final MarginInfo MARGIN_LEFT_ONLY = new MarginInfo(false, false, false, true);
	public static final MarginInfo MARGIN_BOTTOM_ONLY = new MarginInfo(false, false, true, false);

	// -----------------------------------
	// SQL
	// -----------------------------------
	/** Treść pliku SQL leżącego w zasobach obok klasy (kodowanie UTF-8). */
	public static String readSQLFromFile(Class<?> clazz, String fileName) {
		InputStream in = clazz.getResourceAsStream(fileName);
		if (in == null) {
			throw new RuntimeException("Brak pliku SQL: " + fileName);
		}
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				sb.append(line).append('\n');
			}
			r.close();
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean isValidNumericValue(String value) {
		try {
			new BigDecimal(value.trim());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// -----------------------------------
	// Układy
	// -----------------------------------
	public static Panel createPanel(Component content, String caption, float height) {
		Panel p = new Panel(caption, content);
		p.setWidth("100%");
		if (height > 0) {
			p.setHeight(height, Component.Unit.PIXELS);
		}
		return p;
	}

	public static Panel createPanel(Component content, String caption) {
		return createPanel(content, caption, -1);
	}

	public static Panel createFullSizePanel(Component content) {
		return createFullSizePanel(content, null);
	}

	public static Panel createFullSizePanel(Component content, String caption) {
		Panel p = new Panel(caption, content);
		p.setSizeFull();
		return p;
	}

	public static HorizontalLayout createComponentsBar(MarginInfo margin, Component... components) {
		HorizontalLayout l = new HorizontalLayout(components);
		l.setMargin(margin);
		l.setSpacing(true);
		l.setWidth("100%");
		return l;
	}

	public static HorizontalLayout createToolbar(MarginInfo margin, Component[] components) {
		HorizontalLayout l = new HorizontalLayout(components);
		l.setMargin(margin);
		l.setSpacing(true);
		return l;
	}

	public static VerticalLayout createWithSpacing(Component... components) {
		VerticalLayout l = new VerticalLayout(components);
		l.setSpacing(true);
		return l;
	}

	public static VerticalLayout createWithMarginAndSpacing(Component... components) {
		VerticalLayout l = createWithSpacing(components);
		l.setMargin(true);
		return l;
	}

	public static VerticalLayout createWithSmallMarginAndSpacing(Component... components) {
		VerticalLayout l = createWithSpacing(components);
		l.setMargin(new MarginInfo(true, true, false, true));
		return l;
	}

	public static <T extends Layout> T addComponents(T layout, boolean margin, boolean spacing, Component[] components) {
		if (layout instanceof AbstractOrderedLayout) {
			((AbstractOrderedLayout) layout).setMargin(margin);
			((AbstractOrderedLayout) layout).setSpacing(spacing);
		}
		for (Component c : components) {
			layout.addComponent(c);
		}
		return layout;
	}

	public static <T extends AbstractOrderedLayout> T addComponentsFullSize(T layout, Component... components) {
		layout.setSizeFull();
		for (Component c : components) {
			layout.addComponent(c);
			layout.setExpandRatio(c, 1f);
		}
		return layout;
	}

	/** Komponenty jeden pod drugim; opisy komponentów jako etykiety o podanej szerokości (px). */
	public static <T extends AbstractOrderedLayout> T addFormattedComponents(T layout, int indent, int labelWidth, Component[] components) {
		layout.setSpacing(true);
		for (Component c : components) {
			if (c.getCaption() != null && !(c instanceof CheckBox)) {
				String caption = c.getCaption();
				c.setCaption(null);
				layout.addComponent(createComplexComponent(c, caption, labelWidth));
			} else {
				layout.addComponent(c);
			}
		}
		if (indent > 0) {
			layout.setMargin(new MarginInfo(false, false, false, true));
		}
		return layout;
	}

	public static Label createLabel(String caption, int width) {
		Label l = new Label(caption, ContentMode.HTML);
		l.setWidth(width, Component.Unit.PIXELS);
		return l;
	}

	/** Etykieta o podanej szerokości i komponent obok niej. */
	public static HorizontalLayout createComplexComponent(Component c, String caption, int labelWidth) {
		HorizontalLayout l = new HorizontalLayout(createLabel(caption, labelWidth), c);
		l.setSpacing(true);
		l.setComponentAlignment(l.getComponent(0), Alignment.MIDDLE_LEFT);
		return l;
	}

	public static HorizontalLayout createCheckBoxLayout(CheckBox... boxes) {
		HorizontalLayout l = new HorizontalLayout(boxes);
		l.setSpacing(true);
		l.setMargin(true);
		return l;
	}

	// -----------------------------------
	// Listy wyboru
	// -----------------------------------
	public static void setCommonProperties(AbstractSelect... selects) {
		for (AbstractSelect s : selects) {
			s.setImmediate(true);
			s.setNullSelectionAllowed(false);
			if (s instanceof ComboBox) {
				((ComboBox) s).setTextInputAllowed(false);
			}
		}
	}

	/** Elementy z par {klucz, opis}. */
	public static void fillSelect(AbstractSelect select, Object[][] data) {
		for (Object[] d : data) {
			select.addItem(d[0]);
			select.setItemCaption(d[0], String.valueOf(d[1]));
		}
	}

	/** Dwie listy (dostępne i wybrane) z elementów mapy klucz - opis. */
	public static com.vaadin.ui.TwinColSelect createTwinCol(String leftCaption, String rightCaption, java.util.Map<?, String> data) {
		com.vaadin.ui.TwinColSelect t = new com.vaadin.ui.TwinColSelect();
		t.setLeftColumnCaption(leftCaption);
		t.setRightColumnCaption(rightCaption);
		fillSelect(t, data);
		t.setImmediate(true);
		t.setRows(10);
		return t;
	}

	/** Elementy z mapy klucz - opis. */
	public static void fillSelect(AbstractSelect select, java.util.Map<?, String> data) {
		for (java.util.Map.Entry<?, String> d : data.entrySet()) {
			select.addItem(d.getKey());
			select.setItemCaption(d.getKey(), d.getValue());
		}
	}

	/** Ten sam odbiorca zmian wartości dla wielu pól. */
	public static void addValueChangeListener(com.vaadin.data.Property.ValueChangeListener listener, com.vaadin.ui.AbstractField<?>... fields) {
		for (com.vaadin.ui.AbstractField<?> f : fields) {
			f.addValueChangeListener(listener);
		}
	}

	/** Elementy listy to same wartości, stałe IEnumType pod swoim getValue (opis: IItem.getCaption albo toString). */
	public static void fillComboFrom(Object[] values, AbstractSelect select) {
		for (Object v : values) {
			Object id = v instanceof TEntity.IEnumType ? ((TEntity.IEnumType) v).getValue() : v;
			select.addItem(id);
			select.setItemCaption(id, v instanceof IItem ? ((IItem) v).getCaption() : String.valueOf(v));
		}
	}

	public static ComboBox createFilledCombo(Object[] values) {
		return createFilledCombo(values, null);
	}

	public static ComboBox createFilledCombo(Object[] values, String caption) {
		ComboBox c = new ComboBox(caption);
		fillComboFrom(values, c);
		setCommonProperties(c);
		selectFirstItem(c);
		return c;
	}

	/** Elementy listy to wartości, encje pod swoim kluczem (opis: toString). */
	public static AbstractSelect createAndFillSelect(Class<? extends AbstractSelect> clazz, String caption, Collection<?> values) {
		try {
			AbstractSelect s = clazz.newInstance();
			s.setCaption(caption);
			for (Object v : values) {
				Object id = v instanceof TEntity ? ((TEntity) v).getId() : v;
				s.addItem(id);
				s.setItemCaption(id, String.valueOf(v));
			}
			setCommonProperties(s);
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void selectFirstItem(AbstractSelect... selects) {
		for (AbstractSelect s : selects) {
			if (!s.getItemIds().isEmpty()) {
				s.select(s.getItemIds().iterator().next());
			}
		}
	}

	/** Wybiera element o podanej pozycji na liście. */
	public static void selectItem(AbstractSelect select, int index) {
		int i = 0;
		for (Object id : select.getItemIds()) {
			if (i++ == index) {
				select.select(id);
				return;
			}
		}
	}

	// -----------------------------------
	// Przyciski, pliki
	// -----------------------------------
	public static Button createButton(String caption, Button.ClickListener listener) {
		Button b = new Button(caption);
		if (listener != null) {
			b.addClickListener(listener);
		}
		return b;
	}

	public static Button createSmallButton(String caption) {
		Button b = new Button(caption);
		b.addStyleName("small");
		return b;
	}

	/** Przycisk pobierający plik przygotowany przez eksport. */
	public static Button createDownloadButton(String caption, String icon, final TAbstractExport export) {
		Button b = new Button(caption);
		if (icon != null) {
			b.setIcon(new ThemeResource(icon));
		}
		StreamResource r = new StreamResource(export, export.getFileName()) {
			private static final long serialVersionUID = 1L;

			@Override
			public String getFilename() {
				return export.getFileName();
			}
		};
		r.setCacheTime(0);
		new FileDownloader(r).extend(b);
		return b;
	}

	/** Przycisk eksportu danych widoku do pliku Excel. */
	public static Button createExportPopupButton(String caption, IExportableView view) {
		Button b = createDownloadButton(caption, "img/microsoft_excel.png", new TExcelExporter(view));
		b.setStyleName(BaseTheme.BUTTON_LINK);
		return b;
	}

	public static Upload createUpload(FileReceiver receiver) {
		Upload u = new Upload(null, receiver);
		u.setButtonCaption("Wczytaj plik");
		u.addSucceededListener(receiver);
		u.addFailedListener(receiver);
		return u;
	}

	// -----------------------------------
	// Moduły
	// -----------------------------------
	/** Tworzy interfejs modułów widoków przed ich użyciem. */
	public static void createViewModules(TAbstractViewModule[] modules) {
		for (TAbstractViewModule m : modules) {
			m.createUI();
		}
	}

	public static void createViewModules(IViewModule.OperationMode mode, TAbstractViewModule... modules) {
		for (TAbstractViewModule m : modules) {
			m.setOperationMode(mode);
		}
		createViewModules(modules);
	}

	public static void addAdditionalFilter(IJPQLFilter filter, TAbstractViewModule... modules) {
		for (TAbstractViewModule m : modules) {
			m.setAdditionalFilter(filter);
		}
	}

	public static void clearAdditionalFilters(TAbstractViewModule... modules) {
		for (TAbstractViewModule m : modules) {
			m.setAdditionalFilter(null);
		}
	}

	/** Wykonuje kod w tle z komunikatem postępu. */
	public static void runInDifferendThread(String progressMssg, IUIActionRunner.IUIActionCode code) {
		runInDifferendThread(progressMssg, code, null);
	}

	public static void runInDifferendThread(String progressMssg, IUIActionRunner.IUIActionCode code, IUIActionRunner.IUIActionCode refreshCode) {
		IUIActionRunner runner = new TUIActionRunner();
		runner.setInitialProgressMssg(progressMssg);
		runner.setActionCode(code);
		if (refreshCode != null) {
			runner.setRefreshUICode(refreshCode);
		}
		runner.execute();
	}
}
