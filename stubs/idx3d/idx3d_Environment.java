// Stand-in for the idx3d renderer, which no registry serves: only the members that favi.Tazo,
// fred.Tazo2 and fred.Neuro call, drawn with Java2D.
package idx3d;

public class idx3d_Environment {
	int bgcolor = 0;
	idx3d_Texture background = null;

	/** A texture drawn behind the scene, or null for the plain background colour. */
	public void setBackground(idx3d_Texture t) {
		background = t;
	}
}
