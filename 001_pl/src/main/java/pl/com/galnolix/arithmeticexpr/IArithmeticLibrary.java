package pl.com.galnolix.arithmeticexpr;

import java.util.Stack;

/**
 * Interfejs do obiektow biblioteki funkcji "matematycznych"
 *
 */
public interface IArithmeticLibrary {

	/**
	 * Pops its own arguments from the stack, last argument first, and returns the result, which
	 * the caller pushes.
	 */
	public  Object evaluateFunction(String functionName, Stack<Object> arguments) throws EInvalidArgumentException;
}
