package com.quatetia.baby.recommended;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/** Reads an ad config: a root element holding one item element per recommended entry. */
public class DomParse {
	/** One adItemList entry per item, its child elements by name; null when the stream is not XML. */
	public static NewReObject domParseXML(InputStream in, String className) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			NewReObject reObject = new NewReObject(className);
			// Items at any depth, in document order.
			NodeList items = root.getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				HashMap<String, String> fields = new HashMap<String, String>();
				NodeList children = items.item(i).getChildNodes();
				for (int j = 0; j < children.getLength(); j++) {
					Node child = children.item(j);
					// Text and whitespace nodes are skipped; a repeated child name keeps the last
					// value.
					if (child.getNodeType() == Node.ELEMENT_NODE)
						fields.put(child.getNodeName(), child.getTextContent().trim());
				}
				reObject.adItemList.add(fields);
			}
			return reObject;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
