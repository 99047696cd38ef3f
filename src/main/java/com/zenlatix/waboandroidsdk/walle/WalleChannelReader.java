package com.zenlatix.waboandroidsdk.walle;

import android.content.Context;
import android.util.Log;

import com.zenlatix.waboandroidsdk.WaboAndroidSDK;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel that the walle packer writes into the installed APK's signing block: the
 * value of id 0x71777777 is JSON whose "channel" is answered. Null when there is no signing block,
 * no such id, or any read error.
 */
public class WalleChannelReader {
    private static final int EOCD_SIG = 0x06054b50;
    private static final int EOCD_MIN = 22;
    private static final int CHANNEL_ID = 0x71777777;
    private static final String MAGIC = "APK Sig Block 42";

    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            // End Of Central Directory: the last record, followed by a comment of up to 64 KB.
            int tailLen = (int) Math.min(apk.length(), EOCD_MIN + 0xffff);
            ByteBuffer tail = read(apk, apk.length() - tailLen, tailLen);
            int eocd = tailLen - EOCD_MIN;
            while (eocd >= 0 && tail.getInt(eocd) != EOCD_SIG) {
                eocd--;
            }
            if (eocd < 0) {
                return null;
            }
            long cdOffset = tail.getInt(eocd + 16) & 0xffffffffL;

            // Signing block footer right before the central directory: uint64 size, magic.
            if (cdOffset < 32) {
                return null;
            }
            ByteBuffer footer = read(apk, cdOffset - 24, 24);
            long size = footer.getLong();
            byte[] magic = new byte[16];
            footer.get(magic);
            if (!MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
                return null;
            }

            // Block: uint64 size, then ID-value pairs (uint64 length, uint32 id, value).
            ByteBuffer block = read(apk, cdOffset - size - 8, (int) (size - 16));
            if (block.getLong() != size) {
                return null;
            }
            while (block.remaining() >= 12) {
                long pairLen = block.getLong();
                int id = block.getInt();
                byte[] value = new byte[(int) pairLen - 4];
                block.get(value);
                if (id == CHANNEL_ID) {
                    return new JSONObject(new String(value, StandardCharsets.UTF_8)).optString("channel", null);
                }
            }
            return null;
        } catch (Exception e) {
            Log.w(WaboAndroidSDK.LOG_TAG, "read walle channel fail " + e);
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws java.io.IOException {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
