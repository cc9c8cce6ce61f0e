/*
 * Decodes a whole GIF held in memory into a list of full-screen ARGB bitmaps with per-frame delays
 * in milliseconds and a loop count. read(byte[]) walks the blocks in file order. Graphic control
 * extensions set the gc* fields, and the next image descriptor consumes them and then resets them,
 * so a control block applies to one image only. Each image is LZW-decoded into palette indices,
 * composited onto the shared canvas and snapshotted as a frame. Its disposal is then applied to
 * the canvas before the next image is drawn.
 */
package com.telvonex;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Decodes a GIF (87a/89a) into full-size ARGB frames: global/local colour tables, transparency,
 * disposal methods 0-3, interlaced images, graphic control delays and the NETSCAPE2.0 loop count.
 * Each frame is the whole logical screen as it looks after that image has been drawn.
 */
public class GifDecoder {

	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/** delay used for frames without one (or with 0/1 hundredths, as browsers do), in ms */
	private static final int DEFAULT_DELAY = 100;
	/**
	 * Upper bound on the LZW expansion stack, matching the 4096-entry code table, so one code
	 * never unwinds more than this many bytes.
	 */
	private static final int MAX_STACK = 4096;

	private int width;
	private int height;
	/** 0 = repeat forever; 1 when the file has no NETSCAPE2.0 block (play once) */
	private int loopCount = 1;
	/**
	 * frames and delays are filled in step, so index n of one always matches index n of the other.
	 */
	private Vector<Bitmap> frames = new Vector<Bitmap>();
	private Vector<Integer> delays = new Vector<Integer>();

	// parser state
	private byte[] buf;
	private int pos;
	/**
	 * Global colour table, always 256 entries long; null when the screen descriptor declares none.
	 */
	private int[] gct;
	/**
	 * Logical-screen pixels that every image is drawn over, allocated on the first image and
	 * carried from frame to frame.
	 */
	private int[] canvas;
	/**
	 * Copy of the canvas taken before a disposal-3 image is drawn, put back after that frame has
	 * been emitted.
	 */
	private int[] saved;
	/**
	 * Values from the last graphic control extension, waiting for the next image;
	 * resetGraphicControl clears them after each image.
	 */
	private int gcDispose;
	private boolean gcTransparent;
	private int gcTransIndex;
	private int gcDelay;

	public GifDecoder() {
	}

	/**
	 * Wraps frames that are already decoded: each gets the default delay and the set repeats forever.
	 */
	public GifDecoder(Vector<Bitmap> bitmaps) {
		loopCount = 0;
		for (Bitmap b : bitmaps) {
			frames.add(b);
			delays.add(DEFAULT_DELAY);
		}
	}

	/** True when the data starts with a GIF signature. */
	public static boolean isGif(byte[] data) {
		// Only the "GIF8" prefix is compared, so both 87a and 89a pass and the version letters are
		// never checked.
		return data != null && data.length >= 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F'
				&& data[3] == '8';
	}

	/**
	 * Reads the whole stream (the stream is not closed) and decodes it.
	 */
	public int read(InputStream is) {
		if (is == null) {
			return STATUS_OPEN_ERROR;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(32768);
			byte[] b = new byte[16384];
			int n;
			// Collects the stream into one array, because the parser needs random access to buf
			// and pos.
			while ((n = is.read(b)) != -1) {
				out.write(b, 0, n);
			}
			return read(out.toByteArray());
		} catch (IOException e) {
			return STATUS_OPEN_ERROR;
		}
	}

	/**
	 * Decodes GIF data. A file cut short keeps the frames completed before the cut; the status is
	 * STATUS_OK whenever at least one frame came out.
	 */
	public int read(byte[] data) {
		// State from an earlier call is dropped, so a decoder can be reused; loopCount goes back
		// to play-once until a looping block says otherwise.
		frames.clear();
		delays.clear();
		loopCount = 1;
		if (data == null) {
			return STATUS_OPEN_ERROR;
		}
		buf = data;
		pos = 0;
		try {
			if (!isGif(data))
				throw new IOException("not a gif");
			// Skips the six-byte signature; the logical screen descriptor starts here.
			pos = 6;
			readContents();
		} catch (IOException e) {
			// format error or truncated data: whatever was decoded stays
		} catch (RuntimeException e) {
			// corrupt sizes (negative/oversized arrays) end decoding the same way
		} catch (OutOfMemoryError e) {
		}
		// The parse buffers are released, while frames and delays stay for the getters.
		buf = null;
		canvas = null;
		saved = null;
		gct = null;
		return frames.size() > 0 ? STATUS_OK : STATUS_FORMAT_ERROR;
	}

