/*
 * Shows TCennikPodstPozExt entities in a table with no row selection and no toolbar. When built
 * with the two-argument constructor, the view is attached as a child of a TItemCennikTowaryPozExt
 * module. Row icons come from getItemIcon, which looks up the TKontrahent named by each key's
 * sklepId. Cells of przydzielonyAsBoolean whose entity value is null get their own icon. Column
 * headers, widths and filters are set in loadDefaultColumnSettings, and stawkaVat gets a numeric
 * column filter.
 */
package eu.galnolix.pccenniki.cennikczas.ui;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.AbstractField;

import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstPropProvider;
import eu.galnolix.pcmdb.model.TCennikPodstPozExt;
import eu.galnolix.pcmdb.model.TCennikPodstPozExtPK;
import eu.galnolix.pcmdb.model.TKontrahent;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

public class TViewCennikTowaryPozExt extends TAbstractViewModule {

	private static final long serialVersionUID = 1L;

	/**
	 * The type argument is not used, since the entity class is always TCennikPodstPozExt. The
	 * primary filter matches towId -1 until it is replaced. The property provider and item module
	 * class are set only here, not in the no-argument constructor.
	 */
	public TViewCennikTowaryPozExt(TItemCennikTowaryPozExt cennik, Class<? extends TEntity> type) {
		super(TCennikPodstPozExt.class);
		setParentModule(cennik);

		loadAppropriateColumnSettings();
		setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);

		setDefaultIconAktywny(new ThemeResource("img/sklep16.png"));
		setDefaultIconNieaktywny(new ThemeResource("img/sklep16Del.png"));

		setPrimaryFilter(TJPQLFilterFactory.equal(TCennikPodstPozExt.class, "primaryKey.towId", -1));
		getDataContainer().setAdditionalPropertyProvider(new TCennikPodstPropProvider(false));
		setItemModuleClazz(TItemCennikTowaryPozExt.class);

	}

	public TViewCennikTowaryPozExt() {
		super(TCennikPodstPozExt.class);

		loadAppropriateColumnSettings();
		setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);

		setDefaultIconAktywny(new ThemeResource("img/sklep16.png"));
		setDefaultIconNieaktywny(new ThemeResource("img/sklep16Del.png"));
	}

	@Override
	protected void doCreateUI() {
		// The toolbar is hidden before the superclass builds the UI, and the view refreshes
		// afterwards so the table is filled.
		setToolbarVisible(false);
		super.doCreateUI();
		refreshUI();
	}

	@Override
	protected AbstractField<?> createFieldBy(Class<?> clazz, Object propertyId, Object itemId) {
		AbstractField<?> pole = super.createFieldBy(clazz, propertyId, itemId);
		// When the przydzielonyAsBoolean value is null, the field gets a placeholder icon and its
		// column is narrowed to 46 pixels.
		if (isNullInPrzydzielony(propertyId, itemId)) {
			pole.setIcon(new ThemeResource("img/Brak16.png"));
			getTable().setColumnWidth(propertyId, 46);
		}
		return pole;
	}

	private boolean isNullInPrzydzielony(Object propertyId, Object itemId) {
		// This is true only for the przydzielonyAsBoolean column. The && short-circuit means the
		// item is fetched and cast only for that column.
		return "przydzielonyAsBoolean".equals(propertyId)
				&& ((TCennikPodstPozExt) ((TJPAItem) getDataContainer().getItem(itemId)).getEntity()).getPrzydzielonyAsBoolean() == null;
	}

	public int getViewId() {
		return 47;
	}

	@Override
	protected Resource getItemIcon(Object id) {
		// A row with wPromocjiAsBoolean TAK gets the promotion icon even if its TKontrahent is
		// inactive. Keys of any other type, a missing contractor, or a row matching neither case
		// fall back to the superclass icon.
		TKontrahent k = null;
		if (id instanceof TCennikPodstPozExtPK) {
			Object sklepId = ((TCennikPodstPozExtPK) id).getSklepId();
			k = getDb().getEntity(TKontrahent.class, sklepId);
			TCennikPodstPozExt pozExt = (TCennikPodstPozExt) ((TJPAItem) getDataContainer().getItem(id)).getEntity();

			if (pozExt.getWPromocjiAsBoolean() == TEntity.TBoolean.TAK) {
				return new ThemeResource("img/sklep-promocja.png");
			} else if (k != null && k.getAktywnyAsBoolean() == TEntity.TBoolean.NIE) {
				return new ThemeResource("img/sklep16Del.png");
			}
		}
		return super.getItemIcon(id);
	}

	@Override
	public TColumnFilter createColumnFilter(Object propertyId) {
		if ("stawkaVat".equals(propertyId)) {
			return new TNumberColumnFilter(propertyId, this);
		}
		return super.createColumnFilter(propertyId);
	}

	public void loadDefaultColumnSettings() {
		// The icon column shows only the icon, with an empty header and a width of 16.
		TColumnParams p = setColumnParams("icon");
		p.setIconOnly(true);
		p.setHeader("");
		p.setWidth(16);

		p = setColumnParams("sklepNazwa");
		p.setFilterable(false);

		p = setColumnParams("cenaDetBrutto");
		p.setHeader("Akt. Det.");

		p = setColumnParams("cenaDodBrutto");
		p.setHeader("Akt. Dod.");

		p = setColumnParams("cenaHurtBrutto");
		p.setHeader("Akt. Hurt.");

		p = setColumnParams("cenaNocBrutto");
		p.setHeader("Akt. Noc.");

		p = setColumnParams("cenaZak");
		p.setHeader("Akt. Zak.");

		setColumnParams("stawkaVat");

		setColumnParams("marza");

		// narzut starts collapsed, and sklepNazwa and wPromocjiAsBoolean cannot be filtered.
		setColumnParams("narzut").setCollapsed(true);

		setColumnParams("dataOstPZ");
		setColumnParams("dostawcaOstPZ");
		setColumnParams("cenaOstPZ");
		setColumnParams("iloscOstPZ");
		setColumnParams("rotacja");
		setColumnParams("rozchod");
		setColumnParams("stan");

		setColumnParams("wPromocjiAsBoolean").setFilterable(false);
		setColumnParams("przydzielonyAsBoolean");
	}
}
