/*
 * Describes which buttons a card panel should show: a pattern type plus an ordered list of
 * conditions, built either by the package-level factory methods or by parsing a
 * semicolon-separated string. The parser reads the type from the first section and turns later
 * sections into condition objects according to that type. toString writes PARAMLIST, ITEMLIST and
 * USERDEFINED patterns back in the same section syntax, so a pattern can travel as text, as the
 * product data source does when it builds the pattern for the next button level. Conditions are
 * inner-class instances kept in one list, which only the factories and the add methods fill;
 * getConditions hands out an array copy of it.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.util.ArrayList;

import pl.com.galnolix.stela.tools.TTools;

class TCp2Pattern implements ICp2Pattern {

    /**
     * Every factory method sets this before returning the pattern, and only the private
     * constructor leaves it null, so toString and getPatternType can rely on it for any pattern
     * obtained from a factory.
     */
    private PatternType patternType = null;
    /**
     * Conditions in insertion order. As the factories build them, USERDEFINED holds only user
     * values, PARAMLIST exactly one category-name condition, and ITEMLIST group and
     * category-parameter conditions.
     */
    private ArrayList<ICp2PatternCondition> conditions = new ArrayList<ICp2PatternCondition>();

    //
    // Konstruktor
    //

    private TCp2Pattern() {
    }

    /**
     * Tworzy TCp2Pattern typu PatternType.USERDEFINED
     */
    static TCp2Pattern createPatternUserDefined(String ...values) {
        // Each vararg becomes one user-defined condition in argument order; with no arguments the
        // pattern has no conditions and toString yields just the type name.
        TCp2Pattern p = new TCp2Pattern();
        p.patternType = PatternType.USERDEFINED;

        for (String value : values) {
            p.addConditionUserDefined(value);
        }

        return p;
    }

    /**
     * Tworzy TCp2Pattern typu PatternType.GASTROSETLIST
     */
    static TCp2Pattern createPatternGastroSetList() {
        TCp2Pattern p = new TCp2Pattern();
        p.patternType = PatternType.GASTROSETLIST;
        return p;
    }

    /**
     * Tworzy TCp2Pattern typu PatternType.ITEMLIST
     */
    static TCp2Pattern createPatternItemList() {
        TCp2Pattern p = new TCp2Pattern();
        p.patternType = PatternType.ITEMLIST;
        return p;
    }

    /**
     * Tworzy TCp2Pattern typu PatternType.PARAMLIST
     */
    static TCp2Pattern createPatternParamList(String categoryName) {
        TCp2Pattern p = new TCp2Pattern();
        p.patternType = PatternType.PARAMLIST;
        // The condition classes are inner (non-static) classes, so a static method must bind them
        // to the new instance with p.new; this single category condition is what toString and the
        // PARAMLIST button builder read back.
        p.conditions.add(p.new TCp2PatternConditionCategoryName(categoryName));
        return p;
    }

    /**
     * Tworzy TCp2Pattern typu PatternType.CATEGORYLIST
     */
    static TCp2Pattern createPatternCategoryList() {
        TCp2Pattern p = new TCp2Pattern();
        p.patternType = PatternType.CATEGORYLIST;
        return p;
    }

    /**
     * Tworzy TCp2Pattern typu PatternType.GROUPLIST
     */
    static TCp2Pattern createPatternGroupList() {
        TCp2Pattern p = new TCp2Pattern();
        p.patternType = PatternType.GROUPLIST;
        return p;
    }

    /**
     * Tworzy TCp2Pattern na podstawie ciągu String zapisanego w postaci
     *       <"PATTERN_TYPE;option1;option2;...">
     * przykłady:
     *      "GROUPLIST"
     *      "ITEMLIST;CATPARAM=KIT:40/10/M;CATPARAM=KIT:40/10/L"
     *
     * @throws ECp2Exception
     */
    static TCp2Pattern createFromPatternString(String patternStr) throws ECp2Exception {
        //
        // podziel patternStr na sekcje rozdzielone średnikiem
        //
        TCp2Pattern pattern = new TCp2Pattern();
        // For "ITEMLIST;GROUP=7;CATPARAM=3/9" the sections are "ITEMLIST", "GROUP=7" and
        // "CATPARAM=3/9"; each is trimmed later, where it is used.
        String[] section = TTools.strSplit(patternStr, ";");
        if (section.length == 0) {
            throw new ECp2Exception("Nieprawidłowy pattern");
        }

        //
        // pierwsza sekcja określa typ patternu
        //
        try {
            // Enum lookup is exact and case-sensitive after trimming, so " GROUPLIST " is accepted
            // while "grouplist" fails; the IllegalArgumentException is kept as the cause of the
            // ECp2Exception.
            pattern.patternType = PatternType.valueOf(section[0].trim());
        } catch (IllegalArgumentException ex) {
            throw new ECp2Exception("Nieprawidłowy typ patternu", ex);
        }

        // Only USERDEFINED, PARAMLIST and ITEMLIST read the remaining sections; for GASTROSETLIST,
        // CATEGORYLIST and GROUPLIST any options after the type are ignored and the pattern has no
        // conditions.
        switch (pattern.patternType) {

            case USERDEFINED:
                for (int i=1; i<section.length; i++) {
                    String option = section[i].trim();
                    // Each trimmed section is stored verbatim as a user value, in order.
                    pattern.addConditionUserDefined(option);
                }
                break;

            case PARAMLIST:
                //
                // wzorzec BNF
                //   paramlist-definition ::= paramlist-type , ";" , "CATEGORY" , "=" , category-name ;
                //
                if (section.length < 2)
                    throw new ECp2Exception("Nieprawidłowy pattern typu PARAMLIST (1)");

                //
                // Druga sekcja zawiera definicję nazwy kategorii
                //
                String option = section[1].trim();
                // Example: the section "CATEGORY = 12" splits into "CATEGORY " and " 12", both
                // trimmed before use. Only the second section is read, so any sections after it
                // are ignored.
                String[] pSection = TTools.strSplit(option, "=");
                if (pSection.length != 2)
                    throw new ECp2Exception("Nieprawidłowy pattern typu PARAMLIST (2)");

                if (!pSection[0].trim().equals("CATEGORY"))
                    throw new ECp2Exception("Nieprawidłowy pattern typu PARAMLIST (3)");
                pattern.conditions.add(pattern.new TCp2PatternConditionCategoryName(pSection[1].trim()));
                break;

            case ITEMLIST:
                //
                // Pattern typu ITEMLIST definiowany jest wzorem BNF:
                //  itemlist-definition ::= itemlist-type , { ";" , pattern-condition }
                //
                for (int i=1; i<section.length; i++) {
                    option = section[i].trim();
                    // Each option must be GROUP=... or CATPARAM=.../...; the first malformed
                    // option throws out of this method, so no partially built pattern is returned.
                    pattern.addCondition(option);
                }
                break;
        }

        return pattern;
    }

    //
    // Interfejs ICp2Pattern
    //

    //
    // Metody służące do budowania patternów
    //
    
    void addConditionGroupName(String groupName) {
        // The builder methods append without checking patternType; toString writes group and
        // CATPARAM conditions only for ITEMLIST patterns.
        conditions.add(new TCp2PatternConditionGroupName(groupName));
    }

    void addConditionCatParam(String category, String param) {
        conditions.add(new TCp2PatternConditionCatParam(category, param));
    }

    @Override
    public ICp2PatternCondition[] getConditions() {
        // Returns a new array filled from the list, so a caller may keep or change the array
        // without touching the pattern; each call allocates again.
        return conditions.toArray(new ICp2PatternCondition[conditions.size()]);
    }

    @Override
    public PatternType getPatternType() {
        return patternType;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // The output follows the syntax accepted by createFromPatternString; for example, a
        // PARAMLIST pattern for category 12 prints "PARAMLIST;CATEGORY=12", and a GROUPLIST prints
        // just "GROUPLIST".
        result.append(patternType.toString());
        if (patternType == PatternType.PARAMLIST) {
            //
            // patter typu PARAMLIST zawiera tylko jeden warunek patternu,
            // definiujący nazwę kategorii
            //
            result.append(";CATEGORY=");
            // Both PARAMLIST creators add exactly one category-name condition, which is why index
            // 0 is read and cast directly.
            ICp2PatternConditionCategoryName cat = (ICp2PatternConditionCategoryName) conditions.get(0);
            result.append(cat.getCategoryName());
        } else
        if (patternType == PatternType.ITEMLIST) {
            //
            // W patternie typu ITEMLIST warunki mogą definiować nazwy
            // grup lub kategoria z odpowiadającymi im parametrami
            //
            for (ICp2PatternCondition condition : conditions) {
                result.append(';');
                // The ';' is written for every condition, so a condition of none of the three
                // kinds below leaves only the separator.
                if (condition instanceof ICp2PatternConditionGroupName)  {
                    result.append("GROUP=");
                    result.append(((ICp2PatternConditionGroupName)condition).getGroupName());
                } else
                if (condition instanceof ICp2PatternConditionCategoryName)  {
                    result.append("CATEGORY=");
                    result.append(((ICp2PatternConditionCategoryName)condition).getCategoryName());
                } else
                if (condition instanceof ICp2PatternConditionCatParam)  {
                    String category = ((ICp2PatternConditionCatParam)condition).getCategoryName();
                    String param = ((ICp2PatternConditionCatParam)condition).getParam();
                    // For category 3 and param 9 this gives "CATPARAM=3/9", the form addCondition
                    // splits on '=' and then on '/'.
                    result.append(String.format("CATPARAM=%s/%s", category, param));
                }
            }
        } else
        if (patternType == PatternType.USERDEFINED) {
            //
            // W patternie typu USERDEFINED warunki mogą definiować dowolne
            // wartości, definiowane przez użytkownika.
            //
            for (ICp2PatternCondition condition : conditions) {
                // The cast holds for patterns from both USERDEFINED creators, since they fill the
                // list only through addConditionUserDefined.
                result.append(";" + ((ICp2PatternConditionUserDefined)condition).getValue());
            }
        }

        return result.toString();
    }

    //
    // Metody prywatne i podklasy prywatne
    //

    private void addCondition(String conditionString) throws ECp2Exception {
        //
        // Warunki patternów typu ITEMLIST definiują:
        // Nazwy grup lub kategorie wraz z odpowiadającym im parametrami
        // Wymagany format opcji:
        //    GROUP={grp-id}
        //    CATPARAM={cat-id}/{value-id}
        // gdzie:
        //   {grp-id} = identyfikator grupy asortymentowej
        //   {cat-id} = identyfikator kategorii
        //   {value-id} = identyfikator wartości parametru kategorii
        //
        String[] section = TTools.strSplit(conditionString, "=");
        // Input that does not split into exactly two parts around '=' fails with code (1);
        // "GROUP=7" gives "GROUP" and "7".
        if (section.length != 2)
            throw new ECp2Exception("Nieprawidłowy pattern typu ITEMLIST (1)");

        String s = section[0].trim();
        // Keywords are compared exactly after trimming, so a lower-case "group" is rejected with
        // code (3).
        if (s.equals("GROUP")) {
            conditions.add(new TCp2PatternConditionGroupName(section[1].trim()));
        } else
            if (s.equals("CATPARAM")) {
                // The text after CATPARAM= must split on '/' into a category and a parameter id,
                // e.g. "3/9" gives category "3" and parameter "9"; anything else fails with code
                // (2).
                String[] pSection = TTools.strSplit(section[1].trim(), "/");
                if (pSection.length != 2)
                    throw new ECp2Exception("Nieprawidłowy pattern typu ITEMLIST (2)");
                conditions.add(new TCp2PatternConditionCatParam(pSection[0].trim(), pSection[1].trim()));
            } else
                throw new ECp2Exception("Nieprawidłowy pattern typu ITEMLIST (3)");
    }

    private void addConditionUserDefined(String value) {
        conditions.add(new TCp2PatternUserDefined(value));
    }

    /**
     * Immutable holder for one user value. Its toString returns the raw value, the same text the
     * pattern's toString appends after ';'.
     */
    class TCp2PatternUserDefined implements ICp2PatternConditionUserDefined {
        private final String value;

        public TCp2PatternUserDefined(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }

    }

    /**
     * Immutable pair of a category id and a parameter value id; its toString uses the same
     * CATPARAM text as the pattern's toString.
     */
    class TCp2PatternConditionCatParam implements ICp2PatternConditionCatParam {
        private final String category;
        private final String param;

        public TCp2PatternConditionCatParam(String category, String param) {
            this.category = category;
            this.param = param;
        }

        @Override
        public String getCategoryName() {
            return category;
        }

        @Override
        public String getParam() {
            return param;
        }

        @Override
        public String toString() {
            return String.format("CATPARAM=%s/%s", category, param);
        }
    }

    /**
     * Holds a category identifier. In PARAMLIST patterns it is the only condition, and the data
     * source matches it against the string form of category ids.
     */
    class TCp2PatternConditionCategoryName implements ICp2PatternConditionCategoryName {
        private final String categoryName;

        public TCp2PatternConditionCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        @Override
        public String getCategoryName() {
            return categoryName;
        }

        @Override
        public String toString() {
            return "CATEGORY=" + categoryName;
        }

    }

    /**
     * Holds a product group identifier, which TCp2ProductDataSource matches against the string
     * form of each group id.
     */
    class TCp2PatternConditionGroupName implements ICp2PatternConditionGroupName {
        private final String groupName;

        public TCp2PatternConditionGroupName(String groupName) {
            this.groupName = groupName;
        }

        @Override
        public String getGroupName() {
            return groupName;
        }

        @Override
        public String toString() {
            return "GROUP=" + groupName;
        }

    }
}
