/*
 * Works out where an application archive stands against a reference version and reports the
 * outcome as a VersionSyncStatus, either directly through compare() or on a background thread
 * through compareAsync(). With a URL it reads the version of the remote archive, then of the
 * same-named file in the target directory, and checks them against each other and against the
 * running version. With only a local file it checks that file against the running version. Every
 * outcome goes through setStatus, which stores the status and both version arrays and passes them
 * to all listeners, so each path sets the status before it builds its TVersionSyncResult.
 */
package eu.galnolix.verupdate;

import eu.galnolix.verupdate.dynavercheck.DynaVerCheck;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Porównuje wersję aplikacji uruchomionej w systemie z wersją 
 * w lokalizacji URL, która ma być w systemie pobrana
 *
 */

public class VersionSync implements IVersionSyncProcess, Runnable
{
    private URL url;
    private File targetDir;
    private File targetFile;
    private Thread thread;
    
    /**
     * Null until the first setStatus call; compareAsync sets it to STATUS_INI before the worker
     * thread starts.
     */
    private volatile VersionSyncStatus status = null;
    /**
     * Last version pair passed to setStatus; addListener replays these to a new listener, and
     * compareURL returns them in its result.
     */
    private int[] versionOfUrl = null;
    private int[] versionOfFile = null;
    /**
     * Version of the running application as four ints; may be null, in which case the comparisons
     * against it are skipped.
     */
    private int[] locVersionOfRunningApp = null;
    private volatile Exception errorException;
    
    /**
     * When true, a running or stored version equal to or above the candidate yields
     * STATUS_VERSIONNEWER, so equal versions are also reported as newer in this mode.
     */
    private volatile boolean locIsOnlyUpgrade = false;

    ArrayList<IVersionSyncListener> listeners;
    
    /**
     * Selects which DynaVerCheck getter reads versions; true uses getPcPosVersion, false uses
     * getSerwerWymianyVersion.
     */
    private boolean pcpos = true;
    
    /**
     * Ctor 1, przygotowanie testu wersji url i plik in target dir
     * 
     * @param urlName
     * @param targetDir
     * @throws VersionSyncException
     */

    public VersionSync(String urlName, String targetDir, int[] locVersionOfRunningApp) throws VersionSyncException
    {
	String protHead = "http://";
	this.locVersionOfRunningApp = locVersionOfRunningApp;
	if (!urlName.startsWith(protHead))
	{
	    urlName = protHead + urlName;
	}
	try
	{
	    this.url = new URL(urlName);
	} catch (MalformedURLException e)
	{
	    throw new VersionSyncException("Niepoprawny url pliku do pobrania", e);
	}
	try
	{
	    this.targetDir = new File(targetDir);
	} catch (NullPointerException e)
	{
	    throw new VersionSyncException("Niepoprawny katalog składowania", e);
	}
	try
	{
	    File ufile = new File(this.url.getPath());
	    targetFile = new File(this.targetDir, ufile.getName());
	} catch (NullPointerException e)
	{
	    throw new VersionSyncException("Niepoprawna specyfikacja pliku składowania", e);
	}
	listeners = new ArrayList<IVersionSyncListener>();
    }
    
    /**
     * Ctor 1 bez wersji uruchomionej aplikacji, przygotowanie testu wersji url i plik in target dir
     * 
     * @param urlName
     * @param targetDir
     * @throws VersionSyncException
     */

    public VersionSync(String urlName, String targetDir) throws VersionSyncException
    {
	this(urlName, targetDir, null);
    }

    /**
     * Ctor 1, przygotowanie testu wersji url i plik in target dir
     * 
     * @param urlName
     * @param targetDir
     * @param pcpos
     * @throws VersionSyncException
     */

    public VersionSync(String urlName, String targetDir, int[] locVersionOfRunningApp, boolean pcpos) throws VersionSyncException
    {
	this(urlName, targetDir, locVersionOfRunningApp);
	this.pcpos = pcpos;
    }

    /**
     * Ctor 2, przygotowanie testu wersji plik lokalnie
     * 
     * @param locFileName
     * @throws VersionSyncException
     */

    public VersionSync(String locFileName, int[] locVersionOfRunningApp) throws VersionSyncException
    {
	// Local-only mode: url stays null, so compare() takes the compareLocal path, and targetDir is
	// never set.
	this.locVersionOfRunningApp = locVersionOfRunningApp;
	this.url = null;
	try
	{
	    this.targetFile = new File(locFileName);
	} catch (NullPointerException e)
	{
	    throw new VersionSyncException("Niepoprawna specyfikacja pliku składowania", e);
	}
	listeners = new ArrayList<IVersionSyncListener>();
    }

