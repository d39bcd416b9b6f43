/*
 * Links a user id to the import format chosen as that user's default, and TCennikImportFormat
 * reads these rows to mark the default in getOpis. SQL_REMOVE_DOMYSLNY deletes all of a user's
 * rows and SQL_SET_DOMYSLNY inserts one. Running them in that order leaves at most one default per
 * user.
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

/**
 * Użytkownik może mieć ustawiony jeden format jako domyślny
 *
 */
@Entity
@Table(name = "CennikImportFormatDomyslny")
public class TCennikImportFormatDomyslny extends TEntity {

    private static final long serialVersionUID = 1L;
    /**
     * ?1 is the user id; SQL_SET_DOMYSLNY takes the format id as ?1 and the user id as ?2.
     */
    public static final String SQL_REMOVE_DOMYSLNY
            = "delete from CennikImportFormatDomyslny where uzId = ?1";
    public static final String SQL_SET_DOMYSLNY
            = "insert into CennikImportFormatDomyslny( cennikImportFormatId, uzId) "
            + " values(?1, ?2)";

    private Long cennikImportFormatDomyslnyId;
    /**
     * Plain user id rather than a relation, matched by TCennikImportFormat.defaultForUser.
     */
    private Long uzId;
    private TCennikImportFormat formatDomyslny;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getCennikImportFormatDomyslnyId() {
        return this.cennikImportFormatDomyslnyId;
    }

    public void setCennikImportFormatDomyslnyId(Long cennikImportFormatDomyslnyId) {
        this.cennikImportFormatDomyslnyId = cennikImportFormatDomyslnyId;
    }

    public Long getUzId() {
        return this.uzId;
    }

    public void setUzId(Long v) {
        this.uzId = v;
    }

    /**
     * Owning side of the defaultsForUsers collection, joined on column cennikImportFormatId.
     */
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @ManyToOne
    @JoinColumn(name = "cennikImportFormatId")
    public TCennikImportFormat getFormatDomyslny() {
        return this.formatDomyslny;
    }

    public void setFormatDomyslny(TCennikImportFormat v) {
        this.formatDomyslny = v;
    }

}
