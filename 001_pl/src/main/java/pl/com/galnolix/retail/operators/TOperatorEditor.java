/*
 * Lets a caller edit one operator through a private duplicate: field setters change only that
 * copy, and acceptChanges checks the name and writes the copy through the operator data source.
 * Roles, their names and the profile list are read from the data source in the constructor and
 * reused by the role, language and offline POS properties, which are created on first request and
 * cached. The role and language properties map the operator's values to and from positions in
 * fixed lists, and the POS property maps between a POS identifier and its index in the supplied
 * POS list editor.
 */
package pl.com.galnolix.retail.operators;

import java.util.ArrayList;

import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.retail.pos.IPosListEditor;
import pl.com.galnolix.retail.pos.PosPrinterInvalidParameterException;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Klasa umożliwia edycję danych dla pojedyńczego operatora
 */
class TOperatorEditor implements IOperatorEditor {

    /**
     * Working copy made in the constructor; all setters act on it, not on the object passed in.
     */
    private IOperator oper = null;
    /**
     * True only after acceptChanges has written through a data source; cancelChanges, and
     * acceptChanges without a data source, reset it to false.
     */
    private boolean Modified = false;
    private IPropertyEnumDef roleDef = null;
    private IPropertyEnumDef langDef = null;
    private IOperatorDataSource operMgr = null;
    /**
     * Roles in data-source order; locRolesTab holds their names at the same indexes, which lets
     * the role property use one index for both.
     */
    private IPrivilegeController.AccessRole[] locAvailableRoles = null;
    private String[] locRolesTab = null;
    private IOperatorDataSource.IOperatorProfile[] availablesProfile = null;
    private IPosListEditor locPosListEd = null;
    private IPropertyOperatorPosDef locPropPosDef = null;

    /**
     * Tworzy nowy edytor
     *
     * @param pObject - obiekt operatora do edycji
     * @param aOperMgr - menedżer operatorów do którego edytor ma się dołączyć
     */
    public TOperatorEditor(IOperator pObject, IOperatorDataSource aOperMgr, IPosListEditor aPosListEd) {
        oper = pObject.duplicate(true);
        operMgr = aOperMgr;
        // The data source must not be null, since roles and profiles are read from it immediately.
        locAvailableRoles = operMgr.getAvilablesRoles();
        locPosListEd = aPosListEd;

        availablesProfile = operMgr.getAvailablesProfile();
        // Builds the display names that the role property offers as its domain.
        locRolesTab = new String[locAvailableRoles.length];
        for (int i = 0; i < locAvailableRoles.length; i++) {
            locRolesTab[i] = locAvailableRoles[i].getName();
        }
    }

    @Override
    public String getName() {
        return oper.getName();
    }

    @Override
    public void setName(String pName) {
        oper.setName(pName);
    }

    @Override
    public void setPasswd(String passwd) throws Exception {
        oper.setPasswd(passwd);
    }

    @Override
    public String getPrepaidUser() {
        return oper.getPrepaidUser();
    }

    @Override
    public void setPrepaidUser(String prepaidUser) {
        oper.setPrepaidUser(prepaidUser);
    }

    @Override
    public String getPrepaidPassword() {
        return oper.getPrepaidPassword();
    }

    @Override
    public void setPrepaidPassword(String prepaidPassword) {
        oper.setPrepaidPassword(prepaidPassword);
    }

    @Override
    public String getFirstName() {
        return oper.getFirstName();
    }

    @Override
    public void setFirstName(String pFirstName) {
        oper.setFirstName(pFirstName);
    }

    @Override
    public String getFamilyName() {
        return oper.getFamilyName();
    }

    @Override
    public void setFamilyName(String pFamilyName) {
        oper.setFamilyName(pFamilyName);
    }

    @Override
    public int getCashierNumber() throws EOperatorException {
        return oper.getCashierNumber();
    }

    @Override
    public void setCashierNumber(int pCashierNumber) {
        oper.setCashierNumber(pCashierNumber);
    }

    @Override
    public String getDescription() {
        return oper.getDescription();
    }

    @Override
    public void setDescription(String pDescription) {
        oper.setDescription(pDescription);
    }

    @Override
    public boolean isCarDriver() {
        return oper.isCarDriver();
    }

    @Override
    public void setCarDriver(boolean isCarDriver) {
        oper.setCarDriver(isCarDriver);
    }

