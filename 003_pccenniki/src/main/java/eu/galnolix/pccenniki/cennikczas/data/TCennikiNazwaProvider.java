/*
 * Builds, for one product row of the current price list, a text describing other price lists that
 * contain the same product and whose sale or purchase date ranges overlap the current list's.
 * getPropertyValue takes the product id from the key, queries TCennikTowar rows through the
 * session with the filter from createDbFilter, and passes them to createStringFromList, which
 * joins one description per row. The price list is fixed in the constructor. The session is only
 * set by setJPASession, so that call has to come before getPropertyValue or the query hits a null
 * session.
 */
package eu.galnolix.pccenniki.cennikczas.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.IAdditionalPropertyProvider;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TCennikTowar;
import eu.galnolix.pcmdb.model.TCennikTowarPK;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.ui.converters.TPropertyFormater;

import java.util.Date;
import java.util.List;

public class TCennikiNazwaProvider implements IAdditionalPropertyProvider {

	/**
	 * Set only through setJPASession; null until then.
	 */
	protected TJPASession session;

	/**
	 * Supplies both date ranges, the price type that picks the filter branch, and the id that is
	 * excluded from the results.
	 */
	protected TCennik cennik;

	public TCennikiNazwaProvider(TCennik cennik) {
		this.cennik = cennik;
	}

	@Override
	public Object getPropertyValue(Object entityId, Object propertyId) {
		//za EntityId przychodzi Pojedynczy obiekt TCennikTowarPK do którego
		// należy dana kolumna.

		TCennikTowarPK primaryKey = (TCennikTowarPK) entityId;
		// Only the product id is read from the key; the price list being compared against comes
		// from the cennik field, not from the key.
		Long towId = (primaryKey).getTowId();

		// The current list's sale range (start, end) and purchase range (start, end) are passed in
		// that order to match the createDbFilter parameters.
		List<TCennikTowar> result = session.getEntityList(TCennikTowar.class, createDbFilter(towId, cennik
				.getDataPoczCenySp(), cennik.getDataKoncCenySp(), cennik.getDataPoczCenaZak(), cennik
				.getDataKoncCenaZak()), null);

		return createStringFromList(result);
	}