	public int getFrameCount() {
		return frames.size();
	}

	/** Frame n, or null when there is no such frame. */
	public Bitmap getFrame(int n) {
		if (n < 0 || n >= frames.size())
			return null;
		return frames.get(n);
	}

	/** Display time of frame n in ms (the default delay when there is no such frame). */
	public int getDelay(int n) {
		if (n < 0 || n >= delays.size())
			return DEFAULT_DELAY;
		return delays.get(n);
	}

	/** 0 means repeat forever. */
	public int getLoopCount() {
		return loopCount;
	}

	// ------------------------------------------------------------------ parsing

	private int readByte() throws IOException {
		// Every multi-byte read ends up here, so running off the end becomes an IOException that
		// read() catches, keeping the frames already made.
		if (pos >= buf.length)
			throw new IOException("unexpected end of gif");
		return buf[pos++] & 0xff;
	}

	private int readShort() throws IOException {
		int lo = readByte();
		// Little-endian: the bytes 0x40 0x01 give 0x0140 = 320.
		return lo | (readByte() << 8);
	}

	private int[] readColorTable(int ncolors) throws IOException {
		// Bounds are checked once up front, so the loop can index buf directly without readByte.
		if (pos + ncolors * 3 > buf.length)
			throw new IOException("colour table cut short");
		// The table is always 256 entries, so any pixel byte from 0 to 255 can index it without a
		// range check.
		int[] tab = new int[256];
		for (int i = 0; i < ncolors; i++) {
			int r = buf[pos++] & 0xff;
			int g = buf[pos++] & 0xff;
			int b = buf[pos++] & 0xff;
			tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		// indices past the table show as opaque black
		for (int i = ncolors; i < 256; i++) {
			tab[i] = 0xff000000;
		}
		return tab;
	}

	/** Reads a run of data sub-blocks up to the 0 terminator. */
	private byte[] readSubBlocks() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		// A size byte of 0 ends the run; the data of all sub-blocks are joined into one array.
		while ((size = readByte()) > 0) {
			if (pos + size > buf.length) {
				// keep what is there: a cut image can still be partly drawn
				out.write(buf, pos, buf.length - pos);
				pos = buf.length;
				break;
			}
			out.write(buf, pos, size);
			pos += size;
		}
		return out.toByteArray();
	}

	private void skipSubBlocks() throws IOException {
		int size;
		while ((size = readByte()) > 0) {
			// pos can pass the end here; the next readByte then throws and ends decoding.
			pos += size;
		}
	}

	private void readContents() throws IOException {
		// logical screen descriptor
		width = readShort();
		height = readShort();
		// Bit 7 says a global table follows, and bits 0-2 give its size as 2 << n: 0 gives 2
		// colours, 7 gives 256.
		int packed = readByte();
		readByte(); // background colour index: disposal 2 clears to transparent, as browsers do
		readByte(); // pixel aspect ratio
		if ((packed & 0x80) != 0) {
			gct = readColorTable(2 << (packed & 0x07));
		}
		resetGraphicControl();
		// Blocks are read until the trailer or the end of data; an image or extension cut short
		// throws out of this loop.
		while (pos < buf.length) {
			int code = readByte();
			if (code == 0x2C) {
				readImage();
			} else if (code == 0x21) {
				readExtension();
			} else if (code == 0x3B) {
				break;
			}
			// anything else (stray padding) is skipped
		}
	}

	private void resetGraphicControl() {
		gcDispose = 0;
		gcTransparent = false;
		gcTransIndex = 0;
		gcDelay = 0;
	}

