/*
 * Builds Swing text documents that reject any insertion that would push the total length past a
 * fixed limit. getTextFieldLimit uses only the one-argument constructor, so its documents never
 * upper-case.
 */
package pl.com.galnolix.appbasegui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class UIFactory {
    
    public static PlainDocument getTextFieldLimit(int pAmountOfCharacters) {
        return new JTextFieldLimit(pAmountOfCharacters);
    }

    private static class JTextFieldLimit extends PlainDocument {
        private int limit;
        private boolean toUppercase = false;

        JTextFieldLimit(int limit) {
            super();
            this.limit = limit;
        }

        JTextFieldLimit(int limit, boolean upper) {
            super();
            this.limit = limit;
            toUppercase = upper;
        }

        @Override
        public void insertString( int offset, String pAString, AttributeSet pActivated )
            throws BadLocationException {
            // A null string is ignored instead of being passed to PlainDocument.
            if (pAString == null)
                return;
            // An oversized insert is dropped whole, not truncated: with limit 5 and 3 characters
            // present, pasting "abc" (total 6) inserts nothing.
            if ((getLength() + pAString.length()) <= limit) {
                if (toUppercase)
                    pAString = pAString.toUpperCase();
                super.insertString(offset, pAString, pActivated);
            }
        }
    }
}
