package editor;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Panel that paints an image at its top-left corner.
 */
public class ImageRenderComponent extends JPanel {
	private static final long serialVersionUID = 1L;
	private BufferedImage image = null; // The image shown.

	/**
	 * Constructor.
	 * 
	 * @param image
	 *            the image to show.
	 */
	public ImageRenderComponent(BufferedImage image) {
		super();
		this.image = image;
	}

	public BufferedImage getImage() {
		return this.image;
	}

	/**
	 * Keeps the new image and paints it again.
	 */
	public void setImage(BufferedImage image) {
		this.image = image;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(image, 0, 0, null);
	}
}
