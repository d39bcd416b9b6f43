/*
 * A database upgrade service for the price-list application. It hands the base upgrade service the
 * application's identity: name and version from the manifest, the application type, the upgrade
 * task code and the object type. It also supplies the starting upgrade number and builds the
 * upgrade object for a given root folder.
 */
package eu.galnolix.pccenniki.dbupgrade;

import eu.galnolix.pccenniki.jobs.TPCCennikiJobScheduler;
import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcmdb.upgrade.TAbstractUpgrade;
import eu.galnolix.pcmdb.upgrade.TAbstractUpgradeService;
import eu.galnolix.servlet.ApplicationId;
import eu.galnolix.servlet.TManifestInfo;

public class TPCCennikiUpgradeService extends TAbstractUpgradeService {

	public static final String APP_NAME = "PCCenniki UPGRADE";
	/**
	 * Upgrade number the base service starts from; unboxed to `short` by `getInitUpgradeNumber`.
	 */
	public static final Short INIT_UPGRADE_NUMBER = (short) 20200;
	
	public TPCCennikiUpgradeService(IDbConnectionsManager dbmanager, String rootFolder) {
		super(dbmanager, rootFolder);
	}

	@Override
	protected Short getTypObiektu() {
		return TTask.TTypObiektu.BRAK.getValue();
	}

	@Override
	public String getAppName() {
		return TManifestInfo.getAppName();
	}

	@Override
	public Short getAppType() {
		return ApplicationId.PCCenniki.getValue();
	}

	@Override
	public String getAppVersion() {
		return TManifestInfo.getVersion();
	}

	@Override
	protected Short getUpgradeTaskValue() {
		return TPCCennikiJobScheduler.TPCCennikiTask.UPGRADE.getValue();
	}

	@Override
	protected String getUpgradeTaskStringValue() {
		return TPCCennikiJobScheduler.TPCCennikiTask.UPGRADE.toString();
	}

	@Override
	public TAbstractUpgrade createUpgradeObject(String rootFolder) {
		// Each call creates a new upgrade object bound to the given root folder.
		return new TPCCennikiUpgrade(rootFolder);
	}

	@Override
	public short getInitUpgradeNumber() {
		return INIT_UPGRADE_NUMBER;
	}

}
