/*
 * Stack of undo actions, newest first; add is ignored until setAddEnabled(true) and while undo
 * runs, so actions fired by an undo are not recorded.
 */
package com.jaltenex.obie.service;

import java.util.*;

public class UndoManager {

	private final Deque<Runnable> undos = new ArrayDeque<>();
	private boolean addEnabled;

	public void add(Runnable anUndo) {
		if (addEnabled) {
			undos.push(anUndo);
		}
	}

	public void undo() {
		addEnabled = false;
		undos.pop().run();
		addEnabled = true;
	}

	public boolean isUndoPossible() {
		return !undos.isEmpty();
	}

	public void setAddEnabled(boolean anEnabled) {
		addEnabled = anEnabled;
	}

	public void clear() {
		undos.clear();
	}
}
