/*
 * Builds a small APK by hand and points the Robolectric application's sourceDir at it, so
 * WalleChannelReader.getChannel can read a channel from an APK Signing Block placed before the zip
 * central directory. Without the block the reader returns null; with it, the stored JSON yields
 * "freeze". The second test leaves that APK in place, starts the SDK and expects game_start to
 * report debug as true.
 */
package com.zenlatix.waboandroidsdk.walle;

import static com.zenlatix.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Job 12: the walle channel from the APK signing block; "freeze" starts in debug. */
@RunWith(RobolectricTestRunner.class)
public class WalleChannelTest {
    static Application apk(boolean block) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(o)) {
            z.putNextEntry(new ZipEntry("a"));
            z.write(1);
        }
        byte[] zip = o.toByteArray();
        // The zip has no comment, so the end-of-central-directory record is the last 22 bytes, and
        // its central directory offset sits 16 bytes into it; length - 6 therefore reads that
        // offset.
        int cd = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(zip.length - 6);
        byte[] v = "{\"channel\":\"freeze\"}".getBytes();
        // The block needs 44 fixed bytes: leading size 8, pair length 8, id 4, trailing size 8 and
        // the 16-byte magic. The stored size v.length + 36 leaves out the leading size field, and
        // the pair length v.length + 4 covers the id plus the value.
        ByteBuffer b = ByteBuffer.allocate(block ? v.length + 44 : 0).order(ByteOrder.LITTLE_ENDIAN);
        if (block) {
            b.putLong(v.length + 36).putLong(v.length + 4).putInt(0x71777777).put(v)
                    .putLong(v.length + 36).put("APK Sig Block 42".getBytes());
        }
        o.reset();
        // The block is inserted directly before the central directory, which is where a signing
        // block is placed.
        o.write(zip, 0, cd);
        o.write(b.array());
        o.write(zip, cd, zip.length - cd);
        ByteBuffer out = ByteBuffer.wrap(o.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // Entries before the block keep their offsets, but the central directory moves by the
        // block length, so the offset in the end record is rewritten as cd plus that length.
        out.putInt(out.limit() - 6, cd + b.limit());
        File f = File.createTempFile("app", ".apk");
        f.deleteOnExit();
        Files.write(f.toPath(), out.array());
        Application app = RuntimeEnvironment.getApplication();
        // This changes the shared application object, so later code in the same test sees this
        // APK.
        app.getApplicationInfo().sourceDir = f.getPath();
        return app;
    }

    @Test
    public void readsChannel() throws Exception {
        assertNull(WalleChannelReader.getChannel(apk(false)));
        assertEquals("freeze", WalleChannelReader.getChannel(apk(true)));
    }

    @Test
    public void freezeStartsInDebug() throws Exception {
        apk(true);
        startSdk();
        assertEquals("true", records("game_start").get(0).getAsJsonObject("value").get("debug").getAsString());
    }
}
