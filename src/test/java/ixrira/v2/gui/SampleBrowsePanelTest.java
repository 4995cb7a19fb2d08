/*
 * Checks the All samples list through the frame: which files it lists and in what order, playing
 * on selection with Autoplay samples and stopping with Stop sound, deleting after a Yes/No
 * question from the button or the Delete key, and copying dropped files. Drops are delivered by
 * calling the list's DropTarget directly with a Drop event that records how the list answered.
 */
package ixrira.v2.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

/**
 * The "All samples" list: listing, playing, deleting and dropping samples.
 */
public class SampleBrowsePanelTest extends FrameTestSupport {

	@Test
	void listShowsWavFilesSortedAndRefreshAddsNewOnes() throws Exception {
		makeCard();
		wav(file("SAMPLES/a.Wav"), 10);
		bindCard();
		JList<?> samples = list(SampleBrowsePanel.class);
		// Any case of the .wav extension counts, readme.txt is left out, and order ignores case.
		assertEquals(List.of("a.Wav", "KICK.wav", "snare.WAV"), names(samples));
		wav(file("SAMPLES/b.wav"), 10);
		click(frame, "Refresh dir");
		assertEquals(List.of("a.Wav", "b.wav", "KICK.wav", "snare.WAV"), names(samples));
	}

	@Test
	void autoplayPlaysTheSelectedSampleAndStopSoundStopsIt() throws Exception {
		makeCard();
		byte[] pcm = wav(file("SAMPLES/KICK.wav"), 4000);
		bindCard();
		JList<?> samples = list(SampleBrowsePanel.class);
		// KICK.wav has 4000 frames here, so played data must match this file's PCM; PLAYED is
		// cleared first so only new output counts.
		Files.deleteIfExists(PLAYED);
		select(samples, "KICK.wav");
		assertPlayed(pcm);

		Files.deleteIfExists(PLAYED);
		click(frame, "Autoplay samples");
		select(samples, "snare.WAV");
		// With Autoplay samples turned off, selecting a sample must write nothing within a second.
		assertNothingPlayed();

		click(frame, "Autoplay samples");
		// Autoplay is on again; the pipe holds the player so Stop sound can end it before any data
		// is read.
		holdPlayer();
		select(samples, "KICK.wav");
		click(frame, "Stop sound");
		assertStopped();
	}

	@Test
	void deleteAsksAndOnlyYesDeletesTheSample() throws Exception {
		makeCard();
		bindCard();
		JList<?> samples = list(SampleBrowsePanel.class);
		select(samples, "snare.WAV");
		clickLater(frame, "Delete sample");
		assertEquals("Confirm: Are you sure you want to delete snare.WAV?", answer("No"));
		assertTrue(file("SAMPLES/snare.WAV").exists());

		select(samples, "snare.WAV");
		later(() -> {
			// The key press goes straight to the list's key listeners inside later, since the
			// confirmation that follows is modal.
			KeyEvent delete = new KeyEvent(samples, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
			for (KeyListener kl : samples.getKeyListeners()) {
				kl.keyPressed(delete);
			}
		});
		answer("Yes");
		assertFalse(file("SAMPLES/snare.WAV").exists());
		assertEquals(List.of("KICK.wav"), names(samples));
	}

	@Test
	void droppedFilesAreCopiedIntoSamplesAndOtherDropsRejected() throws Exception {
		makeCard();
		bindCard();
		File added = tmp.resolve("new.wav").toFile();
		// Same name as a sample on the card but 20 frames instead of 800, so the copy must replace
		// the card's KICK.wav.
		File replacing = new File(tmp.toFile(), "KICK.wav");
		wav(added, 10);
		wav(replacing, 20);
		// The card's own file is dropped too and must come out unchanged.
		File own = file("SAMPLES/snare.WAV");
		byte[] ownBytes = Files.readAllBytes(own.toPath());
		JList<?> samples = list(SampleBrowsePanel.class);
		DropTarget target = samples.getDropTarget();

		Drop files = new Drop(target, new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return flavor.isFlavorJavaFileListType();
			}

			public Object getTransferData(DataFlavor flavor) {
				return List.of(added, replacing, own);
			}
		});
		onEdt(() -> target.drop(files));
		assertTrue(files.completed);
		assertArrayEquals(Files.readAllBytes(added.toPath()), Files.readAllBytes(file("SAMPLES/new.wav").toPath()));
		assertArrayEquals(Files.readAllBytes(replacing.toPath()), Files.readAllBytes(file("SAMPLES/KICK.wav").toPath()));
		assertArrayEquals(ownBytes, Files.readAllBytes(own.toPath()));
		assertEquals(List.of("KICK.wav", "new.wav", "snare.WAV"), names(samples));

		// Plain text offers no file list flavor, so the list must reject it.
		Drop text = new Drop(target, new StringSelection("new.wav"));
		onEdt(() -> target.drop(text));
		assertTrue(text.rejected);
	}

	/** A drop as the platform hands it to the list's drop listener. */
	private static class Drop extends DropTargetDropEvent {

		private static final long serialVersionUID = 1L;
		private final Transferable data;
		boolean completed;
		boolean rejected;

		Drop(DropTarget target, Transferable data) {
			// Copy as both the drop action and the source actions, at the origin, in the list's
			// own drop context.
			super(target.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY);
			this.data = data;
		}

		@Override
		public Transferable getTransferable() {
			return data;
		}

		/**
		 * Accepting does nothing here; only completion and rejection are recorded for the
		 * assertions.
		 */
		@Override
		public void acceptDrop(int action) {
		}

		@Override
		public void rejectDrop() {
			rejected = true;
		}

		@Override
		public void dropComplete(boolean success) {
			completed = success;
		}
	}
}
