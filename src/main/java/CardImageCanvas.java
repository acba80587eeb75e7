import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

final class CardImageCanvas extends Canvas implements CommandListener {

	private Image sourceImage; // unscaled image

	private Image scaledImage; // scaled to fit canvas

	private Image markerImage; // marker for outline mode

	private Image backBuffer;

	private byte[] imageData;

	private String imageInfo;

	private int borderStyle; // 0: none, 1: gray rect, 2: 'corners'

	private int imageX;

	private int imageY;

	private int imageWidth;

	private int imageHeight;

	private int scanX;

	private int scanY;

	private Displayable previousScreen;

	public volatile boolean scanning = false;

	public static final Command backCommand = new Command("Back", Command.BACK, 1);

	public static final Command decodeCommand = new Command("Decode",
			Command.BACK, 2);

	private Command okCommand = new Command("Ok", Command.OK, 3);

	private Player player = null;

	CardImageCanvas(int type, byte[] imageData, Displayable previous,
			Player cameraPlayer) {
		borderStyle = 2;
		previousScreen = previous;
		player = cameraPlayer;
		this.imageData = imageData;
		int w = getWidth();
		int h = getHeight();
		backBuffer = Image.createImage(w, h);
		addCommand(backCommand);
		addCommand(decodeCommand);
		setCommandListener(this);

	}

	/**
	 * Squares the image, then scales it to the canvas's smaller side minus 20, which leaves a 10
	 * pixel margin on every side. The style 2 frame reaches mw + 2 = 7 pixels outside the image,
	 * so it fits in that margin.
	 */
	public final void setImage(Image img, String sender) {
		sourceImage = createSquareImage(img);
		imageInfo = "Image: " + sourceImage.getWidth() + "x"
				+ sourceImage.getHeight();
		setTitle(imageInfo);
		int canvasSize = getWidth();
		if (canvasSize > getHeight()) {
			canvasSize = getHeight();
		}
		scaledImage = scaleImage(sourceImage, canvasSize - 20,
				canvasSize - 20);
		imageWidth = scaledImage.getWidth();
		imageHeight = scaledImage.getHeight();
		// Centers the image. The same offsets are used later by paint and the scan lines.
		imageX = (getWidth() - imageWidth) / 2;
		imageY = (getHeight() - imageHeight) / 2;
		drawBorder(borderStyle, imageX, imageY, imageWidth, imageHeight);
		DMbCard.display.setCurrent(this);
	}

