package eu.galnolix.pccenniki.rapzmcen.ui;

import com.vaadin.server.ThemeResource;

import eu.galnolix.pccenniki.rapzmcen.data.TRapZmCen;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

/** Raport zmian cen: zmiany cen towarów w sklepach (od najnowszej). */
public class TViewRapZmCen extends TAbstractViewModule {

	private static final long serialVersionUID = 1L;

	public TViewRapZmCen() {
		super(TRapZmCen.class);
		loadAppropriateColumnSettings();
		setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);
		setDefaultIconAktywny(new ThemeResource("img/cennik16.png"));
		setToolbarVisible(false);
	}

	@Override
	public String getWindowCaption() {
		return "Raport zmian cen";
	}

	@Override
	public int getViewId() {
		return 64;
	}

	@Override
	public void loadDefaultColumnSettings() {
		setColumnParams("primaryKey.data").setSorted(true).setSortedAscending(false);
		setColumnParams("sklep.nazwa");
		setColumnParams("typCennikaAsEnum");
		setColumnParams("cenaZak");
		setColumnParams("cenaDet");
		setColumnParams("cenaHurt");
		setColumnParams("cenaNoc");
		setColumnParams("cenaDod");
		setColumnParams("stawka");
		setColumnParams("uzytkownik.nazwisko");
		setColumnParams("opis").setWidth(300);
	}
}
