/*
 * Renders a Framstick model as an interactive 3D scene in a Swing panel with the idx3d engine, and
 * turns mouse actions into edits of that model. Parts become spheres, joints become sheared
 * cylinders, and a padded box is drawn around the creature. Every scene object is named by its
 * element type, its index and a fixed-width suffix, and selection, descriptions and editing all
 * parse the index back out of these names. buildCenter must run before the scene is built, because
 * drawing, camera distance, part placement and the final shift all use its bounds. Edits go to the
 * Framstick, which fires events; the inner listener answers them by rebuilding the scene.
 */
package favi;

import idx3d.idx3d_Light;
import idx3d.idx3d_Material;
import idx3d.idx3d_Math;
import idx3d.idx3d_Object;
import idx3d.idx3d_ObjectFactory;
import idx3d.idx3d_Scene;
import idx3d.idx3d_Texture;
import idx3d.idx3d_TextureFactory;
import idx3d.idx3d_Vector;
import idx3d.idx3d_Vertex;

import jGDK.Framstick;
import jGDK.FramstickEvent;
import jGDK.FramstickListener;
import jGDK.I18N;
import jGDK.Library;
import jGDK.Record;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;

import javax.swing.JPanel;

/**
 * A class representing visualization of framstick.
 */
public class Tazo extends JPanel implements MouseListener, MouseMotionListener, Zoomable {

	/**
	 * Listener registered on the model in the constructor and removed again in finalize; it
	 * triggers a rebuild on each model event.
	 */
	MyFramstickListener mFL = new MyFramstickListener();

	/**
	 * Framstick, which is displayed
	 */
	public Framstick fram;

	/**
	 * Default line scheme for neuron types whose library record has no symbol. Format: the number
	 * of blocks, then for each block a line count, a start point, and one end point per line. Here
	 * there is one block of four lines starting at (70,50).
	 */
	static int[] standardNeuron = {1,4,70,50,50,50,20,80,20,20,50,50};

	/**
	 * Shared by all instances: maps a neuron type id to a 100x100 mask built by createTextures,
	 * where 0 marks a line pixel and 0xFF marks background.
	 */
	static Hashtable map = new Hashtable();
/////////////////3D/////////////////////
	public idx3d_Scene scene;

	int oldx = 0, oldy = 0; //last coordinate of mouse (used for rotation)

	/**
	 * Midpoint of the parts' bounding box, set by buildCenter. Every object is placed relative to
	 * it, so the creature sits at the scene origin where the camera looks.
	 */
	float[] centralPoint = {0.0f,0.0f,0.0f};
	/**
	 * Bounding-box extent plus 1 on each axis. defaultCameraPos uses it to pick a camera distance
	 * that shows the whole box.
	 */
	float[] aquariumSize = {0.0f,0.0f,0.0f};

	/**
	 * Per-axis maximum and minimum part coordinates. They are reset to negative and positive
	 * infinity before each scan in buildCenter.
	 */
	float[] maxPoint = {0.0f,0.0f,0.0f};
	float[] minPoint = {0.0f,0.0f,0.0f};

	/**
	 * Selection materials: the S variants mark strong selection and the W variants mark weak
	 * selection. The unsuffixed pair is used while details is on, the 2 pair when it is off.
	 */
	public idx3d_Material markedS  = new idx3d_Material(0x00FF00);
	public idx3d_Material markedW  = new idx3d_Material(0x00BB00);
	public idx3d_Material markedS2 = new idx3d_Material(0x550000);
	public idx3d_Material markedW2 = new idx3d_Material(0xFF7777);
	/**
	 * Default body material for parts and joints when details is off. setWires toggles it between
	 * solid and wireframe.
	 */
	public idx3d_Material color    = new idx3d_Material(0xCCCCCC);
	/**
	 * Wireframe material used here and by zielony1 to show parts while they are being dragged in
	 * translate.
	 */
	public idx3d_Material color1   = new idx3d_Material(0xCCCCCC);
	public idx3d_Material black    = new idx3d_Material(0x0022);
	public idx3d_Material zielony1 = new idx3d_Material(0xB612);
	public idx3d_Material zielony2 = new idx3d_Material(0x9A41);
	public idx3d_Material zielony3 = new idx3d_Material(0x8512);
	public idx3d_Material zolty    = new idx3d_Material(0xD2FA15);
	public idx3d_Material friction = new idx3d_Material(idx3d_TextureFactory.CHECKERBOARD(120,120,2,0x8512,0xB612));
	public idx3d_Material assimilation = new idx3d_Material(0xB600);

	/**
	 * Distance of the camera from the origin along the negative z axis. It is also the scale
	 * factor that maps pixels to model units in AddPart and translate.
	 */
	public float view = 0.0f;
	boolean boxOnScene = true;
	public boolean autorotation = false;
	String rotationDirection = null;
	boolean wires = false;
	public boolean details = false; //properties are printed
	boolean niceBackground = false;

	/**
	 * Last size the scene was sized for; update compares it with the current size to detect a
	 * resize.
	 */
	int oldSizeX = 0, oldSizeY = 0;
	Dimension d;

	public String markedObject = null;
	/**
	 * Set when the selection or scene changes so that updateBackground rebuilds the neuron-symbol
	 * background once, then clears it.
	 */
	boolean redrawNet = false;

	/**
	 * Text drawn in the 22-pixel bar under the scene. It is rebuilt whenever the selection or the
	 * model changes.
	 */
	public String description1 = null; //first ln of description
	public String description2 = null; //second ln of description

	public boolean addingJoint = false;
	public boolean addingPart  = false;
	public boolean translating = false;
	/**
	 * Picks the plane for AddPart and translate: 0 is the x-y plane, 1 maps horizontal mouse
	 * motion to z and vertical to y, and any other value uses the x-z plane.
	 */
	public int partAddingFlag = 0;
	public int translatingFlag = 0;
	boolean shiftPressed = false;
	boolean controlPressed = false;

///////////////////////////////////

	public int licznikNeuronow = 0;

	/**
	 * Sky textures sized for neuron grids of up to 4x4, 5x5 and 6x6 cells of 100 pixels each.
	 * updateBackground copies them rather than drawing on them, so they stay clean for reuse.
	 */
	idx3d_Texture tlo4 = idx3d_TextureFactory.SKY(400,400,3.0f);
	idx3d_Texture tlo5 = idx3d_TextureFactory.SKY(500,500,3.0f);
	idx3d_Texture tlo6 = idx3d_TextureFactory.SKY(600,600,3.0f);



	/** Default constructor
	* @param model Framstick, which will be represented */
	public Tazo(Framstick model) {
		// Registering before the scene is built means later model edits always reach this panel.
		fram = model; //we get framstick
		fram.addFramstickListener(mFL); //and request some listen

		// The order matters: buildCenter fills aquariumSize, which prepareScene needs for the
		// camera distance. prepareScene creates the scene, which the lights and objects need.
		// redrawScene then rebuilds everything and shifts it by the center.
		buildCenter(); //counts middle of object
		prepareScene(); //jakies ustawienia
		createLights(); //oswietlenie
		addObjectsToScene(); //tworzy obiekty
		redrawScene(); //konczy przygotowania sceny

		addMouseListener( this );
		addMouseMotionListener( this );

		/* The wheel listener is added only when MouseWheelListener is available;
		 * otherwise zoomIn() and zoomOut() must be called manually. */
		try {
			// Class.forName throws when the wheel listener type is absent; the empty catch then
			// leaves zooming to zoomIn and zoomOut.
			if(Class.forName("java.awt.event.MouseWheelListener") != null)	{ //throws Exception if can't be found
				addMouseWheelListener(new WheelZoomer(this));
			}
		} catch(Exception e) {}

		// A floor on the size keeps the scene height, which is the height minus the 22-pixel bar,
		// positive.
		setMinimumSize(new Dimension(40,40)); //jesli za maly to nic nie widac
	}

	/**
	* Paints graphics on the screen.
	* @param g graphics context
	*/
	public void paint(Graphics g) {
		update(g);
	}

	/**
	* Updates the JPanel component.
	* @param g graphics context
	*/
	public void update(Graphics g) {
		// Resizes the idx3d scene only when the panel size has changed. The scene is 22 pixels
		// shorter than the panel so the description bar stays visible.
		d = getSize(); //adjust scene size when frame is resized
		if (d.width != oldSizeX || d.height != oldSizeY) {
			oldSizeX = d.width;
			oldSizeY = d.height;
			//22 - wysokosc paska z opisem
			scene.resize(oldSizeX, oldSizeY-22);
		}

		// Each frame rotates by pi/45, which is 4 degrees, about the chosen axis. Calling repaint
		// again schedules the next frame, so the spin continues until autorotation is turned off.
		if (autorotation) { //jesli sie automatycznie kreci
			if (rotationDirection.equals("X")) scene.rotate(idx3d_Math.pi/45.0f,0.0f,0.0f);
			else if (rotationDirection.equals("Y")) scene.rotate(0.0f,idx3d_Math.pi/45.0f,0.0f);
			else if (rotationDirection.equals("Z")) scene.rotate(0.0f,0.0f,idx3d_Math.pi/45.0f);
			else if (rotationDirection.equals("R")) {
				// Mode R wobbles the rotation axis over time: sine and cosine of the time in
				// seconds, scaled to at most 1/15 radian per frame.
				float dx = (float)Math.sin(System.currentTimeMillis()/1000.0f)/15.0f;
				float dy = (float)Math.cos(System.currentTimeMillis()/1000.0f)/15.0f;
				scene.rotate(dx, dy, 0.0f);
			}
			repaint();
		}

		if (niceBackground) updateBackground();

		// Fills the bottom bar in blue. The two description lines go on baselines 12 and 2 pixels
		// above the bottom edge.
		g.setColor(new Color(0xFF));
		g.fillRect(0,d.height-22,d.width,d.height); //pole na tekst

		if (description1 != null) {	//wyswietla na dole opis czesci/stawu/neuronu
			g.setColor(new Color(0xFFFFFF));
			g.drawString(description1,10,d.height-12);
			g.drawString(description2,10,d.height-2 ); //second label
		}

		// The rendered image is drawn at the top left corner. Because it is height-22 tall, it
		// leaves the text bar uncovered.
		scene.render();
		g.drawImage(scene.getImage(),0,0,null);
	}

