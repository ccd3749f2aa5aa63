// Stand-in for the idx3d renderer, which no registry serves: only the members that favi.Tazo,
// fred.Tazo2 and fred.Neuro call, drawn with Java2D.
package idx3d;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/** w*h RGB pixels, row by row. */
public class idx3d_Texture {
	public int width, height;
	public int[] pixel;

	public idx3d_Texture(int w, int h) {
		width = w;
		height = h;
		pixel = new int[w * h];
	}

	/** Loads the image at url; name only labels it. */
	public idx3d_Texture(URL url, String name) {
		try {
			BufferedImage img = ImageIO.read(url);
			width = img.getWidth();
			height = img.getHeight();
			pixel = img.getRGB(0, 0, width, height, null, 0, width);
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read texture " + name + ": " + e.getMessage());
		}
	}

	/** Mean colour, used to fill faces of a textured material. */
	int average() {
		long r = 0, g = 0, b = 0;
		for (int a = 0; a < pixel.length; a++) {
			r += (pixel[a] >> 16) & 255;
			g += (pixel[a] >> 8) & 255;
			b += pixel[a] & 255;
		}
		int n = Math.max(1, pixel.length);
		return (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
	}
}
