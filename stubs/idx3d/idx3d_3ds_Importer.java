// Stand-in for the idx3d renderer, which no registry serves: only the members that favi.Tazo,
// fred.Tazo2 and fred.Neuro call, drawn with Java2D.
package idx3d;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Reads the meshes of a 3DS file (object name, vertices, faces) into the scene under their names. */
public class idx3d_3ds_Importer {

	public void importFromStream(InputStream in, idx3d_Scene scene) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		ByteBuffer b = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
		chunks(b, b.limit(), scene, null);
	}

	private void chunks(ByteBuffer b, int end, idx3d_Scene scene, idx3d_Object object) throws IOException {
		while (b.position() + 6 <= end) {
			int start = b.position();
			int id = b.getShort() & 0xFFFF;
			int length = b.getInt();
			int next = start + length;
			if (length < 6 || next > end)
				throw new IOException("broken 3DS chunk " + Integer.toHexString(id));
			switch (id) {
			case 0x4D4D: // main
			case 0x3D3D: // editor
				chunks(b, next, scene, null);
				break;
			case 0x4000: // named object
				StringBuffer name = new StringBuffer();
				for (byte c; (c = b.get()) != 0;)
					name.append((char) c);
				idx3d_Object o = new idx3d_Object();
				chunks(b, next, scene, o);
				scene.addObject(name.toString(), o);
				break;
			case 0x4100: // triangle mesh
				chunks(b, next, scene, object);
				break;
			case 0x4110: // vertices
				for (int n = b.getShort() & 0xFFFF; n > 0; n--)
					object.addVertex(b.getFloat(), b.getFloat(), b.getFloat());
				break;
			case 0x4120: // faces, each with a flags word
				for (int n = b.getShort() & 0xFFFF; n > 0; n--) {
					object.addTriangle(b.getShort() & 0xFFFF, b.getShort() & 0xFFFF, b.getShort() & 0xFFFF);
					b.getShort();
				}
				break;
			}
			b.position(next);
		}
	}
}
