/*
 * Periodically checks a remote HTTP location for an application version that differs from the
 * running one, and downloads it into a local directory. start launches one daemon thread running
 * TLocUpdate. That thread wakes every second, runs a check whenever the configured pause has
 * passed, and stops after close sets the shared flag. When a download finishes,
 * TLocDownloadListener records the version, and notifyDownload sends status 3 with that version to
 * every registered listener. Listeners added later get the same notice at once.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import eu.galnolix.verupdate.HTTPDownloadFile;
import eu.galnolix.verupdate.IDownloadFileListener;
import eu.galnolix.verupdate.dynavercheck.DynaVerCheck;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Klasa odpowiedzialna za pobieranie nowych wersji aplikacji
 *
 */
public class TPcmReplClientUpdate {

  /**
   * Non-null once start has run; it keeps a later start call from creating another worker thread.
   */
  private TLocUpdate locUpdateRun = null;
  /**
   * Shared between the caller and the worker thread, so it is read and written only through
   * synchronized methods.
   */
  private boolean toClose = false;
  /**
   * Static, so each download started by any instance replaces these values.
   */
  private static HTTPDownloadFile httpDownloadFile = null;
  private static IDownloadFileListener httpDownloadFileListener = null;
  private String locUrlLocation = "";
  private String locUrlFile = "";
  /**
   * Empty until a download completes; once set, status 3 with this version is sent to current and
   * later listeners.
   */
  private String downloadedSoftwareVersion = "";
  private String pendingSoftwareVersion = "";

  private String targetDirStr = "";

  /**
   * Interval between checks in seconds; the constructor always overwrites this default.
   */
  private int PAUSE = 300;
  private IEventJournal locLog = null;
  private ArrayList<IDownloadFileListener> locListener = null;

  public TPcmReplClientUpdate(String aURL, String aTargetDirStr, int aPauseTime, IEventJournal aLocLog) {
    //Parsowanie URL
    String[] url2 = parseUrl(aURL);
    // parseUrl returns an empty array when the URL cannot be split, which leaves location and file
    // empty, so the worker exits right after logging its start.
    if (url2.length == 2) {
      locUrlLocation = url2[0];
      locUrlFile = url2[1];
    }
    targetDirStr = aTargetDirStr;
    // aPauseTime is in minutes: 5 becomes 300 seconds, which the loop compares as 300000
    // milliseconds.
    PAUSE = 60 * aPauseTime;
    locLog = aLocLog;
    locListener = new ArrayList<IDownloadFileListener>();
  }

  /**
   * Dodanie listenera do odbierania zdarzeń ze scigania plików z www
   */
  public synchronized void addDownloadListener(IDownloadFileListener aListener) {
    // Identity comparison keeps the same listener object from being registered twice.
    for (int k = 0; k < locListener.size(); k++) {
      if (locListener.get(k) == aListener) {
        return;
      }
    }
    locListener.add(aListener);
    // A listener added after a download has finished still learns the downloaded version
    // immediately.
    if (downloadedSoftwareVersion.length() > 0) {
      aListener.notifyDownloadStatus(3, downloadedSoftwareVersion);
    }
  }

  public synchronized void removeDownloadListener(IDownloadFileListener aListener) {
    for (int k = 0; k < locListener.size(); k++) {
      if (locListener.get(k) == aListener) {
        locListener.remove(k);
        return;
      }
    }
  }

  private synchronized void notifyDownload() {
    if (downloadedSoftwareVersion.length() > 0) {
      for (int k = 0; k < locListener.size(); k++) {
        locListener.get(k).notifyDownloadStatus(3, downloadedSoftwareVersion);
      }
    }
  }

  /**
   * Rozkłada url na dwie części: [0] - lokalizacja URL [1] - nazwa pliku
   */
  private String[] parseUrl(String aURL) {
    String[] wynik = new String[0];
    int pos = aURL.lastIndexOf("/");
    if (pos <= 0) {
      return wynik;
    }
    String file1 = aURL.substring(pos + 1);
    String url1 = aURL.substring(0, pos);
    wynik = new String[2];
    wynik[0] = url1.trim();
    wynik[1] = file1.trim();
    return wynik;
  }

  /**
   * Składa URL z lokalizacji i nazwy pliku
   */
  private String getUrl() {
    String wynik = "";
    if ((locUrlLocation.length() > 0) && (locUrlFile.length() > 0)) {
      wynik = locUrlLocation + "/" + locUrlFile;
    }
    return wynik;
  }

