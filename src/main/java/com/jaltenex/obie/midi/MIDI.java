/*
 * Builds the synthesizer's SysEx messages and decodes its dumps. Every message is F0 10 06, an
 * opcode, its arguments and F7; a dump sends each data byte as low then high nibble and ends with
 * a 7-bit sum of the data.
 */
package com.jaltenex.obie.midi;

import java.util.Arrays;

public class MIDI {

	public byte[] requestEditBuffer() {
		return message(4, 4, 0);
	}

	public byte[] requestPatch(int aNumber) {
		return message(4, 1, aNumber);
	}

	public byte[] setBank(int aBank) {
		return message(0x0A, aBank);
	}

	public byte[] editBuffer(byte[] aData) {
		return dump(0x0D, 0, aData);
	}

	public byte[] storeEditBuffer(int aBank, int aNumber) {
		return message(0x0E, aNumber, aBank, 0);
	}

	public byte[] requestMaster() {
		return message(4, 3, 0);
	}

	public byte[] master(byte[] aData) {
		return dump(3, 3, aData);
	}

	public byte[] decode(byte[] aSysex) {
		// Seven bytes is an empty dump: header, opcode, number, checksum and F7.
		if (aSysex == null || aSysex.length < 7 || aSysex[3] != 1 && aSysex[3] != 3 && aSysex[3] != 0x0D) {
			return null;
		}
		byte[] oData = new byte[(aSysex.length - 7) / 2];
		for (int i = 0; i < oData.length; i++) {
			oData[i] = (byte) (aSysex[5 + 2 * i] | aSysex[6 + 2 * i] << 4);
		}
		// Rebuilding the dump and comparing checks framing, nibble ranges and checksum at once;
		// any difference gives null.
		return Arrays.equals(dump(aSysex[3], aSysex[4], oData), aSysex) ? oData : null;
	}

	private byte[] dump(int anOpcode, int aNumber, byte[] aData) {
		int[] oBytes = new int[aData.length * 2 + 3];
		oBytes[0] = anOpcode;
		oBytes[1] = aNumber;
		int oSum = 0;
		for (int i = 0; i < aData.length; i++) {
			oBytes[2 + 2 * i] = aData[i] & 0x0F;
			oBytes[3 + 2 * i] = aData[i] >> 4 & 0x0F;
			oSum += aData[i];
		}
		// Example: data {0x12, 0x05} sums to 0x17 and is sent as 2 1 5 0 then 0x17.
		oBytes[oBytes.length - 1] = oSum & 0x7F;
		return message(oBytes);
	}

	private byte[] message(int... aBytes) {
		byte[] oMessage = Arrays.copyOf(new byte[] {(byte) 0xF0, 0x10, 6}, aBytes.length + 4);
		for (int i = 0; i < aBytes.length; i++) {
			oMessage[3 + i] = (byte) aBytes[i];
		}
		oMessage[oMessage.length - 1] = (byte) 0xF7;
		return oMessage;
	}
}
