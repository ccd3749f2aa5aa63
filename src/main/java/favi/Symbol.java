/*
 * Draws the neural network of a Framstick model as neuron symbols on a grid, joined by routed
 * connection lines. It lets the user select neurons, add or delete neurons and connections, and
 * undo or redo edits. Every edit path recomputes the neuron positions kept as "x" and "y"
 * properties on the model, using either a plain square grid (setNeuronsPos) or block packing
 * (setAllNeurons and its helpers), then refits zoom with setZoomValue and repaints. Painting
 * scales cell coordinates by 100 and zoom and writes a three-line status bar from the description
 * fields. Clicks are mapped back to grid cells with the inverse transform, so positions must match
 * what was painted before a click is tested. The inner listener repeats placement and zoom when
 * the model reports an edit or a mark change.
 */
package favi;

import jGDK.Framstick;
import jGDK.FramstickEvent;
import jGDK.FramstickListener;
import jGDK.I18N;
import jGDK.Library;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

public class Symbol extends JPanel
		implements MouseListener , MouseMotionListener, Zoomable {

	/**
	 * Registered with the model in the constructor; it reruns placement and zoom on model edits
	 * and mark changes.
	 */
	private FramstickListener   myFL     = new MyFramstickListener();

	static Library        library;
	/**
	 * Default shape that drawNeuron uses when a neuron type has no "symbol" entry. The first value
	 * is the number of outlines; each outline then gives its segment count, a start point and one
	 * end point per segment, in units of a 100-wide cell. Here that is one outline of four
	 * segments starting at (75,50).
	 */
	static int[]          standardNeuron = new int[] {1,4, 75,50, 25,0, 25,99, 75,50, 99, 50};

	Framstick own;
	/**
	 * Scale from cell units to pixels. setZoomValue resets it on resize and after each layout;
	 * zoomIn and zoomOut change it by a factor of two.
	 */
	float zoom = 1.0f;

	/**
	 * Last painted panel size; update compares against it so that zoom is refitted only when the
	 * panel is resized.
	 */
	int oldHeight = 0, oldWidth = 0;
	Dimension d;
	/**
	 * true selects block packing via setAllNeurons; false selects the square grid via
	 * setNeuronsPos.
	 */
	boolean sortNeurons = false; // placing algorithm
	/**
	 * Set by symbolAddConnect so that the next mouse press completes a connection instead of
	 * selecting; every path through addConnectionProcedure clears it again.
	 */
	boolean addingConnection = false;
	/**
	 * Index of the neuron last marked by a click, or -1 for none; the highlight pass in
	 * drawNetwork and connection adding both need it.
	 */
	public int markedNeuron = -1;
	/**
	 * Three status bar lines, drawn top to bottom below the network.
	 */
	String description0 = "";
	String description1 = "";
	String description2 = "";
	/**
	 * Modifier state captured in mousePressed and read by markNeuronAt: Shift or Ctrl keeps
	 * existing marks, and Ctrl also toggles a clicked neuron off.
	 */
	boolean shiftDown = false;
	boolean controlDown = false;

	public Symbol(Framstick model) {
		own = model;
		own.addFramstickListener(myFL);
		d = getSize();
		// sortNeurons is still false here, so this first call switches to block packing, shifts
		// positions to non-negative, fits zoom and repaints.
		changePlacingMethod();
		addMouseListener(this);
		addMouseMotionListener(this);
		
		// mouse wheel zooming, only where the runtime has wheel events
		try {
			// Looking the class up by name keeps construction working where it is absent; the
			// exception is swallowed, and wheel zooming is simply not installed.
			Class mwc = Class.forName("java.awt.event.MouseWheelListener");
			if (mwc != null) addMouseWheelListener(new WheelZoomer(this));
		}
		catch (Exception e) {
		} // wychwytuje ClassNotFoundException	
	}

	public void paint(Graphics g) { update(g); } // well, don't wipe out the screen first...

	public void update(Graphics g) {
		d = getSize();
		// setting background
		g.setColor(new Color(0xaaaaaa));
		g.fillRect(0, 0, d.width, d.height);

		// Zoom is refitted only on resize, so a zoomIn or zoomOut stays in effect across repaints
		// until the size changes or the layout is recomputed.
		if (d.width != oldWidth || d.height != oldHeight) {
			oldWidth = d.width;
			oldHeight = d.height;
			setZoomValue();
		}
		g.setColor(Color.black);

		drawNetwork(g);

		g.setColor(new Color(0x0000ff));
		// Blue band over the bottom 32 pixels, with text baselines 22, 12 and 2 pixels above the
		// edge; setZoomValue reserves 35 pixels for it.
		g.fillRect(0, d.height - 32, d.width, d.height);
		g.setColor(new Color(0xffffff));
		g.drawString(description0, 10, d.height - 22);
		g.drawString(description1, 10, d.height - 12);
		g.drawString(description2, 10, d.height - 2);

		g.setColor(Color.black);

	}


	/**
	 * Draws one neuron's outline with its cell's top-left corner at grid (x,y). Each point maps to
	 * pixels as (10 + point + cell*100) * zoom, so the 10-unit margin matches the offset that the
	 * click hit tests subtract.
	 */
	public void drawNeuron(Graphics g, float x, float y, String typ) {
		int[] scheme = (int[]) own.library.getRecord("neuro", typ).getInfoAbout("symbol");
		if (scheme==null) scheme = standardNeuron;

		int x1=0,y1=0,x2=0,y2=0;
		int wsk=0,il_ramek=0,il_punktow=0;

		// wsk is a read cursor that moves through the scheme; each segment starts where the
		// previous one ended.
		il_ramek = scheme[wsk++];

		for (int i=0;i<il_ramek;i++) {
			il_punktow = scheme[wsk++];

			x2 = scheme[wsk++];
			y2 = scheme[wsk++];

			for (int j=0;j<il_punktow;j++) {
				x1 = x2;
				y1 = y2;

				x2 = scheme[wsk++];
				y2 = scheme[wsk++];

				// Example: neuron at x=1, point x=75, zoom 0.5 gives (10+75+100)*0.5 = 92 pixels.
				g.drawLine((int)((10+x1+x*100)*zoom), (int)((10+y1+y*100)*zoom),
									 (int)((10+x2+x*100)*zoom), (int)((10+y2+y*100)*zoom));
			}
		}

	}


	/**
	 * Draws connection i from its "i" neuron (source) to its "n" neuron (target). The entry point
	 * on the target's left side is spread according to how many connections share that target.
	 */
	public void drawConnection(Graphics g, int i) {
		int gdzie_idzie, ile_polaczen=0, numer_tego=0;
		int polozenieX, polozenieY;

		// podanie numeru neuronu, do którego idzie następujące połączenie
		gdzie_idzie = ((Integer)own.getConnProp(i, "n")).intValue();
		// obliczenie, ile połączeń idzie do tego samego neuronu co podane, i z jakim ono numerem
		for (int j=0;j<own.getConnCount();j++) {
			// ile_polaczen counts every connection into the same target; the next loop gives
			// numer_tego, this connection's rank among them.
			if (((Integer)own.getConnProp(j, "n")).intValue()==gdzie_idzie) ile_polaczen++;
		}
		for (int j=0;j<i;j++) {
			if (((Integer)own.getConnProp(j, "n")).intValue()==gdzie_idzie) numer_tego++;
		}
		// The entry points divide the cell evenly. Example: with three inputs, ranks 0,1,2 give Y
		// 25,50,75 and X 2,5,7 (integer division of 10,20,30 by 4).
		polozenieY = (1+numer_tego)*100 / (ile_polaczen+1);
		polozenieX = (1+numer_tego)*10 / (ile_polaczen+1);

		float x1,x2,y1,y2;
		x1 = ((Float) own.getNeuroProp(((Integer)own.getConnProp(i,"n")).intValue(), "x")).floatValue();
		x2 = ((Float) own.getNeuroProp(((Integer)own.getConnProp(i,"i")).intValue(), "x")).floatValue();
		y1 = ((Float) own.getNeuroProp(((Integer)own.getConnProp(i,"n")).intValue(), "y")).floatValue();
		y2 = ((Float) own.getNeuroProp(((Integer)own.getConnProp(i,"i")).intValue(), "y")).floatValue();

		// Output stub on the source's right side, from 100 to 110 at height 60 within its cell.
		g.drawLine((int)((100+x2*100)*zoom), (int)((60+y2*100)*zoom), (int)((110+x2*100)*zoom), (int)((60+y2*100)*zoom));

		// Input stub on the target, from its spread entry point across to x=35.
		g.drawLine((int)((10+polozenieX+x1*100)*zoom), (int)((10+polozenieY+y1*100)*zoom), (int)((35+x1*100)*zoom), (int)((10+polozenieY+y1*100)*zoom));
		// When the target sits exactly one column right of the source, a single diagonal joins the
		// two stubs.
		if (x1==x2+1) {
			g.drawLine((int)((10+polozenieX+x1*100)*zoom), (int)((10+polozenieY+y1*100)*zoom), (int)((110+x2*100)*zoom), (int)((60+y2*100)*zoom));
		}
		else {
			// Otherwise the line is routed in three segments. It goes from the source stub down to
			// the bottom of the source's row (105) when the target is in the same row or below,
			// otherwise up to its top (15); then it runs horizontally to the target's entry X,
			// then vertically to the entry point.
			if (y1>=y2) g.drawLine((int)((110+x2*100)*zoom), (int)((60+y2*100)*zoom), (int)((110+x2*100)*zoom), (int)((105+y2*100)*zoom));
				else g.drawLine((int)((110+x2*100)*zoom), (int)((60+y2*100)*zoom), (int)((110+x2*100)*zoom), (int)((15+y2*100)*zoom));

			if (y1>=y2) g.drawLine((int)((110+x2*100)*zoom), (int)((105+y2*100)*zoom), (int)((10+polozenieX+x1*100)*zoom), (int)((105+y2*100)*zoom));
				else g.drawLine((int)((110+x2*100)*zoom), (int)((15+y2*100)*zoom), (int)((10+polozenieX+x1*100)*zoom), (int)((15+y2*100)*zoom));

			if (y1>=y2) g.drawLine((int)((10+polozenieX+x1*100)*zoom), (int)((10+polozenieY+y1*100)*zoom), (int)((10+polozenieX+x1*100)*zoom), (int)((105+y2*100)*zoom));
				else g.drawLine((int)((10+polozenieX+x1*100)*zoom), (int)((10+polozenieY+y1*100)*zoom), (int)((10+polozenieX+x1*100)*zoom), (int)((15+y2*100)*zoom));
		}
	}


	public void drawNetwork(Graphics g) {

		// A neuron may have been removed since it was marked, and the index would then point past
		// the end.
		if (markedNeuron >= own.getNeuroCount()) {  // marked neuron no longer exists
			markedNeuron = -1;
			description0 = "";
			description1 = "";
			description2 = "";
		}

		// neurons position is computed automatically
		if (sortNeurons) setAllNeurons();
		else setNeuronsPos();

		// shifting - to have only positive position of neurons
		float minX = Float.POSITIVE_INFINITY;
		float minY = Float.POSITIVE_INFINITY;
		for (int i=0;i<own.getNeuroCount();i++) {
			if (((Float)(own.getNeuroProp(i, "x"))).floatValue() < minX)
				minX = ((Float)(own.getNeuroProp(i, "x"))).floatValue();
			if (((Float)(own.getNeuroProp(i, "y"))).floatValue() < minY)
				minY = ((Float)(own.getNeuroProp(i, "y"))).floatValue();
		}
		if (minX<0) for (int i=0;i<own.getNeuroCount();i++) {
			own.setNeuroProp(i, "x", new Float(((Float)(own.getNeuroProp(i, "x"))).floatValue()-minX));
		}
		if (minY<0) for (int i=0;i<own.getNeuroCount();i++) {
			own.setNeuroProp(i, "y", new Float(((Float)(own.getNeuroProp(i, "y"))).floatValue()-minY));
		}
		// neurons' drawing
		for (int i=0;i<own.getNeuroCount();i++) {
			// Strong selection is checked second, so it overrides the weak colour.
			if (own.elementWeakSelected("n",i)) g.setColor(new Color(40,150,255));
			if (own.elementStrongSelected("n",i)) g.setColor(Color.green);
			drawNeuron(g, ((Float)(own.getNeuroProp(i, "x"))).floatValue(), ((Float)(own.getNeuroProp(i, "y"))).floatValue(), own.getNeuroProp(i, "d").toString());
			g.setColor(Color.black);
		}
		// connections' drawing
		for (int i=0;i<own.getConnCount();i++) {
			drawConnection(g, i);
		}
		// Connections touching strongly selected neurons are drawn a second time in colour over
		// the black ones; this happens only while a neuron is marked.
		if (markedNeuron==-1) return;
		// marked neurons' connections drawing
		for (int i=0;i<own.getConnCount();i++) {
			// Red for connections into a selected neuron, green for connections out of one; others
			// are skipped.
			if (own.elementStrongSelected("n", ((Integer)(own.getConnProp(i, "n"))).intValue())) g.setColor(Color.red);
				else if (own.elementStrongSelected("n",((Integer)(own.getConnProp(i, "i"))).intValue())) g.setColor(Color.green);
				else { continue; }
			drawConnection(g, i);
		}
		g.setColor(Color.black);
	}


	/**
	 * Lays neurons column by column on an a-by-a grid: x is the column index and y the row index.
	 */
	public void setNeuronsPos() {
		int numer, a, i, j;

		// a is the ceiling of the square root. The -0.0001 keeps perfect squares exact: 4 neurons
		// give a=2 and 5 give a=3. With 0 neurons a=1, and the loop returns at once.
		a = (int)(Math.sqrt(own.getNeuroCount())-0.0001)+1;
		numer = 0;

		for (i=0;i<a;i++) {
			for (j=0;j<a;j++) {
				if (numer==own.getNeuroCount()) return;

				own.setNeuroProp(numer, "x", new Float(i));
				own.setNeuroProp(numer, "y", new Float(j));

				numer++;
			}
		}
	}


	/**
	 * Picks the largest zoom at which the whole grid fits the panel above the status bar.
	 */
	public void setZoomValue() {
		float wx = d.width;
		float wy = d.height-35;
		float nx = getNeuroMax("x")*100;
		float ny = getNeuroMax("y")*100;
		// Each axis needs max*100 plus 120 units (a 10-unit margin and 110 for the last cell with
		// its output stub). Example: 600x435 panel with max x=2, y=1 gives min(600/320, 400/220) =
		// 1.818.
		zoom = Math.min((wx)/(nx+110+10), (wy)/(ny+10+110));
	}


	public void zoomIn() {
		zoom *= 2;
		repaint(0);
	}


	public void zoomOut() {
		zoom /= 2;
		repaint(0);
	}


	/**
	 * Toggles the placement mode, applies it at once, shifts all positions to non-negative and
	 * refits zoom. Callers that set sortNeurons to false just before calling this stay in
	 * automatic mode: they get setAllNeurons again plus the shift and the zoom fit.
	 */
	public void changePlacingMethod() {

		if (sortNeurons) { setNeuronsPos();  sortNeurons = false; }
		else { setAllNeurons();  sortNeurons = true; }

		// shifting - to have only positive position of neurons
		float minX = Float.POSITIVE_INFINITY;
		float minY = Float.POSITIVE_INFINITY;
		for (int i=0;i<own.getNeuroCount();i++) {
			if (((Float)(own.getNeuroProp(i, "x"))).floatValue() < minX)
				minX = ((Float)(own.getNeuroProp(i, "x"))).floatValue();
			if (((Float)(own.getNeuroProp(i, "y"))).floatValue() < minY)
				minY = ((Float)(own.getNeuroProp(i, "y"))).floatValue();
		}
		if (minX<0) for (int i=0;i<own.getNeuroCount();i++) {
			own.setNeuroProp(i, "x", new Float(((Float)(own.getNeuroProp(i, "x"))).floatValue()-minX));
		}
		if (minY<0) for (int i=0;i<own.getNeuroCount();i++) {
			own.setNeuroProp(i, "y", new Float(((Float)(own.getNeuroProp(i, "y"))).floatValue()-minY));
		}

		setZoomValue();  // adjusting zoom to panel size
		repaint(0);
	}


	// Neuron marking
	public void markNeuronAt(int x, int y) {
		// A plain click clears every mark first; Shift or Ctrl keeps the existing marks.
		if (!(shiftDown || controlDown))
			for (int i=0;i<own.getNeuroCount();i++) own.unmarkNeuron(i);


		// neurons position is computed automatically
		if (sortNeurons) setAllNeurons();
		else setNeuronsPos();

		// shifting - to have only positive position of neurons
		float minX = Float.POSITIVE_INFINITY;
		float minY = Float.POSITIVE_INFINITY;
		for (int i=0;i<own.getNeuroCount();i++) {
			if (((Float)(own.getNeuroProp(i, "x"))).floatValue() < minX)
				minX = ((Float)(own.getNeuroProp(i, "x"))).floatValue();
			if (((Float)(own.getNeuroProp(i, "y"))).floatValue() < minY)
				minY = ((Float)(own.getNeuroProp(i, "y"))).floatValue();
		}

		if (minX<0) for (int i=0;i<own.getNeuroCount();i++) {
			own.setNeuroProp(i, "x", new Float(((Float)(own.getNeuroProp(i, "x"))).floatValue()-minX));
		}
		if (minY<0) for (int i=0;i<own.getNeuroCount();i++) {
			own.setNeuroProp(i, "y", new Float(((Float)(own.getNeuroProp(i, "y"))).floatValue()-minY));
		}

		// Inverse of the drawing transform, truncated to a cell. Example: zoom 2 and x=250 give
		// (125-10)/100 = 1.15, so column 1.
		int posX = (int)((x/zoom-10.0f)/100.0f);
		int posY = (int)((y/zoom-10.0f)/100.0f);


		for (int i=0;i<own.getNeuroCount();i++) {
			if (((int)((Float)(own.getNeuroProp(i, "x"))).floatValue()==posX) &&
					((int)((Float)(own.getNeuroProp(i, "y"))).floatValue()==posY)) {
				// Ctrl on an already strongly selected neuron unmarks it instead of marking it
				// again.
				if (own.elementStrongSelected("n",i) && controlDown) {
					own.unmarkNeuron(i);
					own.fireSignificantEditEvent();
					return;
				}
				markedNeuron = i;
				own.markNeuron(i);
				createDescription(i);
				own.fireSignificantEditEvent();
				return;
			}
		}
		// Fired also when no neuron was hit, so listeners see the marks cleared above.
		own.fireSignificantEditEvent();
	}


	/**
	 * Fills the status bar with the neuron id, its "p" or "j" property if present, its input
	 * sources and its output targets, each with its "w" weight.
	 */
	public void createDescription(int id) {
		description0 = "Neuron "+id+" ";  description1 = "In : ";  description2 = "Out: ";

		if (own.neuroPropExists(id, "p")) description0 = description0 + "- Part "+own.getNeuroProp(id, "p")+" :";
		if (own.neuroPropExists(id, "j")) description0 = description0 + "- Joint "+own.getNeuroProp(id, "j")+" :";

		for (int i = 0; i < own.getConnCount(); i++) {
			// As in drawConnection, "n" is the target: "In" lists the "i" sources of connections
			// ending here, and "Out" lists the "n" targets of connections starting here. Each
			// entry ends with ", ".
			if (id == ((Integer)own.getConnProp(i, "n")).intValue()) description1 += own.getConnProp(i, "i")+"(w="+own.getConnProp(i, "w")+"), ";
			if (id == ((Integer)own.getConnProp(i, "i")).intValue()) description2 += own.getConnProp(i, "n")+"(w="+own.getConnProp(i, "w")+"), ";
		}

	}


	public void mousePressed(MouseEvent evt) {
		// Only a press whose modifiers equal exactly BUTTON3_MASK is ignored; a right press with
		// Shift or Ctrl falls through.
		if (evt.getModifiers()==MouseEvent.BUTTON3_MASK) return;
		
		if (evt.isShiftDown()) shiftDown=true; else shiftDown=false;
		if (evt.isControlDown()) controlDown=true; else controlDown=false;

		// In connection mode the press picks the second neuron; otherwise it selects.
		if (addingConnection) addConnectionProcedure(evt.getPoint().x, evt.getPoint().y);
			else markNeuronAt(evt.getPoint().x, evt.getPoint().y);

		repaint(0);
	}
	public void mouseReleased(MouseEvent evt) { }
	public void mouseDragged(MouseEvent evt) { }
	public void mouseClicked(MouseEvent evt) { }
	public void mouseEntered(MouseEvent evt) { }
	public void mouseExited(MouseEvent evt) { }
	public void mouseMoved(MouseEvent evt) { }


	public void symbolAddNeuron(String type) {

		own.addNeuron(type);

		if (sortNeurons) {
			setAllNeurons();
			// With the flag now false, changePlacingMethod reruns setAllNeurons, restores
			// automatic mode and adds the non-negative shift and repaint.
			sortNeurons = false;  changePlacingMethod();
		}
		else setNeuronsPos();
		setZoomValue();
		description0 = I18N.getMessage("neuronAdded");  description1 = "";  description2 = "";
		own.fireSignificantEditEvent();
	}


	public void symbolDelNeuron() {
		boolean niema = true;  // no selected neuron
		for (int i=0;i<own.getNeuroCount();i++) if (own.elementStrongSelected("n",i)) { niema = false; break; }
		if (niema) { description0 = I18N.getMessage("markDel");  description1 = "";  description2 = "";  return; }

		// Deleting from the highest index down keeps the indices of neurons not yet visited valid
		// after each removal.
		for (int i=own.getNeuroCount()-1;i>=0;i--) {
			if (own.elementStrongSelected("n",i)) {
				own.unmarkNeuron(i);
				own.removeNeuron(i);
			}
		}

		if (sortNeurons) {
			setAllNeurons();
			sortNeurons = false;  changePlacingMethod();
		}
		else setNeuronsPos();
		setZoomValue();
		markedNeuron = -1;

		description0 = I18N.getMessage("neuronRemoved");  description1 = "";  description2 = "";  
		own.fireSignificantEditEvent();
}


	/**
	 * First step of adding a connection; the neuron marked earlier is one end, and the next mouse
	 * press supplies the other through addConnectionProcedure.
	 */
	public void symbolAddConnect() {
		if (markedNeuron==-1) {
			description0 = I18N.getMessage("notMarked");  description1 = ""; description2 = "";
			return;
		}
		addingConnection = true;
		description0 = I18N.getMessage("mark2");  description1 = "";  description2 = "";
	}


	public void addConnectionProcedure(int x, int y) {
		if (markedNeuron==-1) {
			description0 = I18N.getMessage("notMarked");  description1 = "";  description2 = "";
			addingConnection = false;
			return;
		}
		// Hit test using the positions from the last layout, with no recompute as in markNeuronAt.
		int posX = (int) ((x / zoom - 10.0f) / 100.0f);
		int posY = (int) ((y / zoom - 10.0f) / 100.0f);
		int secondNeuron = -1;

		for (int i = 0; i < own.getNeuroCount(); i++) {
			if (((int)((Float)(own.getNeuroProp(i, "x"))).floatValue() == posX) &&
					((int)((Float)(own.getNeuroProp(i, "y"))).floatValue() == posY)) {
				secondNeuron = i;
				break;
			}
		}
		if (secondNeuron !=-1) {
			// The clicked neuron is passed first and the marked neuron second. A false result
			// leaves the model unchanged here and shows the "cantAdd" message.
			if (own.addConnection(secondNeuron, markedNeuron)) {
				description0 = I18N.getMessage("connAdded");  description1 = "";  description2 = "";
				addingConnection = false;
				own.fireSignificantEditEvent();
				// recalculate the neurons position
				if (sortNeurons) {
					setAllNeurons();
					sortNeurons = false;  changePlacingMethod();
				}
				else setNeuronsPos();
				setZoomValue();
			}
			else { description0 = I18N.getMessage("cantAdd");  description1 = "";  description2 = "";
				addingConnection = false; }

		}
		else { description0 = I18N.getMessage("mark1st");  description1 = I18N.getMessage("tryAgain");  description2 = "";
			addingConnection = false;
		}
	}


	/**
	 * Relayout, clearing of the mark and the status message happen only when the model reports
	 * that an undo took place.
	 */
	public void symbolUndo() {
		if (own.undo()) {
			// recalculate the neurons position
			if (sortNeurons) {
				setAllNeurons();
				sortNeurons = false;  changePlacingMethod();
			}
			else setNeuronsPos();
			setZoomValue();
			markedNeuron = -1;

			description0 = I18N.getMessage("undo");  description1 = "";  description2 = "";
			own.fireSignificantEditEvent();
		}
	}


	public void symbolRedo() {
		if (own.redo()) {
			// recalculate the neurons position
			if (sortNeurons) {
				setAllNeurons();
				sortNeurons=false;  changePlacingMethod();
			}
			else { setNeuronsPos(); }
			setZoomValue();

			markedNeuron = -1;
			description0 = I18N.getMessage("redo");  description1 = "";  description2 = "";
			own.fireSignificantEditEvent();
		}
	}


	// returns the index and kind of the neuron at the given point, or null
	public String[] showProperties(int x, int y) {
		// Same cell hit test as markNeuronAt; the result pairs the index with the element kind
		// "n".
		int number = -1;
		boolean znaleziono = false;

		int posX = (int)((x/zoom-10.0f)/100.0f);
		int posY = (int)((y/zoom-10.0f)/100.0f);

		for (int i=0;i<own.getNeuroCount();i++)
			if (((int)((Float)(own.getNeuroProp(i, "x"))).floatValue()==posX) &&
					((int)((Float)(own.getNeuroProp(i, "y"))).floatValue()==posY)) {
				number = i;
				znaleziono = true;
				break;
			}

		if (number == -1) return null;
		String[] s = {String.valueOf(number), "n"};
		return s;
	}






	/**
	 * Keeps the view in step with changes reported by the model, using the same relayout, zoom and
	 * repaint sequence as the edit commands.
	 */
	protected class MyFramstickListener implements FramstickListener {
			public void significantEdit(FramstickEvent framEvent) {
				// recalculate the neurons position
				if (sortNeurons) {
					setAllNeurons();
					sortNeurons = false;
					changePlacingMethod();
				}
				else {
					setNeuronsPos();
				}
				setZoomValue();
				repaint(0);
			}

			/**
			 * Any mark change drops the local marked neuron and its description, because they may
			 * no longer match the model's marks.
			 */
			public void markChanged(FramstickEvent framEvent) {
				markedNeuron = -1;  description0 = "";  description1 = "";  description2 = "";

				// recalculate the neurons position
				if (sortNeurons) {
					setAllNeurons();
					sortNeurons = false;
					changePlacingMethod();
				}
				else {
					setNeuronsPos();
				}
				setZoomValue();
				repaint(0);
			}

	 }



	/////////////////////////////////////////////////////////////////////////////
	//
	// automatyczne rozmieszczanie neuronow
	//
	////////////////////////////////////////////////////////////////////////////


	protected float getNeuroMin(int blok, String propname) {
		// Both block bounds start at 0, so getNeuroMin never returns more than 0 and getNeuroMax
		// never less; a block with no neurons gives 0.
		float mi = 0,v;
		for (int i=0;i<own.getNeuroCount();i++)
			if (((Integer)own.getNeuroProp(i, "blok")).intValue()==blok) {
				v = ((Float)own.getNeuroProp(i, propname)).floatValue();
				if (v<mi) mi=v;
			}
		return mi;
	}

	protected float getNeuroMax(int blok, String propname) {
		float ma = 0,v;
		for (int i=0;i<own.getNeuroCount();i++)
			if (((Integer)own.getNeuroProp(i, "blok")).intValue()==blok) {
				v = ((Float)own.getNeuroProp(i, propname)).floatValue();
				if (v>ma) ma=v;
			}
		return ma;
	}

	/**
	 * Largest value of the property over all neurons, never below 0; used by setZoomValue for the
	 * grid extent.
	 */
	protected float getNeuroMax(String propname) {
		float ma = 0,v;
		for (int i=0;i<own.getNeuroCount();i++) {
			v = ((Float)own.getNeuroProp(i, propname)).floatValue();
			if (v>ma) ma=v;
		}
		return ma;
	}




	/**
	 * Builds the block layout: every neuron starts at (0,0) as unassigned. ustawElement then
	 * groups each neuron with its inputs into blocks, and the remaining blocks are packed beside
	 * the first one found.
	 */
	public void setAllNeurons() {
		if (own.getNeuroCount()==0) return;
		// ustawiamy blokom id
		for (int i=0;i<own.getNeuroCount();i++) {
			own.setNeuroProp(i, "x", new Float(0));
			own.setNeuroProp(i, "y", new Float(0));
			// Integer.MAX_VALUE marks "no block yet"; ustawElement tests for it to find unvisited
			// neurons.
			own.setNeuroProp(i, "blok", new Integer(Integer.MAX_VALUE));
		}
		int el;
		int liczbaNeuronow = own.getNeuroCount();
		for (el=0;el<liczbaNeuronow;el++) {
			ustawElement(el);
		}

		// The first neuron whose block id equals its own index is a block root; packing continues
		// from the index after it.
		int blok=-1;
		for (el = 0;el<own.getNeuroCount(); el++) {
			// znajdujemy blok wyjsciowy
			if (((Integer)own.getNeuroProp(el, "blok")).intValue()==el) {
				blok = el;  el++;
				break;
			}
		}
		if (blok==-1) blok=0;

		for (;el<liczbaNeuronow;el++) {
			// przechodzimy po wszystkich blokach i umieszczamy je do blok
			float bmix = getNeuroMin(blok,"x");
			float bmiy = getNeuroMin(blok,"y");
			float bmax = getNeuroMax(blok,"x");
			float bmay = getNeuroMax(blok,"y");
			// Packing goes along the longer side of the current block: below it in a row when it
			// is wider, otherwise to its right in a column. The bounds are read again on each
			// outer pass because the block grows.
			if ((bmax - bmix) > (bmay - bmiy)) {
				// x !
				float y = bmay+2;
				float x = bmix;
				float dx;
				float ex = bmax;
				for (;el<liczbaNeuronow; el++) {
					int numer = ((Integer)own.getNeuroProp(el, "blok")).intValue();
					if (blok == numer) continue;
					// mozemy to doklejCs
					float nmix = getNeuroMin(numer,"x");
					float nmiy = getNeuroMin(numer,"y");
					float nmax = getNeuroMax(numer,"x");
					float nmay = getNeuroMax(numer,"y");

					dx = (nmax-nmix)+2;

					dolaczBlok(blok, numer, x-nmix, y-nmiy);

					x += dx;
					if (x>ex) break; // pomijamy te mniejsze i lecimy do nastepnego wiersza
				}
			}
			else {
				// y
				float x = bmax+2;
				float y = bmiy;
				float dy;
				float ey = bmay;
				for (;el<liczbaNeuronow; el++) {

					int numer = ((Integer)own.getNeuroProp(el, "blok")).intValue();
					if (blok == numer) continue;
					// mozemy to doklejCs
					float nmix = getNeuroMin(numer,"x");
					float nmiy = getNeuroMin(numer,"y");
					float nmax = getNeuroMax(numer,"x");
					float nmay = getNeuroMax(numer,"y");

					dy = (nmay-nmiy)+2;

					dolaczBlok(blok, numer, x-nmix, y-nmiy);

					y += dy;
					if (y>ey) break;
				}
			}
		}
	}



	/**
	 * Tells whether block b2, moved by (dx,dy), can be joined to block b with no two neurons in
	 * the same cell. Joining a block to itself is refused.
	 */
	boolean moznaDolaczyc(int b, int b2, float dx, float dy) {
		if (b==b2) return false;

		float bmaxx=Float.NEGATIVE_INFINITY,bmaxy=Float.NEGATIVE_INFINITY;
		float b2maxx=Float.NEGATIVE_INFINITY,b2maxy=Float.NEGATIVE_INFINITY;
		float bminx=Float.POSITIVE_INFINITY,b2minx=Float.POSITIVE_INFINITY;
		float bminy=Float.POSITIVE_INFINITY,b2miny=Float.POSITIVE_INFINITY;


		for (int i=0;i<own.getNeuroCount();i++) {
			if (((Integer)own.getNeuroProp(i, "blok")).intValue()==b) {
				if (((Float)(own.getNeuroProp(i, "x"))).floatValue() < bminx)
					bminx = ((Float)(own.getNeuroProp(i, "x"))).floatValue();
				if (((Float)(own.getNeuroProp(i, "y"))).floatValue() < bminy)
					bminy = ((Float)(own.getNeuroProp(i, "y"))).floatValue();
				if (((Float)(own.getNeuroProp(i, "x"))).floatValue() > bmaxx)
					bmaxx = ((Float)(own.getNeuroProp(i, "x"))).floatValue();
				if (((Float)(own.getNeuroProp(i, "y"))).floatValue() > bmaxy)
					bmaxy = ((Float)(own.getNeuroProp(i, "y"))).floatValue();
			}
			if (((Integer)own.getNeuroProp(i, "blok")).intValue()==b2) {
				if (((Float)(own.getNeuroProp(i, "x"))).floatValue() < b2minx)
					b2minx = ((Float)(own.getNeuroProp(i, "x"))).floatValue();
				if (((Float)(own.getNeuroProp(i, "y"))).floatValue() < b2miny)
					b2miny = ((Float)(own.getNeuroProp(i, "y"))).floatValue();
				if (((Float)(own.getNeuroProp(i, "x"))).floatValue() > b2maxx)
					b2maxx = ((Float)(own.getNeuroProp(i, "x"))).floatValue();
				if (((Float)(own.getNeuroProp(i, "y"))).floatValue() > b2maxy)
					b2maxy = ((Float)(own.getNeuroProp(i, "y"))).floatValue();
			}
		}
		// najpierw sprawdzamy, czy rozmiary x się na siebie nakładają
		float x1 = Math.max(0, b2minx - bminx + dx);
		float x2 = Math.min(bmaxx - bminx, -bminx + dx + b2maxx);
		if (x1>x2) return true;
		// teraz y
		float y1 = Math.max(0, b2miny - bminy + dy);
		float y2 = Math.min(bmaxy - bminy, -bminy + dy + b2maxy);
		if (y1>y2) return true;
		// WYCHODZI, ŻE TRZEBA TO BĘDZIE RYSOWAĆ...
		// przesuwamy, wielkoŁć mapki
		dx += b2minx - bminx; dy += b2miny - bminy;
		int w = (int)bmaxx - (int)bminx + 1;
		int h = (int)bmaxy - (int)bminy + 1;
		// Occupancy maps, one cell per grid position in each block's bounding box, set to 1 where
		// a neuron sits.
		float[] mapa = new float[w*h];
		float[] mapa2;
		for (int i=0;i<w*h;i++) mapa[i]=0;
		for (int i=0;i<own.getNeuroCount();i++)
			if (((Integer)own.getNeuroProp(i, "blok")).intValue()==b)
				mapa[w*(int)(((Float)own.getNeuroProp(i, "y")).floatValue()-bminy)+
						(int)(((Float)own.getNeuroProp(i, "x")).floatValue()-bminx)]=1;
		int w2 = (int)b2maxx - (int)b2minx + 1;
		int h2 = (int)b2maxy - (int)b2miny + 1;
		mapa2 = new float[w2*h2];
		for (int i=0;i<w2*h2;i++) mapa2[i]=0;
		for (int i=0;i<own.getNeuroCount();i++)
			if (((Integer)own.getNeuroProp(i, "blok")).intValue()==b2)
				mapa2[w2*(int)(((Float)own.getNeuroProp(i, "y")).floatValue()-b2miny)+
							(int)(((Float)own.getNeuroProp(i, "x")).floatValue()-b2minx)]=1;
		// overlapping cells of both blocks mean the blocks collide
		for (int y=(int)y1; y<=y2; y++)
			for (int x=(int)x1; x<=x2; x++) {
				// Only cells inside the overlapping box are compared; a shared occupied cell
				// blocks the join.
				if ((mapa[w*(y)+(x)]==1) && (mapa2[w2*(y-(int)dy)+(x-(int)dx)]==1)) return false;
			}
		return true;


	}



	/**
	 * On success every neuron of b2 is relabelled into b and moved by (dx,dy); on failure nothing
	 * changes.
	 */
	boolean dolaczBlok(int b, int b2, float dx, float dy) {
		if (moznaDolaczyc(b,b2,dx,dy)==false) return false;
		for (int i=0;i<own.getNeuroCount();i++)
			if (((Integer)own.getNeuroProp(i, "blok")).intValue()==b2) {
				own.setNeuroProp(i, "blok", new Integer(b));
				own.setNeuroProp(i, "x", new Float(((Float)own.getNeuroProp(i, "x")).floatValue()+dx));
				own.setNeuroProp(i, "y", new Float(((Float)own.getNeuroProp(i, "y")).floatValue()+dy));
			}
		return true;
	}




	/**
	 * Attaches input e2's block so that e2 lands one column left of e, in e's row if that cell is
	 * free.
	 */
	void polaczJakoWejscie(int e, int e2) {
		// przesuwamy blok
		float dx,dy;
		int b,b2,proba;

		b = ((Integer)own.getNeuroProp(e, "blok")).intValue();
		if (((Integer)own.getNeuroProp(e2, "blok")).intValue()==Integer.MAX_VALUE) own.setNeuroProp(e2, "blok", new Integer(e2));
		b2 = ((Integer)own.getNeuroProp(e2, "blok")).intValue();
		if (b==b2) return;

		dx = ((Float)own.getNeuroProp(e, "x")).floatValue() - ((Float)own.getNeuroProp(e2, "x")).floatValue();
		dy = ((Float)own.getNeuroProp(e, "y")).floatValue() - ((Float)own.getNeuroProp(e2, "y")).floatValue();

		// dx-1 puts e2 at e's x minus 1. If that collides, rows are tried at growing distance,
		// above first and then below: dy-1, dy+1, dy-2, dy+2 and so on, until one fits.
		if (dolaczBlok (b,b2, dx-1,dy)) return;
		proba = 1;
		while (dolaczBlok (b,b2, dx-1,dy-proba)==false) {
			if (dolaczBlok (b,b2, dx-1,dy+proba)==true) return;
			proba++;
		}
	}




	// assigns the neuron and its inputs to blocks
	void ustawElement(int e) {
		int e2;
		// A neuron already assigned is skipped, and the id is set before recursing; together these
		// end recursion on cyclic connections.
		if (((Integer)own.getNeuroProp(e, "blok")).intValue()!=Integer.MAX_VALUE) return;

		// ustawiamy go jako nowy blok
		own.setNeuroProp(e, "blok", new Integer(e));

		for (int i=0;i<own.getConnCount();i++) {
			if (((Integer)own.getConnProp(i, "n")).intValue()==e) {
				e2 = ((Integer)own.getConnProp(i, "i")).intValue();
				// Negative input indices and self-connections are skipped; each remaining input is
				// placed first, then its block is attached to e's.
				if (e2 >=0 && e!=e2) {
					// ustawiamy ten po drugiej stronie
					ustawElement(e2);
					// no i podlaczamy go po chwili
					polaczJakoWejscie(e,e2);
				}
			}
		}

	}



}
