/*
 * Document that accepts only digits and one decimal separator, either '.' or ','. An optional
 * limit caps the digits after the separator. Any rejected insertion is dropped silently. A decimal
 * limit of -1, the default, means no cap.
 */
package pl.com.galnolix.utilities.swing.fields;

class TNumberPlainDocument extends javax.swing.text.PlainDocument {

	private static final long serialVersionUID = 1L;
	private int locDecimal = -1;
	private javax.swing.JTextField tf;

	public TNumberPlainDocument(javax.swing.JTextField textField, int decimal) {
		super();
		tf = textField;
		locDecimal = decimal;
	}

	public TNumberPlainDocument(javax.swing.JTextField textField) {
		super();
		tf = textField;
	}

	public void setDecimal(int decimal) {
		locDecimal = decimal;
	}
	
	@Override
	public void insertString(int offset, String s, javax.swing.text.AttributeSet attributeSet){

		if(s == null) return;
		for(int i = 0;i < s.length();i++) {
			if (!Character.isDigit(s.charAt(i)) && (s.charAt(i)!='.') && (s.charAt(i)!=',')) {
				return;
			}
			if ((s.charAt(i)=='.')|(s.charAt(i)==',')) {
				// Either separator already present blocks a second one of either kind, so typing
				// ',' into "1.5" is refused.
				if (tf.getText().contains(".")|tf.getText().contains(",")) {
					return;
				}
			}
		}

		try {
			String newStr = getText(0, getLength());
			// Builds the text as it would read after the insertion, so the decimal check sees the
			// final result.
			newStr = newStr.substring(0, offset)+s+newStr.substring(offset, newStr.length());

			if (locDecimal!=-1) {
				int decimalOffset = -1; // brak kropki w ciagu

				decimalOffset = newStr.lastIndexOf('.');

				if (decimalOffset==-1) {
					decimalOffset = newStr.lastIndexOf(',');
				}

				if (decimalOffset!=-1) {
					// For example, "1,234" with a limit of 2 gives offset 1 and 5-1-1 = 3 digits,
					// so the insertion is rejected.
					final int decimalDigits = newStr.length()-decimalOffset-1; // liczba miejsc dziesiętnych

					if (decimalDigits>locDecimal) {
						return;
					}
				}
			}

		} catch (javax.swing.text.BadLocationException e) {
			e.printStackTrace();
		}

		try {
			super.insertString(offset, s, attributeSet);
		} catch (javax.swing.text.BadLocationException e) {
			e.printStackTrace();
		}

	}


}
