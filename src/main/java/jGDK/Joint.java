package jGDK;

import java.util.Hashtable;

public class Joint extends jGDK.Element {

    /**
     * Property map of this joint, copied from the source so later edits do not touch the
     * caller's table.
     */
    Hashtable properties;

    Joint( Hashtable _properties ) {
        // Shallow copy: values inside, such as a declared Vector, are still shared.
        properties = new Hashtable( _properties );
    }

    Joint( Joint p ) {
        properties = new Hashtable( p.properties );
    }


}
