package jGDK;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
* Allows to do basic operations on framstick, encapsulates framstick model and library of its elements.
*/
public class Framstick 
{
	/**
	 * Shared by every instance; the property getters, checkValidity and modelToString all read it,
	 * so it must be set before any of them run.
	 */
	public static Library 	library=null; ///Class can only handle one library
	
	public String 	name;
	public String 	info;
	public String 	author;
	public String 	genotype;
	
	/**
	 * Holds copies of earlier models, newest last, trimmed to ten entries by the structural edit
	 * methods.
	 */
	private Vector 	undoBuffer;
	/**
	 * Holds models taken off the undo stack, newest last; any new structural edit empties it, so
	 * redo only follows undo directly.
	 */
	private Vector 	redoBuffer;
	
	private Model 	model;
	
	private FramstickEvent framEvent;
	/**
	 * Entries are WeakReference objects, not listeners; a cleared reference stays in the list
	 * until a remove or fire call drops it. Add and remove lock on FramstickListener.class while
	 * fireSignificantEditEvent locks on Framstick.class, so the two lock different objects.
	 */
	private Vector listenerList 	;     // Listener list
	
	/** 
	* Creates framstick object.
	*/
	public Framstick()
	{
		init();
	}
	
	/** 
	* Creates framstick object and initializes class library.
	*/
	public Framstick(Library l)
	{
		// Replaces the library for all existing instances too, since the field is static.
		library = l;
		init();
	}
	
	/** 
	* Sets the library shared by all framsticks.
	*/
	static public void setLibrary(Library l)
	{
		library = l;
	}
	
	/** 
	* Initializes variables.
	*/
	private void init()
	{
		name 			= new String("Noname");
		info 			= new String("None");
		author 			= new String("Unknown");
		// Empty genotype with only the format header and one part line, so rebuildModel works
		// before any genotype is assigned.
		genotype		= new String("//0\np:\n");
		undoBuffer		= new Vector();
		redoBuffer		= new Vector();
		model 			= new Model();
		listenerList	= new Vector();
	}
	
	/** 
	* Adds a listener to framstick object.
	*/
	public void addFramstickListener(FramstickListener framListener) 
	{
		synchronized(FramstickListener.class)
		{
			// Create a non-strong reference to this listener and add it to the listener list.
			WeakReference wr = new WeakReference(framListener);
			listenerList.add(wr);
		}
	}
	
	/** 
	* Removes a listener from framstick object.
	*/
	public void removeFramstickListener(FramstickListener framListener) 
	{
		synchronized(FramstickListener.class)
		{
			// This is a weak reference, so we have to loop through it trying to match
			// the listener.  This will also automatically clean up stray listeners.
			int size = listenerList.size();
			int i = 0;
			// Uses a while loop with a manual index because removing shifts later elements left;
			// advancing only on a non-matching entry avoids skipping the element that moved into
			// slot i.
			while(i < size) 
			{
				WeakReference wr = (WeakReference)listenerList.elementAt(i);
				FramstickListener fl = (FramstickListener)wr.get();
				if(fl == null) 
				{
					// Found and eliminate data garbage
					listenerList.removeElement(wr);
					--size;
				} 
				else if (fl == framListener) 
				{
					// Removes every registration of the same listener, not only the first, and
					// compares by identity rather than equals.
					listenerList.removeElement(wr);
					--size;
					// leave i alone, and keep removing
				} 
				else
					++i; // Increment the loop.
			}
		}
	}
	
	/** 
	* Notifies listeners about significant edit.
	*/
	public void fireSignificantEditEvent() 
	{
		synchronized(Framstick.class)
		{
			FramstickEvent e = null;
			int size = listenerList.size();
			// Dead references are removed here and i steps back, so the element shifted into slot
			// i is still notified; size is decreased so the loop stays in range.
			for(int i=0; i < size; i++) 
			{
				WeakReference wr;
				try 
				{
					// If the list shrinks during a callback, reading past its end ends the loop
					// instead of failing.
					wr = (WeakReference)listenerList.elementAt(i);
	  			} 
	  			catch (ArrayIndexOutOfBoundsException e1) 
	  			{
	  				break;
	  			}
	  			FramstickListener fl = (FramstickListener)wr.get();
	  			if(fl == null) 
	  			{
					listenerList.removeElement(wr);
					size--;
					i--;
					System.err.println
		    			("WeakRefFramstickListener.fireElementAdded: found dead reference:");
	      		} 
	      		else 
	      		{
					// One event object is created lazily and shared by all live listeners; with no
					// live listener none is built.
					if (e == null)
				    	e = new FramstickEvent(this);
				    fl.significantEdit(e);
	      		// still alive...
	      		}
			}
		}
	}
	
