/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls. A panel that shows the lines C_Logger writes to it.
 */
package tr.com.cs.signer.swing;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class C_LogPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JTextArea text = new JTextArea(15, 60);

    public C_LogPanel() {
        super(new BorderLayout());
        text.setEditable(false);
        add(new JScrollPane(text), BorderLayout.CENTER);
    }

    public void log(String line) {
        text.append(line + "\n");
    }

    public String getText() {
        return text.getText();
    }
}
