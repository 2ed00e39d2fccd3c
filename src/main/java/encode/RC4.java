/*
 * Implements the RC4 stream cipher: setKey builds the permutation and resets the indices, and
 * encrypt XORs data with keystream bytes, so the same call decrypts.
 */
package encode;

public class RC4 {
	private final int[] S = new int[256];
	private int x = 0;
	private int y = 0;

	public void setKey(byte[] key) {
		for (int i = 0; i < 256; i++) {
			S[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			// Key bytes are read unsigned and cycled; an empty key makes the modulo throw.
			j = (j + S[i] + (key[i % key.length] & 0xff)) & 0xff;
			swap(i, j);
		}
		x = 0;
		y = 0;
	}

	// Encrypts (or decrypts) data with the next bytes of the key stream
	public byte[] encrypt(byte[] data) {
		byte[] out = new byte[data.length];
		for (int k = 0; k < data.length; k++) {
			x = (x + 1) & 0xff;
			y = (y + S[x]) & 0xff;
			swap(x, y);
			out[k] = (byte) (data[k] ^ S[(S[x] + S[y]) & 0xff]);
		}
		return out;
	}

	private void swap(int i, int j) {
		int t = S[i];
		S[i] = S[j];
		S[j] = t;
	}
}
