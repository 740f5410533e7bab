/*
 * Tests EncryptUuid.DecryptUuid, which returns whether it accepted the UUID string and leaves the
 * MAC and password for the getters.
 */
package com.syretra.ezledv2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Registration reads a light's serial and password out of its advertised UUID. */
public class EncryptUuidTest {

    @Test
    public void plainModeGivesSerialAndPasswordAsAdvertised() {
        EncryptUuid e = new EncryptUuid();
        // The literal is cut to its first 32 characters before decoding.
        assertTrue(e.DecryptUuid("32a1b2c3000000000000001234567890ab".substring(0, 32)));
        assertEquals("A1B2C3", e.GetDecryptedMac());
        assertEquals("001234567890", e.GetDecryptedPwd());
    }

    @Test
    public void unknownModeOrShortUuidIsRefused() {
        EncryptUuid e = new EncryptUuid();
        assertFalse(e.DecryptUuid("01a1b2c30000000000001234567890ab"));
        assertFalse(e.DecryptUuid("32a1b2"));
    }
}
