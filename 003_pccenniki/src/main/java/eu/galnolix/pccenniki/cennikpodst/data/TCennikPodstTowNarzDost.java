/*
 * Maps a row of table CENNIKPODSTTOWNARZDOST, which links a TKontrahent to a TTowar in a TSklep
 * within one base price list, held separately for each TUzytkownik. The row's identity is the
 * five-column embedded key. The four entity links are read-only views of those same key columns,
 * and akcja holds a numeric action code that can also be read as a TDostawcaTabAction. The
 * NSQL_TAKE_TO_EDIT_* native statements copy one user's rows of a price list into another user's
 * set, and each constant narrows the copy in its own way. They all bind ?1 as the receiving user,
 * ?2 as the price list and ?3 as the source user.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TKontrahent;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmdb.model.TUzytkownik;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "CENNIKPODSTTOWNARZDOST")
public class TCennikPodstTowNarzDost extends TEntity 
{
	private static final long serialVersionUID = -648561486729576917L;
	
	/**
	 * Copies every row of user ?3 in price list ?2 to user ?1 by reinserting it with uzId ?1. The
	 * join with CennikPodstTow limits the copy to sklep and towar pairs that user ?1 already holds
	 * in that list (cpt.uzId = ?1). NOT EXISTS skips rows that ?1 already has with the same key,
	 * so a second run adds nothing. Example: with ?1 = 7 and ?3 = 2, a row of user 2 for towId 10
	 * and sklepId 5 is copied only if CennikPodstTow has towId 10 and sklepId 5 for user 7.
	 */
	public static final String NSQL_TAKE_TO_EDIT_ALL =              " INSERT INTO CennikPodstTowNarzDost(cennikPodstId,sklepId,towId,kontrId,uzId) "+ 
                                                                    " SELECT copy.cennikPodstId,copy.sklepId,copy.towId,copy.kontrId,?1"+ 
                                                                    " FROM CennikPodstTowNarzDost copy,CennikPodstTow cpt "+
                                                                    " WHERE copy.cennikPodstId= cpt.cennikPodstId AND copy.sklepId = cpt.sklepId AND copy.towId = cpt.towId "+ 
                                                                    " AND copy.cennikPodstId =?2 "+
                                                                    " AND cpt.uzId = ?1 "+
                                                                    " AND copy.uzId =?3 "+
                                                                    " AND NOT EXISTS(SELECT 1 FROM CennikPodstTowNarzDost nd "+ 
                                                                    " WHERE nd.cennikPodstId = copy.cennikPodstId AND nd.sklepId = copy.sklepId AND nd.towId = copy.towId "+ 
                                                                    " AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 ) ";
        
        /**
         * Same copy as NSQL_TAKE_TO_EDIT_ALL, limited to products whose CennikPodstTow row has
         * aktywny NULL; a row with aktywny 0 or 1 is not copied.
         */
        public static final String NSQL_TAKE_TO_EDIT_NOT_CONNECTED =    " INSERT INTO CennikPodstTowNarzDost(cennikPodstId,sklepId,towId,kontrId,uzId) "+
                                                                    " SELECT copy.cennikPodstId,copy.sklepId,copy.towId,copy.kontrId,?1"+
                                                                    " FROM CennikPodstTowNarzDost copy,CennikPodstTow cpt "+
                                                                    " WHERE copy.cennikPodstId= cpt.cennikPodstId AND copy.sklepId = cpt.sklepId AND copy.towId = cpt.towId "+
                                                                    " AND copy.cennikPodstId =?2 "+
                                                                    " AND cpt.uzId = ?1 "+
                                                                    " AND copy.uzId =?3 "+
                                                                    " AND NOT EXISTS(SELECT 1 FROM CennikPodstTowNarzDost nd "+
                                                                    " WHERE nd.cennikPodstId = copy.cennikPodstId AND nd.sklepId = copy.sklepId AND nd.towId = copy.towId "+
                                                                    " AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 ) "+
                                                                    " AND cpt.aktywny IS NULL ";
        
        
        /**
         * Same copy, limited to the towar ids bound to ?5 and the sklep ids bound to ?4. A row is
         * taken only when its towar falls in the first list and its sklep in the second.
         */
        public static final String NSQL_TAKE_TO_EDIT_SELECTED_SKLEP_AND_TOWAR = " INSERT INTO CennikPodstTowNarzDost(cennikPodstId,sklepId,towId,kontrId,uzId) "+ 
                                                                    " SELECT copy.cennikPodstId,copy.sklepId,copy.towId,copy.kontrId,?1"+ 
                                                                    " FROM CennikPodstTowNarzDost copy,CennikPodstTow cpt "+
                                                                    " WHERE copy.cennikPodstId= cpt.cennikPodstId AND copy.sklepId = cpt.sklepId AND copy.towId = cpt.towId "+ 
                                                                    " AND copy.cennikPodstId =?2 "+
                                                                    " AND cpt.uzId = ?1 "+
                                                                    " AND copy.uzId =?3 "+
                                                                    " AND NOT EXISTS(SELECT 1 FROM CennikPodstTowNarzDost nd "+ 
                                                                    " WHERE nd.cennikPodstId = copy.cennikPodstId AND nd.sklepId = copy.sklepId AND nd.towId = copy.towId "+ 
                                                                    " AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 ) "+
                                                                    " AND cpt.towId IN (?5)"+
                                                                    " AND cpt.sklepId IN (?4) ";
        
         /**
          * Same copy, limited to the sklep ids bound to ?4, for every towar.
          */
         public static final String NSQL_TAKE_TO_EDIT_SELECTED_SKLEP =  " INSERT INTO CennikPodstTowNarzDost(cennikPodstId,sklepId,towId,kontrId,uzId) "+ 
                                                                    " SELECT copy.cennikPodstId,copy.sklepId,copy.towId,copy.kontrId,?1"+ 
                                                                    " FROM CennikPodstTowNarzDost copy,CennikPodstTow cpt "+
                                                                    " WHERE copy.cennikPodstId= cpt.cennikPodstId AND copy.sklepId = cpt.sklepId AND copy.towId = cpt.towId "+ 
                                                                    " AND copy.cennikPodstId =?2 "+
                                                                    " AND cpt.uzId = ?1 "+
                                                                    " AND copy.uzId =?3 "+
                                                                    " AND NOT EXISTS(SELECT 1 FROM CennikPodstTowNarzDost nd "+ 
                                                                    " WHERE nd.cennikPodstId = copy.cennikPodstId AND nd.sklepId = copy.sklepId AND nd.towId = copy.towId "+ 
                                                                    " AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 ) "+
                                                                    " AND cpt.sklepId IN (?4) ";
         
        /**
         * Same copy, limited to the towar ids bound to ?4. Here ?4 carries towar ids, not sklep
         * ids as it does in the sklep variants.
         */
        public static final String NSQL_TAKE_TO_EDIT_SELECTED_TOWAR =  " INSERT INTO CennikPodstTowNarzDost(cennikPodstId,sklepId,towId,kontrId,uzId) "+ 
                                                                    " SELECT copy.cennikPodstId,copy.sklepId,copy.towId,copy.kontrId,?1"+ 
                                                                    " FROM CennikPodstTowNarzDost copy,CennikPodstTow cpt "+
                                                                    " WHERE copy.cennikPodstId= cpt.cennikPodstId AND copy.sklepId = cpt.sklepId AND copy.towId = cpt.towId "+ 
                                                                    " AND copy.cennikPodstId =?2 "+
                                                                    " AND cpt.uzId = ?1 "+
                                                                    " AND copy.uzId =?3 "+
                                                                    " AND NOT EXISTS(SELECT 1 FROM CennikPodstTowNarzDost nd "+ 
                                                                    " WHERE nd.cennikPodstId = copy.cennikPodstId AND nd.sklepId = copy.sklepId AND nd.towId = copy.towId "+ 
                                                                    " AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 ) "+
                                                                    " AND cpt.towId IN (?4) ";
        
         /**
          * Same copy, limited to products whose Towar row has an asId in the list bound to ?4,
          * resolved through a subquery on Towar.
          */
         public static final String NSQL_TAKE_TO_EDIT_SELECTED_ASORT =  " INSERT INTO CennikPodstTowNarzDost(cennikPodstId,sklepId,towId,kontrId,uzId) "+ 
                                                                    " SELECT copy.cennikPodstId,copy.sklepId,copy.towId,copy.kontrId,?1"+ 
                                                                    " FROM CennikPodstTowNarzDost copy,CennikPodstTow cpt "+
                                                                    " WHERE copy.cennikPodstId= cpt.cennikPodstId AND copy.sklepId = cpt.sklepId AND copy.towId = cpt.towId "+ 
                                                                    " AND copy.cennikPodstId =?2 "+
                                                                    " AND cpt.uzId = ?1 "+
                                                                    " AND copy.uzId =?3 "+
                                                                    " AND NOT EXISTS(SELECT 1 FROM CennikPodstTowNarzDost nd "+ 
                                                                    " WHERE nd.cennikPodstId = copy.cennikPodstId AND nd.sklepId = copy.sklepId AND nd.towId = copy.towId "+ 
                                                                    " AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 ) "+
                                                                    " AND cpt.towId IN (SELECT t.towId FROM Towar t WHERE t.asId IN(?4)) ";
         
         /**
          * Combines two limits: sklep ids from ?4 and towar taken from the asId list in ?5.
          */
         public static final String NSQL_TAKE_TO_EDIT_FROM_SELECTED_SKLEP_AND_ASORT =  " INSERT INTO CennikPodstTowNarzDost(cennikPodstId,sklepId,towId,kontrId,uzId) "+ 
                                                                    " SELECT copy.cennikPodstId,copy.sklepId,copy.towId,copy.kontrId,?1"+ 
                                                                    " FROM CennikPodstTowNarzDost copy,CennikPodstTow cpt "+
                                                                    " WHERE copy.cennikPodstId= cpt.cennikPodstId AND copy.sklepId = cpt.sklepId AND copy.towId = cpt.towId "+ 
                                                                    " AND copy.cennikPodstId =?2 "+
                                                                    " AND cpt.uzId = ?1 "+
                                                                    " AND copy.uzId =?3 "+
                                                                    " AND NOT EXISTS(SELECT 1 FROM CennikPodstTowNarzDost nd "+ 
                                                                    " WHERE nd.cennikPodstId = copy.cennikPodstId AND nd.sklepId = copy.sklepId AND nd.towId = copy.towId "+ 
                                                                    " AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 ) "+
                                                                    " AND cpt.towId IN (SELECT t.towId FROM Towar t WHERE t.asId IN(?5)) "+
                                                                    " AND cpt.sklepId IN(?4) ";
         
          /**
           * Applies the same filters as NSQL_TAKE_TO_EDIT_SELECTED_SKLEP_AND_TOWAR, with sklep ids
           * in ?4 and towar ids in ?5.
           */
          public static final String NSQL_TAKE_TO_EDIT_FROM_SELECTED_SKLEP_AND_TOWAR =  " INSERT INTO CennikPodstTowNarzDost(cennikPodstId,sklepId,towId,kontrId,uzId) "+ 
                                                                    " SELECT copy.cennikPodstId,copy.sklepId,copy.towId,copy.kontrId,?1"+ 
                                                                    " FROM CennikPodstTowNarzDost copy,CennikPodstTow cpt "+
                                                                    " WHERE copy.cennikPodstId= cpt.cennikPodstId AND copy.sklepId = cpt.sklepId AND copy.towId = cpt.towId "+ 
                                                                    " AND copy.cennikPodstId =?2 "+
                                                                    " AND cpt.uzId = ?1 "+
                                                                    " AND copy.uzId =?3 "+
                                                                    " AND NOT EXISTS(SELECT 1 FROM CennikPodstTowNarzDost nd "+ 
                                                                    " WHERE nd.cennikPodstId = copy.cennikPodstId AND nd.sklepId = copy.sklepId AND nd.towId = copy.towId "+ 
                                                                    " AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 ) "+
                                                                    " AND cpt.towId IN (?5) "+
                                                                    " AND cpt.sklepId IN(?4) ";
         
	/**
	 * Carries the five identifying columns. All four relations below are mapped with insertable
	 * and updatable false, so these key fields are what gets written. Setting a different related
	 * object does not change the stored ids.
	 */
	private TCennikPodstTowNarzDostPK primaryKey;
        private TSklep sklep;
        private TTowar towar;
        private TKontrahent dostawca;
        private TUzytkownik uzytkownik;
        /**
         * Raw action code stored as a Short. It is null until set, and getAkcjaAsEnum reads it as
         * a TDostawcaTabAction.
         */
        private Short akcja;
	
	/**
	 * The key is embedded, so each of its properties maps to its own column of this table.
	 */
	@EmbeddedId
	public TCennikPodstTowNarzDostPK getPrimaryKey() { return primaryKey; }
	public void setPrimaryKey(TCennikPodstTowNarzDostPK primaryKey) { this.primaryKey = primaryKey; }
        
        /**
         * Joins column sklepId to kontrId of TSklep, so the sklep is looked up by its kontrahent
         * id. The label annotations give form and view captions for its nazwa and nrSklepu.
         */
        @ManyToOne
	@JoinColumn(name = "sklepId", referencedColumnName = "kontrId",
                nullable = false, insertable = false, updatable = false)
	@ALabels( labels = {
		@ALabel( propId = "nazwa", formFieldLabel = "Sklep" ),
		@ALabel( propId = "nrSklepu", formFieldLabel = "Nr sklepu", viewColumnLabel = "NR", viewColumnTooltip = "Numer sklepu")
		})
	public TSklep getSklep() { return sklep; }
	public void setSklep(TSklep s) { sklep = s; }	
	
	/**
	 * Read-only link from towId to TTowar, with a form caption for its nazwa.
	 */
	@ManyToOne
	@JoinColumn(name = "towId", referencedColumnName = "towId",
                nullable = false, insertable = false, updatable = false)
	@ALabels( labels = {
		@ALabel( propId = "nazwa", formFieldLabel = "Towar" )
		})
	public TTowar getTowar() { return towar; }
	public void setTowar(TTowar t) { towar = t; }
	           
	/**
	 * Read-only link from kontrId, the kontrahent part of the key, to TKontrahent, with captions
	 * for its nazwa and miasto.
	 */
	@ManyToOne
	@JoinColumn(name = "kontrId", referencedColumnName = "kontrId",
                nullable = false, insertable = false, updatable = false)
          @ALabels( labels = {						
		@ALabel( propId = "nazwa",   formFieldLabel = "Sklep" ),
		@ALabel( propId = "miasto",   formFieldLabel = "Miasto", viewColumnLabel = "Miasto" )
		})
	public TKontrahent getDostawca() { return dostawca; }
	public void setDostawca(TKontrahent d) { dostawca = d; }
        
        /**
         * Read-only link from uzId to the owning TUzytkownik; it carries no label annotations.
         */
        @ManyToOne
	@JoinColumn(name = "uzId", referencedColumnName = "uzId",
                nullable = false, insertable = false, updatable = false)
        public TUzytkownik getUzytkownik() { return uzytkownik; }
        public void setUzytkownik(TUzytkownik uzytkownik) { this.uzytkownik = uzytkownik; }

        public Short getAkcja() { return akcja; }
        public void setAkcja(Short akcja) { this.akcja = akcja; }
        
        /**
         * Marked Transient, so JPA persists only akcja. The enum is derived again on every call
         * from the stored code, by TEntity.getEnumValue over all TDostawcaTabAction values.
         */
        @Transient
        public TCennikPodstEnum.TDostawcaTabAction getAkcjaAsEnum()
        { return TEntity.getEnumValue(
                                    TCennikPodstEnum.TDostawcaTabAction.values(), getAkcja()); }
        
        /**
         * Stores the code returned by the enum's getValue. Passing null throws
         * NullPointerException, because getValue is called on the argument directly.
         */
        public void setAkcjaAsEnum(TCennikPodstEnum.TDostawcaTabAction akcja)
        { setAkcja(akcja.getValue()); }
}
