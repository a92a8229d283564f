/*
 * Stages a live playlist stream into files under a fixed working folder and hands the recorded
 * bytes out in pieces. MediaRecording owns the folder and file names: start_Rec resets the shared
 * cursor and delete flag, then builds the segmenting command for the pattern path, and stop_Rec
 * removes any pending handler callback. The nested RealtimeBuffer keeps only static state. Its
 * start method resets that state and runs a one-second Handler loop that appends the output file's
 * new bytes to a list of chunks, which getBuffer drains oldest first. The getByteArray family and
 * getBuffer_60 instead walk numbered vid_N.flv segment files through one shared static position
 * counter.
 */
package com.lanbenia.mov.Server;

import android.os.Handler;
import android.os.SystemClock;

import com.lanbenia.mov.MovLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MediaRecording  {


    /**
     * Absolute folder on primary external storage; every output, segment and dump file in this
     * class is resolved against it, so changing it moves all of them.
     */
    private static File workingFolder = new File("/storage/emulated/0/mov/");
    /**
     * The name keeps a literal %d placeholder and is passed as the output name into the segmenting
     * command; getFile_Path and getFile_byLetter both return this pattern path, so readers that
     * open it open that literal name.
     */
    private static File video_0 = new File(workingFolder.getAbsolutePath(), "vid_%d.mp4");
    /**
     * The three slot files below are deleted by the tick methods, which then build their command
     * for the video_0 pattern path instead of these names.
     */
    private static File video_1 = new File(workingFolder.getAbsolutePath(), "vid_1.flv");
    private static File video_2 = new File(workingFolder.getAbsolutePath(), "vid_2.flv");
    private static File video_3 = new File(workingFolder.getAbsolutePath(), "vid_3.flv");
    private String url;
    /**
     * Static, so it is shared by every MediaRecording instance; methodTicks cycles it 0, 1, 2, 3
     * and back to 0, and start_Rec resets it to 0.
     */
    public static int fileCursor=0;
    /**
     * Set false by start_Rec; RealtimeBuffer.toread also clears it after each successful read.
     */
    public static boolean toDelete = false;
    private Handler handler;
    private Runnable runnable;
    private boolean start_Rec_Enable = false;

    public MediaRecording() {
        super();
        prepareFoldersAndFiles();
    }

    /**
     * mkdir creates only the last folder level, so the parent directory must already exist; its
     * boolean result is not checked, so a failure shows up later when files are opened.
     */
    private void prepareFoldersAndFiles() {
        if (!workingFolder.exists())
            workingFolder.mkdir();
        else {
            if (video_0.exists()) {
            }
            if (video_1.exists()) {
            }
            if (video_2.exists()) {
            }
            if (video_3.exists()) {
            }
        }
    }

    /**
     * stop_Rec runs first so a callback left from an earlier run is removed before the cursor and
     * delete flag are reset and the command is built for the pattern path.
     */
    public void start_Rec(final String movieDBkey) {
        stop_Rec();
        fileCursor=0;
        toDelete = false;
        url = "http://live-edge01.telecentro.net.ar/live/smil:tlx.smil/chunklist_w1527043435_b1828000_sleng.m3u8?eamogratis?Entretenimiento.m3u8";
        start_Rec_Enable = true;
        Buffer_m3u8_as_mp4(video_0.getAbsolutePath());
    }

    /**
     * Exceptions from removeCallbacks are swallowed, and handler is checked for null, so calling
     * this before any start has no effect beyond clearing the flag.
     */
    public void stop_Rec() {
        start_Rec_Enable = false;
        if (handler != null) {
            try {
                handler.removeCallbacks(runnable);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The cursor is advanced before its tick runs, so afterwards it already names the next slot;
     * for example with fileCursor 3 it becomes 0 and methodTick_3 runs. Values outside 0 to 3
     * match no branch and nothing happens.
     */
    private void methodTicks() {
        if (fileCursor == 0) {
            fileCursor = 1;
            methodTick_0();
        } else if (fileCursor == 1) {
            fileCursor = 2;
            methodTick_1();
        } else if (fileCursor == 2) {
            fileCursor = 3;
            methodTick_2();
        } else if (fileCursor == 3) {
            fileCursor = 0;
            methodTick_3();
        }
    }

    /**
     * File.delete reports a missing file by returning false rather than throwing, so the catch
     * only covers exceptions such as a SecurityException; the same pattern repeats in the three
     * ticks below.
     */
    private void methodTick_0() {
        try {
            video_0.delete();
        } catch (Exception ignored) {
        }
        Buffer_m3u8_as_mp4(getFile_byLetter(0));
    }

    private void methodTick_1() {
        try {
            video_1.delete();
        } catch (Exception ignored) {
        }
        Buffer_m3u8_as_mp4(getFile_byLetter(1));
    }

    private void methodTick_2() {
        try {
            video_2.delete();
        } catch (Exception ignored) {
        }
        Buffer_m3u8_as_mp4(getFile_byLetter(2));
    }

    private void methodTick_3() {
        try {
            video_3.delete();
        } catch (Exception ignored) {
        }
        Buffer_m3u8_as_mp4(getFile_byLetter(3));
    }

    /**
     * All fields and methods are static, so every caller shares one buffer state. Two reading
     * schemes coexist: a chunk list filled by the ticker and drained by getBuffer, and a segment
     * walk driven by position across vid_N.flv files.
     */
    public static class RealtimeBuffer {
        private static Handler handler;
        private static Runnable runnable;
        /**
         * stop runs first so the old ticker cannot read while the fields are reset; a new ticker
         * then starts. iReadedBytes, readedBytes_60, position and filling are not reset here.
         */
        public static void start() {
            MovLog.addLine("RealtimeBuffer.start");
            stop();

            lastFileLength=0;
            fileBufferCursor=0;
            mainBuffer = new byte[0];
            listBuffer_size= 0;
            listBuffers.clear();
            // Minus one means nothing added yet; read7 increments lastAddPosition before using it,
            // so the first chunk lands at index 0.
            cursor=-1;
            lastAddPosition=-1;
            ticker();
        }

        /**
         * Only the pending runnable is removed; a read already running on the handler thread is
         * not interrupted, and handler and runnable stay assigned.
         */
        public static void stop() {

            if (handler != null) {
                try {
                    handler.removeCallbacks(runnable);
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Reads once right away, then the runnable reposts itself every 1000 ms, so the loop runs
         * until stop removes it; read and the fields it touches therefore run on the thread that
         * owns the handler.
         */
        private static void ticker() {
            read();
            // The no-argument Handler constructor binds to the calling thread's Looper, so ticker
            // must be called from a thread that has one, such as the main thread.
            handler = new Handler();
            handler.postDelayed(runnable = new Runnable() {
                @Override
                public void run() {
                        read();
                        handler.postDelayed(runnable, 1000 );

                }
            }, 1000);
        }
        /**
         * Private and never reassigned in this class, so getFileLength always returns 1.
         */
        private static long fileLenght = 1;
        private static byte[] fileBuffer;
        static int cursor = -1;

        private static long lastFileLength = 0;
        /**
         * Running total of bytes held in listBuffers; read adds to it, and getBuffer and eviction
         * subtract from it.
         */
        static long listBuffer_size=0;
        static int lastAddPosition=-1;
        /**
         * Starts true and read7 sets it false the first time a chunk does not fit; start does not
         * reset it, so afterwards read7 only overwrites slots.
         */
        static boolean filling = true;

        private static ArrayList<byte[]> listBuffers = new ArrayList<byte[]>();

        private static byte[] mainBuffer;
        private static int fileBufferCursor;
        private static long snapshotFileLength=0;
        public static long iReadedBytes=0;
        public static long totlaFileSize=0;
        public static long iToRead=0;
        private static long lastSeenFileLength=0;
        private static long lastMainFileLength=0;
        private static long iLastFileLength = 0;
        /**
         * 10485760 is 10 times 1048576, that is 10 MiB; it caps the read1 chunk size, the
         * whole-file read in read5 and the list total in read7.
         */
        private static long constantLength =10485760;
        public static long totalReadedBytes=0;
        public static long fileLength=0;
        /**
         * Returns early when the length equals the last seen length, so a file that has not grown
         * is read only once. For a 3,000,000-byte file mainBuffer receives the first 2,900,000
         * bytes, leaving out the last 100000.
         */
        private static void read3() {
            try {
                RandomAccessFile ff = new RandomAccessFile(new File(MediaRecording.getFile_Path()), "r");
                if (lastSeenFileLength==ff.length())
                    return;

                lastSeenFileLength=ff.length();
                if (ff.length()<10485760L){
                    mainBuffer = new byte[(int) (ff.length()-100000)];
                    ff.read(mainBuffer);
                    MovLog.addLine("10-"+mainBuffer.length);
                    lastMainFileLength=ff.length();
                }else{
                    mainBuffer = new byte[10485760];
                    ff.read(mainBuffer, (int) (ff.length()-10485760), 10485760 );
                    MovLog.addLine("10+"+ff.length());
                    lastMainFileLength=ff.length();
                }

            } catch (Exception e) {
                MovLog.addLine("exception = " + e.getMessage());
            }
        }

        /**
         * Wall-clock time in ms of the last successful getByteArray; the callable waits until 3000
         * ms have passed since it before returning a whole segment.
         */
        private static long lastRequest = 0;

        /**
         * The parameter is a byte offset inside the current segment, while RealtimeBuffer.position
         * is the segment number, so callers must track the offset themselves. At most 3 MiB
         * (3145728 bytes) is returned: a 5,000,000-byte segment read from offset 0 gives 3,145,728
         * bytes, and from offset 3,145,728 gives 1,854,272.
         */
        public static byte[] getByteArray2(final long position) {
            File dd = new File(MediaRecording.workingFolder, "vid_" + RealtimeBuffer.position + ".flv");
            // Spins without sleeping until the current segment file appears, so the calling thread
            // stays busy until then.
            while (!dd.exists()) {
            }
            byte[] bytes;
            try {
                RandomAccessFile ff = new RandomAccessFile(dd, "rw");
                long maxChunk = 3 * 1048576;
                long chunkLength = (ff.length() - position);

                // Once the offset reaches the end, the segment is deleted and position moves to
                // the next one. This call then returns the start of the next segment.
                if (chunkLength <= 0) {
                    RealtimeBuffer.position++;
                    ff.close();
                    try {
                        dd.delete();
                    } catch (Exception ignored) {
                    }
                    return getByteArray2(0);
                } else {
                    if (chunkLength >= maxChunk)
                        chunkLength = maxChunk;
                }
                if (position != 0) {
                    ff.seek(position);
                }
                bytes = new byte[(int) chunkLength];
                ff.read(bytes);
                ff.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                bytes = new byte[0];
            } catch (IOException e) {
                e.printStackTrace();
                bytes = new byte[0];
            }
            return bytes;
        }
        /**
         * Returns only what the file gained since the previous call and advances iReadedBytes by
         * that amount. For example, with a length of 1,500,000 and iReadedBytes at 1,000,000 it
         * returns 500,000 bytes and iReadedBytes becomes 1,500,000; with no growth it returns an
         * empty array.
         */
        private static byte[] toread() {
            try {
                MovLog.addLine("reading:iReadedBytes///= " + iReadedBytes);
                RandomAccessFile ff = new RandomAccessFile(new File(MediaRecording.getFile_Path()), "r");
                long remaning = ff.length() - iReadedBytes;



                int i = remaning < 1048576L ? -1 : (remaning == 1048576L ? 0 : 1);
                byte[] bytes =  new byte[(int) remaning] ;
                if (iReadedBytes != 0) {
                    ff.seek(iReadedBytes);
                }
                ff.read(bytes);
                iReadedBytes += remaning;
                MovLog.addLine("reading:ff.length= " + ff.length());
                MovLog.addLine("reading:iReadedBytes= " + iReadedBytes);
                MovLog.addLine("reading:remaning= " + remaning);
                MovLog.addLine("reading:bufsize= " + remaning);
                if (MediaRecording.toDelete) {
                    MediaRecording.toDelete = false;
                }
                return bytes;
            } catch (Exception e) {
                MovLog.addLine("eeor= " + e.getMessage());
            }
            return new byte[0];
        }
        /**
         * Incremented on every read call, including those that get no bytes, so only chunks read
         * during the first five ticks are dumped.
         */
        static int dumpCount = 0;
        /**
         * Byte offset already returned from the current segment by getBuffer_60; it is reset to 0
         * whenever position moves to the next segment.
         */
        private static long readedBytes_60=0;
        /**
         * Segment number N of the current vid_N.flv, shared by getByteArray, getByteArray1,
         * getByteArray2 and getBuffer_60; start does not reset it.
         */
        private static int position=0;
        /**
         * Reads the next piece of up to 10 MiB from fileBufferCursor into fileBuffer and advances
         * the cursor; a 25 MiB file gives 10, 10 and then 5 MiB over three calls.
         */
        private static void read1() {
            try {
                RandomAccessFile ff = new RandomAccessFile(new File(MediaRecording.getFile_Path()), "r");
                long toReadBytesLenght=(long) (ff.length() - fileBufferCursor);
                if (toReadBytesLenght>=constantLength)
                    toReadBytesLenght=constantLength;
                if (fileBufferCursor!=0)
                    ff.seek(fileBufferCursor);
                {
                    fileBuffer = new byte[(int)toReadBytesLenght];
                    ff.read(fileBuffer);
                    fileBufferCursor += toReadBytesLenght;

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        /**
         * The array is sized from File.length at call time, so bytes appended after that moment
         * are not included.
         */
        private static void read2() {
            File file = new File(MediaRecording.getFile_Path());
            fileBuffer = new byte[(int) file.length()];
            BufferedInputStream buf = null;
            try {
                buf = new BufferedInputStream(new FileInputStream(file));
                buf.read(fileBuffer, 0, fileBuffer.length);
                buf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * The callable runs on a new single-thread executor while the caller blocks on future.get.
         * If the next segment already exists, the current one is taken as finished: it is read
         * whole, deleted and position advances, but only once 3 s have passed since lastRequest.
         * Otherwise the callable spins until the next segment appears. A null result makes
         * bb.length throw inside the try, so the method logs and returns null.
         */
        public static byte[] getByteArray(){
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // Callable instance
            Callable<byte[]> callable = new Callable<byte[]>() {
                @Override
                public byte[] call() {
                    try {
                        // dd is the segment after the current one; its existence is the signal
                        // that the current segment is complete.
                        File dd = new File(MediaRecording.workingFolder, "vid_" + (RealtimeBuffer.position + 1) + ".flv");
                        if (dd.exists()) {
                            try {
                                RandomAccessFile ff = new RandomAccessFile(new File(MediaRecording.workingFolder, "vid_" + RealtimeBuffer.position + ".flv"), "r");
                                long mm = ff.length();
                                byte[] bytes = new byte[(int) mm];
                                ff.read(bytes);
                                MovLog.addLine("++p= " + RealtimeBuffer.position);
                                new File(MediaRecording.workingFolder, "vid_" + RealtimeBuffer.position + ".flv").delete();
                                RealtimeBuffer.position++;
                                MovLog.addLine("return from 1");
                                // Busy-waits without sleeping so that whole-segment returns are
                                // spaced at least 3000 ms after the previous request finished.
                                while (true){
                                    if (Calendar.getInstance().getTimeInMillis() - RealtimeBuffer.lastRequest < 3000)
                                        continue;
                                    break;
                                }
                                return bytes;
                            } catch (Exception e) {
                            }
                        }
                        // Spins until the next segment exists before the current one is read
                        // whole.
                        while (true) {
                            if (dd.exists()) {
                                break;
                            }
                        }
                        if (dd.exists()) {
                            RandomAccessFile ff = new RandomAccessFile(new File(MediaRecording.workingFolder, "vid_" + RealtimeBuffer.position + ".flv"), "r");
                            long mm = ff.length();
                            byte[] bytes = new byte[(int) mm];
                            ff.read(bytes);
                            MovLog.addLine("--p= " + RealtimeBuffer.position);
                            new File(MediaRecording.workingFolder, "vid_" + RealtimeBuffer.position + ".flv").delete();
                            RealtimeBuffer.position++;
                            MovLog.addLine("return from 2");
                            return bytes;
                        }
                    } catch (Exception e) {
                    }
                    MovLog.addLine("null= " + RealtimeBuffer.position);
                    return null;
                }
            };

            // Submit Callable tasks to be executed by thread pool
            Future<byte[]> future = executor.submit(callable);

            // Now retrieve the result
            try {
                byte[] bb = future.get();
                MovLog.addLine("callable= " + bb.length);
                // The executor is shut down after each call, so no worker thread lingers; every
                // call creates a fresh one.
                executor.shutdown();
                lastRequest =  Calendar.getInstance().getTimeInMillis();
                return bb;
            } catch (Exception e) {
                e.printStackTrace();
            }
            MovLog.addLine("callable= null");
            executor.shutdown();
            return null;
        }

        /**
         * Returns an open stream for the segment after position and advances position to it,
         * without deleting anything; with position 2 and vid_3.flv present, position becomes 3 and
         * vid_3.flv is opened. The caller owns and must close the stream.
         */
        public static FileInputStream getByteArray1(){
            try {
                File dd = new File(MediaRecording.workingFolder, "vid_" + (position + 1) + ".flv");
                if (dd.exists()) {
                    position++;
                    return new FileInputStream(new File(MediaRecording.workingFolder, "vid_" + position + ".flv"));
                }
                long lastRq =  Calendar.getInstance().getTimeInMillis();
                // Polls the clock in a tight loop and checks for the file once per elapsed second,
                // so the thread stays busy until the next segment appears.
                while (true){
                    if (Calendar.getInstance().getTimeInMillis() - lastRq>1000) {
                        lastRq = Calendar.getInstance().getTimeInMillis();
                        if (dd.exists()) {
                            position++;
                            return new FileInputStream(new File(MediaRecording.workingFolder, "vid_" + position + ".flv"));
                        }
                    }
                }

            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Returns bytes from the current segment starting at readedBytes_60, up to 3 MiB, waiting
         * until at least 2 MiB are unread or the next segment exists. For a 5,000,000-byte segment
         * the first call returns 3,145,728 bytes; the remaining 1,854,272 is under 2 MiB, so the
         * second call waits for the next segment before returning it.
         */
        public static byte[] getBuffer_60(){
            byte[] ss = new byte[0];
            if (new File(MediaRecording.workingFolder, "vid_" + position + ".flv").exists()) {
                try {
                    RandomAccessFile ff;
                    long mm;
                    while (true){
                        File dd = new File(MediaRecording.workingFolder, "vid_" + position + ".flv");
                        ff = new RandomAccessFile(dd, "r");
                        fileLength = ff.length();
                        mm = ff.length() - readedBytes_60;
                        File d1 = new File(MediaRecording.workingFolder, "vid_" + (position+1) + ".flv");
                        // current segment fully read and the next one is ready: move on to it
                        if (d1.exists() && mm <= 0) {
                            position++;
                            readedBytes_60 = 0;
                            ff.close();
                            try {
                                dd.delete();
                            } catch (Exception ignored) {
                            }
                            continue;
                        }
                        // Stops waiting when at least 2 MiB are unread or the next segment shows
                        // the current one is complete; otherwise the file is closed and reopened
                        // on the next pass with no sleep.
                        if (mm >= 2*1048576 || d1.exists())
                            break;
                        ff.close();
                    }
                    if (mm >= 3 * 1048576) {
                        mm = 3 * 1048576;
                    }
                    if (readedBytes_60 != 0) {
                        ff.seek(readedBytes_60);
                    }
                    ss = new byte[(int) mm];
                    ff.read(ss);
                    ff.close();
                    readedBytes_60 += mm;
                    return ss;
                } catch (Exception ignored) {
                    return ss;
                }
            }
            // If the current segment file does not exist yet, the method waits for it and calls
            // itself again.
            while (!new File(MediaRecording.workingFolder, "vid_" + position + ".flv").exists())
                SystemClock.sleep(100);
            return getBuffer_60();
        }

        public static long getRange() {
            return 0;
        }

        /**
         * Each tick appends whatever toread returns. Below 20 MiB (20971520 bytes) the list only
         * grows: at 19 MiB a 3 MiB chunk is added and the total becomes 22 MiB, so the next chunk
         * takes the branch that also evicts the oldest entry.
         */
        private static void read() {
            byte[] bytes = toread();

            if (bytes.length>0){

                if (listBuffer_size < 20971520L) {
                    listBuffers.add(listBuffers.size(),bytes);
                    listBuffer_size += bytes.length;
                    MovLog.addLine("read.---.list= "+listBuffers.size());
                    MovLog.addLine("read.---.listBuffer_size= "+(listBuffer_size / 1024));
                    MovLog.addLine("read.---.buffer_size= "+(bytes.length / 1024));
                }
                else{
                    listBuffers.add(bytes);

                    if (listBuffers.size()>1) {
                        listBuffer_size-=listBuffers.get(0).length;
                        listBuffers.remove(0);
                        MovLog.addLine("read.+++.remove0");
                    }
                    MovLog.addLine("read.+++.list= "+listBuffers.size());
                }


                try {
                    // The first five ticks write their chunk as mm0.flv to mm4.flv in the working
                    // folder.
                    if ( dumpCount<5) {
                        FileOutputStream out = new FileOutputStream(new File(workingFolder, "mm" +dumpCount+".flv"));
                        out.write(bytes);
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dumpCount ++;
        }


        /**
         * Keeps a ring of chunks whose total stays under 10 MiB: while filling, chunks that fit
         * are appended; after that each chunk overwrites the slot after lastAddPosition, wrapping
         * to 0, so with three slots and lastAddPosition 2 the next chunk goes to slot 0.
         */
        private static void read7() {
            byte[] bytes = toread();

            if (bytes.length>0){

                if ( listBuffer_size + bytes.length<constantLength && filling) {
                    listBuffers.add(bytes);
                    listBuffer_size += bytes.length;
                    lastAddPosition++;
                    MovLog.addLine("read.---.list= "+listBuffers.size());
                    MovLog.addLine("read.---.lastAddPosition= "+lastAddPosition);
                    MovLog.addLine("read.---.listBuffer_size= "+(listBuffer_size / 1024));
                    MovLog.addLine("read.---.buffer_size= "+(bytes.length / 1024));
                }
                else{
                    filling=false;
                    if (lastAddPosition  >= listBuffers.size()-1)
                        lastAddPosition = 0;
                    else
                        lastAddPosition++;
                    MovLog.addLine("read.+++.list= "+listBuffers.size());
                    listBuffers.set(lastAddPosition,bytes);
                    MovLog.addLine("read.+++.lastAddPosition= "+lastAddPosition);
                }
            }
        }

        /**
         * Returns how much the file grew since the previous call, or -1 on an exception; with
         * 4,000,000 bytes last time and 4,500,000 now it returns 500,000. Only files of at most 10
         * MiB are loaded whole into mainBuffer; larger ones leave it unchanged.
         */
        private static long read5() {
            long mm = -1;
            try {
                RandomAccessFile ff = new RandomAccessFile(new File(MediaRecording.getFile_Path()), "r");

                if (ff.length() <= constantLength) {
                    mainBuffer = new byte[(int) ff.length()];
                    ff.read(mainBuffer);
                    mm = ff.length() - iLastFileLength;
                } else {
                    byte[] buf = new byte[(int) constantLength];
                    ff.length();
                    int mainBufferLength = mainBuffer.length;
                    mm = ff.length() - iLastFileLength;
                }
                iLastFileLength = ff.length();
                return mm;
            } catch (Exception e) {
                return mm;
            }
        }

        /**
         * Removes and returns the oldest chunk, or an empty stream when the list is empty, and
         * records its length in iToRead.
         */
        public static ByteArrayInputStream getBuffer() {
            byte[] bytes = new byte[]{};
            if (listBuffers.size()>0){
                bytes = listBuffers.get(0);
                listBuffer_size -= listBuffers.get(0).length;
                listBuffers.remove(0);
            }
            iToRead = bytes.length;
            MovLog.addLine("list= "+listBuffers.size());
            MovLog.addLine("getBuffer= "+bytes.length);
            return new ByteArrayInputStream(bytes);
        }

        /**
         * mainBuffer stays null until start, read3 or read5 assigns it, so a call before that
         * throws NullPointerException.
         */
        public static long getBufferLength() {
            return mainBuffer.length;
        }

        public static long getFileLength() {
            return fileLenght;
        }
    }

    // Builds the ffmpeg segmenting arguments for the stream
    private void Buffer_m3u8_as_mp4(String outFile) {
        // The input is read at its native rate and cut into segments of about 10 s, each with
        // timestamps restarting from zero; the first %s is the source URL and the second the
        // output name.
        String template = "-re -i %s -c:v copy -c:a aac -ar 44100 -ab 128k -ac 2 -strict -2 -flags +global_header -bsf:a aac_adtstoasc -bufsize 20000k -f segment -segment_time 10 -segment_format mp4 -reset_timestamps 1 %s";
        String command = String.format(template, url, outFile);
        MovLog.addLine("ffmpeg_onStart");
        // Splitting on single spaces means the URL and output name must contain no spaces, or they
        // would break into extra arguments.
        String[] cmd = command.split(" ");
    }

    /**
     * The index is ignored and the video_0 pattern path is returned for every slot, so all four
     * ticks target the same name.
     */
    private static String getFile_byLetter(int fileCursor) {
        return video_0.getPath();
    }

    /**
     * This is the path that toread, read1, read3 and read5 open.
     */
    public static String getFile_Path() {
        return video_0.getAbsolutePath();
    }

}