	/** 
	* Notifies listeners.
	*/
	public void fireMarkChangedEvent() 
	{
		// Unlike fireSignificantEditEvent this runs without a lock and advances i only after a
		// live listener, so no entry is skipped when a dead one is removed.
		FramstickEvent e = null;
		int size = listenerList.size();
		int i = 0;
		while(i < size) 
		{
			WeakReference wr;
			try 
			{
				wr = (WeakReference)listenerList.elementAt(i);
	  		} 
	  		catch (ArrayIndexOutOfBoundsException e1) 
	  		{
	  			break;
	  		}
	  		FramstickListener fl = (FramstickListener)wr.get();
	  		if(fl == null) 
	  		{
	  			// Found and eliminate dead reference
				listenerList.removeElement(wr);
				size--;
				System.err.println
		    		("WeakRefFramstickListener.fireElementAdded: found dead reference");
			} 
			else 
	      	{
				if (e == null)
					e = new FramstickEvent(this);
				fl.markChanged(e);
				i++;
			}
		}
	}
	
	/** 
	* Sets the name of framstick.
	* @param name Name of framstick project.
	*/
	public void setName(String name)
	{
		this.name = name;
	}

	/** 
	* Sets the author's name of framstick.
	* @param author Name of author.
	*/
	public void setAuthor(String author)
	{
		this.author = author;
	}
	
	/** 
	* Assings info to framstick.
	* @param info Information.
	*/
	public void setInfo(String info)
	{
		this.info = info;
	}
	
	/** 
	* Gets the name of framstick.
	* @return Name of framstick project.
	*/
	public String getName()
	{
		return name;
	}
	
	/** 
	* Gets the author's name.
	* @return name of an author.
	*/
	public String getAuthor()
	{
		return author;
	}
	
	/** 
	* Gets an info associated with framstick.
	* @return info assigned to external framstick representation.
	*/
	public String getInfo()
	{
		return info;
	}
	
	/** 
	* Gets the string represented genotype.
	* @return genotype in a string format.
	*/
	public String getGenotype()
	{
		// Built from the current model, not read from the genotype field, so it reflects edits
		// made after rebuildModel.
		return modelToString();
	}
	
	/** 
	* Gets the number of parts in a framstick.
	* @return number of parts.
	*/
	public int getPartCount()
	{
		return model.vParts.size();
	}
	
	/** 
	* Gets the number of joints in a framstick.
	* @return number of joints.
	*/
	public int getJointCount()
	{
		return model.vJoints.size();
	}
	
	/** 
	* Gets the number of connections in a framstick.
	* @return number of connections.
	*/
	public int getConnCount()
	{
		return model.vConnections.size();
	}
	
	/** 
	* Gets the number of neurons in a framstick.
	* @return number of neurons.
	*/
	public int getNeuroCount()
	{
		return model.vNeurons.size();
	}
	
	/** 
	* The simplest part marking accordingly to its number.
	* @param partNo - part number.
	* @return true if part mark became successfull.
	*/
	public boolean markPart(int partNo)
	{
		// Only an upper bound is checked; a negative number reaches the model unchanged.
		if(getPartCount() > partNo)
		{
			model.markPart(partNo);
			return true;	
		}
		return false;
	}
	
	/** 
	* The simplest joint marking accordingly to its number.
	* @param jointNo - joint number.
	* @return true if joint mark became successfull.
	*/
	public boolean markJoint(int jointNo)
	{
		if(getJointCount() > jointNo)
		{
			model.markJoint(jointNo);
			return true;	
		}
		return false;
	}
	
	/** 
	* The simplest neuron marking accordingly to its number.
	* @param neuronNo - neuron number.
	* @return true if neuron mark became successfull.
	*/
	public boolean markNeuron(int neuronNo)
	{
		if(getNeuroCount() > neuronNo)
		{
			model.markNeuron(neuronNo);
			return true;	
		}
		return false;
	}
	
	/** 
	* The simplest connection marking accordingly to its number.
	* @param connectionNo - connection number.
	* @return true if connection mark became successfull.
	*/
	public boolean markConnection(int connectionNo)
	{
		if(getConnCount() > connectionNo)
		{
			model.markConnection(connectionNo);
			return true;	
		}
		return false;
	}
	
	/** 
	* The simplest part unmarking.
	* @param partNo - part number.
	* @return true if part unmark became successfull.
	*/
	public boolean unmarkPart(int partNo)
	{
		if(getPartCount() > partNo)
		{
			model.unmarkPart(partNo);
			return true;	
		}
		return false;
	}
	
	/** 
	* The simplest joint unmarking.
	* @param jointNo - joint number.
	* @return true if joint unmark became successfull.
	*/
	public boolean unmarkJoint(int jointNo)
	{
		if(getJointCount() > jointNo)
		{
			model.unmarkJoint(jointNo);
			return true;	
		}
		return false;
	}
	
