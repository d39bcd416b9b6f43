package eu.galnolix.pccenniki.cennikczas.data;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TUzytkownik;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * TCennikLog class.
 * 
 * <p>Class defines structure of the cennikLog table which holds information about 
 * major changes of a price list (see {@link Typ}).</p>
 */
@Entity
@Table(name = "CennikLog")
@NamedNativeQuery(name = TCennikLog.NQ_DELETE_BY_CENNIKID, 
	query = "delete from CennikLog where cennikId = ?1")
public class TCennikLog extends TEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final String NQ_DELETE_BY_CENNIKID = "TCennikLog.deleteByCennikId"; 
	
	private Long cennikLogId;
	/**
	 * A new log entry defaults to the moment it is constructed.
	 */
	private Date data = new Date();
	private TCennik cennik;
	private TUzytkownik uzytkownik;
	private Short typ;
	
	public static final String P_DATA = "data";
	public static final String P_DATA_AS_STRING = "dataAsString";
	/**
	 * Property path used for filtering and display. It points at the user's surname, not the id.
	 */
	public static final String P_UZYTKOWNIK = "uzytkownik.nazwisko";
	public static final String P_CENNIK_ID = "cennik.cennikId";
	public static final String P_TYP_AS_ENUM = "typAsEnum";  

	/**
	 * Gets identification number.
	 *
	 * @return identification number.
	 */
	@Id 
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getCennikLogId() {
		return cennikLogId;
	}

	/**
	 * Sets identification number.
	 *
	 * @param value is identification number.
	 */
	public void setCennikLogId(Long value) {
		this.cennikLogId = value;
	}

	/**
	 * Gets user entity.
	 * 
	 * @return user entity.
	 */
	@ManyToOne @JoinColumn(name = "uzId")
	public TUzytkownik getUzytkownik() {
		return uzytkownik;
	}
	
	/**
	 * Sets user entity.
	 * 
	 * @param value is user entity.
	 */
	public void setUzytkownik(TUzytkownik value) {
		this.uzytkownik = value;
	}

	/**
	 * Gets price list entity.
	 * 
	 * @return price list entity.
	 */
	@ManyToOne @JoinColumn(name = "cennikId")
	public TCennik getCennik() {
		return cennik;
	}

	/**
	 * Sets price list entity.
	 * 
	 * @param value is price list entity.
	 */
	public void setCennik(TCennik value) {
		this.cennik = value;
	}
	
	/**
	 * Gets description of entity.
	 * 
	 * @return description of entity.
	 */
	@Transient
	@ADescription
	@AJpql(propertyFilterExpression = "???." + P_DATA)
	@ALabel(viewColumnLabel = "Data")
	public String getDataAsString() {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe. With
		// data null, format throws.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(this.data);
	}
	
	/**
	 * Gets date of modification of price list.
	 * 
	 * @return date of modification of price list.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	public Date getData() {
		return data;
	}

	/**
	 * Sets date of modification of price list.
	 * 
	 * @param value is date of modification of price list.
	 */
	public void setData(Date value) {
		this.data = value;
	}

	/**
	 * Gets type of modification of price list.
	 * 
	 * @return type of modification of price list.
	 */
	public Short getTyp() {
		return typ;
	}

	/**
	 * Sets type of modification of price list.
	 * 
	 * @param value is type of modification of price list.
	 */
	public void setTyp(Short value) {
		this.typ = value;
	}

	/**
	 * Gets type of modification of price list as Typ enumerator.
	 * 
	 * @return type of modification of price list.
	 */
	@Transient
	@AJpql(propertyFilterExpression = "???.typ")
	@ALabel(formFieldLabel = "Typ")
	public Typ getTypAsEnum() {
		// Maps the stored short back to Typ. For example, 2 gives ACTIVATION.
		return TEntity.getEnumValue(Typ.values(), getTyp());
	}

	/**
	 * Sets type of modification of price list.
	 * 
	 * @param value is type of modification of price list.
	 */
	public void setTypAsEnum(Typ value) {
		// A null value throws NullPointerException here. The stored code cannot be cleared through
		// this setter.
		this.setTyp(value.getValue());
	}
	
	/**
	 * Typ enumerator.
	 * 
	 * <p>Enumerator holds possible values of type of modification of price list.</p>
	 */
	public enum Typ implements TEntity.IEnumType {
		/** Utworzenie cennika. */
		CREATED("Utworzenie cennika", 1),
			
		/** Aktywacja cennika. */
		ACTIVATION("Aktywacja cennika", 2),
		
		/** Wycofanie cennika. */
		CANCELED("Wycofanie cennika", 3),

		/** Zatwierdzenie cennika. */
		SUBMITTED("Zatwierdzenie cennika", 4);

		private final String name;
		private final Short value;
		
		private Typ(String n, int v) {
			name = n;
			// These numbers are what gets persisted. Changing or reusing one changes the meaning
			// of rows already stored.
			value = new Short((short) v);
		}

		@Override
		public String toString() {
			return name;
		}

		@Override
		public Short getValue() {
			return value;
		}
	}
}