	/** Prepares scene. */
	public void prepareScene() {
		// The id buffer lets identifyObjectAt map a clicked pixel to a scene object, which
		// selection and editing need.
		scene = new idx3d_Scene(getSize().width, getSize().height-22);
		scene.setAntialias(true);
		scene.useIdBuffer(true);
		scene.setBackgroundColor(0xAAAAAA);

		// zielony1 and color1 are made permanently wireframe and see-through; translate uses them
		// to show parts being dragged.
		friction.setReflectivity(0);
		assimilation.setReflectivity(50);
		zielony1.setWireframe(true);
		zielony1.setTransparency(255);
		color1.setWireframe(true);
		color1.setTransparency(255);

		// Uses the aquariumSize already computed by buildCenter.
		defaultCameraPos(); //set camera parameters to make framstick visible
	}

	/** Creates lights */
	public void createLights() {
		scene.addLight("Light1",new idx3d_Light(new idx3d_Vector(0.2f,0.2f,1),0xFFFFFF,320,120));
		scene.addLight("Light2",new idx3d_Light(new idx3d_Vector(-1,-1,1),0xFFCC99,160,200));
	}

	/** Creates object on Scene. */
	public void addObjectsToScene() {
		// Parts are drawn at their raw model coordinates. redrawScene later shifts them by the
		// center, while the aquarium and description objects are created already centered.
		for (int i=0; i<fram.getPartCount(); i++) {
			drawPart(i, (Float) fram.getPartProp(i,"x"), (Float) fram.getPartProp(i,"y"), (Float) fram.getPartProp(i,"z"));
		}

		for (int i=0; i<fram.getJointCount(); i++) {
			drawJoint(i, (Integer) fram.getJointProp(i,"p1"), (Integer) fram.getJointProp(i,"p2"));
		}
		drawAquarium();
		// If the marked neuron no longer has an object in the freshly built scene, the selection
		// is dropped. Otherwise the description geometry for the marked element is drawn again.
		if (markedObject != null && markedObject.startsWith("Neuron") &&
			scene.object("Neuron"+(Integer.valueOf(markedObject.substring(6,markedObject.length()-2))).intValue()+"__") == null)
		{
			description1 = "";
			markedObject = null;
		} else {
			if (markedObject != null) drawDescription();
		}
	}

	/** Creates a single part
	* @param i number of the part which is being drawn
	* @param x x coord of part
	* @param y y coord of part
	* @param z z coord of part */
	public void drawPart(int i, float x, float y, float z) {
		// Mass sets the sphere radius through a cube root, so volume grows in proportion to mass.
		// Mass is capped at 30.
		float liczba = ((Float) fram.getPartProp(i,"m")).floatValue();
		if (liczba > 30.0f) liczba = 30.0f; //dla bezpieczenstwa
		// Example: m=0.1 gives radius 0.1, and m=0.8 gives 0.1*8^(1/3)=0.2.
		float radius = 0.1f * (float) Math.pow(liczba/0.1f,1/3.0f);
		idx3d_Object part = idx3d_ObjectFactory.SPHERE(radius, 10);
		scene.addObject("Part"+i+"____",part);
		if (details) scene.object("Part"+i+"____").setMaterial(zielony3);
		else scene.object("Part"+i+"____").setMaterial(color);
		if (fram.elementStrongSelected("p",i)) {
			if (details) scene.object("Part"+i+"____").setMaterial(markedS);
			else scene.object("Part"+i+"____").setMaterial(markedS2);
		}

		// An inner sphere slightly smaller than the outer one. Its name also ends in four
		// characters, so clicking it resolves to the same part index.
		idx3d_Object part1 = idx3d_ObjectFactory.SPHERE(radius-0.01f, 10);
		scene.addObject("Part"+i+"___*",part1);
		if (details) scene.object("Part"+i+"___*").setMaterial(zielony3);
		else scene.object("Part"+i+"___*").setMaterial(color);
		if (fram.elementStrongSelected("p",i)) {
			if (details) scene.object("Part"+i+"___*").setMaterial(markedS);
			else scene.object("Part"+i+"___*").setMaterial(markedS2);
		}

		part1.setPos(x,y,z); //translate

		// Detail mode adds friction texturing, ingestion balls and an assimilation shell. All of
		// these depend on details at build time, which is why setDetails rebuilds the scene.
		if (details) {
			if (((Float) fram.getPartProp(i,"fr")).floatValue() >= 0.5f) scene.object("Part"+i+"____").setMaterial(friction);
			if (fram.elementStrongSelected("p",i)) {
				if (details) scene.object("Part"+i+"____").setMaterial(markedS);
				else scene.object("Part"+i+"____").setMaterial(markedS2);
			}

			//ingestion shown as pairs of small balls on the part's surface
			int noOfBalls = (int) Math.floor(((Float) fram.getPartProp(i,"ing")).floatValue()/0.04f);
			// Ball count is floor(ing/0.04), capped at 80. For example, ing=0.5 gives 12 pairs of
			// balls.
			float ballx = 0;
			float bally = 0;
			float ballz = 0;

			if (noOfBalls > 80) noOfBalls = 80;

			// The counter starts at 10 so it always has two digits. With the trailing 1 or 2, the
			// suffix stays four characters, so substring(4,len-4) still yields the part index. For
			// example, "Part3_451" yields "3".
			for (int j=10; j<noOfBalls+10; j++) {
				// A point of the square that falls outside the circle is drawn again.
				do {
					// Rejection sampling picks a uniform point inside the radius-sized disc around
					// (x,y); points outside the disc are drawn again.
					ballx = x - radius + (float) Math.random()*(2 * radius); //-r <= a-x <= r
					bally = y - radius + (float) Math.random()*(2 * radius); //-r <= b-y <= r
				} while ((x - ballx)*(x - ballx) + (y - bally)*(y - bally) > radius*radius);
				// Lifts the sampled point onto the upper hemisphere of the part's sphere.
				ballz = (float) Math.sqrt(radius*radius - (x - ballx)*(x - ballx) - (y - bally)*(y - bally)) + z;

				idx3d_Object ball = idx3d_ObjectFactory.SPHERE(0.05f, 6);
				scene.addObject("Part"+i+"_"+j+"1",ball);
				scene.object("Part"+i+"_"+j+"1").setMaterial(zolty);
				ball.setPos(ballx,bally,ballz); //translate

				// Mirrors the ball through the part center, so its partner sits on the opposite
				// side of the sphere.
				ballx = 2*x - ballx;
				bally = 2*y - bally;
				ballz = 2*z - ballz;
				idx3d_Object ball1 = idx3d_ObjectFactory.SPHERE(0.05f, 6);
				scene.addObject("Part"+i+"_"+j+"2",ball1);
				scene.object("Part"+i+"_"+j+"2").setMaterial(zolty);
				ball1.setPos(ballx,bally,ballz); //translate
			}

			// A slightly larger shell marks assimilation at 0.5 and above. Its name also keeps a
			// four-character suffix.
			if (((Float) fram.getPartProp(i,"as")).floatValue() >= 0.5f) {
				idx3d_Object more = idx3d_ObjectFactory.SPHERE(radius+0.01f, 10);
				scene.addObject("Part"+i+"__##",more);
				scene.object("Part"+i+"__##").setMaterial(assimilation);
				if (fram.elementStrongSelected("p",i)) {
					if (details) scene.object("Part"+i+"__##").setMaterial(markedS);
					else scene.object("Part"+i+"__##").setMaterial(markedS2);
				}
				more.setPos(x,y,z); //stawiamy w miejscu czesci
			}
		}

		// The main sphere is moved last; its position is raw and is shifted by the center in
		// redrawScene.
		part.setPos(x,y,z); //stawiamy w miejscu czesci
	}

