// Stand-in for the idx3d renderer, which no registry serves: only the members that favi.Tazo,
// fred.Tazo2 and fred.Neuro call, drawn with Java2D.
package idx3d;

public class idx3d_Vertex {
	public idx3d_Vector pos;

	public idx3d_Vertex(float x, float y, float z) {
		pos = new idx3d_Vector(x, y, z);
	}
}
