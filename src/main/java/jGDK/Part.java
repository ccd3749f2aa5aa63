package jGDK;

import java.util.Hashtable;

public class Part extends jGDK.Element {

    /**
     * Property map of this part, copied from the source so later edits do not touch the
     * caller's table.
     */
    Hashtable properties;

    Part( Hashtable _properties ) {
        // Shallow copy: values inside, such as a declared Vector, are still shared.
        properties = new Hashtable( _properties );
    }

    Part( Part p ) {
        properties = new Hashtable( p.properties );
    }


}
