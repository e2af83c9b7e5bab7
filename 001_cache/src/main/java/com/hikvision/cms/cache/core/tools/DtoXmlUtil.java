/*
 * Turns a JavaBean into one self-closing row element whose attributes are its readable properties,
 * and turns such an element back into a bean. dtoToXml walks the bean's properties through
 * Introspector up to Object, renders each value with objectToXml and writes only nonblank values,
 * XML-escaped. xmlToDto parses with DOCTYPE disabled, creates the class named by the className
 * attribute and fills writable wrapper-typed properties from attributes of the same name. That
 * attribute is written only when the bean itself has a readable className property.
 */
package com.hikvision.cms.cache.core.tools;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.AbstractAttribute;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/****************************************************
 * DTO与XML数据格式转换工具
 * 
 * 主要有功能有两种：
 * 方法一：将属性为String、Integer、Short、Boolean、Long、Byte的DTO转化为XML数据格式
 *      方法：dtoToXml(Object)
 * 
 * 方法二：将XML格式的数据转化为属性为String、Integer、Short、Boolean、Long、Byte的DTO
 *      方法：xmlToDto(String)
 *
 ***************************************************/
public class DtoXmlUtil 
{
	private final static Logger log = LoggerFactory.getLogger(DtoXmlUtil.class);
	
    /**
     * Every document built or read here is a single self-closing row element; xmlToDto finds the
     * class to create through the className attribute.
     */
    private final static String xmlRowHead = "<row ";
    private final static String xmlRowEnd = "/>";
    private final static String xmlClassName = "className";
    
    /**
     * 功能：把DTO对象转换成XML数据格式
     * @param dto
     * @return
     * 	<row [variableName]="[variableContent]"/>
     */
    public static String dtoToXml(Object dto) 
    {
    	StringBuilder xmlBuilder = new StringBuilder();
    	xmlBuilder.append(xmlRowHead);
    	
    	// Stays null when introspection fails, and the output is then just the empty element <row
    	// />.
    	PropertyDescriptor[] props = null;
		try 
		{
			/* Introspector是专门操作JavaBeans的工具类
			 * getBeanInfo：获取bean的所有属性、方法和事件
			 * 第一个参数是要获取信息的bean的类，第二个参数是停止查找的父类，通常为Object类
			 * 即获取所有类的描述信息（属性、方法）
			 */
			props = Introspector.getBeanInfo(dto.getClass(), Object.class).getPropertyDescriptors();
		} 
		catch (IntrospectionException e) 
		{
			e.printStackTrace();
			log.error("load beanInfo error:", e);
		}
		if (props != null) {
			/* 通过getReadMethod()可以直接获取属性对应的get方法
			 */
			for (int i = 0; i < props.length; i++) {

				//获取属性名称（通过描述获得）
				String name = props[i].getName();
				// Stays null when the property has no getter or the getter throws, and such a
				// property is then skipped by the blank check.
				String value = null;
				try 
				{
					
					/* 通过PropertyDescriptor获取属性的get方法，然后执行get方法反射得到的属性值Object
					 */
					if (props[i].getReadMethod() != null)
						value = objectToXml(props[i].getReadMethod().invoke(dto));
					
				} catch (IllegalArgumentException e) 
				{
					e.printStackTrace();
				} catch (IllegalAccessException e) 
				{
					e.printStackTrace();
				} catch (InvocationTargetException e) 
				{
					e.printStackTrace();
				}
				// Blank values are left out, so null, empty or whitespace-only strings and any
				// type objectToXml does not render are dropped; a value of a&b is written as
				// name="a&amp;b" after escaping.
				if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(value)) 
				{
					xmlBuilder.append(name);
					xmlBuilder.append("=\"");
					xmlBuilder.append(StringEscapeUtils.escapeXml(value));
					xmlBuilder.append("\" ");
				}
			}
		}
    
    	xmlBuilder.append(xmlRowEnd);
    	
