package fred;

import jGDK.I18N;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JToolBar;

/**
 * Body window: the creature in 3D (Tazo2) with the neurons of the marked elements beside it, and a
 * tool bar for Tazo's editing calls. A right click on an element opens its property window.
 */
public class BodyFrame extends JInternalFrame {

    Tazo2 tazo;
    NeuroPanel neuroPanel;
    /** The plane of adding and moving parts: 0 x-y, 1 z-y, 2 x-z, as Tazo reads its flags. */
    JComboBox plane = new JComboBox(new String[] {"x-y", "z-y", "x-z"});

    public BodyFrame(final MainFrame owner) {
        super(I18N.getMessage("Body"), true, true, true, true);
        tazo = new Tazo2(owner.framstick);
        neuroPanel = new NeuroPanel(owner.framstick);
        // In the EAST slot BorderLayout keeps the preferred width of 51 pixels and stretches the
        // height to fill the window.
        neuroPanel.setPreferredSize(new Dimension(51, 100));
        tazo.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Only a plain right press opens properties: the whole modifier mask must equal
                // BUTTON3_MASK, so a right press with Shift or Ctrl held does nothing here.
                if (e.getModifiers() == InputEvent.BUTTON3_MASK)
                    owner.showProperties(tazo.showProperties(e.getX(), e.getY()));
            }
        });

        JToolBar bar = new JToolBar();
        button(bar, "AddPart", () -> {
            // The plane is copied from the combo at the click, so picking another plane later
            // leaves the pending add on the earlier one.
            tazo.partAddingFlag = plane.getSelectedIndex();
            tazo.addingPart = true;
        });
        button(bar, "AddJoint", () -> tazo.AddJoint());
        button(bar, "Delete", () -> tazo.DeleteElem());
        button(bar, "Move", () -> {
            // The plane is copied at the click, as for AddPart.
            tazo.translatingFlag = plane.getSelectedIndex();
            tazo.translating = true;
        });
        bar.add(plane);
        button(bar, "Undo", () -> tazo.Undo());
        button(bar, "Redo", () -> tazo.Redo());
        button(bar, "ZoomIn", () -> tazo.zoomIn());
        button(bar, "ZoomOut", () -> tazo.zoomOut());

        getContentPane().add(bar, BorderLayout.NORTH);
        getContentPane().add(tazo, BorderLayout.CENTER);
        getContentPane().add(neuroPanel, BorderLayout.EAST);
        setSize(600, 400);
    }

    /** A tool bar button with the message of that key; it repaints the view after its work. */
    static JButton button(JToolBar bar, String key, Runnable work) {
        JButton b = new JButton(I18N.getMessage(key));
        b.addActionListener(e -> {
            work.run();
            // The parent is looked up at click time, when the bar already sits in the content
            // pane. Repainting that pane redraws every view beside the bar, not only the one the
            // work changed.
            bar.getParent().repaint();
        });
        bar.add(b);
        return b;
    }
}
