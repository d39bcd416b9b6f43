package eu.galnolix.ui.views;

import com.vaadin.data.Property;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.Panel;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TFilteredProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * Pionowy panel grup sklepów: sklepy grupowane według klasyfikacji wybranej w parametrach
 * aplikacji (parametr _OgolneAll/_sklepyKlas wskazuje właściwość sklepu); wybrane grupy
 * ograniczają listę sklepów.
 */
public class TVerticalGrupySklepowFilter extends TAbstractViewModule.TVerticalFilterPanel {

	private static final long serialVersionUID = 1L;

	protected final TAbstractViewModule view;

	protected final String klasyfikacja;

	protected final List<Object> grupy = new ArrayList<Object>();

	protected final OptionGroup options = new OptionGroup();

	public TVerticalGrupySklepowFilter(TAbstractViewModule view) {
		view.super();
		this.view = view;
		this.klasyfikacja = readKlasyfikacja();
		readGrupy();
		filters.add(new IViewModule.IViewFilter() {
			private static final long serialVersionUID = 1L;

			@Override
			@SuppressWarnings("unchecked")
			public IJPQLFilter getComposedFilter() {
				Collection<Object> v = (Collection<Object>) options.getValue();
				if (klasyfikacja == null || v == null || v.isEmpty()) {
					return null;
				}
				return TJPQLFilterFactory.in(TSklep.class, klasyfikacja, v);
			}

			@Override
			public String getComposedFilterDescription() {
				Collection<?> v = (Collection<?>) options.getValue();
				return v == null || v.isEmpty() ? "" : "<b>" + TEntity.getColumnHeaderForProperty(TSklep.class, klasyfikacja) + "</b> " + v;
			}

			@Override
			public List<TFilteredProperty> getFilteredPropertyList() {
				return new ArrayList<TFilteredProperty>();
			}
		});
	}

	/** Właściwość sklepu wybrana jako klasyfikacja (null, gdy nie wybrano albo jest nieznana). */
	protected String readKlasyfikacja() {
		String k = TParamUtil.readValue(view.getDb(), TParamUtil.TParamEnum.cennikKlasyfikacjaSklepow);
		if (k == null || k.trim().isEmpty() || !TEntity.getAllPropertyNames(TSklep.class).contains(k.trim())) {
			return null;
		}
		return k.trim();
	}

	/** Grupy: różne wartości klasyfikacji wśród sklepów. */
	protected void readGrupy() {
		if (klasyfikacja == null) {
			return;
		}
		TreeSet<String> sorted = new TreeSet<String>();
		List<Object> values = new ArrayList<Object>();
		for (TSklep s : view.getDb().getEntityList(TSklep.class, null, null)) {
			Object v = s.getPropertyValue(klasyfikacja);
			if (v != null && !v.toString().trim().isEmpty() && sorted.add(v.toString())) {
				values.add(v);
			}
		}
		grupy.addAll(values);
	}

	/** Czy sklepy mają grupy (panel ma sens). */
	public boolean containsGroups() {
		return !grupy.isEmpty();
	}

	@Override
	public boolean isSizeable() {
		return true;
	}

	@Override
	public void init() {
		options.setMultiSelect(true);
		options.setImmediate(true);
		for (Object g : grupy) {
			options.addItem(g);
		}
		options.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				view.refreshUI();
			}
		});
		Panel p = new Panel(klasyfikacja == null ? "Grupy sklepów" : TEntity.getColumnHeaderForProperty(TSklep.class, klasyfikacja), options);
		p.setSizeFull();
		addComponent(p);
		setExpandRatio(p, 1f);
	}
}