	/**
	 * Two date ranges overlap when each one starts no later than the other ends: another list's
	 * range overlaps when its start <= our end and its end >= our start. For example, a sale range
	 * 10–20 against another 15–31 gives 15 <= 20 and 31 >= 10, so it matches. Each branch pairs a
	 * typHzc bound on the other list with the overlap test for the matching kind of dates.
	 */
	private IJPQLFilter createDbFilter(Long towId, Date dataPoczSp, Date dataKoncSp, Date dataPoczZak, Date dataKoncZak) {

		// Stays null for a price type not covered by the switch, and is then passed as null into
		// the final and().
		IJPQLFilter typHzcFilter = null;

		// inne cenniki tego towaru, których zakresy dat przecinają się z zakresami bieżącego cennika
		switch (cennik.getTypHzcAsEnum()) {
		case CENY_OBIE:
			// Three alternatives: a typHzc bound of CENY_OBIE with either range overlapping, a
			// CENY_SPRZEDAZY bound with the sale range overlapping, or a CENY_ZAKUPU bound with
			// the purchase range overlapping.
			typHzcFilter = TJPQLFilterFactory.or(
					TJPQLFilterFactory.and(TJPQLFilterFactory.lessOrEqual(TCennikTowar.class, "cennik.typHzc",
							TCennik.TTypHzc.CENY_OBIE.getValue()), TJPQLFilterFactory.or(TJPQLFilterFactory.and(TJPQLFilterFactory.lessOrEqual(
							TCennikTowar.class, "cennik.dataPoczCenySp", dataKoncSp), TJPQLFilterFactory.greaterOrEqual(
							TCennikTowar.class, "cennik.dataKoncCenySp", dataPoczSp)), TJPQLFilterFactory.and(TJPQLFilterFactory
							.lessOrEqual(TCennikTowar.class, "cennik.dataPoczCenaZak", dataKoncZak), TJPQLFilterFactory
							.greaterOrEqual(TCennikTowar.class, "cennik.dataKoncCenaZak", dataPoczZak)))), TJPQLFilterFactory.and(
							TJPQLFilterFactory.lessOrEqual(TCennikTowar.class, "cennik.typHzc",
									TCennik.TTypHzc.CENY_SPRZEDAZY.getValue()), TJPQLFilterFactory.lessOrEqual(TCennikTowar.class,
									"cennik.dataPoczCenySp", dataKoncSp), TJPQLFilterFactory.greaterOrEqual(TCennikTowar.class,
									"cennik.dataKoncCenySp", dataPoczSp)), TJPQLFilterFactory.and(TJPQLFilterFactory
							.lessOrEqual(TCennikTowar.class, "cennik.typHzc", TCennik.TTypHzc.CENY_ZAKUPU.getValue()), TJPQLFilterFactory
							.lessOrEqual(TCennikTowar.class, "cennik.dataPoczCenaZak", dataKoncZak), TJPQLFilterFactory
							.greaterOrEqual(TCennikTowar.class, "cennik.dataKoncCenaZak", dataPoczZak)));
			break;
		case CENY_SPRZEDAZY:
			// Only sale ranges are compared here, so a list that differs from this one only in its
			// purchase dates is not matched.
			typHzcFilter = TJPQLFilterFactory.or(
					TJPQLFilterFactory.and(TJPQLFilterFactory.lessOrEqual(TCennikTowar.class, "cennik.typHzc",
							TCennik.TTypHzc.CENY_OBIE.getValue()), TJPQLFilterFactory.lessOrEqual(TCennikTowar.class,
							"cennik.dataPoczCenySp", dataKoncSp), TJPQLFilterFactory.greaterOrEqual(TCennikTowar.class,
							"cennik.dataKoncCenySp", dataPoczSp)), TJPQLFilterFactory.and(TJPQLFilterFactory.lessOrEqual(
							TCennikTowar.class, "cennik.typHzc", TCennik.TTypHzc.CENY_SPRZEDAZY.getValue()), TJPQLFilterFactory.lessOrEqual(
							TCennikTowar.class, "cennik.dataPoczCenySp", dataKoncSp), TJPQLFilterFactory.greaterOrEqual(
							TCennikTowar.class, "cennik.dataKoncCenySp", dataPoczSp)));
			break;
		case CENY_ZAKUPU:
			// Mirrors the sale branch but compares purchase ranges only.
			typHzcFilter = TJPQLFilterFactory.or(
					TJPQLFilterFactory.and(TJPQLFilterFactory.lessOrEqual(TCennikTowar.class, "cennik.typHzc",
							TCennik.TTypHzc.CENY_OBIE.getValue()), TJPQLFilterFactory.lessOrEqual(TCennikTowar.class,
							"cennik.dataPoczCenaZak", dataKoncZak), TJPQLFilterFactory.greaterOrEqual(TCennikTowar.class,
							"cennik.dataKoncCenaZak", dataPoczZak)), TJPQLFilterFactory.and(TJPQLFilterFactory.lessOrEqual(
							TCennikTowar.class, "cennik.typHzc", TCennik.TTypHzc.CENY_ZAKUPU.getValue()), TJPQLFilterFactory.lessOrEqual(
							TCennikTowar.class, "cennik.dataPoczCenaZak", dataKoncZak), TJPQLFilterFactory.greaterOrEqual(
							TCennikTowar.class, "cennik.dataKoncCenaZak", dataPoczZak)));
			break;
		default:
			break;
		}

		// The result excludes the current list itself, keeps only AKTYWNY or ZATWIERDZONY lists,
		// and restricts to the same product before the date condition is applied.
		return TJPQLFilterFactory.and(TJPQLFilterFactory.notEqual(TCennikTowar.class, "cennikTowarPK.cennikId", cennik.getCennikId()),
				TJPQLFilterFactory.or(TJPQLFilterFactory.equal(TCennikTowar.class, "cennik.status",
						TCennik.TStatus.AKTYWNY.getValue()), TJPQLFilterFactory.equal(TCennikTowar.class, "cennik.status",
						TCennik.TStatus.ZATWIERDZONY.getValue())), TJPQLFilterFactory.equal(TCennikTowar.class, "cennikTowarPK.towId", towId),
				typHzcFilter);

	}

