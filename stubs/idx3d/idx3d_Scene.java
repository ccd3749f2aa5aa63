// Stand-in for the idx3d renderer, which no registry serves: only the members that favi.Tazo,
// fred.Tazo2 and fred.Neuro call, drawn with Java2D.
package idx3d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Objects kept by name, drawn back to front with Java2D; a second image of object numbers (the id
 * buffer) tells which object was drawn at a pixel. The whole scene can be turned about the origin.
 */
public class idx3d_Scene {
	public idx3d_Camera defaultCamera = new idx3d_Camera();
	public idx3d_Environment environment = new idx3d_Environment();
	/** The objects as of the last rebuild. */
	public idx3d_Object[] object = new idx3d_Object[0];
	public int objects = 0;

	private LinkedHashMap objectsByName = new LinkedHashMap();
	private int width, height;
	private boolean antialias, useIdBuffer;
	private BufferedImage image, ids;
	private idx3d_Object[] drawn = new idx3d_Object[0];
	private float[] turn = rotation(0, 0, 0);

	public idx3d_Scene(int w, int h) {
		resize(w, h);
	}

	/** Sizes below one pixel (a panel not laid out yet) are drawn as one pixel. */
	public void resize(int w, int h) {
		width = Math.max(1, w);
		height = Math.max(1, h);
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		ids = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}

	public void setAntialias(boolean on) { antialias = on; }
	public void useIdBuffer(boolean on) { useIdBuffer = on; }
	public void setBackgroundColor(int color) { environment.bgcolor = color; }
	/**
	 * Lights are dropped here, while idx3d keeps them and shades faces by them.
	 */
	public void addLight(String name, idx3d_Light light) { }

	/** Adds the object under the key, which also becomes its name. */
	public void addObject(String key, idx3d_Object o) {
		o.name = key;
		objectsByName.put(key, o);
	}

	public idx3d_Object object(String key) {
		return (idx3d_Object) objectsByName.get(key);
	}

	public void removeObject(String key) {
		objectsByName.remove(key);
	}

	public void removeAllObjects() {
		objectsByName.clear();
	}

	/** Fills object[] and objects from the objects now in the scene. */
	public void rebuild() {
		object = (idx3d_Object[]) objectsByName.values().toArray(new idx3d_Object[0]);
		objects = object.length;
	}

	/** Turns the whole scene about the origin: about x, then y, then z. */
	public void rotate(float dx, float dy, float dz) {
		turn = multiply(rotation(dx, dy, dz), turn);
	}

	public Image getImage() {
		return image;
	}

	/** The object drawn at that pixel at the last render, or null. */
	public idx3d_Object identifyObjectAt(int x, int y) {
		if (!useIdBuffer || x < 0 || y < 0 || x >= width || y >= height) return null;
		int id = ids.getRGB(x, y) & 0xFFFFFF;
		return (id > 0 && id <= drawn.length) ? drawn[id - 1] : null;
	}