	/** Creates a joint
	* @param i number of joint which is being drawn
	* @param p1 number of first end part of the joint
	* @param p2 number of secont end part of the joint */
	public void drawJoint(int i, int p1, int p2) {
		float x1 = (Float) fram.getPartProp(p1,"x");
		float x2 = (Float) fram.getPartProp(p2,"x");
		float y1 = (Float) fram.getPartProp(p1,"y");
		float y2 = (Float) fram.getPartProp(p2,"y");
		float z1 = (Float) fram.getPartProp(p1,"z");
		float z2 = (Float) fram.getPartProp(p2,"z");

		// Signed offsets from p1 to p2. They set the direction the cylinder is sheared toward.
		float dist_x = x2-x1; //odleglosci sa wspolrzedne wiec moga byc < 0 (ujemne)
		float dist_y = y2-y1;
		float dist_z = z2-z1;
		float centr_x = (x1+x2)/2f; //wsp. srodka
		float centr_y = (y1+y2)/2f;
		float centr_z = (z1+z2)/2f;
		float length  = 0;

		// Cylinder length is the first nonzero offset in the order y, x, z, with its sign kept.
		// The shear below stretches the cylinder to the full distance.
		if (dist_y != 0.0f) length = dist_y;
		else {
			if (dist_x != 0.0f) length = dist_x;
			else length = dist_z;
		}

		idx3d_Object joint = idx3d_ObjectFactory.CYLINDER(length, 0.1f, 10);
		scene.addObject("Joint"+i+"__",joint);
		if (details) scene.object("Joint"+i+"__").setMaterial(zielony2);
		else scene.object("Joint"+i+"__").setMaterial(color);

		if (fram.elementWeakSelected("j",i)) {
			if (details) scene.object("Joint"+i+"__").setMaterial(markedW);
			else scene.object("Joint"+i+"__").setMaterial(markedW2);
		}
		if (fram.elementStrongSelected("j",i)) {
			if (details) scene.object("Joint"+i+"__").setMaterial(markedS);
			else scene.object("Joint"+i+"__").setMaterial(markedS2);
		}

		// Shear factors per unit of cylinder height. Example: p1=(0,0,0) and p2=(1,2,0) give
		// length 2 and dx=0.5, so each vertex moves 0.5 in x for each unit of height, and the ends
		// line up with the two parts.
		float dx = 0.0f;
		float dz = 0.0f;
		if (dist_y != 0) {
			dx = dist_x/dist_y;
			dz = dist_z/dist_y;
		} else {
			// With no y offset, the shear is applied along y first. The rotation below then lays
			// the cylinder along x, or along z when x is also zero.
			if (dist_x != 0) dz = dist_z/dist_x;
			else dx = dist_x/dist_z;
		}

		//shear the cylinder so that it points at (dist_x,dist_y,dist_z)
		for (int j=0; j<joint.vertexData.size(); j++) {
			// Vertices are edited in place, so the shear is fixed into the geometry before the
			// rotation and the positioning.
			idx3d_Vertex v = (idx3d_Vertex) joint.vertexData.elementAt(j);
			v.pos.x += dx*v.pos.y;
			v.pos.z += dz*v.pos.y;
		}
		if (dist_y == 0) {
			if (dist_x != 0) joint.rotate(0,0,idx3d_Math.pi/2.0f);
			else joint.rotate(idx3d_Math.pi/2.0f,0,0);
		}
		// The joint is centered between its parts at raw coordinates; redrawScene shifts it with
		// the rest.
		joint.setPos(centr_x,centr_y,centr_z);

		if (details) {
			// Strand thickness is 0.01 + stam/25, capped at 0.08. Example: stam=0.5 gives 0.03,
			// and stam=2 gives 0.09, which is capped to 0.08.
			float howStrong = 0.01f+((Float) fram.getJointProp(i,"stam")).floatValue()/25.0f;
			if (howStrong > 0.08f) howStrong = 0.08f;
				idx3d_Object joint1 = idx3d_ObjectFactory.CYLINDER(length, howStrong, 10);
				scene.addObject("Joint"+i+"_1",joint1);
				scene.object("Joint"+i+"_1").setMaterial(zielony2);
				for (int j=0; j<scene.object("Joint"+i+"_1").vertexData.size(); j++) {
					idx3d_Vertex v1 = (idx3d_Vertex) scene.object("Joint"+i+"_1").vertexData.elementAt(j);
					v1.pos.x += dx*v1.pos.y+0.1f;
					v1.pos.z += dz*v1.pos.y;
				}
				idx3d_Object joint2 = idx3d_ObjectFactory.CYLINDER(length, howStrong, 10);
				scene.addObject("Joint"+i+"_2",joint2);
				scene.object("Joint"+i+"_2").setMaterial(zielony2);
				for (int j=0; j<scene.object("Joint"+i+"_2").vertexData.size(); j++) {
					idx3d_Vertex v2 = (idx3d_Vertex) scene.object("Joint"+i+"_2").vertexData.elementAt(j);
					v2.pos.x += dx*v2.pos.y-0.1f;
					v2.pos.z += dz*v2.pos.y;
				}
				idx3d_Object joint3 = idx3d_ObjectFactory.CYLINDER(length, howStrong, 10);
				scene.addObject("Joint"+i+"_3",joint3);
				scene.object("Joint"+i+"_3").setMaterial(zielony2);
				for (int j=0; j<scene.object("Joint"+i+"_3").vertexData.size(); j++) {
					idx3d_Vertex v3 = (idx3d_Vertex) scene.object("Joint"+i+"_3").vertexData.elementAt(j);
					v3.pos.x += dx*v3.pos.y;
					v3.pos.z += dz*v3.pos.y+0.1f;
				}
				idx3d_Object joint4 = idx3d_ObjectFactory.CYLINDER(length, howStrong, 10);
				scene.addObject("Joint"+i+"_4",joint4);
				scene.object("Joint"+i+"_4").setMaterial(zielony2);
				for (int j=0; j<scene.object("Joint"+i+"_4").vertexData.size(); j++) {
					idx3d_Vertex v4 = (idx3d_Vertex) scene.object("Joint"+i+"_4").vertexData.elementAt(j);
					v4.pos.x += dx*v4.pos.y;
					v4.pos.z += dz*v4.pos.y-0.1f;
				}
			// The four strands, offset by 0.1 on each side in x and z, get the same rotation and
			// midpoint as the main joint. Their names end in _1 to _4, which this loop relies on.
			for (int z=1; z<5; z++) { //przemieszcz je
				if (dist_y == 0) {
					if (dist_x != 0) scene.object("Joint"+i+"_"+z).rotate(0,0,idx3d_Math.pi/2.0f);
					else scene.object("Joint"+i+"_"+z).rotate(idx3d_Math.pi/2.0f,0,0);
				}
				scene.object("Joint"+i+"_"+z).setPos(centr_x,centr_y,centr_z); //translate
			}
		}
	}

	/** Creatres aquarium around the framstick */
	public void drawAquarium() {
		//12 krawedzi i 8 wierzcholkow
		float xMin = minPoint[0]-0.5f; //wiekszy box wokol stwora,
		// The box extends 0.5 beyond the outermost part centers on each side.
		float xMax = maxPoint[0]+0.5f; //poprawne wspolrzedne (nie przesuniete) wierzcholkow
		float yMin = minPoint[1]-0.5f;
		float yMax = maxPoint[1]+0.5f;
		float zMin = minPoint[2]-0.5f;
		float zMax = maxPoint[2]+0.5f;

		// Corners 0 to 3 form the bottom face at yMin and corners 4 to 7 the top face at yMax,
		// each in the same order around the face.
		float[][] corners = {{xMin,yMin,zMin},{xMax,yMin,zMin},{xMax,yMin,zMax},{xMin,yMin,zMax},
							 {xMin,yMax,zMin},{xMax,yMax,zMin},{xMax,yMax,zMax},{xMin,yMax,zMax}};

		// Each pair lists the two corners of one of the twelve edges: four bottom, four top and
		// four vertical.
		int lines[][] = {	{0,1},{0,4},{0,3},{1,5},{5,4},{5,6},
							   {3,7},{3,2},{2,6},{7,6},{1,2},{4,7}};

		for (int i=0; i<8; i++) { //wstaw sfery we wierzcholkach
			idx3d_Object kula = idx3d_ObjectFactory.SPHERE(0.02f,8);
			scene.addObject("AquariumP"+i,kula);
			kula.setMaterial(black);
			kula.setPos(corners[i][0]-centralPoint[0],corners[i][1]-centralPoint[1],corners[i][2]-centralPoint[2]);
		}
		for (int i=0; i<12; i++) { //wstaw cylindry
			// Edge length is the Euclidean distance between its two corners.
			float howLong = (float) Math.sqrt(
								(corners[lines[i][0]][0]-corners[lines[i][1]][0])*(corners[lines[i][0]][0]-corners[lines[i][1]][0]) +
								(corners[lines[i][0]][1]-corners[lines[i][1]][1])*(corners[lines[i][0]][1]-corners[lines[i][1]][1]) +
								(corners[lines[i][0]][2]-corners[lines[i][1]][2])*(corners[lines[i][0]][2]-corners[lines[i][1]][2]) );
			idx3d_Object linia = idx3d_ObjectFactory.CYLINDER(howLong, 0.01f, 8);
			scene.addObject("AquariumL"+i,linia);
			linia.setMaterial(black);
			// Edges with equal heights are horizontal. They are turned about z when their x
			// differs, otherwise about x; vertical edges keep the default orientation.
			if (corners[lines[i][0]][1] == corners[lines[i][1]][1]) { //jesli wysokosci sa rowne, obroc
				if (corners[lines[i][0]][0] != corners[lines[i][1]][0]) linia.rotate(0,0,idx3d_Math.pi/2.0f);
				else linia.rotate(idx3d_Math.pi/2.0f,0,0);
			}
			// The box is placed already centered, so redrawScene excludes names starting with
			// Aquarium from its shift.
			linia.setPos(
				(corners[lines[i][0]][0]+corners[lines[i][1]][0])/2f-centralPoint[0], //ustaw srodek pomiedzy
				(corners[lines[i][0]][1]+corners[lines[i][1]][1])/2f-centralPoint[1], //wierzcholkami
				(corners[lines[i][0]][2]+corners[lines[i][1]][2])/2f-centralPoint[2] );
		}
	}

	/** Removes aquarium around the object */
	public void removeAquarium() {
		for (int i=0; i<8; i++) {
			scene.removeObject("AquariumP"+i);
		}
		for (int i=0; i<12; i++) {
			scene.removeObject("AquariumL"+i);
		}
	}

	/** Sets up default camera position */
	public void defaultCameraPos() { //ustawia kamere tak, by bylo widac cale pudelko
		// The camera distance is the box diagonal plus 2. Example: a single part gives sizes of
		// 1,1,1 and a distance of about 1.73+2=3.73.
		view = (float) Math.sqrt(aquariumSize[0]*aquariumSize[0]+aquariumSize[1]*aquariumSize[1]+aquariumSize[2]*aquariumSize[2])+2f;
		scene.defaultCamera.lookAt(0,0,0);
		scene.defaultCamera.setPos(0,0,-view);
	}

	/** Zooms the scene in		*/
	public void zoomIn() {
		// Steps of 2 only while the distance is above 3, so the camera stops between 1 and 3 units
		// away. zoomOut has no upper limit.
		if (view > 3) view -= 2;
		scene.defaultCamera.setPos(0,0,-view);
		repaint();
	}

	/** Zooms the scene out	*/
	public void zoomOut() {
		view += 2;
		scene.defaultCamera.setPos(0,0,-view);
		repaint();
	}

	/** Changes the visibility of the aquarium */
	public void boxVisible() {	//pokazuje lub ukrywa pudelko
		// Aquarium objects are added or removed directly, then the scene is rebuilt so the change
		// shows.
		if (boxOnScene) {
			removeAquarium();
			boxOnScene = false;
		} else {
			drawAquarium();
			boxOnScene = true;
		}

		scene.rebuild(); //rebuild scene
		repaint(); //repaint scene
	}

	/** Autorotation of framstick
	* @param option describes the direction of rotation */
	public void setAutorotation(String option) {
		// S stops rotation and restores antialiasing. Any other value is stored as the direction
		// that update uses.
		if (option.equals("S")) {
			autorotation = false;
			scene.setAntialias(true);
		} else {
			autorotation = true;
			rotationDirection = option;
			scene.setAntialias(false); // the rotating object would leave a tail otherwise
		}
		repaint(); // set defaults and start repainting
	}

