/*
 * Host stand-in for the microphone behind MediaRecorder: a Robolectric shadow (robolectric.properties
 * registers it) that keeps Robolectric's own state keeping and, on stop, leaves at the output path a
 * real recording in the container and codec that the app set, made by Debian's ffmpeg from a tone
 * as long as the device's clock ran between start and stop (the output's -t, as a source duration of
 * 0 would never end; a stop at once leaves a file with no sound). The recording's length and title are
 * then told to the metadata reader, as for the files HostSetup adds.
 */
package com.rallario.stubs;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.util.Map;

@Implements(MediaRecorder.class)
public class MicrophoneRecorder extends ShadowMediaRecorder {
	/** ffmpeg's muxer for each MediaRecorder.OutputFormat. */
	private static final Map<Integer, String> FORMATS = Map.of(MediaRecorder.OutputFormat.THREE_GPP, "3gp",
			MediaRecorder.OutputFormat.MPEG_4, "mp4", MediaRecorder.OutputFormat.AAC_ADTS, "adts",
			MediaRecorder.OutputFormat.OGG, "ogg");
	/** ffmpeg's encoder and sample rate for each MediaRecorder.AudioEncoder that it can encode. */
	private static final Map<Integer, String[]> ENCODERS = Map.of(MediaRecorder.AudioEncoder.AAC,
			new String[] { "aac", "44100" }, MediaRecorder.AudioEncoder.VORBIS, new String[] { "libvorbis", "44100" },
			MediaRecorder.AudioEncoder.OPUS, new String[] { "libopus", "48000" });

	private long startedAt;

	@Implementation
	@Override
	protected void start() {
		super.start();
		startedAt = SystemClock.elapsedRealtime();
	}

	@Implementation
	@Override
	protected void stop() {
		boolean recording = getState() == STATE_RECORDING;
		super.stop();
		if (recording) {
			record((SystemClock.elapsedRealtime() - startedAt) / 1000.0);
		}
	}

	private void record(double seconds) {
		String[] encoder = ENCODERS.get(getAudioEncoder());
		int rate = getAudioSamplingRate() > 0 ? getAudioSamplingRate() : Integer.parseInt(encoder[1]);
		try {
			Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
					"sine=frequency=440:sample_rate=" + rate, "-t", String.valueOf(seconds), "-ac", "1", "-c:a",
					encoder[0], "-f", FORMATS.get(getOutputFormat()), getOutputPath()).inheritIO().start();
			p.waitFor();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		HostSetup.addMetadata(getOutputPath());
	}
}
