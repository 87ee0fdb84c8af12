/*
 * Abstract body type: b gives a content type, a gives a length, and f writes the content to a
 * sink. The static factories wrap either a byte range or a k.f_2.
 */
package j;

import java.io.IOException;

public abstract class b0 {
    public abstract v b();

    /**
     * Returns -1 unless overridden. The byte-range factory returns byteCount, and the k.f_2
     * factory returns content.z().
     */
    public long a() throws IOException {
        return -1;
    }

    public abstract void f(k.d_2 sink) throws IOException;

    /**
     * Wraps the whole array with offset 0, so a 10-byte array gives a() == 10.
     */
    public static b0 d(final v contentType, final byte[] content) {
        return e(contentType, content, 0, content.length);
    }

    /**
     * Keeps a reference to the array rather than a copy, so later changes to it appear in what f
     * writes. A null array throws before the range check runs.
     */
    public static b0 e(final v contentType, final byte[] content, final int offset, final int byteCount) {
        if (content == null) throw new NullPointerException("content == null");

        j.g0.c_2.f(content.length, offset, byteCount);
        return new b0() {
            @Override
            public v b() {
                return contentType;
            }

            @Override
            public long a() {
                return byteCount;
            }

            @Override
            public void f(k.d_2 sink) throws IOException {
                sink.g(content, offset, byteCount);
            }
        };
    }

    public static b0 c(final v contentType, final k.f_2 content) {
        return new b0() {
            @Override
            public v b() {
                return contentType;
            }

            @Override
            public long a() throws IOException {
                return content.z();
            }

            @Override
            public void f(k.d_2 sink) throws IOException {
                sink.c0(content);
            }
        };
    }
}
