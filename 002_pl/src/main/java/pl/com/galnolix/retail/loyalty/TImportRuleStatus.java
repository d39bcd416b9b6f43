/*
 * Reports the outcome of importing one rule: its ids, type, name and status. It also carries
 * product and assortment codes reported as invalid, and the image add/remove plan. isImported()
 * turns the status into a yes/no answer. The only state that changes after construction is the
 * incomplete-graphics flag.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7dataexchange.base.IPosImportData;

public class TImportRuleStatus implements IPosImportData.IRuleImportStatus {

    private Integer ruleId = null;
    private String externalId = "";
    private RuleStatus status = RuleStatus.NotImported;
    private int ruleType = 0;
    private String ruleName = "";
    /**
     * Both invalid-code lists stay empty unless the eight-argument constructor supplies them.
     */
    private ArrayList<String> ruleProductInvalid = new ArrayList<>();
    private ArrayList<String> ruleAssortInvalid = new ArrayList<>();
    private TImportRuleImagesList importImage = null;
    private boolean isIncompletedImportedGraphics = false;

    public TImportRuleStatus( final int ruleId, final Integer ruleType, final String externalId, final RuleStatus status,
                              final String ruleName, TImportRuleImagesList importImage, ArrayList<String> ruleProductInvalid,
                              ArrayList<String> ruleAssortInvalid ) {
        // Delegates the shared fields first, then replaces the default empty lists with the
        // caller's lists.
        this(ruleId, ruleType, externalId, status, ruleName, importImage );
        this.ruleProductInvalid = ruleProductInvalid;
        this.ruleAssortInvalid = ruleAssortInvalid;
    }

    public TImportRuleStatus( final int ruleId, final Integer ruleType, final String externalId, final RuleStatus status, final String ruleName, TImportRuleImagesList importImage ) {
        this.ruleId = ruleId;
        // ruleType is unboxed into an int, so a null argument throws NullPointerException.
        this.ruleType = ruleType;
        this.externalId = externalId;
        this.status = status;
        this.ruleName = ruleName;
        this.importImage = importImage;
    }

    @Override
    public String getExternalId() {
        return externalId;
    }

    @Override
    public Integer getId() {
        return ruleId;
    }

    @Override
    public int getType() {
        return ruleType;
    }

    @Override
    public RuleStatus getStatus() {
        return status;
    }

    @Override
    public String getRuleName() {
        return ruleName;
    }

    @Override
    public boolean isImported() {
        // Completed and both InCompleted variants count as imported, whether or not the external
        // id was written. Every other status counts as not imported.
        switch ( status ) {
            case Completed:
            case InCompleted_NoWriteExternalId:
            case InCompleted_WriteExternalId:
                return true;
            default:
                return false;
        }
    }

    @Override
    public ArrayList<String> getProductList() {
        // Returns the stored list itself, so changes made by the caller are visible here.
        return ruleProductInvalid;
    }

    @Override
    public ArrayList<String> getAssortList() {
        return ruleAssortInvalid;
    }

    @Override
    public TImportRuleImagesList getImages() {
        return importImage;
    }

    @Override
    public boolean isIncompletedImportedGraphicsForRule() {
        return isIncompletedImportedGraphics;
    }

    /**
     * Defaults to false; this is the only field that can be set after construction.
     */
    public void setIncompletedImportedGraphics( boolean value ) {
        this.isIncompletedImportedGraphics = value;
    }
}