	/** 
	* The simplest neuron unmarking.
	* @param neuronNo - neuron number.
	* @return true if neuron unmark became successfull.
	*/
	public boolean unmarkNeuron(int neuronNo)
	{
		if(getNeuroCount() > neuronNo)
		{
			model.unmarkNeuron(neuronNo);
			return true;	
		}
		return false;
	}
	
	/** 
	* The simplest connection unmarking.
	* @param connectionNo - connection number.
	* @return true if connection unmark became successfull.
	*/
	public boolean unmarkConnection(int connectionNo)
	{
		if(getConnCount() > connectionNo)
		{
			model.unmarkConnection(connectionNo);
			return true;	
		}
		return false;
	}	
	
	/** 
	* Removes a part from a framstick model accordingly to its number.
	* @param partNo - part number.
	* @return true if part removal became successfull.
	*/
	public boolean removePart(int partNo)
	{	
		if(getPartCount() > partNo)
		{	
			redoBuffer.clear();
			// Snapshot is a copy taken before the edit; undo restores it as the whole model.
			undoBuffer.add(new Model(model));
			// Keeps at most ten undo steps; the oldest is dropped first, e.g. the eleventh
			// snapshot pushes out the first.
			if(undoBuffer.size() > 10)
				undoBuffer.removeElementAt(0);
			model.removePart(partNo);
			return true;
		}
		else
			return false;
	}
	
	/** 
	* Removes a joint from a framstick model accordingly to its number.
	* @param jointNo - joint number.
	* @return true if joint removal became successfull.
	*/
	public boolean removeJoint(int jointNo)
	{	
		if(getJointCount() > jointNo)
		{
			redoBuffer.clear();
			undoBuffer.add(new Model(model));
			if(undoBuffer.size() > 10)
				undoBuffer.removeElementAt(0);
			model.removeJoint(jointNo);
			return true;
		}
		else
			return false;
	}
	
	/** 
	* Removes a neuron from a framstick model accordingly to its number.
	* @param neuroNo - neuron number.
	* @return true if neuron removal became successfull.
	*/
	public boolean removeNeuron(int neuroNo)
	{
		if(getNeuroCount() > neuroNo)
		{
			redoBuffer.clear();
			undoBuffer.add(new Model(model));
			if(undoBuffer.size() > 10)
				undoBuffer.removeElementAt(0);
			model.removeNeuron(neuroNo);
			return true;
		}
		else
			return false;
	}
	
	/** 
	* Removes a connection from a framstick model accordingly to its number.
	* @param connNo - connection number.
	* @return true if connection removal became successfull.
	*/
	public boolean removeConnection(int connNo)
	{
		if(getConnCount() > connNo)
		{
			redoBuffer.clear();
			undoBuffer.add(new Model(model));
			if(undoBuffer.size() > 10)
				undoBuffer.removeElementAt(0);
			model.removeConnection(connNo);
			return true;
		}
		else
			return false;
	}
	
	/** 
	* Redoes last undone action in framstick model.
	* @return true if redo became successfull, false if action was impossible.
	*/
	public boolean redo()
	{
		if(redoBuffer.size() > 0)
		{
			// The current model object itself is pushed, not a copy, and this push is not trimmed
			// to ten entries.
			undoBuffer.add(model);
			model = (Model)redoBuffer.remove(redoBuffer.size()-1);
			return true;
		}
		return false;
	}
	
	/** 
	* Undoes last action in framstick model.
	* @return true if undo became successfull, false if action was impossible.
	*/
	public boolean undo()
	{
		if(undoBuffer.size() > 0)
		{
			// The current model object itself moves to the redo stack, so edits on it after undo
			// are not possible; it is replaced below.
			redoBuffer.add(model);
			model = (Model)undoBuffer.remove(undoBuffer.size()-1);
			return true;
		}
		return false;
	}
	
	/** 
	* Creates a new part in the model accordingly to library information.
	* @param x, y, z - part coordinates.
	* @return true if part was created ok.
	* @see Model.addPart
	*/
	public boolean addPart(float x, float y, float z)
	{
		// The snapshot is taken before the part is built, so undo is recorded even if the model
		// rejects the part.
		redoBuffer.clear();
		undoBuffer.add(new Model(model));
		if(undoBuffer.size() > 10)
			undoBuffer.removeElementAt(0);
					
		Hashtable properties = new Hashtable();
		
		properties.put("x", new Float(x)); 		
		properties.put("y", new Float(y)); 		
		properties.put("z",  new Float(z)); 		
		
		// The declared list names the properties set explicitly; elementToString writes only
		// those, the rest come from library defaults.
		Vector declared = new Vector();
		declared.add("x");
		declared.add("y");
		declared.add("z");
		properties.put("declared", declared);
		
		return(model.addPart(properties));		
	}
	
