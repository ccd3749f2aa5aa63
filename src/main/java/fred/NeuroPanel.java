/*
 * Draws the framstick's weak-selected neurons as symbols stacked in one column, one 100-unit slot
 * per neuron, scaled so that all of them fit the panel height. A neuron's symbol comes from its
 * library record, or from standardNeuron when that record has no symbol. A right-button press
 * removes the neuron drawn under the cursor and fires a significant edit. Framstick events
 * recompute the scale and repaint.
 */
package fred;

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

import javax.swing.JPanel;

public class NeuroPanel extends JPanel implements MouseListener, MouseMotionListener {

  /**
   * Standardowy symbol neuronu.
   */
  static int[] standardNeuron = {
    1,  // l. połączonych list łamanych
    4,  // l. segmentów listy łamanej
    70,50,  // punkt początkowy X,Y
    50,50,
    20,80,
    20,20,
    50,50
  };

  Framstick fram;
  MyFramstickListener mFL = new MyFramstickListener();
  /**
   * Scale from symbol units to pixels, recomputed on every paint and every framstick event and
   * never above 0.5.
   */
  float zoom = 0.5f;
  /**
   * Last painted panel height, which setZoomValue divides among the neuron slots.
   */
  int oldHeight = 0;
  Dimension d;
  int liczbaNeuronow=0;

  NeuroPanel(Framstick model) {
    super();
    fram = model;

    d = getSize();

    fram.addFramstickListener(mFL);
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  public void paint(Graphics g) {
    update(g);
  }

  public void update(Graphics g) {

    d=getSize();

    // Paints a grey strip 50 pixels wide down the left side, then a black border around the whole
    // panel.
    g.setColor (new Color (0xAAAAAA));
    g.fillRect (0,0,50,d.height);
    g.setColor(Color.black);
    g.drawLine(0,0,d.width-1,0);
    g.drawLine(d.width-1,0,d.width-1,d.height-1);
    g.drawLine(d.width-1,d.height-1,0,d.height-1);
    g.drawLine(0,d.height-1,0,0);
    if (d.height!=oldHeight) {
      oldHeight=d.height;
    }
    // The scale is recomputed before drawing, so a resized panel is filled at once.
    setZoomValue();
    drawNetwork(g);
  }

  public void drawNeuron(Graphics g, float x, float y,String typ) {
    // A symbol is a block count followed, for each block, by a segment count, a start point and
    // then one end point per segment. Consecutive points are joined by lines.
    final int[] scheme= (int[]) Framstick.library.getRecord("neuro", typ).getInfoAbout("symbol");
    final int[] scheme2;
    if (scheme==null)
      scheme2=standardNeuron;
    else
      scheme2=scheme;
    int position=0;
    int noOfBlocks=0, noOfLines=0;
    int point1x, point1y, point2x, point2y;

    noOfBlocks=scheme2[position++];
    for (int i=0;i<noOfBlocks;i++) {
      noOfLines=scheme2[position++];
      point2x=scheme2[position++];
      point2y=scheme2[position++];
      for (int j=0;j<noOfLines;j++) {
        point1x=point2x; point1y=point2y;
        point2x=scheme2[position++];
        point2y=scheme2[position++];
        // The symbol is shifted down by y*100 units before scaling; e.g. the third slot (y=2) at
        // zoom 0.5 moves the point (70,50) to pixel (35,125).
        g.drawLine((int) ((point1x+x*100)*zoom), (int) ((point1y+y*100)*zoom), (int) ((point2x+x*100)*zoom), (int) ((point2y+y*100)*zoom));
      }
    }

  }

  public void drawNetwork(Graphics g) {
    // Counts drawn neurons only, so the slots stay packed with no gaps left by unselected neurons.
    int licznik=0;
    int max=fram.getNeuroCount();
    for (int i=0;i<max;i++)
          if (fram.elementWeakSelected("n",i))
            drawNeuron(g, 0,licznik++,fram.getNeuroProp(i, "d").toString());
  }

  public void setZoomValue() {
    liczbaNeuronow=0;
    int max=fram.getNeuroCount();

    for (int i=0;i<max;i++)
          if (fram.elementWeakSelected("n",i))
            liczbaNeuronow++;

    float wysokosc=oldHeight;
    float liczba=liczbaNeuronow;

    try {
      // For example, a 300-pixel panel with 10 neurons gives 0.3, while 2 neurons would give 1.5
      // and is capped below. With no neurons the float division yields infinity, which the cap
      // also brings down to 0.5.
      zoom=wysokosc/(liczba*100);
    } catch (java.lang.Exception e) {
      zoom=0.5f;
    }

    if (zoom>0.5f) zoom=0.5f;
  }

  public void markNeuronAt (int y) {
    // Turns the pixel row into a slot number, e.g. y=70 at zoom 0.3 gives floor(70/30) = 2.
    int numer = (int)Math.floor(y/(100*zoom) );
    int ile=-1;
     for (int i=0;i<fram.getNeuroCount();i++) {
          if (fram.elementWeakSelected("n",i))
            ile++;
          if (ile==numer) {
            ile=i;
            break;
          }
        }
        // uwaga bo ile po tej operacji zmienia znaczenie!
  }

  public void  delNeuronAt (int y) {
     int numer = (int)Math.floor(y/(100*zoom) );
     int ile=-1;
     boolean trafiony=false;
     for (int i=0;i<fram.getNeuroCount();i++) {
          if (fram.elementWeakSelected("n",i))
            ile++;
          if (ile==numer) {
            ile=i;
            trafiony=true;
            break;
          }
        }
     // usuwamy tylko, gdy pod kursorem jest narysowany neuron
     if (!trafiony) return;
     // ile now holds the framstick index of the drawn neuron under the cursor, not a slot count.
     fram.removeNeuron(ile);
     fram.fireSignificantEditEvent();
  }

  public void mousePressed(MouseEvent evt) {
    // Only an exact match on the right-button mask deletes; a right-button press combined with any
    // modifier key goes to marking instead.
    if (evt.getModifiers()==InputEvent.BUTTON3_MASK) {
      delNeuronAt(evt.getPoint().y);
    } else {
      markNeuronAt(evt.getPoint().y);
    }
    repaint(0);
  }

  public void mouseReleased(MouseEvent evt) {
  }

  public void mouseDragged(MouseEvent evt) {
  }

  public void mouseClicked(MouseEvent evt) {
  }

  public void mouseEntered(MouseEvent evt) {
  }

  public void mouseExited(MouseEvent evt) {
  }

  /**
   * Both framstick events rescale and repaint, because either one can change which neurons are
   * weak-selected.
   */
  protected class MyFramstickListener implements FramstickListener {
    public void significantEdit(FramstickEvent framEvent) {
      setZoomValue();
      repaint(0);
    }
    public void markChanged(FramstickEvent framEvent) {
      setZoomValue();
      repaint(0);
    }
  } // MyFramListener

  public void mouseMoved(MouseEvent evt) {
  }

} // NeuroPanel
