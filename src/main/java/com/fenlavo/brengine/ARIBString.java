package com.fenlavo.brengine;

import java.io.UnsupportedEncodingException;

/**
 * Decodes ARIB STD-B24 8-unit text (SI names and captions). G0 to G3 start as Kanji, alphanumeric,
 * hiragana and katakana, with G0 invoked into GL and G2 into GR; escape sequences and shifts change
 * them. Kanji go through the JDK's EUC-JP charset; control codes are dropped, but APR becomes a
 * line break and SP a space.
 */
public class ARIBString {
	private static final int KANJI = 0x42;
	private static final int ALPHANUMERIC = 0x4A;
	private static final int HIRAGANA = 0x30;
	private static final int KATAKANA = 0x31;
	private static final int JISX0201_KATAKANA = 0x49;

	/** Hiragana and katakana 0x77 to 0x7E are symbols outside JIS row 4 and 5. */
	private static final String HIRAGANA_SYMBOLS = "ゝゞー。「」、・";
	private static final String KATAKANA_SYMBOLS = "ヽヾー。「」、・";

	public static String aribToUtf(byte[] data) {
		return aribToUtf(data, 0, data.length);
	}

	public static String arrayToString(byte[] data) {
		return aribToUtf(data);
	}

	public static String aribToUtf(byte[] data, int offset, int length) {
		int[] g = { KANJI, ALPHANUMERIC, HIRAGANA, KATAKANA };
		// Indexes into g: GL starts on G0 and GR on G2 for each string.
		int gl = 0, gr = 2;
		StringBuilder out = new StringBuilder();
		// Clamped, so a length past the array stops at its end.
		int end = Math.min(data.length, offset + length);
		int i = offset;
		while (i < end) {
			int c = data[i] & 0xFF;
			int single = -1;
			if (c == 0x1B && i + 1 < end) {
				// escape returns the index after the sequence, so data[i - 1] is its last byte;
				// 0x6E, 0x6F, 0x7E, 0x7D, 0x7C are LS2, LS3, LS1R, LS2R, LS3R.
				i = escape(data, i + 1, end, g);
				int shift = data[i - 1] & 0xFF;
				if (shift == 0x6E) gl = 2;
				else if (shift == 0x6F) gl = 3;
				else if (shift == 0x7E) gr = 1;
				else if (shift == 0x7D) gr = 2;
				else if (shift == 0x7C) gr = 3;
				continue;
			} else if (c == 0x0F) {
				gl = 0;
			} else if (c == 0x0E) {
				gl = 1;
			} else if ((c == 0x19 || c == 0x1D) && i + 1 < end) {
				single = (c == 0x19) ? 2 : 3;
				i++;
			} else if (c == 0x20 || c == 0xA0) {
				out.append(' ');
			} else if (c == 0x0D) {
				out.append('\n');
			} else if ((c > 0x20 && c < 0x7F) || (c > 0xA0 && c < 0xFF)) {
				int set = (single >= 0) ? g[single] : g[(c < 0x80) ? gl : gr];
				// character returns 1 or 2 bytes, so a two-byte set also takes the next byte.
				i += character(set, data, i, end, out);
				continue;
			} else {
				// Parameters start after the code; the code's own byte is skipped by i++ below.
				i += controlParameters(c, data, i + 1, end);
			}
			// Only the character right after SS2 or SS3 uses that set; GL and GR stay as they
			// were.
			if (single >= 0) {
				i += character(g[single], data, i, end, out);
				continue;
			}
			i++;
		}
		return out.toString();
	}

