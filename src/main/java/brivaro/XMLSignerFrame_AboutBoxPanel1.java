/*
 * Shows the program's title, version and a one-line description as three labels at fixed
 * positions.
 */
package brivaro;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The panel that Help > About shows: the program's name, its version and what it does.
 */
public class XMLSignerFrame_AboutBoxPanel1 extends JPanel
{
    private JLabel labelTitle = new JLabel();
    private JLabel labelVersion = new JLabel();
    private JLabel labelDescription = new JLabel();

    public XMLSignerFrame_AboutBoxPanel1()
    {
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        // With no layout manager, each label appears only at the bounds set below.
        this.setLayout(null);
        // The panel's size must be given explicitly, because a null layout computes none. At 380
        // by 85 it encloses every label: the widest ends at x 370 (10 + 360), and the lowest ends
        // at y 75 (55 + 20).
        this.setPreferredSize(new Dimension(380, 85));
        labelTitle.setText("NIC XML Signer");
        labelTitle.setBounds(new Rectangle(10, 5, 360, 25));
        labelTitle.setFont(new Font("Verdana", Font.BOLD, 13));
        labelVersion.setText("Version 1.0.0");
        labelVersion.setBounds(new Rectangle(10, 30, 360, 20));
        labelVersion.setFont(new Font("Tahoma", Font.PLAIN, 11));
        labelDescription.setText("Signs XML files with an XML digital signature.");
        labelDescription.setBounds(new Rectangle(10, 55, 360, 20));
        labelDescription.setFont(new Font("Tahoma", Font.PLAIN, 11));
        this.add(labelTitle, null);
        this.add(labelVersion, null);
        this.add(labelDescription, null);
    }
}
