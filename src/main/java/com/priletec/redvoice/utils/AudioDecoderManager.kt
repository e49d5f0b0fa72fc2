/*
 * Converts an audio file into 16 kHz mono 16-bit PCM on a background thread started by
 * startDecord. Each converted chunk goes to one emit function, which appends it to a .pcm file in
 * the cache directory and hands it to onAudioDecordDataRead on that thread. readWav is tried
 * first; when it returns false, decodeWithCodec decodes through MediaExtractor and MediaCodec.
 * Both paths pass raw chunks through toMono16k. Success with the file path, or failure, is posted
 * to the main thread after the output stream is closed.
 */
package com.priletec.redvoice.utils

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import com.dorlevik.log.RsLog
import com.priletec.rsbaselib.utils.AppContext
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 音频解码：把音频文件解码为 16kHz、单声道、16位 PCM，分段回调给听写，并写入 PCM 文件。
 * WAV 文件直接读取其 PCM 数据，其他格式用 MediaExtractor/MediaCodec 解码。
 */
class AudioDecoderManager {

    interface AudioDecordDataCallback {
        /**
         * 解码完成，pcmFileStr 为 PCM 文件路径（主线程回调）
         */
        fun onAudioDecordSuccess(pcmFileStr: String)

        /**
         * 解码出的 PCM 数据（解码线程回调）
         */
        fun onAudioDecordDataRead(audiodata: ByteArray)

        /**
         * 解码失败（主线程回调）
         */
        fun onAudioDecordError()
    }