    @Override
    public IPropertyEnumDef getRoleProperty() {

        // Created once and cached; the anonymous property reads and writes the working copy
        // directly.
        if (roleDef == null) {
            roleDef = new IPropertyEnumDef() {
                @Override
                public IEnumValueList getPropertyDomain() {
                    return new IEnumValueList() {
                        @Override
                        public int getCount() {
                            return locRolesTab.length;
                        }

                        @Override
                        public String getValueAt(int i) {
                            return locRolesTab[i];
                        }
                    };
                }

                @Override
                public int getValueAsDomainIndex() {
                    // Znalezienie odpowiedniego indeksu
                    for (int i = 0; i < operMgr.getAvilablesRoles().length; i++) {
                        // Compares role keys ignoring case, so with roles ADMIN and CASHIER an
                        // operator role key cashier gives 1; a role not in the list reports 0.
                        if (oper.getRole().getRoleKey().equalsIgnoreCase(locAvailableRoles[i].getRoleKey())) {
                            return i;
                        }
                    }

                    return 0;
                }

                @Override
                public void setValueAsDomainIndex(int i) {
                    // Choosing a role also picks the first profile whose access role equals it; if
                    // none matches, the previous profile stays.
                    oper.setRole(locAvailableRoles[i]);
                    for (int j = 0; j < availablesProfile.length; j++) {
                        if (locAvailableRoles[i].equalsTo(availablesProfile[j].getAccesRole())) {
                            oper.setProfile(availablesProfile[j]);
                            break;
                        }
                    }

                }
            };
        }
        return roleDef;

    }

    @Override
    public void cancelChanges() {
        // Only clears the modified flag; the working copy keeps any edits made through the
        // setters.
        Modified = false;
    }

    @Override
    public void acceptChanges() throws EOperatorEditingException {
        if (operMgr != null) {
            try {
                // An empty name is rejected before anything is written.
                if (oper.getName().compareToIgnoreCase("") == 0) {
                    throw new EOperatorEditingException(EOperatorEditingException.OperatorEditingExceptionType.NAME_MUST_BE_PRESENT);
                }

                operMgr.writeOperator(oper);
            } catch (EOperatorDbException ex) {
                // Database errors are wrapped so callers handle a single editing exception type.
                throw new EOperatorEditingException(EOperatorEditingException.OperatorEditingExceptionType.DB_SAVE_ERROR, ex);
            }

            Modified = true;
        } else {
            Modified = false;
        }
    }

    @Override
    public boolean isModified() {
        return Modified;
    }

    @Override
    public boolean verifyPasswd(String passwd) throws Exception {
        return oper.verifyPasswd(passwd);
    }

    @Override
    public boolean isNewOperator() {
        // Treats an operator whose identifier is the null identifier as new.
        return oper.getId().isNull();
    }

    @Override
    public String getIdCardCode() throws EOperatorException {
        return oper.getIdCardCode();
    }

    @Override
    public void setIdCardCode(String pIdCardCode) {
        oper.setIdCardCode(pIdCardCode);
    }

    @Override
    public String getExternalId() {
        return oper.getExternalId();
    }

    @Override
    public boolean isExternalIdSupported() {
        return operMgr.isExternalIdSupported();
    }

    @Override
    public void setExternalId(String aExternalId) {
        oper.setExternalId(aExternalId);
    }

    @Override
    public IOperatorDataSource.IOperatorProfile[] getOperatorProflieList() {

        // Profiles are fetched again only if the constructor got none; the result keeps just those
        // whose access role equals the operator's current role, in data-source order, and is empty
        // when none match.
        if (availablesProfile == null) {
            availablesProfile = operMgr.getAvailablesProfile();
        }
        IPrivilegeController.AccessRole locRole = oper.getRole();
        ArrayList<IOperatorDataSource.IOperatorProfile> operatorProfiles = new ArrayList<IOperatorDataSource.IOperatorProfile>();
        for (IOperatorDataSource.IOperatorProfile profile : availablesProfile) {
            if (profile.getAccesRole().equalsTo(locRole)) {
                operatorProfiles.add(profile);
            }
        }
        IOperatorDataSource.IOperatorProfile[] operatorProfilesTab = operatorProfiles.toArray(new IOperatorDataSource.IOperatorProfile[operatorProfiles.size()]);
        return operatorProfilesTab;
    }

