package com.calterex.internal.mesh_le;

import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.spec.ECParameterSpec;
import org.spongycastle.jce.spec.ECPublicKeySpec;
import org.spongycastle.math.ec.ECPoint;

/**
 * Class holding various methods and variables relating to key store and secure communication.
 */
public final class MeshSecurity {

    /**
     *  SpongyCastle becomes priority #1 in the security library.
     */
    static {
        // Inserting at position 1 makes the SpongyCastle provider the first one the JCA consults,
        // ahead of the platform's own, for every algorithm lookup in the process.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    /**
     * The key store map.
     */
    private static HashMap<String, byte[]> keyStore = new HashMap<>();
    /**
     * Set only by initKeys; deriveSharedSecret reaches this through keyAgreement, so initKeys must
     * run first.
     */
    private static KeyPair keyPair;
    /**
     * Each holds the last 24 bytes of the encoded public key, matching the 192-bit field size of
     * prime192v1.
     */
    private static byte[] publicX = new byte[24], publicY = new byte[24];
    /**
     * Initialised once with the private key; each deriveSharedSecret call runs doPhase on this
     * same instance.
     */
    private static KeyAgreement keyAgreement;

    /**
     * Calculates the truncated HMAC SHA 256 of the provided data block, prefixed with an
     * 8 byte block, using the key associated with the id stored in the key store.
     *
     * @param id of the key to be used.
     * @param data the data block to process.
     * @return the truncated HMAC SHA 256 MIC.
     */
    static byte[] macWithKey(String id, byte[] data) {
        // An unknown id is reported as IndexOutOfBoundsException, not as a null return.
        if (!keyStore.containsKey(id)) {
            throw new IndexOutOfBoundsException("Key with id " + id + "not found.");
        }
        // The first 8 bytes are left for a prefix and the data follows at offset 8; for an id
        // other than the two named below, the prefix stays all zero.
        byte[] dataBlock = new byte[data.length + 8];
        System.arraycopy(data, 0, dataBlock, 8, data.length);

        // if additional data needs to be prepended for calculating the MIC, construct
        // the data block here.
        if (id.compareTo("MASPKEY") == 0) {
            System.arraycopy(AssociationManager.zeroBlock, 0, dataBlock, 0, 8);
        } else if (id.compareTo("NETKEY") == 0) {
            System.arraycopy(McpSession.zeroNonce, 0, dataBlock, 0, 8);
        }

        // fetch the matching key.
        byte[] key = keyStore.get(id);
        try {
            // The MIC is the last 8 bytes of the HMAC, reversed; a rejected key gives null rather
            // than an exception.
            return hmacTruncated(dataBlock, key, 8);
        } catch (InvalidKeyException e) {
            return null;
        }
    }

    /**
     * Creates a secret key by SHA-256 hashing a passphrase and nonce and inserts it into the key store
     * with the key associated with the provided id.
     *
     * @param id that the hashed key is to be associated with.
     * @param passphrase of the new key.
     * @param nonce to be concatenated with the passphrase.
     */
    static void storeKey(String id, String passphrase, String nonce) {
        // If SHA-256 is unavailable this is null, and the reverse below would then fail.
        byte[] key = hashKey(passphrase, nonce);
        if (keyStore.containsKey(id)) {
            keyStore.remove(id);
        }
        // The key is stored byte-reversed; getKey and macWithKey hand back this reversed form.
        ByteUtils.reverse(key);
        keyStore.put(id, key);
    }

    /**
     * Fetches the key stored in the key store associated with the given id.
     *
     * @param id of the key.
     * @return the key.
     */
    public static byte[] getKey(String id) {
        // Same rule as macWithKey: an absent id throws rather than returning null.
        if (!keyStore.containsKey(id)) {
            throw new IndexOutOfBoundsException("Key with id " + id + "not found.");
        }
        return keyStore.get(id);
    }

    // Reads the tail of the SHA-256 digest as a 32 bit or 64 bit value.
    static long hashToLong(byte[] thingToHash, boolean littleEndian, boolean long32) {
        MessageDigest sha256;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // 0 here cannot be told apart from a real hash value of 0.
            return 0;
        }
        sha256.reset();
        byte[] digest = sha256.digest(thingToHash);
        long returnableHash;
        if (long32) {
            // Clearing this bit keeps the 32-bit result within 0..0x7FFFFFFF when read big-endian.
            digest[digest.length - 4] &= 0x7F; // clear the top bit of the first of the last four bytes.
            // 0xFFFFFFFFL is a long mask, so the value is limited to an unsigned 32 bits.
            returnableHash = 0xFFFFFFFFL &
                    ByteUtils.readInt(digest,
                            digest.length - 4,
                            4,
                            littleEndian);
        } else {
            // The 64-bit form uses the last 8 digest bytes with no bit cleared, so it can be
            // negative.
            returnableHash = ByteUtils.readLong(digest,
                    digest.length - 8,
                    8,
                    littleEndian);
        }
        return returnableHash;
    }