    /**
     * Read at each delivery, so changing or clearing it affects chunks from a decode already
     * running.
     */
    private var mCallback: AudioDecordDataCallback? = null
    /**
     * Completion and error callbacks are posted through this handler, so they run on the main
     * thread.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())

    fun setAudioDecordDataCallback(callback: AudioDecordDataCallback?) {
        mCallback = callback
    }

    fun startDecord(path: String) {
        Thread {
            val source = File(path)
            // Named after the source without its extension, so a.mp3 becomes a.pcm in the cache
            // directory; an existing file of that name is overwritten.
            val pcmFile = File(AppContext.getInstance().applicationContext.cacheDir,
                source.nameWithoutExtension + ".pcm")
            try {
                FileOutputStream(pcmFile).use { out ->
                    val emit: (ByteArray) -> Unit = { pcm ->
                        out.write(pcm)
                        mCallback?.onAudioDecordDataRead(pcm)
                    }
                    // readWav returns false only before emitting anything, so the codec path
                    // starts from an empty output file.
                    if (!readWav(source, emit)) {
                        decodeWithCodec(path, emit)
                    }
                }
                // Reached only after use has closed the stream, so the file is complete when its
                // path is delivered.
                mMainHandler.post { mCallback?.onAudioDecordSuccess(pcmFile.absolutePath) }
            } catch (e: Exception) {
                // Any exception, such as a missing audio track or an unreadable file, ends in the
                // error callback; data already emitted stays in the file.
                RsLog.w("音频解码失败. path = $path", e)
                mMainHandler.post { mCallback?.onAudioDecordError() }
            }
        }.start()
    }

    /**
     * 16位 PCM 的 WAV 文件直接读取 data 块；不是 WAV 时返回 false
     */
    private fun readWav(file: File, emit: (ByteArray) -> Unit): Boolean {
        // Needs at least 44 bytes, "RIFF" at offset 0 and "WAVE" at offset 8; anything else
        // returns false.
        RandomAccessFile(file, "r").use { raf ->
            val head = ByteArray(12)
            if (raf.length() < 44 || raf.read(head) != 12
                || String(head, 0, 4) != "RIFF" || String(head, 8, 4) != "WAVE") {
                return false
            }
            // These defaults, 16 kHz mono, apply if the data chunk comes before any fmt chunk.
            var sampleRate = AudioRecordManager.SAMPLE_RATE
            var channels = 1
            val chunk = ByteArray(8)
            // Walks the chunks in order; each starts with a 4-byte id and a 4-byte little-endian
            // size.
            while (raf.read(chunk) == 8) {
                val id = String(chunk, 0, 4)
                // The size is read as unsigned 32 bits, so values above Int.MAX_VALUE stay
                // positive.
                val size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).int.toLong() and 0xffffffffL
                if (id == "fmt ") {
                    val fmt = ByteArray(size.toInt())
                    raf.readFully(fmt)
                    val fmtBuf = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN)
                    // In the fmt chunk the channel count sits at offset 2, the sample rate at 4
                    // and the bits per sample at 14.
                    channels = fmtBuf.getShort(2).toInt()
                    sampleRate = fmtBuf.getInt(4)
                    // Any other bit depth returns false and goes to the codec path.
                    if (fmtBuf.getShort(14).toInt() != 16) return false
                } else if (id == "data") {
                    // The end is clamped to the file length, so a declared size larger than the
                    // file stops at the real end.
                    val end = minOf(raf.filePointer + size, raf.length())
                    // 1024 frames per read: 2048 bytes for mono, 4096 for stereo.
                    val buffer = ByteArray(channels * 2 * 1024)
                    while (raf.filePointer < end) {
                        val read = raf.read(buffer, 0, minOf(buffer.size.toLong(), end - raf.filePointer).toInt())
                        if (read <= 0) break
                        // copyOf(read) trims a shorter last read, so no stale bytes from the
                        // previous read are emitted.
                        emit(toMono16k(buffer.copyOf(read), sampleRate, channels))
                    }
                    // Only the first data chunk is read; later chunks are ignored.
                    return true
                } else {
                    // Other chunks are skipped, plus one pad byte when their size is odd, since
                    // RIFF keeps chunks at even offsets.
                    raf.seek(raf.filePointer + size + (size and 1))
                }
            }
            // Reaching the end of the file without a data chunk counts as not WAV.
            return false
        }
    }

    /**
     * Uses the first track whose mime starts with "audio/"; sample rate and channel count start
     * from that track's format and are replaced when the codec reports a new output format.
     */
    private fun decodeWithCodec(path: String, emit: (ByteArray) -> Unit) {
        val extractor = MediaExtractor()
        extractor.setDataSource(path)
        var format: MediaFormat? = null
        for (i in 0 until extractor.trackCount) {
            val f = extractor.getTrackFormat(i)
            if (f.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true) {
                extractor.selectTrack(i)
                format = f
                break
            }
        }
        // With no audio track the extractor is released here, because the try/finally below is not
        // entered; the exception reaches startDecord's catch.
        if (format == null) {
            extractor.release()
            throw IllegalArgumentException("no audio track")
        }
        var codec: MediaCodec? = null
        // stop() is valid only after start() succeeded, so finally checks this flag.
        var started = false
        try {
            var sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            codec.configure(format, null, null, 0)
            codec.start()
            started = true
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            while (true) {
                if (!inputDone) {
                    // The timeout is in microseconds, so each dequeue waits up to 10 ms.
                    val inIndex = codec.dequeueInputBuffer(10000)
                    if (inIndex >= 0) {
                        val size = extractor.readSampleData(codec.getInputBuffer(inIndex)!!, 0)
                        // A negative size means the extractor has no more samples; an empty buffer
                        // flagged END_OF_STREAM tells the codec to flush.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                            // advance() moves to the next sample only after this one was queued.
                            extractor.advance()
                        }
                    }
                }
                // Other negative indexes, such as INFO_TRY_AGAIN_LATER, just loop again.
                val outIndex = codec.dequeueOutputBuffer(info, 10000)
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Later buffers are converted with the format the codec actually outputs,
                    // which can differ from the track's.
                    sampleRate = codec.outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    channels = codec.outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                } else if (outIndex >= 0) {
                    // Copies the output before releaseOutputBuffer hands the buffer back to the
                    // codec.
                    val pcm = ByteArray(info.size)
                    codec.getOutputBuffer(outIndex)!!.get(pcm)
                    codec.releaseOutputBuffer(outIndex, false)
                    // Empty buffers, such as a bare end-of-stream buffer, are not emitted.
                    if (pcm.isNotEmpty()) emit(toMono16k(pcm, sampleRate, channels))
                    // The loop ends only when an output buffer carries END_OF_STREAM.
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            }
        } finally {
            // The codec is stopped and released, and the extractor released, on every exit,
            // including exceptions.
            if (started) codec?.stop()
            codec?.release()
            extractor.release()
        }
    }

    /**
     * 16位 PCM 转为单声道（各声道取平均）、16kHz（按最近采样点取样）
     */
    private fun toMono16k(pcm: ByteArray, sampleRate: Int, channels: Int): ByteArray {
        // Input already at 16 kHz mono is returned unchanged, so a WAV in AudioRecordManager's
        // format passes straight through.
        if (sampleRate == AudioRecordManager.SAMPLE_RATE && channels == 1) {
            return pcm
        }
        val input = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        // Frames count one sample per channel; for example, 4096 bytes of 44100 Hz stereo is 2048
        // samples, which is 1024 frames.
        val frames = input.remaining() / channels
        // That chunk gives 1024 * 16000 / 44100 = 371 output frames, truncated; each chunk is
        // converted on its own.
        val outFrames = (frames.toLong() * AudioRecordManager.SAMPLE_RATE / sampleRate).toInt()
        val out = ByteBuffer.allocate(outFrames * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until outFrames) {
            // Output frame i reads input frame i * sampleRate / 16000 rounded down; at 44100 Hz, i
            // = 1 reads frame 2 and i = 2 reads frame 5.
            val frame = (i.toLong() * sampleRate / AudioRecordManager.SAMPLE_RATE).toInt()
            var sum = 0
            // Summed as an Int, so adding channels cannot overflow a short before dividing.
            for (c in 0 until channels) sum += input.get(frame * channels + c)
            // For example, left 1000 and right -200 average to 400.
            out.putShort((sum / channels).toShort())
        }
        return out.array()
    }
}
