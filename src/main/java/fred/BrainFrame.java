package fred;

import favi.Symbol;
import jGDK.Framstick;
import jGDK.I18N;
import jGDK.Record;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * Brain window: the network as symbols (Symbol) and in 3D (Neuro) side by side, with a tool bar
 * for adding neurons of a library type, deleting them and connecting them. A right click on a
 * neuron opens its property window.
 */
public class BrainFrame extends JInternalFrame {

    Symbol symbol;
    Neuro neuro;
    JComboBox types;

    public BrainFrame(final MainFrame owner) {
        super(I18N.getMessage("Brain"), true, true, true, true);
        symbol = new Symbol(owner.framstick);
        neuro = new Neuro(owner.framstick);
        MouseAdapter properties = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // One listener serves both views; the event's source decides which view finds the
                // element under the point.
                if (e.getModifiers() == InputEvent.BUTTON3_MASK)
                    owner.showProperties(e.getSource() == symbol ? symbol.showProperties(e.getX(), e.getY())
                            : neuro.showProperties(e.getX(), e.getY()));
            }
        };
        symbol.addMouseListener(properties);
        neuro.addMouseListener(properties);

        Vector names = new Vector();
        // Type names are all library records of sort "neuro", in library order. With none, the
        // combo is empty and getSelectedItem returns null.
        for (int a = 0; a < Framstick.library.database.size(); a++) {
            Record r = (Record) Framstick.library.database.get(a);
            if (r.sort.equals("neuro"))
                names.add(r.getInfoAbout("id"));
        }
        types = new JComboBox(names);

        JToolBar bar = new JToolBar();
        bar.add(types);
        // The selected type is read when the button is pressed, not when the bar is built.
        BodyFrame.button(bar, "AddNeuron", () -> symbol.symbolAddNeuron((String) types.getSelectedItem()));
        BodyFrame.button(bar, "Delete", () -> symbol.symbolDelNeuron());
        BodyFrame.button(bar, "Connect", () -> symbol.symbolAddConnect());
        BodyFrame.button(bar, "Undo", () -> symbol.symbolUndo());
        BodyFrame.button(bar, "Redo", () -> symbol.symbolRedo());

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, symbol, neuro);
        // Extra width is shared evenly: widening the window by 100 pixels gives each view 50.
        split.setResizeWeight(0.5);
        getContentPane().add(bar, BorderLayout.NORTH);
        getContentPane().add(split, BorderLayout.CENTER);
        setSize(600, 400);
    }

    /** Switches between automatic and grid placement in both views. */
    void changePlacingMethod() {
        symbol.changePlacingMethod();
        neuro.changePlacingMethod();
    }
}
