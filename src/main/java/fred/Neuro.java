/*
 * Draws a Framstick creature's neural network as a 3D idx3d scene. Each neuron becomes a 3DS model
 * chosen by its "d" property, and each connection becomes one or five white boxes on a unit grid.
 * Neuron "x"/"y" properties are written first, either as a square grid (setNeuronsPos) or as
 * clusters (setAllNeurons with ustawElement, polaczJakoWejscie, dolaczBlok and moznaDolaczyc).
 * Then buildCenter, prepareScene, createLights and addObjectsToScene run in that order, and
 * redrawScene repeats it. Pressing on a neuron highlights it and its links in changeColors,
 * dragging pans, the wheel zooms, and update renders the scene above a 32-pixel text strip.
 */
package fred;

import idx3d.idx3d_3ds_Importer;
import idx3d.idx3d_Light;
import idx3d.idx3d_Material;
import idx3d.idx3d_Math;
import idx3d.idx3d_Object;
import idx3d.idx3d_ObjectFactory;
import idx3d.idx3d_Scene;
import idx3d.idx3d_Texture;
import idx3d.idx3d_Vector;

import jGDK.Framstick;
import jGDK.FramstickEvent;
import jGDK.FramstickListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JPanel;

public class Neuro extends JPanel implements MouseListener,
		MouseMotionListener, MouseWheelListener {
	Framstick fram;
	idx3d_Scene scene;
	/**
	 * Last mouse position; press, move and drag all refresh it, so each drag step moves the camera
	 * by the distance since the previous event only.
	 */
	int oldx = 0, oldy = 0; // wspolrzedne myszy
	/**
	 * buildCenter writes only the first two entries, and defaultCameraPos reads only those.
	 */
	float[] centralPoint = { 0, 0, 0 }; // wspolrzedne polozenia centrum sieci
										// neuronowej
	float[] networkSize = { 0, 0, 0 }; // rozmiar sieci neuronowej
	/**
	 * czerwony and zielony are single shared materials given to every highlighted object, so one
	 * setTransparency call in neuronsAnimation or setAnimation changes all of those objects
	 * together; bialy is the resting colour of every connection piece.
	 */
	idx3d_Material czerwony = new idx3d_Material(0x00FF0000); // kolor
																// polaczenia
																// czerwonego
	idx3d_Material zielony = new idx3d_Material(0x0099FF00); // kolor
																// polaczenia
																// zielonego
	idx3d_Material czarny = new idx3d_Material(0x00000022); // kolor
															// polaczenia
															// czarnego
	idx3d_Material bialy = new idx3d_Material(0x00A0A065); // kolor polaczenia
															// bialego
	idx3d_Texture tlo = new idx3d_Texture(ClassLoader
			.getSystemResource("images/tlo.png"), "tlo.png"); // backgroung
	/**
	 * Camera sits at z = -view looking at z = 0, so neuron models placed at z = -0.05 are slightly
	 * nearer the camera than connection boxes at z = 0.
	 */
	float view = 0; // the distance from the camera to the center of model
	float lookAtX = 0; // camera regards this x coord
	float lookAtY = 0; // camera regards this y coord
	/**
	 * markedNeuron holds the full scene name such as "Neuron12__", and markedNeuronShort holds
	 * just the index text "12". changeColors sets both together, and redrawScene clears both.
	 */
	String markedNeuron = null, // number of marked neuron
			markedNeuronShort = null; // number of marked neuron
	Dimension d; // rozmiar panelu
	String description0 = "", description1 = "", description2 = ""; // neuron
																	// description
	boolean sortNeurons = false;
	// Framstick keeps its listeners weakly, so the panel holds its own.
	MyFramstickListener myFL = new MyFramstickListener();
	/**
	 * Panel size seen on the last update; both start at 0, so the first update with a real size
	 * resizes the scene.
	 */
	int oldSizeX = 0, oldSizeY = 0; // rozmiary panelu
	int animProg = 0, animDir = 1;
	/**
	 * While true, update advances neuronsAnimation and queues another repaint, so frames keep
	 * coming until setAnimation turns this off.
	 */
	boolean animation = false; // czy wlaczono animacje?
	boolean transparencyAdd = false; // zaleznie od tego dodawana lub
										// odejmowana jest przezroczystosc materialu
	// model objects
	idx3d_Object neuron3dsG = null;
	/**
	 * Each of these fields keeps only the model made by the latest call of its draw method; every
	 * neuron drawn overwrites it.
	 */
	idx3d_Object neuron3dsU = null; // unknow - uniwersalna ikonka
	idx3d_Object neuron3dsT = null;
	idx3d_Object neuron3dsS = null;
	idx3d_Object neuron3dsbend = null;
	idx3d_Object neuron3dsM = null;

	/**
	 * Order matters here: neurons need x/y before buildCenter measures them, buildCenter must fill
	 * centralPoint and networkSize before prepareScene positions the camera, and the scene must
	 * exist before lights and objects are added.
	 */
	Neuro(Framstick model) { // konstruktor
		fram = model;
		fram.addFramstickListener(myFL);
		// Starts from the square grid layout, overwriting any x/y the model already held.
		setNeuronsPos();
		buildCenter(); // setup the camera position
		prepareScene(); // creates new scene
		createLights(); // adds lights to scene
		addObjectsToScene();
		// nasluchiwanie myszy, zeby obracac scena
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		// zeby nie bylo za male okno
		setMinimumSize(new Dimension(40, 40));
	}

	/**
	 * Synchronized like update, so a render and a size check from the two entry points cannot
	 * interleave on this panel.
	 */
	public synchronized void paint(Graphics g) { // odmalowywanie
		update(g);
	}

	public synchronized void update(Graphics g) { // odmalowywanie
		// jesli powiekszylem lub pomniejszylem scene, to canvas reaguje na
		// zmiane
		d = getSize();
		if (d.width != oldSizeX || d.height != oldSizeY) {
			oldSizeX = d.width;
			oldSizeY = d.height;
			// The scene is 32 pixels shorter than the panel, leaving room for the three
			// description lines drawn below it.
			scene.resize(oldSizeX, oldSizeY - 32);
		}
		if (animation) { // proby wykonywania animacji
			neuronsAnimation();
			repaint();
		}
		scene.render(); // rendering
		g.drawImage(scene.getImage(), 0, 0, null); // putting on screen
		g.setColor(new Color(255)); // clearing description strip with blue
		g.fillRect(0, d.height - 32, d.width, d.height);
		g.setColor(new Color(0xFFFFFF));
		// Baselines 22, 12 and 2 pixels above the bottom stack the three lines inside the 32-pixel
		// strip.
		g.drawString(description0, 10, d.height - 22);
		g.drawString(description1, 10, d.height - 12);
		g.drawString(description2, 10, d.height - 2);
	}

	public void prepareScene() { // creates new scene
		scene = new idx3d_Scene(getSize().width,
				getSize().height - 32);
		// The id buffer is what identifyObjectAt uses for picking in mousePressed and
		// showProperties.
		scene.useIdBuffer(true);
		scene.environment.setBackground(tlo);
		defaultCameraPos();
	}

	public void createLights() { // adds lights to scene
		scene.addLight("Light1", new idx3d_Light(
				new idx3d_Vector(0.2f, 0.2f, 1.0f), 0x00FFFFFF, 320, 120));
		scene.addLight("Light2", new idx3d_Light(
				new idx3d_Vector(-1.0f, -1.0f, 1.0f), 0x00FFCC99, 160, 200));
	}

	/**
	 * Neuron properties "x"/"y" must be Float and connection properties "n"/"i" must be Integer,
	 * or the casts throw. In drawConnection "n" becomes n1, the receiving neuron, and "i" becomes
	 * n2, its input.
	 */
	public void addObjectsToScene() { // adds neurons and connections to scene
		// neurons
		for (int i = 0; i < fram.getNeuroCount(); i++)
			drawNeuron(i, ((Float) fram.getNeuroProp(i, "x")).floatValue(),
					((Float) fram.getNeuroProp(i, "y")).floatValue());
		// connections
		for (int i = 0; i < fram.getConnCount(); i++)
			drawConnection(i, ((Integer) fram.getConnProp(i, "n")).intValue(),
					((Integer) fram.getConnProp(i, "i")).intValue());
	}

	public void removeObjectsFromScene() { // removes everything from scene
		scene.removeAllObjects();
	}

	// ---------- neural network setup code -----------------
	// sets neuron position with double pass check
	public void setNeuronPos(int number) {
		// A neuron already marked -2 in "f" returns at once, which stops the recursion at the end
		// of this method when the graph loops back.
		if (((Integer) fram.getNeuroProp(number, "f")).intValue() == -2)
			return; // neuron already set

		// for unplaced neurons
		if (((Float) fram.getNeuroProp(number, "x")).floatValue() == Float.POSITIVE_INFINITY) {
			// Unplaced neurons (x is +infinity) try column 0 at y = 0, -1, -2, … and take the
			// first free cell.
			int trial = 0;
			while (true) {
				if (setNeuronCoordinates(number, 0, -trial)) {
					if (((Integer) fram.getNeuroProp(number, "f"))
							.intValue() == -1)
						fram.setNeuroProp(number, "f", new Integer(-2));
					break;
				}
				trial++;
			}
		}

		// all neurons
		for (int i = 0; i < fram.getConnCount(); i++) {
			// The -1 to -2 mark is set before recursing, so a cycle leading back here ends at the
			// check at the top.
			if (((Integer) fram.getNeuroProp(number, "f")).intValue() == -1)
				fram.setNeuroProp(number, "f", new Integer(-2));

			// is this connection connected to proper neuron?
			if (((Integer) fram.getConnProp(i, "n")).intValue() != number)
				continue;
			// if this connection links neuron to itself, stop
			if (((Integer) fram.getConnProp(i, "i")).intValue() == number)
				continue;
			// yes, so we have to proceed
			setAsInput(((Integer) fram.getConnProp(i, "i")).intValue(), number); // processing
																					// input
																					// neuron
			setNeuronPos(((Integer) fram.getConnProp(i, "i")).intValue());
		}
	}

	/**
	 * Places an input one column left of its output, at the same row if free, otherwise
	 * alternating below and above. Example: output at (3,2) tries (2,2), (2,1), (2,3), (2,0),
	 * (2,4) until one is free.
	 */
	public void setAsInput(int innumber, int outnumber) { // processing input
															// neurons
		// if this neuron was already processed, then skip it
		if (((Float) fram.getNeuroProp(innumber, "x")).floatValue() != Float.POSITIVE_INFINITY)
			return; // this neuron is already set
		if (setNeuronCoordinates(innumber,
				((Float) fram.getNeuroProp(outnumber, "x")).floatValue() - 1,
				((Float) fram.getNeuroProp(outnumber, "y")).floatValue()))
			return; // finished
		// failed so checking other coords
		int trial = 1;
		while (true) {
			// counting line subsequently (0-?) -trial, (0-?), +trial
			if (setNeuronCoordinates(innumber, ((Float) fram.getNeuroProp(
					outnumber, "x")).floatValue() - 1, ((Float) fram
					.getNeuroProp(outnumber, "y")).floatValue()
					- trial))
				break; // finished
			if (setNeuronCoordinates(innumber, ((Float) fram.getNeuroProp(
					outnumber, "x")).floatValue() - 1, ((Float) fram
					.getNeuroProp(outnumber, "y")).floatValue()
					+ trial))
				break; // finished
			trial++;
		}
	}

	/**
	 * Scans every neuron, including the one being placed, with exact float equality. That works
	 * because these paths only produce whole-number coordinates. On a clash nothing is written and
	 * false tells the caller to try another cell.
	 */
	public boolean setNeuronCoordinates(int number, float x, float y) {
		for (int j = 0; j < fram.getNeuroCount(); j++)
			if (((Float) fram.getNeuroProp(j, "x")).floatValue() == x)
				if (((Float) fram.getNeuroProp(j, "y")).floatValue() == y)
					return false; // unable to place neurons here
		fram.setNeuroProp(number, "x", new Float(x));
		fram.setNeuroProp(number, "y", new Float(y));
		return true;
	}

	// sorts neurons
	public void setNeuronsPos() {
		// Side of the smallest square that holds all neurons. The -0.0001 stops a perfect square
		// from getting an extra column: 9 neurons give (int)2.9999+1 = 3, and 10 give (int)3.162+1
		// = 4.
		int a = (int) (Math.sqrt(fram.getNeuroCount()) - 0.0001) + 1;
		int numer = 0;
		for (int i = 0; i < a; i++)
			for (int j = 0; j < a; j++) {
				// Fills column by column: neuron k goes to x = k / a, y = k % a, so 10 neurons on
				// a 4-wide square give neuron 5 the cell (1,1).
				fram.setNeuroProp(numer, "x", new Float(i));
				fram.setNeuroProp(numer, "y", new Float(j));
				numer++;
				if (numer == fram.getNeuroCount())
					return;
			}
	}

	// sort and animate for none clustered neural network
	public void changePlacingMethod() {
		// sortNeurons true means the clustered layout is showing; each call switches to the other
		// layout and rebuilds.
		if (sortNeurons) {
			setNeuronsPos();
			sortNeurons = false;
		} else {
			setAllNeurons();
			sortNeurons = true;
		}
		redrawScene();
	}

	// calls all methods required to redraw scene
	public void redrawScene() {
		// Same build order as the constructor. The old objects are removed before prepareScene
		// replaces the scene, and the mark is cleared so changeColors does not try to restore
		// neuron and connection names from the previous layout.
		removeObjectsFromScene();
		buildCenter();
		prepareScene();
		createLights();
		markedNeuron = null;
		markedNeuronShort = null;
		animProg = 0;
		animDir = 1;
		addObjectsToScene();
		scene.rebuild();
	}

	// ---------- neurons drawing code ----------

	public void drawNeuron(int i, float x, float y) {
		// The "d" property picks the model; a missing value turns into the text "null" here and so
		// gets the unknown model.
		String zmienna = "" + fram.getNeuroProp(i, "d");
		if (zmienna.equals("G"))
			drawGyroscope(i, x, y);
		else if (zmienna.equals("T"))
			drawTouch(i, x, y);
		else if (zmienna.equals("S"))
			drawSmell(i, x, y);
		else if (zmienna.equals("@"))
			drawRotMuscle(i, x, y);
		else if (zmienna.equals("|"))
			drawBendMuscle(i, x, y);
		else
			drawUnknown(i, x, y);
	}

	/**
	 * Each draw method follows one pattern. It imports a 3DS file into the scene, which adds an
	 * object under the file's own name ("cylinder", "closedline", "line" or "box"). It fetches
	 * that object, removes it, and re-adds it as "Neuron<i>__", so the next import of the same
	 * file does not clash and each neuron has its own pickable name. The per-type x/y offsets line
	 * the model up with its grid cell.
	 */
	public void drawGyroscope(int i, float x, float y) {
		try {
			URL u = ClassLoader.getSystemResource("3DS/neuro-G.3ds");
			new idx3d_3ds_Importer().importFromStream(u.openStream(), scene);
		} catch (IOException e) {
			// The message is printed and drawing continues with whatever object the scene holds
			// under that name.
			System.out.println("Unable to download 3ds files!");
		}
		neuron3dsG = scene.object("cylinder");
		scene.removeObject("cylinder");
		neuron3dsG.setMaterial(new idx3d_Material(0x00EEEEEE));
		scene.addObject("Neuron" + i + "__", neuron3dsG);
		scene.object("Neuron" + i + "__").setPos(x - 0.45f, y, -0.05f);
	}

	public void drawTouch(int i, float x, float y) {
		try {
			URL u = ClassLoader.getSystemResource("3DS/neuro-T.3ds");
			new idx3d_3ds_Importer().importFromStream(u.openStream(), scene);
		} catch (IOException e) {
			System.out.println("Unable to download 3ds files!");
		}
		neuron3dsT = scene.object("closedline");
		scene.removeObject("closedline");
		neuron3dsT.setMaterial(new idx3d_Material(0)); // czarny
		// Turned a quarter turn about z and enlarged 1.5 times before placement.
		neuron3dsT.rotate(0, 0, -idx3d_Math.pi / 2);
		neuron3dsT.scale(1.5f);
		scene.addObject("Neuron" + i + "__", neuron3dsT);
		scene.object("Neuron" + i + "__").setPos(x + 0.1f, y - 0.2f, -0.05f);
	}

	public void drawSmell(int i, float x, float y) {
		try {
			URL u = ClassLoader.getSystemResource("3DS/neuro-S.3ds");
			new idx3d_3ds_Importer().importFromStream(u.openStream(), scene);
		} catch (IOException e) {
			System.out.println("Unable to download 3ds files!");
		}
		neuron3dsS = scene.object("closedline");
		scene.removeObject("closedline");
		neuron3dsS.setMaterial(new idx3d_Material(0x00FF5500)); // pomaranczowy
		neuron3dsS.scale(1.5f);
		scene.addObject("Neuron" + i + "__", neuron3dsS);
		scene.object("Neuron" + i + "__").setPos(x, y - 0.25f, -0.05f);
	}

	public void drawRotMuscle(int i, float x, float y) {
		try {
			URL u = ClassLoader.getSystemResource("3DS/neuro-@.3ds");
			new idx3d_3ds_Importer().importFromStream(u.openStream(), scene);
		} catch (IOException e) {
			System.out.println("Unable to download 3ds files!");
		}
		neuron3dsM = scene.object("line");
		scene.removeObject("line");
		neuron3dsM.setMaterial(new idx3d_Material(0x00FF0000)); // czerwony
		neuron3dsM.rotate(0, idx3d_Math.pi / 2, 0);
		scene.addObject("Neuron" + i + "__", neuron3dsM);
		scene.object("Neuron" + i + "__").setPos(x, y, -0.05f);
	}

	public void drawBendMuscle(int i, float x, float y) {
		try {
			URL u = ClassLoader.getSystemResource("3DS/neuro-bend.3ds");
			new idx3d_3ds_Importer().importFromStream(u.openStream(), scene);
		} catch (IOException e) {
			System.out.println("Unable to download 3ds files!");
		}
		neuron3dsbend = scene.object("line");
		scene.removeObject("line");
		neuron3dsbend.setMaterial(new idx3d_Material(0x00FF0000)); // czerwony
		scene.addObject("Neuron" + i + "__", neuron3dsbend);
		scene.object("Neuron" + i + "__").setPos(x - 0.15f, y, -0.05f);
	}

	// jesli nie rozpoznane, to mamy kolko z pytajnikiem wewnatrz
	public void drawUnknown(int i, float x, float y) {
		try {
			URL u = ClassLoader.getSystemResource("3DS/neuro-U.3ds");
			new idx3d_3ds_Importer().importFromStream(u.openStream(), scene);
		} catch (IOException e) {
			System.out.println("Unable to download 3ds files from url:" + e.getMessage());
		}
		neuron3dsU = scene.object("box");
		scene.removeObject("box");
		neuron3dsU.setMaterial(new idx3d_Material(0x000EEEEE));
		scene.addObject("Neuron" + i + "__", neuron3dsU);
		scene.object("Neuron" + i + "__").setPos(x, y, -0.05f);
	}

	// proby wykonywania animacji
	public void neuronsAnimation() {
		// Runs only while a neuron is marked. Green moves 7 per frame and flips direction once it
		// leaves 10..245, while red moves the opposite way. From setAnimation's 125, green first
		// falls 125, 118, …, 6, then rises to 251, then falls again.
		if (markedNeuronShort == null)
			return;
		if (zielony.getTransparency() > 245)
			transparencyAdd = false;
		if (zielony.getTransparency() < 10)
			transparencyAdd = true;
		if (transparencyAdd) {
			zielony.setTransparency(zielony.getTransparency() + 7);
			czerwony.setTransparency(czerwony.getTransparency() - 7);
		} else {
			zielony.setTransparency(zielony.getTransparency() - 7);
			czerwony.setTransparency(czerwony.getTransparency() + 7);
		}
	}

	// ---------- rysowanie polaczen ----------

	public void drawConnection(int i, int n1, int n2) {
		// parametry polaczen
		float x1 = ((Float) fram.getNeuroProp(n1, "x")).floatValue();
		// x1/y1 belong to the receiving neuron (n1) and x2/y2 to its input (n2), so wires run from
		// the input's right side to the receiver's left side.
		float x2 = ((Float) fram.getNeuroProp(n2, "x")).floatValue();
		float y1 = ((Float) fram.getNeuroProp(n1, "y")).floatValue();
		float y2 = ((Float) fram.getNeuroProp(n2, "y")).floatValue();
		// rysujemy w zaleznosci od polozenia polaczenia
		// jesli polaczenie jest troche z boku (z niewielksa roznica w kolejnych
		// neuronach)
		if (x1 == x2 + 1 && y1 == y2) {
			// When the receiver is exactly one column right of its input on the same row, one
			// 0.6-long bar centred at x2+0.5 spans x2+0.2 to x2+0.8. Its only piece is named with
			// suffix _0.
			idx3d_Object connection1 = idx3d_ObjectFactory
					.BOX(0.6f, 0.07f, 0.07f);
			scene.addObject("Connection" + n1 + ":" + n2 + "_" + 0,
					connection1);
			scene.object("Connection" + n1 + ":" + n2 + "_" + 0).setMaterial(
					bialy); // neurony o kolejnych numerach polaczone
			connection1.setPos(x2 + 0.5f, y2, 0f);
		} else {
			// czesc pierwsza - przedluzenie axonu
			idx3d_Object connection2 = idx3d_ObjectFactory
					.BOX(0.2f, 0.07f, 0.07f);
			// Every other link is drawn as five pieces with suffixes _0 to _4, which is why
			// changeColors tries j from 0 to 4. They are a stub right of the input, a short
			// vertical, a horizontal run at about y2±0.46, a vertical to the receiver's row, and a
			// stub into the receiver.
			scene.addObject("Connection" + n1 + ":" + n2 + "_" + 0,
					connection2);
			scene.object("Connection" + n1 + ":" + n2 + "_" + 0).setMaterial(
					bialy); // neurony o kolejnych numerach polaczone
			connection2.setPos(x2 + 0.3f, y2, 0f);
			// czesc druga - ciag w gore lub w dol z jednym zawijasem
			idx3d_Object connection3 = idx3d_ObjectFactory
					.BOX(0.07f, 0.49f, 0.07f);
			scene.addObject("Connection" + n1 + ":" + n2 + "_" + 1,
					connection3);
			scene.object("Connection" + n1 + ":" + n2 + "_" + 1).setMaterial(
					bialy); // neurony o kolejnych numerach polaczone
			// The short vertical goes up when the receiver is at the same row or above, otherwise
			// down; centred at ±0.23 it covers about 0.49 from the input's row.
			if (y1 >= y2)
				connection3.setPos(x2 + 0.4f, y2 + 0.23f, 0f);
			else
				connection3.setPos(x2 + 0.4f, y2 - 0.23f, 0f);
			// czesc trzecia - droga pozioma
			// najpierw obliczamy dlugosc calego odcinka
			float length = (float) Math
					.sqrt(((x2 + 0.4f) - (x1 - 0.4f))
							* ((x2 + 0.4f) - (x1 - 0.4f)));
			// obliczamy dlugosc odstepu pomiedzy neuronami
			// wyznaczamy punkty centralne polozen obu obiektow
			float cpoint = 0;
			// Both branches give the midpoint between x2+0.4 and x1-0.4; the length above is the
			// absolute gap. Example: input (0,0), receiver (2,3): length |0.4-1.6| = 1.2, cpoint
			// 1.0.
			if (x2 >= x1)
				cpoint = x1 - 0.4f + ((x2 + 0.4f) - (x1 - 0.4f)) / 2;
			else
				cpoint = x2 + 0.4f + ((x1 - 0.4f) - (x2 + 0.4f)) / 2;
			idx3d_Object connection4 = idx3d_ObjectFactory.BOX(length, 0.07f,
					0.07f);
			scene.addObject("Connection" + n1 + ":" + n2 + "_" + 2,
					connection4);
			scene.object("Connection" + n1 + ":" + n2 + "_" + 2).setMaterial(
					bialy); // neurony o kolejnych numerach polaczone
			if (y1 >= y2)
				connection4.setPos(cpoint, y2 + 0.46f, 0f);
			else
				connection4.setPos(cpoint, y2 - 0.46f, 0f);
			// czesc czwarta - droga do gory lub w dol az polowa odleglosci
			// miedzy neuronami
			if (y1 >= y2)
				length = y1 - (y2 + 0.44f);
			else
				length = y2 - (y1 + 0.44f);
			// Vertical from the run at y2±0.44 to the receiver's row; for the (0,0) to (2,3)
			// example length is 3-0.44 = 2.56, centred at y 3-1.28+0.01 = 1.73 on x 1.6.
			idx3d_Object connection5 = idx3d_ObjectFactory.BOX(0.07f, length,
					0.07f);
			scene.addObject("Connection" + n1 + ":" + n2 + "_" + 3,
					connection5);
			scene.object("Connection" + n1 + ":" + n2 + "_" + 3).setMaterial(
					bialy); // neurony o kolejnych numerach polaczone
			if (y1 >= y2)
				connection5.setPos(x1 - 0.4f, y1 - length / 2 + 0.01f, 0f);
			else
				connection5.setPos(x1 - 0.4f, y1 + length / 2 - 0.01f, 0f);
			// czesc piata - ostatnie przedluzenie axonu
			idx3d_Object connection6 = idx3d_ObjectFactory
					.BOX(0.2f, 0.07f, 0.07f);
			scene.addObject("Connection" + n1 + ":" + n2 + "_" + 4,
					connection6);
			scene.object("Connection" + n1 + ":" + n2 + "_" + 4).setMaterial(
					bialy); // neurony o kolejnych numerach polaczone
			// Final stub spans x1-0.4 to x1-0.2, meeting the vertical at x1-0.4.
			connection6.setPos(x1 - 0.3f, y1, 0f);
		}
	}

	// ---------- kontrola widoku ----------
	// okresla polozenie kamery

	public void defaultCameraPos() {
		// polozenie kamery zalezy od wielkosci sieci
		view = (float) Math.sqrt(networkSize[0] * networkSize[0]
				+ networkSize[1] * networkSize[1]);
		// Distance is the diagonal of the network's extent, so larger networks start further away:
		// a 3×3 grid gives sqrt(9+9) ≈ 4.24.
		scene.defaultCamera.lookAt(centralPoint[0], centralPoint[1], 0);
		scene.defaultCamera.setPos(centralPoint[0], centralPoint[1], -view);
	}

	// docenienie centrum modelu
	public void zoomIn() {
		// Steps in by 0.5 only while view is above 2, so the closest distance ends between 1.5 and
		// 2, e.g. 2.2 becomes 1.7 and then stays. Camera and target both use lookAtX/Y, so zooming
		// keeps the current pan.
		if (view > 2)
			view -= 0.5;
		scene.defaultCamera.setPos(lookAtX, lookAtY, -view);
		scene.defaultCamera.lookAt(lookAtX, lookAtY, 0);
	}

	// odcenienie centrum modelu
	public void zoomOut() {
		view += 0.5;
		scene.defaultCamera.setPos(lookAtX, lookAtY, -view);
		scene.defaultCamera.lookAt(lookAtX, lookAtY, 0);
	}

	// okresla centrum modelu z uwzglednieniem rozmiarow
	public void buildCenter() {
		// Bounding rectangle of all neuron positions; its centre becomes both the default camera
		// target and the pan start.
		float maxPoint[] = { Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY };
		float minPoint[] = { Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY };
		// finds maximum and minimum coordinates - rectangle around model
		for (int i = 0; i < fram.getNeuroCount(); i++) {
			if (((Float) fram.getNeuroProp(i, "x")).floatValue() > maxPoint[0])
				maxPoint[0] = ((Float) fram.getNeuroProp(i, "x")).floatValue();
			if (((Float) fram.getNeuroProp(i, "y")).floatValue() > maxPoint[1])
				maxPoint[1] = ((Float) fram.getNeuroProp(i, "y")).floatValue();
			if (((Float) fram.getNeuroProp(i, "x")).floatValue() < minPoint[0])
				minPoint[0] = ((Float) fram.getNeuroProp(i, "x")).floatValue();
			if (((Float) fram.getNeuroProp(i, "y")).floatValue() < minPoint[1])
				minPoint[1] = ((Float) fram.getNeuroProp(i, "y")).floatValue();
		}
		// the central point of model
		centralPoint[0] = minPoint[0] + (maxPoint[0] - minPoint[0]) / 2;
		centralPoint[1] = minPoint[1] + (maxPoint[1] - minPoint[1]) / 2;
		lookAtX = centralPoint[0]; // camera regards this x coord
		lookAtY = centralPoint[1]; // camera regards this y coord

		// rozmiary 'kwadratu' pomocniczego
		networkSize[0] = maxPoint[0] - minPoint[0] + 1;
		networkSize[1] = maxPoint[1] - minPoint[1] + 1;
	}

	// ---------- kontrola opisu ----------
	// zmienia kolory polaczen

	public void changeColors(idx3d_Object obiekt) {
		// kolor wczesniciej zielonego na pierwotny (z pliku materialow) i czys
		if (markedNeuron != null) {
			// odnajduj podobne obiekty
			for (int i = 0; i < scene.objects; i++) {
				// jesli obiekt pasuje do zaznaczonego neuronu, to przywroc
				if (scene.object[i].name.startsWith("Neuron" + markedNeuronShort + "_")) {
					// Restores the previous neuron's colour by type, using the same colours the
					// draw methods assign, because it was switched to the shared zielony material.
					String zmienna = "" + fram.getNeuroProp(Integer.valueOf(markedNeuronShort).intValue(), "d");
					if (zmienna.equals("G"))
						scene.object[i].setMaterial(new idx3d_Material(
								0x00EEEEEE));
					else if (zmienna.equals("T"))
						scene.object[i].setMaterial(new idx3d_Material(0)); // czarny
					else if (zmienna.equals("S"))
						scene.object[i].setMaterial(new idx3d_Material(
								0x00FF5500)); // pomaranczowy
					else if (zmienna.equals("@"))
						scene.object[i]
								.setMaterial(new idx3d_Material(0x00FF0000)); // czerwony
					else if (zmienna.equals("|"))
						scene.object[i]
								.setMaterial(new idx3d_Material(0x00FF0000)); // czerwony
					else
						scene.object[i].setMaterial(new idx3d_Material(
								0x000EEEEE));
				}
			}
			// polaczenia
			for (int i = 0; i < fram.getNeuroCount(); i++)
				for (int j = 0; j < 5; j++) {
					// Tries every neighbour index and piece suffix both ways round, since only
					// names that exist return an object; that is neurons × 5 × 2 lookups.
					if (scene.object("Connection" + markedNeuronShort + ":" + i + "_" + j) != null)
						scene.object("Connection" + markedNeuronShort + ":" + i + "_" + j).setMaterial(bialy);
					if (scene.object("Connection" + i + ":" + markedNeuronShort + "_" + j) != null)
						scene.object("Connection" + i + ":" + markedNeuronShort + "_" + j).setMaterial(bialy);
				}
		}
		// nowy zaznaczony obiekt i opis polaczen statycznych
		markedNeuron = obiekt.name;
		// Strips the 6-letter "Neuron" prefix and the trailing "__": "Neuron12__" gives "12".
		// Matching names by "Neuron12_" then keeps Neuron1 from matching Neuron12.
		markedNeuronShort = markedNeuron.substring(6, markedNeuron.length() - 2);
		for (int i = 0; i < scene.objects; i++)
			if (scene.object[i].name.startsWith("Neuron" + markedNeuronShort
					+ "_")) {
				scene.object[i].setMaterial(zielony);
			}

		for (int i = 0; i < fram.getNeuroCount(); i++)
			for (int j = 0; j < 5; j++) {
				// Names starting with the marked index are links where it is the receiving neuron,
				// so its inputs turn red; links where it is the input turn green like the neuron
				// itself, and pulse opposite to red during animation.
				if (scene.object("Connection" + markedNeuronShort + ":" + i
						+ "_" + j) != null)
					scene.object("Connection" + markedNeuronShort + ":" + i
							+ "_" + j).setMaterial(czerwony);
				if (scene.object("Connection" + i + ":" + markedNeuronShort
						+ "_" + j) != null)
					scene.object("Connection" + i + ":" + markedNeuronShort
							+ "_" + j).setMaterial(zielony);
			}
		createDescription(markedNeuronShort);
		scene.rebuild();
	}

	// tworzy opis statyczny (INP ZEWN i INP WEWN)
	public void createDescription(String number) {
		// A null number leaves the previous texts on screen.
		if (number == null)
			return;
		description0 = "Neuron " + number + " ";
		description1 = "In : ";
		description2 = "Out: ";
		int id = Integer.valueOf(number).intValue();
		if (fram.neuroPropExists(id, "p"))
			description0 = description0 + "- Part "
					+ fram.getNeuroProp(id, "p") + " :";
		if (fram.neuroPropExists(id, "j"))
			description0 = description0 + "- Joint "
					+ fram.getNeuroProp(id, "j") + " :";
		// Lines read like "In : 3(w=1.0), " with a trailing comma; "In" lists connections whose
		// "n" is this neuron (showing their "i"), and "Out" lists those whose "i" is it.
		for (int i = 0; i < fram.getConnCount(); i++) {
			if (id == ((Integer) fram.getConnProp(i, "n")).intValue())
				description1 += fram.getConnProp(i, "i") + "(w="
						+ fram.getConnProp(i, "w") + "), ";
			if (id == ((Integer) fram.getConnProp(i, "i")).intValue())
				description2 += fram.getConnProp(i, "n") + "(w="
						+ fram.getConnProp(i, "w") + "), ";
		}
	}

	/**
	 * Switching on sets both highlight materials to 125 and turns antialiasing off; switching off
	 * resets both to 0 and turns it back on. No repaint is requested here, so the pulsing starts
	 * on the next update.
	 */
	public void setAnimation() {
		if (animation) {
			animation = false;
			zielony.setTransparency(0);
			czerwony.setTransparency(0);
			scene.setAntialias(true);
		} else {
			animation = true;
			czerwony.setTransparency(125);
			zielony.setTransparency(125);
			scene.setAntialias(false);
		}
	}

	// ---------- show properties of selected object ----------

	public String[] showProperties(int x, int y) {
		// Returns {index, "n"} for a neuron under pixel (x, y), e.g. {"7","n"} for "Neuron7__";
		// empty space and connection boxes give null.
		idx3d_Object obiekt = scene.identifyObjectAt(x, y);
		if (obiekt == null)
			return null;
		int id = -1;
		String typ = "unknown";
		if (obiekt.name.startsWith("Neuron")) {
			id = Integer.valueOf(
					obiekt.name.substring(6, obiekt.name.length() - 2))
					.intValue();
			typ = "n";
		} else {
			return null;
		}
		String ret[] = { String.valueOf(id), typ };
		return ret;
	}

	// ---------- nasluchiwanie myszy ----------

	// jesli nacisnieto jakis klawisz
	public void mousePressed(MouseEvent evt) {
		// Compares the whole modifier set, so only a plain right-button press is ignored; a right
		// press with a key held still selects.
		if (evt.getModifiers() == InputEvent.BUTTON3_MASK) {
			return;
		}
		oldx = evt.getPoint().x;
		oldy = evt.getPoint().y;

		idx3d_Object obj = scene.identifyObjectAt(evt.getPoint().x,
				evt.getPoint().y);
		if (obj != null) {
			if (obj.name.startsWith("Neuron")) {
				// Colours change now but are shown when mouseReleased repaints.
				changeColors(obj); // zmieniamy kolory
			}
		}
	}

	// jesli puszczono jakis klawisz
	public void mouseReleased(MouseEvent evt) {
		repaint();
	}

	public void mouseDragged(MouseEvent evt) {
		// 50 pixels of drag pan the camera one grid unit; moving the mouse right lowers lookAtX
		// and moving it down raises lookAtY. No repaint is requested here.
		lookAtX -= (evt.getPoint().x - oldx) / 50f;
		lookAtY += (evt.getPoint().y - oldy) / 50f;
		scene.defaultCamera.setPos(lookAtX, lookAtY, -view);
		scene.defaultCamera.lookAt(lookAtX, lookAtY, 0);

		oldx = evt.getPoint().x;
		oldy = evt.getPoint().y;
	}

	public void mouseClicked(MouseEvent evt) {
	}

	public void mouseEntered(MouseEvent evt) {
	}

	public void mouseExited(MouseEvent evt) {
	}

	public void mouseMoved(MouseEvent evt) {
		oldx = evt.getPoint().x;
		oldy = evt.getPoint().y;
	}

	public void mouseWheelMoved(MouseWheelEvent evt) {
		// Only a rotation of exactly -1 zooms out; every other value, including -2 or any positive
		// step, zooms in by one 0.5 step.
		if (evt.getWheelRotation() == -1)
			zoomOut();
		else
			zoomIn();
		repaint();
	}

	// --------------------------------------------------------

	protected class MyFramstickListener implements FramstickListener {
		/**
		 * Any significant model edit rebuilds the whole scene from the current neuron positions.
		 */
		public void significantEdit(FramstickEvent framEvent) {
			redrawScene();
			repaint();
			System.out.println("Neuro: edit event !");
		}

		/**
		 * redrawScene already drops the mark; clearing the three texts here also empties the
		 * strip.
		 */
		public void markChanged(FramstickEvent framEvent) {
			markedNeuron = null;
			description0 = "";
			description1 = "";
			description2 = "";
			redrawScene();
			repaint();
			System.out.println("Neuro: mark event !");
		}
	}

	protected float getNeuroMin(int blok, String propname) {
		// Starts at 0 rather than at the first value, so the result is never above 0: a block
		// whose x values are 2 and 3 reports 0. getNeuroMax likewise never goes below 0, and a
		// block with no neurons gives 0 for both.
		float mi = 0;
		for (int i = 0; i < fram.getNeuroCount(); i++)
			if (((Integer) fram.getNeuroProp(i, "blok")).intValue() == blok) {
				float v = ((Float) fram.getNeuroProp(i, propname)).floatValue();
				if (v < mi)
					mi = v;
			}
		return mi;
	}

	protected float getNeuroMax(int blok, String propname) {
		float ma = 0;
		for (int i = 0; i < fram.getNeuroCount(); i++)
			if (((Integer) fram.getNeuroProp(i, "blok")).intValue() == blok) {
				float v = ((Float) fram.getNeuroProp(i, propname)).floatValue();
				if (v > ma)
					ma = v;
			}
		return ma;
	}

	public void setAllNeurons() {
		// Resets every neuron to (0,0) with block Integer.MAX_VALUE, the "not yet in a block"
		// marker that ustawElement checks.
		if (fram.getNeuroCount() == 0)
			return;
		// assign neurons to different clusters
		for (int i = 0; i < fram.getNeuroCount(); i++) {
			fram.setNeuroProp(i, "x", new Float(0.f));
			fram.setNeuroProp(i, "y", new Float(0.f));
			fram.setNeuroProp(i, "blok", new Integer(Integer.MAX_VALUE));
		}
		int liczbaNeuronow = fram.getNeuroCount();
		int el;
		// clustering
		for (el = 0; el < liczbaNeuronow; el++)
			ustawElement(el);

		// arrange clusters in most elegant way
		int blok = -1;
		// The first neuron whose block equals its own index is a block root; its block becomes the
		// base the others are arranged around.
		for (el = 0; el < fram.getNeuroCount(); el++)
			if (((Integer) fram.getNeuroProp(el, "blok")).intValue() == el) {
				blok = el;
				// break skips the loop's own increment, so el is moved past the root here before
				// the placement loops carry on from it.
				el++; // wychodzimy wyzej
				break;
			}
		if (blok == -1)
			blok = 0;

		// szukamy pozostalych blokow
		for (; el < liczbaNeuronow; el++) {
			float bmix = getNeuroMin(blok, "x");
			float bmiy = getNeuroMin(blok, "y");
			float bmax = getNeuroMax(blok, "x");
			float bmay = getNeuroMax(blok, "y");
			// A base wider than tall gets a new row 2 units below its lowest y; otherwise a new
			// column 2 units right of its largest x. Example: base spanning x 0..4, y 0..1 starts
			// a row at y = 3, x = 0, advancing by each block's width plus 2 until x passes 4.
			// Bounds are recomputed each time the outer loop resumes.
			if (bmax - bmix > bmay - bmiy) {
				float y = bmay + 2;
				float x = bmix;
				float ex = bmax;
				for (; el < liczbaNeuronow; el++) {
					int numer = ((Integer) fram.getNeuroProp(el, "blok"))
							.intValue();
					// Neurons already merged into the base are skipped, so each remaining block is
					// placed once, at the neuron where it is first met.
					if (blok != numer) {
						float nmix = getNeuroMin(numer, "x");
						float nmiy = getNeuroMin(numer, "y");
						float nmax = getNeuroMax(numer, "x");
						float dx = nmax - nmix + 2;
						// The shift puts the block's minimum corner at (x, y). If dolaczBlok
						// refuses because of overlap, x still advances, leaving that block for a
						// later slot.
						dolaczBlok(blok, numer, x - nmix, y - nmiy);
						x += dx;
						if (x > ex)
							break;
					}
				}
			} else {
				float x = bmax + 2;
				float y = bmiy;
				float ey = bmay;
				for (; el < liczbaNeuronow; el++) {
					int numer = ((Integer) fram.getNeuroProp(el, "blok"))
							.intValue();
					if (blok != numer) {
						float nmix = getNeuroMin(numer, "x");
						float nmiy = getNeuroMin(numer, "y");
						float nmay = getNeuroMax(numer, "y");
						float dy = nmay - nmiy + 2;
						dolaczBlok(blok, numer, x - nmix, y - nmiy);
						y += dy;
						if (y > ey)
							break;
					}
				}
			}
		}

	}

	/**
	 * Answers whether block B, shifted by (dx, dy), can join block b with no two neurons on one
	 * cell. It first measures both blocks' bounding boxes from their neurons' coordinates.
	 */
	boolean moznaDolaczyc(int b, int B, float dx, float dy) {
		if (b == B)
			return false; // te same bloki!
		float bmaxx = Float.NEGATIVE_INFINITY;
		float bmaxy = Float.NEGATIVE_INFINITY;
		float Bmaxx = Float.NEGATIVE_INFINITY;
		float Bmaxy = Float.NEGATIVE_INFINITY;
		float bminx = Float.POSITIVE_INFINITY;
		float Bminx = Float.POSITIVE_INFINITY;
		float bminy = Float.POSITIVE_INFINITY;
		float Bminy = Float.POSITIVE_INFINITY;
		for (int i = 0; i < fram.getNeuroCount(); i++) {
			if (((Integer) fram.getNeuroProp(i, "blok")).intValue() == b) {
				if (((Float) fram.getNeuroProp(i, "x")).floatValue() < bminx)
					bminx = ((Float) fram.getNeuroProp(i, "x")).floatValue();
				if (((Float) fram.getNeuroProp(i, "y")).floatValue() < bminy)
					bminy = ((Float) fram.getNeuroProp(i, "y")).floatValue();
				if (((Float) fram.getNeuroProp(i, "x")).floatValue() > bmaxx)
					bmaxx = ((Float) fram.getNeuroProp(i, "x")).floatValue();
				if (((Float) fram.getNeuroProp(i, "y")).floatValue() > bmaxy)
					bmaxy = ((Float) fram.getNeuroProp(i, "y")).floatValue();
			}
			if (((Integer) fram.getNeuroProp(i, "blok")).intValue() == B) {
				if (((Float) fram.getNeuroProp(i, "x")).floatValue() < Bminx)
					Bminx = ((Float) fram.getNeuroProp(i, "x")).floatValue();
				if (((Float) fram.getNeuroProp(i, "y")).floatValue() < Bminy)
					Bminy = ((Float) fram.getNeuroProp(i, "y")).floatValue();
				if (((Float) fram.getNeuroProp(i, "x")).floatValue() > Bmaxx)
					Bmaxx = ((Float) fram.getNeuroProp(i, "x")).floatValue();
				if (((Float) fram.getNeuroProp(i, "y")).floatValue() > Bmaxy)
					Bmaxy = ((Float) fram.getNeuroProp(i, "y")).floatValue();
			}
		}

		// szybkie sprawdzenie kolizji "w poprzek"
		float x1 = Math.max(0, (Bminx - bminx) + dx);
		float x2 = Math.min((bmaxx - bminx), (-bminx) + dx + Bmaxx);
		if (x1 > x2)
			return true;
		float y1 = Math.max(0, (Bminy - bminy) + dy);
		float y2 = Math.min((bmaxy - bminy), (-bminy) + dy + Bmaxy);
		if (y1 > y2)
			return true;

		// From here dx/dy mean the offset of B's grid origin inside b's grid, used to map a cell
		// of one occupancy map onto the other.
		dx = dx + Bminx - bminx;
		dy = dy + Bminy - bminy;
		// rozbudowa bloku b w miejsce, ktore zajmie B
		int w = ((int) bmaxx) - ((int) bminx) + 1;
		int h = ((int) bmaxy) - ((int) bminy) + 1;
		float[] mapa = new float[w * h];
		for (int i = 0; i < w * h; i++)
			mapa[i] = 0;
		for (int i = 0; i < fram.getNeuroCount(); i++)
			if (((Integer) fram.getNeuroProp(i, "blok")).intValue() == b)
				mapa[w * (((int) (((Float) fram.getNeuroProp(i, "y"))
						.floatValue() - bminy)))
						+ ((int) (((Float) fram.getNeuroProp(i, "x"))
								.floatValue() - bminx))] = 1;
		// teraz to samo dla bloku B
		int w2 = ((int) Bmaxx) - ((int) Bminx) + 1;
		int h2 = ((int) Bmaxy) - ((int) Bminy) + 1;
		float[] mapa2 = new float[w2 * h2];
		for (int i = 0; i < w2 * h2; i++)
			mapa2[i] = 0;
		for (int i = 0; i < fram.getNeuroCount(); i++)
			if (((Integer) fram.getNeuroProp(i, "blok")).intValue() == B)
				mapa2[w2
						* (((int) (((Float) fram.getNeuroProp(i, "y"))
								.floatValue() - Bminy)))
						+ ((int) (((Float) fram.getNeuroProp(i, "x"))
								.floatValue() - Bminx))] = 1;

		// a tu juz "dokladne" sprawdzenie kolizji (tylko w
		// obszarze wspolnym)
		for (int y = (int) y1; y <= y2; y++)
			for (int x = (int) x1; x <= x2; x++)
				if (mapa[w * y + x] == 1)
					if (mapa2[w2 * (y - (int) dy) + (x - (int) dx)] == 1)
						return false; // kolizja
		return true;

	}

	// Uwaga zakladamy ze blok B zostanie dolaczony do b (przesuniety o dx,dy)
	boolean dolaczBlok(int b, int B, float dx, float dy) {
		// On refusal nothing changes; on success every neuron of B takes block b and moves by (dx,
		// dy).
		if (!moznaDolaczyc(b, B, dx, dy))
			return false;

		// scalamy parametry dwu blokow
		for (int i = 0; i < fram.getNeuroCount(); i++)
			if (((Integer) fram.getNeuroProp(i, "blok")).intValue() == B) {
				fram.setNeuroProp(i, "blok", new Integer(b));
				fram.setNeuroProp(i, "x", new Float(
						((Float) fram.getNeuroProp(i, "x")).floatValue() + dx));
				fram.setNeuroProp(i, "y", new Float(
						((Float) fram.getNeuroProp(i, "y")).floatValue() + dy));
			}
		return true;
	}

	// przylaczamy neuron 'e2' jako wejscie 'e' skladajac dwa bloki
	void polaczJakoWejscie(int e, int e2) {
		// Moves e2's whole block so that e2 sits one column left of e. The shift dx-1 gives e2 the
		// x of e minus 1. If that is taken, it tries one row lower, then higher, then two rows,
		// and so on, like setAsInput.
		int b = ((Integer) fram.getNeuroProp(e, "blok")).intValue();
		if (((Integer) fram.getNeuroProp(e2, "blok")).intValue() == Integer.MAX_VALUE)
			fram.setNeuroProp(e2, "blok", new Integer(e2));
		int b2 = ((Integer) fram.getNeuroProp(e2, "blok")).intValue();
		// Already in one block means both neurons were joined through another path or a cycle, so
		// their relative positions stay as they are.
		if (b == b2)
			return;
		// dx i dy to odleglosci miedzy neuronami e i e2
		float dx = ((Float) fram.getNeuroProp(e, "x")).floatValue()
				- ((Float) fram.getNeuroProp(e2, "x")).floatValue();
		float dy = ((Float) fram.getNeuroProp(e, "y")).floatValue()
				- ((Float) fram.getNeuroProp(e2, "y")).floatValue();
		if (dolaczBlok(b, b2, dx - 1, dy))
			return;
		// jesli sie nie udalo, to przesuwamy e2 w pionie wokol e
		for (int proba = 1;; proba++) {
			if (dolaczBlok(b, b2, dx - 1, dy - proba))
				return;
			if (dolaczBlok(b, b2, dx - 1, dy + proba))
				return;
		}
	}

	// chodzimy po grafie rekurencyjnie i nadajemy zmiennej blok numer bloku
	void ustawElement(int e) {
		// The block is set before visiting inputs, so a cycle leading back to e returns here
		// instead of recursing forever.
		if (((Integer) fram.getNeuroProp(e, "blok")).intValue() != Integer.MAX_VALUE)
			return; // juz element przynalezy do jakies sieci
		fram.setNeuroProp(e, "blok", new Integer(e));
		for (int i = 0; i < fram.getConnCount(); i++) {
			if (((Integer) fram.getConnProp(i, "n")).intValue() == e) {
				int e2 = ((Integer) fram.getConnProp(i, "i")).intValue();
				// Negative input indices and self-links are skipped; each input is clustered
				// first, then its block is attached to the left of e.
				if (e2 >= 0 && e != e2) {
					ustawElement(e2);
					polaczJakoWejscie(e, e2);
				}
			}
		}
	}

}