	/** Whether the properties are dispplayed */
	public void setDetails() {
		// Both branches rebuild, because materials and detail objects are chosen only while the
		// scene is built.
		if (details) {
			details = false;
			redrawScene();
		} else {
			details = true;
			redrawScene();
		}
		repaint();
	}

	public void setBackground() {
		// Turning the background off clears the environment texture. Turning it on rebuilds, which
		// sets redrawNet and calls updateBackground.
		if (niceBackground) {
			niceBackground = false;
			scene.environment.setBackground(null);
			redrawScene();
		} else {
			niceBackground = true;
			redrawScene();
		}

		repaint();
	}

	public void setWires() {
		if (!wires) {
			// Every material shared by the model objects is switched to wireframe with full
			// transparency, or back to solid. black stays solid, so the box keeps its look.
			color.setWireframe(true);
			color.setTransparency(255);
			markedW.setWireframe(true);
			markedW.setTransparency(255);
			markedS.setWireframe(true);
			markedS.setTransparency(255);
			markedW2.setWireframe(true);
			markedW2.setTransparency(255);
			markedS2.setWireframe(true);
			markedS2.setTransparency(255);
			zielony2.setWireframe(true);
			zielony2.setTransparency(255);
			zielony3.setWireframe(true);
			zielony3.setTransparency(255);
			zolty.setWireframe(true);
			zolty.setTransparency(255);
			friction.setWireframe(true);
			friction.setTransparency(255);
			assimilation.setWireframe(true);
			assimilation.setTransparency(255);
			wires = true;
		} else {
			color.setWireframe(false);
			color.setTransparency(0);
			markedS.setWireframe(false);
			markedS.setTransparency(0);
			markedW.setWireframe(false);
			markedW.setTransparency(0);
			markedS2.setWireframe(false);
			markedS2.setTransparency(0);
			markedW2.setWireframe(false);
			markedW2.setTransparency(0);
			zielony2.setWireframe(false);
			zielony2.setTransparency(0);
			zielony3.setWireframe(false);
			zielony3.setTransparency(0);
			zolty.setWireframe(false);
			zolty.setTransparency(0);
			friction.setWireframe(false);
			friction.setTransparency(0);
			assimilation.setWireframe(false);
			assimilation.setTransparency(0);
			wires = false;
		}

		repaint();
	}

	/** Redraw scene, neccesary after changes in framstick are made. */
	public void redrawScene() {
		// A full rebuild: clear, recompute the center, recreate the objects, then shift the model
		// objects so the center lands at the origin.
		scene.removeAllObjects(); //remove objects
		buildCenter(); //pozycja sceny
		addObjectsToScene(); //dodaj obiekty do sceny
		scene.rebuild();
		// Aquarium, Description and Neuron objects are skipped because they are created with the
		// center already subtracted.
		for (int i=0; i<scene.objects; i++) {
			if (!scene.object[i].name.startsWith("Aquarium") && !scene.object[i].name.startsWith("Description") && !scene.object[i].name.startsWith("Neuron")) {
				scene.object[i].shift(-1*centralPoint[0],-1*centralPoint[1],-1*centralPoint[2]);
			}
		}
		scene.rebuild();

		if (autorotation) scene.setAntialias(false); // the rotating object would leave a tail otherwise
		if (!boxOnScene) removeAquarium();

		// With the sky background on, updateBackground builds the descriptions along with the
		// neuron symbols; otherwise they are built here from the marked object's name.
		redrawNet = true;
		if (niceBackground) updateBackground();
		else {
			if (markedObject != null) {
				if (markedObject.startsWith("Part")) {
					// Part names end in four characters, so substring(4,len-4) recovers the index.
					// Example: "Part12____" gives 12.
					int id = Integer.valueOf( markedObject.substring(4,markedObject.length()-4) ).intValue();
					description1 = "Part"+id+": m="+fram.getPartProp(id,"m")+"; fr="+fram.getPartProp(id,"fr")+"; ing="+fram.getPartProp(id,"ing")+"; as="+fram.getPartProp(id,"as")+";";
					description2 = "Neurons: ";
					for (int i=0; i<fram.getNeuroCount(); i++) {
						if ( ((Integer) fram.getNeuroProp(i,"p")).intValue() == id) description2 += "n"+i+", ";
					}
				} else {
					if (markedObject.startsWith("Joint")) {
						int id = Integer.valueOf( markedObject.substring(5,markedObject.length()-2) ).intValue();
						description1 = "Joint"+id+": stam="+fram.getJointProp(id,"stam")+";";
						description2 = "Neurons: ";
						for(int i=0; i<fram.getNeuroCount(); i++) {
							if ( ((Integer) fram.getNeuroProp(i,"j")).intValue() == id) description2 += "n"+i+", ";
						}
					} else {
						if (markedObject.startsWith("Neuron")) {
							int id = Integer.valueOf( markedObject.substring(6,markedObject.length()-2) ).intValue();
							String typik = (String) fram.getNeuroProp(id,"d");
							description1 = "Neuron "+id+" ("+typik+")";
							description2 = "";
						}
					}
				}
			}
		}
	}

	/** Executed before redrawing the scene. Only for own use */
	public void buildCenter() {
		// Starting from the infinities lets the first part set both bounds on each axis.
		for(int i=0; i<3; i++) {
			maxPoint[i] = Float.NEGATIVE_INFINITY;
			minPoint[i] = Float.POSITIVE_INFINITY;
		}

		for (int i=0; i<fram.getPartCount(); i++) { //po wszystkich czesciach
			if ((Float) fram.getPartProp(i,"x") > maxPoint[0]) maxPoint[0] = (Float) fram.getPartProp(i,"x");
			if ((Float) fram.getPartProp(i,"y") > maxPoint[1]) maxPoint[1] = (Float) fram.getPartProp(i,"y");
			if ((Float) fram.getPartProp(i,"z") > maxPoint[2]) maxPoint[2] = (Float) fram.getPartProp(i,"z");

			if ((Float) fram.getPartProp(i,"x") < minPoint[0]) minPoint[0] = (Float) fram.getPartProp(i,"x");
			if ((Float) fram.getPartProp(i,"y") < minPoint[1]) minPoint[1] = (Float) fram.getPartProp(i,"y");
			if ((Float) fram.getPartProp(i,"z") < minPoint[2]) minPoint[2] = (Float) fram.getPartProp(i,"z");
		}

		// Midpoint of the bounds on each axis. Example: x from -1 to 3 gives a center of 1.
		centralPoint[0] = minPoint[0]+(maxPoint[0]-minPoint[0])/2.0f; //srodek obszaru jaki zajmuja
		centralPoint[1] = minPoint[1]+(maxPoint[1]-minPoint[1])/2.0f;
		centralPoint[2] = minPoint[2]+(maxPoint[2]-minPoint[2])/2.0f;
		// The extent plus 1 matches the 0.5 padding that drawAquarium adds on each side.
		aquariumSize[0] = (maxPoint[0]-minPoint[0])+1;               //gabaryty pudelka
		aquariumSize[1] = (maxPoint[1]-minPoint[1])+1;
		aquariumSize[2] = (maxPoint[2]-minPoint[2])+1;
	}

	/** Draws a line into a 100x100 map, setting its points to 0. Expects x0 <= x1. */
	public static void midPointLine(int x0, int y0, int x1, int y1, int[] la) {
		// Marks one pixel for each x step in the 100-wide row-major mask, rounding y to the
		// nearest row. Example: (0,0) to (4,2) gives slope 0.5 and marks rows 0,1,1,2,2.
		float dx = (float) (x1 - x0);
		float dy = (float) (y1 - y0);
		float m  = 0.0f;
		float yi = y0;
		if (x0 != x1) {
			m  = dy/dx;
			yi = y0;
	        for(int x=x0; x<=x1; x++) {
				la[x + ( (int) (Math.floor(yi+0.5f)))*100] = 0;
				yi += m;
			}
        } else {
			yi = y0;
			// For a vertical line the endpoints are swapped when needed, so the loop always runs
			// upward.
			if (y0>y1) {
				y0 = y1;
				y1 = (int) yi ;
			}

			for(int i=y0; i<=y1; i++) la[x0+((int) (Math.floor(i+0.5f)))*100] = 0;
        }
   }

/////////////////rysowanie neuronow/////////////////
	public static void createTextures(Library library) {
		// Builds one mask for each library record of sort neuro, keyed by its id, from its symbol
		// scheme or from standardNeuron.
		for(int a=0; a<library.database.size(); a++) {
			Record record = (Record) library.database.get(a);
			if (record.sort.equals("neuro")) {

			String name = (String) record.getInfoAbout("id");
			int[] scheme = (int[]) record.getInfoAbout("symbol");
			if (scheme == null) scheme = standardNeuron;

			int[] mapa = new int[10000]; //mapa 100x100 (0 = punkt linii)
			for (int i=0; i<10000; i++) mapa[i] = 0xFF;
			int point1x    = 0;
			int point1y    = 0;
			int point2x    = 0;
			int point2y    = 0;
			int position   = 0;
			int noOfBlocks = 0;
			int noOfLines  = 0;

			// Reads the scheme in order. Each block gives a line count and a start point; each
			// line then continues from the previous end point, so a block draws a connected
			// polyline.
			noOfBlocks = scheme[position++];
			for (int i=0; i<noOfBlocks; i++) {
				noOfLines = scheme[position++];
				point2x   = scheme[position++];
				point2y   = scheme[position++];
				for (int j=0; j<noOfLines; j++) {
					point1x = point2x;
					point1y = point2y;
					point2x = scheme[position++];
					point2y = scheme[position++];
					// Draw line.
					if (point1x <= point2x) midPointLine(point1x,point1y,point2x,point2y,mapa);
					else                    midPointLine(point2x,point2y,point1x,point1y,mapa);
				}
			}

			// A later record with the same id replaces the earlier mask.
			map.put(name,mapa);
			}
		}
	}

