/*
 * Holds a JPQL condition matching AsortSklep rows whose asId has no TAsortParent row, or whose
 * parent row's cast parentAsId equals a fixed literal.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

public class TCennikPodstQueries {



    public class AsortSklep {
        public static final String JPQL_ROOT_IDS = " not exists( select p.id from TAsortParent p where p.id = this.primaryKey.asId) " +
                "or exists (select tpa.parentAsId from TAsortParent tpa where tpa.id = this.primaryKey.asId and CAST(tpa.parentAsId varchar(20))='')";
    }
}
