package eu.galnolix.ui.items;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.TabSheet;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TCentralaUprAsort;
import eu.galnolix.pcmdb.model.TCentralaUprSklep;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.views.TViewUzytkownicy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Uprawnienia użytkowników w centrali: dla użytkownika wybranego z listy dostęp (brak, odczyt,
 * edycja) do asortymentów i do sklepów.
 */
public class TItemUprawnienia extends TAbstractModule {

	private static final long serialVersionUID = 1L;

	/** Parametry modułu uprawnień aplikacji. */
	public static class TItemUprawnieniaParams implements java.io.Serializable {

		private static final long serialVersionUID = 1L;
		private String helpTopic;
		private int uzytkownicyViewId;
		private int centralaUprAsortViewId;
		private int centralaUprSklepViewId;
		private Class<? extends IModule> sklepyPreviewType;

		public TItemUprawnieniaParams setHelpTopic(String helpTopic) {
			this.helpTopic = helpTopic;
			return this;
		}

		public TItemUprawnieniaParams setUzytkownicyViewId(int uzytkownicyViewId) {
			this.uzytkownicyViewId = uzytkownicyViewId;
			return this;
		}

		public TItemUprawnieniaParams setCentralaUprAsortViewId(int centralaUprAsortViewId) {
			this.centralaUprAsortViewId = centralaUprAsortViewId;
			return this;
		}

		public TItemUprawnieniaParams setCentralaUprSklepViewId(int centralaUprSklepViewId) {
			this.centralaUprSklepViewId = centralaUprSklepViewId;
			return this;
		}

		/** Widok sklepów pokazywany przyciskiem podglądu w zakładce sklepów. */
		public TItemUprawnieniaParams setSklepyPreviewType(Class<? extends IModule> sklepyPreviewType) {
			this.sklepyPreviewType = sklepyPreviewType;
			return this;
		}
	}

	private static final int TA_BRAK = 1;
	private static final int TA_ODCZYT = 2;
	private static final int TA_EDYCJA = 3;
	private static final int TA_PODGLAD = 4;

	/** Lista uprawnień jednego rodzaju (asortymenty albo sklepy) z akcjami zmiany dostępu. */
	private class TViewUpr extends TAbstractViewModule {

		private static final long serialVersionUID = 1L;
		private final int viewId;
		private final String uzIdProperty;
		private final String nameProperty;

		TViewUpr(Class<? extends TEntity> type, int viewId, String uzIdProperty, String nameProperty) {
			super(type);
			this.viewId = viewId;
			this.uzIdProperty = uzIdProperty;
			this.nameProperty = nameProperty;
			loadAppropriateColumnSettings();
			setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
			setDefaultIconAktywny(new ThemeResource("img/access16.png"));
			setUzId(null);
		}

		void setUzId(Object uzId) {
			setPrimaryFilter(TJPQLFilterFactory.equal(getEntityType(), uzIdProperty, uzId == null ? -1L : uzId));
		}

		@Override
		public int getViewId() {
			return viewId;
		}

		@Override
		public void loadDefaultColumnSettings() {
			setColumnParams(nameProperty).setSorted(true).setWidth(350);
			setColumnParams("typAsEnum");
		}

		@Override
		public List<IActionDescriptor> getOwnToolbarActionDescr() {
			List<IActionDescriptor> l = new ArrayList<IActionDescriptor>();
			l.add(new TActionDescriptor(this, TA_BRAK, "Brak dostępu", "Brak dostępu do wybranych pozycji", "img/delete.png"));
			l.add(new TActionDescriptor(this, TA_ODCZYT, "Odczyt", "Dostęp do odczytu wybranych pozycji", "img/accept.png"));
			l.add(new TActionDescriptor(this, TA_EDYCJA, "Edycja", "Dostęp do edycji wybranych pozycji", "img/edit.png"));
			if (getEntityType().equals(TCentralaUprSklep.class) && params.sklepyPreviewType != null) {
				l.add(new TActionDescriptor(this, TA_PODGLAD, "Sklepy", "Podgląd listy sklepów", "img/sklep16.png"));
			}
			return l;
		}

		@Override
		protected void doRunToolbarAction(IActionDescriptor action) {
			switch ((Integer) action.getActionId()) {
			case TA_BRAK:
				setTyp((short) 0);
				break;
			case TA_ODCZYT:
				setTyp((short) 1);
				break;
			case TA_EDYCJA:
				setTyp((short) 2);
				break;
			case TA_PODGLAD:
				try {
					getApp().showInSubWindow(params.sklepyPreviewType.newInstance());
				} catch (Exception e) {
					TApplication.putOnLogIfLoggingMode(e);
				}
				break;
			default:
				super.doRunToolbarAction(action);
			}
		}

		private void setTyp(final short typ) {
			final Collection<Object> ids = getSelectedIds();
			if (ids.isEmpty()) {
				getApp().showInfo("Nie zaznaczono żadnych pozycji !");
				return;
			}
			getDb().runInTransaction(new TJPASession.ITransactionCode() {
				@Override
				public void runCode(TJPASession se) throws Exception {
					for (Object id : ids) {
						TEntity e = (TEntity) se.getEntity(getEntityType(), id);
						if (e instanceof TCentralaUprAsort) {
							((TCentralaUprAsort) e).setTyp(typ);
						} else if (e instanceof TCentralaUprSklep) {
							((TCentralaUprSklep) e).setTyp(typ);
						}
						se.updateEntity(e);
					}
				}
			});
			refreshUI();
		}
	}

	private final TItemUprawnieniaParams params;

	private TViewUzytkownicy uzytkownicy;

	private TViewUpr asorty;

	private TViewUpr sklepy;

	public TItemUprawnienia(TItemUprawnieniaParams params) {
		this.params = params;
		setHelpId(params.helpTopic);
		setCaption("Uprawnienia");
		toolbarVisible = false;
		setSizeFull();
	}

	@Override
	protected void doCreateUI() {
		uzytkownicy = new TViewUzytkownicy(null, params.uzytkownicyViewId);
		uzytkownicy.setOperationMode(IViewModule.OperationMode.VIEW_SINGLE);
		asorty = new TViewUpr(TCentralaUprAsort.class, params.centralaUprAsortViewId, "centralaUprAsortPK.uzId", "asort.nazwa");
		sklepy = new TViewUpr(TCentralaUprSklep.class, params.centralaUprSklepViewId, "centralaUprSklepPK.uzId", "sklep.nazwa");
		uzytkownicy.addSelectionChangeListener(new IViewModule.IViewModuleSelectionChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void selectionChange(IViewModule module) {
				Object uzId = module.getSelectedId();
				asorty.setUzId(uzId);
				sklepy.setUzId(uzId);
				asorty.refreshUI();
				sklepy.refreshUI();
			}
		});
		uzytkownicy.createUI();
		asorty.createUI();
		sklepy.createUI();
		TabSheet tabs = new TabSheet();
		tabs.setSizeFull();
		tabs.addTab(asorty, "Asortymenty");
		tabs.addTab(sklepy, "Sklepy");
		HorizontalSplitPanel split = new HorizontalSplitPanel(uzytkownicy, tabs);
		split.setSplitPosition(300, Unit.PIXELS);
		split.setSizeFull();
		addComponent(split);
		setExpandRatio(split, 1f);
	}

	@Override
	public String getWindowCaption() {
		return "Uprawnienia";
	}
}
