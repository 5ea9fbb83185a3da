/*
 * Builds and parses flat XML messages whose root holds one child element per key/value pair.
 * xmlMake(map) turns an ordered map into a document with a "body" root and serializes it to a
 * string. The three-argument overload fills a fixed set of request fields, stamps the current date
 * and time, and delegates to it. xmlReader goes the other way, reading the direct children of the
 * root back into an ordered map, with any external entity resolved to empty input.
 */
package com.ixtetor;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlUtils{
	private static final String mXmlEnCoding = "UTF-8";
	//构造XML文本数据
	public static String xmlMake(LinkedHashMap<String, String> hashmap){
		
		StringWriter  xmlWriter = new StringWriter();
		
		//XML根
		Document doc = DocumentHelper.createDocument();
		doc.setXMLEncoding(mXmlEnCoding);
		
		Element elementRoot = doc.addElement("body");
		
		// LinkedHashMap iterates in insertion order, so child elements appear in the same order
		// the keys were put.
		Iterator<Map.Entry<String, String>> iter = hashmap.entrySet().iterator();
        while (iter.hasNext()) {
        	
            Map.Entry<String, String> entry = iter.next();
            Element element =elementRoot.addElement(entry.getKey()); 
            element.addText(entry.getValue()); 
            
        }
		
    	OutputFormat outputFormat = new OutputFormat();
    	outputFormat.setEncoding(mXmlEnCoding);//设置编码
    	outputFormat.setNewLineAfterDeclaration(false);//设置是否在声明后加入新行
    	// Newlines are turned on so each child element starts on its own line in the output
    	// string.
    	outputFormat.setNewlines(true);//设定是否在一般节点后面放入新行
    	XMLWriter output = new XMLWriter(xmlWriter,outputFormat);
    	
        try {
			output.write(doc);
			output.close();
		} catch (IOException e) {
			// A write failure gives the caller an empty string instead of an exception, so callers
			// must test for it.
			return "";
		}
        
        String strXML = xmlWriter.toString();
        return strXML;
	}
	
	//发送报文数据，构造XML文本数据
	public static String xmlMake(String strReqType, String strMerchantsID, String strPackage8583){
		// The insertion order here becomes the element order in the message; osVersion and
		// appVersion are fixed literals, not read from the device.
		LinkedHashMap<String, String> hashmap = new LinkedHashMap<String, String>();
		hashmap.put("reqType", strReqType);
		hashmap.put("osVersion", "android");
		hashmap.put("appVersion", "1.0.0");
		hashmap.put("custID", strMerchantsID);
		hashmap.put("reqDate", makeDate());
		hashmap.put("reqTime", makeTime());
		hashmap.put("sendPackage", strPackage8583);
		
		return xmlMake(hashmap);
	}
	//解析XML文本
	public static LinkedHashMap<String, String> xmlReader(String strXML){
		LinkedHashMap<String, String> hashmap = new LinkedHashMap<String, String>();
		
		StringReader strReader = new StringReader(strXML);
		
		SAXReader reader = new SAXReader();
		reader.setEncoding(mXmlEnCoding);
		//不解析外部实体
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Every external entity or DTD reference is answered with an empty source, so
				// parsing pulls in no outside content.
				return new InputSource(new StringReader(""));
			}
		});
		Document doc;
		try {
			doc = reader.read(strReader);
			strReader.close();
		} catch (DocumentException e) {
			// A parse failure returns null, while a root with no children returns an empty map.
			return null;
		}
		
		//取得根元素
		Element root = doc.getRootElement();
		Element childElement = null;
		
		if(root != null){
			// Only direct children of the root are read, and a tag name that repeats keeps only
			// its last value because map keys are unique.
			for(Iterator<?> i = root.elementIterator(); i.hasNext();){
				childElement =(Element)i.next();
				hashmap.put(childElement.getName(), childElement.getText());
			}
			return hashmap;
		}else{
			return null;
		}
	}
	
	//产生20140501格式日期（拼装XML标签reqDate）
	public static String makeDate() {	
		// A new formatter is made on each call rather than shared, and it uses the default time
		// zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd"); //设置日期格式
		return df.format(new Date());// new Date()为获取当前系统时间
	}
	//产生155010格式时间（拼装XML标签reqTime）
	public static String makeTime() {
		// HH is the 24-hour field, so 3:50:10 in the afternoon gives "155010".
		SimpleDateFormat df = new SimpleDateFormat("HHmmss"); //设置时间格式
		return df.format(new Date());// new Date()为获取当前系统时间
	}
}