	/** 
	* Creates a new joint in the model accordingly to library information.
	* @param partNo1, partNo2 - endpoint parts of this joint.
	* @return true if joint was created ok.
	* @see Model.addJoint
	*/
	public boolean addJoint(int partNo1, int partNo2)
	{	
		// Both endpoints must be existing part numbers; otherwise no snapshot is taken and false
		// is returned.
		if(getPartCount() > partNo1 && getPartCount() > partNo2)
		{	
			redoBuffer.clear();
			undoBuffer.add(new Model(model));
			if(undoBuffer.size() > 10)
				undoBuffer.removeElementAt(0);
			
			Hashtable properties = new Hashtable();
			properties.put("p1", new Integer(partNo1));
			properties.put("p2", new Integer(partNo2));
			
			Vector declared = new Vector();
			declared.add("p1");
			declared.add("p2");
			properties.put("declared", declared);
			
			return(model.addJoint(properties));
		}
		else
			return false;
	}
	
	/** 
	* Creates a new connection in the model accordingly to library information.
	* @param nrneuron, number of neuron (output of the connection).
	* @param nrinput, number of input of neuron.
	* @return true if connection was created ok.
	* @see Model.addConnection
	*/
	public boolean addConnection(int nrneuron, int nrinput)
	{
		// Neuron and input numbers are not checked here; any validation is left to the model.
		redoBuffer.clear();
		undoBuffer.add(new Model(model));
		if(undoBuffer.size() > 10)
			undoBuffer.removeElementAt(0);

		Hashtable properties = new Hashtable();

		Vector declared = new Vector();
		declared.add("n");
		declared.add("i");			
		properties.put("declared", declared);

		properties.put("n", new Integer(nrneuron));
		properties.put("i", new Integer(nrinput));
			
		return(model.addConnection(properties));
	}
	
	/** 
	* Creates a new neuron in the model accordingly to library information.
	* @param defName - preferred type of the neuron.
	* @return true if neuron was created successfully.
	* @see Model.addNeuron
	*/
	public boolean addNeuron(String defName)
	{
		redoBuffer.clear();
		undoBuffer.add(new Model(model));
		if(undoBuffer.size() > 10)
			undoBuffer.removeElementAt(0);
			
		Hashtable properties = new Hashtable();
		properties.put("d", new String(defName));
		Vector vec = new Vector();
		vec.add("d");
		properties.put("declared", vec);
		
		return(model.addNeuron(properties));
	}
	
	/** 
	* Returns a value of a part property.
	* @param partNo, number of a part.
	* @param paramName, name of a property.
	* @return a value if the return object exists.
	*/
	public Object getPartProp(int partNo, String paramName)
	{
		if(getPartCount() > partNo)
		{
			Part p = (Part)model.vParts.elementAt(partNo);
			if(p.properties.containsKey(paramName))
			{
				return p.properties.get(paramName);
			}
			else
			{
				// An unset property falls back to the library's default for the part class; this
				// requires the library to be set.
				Record p_rec = library.getRecord("class", "p");
				return p_rec.getParamProperty(paramName, "def");
			}
		}	
		else
			return null;
	}
	
	/** 
	* Returns a value of a joint property.
	* @param jointNo, number of a joint.
	* @param paramName, name of a property.
	* @return a value if the return object exists.
	*/
	public Object getJointProp(int jointNo, String paramName)
	{
		if(getJointCount() > jointNo)
		{
			Joint j = (Joint)model.vJoints.elementAt(jointNo);
			if(j.properties.containsKey(paramName))
			{
				return j.properties.get(paramName);
			}
			else
			{
				Record p_rec = library.getRecord("class", "j");
				return p_rec.getParamProperty(paramName, "def");
			}
		}	
		else
			return null;
	}
	
	/** 
	* Returns a value of a connection property.
	* @param connNo, number of a connection.
	* @param paramName, name of a property.
	* @return a value if the return object exists.
	*/
	public Object getConnProp(int connNo, String paramName)
	{
		if(getConnCount() > connNo)
		{
			Connection c = (Connection)model.vConnections.elementAt(connNo);
			if(c.properties.containsKey(paramName))
			{
				return c.properties.get(paramName);
			}
			else
			{
				Record p_rec = library.getRecord("class", "c");
				return p_rec.getParamProperty(paramName, "def");
			}				
		}	
		else
			return null;
	}
	
