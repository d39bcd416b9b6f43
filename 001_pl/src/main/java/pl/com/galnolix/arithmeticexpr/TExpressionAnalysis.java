/*
 * Converts an infix arithmetic expression string into a postfix sequence stored in a
 * TEquationList. Interpretuj resets the shared state and starts the conversion, after which
 * ZamienNaNotacjePolska repeatedly pulls tokens from PodajSymbol. Each reader helper consumes its
 * token by cutting it off the front of tmpWyr, and Ostatni keeps the previous token so a '+' or
 * '-' can be told apart as a sign or an operator. Operands go straight to the output list, and
 * operators wait on a per-level stack until a lower or equal priority operator arrives or the
 * level ends. Brackets and function argument lists are handled by recursion.
 */
package pl.com.galnolix.arithmeticexpr;

import java.util.Stack;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * <p>
 * Tytuł: TExpressionAnalysis
 * </p>
 * <p>
 * Opis: zamienia wyrażenie arytmetyczne przedstawione w postaci infix
 * na odpowiednik tegoż w postaci postfix
 * </p>
 * 
 */

class TExpressionAnalysis {
	/**
	 * Unconsumed remainder of the expression; every reader method advances it by replacing it with
	 * the substring after what it read.
	 */
	private String tmpWyr = "";

	/**
	 * Output list in postfix order. Interpretuj returns this same object after resetting it, so
	 * each call reuses it.
	 */
	private TEquationList ListaArytm;
	/**
	 * Last token returned by PodajSymbol; SYM_NULL after a reset means "start of expression".
	 */
	private Symbol Ostatni;

	TExpressionAnalysis() {
		ListaArytm = new TEquationList();
		Ostatni = new Symbol();
	}

	// wstawia czlon wyrazania do kolejki
	private int WstawDoKolejki(Symbol w) throws EInvalidArgumentException {
		// Operators, variables, text and function tokens carry an empty wartosc and are stored
		// with ZERO; only constants are parsed into a number.
		INumber wNum = TNumbersFactory.ZERO;

		if(ListaArytm != null) {
			if (w.wartosc.length() > 0) 
				try {
					wNum = TNumbersFactory.createNumber(w.wartosc);
				} catch(NumberFormatException e) {
					throw new EInvalidArgumentException("Invalid value: " + w.wartosc, e);
				}

			ListaArytm.Dodaj(w.nazwa, w.typ, wNum, w.classMethodName);
		}

		return 0;
	}

