/*
 * Part of the stand-in of the app's server (see StandInServer): the media it makes itself.
 * A stream is a PCM WAV file of a tone (8 kHz, 16 bit, mono), computed byte by byte as it is sent,
 * with byte ranges for seeking; ExoPlayer plays it through ProgressiveMediaSource with no decoder.
 * Pictures (channel icons, partner logo) are small PNG files of one colour.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {
    static final int SAMPLE_RATE = 8000;
    private static final int HEADER = 44;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private Media() {
    }

    /** Sends the WAV file of a tone of toneHz lasting durationMs, or the byte range asked for. */
    static void sendWav(HttpExchange exchange, int toneHz, long durationMs) throws IOException {
        long dataLength = durationMs * SAMPLE_RATE / 1000 * 2;
        long total = HEADER + dataLength;
        long from = 0, to = total - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range != null ? RANGE.matcher(range) : null;
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
            exchange.sendResponseHeaders(206, to - from + 1);
        } else {
            exchange.sendResponseHeaders(200, total);
        }
        byte[] header = wavHeader(dataLength);
        byte[] chunk = new byte[8192];
        try (OutputStream out = exchange.getResponseBody()) {
            for (long pos = from; pos <= to; ) {
                int n = (int) Math.min(chunk.length, to - pos + 1);
                for (int i = 0; i < n; i++) {
                    long p = pos + i;
                    if (p < HEADER) {
                        chunk[i] = header[(int) p];
                    } else {
                        long sample = (p - HEADER) / 2;
                        short value = (short) (8000 * Math.sin(2 * Math.PI * toneHz * sample / SAMPLE_RATE));
                        chunk[i] = (byte) (((p - HEADER) % 2 == 0) ? value : value >> 8);
                    }
                }
                out.write(chunk, 0, n);
                pos += n;
            }
        }
    }

    private static byte[] wavHeader(long dataLength) {
        ByteBuffer b = ByteBuffer.allocate(HEADER).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataLength));
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2);
        b.putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataLength);
        return b.array();
    }

    /** A PNG image of size x size pixels in the colour rgb. */
    static byte[] png(int size, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    deflater.write(0);
                    for (int x = 0; x < size; x++) {
                        deflater.write(rgb >> 16);
                        deflater.write(rgb >> 8);
                        deflater.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(typeBytes);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