	/** 
	* Returns a value of a neuron property.
	* @param neuroNo, number of a neuron.
	* @param paramName, name of a property.
	* @return a value if the return object exists.
	*/
	public Object getNeuroProp(int neuroNo, String paramName)
	{
		if(getNeuroCount() > neuroNo)
		{
			Neuron n = (Neuron)model.vNeurons.elementAt(neuroNo);
			if(n.properties.containsKey(paramName))
			{
				return n.properties.get(paramName);
			}
			else
			{
				// Reading "info" on a neuron without it creates and returns an empty info table,
				// so later writes into it have a target.
				if(paramName.compareTo("info")==0)
				{
					n.properties.put("info", new Hashtable());
					((Hashtable)n.properties.get("info")).put("declared",new Vector());
					return n.properties.get("info");
				}
				Record p_rec = library.getRecord("class", "n");
				return p_rec.getParamProperty(paramName, "def");
			}
		}	
		else
			return null;
	}	
	
	/** 
	* Sets a value of a part property.
	* @param partNo, number of a part.
	* @param paramName, name of a property.
	* @param value, value of a property.
	*/
	public void setPartProp(int partNo, String paramName, Object value)
	{
		if(getPartCount() > partNo)
		{	
			Part p = (Part)(model.vParts.get(partNo));
			
			// Property setters change the model in place and take no undo snapshot.
			p.properties.put(paramName, value);
			
			// Assumes every element carries a "declared" vector; the name is added once so
			// serialization lists it only once.
			Vector decl = (Vector)p.properties.get("declared");
			if(decl.contains(paramName))
				return;
			else
				decl.add(paramName); 
		}	
	}
	
	/** 
	* Sets a value of a joint property.
	* @param jointNo, number of a joint.
	* @param paramName, name of a property.
	* @param value, value of a property.
	*/
	public void setJointProp(int jointNo, String paramName, Object value)
	{
		if(getJointCount() > jointNo)
		{	
			Joint p = (Joint)(model.vJoints.get(jointNo));
			
			// Endpoint numbers must name an existing part; an out-of-range value is reported and
			// the property is left unchanged.
			if(paramName.equals("p1")||paramName.equals("p2"))
			{
				// The value must be an Integer here and a Float for dx, dy, dz; another type
				// throws ClassCastException.
				int i = ((Integer)value).intValue();
				
				if(i<0 || i>=getPartCount())
				{
					ErrManager.send("Framstick", ErrManager.ER_ERROR, I18N.getMessage("incorrectValue"));
					return;
				}
			}
			
			if(paramName.equals("dx")||paramName.equals("dy")||paramName.equals("dz"))
			{
				float f = ((Float)value).floatValue();
				
				// Offsets are limited to the closed range -2 to 2, e.g. 2.0 is accepted and 2.1
				// rejected.
				if(f<-2 || f>2)
				{
					ErrManager.send("Framstick", ErrManager.ER_ERROR, I18N.getMessage("incorrectValue"));
					return;
				}
			}
			
			p.properties.put(paramName, value);
			
			Vector decl = (Vector)p.properties.get("declared");
			if(decl.contains(paramName))
				return;
			else
				decl.add(paramName); 
		}	
	}
	
	/** 
	* Sets a value of a neuron property.
	* @param neuroNo, number of a neuron.
	* @param paramName, name of a property.
	* @param value, value of a property.
	*/
	public void setNeuroProp(int neuroNo, String paramName, Object value)
	{
		if(getNeuroCount() > neuroNo)
		{	
			Neuron p = (Neuron)(model.vNeurons.get(neuroNo));
			
			// A neuron's part and joint references are range checked the same way as joint
			// endpoints.
			if(paramName.equals("p"))
			{
				int i = ((Integer)value).intValue();
				
				if(i<0 || i>=getPartCount())
				{
					ErrManager.send("Framstick", ErrManager.ER_ERROR, I18N.getMessage("incorrectValue"));
					return;
				}
			}
			
			if(paramName.equals("j"))
			{
				int i = ((Integer)value).intValue();
				
				if(i<0 || i>=getJointCount())
				{
					ErrManager.send("Framstick", ErrManager.ER_ERROR, I18N.getMessage("incorrectValue"));
					return;
				}
			}
			
			p.properties.put(paramName, value);
			
			Vector decl = (Vector)p.properties.get("declared");
			if(decl.contains(paramName))
				return;
			else
				decl.add(paramName); 
		}	
	}
	
	/** 
	* Sets a value of a connection property.
	* @param connNo, number of a connection.
	* @param paramName, name of a property.
	* @param value, value of a property.
	*/
	public void setConnProp(int connNo, String paramName, Object value)
	{
		if(getConnCount() > connNo)
		{	
			Connection p = (Connection)(model.vConnections.get(connNo));
			p.properties.put(paramName, value);
			
			Vector decl = (Vector)p.properties.get("declared");
			if(decl.contains(paramName))
				return;
			else
				decl.add(paramName); 
		}	
	}
	
