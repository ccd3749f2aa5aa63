/*
 * Zoom contract driven by WheelZoomer from mouse wheel motion.
 */
package favi;

public interface Zoomable{
  public void zoomIn();
  public void zoomOut();
}
