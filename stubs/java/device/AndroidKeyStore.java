// Stands in for the device's Android Keystore ("AndroidKeyStore" provider): AES keys made from KeyGenParameterSpec, kept in memory.
package device;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Keys live only in this process and are lost when it ends, whereas the device keystore keeps them
 * across restarts.
 */
public final class AndroidKeyStore extends Provider {
    public static final String NAME = "AndroidKeyStore";
    // alias -> key, for as long as the process lives
    static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStore() {
        super(NAME, "1.0", "In-memory stand-in for the Android Keystore");
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store();
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new AesGenerator();
            }
        });
    }

    // Registers the provider once per class loader (a Robolectric sandbox has its own).
    public static void install() {
        if (!(Security.getProvider(NAME) instanceof AndroidKeyStore)) {
            Security.removeProvider(NAME);
            Security.addProvider(new AndroidKeyStore());
        }
    }

    // KeyGenerator.getInstance("AES", "AndroidKeyStore"): makes the key and stores it under the spec's alias.
    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws java.security.InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new java.security.InvalidAlgorithmParameterException("Expected KeyGenParameterSpec");
            }
            this.spec = (KeyGenParameterSpec) params;
            this.random = random;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (spec == null) {
                throw new IllegalStateException("Not initialized");
            }
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
                // The keystore's default AES size is 128 bits.
                int size = spec.getKeySize() > 0 ? spec.getKeySize() : 128;
                if (random != null) {
                    generator.init(size, random);
                } else {
                    generator.init(size);
                }
                // The key comes from the SunJCE provider, so its bytes can be read and the spec's
                // purposes, block modes and paddings are not enforced, unlike a device keystore
                // key, whose getEncoded gives null.
                SecretKey key = generator.generateKey();
                KEYS.put(spec.getKeystoreAlias(), key);
                return key;
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // KeyStore.getInstance("AndroidKeyStore"): the keys the generator made, by alias. It holds no certificates.
    public static final class Store extends java.security.KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // The device keystore gives each entry a creation date, but here it is always null.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // The password is ignored, where the device keystore refuses entries protected with a
            // password.
            KEYS.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws java.security.KeyStoreException {
            throw new java.security.KeyStoreException("Encoded keys are not supported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws java.security.KeyStoreException {
            throw new java.security.KeyStoreException("Certificates are not kept");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        /**
         * The device keystore throws UnsupportedOperationException when asked to store itself, but
         * this does nothing.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
            // Keys live in memory only; there is nothing to write.
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // Nothing to read: the store is the in-memory key map.
        }
    }
}