    /**
     * Creates a fresh ECDH key pair on prime192v1 and readies keyAgreement; it must run before
     * getPublicX, getPublicY or deriveSharedSecret. If the provider lookups fail, the exceptions
     * are only logged and a null dereference follows.
     */
    static void initKeys() {
        ECGenParameterSpec ecGenSpec = new ECGenParameterSpec("prime192v1");
        KeyPairGenerator g = null;
        try {
            g = KeyPairGenerator.getInstance("ECDH", "SC");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        try {
            g.initialize(ecGenSpec, new SecureRandom());
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        keyPair = g.generateKeyPair();

        try {
            keyAgreement = KeyAgreement.getInstance("ECDH", "SC");
        } catch (NoSuchAlgorithmException e) {
            Log.e("MeshSecurity", "No such algorithm: ECDH");
        } catch (NoSuchProviderException e) {
            Log.e("MeshSecurity", "No such provider: Spongy Castle");
        }

        try {
            keyAgreement.init(keyPair.getPrivate());
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        // Takes X and Y from the tail of the X.509 encoding, where the uncompressed point ends as
        // X then Y, 24 bytes each.
        byte[] encodedPublic = keyPair.getPublic().getEncoded();
        System.arraycopy(encodedPublic, encodedPublic.length-48, publicX, 0, publicX.length);
        System.arraycopy(encodedPublic, encodedPublic.length - 24, publicY, 0, publicY.length);
    }

    /**
     * Returns a reversed copy, so the stored coordinate is left as it is.
     */
    static byte[] getPublicX() {
        byte[] out = new byte[publicX.length];
        System.arraycopy(publicX, 0, out, 0, out.length);
        ByteUtils.reverse(out);
        return out;
    }

    static byte[] getPublicY() {
        byte[] out = new byte[publicY.length];
        System.arraycopy(publicY, 0, out, 0, out.length);
        ByteUtils.reverse(out);
        return out;
    }

    /**
     * XORs the provided data block with the truncated HMAC SHA-256 of the id, signed with the key.
     *
     * @param dataBlock data block to mask.
     * @param key to sign with.
     * @param id whose bytes are signed to build the mask.
     * @return the masked data block.
     */
    static byte[] xorWithMac(byte[] dataBlock, byte[] key, String id) throws InvalidKeyException {
        byte[] data = new byte[dataBlock.length];
        byte[] mask = hmacTruncated(id.getBytes(), key, data.length);
        for(int i = 0; i < data.length; i++) {
            data[i] = (byte) (dataBlock[i] ^ mask[i]);
        }
        return data;
    }

    /**
     * Takes the peer's X and Y in the reversed byte order that getPublicX and getPublicY use, and
     * returns the reversed ECDH secret, or null on a bad point or key.
     */
    static byte[] deriveSharedSecret(byte[] publicKeyX, byte[] publicKeyY) {
        // copy public key to byte arrays
        byte[] xFlipped = new byte[publicKeyX.length];
        byte[] yFlipped = new byte[publicKeyY.length];
        System.arraycopy(publicKeyX, 0, xFlipped, 0, xFlipped.length);
        System.arraycopy(publicKeyY, 0, yFlipped, 0, yFlipped.length);
        // Puts the coordinates back into big-endian order before the point is decoded.
        ByteUtils.reverse(xFlipped);
        ByteUtils.reverse(yFlipped);
        // decode the compressed point into an EC public key spec
        ECParameterSpec spec192 = ECNamedCurveTable.getParameterSpec("prime192v1");
        ECPoint point;
        try {
            // decodePoint throws a RuntimeException for a point that is not on the curve; that
            // case gives null.
            point = spec192.getCurve().decodePoint(compressPoint(xFlipped, yFlipped));
        } catch (RuntimeException e) {
            return null;
        }
        ECPublicKeySpec ecpublicKeySpec = new ECPublicKeySpec(point, spec192);

        // generate public key object to find shared secret.
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance("ECDH", "SC");
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (NoSuchProviderException e) {
            return null;
        }
        PublicKey pub;
        try {
            pub = keyFactory.generatePublic(ecpublicKeySpec);
        } catch (InvalidKeySpecException e) {
            return null;
        }
        // generate shared secret.
        try {
            // lastPhase=true finishes the agreement; generateSecret then resets it for the next
            // peer with the same private key.
            keyAgreement.doPhase(pub, true);
        } catch (InvalidKeyException e) {
            return null;
        } catch (IllegalStateException e) {
            return null;
        }
        byte[] sharedSecret = keyAgreement.generateSecret();
        ByteUtils.reverse(sharedSecret);
        return sharedSecret;
    }

    /**
     * Calculates the HMAC SHA 256 of the data, truncated to its last bytes.
     *
     * @param data to process.
     * @param key to sign with.
     * @param length of the truncated result.
     * @return the truncated HMAC SHA 256.
     * @throws InvalidKeyException if key is invalid.
     */
    static byte[] hmacTruncated(byte[] data, byte[] key, int length) throws InvalidKeyException {
        // The mask and the MIC keep the last length bytes of the 32-byte HMAC; a length above 32
        // makes the copy throw.
        byte[] out = new byte[length];
        Mac mac;
        try {
            mac = Mac.getInstance("HmacSHA256");
        } catch (NoSuchAlgorithmException e) {
            Log.e("MeshSecurity", "No such algorithm: HMAC SHA256");
            return null;
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "HmacSHA256");
        mac.init(secretKeySpec);
        byte[] generatedMic = mac.doFinal(data);
        System.arraycopy(generatedMic, generatedMic.length - out.length, // take the last bytes of the mic, truncating it.
                out, 0, // insert them at the start of the output block.
                out.length); // and copy no more than the length of the output block.
        // The truncated bytes are reversed; for example, HMAC bytes ...,a,b,c with length 3 come
        // out as c,b,a.
        ByteUtils.reverse(out);
        return out;
    }

    /**
     * Hashes a provided key with the SHA-256 hash algorithm, keeping the last 16 bytes.
     *
     * @param passphrase to process.
     * @param nonce to be concatenated with the passphrase.
     * @return the hashed key.
     */
    private static byte[] hashKey(String passphrase, String nonce) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            Log.e("MeshSecurity", "No such algorithm: SHA 256");
            return null;
        }
        String stringToHash = passphrase + nonce;
        byte[] hash;
        messageDigest.reset();
        // getBytes() uses the platform default charset, so non-ASCII passphrases depend on the
        // device.
        byte[] digest = messageDigest.digest(stringToHash.getBytes());
        // Cut off a new array
        hash = new byte[16];
        // Keeps digest bytes 16..31, the last half of the SHA-256 output.
        System.arraycopy(digest, digest.length - hash.length, hash, 0, hash.length);
        return hash;
    }

    /**
     * Builds the SEC1 compressed form: 0x02 for even Y and 0x03 for odd, followed by X. The parity
     * comes from the last byte of the big-endian Y.
     */
    private static byte[] compressPoint(byte[] x, byte[] y) {
        byte[] output = new byte[x.length+1];
        output[0] = (byte) (y[y.length-1] & 1);
        output[0] += (byte) 0x02;
        System.arraycopy(x, 0, output, 1, x.length);
        return output;
    }
}
