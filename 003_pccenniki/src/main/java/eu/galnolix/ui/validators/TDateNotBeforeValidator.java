package eu.galnolix.ui.validators;

import com.vaadin.data.validator.AbstractValidator;

import eu.galnolix.ui.IItemModule;

import java.util.Calendar;
import java.util.Date;

/**
 * Data nie wcześniejsza niż data w innym polu formatki (zakładka, pole) albo, bez wskazania pola,
 * nie wcześniejsza niż dzisiaj.
 */
public class TDateNotBeforeValidator extends AbstractValidator<Object> {

	private static final long serialVersionUID = 1L;

	protected IItemModule form;
	protected String tab;
	protected String fld;

	public TDateNotBeforeValidator(IItemModule form, String errorMessage) {
		super(errorMessage);
		this.form = form;
	}

	public TDateNotBeforeValidator(IItemModule form, String tab, String fld, String errorMessage) {
		this(form, errorMessage);
		this.tab = tab;
		this.fld = fld;
	}

	@Override
	protected boolean isValidValue(Object value) {
		if (!(value instanceof Date)) {
			return true;
		}
		Date limit;
		if (fld != null) {
			Object v = form.getField(tab, fld).getValue();
			if (!(v instanceof Date)) {
				return true;
			}
			limit = (Date) v;
			return !((Date) value).before(limit);
		}
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return !((Date) value).before(c.getTime());
	}

	@Override
	public Class<Object> getType() {
		return Object.class;
	}
}
