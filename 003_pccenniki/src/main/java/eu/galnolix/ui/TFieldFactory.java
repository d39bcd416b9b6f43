package eu.galnolix.ui;

import com.vaadin.data.util.converter.Converter;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.DateField;
import com.vaadin.ui.PopupDateField;
import com.vaadin.ui.TextField;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmwin.TVatRate;
import eu.galnolix.ui.converters.TBigDecimalConverter;
import eu.galnolix.ui.converters.TINumberConverter;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import pl.com.galnolix.utilities.numbers.INumber;

/** Tworzenie pól formularzy: daty, listy wyboru, liczby, pola wyboru i pola właściwości encji. */
public class TFieldFactory {

	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

	public static DateField createDateField(String caption, Resolution resolution) {
		PopupDateField f = new PopupDateField(caption);
		f.setResolution(resolution);
		f.setDateFormat(resolution.ordinal() >= Resolution.DAY.ordinal() ? DATE_FORMAT : DATE_TIME_FORMAT);
		f.setImmediate(true);
		f.setLocale(eu.galnolix.ui.converters.TPropertyFormater.LOCALE);
		return f;
	}

	public static ComboBox createComboBoxField(String caption, Object[] options) {
		return createComboBoxField(caption, Arrays.asList(options));
	}

	public static ComboBox createComboBoxField(String caption, Collection<?> options) {
		ComboBox c = new ComboBox(caption);
		for (Object o : options) {
			c.addItem(o);
		}
		c.setImmediate(true);
		c.setTextInputAllowed(false);
		return c;
	}

	public static TextField createNumericField(String caption, Converter<String, ?> converter) {
		TextField f = new TextField(caption);
		f.setNullRepresentation("");
		f.setConverter(converter);
		f.setImmediate(true);
		return f;
	}

	public static CheckBox createCheckBoxField(String caption, Converter<Boolean, ?> converter) {
		CheckBox c = new CheckBox(caption);
		c.setConverter(converter);
		c.setImmediate(true);
		return c;
	}

	/** Pole edycji właściwości encji według jej typu (wyliczenie, data, liczba, tekst). */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static com.vaadin.ui.AbstractField<?> createFieldForProperty(Class<? extends TEntity> clazz, Object propertyId) {
		String caption = TEntity.getDisplayNameForProperty(clazz, propertyId);
		Class<?> type = TEntity.getTypeOfProperty(clazz, propertyId.toString());
		if (type != null && TEntity.isEnumType(type) && type.isEnum()) {
			return createComboBoxField(caption, type.getEnumConstants());
		}
		if (type != null && Date.class.isAssignableFrom(type)) {
			return createDateField(caption, Resolution.DAY);
		}
		if (type != null && INumber.class.isAssignableFrom(type)) {
			TextField f = new TextField(caption);
			f.setNullRepresentation("");
			f.setConverter(new TINumberConverter());
			return f;
		}
		if (type != null && (TEntity.class.isAssignableFrom(type) || type == TVatRate.class)) {
			TextField f = new TextField(caption);
			f.setNullRepresentation("");
			f.setConverter((Converter) new TEntityToStringConverter(type));
			return f;
		}
		TextField f = new TextField(caption);
		f.setNullRepresentation("");
		if (type == BigDecimal.class) {
			f.setConverter(new TBigDecimalConverter("#,##0.00##"));
		}
		return f;
	}

	/** Encja pokazywana opisem, stawka VAT - tekstem (tylko odczyt). */
	private static class TEntityToStringConverter implements Converter<String, Object> {

		private static final long serialVersionUID = 1L;
		private final Class<?> type;

		TEntityToStringConverter(Class<?> type) {
			this.type = type;
		}

		@Override
		public Object convertToModel(String value, Class<? extends Object> targetType, java.util.Locale locale) throws ConversionException {
			throw new ConversionException("Pole tylko do odczytu");
		}

		@Override
		public String convertToPresentation(Object value, Class<? extends String> targetType, java.util.Locale locale) throws ConversionException {
			return value == null ? null : value instanceof TEntity ? ((TEntity) value).getDescription() : value.toString();
		}

		@Override
		@SuppressWarnings("unchecked")
		public Class<Object> getModelType() {
			return (Class<Object>) type;
		}

		@Override
		public Class<String> getPresentationType() {
			return String.class;
		}
	}
}
