// Stand-in for the idx3d renderer, which no registry serves: only the members that favi.Tazo,
// fred.Tazo2 and fred.Neuro call, drawn with Java2D.
package idx3d;

import java.util.Random;

public class idx3d_TextureFactory {

	/** A blue sky with white clouds; density sets how much of it is cloud. */
	public static idx3d_Texture SKY(int w, int h, float density) {
		idx3d_Texture t = new idx3d_Texture(w, h);
		Random r = new Random(w * 31 + h);
		float[] cloud = new float[w * h];
		// a few soft blobs
		for (int k = 0; k < density * 6; k++) {
			float cx = r.nextFloat() * w, cy = r.nextFloat() * h, rad = (0.05f + r.nextFloat() * 0.15f) * w;
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++) {
					float d = ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / (rad * rad);
					if (d < 1) cloud[y * w + x] = Math.max(cloud[y * w + x], 1 - d);
				}
		}
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				float c = cloud[y * w + x];
				int blue = 0x60 + 0x60 * y / Math.max(1, h);
				int rr = (int) (0x40 + c * (255 - 0x40)), gg = (int) (0x80 + c * (255 - 0x80)), bb = (int) (blue + c * (255 - blue));
				t.pixel[y * w + x] = rr << 16 | gg << 8 | bb;
			}
		return t;
	}

	/** Squares of the two colours, cells across each side. */
	public static idx3d_Texture CHECKERBOARD(int w, int h, int cells, int color1, int color2) {
		idx3d_Texture t = new idx3d_Texture(w, h);
		int cw = Math.max(1, w / Math.max(1, cells)), ch = Math.max(1, h / Math.max(1, cells));
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				t.pixel[y * w + x] = ((x / cw + y / ch) % 2 == 0) ? color1 : color2;
		return t;
	}
}