    @Override
    public void addListener(IVersionSyncListener listener)
    {
	// Duplicate registrations are ignored, so a listener is notified once per status change.
	if (listeners.contains(listener))
	{
	    return;
	}
	listeners.add(listener);
	// A late listener gets the last result at once, but only when both version arrays are
	// non-null, so STATUS_INI and results with a missing version are not replayed.
	if (status != null && versionOfUrl != null && versionOfFile != null)
	{
	    listener.notifySyncStatus(getStatus(), getStatusStr(), versionOfUrl, versionOfFile);
	}
    }

    @Override
    public void removeListener(IVersionSyncListener listener)
    {
	listeners.remove(listener);
    }

    private void notifySyncStatus(VersionSyncStatus status, String statusStr, int[] versionOfUrl, int[] versionOfFile)
    {
	if (listeners.size() > 0)
	{
	    for (int i = 0; i < listeners.size(); i++)
	    {
		listeners.get(i).notifySyncStatus(status, statusStr, versionOfUrl, versionOfFile);
	    }
	}
    }

    private void notifyErrorException(Exception errorException)
    {
	if (listeners.size() > 0)
	{
	    for (int i = 0; i < listeners.size(); i++)
	    {
		listeners.get(i).notifyErrorException(errorException);
	    }
	}
    }
    
    public synchronized VersionSyncStatus getStatus()
    {
	return status;
    }

    /**
     * Called from synchronized code, so listener callbacks run on the caller's thread while this
     * object's monitor is held. After compareAsync, that is the worker thread.
     */
    public synchronized void setStatus(VersionSyncStatus status, int[] versionOfUrl, int[] versionOfFile)
    {
	this.status = status;
	this.versionOfUrl = versionOfUrl;
	this.versionOfFile = versionOfFile;
	notifySyncStatus(status, getStatusStr(), versionOfUrl, versionOfFile);
    }

    public static String getStatusStr(VersionSyncStatus status)
    {
	switch (status)
	{
	case STATUS_INI:
	    return "Gotowy do uruchomienia";
	case STATUS_VERSIONSEQUAL:
	    return "Wersje są jednakowe";
	case STATUS_VERSIONNEWER:
	    return "Wersja bieżąca jest nowsza";
	case STATUS_SOURCEINVALID:
	    return "Brak poprawnego pliku w lokacji url";
	case STATUS_TARGETEMPTY:
	    return "Brak pliku w katalogu składowania";
	case STATUS_TARGETINVALID:
	    return "Niepoprawny plik w katalogu składowania";
	case STATUS_VERSIONSDIFFERENT:
	    return "Wersje są różne";
	case STATUS_ERROR:
	    return "Wystąpił błąd";
	}
	return "";
    }

    public String getStatusStr()
    {
	return getStatusStr(getStatus());
    }

    public synchronized Exception getErrorException()
    {
	return errorException;
    }

    public synchronized void setErrorException(Exception errorException)
    {
	this.errorException = errorException;
	notifyErrorException(errorException);
    }

    public void compareAsync()
    {
	// A new thread is created on every call; status is set to STATUS_INI before start, so
	// listeners see INI before any result.
	thread = new Thread(this);
	setStatus(VersionSyncStatus.STATUS_INI, null, null);
	thread.start();
    }

