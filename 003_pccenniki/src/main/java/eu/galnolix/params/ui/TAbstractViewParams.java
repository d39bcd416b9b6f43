package eu.galnolix.params.ui;

import com.vaadin.data.Property;
import com.vaadin.data.validator.IntegerRangeValidator;
import com.vaadin.data.util.converter.StringToIntegerConverter;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.TreeTable;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TAbstractParamsContainer;
import eu.galnolix.params.data.TParam;
import eu.galnolix.params.data.TParamPK;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parametry aplikacji (tabela RapParam): drzewo grup i parametrów, pole edycji wybranego
 * parametru, zapis zmienionych parametrów.
 */
public abstract class TAbstractViewParams extends TAbstractModule {

	private static final long serialVersionUID = 1L;

	private static final int TA_ZAPISZ = 1;
	private static final int TA_ODSWIEZ = 2;

	/** Pole edycji wartości parametru. */
	public interface IParWartosc extends Component {
		TParam getParam();

		/** Wartość parametru zapisywana w bazie (tekst). */
		String getWartosc();
	}

	/** Wartość parametru wybierana z listy (elementy: wartości wyliczeń, elementy IItem albo teksty). */
	public static class TParSelect extends CustomComponent implements IParWartosc {

		private static final long serialVersionUID = 1L;
		private final TParam param;
		private final AbstractSelect select;

		public TParSelect(final TAbstractViewParams view, TParam param, Class<? extends AbstractSelect> clazz, Collection<?> options) {
			this.param = param;
			try {
				select = clazz.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			select.setCaption(param.getNazwa());
			Object selected = null;
			for (Object o : options) {
				Object id = toWartosc(o);
				select.addItem(id);
				select.setItemCaption(id, o instanceof TSimpleUtil.IItem ? ((TSimpleUtil.IItem) o).getCaption() : o.toString());
				if (id.equals(param.getWartosc())) {
					selected = id;
				}
			}
			select.setNullSelectionAllowed(false);
			select.setImmediate(true);
			select.setValue(selected);
			select.addValueChangeListener(new Property.ValueChangeListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void valueChange(Property.ValueChangeEvent event) {
					view.paramModified(TParSelect.this);
				}
			});
			setCompositionRoot(select);
		}

		public TParSelect(TAbstractViewParams view, TParam param, Class<? extends AbstractSelect> clazz, Object[] options) {
			this(view, param, clazz, Arrays.asList(options));
		}

		private static String toWartosc(Object o) {
			if (o instanceof TEntity.IEnumType) {
				return String.valueOf(((TEntity.IEnumType) o).getValue());
			}
			if (o instanceof TSimpleUtil.IItem) {
				return String.valueOf(((TSimpleUtil.IItem) o).getId());
			}
			return String.valueOf(o);
		}

		public void addValueChangeListener(Property.ValueChangeListener l) {
			select.addValueChangeListener(l);
		}

		@Override
		public TParam getParam() {
			return param;
		}

		@Override
		public String getWartosc() {
			return select.getValue() == null ? null : select.getValue().toString();
		}
	}

	/** Parametr Tak/Nie (wartość 1 albo 0). */
	public static class TParBoolean extends CustomComponent implements IParWartosc {

		private static final long serialVersionUID = 1L;
		private final TParam param;
		private final CheckBox check;

		public TParBoolean(final TAbstractViewParams view, TParam param) {
			this.param = param;
			check = new CheckBox(param.getNazwa(), "1".equals(param.getWartosc() == null ? null : param.getWartosc().trim()));
			check.setImmediate(true);
			check.addValueChangeListener(new Property.ValueChangeListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void valueChange(Property.ValueChangeEvent event) {
					view.paramModified(TParBoolean.this);
				}
			});
			setCompositionRoot(check);
		}

		@Override
		public TParam getParam() {
			return param;
		}

