/*
 * Builds the status client service from one config section, with defaults for every key.
 * createStatusInfoPanel wraps the service in a TVECommunicationStatus editor together with the
 * supplied UI parts and status data source. createStatusClientService returns the bare service
 * with a null data source. Both read the same keys with the same defaults, so a change to a key or
 * default has to be made in both.
 */
package pl.com.galnolix.retail.storechainstatus;

import java.awt.Font;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.retail.storechainworker.TStoreChainStatusWorker;

public class TStoreChainStatusFactory {

	/**
	 * Reads the connection and threshold settings, creates the client service with aStatusDb, and
	 * returns the UI editor bound to it. The config keys and defaults here must stay in line with
	 * createStatusClientService.
	 */
	public static IVisualEditor createStatusInfoPanel(IUiToolkit aUiToolkit, IVirtualIcon aMenuIcon, IVirtualIcon aMenuIconInfo, IVirtualKey aMenuKey,
			Font aRowFont, boolean aShowDetailedLostMessagesAlways, ISIngleSectionConfigParams aConfig, ICommunicationStatusDataSource aStatusDb, TUiBlockingListener aBlLis, IEventJournal aEvlog) {

		final String SRV_HOST = "StatusHostIp";
		final String SRV_PORT = "StatusHostPort";
		// The resource name comes from the worker and is not configurable.
		final String SRV_RES_NAME = TStoreChainStatusWorker.getScsStatusResourceName();

		final String SRV_TIMEOUT_MSEC = "StatusTimeoutMsec";
		final String SRV_THRESHOLD_LOST_CONNECTION_MIN = "StatusThresholdLostConnectionMin";
		final String SRV_THRESHOLD_DISCONNECTED_MIN = "StatusThresholdDisconnectedMin";
		final String ALLOWED_CLIENT_SERVER_TIME_DIFF = "ClientServerTimeDiffAllowedMinutes";
		final String TRANSMISSION_COMPRESSED = "TransmissionCompressed";

		// An empty host and port 0 are the defaults when the section lacks these keys.
		String host = aConfig.readParamAsStringWithDefault(SRV_HOST,"");
		int port = aConfig.readParamAsIntWithDefault(SRV_PORT, 0);
		String srvRes = SRV_RES_NAME;
		int srvTimeout = aConfig.readParamAsIntWithDefault(SRV_TIMEOUT_MSEC, 0);
		// Defaults: a 10-minute lost threshold, 1440 minutes (24 hours) before a client counts as
		// disconnected, and a 15-minute allowed clock difference. Configuring -1 for the time
		// difference turns the check off, and 0 or less for the disconnected threshold turns off
		// time-based disconnection.
		int thresholdLostConnection = aConfig.readParamAsIntWithDefault(SRV_THRESHOLD_LOST_CONNECTION_MIN, 10);
		int thresholdDisconnected = aConfig.readParamAsIntWithDefault(SRV_THRESHOLD_DISCONNECTED_MIN, 1440);
		int dopuszczalnaRoznicaCzasu = aConfig.readParamAsIntWithDefault(ALLOWED_CLIENT_SERVER_TIME_DIFF, 15);
		boolean transportCompressed = aConfig.readParamAsBooleanWithDefault(TRANSMISSION_COMPRESSED, false);

		TStoreChainStatusClientService statsSery = new TStoreChainStatusClientService(host, port, aEvlog, srvRes, srvTimeout, transportCompressed, aStatusDb, thresholdLostConnection,
				thresholdDisconnected, dopuszczalnaRoznicaCzasu);

		return new TVECommunicationStatus(statsSery, aUiToolkit, aMenuIcon, aMenuIconInfo, aMenuKey, aRowFont, aShowDetailedLostMessagesAlways, 
				aBlLis);
	}	

	/**
	 * Same settings and defaults as createStatusInfoPanel, but passes a null status data source
	 * and does not connect. The first getStatusInfo call connects and loads the client list.
	 */
	public static TStoreChainStatusClientService createStatusClientService(ISIngleSectionConfigParams aConfig, IEventJournal aEvlog) {

		final String SRV_HOST = "StatusHostIp";
		final String SRV_PORT = "StatusHostPort";
		final String SRV_RES_NAME = TStoreChainStatusWorker.getScsStatusResourceName();

		final String SRV_TIMEOUT_MSEC = "StatusTimeoutMsec";
		final String SRV_THRESHOLD_LOST_CONNECTION_MIN = "StatusThresholdLostConnectionMin";
		final String SRV_THRESHOLD_DISCONNECTED_MIN = "StatusThresholdDisconnectedMin";
		final String ALLOWED_CLIENT_SERVER_TIME_DIFF = "ClientServerTimeDiffAllowedMinutes";
		final String TRANSMISSION_COMPRESSED = "TransmissionCompressed";

		String host = aConfig.readParamAsStringWithDefault(SRV_HOST,"");
		int port = aConfig.readParamAsIntWithDefault(SRV_PORT, 0);
		String srvRes = SRV_RES_NAME;
		int srvTimeout = aConfig.readParamAsIntWithDefault(SRV_TIMEOUT_MSEC, 0);
		int thresholdLostConnection = aConfig.readParamAsIntWithDefault(SRV_THRESHOLD_LOST_CONNECTION_MIN, 10);
		int thresholdDisconnected = aConfig.readParamAsIntWithDefault(SRV_THRESHOLD_DISCONNECTED_MIN, 1440);
		int dopuszczalnaRoznicaCzasu = aConfig.readParamAsIntWithDefault(ALLOWED_CLIENT_SERVER_TIME_DIFF, 15);
		boolean transportCompressed = aConfig.readParamAsBooleanWithDefault(TRANSMISSION_COMPRESSED, false);

		// A null is passed in the data-source position of the constructor.
		TStoreChainStatusClientService statsSery = new TStoreChainStatusClientService(host, port, aEvlog, srvRes, srvTimeout, transportCompressed, null, thresholdLostConnection,
				thresholdDisconnected, dopuszczalnaRoznicaCzasu);

		return statsSery;
	}
}
