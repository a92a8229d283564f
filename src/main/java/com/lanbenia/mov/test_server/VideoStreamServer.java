/*
 * Serves one fixed video file on port 9093 as HTTP 206 responses of up to 1024000 bytes each,
 * starting at the offset given in the range header. On each call the file is opened, read from
 * that offset into memory and closed, and any open or read failure sends an empty body.
 */
package com.lanbenia.mov.test_server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

public class VideoStreamServer extends NanoHTTPD {

    public VideoStreamServer() {
        super(9093);
    }

    @Override
    public Response serve( String url, Method method, Map<String, String> headers, Map<String, String> parameters, Map<String, String> files ) {
        long from = 0;
        // Only the number between "=" and the next "-" is used, and any end value is ignored, so
        // "bytes=500-999" gives from 500. A missing start such as "bytes=-500" parses an empty
        // string, throws, and falls back to 0.
        if ( headers.containsKey("range") ) {
            String range = headers.get("range");
            int eq = range.indexOf("=");
            int dash = range.indexOf("-", eq + 1);
            if ( dash > eq ) {
                try {
                    from = Long.parseLong(range.substring(eq + 1, dash).trim());
                } catch ( NumberFormatException ex ) {
                    from = 0;
                }
            }
        }
        long maxChunk = 1024000;
        long chunkLen = 0;
        long fileLen = 0;
        byte[] data;
        try {
            RandomAccessFile raf = new RandomAccessFile(new File("/storage/emulated/0/www", "video.flv"), "r");
            fileLen = raf.length();
            // Clamping keeps fileLen - from non-negative, so a start past the end yields a
            // zero-length chunk.
            if ( from > fileLen ) {
                from = fileLen;
            }
            // send at most maxChunk bytes starting at the requested offset
            chunkLen = ( maxChunk > fileLen - from ) ? ( fileLen - from ) : ( maxChunk );
            try {
                if ( from != 0 ) {
                    raf.seek(from);
                }
                data = new byte[(int) ( chunkLen )];
                raf.read(data);
            } catch ( FileNotFoundException ex ) {
                ex.printStackTrace();
                data = new byte[0];
            } catch ( IOException ex ) {
                ex.printStackTrace();
                data = new byte[0];
            }
            raf.close();
        } catch ( FileNotFoundException ex ) {
            ex.printStackTrace();
            data = new byte[0];
        } catch ( IOException ex ) {
            ex.printStackTrace();
            data = new byte[0];
        }
        Response res = new Response(Response.Status.PARTIAL_CONTENT, "video/flv", new ByteArrayInputStream(data));
        res.addHeader("Content-Length", "" + data.length);
        // The end offset comes from the bytes actually held in data. For example, from 1000 with a
        // full chunk gives "bytes 1000-1024999/fileLen".
        res.addHeader("Content-Range", String.format("bytes %s-%s/%s", from, from + data.length - 1, fileLen));
        return res;
    }
}
