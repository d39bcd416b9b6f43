/*
 * Mutable set of discount rules with a date and error status that converts to a UdrStruct;
 * ICLPSDbController reads and writes it.
 */
package pl.com.galnolix.clps.data;

import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IDaneRegulClm {
	UdrStruct asUdr() throws Exception;

	IDateTime getData();

	void setData(IDateTime aData);

	long getErrorCode();

	void setErrorCode(long aErrorCode);

	String getErrorDesc();

	void setErrorDesc(String aErrorDesc);

	IRegulaClm[] getReguly();

	void setReguly(IRegulaClm[] aReguly);

}
