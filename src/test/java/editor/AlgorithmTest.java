/*
 * Checks Algorithm's renderings by building small synthetic images, running redistribute in a
 * chosen style and comparing the non-black pixels of the result with expected coordinates or
 * counts. The static helpers dot, gradient, points and white build inputs and read outputs, and
 * EditorTest reuses them. One test uses reflection to reach the private field sij and the private
 * methods bresenham_line and create_buffered_image, so that it can draw a single line onto a
 * cleared grid.
 */
package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class AlgorithmTest {

	/** A 20x20 black image, white at (10,10): every accepted sample lands on that pixel. */
	static BufferedImage dot() {
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		image.setRGB(10, 10, 0xFFFFFF);
		return image;
	}

	/** A grey gradient from 20 to 235, without pure white. */
	static BufferedImage gradient(int w, int h) {
		return gradient(w, h, 20, 235);
	}

	static BufferedImage gradient(int w, int h, int from, int to) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				// Rises from `from` at (0,0) to `to` at (w-1,h-1), where x+y equals w+h-2. The
				// multiplication happens before the division, so the result truncates: for 200x150
				// with 20..235, the pixel (100,74) gets 20 + 215*174/348 = 20 + 107 = 127. A 1x1
				// image would divide by zero.
				int g = from + (to - from) * (x + y) / (w + h - 2);
				// Puts the same value in the red, green and blue bytes, which makes the pixel
				// grey.
				image.setRGB(x, y, g << 16 | g << 8 | g);
			}
		return image;
	}

	static Set<Point> points(int... xy) {
		Set<Point> set = new HashSet<Point>();
		// Reads the arguments as x,y pairs, so it needs an even count. Repeated pairs collapse
		// into one point.
		for (int i = 0; i < xy.length; i += 2)
			set.add(new Point(xy[i], xy[i + 1]));
		return set;
	}

	static Set<Point> white(BufferedImage image) {
		Set<Point> set = new HashSet<Point>();
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if ((image.getRGB(x, y) & 0xFFFFFF) != 0)
					set.add(new Point(x, y));
		return set;
	}

	@Test
	public void hatchingStrokeRunsFromEndToEnd() {
		Algorithm alg = new Algorithm(dot(), Algorithm.HATCHING);
		// The five points form one diagonal stroke that passes through the dot from (8,12) to
		// (12,8).
		assertEquals(points(8, 12, 9, 11, 10, 10, 11, 9, 12, 8), white(alg.redistribute()));
	}

	@Test
	public void steepLineLeansTowardItsEnd() throws Exception {
		Algorithm alg = new Algorithm(dot(), Algorithm.PIXEL);
		alg.redistribute();
		Field sij = Algorithm.class.getDeclaredField("sij");
		sij.setAccessible(true);
		// Zeroes whatever redistribute left in the grid, so the image built below holds only the
		// line drawn next.
		for (int[] column : (int[][]) sij.get(alg))
			Arrays.fill(column, 0);
		Method line = Algorithm.class.getDeclaredMethod("bresenham_line", int.class, int.class, int.class, int.class);
		line.setAccessible(true);
		// The line is steep, with dx -2 and dy 5. The expected set steps x down once every two
		// rows: 12 for y 8 and 9, 11 for y 10 and 11, 10 for y 12 and 13.
		line.invoke(alg, 12, 8, 10, 13);
		Method image = Algorithm.class.getDeclaredMethod("create_buffered_image");
		image.setAccessible(true);
		assertEquals(points(12, 8, 12, 9, 11, 10, 11, 11, 10, 12, 10, 13), white((BufferedImage) image.invoke(alg)));
	}

	@Test
	public void brightImagesAreDrawnDownToTheirLastRows() {
		// Its row sums add up to well above 1.
		Algorithm alg = new Algorithm(gradient(200, 150, 150, 254), Algorithm.PIXEL);
		// Counts the marks in the last 15 of the 150 rows.
		int bottom = 0;
		for (Point p : white(alg.redistribute()))
			if (p.y >= 135)
				bottom++;
		assertTrue(bottom + " marks in the last rows", bottom > 500);
	}

	@Test
	public void toneCorrectedRendersDoNotFade() {
		Algorithm alg = new Algorithm(gradient(200, 150), Algorithm.PIXEL);
		alg.set_Tone_correction(true);
		int first = white(alg.redistribute()).size();
		// Renders the same Algorithm several times. The fifth render must keep more than 87% of
		// the first render's marks.
		for (int i = 0; i < 3; i++)
			alg.redistribute();
		int fifth = white(alg.redistribute()).size();
		assertTrue(first + " then " + fifth, fifth > 0.87 * first);
	}
}