	/**
	 * Produces "ceny sprzedaży <gross retail price>" with an optional " od <start>" part. The
	 * price uses the "#,##0.00" pattern and dates use "yyyy-MM-dd HH:mm".
	 */
	private String formatCenaSpInfo(TCennikTowar ct) {
		StringBuilder sb = new StringBuilder();

		sb.append("ceny sprzedaży ");
		sb.append(TPropertyFormater.formatBigDecimal(ct.getCenaDetBrutto().asBigDecimal(), "#,##0.00"));
		if (ct.getCennik().getDataPoczCenySp() != null) {
			sb.append(" od ");
			sb.append(DateUtil.dateInFormat(ct.getCennik().getDataPoczCenySp(), "yyyy-MM-dd HH:mm"));

		}
		// The end date is shown only for PROMOCJA lists, so other list types show only a start
		// date.
		if (ct.getCennik().getTypAsEnum().equals(TCennik.TTyp.PROMOCJA) && ct.getCennik().getDataKoncCenySp() != null) {
			sb.append(" do ");
			sb.append(DateUtil.dateInFormat(ct.getCennik().getDataKoncCenySp(), "yyyy-MM-dd HH:mm"));
		}

		return sb.toString();
	}

	private String formatCenaZakInfo(TCennikTowar ct) {
		StringBuilder sb = new StringBuilder();

		sb.append("ceny zakupu ");
		// The purchase price is read with getCenaEw and passed directly, whereas the sale price
		// goes through asBigDecimal.
		sb.append(TPropertyFormater.formatBigDecimal(ct.getCenaEw(), "#,##0.00"));
		if (ct.getCennik().getDataPoczCenaZak() != null) {
			sb.append(" od ");
			sb.append(DateUtil.dateInFormat(ct.getCennik().getDataPoczCenaZak(), "yyyy-MM-dd HH:mm"));
		}
		if (ct.getCennik().getTypAsEnum().equals(TCennik.TTyp.PROMOCJA) && ct.getCennik().getDataKoncCenaZak() != null) {
			sb.append(" do ");
			sb.append(DateUtil.dateInFormat(ct.getCennik().getDataKoncCenaZak(), "yyyy-MM-dd HH:mm"));
		}

		return sb.toString();
	}

	/**
	 * Each entry is "<number> - <name> (<status>) dotyczy <price info>###". Which price info
	 * appears depends first on the current list's type and, when that type is CENY_OBIE, also on
	 * the other list's type.
	 */
	private String createStringFromList(List<TCennikTowar> cennikTowarList) {
		String result = null;
		StringBuilder sb = new StringBuilder();
		// Any throwable ends the loop silently, and the text built up to that point is still
		// returned.
		try {
			for (TCennikTowar ct : cennikTowarList) {
				// Rows without a price list produce no text and no separator.
				if (ct.getCennik() != null) {

					// A null number becomes an empty string, so the entry then starts with " - ".
					sb.append(ct.getCennik().getNumer() == null ? "" : ct.getCennik().getNumer());
					sb.append(" - ");
					sb.append(ct.getCennik().getNazwa());
					sb.append(" (");
					sb.append(ct.getCennik().getStatusAsEnum().toString());
					sb.append(") ");
					sb.append("dotyczy ");
					// When the current list covers only one kind of price, only that kind is
					// described, whatever the other list covers.
					switch (cennik.getTypHzcAsEnum()) {
					case CENY_OBIE:
						//zmiana cen obie:
						switch (ct.getCennik().getTypHzcAsEnum()) {
						case CENY_OBIE:
							sb.append(formatCenaSpInfo(ct));
							sb.append(", ");
							sb.append(formatCenaZakInfo(ct));
							break;
						case CENY_SPRZEDAZY:
							sb.append(formatCenaSpInfo(ct));
							break;
						case CENY_ZAKUPU:
							sb.append(formatCenaZakInfo(ct));
							break;
						default:
							break;
						}

						break;
					case CENY_SPRZEDAZY:
						sb.append(formatCenaSpInfo(ct));
						break;
					case CENY_ZAKUPU:
						sb.append(formatCenaZakInfo(ct));
						break;
					default:
						break;
					}
					// Every entry, including the last one, ends with this separator.
					sb.append("###");
				}

			}
		} catch (Throwable e) {
		}
		// An empty list yields "", never null.
		result = sb.toString();

		return result;
	}

	/**
	 * Holds no cache, so it does nothing.
	 */
	public void clearCache() {

	}

	public void setJPASession(TJPASession se) {
		this.session = se;

	}

}
