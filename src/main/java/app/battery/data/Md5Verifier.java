/*
 * Checks whether a file's MD5 digest, as hex text, equals an expected value, and works as an Rx
 * function from a path to a boolean.
 */
package app.battery.data;

import androidx.annotation.NonNull;

import app.ble.log.HexUtils;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Verifier implements Function<String, Boolean> {

    public final String expectedMd5;

    public Md5Verifier(String expectedMd5) {
        this.expectedMd5 = expectedMd5;
    }

    @Override
    public Boolean apply(@NonNull String path) throws Exception {
        File file = new File(path);
        int readCount = 0;
        byte[] buffer = new byte[8 * 1024];
        String md5 = null;

        // A missing path or a directory leaves md5 null, so the method returns false without
        // reading anything.
        if (file.exists() && file.isFile()) {
            InputStream input = null;
            try {
                input = new FileInputStream(path);
                MessageDigest digest = MessageDigest.getInstance("MD5");
                while ((readCount = input.read(buffer)) != -1) {
                    digest.update(buffer, 0, readCount);
                }
                input.close();
                md5 = HexUtils.bytesToHex(digest.digest());
            } catch (Exception e) {
                // A read or digest failure is printed and not rethrown; md5 stays null and the
                // result is false.
                e.printStackTrace();
            } finally {
                // Closes the stream after a read error too; a second close does nothing.
                if (input != null) {
                    input.close();
                }
            }
        }
        if (md5 != null && !"".equals(md5)) {
            // String.equals is case-sensitive, so expectedMd5 must use the same letter case as
            // HexUtils.bytesToHex output; a null expectedMd5 gives false.
            return md5.equals(expectedMd5);
        }
        return false;
    }
}
