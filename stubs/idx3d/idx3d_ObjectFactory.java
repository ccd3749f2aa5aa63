// Stand-in for the idx3d renderer, which no registry serves: only the members that favi.Tazo,
// fred.Tazo2 and fred.Neuro call, drawn with Java2D.
package idx3d;

/** Meshes centred on their origin; cylinders and cones stand along y. */
public class idx3d_ObjectFactory {

	public static idx3d_Object SPHERE(float radius, int segments) {
		idx3d_Object o = new idx3d_Object();
		int rings = Math.max(2, segments / 2), seg = Math.max(3, segments);
		for (int i = 0; i <= rings; i++) {
			double t = Math.PI * i / rings;
			for (int j = 0; j < seg; j++) {
				double f = 2 * Math.PI * j / seg;
				o.addVertex((float) (radius * Math.sin(t) * Math.cos(f)), (float) (radius * Math.cos(t)),
						(float) (radius * Math.sin(t) * Math.sin(f)));
			}
		}
		for (int i = 0; i < rings; i++)
			for (int j = 0; j < seg; j++) {
				int a = i * seg + j, b = i * seg + (j + 1) % seg;
				o.addTriangle(a, b, b + seg);
				o.addTriangle(a, b + seg, a + seg);
			}
		return o;
	}

	public static idx3d_Object CYLINDER(float height, float radius, int segments) {
		return lathe(height, radius, radius, segments);
	}

	/** Base at -height/2, tip at +height/2. */
	public static idx3d_Object CONE(float height, float radius, int segments) {
		return lathe(height, radius, 0, segments);
	}

	private static idx3d_Object lathe(float height, float bottom, float top, int segments) {
		idx3d_Object o = new idx3d_Object();
		int seg = Math.max(3, segments);
		for (int j = 0; j < seg; j++) {
			double f = 2 * Math.PI * j / seg;
			o.addVertex((float) (bottom * Math.cos(f)), -height / 2, (float) (bottom * Math.sin(f)));
			o.addVertex((float) (top * Math.cos(f)), height / 2, (float) (top * Math.sin(f)));
		}
		o.addVertex(0, -height / 2, 0);
		o.addVertex(0, height / 2, 0);
		for (int j = 0; j < seg; j++) {
			int a = 2 * j, b = 2 * ((j + 1) % seg);
			o.addTriangle(a, b, b + 1);
			o.addTriangle(a, b + 1, a + 1);
			o.addTriangle(2 * seg, b, a);
			o.addTriangle(2 * seg + 1, a + 1, b + 1);
		}
		return o;
	}

	/** Full sizes along x, y and z. */
	public static idx3d_Object BOX(float x, float y, float z) {
		idx3d_Object o = new idx3d_Object();
		for (int i = 0; i < 8; i++)
			o.addVertex((i & 1) == 0 ? -x / 2 : x / 2, (i & 2) == 0 ? -y / 2 : y / 2, (i & 4) == 0 ? -z / 2 : z / 2);
		int[][] faces = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};
		for (int i = 0; i < faces.length; i++) {
			o.addTriangle(faces[i][0], faces[i][1], faces[i][2]);
			o.addTriangle(faces[i][0], faces[i][2], faces[i][3]);
		}
		return o;
	}
}
