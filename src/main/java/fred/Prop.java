/*
 * Shows and edits the properties of one neuron, part, connection or joint of a Framstick in an
 * internal window with one tab per parameter group. bud_wekt reads the library's class record for
 * the element kind into pola, a flat vector per group with five slots per field (id, type, value,
 * name, default). For neurons it also reads the record of the current neuron kind. bud_zakl and
 * makeTextPanel turn each group into a panel of label and text field pairs whose order mirrors
 * those slots. Apply validates every field, writes changed values to the framstick and fires an
 * edit event, which the registered listener answers by calling update to reload pola and refill
 * the fields; changing a neuron's d field rebuilds the Other tab through bud_other_neuron.
 */
package fred;

import jGDK.ErrManager;
import jGDK.Framstick;
import jGDK.FramstickEvent;
import jGDK.FramstickListener;
import jGDK.GenotypeParser;
import jGDK.I18N;
import jGDK.Library;
import jGDK.Record;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class Prop extends JInternalFrame implements FocusListener,
		ActionListener {

	/**
	 * Group names in first-seen order; the index of a group here is also the index of its tab,
	 * which the fill and apply loops rely on.
	 */
	Vector zakladki;
	/**
	 * Maps each group name to a Vector with five consecutive slots per field: id, value type code
	 * (s, d or f), current value, display name and default. Field i of a group owns slots i*5 to
	 * i*5+4, and its text field is panel component i*2+1.
	 */
	Hashtable pola;

	Vector temp;
	JTabbedPane tabbedPane;

	Record record;
	/**
	 * Holds the parameter id being read; bud_wekt and bud_other_neuron both use it as their loop
	 * variable.
	 */
	String param;

	/**
	 * Set by bud_other_neuron when the neuron kind changes; the next Apply then empties the
	 * neuron's info table, gives it a fresh declared list and clears the flag.
	 */
	boolean zmiana = false;
	/**
	 * Neuron kind shown in the Other tab, compared with the framstick's current d value in update
	 * to detect a kind change.
	 */
	String neurontype;
	int position = 0;
	/**
	 * Index of the edited element among the elements of its kind.
	 */
	int reN;
	Framstick f;
	MyFramstickListener myFL = new MyFramstickListener();

	Library l;
	/**
	 * Element kind code n, p, c or j; it selects the library class record and which framstick
	 * getter, setter and deleter is used.
	 */
	String type;
	
	/**
	 * One layout and one constraints object are shared by every panel built by makeTextPanel, so
	 * constraint fields left set by one call carry into the next.
	 */
	GridBagLayout gridBLayout = new GridBagLayout();
	GridBagConstraints constr = new GridBagConstraints();

	public Prop(Framstick fr, String typ, int refN) {
		setResizable(false);
		setClosable(true);

		// Only the first character of typ picks the title; any other letter leaves the title
		// unset.
		switch (typ.charAt(0)) {
		case 'n':
			setTitle(I18N.getMessage("propProp") + " Neuron#" + refN);
			break;
		case 'p':
			setTitle(I18N.getMessage("propProp") + " Part#" + refN);
			break;
		case 'c':
			setTitle(I18N.getMessage("propProp") + " Connection#" + refN);
			break;
		case 'j':
			setTitle(I18N.getMessage("propProp") + " Joint#" + refN);
		}
		reN = refN;
		f = fr;
		// The listener makes later framstick edits, including this window's own Apply, call
		// update.
		f.addFramstickListener(myFL);
		l = Framstick.library;
		type = typ;

		tabbedPane = new JTabbedPane();
		temp = new Vector();
		// pola and zakladki must exist before bud_zakl, which creates one tab per group from them.
		bud_wekt();
		bud_zakl();

		JButton app = new JButton(I18N.getMessage("apply"));
		getContentPane().add(app, BorderLayout.SOUTH);
		app.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// First pass only checks input: test becomes true if any non-empty d field is not
				// an int or any non-empty f field is not a float, and each failure is reported
				// with its group and field id. Empty fields pass, since they mean delete.
				boolean test = false;
				for (int k = 0; k < zakladki.size(); k++) { // petla po stronach
															// zakladek
					String group = (String) zakladki.elementAt(k);
					// sprawdzanie poprawnosci wpisanych wartosci
					for (int i = 0; i < ((Vector) pola.get(group)).size() / 5; i++) { // petla
																					  // po
																					  // polach
																					  // textowych
						String curval = ((JTextField) ((JPanel) tabbedPane
								.getComponentAt(k)).getComponent(i * 2 + 1))
								.getText();
						String typeOF = (String) ((Vector) pola.get(group))
								.elementAt(i * 5 + 1);
						if (curval.compareTo("") != 0) {
							if (typeOF.compareTo("d") == 0) {
								try {
									Integer.parseInt(curval);
								} catch (Exception e2) {
									Object args[] = { ""
											+ ((Vector) pola.get(group))
													.elementAt(i * 5) };
									ErrManager.send(ErrManager.ER_ERROR, group
											+ ": "
											+ I18N.getFormated("propShouI", args));
									test = true;

								}
							}
							if (typeOF.compareTo("f") == 0) {
								try {
									Float.parseFloat(curval);
								} catch (Exception e2) {
									Object args[] = { ""
											+ ((Vector) pola.get(group))
													.elementAt(i * 5) };
									ErrManager.send(ErrManager.ER_ERROR, group
											+ ": "
											+ I18N.getFormated("propShouF", args));
									test = true;
								}
							}

						}
					}
				}
				// po zmianie typu neuronu czyscimy stare parametry
				if (zmiana) {
					// A kind change drops the neuron's previous kind-specific parameters and
					// leaves an empty declared list. This runs before the validation result is
					// checked, so it happens even when Apply then writes nothing.
					try {
						((Hashtable) f.getNeuroProp(reN, "info")).clear();
					} catch (Exception e3) {
					}
					((Hashtable) f.getNeuroProp(reN, "info")).put("declared",
							new Vector());
					zmiana = false;
				}
				// Second pass, reached only when every field parsed.
				if (test == false){
					// koniec sprawdzania
					String group = "";
					for (int k = 0; k < zakladki.size(); k++) { // petla po stronach
																// zakladek
						group = (String) zakladki.elementAt(k);
						for (int i = 0; i < ((Vector) pola.get(group)).size() / 5; i++) { // petla
																						  // po
																						  // polach
																						  // textowych
							Object input = null;
							// typ here is the field's value type code, unlike the element kind
							// held in type.
							String typ = (String) ((Vector) pola.get(group)).elementAt(i * 5 + 1);
							String curval = ((JTextField) ((JPanel) tabbedPane.getComponentAt(k))
									.getComponent(i * 2 + 1)).getText();
							// Prefixing a space and cutting it off turns any stored object, null
							// included, into text without a null check; a null value becomes
							// "null".
							String defval = " " + ((Vector) pola.get(group)).elementAt(i * 5 + 3);
							defval = defval.substring(1, defval.length());
							String nameId = (String) ((Vector) pola.get(group)).elementAt(i * 5);
							String wrival = " " + ((Vector) pola.get(group)).elementAt(i * 5 + 2);
							wrival = wrival.substring(1, wrival.length());
	
							if (curval.length() != 0) { // jezeli pole nie jest
														// puste
	
								if (typ.compareTo("s") == 0) { // jezeli mamy ze
															   // stringiem do
															   // czynienia
									input = (curval);
								}
								if (typ.compareTo("d") == 0) { // jak z integer
									input = new Integer(Integer.parseInt(curval));
								}
								if (typ.compareTo("f") == 0) { // jak z float
									input = new Float(Float.parseFloat(curval));
								}
	
							} else { // jezeli pole jest puste, to usuwamy
										  // zmienna
	
								if (type.compareTo("p") == 0) {
									f.delPartProp(reN, nameId);
								}
								if (type.compareTo("j") == 0) {
									f.delJointProp(reN, nameId);
								}
								if (type.compareTo("c") == 0) {
									f.delConnProp(reN, nameId);
								}
								if (type.compareTo("n") == 0) {
									// For neurons, fields outside Other and the kind field d are
									// plain neuron properties; the other Other fields live in the
									// neuron's info table and are also listed in its declared
									// vector, so both are updated.
									if (group.compareTo("Other") != 0
											|| nameId.compareTo("d") == 0) {
										f.delNeuroProp(reN, nameId);
									} else {
										try {
											((Hashtable) f.getNeuroProp(reN,
													"info")).size();
										} catch (Exception e1) {
										}
										if (((Hashtable) f.getNeuroProp(reN,
												"info")).containsKey(nameId)) {
											((Hashtable) f.getNeuroProp(reN,
													"info")).remove(nameId);
											((Vector) ((Hashtable) f
													.getNeuroProp(reN, "info"))
													.get("declared"))
													.remove(nameId);
										}
									}
								}
								((Vector) pola.get(group)).set(i * 5 + 2,
										null); // dodajemy null
							}
							if (input != null) { // jezeli cos bylo juz do tej
												 // pory wpisane, to ustawiamy
												 // to
	
								if (type.compareTo("p") == 0
										&& curval.compareTo(wrival) != 0) {
									// For every element kind a value is written only when its text
									// differs from the stored value's text; a stored Float 0.5
									// reads "0.5", so retyping 0.5 writes nothing while 0.50 is
									// written as a new Float. The stored slot then takes the
									// written object so later comparisons use it.
									if (wrival != null
											|| curval.compareTo(wrival) != 0) {
										f.setPartProp(reN, nameId, input);
	
										((Vector) pola.get(group)).set(i * 5 + 2,
												input);
									}
								}
	
								if (type.compareTo("j") == 0
										&& curval.compareTo(wrival) != 0) {
									if (wrival != null
											|| curval.compareTo(wrival) != 0) {
										f.setJointProp(reN, nameId, input);
	
										((Vector) pola.get(group)).set(i * 5 + 2,
												input);
									}
								}
	
								if (type.compareTo("c") == 0
										&& curval.compareTo(wrival) != 0) {
									if (wrival != null
											|| curval.compareTo(wrival) != 0) {
										f.setConnProp(reN, nameId, input);
										((Vector) pola.get(group)).set(i * 5 + 2,
												input);
									}
								}
								if (type.compareTo("n") == 0
										&& curval.compareTo(wrival) != 0) {
									if (wrival != null
											|| curval.compareTo(wrival) != 0) {
										if (group.compareTo("Other") != 0
												|| nameId.compareTo("d") == 0) {
											f.setNeuroProp(reN, nameId, input);
										} else {
											if (((Hashtable) f.getNeuroProp(reN,
													"info")) != null) {
												((Hashtable) f.getNeuroProp(
														reN, "info")).put(
														nameId, input);
											} else {
												((Hashtable) f.getNeuroProp(
														reN, "info")).put(
														nameId, input);
											}
											// The id is added to declared only once, so repeated
											// applies do not duplicate it.
											if (!((Vector) ((Hashtable) f
													.getNeuroProp(reN, "info"))
													.get("declared"))
													.contains(nameId)) {
												((Vector) ((Hashtable) f
														.getNeuroProp(reN,
																"info"))
														.get("declared"))
														.add(nameId);
											}
										}
										((Vector) pola.get(group)).set(i * 5 + 2,
												input); // dodajemy to co udalo
														// nam sie wpisac
									}
								}
							}
	
						}
					}
	
					// After all writes, coordinates are recounted and a significant edit event is
					// fired; the event reaches this window's listener, which reloads pola from the
					// framstick through update.
					f.recountCoordinates();
					f.fireSignificantEditEvent();
				}}
			
		});

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	/**
	 * Builds one tab per group in zakladki order, placed on the left, with an icon from
	 * images/<group>.gif and a tooltip joining the group's field ids, e.g. fields x, y, z give "x,
	 * y, z". Each tab is filled right after it is added, since wypelnij_wartosciami looks its
	 * panel up by tab index. Selecting index 0 expects at least one group.
	 */
	private void bud_zakl() {

		tabbedPane.setTabPlacement(JTabbedPane.LEFT);

		for (int i = 0; i < zakladki.size(); i++) {
			ImageIcon icon = new ImageIcon("images/"
					+ zakladki.elementAt(i) + ".gif");
			Component panel1 = makeTextPanel((String) zakladki.elementAt(i));
			String tem = "";
			for (int k = 0; k < ((Vector) pola.get(zakladki
					.elementAt(i))).size() / 5; k++) {
				if (k == 0) {
					tem += ((Vector) pola.get(zakladki.elementAt(i)))
							.get(k * 5);
				} else {
					tem += ", "
							+ ((Vector) pola.get(zakladki.elementAt(i)))
									.get(k * 5);
				}
			}
			tabbedPane.addTab((String) zakladki.elementAt(i), icon, panel1,
					tem);
			wypelnij_wartosciami((String) zakladki.elementAt(i));
		}

		tabbedPane.setSelectedIndex(0);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
	}

	// Funkcja buduje wektor z wgranymi parametrami, grupami i
	// nazwami wszystkich właściwosci

	private void bud_wekt() {
		// Rebuilt from scratch on each call so update can reload after edits. The class record
		// gives four slots per parameter here (id, type, value read from the framstick, name);
		// defaults are inserted further down.
		pola = new Hashtable();
		zakladki = new Vector();

		int position = 0;
		record = l.getRecord("class", type);
		String group, type_v, name;
		name = new String();

		// getParamAtPos returns null past the last parameter, which ends the loop.
		while ((param = record.getParamAtPos(position)) != null) {
			position++;
			group = (String) record.getParamProperty(param, "group");

			if (!zakladki.contains(group)) // jezeli w zakladkach nie ma
										   // podanego stringa, to go dodajemy
			{
				zakladki.addElement(group); // wstawia grupe do wectora string
											// zakladki
			}
			if (!pola.containsKey(group)) {
				pola.put(group, new Vector());
			} // tworzenia wektora
			type_v = (String) record.getParamProperty(param, "type");
			name = (String) record.getParamProperty(param, "name");
			Object value = new Object(); // wartosc

			if (type.compareTo("j") == 0) {
				value = f.getJointProp(reN, param);
			}
			if (type.compareTo("p") == 0) {
				value = f.getPartProp(reN, param);
			}
			if (type.compareTo("c") == 0) {
				value = f.getConnProp(reN, param);
			}
			if (type.compareTo("n") == 0) {
				value = f.getNeuroProp(reN, param);
			}
			// The value of the first parameter met in a neuron's Other group is taken as the
			// neuron kind.
			if (type.compareTo("n") == 0 && group.compareTo("Other") == 0
					&& ((Vector) pola.get("Other")).size() == 0) {
				neurontype = (String) value;
			}
			((Vector) pola.get(group)).add(param);
			((Vector) pola.get(group)).add(type_v);
			((Vector) pola.get(group)).add(value);
			((Vector) pola.get(group)).add(name);
		}

		position = 0; // neurondef
		// For neurons the record of the current kind, named by the d property, adds its own
		// parameters to Other with all five slots at once; values come from the neuron's info
		// table and stay null when absent.
		if (type.compareTo("n") == 0) {
			Record record1 = l.getRecord("neuro", (String) f.getNeuroProp(
					reN, "d"));
			while ((param = record1.getParamAtPos(position)) != null) {
				// odczytuje nam z record-a parametr (np: in0) na pozycji
				// (position)
				position++;
				group = "Other";
				if (!zakladki.contains(group)) { // jezeli w zakladkach nie ma
												 // podanego stringa, to go
												 // dodajemy
					zakladki.addElement(group); // wstawia grupe do wectora
												// string zakladki
				}
				if (!pola.containsKey(group)) {
					pola.put(group, new Vector());
				} // tworzenia wektora
				type_v = (String) record1.getParamProperty(param, "type");
				name = (String) record1.getParamProperty(param, "name");

				Object def = record1.getParamProperty(param, "def");
				Object value = null; // wartosc

				// When the info lookup throws, the neuron's info table is given an empty declared
				// list.
				try {
					if (((Hashtable) f.getNeuroProp(reN, "info"))
							.containsKey(param)) {
						value = ((Hashtable) f.getNeuroProp(reN,
								"info")).get(param);
					}
				} catch (Exception e2) {
					((Hashtable) f.getNeuroProp(reN, "info")).put("declared",
							new Vector());
				}

				((Vector) pola.get(group)).add(param);
				((Vector) pola.get(group)).add(type_v);
				((Vector) pola.get(group)).add(value);
				((Vector) pola.get(group)).add(name);
				((Vector) pola.get(group)).add(def);
			}
		}

		// teraz , jak wypelnilo sie wektor właściwosciami, to trzeba go
		// uzupelnic o domyslne wartosci ze struktury!!!

		for (int x = 0; x < l.database.size(); x++) {
			Record a = (Record) l.database.get(x);
			String t = (String) a.getInfoAbout("id");

			// Only records whose id equals the element kind supply defaults, one per parameter,
			// inserted into that parameter's group vector.
			if (t.compareTo(type) == 0) {
				for (int y = 0; y < a.parameters.size(); y++) {

					Object _def = null;
					String _id = null;
					String _group = null;

					_def = ((Hashtable) a.parameters.elementAt(y)).get("def");
					_id = " "
							+ ((Hashtable) a.parameters.elementAt(y)).get("id");
					_id = _id.substring(1, _id.length());
					_group = " "
							+ ((Hashtable) a.parameters.elementAt(y))
									.get("group");
					_group = _group.substring(1, _group.length());

					// def trafia zaraz za id, typ, wartosc i nazwe
					// Each field takes five consecutive slots in its group's vector: id, type,
					// value, name, default. Class parameters got only four, so the default is
					// inserted right after the name, at indexOf(id) + 4. For example, an id at
					// index 5 gets its default at index 9, which pushes the next id to 10.
					int kt = ((Vector) pola.get(_group)).indexOf(_id) + 4;

					if (kt > ((Vector) pola.get(_group)).size()) {
						((Vector) pola.get(_group)).add(kt, null);
						((Vector) pola.get(_group)).set(kt, _def);
					} else {
						((Vector) pola.get(_group)).add(kt, _def);
					}
				}
			}
		}

		// Slot 4 of Other, the default of its first field, is overwritten with the current kind,
		// so the default button and a rejected kind both restore the kind the neuron now has.
		if (type.compareTo("n") == 0) {
			((Vector) pola.get("Other")).set(4, neurontype);
		}
	}

	/**
	 * Keeps the window in step with the framstick after each edit event. If the element index no
	 * longer fits its kind the window closes; with 3 neurons, reN 3 fails because 3-1 < 3.
	 * Otherwise pola is rebuilt and every tab refilled, and a neuron whose d no longer matches
	 * neurontype first gets its Other tab rebuilt.
	 */
	protected void update() {
		// A closed window no longer follows the framstick.
		if (isClosed()) return;
		int ile = 0;
		switch (type.charAt(0)) {
		case 'n':
			ile = f.getNeuroCount();
			break;
		case 'p':
			ile = f.getPartCount();
			break;
		case 'c':
			ile = f.getConnCount();
			break;
		case 'j':
			ile = f.getJointCount();
		}
		;

		if (ile - 1 < reN) {
			dispose();
			return;
		}

		switch (type.charAt(0)) {
		case 'n':
			// Writing the framstick's new kind into the d field first lets bud_other_neuron read
			// it as if typed.
			if (((String) f.getNeuroProp(reN, "d")).compareTo(neurontype) != 0) {

				// ZMIANA!!!! Czyli trzeba przebudowac cala zakladke Other
				int ktory = zakladki.indexOf("Other");
				int ktory2 = ((Vector) pola.get("Other")).indexOf("d");
				((JTextField) ((JPanel) tabbedPane.getComponentAt(ktory))
						.getComponent(ktory2 * 2 + 1))
						.setText((String) f.getNeuroProp(reN, "d"));

				bud_other_neuron();

				bud_wekt();
				for (int y = 0; y < zakladki.size(); y++) {
					wypelnij_wartosciami((String) zakladki.elementAt(y));
				}
			} else {
				// Refilling reuses the existing panels, so it assumes the groups and their field
				// counts are unchanged since the tabs were built.
				bud_wekt();
				for (int y = 0; y < zakladki.size(); y++) {
					wypelnij_wartosciami((String) zakladki.elementAt(y));
				}
			}
			break;
		case 'p':
			bud_wekt();
			for (int y = 0; y < zakladki.size(); y++) {
				wypelnij_wartosciami((String) zakladki.elementAt(y));
			}
			break;
		case 'c':
			bud_wekt();
			for (int y = 0; y < zakladki.size(); y++) {
				wypelnij_wartosciami((String) zakladki.elementAt(y));
			}
			break;
		case 'j':
			bud_wekt();
			for (int y = 0; y < zakladki.size(); y++) {
				wypelnij_wartosciami((String) zakladki.elementAt(y));
			}
		} ;

	}

	/**
	 * Runs when the neuron's d field is confirmed with Enter or loses focus, and from update when
	 * the framstick's kind changed.
	 */
	private void bud_other_neuron() {
		int pos = 0;

		int ktory = zakladki.indexOf("Other");
		// ktory2 is the position of d in the Other vector; the component index ktory2*2+1 and the
		// default slot ktory2+4 address the d field when d is the vector's first entry, as
		// bud_wekt's kind capture also expects.
		int ktory2 = ((Vector) pola.get("Other")).indexOf("d");
		String kind = ((JTextField) ((JPanel) tabbedPane.getComponentAt(ktory))
				.getComponent(ktory2 * 2 + 1)).getText();

		// An unknown kind is reported and the text reverts to the stored kind from the default
		// slot, leaving the framstick unchanged.
		if (l.getRecord("neuro", kind) == null) {
			ErrManager.send(this.getTitle(), ErrManager.ER_ERROR, I18N.getMessage("propBONE"));
			((JTextField) ((JPanel) tabbedPane.getComponentAt(ktory))
					.getComponent(ktory2 * 2 + 1)).setText(""
					+ ((Vector) pola.get("Other")).elementAt(ktory2 + 4));
			return;
		}

		// Nothing changes when the text still names the current kind, so repeated focus losses do
		// no work.
		if (neurontype.compareTo(kind) == 0) {
			return;
		}

		neurontype = kind;
		((Vector) pola.get("Other")).set(ktory2 + 4, neurontype);
		zmiana = true;
		// Element 0 of Other is the id of the kind field, so the new kind reaches the neuron at
		// once, before Apply.
		f.setNeuroProp(reN, (String) ((Vector) pola.get("Other")).elementAt(0),
				neurontype);
		// wywalamy co trzeba wywalić

		((JTextField) ((JPanel) tabbedPane.getComponentAt(ktory))
				.getComponent(ktory2 * 2 + 1)).removeActionListener(this);
		((JTextField) ((JPanel) tabbedPane.getComponentAt(ktory))
				.getComponent(ktory2 * 2 + 1)).removeFocusListener(this);

		// The old d field's listeners are detached before its tab goes, so it no longer calls this
		// window.
		tabbedPane.removeTabAt(ktory);
		// Only the d field's five slots survive, with its value replaced by the new kind; every
		// other Other entry is discarded.
		Vector tem1 = new Vector();
		tem1.add(((Vector) pola.get("Other")).elementAt(0));
		tem1.add(((Vector) pola.get("Other")).elementAt(1));
		tem1.add(((Vector) pola.get("Other")).elementAt(2));
		tem1.add(((Vector) pola.get("Other")).elementAt(3));
		tem1.add(((Vector) pola.get("Other")).elementAt(4));
		((Vector) pola.get("Other")).clear();
		((Vector) pola.get("Other")).add(tem1.elementAt(0));
		((Vector) pola.get("Other")).add(tem1.elementAt(1));
		((Vector) pola.get("Other")).add(kind);
		((Vector) pola.get("Other")).add(tem1.elementAt(3));
		((Vector) pola.get("Other")).add(tem1.elementAt(4));
		pos = 0;

		// teraz trzeba dopelnic o parametry nowego typu neuronu

		Record record1 = l.getRecord("neuro", kind);

		// The new kind's parameters are appended with null values and their record defaults, so
		// the rebuilt tab shows them empty.
		while ((param = record1.getParamAtPos(pos)) != null) {
			pos++;
			String group;
			String type, name;
			group = "Other";
			type = (String) record1.getParamProperty(param, "type");
			name = (String) record1.getParamProperty(param, "name");
			Object value = null; // wartosc
			Object def = record1.getParamProperty(param, "def");

			((Vector) pola.get(group)).add(param);
			((Vector) pola.get(group)).add(type);
			((Vector) pola.get(group)).add(value);
			((Vector) pola.get(group)).add(name);
			((Vector) pola.get(group)).add(def);
		}

		// trzeba teraz dobudowac zakladke do Prop
		ImageIcon icon = new ImageIcon("images/" + zakladki.elementAt(ktory) + ".gif");
		Component panel1 = makeTextPanel((String) zakladki.elementAt(ktory));

		String tem = "";
		for (int k = 0; k < ((Vector) pola.get(zakladki.elementAt(ktory)))
				.size() / 5; k++) {
			if (k == 0) {
				tem += ((Vector) pola.get(zakladki.elementAt(ktory)))
						.get(k * 5);
			} else {
				tem += ", "
						+ ((Vector) pola.get(zakladki.elementAt(ktory)))
								.get(k * 5);
			}
		}
		// The rebuilt tab returns to the same index, keeping tab indices matched to zakladki.
		tabbedPane.insertTab((String) zakladki.elementAt(ktory), icon, panel1,
				tem, ktory);
		wypelnij_wartosciami((String) zakladki.elementAt(ktory));
		
		// Selecting the tab and moving focus off d; pack then resizes the window to the new field
		// count.
		tabbedPane.setSelectedIndex(ktory);
		((JTextField) ((JPanel) tabbedPane.getComponentAt(ktory))
				.getComponent(ktory2 * 2 + 1)).transferFocus();

		pack();
	}

	/**
	 * Copies each field's value slot into its text field; a null value shows as an empty field
	 * because its text "null" is mapped to empty.
	 */
	private void wypelnij_wartosciami(String group) {
		String prop = new String();
		for (int i = 0; i < ((Vector) pola.get(group)).size() / 5; i++) {
			int ktory = zakladki.indexOf(group);
			prop = " " + ((Vector) pola.get(group)).elementAt(i * 5 + 2);
			prop = prop.substring(1, prop.length());
			if (prop.compareTo("null") == 0) {
				prop = "";
			}
			((JTextField) ((JPanel) tabbedPane.getComponentAt(ktory))
					.getComponent(i * 2 + 1)).setText(prop);
		}
	}

	/**
	 * Like wypelnij_wartosciami but from the default slot; it only changes the screen, and the
	 * framstick sees the defaults after Apply.
	 */
	private void wypelnij_default(String group) {
		String prop = new String();
		for (int i = 0; i < ((Vector) pola.get(group)).size() / 5; i++) {
			int ktory = zakladki.indexOf(group);
			prop = " " + ((Vector) pola.get(group)).elementAt(i * 5 + 4);
			prop = prop.substring(1, prop.length());
			if (prop.compareTo("null") == 0) {
				prop = "";
			}
			((JTextField) ((JPanel) tabbedPane.getComponentAt(ktory))
					.getComponent(i * 2 + 1)).setText(prop);
		}
	}

	/**
	 * One row per field: the id label in column 0 and a seven-column text field in column 1, both
	 * with the display name as tooltip. Adding each label before its field puts field i at
	 * component index i*2+1, and the default button comes last at index 2n.
	 */
	private Component makeTextPanel(String group) {
		JPanel panel = new JPanel();
		JLabel lab = new JLabel();
		
		panel.setLayout(gridBLayout);

		for (int i = 0; i < ((Vector) pola.get(group)).size() / 5; i++) {
			lab = new JLabel(" " + ((Vector) pola.get(group)).elementAt(i * 5) + " ");
			lab.setToolTipText((String) ((Vector) pola.get(group)).elementAt(i * 5 + 3));
			JTextField pole = new JTextField(7);
			pole.setToolTipText((String) ((Vector) pola.get(group)).elementAt(i * 5 + 3));

			// Only a neuron's Other d field reacts to Enter and focus loss, which calls
			// bud_other_neuron.
			if (type.compareTo("n") == 0
					&& group.compareTo("Other") == 0
					&& ((String) ((Vector) pola.get(group)).elementAt(i * 5)).compareTo("d") == 0) {
				pole.addFocusListener(this);
				pole.addActionListener(this);
			}
			
			constr.gridx = 0;
			constr.gridy = i;
			constr.ipadx = 0;
			constr.ipady = 0;
			gridBLayout.setConstraints(lab, constr);
			panel.add(lab);
			
			constr.gridx = 1;
			constr.gridy = i;
			constr.ipadx = 0;
			constr.ipady = 0;
			gridBLayout.setConstraints(pole, constr);
			panel.add(pole);
		}
		
		JButton def = new JButton(I18N.getMessage("default"));
		
		constr.gridx = 0;
		// The button sits one row below the last field and spans both columns.
		constr.gridy = ((Vector) pola.get(group)).size() / 5 + 1;
		constr.ipadx = 0;
		constr.ipady = 0;
		constr.fill = GridBagConstraints.BOTH;
		constr.gridheight = 1;
		constr.gridwidth = 2;
		gridBLayout.setConstraints(def, constr);
		panel.add(def);
		// gridheight and gridwidth are reset for the next panel's rows, but fill stays BOTH in the
		// shared constraints.
		constr.gridheight = 1;
		constr.gridwidth = 1;
		def.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wypelnij_default(group);
			}
		});
		return (panel);
	}

	public void focusGained(FocusEvent e) {
	}

	/**
	 * Leaving the d field applies its kind.
	 */
	public void focusLost(FocusEvent e) {
		bud_other_neuron();
	}

	/**
	 * Enter in the d field does the same.
	 */
	public void actionPerformed(ActionEvent e) {
		bud_other_neuron();
	}
	
	/**
	 * Demo: reads model.def into a Library, shares it with Framstick and GenotypeParser, builds a
	 * framstick from a sample genotype and opens a window for neuron 1 inside a plain frame.
	 */
	public static void main(String[] args) {
		new ErrManager();
		Library _lib = null;
		// try loading default config file
		try {
			File f = new File ("model.def");
			if (!f.exists()) {
				System.out.println("The config file don't exist: model.def");
				return;
			}
			
			if (!f.canRead()) {
				System.out.println("There is no access to the config file: model.def");
				return;
			}
			
			InputStream i = new FileInputStream (f);
			// available() is taken as the whole file length and one read fills the buffer; the
			// read count only decides whether a message is printed.
			int n = i.available();
			byte buf[] = new byte[n];
			if ((n = i.read(buf)) >= 0) {
				System.out.println("The config file has been read");
			}
			i.close();
			_lib = new Library(new String(buf));
		} catch (IOException ex) {
			System.out.println("ERROR: " + ex.getLocalizedMessage());
		}
		
		Framstick.library = _lib;
		GenotypeParser.library = _lib;
		
		Framstick fram = new Framstick();
		fram.genotype = "//0\n" +
						"p:0,0,0,ing=1\n" +
						"p:x=10,y=0,z=0,ing=0.5\n" +
						"p:2,0,0,ing=0.1\n" +
						"p:1,1,0,ing=0\n" +						
						"j:0,1,dx=0.1,dy=0.2,dz=0.3,rx=0.1,ry=0.2,rz=0.3,stam=0.1,rotstif=0.2,stif=0.3\n" +
						"\n" +						
						"j:1,3\n" +
						"j:2,1\n" +								
						"n:3,d=\"|:p=0.772672,r=0.333333\"\n" +
						"n:0,d=\"@:p=0.475\"\n" +
						"n:p=1,d=\"N:in=0.199,1.22,1.44,0.32\"\n" +
						"n:1,d=\"Sin:f0=0.1\"\n" +
						"c:0,1,0.3";
		// The model must be rebuilt from the genotype before Prop reads its parts, joints and
		// neurons.
		fram.rebuildModel();
		System.out.println(fram.toString());
		
		JFrame f = new JFrame("Main window");
		f.setSize(300, 300);
		
		Prop tab = new Prop(fram, "n", 1); 
		tab.pack();
		f.setLocation(100, 100);		
		f.getContentPane().add(tab);
		tab.setVisible(true);		
		f.show();
	}

	/**
	 * Routes both framstick events to update, so each edit, from this window or elsewhere,
	 * refreshes or closes it.
	 */
	protected class MyFramstickListener implements FramstickListener {
		/**
		 * Refreshes the window after a significant edit of the framstick.
		 */
		public void significantEdit(FramstickEvent framEvent) {			
			update();
		}
		
		public void markChanged(FramstickEvent framEvent) {
			update();
		}		
	}
}
