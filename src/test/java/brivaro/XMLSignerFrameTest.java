/*
 * Tests the signer window end to end: each test builds an XMLSignerFrame on the event thread and
 * presses its buttons by reflection. Modal choosers and option panes are answered by tasks queued
 * just before the click, which run while that modal window pumps events. makeKeys runs once per
 * class and creates a software token and a PKCS#12 file, each holding one RSA key with the alias
 * signer. After signing, validSigner checks the written file independently of SignXML. SignXML and
 * Utils.customMessage are also called directly, to cover failures.
 */
package brivaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Drives the signer window through its own buttons, chooser and dialogs, on the event thread.
 * The PKCS#12 file and the SoftHSM2 token (SOFTHSM2_CONF is set by the pom) are made once.
 */
public class XMLSignerFrameTest
{
    /**
     * Shared by all tests; the password is secret, and its key's subject is CN=File.
     */
    private static final File P12 = new File("target/test.p12");

    /**
     * Each test gets a fresh folder, so several tests can reuse names such as order.xml.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Caps each test at 120 seconds, so a modal window nobody answers fails the test instead of
     * stalling the run.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(120);

    @BeforeClass
    public static void makeKeys() throws Exception
    {
        File tokens = new File("target/tokens");
        // Old tokens and the old key file are removed first, since keytool refuses to generate a
        // key pair under an alias that already exists.
        run("rm", "-rf", tokens.getPath(), P12.getPath());
        tokens.mkdirs();
        // Points the token library at the fresh directory, replacing any earlier configuration
        // file.
        Files.writeString(Path.of(System.getenv("SOFTHSM2_CONF")), "directories.tokendir = " + tokens.getAbsolutePath() + "\n");
        // The token must exist, with PIN 1234, before keytool can store a key in it through
        // pkcs11.cfg, the same configuration file that SignXML reads.
        run("softhsm2-util", "--init-token", "--free", "--label", "test", "--pin", "1234", "--so-pin", "1234");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        run(keytool, "-genkeypair", "-storetype", "PKCS11", "-providerClass", "sun.security.pkcs11.SunPKCS11",
            "-providerArg", "pkcs11.cfg", "-storepass", "1234", "-alias", "signer", "-keyalg", "RSA", "-dname", "CN=Token");
        run(keytool, "-genkeypair", "-storetype", "PKCS12", "-keystore", P12.getPath(), "-storepass", "secret",
            "-alias", "signer", "-keyalg", "RSA", "-dname", "CN=File");
    }

    @Test
    public void startListsTheFileWithItsSizeAndStatus() throws Exception
    {
        // 3 + 1529 + 4 = 1536 bytes, and 1536 / 1024 gives 1.5 KB. The signed file is 68 bytes
        // (0.066 KB, shown as 0.07), and "not xml" is 7 bytes (0.0068, shown as 0.01).
        File plain = xml("plain.xml", "<a>" + " ".repeat(1529) + "</a>");
        File signed = xml("signed.xml", "<a><ds:Signature xmlns:ds=\"" + XMLSignature.XMLNS + "\"/></a>");
        File broken = xml("broken.xml", "not xml");
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("[plain.xml, 1.5 KB, Not Signed]", row(new XMLSignerFrame(plain.getPath()), 0).toString());
            assertEquals("[signed.xml, 0.07 KB, Already Signed]", row(new XMLSignerFrame(signed.getPath()), 0).toString());
            // A file that does not parse counts as Not Signed, because isAlreadySigned returns
            // false on any exception.
            assertEquals("[broken.xml, 0.01 KB, Not Signed]", row(new XMLSignerFrame(broken.getPath()), 0).toString());
        });
    }

    @Test
    public void addOpensAnXmlFileWhileCancelOrOtherFilesAddNothing() throws Exception
    {
        File first = xml("first.xml", "<a/>");
        File second = xml("second.xml", "<b/>");
        File third = xml("third.xml", "<c/>");
        File notes = xml("notes.txt", "text");
        SwingUtilities.invokeAndWait(() -> {
            XMLSignerFrame signer = new XMLSignerFrame(first.getPath());
            add(signer, second, true);
            // Cancelling adds nothing, and a .txt file is not added even when opened, so only
            // first and second remain.
            add(signer, third, false);
            add(signer, notes, true);
            assertEquals(2, table(signer).getRowCount());
            add(signer, third, true);
            // "<b/>" is 4 bytes, which is 0.0039 KB, and the expected text shows it as 0.0.
            assertEquals("[second.xml, 0.0 KB, Not Signed]", row(signer, 1).toString());
            assertEquals("[third.xml, 0.0 KB, Not Signed]", row(signer, 2).toString());
        });
    }

    @Test
    public void removeTakesTheSelectedRowAndItsFile() throws Exception
    {
        File first = xml("first.xml", "<a/>");
        File second = xml("second.xml", "<b/>");
        SwingUtilities.invokeAndWait(() -> {
            XMLSignerFrame signer = new XMLSignerFrame(first.getPath());
            add(signer, second, true);
            JTable table = table(signer);
            // A lone MOUSE_CLICKED without a press selects no row, so the Remove click that
            // follows is expected to change nothing.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
            click(signer, "jButton3");
            assertEquals(2, table.getRowCount());
            table.setRowSelectionInterval(0, 0);
            click(signer, "jButton3");
            assertEquals("[second.xml, 0.0 KB, Not Signed]", row(signer, 0).toString());
            // List equality compares only the elements, so this holds whatever List type
            // filesToSign uses.
            assertEquals(List.of(second), field(signer, "filesToSign"));
        });
    }

    @Test
    public void resetEmptiesTheListAndDisablesSign() throws Exception
    {
        File first = xml("first.xml", "<a/>");
        File second = xml("second.xml", "<b/>");
        SwingUtilities.invokeAndWait(() -> {
            XMLSignerFrame signer = new XMLSignerFrame(first.getPath());
            add(signer, second, true);
            click(signer, "jButton4");
            assertEquals(0, table(signer).getRowCount());
            assertEquals(List.of(), field(signer, "filesToSign"));
            assertFalse(((JButton)field(signer, "jButton1")).isEnabled());
            assertFalse(((JMenuItem)field(signer, "jMenuItem4")).isEnabled());
        });
    }

    @Test
    public void exitAndAStartWithoutAFileEndTheProcess() throws Exception
    {
        File file = xml("a.xml", "<a/>");
        // Starting with no file argument must exit with status 1, while File > Exit exits with 0;
        // exitStatus catches both exits, so the JVM keeps running.
        assertEquals(1, exitStatus(() -> XMLSignerFrame.main(new String[0])));
        SwingUtilities.invokeAndWait(() -> assertEquals(0, exitStatus(() -> click(new XMLSignerFrame(file.getPath()), "menuFileExit"))));
    }

    @Test
    public void aboutShowsThePanel() throws Exception
    {
        File file = xml("a.xml", "<a/>");
        Object[] shown = {null};
        SwingUtilities.invokeAndWait(() -> {
            // Queued before the click, it runs while the modal About dialog pumps events, closes
            // it, and records its message, which is the panel itself.
            SwingUtilities.invokeLater(() -> shown[0] = answer());
            click(new XMLSignerFrame(file.getPath()), "menuHelpAbout");
        });
        assertTrue(shown[0] instanceof XMLSignerFrame_AboutBoxPanel1);
    }

    @Test
    public void signWithCertificateFileAndPassword() throws Exception
    {
        File file = xml("order.xml", "<order><item>1</item></order>");
        SwingUtilities.invokeAndWait(() -> {
            XMLSignerFrame signer = new XMLSignerFrame(file.getPath());
            // The message returned is the one the window shows after signing, and it names the
            // signed file's own path.
            assertEquals("The Signed XML file is saved in the following path:\n" + file.getPath(), sign(signer, "secret", P12.getPath()));
            assertEquals("Signed Successfully", row(signer, 0).get(2));
            // Utils.frame is the dialog that sign filled in, and signing must leave it hidden.
            assertFalse(Utils.frame.isVisible());
        });
        // Runs after invokeAndWait, once the file has been rewritten, and proves that the key from
        // the PKCS#12 file signed it.
        assertEquals("CN=File", validSigner(file));
    }

    @Test
    public void signOnTheTokenWithItsPin() throws Exception
    {
        File file = xml("order.xml", "<order><item>1</item></order>");
        SwingUtilities.invokeAndWait(() -> {
            XMLSignerFrame signer = new XMLSignerFrame(file.getPath());
            // An empty path makes the dialog take the token branch, with PIN 1234.
            sign(signer, "1234", "");
            assertEquals("Signed Successfully", row(signer, 0).get(2));
            assertFalse(Utils.frame.isVisible());
        });
        assertEquals("CN=Token", validSigner(file));
    }

    @Test
    public void signingFailuresLeaveTheFileAndSayWhy() throws Exception
    {
        File file = xml("order.xml", "<order/>");
        String path = file.getPath();
        // A wrong password makes the keystore load fail with an IOException caused by
        // UnrecoverableKeyException, which outcome maps to INCORRECT_PIN.
        assertEquals("Incorrect PIN/Password", Utils.customMessage(new SignXML().signXMLFile("wrong", path, P12.getPath())));
        // A correct PIN first installs the token provider, and the logout in signXMLFile then
        // leaves it logged out, so the next call has to log in again with the wrong PIN.
        assertEquals(SignXML.SUCCESS, new SignXML().signXMLFile("1234", xml("first.xml", "<a/>").getPath()));
        assertEquals("Incorrect PIN/Password", Utils.customMessage(new SignXML().signXMLFile("0000", path)));
        // Every failure happens before sign rewrites the file, so the bytes stay exactly as
        // written.
        assertEquals("<order/>", Files.readString(file.toPath()));
        // "<a>" is never closed, so parsing throws a SAXException, which maps to INVALID_XML.
        assertEquals("Invalid XML file", Utils.customMessage(new SignXML().signXMLFile("secret", xml("bad.xml", "<a>").getPath(), P12.getPath())));
        // A missing certificate file fails with an exception that matches neither special case, so
        // its text is shown after the prefix.
        assertTrue(Utils.customMessage(new SignXML().signXMLFile("secret", path, "missing.p12")).startsWith("Signing failed: "));
    }

    /**
     * Clicks Sign and, in the certificate dialog it shows, enters pin and certFile and clicks its
     * Sign; answers OK to a completion message and returns that message, or null when none came.
     */
    private static Object sign(XMLSignerFrame signer, String pin, String certFile)
    {
        // A one-element array lets the queued lambda hand its result back to this method.
        Object[] message = {null};
        // This task runs while the certificate dialog opened by the click below is up, so
        // Utils.frame already names the new dialog.
        SwingUtilities.invokeLater(() -> {
            ((JTextComponent)field(Utils.frame, "jPasswordField1")).setText(pin);
            ((JTextComponent)field(Utils.frame, "jTextField1")).setText(certFile);
            // Queued before the dialog's Sign click, so it answers the completion message while
            // that message's modal loop pumps events.
            SwingUtilities.invokeLater(() -> message[0] = answer());
            click(Utils.frame, "jButton2");
        });
        // The click comes last; the tasks queued above run inside it, so message[0] is already set
        // when it returns.
        click(signer, "jButton1");
        return message[0];
    }

