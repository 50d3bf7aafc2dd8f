/*
 * Runs a state machine over one AudioRecord. prepare writes a 44-byte WAV header whose two sizes
 * are zero. start launches a reader thread that copies each buffer to the file and folds the
 * buffer's peak into maxAmplitude. stop ends that loop, joins the thread and patches the two
 * sizes. The volatile state field is the only signal between the caller's thread and the reader. A
 * prepare or start made out of order logs and moves to ERROR, and from ERROR no call records
 * again.
 */
package com.ixbenix.ta.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone through AudioRecord into a WAV file (16-bit mono PCM at 44.1 kHz), and
 * tells the loudest sample since the last getMaxAmplitude call, as MediaRecorder does. Used as
 * getInstanse, setOutputFile, prepare, start, then stop and release; stop and release may be
 * called again.
 */
public class ExtAudioRecorder {

	private static final String TAG = "ExtAudioRecorder";
	private static final int SAMPLE_RATE = 44100;
	/**
	 * The sum of the header fields that prepare writes: 12 bytes of RIFF/WAVE tags, 24 of fmt
	 * chunk and 8 of data chunk header.
	 */
	private static final int HEADER_SIZE = 44;

	private enum State { INITIALIZING, READY, RECORDING, STOPPED, ERROR }

	/**
	 * Written by the caller's thread and by the reader thread, which sets ERROR on a write
	 * failure. It is volatile so the reader's loop sees STOPPED from stop.
	 */
	private volatile State state;
	private final AudioRecord audioRecord;
	private final byte[] buffer;
	private String filePath;
	private RandomAccessFile file;
	private Thread reader;
	/**
	 * Bytes of PCM written after the header. Only the reader thread adds to it, and stop reads it
	 * after join.
	 */
	private int payloadSize;
	/**
	 * The peak since the last getMaxAmplitude call, guarded by this object's lock because the
	 * reader thread and callers both touch it.
	 */
	private int maxAmplitude;

	/**
	 * @param uncompressed the form asked for; callers ask for uncompressed PCM (true), the one
	 *                     form this recorder writes
	 */
	public static ExtAudioRecorder getInstanse(Boolean uncompressed) {
		return new ExtAudioRecorder();
	}

