/*
 * Implements the RC4 stream cipher: transform builds a 256-entry permutation from the UTF-8 key,
 * then XORs each input byte with the next keystream byte. Applying it twice with the same key
 * therefore gives back the input.
 */
package com.britenix.android.game5173.crypto;

import java.io.UnsupportedEncodingException;

public final class Rc4Cipher extends CipherBase {

	private static int toUnsigned(byte b) {
		if (b < 0) {
			return b + 256;
		} else {
			return b;
		}
	}

	@Override
	public final byte[] transform(byte[] bysOrg, String strKey) {
		byte[] bysRet = null;
		if (bysOrg != null && strKey != null) {
			int KeyLen = 0;
			bysRet = new byte[bysOrg.length];
			byte[] bysKey = null;
			byte[] dytI;
			try {
				bysKey = strKey.getBytes("UTF-8");
				KeyLen = bysKey.length;
				dytI = new byte[256];
				for (int i = 0; i < 256; i++) {
					dytI[i] = (byte) i;
				}
				int j = 0;
				int K;
				for (int i = 0; i < 256; i++) {
					K = bysKey[i % KeyLen];
					// Bytes are signed, so j can be negative; the byte cast plus toUnsigned folds
					// it into 0..255, so -3 becomes 253. The key must not be empty, or i % KeyLen
					// throws.
					j = (j + dytI[i] + K) % 256;
					Byte tmp = dytI[i];
					dytI[i] = dytI[toUnsigned((byte) j)];
					dytI[toUnsigned((byte) j)] = tmp;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				dytI = null;
			}
			int i = 0;
			int j = 0;
			for (int m = 0; m < bysOrg.length; m++) {
				i++;
				i = i % dytI.length;
				j = (j + dytI[i]) % dytI.length;
				Byte tmp = dytI[i];
				dytI[i] = dytI[toUnsigned((byte) j)];
				dytI[toUnsigned((byte) j)] = tmp;
				Byte b1 = bysOrg[m];
				Byte b2 = dytI[toUnsigned((byte) ((dytI[i] + dytI[toUnsigned((byte) j)])
						% dytI.length))];
				bysRet[m] = (byte) (b1 ^ b2);
			}
		}
		return bysRet;
	}
	
}
