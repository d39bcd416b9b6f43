package pl.com.galnolix.utilities.swing.fields;

import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.text.MaskFormatter;

import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Pole edycyjne formaterujące tekst do prezentacji daty/czasu
 */

public class TDateTimeEditField extends JFormattedTextField {

	private static final long serialVersionUID = 1L;
	/** Ostatnia wprowadzona poprawna wartość */
	private IDateTime lastValidValue = null;
	/** interfejs wyświetlania komunikatów */
	public interface IDisplayMessage {
		void displayMessage(String title, String msg);
	}
	/** interfejs wyświetlania komunikatów */
	private IDisplayMessage locDispMsg = null;

	/** Obiekt maski wprowadzania daty */
	private MaskFormatter dataFormatter = null;

	/** Wzorzec formatu czasu */
	private String formatTime = "HH:mm";
	/** Wzorzec formatu daty */
	private String formatDate = "dd.MM.yyyy";
	/** Wzorzec formatu na potrzeby bieżącego obiektu */
	private String format = formatDate;
	/** Nazwa wartości dla komunikatu */
	private String errMsgDate = "daty";
 	private String errMsgTime = "czasu";
 	private String errMsg = errMsgDate;

 	/** Typ edytora */
	public enum DateTimeEditFieldType{
		DATE,
		TIME
	};

	/** Konktruktor edytora daty */
	public TDateTimeEditField(IDisplayMessage locDispMsg) {
		super();
		this.locDispMsg = locDispMsg;
		try {
			format = formatDate;
			errMsg = errMsgDate;
			// Digits only, in the dd.MM.yyyy shape that format parses.
			dataFormatter = new MaskFormatter("##.##.####");
			// Every request gets the same formatter instance.
			setFormatterFactory(new AbstractFormatterFactory() {
				@Override
				public AbstractFormatter getFormatter(JFormattedTextField paramJFormattedTextField) {
					return dataFormatter;
				}
			});
			// The verifier keeps focus in the field while the text does not parse.
			setInputVerifier(new TDateTimeInputVerifier());
			setColumns(10);
		} catch (ParseException e) {
			if ( this.locDispMsg != null) {
				this.locDispMsg.displayMessage("Błąd","Błąd podczas tworzenia edytora daty: " + e.getMessage());
			}
		}
	}

	/** Konstruktor edytora */
	public TDateTimeEditField(IDisplayMessage locDispMsg, DateTimeEditFieldType dateTimeType) {
		super();
		this.locDispMsg = locDispMsg;
		try {
			// Any other type, including null, builds a time editor.
			if ( dateTimeType == DateTimeEditFieldType.DATE) {
				dataFormatter = new MaskFormatter("##.##.####");
				format = formatDate;
			} else {
				errMsg = errMsgTime;
				dataFormatter = new MaskFormatter("##:##");
				format = formatTime;
			}
			setFormatterFactory(new AbstractFormatterFactory() {
				@Override
				public AbstractFormatter getFormatter(JFormattedTextField paramJFormattedTextField) {
					return dataFormatter;
				}
			});
			setInputVerifier(new TDateTimeInputVerifier());
			setColumns(10);
		} catch (ParseException e) {
			if ( this.locDispMsg != null) {
				this.locDispMsg.displayMessage("Błąd","Błąd podczas tworzenia edytora " + errMsg + ": " + e.getMessage());
			}
		}
	}

	/**
	 * Ustawia wartość pola przekazaną w postaci obiektu IDateTime
	 * @param value warość do wprowadzenia
	 */
	public void setDateTime(IDateTime value) {
		// Stored first so the verifier can restore this value after bad input.
		lastValidValue = value;
		setText(lastValidValue.toStringFormatted(format));
	}

	/**
	 * Zwraca wartość zapisaną w obiekcie jeśli zawiera ona poprawne dane
	 * @exception EInvalidDateTimeException jeśli dane nie są poprawne
	 * @return Obiekt IDateTime
	 */
	public IDateTime getDateTime( ) throws EInvalidDateTimeException{
		// A fresh object is parsed, so lastValidValue changes only when parsing succeeds; the
		// exception leaves it untouched.
		IDateTime txt = TDateTimeFactory.createDateTime();
		txt.fromStringFormatted(format, getText());
		lastValidValue = txt;
		return txt;
	}

	/** Klasa służąca do weryfikacji zawartości i informowania o błędach */
	private class TDateTimeInputVerifier extends InputVerifier {
		@Override
		public boolean verify(JComponent comp) {
			try {
				((TDateTimeEditField) comp).getDateTime();
				return true;
			} catch (EInvalidDateTimeException e)
			{// Dane nie są poprawne, przywracamy ostatnia wartość i informujemy użytkownika
				if (locDispMsg != null)
					locDispMsg.displayMessage("Błąd", "Wprowadzona nieprawidłowa wartość " + errMsg);
				// The text is reset to the last valid value and false is returned, so focus stays
				// in the field.
				setText(lastValidValue.toStringFormatted(format));
			}
			return false;
		}
	}
}
