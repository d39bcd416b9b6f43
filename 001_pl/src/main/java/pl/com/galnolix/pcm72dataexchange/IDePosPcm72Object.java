/*
 * Contract for an exchange object that exposes its data as three UdrStruct views (combined, POS
 * data and Pcm72 data), tagged with a TDePosPcm72ObjectType kind.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.udr.UdrStruct;

public interface IDePosPcm72Object {

    public enum TDePosPcm72ObjectType {
	UnsupportedOperation, UpdateShiftOpen, IncorrectPaymentOnShiftOpen, DeleteDocument, ReadZmiana, UpdateFiscalReport, RemoveErrorDocument, RemoveSummaryDocs
    }

    UdrStruct asUdr();

    UdrStruct getPosData();

    UdrStruct getPcm72Data();

    TDePosPcm72ObjectType getObjectType();
}
