/*
 * Encrypts 200,000 random bytes with customer 1's key, then shows that customer 2 cannot decrypt
 * the file until the same key has been saved for them. logOn sets only the CustomerID, and the key
 * lookups in FileKeys follow the current customer.
 */
package dhq.common.util.fileencryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import dhq.common.data.Customers;
import dhq.common.util.ApplicationBase;

@RunWith(RobolectricTestRunner.class)
public class EncryManagerTest {
    private static void logOn(long id) {
        Customers c = new Customers();
        c.CustomerID = id;
        ApplicationBase.getInstance().Customer = c;
    }

    @Test
    public void encryptedFileOpensOnlyWithItsKey() throws Exception {
        File dir = ApplicationBase.getInstance().getCacheDir();
        File plain = new File(dir, "a.txt");
        byte[] data = new byte[200_000];
        // Seed 1 makes the same bytes on every run.
        new Random(1).nextBytes(data);
        Files.write(plain.toPath(), data);

        // ManageEncryptionKey saves the key; encrypting() then encrypts with the stored key
        logOn(1);
        FileKeys.saveOneEncryptKey("abcd1234");
        File enc = EncryManager.EncryptFile(new File(dir, "a.enc"), plain, null, null);
        // The output is exactly 128 bytes longer than the input: 200,000 + 128 = 200,128.
        assertEquals(data.length + 128, enc.length());
        assertTrue(FileKeys.containKey(enc));
        assertFalse(FileKeys.containKey(plain));
        assertTrue(FileKeys.containkey(FileKeys.getHeadBytes(enc)));

        // another user has no key that fits; the key dialog checks a typed key against the header CRC
        logOn(2);
        assertFalse(FileKeys.findkey(enc));
        // Both the missing key and the wrong typed key give null.
        assertNull(EncryManager.DecryptFile(new File(dir, "x"), enc, null, null));
        assertNull(EncryManager.DecryptFile(new File(dir, "x"), enc, null, "wrongkey1"));
        HeaderInfo h = new HeaderInfo();
        assertTrue(h.ParseHeader(FileKeys.getHeadBytes(enc)));
        // The header stores the CRC32 of the password, and a typed key is compared against it.
        assertNotEquals(CRC32Util.GetCheckSum("wrongkey1"), h.dwCRCPSW);
        assertEquals(CRC32Util.GetCheckSum("abcd1234"), h.dwCRCPSW);
        // Saves the key for customer 2, and keyIsOld then reports it as already known.
        FileKeys.saveOneKey("abcd1234");
        assertTrue(FileKeys.keyIsOld("abcd1234"));

        // decryptionProcess / decrypting(): the saved key fits, the file comes back
        assertTrue(FileKeys.findkey(enc));
        File out = EncryManager.DecryptFile(new File(dir, "a.out"), enc, null, null);
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }
}
