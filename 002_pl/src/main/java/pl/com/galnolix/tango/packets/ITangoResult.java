/*
 * Common contract for results that build a packet for a given medium and report whether they are
 * the last one.
 */
package pl.com.galnolix.tango.packets;

import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;

public interface ITangoResult
{
	TTangoPacket getPacket( ITangoEngine.TANGO_TYPE medium );

	boolean isLastPacket();
}