	private ExtAudioRecorder() {
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// Holds at least 0.1 s of audio: 44100 / 10 samples * 2 bytes = 8820 bytes, or the device
		// minimum if that is larger. AudioRecord gets four times this so it can hold sound while
		// the thread writes to the file.
		buffer = new byte[Math.max(minSize, SAMPLE_RATE / 10 * 2)];
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer.length * 4);
		// A microphone that fails to open leaves the recorder in ERROR, so prepare refuses it.
		state = audioRecord.getState() == AudioRecord.STATE_INITIALIZED ? State.INITIALIZING : State.ERROR;
	}

	public void setOutputFile(String path) {
		// The path is taken only before prepare; later calls are ignored without a log.
		if (state == State.INITIALIZING) {
			filePath = path;
		}
	}

	/** Opens the output file and writes the WAV header, whose sizes stop() fills in. */
	public void prepare() {
		if (state != State.INITIALIZING || filePath == null) {
			Log.e(TAG, "prepare() called in state " + state);
			state = State.ERROR;
			return;
		}
		try {
			file = new RandomAccessFile(filePath, "rw");
			// Truncates a file left by an earlier recording, so its old tail does not follow the
			// new data.
			file.setLength(0);
			// RandomAccessFile writes big-endian, so every numeric WAV field below is
			// byte-reversed into the little-endian order the format needs. The tags go out as one
			// byte per char.
			file.writeBytes("RIFF");
			// The RIFF chunk size, which stop fills in as 36 + payload.
			file.writeInt(0);
			file.writeBytes("WAVE");
			file.writeBytes("fmt ");
			// The fmt chunk: length 16, format 1 (PCM), 1 channel, 44100 Hz, byte rate 88200
			// (44100 * 2), block align 2 and 16 bits per sample.
			file.writeInt(Integer.reverseBytes(16));
			file.writeShort(Short.reverseBytes((short) 1));
			file.writeShort(Short.reverseBytes((short) 1));
			file.writeInt(Integer.reverseBytes(SAMPLE_RATE));
			file.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
			file.writeShort(Short.reverseBytes((short) 2));
			file.writeShort(Short.reverseBytes((short) 16));
			file.writeBytes("data");
			// The data chunk size at offset 40, also filled in by stop.
			file.writeInt(0);
			state = State.READY;
		} catch (IOException e) {
			Log.e(TAG, "prepare() could not open " + filePath, e);
			state = State.ERROR;
		}
	}

	public void start() {
		if (state != State.READY) {
			Log.e(TAG, "start() called in state " + state);
			state = State.ERROR;
			return;
		}
		payloadSize = 0;
		audioRecord.startRecording();
		// State turns RECORDING before the thread starts; otherwise its loop would exit at once.
		state = State.RECORDING;
		reader = new Thread(new Runnable() {
			@Override
			public void run() {
				while (state == State.RECORDING) {
					// A negative count is an AudioRecord error code rather than a length.
					int read = audioRecord.read(buffer, 0, buffer.length);
					if (read < 0) {
						Log.e(TAG, "Could not read the microphone: " + read);
						// The loop ends but state stays RECORDING, so stop still joins and writes
						// the header for the bytes saved so far.
						break;
					}
					int loudest = 0;
					// Samples are little-endian 16-bit: the low byte is masked to 0..255 and the
					// high byte keeps its sign. For example, bytes 0x00, 0x80 give -32768, whose
					// absolute value as an int is 32768. The bound i + 1 < read skips a trailing
					// odd byte.
					for (int i = 0; i + 1 < read; i += 2) {
						loudest = Math.max(loudest, Math.abs((short) ((buffer[i + 1] << 8) | (buffer[i] & 0xff))));
					}
					noteAmplitude(loudest);
					try {
						file.write(buffer, 0, read);
						payloadSize += read;
					} catch (IOException e) {
						Log.e(TAG, "Could not write to " + filePath, e);
						// ERROR ends the loop at its next check.
						state = State.ERROR;
					}
				}
			}
		}, TAG);
		reader.start();
	}

	/** Stops recording and completes the WAV file; does nothing unless recording. */
	public void stop() {
		if (state != State.RECORDING) {
			return;
		}
		// STOPPED is set first so that the reader leaves its loop once its current read returns.
		state = State.STOPPED;
		audioRecord.stop();
		try {
			// Waiting for the reader makes payloadSize final and keeps any file write from racing
			// the header seeks below.
			reader.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the header is then patched with the size current at
			// that moment.
			Thread.currentThread().interrupt();
		}
		try {
			file.seek(4);
			// For example, 88200 bytes (one second) give a RIFF size of 44 - 8 + 88200 = 88236.
			file.writeInt(Integer.reverseBytes(HEADER_SIZE - 8 + payloadSize));
			file.seek(40);
			file.writeInt(Integer.reverseBytes(payloadSize));
		} catch (IOException e) {
			Log.e(TAG, "Could not complete " + filePath, e);
			state = State.ERROR;
		}
		// The file is closed even when patching failed.
		closeFile();
	}

	/** Stops a recording still running, then frees the microphone. */
	public void release() {
		stop();
		// Closes a file that prepare opened when start never ran, since stop then does nothing.
		closeFile();
		audioRecord.release();
	}

	/** The largest absolute sample read since the last call, 0 when none. */
	public synchronized int getMaxAmplitude() {
		int amplitude = maxAmplitude;
		maxAmplitude = 0;
		return amplitude;
	}

	/**
	 * Called by the reader thread once per buffer; it keeps the largest value until
	 * getMaxAmplitude reads and resets it.
	 */
	private synchronized void noteAmplitude(int amplitude) {
		maxAmplitude = Math.max(maxAmplitude, amplitude);
	}

	private void closeFile() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				Log.e(TAG, "Could not close " + filePath, e);
			}
			// Nulling the field makes later calls, such as release after stop, do nothing.
			file = null;
		}
	}
}
