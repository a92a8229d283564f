/*
 * Decodes one local media file twice over, through two independent loops that each open their own
 * MediaExtractor and MediaCodec on the same path. decodeVideo hands frames to a caller-supplied
 * Surface and holds each one until its presentation time, measured from when the loop started.
 * decodeAudio copies decoded PCM into an AudioTrack from createAudioTrack, rebuilding that track
 * whenever the decoder reports a new output format. The only state shared between calls is the
 * file path and audioSessionId, which every created track reads and then overwrites. Each loop
 * configures and starts the codec, fetches its buffer arrays, selects a track, runs until
 * end-of-stream or fifty idle passes, then stops and releases everything in a finally block.
 */
package com.lanbenia.mov;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the local file "fe". Track 0 is treated as video and rendered to a surface, and track 1
 * as audio played through an AudioTrack.
 */
public class MediaFileDecoder {
    /**
     * A relative path, so it resolves against the process working directory; each decode method
     * opens it separately.
     */
    File file = new File("fe");
    /**
     * -1 means no session yet. After the first createAudioTrack call it holds a real session id,
     * and every later track is created in that session.
     */
    private int audioSessionId = -1;
    public void decodeVideo(Surface surface) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(file.getPath());
        MediaFormat format = extractor.getTrackFormat(0); // get the video track
        MediaCodec decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        // Passing the surface makes the codec render decoded frames itself, so the loop never
        // reads output pixel data.
        decoder.configure(format, surface, null, 0);
        decoder.start();

