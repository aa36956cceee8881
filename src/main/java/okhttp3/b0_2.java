/*
 * Models a readable body with an abstract content type f(), length e() and byte source i(), and
 * every read method uses that same source. g wraps given values in an anonymous subclass, and h
 * buffers a byte array so that its length is known. Text is decoded with the charset that c()
 * takes from the content type, falling back to Util.DEFAULT_CHARSET. b() hands out one cached,
 * lazily built reader, while k() reads everything into a string and closes the source. Because
 * a(), b() and k() share one source, mixing them consumes the same bytes.
 */
package okhttp3;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.net.ProtocolException;
import java.nio.charset.Charset;
import java.util.Objects;

import internal.Util;
import okio.Buffer;
import okio.BufferedSource;
import stream.StreamException;

public abstract class b0_2 implements Closeable {
    private Reader f;

    private Charset c() {
        MediaType contentType = f();
        return contentType != null ? contentType.charset(Util.DEFAULT_CHARSET) : Util.DEFAULT_CHARSET;
    }

    public static b0_2 g(MediaType contentType, long contentLength, BufferedSource source) {
        // A null source fails here rather than on the first read; contentType may be null, which
        // c() handles.
        Objects.requireNonNull(source, "source == null");
        return new b0_2() {
            @Override
            public MediaType f() {
                return contentType;
            }

            @Override
            public long e() {
                return contentLength;
            }

            @Override
            public BufferedSource i() {
                return source;
            }
        };
    }

    public static b0_2 h(MediaType contentType, byte[] bytes) {
        Buffer buffer = new Buffer().write(bytes);
        // The reported length is the array size, so 5 bytes give e() == 5.
        return g(contentType, (long) bytes.length, buffer);
    }

    public abstract long e();

    public abstract MediaType f();

    public abstract BufferedSource i();

    public final InputStream a() {
        return i().inputStream();
    }

    public final Reader b() {
        Reader existing = this.f;
        if (existing != null) {
            return existing;
        }
        // Created once per body; later calls return the same reader, so its read position is
        // shared.
        b_2 reader = new b_2(i(), c());
        this.f = reader;
        return reader;
    }

    @Override
    public void close() {
        Util.closeQuietly(i());
    }

    public final String k() throws EOFException, InterruptedIOException, ProtocolException, StreamException {
        BufferedSource source = i();
        try {
            // The finally block closes the source even when reading or decoding fails.
            return source.readString(Util.detectCharset(source, c()));
        } finally {
            Util.closeQuietly(source);
        }
    }

    static final class b_2 extends Reader {
        /**
         * h marks the reader as closed, and i is the decoder built on the first read.
         */
        private boolean h;
        private Reader i;
        private final BufferedSource f;
        private final Charset g;

        b_2(BufferedSource source, Charset charset) {
            this.f = source;
            this.g = charset;
        }

        @Override
        public void close() throws IOException {
            this.h = true;
            Reader reader = this.i;
            // Before any read there is no decoder yet, so the source itself is closed.
            if (reader != null) {
                reader.close();
            } else {
                this.f.close();
            }
        }

        @Override
        public int read(char[] buffer, int offset, int length) throws IOException {
            if (this.h) {
                throw new IOException("Stream closed");
            }
            Reader reader = this.i;
            if (reader == null) {
                reader = new InputStreamReader(this.f.inputStream(), Util.detectCharset(this.f, this.g));
                this.i = reader;
            }
            return reader.read(buffer, offset, length);
        }
    }
}
