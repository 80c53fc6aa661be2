/*
 * Builds and parses command packets for the tuner device: an 8-byte header (a little-endian 16-bit
 * type, one-byte source and destination ids, a 16-bit length and a 16-bit feature word), then an
 * optional payload. Static factory methods fill in the header fields and write each request
 * payload through ByteWriter into a fresh array. toByteArray writes the header and payload slice
 * back out. Incoming bytes go through parseFromByteArray, and the is... predicates then compare
 * packetType with one response or indication code. The header fields are public and toByteArray
 * writes them as stored, so whoever builds a packet must keep packetLength consistent with the
 * payload.
 */
package com.fenlavo.protocol.siano;

import com.fenlavo.io.ByteReader;
import com.fenlavo.io.ByteWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CommandPacket {
	public static final int MAJOR_VERSION = 1;
	public static final int MINOR_VERSION = 0;

	/**
	 * Each request code is paired with a response code one higher, for example RF tune 561 and
	 * 562; the codes ending in IND stand alone with no request.
	 */
	public static final short MSG_SMS_RF_TUNE_REQ = 561;
	public static final short MSG_SMS_RF_TUNE_RES = 562;

	public static final short MSG_SMS_ADD_PID_FILTER_REQ = 601;
	public static final short MSG_SMS_ADD_PID_FILTER_RES = 602;
	public static final short MSG_SMS_REMOVE_PID_FILTER_REQ = 603;
	public static final short MSG_SMS_REMOVE_PID_FILTER_RES = 604;
	public static final short MSG_SMS_TRANSMISSION_IND = 782;

	public static final short MSG_SMS_GET_PID_FILTER_LIST_REQ = 608;
	public static final short MSG_SMS_GET_PID_FILTER_LIST_RES = 609;

	public static final short MSG_SMS_INIT_DEVICE_REQ = 578;
	public static final short MSG_SMS_INIT_DEVICE_RES = 579;

	public static final short MSG_SMS_GET_VERSION_EX_REQ = 668;
	public static final short MSG_SMS_GET_VERSION_EX_RES = 669;

	public static final short MSG_SMS_GET_STATISTICS_REQ = 615;
	public static final short MSG_SMS_GET_STATISTICS_RES = 616;

	public static final short MSG_SMS_DATA_DOWNLOAD_REQ = 660;
	public static final short MSG_SMS_DATA_DOWNLOAD_RES = 661;

	public static final short MSG_SMS_DATA_VALIDITY_REQ = 662;
	public static final short MSG_SMS_DATA_VALIDITY_RES = 663;

	public static final short MSG_SMS_SWDOWNLOAD_TRIGGER_REQ = 664;
	public static final short MSG_SMS_SWDOWNLOAD_TRIGGER_RES = 665;

	public static final short MSG_SMS_HO_PER_SLICES_IND = 630;
	public static final short MSG_SMS_HO_INBAND_POWER_IND = 631;

	public static final short MSG_SMS_DAB_CHANNEL = 607;

	public static final short MSG_SMS_NO_SIGNAL_IND = 828;
	public static final short MSG_SMS_SIGNAL_DETECTED_IND = 827;

	
	/**
	 * These are held as int but written back through ByteWriter at their wire widths, so values
	 * above those widths do not survive a round trip.
	 */
	public int packetType; // 2bytes
	public int sourceId; // 1 bytes
	public int destinationId; // 1 bytes
	public int packetLength; // 2bytes
	public int packetFeature; // 2bytes
	/**
	 * payload can be larger than the payload itself: payloadOffset and payloadLength mark the
	 * slice that toByteArray writes, and for parsed packets that slice starts past the header
	 * inside the whole input array.
	 */
	public byte[] payload;// packetLength - 8bytes
	public int payloadOffset;
	public int payloadLength;

	/**
	 * Leaves every field at zero and payload null; the factory methods start from this and set
	 * each header field.
	 */
	public CommandPacket() {

	}
	
	/**
	 * The copy means later changes to byteArray do not reach this packet's payload.
	 */
	public CommandPacket(byte[] byteArray){
		parseFromByteArray(byteArray, 0, byteArray.length, true);
	}
	
	public CommandPacket(byte[] byteArray, int off, int len){
		parseFromByteArray(byteArray, off, len, true);
	}
	
	/**
	 * With doDataCopy false the packet keeps a reference to byteArray itself, so the caller must
	 * not reuse that buffer while the payload is still needed.
	 */
	public CommandPacket(byte[] byteArray, int off, int len, boolean doDataCopy){
		parseFromByteArray(byteArray, off, len, doDataCopy);
	}

	/**
	 * Reads the header from a stream limited to off..off+len. The payload size is taken from len,
	 * not from the packetLength just read from the header.
	 */
	public void parseFromByteArray(byte[] byteArray, int off, int len, boolean doDataCopy) {
		ByteReader reader = new ByteReader(new ByteArrayInputStream(byteArray, off, len));
		try {
			packetType = (int) reader.readInt16LE();
			sourceId = reader.read();
			destinationId = reader.read();
			packetLength = (int) reader.readInt16LE();
			packetFeature = (int) reader.readInt16LE();

			// With len of 8 or less there is no payload, and payload, payloadOffset and
			// payloadLength keep their previous values (null and 0 on a new packet).
			if (len > 8) {
				if (doDataCopy){
					payload = byteArray.clone();
				} else {
					payload = byteArray;
				}
				// The payload array holds the whole input, so the offset skips the input's offset and
				// the 8 header bytes instead of slicing them off.
				payloadOffset = off + 8;
				// Example: off 4 and len 20 give payloadOffset 12 and payloadLength 12.
				payloadLength = len - 8;
			}

		} catch (IOException e) {
			// A read failure is only printed, so the caller still gets a packet holding whatever
			// fields were read before it.
			e.printStackTrace();
		}
	}

	/**
	 * Writes the header fields exactly as stored, then the payload slice when payload is non-null.
	 * packetLength is not recomputed, so it must already equal 8 plus payloadLength.
	 */
	public byte[] toByteArray() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(stream);
		try {
			writer.writeInt16LE(packetType);
			writer.write(sourceId);
			writer.write(destinationId);
			writer.writeInt16LE(packetLength);
			writer.writeInt16LE(packetFeature);
			if (payload != null) {
				writer.write(payload, payloadOffset, payloadLength);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return stream.toByteArray();
	}
	/**
	 * The payload is a single zero 32-bit word, hence packetLength 8 + 4 = 12.
	 */
	public static CommandPacket createInitDevicePacket(){
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_INIT_DEVICE_REQ;
		packet.sourceId = 151;
		packet.destinationId = 11;
		packet.packetLength = 8 + 4;
		packet.packetFeature = 0;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(stream);

		try {
			writer.writeInt32LE(0);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The written array is exactly the payload, so the slice is the whole array; every factory
		// that writes a payload ends this way.
		packet.payload = stream.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;

		return packet;
	}
	
	public boolean isInitDeviceResponse(){
		return packetType == MSG_SMS_INIT_DEVICE_RES;
	}
	
	/**
	 * The payload is the 32-bit dataAddress followed by len bytes of segData from start, so
	 * packetLength is 8 + len + 4, for example 212 for len 200. len must keep that total within
	 * the 16-bit length field.
	 */
	public static CommandPacket createDataDownloadPacket(int dataAddress, byte[] segData, int start, int len){
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_DATA_DOWNLOAD_REQ;
		packet.sourceId = 0;
		packet.destinationId = 11;
		packet.packetLength = 8 + len + 4;
		packet.packetFeature = 0;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(stream);

		try {
			writer.writeInt32LE(dataAddress);
			writer.write(segData, start, len);
		} catch (IOException e) {
			e.printStackTrace();
		}

		packet.payload = stream.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;

		return packet;
	}
	
	public boolean isDataDownloadResponse(){
		return packetType == MSG_SMS_DATA_DOWNLOAD_RES;
	}
	
	/**
	 * The payload is three 32-bit words (dataAddress, dataLength and a zero), so packetLength is 8
	 * + 12 = 20.
	 */
	public static CommandPacket createDataValidityPacket(int dataAddress, int dataLength){
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_DATA_VALIDITY_REQ;
		packet.sourceId = 0;
		packet.destinationId = 11;
		packet.packetLength = 8 + 12;
		packet.packetFeature = 0;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(stream);

		try {
			writer.writeInt32LE(dataAddress);
			writer.writeInt32LE(dataLength);
			writer.writeInt32LE(0);
		} catch (IOException e) {
			e.printStackTrace();
		}

		packet.payload = stream.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;

		return packet;
	}
	
	public boolean isDataValidityResponse(){
		return packetType == MSG_SMS_DATA_VALIDITY_RES;
	}
	
	/**
	 * The payload is dataAddress followed by four fixed 32-bit words, five words in all, giving
	 * packetLength 8 + 20 = 28.
	 */
	public static CommandPacket createSWDownloadTriggerPacket(int dataAddress){
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_SWDOWNLOAD_TRIGGER_REQ;
		packet.sourceId = 0;
		packet.destinationId = 11;
		packet.packetLength = 8 + 20;
		packet.packetFeature = 0;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(stream);

		try {
			writer.writeInt32LE(dataAddress);
			writer.writeInt32LE(5);
			writer.writeInt32LE(1024);
			writer.writeInt32LE(0);
			writer.writeInt32LE(4);
		} catch (IOException e) {
			e.printStackTrace();
		}

		packet.payload = stream.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;

		return packet;
	}
	
	public boolean isSWDownloadTriggerResponse(){
		return packetType == MSG_SMS_SWDOWNLOAD_TRIGGER_RES;
	}
	
	/**
	 * The payload is three 32-bit words: freqKHz as given, a bandwidth code and a fixed value,
	 * giving packetLength 20. Only exact Hz values get a nonzero code, so passing 7 or 7000 for a
	 * 7 MHz band writes 0.
	 */
	public static CommandPacket createRFTunePacket(int freqKHz, int bandwidthHz){
		CommandPacket packet = new CommandPacket();
		packet.packetType = MSG_SMS_RF_TUNE_REQ;
		packet.sourceId = 150;
		packet.destinationId = 11;
		packet.packetLength = 12 + 8;
		packet.packetFeature = 0;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(stream);

		try {
			writer.writeInt32LE(freqKHz);
			// bandwidth code: 7 MHz = 1, 6 MHz = 2, 5 MHz = 3, anything else = 0
			if (bandwidthHz == 7000000) {
				writer.writeInt32LE(1);
			} else if (bandwidthHz == 6000000) {
				writer.writeInt32LE(2);
			} else if (bandwidthHz == 5000000) {
				writer.writeInt32LE(3);
			} else {
				writer.writeInt32LE(0);
			}
			writer.writeInt32LE(12000000);
		} catch (IOException e) {
			e.printStackTrace();
		}

		packet.payload = stream.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;

		return packet;
	}
	
	public boolean isRFTuneResponse(){
		return packetType == MSG_SMS_RF_TUNE_RES;
	}
	
	/**
	 * The pid is the only payload word, so packetLength is 12. createRemovePidPacket builds the
	 * same layout with the remove code.
	 */
	public static CommandPacket createAddPidPacket(int pid){
		CommandPacket packet = new CommandPacket();

		packet.packetType = MSG_SMS_ADD_PID_FILTER_REQ;
		packet.sourceId = 150;
		packet.destinationId = 11;
		packet.packetLength = 4 + 8;
		packet.packetFeature = 0;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(stream);

		try {
			writer.writeInt32LE(pid);
		} catch (IOException e) {
			e.printStackTrace();
		}

		packet.payload = stream.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;
		return packet;
	}
	
	public boolean isAddPidResponse(){
		return packetType == MSG_SMS_ADD_PID_FILTER_RES;
	}
	
	public static CommandPacket createRemovePidPacket(int pid){
		CommandPacket packet = new CommandPacket();

		packet.packetType = MSG_SMS_REMOVE_PID_FILTER_REQ;
		packet.sourceId = 150;
		packet.destinationId = 11;
		packet.packetLength = 4 + 8;
		packet.packetFeature = 0;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(stream);

		try {
			writer.writeInt32LE(pid);
		} catch (IOException e) {
			e.printStackTrace();
		}

		packet.payload = stream.toByteArray();
		packet.payloadOffset = 0;
		packet.payloadLength = packet.payload.length;
		return packet;
	}
	
	public boolean isRemovePidResponse(){
		return packetType == MSG_SMS_REMOVE_PID_FILTER_RES;
	}
	
	/**
	 * This is a header-only request: with payload null, toByteArray emits just the 8 header bytes,
	 * matching packetLength 8. createGetVersionPacket works the same way.
	 */
	public static CommandPacket createGetStatisticPacket(){
		CommandPacket packet = new CommandPacket();

		packet.packetType = MSG_SMS_GET_STATISTICS_REQ;
		packet.sourceId = 150;
		packet.destinationId = 11;
		packet.packetLength = 8;
		packet.packetFeature = 0;

		packet.payload = null;
		packet.payloadOffset = 0;
		packet.payloadLength = 0;
		return packet;
	}
	
	public boolean isGetStatisticResponse(){
		return packetType == MSG_SMS_GET_STATISTICS_RES;
	}
	
	public static CommandPacket createGetVersionPacket(){
		CommandPacket packet = new CommandPacket();

		packet.packetType = MSG_SMS_GET_VERSION_EX_REQ;
		packet.sourceId = 150;
		packet.destinationId = 11;
		packet.packetLength = 8;
		packet.packetFeature = 0;

		packet.payload = null;
		packet.payloadOffset = 0;
		packet.payloadLength = 0;
		return packet;
	}
	
	
	public boolean isGetVersionResponse(){
		return packetType == MSG_SMS_GET_VERSION_EX_RES;
	}
	
	/**
	 * These codes have no request factory here; the predicates only classify incoming packets by
	 * type.
	 */
	public boolean isDabChannel() {
		return packetType == MSG_SMS_DAB_CHANNEL;
	}

	public boolean isHOPerSliceInd() {
		return packetType == MSG_SMS_HO_PER_SLICES_IND;
	}

	public boolean isHOInbandPower() {
		return packetType == MSG_SMS_HO_INBAND_POWER_IND;
	}
	
	public boolean isSignalDetected(){
		return packetType == MSG_SMS_SIGNAL_DETECTED_IND;
	}
	
	public boolean isNoSignalResponse(){
		return packetType == MSG_SMS_NO_SIGNAL_IND;
	}

	
	/**
	 * standard is mutable and shared by every instance; its default of 2 equals DVBT.
	 */
	static public int standard = 2;
	static public final int ONESEG = 1;
	static public final int DVBT = 2;
}
