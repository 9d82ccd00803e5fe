/*
 * Downloads an XML catalogue from a URL and builds a CmdAllData tree from it with Android's
 * path-based SAX listeners. The constructor only builds the URL; parse() wires listeners for
 * services, terms, service, category, sms and ussd elements, then streams and parses the document.
 * The listeners share the current* fields: each start listener creates a fresh object and each end
 * listener attaches it to its parent. This works because SAX fires events in document order, so
 * child text always lands in the most recently started element. getParsedData() is meaningful only
 * after parse() has run.
 */
package com.belmenix.pluslicznikdanych.services;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.Attributes;

public class ServicesParser {

	private final String REGULAMIN = "regulamin";

	/**
	 * Stays null when the constructor's URL fails to parse; getInputStream then throws on it, and
	 * parse() catches that exception.
	 */
	private URL servicesURL = null;
	/**
	 * Null until the root start listener fires, so getParsedData() returns null before parse() or
	 * when fetching fails before the root element.
	 */
	private CmdAllData data = null;

	/**
	 * Values compared against the type attribute of service and category elements.
	 */
	private final String TYPE_FEATURED = "featured";
	private final String TYPE_CONTRACT = "contract";
	private final String TYPE_PREPAID = "prepaid";
	private final String TYPE_COMPANY = "company";

	// XML Block
	private static final String SERVICES = "services";
	private static final String SERVICE = "service";
	private static final String CATEGORY = "category";
	private static final String SMS = "sms";
	private static final String USSD = "ussd";
	private static final String NUMBER = "number";
	private static final String CATEGORY_NAME = "category_name";
	private static final String DISPLAY_NAME = "displayName";
	private static final String DESCRIPTION = "description";
	private static final String CONTENT = "content";
	private static final String USER_MSG = "user_msg";
	private static final String USER_MSG_DISABLE = "user_msg_disable";
	private static final String CONTENT_ALL = "content_all";
	private static final String CONTENT_OTHER = "content_other";
	private static final String STATUS_NUMBER = "status_number";
	private static final String DISABLE_NUMBER = "disable_number";
	private static final String ICO_URL = "ico_url";
	private static final String SHORT_FEATURED_TITLE = "short_featured_title";