	/** Marks object encoded with name stored in obiekt.
	* @param obiekt object which will be marked
	*/
	public void markObject(idx3d_Object obiekt) { //called from mousePressed

		// A click on empty space with nothing marked changes nothing.
		if (obiekt == null && markedObject == null) return;

		// A plain click first restores every part, joint and neuron to its unselected material and
		// clears all marks in the model. Shift and control keep the current marks so the selection
		// can be extended.
		if (!(shiftPressed||controlPressed)) { //if neither shift nor control pressed
			//posprzataj, tzn. zacznij od stanu poczatkowego
			for (int i=0; i<fram.getPartCount(); i++) {
				if (details) scene.object("Part"+i+"____").setMaterial(zielony3);
				else scene.object("Part"+i+"____").setMaterial(color);

				if (details && ((Float) fram.getPartProp(i,"fr")).floatValue() >= 0.5f && scene.object("Part"+i+"____") != null) {
					scene.object("Part"+i+"____").setMaterial(friction);
				}
				if (details && ((Float) fram.getPartProp(i,"as")).floatValue() >= 0.5f && scene.object("Part"+i+"__##") != null) {
					scene.object("Part"+i+"__##").setMaterial(assimilation);
				}
				fram.unmarkPart(i);
			}

			for (int i=0; i<fram.getJointCount(); i++) {
				if (details) scene.object("Joint"+i+"__").setMaterial(zielony2);
				else scene.object("Joint"+i+"__").setMaterial(color);

				fram.unmarkJoint(i);
			}
			// Neuron colors depend on the type string in d.
			for (int i=0; i<fram.getNeuroCount(); i++) {
				if (scene.object("Neuron"+i+"__") != null) {
					String zmienna = (String) fram.getNeuroProp(i,"d");
					if (zmienna.equals("G")) scene.object("Neuron"+i+"__").setMaterial(new idx3d_Material(0xEEEEEE));
					else {
						if (zmienna.equals("T")) scene.object("Neuron"+i+"__").setMaterial(new idx3d_Material(0x0));
						else {
							if (zmienna.equals("S")) scene.object("Neuron"+i+"__").setMaterial(new idx3d_Material(0xFF5500));
							else {
								if (zmienna.equals("@")) scene.object("Neuron"+i+"__").setMaterial(new idx3d_Material(0xFF0000));
								else if (zmienna.equals("|")) scene.object("Neuron"+i+"__").setMaterial(new idx3d_Material(0xFF0000));
								else scene.object("Neuron"+i+"__").setMaterial(new idx3d_Material(0x0EEEEE));
							}
						}
					}
					fram.unmarkNeuron(i);
				}
			}
		}

		// A plain click that does not hit a neuron removes the neuron objects.
		if (markedObject != null) {
			if (!(((obiekt != null) && obiekt.name.startsWith("Neuron")))) {
				if (!(shiftPressed||controlPressed)) {
					for (int i=0; i<fram.getNeuroCount(); i++) {
						scene.removeObject("Neuron"+i+"__");
					}
				}
			}
		}

		// The joint direction arrows from drawDescription are always cleared, then drawn again for
		// the new selection.
		for (int i=1; i<7; i++) scene.removeObject("Description"+i);
		// A plain click on empty space clears the selection and descriptions and tells listeners
		// about the change. A modified click on empty space leaves everything as it was.
		if (obiekt == null) {
			if (markedObject != null && !(shiftPressed||controlPressed)) {
				for (int i=0; i<fram.getNeuroCount(); i++) {
											scene.removeObject("Neuron"+i);
				}

				description1 = null; //remove description
				description2 = null;

				scene.rebuild();
				markedObject = null;
				redrawNet = true;
				fram.fireSignificantEditEvent(); //forward event
			}
			return;
		}
		// Only part, joint and neuron objects can be selected; clicks on the box or on arrows stop
		// here.
		if (obiekt.name.startsWith("Part") || obiekt.name.startsWith("Joint") || obiekt.name.startsWith("Neuron")) {

			if (obiekt.name.startsWith("Part")) {
				int id = Integer.valueOf( obiekt.name.substring(4,obiekt.name.length()-4) ).intValue();
				//wroc do normy
				if (fram.elementStrongSelected("p",id) && controlPressed) {
					// Control-clicking an element that is already strongly selected unmarks it and
					// returns. markedObject and the description stay unchanged.
					fram.unmarkPart(id);
					if (details) scene.object("Part"+id+"____").setMaterial(zielony3);
					else scene.object("Part"+id+"____").setMaterial(color);

					if (((Float) fram.getPartProp(id,"as")).floatValue() >= 0.5f && scene.object("Part"+id+"__##") != null) {
						if (details) scene.object("Part"+id+"__##").setMaterial(assimilation);
						else scene.object("Part"+id+"__##").setMaterial(color);
					}
					for (int i=0; i<fram.getJointCount(); i++) {
						if (fram.elementStrongSelected("j",i)) {
							if (details) scene.object("Joint"+i+"__").setMaterial(markedS);
							else scene.object("Joint"+i+"__").setMaterial(markedS2);
						} else {
							if (fram.elementWeakSelected("j",i)) {
								if (details) scene.object("Joint"+i+"__").setMaterial(markedW);
								else scene.object("Joint"+i+"__").setMaterial(markedW2);
							} else {
								if (details) scene.object("Joint"+i+"__").setMaterial(zielony2);
								else scene.object("Joint"+i+"__").setMaterial(color);
							}
						}
					}
					return; //nie zmieniaj zaznaczajacej czesci
				}
				// Marks the part in the model, then recolors any joints the model now reports as
				// weakly selected.
				fram.markPart(id); //ostatnie zaznaczenie

				if (details) scene.object("Part"+id+"____").setMaterial(markedS);
				else scene.object("Part"+id+"____").setMaterial(markedS2);

				if (((Float) fram.getPartProp(id,"as")).floatValue() >= 0.5f && scene.object("Part"+id+"__##") != null) {
					if (details) scene.object("Part"+id+"__##").setMaterial(markedS);
					else scene.object("Part"+id+"__##").setMaterial(markedS2);
				}
				for (int i=0; i<fram.getJointCount(); i++) {
					if (fram.elementWeakSelected("j",i)) {
						if (details) scene.object("Joint"+i+"__").setMaterial(markedW);
						else scene.object("Joint"+i+"__").setMaterial(markedW2);
					}
				}
			}

			if (obiekt.name.startsWith("Joint")) {
				int id = Integer.valueOf( obiekt.name.substring(5,obiekt.name.length()-2) ).intValue();
				//wroc do normy
				if (fram.elementStrongSelected("j",id) && controlPressed) {
					fram.unmarkJoint(id);
					if (details) scene.object("Joint"+id+"__").setMaterial(zielony2);
					else scene.object("Joint"+id+"__").setMaterial(color);

					return; //nie zmieniaj zaznaczajacej czesci
				}
				fram.markJoint(id);
				if (details) scene.object("Joint"+id+"__").setMaterial(markedS);
				else scene.object("Joint"+id+"__").setMaterial(markedS2);
			}

			if (obiekt.name.startsWith("Neuron")) {
				int id = Integer.valueOf( obiekt.name.substring(6,obiekt.name.length()-2) ).intValue();
				//wroc do normy
				if (fram.elementStrongSelected("n",id) && controlPressed) {
					fram.unmarkNeuron(id);
					if (details) scene.object("Neuron"+id+"__").setMaterial(zielony2);
					else scene.object("Neuron"+id+"__").setMaterial(color);

					return; //nie zmieniaj zaznaczajacej czesci
				}
				fram.markNeuron(id);
				if (details) scene.object("Neuron"+id+"__").setMaterial(markedS);
				else scene.object("Neuron"+id+"__").setMaterial(markedS2);
			}

			// The clicked name becomes the selection, and its descriptions are rebuilt from the
			// model's properties.
			markedObject = obiekt.name;
			if (markedObject.startsWith("Part")) {
				int id = Integer.valueOf( markedObject.substring(4,markedObject.length()-4) ).intValue();
				description1 = "Part"+id+": m="+fram.getPartProp(id,"m")+"; fr="+fram.getPartProp(id,"fr")+"; ing="+fram.getPartProp(id,"ing")+"; as="+fram.getPartProp(id,"as")+";";
				description2 = "Neurons: ";
				for (int i=0; i<fram.getNeuroCount(); i++) {
					if ( ((Integer) fram.getNeuroProp(i,"p")).intValue() == id) description2 += "n"+i+", ";
				}
			} else {
				if (markedObject.startsWith("Joint")) {
					int id = Integer.valueOf( markedObject.substring(5,markedObject.length()-2) ).intValue();
					description1 = "Joint"+id+": stam="+fram.getJointProp(id,"stam")+";";
					description2 = "Neurons: ";
					for (int i=0; i<fram.getNeuroCount(); i++) {
						if ( ((Integer) fram.getNeuroProp(i,"j")).intValue() == id) description2 += "n"+i+", ";
					}
				} else {
					if (markedObject.startsWith("Neuron")) {
						int id = Integer.valueOf( markedObject.substring(6,markedObject.length()-2) ).intValue();
						String typik = (String) fram.getNeuroProp(id,"d");
						description1 = "Neuron "+id+" ("+typik+")";
						description2 = "";

					}
				}
			}

			// Joint colors are recomputed from the model's strong and weak selection, so strong
			// overrides weak and unselected joints fall back to the base material.
			for (int i=0; i<fram.getJointCount(); i++) {
				if (fram.elementStrongSelected("j",i)) {
					if (details) scene.object("Joint"+i+"__").setMaterial(markedS);
					else scene.object("Joint"+i+"__").setMaterial(markedS2);
				} else {
					if (fram.elementWeakSelected("j",i)) {
						if (details) scene.object("Joint"+i+"__").setMaterial(markedW);
						else scene.object("Joint"+i+"__").setMaterial(markedW2);
					} else {
						if (details) scene.object("Joint"+i+"__").setMaterial(zielony2);
						else scene.object("Joint"+i+"__").setMaterial(color);
					}
				}
			}

			redrawNet = true;
			drawDescription();
			scene.rebuild();
			// Marking a neuron changes no model state that needs broadcasting, so only parts and
			// joints fire the edit event.
			if (!markedObject.startsWith("Neuron")) fram.fireSignificantEditEvent(); //forward event
		}
	}

	public void updateSceneForDescription(String type, int id, float posX, float posY, float posZ) {
	}

