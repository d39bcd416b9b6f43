package pl.com.galnolix.utilities.swing.cardpanels2;

//!Pattern używany, żeby generować automatyczne panele w panelu kart
public interface ICp2Pattern {

	//!Typ patternu
	enum PatternType {
		/**
		 * Each type pairs with one condition interface below; USERDEFINED carries a free-form
		 * value.
		 */
		GROUPLIST, ITEMLIST, CATEGORYLIST, PARAMLIST, GASTROSETLIST, USERDEFINED
	}

	//!Zwraca typ patternu
	PatternType getPatternType();

	//!Wzorzec
	interface ICp2PatternCondition {
	};

	//!Nazwa grupy
	interface ICp2PatternConditionGroupName extends ICp2PatternCondition {

		//!Zwraca nazwę grupy
		String getGroupName();
	};

	//!Nazwa kategorii
	interface ICp2PatternConditionCategoryName extends ICp2PatternCondition {

		//!Zwraca nazwę kategorii
		String getCategoryName();
	};

	//!Cecha
	interface ICp2PatternConditionCatParam extends ICp2PatternCondition {

		//!Zwraca nazwę kategorii
		String getCategoryName();

		//!Zwraca wartość cechy
		String getParam();
	};

	//!Zdefiniowany przez użytkownika
	interface ICp2PatternConditionUserDefined extends ICp2PatternCondition {

		//!Zwraca wartość  zdefiniowaną przez użytkownika
		String getValue();
	};

	//!Zwraca warunki patternu.
	ICp2PatternCondition[] getConditions();
}
