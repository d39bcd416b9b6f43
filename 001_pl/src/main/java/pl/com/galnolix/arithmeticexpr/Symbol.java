/*
 * Debug-printable token of an arithmetic expression holding a kind, a name, a method name and a
 * text value; toString gives each of the thirteen kinds a Polish label.
 */
package pl.com.galnolix.arithmeticexpr;

class Symbol
{
	 TEquationListItem.ArithmeticItem  typ;                                      //TSymboleWyrazen
	 String nazwa = "";
     String classMethodName;
	 String wartosc = "";                                           //TLiczba2B

  /**
   * Resets the kind, name and value but leaves classMethodName as it was.
   */
  void clear()
  {
    typ    = TEquationListItem.ArithmeticItem.SYM_NULL;
    nazwa    = "";
    wartosc  = "";
  }
  
  /**
   * Calling clear() makes typ start as SYM_NULL, since a null typ would make the switch in
   * toString throw NullPointerException.
   */
  Symbol()
   {
    super();
    clear();
  }

  @Override public String toString()
  {
     String zwrot="";
     switch (typ)
       {
         case FUNCTION:  zwrot+="[ FUNKCJA "+nazwa+" ]"; break;
         case PRODUCT:    zwrot+="[ ILOCZYN ]";   break;
         case QUOTIENT:    zwrot+="[ ILORAZ ]";    break;
         case BRACKET_LEFT:   zwrot+="[ LEWY_NAWIAS ]"; break;
         case MINUS:   zwrot+="[ MINUS ]"; break;
         case PLUS:   zwrot+="[ PLUS ]"; break;
         case BRACKET_RIGHT:   zwrot+="[ PRAWY_NAWIAS ]"; break;
         case CONSTANT:   zwrot+="[ STALA "+wartosc+" ]"; break;
         case SYM_NULL:   zwrot+="[ SYM_NULL ]"; break;
         case VARIABLE:   zwrot+="[ ZMIENNA "+nazwa+" ]"; break;
         case ARGUMENT_SEPARATOR:   zwrot+="[ ARGUMENT_SEPARATOR ]"; break;
         case TEXT:         zwrot+="[ STALY TEXT '"+nazwa+"' ]"; break;
         case CLASS_METHOD:    zwrot+="[METODA KLASY "+nazwa+"."+classMethodName+" ]"; break;

       }
    return zwrot;
  }
}
