package pl.com.galnolix.labelprinting2;

/**
 * Data source that supplies the text for dynamic fields at print time.
 */
public interface ILabelPrintData
{

	/**
	 * Zwraca wartość które ma być wydrukowana.
	 * 
	 * @param ref
	 * @return
	 * @throws ELabelPrintingException
	 */
	public String getTextFieldValue(ILabelFormatFieldTextDynamic.EFieldDynamicRef ref) throws ELabelPrintingException;
}
