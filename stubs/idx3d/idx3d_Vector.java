// Stand-in for the idx3d renderer, which no registry serves: only the members that favi.Tazo,
// fred.Tazo2 and fred.Neuro call, drawn with Java2D.
package idx3d;

public class idx3d_Vector {
	public float x, y, z;

	public idx3d_Vector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
