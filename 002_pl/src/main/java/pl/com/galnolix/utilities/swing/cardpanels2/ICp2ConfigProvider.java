/*
 * Loads and saves the panel array, exposes an image manager and accepts a progress listener; every
 * call except getImageManager may throw ECp2Exception.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import pl.com.galnolix.utilities.imagemanagement.IImageManager;

public interface ICp2ConfigProvider {

	ICp2Panel[] load() throws ECp2Exception;

	void save(ICp2Panel[] panels) throws ECp2Exception;

	IImageManager<?, ?> getImageManager();

	void setProgressListener(ICp2ProgressListener progressListener) throws ECp2Exception;

}
