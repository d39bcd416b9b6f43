/*
 * Mutable communication state the serial engine shares with its protocol object: mode and protocol
 * state, busy flag, task details, timing counters and the last packet sent.
 */
package pl.com.galnolix.tango.engine.serialport;

import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.engine.TTangoPacket.TASK_SUBTYPE;
import pl.com.galnolix.tango.engine.TTangoPacket.TASK_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket.TRANSMISSION_TYPE;

/**
 * <p> Stan komunikacji </p>
 *
 */
public class TTangoSerialPortState {

	enum TANGO_COMM_MODE {
		MODE_OFF,
		MODE_LISTENING,
		MODE_CONNECTING
	}

	enum TANGO_COMM_STATE {
		STATE_ERROR,
		STATE_IDLE,
		STATE_CONNECTED,
		STATE_DATA_HANDLE,
		STATE_PACKET_RECEIVED,
		STATE_PACKET_SENT,
		STATE_PACKET_ACCEPTED,
		STATE_PACKET_REJECTED,
		STATE_RESETTING,
		STATE_ECOPY
	}

	TANGO_COMM_STATE   State;
	TANGO_COMM_MODE    Mode;

	// trwa obsługa transmisji
	boolean            IsBusy;

	// Stan dla prodkołu wysokiego poziomu
	boolean            IsLastPacket;
	boolean            IsPacketConfirmed;
	TRANSMISSION_TYPE  DataMode;
	TASK_TYPE          Type;
	TASK_SUBTYPE       SubType;
	String             DataRangeFrom;
	String             DataRangeTo;
	String             ErrorCode;

	// Timeout engina
	long               LastAnswerTimeTicks;
	/**
	 * Each send stamps LastAnswerTimeTicks, and each non-empty, known incoming packet stamps
	 * LastRequestTimeTicks. The engine measures its 1500 ms and 10000 ms timeouts from these.
	 */
	long               LastRequestTimeTicks;
	int                RetryCount;

	/**
	 * Only the packet overload of sendByte sets this; single-byte sends leave it unchanged.
	 */
	TTangoPacket       lastSendPacket;

}
