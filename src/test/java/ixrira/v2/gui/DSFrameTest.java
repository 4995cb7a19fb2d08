/*
 * Checks the main window: the menu, tabs and icon at start, binding and disconnecting a card,
 * refusing a folder without configs, and the question asked before an action would drop unsaved
 * config or timer edits. editConfig and editTimer make an edit, asksAbout answers No and checks
 * the file, and the last test answers Yes and reads back what was saved.
 */
package ixrira.v2.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ixrira.v2.components.FileIO;
import ixrira.v2.config.ConfigBrowsePanel;
import ixrira.v2.config.ConfigEditPanel;
import ixrira.v2.timer.Timer;
import ixrira.v2.timer.TimerBrowsePanel;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/**
 * The main window: start, the SD card menu and the questions about unsaved changes.
 */
public class DSFrameTest extends FrameTestSupport {

	@Test
	void startShowsMenuTabsSampleListAndIcon() throws Exception {
		JMenu menu = frame.getJMenuBar().getMenu(0);
		assertEquals("SD card", menu.getText());
		assertEquals("Select SD card...", menu.getItem(0).getText());
		assertEquals("Disconnect", menu.getItem(1).getText());
		JTabbedPane tabs = part(JTabbedPane.class);
		assertEquals("Config files", tabs.getTitleAt(0));
		assertEquals("Timer files", tabs.getTitleAt(1));
		assertEquals("All samples", all(part(SampleBrowsePanel.class), JLabel.class).get(0).getText());
		assertNotNull(list(SampleBrowsePanel.class));
		assertNotNull(frame.getIconImage());
	}

	@Test
	void selectedCardFillsSortedListsAndDisconnectEmptiesThem() throws Exception {
		makeCard();
		bindCard();
		assertEquals(card, frame.getCurrentRoot());
		// PRESETS.CNF comes first, the other lists are in case-insensitive order, and readme.txt
		// is left out of the samples.
		assertEquals(List.of("PRESETS.CNF", "A.pre", "b.PRE"), names(list(ConfigBrowsePanel.class)));
		assertEquals(List.of("a2.tim", "T1.TIM"), names(list(TimerBrowsePanel.class)));
		assertEquals(List.of("KICK.wav", "snare.WAV"), names(list(SampleBrowsePanel.class)));
		// Opens a config and a timer so that Disconnect must also clear the slots and the rows.
		select(list(ConfigBrowsePanel.class), "PRESETS.CNF");
		select(list(TimerBrowsePanel.class), "T1.TIM");

		click(frame, "Disconnect");
		assertNull(frame.getCurrentRoot());
		assertEquals(List.of(), names(list(ConfigBrowsePanel.class)));
		assertEquals(List.of(), names(list(TimerBrowsePanel.class)));
		assertEquals(List.of(), names(list(SampleBrowsePanel.class)));
		assertEquals(config(), onEdt(() -> part(ConfigEditPanel.class).getPendingConfig()));
		assertEquals(0, rows().size());
	}

	@Test
	void directoryWithoutSettingsIsRefused() throws Exception {
		makeCard();
		bindCard();
		// A card is already bound; picking its SAMPLES folder, which has no SETTINGS, is refused
		// and leaves no card bound.
		clickLater(frame, "Select SD card...");
		choose(new File(card, "SAMPLES"));
		assertTrue(answer("OK").startsWith("Invalid selection: No config file found"));
		assertNull(frame.getCurrentRoot());
		assertEquals(List.of(), names(list(ConfigBrowsePanel.class)));
	}

