package ixrira.v2.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import ixrira.v2.config.ConfigEditPanel;
import ixrira.v2.config.ConfigSamplePanel;
import ixrira.v2.timer.TimerEditPanel;
import ixrira.v2.timer.TimerSamplePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Makes the frame as DSLaunch does and a card in a temporary folder, and drives both
 * as a user would: modal dialogs are answered from the test thread.
 */
public abstract class FrameTestSupport {

	/** Where the sound device stand-in writes what is played */
	protected static final Path PLAYED = Paths.get("target/played.raw");

	@TempDir
	protected Path tmp;
	protected File card;
	protected DSFrame frame;

	@BeforeEach
	void openFrame() throws Exception {
		card = tmp.resolve("card").toFile();
		onEdt(() -> {
			frame = new DSFrame();
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.setSize(1000, 720);
			frame.setVisible(true);
		});
	}

	@AfterEach
	void closeFrame() throws Exception {
		onEdt(() -> {
			frame.stopSound();
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	/** Runs the code on the event thread and waits for it. */
	@SuppressWarnings("unchecked")
	protected static <T> T onEdt(Callable<T> code) throws Exception {
		Object[] box = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				box[0] = code.call();
			} catch (Throwable t) {
				box[1] = t;
			}
		});
		if (box[1] instanceof Exception) {
			throw (Exception) box[1];
		} else if (box[1] != null) {
			throw (Error) box[1];
		}
		return (T) box[0];
	}

	/** Runs the code on the event thread and waits for it. */
	protected static void onEdt(Runnable code) throws Exception {
		onEdt(() -> {
			code.run();
			return null;
		});
	}

	/** Starts an action that opens a modal dialog, without waiting for it. */
	protected static void later(Runnable code) {
		SwingUtilities.invokeLater(code);
	}

	/** Makes the test card: three configs, two timers, two WAV samples and a text file. */
	protected void makeCard() throws IOException {
		File main = new File(card, "SETTINGS/MAIN");
		main.mkdirs();
		write(new File(main, "PRESETS.CNF"), config("KICK", "SNARE"));
		write(new File(main, "b.PRE"), config("SNARE"));
		write(new File(main, "A.pre"), config());
		new File(card, "TIMERS").mkdirs();
		Files.write(file("TIMERS/T1.TIM").toPath(), new byte[] { 2, 0, 1, 0,
				'K', 'I', 'C', 'K', ' ', ' ', ' ', ' ', 5, 0,
				'S', 'N', 'A', 'R', 'E', ' ', ' ', ' ', 10, 0 });
		Files.write(file("TIMERS/a2.tim").toPath(), new byte[] { 1, 0, 0, 1,
				'C', 'L', 'A', 'P', ' ', ' ', ' ', ' ', 7, 0 });
		new File(card, "SAMPLES").mkdirs();
		wav(file("SAMPLES/KICK.wav"), 800);
		wav(file("SAMPLES/snare.WAV"), 800);
		write(file("SAMPLES/readme.txt"), "not a sample");
	}

	/** @return the file at this path on the card */
	protected File file(String path) {
		return new File(card, path);
	}

