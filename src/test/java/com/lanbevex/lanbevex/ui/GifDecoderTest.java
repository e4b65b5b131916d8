package com.lanbevex.lanbevex.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Builds a two-frame GIF89a byte by byte (global colour table, NETSCAPE loop count, delays, a
 * transparent index, an interlaced second image) and checks what GifDecoder makes of it.
 */
@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {
	private static final int[] COLORS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF};
	/**
	 * Index 3 (white) is written into every control block, but only frame 2 sets the transparency
	 * flag.
	 */
	private static final int TRANSPARENT = 3;

	@Test
	public void decodesFramesDelaysLoopAndTransparency() throws Exception {
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		gif.write("GIF89a".getBytes("US-ASCII"));
		writeShort(gif, 4);
		writeShort(gif, 4);
		// Top bit: a global table follows. Low bits 1 give 2^(1+1) = 4 entries.
		gif.write(0x81); // global colour table of 4 entries
		gif.write(0);
		gif.write(0);
		for (int c : COLORS) {
			gif.write(c >> 16 & 0xFF);
			gif.write(c >> 8 & 0xFF);
			gif.write(c & 0xFF);
		}
		// Application extension introducer and label, then an 11-byte identifier.
		gif.write(new byte[] {0x21, (byte) 0xFF, 11});
		gif.write("NETSCAPE2.0".getBytes("US-ASCII"));
		// Sub-block of 3 bytes: 1, then the loop count 3 little-endian, then the terminator.
		gif.write(new byte[] {3, 1, 3, 0, 0}); // repeat 3 times

		// frame 1: the whole 4x4 screen, 200 ms, left in place
		int[] first = new int[16];
		for (int i = 0; i < 16; i++) {
			// Only indexes 0..2, so frame 1 is fully opaque; for example i=5 (x1,y1) gives 2.
			first[i] = (i % 4 + i / 4) % 3;
		}
		// Disposal 1 keeps the frame under the next one. Delay is in hundredths of a second: 20
		// gives 200 ms.
		writeControl(gif, 1, 20, false);
		writeImage(gif, 0, 0, 4, 4, false, first);

		// frame 2: 2x4 at (1,0), interlaced, 50 ms, index 3 transparent
		int[] second = {2, 3, 3, 2, 0, 3, 3, 1};
		writeControl(gif, 0, 5, true);
		writeImage(gif, 1, 0, 2, 4, true, second);
		// Trailer.
		gif.write(0x3B);

		GifDecoder decoder = new GifDecoder();
		assertEquals(GifDecoder.STATUS_OK, decoder.read(new ByteArrayInputStream(gif.toByteArray())));
		assertEquals(2, decoder.getFrameCount());
		assertEquals(3, decoder.getLoopCount());
		assertEquals(200, decoder.getDelay(0));
		assertEquals(50, decoder.getDelay(1));

		// Frame 2 is drawn over frame 1 (disposal 1), so the expected pixels start as frame 1's.
		int[] expected = new int[16];
		for (int i = 0; i < 16; i++) {
			expected[i] = COLORS[first[i]];
		}
		assertFrame(expected, decoder.getFrame(0));

		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 2; x++) {
				int index = second[y * 2 + x];
				if (index != TRANSPARENT) {
					// +1 for the image's left edge at x=1. Transparent pixels keep frame 1's
					// colour.
					expected[y * 4 + x + 1] = COLORS[index];
				}
			}
		}
		assertFrame(expected, decoder.getFrame(1));
	}

	private static void assertFrame(int[] expected, Bitmap frame) {
		assertEquals(4, frame.getWidth());
		assertEquals(4, frame.getHeight());
		for (int i = 0; i < 16; i++) {
			assertEquals("pixel " + i, Integer.toHexString(expected[i]),
					Integer.toHexString(frame.getPixel(i % 4, i / 4)));
		}
	}

	private static void writeControl(ByteArrayOutputStream out, int dispose, int delay, boolean transparent) {
		out.write(0x21);
		out.write(0xF9);
		out.write(4);
		// Disposal in bits 2-4, transparency flag in bit 0.
		out.write(dispose << 2 | (transparent ? 1 : 0));
		writeShort(out, delay);
		out.write(TRANSPARENT);
		out.write(0);
	}

	private static void writeImage(ByteArrayOutputStream out, int x, int y, int w, int h,
			boolean interlace, int[] indexes) {
		out.write(0x2C);
		writeShort(out, x);
		writeShort(out, y);
		writeShort(out, w);
		writeShort(out, h);
		// 0x40 is the interlace flag; with no local colour table the global one applies.
		out.write(interlace ? 0x40 : 0);

		// rows in the order they are sent: interlaced passes start at 0, 4, 2, 1
		int[] order = new int[h];
		int n = 0;
		if (interlace) {
			// For h=4 the order is 0, 2, 1, 3: the second pass yields no row, since 4 is not below
			// 4.
			int[][] passes = {{0, 8}, {4, 8}, {2, 4}, {1, 2}};
			for (int[] pass : passes) {
				for (int row = pass[0]; row < h; row += pass[1]) {
					order[n++] = row;
				}
			}
		} else {
			for (int row = 0; row < h; row++) {
				order[n++] = row;
			}
		}

		// LZW with minimum code size 2: clear, every index as a literal code, end. The code size
		// grows as the decoder's table does, one entry per code after the first.
		int clear = 4;
		int codeSize = 3;
		int available = clear + 2;
		long bitBuffer = 0;
		int bitCount = 0;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int[] codes = new int[w * h + 2];
		codes[0] = clear;
		int c = 1;
		for (int row : order) {
			for (int col = 0; col < w; col++) {
				// indexes are in display order and are sent in interlace order here.
				codes[c++] = indexes[row * w + col];
			}
		}
		codes[c] = clear + 1;
		for (int i = 0; i < codes.length; i++) {
			bitBuffer |= (long) codes[i] << bitCount;
			bitCount += codeSize;
			while (bitCount >= 8) {
				data.write((int) (bitBuffer & 0xFF));
				bitBuffer >>= 8;
				bitCount -= 8;
			}
			// The literal right after clear adds no table entry, and neither does the end code.
			// Starting at 6, the codes at i=2 and i=3 take 6 and 7, so from i=4 onward codes are 4
			// bits wide.
			if (i >= 2 && i < codes.length - 1) {
				available++;
				// 12 bits is the GIF limit; 18 codes never reach it.
				if (available == 1 << codeSize && codeSize < 12) {
					codeSize++;
				}
			}
		}
		// Leftover bits go out zero-padded in one last byte.
		if (bitCount > 0) {
			data.write((int) (bitBuffer & 0xFF));
		}

		// LZW minimum code size.
		out.write(2);
		byte[] bytes = data.toByteArray();
		// One sub-block holds at most 255 bytes; 18 codes of at most 4 bits fit well inside.
		out.write(bytes.length); // one sub-block is enough here
		out.write(bytes, 0, bytes.length);
		// Block terminator.
		out.write(0);
	}

	private static void writeShort(ByteArrayOutputStream out, int v) {
		// GIF numbers are little-endian.
		out.write(v & 0xFF);
		out.write(v >> 8 & 0xFF);
	}
}