    private IVersionSyncResult compareLocal()
    {
	int[] fileVersion = null;
	// Any unexpected exception below ends in STATUS_ERROR and is passed to listeners through
	// setErrorException.
	try
	{
	    // if none in target dir
	    if (!targetFile.exists())
	    {
		setStatus(VersionSyncStatus.STATUS_TARGETEMPTY, locVersionOfRunningApp, fileVersion);
		return new TVersionSyncResult(getStatus(), getStatusStr(), locVersionOfRunningApp, fileVersion);
	    }
	    // if it is not a update file
	    try
	    {
		if(pcpos)
		    fileVersion = DynaVerCheck.getPcPosVersion("file", targetFile.toString());
		else
		    fileVersion = DynaVerCheck.getSerwerWymianyVersion("file", targetFile.toString());
	    } catch (Exception e)
	    {
		fileVersion = null;
	    }
	    //if running version same as local target file version
	    if (locVersionOfRunningApp != null && fileVersion != null)
	    {
		int cmp = verCmp(locVersionOfRunningApp, fileVersion);
		// Running version compared with the stored file: with running {1,2,0,5} and file
		// {1,2,0,5}, cmp is 0, giving STATUS_VERSIONSEQUAL, or STATUS_VERSIONNEWER in only-upgrade
		// mode.
		if (locIsOnlyUpgrade)
		{
		    if(cmp >= 0)
		    {
		        setStatus(VersionSyncStatus.STATUS_VERSIONNEWER, fileVersion, locVersionOfRunningApp);
		        return new TVersionSyncResult(getStatus(), getStatusStr(), fileVersion, locVersionOfRunningApp);
		    }
		}
		else
		{
		    if(cmp == 0)
		    {
			setStatus(VersionSyncStatus.STATUS_VERSIONSEQUAL, fileVersion, locVersionOfRunningApp);
		        return new TVersionSyncResult(getStatus(), getStatusStr(), fileVersion, locVersionOfRunningApp);
		    }
		}
	    }
	    //if none version in target file
	    if(fileVersion == null)
	    {
		setStatus(VersionSyncStatus.STATUS_TARGETINVALID, fileVersion, locVersionOfRunningApp);
		return new TVersionSyncResult(getStatus(), getStatusStr(), fileVersion, locVersionOfRunningApp);
	    }
	    if (fileVersion.length == locVersionOfRunningApp.length)
	    {
		int cmp = verCmp(locVersionOfRunningApp, fileVersion);
		if (locIsOnlyUpgrade)
		{
		    if(cmp >= 0)
		    {
		        setStatus(VersionSyncStatus.STATUS_VERSIONNEWER, fileVersion, locVersionOfRunningApp);
		        return new TVersionSyncResult(getStatus(), getStatusStr(), fileVersion, locVersionOfRunningApp);
		    }
		}
		else
		{
		    if(cmp == 0)
		    {
			setStatus(VersionSyncStatus.STATUS_VERSIONSEQUAL, fileVersion, locVersionOfRunningApp);
		        return new TVersionSyncResult(getStatus(), getStatusStr(), fileVersion, locVersionOfRunningApp);
		    }
		}
	    }
	    // Reached when the versions differ, including, in only-upgrade mode, when the file is
	    // newer than the running version.
	    setStatus(VersionSyncStatus.STATUS_VERSIONSDIFFERENT, fileVersion, locVersionOfRunningApp);
	    return new TVersionSyncResult(getStatus(), getStatusStr(), fileVersion, locVersionOfRunningApp);
	}
	catch(Exception e)
	{
	    setStatus(VersionSyncStatus.STATUS_ERROR, fileVersion, locVersionOfRunningApp);
	    setErrorException(e);
	    return new TVersionSyncResult(getStatus(), getStatusStr(), fileVersion, locVersionOfRunningApp);
	}
    }
    
