/*
 * Exposes a rule id, two image names, a message and a display mode, which is either ICON or
 * QUESTION.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.udr.UdrIdentifier;

public interface IUsedNotifyRuleDesc {
    UdrIdentifier getRuleId();
    String getImgName1();
    String getImgName2();
    String getMessage();
    NotifyRuleShowMode getMode();

    enum NotifyRuleShowMode {
        ICON,
        QUESTION
    }
}
