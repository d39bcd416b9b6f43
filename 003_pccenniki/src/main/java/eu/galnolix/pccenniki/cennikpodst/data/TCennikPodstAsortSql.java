/*
 * Holds SQL text for bulk edits of item rows in a base price list: SET fragments with named
 * parameters, a WHERE clause keyed by list, user, item and store ids, and builders that take an
 * archive flag and pass their text to the inherited prepare. The CASE-based fragments let one
 * UPDATE over many rows change only the rows that meet a condition, while every other row is
 * assigned its current value.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

public class TCennikPodstAsortSql extends TCennikPodstSql{
	
	
	//wykorzystywane przy update wyj¹tków asortymentowych
	public static final String NSQL_UPDATE_AKTYWNY=" Aktywny =?Aktywny ";
	public static final String NSQL_UPDATE_BLOK_DOST=" BlokDostawcow =?BlokDost ";
	public static final String NSQL_UPDATE_BLOK_CENY_ZAK=" BlokCenyZak =?BlokCenyZak";
	public static final String NSQL_UPDATE_BLOK_CEN_SP=" BlokCenSp =?BlokCenSp";
	public static final String NSQL_UPDATE_BLOK_ZMIAN=" BlokZmian =?BlokZmian ";
	public static final String NSQL_UPDATE_NARZ_CENA_OTWARTA="    NarzCenaOtwarta =?NarzCenaOtwarta ";
	//update dla narz.otwartej wy³¹cznie aktywnych towarów
	public static final String NSQL_UPDATE_NARZ_CENA_OTWARTA_WITH_ACTIVE_CHECK=" NarzCenaOtwarta = CASE WHEN aktywny = 1 THEN ?NarzCenaOtwarta ELSE NarzCenaOtwarta END ";
	//update dla narz.otwartej wy³¹cznie towarów zablokowanych w cenach sprzeda¿y
	public static final String NSQL_UPDATE_NARZ_CENA_OTWARTA_WITH_BLOK_CHECK=" NarzCenaOtwarta = CASE WHEN blokCenSp = 1 THEN ?NarzCenaOtwarta ELSE NarzCenaOtwarta END ";
	//update dla narz.otwartej aktywnych I ZABLOKOWANYCH w cenach sprzeda¿y
	public static final String NSQL_UPDATE_NARZ_CENA_OTWARTA_WITH_ACTIVE_BLOK_CHECK=" NarzCenaOtwarta = CASE WHEN aktywny = 1 \r\n AND blokCenSp = 1 \r\n THEN ?NarzCenaOtwarta ELSE NarzCenaOtwarta END ";
	
	
	public static final String NSQL_UPDATE_DO_KIEDY_PRZYJ="    DoKiedyPrzyjecie =?DoKiedyPrzyjecie ";
	//update dla DoKiedyPrzyjecie wy³¹cznie aktywnych towarów
	public static final String NSQL_UPDATE_DO_KIEDY_PRZYJ_WITH_ACTIVE_CHECK=" DoKiedyPrzyjecie = CASE WHEN aktywny = 1 THEN ?DoKiedyPrzyjecie ELSE DoKiedyPrzyjecie END ";
	/**
	 * Both tests must hold: a row with aktywny 1 but StatusZam other than 3 keeps its
	 * DoKiedyPrzyjecie. The next constant drops the aktywny test.
	 */
	public static final String NSQL_UPDATE_DO_KIEDY_PRZYJ_WITH_ACTIVE_AND_STATUS_CHECK=" DoKiedyPrzyjecie = CASE WHEN aktywny = 1 and StatusZam = 3 THEN ?DoKiedyPrzyjecie ELSE DoKiedyPrzyjecie END ";
	public static final String NSQL_UPDATE_DO_KIEDY_PRZYJ_WITH_STATUS_CHECK=" DoKiedyPrzyjecie = CASE WHEN StatusZam = 3 THEN ?DoKiedyPrzyjecie ELSE DoKiedyPrzyjecie END ";
	
	
	
	public static final String NSQL_UPDATE_STATUS_ZAM="    StatusZam =?StatusZam ";
	public static final String NSQL_UPDATE_STATUS_ZAM_WITH_ACTIVE_CHECK=" StatusZam = CASE WHEN aktywny = 1 THEN ?StatusZam ELSE StatusZam END ";
	

	
	/**
	 * Binds ?1 to the price list, ?2 to the user, ?3 to the items and ?4 to the stores. It starts
	 * with WHERE, so it goes after the SET fragments.
	 */
	public static final String NSQL_UPDATE_ASORT_WHERE_CLAUSE = "\tWHERE cennikPodstId = ?1  AND uzId = ?2 \r\n"
			+ " \tand asId IN(?3) and sklepId IN(?4) ";  
	
	
	/**
	 * Builds JPQL returning the primary keys of rows in price list ?1 and store ?2 whose item's
	 * parent has parentAsId ?3; archiwum switches the entity from TCennikPodstAsort to
	 * TCennikArchAsort.
	 */
	public static String Q_SELECT_CHILDREN_IDS(boolean archiwum) {	
		StringBuilder sb = new StringBuilder();
		sb.append("select this.primaryKey from ");
		if (archiwum) {
			sb.append("TCennikArchAsort this ");
		}else {
			sb.append("TCennikPodstAsort this ");					
		}
		sb.append(" where this.primaryKey.cennikPodstId = ?1 ");
		sb.append(" and this.primaryKey.sklepId = ?2 ");		
		sb.append(" and this.asort.parent.parentAsId = ?3");
		return sb.toString();
	}
	
	/**
	 * ?1 stands where the column name goes and ?2 is the value, followed by list ?3, user ?4,
	 * items ?5 and stores ?6. The #asortSklepTable# marker is handed to prepare together with the
	 * flag.
	 */
	public static String NSQL_UPDATE_PROPERTY (boolean archiwum){
		String sql = "update #asortSklepTable# set ?1 = ?2 WHERE CennikPodstId = ?3 AND UzId = ?4 AND asId IN (?5) AND sklepId IN (?6) " ;
		return prepare(sql, archiwum);
	}
	
	/**
	 * Appends the active test after the store filter, so only rows with aktywny 1 change.
	 */
	public static String NSQL_UPDATE_PROPERTY_BY_ASORT_WITH_ACTIVE_CHECK (boolean archiwum){
		return NSQL_UPDATE_PROPERTY(archiwum)+" AND aktywny =1 ";
	}
	
	
	/**
	 * Only the UPDATE prefix, ending in set; the SET fragments and the WHERE clause above are
	 * meant to follow it.
	 */
	public static String NSQL_UPDATE_ASORT(boolean archiwum) {
		return prepare("update CennikPodstAsort set ", archiwum);
	}
	
	/**
	 * Returns each asId once: those in ?asList, plus rows whose asId equals the id of a Zasob
	 * entry with Tabela 1052 and typ TREE_PARENT whose sciezka is a listed asId cast to
	 * varchar(32).
	 */
	public static String NSQL_SELECT_AS_IDS_WITH_SUB_AS_IDS(boolean archiwum) {
		
		String sql="select distinct asId  from #asortSklepTable# \r\n" + 
				"\t\t\twhere asId IN(?asList)\r\n" + 
				"\t\t\tor exists(select z.id from Zasob z,Asort asort where z.Tabela= 1052 and z.typ='TREE_PARENT' \r\n" + 
				"\t\t\tand z.sciezka = cast(asort.asId as varchar(32))\r\n" + 
				"\t\t\tand asort.AsId IN (?asList) and #asortSklepTable#.asId = z.id\r\n" + 
				"\t\t\t )";
		return prepare(sql, archiwum);
	}
	
	/**
	 * Same copy as the supplier entity's insert-from-copy query, for user ?2 and active,
	 * supplier-locked rows. It has no NOT EXISTS filter, so pairs that already hold the supplier
	 * are not skipped.
	 */
	public static String NSQL_COPY_NARZDOST_BY_CENNIK_SKLEP_ASORT(boolean archiwum){
		String sql=" INSERT INTO CennikPodstAsortNarzDost(cennikPodstId,sklepId,asId,kontrId,uzId) "
				+ " select ?1,cpa.sklepId,cpa.asId,copy.kontrId, ?2 from CennikPodstAsortNarzDost copy,CennikPodstAsort cpa "
				+ " where cpa.cennikPodstId =?1 "
				+ " and cpa.sklepId IN (?4) and cpa.asId IN(?3) "
				+ " and copy.cennikPodstId = ?1 and copy.asId = ?5 "
				+ " and copy.sklepId = ?6 AND copy.uzId = ?2 "
				+ " and cpa.uzId = ?2 and cpa.Aktywny = 1 and cpa.BlokDostawcow = 1 ";
		return prepare(sql, archiwum);
	}

}
