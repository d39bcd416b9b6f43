/*
 * Holds the communication state of one client, a POS by default, for the status view. Callers feed
 * it through update, which copies session times, version and error tables from a TPosStatusData
 * snapshot. From those it derives the lost-minutes value, the disconnected flag and a
 * clock-difference warning, measured against the current time and three thresholds. The getters
 * then return the stored values. All fields are public and update rewrites them in place, so a
 * reader sees whatever the last update or direct write left.
 */
package pl.com.galnolix.retail.storechainstatus;

import pl.com.galnolix.retail.pos.IPos;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TPosDataExchangeStatus implements ICommunicationStatus.IPosDataExchangeStatus {

    public int locPosNum = 0;
    public ICommunicationStatusListener.ClientType locTypKlienta = ICommunicationStatusListener.ClientType.Pos;

    public pl.com.galnolix.retail.storechainclient.IStoreChainClientService.IStoreChainClientExceptionInfo[] locClientErrorTab = new pl.com.galnolix.retail.storechainclient.IStoreChainClientService.IStoreChainClientExceptionInfo[0];
    public pl.com.galnolix.retail.storechainclient.IStoreChainClientService.IStoreChainClientExceptionInfo[] locOldClientErrorTab = new pl.com.galnolix.retail.storechainclient.IStoreChainClientService.IStoreChainClientExceptionInfo[0];
    public String locTimeDiffMsg = null;

    public ICommunicationStatusDataSource.IStoreChainServerExceptionInfo locServerError = null;
    public ICommunicationStatusDataSource.IStoreChainServerExceptionInfo[] locOldServerErrorTab = new ICommunicationStatusDataSource.IStoreChainServerExceptionInfo[0];
    public int locErrorMinutes = 0; // czas przerwy w połączeniu - ile mija między udanym połączeniem, a kolejnym; -1 to stan nieznany
    public int locLostMinutes = 0;// opóźnienie - informuje, ile minęło od ostatniego udanego połączenia z klientem

    public IDateTime locLastSessionStart = null;
    public IDateTime locLastSessionStop = null;
    public IDateTime locLastSessionSuccess = null;   // czas ostatniego udanego połączenia z klientem

    public String locScServerName = null;       // Nazwa serwera SC

    /**
     * Starts true, so before any update the client reads as disconnected.
     */
    public boolean locIsDisconnected = true;

    public int[] locVersion = new int[0];

    public IPos.IStatusPos locPosAdvance = null;

    @Override
    public IPos.IStatusPos getPosAdvance() {
        return this.locPosAdvance;
    }

    @Override
    public ICommunicationStatusDataSource.IStoreChainServerExceptionInfo[] getOldServerError() {
        return this.locOldServerErrorTab;
    }

    @Override
    public int getCommunicationErrorMinutes() {
        return this.locErrorMinutes;
    }

    @Override
    public int getCommunicationLostMinutes() {
        return this.locLostMinutes;
    }

    @Override
    public ICommunicationStatusDataSource.IStoreChainServerExceptionInfo getServerError() {
        return this.locServerError;
    }

    @Override
    public pl.com.galnolix.retail.storechainclient.IStoreChainClientService.IStoreChainClientExceptionInfo[] getClientError() {
        return this.locClientErrorTab;
    }

    @Override
    public pl.com.galnolix.retail.storechainclient.IStoreChainClientService.IStoreChainClientExceptionInfo[] getOldClientError() {
        return this.locOldClientErrorTab;
    }

    @Override
    public ICommunicationStatusListener.ClientType getClientType() {
        return this.locTypKlienta;
    }

    @Override
    public int getClientNumber() {
        return this.locPosNum;
    }

    @Override
    public IDateTime getLastSessionStart() {
        return this.locLastSessionStart;
    }

    @Override
    public IDateTime getLastSessionStop() {
        return this.locLastSessionStop;
    }

    @Override
    public IDateTime getLastSessionSuccess() {
        return this.locLastSessionSuccess;
    }

    @Override
    public boolean isDisconnected() {
        return this.locIsDisconnected;
    }

    @Override
    public String getTimeDiffMsg() {
        return this.locTimeDiffMsg;
    }

    @Override
    public int[] getPosAppVersion() {
        return this.locVersion;
    }

    /**
     * All thresholds are in minutes. maxCommErrMin is the elapsed time after which the client
     * counts as disconnected; 0 or less turns that test off. maxLostMin is the smallest delay
     * worth storing. maxTimeDiffMin is the allowed clock skew; -1 turns that check off. The branch
     * taken depends on which session times are present and on their order.
     */
    public void update(pl.com.galnolix.retail.storechainstatus.element.TPosStatusData tPosStatusData, int maxCommErrMin, int maxLostMin, int maxTimeDiffMin) {
        // One clock reading serves every branch, so all elapsed times in this call are measured
        // against the same instant.
        final IDateTime now = pl.com.galnolix.utilities.datetime.TDateTimeFactory.createDateTime();

        this.locVersion = tPosStatusData.locVersion;

        this.locLastSessionStart = tPosStatusData.lastSessionStart;
        this.locLastSessionStop = tPosStatusData.lastSessionStop;
        this.locLastSessionSuccess = tPosStatusData.lastSessionStop;

        // No session start seen: the delay is unknown and the client counts as disconnected.
        if (tPosStatusData.lastSessionStart == null) {
            // locErrorMinutes is left as it was in this branch.
            this.locLostMinutes = -1;
            this.locIsDisconnected = true;
        } else if (tPosStatusData.lastSessionStart != null
                && tPosStatusData.lastSessionStop == null) {
            // A session has started with no stop yet, so the gap between successful connections
            // cannot be known.
            this.locErrorMinutes = -1;

            long diffTime = now.getTime().getTime() - tPosStatusData.lastSessionStart.getTime().getTime();
            // Writes the current time into the caller's snapshot, so the next update with the same
            // object sees a stop time and takes a later branch. This object's locLastSessionStop
            // was already copied above and stays null until then.
            tPosStatusData.lastSessionStop = now;

            // Integer division drops the seconds; for example, 7 min 50 s elapsed gives 7. When
            // the result is below maxLostMin, the previous locLostMinutes is kept, not cleared.
            int minutesFromLastHeartBeat = (int) (diffTime / 60000);
            if (minutesFromLastHeartBeat >= maxLostMin) {
                this.locLostMinutes = minutesFromLastHeartBeat;
            }

            if (maxCommErrMin > 0 && minutesFromLastHeartBeat >= maxCommErrMin) {
                this.locIsDisconnected = true;
            } else {
                this.locIsDisconnected = false;
            }
        } else if (tPosStatusData.lastSessionStart.compareTo(tPosStatusData.lastSessionStop) > 0) {
            // The start is later than the stop, so the delay is the gap from the last stop to the
            // new start. For example, a stop at 10:00 and a start at 10:25 with maxLostMin 15
            // gives locLostMinutes 25.
            long diffTime = tPosStatusData.lastSessionStart.getTime().getTime() - tPosStatusData.lastSessionStop.getTime().getTime();

            int minutesFromLastError = (int) (diffTime / 60000);
            if (minutesFromLastError >= maxLostMin) {
                this.locLostMinutes = minutesFromLastError;
            }

            // The disconnected test still uses the time since the last start, not the gap computed
            // above.
            diffTime = now.getTime().getTime() - tPosStatusData.lastSessionStart.getTime().getTime();

            int minutesFromLastHeartBeat = (int) (diffTime / 60000);
            if (maxCommErrMin > 0 && minutesFromLastHeartBeat >= maxCommErrMin) {
                this.locIsDisconnected = true;
            } else {
                this.locIsDisconnected = false;
            }

        } else if (tPosStatusData.lastSessionStart.compareTo(tPosStatusData.lastSessionStop) <= 0) {
            // The stop is at or after the start, so the delay is measured from the session start
            // to now.
            long diffTime = now.getTime().getTime() - tPosStatusData.lastSessionStart.getTime().getTime();

            int minutesFromLastError = (int) (diffTime / 60000);
            if (minutesFromLastError >= maxLostMin) {
                this.locLostMinutes = minutesFromLastError;
            }

            if (maxCommErrMin > 0 && minutesFromLastError >= maxCommErrMin) {
                this.locIsDisconnected = true;
            } else {
                this.locIsDisconnected = false;
                // Only this branch resets the delay to 0 when the client counts as connected.
                this.locLostMinutes = 0;
            }
        }

        // The error tables are stored as the same array references the snapshot holds, and the
        // getters return them unchanged.
        this.locServerError = tPosStatusData.locServerError;
        this.locClientErrorTab = tPosStatusData.locClientExceptionTab;

        this.locOldServerErrorTab = tPosStatusData.locOldServerErrorTab;
        this.locOldClientErrorTab = tPosStatusData.locOldClientExceptionTab;

        // When either clock reading is missing, the earlier warning text is kept unchanged.
        if (tPosStatusData.localClientTime != null
                && tPosStatusData.serverTime != null) {
            this.locTimeDiffMsg = null;

            if (maxTimeDiffMin != -1) {
                long clientTime = tPosStatusData.localClientTime.getTime().getTime();
                long serverTime = tPosStatusData.serverTime.getTime().getTime();

                // The skew is truncated to whole minutes and must strictly exceed the limit. With
                // a limit of 5, a difference of 5 min 59 s gives 5 and no warning, while 6 min
                // gives one.
                if (Math.abs(clientTime - serverTime) / 60000 > maxTimeDiffMin) {
                    String messageDiff = "";
                    messageDiff += "UWAGA! Czas lokalny kasy różni się od czasu serwera o więcej niż " + maxTimeDiffMin + " min.";
                    messageDiff += "\n  Czas serwera: " + tPosStatusData.serverTime.toStringFormatted("dd.MM.yyyy HH:mm:ss");
                    messageDiff += "\n  Czas kasy:    " + tPosStatusData.localClientTime.toStringFormatted("dd.MM.yyyy HH:mm:ss");
                    this.locTimeDiffMsg = messageDiff;
                }
            }
        }
        this.locScServerName = tPosStatusData.serverName;
    }

    @Override
    public String getScServerName() {
        return locScServerName;
    }
}
