/*
 * Turns mouse wheel motion into zoom calls on any Zoomable it wraps.
 */
package favi;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class WheelZoomer implements MouseWheelListener{
  Zoomable z;

  public WheelZoomer(Zoomable z){
    this.z = z;
  }

  public void mouseWheelMoved(MouseWheelEvent evt){
    // Only a rotation of exactly -1 zooms out; any other value, including -2, 0 or 1, zooms in.
    if(evt.getWheelRotation() == -1)
      z.zoomOut();
    else
      z.zoomIn();
  }
}
