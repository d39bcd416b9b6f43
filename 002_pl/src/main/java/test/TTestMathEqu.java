/*
 * Builds an arithmetic expression that calls method getValue on the object reference prod, prints
 * its debug form, then evaluates it against a local variable and method resolver and the base
 * arithmetic library. The evaluation runs inside a time measurement. Afterwards it prints the
 * numeric or text result, each variable name the expression reports, and the elapsed milliseconds.
 * Any exception along the way is printed as a stack trace, and main then ends normally.
 */
package test;

import java.util.Stack;

import pl.com.galnolix.arithmeticexpr.EInvalidArgumentException;
import pl.com.galnolix.arithmeticexpr.IArithmeticExpression;
import pl.com.galnolix.arithmeticexpr.IArithmeticLibrary;
import pl.com.galnolix.arithmeticexpr.IVariables;
import pl.com.galnolix.arithmeticexpr.TArithmeticFactory;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TTestMathEqu {

    /**
     * Supplies the expression's variable values and object method calls; the evaluator asks it for
     * both during evaluate.
     */
    static class TVariables implements IVariables {

        /**
         * Returns a number for a, b, c and d and a plain String for e, txt1, txt2 and prod, so a
         * caller may get either type back.
         */
        public Object getVariable(String varName) throws EInvalidArgumentException {
            // Names are matched ignoring case, so "A" and "a" resolve to the same value.
            if (varName.compareToIgnoreCase("a") == 0)
                return TNumbersFactory.createNumber("2");
            else if (varName.compareToIgnoreCase("b") == 0)
                return TNumbersFactory.createNumber("6.54545");
            else if (varName.compareToIgnoreCase("c") == 0)
                return TNumbersFactory.createNumber("11.26533");
            else if (varName.compareToIgnoreCase("d") == 0)
                return TNumbersFactory.createNumber("2");
            else if (varName.compareToIgnoreCase("e") == 0)
                return "22%";
            else if (varName.compareToIgnoreCase("txt1") == 0)
                return "ala ma ";
            else if (varName.compareToIgnoreCase("txt2") == 0)
                return "kota";
            else if (varName.compareToIgnoreCase("prod") == 0)
                return "prod";
            // Reached for any name not matched above, which lets an expression fail on an unknown
            // variable instead of getting null.
            throw new EInvalidArgumentException("Variable not found: " + varName);
        }

        /**
         * Resolves a call only for object prod with method getValue, in any letter case; the
         * call's argument is taken from the evaluator's stack.
         */
        public Object evaluateClassMethod(String clsName, String methodName, Stack<Object> stack) throws EInvalidArgumentException {
            if (clsName.compareToIgnoreCase("prod") == 0) {
                if (methodName.compareToIgnoreCase("getValue") == 0) {
                    // Takes exactly one argument off the top of the stack; a non-INumber there
                    // throws ClassCastException, and an empty stack throws EmptyStackException.
                    INumber number = (INumber)stack.pop();
                    // Adds a fixed 3.345, so if the argument 5+34 arrives on the stack as 39, the
                    // call returns 42.345.
                    number = number.add(TNumbersFactory.createNumber("3.345"));
                    return number;
                } else {
                    throw new EInvalidArgumentException("Brak metody o nazwie: " + methodName + " dla obiektu: " + clsName);
                }
            }
            throw new EInvalidArgumentException("Brak obiektu o nazwie: " + clsName);
        }

    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {
            // The angle-bracketed name marks prod as an object whose method is resolved through
            // evaluateClassMethod.
            IArithmeticExpression expression = TArithmeticFactory.prepareExpression("<prod>.getValue(5+34)");

            expression.debugExpression();

            INumber result = null;
            String strResult = null;
            ITimeMeasure timeMeasure = TDateTimeFactory.createTimeMeasure();
            IVariables vars = new TVariables();
            IArithmeticLibrary mathLib = TArithmeticFactory.createBaseArithmeticLibrary();

            timeMeasure.start();
            Object objResult = null;
            // The loop count of 1 makes the measured time cover a single evaluation; raising it
            // repeats the same evaluation and keeps only the last result.
            for (int i = 0; i < 1; i++) {
		objResult = expression.evaluate(vars, mathLib);
                // A result that is neither INumber nor String leaves both holders null, so no
                // result line is printed.
                if (objResult instanceof INumber)
                    result = (INumber)objResult;
                else
                if (objResult instanceof String)
                    strResult = (String)objResult;
            }
            timeMeasure.stop();

            if (result != null)
                System.out.println("Wynik (liczba): " + result.toStringFormatted("0.0000"));

            if (strResult != null)
                System.out.println("Wynik (text): " + strResult);

            // Lists the variable names the prepared expression reports, one per line.
            String[] variables = expression.getVariables();
            for (int i = 0; i < variables.length; i++) {
                System.out.println(variables[i]);
            }

            System.out.println("Czas wykonania: " + timeMeasure.getElapsedMilisec());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