	private void readExtension() throws IOException {
		int label = readByte();
		if (label == 0xF9) {
			int size = readByte();
			int start = pos;
			int packed = readByte();
			// Disposal sits in bits 2-4: packed 0x08 gives (0x08 & 0x1C) >> 2 = 2, restore to
			// background.
			gcDispose = (packed & 0x1C) >> 2;
			gcTransparent = (packed & 0x01) != 0;
			// The delay is stored in hundredths of a second, so 5 becomes 50 ms.
			gcDelay = readShort() * 10;
			gcTransIndex = readByte();
			// Jumps to the end of the block by its declared size, whatever fields were read,
			// before reading the terminator.
			pos = start + size;
			skipSubBlocks();
		} else if (label == 0xFF) {
			// All sub-blocks are joined, so bytes 0-10 are the identifier, byte 11 the sub-block
			// id and bytes 12-13 the loop count.
			byte[] data = readSubBlocks();
			// first block is the 11-byte application id, then the NETSCAPE sub-block {1, lo, hi}
			if (data.length >= 14) {
				String app = new String(data, 0, 11, "ISO-8859-1");
				if (("NETSCAPE2.0".equals(app) || "ANIMEXTS1.0".equals(app)) && data[11] == 1) {
					// The count is little-endian; 0 leaves loopCount at 0, which means repeat
					// forever.
					loopCount = (data[12] & 0xff) | ((data[13] & 0xff) << 8);
				}
			}
		} else {
			skipSubBlocks();
		}
	}

	private void readImage() throws IOException {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = readByte();
		boolean interlace = (packed & 0x40) != 0;
		// A local table, when present, replaces the global one for this image only.
		int[] act = gct;
		if ((packed & 0x80) != 0) {
			act = readColorTable(2 << (packed & 0x07));
		}
		if (act == null) {
			// no colour table at all: grey ramp
			act = new int[256];
			for (int i = 0; i < 256; i++) {
				act[i] = 0xff000000 | (i << 16) | (i << 8) | i;
			}
		}
		int minCodeSize = readByte();
		byte[] data = readSubBlocks();

		// If the screen descriptor gave a zero size, the first image's right and bottom edges set
		// the screen size.
		if (canvas == null) {
			if (width <= 0 || height <= 0) {
				width = ix + iw;
				height = iy + ih;
			}
			if (width <= 0 || height <= 0)
				throw new IOException("bad gif size");
			canvas = new int[width * height];
		}

		// iw * ih can be negative or huge for corrupt headers; the resulting exception or
		// OutOfMemoryError is caught in read().
		byte[] pixels = new byte[iw * ih];
		int count = decodeLzw(data, minCodeSize, pixels);

		// The snapshot must be taken before drawing so that the canvas can be rolled back after
		// this frame.
		if (gcDispose == 3) {
			saved = canvas.clone();
		}
		drawImage(act, pixels, count, ix, iy, iw, ih, interlace);

		frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
		// Delays of 0 or 10 ms (0 or 1 hundredth) become DEFAULT_DELAY; 20 ms and above are kept.
		delays.add(gcDelay <= 10 ? DEFAULT_DELAY : gcDelay);

		// disposal of this image takes effect before the next one is drawn
		if (gcDispose == 2) {
			// The cleared area is the image rectangle clipped to the screen, set to 0 (fully
			// transparent) instead of the background colour.
			for (int y = Math.max(iy, 0); y < Math.min(iy + ih, height); y++) {
				for (int x = Math.max(ix, 0); x < Math.min(ix + iw, width); x++) {
					canvas[y * width + x] = 0;
				}
			}
		} else if (gcDispose == 3 && saved != null) {
			canvas = saved;
			saved = null;
		}
		resetGraphicControl();
	}

