/*
 * Built-in function library that evaluate calls for each FUNCTION item: it matches functionName
 * ignoring case, pops its own arguments from the shared stack (last argument first) and returns
 * the result for the caller to push. Unknown names throw EInvalidArgumentException.
 */
package pl.com.galnolix.arithmeticexpr;

import java.util.Stack;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TBaseArithmeticLibrary implements IArithmeticLibrary {

	
	@Override public  Object evaluateFunction(String functionName, Stack<Object> arguments) throws EInvalidArgumentException
	 {
	    String tempStr;
	    INumber bufor0;
	    int pos;
	    if (functionName.compareToIgnoreCase("round")==0)       //ZAOKRAGLENIE DO ZADANEJ ILOSCI MIEJSC DZIESIETNYCH
	    {
	      // The top of the stack is the number of decimal places and the value lies below it; for
	      // stack [x, 2], x.round(2) is returned.
	      bufor0 = (INumber)arguments.pop();
	      bufor0 = ((INumber)arguments.pop()).round(bufor0.asInt());
	      return bufor0;
	    }
	    if (functionName.compareToIgnoreCase("vatnal")==0)                   //WYLICZENIE STAWKI PODATKU KTORA MOZE BYC LICZBA
	    {
	      tempStr = (String)arguments.pop();

	      // Cuts at the first % only when it is not the first character, so "23 %" becomes "23";
	      // "zw" in any case yields zero.
	      pos=tempStr.indexOf("%");
	      if (pos>0)
	          tempStr=tempStr.substring(0,pos);
	      tempStr=tempStr.trim();
	      if (tempStr.compareToIgnoreCase("zw")==0)
		    {
		      return TNumbersFactory.ZERO;
		    }
	      try
		    {
			    return TNumbersFactory.createNumber(tempStr);
		    }
	      catch(NumberFormatException e)
		    {
		        throw new EInvalidArgumentException("Invalid argument for vatnal(): "+tempStr);
		    }
	    }
	    if (functionName.compareToIgnoreCase("strcat")==0)                   //CATENACJA
	    {
	      // Popping the right operand first keeps source order: stack ["a", "b"] gives "ab".
	      tempStr = (String)arguments.pop();
	      return  ((String)arguments.pop()).concat(tempStr);
	    }
	    throw new EInvalidArgumentException("Function name not recognized: "+functionName);
	  }
	
	
}
