package pl.com.galnolix.arithmeticexpr;

import java.util.Stack;

/**
 * Interfejs do obiektow dostarczajacych zmiennych liczbowych
 */
public interface IVariables {

	/**
	 * Zwraca wartosc zmiennej o podanej nazwie
	 * @param nazwa nazwa zmiennej
	 * @return wartosc zmiennej
	 * @throws EInvalidArgumentException jesli zmienna o podanej nazwie nie istnieje
	 */
	public Object getVariable(String nazwa) throws EInvalidArgumentException;

    /**
     * Like functions, pops its own arguments from the shared evaluation stack; the returned value
     * is pushed by the caller.
     */
    public Object evaluateClassMethod(String varName, String methodName,Stack<Object> arguments) throws EInvalidArgumentException;

}
