/*
 * Package-private contract for rendering an INumber as text.
 */
package pl.com.galnolix.utilities.numbers;

interface INumberToTextConversion
{
	public String convertNumber(INumber number) throws NumberFormatException;
}
