// Stand-in for the minilzo Java wrapper (org.minilzo.common.LZOUtil) that the printer SDK's dot-array
// builders call. It hands each block on to lzo-core (org.anarres.lzo) for real LZO1X-1 output.
package org.minilzo.common;

import org.anarres.lzo.LzoAlgorithm;
import org.anarres.lzo.LzoCompressor;
import org.anarres.lzo.LzoLibrary;
import org.anarres.lzo.lzo_uintp;

import java.util.Arrays;

public class LZOUtil {

	/** Compresses the whole array with LZO1X and returns just the compressed bytes. */
	public static byte[] lzo1xCompress(byte[] data) {
		LzoCompressor compressor = LzoLibrary.getInstance().newCompressor(LzoAlgorithm.LZO1X, null);
		byte[] out = new byte[data.length + compressor.getCompressionOverhead(data.length)];
		lzo_uintp outLen = new lzo_uintp(out.length);
		compressor.compress(data, 0, data.length, out, 0, outLen);
		return Arrays.copyOf(out, outLen.value);
	}
}
