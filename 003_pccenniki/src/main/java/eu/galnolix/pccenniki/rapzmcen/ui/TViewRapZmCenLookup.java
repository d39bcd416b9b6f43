package eu.galnolix.pccenniki.rapzmcen.ui;

import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pccenniki.rapzmcen.data.TRapZmCen;

import java.util.Collection;

/** Raport zmian cen jednego towaru w wybranych sklepach (okno). */
public class TViewRapZmCenLookup extends TViewRapZmCen {

	private static final long serialVersionUID = 1L;

	private final String nazwaTowaru;

	public TViewRapZmCenLookup(Long towId, Collection<Object> sklepIds, String nazwaTowaru) {
		this.nazwaTowaru = nazwaTowaru;
		setPrimaryFilter(TJPQLFilterFactory.and(
				TJPQLFilterFactory.equal(TRapZmCen.class, "primaryKey.towId", towId),
				TJPQLFilterFactory.in(TRapZmCen.class, "primaryKey.sklepId", sklepIds)));
		setPreferedWindowWidthAsPercent(80);
		setPreferedWindowHeightAsPercent(70);
	}

	@Override
	public String getWindowCaption() {
		return "Raport zmian cen: " + nazwaTowaru;
	}
}
