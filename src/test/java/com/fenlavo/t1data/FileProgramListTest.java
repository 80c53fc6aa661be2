/*
 * Checks that FileProgramList's selection stays with its entry when another is put first, is
 * dropped by clear(), and is empty on a list read back through Java serialization.
 */
package com.fenlavo.t1data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** Which recording is selected, as the list changes and once it is saved and read back. */
public class FileProgramListTest {
	private final FileProgramList files = new FileProgramList();

	@Test
	public void theSelectionFollowsItsEntryAndGoesWithAClear() {
		files.add(new FileProgram("a.ts"));
		files.get(0).setSelected(true);
		// b.ts takes index 0 and moves a.ts to index 1, yet getSelected still returns a.ts.
		files.addToFirst(new FileProgram("b.ts"));
		assertEquals("a.ts", files.getSelected().getFilename());
		files.clear();
		files.add(new FileProgram("c.ts"));
		assertNull(files.getSelected());
	}

	@Test
	public void aListReadBackHasNothingSelected() throws Exception {
		files.add(new FileProgram("a.ts"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(files);
		}
		// writeObject throws NotSerializableException unless the list and its entries are
		// serializable.
		FileProgramList read = (FileProgramList) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertNull(read.getSelected());
	}
}
