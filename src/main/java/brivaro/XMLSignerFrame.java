/*
 * Swing dialog that lists XML files, lets the user add, remove or reset them, and signs each
 * listed file with SignXML, writing each result into the table's Status column. The table model
 * and the filesToSign list are kept in step: each add appends to both, each remove drops the same
 * index from both, and reset empties both, so row i describes file i. initFields must run before
 * jbInit, because jbInit configures the components that initFields creates and then adds the
 * constructor's file as the first row. The sign button opens a modal certificate dialog, and the
 * public actionGetPin_Cert methods loop over filesToSign, advancing the progress bar and replacing
 * each row. Menu items reuse the button handlers, and main shows the dialog modally and exits once
 * it is hidden.
 */
package brivaro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

public class XMLSignerFrame extends javax.swing.JDialog 
{
    /**
     * Set by main to the dialog it shows.
     */
    public  static XMLSignerFrame xmlSigner = null ;
    /**
     * Path given to the constructor; the completion message in actionGetPin_Cert shows this path
     * even when other files were added later.
     */
    private String  fileNm = null;
  
    /**
     * Accepts names ending in .xml in any letter case, and also directories, so the chooser can
     * still browse folders.
     */
    FileNameExtensionFilter filter = new FileNameExtensionFilter("XML File", "xml");  
    private CertificateDialog certDialog=null;  
    int num;    
    /**
     * Status text of the last signed file, already passed through Utils.customMessage.
     */
    String sigStatusMsg;
    /**
     * Holds the last picked file, not a directory. Each new pick is compared with it so that
     * picking the same file twice in a row adds no second row.
     */
    private File 				folder;
    private File[] 				listOfFiles;
    /**
     * Raw list of File objects, index-aligned with the rows of jTable1's model; signing reads the
     * files from here, not from the table.
     */
    private ArrayList 			filesToSign;    
    /**
     * Creates every component and icon that jbInit later configures, so it must run first. It also
     * turns the given path into the first entry for filesToSign.
     */
    private  void initFields(String FileName)
    {   
        num = 0;
        System.out.println("abcdddd"+FileName);
    	folder	=new File(FileName);
        filesToSign = new ArrayList();
        layoutMain = new BorderLayout();
        panelCenter = new JPanel();
        menuBar = new JMenuBar();
        menuFile = new JMenu();
        menuFileExit = new JMenuItem();
        menuHelp = new JMenu();
        menuHelpAbout = new JMenuItem();
        jLabel1 = new JLabel();
        jPanel1 = new JPanel();
        jButton2 = new JButton();
        dialog1= new JDialog();
        folderChooser  =new  JFileChooser("Select folder contains xml to sign");
        jLabel3 = new JLabel();
        jLabel2 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        jButton3 = new JButton();
        // Icons are loaded from the classpath under /brivaro/preffered. This runs outside the
        // constructor's try block, so a missing icon stops construction.
        imageAdd   = new ImageIcon(getClass().getResource("/brivaro/preffered/document_add.png"));
        imageClear = new ImageIcon(getClass().getResource("/brivaro/preffered/document_delete.png"));
        imageReset = new ImageIcon(getClass().getResource("/brivaro/preffered/refresh.png"));
        imageSign  = new ImageIcon(getClass().getResource("/brivaro/preffered/document_sign.png"));
        jButton4 = new JButton();
        jButton1 = new JButton();
        jProgressBar1 = new JProgressBar();
        jProgressBar1.removeAll();
        jProgressBar1.setValue(0);
        jProgressBar1.setStringPainted(false);        
        System.out.println("J Progressbar initialised");
        jMenuItem1 = new JMenuItem();
        jMenuItem2 = new JMenuItem();
        jMenuItem3 = new JMenuItem();
        jMenuItem4 = new JMenuItem();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        close_flag = false;         
    }
    
    /**Constructs the signer dialog for the given file
     * @param FileName*/
    public  XMLSignerFrame(String FileName) 
    {
        // Stored before initFields so the path is still available after folder is replaced by
        // later picks.
        fileNm = FileName;
        initFields(FileName);
        // A failure in jbInit is only printed, and the dialog is still returned, possibly with
        // part of its layout unset.
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }    

