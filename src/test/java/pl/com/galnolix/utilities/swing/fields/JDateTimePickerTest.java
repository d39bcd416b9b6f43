package pl.com.galnolix.utilities.swing.fields;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class JDateTimePickerTest {

	@Test
	void stringDateTimeIsTheShownDate() throws Exception {
		String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				JDateTimePicker picker = new JDateTimePicker(JDateTimePicker.PickerType.Date);
				picker.setDateTime(TDateTimeFactory.createDateTime(2024, 3, 7));
				text[0] = picker.getStringDateTime();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		assertEquals("2024-03-07", text[0]);
	}
}
