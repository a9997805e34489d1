package editor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Main class -GUI
 */
public class Editor extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates and shows the main window on the event dispatch thread.
	 * 
	 * @param args
	 *            array of string.
	 */
	public static void main(String[] args) {
		// Swing components must be built and shown on the event dispatch thread, so the frame is
		// created inside invokeLater rather than directly in main.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Editor thisClass = new Editor();
				thisClass.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				thisClass.setVisible(true);
			}
		});
	}

	private Algorithm alg = null;
	private Image_frame imageNew = null; // The rendered image (algorithm
	// result)
	private JMenuBar jJMenuBar = null; // The user iterface menu bar
	private JMenu jFile = null; // The file menu
	private JMenuItem jOpen = null; // Open file
	private JMenuItem jSave = null; // Save edited image.
	private JMenuItem jSaveAs = null; // Choose where to save rendered image.
	private JMenuItem jExit = null; // The exit menu.
	private JSeparator jSeparator = null; // Separation line.
	private JPanel jPanel = null; // Container for tool bar and image
	// containers.
	private JToolBar jToolBar = null; // The tool bar.
	private JDesktopPane desktopPane = null; // The image container.
	private JLabel thickness = null; // Tool bar text label.
	private JButton button_pixel = null; // pixel drawing style.
	private JButton button_stippling = null; // point stipling drawing style.
	private JButton button_hatching = null; // hatching drawing style.
	private JButton button_cross_hatching = null; // cross-hatching drawing
	// style.
	private JMenu jEdit = null; // The Edit menu.
	private JCheckBoxMenuItem jToneCorrection = null; // tick box for tone
	// correction.
	private String saveName = null; // Filaneme of last save
	private String lastDir = null; // Directory of last file operation

	/**
	 * This is the default constructor.
	 */
	public Editor() throws HeadlessException {
		super();
		initialize();
	}

	/**
	 * Constructor.
	 * 
	 * @param arg0
	 *            argument, given in order to create this window.
	 */
	public Editor(GraphicsConfiguration arg0) {
		super(arg0);
		initialize();
	}

	/**
	 * Constructor.
	 * 
	 * @param arg0
	 *            argument, given in order to create this window.
	 */
	public Editor(String arg0) throws HeadlessException {
		super(arg0);
		initialize();
	}

	/**
	 * Constructor.
	 * 
	 * @param arg0
	 *            argument, given in order to create this window.
	 */
	public Editor(String arg0, GraphicsConfiguration arg1) {
		super(arg0, arg1);
		initialize();
	}

	/**
	 * read the file given as parameter.
	 * 
	 * @param file
	 *            the file to open.
	 * @return a Buffered Image .
	 */
	private BufferedImage getBufferedImage(File file) {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		BufferedImage bImage = null;
		try {
			// ImageIO.read returns null when no registered reader accepts the data. Read errors
			// are only printed, so callers get null for both cases.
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

	/**
	 * This method initializes button_cross_hatching, button for setting the
	 * cross hatching drawing style. Assigns action to perform.
	 * 
	 * @return javax.swing.JButton.
	 */
	private JButton getButton_cross_hatching() {
		if (button_cross_hatching == null) {
			button_cross_hatching = new JButton();
			button_cross_hatching.setText("Cross hatching");
			button_cross_hatching.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Ignored until open() has created both the algorithm and the rendered frame.
					if (alg != null && imageNew != null) {
						alg.set_drawing_style(Algorithm.CROSS_HATCHING);
						imageNew.setImage(alg.redistribute());
					}
				}
			});
		}
		return button_cross_hatching;
	}

	/**
	 * This method initializes button_hatching, button for setting the hatching
	 * drawing style. Assigns action to perform.
	 * 
	 * @return javax.swing.JButton.
	 */
	private JButton getButton_hatching() {
		if (button_hatching == null) {
			button_hatching = new JButton();
			button_hatching.setText("Hatching");
			button_hatching.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The rendered frame is refreshed with a new redistribute() result.
					if (alg != null && imageNew != null) {
						alg.set_drawing_style(Algorithm.HATCHING);
						imageNew.setImage(alg.redistribute());
					}
				}
			});
		}
		return button_hatching;
	}

	/**
	 * This method initializes button_pixel, button for settting pixel drawing
	 * style. Assigns action to perform.
	 * 
	 * @return javax.swing.JButton.
	 */
	private JButton getButton_pixel() {
		if (button_pixel == null) {
			button_pixel = new JButton();
			button_pixel.setText("Pixels");
			button_pixel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (alg != null && imageNew != null) {
						alg.set_drawing_style(Algorithm.PIXEL);
						imageNew.setImage(alg.redistribute());
					}
				}
			});
		}
		return button_pixel;
	}

	/**
	 * This method initializes button_stippling, button for settting point
	 * stippling drawing style. Assigns action to perform.
	 * 
	 * @return javax.swing.JButton.
	 */
	private JButton getButton_stippling() {
		if (button_stippling == null) {
			button_stippling = new JButton();
			button_stippling.setText("Point stippling");
			button_stippling.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (alg != null && imageNew != null) {
						alg.set_drawing_style(Algorithm.POINT_STIPPLING);
						imageNew.setImage(alg.redistribute());
					}
				}
			});
		}
		return button_stippling;
	}

	/**
	 * This method initializes desktopPane, which is the imaga container.
	 * 
	 * @return javax.swing.JDesktopPane.
	 */
	private JDesktopPane getDesktopPane() {
		if (desktopPane == null) {
			desktopPane = new JDesktopPane();
		}
		return desktopPane;
	}

	/**
	 * This method initializes jEdit, the edit menu. Adds a child
	 * (jToneCorrection).
	 * 
	 * @return javax.swing.JMenu.
	 */
	private JMenu getJEdit() {
		if (jEdit == null) {
			jEdit = new JMenu();
			jEdit.setText("Edit");
			jEdit.add(getJToneCorrection());
		}
		return jEdit;
	}

	/**
	 * This method initializes jExit, the exit button. Assign action to perform.
	 * 
	 * @return javax.swing.JMenuItem.
	 */
	private JMenuItem getJExit() {
		if (jExit == null) {
			jExit = new JMenuItem();
			jExit.setText("Exit");
			jExit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.exit(0);
				}
			});
		}
		return jExit;
	}

	/**
	 * This method initializes jFile, the file menu. Adds some children.
	 * 
	 * @return javax.swing.JMenu.
	 */
	private JMenu getJFile() {
		if (jFile == null) {
			jFile = new JMenu();
			jFile.setText("File");
			jFile.add(getJOpen());
			jFile.add(getJSave());
			jFile.add(getJSaveAs());
			jFile.add(getJSeparator());
			jFile.add(getJExit());
		}
		return jFile;
	}

	/**
	 * This method initializes the bar menu, with two children (file menu and
	 * edit menu).
	 * 
	 * @return javax.swing.JMenuBar.
	 */
	private JMenuBar getJJMenuBar() {
		if (jJMenuBar == null) {
			jJMenuBar = new JMenuBar();
			// jJMenuBar is already assigned at this point, so this inner getJJMenuBar() call
			// returns it instead of recursing.
			jJMenuBar.setLayout(new BoxLayout(getJJMenuBar(),
					BoxLayout.X_AXIS));
			jJMenuBar.add(getJFile());
			jJMenuBar.add(getJEdit());
		}
		return jJMenuBar;
	}

	/**
	 * This method initializes jOpen, the open button and assign the action to
	 * perform.
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJOpen() {
		if (jOpen == null) {
			jOpen = new JMenuItem();
			jOpen.setText("Open");
			jOpen.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					open();
				}
			});
		}
		return jOpen;
	}

	/**
	 * This method initializes jPanel, that is the container component.
	 * 
	 * @return javax.swing.JPanel.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout());
			jPanel.add(getJToolBar(), BorderLayout.NORTH);
			jPanel.add(getDesktopPane(), BorderLayout.CENTER);
		}
		return jPanel;
	}

	/**
	 * This method initializes jSave, the save menu.
	 * 
	 * @return javax.swing.JMenuItem.
	 */
	private JMenuItem getJSave() {
		if (jSave == null) {
			jSave = new JMenuItem();
			jSave.setText("Save");
			jSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Does nothing before an image is opened. Without a name from an earlier save
					// it falls through to the Save as dialog.
					if (imageNew != null)
						if (saveName != null)
							save();
						else
							saveAs();
				}
			});
		}
		return jSave;
	}

	/**
	 * This method initializes jSaveAs, the save as menu. Assigns action to
	 * perfor.
	 * 
	 * @return javax.swing.JMenuItem.
	 */
	private JMenuItem getJSaveAs() {
		if (jSaveAs == null) {
			jSaveAs = new JMenuItem();
			jSaveAs.setText("Save as");
			jSaveAs.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (imageNew != null)
						saveAs();
				}
			});
		}
		return jSaveAs;
	}

	/**
	 * This method initializes jSeparator, a separation line.
	 * 
	 * @return javax.swing.JSeparator.
	 */
	private JSeparator getJSeparator() {
		if (jSeparator == null) {
			jSeparator = new JSeparator();
		}
		return jSeparator;
	}

	/**
	 * This method initializes jToneCorrection, a check box item for tone
	 * correction.
	 * 
	 * @return javax.swing.JCheckBoxMenuItem.
	 */
	private JCheckBoxMenuItem getJToneCorrection() {
		if (jToneCorrection == null) {
			jToneCorrection = new JCheckBoxMenuItem();
			jToneCorrection.setText("Tone Correction");
			jToneCorrection.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					JCheckBoxMenuItem target = (JCheckBoxMenuItem) e
					.getSource();
					// Before any open() the choice stays only in the checkbox, and open() applies
					// it. Changing it does not re-render; the new setting shows at the next
					// redistribute() from a style button.
					if (alg != null)
						alg.set_Tone_correction(target.getState());
				}
			});
		}
		return jToneCorrection;
	}

	/**
	 * This method initializes jToolBar, the tool bar component.
	 * 
	 * @return javax.swing.JToolBar.
	 */
	private JToolBar getJToolBar() {
		if (jToolBar == null) {
			thickness = new JLabel();
			thickness.setText("Thickness: ");
			jToolBar = new JToolBar();
			// Only the height 25 matters here, because BorderLayout.NORTH stretches the bar to the
			// panel width.
			jToolBar.setPreferredSize(new Dimension(18, 25));
			jToolBar.setFloatable(false);
			jToolBar.add(getButton_pixel());
			jToolBar.add(getButton_stippling());
			jToolBar.add(getButton_hatching());
			jToolBar.add(getButton_cross_hatching());
		}
		return jToolBar;
	}

	/**
	 * This method initializes this frame.
	 */
	private void initialize() {
		setSize(640, 480);
		setTitle("Illustrator");
		setContentPane(getJPanel());
		setJMenuBar(getJJMenuBar());
		this.setTitle("Ilustration");
	}

	/**
	 * Lets the user choose an image and a drawing style, instances the
	 * algorithm and shows the original and the rendered image.
	 */
	private void open() {
		JFileChooser chooser = new JFileChooser();
		try {
			File f = null;
			// The first dialog starts in ./images under the working directory. If getCanonicalPath
			// fails, the empty catch leaves the chooser at its default directory.
			if (this.lastDir == null)
				f = new File(new File(".").getCanonicalPath() + "/images");
			else
				f = new File(lastDir);
			chooser.setCurrentDirectory(f);
		} catch (IOException ex) {
		}

		ExampleFileFilter eff = new ExampleFileFilter("gif",
		"Graphics interchange format");
		chooser.addChoosableFileFilter(eff);
		String[] ext = { "jpeg", "jpg" };
		eff = new ExampleFileFilter(ext, "Join photographic experts group");
		chooser.addChoosableFileFilter(eff);
		eff = new ExampleFileFilter("png", "Portable graphics network");
		chooser.addChoosableFileFilter(eff);
		int returnVal = chooser.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			// A file that cannot be decoded leaves the open image and its frames as they are.
			BufferedImage image = getBufferedImage(file);
			if (image == null) {
				JOptionPane.showMessageDialog(this, "Could not read " + file.getName(), "Open",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Remembered as the starting point for the next Open dialog.
			lastDir = file.getAbsolutePath();
			// Frames from the previously opened image are dropped before new ones are added.
			desktopPane.removeAll();
			// A new image has no save target yet, so the next Save goes through Save as.
			this.saveName = null;
			Object[] options = { "Pixels", "Point stippling", "Hatching",
			"Cross hatching" };
			// A cancelled dialog returns null, which matches none of the names below and gives
			// pixels.
			String style = (String) JOptionPane.showInputDialog(this.desktopPane,
					null, "Choose drawing style", JOptionPane.PLAIN_MESSAGE,
					null, options, null);
			int drawing_style = Algorithm.PIXEL;
			if (style == "Point stippling")
				drawing_style = Algorithm.POINT_STIPPLING;
			else if (style == "Hatching")
				drawing_style = Algorithm.HATCHING;
			else if (style == "Cross hatching")
				drawing_style = Algorithm.CROSS_HATCHING;
			else
				drawing_style = Algorithm.PIXEL;
			alg = new Algorithm(image, drawing_style);
			// Set before the first redistribute() so the initial rendering follows the checkbox
			// state.
			alg.set_Tone_correction(jToneCorrection.getState());
			imageNew = new Image_frame(alg.redistribute());
			// In a JDesktopPane the index is a position within the layer, and 0 is front-most. The
			// original is added at 0 so it lies above the rendered image, offset to 50,50.
			desktopPane.add(imageNew, 1);
			Image_frame imageOrig = new Image_frame(file);
			imageOrig.setLocation(50, 50);
			desktopPane.add(imageOrig, 0);
		}
	}

	/**
	 * Saves the image drawn.
	 */
	private void save() {
		File fileOut = new File(saveName);
		// The format follows the name's suffix: a name ending in "png" is written as PNG, anything
		// else as GIF.
		String ext = saveName.toLowerCase().endsWith("png") ? "png" : "gif";

		try {
			ImageIO.write(imageNew.getRenderedImage(), ext, fileOut);
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Could not save " + saveName, "Save",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * User introduces the name of the file and the directory and the drawn
	 * image is saved there.
	 * 
	 * @return boolean - it depends on the user, if he wants to overwrite a file
	 *         or not
	 */
	private boolean saveAs() {
		JFileChooser chooser = new JFileChooser();
		try {
			// Unlike open(), this always starts in ./images and ignores lastDir.
			File f = new File(new File(".").getCanonicalPath() + "/images");
			chooser.setCurrentDirectory(f);
		} catch (IOException ex) {
		}

		ExampleFileFilter eff = new ExampleFileFilter("gif",
		"Graphics interchange format");
		chooser.addChoosableFileFilter(eff);
		eff = new ExampleFileFilter("png", "Portable graphics network");
		chooser.addChoosableFileFilter(eff);
		int returnVal = chooser.showSaveDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			if (file.exists()) {
				// Ask for overwriting files if they exist.
				int response = JOptionPane.showConfirmDialog(null,
						"Overwrite existing file?", "Confirm Overwrite",
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				// Declining the overwrite leaves saveName unchanged and writes nothing.
				if (response != JOptionPane.OK_OPTION)
					return false;
			}
			String ext = null;
			// PNG only when the selected filter's description contains "png". Every other filter,
			// including the accept-all one, gives GIF.
			if (chooser.getFileFilter().getDescription().matches(".*png.*"))
				ext = "png";
			else
				ext = "gif";

			lastDir = file.getAbsolutePath();

			String fileSave = file.toString();

			// Append the extension unless the name already has one
			if (!fileSave.toLowerCase().matches(".*png")
					&& !fileSave.toLowerCase().matches(".*gif"))
				fileSave += "." + ext;

			// Must be set before save(), which reads it. Later Save actions then reuse this name
			// without a dialog.
			saveName = fileSave;
			save();
		}
		// Also true when the dialog is cancelled. Only a declined overwrite returns false.
		return true;
	}
}
