// Stand-in for the idx3d renderer, which no registry serves: only the members that favi.Tazo,
// fred.Tazo2 and fred.Neuro call, drawn with Java2D.
package idx3d;

import java.util.Vector;

/**
 * A mesh: vertices about its own origin (rotate and scale change them at once) and triangles of
 * vertex indices, placed at pos.
 */
public class idx3d_Object {
	public String name = "";
	public Vector vertexData = new Vector();
	Vector triangles = new Vector();
	idx3d_Material material = new idx3d_Material(0xCCCCCC);
	float px, py, pz;

	void addVertex(float x, float y, float z) {
		vertexData.add(new idx3d_Vertex(x, y, z));
	}

	void addTriangle(int a, int b, int c) {
		triangles.add(new int[] {a, b, c});
	}

	public void setMaterial(idx3d_Material m) {
		material = m;
	}

	public void setPos(float x, float y, float z) {
		px = x;
		py = y;
		pz = z;
	}

	public void shift(float x, float y, float z) {
		px += x;
		py += y;
		pz += z;
	}

	/** Turns the mesh about its origin: about x, then y, then z. */
	public void rotate(float dx, float dy, float dz) {
		float[] m = idx3d_Scene.rotation(dx, dy, dz);
		for (int a = 0; a < vertexData.size(); a++) {
			idx3d_Vector v = ((idx3d_Vertex) vertexData.get(a)).pos;
			float[] r = idx3d_Scene.apply(m, v.x, v.y, v.z);
			v.x = r[0];
			v.y = r[1];
			v.z = r[2];
		}
	}

	public void scale(float f) {
		for (int a = 0; a < vertexData.size(); a++) {
			idx3d_Vector v = ((idx3d_Vertex) vertexData.get(a)).pos;
			v.x *= f;
			v.y *= f;
			v.z *= f;
		}
	}
}
