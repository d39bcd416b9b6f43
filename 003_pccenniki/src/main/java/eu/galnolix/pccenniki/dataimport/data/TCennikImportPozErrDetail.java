/*
 * JPA entity for one error detail row, keyed by import id, position id and sklepId, along with
 * native SQL that fills the table from CennikImportPoz joined to CennikPodstTow on towId.
 */
package eu.galnolix.pccenniki.dataimport.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "CENNIKIMPORTPOZERRDETAIL")
public class TCennikImportPozErrDetail extends TEntity {
	
	public static final String P_OPIS_BLEDU = "sklepId";
	/**
	 * Skips rows already present for the same import, position and sklepId, so repeating an insert
	 * adds no duplicates.
	 */
	private static final String sqlModifier = " and not exists (select * from CennikImportPozErrDetail e where e.cennikImportId=cp.cennikImportId and e.cennikImportPozId=cp.CennikImportPozId and e.sklepId=cpt.sklepId)";
	/**
	 * Positions with weryfikacja -1 and status other than 0 or -2 in import ?2, where the UzId
	 * differs from ?1, with null read as -1.
	 */
	public static final String NSQL_INSERT_ERR_DETAIL_IF_NIE_W_EDYCJI = "INSERT INTO CennikImportPozErrDetail SELECT cennikImportId, cennikImportPozId, cpt.sklepId "+
"FROM CennikImportPoz cp JOIN CennikPodstTow cpt on (cp.towId = cpt.TowId) "+ 
"WHERE cp.weryfikacja = -1 and cp.status not in(0,-2) AND isnull(cpt.UzId,-1)<>?1 and cp.cennikImportId=?2 "+sqlModifier;
	/**
	 * Positions with weryfikacja 4 in import ?1 whose poprzaktywny is null or 0.
	 */
	public static final String NSQL_INSERT_ERR_DETAIL_IF_NIEPRZYDZIELONE = "INSERT INTO CennikImportPozErrDetail SELECT cennikImportId, cennikImportPozId, cpt.sklepId "+
"FROM CennikImportPoz cp JOIN CennikPodstTow cpt on (cp.towId = cpt.TowId) "+ 
"WHERE cp.weryfikacja = 4 and cp.status not in(0,-2)  and cp.cennikImportId=?1 AND isnull(cpt.poprzaktywny,0) = 0 "+sqlModifier;	
	/**
	 * As above, but testing aktywny.
	 */
	public static final String NSQL_INSERT_ERR_DETAIL_IF_NIEPRZYDZIELONE_W_EDYCJI = "INSERT INTO CennikImportPozErrDetail SELECT cennikImportId, cennikImportPozId, cpt.sklepId "+
"FROM CennikImportPoz cp JOIN CennikPodstTow cpt on (cp.towId = cpt.TowId) "+ 
"WHERE cp.weryfikacja = 4 and cp.status not in(0,-2)  and cp.cennikImportId=?1 AND isnull(cpt.aktywny,0) = 0 "+sqlModifier;	
	
	private static final long serialVersionUID = -8314482042684084168L;
	private TCennikImportPozErrDetailPK primaryKey;

	@EmbeddedId
	public TCennikImportPozErrDetailPK getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(TCennikImportPozErrDetailPK primaryKey) {
		this.primaryKey = primaryKey;
	}

}
