/*
 * Turns a grey image into a binary drawing by placing marks whose density follows the value
 * histogram.getIntensity returns for each pixel. redistribute runs the steps in order: setQ turns
 * each intensity level into a per-stroke probability, and setMy sums these per row and accumulates
 * the rows. setCxy builds each row's cumulative distribution over columns and clears the mark
 * counts in sij. draw_into_array then walks a regular grid, maps each grid point through both
 * distributions by binary search, thins samples by rejection, and stamps a pixel, a plus sign or a
 * short line into sij. With tone correction a second pass reweights each pixel by its first-pass
 * mark count, and create_buffered_image turns every marked pixel white.
 */
package editor;

import java.awt.image.BufferedImage;
import java.util.Random;

public class Algorithm {
	public final static int PIXEL = 0;
	public final static int POINT_STIPPLING = 1;
	public final static int HATCHING = 2;
	public final static int CROSS_HATCHING = 3;
	int K = 256; // K intensity levels from 0 to K-1 (256 for grey scale images)
	private int drawing_style = -1;
	private BufferedImage origImage = null;
	private Histogram histogram = null;
	/**
	 * One entry per intensity level, filled by setQ so that 1 - (1 - qij[i])^N equals i/(K-1).
	 */
	private double[] qij = null;
	/**
	 * Per-pixel weights indexed [x][y], filled only by setCorrectionQ from the first pass's mark
	 * counts.
	 */
	private double[][] correction_qij = null;
	private int N = -1;
	/**
	 * Per-row sums of the current weights, so entry y is the unnormalised weight of row y.
	 */
	private double[] marginal = null;
	/**
	 * Running sums of marginal, so the last entry is the total weight of the image.
	 */
	private double[] my = null;
	/**
	 * Indexed [x][y]; each row runs from its first weight over marginal up to 1 when the row's
	 * marginal is positive, and stays 0 otherwise.
	 */
	private double[][] cxy = null;
	private double max_marginal = -1; // highest integrated scanline value
	private double[] max_c_px = null; // highest conditional probability
	// of every scanline
	private int[][] sij = null;
	private boolean correction_tone = false;
	private int drawed = 0;

	

	public Algorithm(BufferedImage image, int drawing_style) {
		this.origImage = image;
		this.histogram = new Histogram(image);
		this.drawing_style = drawing_style;
	}

	public void set_Tone_correction(boolean tc) {
		this.correction_tone = tc;
	}

	// Bresenham line drawing algorithms.
	// Bresenham's line algorithm is an algorithm that determines
	// the points of an n-dimensional raster that should be selected
	// in order to form a close approximation to a straight line
	// between two points.
	private void bresenham_line(int x1, int y1, int x2, int y2) {
		// Marks increment sij, so overlapping strokes count more than once. Both end points are
		// marked, and the loop stops once x or y leaves the image.
		int w = this.origImage.getWidth();
		int h = this.origImage.getHeight();
		int tmp, dy, dx, p, k1, k2, sgn;
		int x, y;
		dy = Math.abs(y2 - y1);
		dx = Math.abs(x2 - x1);

		// The axis with the larger extent is stepped one pixel at a time, and the other coordinate
		// moves by at most one per step.
		if (dx >= dy) /* загальний напрямок - гориз. */
		{
			/* нижня точка ліворуч */
			if (x1 > x2) {
				tmp = x2;
				x2 = x1;
				x1 = tmp;
				tmp = y2;
				y2 = y1;
				y1 = tmp;
			}

			// Worked trace for (0,0) to (4,2): k1 = 4, k2 = -4, p = 0, giving the marks (0,0),
			// (1,0), (2,1), (3,1) and (4,2).
			k1 = 2 * dy;
			k2 = 2 * (dy - dx);
			p = 2 * dy - dx;
			x = x1;
			y = y1;
			// The sign of the minor-axis difference picks the step direction after the end points
			// have been ordered along the major axis.
			sgn = y2 - y1;

			while (x <= x2 && x < w && y < h) {
				if (x >= 0 && y >= 0 && x < w && y < h) {
					sij[x][y]++;
				}

				x++;
				if (p > 0) {
					if (sgn >= 0)
						y++;
					else
						y--;
					p += k2;
				} else
					p += k1;
			}
		} // if (dx >= dy)
		else
		/* dx < dy - загальний напрямок вертикальний */
		{
			/* нижня точка з напрямом вгору */
			if (y1 > y2) {
				tmp = x2;
				x2 = x1;
				x1 = tmp;
				tmp = y2;
				y2 = y1;
				y1 = tmp;
			}

			// Mirror of the horizontal branch with the roles of x and y swapped.
			k1 = 2 * dx;
			k2 = 2 * (dx - dy);
			p = 2 * dx - dy;
			x = x1;
			y = y1;
			sgn = x2 - x1;

			while (y <= y2 && x < w && y < h) {
				if (x >= 0 && y >= 0 && x < w && y < h) {
					sij[x][y]++;
				}

				y++;
				if (p > 0) {
					if (sgn >= 0)
						x++;
					else
						x--;
					p += k2;
				} else/* (p <= 0) */
					p += k1;
			}
		}
	}

