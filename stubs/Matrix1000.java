// Stand-in for the Oberheim Matrix-1000 synthesizer.
import java.lang.reflect.Proxy;
import java.util.*;

import javax.sound.midi.*;
import javax.sound.midi.spi.MidiDeviceProvider;

public class Matrix1000 extends MidiDeviceProvider {

	private static final MidiDevice.Info INFO = new MidiDevice.Info("Matrix-1000 stand-in", "Obie", "Stand-in", "1") {
	};
	private static final byte[][] PATCHES = new byte[1000][];
	private static byte[] editBuffer = dump(1, 0, new byte[134]);
	private static byte[] master = dump(3, 3, new byte[172]);
	private static int bank;
	private static Receiver receiver;
	private static final Object DEVICE = Proxy.newProxyInstance(null, new Class<?>[] {MidiDevice.class, Receiver.class, Transmitter.class},
			(aDevice, aMethod, anArgs) -> switch (aMethod.getName()) {
				case "getDeviceInfo" -> INFO;
				case "getMaxReceivers", "getMaxTransmitters" -> -1;
				case "getReceiver", "getTransmitter" -> aDevice;
				case "setReceiver" -> receiver = (Receiver) anArgs[0];
				case "send" -> receive(((MidiMessage) anArgs[0]).getMessage());
				// Every other method, open and close included, does nothing and returns null here,
				// unlike a real javax.sound.midi device, which opens and closes and answers isOpen
				// with a boolean.
				default -> null;
			});

	static {
		for (int i = 0; i < 1000; i++) {
			PATCHES[i] = dump(1, i % 100, Arrays.copyOf(String.format("B%dP%02d   ", i / 100, i % 100).getBytes(), 134));
		}
	}

	@Override
	public MidiDevice.Info[] getDeviceInfo() {
		return new MidiDevice.Info[] {INFO};
	}

	@Override
	public MidiDevice getDevice(MidiDevice.Info anInfo) {
		return (MidiDevice) DEVICE;
	}

	private static Object receive(byte[] m) throws InvalidMidiDataException {
		System.out.println("Matrix-1000 stand-in received " + HexFormat.of().formatHex(m, 0, Math.min(m.length, 6)));
		switch (m[0] == (byte) 0xF0 ? m[3] : 0) {
			case 3 -> master = m;
			case 4 -> {
				byte[] oDump = m[4] == 1 ? PATCHES[bank * 100 + m[5]] : m[4] == 3 ? master : editBuffer;
				receiver.send(new SysexMessage(oDump, oDump.length), -1);
			}
			case 0x0A -> bank = m[4];
			case 0x0D -> {
				editBuffer = m;
				m[3] = 1;
			}
			case 0x0E -> PATCHES[m[5] * 100 + m[4]] = editBuffer;
		}
		return null;
	}

	private static byte[] dump(int anOpcode, int aNumber, byte[] aData) {
		byte[] m = Arrays.copyOf(new byte[] {(byte) 0xF0, 0x10, 6, (byte) anOpcode, (byte) aNumber}, aData.length * 2 + 7);
		int oSum = 0;
		for (int i = 0; i < aData.length; i++) {
			m[5 + 2 * i] = (byte) (aData[i] & 0x0F);
			m[6 + 2 * i] = (byte) (aData[i] >> 4 & 0x0F);
			oSum += aData[i];
		}
		m[m.length - 2] = (byte) (oSum & 0x7F);
		m[m.length - 1] = (byte) 0xF7;
		return m;
	}
}
