package eu.galnolix.ui.modules;

import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalSplitPanel;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Widok nagłówek-szczegóły: lista wyboru (selector) u góry, listy szczegółów u dołu (zakładki,
 * gdy jest ich kilka) ograniczone do pozycji wybranych w nagłówku (właściwość szczegółu wskazuje
 * klucz pozycji nagłówka). Lista wyboru i szczegóły zachowują swój moduł nadrzędny (np. formatkę
 * cennika); ten widok jest nim tylko dla listy bez modułu nadrzędnego.
 */
public class THeaderDetailView extends TAbstractModule {

	private static final long serialVersionUID = 1L;

	protected final TAbstractViewModule selector;

	protected final Map<TAbstractViewModule, Object> details = new LinkedHashMap<TAbstractViewModule, Object>();

	protected final Map<TAbstractViewModule, String> detailCaptions = new LinkedHashMap<TAbstractViewModule, String>();

	protected TabSheet detailTabs;

	public THeaderDetailView(TAbstractViewModule selector) {
		this.selector = selector;
		setSizeFull();
		toolbarVisible = false;
		selector.addSelectionChangeListener(new IViewModule.IViewModuleSelectionChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void selectionChange(IViewModule module) {
				handleSelectionChange();
			}
		});
	}

	public THeaderDetailView(TAbstractViewModule selector, TAbstractViewModule detail, Object detailPropertyId) {
		this(selector);
		addDetail(detail, detailPropertyId, detail.getWindowCaption());
	}

	public void addDetail(TAbstractViewModule detail, Object detailPropertyId, String caption) {
		details.put(detail, detailPropertyId);
		detailCaptions.put(detail, caption);
		if (detail.getParentModule() == null) {
			detail.setParentModule(this);
		}
	}

	public TAbstractViewModule getSelector() {
		return selector;
	}

	public Collection<TAbstractViewModule> getDetails() {
		return new ArrayList<TAbstractViewModule>(details.keySet());
	}

	/** Szczegół na wybranej zakładce (albo jedyny). */
	public TAbstractViewModule getCurrentDetail() {
		if (detailTabs != null && detailTabs.getSelectedTab() instanceof TAbstractViewModule) {
			return (TAbstractViewModule) detailTabs.getSelectedTab();
		}
		return details.isEmpty() ? null : details.keySet().iterator().next();
	}

	@Override
	protected void doCreateUI() {
		if (selector.getParentModule() == null) {
			selector.setParentModule(this);
		}
		selector.createUI();
		for (TAbstractViewModule d : details.keySet()) {
			d.createUI();
		}
		VerticalSplitPanel split = new VerticalSplitPanel();
		split.setSizeFull();
		split.setFirstComponent(selector);
		Component second;
		if (details.size() == 1) {
			second = details.keySet().iterator().next();
		} else {
			detailTabs = new TabSheet();
			detailTabs.setSizeFull();
			for (TAbstractViewModule d : details.keySet()) {
				detailTabs.addTab(d, detailCaptions.get(d));
			}
			detailTabs.addSelectedTabChangeListener(new TabSheet.SelectedTabChangeListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
					TAbstractViewModule d = getCurrentDetail();
					if (d != null) {
						d.refreshUI();
					}
				}
			});
			second = detailTabs;
		}
		split.setSecondComponent(second);
		addComponent(split);
		setExpandRatio(split, 1f);
	}

	/** Ogranicza szczegóły do pozycji wybranych w nagłówku (bez wyboru: wszystkie). */
	protected void handleSelectionChange() {
		Collection<?> ids = selector.getSelectedIds();
		if (getParentModule() instanceof IHeaderDetailParent) {
			((IHeaderDetailParent) getParentModule()).setSelectorItemId(ids.size() == 1 ? ids.iterator().next() : null);
		}
		for (Map.Entry<TAbstractViewModule, Object> e : details.entrySet()) {
			TAbstractViewModule d = e.getKey();
			IJPQLFilter f = ids.isEmpty() ? null : TJPQLFilterFactory.in(d.getEntityType(), String.valueOf(e.getValue()), new ArrayList<Object>(ids));
			d.setAdditionalFilter(f);
		}
		TAbstractViewModule current = getCurrentDetail();
		if (current != null) {
			current.refreshUI();
		}
	}

	@Override
	public void refreshUI() {
		selector.refreshUI();
		TAbstractViewModule current = getCurrentDetail();
		if (current != null) {
			current.refreshUI();
		}
	}

	public List<IViewModule> getAllModules() {
		List<IViewModule> l = new ArrayList<IViewModule>();
		l.add(selector);
		l.addAll(details.keySet());
		return l;
	}
}
