/*
 * Source of status data that reads POS records as a list and shop records as a closable iterator,
 * each read taking the last control time.
 */
package pl.com.galnolix.retail.storechainstatus;

import java.util.ArrayList;

import pl.com.galnolix.retail.pos.IPos;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface ICommunicationStatusDataSource {
	ArrayList<IPos> readPosInfo(IDateTime pLastControlTime) throws Exception;

	UdrClosableIterator readShopInfo(IDateTime pLastControlTime) throws Exception;
}
