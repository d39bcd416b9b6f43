/*
 * Parses one frame received from the terminal into a header, task type, operation, data string and
 * list of tags, and throws ECardPaymentException on any field it does not recognise. The expected
 * layout is a leading start byte, three header characters, two task digits, two operation digits,
 * a 0x1C field separator, the data text, another separator, hex-encoded tags and a final
 * terminator byte. That is the frame shape TEserviceTerminal.readAndConfirm returns. The fields
 * are final and are read directly by TEserviceTransaction.doTransaction.
 */
package pl.com.galnolix.cardpayment.eservice;

import java.util.ArrayList;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.stela.tools.TTools;

class TEservicePacket {
	final TEserviceTerminal.UPHeader _01upHeader;
	final TEserviceTerminal.TaskType _02taskType;
	final TEserviceTerminal.Operation _03operation;
	final String _04data;
	final TTag[] _05tags;

	TEservicePacket(byte[] packetData) throws ECardPaymentException {
		if (packetData.length < 12) {
			throw new ECardPaymentException("Nieprawidłowa długość odebranego pakietu");
		}

		// nagłówek
		String head = TTools.bytes2String(TTools.subTable(packetData, 1, 3));
		if (head.equals("")) {
			this._01upHeader = TEserviceTerminal.UPHeader.UP0_toTerminal;
		} else if (head.equals("")) {
			this._01upHeader = TEserviceTerminal.UPHeader.UP1_toPC;
		} else {
			throw new ECardPaymentException("Nieprawidłowy nagłówek (UP0/UP1): " + head);
		}

		// typ zadania
		String t1 = TTools.bytes2String(TTools.subTable(packetData, 4, 2));
		if (t1.equals("01")) {
			this._02taskType = TEserviceTerminal.TaskType.tt_01CardPayment;
		} else if (t1.equals("02")) {
			this._02taskType = TEserviceTerminal.TaskType.tt_02Fleet;
		} else if (t1.equals("03")) {
			this._02taskType = TEserviceTerminal.TaskType.tt_03TopUp;
		} else if (t1.equals("04")) {
			this._02taskType = TEserviceTerminal.TaskType.tt_04EVoucher;
		} else {
			throw new ECardPaymentException("Nieprawidłowy identyfikator zadania w pakiecie: " + t1);
		}

		// typ operacji
		String t2 = TTools.bytes2String(TTools.subTable(packetData, 6, 2));
		if (t2.equals("01")) {
			this._03operation = TEserviceTerminal.Operation.op_01StartApplication;
		} else if (t2.equals("51")) {
			this._03operation = TEserviceTerminal.Operation.op_51EndTransaction;
		} else if (t2.equals("52")) {
			this._03operation = TEserviceTerminal.Operation.op_52Progress;
		} else if (t2.equals("53")) {
			this._03operation = TEserviceTerminal.Operation.op_53BatchInfo;
		} else {
			throw new ECardPaymentException("Nieprawidłowy typ operacji w pakiecie: " + t2);
		}

		// szukamy FS
		if (packetData[8] != 0x1c) {
			throw new ECardPaymentException("");
		}

		// składamy dane
		StringBuilder builder = new StringBuilder();
		// Data starts right after the separator at index 8 and ends at the next 0x1C or at the end
		// of the array, so a frame with no second separator puts everything after index 8 into the
		// data.
		int idx = 9;
		while ((idx < packetData.length) && (packetData[idx] != 0x1c)) {
			builder.append((char) packetData[idx++]);
		}
		this._04data = builder.toString();

		// tagi
		ArrayList<TTag> tmpTags = new ArrayList<TTag>();
		// Tags begin one byte past the data, after its closing separator, and their length leaves
		// out the final terminator byte; for a 30-byte frame with 4 data characters, tagOffset is
		// 14 and tagLen is 30 - 14 - 1 = 15.
		int tagOffset = 9 + 1 + this._04data.length();
		int tagLen = packetData.length - tagOffset - 1;
		if (tagLen > 0) {
			// The tag section arrives as hexadecimal text, so it is decoded to raw bytes first;
			// createReceived then walks the result, and each tag's own encoded length gives the
			// offset of the next.
			byte[] tagData = TTools.hexString2Bytes(TTools.strLSBBytes(TTools.subTable(packetData, tagOffset, tagLen)));
			int x = 0;
			while (x < tagData.length) {
				TTag tag = TTag.createReceived(tagData, x);
				x += tag.getBytes().length;
				tmpTags.add(tag);
			}
		}
		this._05tags = (TTag[]) tmpTags.toArray(new TTag[tmpTags.size()]);
	}
}