	/**
	 * Renders the scaled image into the back buffer, framed by a border, ie.
	 * brackets at the corners
	 */
	private void drawBorder(int style, int x, int y, int w, int h) {
		Graphics g = backBuffer.getGraphics();
		// clear backBuffer first...
		g.setColor(0xffffff);
		g.fillRect(0, 0, backBuffer.getWidth() + 1, backBuffer.getHeight() + 1);

		g.translate(x, y);
		if (style == 1) {
			g.setGrayScale(0x80);
			g.drawRect(-1, -1, w + 1, h + 1);
			g.drawRect(-2, -2, w + 3, h + 3);
		}
		if (style == 2) {
			if (markerImage == null) {
				markerImage = Image.createImage(5, 5);
				Graphics markerGraphics = markerImage.getGraphics();
				markerGraphics.setColor(255, 255, 255);
				markerGraphics.fillRect(0, 0, 5, 5);
				markerGraphics.setColor(128, 0, 255);
				markerGraphics.drawLine(2, 1, 2, 3);
				markerGraphics.drawLine(1, 2, 3, 2);
			}
			int mw = markerImage.getWidth();
			int mh = markerImage.getHeight();
			g.setGrayScale(0x80);
			g.drawRect(-1, -1, w + 1, h + 1);
			g.drawRect(-mw - 2, -mh - 2, w + (mw << 1) + 3, h + (mh << 1) + 3);
			// Corner markers are anchored at -1 or w + 1 / h + 1 with opposite anchors, so they
			// sit just outside the image on both axes.
			g.drawImage(markerImage, -1, -1, Graphics.RIGHT | Graphics.BOTTOM);
			g.drawImage(markerImage, -1, h + 1, Graphics.RIGHT | Graphics.TOP);
			g.drawImage(markerImage, w + 1, -1, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(markerImage, w + 1, h + 1, Graphics.LEFT
					| Graphics.TOP);
			// Starts at half the remainder so the run of markers is centered. For example, h = 102
			// and mh = 5 gives start 1 and positions 1..96, which is 20 markers covering rows 1 to
			// 100.
			for (int ri = h % mh / 2; ri <= h - mh; ri += mh) {
				g.drawImage(markerImage, -1, ri, Graphics.RIGHT | Graphics.TOP);
				g.drawImage(markerImage, w + 1, ri, Graphics.LEFT
						| Graphics.TOP);
			}
			for (int ci = w % mw / 2; ci <= w - mw; ci += mw) {
				g.drawImage(markerImage, ci, -1, Graphics.LEFT | Graphics.BOTTOM);
				g.drawImage(markerImage, ci, h + 1, Graphics.LEFT
						| Graphics.TOP);
			}
		}
		// then the image itself
		g.drawImage(scaledImage, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Paints the canvas
	 */
	public final void paint(Graphics g) {
		if (backBuffer != null) {
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			if (clipX < imageX || clipY < imageY
					|| clipX + g.getClipWidth() > imageX + imageWidth
					|| clipY + g.getClipHeight() > imageY + imageHeight) {
				g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
			}
		}
		if (scanning) {
			g.setColor(0xff6600);
			g.fillRect(scanX, imageY, 2, imageHeight);
			g.fillRect(imageX, scanY, imageWidth, 2);
		}
	}

	private void scanLoop() {
		// Moves the lines forward in steps of 2 until they pass the right edge, then back to the
		// left edge. This repeats while scanning is true.
		scanX = imageX;
		scanY = imageY;
		while (scanning) {
			repaint();
			scanX += 2;
			scanY += 2;
			if (scanX > imageX + imageWidth) {
				scanX = imageX + imageWidth;
				scanY = imageY + imageHeight;
				while (scanning) {
					repaint();
					scanX -= 2;
					scanY -= 2;
					if (scanX < imageX) {
						scanX = imageX;
						scanY = imageY;
						break;
					}
				}
			}
		}
	}

	static void runScan(CardImageCanvas canvas) {
		canvas.scanLoop();
	}

	public final void commandAction(Command cmd, Displayable d) {
		if (cmd == decodeCommand) {
			setTitle("Decoding...");
			// Back and Decode are removed so neither can be issued again while decoding runs.
			removeCommand(decodeCommand);
			removeCommand(backCommand);
			// Must be set before the thread starts, or the scan loop would exit at once.
			scanning = true;
			new DecodeForm(sourceImage, imageData, this, imageInfo );
			new Thread(new ResultFormTask(this)).start();
		} else {
			if (cmd == backCommand) {
				// Errors from restarting the camera are ignored so that Back always returns to the
				// previous screen.
				if (player != null) {
					try {
						player.start();
					} catch (Exception e) {
					}
				}
				DMbCard.display.setCurrent(previousScreen);
			}
		}

	}

	/**
	 * Creates a new image which is a square variant of the given source image.
	 * If the source image is already square, it is returned unmodified.
	 * Otherwise, the parts in excess of the square are cut of symmetrically.
	 * 
	 * @param img
	 *            the image to square-ify
	 * @return the modified image
	 */
	private static Image createSquareImage(Image img) {
		if (img == null) {
			return null;
		} else {
			int w = img.getWidth();
			int h = img.getHeight();
			if (w == h) {
				return img;
			} else {
				// The side is the smaller dimension. Negative offsets crop equally from both
				// sides. For example, 160x120 gives d = 120, x = (120 - 160) >> 1 = -20, and y =
				// 0.
				int d = w > h ? h : w;
				Image bi = Image.createImage(d, d);
				int x = d - w >> 1;
				int y = d - h >> 1;
				Graphics bg = bi.getGraphics();
				bg.drawImage(img, x, y, Graphics.LEFT | Graphics.TOP);
				return bi;
			}
		}
	}

	/**
	 * Scale an image to the requested size (lame algorithm, but does the job...
	 * could be optimized a lot)
	 * 
	 * @param src
	 *            the source image
	 * @param dw
	 *            the desired width
	 * @param dh
	 *            the desired height
	 * @return a new image sized dw x dh
	 */
	private static Image scaleImage(final Image src, final int dw, final int dh) {
		int sw = src.getWidth();
		int sh = src.getHeight();
		// Never scales up. dw and dh must be positive once scaling is needed, since they are
		// divisors.
		if (sw <= dw && sh <= dh) {
			// don't scale up
			return src;
		} else {
			// create new image to hold intermediate (horizontally scaled copy)
			Image tmp1 = Image.createImage(dw, sh);
			// calculate 16.16 fixed point step value
			int xi = (sw << 16) / dw;
			// center of first output pixel projected to input pixels
			int xc = xi >> 1;
			// loop through the columns of output pixels
			Graphics g1 = tmp1.getGraphics();
			// Example: sw = 200 and dw = 100 give xi = 2.0 (131072) with xc starting at 1.0.
			// Output column 0 takes source column 1, column 1 takes source column 3, and so on.
			for (int x = 0; x < dw; ++x) {
				// transfer column x to intermediate image
				// temporarily clip output image to column
				g1.setClip(x, 0, 1, sh);
				// undo fixed point math to get clip origin
				g1.drawImage(src, x - (xc >> 16), 0, Graphics.LEFT
						| Graphics.TOP);
				// increment center
				xc += xi;
			}

			// create new image to hold result (vertically scaled)
			Image tmp2 = Image.createImage(dw, dh);
			// calculate 16.16 fixed point step value
			int yi = (sh << 16) / dh;
			// center of first output pixel projected to input pixels
			int yc = yi >> 1;
			// loop through the rows of output pixels
			Graphics g2 = tmp2.getGraphics();
			for (int y = 0; y < dh; ++y) {
				// transfer row (y) to target image
				// temporarily clip output image to row
				g2.setClip(0, y, dw, 1);
				// undo fixed point math to get clip origin
				g2.drawImage(tmp1, 0, y - (yc >> 16), Graphics.LEFT
						| Graphics.TOP);
				// increment center
				yc += yi;
			}
			return tmp2;
		}
	}

}
