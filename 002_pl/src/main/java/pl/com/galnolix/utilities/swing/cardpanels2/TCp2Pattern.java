/*
 * Parses and builds card-panel patterns. A pattern is a type plus an ordered list of typed
 * conditions, read from or written to a semicolon-separated string whose first segment names the
 * type. createFromPatternString picks the type with the enum's valueOf, then turns the remaining
 * segments into condition objects through addCondition or addConditionUserDefined, depending on
 * the type. The other static factories build the same state directly. Each condition's toString
 * emits its KEY=value form, so the pattern's toString yields a string in the shape the parser
 * reads back.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.util.ArrayList;

import pl.com.galnolix.stela.tools.TTools;

class TCp2Pattern implements ICp2Pattern {

	/**
	 * Every factory sets this before returning the instance, so it is never null on an instance
	 * obtained from this class.
	 */
	private TCp2Pattern.PatternType patternType = null;
	/**
	 * Kept in insertion order, which both toString and getConditions follow.
	 */
	private ArrayList<ICp2Pattern.ICp2PatternCondition> conditions = new ArrayList<ICp2Pattern.ICp2PatternCondition>();

	/**
	 * Private, so instances come only from the static factories, which guarantee that patternType
	 * is set.
	 */
	private TCp2Pattern() {
	
	}

	static TCp2Pattern createFromPatternString(String patternString) throws ECp2Exception {

		TCp2Pattern pattern = new TCp2Pattern();

		String[] split = TTools.strSplit(patternString, ";");
		// An empty split result means there is no type segment at all.
		if ( split.length == 0 )
			throw new ECp2Exception("Nieprawidłowy pattern");

		try {
			// valueOf needs the exact, case-sensitive constant name, so a name such as 'itemlist'
			// fails here and is rethrown as ECp2Exception with the cause attached.
			pattern.patternType = ICp2Pattern.PatternType.valueOf(split[0].trim());
		}
		catch( IllegalArgumentException iae ) {
			throw new ECp2Exception("Nieprawidłowy typ patternu", iae);
		}

		switch ( pattern.patternType ) {
		case PARAMLIST:
			{
				// PARAMLIST reads exactly one condition, from the second segment, and ignores any
				// later segments. For example, 'PARAMLIST;CATEGORY=12' yields one category-id
				// condition with id '12'.
				if ( split.length < 2 )
					throw new ECp2Exception("Nieprawidłowy pattern typu PARAMLIST (1)");
				String[] split2 = TTools.strSplit(split[1].trim(), "=");
				if ( split2.length != 2 )
					throw new ECp2Exception("Nieprawidłowy pattern typu PARAMLIST (2)");
				// Key and value are trimmed separately, so 'CATEGORY = 12' also matches.
				// pattern.new is needed because the condition classes are inner classes and this
				// static method has no enclosing instance.
				if ( split2[0].trim().equals("CATEGORY") )
					pattern.conditions.add(pattern.new TCp2PatternConditionCategoryId(split2[1].trim()));
				else if ( split2[0].trim().equals("CATEGORYEXTID") )
					pattern.conditions.add(pattern.new TCp2PatternConditionCategoryExtId(split2[1].trim()));
				else if ( split2[0].trim().equals("CATEGORYNAME") )
					pattern.conditions.add(pattern.new TCp2PatternConditionCategoryName(split2[1].trim()));
				else
					throw new ECp2Exception("Nieprawidłowy pattern typu PARAMLIST (3)");

				break;
			}
		// ITEMLIST takes zero or more conditions, so a bare 'ITEMLIST' gives an empty list. The
		// first bad segment throws and aborts the whole parse.
		case ITEMLIST:
			for ( int i = 1; i < split.length; i++ )
				pattern.addCondition(split[i].trim());
			break;
		// USERDEFINED segments are stored as trimmed text, with no key and no validation.
		case USERDEFINED:
			for ( int i = 1; i < split.length; i++ )
				pattern.addConditionUserDefined(split[i].trim());
			break;
		// Types without a case here, such as GROUPLIST or CATEGORYLIST, get no conditions, and any
		// further segments are ignored.
		default:
			break;
		}

		return pattern;
	}

	static TCp2Pattern createPatternGroupList() {
		TCp2Pattern pattern = new TCp2Pattern();
		pattern.patternType = PatternType.GROUPLIST;
		return pattern;
	}

	static TCp2Pattern createPatternCategoryList() {
		TCp2Pattern pattern = new TCp2Pattern();
		pattern.patternType = PatternType.CATEGORYLIST;
		return pattern;
	}

	/**
	 * Builds the same state as parsing 'PARAMLIST;CATEGORY=' followed by the id, except that the
	 * id is not trimmed here.
	 */
	static TCp2Pattern createPatternParamList(String categoryId) {
		TCp2Pattern pattern = new TCp2Pattern();
		pattern.patternType = PatternType.PARAMLIST;
		pattern.conditions.add(pattern.new TCp2PatternConditionCategoryId(categoryId));
		return pattern;
	}

	static TCp2Pattern createPatternItemList() {
		TCp2Pattern pattern = new TCp2Pattern();
		pattern.patternType = PatternType.ITEMLIST;
		return pattern;
	}

	static TCp2Pattern createPatternGastroSetList() {
		TCp2Pattern pattern = new TCp2Pattern();
		pattern.patternType = PatternType.GASTROSETLIST;
		return pattern;
	}

	/**
	 * Called with no arguments, this yields a USERDEFINED pattern with an empty condition list;
	 * the values are stored untrimmed.
	 */
	static TCp2Pattern createPatternUserDefined(String...as) {
		TCp2Pattern pattern = new TCp2Pattern();
		pattern.patternType = PatternType.USERDEFINED;
		for ( String s : as )
			pattern.addConditionUserDefined(s);
		return pattern;
	}

	@Override
	public ICp2PatternCondition[] getConditions() {
		// ArrayList.toArray fills a new array, so changes to the returned array do not reach the
		// pattern's list.
		return conditions.toArray(new ICp2PatternCondition[conditions.size()]);
	}

	@Override
	public PatternType getPatternType() {
		return patternType;
	}

	/**
	 * Joins the type and each condition's text with ';'. For example, ITEMLIST with group id '5'
	 * and cat-param '3'/'7' gives 'ITEMLIST;GROUP=5;CATPARAM=3/7', which createFromPatternString
	 * parses back into the same conditions.
	 */
	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder();
		ret.append(patternType.toString());
		for ( TCp2Pattern.ICp2PatternCondition condition : conditions ) {
			ret.append(';');
			ret.append(condition.toString());
		}
		return ret.toString();
	}

	/**
	 * Parses one ITEMLIST segment of the form KEY=value. Group keys take the value as a whole,
	 * while the CATPARAM keys split it again on '/' into a category part and a parameter part. An
	 * unknown key or a malformed value throws, which ends the whole parse in
	 * createFromPatternString.
	 */
	private void addCondition(String condition) throws ECp2Exception {
		String[] s = TTools.strSplit(condition, "=");
		if ( s.length != 2 )
			throw new ECp2Exception("Nieprawidłowy pattern typu ITEMLIST (1)");
		String key = s[0].trim();
		if ( key.equals("GROUP") )
			conditions.add(new TCp2PatternConditionGroupId(s[1].trim()));
		else if ( key.equals("GROUPNAME") )
			conditions.add(new TCp2PatternConditionGroupName(s[1].trim()));
		else if ( key.equals("GROUPEXTID") )
			conditions.add(new TCp2PatternConditionGroupExtId(s[1].trim()));
		else if ( key.equals("CATPARAM") ) {
			// For example, 'CATPARAM=3/7' gives category '3' and parameter '7'. A value that does
			// not split into exactly two parts is rejected.
			String[] catParam = TTools.strSplit(s[1].trim(), "/");
			if ( catParam.length != 2 )
				throw new ECp2Exception("Nieprawidłowy pattern typu ITEMLIST (2)");
			conditions.add(new TCp2PatternConditionCatParamId(catParam[0].trim(), catParam[1].trim()));
		}
		else if ( key.equals("CATPARAMEXTID") ) {
			String[] catParam = TTools.strSplit(s[1].trim(), "/");
			if ( catParam.length != 2 )
				throw new ECp2Exception("Nieprawidłowy pattern typu ITEMLIST (2)");
			conditions.add(new TCp2PatternConditionCatParamExtId(catParam[0].trim(), catParam[1].trim()));
		}
		else if ( key.equals("CATPARAMNAME") ) {
			String[] catParam = TTools.strSplit(s[1].trim(), "/");
			if ( catParam.length != 2 )
				throw new ECp2Exception("Nieprawidłowy pattern typu ITEMLIST (2)");
			conditions.add(new TCp2PatternConditionCatParamName(catParam[0].trim(), catParam[1].trim()));
		}
		else
			throw new ECp2Exception("Nieprawidłowy pattern typu ITEMLIST (3)");	
	}

	/**
	 * The raw value becomes the condition as is and is also what toString writes back.
	 */
	private void addConditionUserDefined(String valueString) {
		conditions.add(this.new TCp2PatternUserDefined(valueString));
	}

	// MARK: Subklasy

	class TCp2PatternUserDefined implements ICp2Pattern.ICp2PatternConditionUserDefined {

		private final String value;

		/**
		 * Holds free-form text; its toString writes the value with no key prefix, unlike the keyed
		 * conditions below.
		 */
		public TCp2PatternUserDefined(String value) {
			super();
			this.value = value;
		}

		@Override
		public String getValue() {
			return this.value;
		}

		@Override
		public String toString() {
			return this.value;
		}
	}

	/**
	 * Each keyed condition class below is an immutable holder whose toString restates the key the
	 * parser matched, so its output can be parsed again into an equal condition.
	 */
	class TCp2PatternConditionGroupId implements ICp2Pattern.ICp2PatternConditionGroupId {

		private final String groupId;

		public TCp2PatternConditionGroupId(String groupId) {
			super();
			this.groupId = groupId;
		}

		@Override
		public String getGroupId() {
			return this.groupId;
		}

		@Override
		public String toString() {
			return "GROUP=" + this.groupId;
		}
	}

	class TCp2PatternConditionGroupExtId implements ICp2Pattern.ICp2PatternConditionGroupExtId {

		private final String groupExtId;

		public TCp2PatternConditionGroupExtId(String groupExtId) {
			super();
			this.groupExtId = groupExtId;
		}

		@Override
		public String getGroupExtId() {
			return this.groupExtId;
		}

		@Override
		public String toString() {
			return "GROUPEXTID=" + this.groupExtId;
		}
	}

	class TCp2PatternConditionGroupName implements ICp2Pattern.ICp2PatternConditionGroupName {

		private final String groupName;

		public TCp2PatternConditionGroupName(String groupName) {
			super();
			this.groupName = groupName;
		}

		@Override
		public String getGroupName() {
			return this.groupName;
		}

		@Override
		public String toString() {
			return "GROUPNAME=" + this.groupName;
		}
	}

	class TCp2PatternConditionCategoryId implements ICp2Pattern.ICp2PatternConditionCategoryId {

		private final String categoryId;

		public TCp2PatternConditionCategoryId(String categoryId) {
			super();
			this.categoryId = categoryId;
		}

		@Override
		public String getCategoryId() {
			return this.categoryId;
		}

		@Override
		public String toString() {
			return "CATEGORY=" + this.categoryId;
		}
	}

	class TCp2PatternConditionCategoryExtId implements ICp2Pattern.ICp2PatternConditionCategoryExtId {

		private final String categoryExtId;

		public TCp2PatternConditionCategoryExtId(String categoryExtId) {
			super();
			this.categoryExtId = categoryExtId;
		}

		@Override
		public String getCategoryExtId() {
			return this.categoryExtId;
		}

		@Override
		public String toString() {
			return "CATEGORYEXTID=" + this.categoryExtId;
		}
	}

	class TCp2PatternConditionCategoryName implements ICp2Pattern.ICp2PatternConditionCategoryName {

		private final String categoryName;

		public TCp2PatternConditionCategoryName(String categoryName) {
			super();
			this.categoryName = categoryName;
		}

		@Override
		public String getCategoryName() {
			return this.categoryName;
		}

		@Override
		public String toString() {
			return "CATEGORYNAME=" + this.categoryName;
		}
	}

	/**
	 * Two-part condition that the parser fills from 'CATPARAM=category/param'.
	 */
	class TCp2PatternConditionCatParamId implements ICp2Pattern.ICp2PatternConditionCatParamId {

		private final String categoryId;
		private final String paramId;

		public TCp2PatternConditionCatParamId(String categoryId, String paramId) {
			super();
			this.categoryId = categoryId;
			this.paramId = paramId;
		}

		@Override
		public String getCategoryId() {
			return this.categoryId;
		}

		@Override
		public String getParamId() {
			return this.paramId;
		}

		@Override
		public String toString() {
			// The '/' join lets the value split back into the same two parts on reparse.
			return String.format("CATPARAM=%s/%s", this.categoryId, this.paramId);
		}
	}

	class TCp2PatternConditionCatParamExtId implements ICp2Pattern.ICp2PatternConditionCatParamExtId {

		private final String categoryExtId;
		private final String paramExtId;

		public TCp2PatternConditionCatParamExtId(String categoryExtId, String paramExtId) {
			super();
			this.categoryExtId = categoryExtId;
			this.paramExtId = paramExtId;
		}

		@Override
		public String getCategoryExtId() {
			return this.categoryExtId;
		}

		@Override
		public String getParamExtId() {
			return this.paramExtId;
		}

		@Override
		public String toString() {
			// Written in the same KEY=a/b shape that addCondition splits for the CATPARAMEXTID
			// key.
			return String.format("CATPARAMEXTID=%s/%s", this.categoryExtId, this.paramExtId);
		}
	}

	/**
	 * Same two-part shape as the id variant but keyed by names, and parsed from
	 * 'CATPARAMNAME=category/param'.
	 */
	class TCp2PatternConditionCatParamName implements ICp2Pattern.ICp2PatternConditionCatParamName {

		private final String categoryName;
		private final String paramName;

		public TCp2PatternConditionCatParamName(String categoryName, String paramName) {
			super();
			this.categoryName = categoryName;
			this.paramName = paramName;
		}

		@Override
		public String getCategoryName() {
			return categoryName;
		}

		@Override
		public String getParamName() {
			return paramName;
		}

		@Override
		public String toString() {
			return String.format("CATPARAMNAME=%s/%s", this.categoryName, this.paramName);
		}
	}
}
