/*
 * Mutable state the engine shares with its protocol: mode, last operation time and current task.
 */
package pl.com.galnolix.tango.engine.ftpmanager;

public class TTangoFTPManagerState {

	enum TANGO_COMM_MODE {
		MODE_OFF,
		MODE_LISTENING,
		MODE_WORKING
	}

	TANGO_COMM_MODE   Mode;

	// Logika obsługi zadań
	long			  LastOperationTime;
	String            ActualTask;
	String            TaskFile;

}