    @Override
    public void setProfile(IOperatorDataSource.IOperatorProfile profile) {
        oper.setProfile(profile);
    }

    @Override
    public UdrIdentifier getProflieId() {
        return oper.getProfileId();
    }

    @Override
    public IPropertyEnumDef getLanguageProperty() {

        // The names are looked up on every call, but the property built from them is cached, so
        // later calls keep using the names captured the first time.
        final String[] langTab = {Messages.getInstance().getString("TOperatorEditor.polski"), Messages.getInstance().getString("TOperatorEditor.angielski")};

        if (langDef == null) {
            langDef = new IPropertyEnumDef() {
                @Override
                public IEnumValueList getPropertyDomain() {
                    return new IEnumValueList() {
                        @Override
                        public int getCount() {
                            return langTab.length;
                        }

                        @Override
                        public String getValueAt(int i) {
                            return langTab[i];
                        }
                    };
                }

                @Override
                public int getValueAsDomainIndex() {
                    // Znalezienie odpowiedniego indeksu
                    if (oper.getLanguage() == IOperator.OperatorLanguage.PL) {
                        return 0;
                    }
                    if (oper.getLanguage() == IOperator.OperatorLanguage.EN) {
                        return 1;
                    }
                    return 0;

                }

                @Override
                public void setValueAsDomainIndex(int i) {

                    // Indexes other than 0 and 1 leave the language unchanged.
                    if (i == 0) {
                        oper.setLanguage(IOperator.OperatorLanguage.PL);
                    }
                    if (i == 1) {
                        oper.setLanguage(IOperator.OperatorLanguage.EN);
                    }

                }
            };
        }
        return langDef;
    }

    @Override
    public IPropertyOperatorPosDef getPosOfflineProperty() {

        if (locPropPosDef == null) {
            // Created once and cached; indexes refer to the order of the supplied POS list editor.
            locPropPosDef = new IPropertyOperatorPosDef() {
                @Override
                public void setValueAsListIndex(int i) {

                    UdrIdentifier locIdPos;
                    try {
                        // An invalid index is printed and the operator's POS stays as it was,
                        // because setPosId is skipped.
                        locIdPos = locPosListEd.getIdAt(i);

                        oper.setPosId(locIdPos);

                    } catch (PosPrinterInvalidParameterException ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public int getValueAsListIndex() {

                    // A missing or null POS identifier, one not found in the list, or a lookup
                    // error all report index 0, the same as the first list entry.
                    UdrIdentifier locIdPeriod = oper.getPosId();

                    try {
                        if (locIdPeriod == null || locIdPeriod.isNull()) {
                            return 0;
                        }

                        for (int i = 0; i < locPosListEd.getCount(); i++) {
                            if (locIdPeriod.compareUdr(locPosListEd.getIdAt(i)) == 0) {
                                return i;
                            }
                        }
                        return 0; // Jesli nie to zwroc pierwszy
                    } catch (UdrException ex) {
                        ex.printStackTrace();
                        return 0;
                    } catch (PosPrinterInvalidParameterException ex) {
                        ex.printStackTrace();
                        return 0;
                    }
                }

                @Override
                public IPosListEditor getPosListEditor() {
                    return locPosListEd;
                }

                @Override
                public boolean isOffline() {
                    return oper.isOffline();
                }

                @Override
                public String getPosName() {
                    // Same lookup as getValueAsListIndex but returns the matching name, and an
                    // empty string in each case where that method falls back to 0.
                    UdrIdentifier locIdPeriod = oper.getPosId();

                    try {
                        if (locIdPeriod == null || locIdPeriod.isNull()) {
                            return "";
                        }

                        for (int i = 0; i < locPosListEd.getCount(); i++) {
                            if (locIdPeriod.compareUdr(locPosListEd.getIdAt(i)) == 0) {
                                return locPosListEd.getNameAt(i);
                            }
                        }
                        return "";
                    } catch (UdrException ex) {
                        ex.printStackTrace();
                        return "";
                    } catch (PosPrinterInvalidParameterException ex) {
                        ex.printStackTrace();
                        return "";
                    }
                }

                @Override
                public void setNullValue() {
                    // Clears the assignment by storing the null identifier, which the getters
                    // above treat as no POS.
                    oper.setPosId(UdrFactory.createNullIdentifier());
                }
            };
        }
        return locPropPosDef;

    }
}
