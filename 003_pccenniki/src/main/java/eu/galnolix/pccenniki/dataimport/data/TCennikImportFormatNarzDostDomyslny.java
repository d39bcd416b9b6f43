/*
 * A JPA entity linking a user id to an import format, marking that format as the user's default.
 * Each row points to its format through the cennikImportFormatNarzDostId join column. The two
 * native SQL constants remove every default row of a user and insert a new one. Running the delete
 * before the insert leaves that user with only the new default.
 */
package eu.galnolix.pccenniki.dataimport.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity @Table(name = "CennikImportFormatNarzDostDomyslny")
public class TCennikImportFormatNarzDostDomyslny extends TEntity {

    private static final long serialVersionUID = 1L;
    /**
     * Positional parameter ?1 is the user id; every default row of that user is deleted, whatever
     * the format.
     */
    public static final String SQL_REMOVE_DOMYSLNY = "delete from CennikImportFormatNarzDostDomyslny where uzId = ?1";
    /**
     * ?1 is the format key and ?2 the user id; the column matches the join column of
     * formatDomyslny.
     */
    public static final String SQL_SET_DOMYSLNY = "insert into CennikImportFormatNarzDostDomyslny( cennikImportFormatNarzDostId, uzId) " +
            " values(?1, ?2)";
    private Long cennikImportFormatNarzDostDomyslnyId;
    private Long uzId;
    private TCennikImportFormatNarzDost formatDomyslny;

    public TCennikImportFormatNarzDostDomyslny() {
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getCennikImportFormatNarzDostDomyslnyId() {
        return cennikImportFormatNarzDostDomyslnyId;
    }

    public void setCennikImportFormatNarzDostDomyslnyId(Long cennikImportFormatDomyslnyId) {
        this.cennikImportFormatNarzDostDomyslnyId = cennikImportFormatDomyslnyId;
    }

    public Long getUzId() {
        return uzId;
    }

    public void setUzId(Long uzId) {
        this.uzId = uzId;
    }

    /**
     * The owning side of the relation: the join column holds the format's key, and the format's
     * defaultsForUsers is mapped by this property.
     */
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @ManyToOne
    @JoinColumn(name = "cennikImportFormatNarzDostId")
    public TCennikImportFormatNarzDost getFormatDomyslny() {
        return formatDomyslny;
    }

    public void setFormatDomyslny(TCennikImportFormatNarzDost formatDomyslny) {
        this.formatDomyslny = formatDomyslny;
    }

}