	private void drawImage(int[] act, byte[] pixels, int count, int ix, int iy, int iw, int ih,
			boolean interlace) {
		// rows maps the n-th decoded row to its row in the image. For ih = 10 interlaced, the
		// passes give 0,8 then 4 then 2,6 then 1,3,5,7,9.
		int[] rows = new int[ih];
		if (interlace) {
			int[] start = { 0, 4, 2, 1 };
			int[] step = { 8, 8, 4, 2 };
			int k = 0;
			for (int p = 0; p < 4; p++) {
				for (int r = start[p]; r < ih; r += step[p]) {
					rows[k++] = r;
				}
			}
		} else {
			for (int r = 0; r < ih; r++) {
				rows[r] = r;
			}
		}
		// Decoded rows are consumed in order, and src indexes the flat pixel array that decodeLzw
		// filled.
		for (int i = 0; i < ih; i++) {
			int y = iy + rows[i];
			if (y >= height)
				continue;
			int line = y * width;
			int src = i * iw;
			for (int x = 0; x < iw; x++, src++) {
				// Pixels past count were never decoded, so drawing stops there and the rest of the
				// canvas keeps its earlier content.
				if (src >= count)
					return;
				int px = ix + x;
				if (px >= width)
					continue;
				int c = pixels[src] & 0xff;
				// Transparent indices leave the canvas pixel underneath, so earlier frames show
				// through.
				if (gcTransparent && c == gcTransIndex)
					continue;
				canvas[line + px] = act[c];
			}
		}
	}

	/**
	 * Variable-length-code LZW decoder. Returns how many pixels were filled (less than the image size
	 * when the data is cut short or corrupt).
	 */
	private int decodeLzw(byte[] data, int minCodeSize, byte[] pixels) {
		int npix = pixels.length;
		// Code sizes outside 1-11 cannot fit the 12-bit table, so nothing is decoded and the image
		// draws nothing.
		if (minCodeSize < 1 || minCodeSize > 11)
			return 0;
		// For minCodeSize 2: clear is 4, eoi is 5, the first free code is 6, and codes start 3
		// bits wide.
		int clear = 1 << minCodeSize;
		int eoi = clear + 1;
		int avail = clear + 2;
		int codeSize = minCodeSize + 1;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		// One slot beyond MAX_STACK holds the final first byte, which is pushed after the
		// unwinding loop stops.
		byte[] stack = new byte[MAX_STACK + 1];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int old = -1;
		int first = 0;
		int datum = 0;
		int bits = 0;
		int dp = 0;
		int pi = 0;
		while (pi < npix) {
			while (bits < codeSize) {
				if (dp >= data.length)
					return pi;
				// Bytes are packed least significant bit first, so each new byte goes above the
				// bits already held.
				datum |= (data[dp++] & 0xff) << bits;
				bits += 8;
			}
			int code = datum & ((1 << codeSize) - 1);
			datum >>= codeSize;
			bits -= codeSize;

			if (code == clear) {
				codeSize = minCodeSize + 1;
				avail = clear + 2;
				old = -1;
				continue;
			}
			if (code == eoi)
				break;
			// The first code after a clear must be a literal; it is output directly and starts the
			// chain.
			if (old == -1) {
				if (code >= clear)
					break;
				pixels[pi++] = suffix[code];
				old = code;
				first = code;
				continue;
			}
			int in = code;
			int top = 0;
			// A code equal to avail is the entry being defined: its string is old's string plus
			// old's first byte, so first is pushed and old is unwound. Anything higher is corrupt.
			if (code >= avail) {
				if (code > avail)
					break;
				// the KwKwK case: the code being defined right now
				stack[top++] = (byte) first;
				code = old;
			}
			// The chain is unwound back to a literal, with the bytes pushed in reverse; the top <
			// MAX_STACK test bounds corrupt chains.
			while (code >= clear && top < MAX_STACK) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;
			// Once 4096 entries exist, no new codes are added and the width stays at 12 bits until
			// a clear code arrives.
			if (avail < 4096) {
				prefix[avail] = (short) old;
				suffix[avail] = (byte) first;
				avail++;
				// The width grows when the next free code no longer fits: with 3-bit codes, avail
				// reaching 8 switches to 4 bits.
				if (avail == (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			old = in;
			// The stack is popped to put the bytes back in order; pi < npix drops output beyond
			// the image size.
			while (top > 0 && pi < npix) {
				pixels[pi++] = stack[--top];
			}
		}
		return pi;
	}
}
