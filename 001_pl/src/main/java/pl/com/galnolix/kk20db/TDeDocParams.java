/*
 * Holds package-private mutable values: an operator id kept as a plain int that reads 0 until set,
 * plus a posid identifier, a system number and an additional operator id, which all stay null
 * until set.
 */
package pl.com.galnolix.kk20db;

import pl.com.galnolix.udr.UdrIdentifier;

class TDeDocParams {
	private int operatorId;

	private UdrIdentifier posid 		= null;
	private Integer       systemNumber	= null;
	private Integer 	  addOperatorId = null;


	Integer getAddOperatorId() {
		return addOperatorId;
	}

	int getOperatorId() {
		return operatorId;
	}

	UdrIdentifier getPosid() {
		return posid;
	}

	Integer getSystemNumber() {
		return systemNumber;
	}

	void setAddOperatorId(Integer param) {
		addOperatorId = param;
	}

	void setOperatorId(int param) {
		operatorId = param;
	}

	void setPosid(UdrIdentifier param) {
		posid = param;
	}

	void setSystemNumber(Integer param) {
		systemNumber = param;
	}

}
