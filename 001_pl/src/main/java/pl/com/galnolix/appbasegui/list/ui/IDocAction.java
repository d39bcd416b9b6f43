package pl.com.galnolix.appbasegui.list.ui;

import pl.com.galnolix.udr.UdrIdentifier;

public interface IDocAction {

    /**
     * A checked exception, so callers of documentAction must handle a failed action on a list row.
     */
    public class DocActionException extends Exception {

        private static final long serialVersionUID = 1L;

        public DocActionException(String message) {
            super(message);
        }

        public DocActionException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Metoda invokowana gdy działanie ma wykonac dokument bezpośrednio z listy.
     *
     * @param id
     * @throws DocActionException
     */
    public void documentAction(UdrIdentifier id) throws DocActionException;
}
