// Stand-in for an outside digest helper library (not in the tree): a SHA-1 digest over
// java.security.MessageDigest, as the request signer uses it.
package lib.security.codec.digest.impl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ByteTransformer {

	/** The SHA-1 digest of data. */
	public byte[] transform(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
