package net.sqlcipher.database;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for SQLCipher's database class (its native library does not run on a JVM): there is
 * nothing to load, and the passphrase is turned into bytes as UTF-8.
 */
public class SQLiteDatabase {
    /**
     * SQLCipher's own loadLibs loads its native libraries; this body does nothing.
     */
    public static void loadLibs(Context context) {
    }

    public static byte[] getBytes(char[] passphrase) {
        ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(passphrase));
        return Arrays.copyOf(bytes.array(), bytes.limit());
    }
}
