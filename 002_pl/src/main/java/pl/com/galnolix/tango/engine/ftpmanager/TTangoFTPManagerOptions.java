/*
 * Plain settings holder: FTP server access, task-file flags, and the daily schedule window and
 * interval.
 */
package pl.com.galnolix.tango.engine.ftpmanager;

import java.util.BitSet;

public class TTangoFTPManagerOptions {

	public String  cfgConfigAddress;
	public int     cfgConfigPort;
	public String  cfgConfigLogin;
	public String  cfgConfigPassword;
	public String  cfgConfigDirectory;

	public boolean cfgOptionsChangeTaskFileName;
	public boolean cfgOptionsUseRECREQ;

	public String  cfgScheduleStart;
	public String  cfgScheduleStop;

	/**
	 * Minutes; the engine multiplies this by 60000, so 5 means it waits 300000 ms after the last
	 * operation.
	 */
	public int     cfgScheduleInterval;

	public BitSet  cftScheduleReport; 
	public BitSet  cfgScheduleExport;

}
