/*
 * Drives the config tab as a user would: each test builds a card with makeCard, binds it with
 * bindCard, picks a config and a sample, then presses slot or frame buttons and checks the slots,
 * the pending config and the files on the card. A config is 21 space-padded eight-character slots,
 * slot R first.
 */
package ixrira.v2.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ixrira.v2.gui.FrameTestSupport;
import ixrira.v2.gui.SampleBrowsePanel;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The "Config files" tab: opening, editing, saving, creating and deleting configs.
 */
public class ConfigEditPanelTest extends FrameTestSupport {

	@Test
	void openingAConfigFillsSlotsRAndOneToTwentyInOrder() throws Exception {
		makeCard();
		String[] names = new String[21];
		for (int i = 0; i < 21; i++) {
			names[i] = "S" + i;
		}
		write(file("SETTINGS/MAIN/b.PRE"), config(names));
		bindCard();
		select(list(ConfigBrowsePanel.class), "b.PRE");
		for (int i = 0; i < 21; i++) {
			// Slot 0 is labelled R and slots 1 to 20 by number; names come back padded to eight
			// characters, so S0 reads as S0 followed by six spaces.
			assertEquals(i == 0 ? "R" : String.valueOf(i), all(slot(i), JLabel.class).get(0).getText());
			assertEquals(String.format("%-8s", names[i]), slot(i).getFileName());
		}
	}

	@Test
	void slotButtonsSetBlankAndPlayTheSample() throws Exception {
		makeCard();
		byte[] pcm = wav(file("SAMPLES/KICK.wav"), 800);
		bindCard();
		select(list(ConfigBrowsePanel.class), "PRESETS.CNF");
		select(list(SampleBrowsePanel.class), "snare.WAV");
		// The selected snare.WAV goes into slot 5 upper-cased, without its extension and padded to
		// eight.
		click(slot(5), "<<");
		assertEquals("SNARE   ", slot(5).getFileName());
		click(slot(1), "-");
		assertEquals("        ", slot(1).getFileName());
		// Clears earlier output so assertPlayed only accepts what the P press on slot 0, which
		// holds KICK, plays.
		Files.deleteIfExists(PLAYED);
		click(slot(0), "P");
		assertPlayed(pcm);
	}

	@Test
	void longSampleNameAsksForANewNameAndRenamesTheFile() throws Exception {
		makeCard();
		wav(file("SAMPLES/longsamplename.wav"), 10);
		bindCard();
		select(list(ConfigBrowsePanel.class), "PRESETS.CNF");
		select(list(SampleBrowsePanel.class), "longsamplename.wav");
		// The name longsamplename is longer than eight characters, so the click asks for a new
		// name; Cancel leaves the slot blank and the file untouched.
		clickLater(slot(3), "<<");
		answer("Cancel");
		assertEquals("        ", slot(3).getFileName());
		assertTrue(file("SAMPLES/longsamplename.wav").exists());

		clickLater(slot(3), "<<");
		assertTrue(answer("OK", "longs").startsWith("Input new filename: File name is too long"));
		assertEquals("LONGS   ", slot(3).getFileName());
		assertTrue(file("SAMPLES/longs.wav").exists());
		assertFalse(file("SAMPLES/longsamplename.wav").exists());
	}

	@Test
	void slotButtonsWarnWhileNoConfigIsOpen() throws Exception {
		makeCard();
		bindCard();
		select(list(SampleBrowsePanel.class), "snare.WAV");
		for (String action : new String[] { "<<", "-", "P" }) {
			clickLater(slot(2), action);
			assertEquals("Warning: Please select a config file first.", answer("OK"));
		}
		// With no config open the pending config stays all 21 slots blank.
		assertEquals(config(), onEdt(() -> part(ConfigEditPanel.class).getPendingConfig()));
	}

	@Test
	void saveWritesTheSlotsAndRefusesASlotThatIsNotEightLong() throws Exception {
		makeCard();
		bindCard();
		select(list(ConfigBrowsePanel.class), "A.pre");
		select(list(SampleBrowsePanel.class), "KICK.wav");
		click(slot(20), "<<");
		click(frame, "Save config");
		// A.pre starts blank, so the saved text is 20 blank slots (160 spaces) followed by KICK
		// padded to eight: 168 characters.
		String saved = config().substring(8) + "KICK    ";
		assertEquals(saved, read(file("SETTINGS/MAIN/A.pre")));

		// A three-character slot makes the save fail and the file keep its last saved text.
		onEdt(() -> all(slot(0), JTextField.class).get(0).setText("ABC"));
		clickLater(frame, "Save config");
		assertTrue(answer("OK").startsWith("Error while attempting to save"));
		assertEquals(saved, read(file("SETTINGS/MAIN/A.pre")));
	}

	@Test
	void newConfigNeedsACardAndWritesTheSlotsShownInSettings() throws Exception {
		makeCard();
		clickLater(frame, "New config");
		assertEquals("Warning: Please select an SD card first.", answer("OK"));
		bindCard();
		select(list(ConfigBrowsePanel.class), "PRESETS.CNF");
		clickLater(frame, "New config");
		// The chooser opens in SETTINGS/MAIN and the new file holds the slots of the open
		// PRESETS.CNF.
		assertEquals(file("SETTINGS/MAIN").getCanonicalFile(), choose(file("SETTINGS/MAIN/NEW.PRE")));
		assertEquals(config("KICK", "SNARE"), read(file("SETTINGS/MAIN/NEW.PRE")));
		assertEquals(List.of("PRESETS.CNF", "A.pre", "b.PRE", "NEW.PRE"), names(list(ConfigBrowsePanel.class)));
	}

	@Test
	void deleteConfigRemovesTheSelectedFile() throws Exception {
		makeCard();
		bindCard();
		select(list(ConfigBrowsePanel.class), "b.PRE");
		click(frame, "Delete config");
		assertFalse(file("SETTINGS/MAIN/b.PRE").exists());
		assertEquals(List.of("PRESETS.CNF", "A.pre"), names(list(ConfigBrowsePanel.class)));
	}

	@Test
	void configOfOtherThan168CharactersIsRefusedByTheReader() throws Exception {
		makeCard();
		bindCard();
		select(list(ConfigBrowsePanel.class), "PRESETS.CNF");
		File longer = file("SETTINGS/MAIN/A.pre");
		// 169 characters, one more than 21 slots of eight.
		write(longer, config() + "X");
		// onEdt rethrows the exception raised on the event thread, so assertThrows sees it;
		// afterwards the open PRESETS.CNF stays pending.
		assertThrows(IllegalArgumentException.class,
				() -> onEdt(() -> part(ConfigEditPanel.class).setWorkingConfig(longer)));
		assertEquals(config("KICK", "SNARE"), onEdt(() -> part(ConfigEditPanel.class).getPendingConfig()));
	}
}
