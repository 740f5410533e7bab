/*
 * Encrypts or decrypts a packet by XORing every byte after its 5-byte header with one AES block,
 * while the header itself is copied through unchanged. The AES input is built from the header
 * bytes and McpSession.zeroNonce. Both directions run the same AES encryption step, because XORing
 * with the same block a second time restores the original bytes.
 */
package com.calterex.internal.mesh_le;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class AesEcbCipher {

	static byte[] encrypt(byte[] in, byte[] encKey)
			throws ProtocolException {
		return transform(in, encKey, true);
	}

	static byte[] decrypt(byte[] in, byte[] decKey)
			throws ProtocolException {
		return transform(in, decKey, false);
	}
	
	private static byte[] transform(byte[] in, byte[] encKey, boolean enc)
			throws ProtocolException {
		// The block is the nonce length plus 8 bytes. With AES/ECB/NoPadding its length must be a
		// multiple of 16, or doFinal throws and the call ends in ProtocolException.
		byte[] clrBuffer = new byte[McpSession.zeroNonce.length + 6 + 2];

		/* Build the block to encrypt from the 5 byte header and the nonce */
		System.arraycopy(in, 0, clrBuffer, 0, 3);
		// Byte 3 of the block is left zero, so header bytes 3 and 4 land at block offsets 4 and 5
		// instead.
		System.arraycopy(in, 3, clrBuffer, 4, 2);
		System.arraycopy(McpSession.zeroNonce, 0, clrBuffer, 6, McpSession.zeroNonce.length);
		// An input shorter than 5 bytes makes len negative, so the array allocation on the next
		// line throws.
		int len = in.length - 5;

		byte[] payload = new byte[len];
		System.arraycopy(in, 5, payload, 0, len);
		byte[] sigBuffer = new byte[in.length];
		System.arraycopy(in, 0, sigBuffer, 0, sigBuffer.length);

		byte[] tmpBuffer;
		if (enc) {
			tmpBuffer = aesEcbEncrypt(payload, encKey, clrBuffer);
		} else {
			tmpBuffer = aesEcbEncrypt(payload, encKey, clrBuffer);
		}

		if (tmpBuffer != null) {
			byte[] cipherData = tmpBuffer;
			// Payload byte i is XORed with cipher byte i, so a payload longer than the AES output
			// runs past cipherData; a 16-byte block covers at most 16 payload bytes.
			for (int i=0 ; i< payload.length; i++) 
				payload[i] ^= cipherData[i];
			
			System.arraycopy(payload, 0, sigBuffer, 5, sigBuffer.length-5);
		} else {
			throw new ProtocolException("AES ECB encryption step failed.");
		}
		return sigBuffer;
	}
	
	private static byte[] aesEcbEncrypt(byte[] payload, byte[] key, byte[] sigBuffer) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			
			// Any exception from provider lookup, key size or block size is turned into null here,
			// which transform reports as ProtocolException.
			return cipher.doFinal(sigBuffer);
		} catch (Exception e) {
			return null;
		}
	}
}