    /** Starts the signer on the XML file args[0]; the process ends when the window closes. */
    public static void main(String[] args)
    {
        // Exits with status 1 when no file argument is given.
        if(args.length == 0)
        {
            System.err.println("Usage: java -jar xmlsigner.jar file.xml");
            System.exit(1);
        }
        xmlSigner = new XMLSignerFrame(args[0]);
        xmlSigner.setLocationRelativeTo(null);
        // Because the dialog is modal, setVisible(true) blocks until it is hidden or disposed, and
        // only then does exit(0) run.
        xmlSigner.setModal(true);
        xmlSigner.setVisible(true);
        System.exit(0);
    }
    private BorderLayout layoutMain;
    private JPanel panelCenter;
    private JMenuBar menuBar;
    private JMenu menuFile;
    private JMenuItem menuFileExit;
    private JMenu menuHelp;
    private JMenuItem menuHelpAbout;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JButton jButton2;
    private JDialog dialog1;
    private JDialog dialog2;
    private JFileChooser folderChooser;
    private JLabel jLabel3;
    private JLabel jLabel2;
    private JScrollPane jScrollPane1;
    private JTable jTable1;
    private JButton jButton3;
    private ImageIcon imageAdd;
    private ImageIcon imageClear;
    private ImageIcon imageReset;
    private ImageIcon imageSign;
    private JButton jButton4;
    private JButton jButton1;
    private JProgressBar jProgressBar1;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JMenuItem jMenuItem3;
    private JMenuItem jMenuItem4;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JTextField jTextField1;
    
    public static boolean close_flag;
    
