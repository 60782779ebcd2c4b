/*
 * Sends composed mail, given as JSON, to the server on a background thread and keeps a local
 * record of each mail through MailDBModel. A public sendMail call first stores a record with
 * send_flag 0 and mode_flag 0 and broadcasts a "sending" icon. It then uploads any attachment that
 * has no server path, posts the mail with toSendMail, and in the response callback rewrites the
 * same record as sent (send_flag 2, mode_flag 1) or failed (send_flag 1, followed by sendFail).
 * saveDraft stores a record with mode_flag 2 on the caller's thread and never contacts the server.
 */
package cn.com.quarelor.oa.mail;

import android.content.Intent;
import android.text.TextUtils;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.mail.MailContent.AttachFile;
import cn.com.quarelor.oa.models.MailDBModel;
import cn.com.quarelor.word.util.FileUtil;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getInstance creates one shared instance on first use, and that instance owns the thread pool
 * every send runs on.
 */
public class SendMailService {

	/**
	 * A cached pool starts threads as needed and reuses idle ones, so several sends can run at
	 * once, each on its own thread.
	 */
	private ExecutorService threadPool;
	private static SendMailService instance;

	private SendMailService() {
		threadPool = Executors.newCachedThreadPool();
	}

	/**
	 * After destroy, the next getInstance builds a new service with its own pool.
	 */
	public void destroy() {
		// shutdown lets tasks already submitted finish, but any later execute on this old instance
		// is rejected, so callers must fetch getInstance again.
		threadPool.shutdown();
		instance = null;
	}

	public static SendMailService getInstance() {
		if (instance == null) {
			instance = new SendMailService();
		}
		return instance;
	}

