/*
 * Holds the mail module's type codes and page size, builds server endpoint URLs from the
 * configured mail base URL, fills HTML templates read from assets for sending, forwarding and
 * drafts, maps file names to icons, and formats dates. Several URL templates contain %s slots
 * meant for String.format. The templates are read whole from assets and their {NAME} markers
 * replaced by plain string substitution, with the forward page nested inside the send template.
 * All date formatting goes through one shared SimpleDateFormat under locks.
 */
package cn.com.quarelor.oa.mail;

import android.content.Context;
import android.text.TextUtils;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MailConstants {

	public final static int PAGE_SIZE = 10;

	public final static int TYPE_MAIL_SIMPLE = 0;

	public final static int TYPE_MAIL_FORWARD = 1;

	public final static int TYPE_MAIL_REPLY = 2;


	public final static int TYPE_MAIL_REPLY_ALL = 3;

	public final static int TYPE_MAIL_DRAFT = 4;

	public final static int MAIL_TYPE_REC = 0;

	public final static int MAIL_TYPE_SENT = 1;

	public final static int MAIL_TYPE_DRAFT = 2;

	public final static int MAIL_TYPE_TRASH = 3;
	
	/**
	 * Request code; EDIT_FILE follows it as 3025.
	 */
	public final static int EDIT_TRUE = 3024;
	
	public final static int EDIT_FILE = EDIT_TRUE+1;
	/**
	 * 邮箱广播action
	 */
	public static final String STATE_ACTION = "cn.com.quarelor.mobileOffice_standard.mail_state_action";

	/**
	 * Built once when the class loads, whereas the methods below rebuild their URL from
	 * MAIL_BASE_URL on each call.
	 */
	public static final String READ_MAIL_URL = Constant
			.MAIL_BASE_URL() + "mail4m_toReadMail4Mobile.do";

	/**
	 * 人员或部门接口
	 */
	public final static String PERSON_MAIL() {
		return Constant.MAIL_BASE_URL()
				+ "departmentTree_showDepts4M.do?userId=%s";
	}
	
	public final static String TZ_PERSON_MAIL() {
		// Two %s slots, filled in order with the user id and then the ids.
		return Constant.MAIL_BASE_URL()
				+ "departmentTree_showDepts4M.do?userId=%s&ids=%s";
	}

	/**
	 * 发送邮件接口
	 */
	public static final String SEND_MAIL() {
		return Constant.MAIL_BASE_URL() + "mail4m_saveMail.do";
	}
	
	public static final String MAIL_ATTACH_URL() {
		return Constant.MAIL_BASE_URL();
	}

	/**
	 * 获取邮件列表接口
	 */
	public static final String MAIL_LIST() {
		return Constant.MAIL_BASE_URL() + "mail4m_getMailList.do";
	}

	/**
	 * 获取邮件详情接口
	 */
	public static final String MAIL_CONTENT_DETAIL() {
		return Constant.MAIL_BASE_URL() + "mail4m_getContentOfMail.do";
	}

	/**
	 * 上传附件接口
	 */
	public static final String UPLOAD_FILE() {
		return Constant.MAIL_BASE_URL() + "attachment_uploadAtt4M.do?uploadfilename=%s";
	}

	/**
	 * 删除邮件
	 */
	public static final String DELETE_MAIL() {
		return Constant.MAIL_BASE_URL() + "mail4m_setMailToDeleted.do";
	}
	
	/**
	 * 删除邮件
	 */
	public static final String DELETE_RECYCLE_MAIL() {
		return Constant.MAIL_BASE_URL() + "mail4m_deleteMail.do";
	}
	
	/**
	 * 查询邮件状态
	 */
	public static final String MAIL_STATE_URL() {
		return Constant.MAIL_BASE_URL() + "mail_toQueryDetails.do?messageId=%s";
	}
	
	/**
	 * 恢复邮件
	 */
	public static final String REVERT_MAIL() {
		return Constant.MAIL_BASE_URL() + "mail4m_revertMail.do";
	}

	
	public static final String OFFICE_TO_PDF(){
		return Constant.MAIL_BASE_URL()+"attachment_upload.do";
	}
	
	public static final String CONVERT_OFFICE_TO_PDF(){
		return Constant.MAIL_BASE_URL()+"attachment_convert.do?filepath=%s";
	
	}
	public static final String CHECK_OFFICE_TO_PDF(){
		return Constant.MAIL_BASE_URL()+"attachment_checkurl.do?filename=%s";
	}
	
	/**
	 * 从assets获取内容
	 */
	private static String getFromAssets(Context context, String url) {
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;
		try {
			// The path is relative to the app's assets folder.
			inputReader = new InputStreamReader(context.getAssets().open(url));
			bufReader = new BufferedReader(inputReader);
			StringBuffer buffer = new StringBuffer();
			String line = "";
			// readLine strips line endings, so a three-line file comes back as one string with its
			// lines joined directly; any read error returns an empty result instead.
			while ((line = bufReader.readLine()) != null)
				buffer.append(line);
			return buffer.toString();
		} catch (Exception e) {
			return "";
		} finally {
			if (inputReader != null) {
				try {
					inputReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String getMailSendHtml(Context context, String oldHtmlInfo, String mailSign) {
		String sendHtml = getFromAssets(context, "mail/mail_send.html");
		// An empty or unreadable template gives an empty result, so callers never get a partly
		// filled page.
		if (TextUtils.isEmpty(sendHtml))
			return "";
		// mailSign is substituted as is; String.replace needs it to be non-null.
		String sign = sendHtml.replace("{OLD_MAIL_SIGN}", mailSign);
		if (TextUtils.isEmpty(oldHtmlInfo))
			oldHtmlInfo = "";
		return sign.replace("{OLDHTMLINFO}",oldHtmlInfo);
	}
	
	/**
	 * 获取转发的html
	 */
	public static String getForwardHtml(Context context, String oldHtmlInfo, String oldMailSign) {
		String forCardHtml = getFromAssets(context, "mail/forwarding_mail.html");
		if (TextUtils.isEmpty(forCardHtml))
			return "";
		String html = "";
		// A null or empty old body just removes the {OLDMAIL} marker.
		if(TextUtils.isEmpty(oldHtmlInfo))
			html = forCardHtml.replace("{OLDMAIL}","");
		else 
			html = forCardHtml.replace("{OLDMAIL}", oldHtmlInfo);
		
		html = html.replace("{OLDMAIL2}","");
		// The forward page becomes the old-body content of the send template, so the result also
		// carries the send layout and the signature.
		return getMailSendHtml(context, html, oldMailSign);
	}

	/**
	 * 获取回复的html
	 */
	public static String getReplyHtml(Context context) {
		return "";
	}

	public static String getDraftHtml(Context context) {
		return "";
	}
	

	
	/**
	 * 从草稿箱
	 */
	public static String getDraftHtml(Context context, String oldHtmlInfo) {
		String fromAssets = getFromAssets(context,
				"mail/mail_send_caogao.html");
		if (TextUtils.isEmpty(fromAssets))
			return "";
		else {
			// As with the send template, {OLDHTMLINFO} is blanked when there is no old body; no
			// signature is added here.
			if (TextUtils.isEmpty(oldHtmlInfo))
				return fromAssets.replace("{OLDHTMLINFO}", "");
			else {
				fromAssets = fromAssets.replace("{OLDHTMLINFO}", oldHtmlInfo);
				return fromAssets;
			}
		}
	}

	/**
	 * 获取附件图标
	 */
	public static int getFileTypeImg(String fileName) {
		// Matches on the lowercased suffix without a dot, so "Report.DOCX" becomes "report.docx",
		// fails "doc", matches "docx" and gets the Word icon; fileName must be non-null.
		fileName = fileName.toLowerCase();
		if (fileName.endsWith("jpg") || fileName.endsWith("png")
				|| fileName.endsWith("jpeg") || fileName.endsWith("bmp")
				|| fileName.endsWith("gif"))
			return R.drawable.oa_mail_icon_image;
		else if (fileName.endsWith("pdf"))
			return R.drawable.oa_mail_icon_pdf;
		
		else if (fileName.endsWith("true"))
			return R.drawable.oa_mail_icon_pdf;
		else if (fileName.endsWith("xls") || fileName.endsWith("xlsx"))
			return R.drawable.oa_mail_icon_excel;
		else if (fileName.endsWith("doc") || fileName.endsWith("docx"))
			return R.drawable.oa_mail_icon_word;
		else if (fileName.endsWith("ppt") || fileName.endsWith("pptx"))
			return R.drawable.oa_mail_icon_ppt;
		else if (fileName.endsWith("txt"))
			return R.drawable.oa_mail_icon_txt;
		else if (fileName.endsWith("zip"))
			return R.drawable.oa_mail_icon_zip;
		else if(fileName.endsWith("amr"))
		    return R.drawable.oa_reocrd_icon;
		else if(fileName.endsWith("mp4")|| fileName.endsWith("3gp"))
			return R.drawable.word_video_icon;
		else
			return R.drawable.oa_mail_icon_unknown;
	}


	/**
	 * One formatter shared by every date method; its pattern is replaced on each call, so every
	 * use must hold the lock.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat();

	public static synchronized String getDateMinuteFormat(Date date) {
		// Gives year-month-day with hours and minutes, no seconds.
		return getDateFormat(date, "yyyy-MM-dd HH:mm");
	}
	
	public static synchronized String getDateMilliFormat(Date date){
		return getDateFormat(date, "yyyy-MM-dd HH:mm:ss,SSS");
	}
	
	public static synchronized String getNotifyDateMilliFormat(Date date){
		return getDateFormat(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static synchronized String getDateFormat(Calendar cal, String fmt) {
		return getDateFormat(cal.getTime(), fmt);
	}

	public static synchronized String getDateFormat(Date date, String fmt) {
		synchronized (sdf) {
			// Applying the pattern and formatting must run as one step, otherwise another call
			// could switch the pattern in between.
			sdf.applyPattern(fmt);
			return sdf.format(date);
		}
	}

}