	/** 
	* Deletes a property of a part.
	* @param partNo, number of a part.
	* @param paramName, name of a property.
	*/	
	public void delPartProp(int partNo, String paramName)
	{
		// No bounds check; an invalid number throws from the Vector.
		Part p = (Part)(model.vParts.elementAt(partNo));
		// Removing a property makes later reads fall back to the library default.
		p.properties.remove(paramName);
		
		Vector decl = (Vector)p.properties.get("declared");
		if(!decl.contains(paramName))
			return;
		else
			decl.remove(paramName); 		
	}
	
	/** 
	* Deletes a property of a joint.
	* @param jointNo, number of a joint.
	* @param paramName, name of a property.
	*/	
	public void delJointProp(int jointNo, String paramName)
	{
		Joint p = (Joint)(model.vJoints.elementAt(jointNo));
		p.properties.remove(paramName);
		
		Vector decl = (Vector)p.properties.get("declared");
		if(!decl.contains(paramName))
			return;
		else
			decl.remove(paramName); 		
	}

	/** 
	* Deletes a property of a connection.
	* @param connNo, number of a connection.
	* @param paramName, name of a property.
	*/	
	public void delConnProp(int connNo, String paramName)
	{
		Connection p = (Connection)(model.vConnections.elementAt(connNo));
		p.properties.remove(paramName);
		
		Vector decl = (Vector)p.properties.get("declared");
		if(!decl.contains(paramName))
			return;
		else
			decl.remove(paramName); 		
	}

	/** 
	* Deletes a property of a neuron.
	* @param neuroNo, number of a neuron.
	* @param paramName, name of a property.
	*/	
	public void delNeuroProp(int neuroNo, String paramName)
	{
		Neuron p = (Neuron)(model.vNeurons.elementAt(neuroNo));
		p.properties.remove(paramName);
		
		Vector decl = (Vector)p.properties.get("declared");
		if(!decl.contains(paramName))
			return;
		else
			decl.remove(paramName); 		
	}	
	
	/** 
	* Checks if a part prop exists.
	* @param partNo, number of a part.
	* @param paramName, name of a property.
	* @return true if property exists.
	*/
	public boolean partPropExists(int partNo, String paramName)
	{
		if(getPartCount() > partNo)
		{
			Part p = (Part)(model.vParts.get(partNo));
			
			if(p.properties.containsKey(paramName))
				return true;
		}
		return false;
	}
	
	/** 
	* Checks if a joint prop exists.
	* @param jointNo, number of a joint.
	* @param paramName, name of a property.
	* @return true if property exists.
	*/
	public boolean jointPropExists(int jointNo, String paramName)
	{
		if(getJointCount() > jointNo)
		{
			Joint p = (Joint)(model.vJoints.get(jointNo));
			
			if(p.properties.containsKey(paramName))
				return true;
		}
		return false;
	}

	/** 
	* Checks if a connection prop exists.
	* @param connNo, number of a connection.
	* @param paramName, name of a property.
	* @return true if property exists.
	*/
	public boolean connPropExists(int connNo, String paramName)
	{
		if(getConnCount() > connNo)
		{
			Connection p = (Connection)(model.vConnections.get(connNo));
			
			if(p.properties.containsKey(paramName))
				return true;
		}
		return false;
	}

	/** 
	* Checks if a neuron prop exists.
	* @param neuroNo, number of a neuron.
	* @param paramName, name of a property.
	* @return true if property exists.
	*/
	public boolean neuroPropExists(int neuroNo, String paramName)
	{
		if(getNeuroCount() > neuroNo)
		{
			Neuron p = (Neuron)(model.vNeurons.get(neuroNo));
			
			if(p.properties.containsKey(paramName))
				return true;
		}
		return false;
	}
	