    /** Clicks Add files and, in the chooser it shows, picks file with Open, or else Cancel. */
    private static void add(XMLSignerFrame signer, File file, boolean open)
    {
        JFileChooser chooser = (JFileChooser)field(signer, "folderChooser");
        SwingUtilities.invokeLater(() -> {
            // The file is selected first so that approveSelection closes the chooser with it
            // picked; cancelSelection closes it with nothing picked.
            chooser.setSelectedFile(file);
            if(open)
            {
                chooser.approveSelection();
            }
            else
            {
                chooser.cancelSelection();
            }
        });
        click(signer, "jButton2");
    }

    /** Runs job with System.exit stopped; returns the status it asked for, or -1. */
    private static int exitStatus(Runnable job)
    {
        // Stays at -1 when job never calls System.exit.
        int[] status = {-1};
        // Every permission is allowed except exit, which records the requested code and throws
        // instead of stopping the JVM.
        System.setSecurityManager(new SecurityManager()
        {
            public void checkPermission(Permission permission)
            {
            }

            public void checkExit(int code)
            {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try
        {
            job.run();
        }
        catch(SecurityException x)
        {
        }
        finally
        {
            // Removed in finally, so the following tests run without it even if job fails.
            System.setSecurityManager(null);
        }
        return status[0];
    }

    /** Answers OK to the option pane on screen, if any, and returns its message. */
    private static Object answer()
    {
        for(Window window : Window.getWindows())
        {
            // An option pane's dialog holds the JOptionPane as the first component of its content
            // pane, which distinguishes it from other windows.
            if(window.isShowing() && ((JDialog)window).getContentPane().getComponent(0) instanceof JOptionPane)
            {
                JOptionPane pane = (JOptionPane)((JDialog)window).getContentPane().getComponent(0);
                // Setting a value closes the option pane's dialog, just as clicking OK would.
                pane.setValue("OK");
                return pane.getMessage();
            }
        }
        return null;
    }

    /** Validates the signature in file against the certificate in its KeyInfo and returns its subject. */
    private static String validSigner(File file) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Element root = dbf.newDocumentBuilder().parse(file).getDocumentElement();
        Node signature = root.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
        // The Signature element must be the root's last child, where DOMSignContext appends it.
        assertSame(root.getLastChild(), signature);
        X509Certificate[] cert = {null};
        DOMValidateContext context = new DOMValidateContext(new KeySelector()
        {
            public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext c)
            {
                // Takes the first certificate of the first KeyInfo item, so validation proves only
                // that the file matches the certificate it carries.
                cert[0] = (X509Certificate)((X509Data)keyInfo.getContent().get(0)).getContent().get(0);
                return () -> cert[0].getPublicKey();
            }
        }, signature);
        // validate checks both the reference digest and the signature value, so any change to the
        // signed document or the signature fails it.
        assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context));
        // For a subject built from -dname "CN=File", this returns "CN=File".
        return cert[0].getSubjectX500Principal().getName();
    }

    private static JTable table(XMLSignerFrame signer)
    {
        return (JTable)field(signer, "jTable1");
    }

    private static Vector<?> row(XMLSignerFrame signer, int i)
    {
        // Each row holds the file name, its size text and its status text, in that order.
        return ((DefaultTableModel)table(signer).getModel()).getDataVector().get(i);
    }

    private static void click(Object owner, String button)
    {
        ((AbstractButton)field(owner, button)).doClick();
    }

    /**
     * getDeclaredField looks only at the object's own class, so the field must be declared there
     * and not inherited.
     */
    private static Object field(Object owner, String name)
    {
        try
        {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        }
        catch(ReflectiveOperationException x)
        {
            throw new AssertionError(x);
        }
    }

    private File xml(String name, String text) throws Exception
    {
        // Fails if this test already made a file with the same name.
        File file = tmp.newFile(name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    private static void run(String... command) throws Exception
    {
        // The tool's output goes to the build log, and a non-zero exit status fails makeKeys and
        // every test in the class.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
