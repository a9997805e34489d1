package editor;

import java.awt.image.BufferedImage;

/**
 * Data structure for grey scale histogram.
 */
public class Histogram {
	BufferedImage bImage = null; // The image in Buffered form given.
	/**
	 * The counts accumulate across setHistogram() calls, so the array has to be cleared before
	 * each regeneration.
	 */
	int[] histogram = new int[256]; // Where the histogram is generated for
	// each of 256 gray scale levels.

	/**
	 * Constructor
	 * 
	 * @param image
	 *            ,Buffered image taken as parameter.
	 */
	public Histogram(BufferedImage image) {
		clearHistogram();
		bImage = image;
		setHistogram();
	}

	/**
	 * Sets a new image and regenerates the histogram from its grey values.
	 * 
	 * @param image
	 *            ,Buffered image taken as parameter.
	 */
	public void setImage(BufferedImage image) {
		this.bImage = image;
		clearHistogram();
		setHistogram();
	}

	/**
	 * Gets the colour value of the pixel at x,y.
	 * 
	 * @param x
	 *            , int, the x coordinate pixel.
	 * @param y
	 *            , int, the y coordinate pixel.
	 * @return pixel, int, the RGB value of the pixel at (x,y)
	 */
	public int getPixel(int x, int y) {
		return bImage.getRGB(x, y);
	}

	/**
	 * Converts a colour pixel to grey scale.
	 * 
	 * @param pixel
	 *            , int, channel intensity for a given pixel
	 * @return int, an intensity value in the range from 0-255
	 */
	public int getIntensity(int pixel) {
		// Alpha (the top byte) is masked off and ignored.
		int r = (pixel & 0x00FF0000) >> 16;
		int g = (pixel & 0x0000FF00) >> 8;
		int b = (pixel & 0x000000FF);
		// The weights sum to 1, so the result stays in 0..255. For example, pure red 255 gives
		// 0.299*255 = 76.2, which rounds to 76.
		return Math.round(0.299f * r + 0.587f * g + 0.114f * b);
	}

	/**
	 * Generates the histogram of an image
	 */
	private void setHistogram() {
		int w = bImage.getWidth();
		int h = bImage.getHeight();
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int pixel = getPixel(x, y);
				int intensity = getIntensity(pixel);
				// The index is always 0..255, because getIntensity cannot exceed 255.
				histogram[intensity]++;
			}
	}

	/**
	 * Getter method to get the image.
	 * 
	 * @return bImage
	 */
	public BufferedImage getImage() {
		return this.bImage;
	}

	/**
	 * Clean the histogram (put all to 0)
	 */
	private void clearHistogram() {
		for (int i = 0; i < 256; i++) {
			this.histogram[i] = 0;
		}
	}

	/**
	 * Getter method to get a histogram array.
	 * 
	 * @return histogram
	 */
	public int[] getHistogram() {
		// This is the internal array itself, so changes made by the caller alter this histogram.
		return histogram;
	}// getHistogram.

	/**
	 * Getter method to get the number of pixels of a given intensity.
	 * 
	 * @param intensity
	 *            , int, intensity of a pixel
	 * @return return the number of pixels given an intensity
	 */
	public int getHistogram(int intensity) {
		// The intensity must be 0..255, or the array access throws.
		return this.histogram[intensity];
	}// getHistogram.
}// Histogram
