/*
 * Records from a fake microphone under Robolectric and checks both the recorder's live peak level
 * and the bytes of the file it writes. The shadow source fills every read with alternating samples
 * and then sleeps, so the recorder's reader thread gets a steady stream. The test starts
 * recording, polls the peak, then stops and releases before reading the file, so the header sizes
 * are final by then. The file is parsed as a 44-byte little-endian WAV header followed by 16-bit
 * samples.
 */
package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtAudioRecorderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clearSource() {
		// The source is static shadow state, so it is cleared after each test to keep it from
		// feeding later recorders.
		ShadowAudioRecord.clearSource();
	}

	/** The microphone gives a square wave of +-1000, a buffer each 20 ms. */
	@Test
	public void aRecordingIsAWavFileOfWhatTheMicrophoneGave() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Each 4 bytes hold one positive and one negative little-endian sample. The i + 3
				// bound leaves out a trailing partial pair: with offset 0 and size 10, bytes 0 to
				// 7 are filled and 8 and 9 are left as they were.
				for (int i = offset; i + 3 < offset + size; i += 4) {
					data[i] = (byte) 0xe8; data[i + 1] = 0x03;         // 1000
					data[i + 2] = 0x18; data[i + 3] = (byte) 0xfc;     // -1000
				}
				try {
					// The sleep paces the reads like a device delivering buffers, rather than
					// letting the reader thread spin.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		File wav = new File(folder.getRoot(), "recording.m4a");

		ExtAudioRecorder recorder = ExtAudioRecorder.getInstanse(true);
		recorder.setOutputFile(wav.getPath());
		recorder.prepare();
		recorder.start();
		// The microphone's first buffer, however long the reader's thread takes to start.
		int amplitude = 0;
		// Up to 500 polls of 20 ms, about 10 s in all, before the assertion sees whatever was last
		// read.
		for (int i = 0; i < 500 && amplitude == 0; i++) {
			Thread.sleep(20);
			amplitude = recorder.getMaxAmplitude();
		}
		// A square wave of plus and minus 1000 peaks at 1000.
		assertEquals(1000, amplitude);
		recorder.stop();
		recorder.release();

		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int dataSize = b.capacity() - 44;
		assertEquals("RIFF", new String(b.array(), 0, 4, "US-ASCII"));
		// The RIFF size counts everything after its own 8-byte tag and size field: 44 - 8 = 36
		// header bytes plus the data.
		assertEquals(36 + dataSize, b.getInt(4));
		assertEquals("WAVEfmt ", new String(b.array(), 8, 8, "US-ASCII"));
		assertEquals(1, b.getShort(20));       // PCM
		assertEquals(1, b.getShort(22));       // mono
		assertEquals(44100, b.getInt(24));
		assertEquals(16, b.getShort(34));
		assertEquals("data", new String(b.array(), 36, 4, "US-ASCII"));
		assertEquals(dataSize, b.getInt(40));
		assertTrue(dataSize > 0);
		// The data begins with the first buffer the source gave, so its first two samples are 1000
		// then -1000.
		assertEquals(1000, b.getShort(44));
		assertEquals(-1000, b.getShort(46));
	}
}
