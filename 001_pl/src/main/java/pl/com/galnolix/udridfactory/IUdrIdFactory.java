/*
 * Declares how typed identifiers are built from a string, an int, two ints or an int array, and
 * how their values are read back. It also declares how an identifier becomes a single string and
 * back. The getters throw UdrException when the identifier holds another kind of value.
 */
package pl.com.galnolix.udridfactory;

import java.util.List;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

public interface IUdrIdFactory {

    public UdrIdentifier createNullIdentifier();

    public UdrIdentifier createFromString(String aStr);

    public String getStringFromId(UdrIdentifier aIdentifier) throws UdrException;

    public UdrIdentifier createFromInt(int aInt);

    public int getIntFromId(UdrIdentifier aIdentifier) throws UdrException;

    public UdrIdentifier createFromIntTab(int[] aIntTab);

    public UdrIdentifier createFromTwoInt(int aInt1, int aInt2);

    public int[] getIntTabFromId(UdrIdentifier aIdentifier) throws UdrException;

    public String serialize(UdrIdentifier aIdentifier) throws UdrException;

    public UdrIdentifier deSerialize(String aStr) throws UdrException;

    public String convertToComaSeparatedList(List<UdrIdentifier> aIdentifiers);
}
