/*
 * Reads a hand-built timer file through FileIO, checks each field, then writes it back and expects
 * the same bytes.
 */
package ixrira.v2.components;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ixrira.v2.timer.Timer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The timer file's byte layout.
 */
public class FileIOTest {

	@Test
	void timerFileIsLittleEndianCountModesThenNameAndDelayPerEntry(@TempDir Path tmp) throws Exception {
		// Fields are little-endian: count 2,0 is 2, then counter mode 0 and loop mode 1; delay
		// 0x2C,0x01 is 44 + 256 = 300 and 0,2 is 512.
		byte[] bytes = { 2, 0, 0, 1,
				'K', 'I', 'C', 'K', ' ', ' ', ' ', ' ', 0x2C, 0x01,
				'L', 'O', 'N', 'G', 'N', 'A', 'M', 'E', 0, 2 };
		File in = tmp.resolve("IN.TIM").toFile();
		Files.write(in.toPath(), bytes);
		Timer tmr = FileIO.readTimerFile(in);
		assertEquals(2, tmr.getLength());
		assertEquals(0, tmr.getCounterMode());
		assertEquals(1, tmr.getLoopMode());
		assertArrayEquals(new String[] { "KICK    ", "LONGNAME" }, tmr.getFileNames());
		assertArrayEquals(new short[] { 300, 512 }, tmr.getDelays());

		File out = tmp.resolve("OUT.TIM").toFile();
		FileIO.writeTimerFile(out, tmr);
		// Padding spaces in names must survive the round trip.
		assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));
	}
}
