/*
 * Static helpers that move bytes or characters from a source to a sink, and that read whole
 * streams into a String or a byte array. Each loop reads into a fixed buffer, 2048 units unless a
 * size is given, and writes just the count returned until read gives -1. The overloads without a
 * size only add that default. The stream and reader copies leave both ends open, while the channel
 * and File copies close what they use.
 */
package it.dbinfo.iodono.Library;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class IOUtils {
    private static final String DEFAULT_ENCODING = "ISO-8859-1";
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 2;

    /**
     * The private constructor stops instances from being made, since every member is static.
     */
    private IOUtils() {

    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        copy(in, out, DEFAULT_BUFFER_SIZE);
    }

    public static void copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int count = 0;

        // Writing only count bytes matters because the last read, or any short read, fills just
        // part of the buffer.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    public static void copy(Reader reader, Writer writer) throws IOException {
        copy(reader, writer, DEFAULT_BUFFER_SIZE);
    }

    public static void copy(Reader reader, Writer writer, int bufferSize) throws IOException {
        char[] buffer = new char[bufferSize];
        int count = 0;

        while ((count = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, count);
        }
    }

    public static void copy(FileInputStream fis, FileOutputStream fos) throws IOException {
        copy(fis, fos, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Copies through the streams' FileChannels with one reusable ByteBuffer: clear readies it for
     * a read, and flip limits the write to the bytes just read. Closing these channels in finally
     * also closes the streams they came from.
     */
    public static void copy(FileInputStream fis, FileOutputStream fos, int bufferSize) throws IOException {
        FileChannel src = null;
        FileChannel dest = null;

        try {
            src = fis.getChannel();
            dest = fos.getChannel();

            // Calling clear and flip through Buffer binds to the Buffer methods, which exist on
            // every Java version, rather than to the ByteBuffer overrides found only on newer
            // ones.
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);

            while (true) {
                ((Buffer) buffer).clear();
                if (src.read(buffer) == -1) {
                    break;
                }
                ((Buffer) buffer).flip();
                dest.write(buffer);
            }

        } finally {
            closeQuietly(src);
            closeQuietly(dest);
        }
    }

    public static void copy(File source, File dest) throws IOException {
        copy(source, dest, DEFAULT_BUFFER_SIZE);
    }

    public static void copy(File source, File dest, int bufferSize) throws IOException {
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(dest);

            // The casts pick the InputStream/OutputStream overload instead of the FileChannel one,
            // and this method's finally block closes both streams.
            copy((InputStream) fis, (OutputStream) fos, bufferSize);

        } finally {
            closeQuietly(fis);
            closeQuietly(fos);
        }
    }

    /**
     * A null argument is ignored, and a failing close is printed rather than rethrown, so a second
     * close in the same finally block still runs.
     */
    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String toString(InputStream in, String encoding) throws IOException {
        Reader reader = new InputStreamReader(in, encoding);
        StringWriter writer = new StringWriter();

        copy(reader, writer, DEFAULT_BUFFER_SIZE);

        return writer.getBuffer().toString();
    }

    public static String toString(InputStream in) throws IOException {
        // ISO-8859-1 maps each byte 0–255 to the char with the same value, so any input decodes
        // without error.
        return toString(in, DEFAULT_ENCODING);
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        return toByteArray(in, DEFAULT_BUFFER_SIZE);
    }

    /**
     * For a 5000-byte stream and the default buffer, the reads may return 2048, 2048 and 904
     * before -1, which gives a 5000-byte array.
     */
    public static byte[] toByteArray(InputStream in, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int count = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }

        byte[] bytes = out.toByteArray();
        out.close();

        return bytes;
    }

}