		@Override
		public String getWartosc() {
			return check.getValue() ? "1" : "0";
		}
	}

	/** Parametr tekstowy. */
	public static class TParText extends CustomComponent implements IParWartosc {

		private static final long serialVersionUID = 1L;
		protected final TParam param;
		protected final TextField text;

		public TParText(final TAbstractViewParams view, TParam param) {
			this.param = param;
			text = new TextField(param.getNazwa());
			text.setNullRepresentation("");
			text.setValue(param.getWartosc());
			text.setImmediate(true);
			text.setWidth("300px");
			text.addValueChangeListener(new Property.ValueChangeListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void valueChange(Property.ValueChangeEvent event) {
					view.paramModified(TParText.this);
				}
			});
			setCompositionRoot(text);
		}

		@Override
		public TParam getParam() {
			return param;
		}

		@Override
		public String getWartosc() {
			return text.getValue();
		}
	}

	/** Parametr liczbowy (liczba całkowita nieujemna). */
	public static class TParTextWithValidator extends TParText {

		private static final long serialVersionUID = 1L;

		public TParTextWithValidator(TAbstractViewParams view, TParam param) {
			super(view, param);
			text.setConverter(new StringToIntegerConverter());
			text.addValidator(new IntegerRangeValidator("Proszę podać liczbę całkowitą nieujemną", 0, Integer.MAX_VALUE));
		}

		@Override
		public String getWartosc() {
			text.validate();
			return text.getValue();
		}
	}

	protected TAbstractParamsContainer container;

	protected TreeTable tree;

	protected VerticalLayout editPanel;

	protected final Map<TParamPK, IParWartosc> modified = new LinkedHashMap<TParamPK, IParWartosc>();

	public TAbstractViewParams() {
		setCaption("Parametry aplikacji");
		setSizeFull();
	}

	protected abstract TAbstractParamsContainer createContainer();

	public abstract int getViewId();

	/** Parametry niepokazywane w widoku. */
	protected List<TParamPK> getHiddenParamIds() {
		return new ArrayList<TParamPK>();
	}

	/** Zmiana klasyfikacji sklepów (parametr _OgolneAll/_sklepyKlas). */
	protected void handleKlasyfikacjaSklepowChange() {
	}

	/** Zmiana klasyfikacji sklepów wybranej dla cenników. */
	protected void handleCennikKlasyfikacjaSklepowChange() {
	}

	/** Dodatkowe zapisy w transakcji zapisu parametrów. */
	protected void handleAdditionalSaveAction(TJPASession jpaSession) throws Exception {
	}

	public String getSuperConditionalClosingQuestion() {
		return "W parametrach dokonano zmian. Czy chcesz zapisać te zmiany do bazy danych ?";
	}

	/**
	 * Klasyfikacje sklepów do wyboru: właściwości sklepu, według których sklepy można pogrupować
	 * (tekstowe i liczbowe, bez klucza i nazwy).
	 */
	protected Collection<?> readSklepParams() {
		List<String> l = new ArrayList<String>();
		String pk = TEntity.getPKPropId(TSklep.class);
		for (String p : TEntity.getAllPropertyNames(TSklep.class)) {
			Class<?> t = TEntity.getTypeOfProperty(TSklep.class, p);
			if (!p.equals(pk) && !p.equals("nazwa") && (String.class.equals(t) || Short.class.equals(t))) {
				l.add(p);
			}
		}
		return l;
	}

	/** Pole edycji parametru: parametry ogólne aplikacji; pozostałe (null) tworzy podklasa, a gdy nie - pole tekstowe. */
	protected IParWartosc createEditField(TParam e) {
		if (TParamUtil.TParamEnum.cennikKlasyfikacjaSklepow.getPK().equals(e.getParamPK())) {
			return null;
		}
		if (e.getParamEnum() == null) {
			return new TParText(this, e);
		}
		return null;
	}

	void paramModified(IParWartosc f) {
		modified.put(f.getParam().getParamPK(), f);
		if (TParamUtil.TParamEnum.cennikKlasyfikacjaSklepow.getPK().equals(f.getParam().getParamPK())) {
			handleKlasyfikacjaSklepowChange();
		}
	}

	@Override
	public List<IActionDescriptor> getOwnToolbarActionDescr() {
		List<IActionDescriptor> l = new ArrayList<IActionDescriptor>();
		l.add(new TActionDescriptor(this, TA_ZAPISZ, "Zapisz", "Zapis zmienionych parametrów", "img/accept.png"));
		l.add(new TActionDescriptor(this, TA_ODSWIEZ, "Odśwież", "Wczytanie parametrów z bazy", "img/refresh.png"));
		return l;
	}

	@Override
	protected void doRunToolbarAction(IActionDescriptor action) {
		if (Integer.valueOf(TA_ZAPISZ).equals(action.getActionId())) {
			save();
		} else if (Integer.valueOf(TA_ODSWIEZ).equals(action.getActionId())) {
			modified.clear();
			reload();
		}
	}

	@Override
	protected void doCreateUI() {
		super.doCreateUI();
		container = createContainer();
		tree = new TreeTable(null, container);
		tree.setVisibleColumns(TAbstractParamsContainer.P_NAZWA, TAbstractParamsContainer.P_WARTOSC);
		tree.setColumnHeaders("Parametr", "Wartość");
		tree.setSelectable(true);
		tree.setImmediate(true);
		tree.setSizeFull();
		tree.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				showEditField(tree.getValue());
			}
		});
		editPanel = new VerticalLayout();
		editPanel.setMargin(true);
		editPanel.setSpacing(true);
		HorizontalSplitPanel split = new HorizontalSplitPanel(tree, editPanel);
		split.setSplitPosition(60, Unit.PERCENTAGE);
		split.setSizeFull();
		addComponent(split);
		setExpandRatio(split, 1f);
		reload();
	}

	protected void reload() {
		container.load();
		for (TParamPK id : getHiddenParamIds()) {
			container.removeItem(id);
		}
		for (Object id : container.rootItemIds()) {
			tree.setCollapsed(id, false);
		}
		editPanel.removeAllComponents();
	}

	protected void showEditField(Object itemId) {
		editPanel.removeAllComponents();
		TParam p = container.getParam(itemId);
		if (p == null) {
			return;
		}
		IParWartosc f = modified.get(p.getParamPK());
		if (f == null) {
			f = createEditField(p);
		}
		editPanel.addComponent(f != null ? f : new Label(p.getNazwa() + ": " + (p.getWartosc() == null ? "" : p.getWartosc())));
	}

	/** Zapisuje zmienione parametry w jednej transakcji. */
	protected void save() {
		if (modified.isEmpty()) {
			return;
		}
		final Map<TParamPK, String> values = new LinkedHashMap<TParamPK, String>();
		try {
			for (IParWartosc f : modified.values()) {
				values.put(f.getParam().getParamPK(), f.getWartosc());
			}
		} catch (Exception e) {
			getApp().showError(e.getMessage());
			return;
		}
		TJPASession.TTransactionInfo info = getDb().runInTransaction(new TJPASession.ITransactionCode() {
			@Override
			public void runCode(TJPASession se) throws Exception {
				for (Map.Entry<TParamPK, String> v : values.entrySet()) {
					TParam p = se.getEntity(TParam.class, v.getKey());
					p.setWartosc(v.getValue());
					se.updateEntity(p);
				}
				handleAdditionalSaveAction(se);
			}
		});
		if (info.isSuccess()) {
			modified.clear();
			reload();
			getApp().showInfoNotification("Parametry zostały zapisane");
		} else {
			TApplication.getApp().showError(info.getMessage());
		}
	}

	@Override
	public boolean queryCloseByNavigatorAction(IActionDescriptor action) {
		return modified.isEmpty();
	}

	@Override
	public String getConditionalClosingQuestion() {
		return getSuperConditionalClosingQuestion();
	}

	@Override
	public void runConditionalClosingYesAction() {
		save();
	}

	@Override
	public void runConditionalClosingNoAction() {
		modified.clear();
	}
}
