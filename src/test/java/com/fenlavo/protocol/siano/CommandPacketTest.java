/*
 * Checks CommandPacket byte for byte: the request factories are compared with whole expected
 * arrays, a download chunk and the tune packet field by field, and received messages are parsed
 * through the constructors into source, length and payload fields.
 */
package com.fenlavo.protocol.siano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The command packets the receiver sends to the stick, and the parsing of what comes back. */
public class CommandPacketTest {
	/**
	 * Casts each int to a byte so the expected arrays can be written with unsigned values such as
	 * 0x9c or 150.
	 */
	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
		return b;
	}

	@Test
	public void requestsAreLittleEndianWithTheirLengths() {
		// Bytes 4 to 7 hold the packet's whole length, little-endian: 8 for a header alone, 12
		// with one four-byte argument.
		assertArrayEquals(bytes(0x9c, 0x02, 150, 11, 8, 0, 0, 0), CommandPacket.createGetVersionPacket().toByteArray());
		assertArrayEquals(bytes(0x42, 0x02, 151, 11, 12, 0, 0, 0, 0, 0, 0, 0), CommandPacket.createInitDevicePacket().toByteArray());
		assertArrayEquals(bytes(0x67, 0x02, 150, 11, 8, 0, 0, 0), CommandPacket.createGetStatisticPacket().toByteArray());
		// PID 256 is 0x0100, so its argument goes low byte first as 0x00, 0x01; 257 gives 0x01,
		// 0x01.
		assertArrayEquals(bytes(0x59, 0x02, 150, 11, 12, 0, 0, 0, 0x00, 0x01, 0, 0), CommandPacket.createAddPidPacket(256).toByteArray());
		assertArrayEquals(bytes(0x5b, 0x02, 150, 11, 12, 0, 0, 0, 0x01, 0x01, 0, 0), CommandPacket.createRemovePidPacket(257).toByteArray());
		// Address 0x100000 fills bytes 8 to 11 as 00 00 10 00, and the count 1000 = 0x03e8 follows
		// as e8 03.
		assertArrayEquals(bytes(0x96, 0x02, 0, 11, 20, 0, 0, 0, 0, 0, 0x10, 0, 0xe8, 0x03, 0, 0, 0, 0, 0, 0),
				CommandPacket.createDataValidityPacket(0x100000, 1000).toByteArray());
		assertArrayEquals(bytes(0x98, 0x02, 0, 11, 28, 0, 0, 0, 0, 0, 0x10, 0, 5, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0),
				CommandPacket.createSWDownloadTriggerPacket(0x100000).toByteArray());
	}

	@Test
	public void aDownloadChunkCarriesItsAddressAndItsPartOfTheImage() {
		byte[] image = new byte[300];
		for (int i = 0; i < image.length; i++) image[i] = (byte) i;
		byte[] chunk = CommandPacket.createDataDownloadPacket(0x100000 + 240, image, 240, 60).toByteArray();
		// 72 bytes: the 8-byte header, the 4-byte address 0x1000f0 and the 60 image bytes from
		// offset 240, so the last one is image[299].
		assertEquals(8 + 4 + 60, chunk.length);
		assertEquals(72, chunk[4]);
		assertArrayEquals(bytes(0xf0, 0x00, 0x10, 0x00), java.util.Arrays.copyOfRange(chunk, 8, 12));
		assertEquals((byte) 240, chunk[12]);
		assertEquals((byte) 299, chunk[chunk.length - 1]);
	}

	@Test
	public void theTuneCodesTheBandwidth() {
		// 474 MHz at 8 MHz is code 0; 7, 6 and 5 MHz are 1, 2 and 3
		assertArrayEquals(bytes(0x31, 0x02, 150, 11, 20, 0, 0, 0, 0x80, 0xaa, 0x40, 0x1c, 0, 0, 0, 0, 0x00, 0x1b, 0xb7, 0x00),
				CommandPacket.createRFTunePacket(474000000, 8000000).toByteArray());
		// The bandwidth code is byte 12, right after the frequency at bytes 8 to 11, which for
		// 474000000 = 0x1c40aa80 reads 80 aa 40 1c.
		assertEquals(1, CommandPacket.createRFTunePacket(522500000, 7000000).toByteArray()[12]);
		assertEquals(2, CommandPacket.createRFTunePacket(473000000, 6000000).toByteArray()[12]);
		assertEquals(3, CommandPacket.createRFTunePacket(473000000, 5000000).toByteArray()[12]);
	}

	@Test
	public void aResponseIsParsedFromItsHeader() {
		byte[] message = new byte[512 + 188];
		// Bytes 4 and 5 read 0xbc, 0x02, a length of 0x02bc = 700, the whole 512 + 188 buffer; the
		// payload is the 692 bytes after the 8-byte header, left in the same array.
		message[0] = 0x5f; message[1] = 0x02; message[2] = 11; message[3] = (byte) 150; message[4] = (byte) 0xbc; message[5] = 0x02;
		CommandPacket packet = new CommandPacket(message, 0, message.length, false);
		assertTrue(packet.isDabChannel());
		assertEquals(11, packet.sourceId);
		assertEquals(700, packet.packetLength);
		assertEquals(8, packet.payloadOffset);
		assertEquals(692, packet.payloadLength);
		assertTrue(packet.payload == message);

		CommandPacket headerOnly = new CommandPacket(bytes(0x3b, 0x03, 11, 150, 8, 0, 0, 0));
		assertTrue(headerOnly.isSignalDetected());
		assertNull(headerOnly.payload);
		assertTrue(new CommandPacket(bytes(0x3c, 0x03, 11, 150, 8, 0, 0, 0)).isNoSignalResponse());

		// a packet further into the buffer has its payload there too
		CommandPacket atTwo = new CommandPacket(bytes(0, 0, 0x5f, 0x02, 11, 150, 12, 0, 0, 0, 1, 2, 3, 4), 2, 12);
		assertEquals(1, atTwo.payload[atTwo.payloadOffset]);
		assertEquals(4, atTwo.payloadLength);
	}
}
