/*
 * Menu action that only forwards each trigger to MainFrame.languageSelect, holding nothing but the
 * frame reference.
 */
package fred;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class LanguageAction
    extends AbstractAction {
    private final MainFrame mainFrame;

    LanguageAction(MainFrame mainFrame, String name) {
        super(name);
        this.mainFrame = mainFrame;
    }

    public void actionPerformed(ActionEvent e) {
        mainFrame.languageSelect();
    }
}
