/*
 * Drives the timer tab as a user would: a timer is opened from the list, edited with the mode
 * check boxes, row text fields and row buttons, then saved, created or deleted. Saved files are
 * read back with FileIO and compared with a Timer built by hand.
 */
package ixrira.v2.timer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ixrira.v2.components.FileIO;
import ixrira.v2.gui.FrameTestSupport;
import ixrira.v2.gui.SampleBrowsePanel;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The "Timer files" tab: opening, editing, saving, creating and deleting timers.
 */
public class TimerEditPanelTest extends FrameTestSupport {

	@Test
	void openingATimerShowsItsModesAndNumberedRows() throws Exception {
		makeCard();
		bindCard();
		select(list(TimerBrowsePanel.class), "T1.TIM");
		assertFalse(button(frame, "Loop sequence").isSelected());
		assertTrue(button(frame, "Start counter at end of track").isSelected());
		// Each row reads number, space, the name padded to eight, space, delay: 1, KICK and four
		// spaces, then 5.
		assertEquals(List.of("1 KICK     5", "2 SNARE    10"), rowTexts());
		select(list(TimerBrowsePanel.class), "a2.tim");
		assertTrue(button(frame, "Loop sequence").isSelected());
		assertFalse(button(frame, "Start counter at end of track").isSelected());
		assertEquals(List.of("1 CLAP     7"), rowTexts());
	}

	@Test
	void rowButtonsSetRemoveInsertAndPlay() throws Exception {
		makeCard();
		byte[] pcm = wav(file("SAMPLES/KICK.wav"), 800);
		wav(file("SAMPLES/longsamplename.wav"), 10);
		bindCard();
		select(list(TimerBrowsePanel.class), "a2.tim");
		// On the only row, - blanks the name and keeps the delay 7 instead of removing the row.
		click(row(0), "-");
		assertEquals(List.of("1          7"), rowTexts());

		// a2.tim is edited, so opening T1.TIM asks first; No leaves a2.tim as it was.
		later(() -> list(TimerBrowsePanel.class).setSelectedValue("T1.TIM", true));
		answer("No");
		Files.deleteIfExists(PLAYED);
		click(row(0), "P");
		assertPlayed(pcm);
		select(list(SampleBrowsePanel.class), "snare.WAV");
		click(row(0), "<<");
		// + on row 1 adds a row with the same name and delay, SNARE 10, giving three rows.
		click(row(1), "+");
		assertEquals(List.of("1 SNARE    5", "2 SNARE    10", "3 SNARE    10"), rowTexts());
		// With several rows, - removes row 0 and the rest are renumbered from 1.
		click(row(0), "-");
		assertEquals(List.of("1 SNARE    10", "2 SNARE    10"), rowTexts());

		select(list(SampleBrowsePanel.class), "longsamplename.wav");
		clickLater(row(1), "<<");
		// longsamplename is too long, so the new name longs is typed; the row shows LONGS and
		// longs.wav exists on the card.
		answer("OK", "longs");
		assertEquals(List.of("1 SNARE    10", "2 LONGS    10"), rowTexts());
		assertTrue(file("SAMPLES/longs.wav").exists());
	}

	@Test
	void saveWritesModesNamesAndDelays() throws Exception {
		makeCard();
		bindCard();
		select(list(TimerBrowsePanel.class), "T1.TIM");
		click(frame, "Loop sequence");
		click(frame, "Start counter at end of track");
		onEdt(() -> {
			all(row(0), JTextField.class).get(0).setText("HAT     ");
			// The second text field of a row is its delay.
			all(row(1), JTextField.class).get(1).setText("300");
		});
		click(frame, "Save timer");
		Timer saved = new Timer((short) 2);
		// The check boxes were toggled from T1.TIM's loop off, counter on, so loop mode is 1 and
		// counter mode is left unset.
		saved.setLoopMode((byte) 1);
		saved.setSample(0, "HAT     ", (short) 5);
		saved.setSample(1, "SNARE   ", (short) 300);
		assertEquals(saved, FileIO.readTimerFile(file("TIMERS/T1.TIM")));
	}

	@Test
	void newTimerNeedsACardAndIsWrittenInTimersWithOneBlankRow() throws Exception {
		makeCard();
		clickLater(frame, "New timer");
		assertEquals("Warning: Please select an SD card first.", answer("OK"));
		bindCard();
		clickLater(frame, "New timer");
		// The chooser opens in TIMERS and a name without extension gets .TIM; the file is one
		// blank row with delay 0 and both mode bytes set.
		assertEquals(file("TIMERS").getCanonicalFile(), choose(file("TIMERS/NEWT")));
		assertArrayEquals(new byte[] { 1, 0, 1, 1, ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', 0, 0 },
				Files.readAllBytes(file("TIMERS/NEWT.TIM").toPath()));
		assertEquals(List.of("a2.tim", "NEWT.TIM", "T1.TIM"), names(list(TimerBrowsePanel.class)));
		assertTrue(button(frame, "Loop sequence").isSelected());
		assertTrue(button(frame, "Start counter at end of track").isSelected());
		assertEquals(List.of("1          0"), rowTexts());

		clickLater(frame, "New timer");
		// A name that already ends in .tim is written under that name.
		choose(file("TIMERS/low.tim"));
		assertTrue(file("TIMERS/low.tim").exists());
	}

	@Test
	void deleteTimerRemovesTheSelectedFile() throws Exception {
		makeCard();
		bindCard();
		select(list(TimerBrowsePanel.class), "a2.tim");
		click(frame, "Delete timer");
		assertFalse(file("TIMERS/a2.tim").exists());
		assertEquals(List.of("T1.TIM"), names(list(TimerBrowsePanel.class)));
	}

	/** @return each row shown as its number, name and delay */
	private List<String> rowTexts() throws Exception {
		return onEdt(() -> {
			List<String> texts = new ArrayList<>();
			for (TimerSamplePanel row : rows()) {
				texts.add(all(row, JLabel.class).get(0).getText() + " " + row.getFileName() + " " + row.getDelay());
			}
			return texts;
		});
	}
}
