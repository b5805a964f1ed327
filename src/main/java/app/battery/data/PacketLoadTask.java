/*
 * Loads a firmware image in the background and turns it into a queue of framed packets. The image
 * comes from an assets file named by the first execute argument when filePath is null, or
 * otherwise from that local file. The bytes are cut into chunks of at most 2048 bytes, and each
 * chunk is prefixed with a 20-byte header holding marker bytes, the chunk index, the chunk length,
 * the chunk count (first frame only), a CRC32 and a checksum. On the main thread the queue goes to
 * the listener, or a Range event and onFail report a failure; the listener must be set before
 * execute or no result is delivered.
 */
package app.battery.data;

import android.content.Context;
import android.os.AsyncTask;


import app.event.Range;
import core.util.common.AppUtils;
import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;
import java.util.zip.CRC32;

public class PacketLoadTask extends AsyncTask<String, Integer, Queue<byte[]>> {

    /**
     * Weak so the task does not keep the Context alive; if it has been cleared, the assets branch
     * returns null, which ends as a failure.
     */
    public WeakReference<Context> contextRef;
    public String filePath;
    /**
     * Assigned by the caller after construction; while null, no Range events are posted and
     * neither onSuccess nor onFail is called.
     */
    public Listener listener;

    /**
     * 加载更新包任务
     *
     * @param context  Context上下文
     * @param filePath 固件路径，为空时默认加载assets文件夹内更新包
     */
    public PacketLoadTask(Context context, String filePath) {
        this.contextRef = new WeakReference<Context>(context);
        this.filePath = filePath;
    }

    @Override
    public Queue<byte[]> doInBackground(String... strings) {
        byte[] data = null;
        String filePath = this.filePath;
        if (filePath == null) {
            // assets
            String fileName = strings[0];
            ByteArrayOutputStream outputStream = null;
            BufferedInputStream inputStream = null;
            try {
                if (contextRef.get() == null) return null;
                outputStream = new ByteArrayOutputStream();
                inputStream = new BufferedInputStream(contextRef.get().getAssets().open(fileName));
                int len = 0;
                byte[] buff = new byte[8 * 1024];
                while ((len = inputStream.read(buff)) != -1) {
                    outputStream.write(buff, 0, len);
                    outputStream.flush();
                }
                data = outputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // 本地更新包
            File dfuFile = new File(filePath);
            // A missing path or a directory leaves data null, which also ends in a null result.
            if (dfuFile.exists() && dfuFile.isFile()) {
                int len = 0;
                byte[] buff = new byte[8 * 1024];
                ByteArrayOutputStream outputStream = null;
                BufferedInputStream inputStream = null;
                try {
                    inputStream = new BufferedInputStream(new FileInputStream(filePath));
                    outputStream = new ByteArrayOutputStream();
                    while ((len = inputStream.read(buff)) != -1) {
                        outputStream.write(buff, 0, len);
                        outputStream.flush();
                    }
                    data = outputStream.toByteArray();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Queue<byte[]> packetQueue = null;
        if (data != null) {
            packetQueue = new LinkedList<>();
            Queue<byte[]> queue = new LinkedList<>();
            byte[] leftBytes = null;
            int index = 0;
            // 按2048字节拆分数据
            do {
                // Each pass copies everything from index to the end, then keeps at most 2048 bytes
                // of it; for a 5000-byte image the chunks are 2048, 2048 and 904 bytes.
                leftBytes = new byte[data.length - index];
                System.arraycopy(data, index, leftBytes, 0, data.length - index);
                byte[] bytes = null;
                if (leftBytes.length <= 2048) {
                    bytes = new byte[leftBytes.length];
                    System.arraycopy(leftBytes, 0, bytes, 0, leftBytes.length);
                    index += bytes.length;
                } else {
                    bytes = new byte[2048];
                    System.arraycopy(data, index, bytes, 0, 2048);
                    index += 2048;
                }
                queue.offer(bytes);
            } while (index < data.length);

            // index is reused as the frame number, counting from 0 in the order the chunks were
            // queued.
            index = 0;
            int sentCount = 0;
            while (queue.peek() != null) {
                byte[] chunk = queue.peek();

                // Running byte total, used only to compute the progress percentage below.
                sentCount += chunk.length;
                CRC32 crc32 = new CRC32();
                crc32.update(chunk, 0, chunk.length);

                byte[] header = new byte[20];
                header[0] = (byte) 0xBB;
                header[1] = 0x01;
                header[2] = 0x02;
                header[3] = 0x03;
                header[4] = 0x04;
                header[5] = 0x05;

                // Only the first two bytes returned by AppUtils.intToBytes are written, for the
                // index here and likewise for the length and the count below.
                byte[] indexBytes = AppUtils.intToBytes(index);
                header[6] = indexBytes[0];
                header[7] = indexBytes[1];

                byte[] lengthBytes = AppUtils.intToBytes(chunk.length);
                header[8] = lengthBytes[0];
                header[9] = lengthBytes[1];
                // The total is written on the first frame only and left zero on the rest. At
                // index 0 nothing has been polled yet, so queue.size() is the full chunk count.
                if (index == 0) {
                    byte[] totalBytes = AppUtils.intToBytes(queue.size());
                    header[10] = totalBytes[0];
                    header[11] = totalBytes[1];
                }
                // The first four bytes of the CRC value fill header bytes 12 to 15; bytes 16 to 19
                // are not set by this method.
                byte[] crc32Bytes = AppUtils.longToBytes(crc32.getValue());
                header[12] = crc32Bytes[0];
                header[13] = crc32Bytes[1];
                header[14] = crc32Bytes[2];
                header[15] = crc32Bytes[3];

                // Runs after every other header field is written, so it sees the complete header.
                AppUtils.addChecksum(header);
                byte[] frame = new byte[20 + chunk.length];
                System.arraycopy(header, 0, frame, 0, 20);
                // poll removes the same chunk that was peeked above, which is what moves the loop
                // forward.
                System.arraycopy(queue.poll(), 0, frame, 20, chunk.length);
                packetQueue.offer(frame);
                index++;
                // Integer percentage of bytes framed so far: for 5000 bytes the updates are 40, 81
                // and 100.
                publishProgress(sentCount * 100 / data.length);
            }
        }
        return packetQueue;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            // Posted on the main thread before the background work starts, and only when a
            // listener is set.
            EventBus.getDefault().post(new Range(1, 0));
        }
    }

    @Override
    public void onProgressUpdate(Integer[] values) {
        super.onProgressUpdate(values);
    }

    @Override
    public void onPostExecute(Queue<byte[]> packets) {
        super.onPostExecute(packets);
        if (listener != null) {
            if (packets == null) {
                // A null queue means the file could not be read, the path was not a file, or the
                // Context was gone.
                EventBus.getDefault().post(new Range(3, 0));
                listener.onFail();
            } else {
                // The listener stores the queue and its count on the service before sending starts,
                // so sendNextPacket sees the full set.
                listener.onSuccess(packets);
            }
        }
    }

    @Override
    public void onCancelled(Queue<byte[]> packets) {
        super.onCancelled(packets);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    /**
     * Both methods are called on the main thread from onPostExecute, at most one per run.
     */
    public interface Listener {
        void onSuccess(Queue<byte[]> queue);

        void onFail();
    }
}
