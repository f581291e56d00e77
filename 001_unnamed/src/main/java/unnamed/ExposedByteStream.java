/*
 * Exposes the backing array, valid only up to getCount(), without copying.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class ExposedByteStream extends ByteArrayOutputStream {
	public final byte[] getBuffer() {
		return buf;
	}

	public final int getCount() {
		return count;
	}
}