  public void start() {
    // A call made after the worker exists returns without starting another thread.
    if (locUpdateRun != null) {
      return;
    }
    locUpdateRun = new TLocUpdate();
    Thread update = new Thread(locUpdateRun);
    // As a daemon, the worker does not keep the JVM running at shutdown.
    update.setDaemon(true);
    update.setName("JPcmRepl SoftwareUpdate");
    update.start();
  }

  public void close() {
    requestToClose();
  }

  private synchronized void requestToClose() {
    this.toClose = true;
  }

  private synchronized boolean isCloseRequested() {
    return this.toClose;
  }

  //Klasa odbierajaca notyfikacje o pobraniu pliku
  private class TLocDownloadListener implements IDownloadFileListener {

    @Override
    public void notifyDownloadProgress(int processed, int totalToProcess) {
      //Nic tu nie robimy
    }

    @Override
    public void notifyDownloadStatus(int type, String name) {
      // Only status 3 is handled; it marks completion and promotes the version captured when the
      // download began.
      if (type == 3) {
        downloadedSoftwareVersion = pendingSoftwareVersion;
        if (locLog != null) {
          locLog.logEvent(Level.INFO, "Nowa wersja jpcmrepl " + downloadedSoftwareVersion + " pobrana z " + getUrl());
        }
        notifyDownload();
      }
    }

    @Override
    public void notifyErrorException(Exception ex) {
      if (locLog != null) {
        locLog.logEvent(Level.SEVERE, "Błąd podczas pobierania nowej wersji jpcmrepl z " + getUrl(), ex);
      }
    }

  }

  private class TLocUpdate implements Runnable {

    @Override
    public void run() {
      if (locLog != null) {
        locLog.logEvent(Level.INFO, "Uruchomienie procesu aktualizacji oprogramowania , URL: " + getUrl() + " Lokalnie:" + targetDirStr);
      }
      if (locUrlLocation.length() == 0 || locUrlFile.length() == 0 || targetDirStr.trim().length() == 0) {
        return;
      }
      // Starting at zero makes the first loop iteration run a check at once.
      long lastCheckTime = 0;
      do {
        //Oczekiwanie na rozpoczecie zbierania informacji
        long startTime = System.currentTimeMillis();
        if (startTime > lastCheckTime + (1000 * PAUSE)) {
          lastCheckTime = startTime;
          //Sprawdzenie aktualnosci wersji aplikacji
          try {
            String url = getUrl();
            int[] local = TPcmReplAppClient.getApplicationVersion().asIntTab();
            int[] server = DynaVerCheck.getAnyVersion("http", url ,"","","");
            // The check is skipped unless both versions have exactly four parts.
            if (local.length == 4 && server.length == 4) {
              IAppVersion verLocal = TAppVersionFactory.createAppVersion(local[0], local[1], local[2], local[3]);
              IAppVersion verRemote = TAppVersionFactory.createAppVersion(server[0], server[1], server[2], server[3]);
              // Any difference, older as well as newer, starts a download; the local version comes
              // from the running application, so the download repeats every pause interval while
              // the two differ.
              if (verLocal.compareTo(verRemote) != 0) {
                //**********************************************************
                //Jezeli wykryto niezgodnosc wersji uruchamiamy pobieranie
                //**********************************************************
                if (locLog != null) {
                  locLog.logEvent(Level.INFO, "Wykryto nową wersję programu w zdalnej lokalizacji URL: " + url + ", url ver: " + verRemote.toStringFormatted() + ", local ver: " + verLocal.toStringFormatted());
                }
                String folder = "" + verLocal.getBaseAppVersion()
                        + "_" + verLocal.getMajorVersion()
                        + "_" + verLocal.getMinorVersion()
                        + "_" + verLocal.getPatchVersion();
                httpDownloadFile = new HTTPDownloadFile(url, targetDirStr, folder);
                httpDownloadFileListener = new TLocDownloadListener();
                httpDownloadFile.addListener(httpDownloadFileListener);
                // Set before download so that the listener can copy it into
                // downloadedSoftwareVersion when the download completes.
                pendingSoftwareVersion = verRemote.toStringFormatted();
                httpDownloadFile.download();
              }
            }
          } catch (Throwable ex) {
            // Throwable is caught so that one failed check does not end the loop.
            if (locLog != null) {
              locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
            }
          }
        }

        // The one-second sleep limits how long close takes to be noticed, and an interrupt is
        // treated as a close request.
        try {
          Thread.sleep(1000);
        } catch (InterruptedException ex) {
          //Obsluga niebyja moze byc default
          requestToClose();
        }

      } while (!isCloseRequested());

    }

  }
}
