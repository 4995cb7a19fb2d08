package ixrira.v2.components;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays a WAV file on the default audio device 
 * until its end, or until it is stopped.
 */
public class AePlayWave implements Runnable {

	private String filename;
	private volatile boolean stopped = false;

	/**
	 * Constructs a player for the given WAV file
	 * @param wavfile the path of the file to play
	 */
	public AePlayWave(String wavfile) {
		filename = wavfile;
	}

	/**
	 * Ends the playing; a player stopped before it runs plays nothing.
	 */
	public void stop() {
		stopped = true;
	}

	@Override
	public void run() {
		try (AudioInputStream ais = AudioSystem.getAudioInputStream(new File(filename))) {
			AudioFormat format = ais.getFormat();
			DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
			try (SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info)) {
				line.open(format);
				line.start();
				byte[] buffer = new byte[4096];
				int read;
				while (!stopped && (read = ais.read(buffer, 0, buffer.length)) != -1) {
					line.write(buffer, 0, read);
				}
				if (!stopped) {
					line.drain();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
