/*
 * Drives the real Editor window end to end. Each test builds a fresh Editor on the event thread,
 * clicks its buttons and menu items by their text, and answers from the test thread the modal
 * dialogs that those clicks raise. doClick does not return while a modal dialog is up, so click
 * posts the click and hands back a latch. The test then answers the file chooser and the option
 * panes in the order the editor shows them, and finished waits for the click to return. Images are
 * written to ./images, which is emptied before each test, and the desktop holds the original frame
 * at index 0 and its rendering at index 1.
 */
package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the real window through its menus, buttons and dialogs. Needs a display (xvfb-run).
 */
public class EditorTest {
	/**
	 * Relative to the working directory, which is where Open's chooser is expected to start.
	 */
	private final File images = new File("images"); // ./images under the working directory
	private Editor editor;
	private JDesktopPane desktop;

	@Before
	public void show() throws Exception {
		// Deletes only the plain files. listFiles would return null if mkdirs had failed and the
		// folder did not exist.
		images.mkdirs();
		for (File file : images.listFiles())
			file.delete();
		// invokeAndWait makes sure editor and desktop are set before the test body runs.
		SwingUtilities.invokeAndWait(() -> {
			editor = new Editor();
			editor.setVisible(true);
			desktop = (JDesktopPane) find(editor, JDesktopPane.class, null);
		});
	}

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> editor.dispose());
	}

	/** The first component under c of the given type, and with the given text when it is a button. */
	static Component find(Container c, Class<?> type, String text) {
		// A JMenu keeps its items in its popup, not among its child components, so they are
		// reached through getMenuComponents.
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
		for (Component child : children) {
			// The search is depth-first in component order. The cast to AbstractButton happens
			// only when a text is given.
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Clicks the editor's button or menu item on the event thread; the latch opens when the click has returned. */
	CountDownLatch click(String text) {
		CountDownLatch done = new CountDownLatch(1);
		// invokeLater keeps the test thread free, because the click stays blocked until the dialog
		// it opens is answered.
		SwingUtilities.invokeLater(() -> {
			((AbstractButton) find(editor, AbstractButton.class, text)).doClick();
			done.countDown();
		});
		return done;
	}

	/** Waits for the click to return: a dialog left open keeps it from returning. */
	static void finished(CountDownLatch click) throws InterruptedException {
		// A click that opened a dialog nobody answered times out after 30 seconds and fails the
		// test.
		assertTrue("the click did not return", click.await(30, TimeUnit.SECONDS));
	}

	/** Waits for a showing dialog that holds a component of the given type. */
	static <T> T dialog(Class<T> type) throws Exception {
		// Polls up to 300 times, 100 ms apart, which is about 30 seconds in all.
		for (int i = 0; i < 300; i++) {
			Object[] found = new Object[1];
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && found[0] == null)
						found[0] = type.isInstance(w) ? w : find(w, type, null);
			});
			if (found[0] != null)
				return type.cast(found[0]);
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with " + type.getSimpleName());
	}

	/** Answers the option pane that shows next. */
	static void answer(Object inputValue, int option) throws Exception {
		JOptionPane pane = dialog(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> {
			if (inputValue != null)
				pane.setInputValue(inputValue);
			// Setting the value closes the pane's dialog, and the value becomes the option it
			// returns.
			pane.setValue(option);
		});
	}

	/** Answers the file chooser that shows next with a file, under the filter whose description holds the word. */
	static JFileChooser choose(String filterWord, File file) throws Exception {
		JFileChooser chooser = dialog(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			// A null word leaves the chooser's current filter. If several descriptions match, the
			// last one wins.
			for (FileFilter filter : chooser.getChoosableFileFilters())
				if (filterWord != null && filter.getDescription().contains(filterWord))
					chooser.setFileFilter(filter);
			chooser.setSelectedFile(file);
			// Closes the chooser as if the user had pressed its approve button.
			chooser.approveSelection();
		});
		return chooser;
	}

	/** File > Open of the file in the style (null cancels the style dialog); returns the chooser. */
	JFileChooser open(File file, String style) throws Exception {
		CountDownLatch done = click("Open");
		JFileChooser chooser = choose(null, file);
		// The style pane comes after the chooser. The style text becomes its input, and a null
		// style cancels the pane.
		answer(style, style == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
		finished(done);
		return chooser;
	}

	File write(BufferedImage image, String name) throws Exception {
		File file = new File(images, name);
		// The format name is the text after the last dot, for example "png" for "dot.png".
		ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file);
		return file;
	}

	Image_frame frame(int index) {
		return (Image_frame) desktop.getComponent(index);
	}

	static String format(File file) throws Exception {
		// ISO-8859-1 maps each byte to one char, so the four signature bytes compare as text. A
		// file shorter than four bytes throws.
		return new String(Files.readAllBytes(file.toPath()), 0, 4, "ISO-8859-1");
	}

	@Test
	public void startsWithMenusAndStyleButtons() {
		assertEquals("Ilustration", editor.getTitle());
		JMenu file = editor.getJMenuBar().getMenu(0);
		JMenu edit = editor.getJMenuBar().getMenu(1);
		assertEquals("File", file.getText());
		assertEquals("Edit", edit.getText());
		for (String item : new String[] { "Open", "Save", "Save as", "Exit" })
			assertNotNull(item, find(file, AbstractButton.class, item));
		assertNotNull(find(edit, AbstractButton.class, "Tone Correction"));
		for (String style : new String[] { "Pixels", "Point stippling", "Hatching", "Cross hatching" })
			assertNotNull(style, find(editor.getContentPane(), AbstractButton.class, style));
	}

	@Test
	public void openShowsTheOriginalInFrontOfItsRendering() throws Exception {
		JFileChooser chooser = open(write(AlgorithmTest.dot(), "dot.png"), "Point stippling");
		assertEquals(images.getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
		for (String name : new String[] { "a.GIF", "b.jpg", "c.jpeg", "d.png" }) {
			boolean accepted = false;
			for (FileFilter filter : chooser.getChoosableFileFilters())
				accepted |= filter != chooser.getAcceptAllFileFilter() && filter.accept(new File(name));
			assertTrue(name, accepted);
		}
		assertEquals(2, desktop.getComponentCount());
		Image_frame original = frame(0);
		assertEquals("dot.png", original.getTitle());
		assertEquals(new Point(50, 50), original.getLocation());
		assertTrue(original.isClosable() && original.isResizable() && original.isMaximizable());
		BufferedImage rendering = frame(1).getRenderedImage();
		// The rendering is one bit per pixel. Point stippling turns the single dot into a plus
		// shape around (10,10).
		assertEquals(BufferedImage.TYPE_BYTE_BINARY, rendering.getType());
		assertEquals(AlgorithmTest.points(10, 9, 9, 10, 10, 10, 11, 10, 10, 11), AlgorithmTest.white(rendering));

		// A second Open, its style dialog cancelled, replaces both frames with a Pixels rendering.
		Image_frame old = frame(1);
		open(write(AlgorithmTest.gradient(64, 48), "grad.jpg"), null);
		assertEquals(2, desktop.getComponentCount());
		// The old rendering frame must be gone, not just moved behind the new ones.
		assertTrue(!Arrays.asList(desktop.getComponents()).contains(old));
		assertEquals("grad.jpg", frame(0).getTitle());
		rendering = frame(1).getRenderedImage();
		assertEquals(64, rendering.getWidth());
		assertEquals(48, rendering.getHeight());
		assertTrue(AlgorithmTest.white(rendering).size() > 100);

		// A file that is no image is refused with a message, and both frames stay.
		File bad = new File(images, "bad.png");
		Files.write(bad.toPath(), "no image".getBytes("ISO-8859-1"));
		CountDownLatch done = click("Open");
		choose(null, bad);
		// The only pane here is the message about the bad file. assertSame below shows that the
		// rendering was not replaced.
		answer(null, JOptionPane.OK_OPTION);
		finished(done);
		assertSame(rendering, frame(1).getRenderedImage());
	}

	@Test
	public void aFrameBuiltEmptyShowsTheImageSetLater() throws Exception {
		BufferedImage image = AlgorithmTest.dot();
		SwingUtilities.invokeAndWait(() -> {
			// Built on the event thread, like any Swing component.
			Image_frame empty = new Image_frame();
			empty.setImage(image);
			assertSame(image, empty.getRenderedImage());
		});
	}

	@Test
	public void styleButtonsRerenderTheOpenImage() throws Exception {
		// With nothing open, the style button returns without opening anything and adds no frame.
		finished(click("Hatching"));
		assertEquals(0, desktop.getComponentCount());

		open(write(AlgorithmTest.dot(), "dot.png"), "Pixels");
		BufferedImage before = frame(1).getRenderedImage();
		assertEquals(AlgorithmTest.points(10, 10), AlgorithmTest.white(before));
		finished(click("Cross hatching"));
		BufferedImage after = frame(1).getRenderedImage();
		assertNotSame(before, after);
		// Cross hatching turns the dot into a horizontal run from x 8 to x 13.
		assertEquals(AlgorithmTest.points(8, 10, 9, 10, 10, 10, 11, 10, 12, 10, 13, 10), AlgorithmTest.white(after));
	}

	@Test
	public void toneCorrectionThinsTheNextRendering() throws Exception {
		File gradient = write(AlgorithmTest.gradient(200, 150), "gradient.png");
		open(gradient, "Pixels");
		BufferedImage plain = frame(1).getRenderedImage();
		finished(click("Tone Correction"));
		// Toggling tone correction leaves the shown rendering as it is. Only the next Open uses
		// it.
		assertSame(plain, frame(1).getRenderedImage());

		open(gradient, "Pixels");
		int corrected = AlgorithmTest.white(frame(1).getRenderedImage()).size();
		int uncorrected = AlgorithmTest.white(plain).size();
		// The corrected Pixels rendering must have fewer than 85% of the uncorrected marks.
		assertTrue(corrected + " of " + uncorrected, corrected < 0.85 * uncorrected);
	}

	@Test
	public void saveAsAddsTheFilterExtensionAndAsksBeforeOverwriting() throws Exception {
		// With no image, Save as must return without a chooser, or finished would time out.
		finished(click("Save as"));

		open(write(AlgorithmTest.gradient(64, 48), "grad.png"), "Hatching");
		File png = new File(images, "out.png");
		CountDownLatch done = click("Save as");
		// The name has no extension, so the png filter's extension is added and the file is
		// written as out.png.
		choose("png", new File(images, "out"));
		finished(done);
		assertEquals("\u0089PNG", format(png));
		assertEquals(64, ImageIO.read(png).getWidth());
		assertEquals(48, ImageIO.read(png).getHeight());

		done = click("Save as");
		choose("gif", new File(images, "out"));
		finished(done);
		assertEquals("GIF8", format(new File(images, "out.gif")));

		File kept = new File(images, "kept.png");
		Files.write(kept.toPath(), "keep".getBytes("ISO-8859-1"));
		done = click("Save as");
		choose("png", kept);
		// Saving over an existing file asks for confirmation first. Cancelling leaves its bytes as
		// they were.
		answer(null, JOptionPane.CANCEL_OPTION);
		finished(done);
		assertEquals("keep", format(kept));

		done = click("Save as");
		choose("png", kept);
		answer(null, JOptionPane.OK_OPTION);
		finished(done);
		assertEquals("\u0089PNG", format(kept));

		// A name in a missing folder can't be written, and a message says so.
		done = click("Save as");
		choose("png", new File(images, "missing/out"));
		// Answers the message pane that reports the failed write, so the click can return.
		answer(null, JOptionPane.OK_OPTION);
		finished(done);
	}

	@Test
	public void saveReusesTheSaveAsName() throws Exception {
		finished(click("Save"));

		File grad = write(AlgorithmTest.gradient(64, 48), "grad.png");
		open(grad, "Pixels");
		File again = new File(images, "again.png");
		CountDownLatch done = click("Save");
		// Save on an image that has no save name yet goes through the chooser.
		choose("png", again);
		finished(done);
		assertTrue(again.delete());
		// This Save shows no chooser, since its click must return unanswered, and it writes the
		// deleted file again under the remembered name.
		finished(click("Save"));
		assertEquals("\u0089PNG", format(again));

		// A new image has no save name yet: Save goes through the chooser, here cancelled.
		open(grad, "Pixels");
		done = click("Save");
		JFileChooser chooser = dialog(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> chooser.cancelSelection());
		finished(done);
	}
}
