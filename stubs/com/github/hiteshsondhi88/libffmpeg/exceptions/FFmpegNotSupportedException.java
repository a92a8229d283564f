// Stand-in for FFmpeg Android Java's FFmpegNotSupportedException (not served): the device cannot run the binary.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
