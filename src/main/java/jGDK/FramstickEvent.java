/*
 * Event carrying only its source; Framstick passes itself when notifying listeners.
 */
package jGDK;

import java.util.EventObject;

public class FramstickEvent extends EventObject 
{

	public FramstickEvent(Object source)
	{
		super(source);
	}
}
