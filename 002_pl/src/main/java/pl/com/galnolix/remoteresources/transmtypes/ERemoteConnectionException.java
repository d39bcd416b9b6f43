package pl.com.galnolix.remoteresources.transmtypes;

/**
 * Wyj¹tek zg³aszany przez zasób w sytuacjach,
 * kiedy wystêpuj¹ problemy z po³¹czeniem z serwerem zdalnego dostêpu.
 *
 *
 */
public class ERemoteConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

        /**
         * Carries only a message, for connection failures that have no underlying exception to
         * wrap.
         */
        public ERemoteConnectionException (String message){

			super(message);

                }

        public ERemoteConnectionException (String message, Exception cause){

			super(message, cause);

                }

}