	// zwraca kolejny symbol z analizowanego lancucha
	private Symbol PodajSymbol() throws EInvalidArgumentException {
		Symbol wPom, wZwroc;
		wPom = new Symbol();

		// koniec wyrazenia - pusty symbol, bez zmiany ostatniego symbolu
		if (tmpWyr.length() == 0)
			return wPom;
		else if (tmpWyr.startsWith("*")) {
			tmpWyr = tmpWyr.substring(1);
			wPom.typ = TEquationListItem.ArithmeticItem.PRODUCT;
		} else if (tmpWyr.startsWith("/")) {
			tmpWyr = tmpWyr.substring(1);
			wPom.typ = TEquationListItem.ArithmeticItem.QUOTIENT;
		} else if (tmpWyr.startsWith("+")) {
			// After nothing, an operator, a separator, an opening bracket or a function opening,
			// '+' starts a signed constant, e.g. "2*-3" gives a constant "-3".
			if (Ostatni.typ == TEquationListItem.ArithmeticItem.SYM_NULL
					|| Ostatni.typ == TEquationListItem.ArithmeticItem.BRACKET_LEFT
					|| Ostatni.typ == TEquationListItem.ArithmeticItem.PRODUCT
					|| Ostatni.typ == TEquationListItem.ArithmeticItem.QUOTIENT
					|| Ostatni.typ == TEquationListItem.ArithmeticItem.PLUS
					|| Ostatni.typ == TEquationListItem.ArithmeticItem.MINUS
					|| Ostatni.typ == TEquationListItem.ArithmeticItem.ARGUMENT_SEPARATOR
					|| Ostatni.typ == TEquationListItem.ArithmeticItem.FUNCTION
					|| Ostatni.typ == TEquationListItem.ArithmeticItem.CLASS_METHOD) {
				wPom.typ = TEquationListItem.ArithmeticItem.CONSTANT;
				wPom.wartosc = WczytajWartoscStalej();
			} else {
				tmpWyr = tmpWyr.substring(1);
				wPom.typ = TEquationListItem.ArithmeticItem.PLUS;
			}
		} else if (tmpWyr.startsWith("-")) {
			// The same rule as for '+': here "5-3" yields MINUS because the previous token is a
			// CONSTANT, while "(-3" yields a constant. tmpWyr is not advanced, because
			// WczytajWartoscStalej accepts the sign as the first character.
			if (Ostatni.typ == TEquationListItem.ArithmeticItem.SYM_NULL
					|| Ostatni.typ == TEquationListItem.ArithmeticItem.BRACKET_LEFT
					|| Ostatni.typ == TEquationListItem.ArithmeticItem.PRODUCT
					|| Ostatni.typ == TEquationListItem.ArithmeticItem.QUOTIENT
					|| Ostatni.typ == TEquationListItem.ArithmeticItem.PLUS
					|| Ostatni.typ == TEquationListItem.ArithmeticItem.MINUS
					|| Ostatni.typ == TEquationListItem.ArithmeticItem.ARGUMENT_SEPARATOR
					|| Ostatni.typ == TEquationListItem.ArithmeticItem.FUNCTION
					|| Ostatni.typ == TEquationListItem.ArithmeticItem.CLASS_METHOD) {
				wPom.typ = TEquationListItem.ArithmeticItem.CONSTANT;
				wPom.wartosc = WczytajWartoscStalej();
			} else {
				tmpWyr = tmpWyr.substring(1);
				wPom.typ = TEquationListItem.ArithmeticItem.MINUS;
			}
		} else if (tmpWyr.startsWith("("))  {
			tmpWyr = tmpWyr.substring(1);
			wPom.typ = TEquationListItem.ArithmeticItem.BRACKET_LEFT;
		} else if (tmpWyr.startsWith(")"))  {
			tmpWyr = tmpWyr.substring(1);
			wPom.typ = TEquationListItem.ArithmeticItem.BRACKET_RIGHT;
		} else if (tmpWyr.startsWith("<")) {
			// A variable is written as <name>. If a '.' follows the '>', the token becomes
			// CLASS_METHOD, keeping the variable in nazwa and the method in classMethodName.
			// WczytajNazweFunkcji also consumes the '(', so the arguments come next.
			tmpWyr = tmpWyr.substring(1);
			wPom.typ = TEquationListItem.ArithmeticItem.VARIABLE;
			wPom.nazwa = WczytajNazweZmiennej();
			if (tmpWyr.startsWith(".")) {
				tmpWyr = tmpWyr.substring(1);
				wPom.typ = TEquationListItem.ArithmeticItem.CLASS_METHOD;
				wPom.classMethodName = WczytajNazweFunkcji(); 
			}
		} else if (tmpWyr.startsWith(",")) {
			tmpWyr = tmpWyr.substring(1);
			wPom.typ = TEquationListItem.ArithmeticItem.ARGUMENT_SEPARATOR;
		} else if (Character.isDigit(tmpWyr.charAt(0))) {
			wPom.typ = TEquationListItem.ArithmeticItem.CONSTANT;
			wPom.wartosc = WczytajWartoscStalej();
		} else if (tmpWyr.startsWith("'")) {
			tmpWyr = tmpWyr.substring(1);
			wPom.typ = TEquationListItem.ArithmeticItem.TEXT;
			wPom.nazwa = WczytajStalyTekst();
		} else {
			// Anything else is treated as a function name up to the next '('. The check looks for
			// '(' anywhere in the remainder, not just right after the name.
			if (tmpWyr.indexOf("(") < 0)
				throw new EInvalidArgumentException("Invalid function call: " + tmpWyr);
			wPom.typ = TEquationListItem.ArithmeticItem.FUNCTION;
			wPom.nazwa = WczytajNazweFunkcji();
		}
		
		wZwroc = wPom;
		Ostatni = wPom;
		return wZwroc;
	}

	// zamienia wyrazanie infix na tablice wyrazen postfix
	private void ZamienNaNotacjePolska(boolean MamyFunkcje)
			throws EInvalidArgumentException {
		Stack<Symbol> s = new Stack<Symbol>();
		Symbol w = new Symbol();

		// Each recursion level has its own operator stack s. BRACKET_RIGHT flushes it and returns
		// to the caller's level. For example, "2*(3+4)" queues 2, stacks *, recurses for 3 + 4,
		// flushes + at ')', then flushes * at the end, giving 2 3 4 + *.
		do {
			w = PodajSymbol();
			switch (w.typ) {
			case SYM_NULL:
				this.addSymbol1(s);
				break;
			// A comma only flushes the operators of the current argument; outside a function
			// argument list it is an error.
			case ARGUMENT_SEPARATOR:
				if (MamyFunkcje) {
					this.addSymbol1(s);
				} else {
					throw new EInvalidArgumentException("Misplaced argument separator");
				}
				break;
			case BRACKET_LEFT:
				ZamienNaNotacjePolska(false);
				break;
			case BRACKET_RIGHT:
				this.addSymbol1(s);
				return;
			case VARIABLE: 
			case CONSTANT: 
			case TEXT:
				WstawDoKolejki(w);
				break;
			case PRODUCT: 
			case QUOTIENT: 
			case PLUS: 
			case MINUS:
				this.addSymbol(s, w);
				break;
			// The function's '(' was already consumed while reading its name, so the recursion
			// parses the argument list up to the matching ')'. Meanwhile the function symbol waits
			// on this level's stack and is emitted after its arguments.
			case FUNCTION:
				this.addSymbol(s, w);
				ZamienNaNotacjePolska(true);
				break;
			case CLASS_METHOD:
				this.addSymbol(s, w);
				ZamienNaNotacjePolska(true);
				break;
			}
		} while (w.typ != TEquationListItem.ArithmeticItem.SYM_NULL);
	}

