/*
 * Describes a selection pattern as a PatternType plus an array of conditions. Every condition
 * implements the method-less ICp2PatternCondition marker, so a reader must test for the concrete
 * sub-interface to reach its data. Groups and categories are matched by id, ext id or name,
 * category parameters by a category and parameter pair of the same key kind, and the user-defined
 * case by one string value.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

public interface ICp2Pattern {

    static public enum PatternType {

        GROUPLIST,
        ITEMLIST,
        CATEGORYLIST,
        PARAMLIST,
        GASTROSETLIST,
        USERDEFINED
    }

    //main interface
    static public interface ICp2PatternCondition {
    }

    static public interface ICp2PatternConditionGroupId extends ICp2PatternCondition {

        String getGroupId();
    }

    static public interface ICp2PatternConditionGroupExtId extends ICp2PatternCondition {

        String getGroupExtId();
    }

    static public interface ICp2PatternConditionGroupName extends ICp2PatternCondition {

        String getGroupName();
    }

    static public interface ICp2PatternConditionCategoryId extends ICp2PatternCondition {

        String getCategoryId();
    }

    static public interface ICp2PatternConditionCategoryExtId extends ICp2PatternCondition {

        String getCategoryExtId();
    }

    static public interface ICp2PatternConditionCategoryName extends ICp2PatternCondition {

        String getCategoryName();
    }

    static public interface ICp2PatternConditionCatParamId extends ICp2PatternCondition {

        String getCategoryId();

        String getParamId();
    }

    static public interface ICp2PatternConditionCatParamExtId extends ICp2PatternCondition {

        String getCategoryExtId();

        String getParamExtId();
    }

    static public interface ICp2PatternConditionCatParamName extends ICp2PatternCondition {

        String getCategoryName();

        String getParamName();
    }

    static public interface ICp2PatternConditionUserDefined extends ICp2PatternCondition {

        String getValue();
    }

    /**
     * Nothing in this interface ties the type to the kinds of condition in the array; any
     * agreement between them is up to the implementation.
     */
    public PatternType getPatternType();

    public ICp2PatternCondition[] getConditions();

}
