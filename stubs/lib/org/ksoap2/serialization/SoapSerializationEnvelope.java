// Stand-in for the ksoap2-android client: writes bodyOut as a SOAP 1.1 envelope and reads the answer into bodyIn.
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** the first property of the answer; a fault is thrown */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		SoapObject in = (SoapObject) bodyIn;
		// Only the first property is returned here, while ksoap2-android returns the single
		// property when there is one and a Vector of all properties when the answer holds more
		// than one.
		return in == null || in.getPropertyCount() == 0 ? null : in.getProperty(0);
	}

	public byte[] write() throws java.io.IOException {
		SoapObject o = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV
				+ "\"><v:Header /><v:Body><" + o.getName() + " xmlns=\"" + o.getNamespace() + "\">");
		for (int i = 0; i < o.getPropertyCount(); i++) {
			sb.append('<').append(o.names.get(i)).append('>').append(escape(String.valueOf(o.getProperty(i))))
					.append("</").append(o.names.get(i)).append('>');
		}
		sb.append("</").append(o.getName()).append("></v:Body></v:Envelope>");
		return sb.toString().getBytes("UTF-8");
	}

	public void parse(byte[] xml) throws XmlPullParserException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
			Element body = (Element) root.getElementsByTagNameNS(ENV, "Body").item(0);
			Element answer = first(body);
			if (answer != null && "Fault".equals(answer.getLocalName())) {
				bodyIn = new SoapFault(text(answer, "faultcode"), text(answer, "faultstring"));
			} else {
				bodyIn = answer == null ? null : read(answer);
			}
		} catch (Exception e) {
			throw new XmlPullParserException(e.toString());
		}
	}

	private static Object read(Element e) {
		Element child = first(e);
		if (child == null && e.getTextContent().length() > 0) {
			// An element with only text becomes a plain String here, where ksoap2-android gives a
			// SoapPrimitive for an untyped value.
			return e.getTextContent();
		}
		SoapObject o = new SoapObject(e.getNamespaceURI(), child == null ? "anyType" : e.getLocalName());
		for (; child != null; child = next(child)) {
			o.addProperty(child.getLocalName(), read(child));
		}
		return o;
	}

	private static String text(Element e, String name) {
		for (Element c = first(e); c != null; c = next(c)) {
			if (name.equals(c.getLocalName())) {
				return c.getTextContent();
			}
		}
		return "";
	}

	private static Element first(Node n) {
		Node c = n == null ? null : n.getFirstChild();
		while (c != null && !(c instanceof Element)) {
			c = c.getNextSibling();
		}
		return (Element) c;
	}

	private static Element next(Node n) {
		Node c = n.getNextSibling();
		while (c != null && !(c instanceof Element)) {
			c = c.getNextSibling();
		}
		return (Element) c;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