	/**
	 * Functions outrank multiplication and division, which outrank addition and subtraction. Any
	 * other type gets -1 and is never popped in favour of an operator.
	 */
	private int Priorytet(Symbol Sym) {
		if(Sym.typ == TEquationListItem.ArithmeticItem.FUNCTION
						|| Sym.typ == TEquationListItem.ArithmeticItem.CLASS_METHOD)
			return 3;
		if(Sym.typ == TEquationListItem.ArithmeticItem.PRODUCT
				|| Sym.typ == TEquationListItem.ArithmeticItem.QUOTIENT)
			return 2;
		if(Sym.typ == TEquationListItem.ArithmeticItem.PLUS
						|| Sym.typ == TEquationListItem.ArithmeticItem.MINUS)
			return 1;
		return -1;
	}

	// funkcja procesora wydziela czlony wyrazania
	TEquationList Interpretuj(String wyr) throws Exception {
		// Both the output list and Ostatni must be reset, or a sign at the start of the new
		// expression would be judged by the previous call's last token.
		ListaArytm.Kasuj();
		Ostatni.clear();
		tmpWyr = new String(wyr);
		ZamienNaNotacjePolska(false);
		return ListaArytm;
	}

	// wyciaga z wyrazania kolejna nazwe zmiennej
	private String WczytajNazweZmiennej() {
		// Returns the text before the next '>' and drops the text up to and including it. If there
		// is no '>', it returns "" and leaves tmpWyr untouched.
		String wZwroc = "";
		int idx = tmpWyr.indexOf(">");

		if (idx > -1) {
			wZwroc = tmpWyr.substring(0, idx);
			tmpWyr = tmpWyr.substring(idx + 1);
		}

		return wZwroc;
	}

	/**
	 * Reads quoted text after the opening quote has been consumed: it takes everything up to the
	 * closing quote and drops that quote as well.
	 */
	private String WczytajStalyTekst() {
		String wZwroc = "";
		int idx = tmpWyr.indexOf("'");

		if (idx > -1) {
			wZwroc = tmpWyr.substring(0, idx);
			tmpWyr = tmpWyr.substring(idx + 1);
		}

		return wZwroc;
	}

	/**
	 * Takes the name before the next '(' and consumes the '(' too, so the caller continues at the
	 * first argument.
	 */
	private String WczytajNazweFunkcji() {
		String wZwroc = "";
		int idx = tmpWyr.indexOf("(");

		if (idx > -1) {
			wZwroc = tmpWyr.substring(0, idx);
			tmpWyr = tmpWyr.substring(idx + 1);
		}

		return wZwroc;
	}

	// wyciaga z wyrazania kolejna wartosc stala
	private String WczytajWartoscStalej() throws EInvalidArgumentException {
		String wZwroc = "";
		int idx = -1;

		for (int n = 0; n < tmpWyr.length(); n++) {
			char c = tmpWyr.charAt(n);
			
			// Accepts digits and dots anywhere, and a sign only as the first character, stopping
			// at the first other character. For example, "-3.5)*2" gives "-3.5" and leaves ")*2".
			// A string such as "1.2.3" is collected whole and then rejected only if createNumber
			// throws.
			if (Character.isDigit(c) 
					|| (c=='.') 
					|| ((n == 0) && ((c=='-') || c=='+'))) {
				wZwroc += Character.toString(c);
				idx = n;
			} else 
				break;
		}  

		// idx stays -1 only when not even the first character was accepted.
		if(idx == -1) {
			throw new EInvalidArgumentException("Invalid constant: " + wZwroc);
		} else {
			try {
				TNumbersFactory.createNumber(wZwroc);
			} catch(NumberFormatException e) {
				throw new EInvalidArgumentException("Invalid constant: "
						+ wZwroc, e);
			}
		}
		
		tmpWyr = tmpWyr.substring(idx + 1);

		return wZwroc;
	}
	
    /** Wstawia symbol (operator lub argument) do stosu.
     * 
     * @param s - stos operatorow.
     * @param w - operator do wstawienia
     */
	private void addSymbol(Stack<Symbol> s, Symbol w) throws EInvalidArgumentException  {
		// Pops every stacked operator whose priority is at least that of w, recursing once per
		// pop, then pushes w. Popping equal priorities makes the operators left-associative:
		// "8-3-2" gives 8 3 - 2 -, while "1+2*3" keeps + under * and gives 1 2 3 * +.
		if (s.isEmpty()) {
			s.push(w);
		} else {
			Symbol wPom = s.pop();
			
			if (this.Priorytet(wPom) >= this.Priorytet(w)) {
				this.WstawDoKolejki(wPom);
				this.addSymbol(s, w);
			} else {
				s.push(wPom);
				s.push(w);
			}
		}
	}

	/**
	 * Emits the remaining operators in stack order, top first, ending the current bracket,
	 * argument or expression.
	 */
	private void addSymbol1(Stack<Symbol> s) throws EInvalidArgumentException {
		while(!s.isEmpty())
			this.WstawDoKolejki(s.pop());
	}
}
