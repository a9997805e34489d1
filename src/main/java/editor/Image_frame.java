/*
 * Shows one picture inside an internal frame, built either from a file on disk or from an image
 * already in memory. Each constructor calls an initialize overload that stores the source, lets
 * getImageComponent build the render component once, then sizes and shows the frame. Later
 * pictures come through setImage, which repaint forwards to the component, and getRenderedImage
 * reads the component's current image back.
 */
package editor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JInternalFrame;

/**
 * Internal frame that shows an image.
 */
public class Image_frame extends JInternalFrame {
	private ImageRenderComponent jContentPane = null;
	private File file = null;
	private BufferedImage image = null;

	/**
	 * This is the default constructor.
	 */
	public Image_frame() {
		super();
		initialize();
	}

	/**
	 * Creates a frame showing the image read from the given file.
	 */
	public Image_frame(File file) {
		super();
		initialize(file);
	}

	/**
	 * Creates a frame showing the given image.
	 */
	public Image_frame(BufferedImage image) {
		super();
		initialize(image);
	}

	/**
	 * This method initializes this
	 *
	 */
	private void initialize() {
        this.setSize(300, 200);
        this.setContentPane(getImageComponent());
	}
	private void initialize(BufferedImage image) {
		// Stored before getImageComponent so the render component is built from this image.
		this.image = image;

		int w = image.getWidth(null);
		int h = image.getHeight(null);

		setContentPane(getImageComponent());
		this.setMaximizable(true);
		this.setResizable(true);
		this.setClosable(true);
		this.setMinimumSize(new Dimension(256, 256));
		this.setSize(w,h);
        this.show();
	}

	private void initialize(File file) {
		// Kept before getImageComponent so the component decodes this file; the Toolkit image
		// below only supplies the size.
		this.file = file;
		Image image =
			Toolkit.getDefaultToolkit().getImage(file.getAbsolutePath());
		MediaTracker mediaTracker = new MediaTracker(new Container());
		mediaTracker.addImage(image, 0);

		try {
			// Blocks until loading finishes, because getWidth and getHeight return -1 while the
			// size is still unknown.
			mediaTracker.waitForID(0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		int w = image.getWidth(null);
		int h = image.getHeight(null);

		this.setTitle(file.getName());
		setContentPane(getImageComponent());
		this.setMaximizable(true);
		this.setResizable(true);
		this.setClosable(true);
		this.setMinimumSize(new Dimension(256, 256));
		this.setSize(w,h);
        this.show();
	}

	public BufferedImage getRenderedImage() {
		return jContentPane.getImage();
	}

	/**
	 * Decodes the file again on each call and returns null if it cannot be opened or decoded.
	 */
	public BufferedImage getBufferedImage() {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		BufferedImage bImage = null;
		try {
			fis = new FileInputStream(file.getAbsolutePath());
			bis = new BufferedInputStream(fis);
			bImage = ImageIO.read(bis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
		return bImage;
	}

	@Override
	public void repaint() {
		// Frames built from a file keep image null, so they show the file until setImage is
		// called.
		if (image != null)
			jContentPane.setImage(image);
		super.repaint();
	}

	public void setImage(BufferedImage image) {
		this.image = image;
		repaint();
	}

	public ImageRenderComponent getImageComponent() {
		if (jContentPane == null) {
			// A file takes precedence over an in-memory image.
			if (file != null)
				jContentPane =
					new ImageRenderComponent(getBufferedImage());
			else
				jContentPane = new ImageRenderComponent(image);
			jContentPane.setLayout(new BorderLayout());
		}
		return jContentPane;
	}
}