	private BufferedImage create_buffered_image() {
		int h = this.origImage.getHeight();
		int w = this.origImage.getWidth();
		// A new binary image starts with every pixel 0, so pixels without marks stay black.
		BufferedImage newImage = new BufferedImage(w, h,
				BufferedImage.TYPE_BYTE_BINARY);

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (this.get_sij(x, y) > 0)
					newImage.setRGB(x, y, 0x00FFFFFF); // white dot
			}
		}
		return newImage;

	}

	private void draw(int x, int y) {
		int x1, y1, x2, y2;
		double angle;

		switch (this.drawing_style) {
		case Algorithm.PIXEL:
			// pixel
			this.draw_pixel(x, y);
			break;
		case Algorithm.POINT_STIPPLING:
			// point stippling
			this.draw_point(x, y);
			break;
		case Algorithm.HATCHING:
			// create lines with angle equal to 45 degrees
			bresenham_line(x - 2, y + 2, x + 2, y - 2);
			break;
		case Algorithm.CROSS_HATCHING:
			// line oriented along the local luminance gradient
			angle = this.getOrientation(x, y);
			x1 = (int) Math.round(x - 2.5 * Math.cos(angle));
			y1 = (int) Math.round(y - 2.5 * Math.sin(angle));
			x2 = (int) Math.round(x + 2.5 * Math.cos(angle));
			y2 = (int) Math.round(y + 2.5 * Math.sin(angle));

			if (x1 <= x2) {
				bresenham_line(x1, y1, x2, y2);
			} else {
				bresenham_line(x2, y2, x1, y1);
			}
			break;
		}

	}

	private void draw_into_array() {
		double sample = 0;
		int w = this.origImage.getWidth();
		int h = this.origImage.getHeight();

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Every pixel position becomes a sample in [0,1], scaled to the total in my. For
				// example, y = 50 of h = 101 gives half that total, which is then searched against the
				// running row sums in my.
				sample = (((double) y) / (h - 1)) * this.getMy(h - 1);
				int new_y = this.searchRedistributionY(sample);

				// A row whose marginal is 0 is never accepted, because the random threshold is at
				// least 0.
				if (this.rejection_method(new_y)) {
					// The column sample needs no scaling, because each usable row of cxy ends at
					// 1.
					sample = (((double) x) / (w - 1));
					int new_x = this.searchRedistributionX(sample, new_y);

					if (this.rejection_method(new_x, new_y)) {
						draw(new_x, new_y);
					}
				}
			}
		}
	}

	private void draw_pixel(int x, int y) {
		if (x >= 0 && y >= 0 && x < this.origImage.getWidth()
				&& y < this.origImage.getHeight()) {
			this.sij[x][y]++;
		}
	}

	private void draw_point(int x, int y) {
		// Stamps a plus sign of up to five pixels; each arm is clipped to the image on its own.
		for (int i = x - 1; i <= x + 1; i++) {
			if (i >= 0 && y >= 0 && i < this.origImage.getWidth()
					&& y < this.origImage.getHeight()) {
				this.sij[i][y]++;
			}
		}

		if (x >= 0 && y - 1 >= 0 && x < this.origImage.getWidth()
				&& y - 1 < this.origImage.getHeight()) {
			this.sij[x][y - 1]++;
		}

		if (x >= 0 && y + 1 >= 0 && x < this.origImage.getWidth()
				&& y + 1 < this.origImage.getHeight()) {
			this.sij[x][y + 1]++;
		}
	}

	public int get_drawing_style() {
		return this.drawing_style;
	}

	private double get_max_cond_pdf(int y) {
		return this.max_c_px[y];
	}

	private double get_max_marginal() {
		return this.max_marginal;
	}

	private int get_sij(int x, int y) {
		return this.sij[x][y];
	}

	private double getCxy(int x, int y) {
		double c = 0;
		// An index outside cxy prints a stack trace and yields 0 rather than throwing.
		try {
			c = this.cxy[x][y];
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * With ct each pixel's correction_qij is used, otherwise the intensity lookup in qij. Also
	 * sets max_marginal to the highest scanline of this pass.
	 */
	private double[] getIntegratedScanlines(boolean ct) {
		int w = this.origImage.getWidth();
		int h = this.origImage.getHeight();

		double scanline[] = new double[h];
		// Starting at -1 lets an all-zero image still set the maximum, to 0.
		this.max_marginal = -1;

		// по рядам
		for (int y = 0; y < h; y++) {
			scanline[y] = 0;
			// по стовбцям
			for (int x = 0; x < w; x++) {
				int pixel = this.origImage.getRGB(x, y);
				// integrated each scanline's luminance function
				// over the range [0,1].
				if (ct) {
					scanline[y] += this.correction_qij[x][y];
				} else {
					scanline[y] += qij[histogram.getIntensity(pixel)];
				}
			}
			if (scanline[y] > this.max_marginal)
				this.max_marginal = scanline[y];
		}

		return scanline;
	}

	private double getMy(int y) {
		return this.my[y];
	}

	private double getOrientation(int x0, int y0) {
		int w = this.origImage.getWidth();
		int h = this.origImage.getHeight();
		int g_y = 0;
		int g_x = 0;

		// calculate the luminance gradient
		for (int x = x0 - 1; x <= x0 + 1; x++) {
			if ((x >= 0) && (x < w) && ((y0 - 1) >= 0) && (y0 < h)) {
				int pixel = this.origImage.getRGB(x, y0 - 1);
				int intensity = histogram.getIntensity(pixel);

				if (x == x0) {
					g_y += 2 * intensity;
				} else {
					g_y += intensity;
				}
			}
		}

		for (int x = x0 - 1; x <= x0 + 1; x++) {
			if ((x >= 0) && (x < w) && ((y0 + 1) >= 0) && ((y0 + 1) < h)) {
				int pixel = this.origImage.getRGB(x, y0 + 1);
				int intensity = histogram.getIntensity(pixel);

				if (x == x0) {
					g_y -= 2 * intensity;
				} else {
					g_y -= intensity;
				}
			}
		}

		// Likewise for g_x, where the left column counts positively and the right column
		// negatively.
		for (int y = y0 - 1; y <= y0 + 1; y++) {
			if ((y >= 0) && (y < h) && ((x0 - 1) >= 0) && (x0 < w)) {
				int pixel = this.origImage.getRGB(x0 - 1, y);
				int intensity = histogram.getIntensity(pixel);

				if (y == y0) {
					g_x += 2 * intensity;
				} else {
					g_x += intensity;
				}
			}
		}

		for (int y = y0 - 1; y <= y0 + 1; y++) {
			if ((y >= 0) && (y < h) && ((x0 + 1) >= 0) && ((x0 + 1) < w)) {
				int pixel = this.origImage.getRGB(x0 + 1, y);
				int intensity = histogram.getIntensity(pixel);

				if (y == y0) {
					g_x -= 2 * intensity;
				} else {
					g_x -= intensity;
				}
			}
		}

		// gradient vector is [g_x,g_y]
		double angle = 0;

		// When g_x = g_y the arctangent is pi/4, which gives an angle of pi/4; when g_x is 0 the
		// line is horizontal.
		if (g_x == 0) {
			angle = 0.0;
		} else {
			angle = 0.5 * Math.PI - Math.atan((double) g_y / g_x);
			if (angle < 0)
				angle = angle + 2 * Math.PI;
		}

		return angle;
	}

	public double getQij(int intensity) {
		return this.qij[intensity];
	}

	public BufferedImage redistribute() {
		// The order matters: qij must exist before the row sums, the row sums before setCxy, and
		// setCxy allocates the sij array that drawing fills.
		this.setQ();
		this.setMy(false);
		this.setCxy(false);
		this.draw_into_array();
		if (this.correction_tone) {
			// Reads the mark counts left by the first pass before setCxy(true) replaces sij, so
			// the returned image holds only the second pass's marks.
			this.setCorrectionQ();
			this.setMy(true);
			this.setCxy(true);
			this.draw_into_array();
		}
		return this.create_buffered_image();
	}

	/**
	 * Accepts row y0 with probability marginal[y0]/max_marginal, the highest marginal of the same
	 * pass.
	 */
	private boolean rejection_method(int y0) {
		Random rand = new Random();
		double y = rand.nextDouble() * this.get_max_marginal();

		if (this.marginal[y0] > y) {
			return true;
		} else
			return false;
	}

	/**
	 * The difference of neighbouring cumulative values recovers this pixel's own weight over
	 * marginal, which is accepted with probability proportional to its share of the row's largest
	 * weight.
	 */
	private boolean rejection_method(int x0, int y) {
		Random rand = new Random();
		double x = rand.nextDouble() * this.get_max_cond_pdf(y);
		double cond_pdf_x = 0;
		if (x0 == 0) {
			cond_pdf_x = this.getCxy(x0, y);
		} else {
			cond_pdf_x = this.getCxy(x0, y) - this.getCxy(x0 - 1, y);
		}

		if (cond_pdf_x > x) {
			drawed++;
			return true;
		} else {
			return false;
		}
	}

	private double root(double base, int N) {
		// base - a number whose N-th root is to be found
		return Math.exp(Math.log(base) / N);
	}

	/**
	 * Binary search over [0, w*h] for the N at which the marked pixels' per-stroke weights, each
	 * divided by the pixel's mark count, sum to about 1; a larger N makes the sum smaller.
	 */
	private int search_correction_N() {
		int h = this.origImage.getHeight();
		int w = this.origImage.getWidth();
		int min = 0;
		int max = w * h;
		int mid = (min + max) / 2;
		double sum = 0;
		double intensity = 0;

		while (min < max) {
			sum = 0;
			mid = (min + max) / 2;

			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					int pixel = this.origImage.getRGB(i, j);
					intensity = (double) histogram.getIntensity(pixel) / (K - 1);
					if (this.get_sij(i, j) > 0) {
						sum += (1 - root(1 - intensity, mid)) / this.get_sij(i, j);
					}
				}
			}
			if (sum > 1) {
				min = mid + 1;
			} else {
				max = mid - 1;
			}
		}

		// Returns the last midpoint tried rather than min, so the result can differ from the bound
		// by one step.
		return mid;
	}

	/**
	 * Binary search for the N at which the histogram-weighted sum of (1 - i/(K-1))^(1/N) reaches
	 * n; that sum grows with N, and the search starts at 30% of the pixel count.
	 */
	private int searchN() {

		int n = this.origImage.getHeight() * this.origImage.getWidth() - 1;
		int min = Math.round(n * 0.3f);
		int max = n;
		int mid = (min + max) / 2;
		double sum = 0;
		int[] hist = histogram.getHistogram();

		while (min < max) {
			sum = 0;
			mid = (min + max) / 2;
			for (int i = 0; i < K; i++) {
				// The top level K-1 has a base of 0 and therefore always adds 0.
				sum += hist[i] * root(1 - ((double) i / (K - 1)), mid);
			}
			if (sum < n) {
				min = mid + 1;
			} else {
				max = mid - 1;
			}
		}

		return mid;
	}

	/**
	 * Same search as searchRedistributionY, but over the cumulative column values of row y.
	 */
	public int searchRedistributionX(double target, int y) {
		int high = this.origImage.getWidth() - 1;
		int low = 0;
		int mid = -1;

		while (low <= high) {
			mid = (low + high) / 2;

			double cx = this.getCxy(mid, y);

			if (cx < target) // go to right half
			{
				low = mid + 1;
				continue;
			}

			if (cx > target) // go to left half
			{
				high = mid - 1;
				continue;
			}

			return mid;
		}

		return mid;

	}

	public int searchRedistributionY(double target) {
		int high = this.origImage.getHeight() - 1;
		int low = 0;
		int mid = -1;

		// Returns an exact match or the last midpoint examined; with my = [2,2,5] a target of 3
		// gives row 2, and a target of 2 gives row 1.
		while (low <= high) {
			mid = (low + high) / 2;

			double px = this.getMy(mid);

			if (px < target) // go to right half
			{
				low = mid + 1;
				continue;
			}

			if (px > target) // go to left half
			{
				high = mid - 1;
				continue;
			}

			return mid;
		}

		return mid;
	}

	public void set_drawing_style(int drawing_style) {
		this.drawing_style = drawing_style;
	}

	/**
	 * Worked example: a row with weights [0.2, 0.3, 0.5] and marginal 1.0 gives cumulative values
	 * [0.2, 0.5, 1.0] and a maximum of 0.5.
	 */
	public void setCxy(boolean ct) {
		int w = this.origImage.getWidth();
		int h = this.origImage.getHeight();
		this.cxy = new double[w][h];
		this.max_c_px = new double[h];

		for (int y = 0; y < h; y++) {
			// for x = 0
			int intensity = histogram.getIntensity(this.origImage.getRGB(0, y));

			if (marginal[y] > 0) {
				if (ct) {
					this.cxy[0][y] = this.correction_qij[0][y] / this.marginal[y];
				} else {
					this.cxy[0][y] = this.getQij(intensity) / marginal[y];
				}
			} else {
				this.cxy[0][y] = 0;
			}
			this.max_c_px[y] = this.cxy[0][y];
		}

		// for x > 0
		this.sij = new int[w][h];
		double cond_px = 0;

		for (int y = 0; y < h; y++) {
			for (int x = 1; x < w; x++) {
				this.sij[x][y] = 0;

				int intensity = histogram.getIntensity(this.origImage.getRGB(x, y));

				if (marginal[y] > 0) {
					cond_px = 0;
					if (ct) {
						cond_px = this.correction_qij[x][y] / this.marginal[y];
					} else {
						cond_px = this.getQij(intensity) / marginal[y];
					}

					if (cond_px > max_c_px[y]) {
						max_c_px[y] = cond_px;
					}

					this.cxy[x][y] = this.cxy[x - 1][y] + cond_px;
				} else {
					this.cxy[x][y] = this.cxy[x - 1][y];
				}

			}
		}
	}

	/**
	 * Fills marginal first, then the running sums: marginal [2,0,3] gives my [2,2,5].
	 */
	public void setMy(boolean ct) {
		this.marginal = getIntegratedScanlines(ct);
		int h = this.origImage.getHeight();
		this.my = new double[h];
		this.my[0] = this.marginal[0];
		for (int i = 1; i < h; i++) {
			this.my[i] = this.my[i - 1] + this.marginal[i];
		}
	}

	private void setQ() {
		// Range [0;1]
		this.qij = new double[this.K];
		this.N = searchN();
		double base = 0;
		// With N = 2, a level whose base is 0.25 gets 1 - 0.5 = 0.5; level 0 gets 0 and level K-1
		// gets 1.
		for (int i = 0; i < this.K; i++) {
			base = 1 - (double) i / (this.K - 1);
			this.qij[i] = 1 - root(base, N);
		}
	}

	private void setCorrectionQ() {
		// Range [0;1]
		int w = this.origImage.getWidth();
		int h = this.origImage.getHeight();
		this.correction_qij = new double[w][h];
		this.N = search_correction_N();
		double base = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int intensity = histogram.getIntensity(this.origImage.getRGB(x, y));
				base = 1 - (double) intensity / (this.K - 1);

				// A pixel marked k times in the first pass gets its per-stroke weight divided by
				// k, and an unmarked pixel gets 0, so only marked pixels can be sampled again.
				if (this.get_sij(x, y) > 0) {
					this.correction_qij[x][y] = (1 - root(base, N)) / this.get_sij(x, y);
				} else {
					this.correction_qij[x][y] = 0;
				}
			}
		}
	}
}