    private IVersionSyncResult compareURL()
    {
	int[] urlVersion = null;
	int[] fileVersion = null;
	try
	{
	    // Source failures end the check early: a remote archive that throws or carries no usable
	    // version gives STATUS_SOURCEINVALID before the local file is looked at.
	    try
	    {
		if(pcpos)
		    urlVersion = DynaVerCheck.getPcPosVersion("http", url.toString());
		else
		    urlVersion = DynaVerCheck.getSerwerWymianyVersion("http", url.toString());
	    } catch (Exception e)
	    {
		setStatus(VersionSyncStatus.STATUS_SOURCEINVALID, urlVersion, fileVersion);
		return new TVersionSyncResult(getStatus(), getStatusStr(), versionOfUrl, versionOfFile);
	    }
	    if (urlVersion == null)
	    {
		setStatus(VersionSyncStatus.STATUS_SOURCEINVALID, urlVersion, fileVersion);
		return new TVersionSyncResult(getStatus(), getStatusStr(), versionOfUrl, versionOfFile);
	    }
	    // if none in target dir
	    if (!targetFile.exists())
	    {
		setStatus(VersionSyncStatus.STATUS_TARGETEMPTY, urlVersion, fileVersion);
		return new TVersionSyncResult(getStatus(), getStatusStr(), versionOfUrl, versionOfFile);
	    }
	    try
	    {
		if(pcpos)
		    fileVersion = DynaVerCheck.getPcPosVersion("file", targetFile.toString());
		else
		    fileVersion = DynaVerCheck.getSerwerWymianyVersion("file", targetFile.toString());
	    } catch (Exception e)
	    {
		fileVersion = null;
	    }
	    // if same as local running version
	    if (locVersionOfRunningApp != null)
	    {
		int cmp = verCmp(locVersionOfRunningApp, urlVersion);
		if (locIsOnlyUpgrade)
		{
		    if(cmp >= 0)
		    {
			setStatus(VersionSyncStatus.STATUS_VERSIONNEWER, urlVersion, locVersionOfRunningApp);
			return new TVersionSyncResult(getStatus(), getStatusStr(), versionOfUrl, locVersionOfRunningApp);
		    }
		}
		else
		{
		    if(cmp == 0)
		    {
			setStatus(VersionSyncStatus.STATUS_VERSIONSEQUAL, urlVersion, locVersionOfRunningApp);
			return new TVersionSyncResult(getStatus(), getStatusStr(), versionOfUrl, locVersionOfRunningApp);
		    }
		}
	    }
	    // if none in target file
	    if(fileVersion == null)
	    {
		setStatus(VersionSyncStatus.STATUS_TARGETINVALID, urlVersion, fileVersion);
		return new TVersionSyncResult(getStatus(), getStatusStr(), versionOfUrl, versionOfFile);
	    }
	    // Arrays of different length skip this block; verCmp would treat them as different anyway,
	    // so the result is STATUS_VERSIONSDIFFERENT.
	    if (fileVersion.length == urlVersion.length)
	    {
		// Here the stored file, not the running version, is compared against the URL: file
		// {1,0,0,3} against URL {1,0,0,4} gives -1 and falls through to STATUS_VERSIONSDIFFERENT.
		int cmp = verCmp(fileVersion, urlVersion);
		if (locIsOnlyUpgrade)
		{
		    if(cmp >= 0)
		    {
		        setStatus(VersionSyncStatus.STATUS_VERSIONNEWER, urlVersion, fileVersion);
		        return new TVersionSyncResult(getStatus(), getStatusStr(), versionOfUrl, versionOfFile);
		    }
		}
		else
		{
		    if(cmp == 0)
		    {
			setStatus(VersionSyncStatus.STATUS_VERSIONSEQUAL, urlVersion, fileVersion);
		        return new TVersionSyncResult(getStatus(), getStatusStr(), versionOfUrl, versionOfFile);
		    }
		}
	    }
	    setStatus(VersionSyncStatus.STATUS_VERSIONSDIFFERENT, urlVersion, fileVersion);
	    return new TVersionSyncResult(getStatus(), getStatusStr(), versionOfUrl, versionOfFile);
	}
	catch(Exception e)
	{
	    setStatus(VersionSyncStatus.STATUS_ERROR, urlVersion, urlVersion);
	    setErrorException(e);
	    return new TVersionSyncResult(getStatus(), getStatusStr(), versionOfUrl, versionOfFile);
	}
    }

    /**
     * The longer array always counts as greater, whatever its values: {1,0,0,0,0} against
     * {2,0,0,0} gives 1. Arrays of equal length are compared element by element from the left:
     * {1,2,3,4} against {1,2,4,0} gives -1 at index 2.
     */
    private int verCmp(int[] version, int[] reversion)
    {
	if(version.length < reversion.length)
	    return -1;
	if(version.length > reversion.length)
	    return 1;
	for(int i=0; i<version.length; i++)
	{
	    if(version[i] < reversion[i])
		return -1;
	    if(version[i] > reversion[i])
		return 1;
	}
	return 0;
    }
    
    public IVersionSyncResult compare()
    {
	// The choice depends only on which constructor was used: the local-file constructor leaves url
	// null.
	if (url == null)
	{
	    return compareLocal();
	}
	else
	{
	    return compareURL();
	}
    }
    
    @Override
    public void run()
    {
	compare();
    }

    @Override
    public void setOnlyUpgradeAllowed(boolean isUpgradeAllowed)
    {
	// Has to be set before compare or compareAsync runs to affect the result. The field is
	// volatile, so the worker thread sees the new value.
	locIsOnlyUpgrade = isUpgradeAllowed;
    }

    public enum VersionSyncStatus
    {
	STATUS_INI, // gotowy do uruchomienia
	STATUS_VERSIONSEQUAL, // wersje są jednakowe
	STATUS_VERSIONNEWER, // wersja bieżąca jest nowsza
	STATUS_SOURCEINVALID, // brak poprawnego pliku w lokacji url
	STATUS_TARGETEMPTY, // brak pliku w katalogu składowania
	STATUS_TARGETINVALID, // niepoprawny plik w katalogu składowania
	STATUS_VERSIONSDIFFERENT, // Wersje są różne
	STATUS_ERROR, // Wystąpił wyjątek
    }

}
