/*
 * Opens MIDI input and output devices chosen by name, sends SysEx and control messages to the
 * output, and queues each SysEx message the input delivers, so request can send a query and wait
 * for its reply. Each open closes and forgets the devices of the previous call. Sending does
 * nothing until setMidiSentEnabled(true) has been called and an output device was found.
 */
package com.jaltenex.midi;

import java.util.*;
import java.util.concurrent.*;
import java.util.logging.*;

import javax.sound.midi.*;

public class MIDIService implements Receiver {

	private static final Logger LOG = Logger.getLogger(MIDIService.class.getName());
	private final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
	private final List<MidiDevice> devices = new ArrayList<>();
	private Receiver outReceiver;
	private boolean midiSentEnabled;

	public void open(String anInName, String anOutName) {
		devices.forEach(MidiDevice::close);
		devices.clear();
		outReceiver = null;
		try {
			for (MidiDevice.Info oInfo : MidiSystem.getMidiDeviceInfo()) {
				MidiDevice oDevice = MidiSystem.getMidiDevice(oInfo);
				// javax.sound.midi reports -1 for an unlimited count, so != 0 accepts any device
				// that has at least one transmitter.
				if (oInfo.getName().equals(anInName) && oDevice.getMaxTransmitters() != 0) {
					oDevice.open();
					oDevice.getTransmitter().setReceiver(this);
					devices.add(oDevice);
				}
				if (oInfo.getName().equals(anOutName) && oDevice.getMaxReceivers() != 0) {
					oDevice.open();
					outReceiver = oDevice.getReceiver();
					devices.add(oDevice);
				}
			}
		} catch (MidiUnavailableException ex) {
			LOG.log(Level.SEVERE, null, ex);
		}
	}

	public List<String> getDeviceNames() {
		return Arrays.stream(MidiSystem.getMidiDeviceInfo()).map(MidiDevice.Info::getName).distinct().toList();
	}

	public void setMidiSentEnabled(boolean anEnabled) {
		midiSentEnabled = anEnabled;
	}

	public void send(byte[] aSysex) {
		send(() -> new SysexMessage(aSysex, aSysex.length));
	}

	/**
	 * Clearing first drops replies left from earlier traffic; the result is the first SysEx that
	 * arrives within one second, or null on timeout.
	 */
	public byte[] request(byte[] aSysex) {
		received.clear();
		send(aSysex);
		try {
			return received.poll(1, TimeUnit.SECONDS);
		} catch (InterruptedException ex) {
			LOG.log(Level.SEVERE, null, ex);
			return null;
		}
	}

	public void allNotesOFF(int aChannel) {
		send(() -> new ShortMessage(ShortMessage.CONTROL_CHANGE, aChannel - 1, 123, 0));
	}

	@Override
	public void send(MidiMessage aMessage, long aTimeStamp) {
		if (aMessage instanceof SysexMessage) {
			received.add(aMessage.getMessage());
		}
	}

	@Override
	public void close() {
	}

	/**
	 * The message is built inside the try, so an InvalidMidiDataException from its constructor is
	 * logged rather than thrown; -1 means no timestamp.
	 */
	private void send(Callable<MidiMessage> aMessage) {
		if (midiSentEnabled && outReceiver != null) {
			try {
				outReceiver.send(aMessage.call(), -1);
			} catch (Exception ex) {
				LOG.log(Level.SEVERE, null, ex);
			}
		}
	}
}
