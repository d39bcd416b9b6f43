/*
 * Parses one frame received from the terminal into a header, task type, operation, text data and a
 * list of tags, kept in package-private final fields. The constructor reads fixed positions: byte
 * 0 is skipped, the header is at offsets 1-3, the task id at 4-5, the operation at 6-7 and a field
 * separator (FS, byte 28) at 8. The text data runs up to the next FS, and the tags fill the rest
 * except the last byte. An unknown code or a missing FS throws ECardPaymentException, while bad
 * tag data only shortens the tag list.
 */
package pl.com.galnolix.cardpayment.eservice;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.stela.tools.TTools;

class TEservicePacket {

    final TEserviceTerminal.UPHeader _01upHeader;
    final TEserviceTerminal.TaskType _02taskType;
    final TEserviceTerminal.Operation _03operation;

    final String _04data;
        
    final TTag[] _05tags;
    
    /**
     * The length check ensures that every fixed field read below, up to index 8, lies inside the
     * array, so a short frame is rejected before any field is set.
     */
    TEservicePacket(byte[] frameData) throws ECardPaymentException {

        if (frameData.length < 12) {
            throw new ECardPaymentException(
                    "Nieprawidłowa długość odebranego pakietu"
            );
        }

        //1 - Typ pakietu
        {
            String h = TTools.bytes2String(TTools.subTable(frameData, 1, 3));
            if (h.equals("UP0")) {
                this._01upHeader = TEserviceTerminal.UPHeader.UP0_toTerminal;
            } else if (h.equals("UP1")) {
                this._01upHeader = TEserviceTerminal.UPHeader.UP1_toPC;
            } else {
                throw new ECardPaymentException(
                        "Nieprawidłowy nagłówek (UP0/UP1): " + h
                );
            }
        }

        //2 - Identyfikator zadania
        {
            String h = TTools.bytes2String(TTools.subTable(frameData, 4, 2));

            if (h.equals("01")) {
                this._02taskType = TEserviceTerminal.TaskType.tt_01CardPayment;
            } else if (h.equals("02")) {
                this._02taskType = TEserviceTerminal.TaskType.tt_02Fleet;
            } else if (h.equals("03")) {
                this._02taskType = TEserviceTerminal.TaskType.tt_03TopUp;
            } else if (h.equals("04")) {
                this._02taskType = TEserviceTerminal.TaskType.tt_04EVoucher;
            } else {
                throw new ECardPaymentException(
                        "Nieprawidłowy identyfikator zadania w pakiecie: " + h
                );
            }
        }

        //3 - Typ operacji
        {
            // Only the six listed codes are accepted, and any other two-character code throws, so
            // a new operation needs its own branch here.
            String h = TTools.bytes2String(TTools.subTable(frameData, 6, 2));
            if (h.equals("01")) {
                this._03operation = TEserviceTerminal.Operation.op_01StartApplication;
            } else if (h.equals("51")) {
                this._03operation = TEserviceTerminal.Operation.op_51EndTransaction;
            } else if (h.equals("52")) {
                this._03operation = TEserviceTerminal.Operation.op_52Progress;
            } else if (h.equals("53")) {
                this._03operation = TEserviceTerminal.Operation.op_53BatchInfo;
            } else if (h.equals("70")) {
                this._03operation = TEserviceTerminal.Operation.op_70CashierDialog;
            } else if (h.equals("71")) {
                this._03operation = TEserviceTerminal.Operation.op_71CashierDialogResult;
            } else {
                throw new ECardPaymentException(
                        "Nieprawidłowy typ operacji w pakiecie: " + h
                );
            }
        }

        //- FS
        if (frameData[8] != 28) {
            throw new ECardPaymentException(
                    "Ósmym znakiem pakietu nie jest FS"
            );
        }

        //4 data
        {
            StringBuilder h = new StringBuilder();
            // Copies bytes from index 9 until the next FS or the end of the frame, casting each
            // byte straight to a char; the tag position below depends on this length matching the
            // bytes copied.
            for (int i = 9; i < frameData.length; ++i) {
                if (frameData[i] == 28) {
                    break;
                }
                h.append((char) frameData[i]);
            }
            this._04data = h.toString();
        }

        //5 tagi
        List<TTag> odczytaneTagi = new ArrayList<>();
        {
            // Skips the data and the FS after it. For example, with data "ABC" at 9-11 and FS at
            // 12, pos is 13.
            int pos = 10 + _04data.length();

            // With a 20-byte frame and pos 13, dl is 6, so tag bytes are 13-18 and byte 19 is left
            // out. If no FS follows the data, pos passes the end, dl goes negative and no tags are
            // read.
            int dl = frameData.length - pos - 1/*-1 koniec ramki*/;

            if (dl > 0) {
                byte[] tagsBytes = TTools.subTable(frameData, pos, dl);
                try {
                    //LSB -> MSB
                    tagsBytes = TTools.hexString2Bytes(TTools.strLSBBytes(tagsBytes));

                    int tagOffset = 0;
                    // Tags are read back to back, with each tag's own byte length moving the
                    // offset; an exception from a bad tag ends the loop but keeps the tags already
                    // added.
                    while (tagOffset < tagsBytes.length) {
                        TTag t = TTag.createReceived(tagsBytes, tagOffset);
                        odczytaneTagi.add(t);
                        tagOffset += t.getBytes().length;
                    }
                } catch (Exception e) {
                    //błędy danych tagów są ignorowane
                }
            }
        }

        _05tags = odczytaneTagi.toArray(new TTag[odczytaneTagi.size()]);
    }
}
