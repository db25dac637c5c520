/*
 * Parses an XML stream or file once with dom4j into a document and root element, which the
 * instance methods then read through XPath lookups or by turning the whole tree into nested maps.
 * Both constructors run parse, which switches off external entity and external DTD loading before
 * reading and closes the stream whether or not reading succeeds. getAll builds, for each element,
 * a map keyed by its name (a list of child maps), name plus "_attr" (its attributes) and name plus
 * "_text" (its trimmed text).
 */
package com.ai.ipu.common.xml;

import com.ai.ipu.basic.util.IpuUtility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * xml操作工具类
 */
public class Dom4jHelper {

	/**
	 * Suffixes appended to an element name to form the attribute and text keys in the maps built
	 * by toMap.
	 */
	public static final String SUFFIX_ATTR = "_attr";
	public static final String SUFFIX_TEXT = "_text";
	private Document document;
	private Element rootElement;

	public Dom4jHelper(InputStream is) throws Exception {
		parse(is);
	}

	public Dom4jHelper(String path) throws Exception {
		// The FileInputStream opened here is closed by parse.
		parse(new FileInputStream(path));
	}

	/**
	 * 将元素及其子元素转换为Map存储
	 * @param element
	 */
	private Map<String, Object> toMap(Element element) {
		// Example: for <a x="1">hi</a> the result is {a=[], a_attr={x=1}, a_text=hi}.
		Map<String, Object> elementMap = new HashMap<String, Object>();
		Iterator children = element.elementIterator();
		List<Map<String, Object>> childMapList = new ArrayList<Map<String, Object>>();
		while (children.hasNext()) {
			Element child = (Element) children.next();
			Map<String, Object> childMap = toMap(child);
			childMapList.add(childMap);
		}
		// Children are kept as a list in document order, so repeated child names each keep their
		// own entry.
		elementMap.put(element.getName(), childMapList);
		Iterator attrs = element.attributeIterator();
		Map<String, String> attrMap = new HashMap<String, String>();
		while (attrs.hasNext()) {
			Attribute attr = (Attribute) attrs.next();
			attrMap.put(attr.getName(), attr.getValue());
		}
		elementMap.put(element.getName() + SUFFIX_ATTR, attrMap);
		elementMap.put(element.getName() + SUFFIX_TEXT, element.getTextTrim());
		return elementMap;
	}

	private void parse(InputStream is) throws Exception {
		SAXReader reader = new SAXReader();
		try {
			// 禁止加载外部实体，防止XXE
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = reader.read(is);
			rootElement = document.getRootElement();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					IpuUtility.error(e);
				}
			}
		}
	}

	public static Map<String, String> getAttributes(Element element) throws Exception {
		Map<String, String> attrMap = new HashMap<String, String>();
		Iterator attrs = element.attributeIterator();
		while (attrs.hasNext()) {
			Attribute attr = (Attribute) attrs.next();
			attrMap.put(attr.getName(), attr.getValue());
		}
		return attrMap;
	}

	public Map<String, Object> getAll() {
		return toMap(getRoot());
	}

	public String getAttribute(String xpath) throws Exception {
		// The XPath must match a node, because selectSingleNode returns null otherwise; with a
		// path such as "@id" the returned text is the attribute's value.
		return document.selectSingleNode(xpath).getText();
	}

	public String getAttribute(Element element, String xpath) throws Exception {
		return element.selectSingleNode(xpath).getText();
	}

	public List<Map<String, String>> getAttributes(String xpath) throws Exception {
		return getAttributes(document, xpath);
	}

	public List<Map<String, String>> getAttributes(Node node, String xpath) throws Exception {
		List<Map<String, String>> attrMapList = new ArrayList<Map<String, String>>();
		// Every node the XPath selects must be an Element; an attribute or text match would fail
		// the cast inside the loop.
		List<Element> elements = (List<Element>) (List) node.selectNodes(xpath);
		for (Element element : elements) {
			attrMapList.add(getAttributes(element));
		}
		return attrMapList;
	}

	public Document getDoc() {
		return document;
	}

	public Element getElement(String attrName) {
		// The argument is used as an XPath expression, not as an attribute name.
		return (Element) document.selectSingleNode(attrName);
	}

	public Element getRoot() {
		return rootElement;
	}
}