	/**
	 * 在线发送邮件到服务器
	 * @param obj
	 */
	private void toSendMail(final JSONObject obj, final List<AttachFile> attachFiles, final MailDBModel dbModel) {

		// The JSON text of obj is posted as the body to the SEND_MAIL URL, and the result arrives
		// in the handler callbacks, which update the record passed in as dbModel.
		try {

			OkHttpUtils.getInstance();
			OkHttpUtils
					.postString()
					.url(MailConstants.SEND_MAIL())
					.content(obj.toString())
					.build().execute(new MyAsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					// Any response text containing "success" counts as sent, for example
					// {"result":"success"}; every other text takes the failure branch below.
					if (content.contains("success")) {

						// For a plain mail attachFiles is null, so the attach value stored at the
						// start is kept and only the flags change.
						SendMailService.this.saveToSendMail(attachFiles, obj, 2, dbModel);

						// The "model" extra carries the sent-icon drawable resource id, where the
						// start broadcast carried the sending icon.
						Intent intent = new Intent(
								"cn.com.quarelor.mobileOffice_standard.mail_state_action");
						intent.putExtra("model", R.drawable.oa_mail_icon_sent);
						MyOAApp.getInstance().getAPP().sendBroadcast(intent);

						Intent toastIntent = new Intent("cn.com.quarelor.oa.toast");
						toastIntent.putExtra(
								"msg",
								MyOAApp.getInstance().getAPP()
										.getString(R.string.oa_mail_send_success));
						// NEW_TASK is required because the toast activity is started from the
						// application context rather than from an activity.
						toastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MyOAApp.getInstance().getAPP().startActivity(toastIntent);

						// 刷新界面
						Intent refreshIntent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
						MyOAApp.getInstance().getAPP().sendBroadcast(refreshIntent);

					} else {
						SendMailService.this.saveToSendMail(attachFiles, obj, 1, dbModel); // 保存到数据库
						// 发送失败发送广播
						SendMailService.this.sendFail();
					}
				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					SendMailService.this.saveToSendMail(attachFiles, obj, 1, dbModel); // 保存到数据库
					// 发送失败发送广播
					SendMailService.this.sendFail();
				}
			});

		} catch (Exception e) {
		}

	}

	/**
	 * Saving touches the database, so the whole job runs on the pool. When saveBeginMail returns
	 * null, for example because obj lacks "title" or "contant", nothing is sent and no broadcast
	 * is made.
	 */
	public void sendMail(final JSONObject obj) {
		threadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				final MailDBModel dbModel = saveBeginMail(null, obj);	// 保存到数据库
				if (dbModel == null) {
					return;
				}
				toSendMail(obj, null, dbModel);
			}
		});
	}

	/**
	 * The failure broadcast carries state -1 in place of an icon, and a toast activity shows the
	 * send-failed string.
	 */
	private void sendFail() {
		Intent intent = new Intent(
				"cn.com.quarelor.mobileOffice_standard.mail_state_action");
		intent.putExtra("state", -1);
		MyOAApp.getInstance().getAPP().sendBroadcast(intent);

		Intent toastIntent = new Intent("cn.com.quarelor.oa.toast");
		toastIntent.putExtra("msg",
				MyOAApp.getInstance().getAPP()
						.getString(R.string.oa_mail_send_fail));
		toastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyOAApp.getInstance().getAPP().startActivity(toastIntent);
	}

	/**
	 * 发送带附件邮件
	 * 
	 * @param attachments
	 * @param obj
	 */
	public void sendMail(String attachments, final JSONObject obj) {
		// attachments is a JSON array text in which each item needs "name" and "size", while "url"
		// and "local_url" default to "". For example,
		// [{"name":"a.pdf","size":1024,"local_url":"/sdcard/a.pdf"}] yields one AttachFile with an
		// empty server path, which will be uploaded. A parse error ends the call without sending.
		try {
			// A null or empty string means no attachments and uses the plain path.
			if (TextUtils.isEmpty(attachments))
				sendMail(obj);
			else {
                JSONArray arrays = new JSONArray(attachments);
                List<AttachFile> attachFiles = new ArrayList<>();
                for (int i = 0; i < arrays.length(); i++) {
                    AttachFile attachFile = new AttachFile();
                    JSONObject object = arrays.getJSONObject(i);
                    attachFile.setName(object.getString("name"));
                    attachFile.setFileSize(object.getLong("size"));
                    attachFile.setServerPath(object.has("url")?object.getString("url"):"");
                    attachFile.setPath(object.has("local_url")?object.getString("local_url"):"");

                    attachFiles.add(attachFile);
                }

                sendMail(attachFiles, obj);
            }
		} catch (Exception e) {
		}
	}

	/**
	 * 发送带附件邮件
	 * 
	 * @param attachFiles
	 * @param obj
	 */
	public void sendMail(final List<AttachFile> attachFiles, final JSONObject obj) {
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {

					final MailDBModel dbModel = saveBeginMail(attachFiles, obj);	// 保存到数据库
					if (dbModel == null) {
						return;
					}

					JSONArray jsonArray = new JSONArray();
					int i = 0;
					// Files that already have a server path are reused as they are; the others are
					// uploaded one at a time, in list order, on this worker thread.
					for (AttachFile attachFile : attachFiles) {

						if (!TextUtils.isEmpty(attachFile.getServerPath())) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("name", attachFile.getName());
							jsonObject.put("size", attachFile.getFileSize());
							jsonObject.put("url", attachFile.getServerPath());

							// The counter i only advances when an item is added, so the array
							// stays dense and keeps the list order.
							jsonArray.put(i++, jsonObject);
						} else {
							JSONObject jsonObject = upload(attachFile);
							if (jsonObject != null) {
								jsonArray.put(i++, jsonObject);
								// The uploaded url is written back onto the AttachFile, so the
								// record saved afterwards lists the server path.
								attachFile.setServerPath(jsonObject.getString("url"));
							} else {
                                // The first upload that returns null stops the send: the record is
                                // marked failed and no mail request is made.
                                saveToSendMail(attachFiles, jsonObject, 1, dbModel); // 保存到数据库
                                // 发送失败发送广播
                                sendFail();
                                return;
                            }
						}
					}

					// Both keys are set only when at least one attachment exists; with two files
					// attachCount is the string "2".
					if (jsonArray.length() > 0) {
						obj.put("attach", jsonArray);
                        obj.put("attachCount", String.valueOf(jsonArray.length()));
					}

					toSendMail(obj, attachFiles, dbModel);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

    /**
     * Streams the local file as the raw request body to the UPLOAD_FILE URL. It returns {name,
     * size, url} only when the status is 200 and the reply JSON has "filePath", and returns null
     * otherwise or on any exception.
     */
    private JSONObject upload(AttachFile filePath) {
        JSONObject jsonObject = null;
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        FileInputStream fs = null;
        try {
            // The URL-encoded attachment name is substituted into the upload URL template with String.format.
            URL url = new URL(String.format(MailConstants.UPLOAD_FILE(),
                    URLEncoder.encode(filePath.getName(), "UTF-8").replace("+", "%20")));
            // https connections keep the default certificate and host name checks
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(30 * 1000);
            conn.setConnectTimeout(30 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false); // 不允许缓存
            conn.setRequestProperty("Accept-Charset", "utf-8"); // 设置编码
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            os = conn.getOutputStream();

            // The path comes from local_url, so an empty or missing file makes FileInputStream
            // throw and upload return null.
            File file = new File(filePath.getPath());
            fs = new FileInputStream(file);
            // The file is copied in 4096-byte chunks; a 10000-byte file goes out as 4096, 4096 and
            // 1808 bytes.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = fs.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }

            os.flush();
            is = conn.getInputStream();

            // HttpURLConnection usually throws from getInputStream on error statuses, which ends
            // in the catch below; any status other than 200 leaves the result null.
            if (conn.getResponseCode() == 200) {
                os.close();
                String text = FileUtil.readStringFromInputStream(is);
                JSONObject object = new JSONObject(text);
                if (object.has("filePath")) {
                    jsonObject = new JSONObject();
                    jsonObject.put("name", filePath.getName());
                    // The size is read from the file on disk, not taken from the AttachFile.
                    jsonObject.put("size", file.length());
                    jsonObject.put("url", object.getString("filePath"));

                }
            } else {
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection and both streams are released here whether the upload succeeded or
            // not.
            if (conn != null)
                conn.disconnect();

            if (fs != null) {
                try {
                    fs.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

	/**
	 * Updates the record created by saveBeginMail after a send attempt: state 2 means sent, any
	 * other value means failed. When a list is given, the attach column is rebuilt from it,
	 * including any server paths filled in by uploads.
	 */
	private void saveToSendMail(List<AttachFile> attachFiles, JSONObject obj, int state, MailDBModel dbModel) {
        try {
            if (attachFiles != null && attachFiles.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                int i = 0;
                for (AttachFile attachFile : attachFiles) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", attachFile.getName());
                    jsonObject.put("size", attachFile.getFileSize());
                    jsonObject.put("url", attachFile.getServerPath());
                    jsonObject.put("local_url", attachFile.getPath());

                    jsonArray.put(i++, jsonObject);
                }
                dbModel.setMail_attach(jsonArray.toString());
            }

            // Flag mapping: sent gives mode_flag 1 and send_flag 2, while failed leaves mode_flag
            // as it was and sets send_flag 1.
            if (state == 2) {
                dbModel.setMode_flag(1);
                dbModel.setSend_flag(2);
            } else {
                dbModel.setSend_flag(1);
            }

            // save is called on the same model object stored at the start of the send.
            dbModel.save();
        } catch (Exception e) {
        }


    }

    /**
     * 开始发送时保存邮件到数据库
     * @param attachFiles
     * @param obj
     * @return
     */
    private MailDBModel saveBeginMail(List<AttachFile> attachFiles, JSONObject obj) {

        // Stores a snapshot before any network work: the title, the attachment list as JSON, the
        // whole obj as the body, flags 0 and 0, the current user's id, and a millisecond
        // timestamp.
        try {
            MailDBModel dbModel;
            String attach = "";
            if (attachFiles != null && attachFiles.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                int i = 0;
                for (AttachFile attachFile : attachFiles) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", attachFile.getName());
                    jsonObject.put("size", attachFile.getFileSize());
                    jsonObject.put("url", attachFile.getServerPath());
                    jsonObject.put("local_url", attachFile.getPath());

                    jsonArray.put(i++, jsonObject);
                }
                attach = jsonArray.toString();
            }

            dbModel = new MailDBModel();
            dbModel.setMail_title(obj.getString("title"));
            dbModel.setMail_attach(attach);
            dbModel.setMail_body(obj.toString());
            dbModel.setSend_flag(0);
            dbModel.setMode_flag(0);
            dbModel.setUserId(MyOAApp.getInstance().getAccount().getUserId());
            dbModel.setTime(String.valueOf(System.currentTimeMillis()));
            String contant = obj.getString("contant");
            // The description keeps at most the first 200 characters of "contant"; a 350-character
            // text is stored as its first 200.
            dbModel.setMail_desc(contant.length()>200?contant.substring(0,200):contant);
            dbModel.save();

            // 正在发送发送广播
            Intent intent = new Intent(
                    "cn.com.quarelor.mobileOffice_standard.mail_state_action");
            // The sending icon is broadcast only after the record is saved, so a listener that
            // reloads sees the new row.
            intent.putExtra("model", R.drawable.oa_mail_icon_send);
            MyOAApp.getInstance().getAPP().sendBroadcast(intent);
            return dbModel;
        } catch (Exception e) {

        }

	    // null tells both sendMail paths to stop before any upload or post.
	    return null;
    }

    /**
     * Saves a draft record that mirrors saveBeginMail, except that mode_flag is 2 and no broadcast
     * is sent; any exception, such as a missing "title" or "contant" key, leaves nothing saved.
     */
    public void saveDraft(List<AttachFile> attachFiles, JSONObject obj, long id) {
	    try {
            String attach = "";
            if (attachFiles != null && attachFiles.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                int i = 0;
                for (AttachFile attachFile : attachFiles) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", attachFile.getName());
                    jsonObject.put("size", attachFile.getFileSize());
                    jsonObject.put("url", attachFile.getServerPath());
                    jsonObject.put("local_url", attachFile.getPath());

                    jsonArray.put(i++, jsonObject);
                }
                attach = jsonArray.toString();
            }

            MailDBModel dbModel = new MailDBModel();
            dbModel.setMail_title(obj.getString("title"));
            dbModel.setMail_attach(attach);
            dbModel.setMail_body(obj.toString());
            dbModel.setSend_flag(0);
            dbModel.setMode_flag(2);
            dbModel.setUserId(MyOAApp.getInstance().getAccount().getUserId());
            dbModel.setTime(String.valueOf(System.currentTimeMillis()));
            String contant = obj.getString("contant");
            dbModel.setMail_desc(contant.length()>200?contant.substring(0,200):contant);
            // A positive id is set as mId so the save targets that existing draft, while 0 or a
            // negative id saves a new record.
            if (id > 0) {
                dbModel.mId = id;
            }
            dbModel.save();
        } catch (Exception e) {

        }
    }
}
