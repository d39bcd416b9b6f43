/*
 * Declares what a login dialog takes from its host: which buttons show, their virtual keys and
 * icons, fonts, title, barcode and card readers, default login mode, and callbacks for exit and
 * the two Rcp actions.
 */
package pl.com.galnolix.retail.operatorui;

import java.awt.Font;

import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.msrreader.IMsrReader;

public interface ILoginDialogConfig {

    /**
     * The two login modes; getDefaultLoginType returns the one to start in.
     */
    public enum LoginType {

        User, Code;
    }

    public enum AutomaticalySafePayIn {

        None,
        AmountFromShiftClose,
        SumOfPayInShiftClose
    }

    boolean isOkBtnVisible();

    boolean isCancelBtnVisible();

    boolean isExitBtnVisible();

    IVirtualKey getKeyExitProgram();

    IVirtualKey getKeyOk();

    IVirtualKey getKeyCancel();

    IVirtualKey getKeySwitchLoginMode();

    IVirtualIcon getIconYes();

    IVirtualIcon getIconCancel();

    IVirtualIcon getIconExit();

    IVirtualIcon getIconSwitchLoginMode();

    LoginType getDefaultLoginType();

    String getDialogTitle();

    IBarcodeReader getBcdReader();

    IMsrReader getMsrReader();

    Font getLblFont();

    Font getTxtFieldFont();

    boolean getUseVirtualKbd();

    void actionExitApplication();

    /**
     * The Rcp start members and the Rcp stop members below form matching sets: icon, key,
     * visibility flag, caption and action.
     */
    IVirtualIcon getIconRcpStart();

    IVirtualKey getKeyRcpStart();

    boolean isRcpStartBtnVisible();

    String getRcpStartCaption();

    void actionRcpStart();

    IVirtualIcon getIconRcpStop();

    IVirtualKey getKeyRcpStop();

    boolean isRcpStopBtnVisible();

    String getRcpStopCaption();

    void actionRcpStop();
}
