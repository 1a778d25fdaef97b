import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * Modal dialog that asks for the proxy host, port, user, password and domain.
 */
public class ParamDialog {

    // The values the user entered, after OK.
    static String[] dataPtr;

    /**
     * There is one label per value, so at most five values may be passed.
     */
    private static final String[] kLabels = { "Proxy: ", "Port: ", "User: ", "Password: ", "Domain: " };

    /**
     * Shows one labelled field per value, filled with it.
     * Returns 0 for OK, with the edited values in dataPtr.
     */
    public static int showDialog(JFrame parent, String title, String[] values) {
        JPanel panel = new JPanel(new SpringLayout());
        JTextField[] fields = new JTextField[values.length];
        for (int i = 0; i < values.length; i++) {
            // The fourth value is the password.
            fields[i] = (i == 3) ? new JPasswordField(values[i], 20) : new JTextField(values[i], 20);
            panel.add(new JLabel(kLabels[i], JLabel.TRAILING));
            panel.add(fields[i]);
        }
        // Two columns (label and field), one row per value, with 6 pixels of margin and gap.
        SpringUtilities.makeCompactGrid(panel, values.length, 2, 6, 6, 6, 6);

        int result = JOptionPane.showConfirmDialog(parent, panel, title,
                                                   JOptionPane.OK_CANCEL_OPTION,
                                                   JOptionPane.PLAIN_MESSAGE);
        // On Cancel or close, dataPtr keeps its earlier contents. OK_OPTION is 0.
        if (result == JOptionPane.OK_OPTION) {
            // A new array is made each time, so an array handed out before is not changed.
            dataPtr = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                dataPtr[i] = fields[i].getText();
            }
        }
        return result;
    }
}