	@Test
	void editedFileAsksBeforeEachActionAndNoKeepsIt() throws Exception {
		makeCard();
		editConfig();
		// Where an action went ahead after No, editConfig or editTimer makes a fresh edit before
		// the next step.
		asksAbout("SETTINGS/MAIN/PRESETS.CNF", () -> list(ConfigBrowsePanel.class).setSelectedValue("b.PRE", true));
		editConfig();
		asksAbout("SETTINGS/MAIN/PRESETS.CNF", () -> button(frame, "New config").doClick());
		// After No, New config still opens its chooser; cancelling it keeps the edit, so the next
		// action asks again.
		choose(null);
		asksAbout("SETTINGS/MAIN/PRESETS.CNF", () -> button(frame, "Select SD card...").doClick());
		choose(null);
		editConfig();
		asksAbout("SETTINGS/MAIN/PRESETS.CNF", () -> button(frame, "Disconnect").doClick());
		editTimer();
		asksAbout("TIMERS/T1.TIM", () -> list(TimerBrowsePanel.class).setSelectedValue("a2.tim", true));
		editTimer();
		asksAbout("TIMERS/T1.TIM", () -> button(frame, "New timer").doClick());
		choose(null);
		asksAbout("TIMERS/T1.TIM", () -> button(frame, "Delete timer").doClick());
		editConfig();
		asksAbout("SETTINGS/MAIN/PRESETS.CNF", () -> button(frame, "Delete config").doClick());
		// Writes the card files again so PRESETS.CNF exists for editConfig after Delete config.
		makeCard();
		editConfig();
		asksAbout("SETTINGS/MAIN/PRESETS.CNF", () -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
	}

	@Test
	void yesSavesTheEditedFilesAndClosingStopsTheSound() throws Exception {
		makeCard();
		editConfig();
		later(() -> list(ConfigBrowsePanel.class).setSelectedValue("b.PRE", true));
		// Yes saves PRESETS.CNF with slot R blank before b.PRE opens; b.PRE has no edits, so
		// moving on to A.pre asks nothing.
		answer("Yes");
		assertEquals(config("", "SNARE"), read(file("SETTINGS/MAIN/PRESETS.CNF")));
		later(() -> list(ConfigBrowsePanel.class).setSelectedValue("A.pre", true));
		assertNoDialog();

		select(list(TimerBrowsePanel.class), "T1.TIM");
		click(row(0), "-");
		// T1.TIM now holds only SNARE 10; holdPlayer makes PLAYED a pipe so the player started by
		// selecting KICK.wav blocks until it is read.
		holdPlayer();
		later(() -> {
			list(SampleBrowsePanel.class).setSelectedValue("KICK.wav", true);
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		});
		answer("Yes");
		// Reading the pipe releases the player; no bytes means closing stopped it before it
		// played. The saved timer keeps counter mode 1 from the file.
		assertStopped();
		Timer saved = new Timer((short) 1);
		saved.setCounterMode((byte) 1);
		saved.setSample(0, "SNARE   ", (short) 10);
		assertEquals(saved, FileIO.readTimerFile(file("TIMERS/T1.TIM")));
	}

	/** Binds the card, opens PRESETS.CNF and blanks its slot R. */
	private void editConfig() throws Exception {
		bindCard();
		select(list(ConfigBrowsePanel.class), "PRESETS.CNF");
		click(slot(0), "-");
	}

	/** Binds the card, opens T1.TIM and removes its first row. */
	private void editTimer() throws Exception {
		bindCard();
		select(list(TimerBrowsePanel.class), "T1.TIM");
		click(row(0), "-");
	}

	/** Starts the action and answers No to its question about the edited file, which stays as it was. */
	private void asksAbout(String path, Runnable action) throws Exception {
		File edited = file(path);
		byte[] before = Files.readAllBytes(edited.toPath());
		// later, because the question is a modal dialog that answer must close from the test
		// thread.
		later(action);
		assertTrue(answer("No").contains("(" + edited.getName() + ") has some unsaved changes"));
		// A delete action can remove the file after No, so the bytes are compared only while it
		// exists.
		if (edited.exists()) {
			assertArrayEquals(before, Files.readAllBytes(edited.toPath()));
		}
	}
}
