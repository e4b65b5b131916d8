package com.lanbevex.lanbevex.ui;

import android.graphics.Bitmap;

import com.lanbevex.lanbevex.util.DebugBase;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes a whole GIF (87a or 89a) at once into full-screen ARGB frames. Each frame is the
 * logical screen as it looks once that image is drawn, after the previous frame's disposal, so
 * frames can be shown one after another as they are.
 */
public class GifDecoder {
	private static final String TAG = "GifDecoder";

	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	// LZW codes have at most 12 bits
	private static final int MAX_CODES = 4096;

	private InputStream mIn = null;
	private int mStatus = STATUS_OK;

	// logical screen
	private int mWidth = 0;
	private int mHeight = 0;
	private int[] mGlobalColorTable = null;

	// NETSCAPE2.0 repeat count; 0 repeats forever. A GIF without the block keeps 1.
	private int mLoopCount = 1;

	// graphic control extension for the next image
	private int mDispose = 0;
	private boolean mTransparency = false;
	private int mTransIndex = 0;
	private int mDelay = 0;

	// screen being composed, and its copy for disposal 3 (restore to previous)
	private int[] mScreen = null;
	private int[] mSaved = null;
	// previous image: its disposal and rectangle
	private int mLastDispose = 0;
	private int mLastX = 0;
	private int mLastY = 0;
	private int mLastW = 0;
	private int mLastH = 0;

	/**
	 * read() gives at most 255 for a sub-block size, so 256 bytes always hold one sub-block.
	 */
	private byte[] mBlock = new byte[256];
	private int mBlockSize = 0;

	private ArrayList<GifFrame> mFrames = new ArrayList<GifFrame>();

	private static class GifFrame {
		Bitmap mImage;
		int mDelay;

		GifFrame(Bitmap image, int delay) {
			mImage = image;
			mDelay = delay;
		}
	}

	/**
	 * Reads the whole stream and closes it. Returns STATUS_OK, STATUS_FORMAT_ERROR (frames decoded
	 * before the error are kept) or STATUS_OPEN_ERROR for a null stream.
	 */
	public int read(InputStream is) {
		mStatus = STATUS_OK;
		mFrames.clear();
		mLoopCount = 1;

		if (is == null) {
			mStatus = STATUS_OPEN_ERROR;
			return mStatus;
		}

		// Wrapping avoids sending every single-byte read to the underlying stream.
		mIn = (is instanceof BufferedInputStream) ? is : new BufferedInputStream(is);
		readHeader();
		if (mStatus == STATUS_OK) {
			readContents();
			// A stream that decodes with no image at all counts as a format error.
			if (mFrames.size() == 0) {
				mStatus = STATUS_FORMAT_ERROR;
			}
		}

		try {
			mIn.close();
		} catch (IOException e) {
			DebugBase.Log_e(TAG, "read close e[" + e.toString() + "]");
		}
		// The compose buffers are dropped. Bitmap.createBitmap copied the pixels, so the frames
		// keep their own copy.
		mScreen = null;
		mSaved = null;

		DebugBase.Log(TAG, "read status[" + mStatus + "] frames[" + mFrames.size() + "] loop[" + mLoopCount + "]");
		return mStatus;
	}

	public int getFrameCount() {
		return mFrames.size();
	}

	public int getLoopCount() {
		return mLoopCount;
	}

	/**
	 * The frame n, or null when n is out of range.
	 */
	public Bitmap getFrame(int n) {
		if (n < 0 || n >= mFrames.size()) {
			return null;
		}
		return mFrames.get(n).mImage;
	}

	/**
	 * Delay of frame n in milliseconds, or -1 when n is out of range.
	 */
	public int getDelay(int n) {
		if (n < 0 || n >= mFrames.size()) {
			return -1;
		}
		return mFrames.get(n).mDelay;
	}

