// Stand-in for the idx3d renderer, which no registry serves: only the members that favi.Tazo,
// fred.Tazo2 and fred.Neuro call, drawn with Java2D.
package idx3d;

/** A light; the stand-in shades every face by its angle to the camera, so it keeps nothing. */
public class idx3d_Light {

	/**
	 * All arguments are ignored; an idx3d light keeps them.
	 */
	public idx3d_Light(idx3d_Vector direction, int color, int highlight, int diffuse) {
	}
}