    	return xmlBuilder.toString();
    }
    
	/**
	 * Renders String, Integer, Short, Boolean, Long and Byte values without escaping; null and
	 * every other type, such as a Date, become the empty string.
	 */
	public static String objectToXml(Object object) {
		
		String xmlBuilder = "";
		if(object != null)
		{
			if (object instanceof String) {
				xmlBuilder = (String) object;
			} else if ((object instanceof Integer || object instanceof Short || object instanceof Boolean
					|| object instanceof Long || object instanceof Byte)) {
				xmlBuilder = object.toString();
			}
		}
		return xmlBuilder;
	}
	
	/**
	 * 功能：把XML格式的数据转换成DTO对象
	 * @param xml
	 * @return
	 * @throws Exception 
	 */
	public static Object xmlToDto(String xml) throws Exception {
		// Blank input returns null without parsing.
		if (StringUtils.isBlank(xml)) {
			return null;
		}

		StringReader stringReader = new StringReader(xml);
		SAXReader saxReader = new SAXReader();
		// 禁止DOCTYPE，防止外部实体注入
		saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		// Malformed XML makes read throw, and the exception leaves this method.
		Document document = saxReader.read(stringReader);
		Object object = null;
		if (document != null) {

			// Row elements are selected anywhere in the document, but only the first one is used.
			List rowNodes = document.selectNodes("//row");
			if (rowNodes != null && rowNodes.size() > 0) {

				Element rowData = (Element) rowNodes.get(0);
				List attrs = rowData.attributes();

				for (int i = 0; i < attrs.size(); i++) {

					AbstractAttribute attr = (AbstractAttribute) attrs.get(i);

					if (attr.getName().equals(xmlClassName)) {
						// The class named in className is created through its no-argument
						// constructor; without that attribute object stays null and null is
						// returned.
						object = Class.forName(attr.getValue()).newInstance();
						break;
					}
				}
				if (object != null) {

					PropertyDescriptor[] props = Introspector.getBeanInfo(object.getClass(), Object.class).getPropertyDescriptors();

					if (props != null) {

						for (int i = 0; i < props.length; i++) {

							for (int j = 0; j < attrs.size(); j++) {
								AbstractAttribute attr = (AbstractAttribute) attrs.get(j);

								// Attributes are matched to properties by exact name, and
								// properties without a setter are skipped.
								if (!props[i].getName().equals(attr.getName()) || props[i].getWriteMethod() == null) {

									continue;

								} else {

									// Types are matched by class name, so only wrapper types are
									// filled and a primitive int property keeps its default. A bad
									// number such as abc throws out of the method, and Boolean
									// gives false for anything but true, ignoring case.
									if (props[i].getPropertyType().getName().equals("java.lang.String")) {

										props[i].getWriteMethod().invoke(object, attr.getValue());

									} else if (props[i].getPropertyType().getName().equals("java.lang.Integer")) {

										props[i].getWriteMethod().invoke(object, Integer.parseInt(attr.getValue()));

									} else if (props[i].getPropertyType().getName().equals("java.lang.Short")) {

										props[i].getWriteMethod().invoke(object, Short.parseShort(attr.getValue()));

									} else if (props[i].getPropertyType().getName().equals("java.lang.Boolean")) {

										props[i].getWriteMethod().invoke(object, Boolean.parseBoolean(attr.getValue()));

									} else if (props[i].getPropertyType().getName().equals("java.lang.Long")) {

										props[i].getWriteMethod().invoke(object, Long.parseLong(attr.getValue()));

									} else if (props[i].getPropertyType().getName().equals("java.lang.Byte")) {

										props[i].getWriteMethod().invoke(object, Byte.parseByte(attr.getValue()));

									}
									// Stops at the first attribute carrying this property's name.
									break;
								}
							}
						}
					}
				}
			}
		}

		return object;

	}
    public static void main(String[] args) {
    	
    }
}
