/*
 * Holds one shared factory that, once given an Android Context, reads the string_resource.xml
 * asset with a SAX parser and copies the values the parse handler collects into a StringResource.
 * Callers get the instance from getInstance, call init with a Context, then call
 * createStringResource; that last step reads the Context, so skipping init makes it fail with a
 * NullPointerException.
 */
package cn.bj.jalmetia.android.client.config;

import android.content.Context;

import cn.bj.jalmetia.android.client.model.been.StringResource;
import cn.bj.jalmetia.android.client.model.logicservice.StringResourceParseHandlerLogicService;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * ConfigFactory.</br> 配置文件工厂
 * 
 */
public class ConfigFactory {

	public Context context;

	public static ConfigFactory configFactory = null;

	public StringResource stringResource;


	/**
	 * Creates the instance on the first call and returns that same one afterward; nothing in this
	 * body throws the declared exceptions.
	 */
	public static ConfigFactory getInstance() throws IOException,
			SAXException, ParserConfigurationException {
		if (configFactory == null) {
			configFactory = new ConfigFactory();
		}
		return configFactory;
	}

	public void init(Context context) {
		this.context = context;
	}

	/**
	 * Empty subclass of the parse handler; its public fields are read after parsing.
	 */
	public class StringValuesParse extends
			StringResourceParseHandlerLogicService {
	}

	public void createStringResource() throws IOException, SAXException,
			ParserConfigurationException {

		// A new StringResource replaces any earlier one on each call.
		stringResource = new StringResource();

		StringValuesParse xmlParseHandler = new StringValuesParse();

		// 实例化一个文件解析工厂
		SAXParserFactory xmlParseFactory = SAXParserFactory.newInstance();
		// The handler matches elements by local name, which the parser gives only with namespaces on.
		xmlParseFactory.setNamespaceAware(true);
		
		SAXParser xmlParser = xmlParseFactory.newSAXParser();
		
		XMLReader xmlReader = xmlParser.getXMLReader();
		
		xmlReader.setContentHandler(xmlParseHandler);
				
		InputStream config = context.getResources().getAssets().open("string_resource.xml");
		
		// The finally closes the asset stream even when parsing throws.
		try {
			xmlReader.parse(new InputSource(config));
		} finally {
			config.close();
		}

		// Runs only after parse returns and copies the seven collected values into the new
		// StringResource.
		stringResource.setNetworkError(xmlParseHandler.networkError);
		stringResource.setNetworkTip(xmlParseHandler.networkTip);
		stringResource.setTip(xmlParseHandler.tip);
		stringResource.setExit(xmlParseHandler.exit);
		stringResource.setUserExit(xmlParseHandler.userExit);
		stringResource.setConfirm(xmlParseHandler.confirm);
		stringResource.setCancel(xmlParseHandler.cancel);

	}
}
