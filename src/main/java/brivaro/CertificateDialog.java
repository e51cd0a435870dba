/*
 * Collects a PIN or password and an optional PKCS#12 file path, then hands them to the owning
 * XMLSignerFrame through actionGetPin_Cert. Sign uses the overload that takes a certificate path
 * when the path field holds any non-blank text, and the token overload otherwise. Instances are
 * made only through getCertificateDialog, which also stores the new dialog in the shared
 * Utils.frame field so that other code can reach the dialog currently in use. All widgets are
 * placed at absolute pixel positions, because no layout manager is used.
 */
package brivaro;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Asks for the PIN or password and, optionally, a PKCS#12 certificate file, then has the signer
 * window sign its files: with the certificate file when one is named, else with the token.
 */
public class CertificateDialog extends JDialog
{
    /**
     * Owner of the dialog; it receives the PIN and path when Sign is clicked.
     */
    private XMLSignerFrame signer;
    private JLabel jLabel1 = new JLabel();
    private JPasswordField jPasswordField1 = new JPasswordField();
    private JLabel jLabel2 = new JLabel();
    private JTextField jTextField1 = new JTextField();
    private JButton jButton1 = new JButton();
    private JButton jButton2 = new JButton();
    private JButton jButton3 = new JButton();

    /** Returns a new dialog owned by signer and keeps it in Utils.frame. */
    public static CertificateDialog getCertificateDialog(XMLSignerFrame signer)
    {
        // Each call replaces the previous Utils.frame, so it always names the most recently
        // created dialog, even if an older one is still on screen.
        Utils.frame = new CertificateDialog(signer);
        return Utils.frame;
    }

    /**
     * Private so that every dialog is created through getCertificateDialog and is recorded in
     * Utils.frame.
     */
    private CertificateDialog(XMLSignerFrame signer)
    {
        super(signer);
        this.signer = signer;
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            // A failure while building the widgets is only printed, so the dialog is still
            // returned, possibly with only some of its widgets added.
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        // With no layout manager, each component appears only where its setBounds places it;
        // components without bounds would have zero size.
        getContentPane().setLayout(null);
        this.setSize(new Dimension(420, 200));
        setTitle("Sign");
        jLabel1.setText("PIN / Password");
        jLabel1.setBounds(new Rectangle(10, 15, 390, 20));
        jLabel1.setFont(new Font("Verdana", Font.BOLD, 11));
        jPasswordField1.setBounds(new Rectangle(10, 35, 390, 22));
        jLabel2.setText("Certificate file (.pfx/.p12); leave empty to use the token");
        jLabel2.setBounds(new Rectangle(10, 65, 390, 20));
        jLabel2.setFont(new Font("Verdana", Font.BOLD, 11));
        // The field spans x 10 to 305, and Browse spans 310 to 400, so both end at the same right
        // edge as the password field (10 + 390 = 400).
        jTextField1.setBounds(new Rectangle(10, 85, 295, 22));
        jButton1.setText("Browse");
        jButton1.setBounds(new Rectangle(310, 85, 90, 22));
        jButton1.setFont(new Font("Tahoma", Font.PLAIN, 11));
        jButton1.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButton1_actionPerformed(e);
            }
        });
        jButton2.setText("Sign");
        // Sign (215 to 305) and Cancel (310 to 400) sit in one row, lined up under the path field
        // and Browse.
        jButton2.setBounds(new Rectangle(215, 125, 90, 25));
        jButton2.setFont(new Font("Tahoma", Font.PLAIN, 11));
        jButton2.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButton2_actionPerformed(e);
            }
        });
        jButton3.setText("Cancel");
        jButton3.setBounds(new Rectangle(310, 125, 90, 25));
        jButton3.setFont(new Font("Tahoma", Font.PLAIN, 11));
        jButton3.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButton3_actionPerformed(e);
            }
        });
        getContentPane().add(jLabel1, null);
        getContentPane().add(jPasswordField1, null);
        getContentPane().add(jLabel2, null);
        getContentPane().add(jTextField1, null);
        getContentPane().add(jButton1, null);
        getContentPane().add(jButton2, null);
        getContentPane().add(jButton3, null);
    }

    private void jButton1_actionPerformed(ActionEvent e)
    {
        // A new chooser is made on every click, so it does not remember the folder picked last
        // time.
        JFileChooser certChooser = new JFileChooser();
        certChooser.setFileFilter(new FileNameExtensionFilter("PKCS#12 certificate", "pfx", "p12"));
        if(certChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            // The path is written only on Open; Cancel leaves whatever the field held before.
            jTextField1.setText(certChooser.getSelectedFile().getPath());
        }
    }

    private void jButton2_actionPerformed(ActionEvent e)
    {
        // The password field hands back a char array, which becomes the String that both
        // actionGetPin_Cert overloads take.
        String pin = new String(jPasswordField1.getPassword());
        // The path is trimmed, so a field holding only spaces counts as empty and selects the
        // token.
        if(jTextField1.getText().trim().length() > 0)
        {
            // The signer hides this dialog, through Utils.frame, when OK closes its message.
            signer.actionGetPin_Cert(e, pin, jTextField1.getText().trim());
        }
        else
        {
            signer.actionGetPin_Cert(e, pin);
            // Only the token branch hides the dialog itself, and it does so after
            // actionGetPin_Cert returns.
            setVisible(false);
        }
    }

    private void jButton3_actionPerformed(ActionEvent e)
    {
        // Cancel only hides the dialog; Utils.frame still refers to it, and the typed values stay
        // in its fields.
        setVisible(false);
    }
}
