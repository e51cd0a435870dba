package brivaro;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;

import javax.security.auth.login.FailedLoginException;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Signs an XML file in place with an enveloped XML digital signature, from a PKCS#12 certificate
 * file or from a PKCS#11 token. The methods never throw: they return SUCCESS, INCORRECT_PIN,
 * INVALID_XML or the reason of any other failure, for Utils.customMessage.
 */
public class SignXML
{
    public static final String SUCCESS = "SUCCESS";
    public static final String INCORRECT_PIN = "INCORRECT_PIN";
    public static final String INVALID_XML = "INVALID_XML";
    private static Provider token = null;

    /** Signs file with the first private key of the PKCS#12 file certFile, opened with val. */
    public String signXMLFile(String val, String file, String certFile)
    {
        try
        {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(certFile);
            try
            {
                keyStore.load(in, val.toCharArray());
            }
            finally
            {
                in.close();
            }
            return sign(keyStore, val, file);
        }
        catch(Exception x)
        {
            return outcome(x);
        }
    }

    /**
     * Signs file with the first private key of the PKCS#11 token that pkcs11.cfg, in the working
     * directory, names; val is the token's PIN.
     */
    public String signXMLFile(String val, String file)
    {
        try
        {
            if(token == null)
            {
                // Installed, so that the signature engine finds the provider of the token's keys.
                token = Security.getProvider("SunPKCS11").configure("pkcs11.cfg");
                Security.addProvider(token);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS11", token);
            keyStore.load(null, val.toCharArray());
            try
            {
                return sign(keyStore, val, file);
            }
            finally
            {
                // The token stays logged in until told otherwise; the next file asks for the PIN again.
                ((AuthProvider)token).logout();
            }
        }
        catch(Exception x)
        {
            return outcome(x);
        }
    }

    private String sign(KeyStore keyStore, String val, String file) throws Exception
    {
        String alias = null;
        for(Enumeration<String> e = keyStore.aliases(); alias == null && e.hasMoreElements();)
        {
            String next = e.nextElement();
            if(keyStore.isKeyEntry(next))
            {
                alias = next;
            }
        }
        PrivateKey key = (PrivateKey)keyStore.getKey(alias, val.toCharArray());
        X509Certificate cert = (X509Certificate)keyStore.getCertificate(alias);

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new File(file));

        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        Reference ref = fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
            Collections.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec)null)), null, null);
        SignedInfo signedInfo = fac.newSignedInfo(
            fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec)null),
            fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(ref));
        KeyInfoFactory kif = fac.getKeyInfoFactory();
        KeyInfo keyInfo = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(cert))));
        // The Signature element is appended as the last child of the root element.
        DOMSignContext signContext = new DOMSignContext(key, doc.getDocumentElement());
        signContext.setDefaultNamespacePrefix("ds");
        fac.newXMLSignature(signedInfo, keyInfo).sign(signContext);

        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(file)));
        return SUCCESS;
    }

    private String outcome(Exception x)
    {
        if(x instanceof SAXException)
        {
            return INVALID_XML;
        }
        if(x instanceof IOException && (x.getCause() instanceof UnrecoverableKeyException || x.getCause() instanceof FailedLoginException))
        {
            return INCORRECT_PIN;
        }
        return x.toString();
    }
}
