/*
 * Derives a UUID-formatted string from the mesh network key. The key stored under "NETKEY" is run
 * through HMAC-SHA256 keyed with the class's fixed key, the last 16 digest bytes are passed
 * through ByteUtils.reverse, and the result is printed as 8-4-4-4-12 lowercase hex. The result is
 * null when no key is stored or the HMAC cannot be computed.
 */
package com.calterex.ixteno;

import com.calterex.internal.mesh_le.ByteUtils;
import com.calterex.internal.mesh_le.MeshSecurity;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class NetKeyUuidGenerator {

    // HMAC key (placeholder)
    private static final byte[] key = new byte[]
            {0x00, 0x00, 0x00, 0x00, 0x00
            ,0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
            ,0x00, 0x00, 0x00, 0x00};


    static String deriveNetKeyUuid() {
        String netKeyUuid = null;
        byte[] netKey = MeshSecurity.getKey("NETKEY");
        if (netKey != null) {
            try {
                byte[] hashedKey = computeTruncatedHmac(netKey, key, 16);
                // A null or wrongly sized result leaves netKeyUuid null, as does an
                // InvalidKeyException, which is caught and dropped.
                if (hashedKey != null && hashedKey.length == 16) {
                    netKeyUuid = String.format("%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
                            hashedKey[0], hashedKey[1], hashedKey[2], hashedKey[3], hashedKey[4], hashedKey[5], hashedKey[6],
                            hashedKey[7], hashedKey[8], hashedKey[9], hashedKey[10], hashedKey[11], hashedKey[12], hashedKey[13],
                            hashedKey[14], hashedKey[15]);
                }
            } catch (InvalidKeyException e) {
                // Ignore
            }
        }

        return netKeyUuid;
    }

    private static byte[] computeTruncatedHmac(byte[] data, byte[] salt, int keyLength) throws InvalidKeyException {
        byte[] output = new byte[keyLength];
        Mac mac;
        try {
            mac = Mac.getInstance("HmacSHA256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        mac.init(new SecretKeySpec(salt, "HmacSHA256"));
        byte[] val = mac.doFinal(data);
        // Copies the trailing keyLength bytes of the 32-byte digest, so with 16 it takes digest
        // bytes 16 to 31.
        System.arraycopy(val, val.length - output.length, output, 0, output.length);
        ByteUtils.reverse(output);
        return output;
    }
}
