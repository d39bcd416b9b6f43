package pl.com.galnolix.arithmeticexpr;

/**
 * Interfejs zapewniajacy podstawowe uslugi dla obiektu bedacego
 * reprezentacja wyrazenia matematycznego
 */
public interface IArithmeticExpression {

	/**
	 * Informuje czy wyrazenie matematyczne reprezentowane przez ten obiekt
	 * jest puste (takie bedzie po stworzeniu nowego obiektu)
	 * @return true jesli wyrazenie jest puste, false w przeciwnym wypadku
	 */
	public boolean isEmpty();


	/**
	 * Oblicza wartosc przechowywanego wyrazenia matematycznego przyjmujac wartosci zmiennych
	 * z przekazanego obiektu
	 * Szczegolnie zmienne oznaczone jako TYPE_METHOD nie sa niesione przez obiekt wyrazenia matematycznego,
	 * i mimo ze zmienna skladowa obiektu o nazwie takiej jak metoda ma wartosc odmienna niz wartosc na ktora ma podstawiac
	 * metoda to nie ma to wplywu na wyliczana wartosc
	 * @param varSrc obiekt dostarczajacy wartosci zmiennych do wyliczenia wartosci wyrazenia
	 * @param library alternatywny obiekt biblioteki funkcji matematycznych
	 * @return wartosc wyliczonego wyrazenia
	 * @throws EInvalidArgumentException jesli niepoprawna liczba argumentow w wyliczanym wyrazeniu lub
	 *                                   gdy nie uda sie wyliczyc metody zadanej zmiennej lub funkcji
	 */
	public Object evaluate(IVariables varSrc, IArithmeticLibrary library) throws EInvalidArgumentException;

	/**
	 * Wypisuje zawartosc obiektu korzystajac z metodu toString() kazdego z elementow
	 * skladowych
	 */
	public void debugExpression();

	/**
	 * Zwraca tablice nazw zmiennych liczbowych (TYPE_VARIABLE oraz TYPE_METHOD) wykorzystywanych
	 * przez wyrazenie matematyczne reprezentowane przez niniejszy obiekt
	 * @return tablica zmiennych
	 */
	public String[] getVariables();

}