	public void drawDescription() {

		// Part and neuron cases only pass the element's centered position to
		// updateSceneForDescription. Joints also get arrows for their dx, dy and dz properties.
		if (markedObject == null) return;
		float posX = 0.0f;
		float posY = 0.0f;
		float posZ = 0.0f;
		// Positions are computed in model coordinates and have the center subtracted, because
		// Description objects are excluded from the shift in redrawScene.
		if (markedObject.startsWith("Part")) {
			int id = Integer.valueOf( markedObject.substring(4,markedObject.length()-4) ).intValue();
			posX = ((Float) fram.getPartProp(id,"x")).floatValue();
			posY = ((Float) fram.getPartProp(id,"y")).floatValue();
			posZ = ((Float) fram.getPartProp(id,"z")).floatValue();
			updateSceneForDescription("p",id,posX-centralPoint[0],posY-centralPoint[1],posZ-centralPoint[2]);
			return;
		}
		if (markedObject.startsWith("Joint")) {
			int id = Integer.valueOf( markedObject.substring(5,markedObject.length()-2) ).intValue();
			// The joint position is the midpoint of its two end parts.
			posX = ((Float) fram.getPartProp( ((Integer) fram.getJointProp(id,"p1")).intValue(),"x")).floatValue()
			+
			 ((Float) fram.getPartProp( ((Integer) fram.getJointProp(id,"p2")).intValue(),"x")).floatValue() ;
			posX/=2f;
			posY = ((Float) fram.getPartProp( ((Integer) fram.getJointProp(id,"p1")).intValue(),"y")).floatValue()
			+
			 ((Float) fram.getPartProp( ((Integer) fram.getJointProp(id,"p2")).intValue(),"y")).floatValue() ;
			posY/=2f;
			posZ = ((Float) fram.getPartProp( ((Integer) fram.getJointProp(id,"p1")).intValue(),"z")).floatValue()
			+
			 ((Float) fram.getPartProp( ((Integer) fram.getJointProp(id,"p2")).intValue(),"z")).floatValue() ;
			posZ/=2f;
			updateSceneForDescription("j",id,posX-centralPoint[0],posY-centralPoint[1],posZ-centralPoint[2]);

			int id1 = Integer.valueOf( markedObject.substring(5,markedObject.length()-2) ).intValue();

			//arrows showing the joint's dx, dy, dz
			if ( ((Float) fram.getJointProp(id1,"dx")).floatValue() != 0.0f) {
				// The x arrow is a red cylinder of length dx, laid along x and centered halfway,
				// with a cone at its tip. The cone is flipped when dx is negative so it points the
				// right way.
				float dlugosc = ((Float) fram.getJointProp(id1,"dx")).floatValue();
				idx3d_Object opis1 = idx3d_ObjectFactory.CYLINDER(dlugosc,0.02f,4);
				scene.addObject("Description1",opis1);
				scene.object("Description1").setMaterial(new idx3d_Material(0xFF0000));
				opis1.rotate(0,0,idx3d_Math.pi/2.0f);
				opis1.setPos(posX+dlugosc/2.0f-centralPoint[0],posY-centralPoint[1],posZ-centralPoint[2]);

				idx3d_Object opis4 = idx3d_ObjectFactory.CONE(0.25f,0.1f,4);
				scene.addObject("Description4",opis4);
				scene.object("Description4").setMaterial(new idx3d_Material(0xFF0000));
				opis4.rotate(0,0,idx3d_Math.pi/2.0f); //obroc jak strzalke
				if (dlugosc < 0.0f) opis4.rotate(0,0,idx3d_Math.pi); //w lewo
				opis4.setPos((posX+dlugosc)+-centralPoint[0],posY-centralPoint[1],posZ-centralPoint[2]);
			}
			if ( ((Float) fram.getJointProp(id1,"dy")).floatValue() != 0.0f) {
				float dlugosc = ((Float) fram.getJointProp(id1,"dy")).floatValue();
				idx3d_Object opis2 = idx3d_ObjectFactory.CYLINDER(dlugosc,0.02f,4);
				scene.addObject("Description2",opis2);
				scene.object("Description2").setMaterial(new idx3d_Material(0x00FF00));
				// The y arrow is green. Cylinders stand along y by default, so only the cone needs
				// flipping for a negative dy.
				opis2.setPos(posX-centralPoint[0],posY+dlugosc/2.0f-centralPoint[1],posZ-centralPoint[2]);

				idx3d_Object opis5 = idx3d_ObjectFactory.CONE(0.25f,0.1f,4);
				scene.addObject("Description5",opis5);
				scene.object("Description5").setMaterial(new idx3d_Material(0x00FF00));
				if (dlugosc < 0.0f) opis5.rotate(idx3d_Math.pi,0,0);
				opis5.setPos(posX-centralPoint[0],posY+dlugosc-centralPoint[1],posZ-centralPoint[2]);
			}
			if ( ((Float) fram.getJointProp(id1,"dz")).floatValue() != 0.0f) {
				float dlugosc = ((Float) fram.getJointProp(id1,"dz")).floatValue();
				idx3d_Object opis3 = idx3d_ObjectFactory.CYLINDER(dlugosc,0.02f,4);
				scene.addObject("Description3",opis3);
				scene.object("Description3").setMaterial(new idx3d_Material(0x0000FF));
				opis3.rotate(idx3d_Math.pi/2.0f,0,0);
				opis3.setPos(posX-centralPoint[0],posY-centralPoint[1],posZ+dlugosc/2.0f-centralPoint[2]);

				idx3d_Object opis6 = idx3d_ObjectFactory.CONE(0.25f,0.1f,4);
				scene.addObject("Description6",opis6);
				scene.object("Description6").setMaterial(new idx3d_Material(0x0000FF));
				// The z arrow is blue. The cone is first tipped toward z, then flipped for a
				// negative dz.
				opis6.rotate(-idx3d_Math.pi/2.0f,0,0);
				if (dlugosc < 0.0f) opis6.rotate(idx3d_Math.pi,0,0);
				opis6.setPos(posX-centralPoint[0],posY-centralPoint[1],posZ+dlugosc-centralPoint[2]);
			}
			return;
		}
		if (markedObject.startsWith("Neuron")) {

			int idek = Integer.valueOf( markedObject.substring(6,markedObject.length()-2) ).intValue();

			String glownyObiekt = "";
			// A neuron is anchored on its part if it has p, otherwise on its joint if it has j;
			// its position comes from that element.
			if (fram.neuroPropExists(idek,"p")) {
				glownyObiekt = "Part"+fram.getNeuroProp(idek,"p")+"____";
			} else {
				if (fram.neuroPropExists(idek,"j")) glownyObiekt = "Joint"+fram.getNeuroProp(idek,"j")+"__";
			}

			if (glownyObiekt.startsWith("Part")) {
				int id = Integer.valueOf( glownyObiekt.substring(4,glownyObiekt.length()-4) ).intValue();
				posX = ((Float) fram.getPartProp(id,"x")).floatValue();
				posY = ((Float) fram.getPartProp(id,"y")).floatValue();
				posZ = ((Float) fram.getPartProp(id,"z")).floatValue();
				updateSceneForDescription("p",id,posX-centralPoint[0],posY-centralPoint[1],posZ-centralPoint[2]);
				return;
			} else {
				if (glownyObiekt.startsWith("Joint")) {
					int id = Integer.valueOf( glownyObiekt.substring(5,glownyObiekt.length()-2) ).intValue();
					posX = ((Float) fram.getPartProp( ((Integer) fram.getJointProp(id,"p1")).intValue(),"x")).floatValue()
					+
					 ((Float) fram.getPartProp( ((Integer) fram.getJointProp(id,"p2")).intValue(),"x")).floatValue() ;
					posX/=2f;
					posY = ((Float) fram.getPartProp( ((Integer) fram.getJointProp(id,"p1")).intValue(),"y")).floatValue()
					+
					 ((Float) fram.getPartProp( ((Integer) fram.getJointProp(id,"p2")).intValue(),"y")).floatValue() ;
					posY/=2f;
					posZ = ((Float) fram.getPartProp( ((Integer) fram.getJointProp(id,"p1")).intValue(),"z")).floatValue()
					+
					 ((Float) fram.getPartProp( ((Integer) fram.getJointProp(id,"p2")).intValue(),"z")).floatValue() ;
					posZ/=2f;
					updateSceneForDescription("j",id,posX-centralPoint[0],posY-centralPoint[1],posZ-centralPoint[2]);
				}
			}
		}
	}

