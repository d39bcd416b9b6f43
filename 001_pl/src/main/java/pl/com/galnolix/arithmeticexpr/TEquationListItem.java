/*
 * Node of the singly linked list that TEquationList builds and evaluate walks in order, so the
 * items are in postfix form, with each operator after the operands it pops. A node holds its kind,
 * a name (variable, function, text or class), a method name for CLASS_METHOD, a numeric value for
 * CONSTANT, and the link to the next node.
 */
package pl.com.galnolix.arithmeticexpr;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TEquationListItem
  {
	 
	  String nazwa = "";
      String classMethodName = "";

  /**
   * typ elementu wyrażenia
   */
   ArithmeticItem typOper = ArithmeticItem.SYM_NULL;

   /**
    * wartość elementu wyrażenia
    */
    INumber wartosc = TNumbersFactory.ZERO;
    /**
     * Null marks the end of the list, and Nastepny returns null here.
     */
    TEquationListItem Nast  = null;

   /**
    * Zwraca tekstowa postac zawartosci obiektu
    * @return tekstowa postac zawartosci obiektu
    */
  @Override public String toString()
  {
   String zwrot="";
   switch (typOper)
   {
     case FUNCTION:  zwrot+="[ FUNKCJA "+nazwa+" ]"; break;
     case PRODUCT:    zwrot+="[ ILOCZYN ]";   break;
     case QUOTIENT:    zwrot+="[ ILORAZ ]";    break;
     case BRACKET_LEFT:   zwrot+="[ LEWY_NAWIAS ]"; break;
     case MINUS:   zwrot+="[ MINUS ]"; break;
     case PLUS:   zwrot+="[ PLUS ]"; break;
     case BRACKET_RIGHT:   zwrot+="[ PRAWY_NAWIAS ]"; break;
     // Constants are printed with six decimal places.
     case CONSTANT:   zwrot+="[ STALA "+wartosc.toStringFormatted("0.000000")+" ]"; break;
     case SYM_NULL:   zwrot+="[ SYM_NULL ]"; break;
     case VARIABLE:   zwrot+="[ ZMIENNA "+nazwa+" ]"; break;
     case ARGUMENT_SEPARATOR:   zwrot+="[ ARGUMENT_SEPARATOR ]"; break;
     case TEXT:         zwrot+="[STALY TEKST '"+nazwa+"' ]"; break;
     case CLASS_METHOD:    zwrot+="[METODA KLASY "+nazwa+"."+classMethodName+" ]"; break;

   }
  return zwrot;
  }
   
  /**
   * Enum zawierający listę rodzajów elementów wyrażenia
   */
   public enum ArithmeticItem
   {
     /**
      * SYM_NULL, the brackets and ARGUMENT_SEPARATOR fall to evaluate's default branch and push
      * nothing.
      */
     SYM_NULL,
     BRACKET_LEFT,
     BRACKET_RIGHT,
     PRODUCT,
     QUOTIENT,
     MINUS,
     PLUS,
     VARIABLE,
     FUNCTION,
     CONSTANT,
     ARGUMENT_SEPARATOR,
     TEXT,
     CLASS_METHOD
   }

  }