	/**
	 * Reads a designation or shift after ESC and returns the index after it.
	 */
	private static int escape(byte[] data, int i, int end, int[] g) {
		int c = data[i] & 0xFF;
		if (c >= 0x28 && c <= 0x2B && i + 1 < end) {
			// ESC ( ) * + F : one-byte set F into G0..G3 (0x20 before F marks a DRCS)
			int f = data[i + 1] & 0xFF;
			if (f == 0x20 && i + 2 < end) {
				// 0x20 is stored as the set, so character prints nothing for DRCS.
				g[c - 0x28] = 0x20;
				return i + 3;
			}
			g[c - 0x28] = f;
			return i + 2;
		}
		if (c == 0x24 && i + 1 < end) {
			// ESC $ F into G0, ESC $ ) * + F into G1..G3 : two-byte sets
			int next = data[i + 1] & 0xFF;
			if (next >= 0x29 && next <= 0x2B && i + 2 < end) {
				g[next - 0x28] = data[i + 2] & 0xFF;
				return i + 3;
			}
			if (next == 0x28 && i + 2 < end) {
				g[0] = data[i + 2] & 0xFF;
				return i + 3;
			}
			// ESC $ F with no intermediate byte designates a two-byte set into G0.
			g[0] = next;
			return i + 2;
		}
		// Any other byte is a one-byte shift; the caller reads it back from data[result - 1].
		return i + 1;
	}

	/**
	 * Appends one character of the set and returns how many bytes it took.
	 */
	private static int character(int set, byte[] data, int i, int end, StringBuilder out) {
		// & 0x7F reads GR bytes as GL codes: 0xB0 is read as 0x30.
		int c = data[i] & 0x7F;
		switch (set) {
		case ALPHANUMERIC:
		// 0x36, 0x37 and 0x38 are read the same way as the set listed just above each.
		case 0x36:
			out.append((char) c);
			return 1;
		case HIRAGANA:
		case 0x37:
			// Row 0x24 is JIS hiragana: code 0x22 becomes row 0x24 cell 0x22, which is あ.
			out.append(c >= 0x77 ? HIRAGANA_SYMBOLS.charAt(c - 0x77) : euc(0x24, c));
			return 1;
		case KATAKANA:
		case 0x38:
			out.append(c >= 0x77 ? KATAKANA_SYMBOLS.charAt(c - 0x77) : euc(0x25, c));
			return 1;
		case JISX0201_KATAKANA:
			// 0x21 maps to U+FF61, so code c becomes U+FF61 + (c - 0x21).
			out.append((char) (0xFF61 + c - 0x21));
			return 1;
		case KANJI:
		case 0x39:
		case 0x3A:
		case 0x3B:
			// A two-byte character cut off by end appends nothing, but returning 2 still ends the
			// loop.
			if (i + 1 < end) {
				out.append(euc(c, data[i + 1] & 0x7F));
			}
			return 2;
		default:
			// DRCS and mosaic sets have no text form
			return 1;
		}
	}

	private static String euc(int row, int cell) {
		try {
			// Setting the top bit of row and cell turns JIS X 0208 into EUC-JP: row 0x30 cell 0x21
			// becomes 0xB0 0xA1.
			return new String(new byte[] { (byte) (row | 0x80), (byte) (cell | 0x80) }, "EUC-JP");
		} catch (UnsupportedEncodingException e) {
			// Reached only on a runtime without EUC-JP; each such character then becomes "?".
			return "?";
		}
	}

	/**
	 * How many parameter bytes follow a control code.
	 */
	private static int controlParameters(int c, byte[] data, int i, int end) {
		switch (c) {
		case 0x16: // PAPF
		case 0x8B: // SZX
		case 0x91: // FLC
		case 0x93: // POL
		case 0x94: // WMM
		case 0x95: // MACRO
		case 0x97: // HLC
		case 0x98: // RPC
			return 1;
		case 0x1C: // APS
		case 0x9D: // TIME
			return 2;
		case 0x90: // COL
		case 0x92: // CDC
			// One parameter, or two when the first is 0x20.
			return (i < end && (data[i] & 0xFF) == 0x20) ? 2 : 1;
		case 0x9B: // CSI: parameters up to the final byte
			int n = 0;
			// Counts up to and including the final byte 0x40 to 0x6F; with no final byte it stops
			// at end.
			while (i + n < end) {
				int p = data[i + n] & 0xFF;
				n++;
				if (p >= 0x40 && p <= 0x6F) break;
			}
			return n;
		default:
			// Codes not listed take no parameters, so only their own byte is skipped.
			return 0;
		}
	}
}