	public ServicesParser(String url) {
		try {
			servicesURL = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the IOException in an unchecked exception so that the single catch in parse() handles
	 * network failures together with parse errors.
	 */
	private InputStream getInputStream() {
		try {
			return servicesURL.openConnection().getInputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns whatever the last parse built, which can be partly filled if parsing stopped midway.
	 */
	public CmdAllData getParsedData() {
		return data;
	}

	/**
	 * Shared between the listeners below; each holds the element currently open at its level of
	 * the tree.
	 */
	Category currentCategory = null;
	SmsCMD currentSms = null;
	UssdCMD currentUssd = null;
	DealServices currentServicesDeal = null;

	public void parse() {

		// Listeners fire only on these paths: services/regulamin and services/service/category/sms
		// or ussd; elements anywhere else are ignored.
		RootElement root = new RootElement(SERVICES);
		Element reg = root.getChild(REGULAMIN);
		Element service = root.getChild(SERVICE);

		Element category = service.getChild(CATEGORY);

		Element sms = category.getChild(SMS);

		Element ussd = category.getChild(USSD);

		root.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				// Each parse starts from a fresh CmdAllData, replacing any earlier result.
				data = new CmdAllData();
			}
		});

		reg.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				data.regulamin = body;
			}
		});

		service.setElementListener(new ElementListener() {

			@Override
			public void end() {
				// Matching is exact, case-sensitive equality. For example, type="prepaid" goes to
				// plus_prepaid, a second service of the same type overwrites the first, and a type
				// matching none of the three is dropped.
				if (currentServicesDeal.type.compareTo(TYPE_COMPANY) == 0) {
					data.plus_business = currentServicesDeal;
				}

				if (currentServicesDeal.type.compareTo(TYPE_CONTRACT) == 0) {
					data.plus_contract = currentServicesDeal;
				}

				if (currentServicesDeal.type.compareTo(TYPE_PREPAID) == 0) {
					data.plus_prepaid = currentServicesDeal;
				}

			}

			@Override
			public void start(Attributes attributes) {
				currentServicesDeal = new DealServices();
				// The type is read from an attribute, not from a child element.
				String type = attributes.getValue("type");
				if (type != null) {
					currentServicesDeal.type = type;
				}
			}
		});

		category.setElementListener(new ElementListener() {

			@Override
			public void end() {
			//featured is always only one category in deal, therefore we save it at another place!
				if(currentCategory.type.compareTo(TYPE_FEATURED) == 0) {
					currentServicesDeal.featuredServices = currentCategory;
				} else {
					currentServicesDeal.categories.add(currentCategory);
				}
			}

			@Override
			public void start(Attributes attributes) {
				currentCategory = new Category();
				String type = attributes.getValue("type");
				if (type != null) {
					currentCategory.type = type;
				}

				// The display name comes from the category_name attribute of the category tag.
				String name = attributes.getValue(CATEGORY_NAME);
				if (name != null) {
					currentCategory.name = name;
				}
			}
		});

		sms.setElementListener(new ElementListener() {

			@Override
			public void end() {
				// The end listener runs after all child text listeners have run, so the command is
				// complete when it is added.
				currentCategory.cmdList.add(currentSms);
			}

			@Override
			public void start(Attributes attributes) {
				// A new object is created for each sms element, so fields never leak from the
				// previous command; absent children stay at their defaults.
				currentSms = new SmsCMD();
			}
		});

		ussd.setElementListener(new ElementListener() {

			@Override
			public void end() {
				currentCategory.cmdList.add(currentUssd);
			}

			@Override
			public void start(Attributes attributes) {
				currentUssd = new UssdCMD();
			}
		});

		// Each child's text is copied into one field of the current command; a repeated child
		// overwrites the earlier value.
		sms.getChild(NUMBER).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentSms.number = body;
					}
				});

		sms.getChild(STATUS_NUMBER).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentSms.number_status = body;
					}
				});

		sms.getChild(DISPLAY_NAME).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentSms.displayName = body;
					}
				});

		sms.getChild(DISABLE_NUMBER).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentSms.number_disable = body;
					}
				});

		sms.getChild(DESCRIPTION).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentSms.description = body;
					}
				});

		// Unlike USSD, an SMS also maps content, content_all and content_other.
		sms.getChild(CONTENT).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentSms.content = body;
					}
				});

		sms.getChild(USER_MSG).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentSms.user_msg = body;
					}
				});

		sms.getChild(USER_MSG_DISABLE).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentSms.user_msg_disable = body;
					}
				});

		sms.getChild(CONTENT_ALL).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentSms.content_all = body;
					}
				});

		sms.getChild(CONTENT_OTHER).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentSms.content_other = body;
					}
				});

		sms.getChild(ICO_URL).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentSms.icon_url = body;
					}
				});
		
		sms.getChild(SHORT_FEATURED_TITLE).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentSms.shortFeaturedTitle = body;
					}
				});

		// USSD

		ussd.getChild(NUMBER).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// USSD has the same field mapping as SMS but no content handlers, so
						// content tags inside a ussd element are ignored.
						currentUssd.number = body;
					}
				});

		ussd.getChild(STATUS_NUMBER).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentUssd.number_status = body;
					}
				});

		ussd.getChild(DISPLAY_NAME).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentUssd.displayName = body;
					}
				});

		ussd.getChild(DISABLE_NUMBER).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentUssd.number_disable = body;
					}
				});

		ussd.getChild(DESCRIPTION).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentUssd.description = body;
					}
				});

		ussd.getChild(USER_MSG).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentUssd.user_msg = body;
					}
				});

		ussd.getChild(USER_MSG_DISABLE).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentUssd.user_msg_disable = body;
					}
				});

		ussd.getChild(ICO_URL).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentUssd.icon_url = body;
					}
				});
		
		ussd.getChild(SHORT_FEATURED_TITLE).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentUssd.shortFeaturedTitle = body;
					}
				});

		// Any exception from opening or parsing is printed and swallowed, so parse() never throws,
		// and data is left null or partly built.
		InputStream in = null;
		try {
			in = this.getInputStream();
			// The stream is decoded as UTF-8 and driven through the content handler built from the
			// element tree above.
			Xml.parse(in, Xml.Encoding.UTF_8,
					root.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// in is still null when opening the stream threw, so there is nothing to close.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
