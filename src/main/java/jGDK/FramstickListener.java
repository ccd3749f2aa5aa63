/*
 * Framstick holds these listeners only weakly, so callers must keep their own reference.
 */
package jGDK;

import java.util.EventListener;

public interface FramstickListener extends EventListener
{

	public void significantEdit(FramstickEvent e);
	
	public void markChanged(FramstickEvent e);
}
