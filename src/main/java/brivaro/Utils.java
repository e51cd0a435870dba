package brivaro;

import java.io.File;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Helpers shared by the signer window and the certificate dialog.
 */
public class Utils
{
    /** The window that asked for the PIN or password: the CertificateDialog. */
    public static CertificateDialog frame = null;

    /**
     * True when the file parses as XML and holds an XML-DSig Signature element. A file that does
     * not parse is not signed.
     */
    public static boolean isAlreadySigned(File file)
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            return dbf.newDocumentBuilder().parse(file).getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").getLength() > 0;
        }
        catch(Exception x)
        {
            return false;
        }
    }

    /** Turns the outcome of SignXML.signXMLFile into the text of the Status column. */
    public static String customMessage(String status)
    {
        if(SignXML.SUCCESS.equals(status))
        {
            return "Signed Successfully";
        }
        if(SignXML.INCORRECT_PIN.equals(status))
        {
            return "Incorrect PIN/Password";
        }
        if(SignXML.INVALID_XML.equals(status))
        {
            return "Invalid XML file";
        }
        return "Signing failed: " + status;
    }
}
