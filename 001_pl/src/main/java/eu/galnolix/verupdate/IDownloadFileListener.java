/*
 * Callbacks a download makes on each progress step, status change and recorded exception, with
 * byte counts given as ints.
 */
package eu.galnolix.verupdate;

/**
 * Obserwator procesu pobierania pliku
 *
 */
public interface IDownloadFileListener {

	public void notifyDownloadProgress(int downloaded, int size);

	public void notifyDownloadStatus(int downloadStatus, String downloadStatusStr);

	public void notifyErrorException(Exception exception);

}