	public void updateBackground() {

		// Runs only after redrawNet was set, so the background is not rebuilt on every frame.
		if (!redrawNet) return;

		int id = -1;
		int licznik = 0;
		// Counts the neurons whose p or j matches the marked part or joint; the count sets the
		// grid size below.
		if (markedObject != null) {
			description2 = "Neurons: ";
			if (markedObject.startsWith("Part")) {
				id = Integer.valueOf( markedObject.substring(4,markedObject.length()-4) ).intValue();
				for (int i=0; i<fram.getNeuroCount(); i++) {
					if (fram.neuroPropExists(i,"p")) {
						if ( ((Integer) fram.getNeuroProp(i,"p")).intValue() ==id ) licznik++;
					}
				}
				description1 = "Part"+id+": m="+fram.getPartProp(id,"m")+"; fr="+fram.getPartProp(id,"fr")+"; ing="+fram.getPartProp(id,"ing")+"; as="+fram.getPartProp(id,"as")+";";
			} else {
				if (markedObject.startsWith("Joint")) {
					id = Integer.valueOf( markedObject.substring(5,markedObject.length()-2) ).intValue();
					for (int i=0; i<fram.getNeuroCount(); i++) {
						if (fram.neuroPropExists(i,"j")) {
							if ( ((Integer) fram.getNeuroProp(i,"j")).intValue() ==id ) licznik++;
						}
					}
					description1 = "Joint"+id+": stam="+fram.getJointProp(id,"stam")+";";
				} else {
					if (markedObject.startsWith("Neuron")) {
						id = Integer.valueOf( markedObject.substring(6,markedObject.length()-2) ).intValue();
						String typik = (String) fram.getNeuroProp(id,"d");
						description1 = "Neuron"+id+"("+typik+")";
						description2 = "";
						idx3d_Texture swieze = new idx3d_Texture(400,400);
						// A marked neuron gets a plain copy of the sky, with no symbols.
						System.arraycopy(tlo4.pixel,0,swieze.pixel,0,160000);
						scene.environment.setBackground(swieze);
						return; //nie trzeba wiecej sprawdzac
					}
				}
			}
		}

		if (markedObject != null && licznik != 0) {
			// Grid side is the ceiling of the square root of the count. The small tolerance keeps
			// exact squares from rounding up. Example: 4 neurons give a side of 2, and 5 give a
			// side of 3.
			int a = (int) (Math.sqrt(licznik) - 0.0001) + 1; //bok siatki symboli (a*a >= licznik), z tolerancja na blad zaokraglenia
			int rozmiar = 400;
			// Texture width in pixels. It is 400 up to 16 neurons, and 100 per cell above that,
			// matching the 500 and 600 textures used for up to 25 and 36.
			if (licznik > 16) rozmiar = a*100;

			idx3d_Texture swieze = null;
			// Copies a cached sky so the symbols never land on the shared textures. Above 36
			// neurons a new sky of matching size is generated.
			if (licznik <= 16) {
				swieze = new idx3d_Texture(400,400);
				System.arraycopy(tlo4.pixel,0,swieze.pixel,0,160000); //calosc
			} else {
				if (licznik > 16 && licznik <= 25) {
					swieze = new idx3d_Texture(500,500);
					System.arraycopy(tlo5.pixel,0,swieze.pixel,0,250000);
				} else {
					if (licznik > 25 && licznik <= 36) {
						swieze = new idx3d_Texture(600,600);
						System.arraycopy(tlo6.pixel,0,swieze.pixel,0,360000);
					} else {
						swieze = idx3d_TextureFactory.SKY(a*100,a*100,3.0f); //generuj nowe niebo
					}
				}
			}

			int numer = 0;
			int lookFor = 0;
			for (int i=0; i<a; i++) {
				for (int j=0; j<a; j++) {

					//szukaj kolejnego neuronu zwiazanego z zaznaczonym elementem
					if (markedObject.startsWith("Part")) {
						// Scans forward from the last match to the next neuron attached to the
						// marked element. The count guarantees that enough matches exist.
						while (true) {
							if (fram.neuroPropExists(lookFor,"p")) {
								if ( ((Integer) fram.getNeuroProp(lookFor,"p")).intValue() == id) break;
							}
							lookFor++;
						}
					} else {
						if (markedObject.startsWith("Joint")) {
							while (true) {
								if (fram.neuroPropExists(lookFor,"j")) {
									if ( ((Integer) fram.getNeuroProp(lookFor,"j")).intValue() == id) break;
								}
								lookFor++;
							}
						}
					}
					description2 += "n"+lookFor+", ";
					int numerek = 0;

					int[] mapa = (int[]) map.get(""+fram.getNeuroProp(lookFor,"d"));
					// Copies the line pixels of the neuron type's mask into cell (i,j). The cell
					// origin is i*100 rows and j*100 columns into a rozmiar-wide texture. Mask row
					// x and column y map to the same row and column within the cell.
					for (int x=0; x<100; x++) {
						for (int y=0; y<100; y++)
							if (mapa[y + x*100] == 0) swieze.pixel[(i*100*rozmiar + j*100) + x*rozmiar + y ] = 0;
					}
					numer++;
					lookFor++;
					// Stops once every counted neuron has a cell, leaving the rest of the last row
					// empty.
					if (numer == licznik) break;
				}
				if (numer == licznik) break;
			}
			scene.environment.setBackground(swieze);

		} else scene.environment.setBackground(tlo4);

		// Cleared only after a full rebuild.
		redrawNet = false;
	}

/////////////////////////////////////////////

	public void showProperties(idx3d_Object obiekt) {
		// Parses the element type and index from the clicked object's name in the same way as
		// markObject.
		if (obiekt == null) return;
		int id = -1;
		String typ = "unknown";
		if (obiekt.name.startsWith("Part")) {
			id = Integer.valueOf( obiekt.name.substring(4,obiekt.name.length()-4) ).intValue();
			typ = "p";
		} else {
			if (obiekt.name.startsWith("Joint")) {
				id = Integer.valueOf( obiekt.name.substring(5,obiekt.name.length()-2) ).intValue();
				typ = "j";
			} else {
				if (obiekt.name.startsWith("Neuron")) {
					id = Integer.valueOf( obiekt.name.substring(6,obiekt.name.length()-2) ).intValue();
					typ = "n";
				} else return;
			}
		}
	}

/////////////////////////////////////////////

	public String[] showProperties(int x, int y) {
		// Returns the index and type letter (p, j or n) of the element under the pixel, or null
		// for empty space or other objects.
		idx3d_Object obiekt = scene.identifyObjectAt(x,y);
		if (obiekt == null) return null;
		int id = -1;
		String typ = "unknown";
		if (obiekt.name.startsWith("Part")) {
			id = Integer.valueOf( obiekt.name.substring(4,obiekt.name.length()-4) ).intValue();
			typ = "p";
		} else {
			if (obiekt.name.startsWith("Joint")) {
				id = Integer.valueOf( obiekt.name.substring(5,obiekt.name.length()-2) ).intValue();
				typ = "j";
			} else {
				if (obiekt.name.startsWith("Neuron")) {
					id = Integer.valueOf( obiekt.name.substring(6,obiekt.name.length()-2) ).intValue();
					typ = "n";
				} else return null;
			}
		}

		String[] s = new String[2];
		s[0] = String.valueOf(id);
		s[1] = typ;
		return s;
	}

	public void mousePressed(MouseEvent evt) {
		// The right button with no other modifier records the position and leaves the marks
		// unchanged.
		if (evt.getModifiers() == InputEvent.BUTTON3_MASK) {
			// getModifiers equals BUTTON3_MASK only when the right button is pressed alone. The
			// stored position lets a later drag rotate from this point.
			idx3d_Object obj = scene.identifyObjectAt(evt.getPoint().x,evt.getPoint().y);
			showProperties(obj);
			oldx = evt.getPoint().x;
			oldy = evt.getPoint().y;
			return;
		}

		// Antialiasing is turned off during interaction and turned back on in mouseReleased.
		scene.setAntialias(false); // the moving object would leave a tail otherwise

		oldx = evt.getPoint().x;
		oldy = evt.getPoint().y;

		// While adding a joint or a part, the click feeds that procedure instead of changing the
		// selection.
		if (addingJoint) {	//joint adding procedure
			addJointProcedure(oldx,oldy);
		} else {
			if (addingPart) AddPart(oldx,oldy);
			else {
				// During translation, presses do not change the selection; mouseDragged moves the
				// parts.
				if (translating) return; //translation is still in progress

				if (evt.isShiftDown()) shiftPressed = true;
				else shiftPressed = false;
				if (evt.isControlDown()) controlPressed = true;
				else controlPressed = false;
				idx3d_Object obj = scene.identifyObjectAt(oldx,oldy);
				markObject(obj);
			}
 		}
	}

	public void mouseReleased(MouseEvent evt) {
		// Dragging changed only the part coordinates, so the model recomputes its coordinates,
		// checks itself and notifies listeners, and the scene is rebuilt from it.
		if (translating) { // new positions of parts were counted at dragging
			translating = false;
			fram.recountCoordinates();
			fram.checkValidity();
			fram.fireSignificantEditEvent();
			redrawScene();
		}

		// Antialiasing stays off while autorotating.
		if (!autorotation) scene.setAntialias(true); // if there is no autorotation, set antialias on
		repaint();
	}

	public void mouseDragged(MouseEvent evt) {
		if (translating) {
			translate(oldx,oldy,evt.getPoint().x,evt.getPoint().y);
			oldx = evt.getPoint().x;
			oldy = evt.getPoint().y;
		} else {
			// Vertical motion rotates about x and horizontal motion about y, at 50 pixels per
			// radian. Example: dragging 25 pixels right gives a y rotation of -0.5.
			float dx = ((float) (evt.getPoint().y-oldy))/50f;
			float dy = ((float) (oldx-evt.getPoint().x))/50f;
			scene.rotate(dx,dy,0);

			oldx = evt.getPoint().x;
			oldy = evt.getPoint().y;
			repaint(); // Here you have to repaint manually, because no repaint is performed if no autorotation.
		}
	}

	public void mouseClicked(MouseEvent evt) { }
	public void mouseEntered(MouseEvent evt) { }
	public void mouseExited(MouseEvent evt) { }
	public void mouseMoved(MouseEvent evt) { }

	/** Performs operation of removing element from framstick.
	* Cases:
	*	1.Part      - the last part cannot be removed
	*	2.Joint     - removed
	*	3.Neuron    - its part or joint becomes marked
	 */
	public void DeleteElem() {
		// Removes every strongly selected part, joint and neuron, not only the one named in
		// markedObject.
		if (markedObject == null) return;
		int id = -1;
		// Refuses only when the marked element is a part and it is the only part.
		if (markedObject.startsWith("Part") && fram.getPartCount() == 1) {
				description1 = I18N.getMessage("DelLastP");
				description2 = "";
				return;
		}
		// Going from the end keeps lower indices valid while removing. The count check keeps at
		// least one part.
		for (int i=fram.getPartCount()-1; i>=0; i--) { //od konca, zeby usuwanie nie przesuwalo pozostalych indeksow
			if (fram.elementStrongSelected("p",i) && fram.getPartCount() > 1) {
				fram.removePart(i);
				fram.recountCoordinates();
			}
		}

		for (int i=fram.getJointCount()-1; i>=0; i--) {
			if (fram.elementStrongSelected("j",i)) {
				fram.removeJoint(i);
				fram.recountCoordinates();
			}
		}

		boolean dziwnaZmiana = false;
		String nazwa = "";

		// When a neuron was marked, selection moves to its part or joint, but only when markPart
		// or markJoint returns true. Otherwise nothing stays marked.
		if (markedObject.startsWith("Neuron")) {
			int idek = Integer.valueOf( markedObject.substring(6,markedObject.length()-2) ).intValue();
			int numer = -1;
			if (fram.neuroPropExists(idek,"p")) {
				numer = ((Integer) fram.getNeuroProp(idek,"p")).intValue();
				if (fram.markPart(numer)) {
					dziwnaZmiana = true;
					nazwa = "Part"+numer+"____";
				}
			} else {
				if (fram.neuroPropExists(idek,"j")) {
					numer = ((Integer) fram.getNeuroProp(idek,"j")).intValue();
					if (fram.markJoint(numer)) {
						dziwnaZmiana = true;
						nazwa = "Joint"+numer+"__";
					}
				}
			}
		}

		if (dziwnaZmiana) markedObject = nazwa;
		else markedObject = null;

		// Neurons are removed last, from the highest index down.
		for (int i=fram.getNeuroCount()-1; i>=0; i--) {
			if (fram.elementStrongSelected("n",i)) {
				fram.removeNeuron(i);
			}
		}

	// The rebuild follows the removals, then validity is checked and listeners are notified.
	description1 = "";
	description2 = "";

	redrawScene();
	fram.checkValidity();
	fram.fireSignificantEditEvent();
	}

