/*
 * Posts the bytes of a local file to the attachment upload endpoint in one HTTP request, sending
 * the file name as a header, and parses a 200 reply body as JSON. The connection is kept in a
 * field so cancelUpload, called from another thread, can disconnect it mid-transfer. The upload
 * then fails inside the try block, the exception is caught and null is returned.
 */
package cn.com.quarelor.oa.mail;

import cn.com.quarelor.word.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 邮箱使用,上传邮件附件
 */
public class FileUploadTool
{
	HttpURLConnection conn = null;
	/**
	 * Volatile so a cancel set on another thread is seen by the uploading thread.
	 */
	private volatile boolean cancelled;
	private byte[] buffer = new byte[1024 * 4];

	public JSONObject uploadMailFile(File file)
	{
		FileInputStream fs = null;
		OutputStream os = null;
		InputStream is = null;
		try
		{
			URL url = new URL(MailConstants.OFFICE_TO_PDF());
			conn = (HttpURLConnection) url.openConnection();
			// Checked right after opening, so a cancel that arrived before this point skips the
			// transfer.
			if (cancelled)
				return null;
			conn.setReadTimeout(30 * 1000);// 读取的最长时间
			conn.setConnectTimeout(30 * 1000);// 连接的最长时间
			conn.setRequestMethod("POST");// 使用post来传送数据
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			conn.setRequestProperty("filename", file.getName());
			conn.setConnectTimeout(30 * 1000);// 连接的最长时间
			conn.setReadTimeout(30 * 1000);// 读取的最长时间

			os = conn.getOutputStream();
			fs = new FileInputStream(file);
			// 写文件流到输出流中，相当于发送文件信息
			int len = -1;
			// Copies in 4 KB chunks; read returns -1 only at end of file.
			while ((len = fs.read(buffer)) != -1)
			{
				os.write(buffer, 0, len);
			}
			os.flush();

			// 获取处理结果
			is = conn.getInputStream();
			// For error statuses such as 404, getInputStream above has already thrown, which lands
			// in the catch block and yields null.
			if (conn.getResponseCode() == 200)
			{// 返回成功
				os.close();
				return new JSONObject(FileUtil.readStringFromInputStream(is));
			}
			os.close();

		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (conn != null)
			{
				conn.disconnect();
				conn = null;
			}
			if (fs != null)
			{
				try
				{
					fs.close();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if (is != null)
			{
				try
				{
					is.close();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// Reached on any failure, cancel or non-200 reply.
		return null;
	}

	public void cancelUpload()
	{
		cancelled = true;
		if (conn != null)
		{
			conn.disconnect();
			conn = null;
		}
	}
}
