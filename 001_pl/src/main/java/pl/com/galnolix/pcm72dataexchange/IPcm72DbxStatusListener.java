/*
 * Message listener that also receives working and stopped notices, each with a text message.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.progress.MessageListener;

public interface IPcm72DbxStatusListener extends MessageListener {

  void notifyWorking(String message);

  void notifyStopped(String message);

}
