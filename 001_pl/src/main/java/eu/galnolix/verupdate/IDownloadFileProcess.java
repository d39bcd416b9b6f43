/*
 * Lets observers register and unregister for a download's progress, status and exception
 * callbacks.
 */
package eu.galnolix.verupdate;

/**
 * Interefje do procesora obserwowalnego
 *
 */
public interface IDownloadFileProcess {

	public void addListener(IDownloadFileListener imdErr);

	public void removeListener(IDownloadFileListener imdErr);

}
