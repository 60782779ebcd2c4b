/*
 * Turns UTF-8 XML streams into model objects with Android's pull parser. Each method walks events
 * in one loop. It creates a new object at the start tag of its record element, fills fields from
 * the text after each known child tag, and finishes the object at the record's end tag.
 * parseUserInfo and parseTapInfo return the first complete record, while the three list methods
 * collect every record until the document ends. Unknown tags are ignored, and parser or I/O errors
 * are logged and turned into null.
 */
package com.example.sslvpn_android_client;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PullParseXml {

	/**
	 * 解析UserInfo;
	 */
	public UserInfo parseUserInfo(InputStream is) {

		// Stays null until a USER_INFO start tag appears; the child branches call setters on it,
		// so child tags are expected inside that element.
		UserInfo userInfo = null;

		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser xmlPullParser = Xml.newPullParser();

		try {
			// 设置输入流 并指定编码方式
			xmlPullParser.setInput(is, "UTF-8");

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// 文档开始事件,可以进行数据初始化处理
					break;
				case XmlPullParser.START_TAG:

					if (xmlPullParser.getName().equals("USER_INFO")) {

						userInfo = new UserInfo();

					} else if (xmlPullParser.getName().equals("username")) {

						// For <username>abc</username>, next() moves to the TEXT event and
						// setUsername receives "abc"; the next() at the loop bottom then reaches
						// </username>, which the END_TAG case ignores. An empty element gives
						// END_TAG here, and getText on an end tag returns null.
						eventType = xmlPullParser.next();
						userInfo.setUsername(xmlPullParser.getText()); // UserName

					} else if (xmlPullParser.getName().equals("group_name")) {

						eventType = xmlPullParser.next();
						userInfo.setGroup_name(xmlPullParser.getText()); // GroupName

					} else if (xmlPullParser.getName().equals("password_level")) {

						eventType = xmlPullParser.next();
						// A non-numeric value throws NumberFormatException, which the catches
						// below turn into a null result.
						userInfo.setPassword_level(Integer.parseInt(xmlPullParser.getText())); // PasswordLevel

					} else if (xmlPullParser.getName().equals("en_chpwd")) {

						eventType = xmlPullParser.next();
						userInfo.setEn_chpwd(Integer.parseInt(xmlPullParser.getText())); // EnChPwd

					} else if (xmlPullParser.getName().equals("phone")) {
						eventType = xmlPullParser.next();
						userInfo.setPhone(xmlPullParser.getText()); // 电话号码
					}
					break;
				// 在已经解释到xml文档中的一个元素的结束事件中作出判断
				case XmlPullParser.END_TAG:

					// 当该元素为USER_INFO的时候，说明该用户的用户信息已经读完毕
					if (xmlPullParser.getName().equals("USER_INFO")) {
						// Returning here stops at the first USER_INFO record, so any later records
						// in the stream are never read.
						return userInfo;
					}

					break;
				default:
					break;
				}

				// 必须自己处理进行下一个事件的获取
				eventType = xmlPullParser.next();

			}

		} catch (XmlPullParserException e) {
			LogTool.printStackTrace(e);
		} catch (IOException e) {
			LogTool.printStackTrace(e);
		} catch (NumberFormatException e) {
			LogTool.printStackTrace(e);
		}

		// Reached after any caught exception and also when the document ends without a closing
		// USER_INFO tag.
		return null;

	}

	/**
	 * 解析 Res_IP list;
	 */
	public List<Res_IP> parseRes_IP(InputStream is) {

		// An empty list, not null, comes back when the stream holds no IP_RESES elements; null is
		// reserved for parser and I/O failures.
		List<Res_IP> resIPs = new ArrayList<Res_IP>();
		Res_IP resIP = null;

		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser xmlPullParser = Xml.newPullParser();

		try {
			// 设置输入流 并指定编码方式
			xmlPullParser.setInput(is, "UTF-8");
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// 文档开始事件,可以进行数据初始化处理

					break;
				case XmlPullParser.START_TAG:

					if (xmlPullParser.getName().equals("IP_RESES")) {

						// A fresh object for each IP_RESES element, since the matching end tag
						// hands the previous one to the list and clears the variable.
						resIP = new Res_IP();

					} else if (xmlPullParser.getName().equals("net")) {

						eventType = xmlPullParser.next();
						// Values arrive as decimal text and are stored as long. A non-numeric
						// value throws NumberFormatException, which this method does not catch, so
						// it reaches the caller instead of producing null.
						resIP.setNet(Long.parseLong(xmlPullParser.getText()));

					} else if (xmlPullParser.getName().equals("mask")) {

						eventType = xmlPullParser.next();
						resIP.setMask(Long.parseLong(xmlPullParser.getText()));

					} else if (xmlPullParser.getName().equals("hide")) {

						eventType = xmlPullParser.next();
						resIP.setHide(Long.parseLong(xmlPullParser.getText()));

					}
					break;
				// 在已经解释到xml文档中的一个元素的结束事件中作出判断
				case XmlPullParser.END_TAG:

					// 当该元素为IP_RESES的时候，说明一个IP资源;
					if (xmlPullParser.getName().equals("IP_RESES")) {

						// Entries are appended in document order, so two IP_RESES blocks give a
						// list of size two with the first block at index 0.
						resIPs.add(resIP);
						resIP = null;// 改变resIP的指向，配合if语句，是实现了new了多个对象。

					}

					break;
				default:
					break;
				}

				// 必须自己处理进行下一个事件的获取
				eventType = xmlPullParser.next();

			}

		} catch (XmlPullParserException e) {
			LogTool.printStackTrace(e);
			return null;
		} catch (IOException e) {
			LogTool.printStackTrace(e);
			return null;
		}

		return resIPs;

	}

	/**
	 * 解析 Res_ShortCut list;
	 */
	public List<Res_ShortCut> parseRes_ShortCut(InputStream is) {

		// Same record pattern as parseRes_IP, with SHORTCUT_RESES as the record element; an empty
		// list means no records were found.
		List<Res_ShortCut> resShortCuts = new ArrayList<Res_ShortCut>();
		Res_ShortCut resShortCut = null;

		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser xmlPullParser = Xml.newPullParser();

		try {
			// 设置输入流 并指定编码方式
			xmlPullParser.setInput(is, "UTF-8");
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// 文档开始事件,可以进行数据初始化处理

					break;
				case XmlPullParser.START_TAG:

					if (xmlPullParser.getName().equals("SHORTCUT_RESES")) {

						resShortCut = new Res_ShortCut();

					} else if (xmlPullParser.getName().equals("name")) {

						eventType = xmlPullParser.next();
						// setName and setDescript are not declared in Res_ShortCut, so they are
						// inherited from Res_Base; the XML tag is describe while the setter is
						// setDescript.
						resShortCut.setName(xmlPullParser.getText());

					} else if (xmlPullParser.getName().equals("describe")) {

						eventType = xmlPullParser.next();
						resShortCut.setDescript(xmlPullParser.getText());

					} else if (xmlPullParser.getName().equals("shortcut")) {

						eventType = xmlPullParser.next();
						resShortCut.setShortcut(xmlPullParser.getText());

					} else if (xmlPullParser.getName().equals("net")) {

						eventType = xmlPullParser.next();
						// net, mask and hide use the same tag names as in parseRes_IP and also let
						// a NumberFormatException pass to the caller.
						resShortCut.setNet(Long.parseLong(xmlPullParser.getText()));

					} else if (xmlPullParser.getName().equals("mask")) {

						eventType = xmlPullParser.next();
						resShortCut.setMask(Long.parseLong(xmlPullParser.getText()));

					} else if (xmlPullParser.getName().equals("hide")) {

						eventType = xmlPullParser.next();
						resShortCut.setHide(Long.parseLong(xmlPullParser.getText()));

					}
					break;
				// 在已经解释到xml文档中的一个元素的结束事件中作出判断
				case XmlPullParser.END_TAG:

					// 当该元素为SHORTCUT_RESES的时候，说明一个SHORTCUT资源
					if (xmlPullParser.getName().equals("SHORTCUT_RESES")) {

						resShortCuts.add(resShortCut);
						resShortCut = null;// 改变resShortCut的指向，配合if语句，是实现了new了多个对象。

					}

					break;
				default:
					break;
				}

				// 必须自己处理进行下一个事件的获取
				eventType = xmlPullParser.next();

			}

		} catch (XmlPullParserException e) {
			LogTool.printStackTrace(e);
			return null;
		} catch (IOException e) {
			LogTool.printStackTrace(e);
			return null;
		}

		return resShortCuts;

	}

	/**
	 * 解析 Res_Web list;
	 */
	public List<Res_Web> parseRes_Web(InputStream is) {

		// Same record pattern with WEB_RESES records, whose fields are all text, so no numeric
		// conversion happens in this method.
		List<Res_Web> resWebs = new ArrayList<Res_Web>();
		Res_Web resWeb = null;

		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser xmlPullParser = Xml.newPullParser();

		try {
			// 设置输入流 并指定编码方式
			xmlPullParser.setInput(is, "UTF-8");
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// 文档开始事件,可以进行数据初始化处理

					break;
				case XmlPullParser.START_TAG:

					if (xmlPullParser.getName().equals("WEB_RESES")) {

						resWeb = new Res_Web();

					} else if (xmlPullParser.getName().equals("name")) {

						eventType = xmlPullParser.next();
						resWeb.setName(xmlPullParser.getText());

					} else if (xmlPullParser.getName().equals("describe")) {

						eventType = xmlPullParser.next();
						resWeb.setDescript(xmlPullParser.getText());

					} else if (xmlPullParser.getName().equals("url")) {

						eventType = xmlPullParser.next();
						resWeb.setUrl(xmlPullParser.getText());

					}
					break;
				// 在已经解释到xml文档中的一个元素的结束事件中作出判断
				case XmlPullParser.END_TAG:

					// 当该元素为WEB_RESES的时候，说明一个WEB资源
					if (xmlPullParser.getName().equals("WEB_RESES")) {

						// Each completed record is appended in document order.
						resWebs.add(resWeb);
						resWeb = null;// 改变resWeb的指向，配合if语句，是实现了new了多个对象。

					}

					break;
				default:
					break;
				}

				// 必须自己处理进行下一个事件的获取
				eventType = xmlPullParser.next();

			}

		} catch (XmlPullParserException e) {
			LogTool.printStackTrace(e);
			return null;
		} catch (IOException e) {
			LogTool.printStackTrace(e);
			return null;
		}

		return resWebs;

	}

	/**
	 * 解析TapInfo;
	 */
	public TapInfo parseTapInfo(InputStream is) {

		// Like parseUserInfo, this returns the first complete TAP_INFO record, and null when there
		// is none or on error.
		TapInfo tapInfo = null;

		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser xmlPullParser = Xml.newPullParser();

		try {
			// 设置输入流 并指定编码方式
			xmlPullParser.setInput(is, "UTF-8");

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// 文档开始事件,可以进行数据初始化处理
					break;
				case XmlPullParser.START_TAG:
					if (xmlPullParser.getName().equals("TAP_INFO")) {

						tapInfo = new TapInfo();

					} else if (xmlPullParser.getName().equals("vNet")) {
						eventType = xmlPullParser.next();
						// Numbers are kept as long, so a value such as 4294967295, too large for
						// an int, still parses.
						tapInfo.setNet(Long.parseLong(xmlPullParser.getText())); // 虚拟网络开始地址

					} else if (xmlPullParser.getName().equals("vMask")) {
						eventType = xmlPullParser.next();
						tapInfo.setMask(Long.parseLong(xmlPullParser.getText())); // 虚拟网络掩码

					} else if (xmlPullParser.getName().equals("vGW")) {
						eventType = xmlPullParser.next();
						tapInfo.setGW(Long.parseLong(xmlPullParser.getText())); // vGW

					} else if (xmlPullParser.getName().equals("vDNS")) {
						eventType = xmlPullParser.next();
						// vDNS fills the main DNS field and sDNS the spare one.
						tapInfo.setMainDNS(Long.parseLong(xmlPullParser.getText())); // 主DNS

					} else if (xmlPullParser.getName().equals("sDNS")) {
						eventType = xmlPullParser.next();
						tapInfo.setSpareDNS(Long.parseLong(xmlPullParser.getText())); // 备DNS

					}
					break;
				// 在已经解释到xml文档中的一个元素的结束事件中作出判断
				case XmlPullParser.END_TAG:

					// 当该元素为TAP_INFO的时候，说明该TAP信息已经读完毕
					if (xmlPullParser.getName().equals("TAP_INFO")) {
						return tapInfo;
					}

					break;
				default:
					break;
				}

				// 必须自己处理进行下一个事件的获取
				eventType = xmlPullParser.next();

			}

		} catch (XmlPullParserException e) {
			// Only parser and I/O errors are caught, so a NumberFormatException from a bad number
			// reaches the caller instead of ending in null.
			LogTool.printStackTrace(e);
		} catch (IOException e) {
			LogTool.printStackTrace(e);
		}

		return null;

	}

}
