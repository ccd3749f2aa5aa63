// Stand-in for the idx3d renderer, which no registry serves: only the members that favi.Tazo,
// fred.Tazo2 and fred.Neuro call, drawn with Java2D.
package idx3d;

public class idx3d_Math {
	public static final float pi = (float) Math.PI;
}
