package pl.com.galnolix.arithmeticexpr;

public class TArithmeticFactory {

	
	/**
	 * Tworzy obiekt wyrazenia matematycznego reprezentujacy wyrazenie zawarte w lancuchu znakow
	 *  przekazanym poprzez parametr
	 * @param formulaString - formula wyrazenia matematycznego
	 * @return obiekt reprezentujacy wyrazenie matematyczne zawarte w lancuchu znakow
	 *         przekazanym poprzez parametr
	 * @throws EInvalidArgumentException jesli sa bledy w budowie wyrazenia
	 * @see TEquationList
	 */
	public static IArithmeticExpression prepareExpression(String formulaString) throws EInvalidArgumentException
	{
		TExpressionAnalysis  analizator;
		TEquationList pListaFun;                                        //TListaFunkcji

		analizator  = new TExpressionAnalysis();
		try {
			// Any parse failure, including runtime ones, is wrapped with the formula text.
			pListaFun  = analizator.Interpretuj(formulaString);
		} catch (Exception e) {
			throw new EInvalidArgumentException("Error in expression: "+formulaString, e);
		}
		return new TArithmeticExpression(pListaFun);
	}

	
	public static IArithmeticLibrary createBaseArithmeticLibrary() {
		return new TBaseArithmeticLibrary();
	}
}