    private void jbInit() throws Exception 
    {
    	  // Replaces the progress bar made in initFields; this new instance is the one that gets
    	  // bounds and is added to jPanel1.
    	  jProgressBar1 = new JProgressBar();
    	  jProgressBar1.removeAll();
          jProgressBar1.setValue(0);
          jProgressBar1.setStringPainted(false);            
    	
        setIconImage(imageSign.getImage());
        setJMenuBar(menuBar);
        getContentPane().setLayout(layoutMain);
        // With a null layout each child is placed only by its setBounds rectangle, so a component
        // added without bounds has zero size and does not show.
        panelCenter.setLayout(null);
        this.setSize(new Dimension(516, 396));
        setTitle("NIC XML Signer v1.0.0"); 
        menuFile.setText("File");
        menuFileExit.setText("Exit");
        // Ctrl+Q; the final true makes the shortcut fire on key release rather than on key press.
        menuFileExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_MASK, true));
        menuFileExit.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae) 
            {
                fileExit_ActionPerformed(ae);
            }
        });
        menuHelp.setText("Help");
        menuHelpAbout.setText("About");
        menuHelpAbout.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent ae) 
            {
                helpAbout_ActionPerformed(ae);
            }
        });
        jLabel1.setText("Select the folder which contains xml file(s) to be digitally signed");
        jLabel1.setBounds(new Rectangle(10, 10, 495, 25));
        jLabel1.setFont(new Font("Verdana", Font.BOLD, 13));
        jPanel1.setBounds(new Rectangle(0, 40, 510, 295));
        jPanel1.setLayout(null);
        jButton2.setBounds(new Rectangle(460, 5, 40, 40));
        jButton2.setFont(new Font("Verdana", Font.BOLD, 11));
        jButton2.setIcon(imageAdd);
        jButton2.setToolTipText("Add files");
        jButton2.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                jButton2_actionPerformed(e);
            }
        });
        jLabel3.setText("jLabel3");
        jLabel2.setBounds(new Rectangle(10, 225, 490, 30));
        jLabel2.setFont(new Font("Verdana", Font.BOLD, 10));
        jScrollPane1.setBounds(new Rectangle(10, 5, 440, 220));
        menuFile.add(jMenuItem1);
        menuFile.add(jMenuItem2);
        menuFile.add(jMenuItem3);
        menuFile.add(jMenuItem4);
        menuFile.addSeparator();
        menuFile.add(menuFileExit);
        menuBar.add(menuFile);
        menuHelp.add(menuHelpAbout);
        menuBar.add(menuHelp);
        jPanel1.add(jLabel7, null);
        jPanel1.add(jLabel6, null);
        jPanel1.add(jLabel5, null);
        jPanel1.add(jLabel4, null);
        jPanel1.add(jButton1, null);
        jPanel1.add(jButton4, null);
        jScrollPane1.getViewport().add(jTable1, null);
        System.out.println("JTable>>>>"+jTable1.getModel().getRowCount());      
        jPanel1.add(jScrollPane1, null);
        jPanel1.add(jLabel2, null);
        jPanel1.add(jButton2, null);
        jPanel1.add(jButton3, null);
        jPanel1.add(jProgressBar1, null);
        panelCenter.add(jPanel1, null);
        panelCenter.add(jLabel1, null);
        getContentPane().add(panelCenter, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(jTable1, null);
        jTable1.addMouseListener(new java.awt.event.MouseAdapter() 
        {
            public void mouseClicked(MouseEvent e) 
            {
                jTable1_mouseClicked(e);
            }
        });
        jButton3.setBounds(new Rectangle(460, 60, 40, 40));
        jButton3.setFont(new Font("Verdana", Font.BOLD, 11));
        jButton3.setForeground(new Color(231, 0, 0));
        jButton3.setEnabled(false);
        jButton3.setIcon(imageClear);
        jButton3.setToolTipText("Remove selected file");
        jButton4.setBounds(new Rectangle(460, 115, 40, 40));
        jButton4.setIcon(imageReset);
        jButton4.setToolTipText("Reset all");
        // Three columns: name, size in KB and status. Reset installs a new model with the same
        // columns, and every row built in this class fills indexes 0 to 2 in that order.
        jTable1.setModel(new DefaultTableModel(new Object[][] {}, new String[] {"File Name", "Size", "Status"}));
        // Initial state: sign is enabled, while remove and reset stay off until a pick or a row
        // click turns them on.
        jButton4.setEnabled(false);
        jButton4.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                jButton4_actionPerformed(e);
            }
        });
        jButton1.setBounds(new Rectangle(460, 170, 40, 40));
        jButton1.setToolTipText("Sign files");
        jButton1.setEnabled(true);
        jButton1.setIcon(imageSign);
        jButton1.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {              
                jButton1_actionPerformed(e);
            }
        });
        jProgressBar1.setBounds(new Rectangle(10, 260, 490, 20));
        jMenuItem1.setText("Add files");
        jMenuItem1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK, true));
        jMenuItem1.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                jMenuItem1_actionPerformed(e);
            }
        });
        jMenuItem2.setText("Remove file");
        jMenuItem2.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent e) {
                jMenuItem2_actionPerformed(e);
            }
        });
        jMenuItem3.setText("Reset all");
        jMenuItem3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK, true));
        jMenuItem3.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                jMenuItem3_actionPerformed(e);
            }
        });
        jMenuItem4.setText("Sign");
        jMenuItem4.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK, true));
        jMenuItem4.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                jMenuItem4_actionPerformed(e);
            }
        });
        jButton3.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {                
                jButton3_actionPerformed(e);
            }
        });
        // The chooser is embedded in dialog1, so its Open and Cancel buttons fire action events
        // here, with the APPROVE_SELECTION or CANCEL_SELECTION command.
        folderChooser.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {                
                folderChooser_actionPerformed(e);
            }
        });
        // The Remove, Reset and Sign menu items start disabled, so the Sign menu item and the Sign
        // button can differ until a file is added.
        jMenuItem2.setEnabled(false);
        jMenuItem3.setEnabled(false);
        jMenuItem4.setEnabled(false);
        jLabel4.setText("Sign");
        jLabel4.setBounds(new Rectangle(455, 205, 50, 20));
        jLabel4.setAlignmentX((float)0.5);
        jLabel4.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabel4.setForeground(new Color(198, 0, 0));
        jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel5.setText("Reset");
        jLabel5.setBounds(new Rectangle(455, 150, 50, 20));
        jLabel5.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabel5.setForeground(new Color(198, 0, 0));
        jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel6.setText("Remove");
        jLabel6.setBounds(new Rectangle(455, 95, 50, 20));
        jLabel6.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabel6.setForeground(new Color(198, 0, 0));
        jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel7.setText("Add files");
        jLabel7.setBounds(new Rectangle(455, 40, 50, 20));
        jLabel7.setFont(new Font("Tahoma", Font.PLAIN, 10));
        jLabel7.setForeground(new Color(198, 0, 0));
        jLabel7.setHorizontalAlignment(SwingConstants.CENTER);         
      
        // Seeds the table with the file named on the command line.
        DefaultTableModel model = (DefaultTableModel)jTable1.getModel();
        Vector rowVector = new Vector();
        System.out.println("folder name"+folder);
    	rowVector.add(0,folder.getName());
    	DecimalFormat df = new DecimalFormat( "0.00" );
    	// Rounds bytes to KB with two decimals and then parses the result back. For example, 2560
    	// bytes gives 2.5, formatted as "2.50", parsed to 2.5, and shown as "2.5 KB".
    	String sizeText = df.format(folder.length()/ 1024.0);
    	double sizeKb = Double.parseDouble(sizeText);
    	rowVector.add(1,sizeKb+" KB");
    	if(Utils.isAlreadySigned(folder))
    	 {
    		  rowVector.add(2,"Already Signed");     	    		 
    	 }
    	 else
    	 {
    		 rowVector.add(2,"Not Signed"); 
    	 }    	    	 
         // The row and the file are appended together, which keeps row index and list index equal.
         model.addRow(rowVector);
         filesToSign.add(folder);
    }
    
    void fileExit_ActionPerformed(ActionEvent e) 
    {
        System.exit(0);
    }
        
    void helpAbout_ActionPerformed(ActionEvent e) 
    {
      JOptionPane.showMessageDialog(this, new XMLSignerFrame_AboutBoxPanel1(), "About", JOptionPane.PLAIN_MESSAGE);
    }
        
    /**
     * Opens the embedded chooser limited to one .xml file. The result is handled in
     * folderChooser_actionPerformed, not here.
     */
    private void jButton2_actionPerformed(ActionEvent e) 
    {
         folderChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
         folderChooser.setFileFilter(filter);
         folderChooser.setMultiSelectionEnabled(false);
   	     // This sets the close operation of the signer dialog itself, not of dialog1.
   	     setDefaultCloseOperation(DISPOSE_ON_CLOSE);
   	     dialog1.add(folderChooser);
   	     dialog1.setSize(600,400);
   	     // Centers dialog1 on screen after clamping its size to the screen. For example, a 600x400
   	     // dialog on a 1366x768 screen lands at (383, 184).
   	     Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
   	     Dimension dialogSize = dialog1.getSize();
   	     if (dialogSize.height > screenSize.height)
	     {
	    	 dialogSize.height = screenSize.height;
	     }
   	     if (dialogSize.width > screenSize.width) 
   	     {
   	         dialogSize.width = screenSize.width;
   	     }
   	     dialog1.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height- dialogSize.height) / 2);
   	     dialog1.setModal(true);
   	     // Modal, so this blocks until folderChooser_actionPerformed hides dialog1.
   	     dialog1.setVisible(true);
	}
    
    private void folderChooser_actionPerformed(ActionEvent e) 
    {
    	 folderChooser.setFileFilter(filter);
    	 // The filter set above drops a picked file that it rejects, so such a pick adds nothing.
    	 if(JFileChooser.CANCEL_SELECTION.equals(e.getActionCommand()) || folderChooser.getSelectedFile() == null)
    	 {
    		 dialog1.setVisible(false);
    		 return;
    	 }
    	 // A repeat of the current pick skips the add step and only refreshes the button states
    	 // below.
    	 if(!folder.equals(folderChooser.getSelectedFile())) 
    	 {   		
 	     dialog1.setVisible(false);
 	     try 
 	     {
 	    	folder	=folderChooser.getSelectedFile();
 	    	jLabel2.setText(folder.toString());
     		// listFiles returns null when folder is a plain file, which is always the case here
     		// because the chooser is set to FILES_ONLY.
     		listOfFiles = folder.listFiles();      	   
     		// With no dot in the name, lastIndexOf gives -1 and substring throws. The catch below
     		// only logs it, so no row is added and the buttons stay as they were.
     		int dotPos =folder.getName().lastIndexOf(".");
     		String extension=folder.getName().substring(dotPos);
     		// Example: "Report.XML" has its last dot at 6, so the extension is ".XML", which
     		// matches when case is ignored.
     		if( folder.isFile() && extension.equalsIgnoreCase(".xml"))
     		{
     		DefaultTableModel model = (DefaultTableModel)jTable1.getModel();
     		Vector rowVector = new Vector();
         	rowVector.add(0,folder.getName());
         	DecimalFormat df = new DecimalFormat( "0.00" );
         	String sizeText = df.format(folder.length()/ 1024.0);
         	double sizeKb = Double.parseDouble(sizeText);
         	rowVector.add(1,sizeKb+" KB");
         	if(Utils.isAlreadySigned(folder))
         	{
         		 rowVector.add(2,"Already Signed");     	    		 
         	}
         	else
         	{
        		 rowVector.add(2,"Not Signed"); 
         	}     	    	 
             model.addRow(rowVector);
             filesToSign.add(folder);
             // After an add, remove stays off until a row is clicked, while reset and sign are
             // enabled.
             jButton3.setEnabled(false);
             jButton4.setEnabled(true);
             jButton1.setEnabled(true);
             jMenuItem2.setEnabled(false);
             jMenuItem3.setEnabled(true);
             jMenuItem4.setEnabled(true);
     		}       
 	     	}
 	     	catch(Exception x) 
 	     	{
 	    	 System.out.println(x); 
 	    	 x.printStackTrace();
 	     	}     
    	 }
    	 else
    	 {   		 
    		 // Same file picked again: no row is added, and only the remove and reset controls are
    		 // updated.
    		 dialog1.setVisible(false);
     	     jButton3.setEnabled(false);
     	     jButton4.setEnabled(true);
     	     jMenuItem2.setEnabled(false);
     	     jMenuItem3.setEnabled(true);
    	 }          
    }
    
    private void jTable1_mouseClicked(MouseEvent e) 
    {
      DefaultTableModel model = (DefaultTableModel)jTable1.getModel();
      // Any click on a non-empty table enables remove, even if the click left no row selected.
      if(model.getRowCount() != 0) 
      {
      jButton3.setEnabled(true);
      jMenuItem2.setEnabled(true);
      }
    }
    
    private void jButton3_actionPerformed(ActionEvent e) 
    {	  
      DefaultTableModel model = (DefaultTableModel)jTable1.getModel();
      try 
      {      
      // With no selection this is -1, so removeRow throws before filesToSign is changed, and the
      // catch only prints it, leaving both lists aligned.
      int selectedRow = jTable1.getSelectedRow();
      model.removeRow(selectedRow);
      filesToSign.remove(selectedRow);
      }
      catch(Exception x) 
      {
      System.out.println(x);
      }
      // Once the table is empty, sign and remove are turned off. Reset stays enabled.
      if(model.getRowCount() == 0) 
      {
      jButton1.setEnabled(false);
      jButton3.setEnabled(false);
      jMenuItem2.setEnabled(false);
      jMenuItem4.setEnabled(false);
      }
    }
    
    private void jButton4_actionPerformed(ActionEvent e) 
    {
      // Installs a fresh empty model instead of removing rows one by one. filesToSign is cleared
      // just below to match.
      jTable1.setModel(new DefaultTableModel(new Object[][] {}, new String[] {"File Name", "Size", "Status"}));
      jButton1.setEnabled(false);
      jButton4.setEnabled(false);
      jButton3.setEnabled(false);
      jMenuItem2.setEnabled(false);
      jMenuItem3.setEnabled(false);
      jMenuItem4.setEnabled(false);
      filesToSign.clear();
      listOfFiles=null;
      // Replaces the last pick with a File named temp.tmp, so the next pick is never equal to
      // folder and is always added.
      folder	=new File("temp.tmp");
      // Each reset also moves the chooser up one directory from where it was.
      folderChooser.changeToParentDirectory();     
      jProgressBar1.setValue(0);
      jProgressBar1.setStringPainted(false);
    }
    
    private void jButton1_actionPerformed(ActionEvent e) 
    {
      // Gets the certificate dialog from CertificateDialog with this dialog as its argument. It is
      // centered the same way as dialog1 and shown modally, so this call blocks until that dialog
      // is hidden.
      certDialog =  CertificateDialog.getCertificateDialog(this);          
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dialogSize = certDialog.getSize();
      if (dialogSize.height > screenSize.height)
      {
    	    dialogSize.height = screenSize.height;
      }
      if (dialogSize.width > screenSize.width) 
      {
          dialogSize.width = screenSize.width;
      }
      certDialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height- dialogSize.height) / 2);
      certDialog.setModal(true);
      certDialog.setVisible(true);
     }
    
    /**
     * Signs every file in filesToSign with SignXML, passing val, the path of the file and
     * certFile. It rewrites each table row with the mapped status, then reports the save path and
     * hides Utils.frame if OK is pressed.
     */
    public void   actionGetPin_Cert(ActionEvent e,String val,String certFile ) 
    {    	
        
    	jProgressBar1.setMinimum(0);
        // With a maximum equal to the file count, the value set before each file runs from 0 to
        // n-1, and the value n set after the loop fills the bar. For example, 4 files show 0, 1,
        // 2, 3 and then 4.
        jProgressBar1.setMaximum(filesToSign.size());   
        System.out.println("File to Sign>>>>>"+filesToSign.size());
        for(int i = 0; i < filesToSign.size(); i++ )     
        {          	  
        	jProgressBar1.setValue(i);
            jProgressBar1.setStringPainted(true);
            // paintImmediately takes coordinates relative to the bar itself, hence x and y are set
            // to 0. It draws the bar at once, because the loop keeps the calling thread busy and a
            // normal repaint would wait until the loop ends.
            Rectangle progressRect = jProgressBar1.getBounds();
            progressRect.x = 0;
            progressRect.y = 0;
            jProgressBar1.paintImmediately(progressRect);   
            // Returns a status string, which customMessage then maps to the text shown in the
            // Status column.
            sigStatusMsg = new SignXML().signXMLFile(val,((File)filesToSign.get(i)).toString(),certFile);  
            System.out.println("Signature Status>>>>>"+sigStatusMsg);
             sigStatusMsg = Utils.customMessage(sigStatusMsg);
             Vector rowVector = new Vector();           
             if (!rowVector.isEmpty()) 
             {
        	 System.out.println("row vector status>>>"+rowVector.get(2));
             }
             System.out.println("row vector size>>>"+rowVector.size());
             rowVector.clear();
             // Rebuilds the row with the same name and size format as when it was added, with only
             // the status changed.
             rowVector.add(0,((File)filesToSign.get(i)).getName());
             DecimalFormat df = new DecimalFormat( "0.00" );
             String sizeText = df.format(((File)filesToSign.get(i)).length()/ 1024.0);
             double sizeKb = Double.parseDouble(sizeText);
             rowVector.add(1,sizeKb+" KB");
             rowVector.add(2,sigStatusMsg); 
              if(rowVector.size()>2)
              {
                 System.out.println("row vector get >>>"+rowVector.get(2));
              }
              System.out.println("row vector size next >>>"+rowVector.size());
              DefaultTableModel model = (DefaultTableModel)jTable1.getModel();      
              System.out.println("modelll"+model.getRowCount());
              // Removes row i and inserts the new row at the same index, which updates the row in
              // place and keeps it aligned with filesToSign.
              if(model.getRowCount()>0)
              {
                 model.removeRow(i);
              }
             System.out.println("modelll next"+model.getRowCount());
             model.insertRow(i,rowVector);              
      }
        jProgressBar1.removeAll();
        jProgressBar1.setValue(0);
        jProgressBar1.setStringPainted(false);
        // Resets the bar and then sets it to full, showing completion for the whole batch.
        jProgressBar1.setValue(filesToSign.size());
        jProgressBar1.setStringPainted(true);
        System.out.println("progress bar>>>>>"+jProgressBar1.getValue());
        Rectangle progressRect = jProgressBar1.getBounds();
        progressRect.x = 0;
        progressRect.y = 0;
        jProgressBar1.paintImmediately(progressRect);  
        
        Object[] options = {"OK"};
    	// The options array has the single choice OK, so n is 0 when OK is pressed. Closing the
    	// message window instead returns -1, and Utils.frame stays visible.
    	int n = JOptionPane.showOptionDialog(this,
    	"The Signed XML file is saved in the following path:"+"\n"+fileNm,
    	"Information",JOptionPane.YES_NO_OPTION,
    	JOptionPane.QUESTION_MESSAGE,null, options, options[0]);
    	
       
    	if(n==0)
    	{    		
    		Utils.frame.setVisible(false);        		        		
    	}
    	
    }
    
    /**
     * Same loop as the three-argument version, but SignXML gets no certificate file, and no
     * completion message is shown and no window is hidden afterward.
     */
    public void   actionGetPin_Cert(ActionEvent e,String val ) 
    {
    
        
    	jProgressBar1.setMinimum(0);
        jProgressBar1.setMaximum(filesToSign.size());
        for(int i = 0; i < filesToSign.size(); i++ )            
        {
          jProgressBar1.setValue(i);
          jProgressBar1.setStringPainted(true);
          Rectangle progressRect = jProgressBar1.getBounds();
          progressRect.x = 0;
          progressRect.y = 0;
          jProgressBar1.paintImmediately(progressRect);   
          sigStatusMsg = new  SignXML().signXMLFile(val,((File)filesToSign.get(i)).toString());
        
        sigStatusMsg = Utils.customMessage(sigStatusMsg);
        DefaultTableModel model = (DefaultTableModel)jTable1.getModel();
        Vector rowVector = new Vector();
        rowVector.add(0,((File)filesToSign.get(i)).getName());
        DecimalFormat df = new DecimalFormat( "0.00" );
        String sizeText = df.format(((File)filesToSign.get(i)).length()/ 1024.0);
        double sizeKb = Double.parseDouble(sizeText);
        rowVector.add(1,sizeKb+" KB");
        rowVector.add(2,sigStatusMsg);
        // Replaces row i in place. There is no row-count check here, so the table must hold a row
        // for every file.
        model.removeRow(i);
        model.insertRow(i,rowVector);
        
       }
    // Leaves the bar full once every file has been processed.
    jProgressBar1.setValue(filesToSign.size());
    jProgressBar1.setStringPainted(true);
    Rectangle progressRect = jProgressBar1.getBounds();
    progressRect.x = 0;
    progressRect.y = 0;
    jProgressBar1.paintImmediately(progressRect);
    
    
    }
    
    /**
     * The four menu handlers delegate to the matching button handlers, so menu and button paths
     * share the same state changes.
     */
    private void jMenuItem1_actionPerformed(ActionEvent e) 
    {
    	jButton2_actionPerformed(e);    	
    }
    
    private void jMenuItem2_actionPerformed(ActionEvent e) 
    {
    	jButton3_actionPerformed(e);
    	
    }
    
    private void jMenuItem3_actionPerformed(ActionEvent e) 
    {
    	jButton4_actionPerformed(e);
    	
    }
    
    private void jMenuItem4_actionPerformed(ActionEvent e) 
    {
    	jButton1_actionPerformed(e);    	
    }
}
