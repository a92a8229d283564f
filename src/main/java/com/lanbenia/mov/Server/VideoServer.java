/*
 * Finds the device's local IPv4 address for a host:port string, and defines a family of small HTTP
 * servers built on MyNewNanoHTTPD that stream video files by byte range. Every server binds the
 * shared static portNumber in its constructor, so that field must be set before any server is
 * created, and getAddress reports the same port. Most serve methods take the start offset from the
 * range header, read a bounded chunk of a file into memory, and answer 206 with Content-Length and
 * Content-Range built from that chunk. Several read whatever path MediaRecording.getFile_Path()
 * returns at request time. VideoStreamServer1 instead walks numbered mp4 parts and keeps its
 * position across requests in instance fields.
 */
package com.lanbenia.mov.Server;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;

import com.lanbenia.mov.MainActivity;
import com.lanbenia.mov.MovLog;
import com.lanbenia.mov.test2.MyNewNanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Map;

public class VideoServer {
    /**
     * Read by every server constructor and by getAddress; changing it affects only servers created
     * afterwards.
     */
    public static int portNumber = 9093;

    /**
     * Get IP address from first non-localhost interface
     *
     * @param iface interface name
     * @return address or null
     */
    private static InetAddress getLocalIpAdressFromIntf(String iface) {
        // When no interface has that name, getByName returns null and the isUp call throws; the
        // catch turns that, like any other failure, into a null result.
        try {
            NetworkInterface intf = NetworkInterface
                    .getByName(iface);
            // An interface that is down is skipped entirely, even if it still lists addresses.
            if (intf.isUp()) {
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Take only IPv4
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress;
                    }
                }
            }
        } catch (Exception e) {
            // interface not available
        }
        // no ip found
        return null;
    }

    public static InetAddress getLocalIpAddress(Context ctx)
            throws UnknownHostException {
        // get Wifi status
        WifiManager wifiManager = (WifiManager) ctx
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // The code treats an ipAddress of 0 as Wi-Fi off or not connected.
        int ipAddress = connectionInfo.getIpAddress();
        String ipString = null;
        // check if wifi on
        if (ipAddress != 0) {
            // The int holds the first octet in its lowest byte, so the bytes are taken from low to
            // high; for example 0x0501A8C0 gives 192.168.1.5.
            ipString = String.format("%d.%d.%d.%d", (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff));
            // A dotted numeric string is parsed directly by getByName without a name lookup.
            return InetAddress.getByName(ipString);
        }
        // wifi off or not connected
        // try to get Ip string
        InetAddress addr = getLocalIpAdressFromIntf("wlan0");
        // second try: usb0
        if (addr == null)
            addr = getLocalIpAdressFromIntf("usb0");
        // nothing found --> 0.0.0.0
        if (addr == null)
            return InetAddress.getByName("0.0.0.0");
        else
            return addr;
    }

    public static String getAddress(Context ctx) {
        // get ip string
        String ipString = "";
        try {
            ipString = getLocalIpAddress(ctx).getHostAddress();
        } catch (UnknownHostException e) {
            return "";
        }
        return ipString + ":" + portNumber;
    }

    public class VideoStreamServer_test extends MyNewNanoHTTPD {

        public VideoStreamServer_test() {
            super(VideoServer.portNumber);
        }

        @Override
        public Response serve(String uri, Method method,
                              Map<String, String> header, Map<String, String> parameters,
                              Map<String, String> files) {
            long startFrom = 0;
            String range = null;
            if (header.containsKey("range")) {
                range = header.get("range");
                // For a header such as "bytes=1000-", equals is 5 and minus is 10, so the text
                // between them, "1000", becomes startFrom; anything after the dash is ignored. A
                // header without '-' makes substring throw, and a start beyond the int range makes
                // parseInt throw; neither is caught here.
                int minus = range.indexOf("-");
                int equals = range.indexOf("=");
                startFrom = Integer.parseInt(range.substring(equals + 1,
                        minus));
            }

            long reamining_chancks = 0;
            long length = 0;
            byte[] arr = null;
            try {
                // Mode "rw" creates the file when it is missing, so only a missing or unwritable
                // directory ends in FileNotFoundException. The file is opened anew on every
                // request.
                RandomAccessFile file = new RandomAccessFile(new File("/storage/emulated/0/www", "11.flv"), "rw");
                length = file.length();
                reamining_chancks = file.length() - startFrom;
                // A start past the end of the file gives a negative remainder, which is clamped to
                // 0 so the array allocation below cannot be negative.
                if (startFrom < 0 || reamining_chancks < 0) {
                    reamining_chancks = 0;
                }

                // Caps each reply. With a 1,000,000-byte file, start 900000 sends the remaining
                // 100000 bytes whole, while start 0 sends only the first 256000 bytes.
                if (reamining_chancks >= 256000) {
                    reamining_chancks = 256000;
                }

                if (startFrom != 0) {
                    file.seek(startFrom);
                }
                // The cap keeps the cast to int in range; the single read call fills the buffer
                // from the current file position.
                arr = new byte[(int) reamining_chancks];
                file.read(arr);
                file.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // On failure an empty body is still sent, with status 206.
                arr = new byte[0];
            } catch (IOException e) {
                e.printStackTrace();
                arr = new byte[0];
            }

            Response response = new Response(Response.Status.PARTIAL_CONTENT, "video/flv", new ByteArrayInputStream(arr));
            response.addHeader("Content-Length", arr.length + "");
            // The range end comes from the bytes actually buffered. Start 1000 with a 256000-byte
            // buffer and a 5000000-byte file gives "bytes 1000-256999/5000000"; an empty buffer
            // gives an end of start minus one.
            response.addHeader("Content-Range", String.format("bytes %s-%s/%s", startFrom, startFrom + arr.length - 1, length + ""));
            return response;
        }
    }

    /**
     * Serves the fixed vid_0.mp4 path as video/mp4 in chunks of up to 2560000 bytes, using the
     * same range and chunk steps as the other servers.
     */
    static public class VideoStreamServer12 extends MyNewNanoHTTPD {

        public VideoStreamServer12() {
            super(VideoServer.portNumber);
        }

        /**
         * This instance field is read on each request, so changing it redirects later requests to
         * another file.
         */
        String path = "/storage/emulated/0/mov/vid_0.mp4";


        @Override
        public Response serve(String uri, Method method,
                              Map<String, String> header, Map<String, String> parameters,
                              Map<String, String> files) {
            long startFrom = 0;
            String range = null;
            long size = 0;
            long length = 0;
            if (header.containsKey("range")) {
                range = header.get("range");
                int minus = range.indexOf("-");
                int equals = range.indexOf("=");
                startFrom = Integer.parseInt(range.substring(equals + 1,
                        minus));
            }
            byte[] arr = null;
            try {
                RandomAccessFile file = new RandomAccessFile(new File(path), "rw");
                length = file.length();
                size = file.length() - startFrom;
                if (startFrom < 0 || size < 0) {
                    size = 0;
                }

                // A request from 0 on a 6,000,000-byte file gets bytes 0-2559999; the next
                // request, starting at 2560000, gets the following 2560000 bytes.
                if (size >= 2560000) {
                    size = 2560000;
                }

                if (startFrom != 0) {
                    file.seek(startFrom);
                }
                arr = new byte[(int) size];
                file.read(arr);
                file.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                arr = new byte[0];

            } catch (IOException e) {
                e.printStackTrace();
                arr = new byte[0];
            }
            Response response = new Response(Response.Status.PARTIAL_CONTENT, "video/mp4", new ByteArrayInputStream(arr));
            response.addHeader("Content-Length", arr.length + "");
            // The total is the file length measured on this request, so a file that is still
            // growing reports a larger total each time.
            response.addHeader("Content-Range", String.format("bytes %s-%s/%s", startFrom, startFrom + arr.length - 1, length + ""));
            return response;
        }
    }

    /**
     * Serves the current recording file in chunks of at most 1024*1024*3 bytes and logs each step
     * through MovLog.addLine. It keeps the last chunk, offset and response in fields. Its
     * getRemaining and getFile helpers reopen the recording and check it against an offset; serve
     * does not call them.
     */
    static public class VideoStreamServer8 extends MyNewNanoHTTPD {

        public VideoStreamServer8() {
            super(VideoServer.portNumber);
        }

        @Override
        public Response serve(String uri, Method method,
                              Map<String, String> header, Map<String, String> parameters,
                              Map<String, String> files) {

            // The numbered log lines show how far a request got; if a later number is missing, the
            // request stopped between the two steps.
            MovLog.addLine("1 serve");

            long startFrom = 0;
            String range = null;
            long length = 0;
            if (header.containsKey("range")) {
                range = header.get("range");
                int minus = range.indexOf("-");
                int equals = range.indexOf("=");
                startFrom = Integer.parseInt(range.substring(equals + 1,
                        minus));
            }
            MovLog.addLine("2 range= " + startFrom);

            long bufLenght = 0;
            byte[] arr = null;
            try {

                // The path is fetched from MediaRecording on every request, so a new recording
                // path takes effect with the next range request. Mode "r" means a missing file
                // raises FileNotFoundException instead of being created.
                RandomAccessFile file = new RandomAccessFile(new File(MediaRecording.getFile_Path()), "r");

                bufLenght = file.length() - startFrom;
                if (startFrom < 0 || bufLenght < 0) {
                    bufLenght = 0;
                }
                MovLog.addLine("3 ff.lenght= " + file.length());
                MovLog.addLine("4 reamining_chancks= " + bufLenght);

                length = file.length();

                // 1024*1024*3 is 3145728, so a 10,000,000-byte recording requested from 0 yields
                // bytes 0-3145727.
                if (bufLenght >= 1024 * 1024 * 3) {
                    bufLenght = 1024 * 1024 * 3;
                }
                MovLog.addLine("5 buflenght= " + bufLenght);

                if (startFrom != 0) {
                    file.seek(startFrom);
                }
                arr = new byte[(int) bufLenght];
                file.read(arr);
                file.close();

                MovLog.addLine("6 done");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                arr = new byte[0];

            } catch (IOException e) {
                e.printStackTrace();
                arr = new byte[0];
            }

            // These fields are overwritten on every request. When the read failed, lastBuffer is
            // the empty array, while lastBufferLength may still hold the size computed before the
            // failure.
            lastBufferLength = bufLenght;
            lastRange = startFrom;
            lastBuffer = arr;

            Response response = new Response(Response.Status.PARTIAL_CONTENT, "video/flv", new ByteArrayInputStream(arr));
            response.addHeader("Content-Length", arr.length+"");
            response.addHeader("Content-Range", String.format("bytes %s-%s/%s", startFrom, startFrom + arr.length - 1, length+""));
            lastResponse = response;
            MovLog.addLine("7 response");
            return response;
        }

        /**
         * Written by getRemaining and by the Runnable it schedules.
         */
        RandomAccessFile file;
        byte[] lastBuffer = new byte[0];
        Response lastResponse = null;
        long lastBufferLength = 0;
        long lastRange = 0;
        int constantLength = 0;

        /**
         * Clears the file field, schedules a Runnable 100 ms later on a Handler, and then returns
         * the field's value at once. new Handler() binds to the calling thread's Looper and throws
         * if that thread has none.
         */
        private RandomAccessFile getRemaining(final long range) {
            MovLog.log("start getRemaining");
            file = null;

            Handler h = new Handler();

            MovLog.log("start handler");
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        MovLog.log("run");
                        // The Runnable reopens the recording. When its length does not exceed
                        // range it calls getRemaining again, which schedules another check 100 ms
                        // later; otherwise it sets the field back to null.
                        file = new RandomAccessFile(new File(MediaRecording.getFile_Path()), "r");
                        if ((file.length() - range) <= 0) {
                            getRemaining(range);
                        } else {
                            file = null;
                        }
                    } catch (Exception e) {
                        MovLog.log(e.getMessage());
                    }
                }
            }, 100);

            // This check runs before the posted Runnable, which is queued on the calling thread's
            // looper, so it reads the value set at the start of the method.
            if (file == null) {
                MovLog.log("null");
                return null;
            } else {
                MovLog.log("done");
            }
            return file;
        }

        /**
         * Opens the recording and returns it as soon as it holds bytes beyond startFrom. Otherwise
         * it waits 500 * 1000 ms, that is 500 seconds, and calls itself again. Any exception is
         * swallowed and ff is returned, which is null if the open itself failed.
         */
        private RandomAccessFile getFile(long startFrom) {
            RandomAccessFile ff = null;
            try {
                ff = new RandomAccessFile(new File(MediaRecording.getFile_Path()), "r");

                if ((ff.length() - startFrom) > 0) {
                    return ff;
                }

                // busy-wait before checking the file again
                long time = Calendar.getInstance().getTimeInMillis();
                // The loop body is empty, so the calling thread does nothing but read the clock
                // until the interval passes.
                while (Calendar.getInstance().getTimeInMillis() - time < 500 * 1000) {

                }
                return getFile(startFrom);
            } catch (Exception e) {

            }
            return ff;
        }
    }

    /**
     * Serves the recording in chunks of up to 1024*1024*10 bytes, with the same range parsing as
     * the other servers.
     */
    static public class VideoStreamServer7 extends MyNewNanoHTTPD {

        public VideoStreamServer7(long ll) {
            super(VideoServer.portNumber);
        }

        @Override
        public Response serve(String uri, Method method,
                              Map<String, String> header, Map<String, String> parameters,
                              Map<String, String> files) {
            long startFrom = 0;
            String range = null;
            long length = 0;
            if (header.containsKey("range")) {
                range = header.get("range");
                int minus = range.indexOf("-");
                int equals = range.indexOf("=");
                startFrom = Integer.parseInt(range.substring(equals + 1,
                        minus));
            }

            long reamining_chancks = 0;
            byte[] arr = null;
            try {
                RandomAccessFile file = new RandomAccessFile(new File(MediaRecording.getFile_Path()), "r");
                reamining_chancks = file.length() - startFrom;
                length = file.length();
                if (startFrom < 0 || reamining_chancks < 0) {
                    reamining_chancks = 0;
                }

                // 1024*1024*10 is 10485760, so a 4,000,000-byte recording requested from 0 is sent
                // whole in one reply.
                if (reamining_chancks >= 1024 * 1024 * 10) {
                    reamining_chancks = 1024 * 1024 * 10;
                }

                if (startFrom != 0) {
                    file.seek(startFrom);
                }
                arr = new byte[(int) reamining_chancks];
                file.read(arr);
                file.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                arr = new byte[0];

            } catch (IOException e) {
                e.printStackTrace();
                arr = new byte[0];
            }

            Response response = new Response(Response.Status.PARTIAL_CONTENT, "video/flv", new ByteArrayInputStream(arr));
            response.addHeader("Content-Length", arr.length+"");
            // Length and total come from the same open of the file, so a 4,000,000-byte file read
            // from 0 gives "bytes 0-3999999/4000000".
            response.addHeader("Content-Range", String.format("bytes %s-%s/%s", startFrom, startFrom + arr.length - 1, length+""));
            return response;
        }
    }

    /**
     * Serves the recording in chunks of up to 3145728 bytes and remembers the last buffer and
     * response in fields. Its getRemaining and getFile helpers work as in VideoStreamServer8.
     */
    static public class VideoStreamServer6 extends MyNewNanoHTTPD {

        public VideoStreamServer6() {
            super(VideoServer.portNumber);
        }

        @Override
        public Response serve(String uri, Method method,
                              Map<String, String> header, Map<String, String> parameters,
                              Map<String, String> files) {
            long startFrom = 0;
            String range = null;
            long length = 0;
            if (header.containsKey("range")) {
                range = header.get("range");
                int minus = range.indexOf("-");
                int equals = range.indexOf("=");
                startFrom = Integer.parseInt(range.substring(equals + 1,
                        minus));
            }

            long reamining_chancks = 0;
            byte[] arr = null;
            try {

                RandomAccessFile file = new RandomAccessFile(new File(MediaRecording.getFile_Path()), "r");

                reamining_chancks = file.length() - startFrom;
                length = file.length();
                if (startFrom < 0 || reamining_chancks < 0) {
                    reamining_chancks = 0;
                }

                if (reamining_chancks >= 1024 * 1024 * 3) {
                    reamining_chancks = 1024 * 1024 * 3;
                }

                if (startFrom != 0) {
                    file.seek(startFrom);
                }
                arr = new byte[(int) reamining_chancks];
                file.read(arr);
                file.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                arr = new byte[0];

            } catch (IOException e) {
                e.printStackTrace();
                arr = new byte[0];
            }

            Response response = new Response(Response.Status.PARTIAL_CONTENT, "video/flv", new ByteArrayInputStream(arr));
            response.addHeader("Content-Length", arr.length+"");
            response.addHeader("Content-Range", String.format("bytes %s-%s/%s", startFrom, startFrom + arr.length - 1, length+""));

            // Overwritten on every request, so only the most recent reply is kept.
            lastResponse = response;
            lastBuffer = arr;
            return response;
        }

        RandomAccessFile file;
        byte[] lastBuffer = new byte[0];
        Response lastResponse = null;

        /**
         * Returns the field as it stands right after clearing it. The Runnable keeps rescheduling
         * the check every 100 ms for as long as the recording is no longer than range.
         */
        private RandomAccessFile getRemaining(final long range) {
            MovLog.log("start getRemaining");
            file = null;

            Handler h = new Handler();

            MovLog.log("start handler");
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        MovLog.log("run");
                        file = new RandomAccessFile(new File(MediaRecording.getFile_Path()), "r");
                        if ((file.length() - range) <= 0) {
                            getRemaining(range);
                        } else {
                            file = null;
                        }
                    } catch (Exception e) {
                        MovLog.log(e.getMessage());
                    }
                }
            }, 100);

            if (file == null) {
                MovLog.log("null");
                return null;
            } else {
                MovLog.log("done");
            }
            return file;
        }

        /**
         * Each failed check adds one level of recursion, after 500 seconds spent looping on the
         * calling thread.
         */
        private RandomAccessFile getFile(long startFrom) {
            RandomAccessFile ff = null;
            try {
                ff = new RandomAccessFile(new File(MediaRecording.getFile_Path()), "r");

                if ((ff.length() - startFrom) > 0) {
                    return ff;
                }

                // busy-wait before checking the file again
                long time = Calendar.getInstance().getTimeInMillis();
                while (Calendar.getInstance().getTimeInMillis() - time < 500 * 1000) {

                }
                return getFile(startFrom);
            } catch (Exception e) {

            }
            return ff;
        }
    }

    /**
     * serve reads up to 3145728 bytes of the recording per request. getPartialResponse instead
     * streams straight from the file for a full "bytes=" header, and the constructor's length is
     * kept in fileLength.
     */
    static public class VideoStreamServer5 extends MyNewNanoHTTPD {
        /**
         * Set once by the constructor; getPartialResponse declares a local variable with the same
         * name, which hides this field there.
         */
        long fileLength;

        public VideoStreamServer5(long fileLenght) {
            super(VideoServer.portNumber);
            fileLength = fileLenght;

        }

        @Override
        public Response serve(String uri, Method method,
                              Map<String, String> header, Map<String, String> parameters,
                              Map<String, String> files) {
            long startFrom = 0;
            String range = null;
            long length = 0;
            if (header.containsKey("range")) {
                range = header.get("range");
                int minus = range.indexOf("-");
                int equals = range.indexOf("=");
                startFrom = Integer.parseInt(range.substring(equals + 1,
                        minus));
            }

            long reamining_chancks = 0;
            byte[] arr = null;
            try {

                // Mode "rw" creates an empty file at a missing path; with start 0 that gives a
                // zero-length 206 reply with "bytes 0--1/0".
                RandomAccessFile file = new RandomAccessFile(new File(MediaRecording.getFile_Path()), "rw");
                reamining_chancks = file.length() - startFrom;
                length = file.length();
                if (startFrom < 0 || reamining_chancks < 0) {
                    reamining_chancks = 0;
                }
                if (reamining_chancks >= 1024 * 1024 * 3) {
                    reamining_chancks = 1024 * 1024 * 3;
                }

                if (startFrom != 0) {
                    file.seek(startFrom);
                }
                arr = new byte[(int) reamining_chancks];
                file.read(arr);
                file.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                arr = new byte[0];

            } catch (IOException e) {
                e.printStackTrace();
                arr = new byte[0];
            }
            Response response = new Response(Response.Status.PARTIAL_CONTENT, "video/flv", new ByteArrayInputStream(arr));
            response.addHeader("Content-Length", arr.length + "");
            // Here the total is passed as a long rather than a string; %s formats both the same
            // way.
            response.addHeader("Content-Range", String.format("bytes %s-%s/%s", startFrom, startFrom + arr.length - 1, length));


            return response;
        }


        /**
         * Parses a header such as "bytes=100-199" or "bytes=-500" against the file's current
         * length. It streams the selected span from a FileInputStream, so nothing is buffered in
         * memory.
         */
        private Response getPartialResponse(String mimeType, String rangeHeader)
                throws IOException {


            File file = new File(
                    MediaRecording.getFile_Path());
            String rangeValue = rangeHeader.trim();
            // Drops the first six characters, "bytes" plus the following '=', so the header must
            // start with exactly that prefix.
            rangeValue = rangeValue.substring("bytes".length() + 1);

            long fileLength = file.length();
            long start, end;

            // For "bytes=-500" and a 1000-byte file, end is 999 and start is 999 - 500 = 499.
            if (rangeValue.startsWith("-")) {
                end = fileLength - 1;
                start = fileLength - 1
                        - Long.parseLong(rangeValue.substring("-".length()));
            } else {
                // "bytes=100-199" gives start 100 and end 199. "bytes=100-" splits into a single
                // element, because split drops trailing empty strings, so end becomes the last
                // byte.
                String[] range = rangeValue.split("-");
                start = Long.parseLong(range[0]);
                end = range.length > 1 ? Long.parseLong(range[1])
                        : fileLength - 1;
            }

            // An end past the file is clamped, so "bytes=0-5000" on a 1000-byte file serves 0-999
            // with Content-Length 1000.
            if (end > fileLength - 1) {
                end = fileLength - 1;
            }

            // A start beyond the clamped end, such as "bytes=2000-" on a 1000-byte file, falls
            // through to 416 with the original header text as the body.
            if (start <= end) {
                long contentLength = end - start + 1;
                FileInputStream fileInputStream = new FileInputStream(file);
                // skip moves the stream to start before it is handed to the Response.
                fileInputStream.skip(start);
                Response response = new Response(Response.Status.PARTIAL_CONTENT, mimeType, fileInputStream);

                response.addHeader("Content-Length", contentLength + "");
                response.addHeader("Content-Range", "bytes " + start + "-"
                        + end + "/" + fileLength);
                response.addHeader("Content-Type", mimeType);

                return response;
            } else {

                return new Response(Response.Status.RANGE_NOT_SATISFIABLE,
                        "video/flv", rangeHeader);

            }

        }

    }

    /**
     * Reads a chunk of up to 300*1024 bytes only to work out a span, and builds a response from
     * that chunk. It then returns what getPartialResponse produces for the span, which streams
     * from the file.
     */
    static public class VideoStreamServer4 extends MyNewNanoHTTPD {
        public VideoStreamServer4() {
            super(VideoServer.portNumber);
        }

        @Override
        public Response serve(String uri, Method method,
                              Map<String, String> header, Map<String, String> parameters,
                              Map<String, String> files) {
            String ret = "";
            long startFrom = 0;
            String range = null;
            long length = 0;
            if (header.containsKey("range")) {
                range = header.get("range");
                int minus = range.indexOf("-");
                int equals = range.indexOf("=");
                startFrom = Integer.parseInt(range.substring(equals + 1,
                        minus));
            }

            long reamining_chancks = 0;
            byte[] arr = null;
            try {

                RandomAccessFile file = new RandomAccessFile(new File(MediaRecording.getFile_Path()), "r");
                reamining_chancks = file.length() - startFrom;
                length = file.length();

                // 300*1024 is 307200, so a 1,000,000-byte recording requested from 0 gives a chunk
                // size of 307200.
                if (reamining_chancks >= 300 * 1024) {
                    reamining_chancks = 300 * 1024;
                }

                if (startFrom != 0) {
                    file.seek(startFrom);
                }
                // There is no clamp at zero here. A start past the end makes the size negative,
                // the allocation throws NegativeArraySizeException, and this inner catch
                // substitutes an empty array.
                try {
                    arr = new byte[(int) reamining_chancks];
                } catch (Exception e) {
                    arr = new byte[0];
                }
                file.read(arr);
                file.close();
                // The span's end is start plus the chunk size. From 0 with 307200 bytes it reads
                // "bytes=0-307200", which getPartialResponse serves as 307201 bytes. A 100-byte
                // file with start 200 gives "bytes=200-100"; getPartialResponse clamps the end to
                // 99 and answers 416.
                ret = String.format("bytes=%s-%s", startFrom, startFrom + reamining_chancks);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                arr = new byte[0];

            } catch (IOException e) {
                e.printStackTrace();
                arr = new byte[0];
            }

            // This response is built but not returned; the returned value comes from
            // getPartialResponse below.
            Response response = new Response(Response.Status.PARTIAL_CONTENT, "video/flv", new ByteArrayInputStream(arr));
            response.addHeader("Content-Length", length + "");
            response.addHeader("Content-Range", String.format("bytes %s-%s/%s", startFrom, startFrom + reamining_chancks, "" + (1024 * 1024 * 1000 / 10)));

            try {
                // If the file was not found, ret is still empty, so the substring in
                // getPartialResponse throws and the catch answers NOT_FOUND.
                return getPartialResponse("video/flv", ret);
            } catch (Exception e) {
                e.printStackTrace();
                return new Response(Response.Status.NOT_FOUND, "", "");
            }
        }

        /**
         * Parses and clamps as in VideoStreamServer5, but the Content-Range total is the fixed
         * text "104857600" whatever the file length.
         */
        private Response getPartialResponse(String mimeType, String rangeHeader)
                throws IOException {


            File file = new File(
                    MediaRecording.getFile_Path());
            String rangeValue = rangeHeader.trim();
            rangeValue = rangeValue.substring("bytes".length() + 1);

            long fileLength = file.length();
            long start, end;

            if (rangeValue.startsWith("-")) {
                end = fileLength - 1;
                start = fileLength - 1
                        - Long.parseLong(rangeValue.substring("-".length()));
            } else {
                String[] range = rangeValue.split("-");
                start = Long.parseLong(range[0]);
                end = range.length > 1 ? Long.parseLong(range[1])
                        : fileLength - 1;
            }

            if (end > fileLength - 1) {
                end = fileLength - 1;
            }

            if (start <= end) {
                long contentLength = end - start + 1;
                FileInputStream fileInputStream = new FileInputStream(file);
                fileInputStream.skip(start);
                Response response = new Response(Response.Status.PARTIAL_CONTENT, mimeType, fileInputStream);

                response.addHeader("Content-Length", contentLength + "");
                response.addHeader("Content-Range", "bytes " + start + "-"
                        + end + "/" + "104857600");
                response.addHeader("Content-Type", mimeType);

                return response;
            } else {

                return new Response(Response.Status.RANGE_NOT_SATISFIABLE,
                        "video/flv", rangeHeader);

            }

        }
    }

    /**
     * Shows a toast naming the requested uri, then serves up to 1024*1024*5 = 5242880 bytes of the
     * recording per request, with a fixed total.
     */
    static public class VideoStreamServer3 extends MyNewNanoHTTPD {
        public VideoStreamServer3() {
            super(VideoServer.portNumber);
        }

        @Override
        public Response serve(String uri, Method method, Map<String, String> header, Map<String, String> parameters, Map<String, String> files) {
            // Runs on every request, including each range continuation of the same video.
            MainActivity.showToast("Serve: " + uri);
            long startFrom = 0;
            String range = null;
            if (header.containsKey("range")) {
                range = header.get("range");
                int minus = range.indexOf("-");
                int equals = range.indexOf("=");
                startFrom = Integer.parseInt(range.substring(equals + 1,
                        minus));
            }

            long reamining_chancks = 0;
            byte[] arr = null;
            try {
                RandomAccessFile file = new RandomAccessFile(new File(
                        MediaRecording.getFile_Path()), "rw");
                reamining_chancks = file.length() - startFrom;
                if (startFrom < 0 || reamining_chancks < 0) {
                    reamining_chancks = 0;
                }

                if (reamining_chancks >= 1024 * 1024 * 5) {
                    reamining_chancks = 1024 * 1024 * 5;
                }

                if (startFrom != 0) {
                    file.seek(startFrom);
                }
                arr = new byte[(int) reamining_chancks];
                file.read(arr);
                file.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                arr = new byte[0];
            } catch (IOException e) {
                e.printStackTrace();
                arr = new byte[0];
            }

            // The fourth argument is 1024*1024*100 whatever the file size. Content-Range uses the
            // same fixed total, so "bytes 0-5242879/104857600" is sent for any recording of at
            // least 5242880 bytes.
            Response response = new Response(Response.Status.PARTIAL_CONTENT, "video/flv", new ByteArrayInputStream(arr), 1024 * 1024 * 100);
            response.addHeader("Content-Length", "" + arr.length);
            response.addHeader("Content-Range", String.format("bytes %s-%s/%s", startFrom, startFrom + arr.length - 1, "" + (1024 * 1024 * 100)));

            return response;
        }
    }

    /**
     * Counts and logs every request and its range, then serves up to 3145728 bytes of the
     * recording. Read errors are swallowed and produce an empty body.
     */
    static public class VideoStreamServer2 extends MyNewNanoHTTPD {
        /**
         * Incremented once per serve call and used only in the log line.
         */
        int counter = 0;

        public VideoStreamServer2() {
            super(VideoServer.portNumber);
        }

        @Override
        public Response serve(String uri, Method method,
                              Map<String, String> header, Map<String, String> parameters,
                              Map<String, String> files) {
            counter++;
            MovLog.log("serve = " + counter);
            long startFrom = 0;
            String range = null;
            if (header.containsKey("range")) {
                range = header.get("range");
                MovLog.log("Range string = " + range);
                int minus = range.indexOf("-");
                int equals = range.indexOf("=");
                startFrom = Integer.parseInt(range.substring(equals + 1,
                        minus));
            }

            MovLog.log("range = " + startFrom);

            long reamining_chancks = 0;
            byte[] arr = null;
            try {

                RandomAccessFile file = new RandomAccessFile(new File(MediaRecording.getFile_Path()), "r");
                reamining_chancks = file.length() - startFrom;

                // There is no lower clamp. A start past the end gives a negative size, which the
                // catch around the allocation below turns into an empty array.
                if (reamining_chancks >= 1024 * 1024 * 3) {
                    reamining_chancks = 1024 * 1024 * 3;
                }

                if (startFrom != 0) {
                    file.seek(startFrom);
                }

                MovLog.log("Buf Legth = " + reamining_chancks);
                try {
                    arr = new byte[(int) reamining_chancks];
                } catch (Exception e) {
                    arr = new byte[0];
                }
                file.read(arr);
                file.close();

            } catch (java.io.FileNotFoundException e) {
                arr = new byte[0];
            } catch (IOException e) {
                arr = new byte[0];
            }

            Response response = new Response(Response.Status.PARTIAL_CONTENT, "video/flv", new ByteArrayInputStream(arr));
            response.addHeader("Content-Length", "" + arr.length);
            // The total is fixed at 1024*1024*100 rather than the file length.
            response.addHeader("Content-Range", String.format("bytes %s-%s/%s", startFrom, startFrom + arr.length - 1, "" + (1024 * 1024 * 100)));

            return response;
        }
    }

    /**
     * Serves the numbered files mov/vid_0.mp4, vid_1.mp4 and so on from external storage one after
     * another. It moves to the next part once a previous reply reached the end of the current one.
     * partNumber and readed persist between requests and are shared by every client of the
     * instance.
     */
    static public class VideoStreamServer1 extends MyNewNanoHTTPD {

        public VideoStreamServer1() {
            super(VideoServer.portNumber);
        }

        /**
         * Index of the part file currently served; it only ever increases.
         */
        int partNumber = 0;

        /**
         * Offset of the last byte handed out from the current part, updated by serveFile.
         */
        long readed = 0;

        @Override
        public Response serve(String uri, Method method,
                              Map<String, String> header, Map<String, String> parameters,
                              Map<String, String> files) {
            File file = new File(Environment.getExternalStorageDirectory(), "mov/vid_" + partNumber + ".mp4");

            // current part fully read: move on to the next one
            if (readed + 1 >= file.length()) {
                // Example: vid_0 has 1000 bytes; after a reply ending at 999, readed is 999, and
                // 999 + 1 >= 1000 moves on to vid_1. A missing part has length 0, so it also
                // triggers the move. Only one step is taken per request, and readed is not reset
                // here.
                partNumber++;
                file = new File(Environment.getExternalStorageDirectory(), "mov/vid_" + partNumber + ".mp4");
            }

            MovLog.addLine(readed + "|" + file.length());

            // The part file is chosen before the range is parsed, so the range applies to the
            // newly selected part.
            return serveFile(uri, header, file, "video/mp4");
        }

        /**
         * Every response from this server advertises byte-range support through Accept-Ranges.
         */
        private Response createResponse(Response.Status status, String mimeType,
                                        InputStream message) {
            Response res = new Response(status, mimeType, message);
            res.addHeader("Accept-Ranges", "bytes");
            return res;
        }

        /**
         * Answers 206 for a range and 416 for a start at or past the end. Without a range it
         * answers 304 for a matching If-None-Match and 200 otherwise. Any exception, such as a
         * missing file without a range, gives 403.
         */
        private Response serveFile(String uri, Map<String, String> header, File file, String mimeType) {
            Response res;
            try {
                // Calculate etag
                String etag = Integer.toHexString((file.getAbsolutePath() +
                        file.lastModified() + "" + file.length()).hashCode());
                // Support (simple) skipping:
                long startFrom = 0;
                // -1 marks an end that was not given; it is replaced by the last byte below.
                long endAt = -1;
                String range = header.get("range");
                // Only "bytes=a-b" with a non-empty a updates readed. For "bytes=100-", the start
                // parses, then the empty end text throws and is ignored, leaving startFrom 100 and
                // endAt -1. For "bytes=-500", minus is 0, so startFrom stays 0.
                if (range != null) {
                    if (range.startsWith("bytes=")) {
                        range = range.substring("bytes=".length());
                        int minus = range.indexOf('-');
                        try {
                            if (minus > 0) {
                                startFrom = Long.parseLong(range.substring(0, minus));
                                endAt = Long.parseLong(range.substring(minus + 1));
                                readed = startFrom;
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
                // Change return code and add Content-Range header when skipping is requested
                long fileLen = file.length();
                // startFrom is parsed from text before the first '-', so it is never negative
                // here. Any range header therefore takes this branch, even one without the
                // "bytes=" prefix.
                if (range != null && startFrom >= 0) {


                    // With fileLen 0, as for a missing part, every range gets 416 here.
                    if (startFrom >= fileLen) {
                        res = createResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", null);
                        res.addHeader("Content-Range", "bytes 0-0/" + fileLen);
                        res.addHeader("ETag", etag);
                    } else {
                        // Example: "bytes=100-" on a 1000-byte part gives endAt 999 and dataLen
                        // 900.
                        if (endAt < 0 || endAt >= fileLen) {
                            endAt = fileLen - 1;
                        }
                        long newLen = endAt - startFrom + 1;
                        if (newLen < 0) {
                            newLen = 0;
                        }
                        final long dataLen = newLen;
                        // available() is overridden to report dataLen, the span length, instead of
                        // the bytes left in the file.
                        FileInputStream fis = new FileInputStream(file) {
                            @Override
                            public int available() throws IOException {
                                return (int) dataLen;
                            }
                        };
                        fis.skip(startFrom);
                        // readed moves to the last served byte, which serve compares with the part
                        // length on the next request.
                        readed = endAt;
                        res = createResponse(Response.Status.PARTIAL_CONTENT, mimeType, fis);
                        res.addHeader("Content-Length", "" + dataLen);
                        res.addHeader("Content-Range", "bytes " + startFrom + "-" +
                                endAt + "/" + fileLen);
                        res.addHeader("ETag", etag);
                    }

                } else {

                    // Header names are looked up in lower case here, as with "range".
                    if (etag.equals(header.get("if-none-match")))
                        res = createResponse(Response.Status.NOT_MODIFIED, mimeType, null);
                    else {
                        res = createResponse(Response.Status.OK, mimeType, new FileInputStream(file));
                        res.addHeader("Content-Length", "" + fileLen);
                        res.addHeader("ETag", etag);
                    }

                }
            } catch (Exception ioe) {
                res = createResponse(Response.Status.FORBIDDEN, "text/plain", null);
            }
            return res;
        }

    }

    /**
     * Answers every request, whatever the uri or method, with /storage/emulated/0/www/index.html
     * as text/html.
     */
    static public class VideoStreamServerHtml extends MyNewNanoHTTPD {

        public VideoStreamServerHtml() {
            super(VideoServer.portNumber);
        }

        @Override
        public Response serve(String uri, Method method,
                              Map<String, String> header, Map<String, String> parameters,
                              Map<String, String> files) {

            File fl = new File("/storage/emulated/0/www", "index.html");
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(fl);
            } catch (FileNotFoundException e) {
                // If the file is missing, the stack trace is printed and fis stays null, which is
                // passed to the Response unchanged.
                e.printStackTrace();
            }


            Response response = new Response(Response.Status.OK, "text/html", fis);
            return response;
        }

    }

    /**
     * Serves video.flv from /storage/emulated/0/www, opened read-only, in chunks of at most 256000
     * bytes. It uses the same range parsing and header arithmetic as VideoStreamServer_test.
     */
    static public class StackOverflowMp4Server extends MyNewNanoHTTPD {
        public StackOverflowMp4Server() {
            super(VideoServer.portNumber);
        }

        @Override
        public Response serve(String uri, Method method,
                              Map<String, String> header, Map<String, String> parameters,
                              Map<String, String> files) {
            long startFrom = 0;
            String range = null;
            if (header.containsKey("range")) {
                range = header.get("range");
                int minus = range.indexOf("-");
                int equals = range.indexOf("=");
                startFrom = Integer.parseInt(range.substring(equals + 1,
                        minus));
            }

            long reamining_chancks = 0;
            long length = 0;
            byte[] arr = null;
            try {

                // Mode "r": a missing file raises FileNotFoundException and gives an empty 206
                // reply instead of creating the file.
                RandomAccessFile file = new RandomAccessFile(new File("/storage/emulated/0/www", "video.flv"), "r");
                length = file.length();
                reamining_chancks = file.length() - startFrom;
                if (startFrom < 0 || reamining_chancks < 0) {
                    reamining_chancks = 0;
                }

                if (reamining_chancks >= 256000) {
                    reamining_chancks = 256000;
                }

                if (startFrom != 0) {
                    file.seek(startFrom);
                }
                // The chunk cap keeps this cast within int range.
                arr = new byte[(int) reamining_chancks];
                file.read(arr);
                file.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                arr = new byte[0];

            } catch (IOException e) {
                e.printStackTrace();
                arr = new byte[0];
            }

            Response response = new Response(Response.Status.PARTIAL_CONTENT, "video/flv", new ByteArrayInputStream(arr));
            response.addHeader("Content-Length", arr.length + "");
            // Example: a 300000-byte file requested from 256000 gives a 44000-byte buffer and
            // "bytes 256000-299999/300000".
            response.addHeader("Content-Range", String.format("bytes %s-%s/%s", startFrom, startFrom + arr.length - 1, length + ""));


            return response;
        }

    }

}
