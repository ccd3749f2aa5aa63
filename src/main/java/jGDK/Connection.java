/*
 * Editor element holding its own property table, copied from a given table or from another
 * Connection.
 */
package jGDK;

import java.util.Hashtable;

public class Connection extends jGDK.Element {

    Hashtable properties;

    Connection( Hashtable _properties ) {
        properties = new Hashtable( _properties );
    }

    Connection( Connection p ) {
        properties = new Hashtable( p.properties );
    }


}