	/** 
	* Translates coordinates of the part; joints ending at this part with nonzero dx get dx reset to 0.
	* @param partNo, number of a part.
	* @param mx my mz - translation movements along corresponding axis.
	*/
	public void translatePartCoords(int partNo, float mx, float my, float mz)
	{
		if(getPartCount() > partNo)
		{
			// A missing coordinate is treated as 0, so the new value is just the offset, e.g. no x
			// and mx 1.5 gives x 1.5.
			float i = 0;
			Part p = (Part)model.vParts.elementAt(partNo);
			if(p.properties.containsKey("x"))
			{
				i =((Float)p.properties.get("x")).floatValue();
				p.properties.put("x", new Float(i+mx));
			}
			else
				p.properties.put("x", new Float(mx));
				
			if(p.properties.containsKey("y"))
			{
				i =((Float)p.properties.get("y")).floatValue();
				p.properties.put("y", new Float(i+my));
			}
			else
				p.properties.put("y", new Float(my));

			if(p.properties.containsKey("z"))
			{
				i =((Float)p.properties.get("z")).floatValue();
				p.properties.put("z", new Float(i+mz));
			}
			else
				p.properties.put("z", new Float(mz));	

			for(int a=0;a<model.vJoints.size();a++)
			{
				// Every joint must have p2 set directly in its properties, or this cast fails.
				int p2 = ((Integer)((Joint)model.vJoints.elementAt(a)).properties.get("p2")).intValue();

				float dxTest = 0;

				if(((Joint)model.vJoints.elementAt(a)).properties.containsKey("dx"))
					dxTest = ((Float)((Joint)model.vJoints.elementAt(a)).properties.get("dx")).floatValue();

				// A joint whose end part was moved loses its fixed offset, since the offset would
				// no longer match the new position; the user is told which joint changed.
				if(dxTest != 0 && p2 == partNo)
				{
					((Joint)model.vJoints.elementAt(a)).properties.put("dx",new Float(0));
					
					Object[] args={a+""};
					ErrManager.send(ErrManager.ER_WARNING, I18N.getFormated("framBroken", args));
				}
			}
		}
	}
	
	/** 
	* Recounts coordinates of all parts.
	*/
	public void recountCoordinates()
	{
		model.recountCo();
	}
	
	/** 
	* Checks if an element is strongly selected.
	* @param type character informing to which group an element belongs to.
	* @param nr number of an element.
	* @return true if selected.
	*/
	public boolean elementStrongSelected(String type, int nr)
	{
		if(type.equals("j"))
			return ((Element)(model.vJoints.elementAt(nr))).stSelected;
		else if(type.equals("p"))
			return ((Element)(model.vParts.elementAt(nr))).stSelected;
		else if(type.equals("n"))
			return ((Element)(model.vNeurons.elementAt(nr))).stSelected;
		else if(type.equals("c"))
			return ((Element)(model.vConnections.elementAt(nr))).stSelected;
		else
			return false;
	}
	
	/** 
	* Checks if an element is weakly selected.
	* @param type character informing to which group an element belongs to.
	* @param nr number of an element.
	* @return true if selected.
	*/
	public boolean elementWeakSelected(String type, int nr)
	{
		if(type.equals("p"))
			return ((Element)(model.vParts.elementAt(nr))).weSelected;
		else if(type.equals("j"))
			return ((Element)(model.vJoints.elementAt(nr))).weSelected;
		else if(type.equals("n"))
			return ((Element)(model.vNeurons.elementAt(nr))).weSelected;
		else if(type.equals("c"))
			return ((Element)(model.vConnections.elementAt(nr))).weSelected;
		else
			return false;
	}
	
	/** 
	* Builds a model from a genotype.
	* @return true if a model was built successfully.
	*/
	public boolean rebuildModel()
	{
		// Parses the stored genotype field, not the current model; on a parse failure the existing
		// model is kept.
		GenotypeParser m_parser = new GenotypeParser("class", genotype);
		Model mod = m_parser.createModel();
		if(mod!=null)
		{
			model = mod;
			checkValidity();
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/** 
	* Checks framstick validity and returns info to the error manager.
	*/
	public void checkValidity()
	{
		Record rec;
		// Only bodies with a joint or more than one part are checked; a lone part or an empty body
		// is always valid.
		if(getJointCount()!=0 || getPartCount()>1)
		{
			float maxdist, dist, x1, y1, z1, x2, y2, z2;
			int p1, p2;
			
			Integer i1, i2;
			rec = library.getRecord("class", "j");
			// The library's maximum dx for joints is used as the longest allowed distance between
			// joined parts.
			maxdist = ((Float)rec.getParamProperty("dx","max")).floatValue();
			
			// Collects every part number used as a joint endpoint to find parts left unconnected.
			HashSet s = new HashSet();
			
			for(int a=0; a<getJointCount(); a++)
			{
				i1 = ((Integer)getJointProp(a,"p1"));
				i2 = ((Integer)getJointProp(a,"p2"));
				p1 =i1.intValue();
				p2 =i2.intValue();
				s.add(i1);
				s.add(i2);
				
				x1 = ((Float)getPartProp(p1,"x")).floatValue();
				x2 = ((Float)getPartProp(p2,"x")).floatValue();

				y1 = ((Float)getPartProp(p1,"y")).floatValue();
				y2 = ((Float)getPartProp(p2,"y")).floatValue();

				z1 = ((Float)getPartProp(p1,"z")).floatValue();
				z2 = ((Float)getPartProp(p2,"z")).floatValue();
				
				// Euclidean distance, e.g. parts at (0,0,0) and (3,4,0) are 5 apart.
				dist = (float)Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2)+(z1-z2)*(z1-z2)); 
				
				if(dist > maxdist)
				{
					Object[] args = {a+"",dist+"",maxdist+""};						
					ErrManager.send("Framstick", ErrManager.ER_ERROR, I18N.getFormated("Jtoolong", args));
				}				
			}
			
			// Only reports problems to the error manager; the model is not changed and nothing is
			// returned.
			for(int a=0; a<getPartCount(); a++)
				if(!s.contains(new Integer(a)))
				{
					Object[] args = {a+""};						
					ErrManager.send("Framstick", ErrManager.ER_ERROR, I18N.getFormated("Pseparated", args));
				}
		}
	}
	
