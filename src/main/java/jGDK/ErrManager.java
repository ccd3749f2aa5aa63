/*
 * Collects messages of four severity kinds into a shared static list once an instance has been
 * constructed; before that, send only prints the announcement to standard output. Constructing an
 * instance replaces the list and switches collection on.
 */
package jGDK;

import java.util.Vector;

public class ErrManager {

	public final static int ER_WARNING					= 0;
	public final static int ER_HINT						= 1;
	public final static int ER_MESSAGE					= 2;
	public final static int ER_ERROR					= 3;
	
	static boolean			initialized;
	public static Vector	msg;
	
	public ErrManager() {
		msg				= new Vector();
		initialized		= true;
	}
	
	public static void send( int type, String announcement ) {
		
		if( !initialized ) {
			System.out.println( announcement );
			return;
		}
		// just simple mesage, w/o element info
		msg.add( new Message( type, announcement ) );
	}

	public static void send( String key, int type, String announcement ) {
		if( !initialized ) {
			System.out.println( announcement );
			return;
		}
		// mesage w/element info
		msg.add( new Message( key, type, announcement ) );
	}

	
}