	public void render() {
		Graphics2D g = image.createGraphics(), gi = ids.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		gi.setColor(Color.black);
		gi.fillRect(0, 0, width, height);
		idx3d_Texture bg = environment.background;
		if (bg != null && bg.width > 0 && bg.height > 0) {
			BufferedImage b = new BufferedImage(bg.width, bg.height, BufferedImage.TYPE_INT_RGB);
			b.setRGB(0, 0, bg.width, bg.height, bg.pixel, 0, bg.width);
			g.drawImage(b, 0, 0, width, height, null);
		} else {
			g.setColor(new Color(environment.bgcolor));
			g.fillRect(0, 0, width, height);
		}

		idx3d_Vector p = defaultCamera.pos, t = defaultCamera.target;
		float[] f = normal(t.x - p.x, t.y - p.y, t.z - p.z);
		if (f == null) f = new float[] {0, 0, 1};
		float[] r = normal(f[2], 0, -f[0]); // up (0,1,0) x forward
		if (r == null) r = new float[] {1, 0, 0};
		float[] u = {f[1] * r[2] - f[2] * r[1], f[2] * r[0] - f[0] * r[2], f[0] * r[1] - f[1] * r[0]};
		float focal = Math.min(width, height);

		drawn = (idx3d_Object[]) objectsByName.values().toArray(new idx3d_Object[0]);
		ArrayList faces = new ArrayList();
		for (int k = 0; k < drawn.length; k++) {
			idx3d_Object o = drawn[k];
			int n = o.vertexData.size();
			float[][] cam = new float[n][];
			for (int a = 0; a < n; a++) {
				idx3d_Vector v = ((idx3d_Vertex) o.vertexData.get(a)).pos;
				float[] w = apply(turn, v.x + o.px, v.y + o.py, v.z + o.pz);
				float dx = w[0] - p.x, dy = w[1] - p.y, dz = w[2] - p.z;
				cam[a] = new float[] {dx * r[0] + dy * r[1] + dz * r[2], dx * u[0] + dy * u[1] + dz * u[2],
						dx * f[0] + dy * f[1] + dz * f[2]};
			}
			for (int a = 0; a < o.triangles.size(); a++) {
				int[] tri = (int[]) o.triangles.get(a);
				if (tri[0] >= n || tri[1] >= n || tri[2] >= n) continue;
				float[] c0 = cam[tri[0]], c1 = cam[tri[1]], c2 = cam[tri[2]];
				float depth = (c0[2] + c1[2] + c2[2]) / 3;
				if (c0[2] < 0.01f || c1[2] < 0.01f || c2[2] < 0.01f || Float.isNaN(depth)) continue;
				Polygon poly = new Polygon();
				for (int i = 0; i < 3; i++) {
					float[] c = cam[tri[i]];
					poly.addPoint(Math.round(width / 2f + c[0] * focal / c[2]), Math.round(height / 2f - c[1] * focal / c[2]));
				}
				float[] nn = normal((c1[1] - c0[1]) * (c2[2] - c0[2]) - (c1[2] - c0[2]) * (c2[1] - c0[1]),
						(c1[2] - c0[2]) * (c2[0] - c0[0]) - (c1[0] - c0[0]) * (c2[2] - c0[2]),
						(c1[0] - c0[0]) * (c2[1] - c0[1]) - (c1[1] - c0[1]) * (c2[0] - c0[0]));
				float light = 0.45f + 0.55f * (nn == null ? 1 : Math.abs(nn[2]));
				faces.add(new Object[] {new Float(depth), poly, new Integer(k), new Float(light)});
			}
		}
		// Whole faces are painted far to near by mean depth, so crossing faces can overlap
		// wrongly; idx3d settles each pixel by depth.
		Collections.sort(faces, (a, b) -> Float.compare(((Float) ((Object[]) b)[0]).floatValue(),
				((Float) ((Object[]) a)[0]).floatValue()));
		for (int a = 0; a < faces.size(); a++) {
			Object[] face = (Object[]) faces.get(a);
			Polygon poly = (Polygon) face[1];
			int k = ((Integer) face[2]).intValue();
			idx3d_Material m = drawn[k].material;
			float light = ((Float) face[3]).floatValue();
			Color c = new Color(m.color);
			int alpha = m.wireframe ? 255 : Math.max(0, Math.min(255, 255 - m.transparency));
			g.setColor(new Color((int) (c.getRed() * light), (int) (c.getGreen() * light), (int) (c.getBlue() * light), alpha));
			gi.setColor(new Color(k + 1));
			if (m.wireframe) {
				g.drawPolygon(poly);
				gi.setStroke(new BasicStroke(3));
				gi.drawPolygon(poly);
			} else {
				g.fillPolygon(poly);
				gi.fillPolygon(poly);
			}
		}
		g.dispose();
		gi.dispose();
	}

	static float[] normal(float x, float y, float z) {
		float l = (float) Math.sqrt(x * x + y * y + z * z);
		return (l == 0 || Float.isNaN(l)) ? null : new float[] {x / l, y / l, z / l};
	}

	/** Row-major 3x3 rotation about x by dx, then y by dy, then z by dz. */
	static float[] rotation(float dx, float dy, float dz) {
		float cx = (float) Math.cos(dx), sx = (float) Math.sin(dx);
		float cy = (float) Math.cos(dy), sy = (float) Math.sin(dy);
		float cz = (float) Math.cos(dz), sz = (float) Math.sin(dz);
		float[] rx = {1, 0, 0, 0, cx, -sx, 0, sx, cx};
		float[] ry = {cy, 0, sy, 0, 1, 0, -sy, 0, cy};
		float[] rz = {cz, -sz, 0, sz, cz, 0, 0, 0, 1};
		return multiply(rz, multiply(ry, rx));
	}

	static float[] multiply(float[] a, float[] b) {
		float[] m = new float[9];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				m[i * 3 + j] = a[i * 3] * b[j] + a[i * 3 + 1] * b[3 + j] + a[i * 3 + 2] * b[6 + j];
		return m;
	}

	static float[] apply(float[] m, float x, float y, float z) {
		return new float[] {m[0] * x + m[1] * y + m[2] * z, m[3] * x + m[4] * y + m[5] * z, m[6] * x + m[7] * y + m[8] * z};
	}
}
