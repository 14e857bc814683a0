/*
 * A SAX handler that collects the text of seven named elements into public string fields. Each
 * element's start event raises its flag and its end event lowers it. characters appends each text
 * chunk to every field whose flag is up. Callers read the fields once parsing is done.
 */
package cn.bj.jalmetia.android.client.model.logicservice;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *定义SAX解析时的数据处理的类
 *
 */
public class StringResourceParseHandlerLogicService extends DefaultHandler{
	/**
	 * Each flag is true only between the start and end events of its element.
	 */
	public Boolean isNetworkErrorTag=false;
	public Boolean isNetworkTipTag=false;
	public Boolean isTipTag=false;
	public Boolean isExitTag=false;
	public Boolean isUserExitTag=false;
	public Boolean isConfirmTag=false;
	public Boolean isCancelTag = false;

	/**
	 * Start empty and only ever grow, so a second parse with the same handler appends to the first
	 * parse's text.
	 */
	public String networkError="";
	public String networkTip="";
	public String tip="";
	public String exit="";
	public String userExit="";
	public String confirm="";
	public String cancel="";
	/**
	 * 定义开始处理的事件
	 * */
	public void startDocument() throws SAXException{
		super.startDocument();
	}
	/**
	 * 定义文件结束处理的事件
	 * */
	public void endDocument() throws SAXException{
		super.endDocument();
	}
	/**
	 * 处理元素的开始事件
	 * */
	public void startElement(String uri,String localName,String name,Attributes attributes) throws SAXException{
		
		// Matches localName, which SAX parsers fill in when namespace processing is on. Other
		// element names are ignored and change no flag.
		if(localName.equals("network_error")){
			isNetworkErrorTag=true;
		}else if(localName.equals("network_tip")){
			isNetworkTipTag=true;
		}else if(localName.equals("tip")){
			isTipTag=true;
		}else if(localName.equals("exit")){
			isExitTag=true;
		}else if(localName.equals("user_exit")){
			isUserExitTag=true;
		}else if(localName.equals("confirm")){
			isConfirmTag=true;
		}else if(localName.equals("cancel")){
			isCancelTag=true;
		}
	}
	/**
	 * 定义元素结束时的事件
	 * */
	public void endElement(String uri,String localName,String name) throws SAXException{
		
		// Lowering the flag stops later text, such as whitespace between elements, from being
		// added to this field.
		if(localName.equals("network_error")){
			isNetworkErrorTag=false;
		}else if(localName.equals("network_tip")){
			isNetworkTipTag=false;
		}else if(localName.equals("tip")){
			isTipTag=false;
		}else if(localName.equals("exit")){
			isExitTag=false;
		}else if(localName.equals("user_exit")){
			isUserExitTag=false;
		}else if(localName.equals("confirm")){
			isConfirmTag=false;
		}else if(localName.equals("cancel")){
			isCancelTag=false;
		}
	}
	/**
	 * 在事件期间处理字符数据
	 * */
	public void characters(char[] ch,int start,int length) throws SAXException{
		// The parser may deliver an element's text in several chunks, so each call appends to the
		// field.
		if(isNetworkErrorTag){
			networkError+=new String(ch,start,length);
		}
		// These are separate ifs, not else-if, so text inside nested tracked elements goes to each
		// one: <tip><exit>x</exit></tip> adds x to both tip and exit.
		if(isNetworkTipTag){
			networkTip+=new String(ch,start,length);
		}
		if(isTipTag){
			tip+=new String(ch,start,length);
		}
		if(isExitTag){
			exit+=new String(ch,start,length);
		}
		if(isUserExitTag){
			userExit+=new String(ch,start,length);
		}
		if(isConfirmTag){
			confirm+=new String(ch,start,length);
		}
		if(isCancelTag){
			cancel+=new String(ch,start,length);
		}
	}
}
