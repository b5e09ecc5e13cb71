/*
 * Returns an AES key from the Android keystore and generates it under the alias when it is absent.
 */
package app.code.main.util;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * A secret key kept in the Android keystore under an alias, made on first use.
 */
public class KeyStoreHelper {
    private static final String PROVIDER = "AndroidKeyStore";
    private final String alias;

    public KeyStoreHelper(String alias) {
        this.alias = alias;
    }

    /**
     * The entry is named by the alias parameter, not the field.
     */
    public SecretKey getKey(String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(PROVIDER);
        // AndroidKeyStore takes no stream or password, hence load(null).
        keyStore.load(null);
        if (!keyStore.containsAlias(alias)) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER);
            // The key may only encrypt and decrypt in GCM mode without padding; generateKey also
            // stores it, so the next call finds the alias.
            generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            return generator.generateKey();
        }
        // If the alias holds a key that is not a secret key, this cast throws.
        return (SecretKey) keyStore.getKey(alias, null);
    }
}
