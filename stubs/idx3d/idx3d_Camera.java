// Stand-in for the idx3d renderer, which no registry serves: only the members that favi.Tazo,
// fred.Tazo2 and fred.Neuro call, drawn with Java2D.
package idx3d;

/** Looks from its position toward lookAt; screen up is world +y. */
public class idx3d_Camera {
	idx3d_Vector pos = new idx3d_Vector(0, 0, -10);
	idx3d_Vector target = new idx3d_Vector(0, 0, 0);

	public void setPos(float x, float y, float z) {
		pos = new idx3d_Vector(x, y, z);
	}

	public void lookAt(float x, float y, float z) {
		target = new idx3d_Vector(x, y, z);
	}
}
