package jGDK;

import java.util.Hashtable;

public class Neuron extends jGDK.Element {

    /**
     * Property map of this neuron, copied from the source so later edits do not touch the
     * caller's table.
     */
    Hashtable properties;

    Neuron( Hashtable _properties ) {
        // Shallow copy: values inside, such as a declared Vector, are still shared.
        properties = new Hashtable( _properties );
    }

    Neuron( Neuron p ) {
        properties = new Hashtable( p.properties );
    }


}