	public void Undo() {
		// Nothing happens unless the model reports an undo step. Otherwise all marks are cleared,
		// because indices may no longer match.
		if (fram.undo()) {
		// unmark everything and redraw the scene

		for ( int i=0;i < fram.getPartCount();i++ ) fram.unmarkPart(i);
		for ( int i=0;i < fram.getJointCount();i++ ) fram.unmarkJoint(i);
		for ( int i=0;i < fram.getNeuroCount();i++ ) fram.unmarkNeuron(i);

		markedObject = null;

		description1 = "";
		description2 = "";

		redrawScene();
		fram.checkValidity();
		fram.fireSignificantEditEvent();
		}
	}

	public void Redo() {
		// Same reset as Undo, applied after a successful redo.
		if (fram.redo()) {
		// unmark everything and redraw the scene

		for ( int i=0;i < fram.getPartCount();i++ ) fram.unmarkPart(i);
		for ( int i=0;i < fram.getJointCount();i++ ) fram.unmarkJoint(i);
		for ( int i=0;i < fram.getNeuroCount();i++ ) fram.unmarkNeuron(i);

		markedObject = null;

		description1 = "";
		description2 = "";

		redrawScene();
		fram.checkValidity();
		fram.fireSignificantEditEvent();
		}
	}

	/** Starts adding a joint to the selected part. */
	public void AddJoint() {
		// Joint adding needs a marked part as its first end; the next click in mousePressed picks
		// the second.
		if (markedObject == null) {
			description1 = I18N.getMessage("PartNotMarked");
			description2 = "";
			return;
		}
		// Setting addingJoint clears the other two modes, so only one mode reacts to the next
		// click.
		if (markedObject.startsWith("Part")) {
			addingJoint = true;
			addingPart = false;
			translating = false;

			description1 =  I18N.getMessage("Mark2Part");
			description2 = "";
			return;
		}
		description1 = I18N.getMessage("PartNotMarked");
		description2 = "";
	}

	public void addJointProcedure(int x, int y) {
		String name;
		// The second end must be a part under the cursor. Any other click cancels the mode with a
		// message.
		if (markedObject != null && markedObject.startsWith("Part")) {
				idx3d_Object obj = scene.identifyObjectAt(x,y);
				if (obj != null && obj.name.startsWith("Part")) {
					name = obj.name;
				} else {
					//second clicked object is not a part
					description1 = I18N.getMessage("YouHaveToMark2Part");
					description2 = I18N.getMessage("UseAddJ");
					addingJoint = false;
					return;
				}
		} else {
			description1 = I18N.getMessage("PartNotMarked");
			description2 = "";
			addingJoint = false;
			return;
		}

		// Both indices are parsed from part names by removing the Part prefix and the
		// four-character suffix.
		int id1 = Integer.valueOf( markedObject.substring(4,markedObject.length()-4) ).intValue();
		int id2 = Integer.valueOf( name.substring(4,name.length()-4) ).intValue();

		// Both part indices go to the model as they are; clicking the already-marked part passes
		// the same index twice.
		fram.addJoint(id1,id2);

		// The joint at the highest index is marked.
		fram.markJoint(fram.getJointCount()-1);

		redrawScene();

		description1 = I18N.getMessage("Jadded");
		description2 = "";
		addingJoint = false;

		fram.checkValidity();
		fram.fireSignificantEditEvent();
	}

	/** Adds a part at the clicked position. */
	public void AddPart(int x, int y) { //x y ze wskaznika myszy
		// The mode ends with this click.
		addingPart = false;

		float zmiennaX, zmiennaY;

		d = getSize();
		// Maps the click to model coordinates: its offset from the scene center times (view+1)
		// divided by the scene size, plus the bounding-box center. Screen y grows downward, so it
		// is subtracted. Example: width 400, view 4, x=300 gives 100*5/400=1.25 units right of
		// center.
		if (partAddingFlag==0) {
			zmiennaX = centralPoint[0] + (x-(d.width /2))*(view+1.0f)/(float)d.width ;
			zmiennaY = centralPoint[1] - (y-((d.height-22)/2)  )*(view+1.0f)/(float)(d.height-22);

			fram.addPart(zmiennaX, zmiennaY, 0);

		} else {
			// Flag 1 uses the z-y plane with x=0, and any other flag uses the x-z plane with y=0.
			if (partAddingFlag==1) {
				zmiennaX = centralPoint[2] +     (x-(d.width /2))*(view+1.0f)/(float)d.width ;
				zmiennaY = centralPoint[1] - (y-((d.height-22)/2)  )*(view+1.0f)/(float)(d.height-22);

				fram.addPart(0, zmiennaY, zmiennaX);
			} else {
				zmiennaX = centralPoint[0] + (x-(d.width /2))*(view+1.0f)/(float)d.width ;
				zmiennaY = centralPoint[2] - (y-((d.height-22)/2)  )*(view+1.0f)/(float)(d.height-22);

				fram.addPart(zmiennaX, 0, zmiennaY);
			}
		}

		description1 = I18N.getMessage("Padded");
		description2 = "";
		redrawScene();

		fram.checkValidity();
		fram.fireSignificantEditEvent();
	}

	//Moves the strongly selected parts.
	public void translate(int prevX, int prevY, int X, int Y) {
		// Only runs during translation. Each drag step moves every strongly selected part by the
		// mouse delta, scaled by the camera distance.
		if (!translating) return;

		float transX, transY, transZ;

		d = getSize();
		if (translatingFlag==0) {

		// Horizontal scale uses view+2, vertical scale uses view over the scene height. Screen y
		// grows downward, so prevY-Y moves parts upward when dragging up.
		transX = -((prevX-X)*(view+2f))/d.width; //przesuniecie myszy przeskalowane do sceny
		transY = ((prevY-Y)*(view))/(d.height-22);

			for (int i=0; i<fram.getPartCount(); i++) {
				if (fram.elementStrongSelected("p",i)) {
					fram.translatePartCoords(i,transX,transY,0);
					// Dragged parts switch to a wireframe material to show they are in motion.
					if (details) scene.object("Part"+i+"____").setMaterial(zielony1);
					else scene.object("Part"+i+"____").setMaterial(color1);
					// Only the main sphere is shifted for immediate feedback. Joints and other
					// part objects catch up in the rebuild on mouse release.
					scene.object("Part"+i+"____").shift(transX,transY,0);
				}
			}
			repaint();
		} else {
			// Flag 1 maps horizontal motion to z; any other value maps vertical motion to z.
			if (translatingFlag==1) {
				transZ = -((prevX-X)*(view+2f))/d.width;
				transY = ((prevY-Y)*(view))/(d.height-22);

				for (int i=0; i<fram.getPartCount(); i++) {
					if (fram.elementStrongSelected("p",i)) {
						fram.translatePartCoords(i,0,transY,transZ);
						if (details) scene.object("Part"+i+"____").setMaterial(zielony1);
						else scene.object("Part"+i+"____").setMaterial(color1);
						scene.object("Part"+i+"____").shift(0,transY,transZ);
					}
				}
				repaint();
			} else {
				transX = -((prevX-X)*(view+2f))/d.width;
				transZ = ((prevY-Y)*(view))/(d.height-22);

				for (int i=0; i<fram.getPartCount(); i++) {
					if (fram.elementStrongSelected("p",i)) {
						fram.translatePartCoords(i,transX,0,transZ);
						if (details) scene.object("Part"+i+"____").setMaterial(zielony1);
						else scene.object("Part"+i+"____").setMaterial(color1);
						scene.object("Part"+i+"____").shift(transX,0,transZ);
					}
				}

				repaint();
			}
		}

		description1 = I18N.getMessage("Translating");
		description2 = "";

		repaint();
	}

	protected class MyFramstickListener implements FramstickListener {
		/**
		 * Every significant model edit, whether made here or elsewhere, rebuilds the whole scene.
		 */
		public void significantEdit(FramstickEvent framEvent) {
			redrawScene();
			repaint();
		}

		/**
		 * A mark change from the model clears this panel's selection and text and refits the
		 * camera to the current bounds before rebuilding.
		 */
		public void markChanged(FramstickEvent framEvent) {
			markedObject = null;
			description1 = "";
			description2 = "";
			buildCenter();
			defaultCameraPos();
			redrawScene();
			repaint();
		}
	}

	/** In order to free memory and group variables. */
	protected void finalize() throws Throwable {

		// Detaches this panel from the model and the mouse events, and drops its references to the
		// scene, materials and textures.
		System.out.println("Finalizing Tazo");

		removeAll();
		removeMouseListener( this );
		removeMouseMotionListener( this );
		fram.removeFramstickListener(mFL); mFL = null;

		scene.removeAllObjects(); scene = null;

		centralPoint = null;
		aquariumSize = null;
		maxPoint = null;
		minPoint = null;

		markedS = null;
		markedW = null;
		markedS2 = null;
		markedW2 = null;
		color = null;
		color1 = null;
		black = null;
		zielony1 = null;
		zielony2 = null;
		zielony3 = null;
		zolty = null;
		friction = null;
		assimilation = null;
		rotationDirection = null;

		d = null;

		markedObject = null;
		description1 = null;
		description2 = null;

		tlo4 = null;
		tlo5 = null;
		tlo6 = null;

		super.finalize();
	}
}
