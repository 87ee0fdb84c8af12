/*
 * Interface whose shared a_4 instance always returns null from a.
 */
package j;

import java.io.IOException;

public interface b {
    a0 a(e0 request, c0 response) throws IOException;

    b a_4 = new b() {
        @Override
        public a0 a(e0 request, c0 response) {
            return null;
        }
    };
}
