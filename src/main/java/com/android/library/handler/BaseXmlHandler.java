/*
 * SAX DefaultHandler subclass that adds only public statu and description strings with setters,
 * overriding none of the parsing callbacks.
 */
package com.android.library.handler;

import org.xml.sax.helpers.DefaultHandler;

public class BaseXmlHandler extends DefaultHandler{
	
	public String statu;
	public String description;
	public void setStatu(String statu) {
		this.statu = statu;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