	/** 
	* Converts the model of framsick into string representation
	* @return a string containing a genotype.
	*/	
	public String modelToString()
	{
		StringBuffer s = new StringBuffer();
		// Same header the default genotype starts with; sections are written in order parts,
		// joints, neurons, connections.
		s.append("//0\n");
		
		for(int a=0;a<getPartCount();a++)
		{
			Part p = (Part)model.vParts.get(a);
			Record p_rec = library.getRecord("class", "p");
			
			s.append("p: "+elementToString(p_rec, p.properties)+"\n");
		}
		for(int a=0;a<getJointCount();a++)
		{		
			Joint j = (Joint)model.vJoints.get(a);
			Record p_rec = library.getRecord("class", "j");
			
			s.append("j: "+elementToString(p_rec, j.properties)+"\n");
		}
		for(int a=0;a<getNeuroCount();a++)
		{
			Neuron n = (Neuron)model.vNeurons.get(a);
			Record p_rec = library.getRecord("class", "n");
			
			//using a copy of Hashtable to avoid changing original.
			Hashtable h = new Hashtable(n.properties);
			
			String d = (String)h.remove("d");
			
			String p = elementToString(p_rec, h);

			s.append("n: "+p);
			
			if(d!=null)
			{
				if(!p.equals(""))
					s.append(", ");
				// The neuron type is written as a quoted d value, followed by its own info
				// properties after a colon when present.
				s.append("d=\""+d);
				
				h = (Hashtable)h.get("info");
				if(h!=null)
				{
					// Info properties are described by the library record for that neuron type,
					// not by the neuron class.
					p_rec = library.getRecord("neuro", d);
					s.append(": "+elementToString(p_rec, h));
				}
				s.append('"');
			}
			
			s.append('\n');
		}		
		for(int a=0;a<getConnCount();a++)
		{		
			Connection c = (Connection)model.vConnections.get(a);
			Record p_rec = library.getRecord("class", "c");
			
			s.append("c: "+elementToString(p_rec, c.properties)+"\n");
		}		
		
		return s.toString();
	}

	/**
	 * Converts a map into a string representation.
	 * @param record - Record which we want to convert into string
	 * @param properties - object properties for the record
	 * @return string representation
	 */
	private String elementToString(Record record, Hashtable properties) {
		StringBuffer s = new StringBuffer();
		Vector decl = (Vector)properties.get("declared");
		String prop;
		boolean showname = false;
		int rpos = 0;
		// Walks the record's parameters in library order, which fixes the order of the written
		// fields.
		while((prop = record.getParamAtPos(rpos)) != null) {
			rpos++;
			Integer flag = (Integer)record.getParamProperty(prop, "flags");
			if(properties.containsKey(prop))
	  		{
				//if property is assigned then check if it was declared (not just taken from prototype)
				if(decl.contains(prop))
				{
		  			Object value = properties.get(prop);

					// A value may be written without its name only while every earlier parameter
					// was written; once one is skipped the following ones need names to stay
					// unambiguous.
					if ((flag == null || flag.intValue() == 1024) && !showname) {
						// positional value - name can be omitted while no earlier property was skipped
						s.append(value.toString() + ", ");
					} else {
						s.append(prop.toString() + "=" + value.toString() + ", ");
						// Resetting here lets later positional parameters drop their names again
						// after a named one.
						showname = false;
					}
		  		}
	  		else
	  			showname = true;
	  		}
	  		else
	  			showname = true;
	  	}
		
		// Every field ends with ", "; the last comma becomes a space and trim removes it. An empty
		// result stays empty.
		int lastComma = s.length()-2;
		if(lastComma > 0)
			s.setCharAt(lastComma, ' ');
		
		return s.toString().trim();	
	}
	
	public String toString()
	{
		// Writes a record with name, info plus author, and the genotype; multi-line values are
		// enclosed in tildes.
		StringBuffer s = new StringBuffer();
		
		s.append("org:\n");
		
		s.append("name:"+name+"\n");
		s.append("info:~\n"+info+"\nCREATED BY: "+author+"~\n");
		s.append("genotype:~\n"+modelToString()+"~\n");
		
		return s.toString();
	}
}
