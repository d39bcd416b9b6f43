/*
 * Holds one field value together with its UDR field type and an index. BIGDECIMAL values are
 * normalized on construction through TNumbersFactory, so getWartosc returns the asBigDecimal
 * result for that type.
 */
package pl.com.galnolix.clps.db;

import java.math.BigDecimal;

import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TWartoscPola {

	private UdrStruct.FieldType typ;
	private Object wartosc;
	private int inx;
	private UdrStruct udr = null;

    TWartoscPola(UdrStruct.FieldType typ, Object wartosc, int inx) {
		this.typ = typ;
		// For BIGDECIMAL the value must be a BigDecimal or an INumber; any other class fails the
		// cast with a ClassCastException. Values of other types are kept as given.
		if(this.typ == UdrStruct.FieldType.BIGDECIMAL) {
			if(wartosc instanceof BigDecimal){
				this.wartosc = TNumbersFactory.createNumber((BigDecimal) wartosc).asBigDecimal();
			} else {
				this.wartosc = TNumbersFactory.createNumber((INumber) wartosc).asBigDecimal();
			}
		} else {
			this.wartosc = wartosc;
		}
		this.inx = inx;
	}

	UdrStruct.FieldType getTyp() {
		return typ;
	}

	Object getWartosc() {
		return wartosc;
	}

        int getIndeks() {
            return inx;
        }

	UdrStruct getUdrStruct() { return udr; }
}
