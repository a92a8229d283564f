/*
 * Subclasses of this server build responses through the nested Response, which fixes the body
 * length before sending. The length comes from the stream's available() count, from an explicit
 * totalBytes, or from the UTF-8 bytes of a text body. A Content-Length header set by the caller
 * takes precedence over the computed size.
 */
package com.lanbenia.mov.test2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import fi.iki.elonen.NanoHTTPD;

/**
 * NanoHTTPD 2.3.1 with the older public Response constructors. The length of a stream without an
 * explicit size is its available() count (0 for null), so no chunked transfer is switched on.
 */
public abstract class MyNewNanoHTTPD extends NanoHTTPD {

    public MyNewNanoHTTPD(int port) {
        super(port);
    }

    public static class Response extends NanoHTTPD.Response {

        public Response(IStatus status, String mimeType, InputStream data) {
            super(status, mimeType, data, available(data));
        }

        public Response(IStatus status, String mimeType, InputStream data, long totalBytes) {
            super(status, mimeType, data, totalBytes);
        }

        public Response(IStatus status, String mimeType, String txt) {
            // A null text gives an empty body, and the length counts UTF-8 bytes, not characters,
            // e.g. "héllo" is 6 bytes.
            this(status, mimeType, new ByteArrayInputStream(txt == null ? new byte[0] : txt.getBytes(StandardCharsets.UTF_8)));
        }

        /** A Content-Length set by the caller is already among the headers, so it is not sent twice. */
        @Override
        protected long sendContentLengthHeaderIfNotAlreadyPresent(PrintWriter pw, long size) {
            String length = getHeader("content-length");
            // When the header is present, its parsed value is returned as the size and super is
            // not called, so no second header line is written.
            return length == null ? super.sendContentLengthHeaderIfNotAlreadyPresent(pw, size) : Long.parseLong(length);
        }

        private static long available(InputStream data) {
            try {
                // For the ByteArrayInputStream built from text, this is the exact body length; for
                // other streams, it is only what can be read without blocking. An IOException
                // counts as 0.
                return data == null ? 0 : data.available();
            } catch (IOException e) {
                return 0;
            }
        }
    }
}
