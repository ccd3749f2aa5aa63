// Stand-in for the idx3d renderer, which no registry serves: only the members that favi.Tazo,
// fred.Tazo2 and fred.Neuro call, drawn with Java2D.
package idx3d;

public class idx3d_Material {
	int color;
	idx3d_Texture texture;
	int reflectivity = 255;
	int transparency = 0;
	boolean wireframe = false;

	public idx3d_Material(int color) {
		this.color = color;
	}

	public idx3d_Material(idx3d_Texture texture) {
		this.texture = texture;
		// Faces get only this mean colour, while idx3d maps the texture onto them.
		this.color = texture.average();
	}

	public void setReflectivity(int r) { reflectivity = r; }
	public void setTransparency(int t) { transparency = t; }
	public int getTransparency() { return transparency; }
	public void setWireframe(boolean w) { wireframe = w; }
}
