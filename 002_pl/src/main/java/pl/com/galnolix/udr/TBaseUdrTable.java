package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

/**
 * Podstawowa implementacja interfejsu UdrTable pozwalająca wykorzystać UdrTable dla wbudowanych typów.
 * 
 */
public class TBaseUdrTable implements UdrTable
{
	private UdrStruct.FieldType locElementType = null;
	private ArrayList<Object> locData = null;

	/**
	 * Konstruktor przyjmuje typ i dane
	 * 
	 * @param elementType
	 *            typ tabeli
	 * @param elements
	 *            dane tab
	 */
	public TBaseUdrTable(UdrStruct.FieldType elementType, Object[] elements)
	{
		this.locElementType = elementType;
		this.locData = new ArrayList<Object>();
		// The array constructor copies elements without type checking.
		for (int i = 0; i < elements.length; i++)
			this.locData.add(elements[i]);
	}

	/**
	 * Kontruktor sam typ
	 * 
	 * @param elementType
	 *            typ danych zawartych w tabeli
	 */
	public TBaseUdrTable(UdrStruct.FieldType elementType)
	{
		this.locElementType = elementType;
		this.locData = new ArrayList<Object>();
	}

	@Override
	public UdrStruct.FieldType getTableType()
	{
		return this.locElementType;
	}

	@Override
	public Object getValue(int index) throws IndexOutOfBoundsException
	{
		if (index < 0 || index >= this.locData.size())
			throw new IndexOutOfBoundsException();
		return this.locData.get(index);
	}

	@Override
	public int getCount()
	{
		return this.locData.size();
	}

	/**
	 * Metoda pozwala dodać element do tablicy
	 * 
	 * @param element
	 *            dodawany element
	 * @throws UdrException
	 *             jeśli typ nie jest zgodny z typem tablicy
	 */
	public void addElement(Object element) throws UdrException
	{
		typeControl(element);
		this.locData.add(element);
	}

	/**
	 * Metoda przypisuje tablicy indeksowanej wartość podaną w przekazanym jej elemencie
	 */
	public void setElement(int i, Object element) throws UdrException
	{
		typeControl(element);
		// Index must already exist; ArrayList.set throws IndexOutOfBoundsException otherwise.
		this.locData.set(i, element);
	}

	private void typeControl(Object element) throws UdrException
	{
		// A null element fails every instanceof check below, so null is rejected for all listed
		// types.
		switch (this.locElementType)
		{
		case STRING:
			if (!(element instanceof String)) throw new UdrException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: String");
			break;
		case INTEGER:
			if (!(element instanceof Integer)) throw new UdrException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: Integer");
			break;
		case BIGDECIMAL:
			if (!(element instanceof BigDecimal)) throw new UdrException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: BigDecimal");
			break;
		// java.util.Date is checked, so java.sql.Date and Timestamp subclasses also pass.
		case DATE:
			if (!(element instanceof Date)) throw new UdrException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: Date");
			break;
		case BOOLEAN:
			if (!(element instanceof Boolean)) throw new UdrException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: Boolean");
			break;
		case STRUCT:
			if (!(element instanceof UdrStruct)) throw new UdrException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: UdrStruct");
			break;
		case TABLE:
			if (!(element instanceof UdrTable)) throw new UdrException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: UdrTable");
			break;
		case IDENTIFIER:
			if (!(element instanceof UdrIdentifier))
				throw new UdrException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: UdrIdentifier");
			break;
		default:
			break;
		}
	}
}
