/*
 * Delivers text messages; an answer goes back through the supplied callback.
 */
package pl.com.galnolix.remoteresources.transmtypes;

public interface IMessageListener {
    public interface IMessageListenerAnswer {
        public void notifyMessageAnswer(String answer);
    }
    public void notifyMessage(String message, IMessageListenerAnswer answerListener);
}
