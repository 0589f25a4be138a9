/*
 * Keeps snapshots by id; taking one copies the patch's current bytes, and applying one goes
 * through setData, so it can be undone and reaches the synthesizer like any edit.
 */
package com.jaltenex.obie.service;

import com.jaltenex.obie.model.*;

import java.util.*;

public class SnapshotService {

	private final Map<String, Snapshot> snapshots = new HashMap<>();

	public Snapshot takeSnapshot(Patch aPatch) {
		Snapshot oSnapshot = new Snapshot(aPatch.getData());
		snapshots.put(oSnapshot.getId(), oSnapshot);
		return oSnapshot;
	}

	public void applySnapshot(Snapshot aSnapshot, Patch aPatch) {
		aPatch.setData(aSnapshot.getData());
	}

	public void removeSnapshot(String anId) {
		snapshots.remove(anId);
	}

	public void clearSnapshots() {
		snapshots.clear();
	}
}
