/*
 * Keeps an ordered list of FileProgram entries and tracks which one is selected. Every added entry
 * gets this list as its selection listener, so calling setSelected(true) on one entry deselects
 * all the others and records its index. The index is transient: add-to-front, remove and clear
 * keep it in step, and deserialization resets it to -1 after re-attaching the listeners.
 */
package com.fenlavo.t1data;

import com.fenlavo.PrintableListObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileProgramList extends PrintableListObject implements Iterable<FileProgram>, Serializable, ListItemSelectedListener {

	private static final long serialVersionUID = 4312659335385333467L;

	protected List<FileProgram>		list = new ArrayList<FileProgram>();

	/**
	 * -1 means nothing is selected. getSelected() also checks this value against the current size
	 * before using it.
	 */
	protected transient int			selectedIdx = -1;

	public FileProgramList() {
		setListToPrint(list);
	}

	@Override
	public Iterator<FileProgram> iterator() {
		return list.iterator();
	}

	@Override
	public void onSelected(Object arg) {
		FileProgram pgm = (FileProgram)arg;
		// An entry that is not in the list gives -1 here. The loop calls setSelected(false), which
		// never calls the listener, so it does not recurse.
		selectedIdx = list.indexOf(pgm);
		if (null != list && list.size() > 0)
			for (FileProgram pgmList : list) {
				if (pgm != pgmList)
					pgmList.setSelected(false);
			}
	}

	public List<FileProgram> getList() {
		return list;
	}

	public int getSelectedIdx() {
		return selectedIdx;
	}

	public void clearSelected() {
		if(null == list || list.size() == 0)
			return;

		for (FileProgram program : list) {
			program.setSelected(false);
		}
		// Entries are deselected before the index is reset. clear() below resets only the index
		// and leaves the removed entries' flags as they are.
		selectedIdx = -1;
	}

	public FileProgram getSelected() {
		return (selectedIdx >= 0 && list.size() > selectedIdx)?list.get(selectedIdx):null;
	}

	public FileProgram get(int index) {
		// Only negative indexes return null. An index at or past size() still throws
		// IndexOutOfBoundsException from the list.
		if (index < 0)
			return null;
		return list.get(index);
	}

	public void add(FileProgram arg) {
		if (null != arg) {
			arg.setOnSelectionChanged(this);
			list.add(arg);
		}
	}

	public void addToFirst(FileProgram arg) {
		if (null != arg) {
			arg.setOnSelectionChanged(this);
			// Inserting at the front shifts every index, the selected one too.
			list.add(0, arg);
			if (selectedIdx >= 0)
				selectedIdx++;
		}
	}

	public void remove(int idx) {
		if (0 > idx || list.size() <= idx) {
			return;
		}
		if (idx == selectedIdx)
			selectedIdx = -1;

		// After removal the index is rebuilt from the entries' flags. If the selection is at 3 and
		// index 1 is removed, the selected entry shifts to 2 and the scan finds it there. Removing
		// the selected entry leaves -1.
		list.remove(idx);

		for (int i =0; i< list.size(); i++) {
			if (list.get(i).isSelected()) {
				selectedIdx = i;
			}
		}
	}

	public void remove(FileProgram arg) {
		int idx = -1;
		if (null != arg) {
			idx = list.indexOf(arg);
			if(idx != -1)
				remove(idx);
		}
	}

	public void clear() {
		list.clear();
		selectedIdx = -1;
	}

	public int size() {
		return list.size();
	}

	private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
	    //always perform the default de-serialization first
	    aInputStream.defaultReadObject();

	    // the listener is transient, so re-attach it after deserialization; no entry comes back
	    // selected, so neither does an index
	    selectedIdx = -1;
	    for (FileProgram pgm : list) {
		    pgm.setOnSelectionChanged(this);
		}
	}

	private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
	    //perform the default serialization for all non-transient, non-static fields
	    aOutputStream.defaultWriteObject();
	  }
}
