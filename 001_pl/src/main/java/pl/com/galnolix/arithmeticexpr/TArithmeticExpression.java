package pl.com.galnolix.arithmeticexpr;

import java.util.Stack;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa przechowujaca liste skladowych wyrazenia matematycznego i obliczajaca jego wartosc
 * na podstawie zmiennych liczbowych oraz funkcji matematycznych
 */
class TArithmeticExpression implements IArithmeticExpression
 {

	private TEquationList locLista  = null;

   /**
    *   Konstruktor obiektu
    * @param listaWyrazen - TEquationList (rownanie-wyrazenie)
    * @see  TEquationList
    */
  public TArithmeticExpression(TEquationList listaWyrazen)
  {
    super();

    locLista  = listaWyrazen;
   }

  /**
   * Zwraca tablice nazw zmiennych (TYPE_VARIABLE i TYPE_METHOD) wykorzystywanych
   * przez wyrazenie matematyczne reprezentowane przez niniejszy obiekt
   * @return tablica zmiennych
   */
  @Override public String[] getVariables()
   {

     int variableCount=0;
    // Two passes over the list, first counting, then filling an array of exactly that size. Names
    // repeat if a variable occurs more than once.
    for (TEquationListItem pVarTmp = locLista.Pierwszy(); pVarTmp != null; pVarTmp = locLista.Nastepny())
     {
       if (pVarTmp.typOper==TEquationListItem.ArithmeticItem.VARIABLE || pVarTmp.typOper==TEquationListItem.ArithmeticItem.CLASS_METHOD)
          variableCount++;
     }
    String varNames[] = new String[variableCount];
    int i=0;
    for (TEquationListItem pVarTmp = locLista.Pierwszy(); pVarTmp != null; pVarTmp = locLista.Nastepny())
    {
      if (pVarTmp.typOper==TEquationListItem.ArithmeticItem.VARIABLE || pVarTmp.typOper==TEquationListItem.ArithmeticItem.CLASS_METHOD)
         varNames[i++]=new String(pVarTmp.nazwa);
    }

   return varNames;
   }


  /**
   * Wypisuje zawartosc obiektu korzystajac z metodu toString() kazdego z elementow
   * skladowych
   */
  @Override public void debugExpression()
  {
    // Moves the list's shared cursor, so it must not run during another walk over the same list.
    for (TEquationListItem pVarTmp = locLista.Pierwszy(); pVarTmp != null; pVarTmp = locLista.Nastepny())
      System.out.println( pVarTmp.toString() );

  }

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
  @Override public Object evaluate(IVariables varSrc, IArithmeticLibrary library) throws EInvalidArgumentException
  {
    // The list is in postfix order: operands are pushed, operators pop their operands and push the
    // result.
    Stack<Object> pStack = new Stack<Object>();       //TStos

   INumber zero = TNumbersFactory.ZERO;

    INumber cValue1;
    if (varSrc==null)
      throw new EInvalidArgumentException("Variable source cannot be null");

    TEquationListItem pVarTmp = locLista.Pierwszy();

    try
    {
		for (; pVarTmp != null; pVarTmp = locLista.Nastepny())
		{
			switch (pVarTmp.typOper)
			{
			case PRODUCT:          //ILOCZYN
				// The right operand is on top, so it is popped first; for MINUS and QUOTIENT this
				// order matters.
				cValue1 = TNumbersFactory.createNumber((INumber) pStack.pop());
				pStack.push(TNumbersFactory.createNumber((INumber) pStack.pop()).multiply(cValue1));
				break; // ILOCZYN (mnozenie)
			case QUOTIENT:           //ILORAZ
				INumber av, bv;
				bv = TNumbersFactory.createNumber((INumber) pStack.pop());
				av = TNumbersFactory.createNumber((INumber) pStack.pop());
				// Dividing by zero yields zero rather than an error; otherwise the quotient is
				// rounded to 6 decimal places.
				if (bv.isZero())
					pStack.push(zero);
				else
					pStack.push(av.divideStd(bv, 6));
				break; // ILORAZ   (dzielenie)
			case MINUS:
				cValue1 = TNumbersFactory.createNumber((INumber) pStack.pop());
				pStack.push(TNumbersFactory.createNumber((INumber) pStack.pop()).subtract(cValue1));
				break; // MINUS     (odejmowanie)
			case PLUS:
				pStack.push(TNumbersFactory.createNumber((INumber) pStack.pop()).add(TNumbersFactory.createNumber((INumber) pStack.pop())));
				break; // PLUS     (dodawanie)
			case VARIABLE:          
				pStack.push(varSrc.getVariable(pVarTmp.nazwa));
				break; //   ZMIENNE I WYNIKI OBLICZENIA WYRAZEN SA NA STOSIE
			case CONSTANT:  
				// The constant is pushed as an INumber, which the operators above expect.
				pStack.push(pVarTmp.wartosc);
				break;  //   STALA
			case FUNCTION:  
				{
					if (library == null)
						throw new EInvalidArgumentException("Library object cannot be null");
					// The library pops as many arguments as the function needs; a wrong count
					// surfaces as EmptyStackException or ClassCastException.
					pStack.push(library.evaluateFunction(pVarTmp.nazwa, pStack));
					break;
				}
			case TEXT:         
			    //  STALY TEKST
				pStack.push(pVarTmp.nazwa);
				break;          
			case CLASS_METHOD:    
				pStack.push(varSrc.evaluateClassMethod(pVarTmp.nazwa, pVarTmp.classMethodName,pStack));
				break;          
			default:
				break;

			}
		}

    } 
  catch (RuntimeException e) 
    {
      // Stack underflow and wrong operand types are RuntimeExceptions and become
      // EInvalidArgumentException.
      throw new EInvalidArgumentException( "[TObliczanieWyrazenia] Invalid argument", e);
    }

    if ( pStack.isEmpty() )
        throw new EInvalidArgumentException( "[TObliczanieWyrazenia] Unexpectedly empty stack, no value to return");

    // Only the top value is returned; values left under it, e.g. from surplus operands, are
    // ignored.
    return pStack.pop();
  }


  @Override public boolean isEmpty()
  {
   // An expression with no tokens is empty.
   if (locLista.Pierwszy()==null)
     return true;
   else
     return false;
  }

 }
