/*
 * SQL text for filling and clearing CennikPodstNarzDostTmp. The insert queries copy contractor ids
 * from a source table written as a #...# placeholder. They pass that text to prepare, inherited
 * from TCennikPodstSql, together with the archiwum flag.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

public class TCennikPodstNarzDostTmpSql extends TCennikPodstSql {

	/**
	 * ?1 is the price-list id and ?2 the contractor id; NQ_DELETE_BY_USER below drops the
	 * contractor filter and clears every row of that price list.
	 */
	public final static String NQ_DELETE_BY_USER_KONTR = "delete from CennikPodstNarzDostTmp"
			+ " where CennikPodstId = ?1 and kontrId = ?2";

	public final static String NQ_DELETE_BY_USER = "delete from CennikPodstNarzDostTmp"
			+ " where CennikPodstId = ?1";

	public static String NQ_INSERT_BY_SKLEP_TOWAR(boolean archiwum) {
		// ?1 is the price-list id written into the new rows, ?2 the source price list, ?3 the
		// shop, ?4 the product and ?5 the user; rows whose contractor is -1 are not copied.
		String s = "insert into CennikPodstNarzDostTmp(CennikPodstId,kontrId)"
				+ " select ?1,d.kontrId from #towNarzDostTable# d"
				+ " where d.CennikPodstId = ?2 and d.sklepId = ?3 and d.towId = ?4 AND d.uzId = ?5 and d.kontrId <> -1";
		return prepare(s, archiwum);
	}

	public static String NQ_INSERT_BY_SKLEP_ASORT(boolean archiwum) {
		// Same as the product insert, but it reads the assortment table and matches asId instead
		// of towId.
		String s = "insert into CennikPodstNarzDostTmp(CennikPodstId,kontrId)"
				+ " select ?1,d.kontrId from #asortNarzDostTable# d"
				+ " where d.CennikPodstId = ?2 and d.sklepId =?3 and d.asId=?4"
				+ " AND d.uzId = ?5 and d.kontrId <> -1";
		return prepare(s, archiwum);
	}

}