        // The ids returned by dequeueInputBuffer index into this array, so it must be fetched
        // after start().
        ByteBuffer[] inputBuffers = decoder.getInputBuffers();
        ByteBuffer[] outputBuffers = decoder.getOutputBuffers(); // output is now streamed to a Surface
        // Only the selected track yields samples from readSampleData, so this must happen before
        // the loop reads.
        extractor.selectTrack(0);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputLeft = true;
        boolean outputDone = false;
        int outputBufferId;
        int times = 0;
        // Wall-clock anchor for pacing: elapsed milliseconds since this point are compared with
        // each frame's presentation time.
        long startTime = System.currentTimeMillis();
        // times counts passes since the last non-empty output. Fifty idle passes end the loop even
        // without end-of-stream. Each pass waits up to 5000 µs for input and 5000 µs for output,
        // so this is about 0.5 s at most.
        try {
        while (!outputDone && times < 50) {
            times++;
            if (inputLeft) {
                // Feed a new frame into the decoder
                int inputBufferId = decoder.dequeueInputBuffer(5000);
                if (inputBufferId >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufferId];
                    // Copies the current sample to offset 0 of the codec buffer and returns its
                    // byte count, or a negative value once no samples remain.
                    int sampleSize = extractor.readSampleData(inputBuffer, 0);
                    long sampleTime = 0;
                    // A negative size means the samples are exhausted. An empty buffer flagged
                    // end-of-stream is queued and feeding stops.
                    if (sampleSize < 0) {
                        sampleSize = 0;
                        inputLeft = false;
                    } else {
                        sampleTime = extractor.getSampleTime();
                    }
                    decoder.queueInputBuffer(inputBufferId, 0, sampleSize, sampleTime,
                            !inputLeft ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    // Advance only after a real sample was queued.
                    if (inputLeft) {
                        extractor.advance();
                    }
                }
            }

            // Negative results other than the two handled below, such as a timeout, fall through,
            // and the next pass tries again.
            outputBufferId = decoder.dequeueOutputBuffer(info, 5000);
            if (outputBufferId >= 0) {
                if (info.size > 0) {
                    times = 0;
                }

                // Wait until the frame's presentation time is reached
                while (info.presentationTimeUs / 1000L > System.currentTimeMillis() - startTime) {
                    try {
                        Thread.sleep(5);
                    }catch(Exception e){
                        break;
                    }
                }
                // true renders the frame to the surface as the buffer goes back to the codec.
                decoder.releaseOutputBuffer(outputBufferId, true);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputDone = true;
                }
            } else if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = decoder.getOutputBuffers();
            } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                format = decoder.getOutputFormat();
            }
        }
        } finally {
        // Runs even if decoding throws. The codec is stopped before release, and the extractor is
        // released last.
        decoder.stop();
        decoder.release();
            extractor.release();
        }
    }
    /**
     * Builds and starts a 16-bit PCM streaming track from a format's sample rate and channel
     * count, and records its session id for reuse by later tracks.
     */
    private AudioTrack createAudioTrack(MediaFormat format) {
        int    channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        // Any channel count other than 1 is played as stereo.
        if (channelCount == 1) {
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        }
        // The container format or the decoder output format must carry this key, or getInteger
        // throws.
        int    sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // Eight times the minimum: a 3528-byte minimum gives 28224 bytes.
        int    bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT)*8;
        AudioTrack audioTrack;
        // The first track opens a new session. Later tracks reuse its id, so replacements stay in
        // the same session.
        if(audioSessionId == -1){
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRate,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM);
        }else {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRate,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM,
                    audioSessionId);
        }
        // Starting playback here lets later streaming writes be heard as soon as they are queued.
        audioTrack.play();
        // Applies to both branches: the first track's new id is stored, and a reused id is stored
        // again unchanged.
        audioSessionId = audioTrack.getAudioSessionId();
        return audioTrack;
    }
    public void decodeAudio() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(file.getPath());
        MediaFormat format = extractor.getTrackFormat(1); // get the audio track
        MediaCodec decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        // With no surface, decoded audio comes back in the output ByteBuffers, which the loop
        // copies out.
        decoder.configure(format, null, null, 0);
        decoder.start();

        ByteBuffer[] inputBuffers = decoder.getInputBuffers();
        ByteBuffer[] outputBuffers = decoder.getOutputBuffers();
        extractor.selectTrack(1);
        // The first track uses the container's rate and channel count. It stays in use until the
        // decoder reports its own output format.
        AudioTrack audioTrack = createAudioTrack(format);

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputLeft = true;
        boolean outputDone = false;
        int outputBufferId;
        int times = 0;
        try {
        // The same fifty-pass idle limit as the video loop applies here.
        while (!outputDone && times < 50) {
            times++;
            if (inputLeft) {
                // Feed a new frame into the decoder
                int inputBufferId = decoder.dequeueInputBuffer(5000);
                if (inputBufferId >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufferId];
                    int sampleSize = extractor.readSampleData(inputBuffer, 0);
                    long sampleTime = 0;
                    if (sampleSize < 0) {
                        sampleSize = 0;
                        inputLeft = false;
                    } else {
                        sampleTime = extractor.getSampleTime();
                    }
                    decoder.queueInputBuffer(inputBufferId, 0, sampleSize, sampleTime, !inputLeft ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    if (inputLeft) {
                        extractor.advance();
                    }
                }
            }

            outputBufferId = decoder.dequeueOutputBuffer(info, 5000);
            if (outputBufferId >= 0) {
                if (info.size > 0) {
                    times = 0;
                }
                // Output ids index into the latest array, which is refreshed below when the codec
                // reports the buffers changed.
                ByteBuffer buffer = outputBuffers[outputBufferId];
                // Sized from info.size. Empty buffers, such as a bare end-of-stream, are released
                // without writing.
                byte[] chunk = new byte[info.size];
                // Copies info.size bytes starting at the buffer's current position.
                buffer.get(chunk); // Read the buffer all at once
                buffer.clear(); // Reset the buffer before it is returned to the codec
                if (chunk.length > 0) {
                    // In stream mode this blocking write returns only after the bytes are queued,
                    // which holds the loop to playback speed.
                    audioTrack.write(chunk, 0, chunk.length); // AudioTrack write data
                }
                // false because audio output has no surface to render to.
                decoder.releaseOutputBuffer(outputBufferId, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputDone = true;
                }
            } else if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = decoder.getOutputBuffers();
            } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track is rebuilt from the decoder's output format, so the rate and channels
                // follow the decoded audio rather than the container. The old track is stopped
                    // and released first.
                format = decoder.getOutputFormat();
                audioTrack.stop();
                    audioTrack.release();
                // createAudioTrack passes the stored session id, so the replacement track joins
                // the same session as the one it replaces.
                audioTrack = createAudioTrack(decoder.getOutputFormat());
            }
        }
        } finally {
        decoder.stop();
        decoder.release();
            // Releases whichever track is current, the replacement if the format changed, before
            // the extractor is freed.
            audioTrack.release();
            extractor.release();
        }
    }
}
