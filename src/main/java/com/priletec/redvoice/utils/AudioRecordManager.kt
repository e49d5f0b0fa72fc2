/*
 * Records microphone audio as 16 kHz mono 16-bit PCM through one shared instance. startRecord
 * opens the target file and makes sure it begins with a 44-byte WAV header. It then starts a
 * thread that reads the AudioRecord, appends to the file and passes each chunk to the callback.
 * pauseRecord and stopRecord change mStatus, which ends that loop, and wait for the thread, whose
 * finally rewrites the header with the final data size and closes the file. A later startRecord
 * with the same path while paused appends to that file.
 */
package com.priletec.redvoice.utils

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.dorlevik.log.RsLog
import java.io.File
import java.io.RandomAccessFile

/**
 * 录音管理：以 16kHz、单声道、16位 PCM 采集麦克风数据，
 * 每次读到的数据交给回调（供讯飞听写使用），同时写入 WAV 文件；暂停后再开始会接着写入同一文件。
 */
class AudioRecordManager private constructor() {

    interface AudioRecordDataCallback {
        /**
         * Called on the recording thread with a fresh copy of each chunk.
         */
        fun onAudioRecordDataRead(audiodata: ByteArray)
    }

    companion object {
        const val SAMPLE_RATE = 16000
        /**
         * 16000 samples x 2 bytes = 32000 bytes per second.
         */
        private const val BYTES_PER_SECOND = SAMPLE_RATE * 2
        private const val WAV_HEADER_SIZE = 44

        /**
         * The private constructor and this lazy value give one shared instance, created on the
         * first getInstance().
         */
        private val sInstance: AudioRecordManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AudioRecordManager() }

        @JvmStatic
        fun getInstance(): AudioRecordManager = sInstance

        /**
         * 写入 WAV 文件头（16kHz 单声道 16位），dataSize 为 PCM 数据字节数
         */
        private fun writeWavHeader(file: RandomAccessFile, dataSize: Long) {
            // Fields in order: RIFF size, fmt size 16, format 1 (PCM), 1 channel, sample rate,
            // byte rate 32000, block align 2, 16 bits, then the data size; 10 s of audio is 320000
            // data bytes and a RIFF size of 320036.
            val header = java.nio.ByteBuffer.allocate(WAV_HEADER_SIZE).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            header.put("RIFF".toByteArray()).putInt((dataSize + 36).toInt()).put("WAVE".toByteArray())
            header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            header.putInt(SAMPLE_RATE).putInt(BYTES_PER_SECOND).putShort(2).putShort(16)
            header.put("data".toByteArray()).putInt(dataSize.toInt())
            // The header always goes to offset 0, leaving the file pointer at 44, so a caller must
            // seek before writing more.
            file.seek(0)
            file.write(header.array())
        }
    }

    /**
     * Written under the lock by the control methods and read without it by the recording thread,
     * whose loop must see pause or stop.
     */
    @Volatile
    private var mStatus = AudioRecordStatus.STATUS_NO_READY
    /**
     * Compared with the next path to decide whether to append; stopRecord clears it.
     */
    private var mFilePath: String? = null
    private var mRecordThread: Thread? = null
    private var mCallback: AudioRecordDataCallback? = null

    fun setAudioRecordDataCallback(callback: AudioRecordDataCallback?) {
        mCallback = callback
    }

    /**
     * 开始录音；暂停状态下以同一路径再次调用则续录
     */
    @SuppressLint("MissingPermission")
    @Synchronized
    fun startRecord(path: String?) {
        // Ignored while already recording or when there is no path.
        if (mStatus == AudioRecordStatus.STATUS_START || path.isNullOrEmpty()) {
            return
        }
        // Appending needs both a pause and the same path; otherwise the file is truncated and a
        // new header written.
        val append = mStatus == AudioRecordStatus.STATUS_PAUSE && path == mFilePath
        mFilePath = path
        // Uses the device minimum buffer, but at least 1280 bytes, which is 40 ms of audio.
        val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            .coerceAtLeast(BYTES_PER_SECOND / 25)
        val audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        // On a failed init the status stays as it was and no file is opened.
        if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
            RsLog.w("AudioRecord 初始化失败.")
            audioRecord.release()
            return
        }
        // Open failures release the recorder and rethrow, leaving the status unchanged.
        val file = try {
            RandomAccessFile(File(path), "rw")
        } catch (e: Exception) {
            audioRecord.release()
            throw e
        }
        try {
            // A file shorter than a header is rewritten from scratch even when appending.
            if (!append || file.length() < WAV_HEADER_SIZE) {
                file.setLength(0)
                writeWavHeader(file, 0)
            }
            // Seeks to the end, so new PCM follows the header or the earlier data.
            file.seek(file.length())
        } catch (e: Exception) {
            audioRecord.release()
            file.close()
            throw e
        }
        // Set before the thread starts, so its loop condition is already true.
        mStatus = AudioRecordStatus.STATUS_START
        audioRecord.startRecording()
        mRecordThread = Thread {
            val buffer = ByteArray(bufferSize)
            val startTime = System.nanoTime()
            var total = 0L
            try {
                // Runs until pause or stop changes the status, or a read error breaks out.
                while (mStatus == AudioRecordStatus.STATUS_START) {
                    val read = audioRecord.read(buffer, 0, buffer.size)
                    if (read < 0) {
                        RsLog.w("AudioRecord read error = $read")
                        break
                    }
                    // Zero-byte reads are retried at once.
                    if (read == 0) continue
                    file.write(buffer, 0, read)
                    // A copy is handed on because the buffer is reused for the next read.
                    mCallback?.onAudioRecordDataRead(buffer.copyOf(read))
                    // 读取速度不超过实时采样速率
                    total += read
                    // Audio time of the bytes read minus wall time elapsed; 64000 bytes is 2000
                    // ms, so if 1500 ms have passed the thread sleeps 500 ms.
                    val aheadMs = total * 1000 / BYTES_PER_SECOND - (System.nanoTime() - startTime) / 1000000
                    if (aheadMs > 0) Thread.sleep(aheadMs)
                }
            } catch (e: Exception) {
                RsLog.w("录音写入异常.", e)
            } finally {
                // Runs on every exit, so the header always ends up with the real data size: the
                // file length minus 44.
                audioRecord.stop()
                audioRecord.release()
                writeWavHeader(file, file.length() - WAV_HEADER_SIZE)
                file.close()
            }
        }
        mRecordThread!!.start()
    }

    /**
     * 暂停录音，文件保持可续录
     */
    @Synchronized
    fun pauseRecord() {
        // Calls in any other state do nothing.
        if (mStatus == AudioRecordStatus.STATUS_START) {
            mStatus = AudioRecordStatus.STATUS_PAUSE
            // Joining waits until the thread has finalized the header and closed the file, so a
            // following startRecord can reopen it.
            mRecordThread?.join()
            mRecordThread = null
        }
    }

    /**
     * 结束录音，文件完成写入
     */
    @Synchronized
    fun stopRecord() {
        // After a pause the thread is already null, so only the status changes.
        if (mStatus == AudioRecordStatus.STATUS_START || mStatus == AudioRecordStatus.STATUS_PAUSE) {
            mStatus = AudioRecordStatus.STATUS_STOP
            mRecordThread?.join()
            mRecordThread = null
        }
        // Cleared in every case, so the next startRecord never appends.
        mFilePath = null
    }
}