	/** @return a config of these names in the first slots and blank slots after them */
	protected static String config(String... names) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 21; i++) {
			sb.append(String.format("%-8s", i < names.length ? names[i] : ""));
		}
		return sb.toString();
	}

	/** Writes the text to the file in ASCII. */
	protected static void write(File f, String text) throws IOException {
		Files.write(f.toPath(), text.getBytes("US-ASCII"));
	}

	/** @return the file's text, read in ASCII */
	protected static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "US-ASCII");
	}

	/**
	 * Writes a WAV file of 16-bit mono frames at 8 kHz.
	 * @return its PCM data
	 */
	protected static byte[] wav(File f, int frames) throws IOException {
		byte[] pcm = new byte[frames * 2];
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (byte) (i * 7);
		}
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, frames),
				AudioFileFormat.Type.WAVE, f);
		return pcm;
	}

	/** Waits until the sound device stand-in has written this data. */
	protected static void assertPlayed(byte[] pcm) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (Files.exists(PLAYED) && Arrays.equals(pcm, Files.readAllBytes(PLAYED))) {
				return;
			}
			Thread.sleep(100);
		}
		fail("the sound device did not get the sample's data");
	}

	/** Asserts that no sample plays. */
	protected static void assertNothingPlayed() throws Exception {
		Thread.sleep(1000);
		assertFalse(Files.exists(PLAYED), "a sample played");
	}

	/**
	 * Makes the stand-in's output a pipe: a player that opens the sound device then waits
	 * until the test reads the pipe in assertStopped.
	 */
	protected static void holdPlayer() throws Exception {
		Files.deleteIfExists(PLAYED);
		assertEquals(0, new ProcessBuilder("mkfifo", PLAYED.toString()).start().waitFor());
	}

	/** Asserts that the held player was stopped before it played anything. */
	protected static void assertStopped() throws Exception {
		byte[] played = Files.readAllBytes(PLAYED);
		Files.delete(PLAYED);
		assertEquals(0, played.length, "the sound did not stop");
	}

	/** @return all components of this type under the container, in the order they are laid out */
	protected static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof JMenu) {
				found.addAll(all(((JMenu) child).getPopupMenu(), type));
			} else if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	/** @return the first component of this type in the frame */
	protected <T extends Component> T part(Class<T> type) {
		return all(frame, type).get(0);
	}

	/** @return config slot i: 0 is slot R */
	protected ConfigSamplePanel slot(int i) {
		return all(part(ConfigEditPanel.class), ConfigSamplePanel.class).get(i);
	}

	/** @return the timer's row i, counted from 0 */
	protected TimerSamplePanel row(int i) {
		return rows().get(i);
	}

	/** @return the timer's rows */
	protected List<TimerSamplePanel> rows() {
		return all(part(TimerEditPanel.class), TimerSamplePanel.class);
	}

	/** @return the first button, menu item or check box with this text under the container */
	protected static AbstractButton button(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Clicks a button that opens no dialog. */
	protected static void click(Container c, String text) throws Exception {
		onEdt(() -> button(c, text).doClick());
	}

	/** Starts a click on a button that opens a modal dialog. */
	protected static void clickLater(Container c, String text) {
		later(() -> button(c, text).doClick());
	}

	/** @return the names the list shows */
	protected static List<Object> names(JList<?> list) throws Exception {
		return onEdt(() -> {
			List<Object> names = new ArrayList<>();
			for (int i = 0; i < list.getModel().getSize(); i++) {
				names.add(list.getModel().getElementAt(i));
			}
			return names;
		});
	}

	/** @return the list inside the first panel of this type */
	protected JList<?> list(Class<? extends Container> panel) {
		return all(part(panel), JList.class).get(0);
	}

	/** Selects a name in a list as a click does, when no dialog follows. */
	protected static void select(JList<?> list, String name) throws Exception {
		onEdt(() -> list.setSelectedValue(name, true));
	}

	/** @return the modal dialog that shows now, waiting for it up to ten seconds */
	protected static JDialog dialog() throws Exception {
		for (int i = 0; i < 100; i++) {
			JDialog shown = onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						return (JDialog) w;
					}
				}
				return null;
			});
			if (shown != null) {
				return shown;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	/** Asserts that no dialog opens. */
	protected static void assertNoDialog() throws Exception {
		Thread.sleep(300);
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				assertTrue(!(w instanceof JDialog) || !w.isShowing(), "a dialog opened");
			}
		});
	}

	/**
	 * Answers the option pane that shows, typing the text first where it asks for one.
	 * @return the dialog's title and message
	 */
	protected static String answer(String buttonText, String... typed) throws Exception {
		JDialog d = dialog();
		String shown = onEdt(() -> {
			JOptionPane pane = all(d, JOptionPane.class).get(0);
			String message = d.getTitle() + ": " + pane.getMessage();
			if (typed.length > 0) {
				all(pane, JTextField.class).get(0).setText(typed[0]);
			}
			button(pane, buttonText).doClick();
			return message;
		});
		onEdt(() -> { });
		return shown;
	}

	/**
	 * Approves the file chooser that shows with this file, or cancels it with null.
	 * @return the directory the chooser showed
	 */
	protected static File choose(File selected) throws Exception {
		JDialog d = dialog();
		File shown = onEdt(() -> {
			JFileChooser jfc = all(d, JFileChooser.class).get(0);
			File dir = jfc.getCurrentDirectory().getCanonicalFile();
			if (selected == null) {
				jfc.cancelSelection();
			} else {
				jfc.setSelectedFile(selected);
				jfc.approveSelection();
			}
			return dir;
		});
		onEdt(() -> { });
		return shown;
	}

	/** Binds the card through "Select SD card...". */
	protected void bindCard() throws Exception {
		clickLater(frame, "Select SD card...");
		choose(card);
	}
}