	private void readHeader() {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			// At end of stream read() returns 0 and sets STATUS_FORMAT_ERROR.
			id.append((char) read());
		}
		if (!id.toString().startsWith("GIF")) {
			mStatus = STATUS_FORMAT_ERROR;
			return;
		}

		// logical screen descriptor
		mWidth = readShort();
		mHeight = readShort();
		int packed = read();
		boolean gctFlag = (packed & 0x80) != 0;
		// 2 << n is 2^(n+1) colours: n=0 gives 2, n=7 gives 256.
		int gctSize = 2 << (packed & 0x07);
		read(); // background colour index: disposal 2 clears to transparent instead
		read(); // pixel aspect ratio

		// The status check keeps a truncated descriptor from going on to read a colour table.
		if (gctFlag && mStatus == STATUS_OK) {
			mGlobalColorTable = readColorTable(gctSize);
		}
		if (mWidth <= 0 || mHeight <= 0) {
			mStatus = STATUS_FORMAT_ERROR;
			return;
		}
		// One ARGB int per screen pixel. Java zero-fills the array, so the screen starts fully
		// transparent.
		mScreen = new int[mWidth * mHeight];
	}

	private void readContents() {
		boolean done = false;
		while (!done && mStatus == STATUS_OK) {
			int code = read();
			switch (code) {
			case 0x2C: // image descriptor
				readImage();
				break;

			case 0x21: // extension
				code = read();
				switch (code) {
				case 0xF9: // graphic control
					readGraphicControlExt();
					break;

				case 0xFF: // application
					readBlock();
					// The first 11 bytes are the application identifier plus the authentication
					// code.
					String app = new String(mBlock, 0, Math.min(mBlockSize, 11));
					if (app.equals("NETSCAPE2.0")) {
						readNetscapeExt();
					} else {
						skip();
					}
					break;

				default: // comment, plain text
					skip();
					break;
				}
				break;

			case 0x3B: // trailer
				done = true;
				break;

			case 0x00: // stray padding
				break;

			default:
				// Any other byte stops decoding. Frames already decoded are kept.
				mStatus = STATUS_FORMAT_ERROR;
				break;
			}
		}
	}

	private void readGraphicControlExt() {
		read(); // block size, always 4
		int packed = read();
		// Disposal is bits 2 to 4 of packed. For example, packed 0x09 gives disposal 2 with
		// transparency on.
		mDispose = (packed & 0x1C) >> 2;
		mTransparency = (packed & 0x01) != 0;
		mDelay = readShort() * 10; // 1/100 s to ms
		mTransIndex = read();
		read(); // block terminator
	}

	private void readNetscapeExt() {
		do {
			readBlock();
			// Sub-block id 1 carries the count little-endian: bytes 05 00 give 5 repeats.
			if (mBlockSize >= 3 && mBlock[0] == 1) {
				mLoopCount = (mBlock[1] & 0xFF) | ((mBlock[2] & 0xFF) << 8);
			}
		} while (mBlockSize > 0 && mStatus == STATUS_OK);
	}

	private void readImage() {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = read();
		boolean lctFlag = (packed & 0x80) != 0;
		boolean interlace = (packed & 0x40) != 0;
		int lctSize = 2 << (packed & 0x07);

		int[] act = lctFlag ? readColorTable(lctSize) : mGlobalColorTable;
		if (act == null) {
			mStatus = STATUS_FORMAT_ERROR;
		}
		if (mStatus != STATUS_OK) {
			return;
		}

		// The data is decoded before disposal, so a failed image leaves the screen as the last
		// stored frame shows it.
		byte[] pixels = decodeImageData(iw * ih);
		if (mStatus != STATUS_OK) {
			return;
		}

		// The previous disposal is applied before this image's save, so disposal 3 later restores
		// the screen after that disposal.
		disposeLast();

		// disposal 3 needs the screen as it was before this image
		if (mDispose == 3) {
			mSaved = mScreen.clone();
		}

		drawImage(pixels, act, ix, iy, iw, ih, interlace);

		// Each frame is a full-screen snapshot, not just the image rectangle.
		mFrames.add(new GifFrame(Bitmap.createBitmap(mScreen, mWidth, mHeight, Bitmap.Config.ARGB_8888), mDelay));

		mLastDispose = mDispose;
		mLastX = ix;
		mLastY = iy;
		mLastW = iw;
		mLastH = ih;

		// a graphic control extension applies to one image only
		mDispose = 0;
		mTransparency = false;
		mDelay = 0;
	}

	/**
	 * Applies the previous image's disposal: 2 clears its rectangle to transparent (as browsers
	 * do), 3 restores the screen saved before it; 0 and 1 leave it in place.
	 */
	private void disposeLast() {
		if (mLastDispose == 2) {
			for (int y = mLastY; y < mLastY + mLastH && y < mHeight; y++) {
				for (int x = mLastX; x < mLastX + mLastW && x < mWidth; x++) {
					mScreen[y * mWidth + x] = 0;
				}
			}
		} else if (mLastDispose == 3 && mSaved != null) {
			// The saved array is taken over without a copy and then cleared, so it is restored
			// only once.
			mScreen = mSaved;
			mSaved = null;
		}
	}

	private void drawImage(byte[] pixels, int[] act, int ix, int iy, int iw, int ih, boolean interlace) {
		// interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every 4th
		// from 2, every 2nd from 1
		int pass = 0;
		int inc = 8;
		int line = 0;
		for (int row = 0; row < ih; row++) {
			int y = row;
			if (interlace) {
				// For ih=10 the rows go: pass 0 gives 0,8; pass 1 gives 4; pass 2 gives 2,6; pass
				// 3 gives 1,3,5,7,9.
				while (line >= ih && pass < 3) {
					pass++;
					line = (pass == 1) ? 4 : (pass == 2 ? 2 : 1);
					inc = (pass == 1) ? 8 : (pass == 2 ? 4 : 2);
				}
				y = line;
				line += inc;
			}

			int sy = iy + y;
			if (sy >= mHeight) {
				continue;
			}
			for (int col = 0; col < iw; col++) {
				int sx = ix + col;
				if (sx >= mWidth) {
					break;
				}
				// Pixels are read in stream order by row. y is the screen row it belongs to.
				int index = pixels[row * iw + col] & 0xFF;
				// A transparent index leaves the pixel from the earlier frames.
				if (mTransparency && index == mTransIndex) {
					continue;
				}
				// An index beyond the colour table draws transparent.
				mScreen[sy * mWidth + sx] = (index < act.length) ? act[index] : 0;
			}
		}
	}

	/**
	 * LZW-decodes the image data sub-blocks into npix colour indexes and reads up to their
	 * terminator. Missing data leaves the remaining indexes 0.
	 */
	private byte[] decodeImageData(int npix) {
		byte[] pixels = new byte[npix];

		int minCodeSize = read();
		// The 1..11 range keeps codeSize at or below 12 and clear + 2 within MAX_CODES.
		if (minCodeSize < 1 || minCodeSize > 11) {
			mStatus = STATUS_FORMAT_ERROR;
			return pixels;
		}
		// For minCodeSize 8: clear is 256, end is 257, the first free code is 258, and codes start
		// at 9 bits.
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		int codeSize = minCodeSize + 1;
		int available = clear + 2;
		int old = -1;
		int first = 0;

		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		// A string can be as long as the table plus the extra first index of the not-yet-known
		// case.
		byte[] stack = new byte[MAX_CODES + 1];
		for (int code = 0; code < clear; code++) {
			suffix[code] = (byte) code;
		}

		int datum = 0;
		int bits = 0;
		int blockPos = 0;
		mBlockSize = 0;
		int pi = 0;

		while (pi < npix) {
			// gather the bits of the next code
			while (bits < codeSize) {
				if (blockPos >= mBlockSize) {
					readBlock();
					blockPos = 0;
					if (mBlockSize <= 0) {
						return pixels;
					}
				}
				// Codes are packed least significant bit first across the sub-blocks.
				datum |= (mBlock[blockPos++] & 0xFF) << bits;
				bits += 8;
			}
			int code = datum & ((1 << codeSize) - 1);
			datum >>= codeSize;
			bits -= codeSize;

			if (code == clear) {
				codeSize = minCodeSize + 1;
				available = clear + 2;
				old = -1;
				continue;
			}
			// An end code or a code beyond the table stops decoding. The remaining pixels stay 0.
			if (code == end || code > available) {
				break;
			}
			// The first code after a clear is output as is and adds no table entry.
			if (old == -1) {
				pixels[pi++] = suffix[code];
				old = code;
				first = code;
				continue;
			}

			int in = code;
			int top = 0;
			// a code not in the table yet stands for the previous string plus its first index
			if (code == available) {
				stack[top++] = (byte) first;
				code = old;
			}
			// Walks the prefix chain back to a root code below clear, pushing suffixes in reverse.
			while (code > clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xFF;
			stack[top++] = (byte) first;

			// At 4096 entries the table stops growing and the code size stays 12 until a clear.
			if (available < MAX_CODES) {
				prefix[available] = (short) old;
				suffix[available] = (byte) first;
				available++;
				// The width grows once the next free code needs one more bit; for example, codes
				// stay 9 bits until available reaches 512.
				if (available == (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			old = in;

			// Indexes beyond npix are dropped.
			while (top > 0 && pi < npix) {
				pixels[pi++] = stack[--top];
			}
		}
		// codes after the last pixel (end code, padding) are dropped with the rest of the blocks
		skip();
		return pixels;
	}

	private int[] readColorTable(int ncolors) {
		byte[] c = new byte[3 * ncolors];
		int n = 0;
		try {
			while (n < c.length) {
				int count = mIn.read(c, n, c.length - n);
				if (count < 0) {
					break;
				}
				n += count;
			}
		} catch (IOException e) {
			DebugBase.Log_e(TAG, "readColorTable e[" + e.toString() + "]");
		}
		// A short table sets a format error, and the null return makes readImage stop.
		if (n < c.length) {
			mStatus = STATUS_FORMAT_ERROR;
			return null;
		}

		int[] table = new int[ncolors];
		for (int i = 0, j = 0; i < ncolors; i++) {
			int r = c[j++] & 0xFF;
			int g = c[j++] & 0xFF;
			int b = c[j++] & 0xFF;
			// Colour table entries are always fully opaque.
			table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	/**
	 * Reads one data sub-block into mBlock; mBlockSize is 0 at the terminator or end of stream.
	 */
	private void readBlock() {
		mBlockSize = read();
		int n = 0;
		if (mBlockSize > 0) {
			try {
				while (n < mBlockSize) {
					int count = mIn.read(mBlock, n, mBlockSize - n);
					if (count < 0) {
						break;
					}
					n += count;
				}
			} catch (IOException e) {
				DebugBase.Log_e(TAG, "readBlock e[" + e.toString() + "]");
			}
			if (n < mBlockSize) {
				mStatus = STATUS_FORMAT_ERROR;
			}
		}
		if (mBlockSize < 0) {
			mBlockSize = 0;
		}
	}

	// skips sub-blocks up to and including the terminator
	private void skip() {
		do {
			readBlock();
		} while (mBlockSize > 0 && mStatus == STATUS_OK);
	}

	private int read() {
		int b = -1;
		try {
			b = mIn.read();
		} catch (IOException e) {
			DebugBase.Log_e(TAG, "read e[" + e.toString() + "]");
		}
		if (b < 0) {
			mStatus = STATUS_FORMAT_ERROR;
			// Returning 0 lets callers finish the current step. Their loops check mStatus to stop.
			b = 0;
		}
		return b;
	}

	private int readShort() {
		// GIF stores 16-bit values little-endian.
		return read() | (read() << 8);
	}
}
