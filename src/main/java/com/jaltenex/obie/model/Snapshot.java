/*
 * Holds the data of one patch with a number taken from a static counter shared by all snapshots,
 * which makes ids unique within a run and matched by isSnapshotId.
 */
package com.jaltenex.obie.model;

public class Snapshot {

	private static int count;
	private final int number = ++count;
	private final byte[] data;

	public Snapshot(byte[] aData) {
		data = aData;
	}

	public String getId() {
		return "snapshot" + number;
	}

	public byte[] getData() {
		return data;
	}

	@Override
	public String toString() {
		return "Snapshot " + number;
	}

	public static boolean isSnapshotId(String anId) {
		return anId != null && anId.matches("snapshot\\d+");
	}
}
