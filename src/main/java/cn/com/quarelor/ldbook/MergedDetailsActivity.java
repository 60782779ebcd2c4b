/*
 * Shows the individual messages inside a merged message. The intent's "mergedcontent" string is
 * split on "||" into a title, a chat type code and a ';'-separated list of message IDs. Both
 * getBarTitle and initresource do this parse, so the fields are set whichever runs first. onCreate
 * registers the activity as the static merged-message listener, then, if a network is available,
 * sends a fetch request for those IDs from a background executor. The reply comes back through
 * getMergedMsgSuccess, which turns each server record into a MessagePojo and hands the list to the
 * adapter on the UI thread.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.BaseChatAdapter;
import cn.com.quarelor.ldbook.adapter.MergedDetailAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.listener.MergedMsgListener;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.word.widget.WaterMarkWidget;

import java.util.ArrayList;

public class MergedDetailsActivity extends BaseActivity implements ConfigureTitleBar, MergedMsgListener {


    /**
     * First "||" segment of the merged content. It stays unset when the content cannot be parsed.
     */
    private String title;
    /**
     * Raw chat type code from the second segment. Only 0, 1 and 2 are mapped to mChatType.
     */
    private int chatType;
    private String sender, talker;
    private String mergedMsgContent;
    /**
     * Chat type sent with the request. It stays null when the code is not 0, 1 or 2.
     */
    private Method.ChatType mChatType;
    private ListView listView;
    private BaseChatAdapter adapter;
    /**
     * Message IDs that are sent in the fetch request. Each successful parse replaces its contents.
     */
    private Method.StrList msgIDList = new Method.StrList();
    private MergedDetailAdapter mMergedDetailAdapter;
    /**
     * Filled on the thread that delivers the reply, then read by the runnable that runOnUiThread
     * posts.
     */
    private ArrayList<MessagePojo> mergedMsgPojo = new ArrayList<>();


    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.to_back;
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        };
        return item;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    /**
     * Parses the intent again so the title exists even if the title bar asks before initresource
     * has run. It returns null when the content lacks "||" or has fewer than three segments.
     */
    @Override
    public String getBarTitle() {
        mergedMsgContent = getIntent().getStringExtra("mergedcontent");
        getTitleandMsgIDList(mergedMsgContent);
        return title;
    }

    private void onBackClick() {
        finish();
    }

    /**
     * The order matters here. initresource must fill sender, msgIDList and mChatType before
     * initdata builds the request from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merged_list);
        initresource();
        initdata();
        setlistener();
    }

    /**
     * Without a network the activity shows a toast and closes itself without sending any request.
     */
    private void initdata() {
        boolean b = UtilsHelper.haveInternet();
        if (b) { //有网络
            request();
        } else {
            ToastUtil.showMessage(MergedDetailsActivity.this, R.string.network_not_available); //提示文字
            finish();
        }
    }


    /**
     * The progress dialog is posted to the UI thread, while building and sending the request run
     * on the shared executor. The dialog is dismissed in getMergedMsgSuccess when the reply
     * arrives.
     */
    public void request() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.geting_mergedmsg_tip);
            }
        });
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                // Uses the current user's ID, the "mergedsender" extra and the IDs and chat type
                // parsed from the merged content.
                byte[] data = SendRequest.GetMergerTransMsg(MyApp.getInstance().getAccount().getUserid(), sender, msgIDList, mChatType);
                PushSDK.getInstance().sendData(MergedDetailsActivity.this, data);
            }
        });

    }

    /**
     * 初始化
     */
    private void initresource() {
        //将intent数据传给控件
        mergedMsgContent = getIntent().getStringExtra("mergedcontent");
        // Registered before request() runs so that the reply can reach this instance. onDestroy
        // clears it.
        AutostartServer.mergedMsgListener = this;
        getTitleandMsgIDList(mergedMsgContent);
        sender = getIntent().getStringExtra("mergedsender");
        talker = getIntent().getStringExtra("mergedspeakid");
        // The watermark is shown only when the mark type is 1. Its second argument is true only
        // when the DEEPER_WATER_MARK setting equals 1, and that setting defaults to 0.
        WaterMarkWidget mark = (WaterMarkWidget) findViewById(R.id.mark);
        if (MyApp.getInstance().getMarkType() == 1) {
            mark.setVisibility(View.VISIBLE);
            mark.setMark(MyApp.getInstance().getAccount().getUsername(), Constant.getValue("DEEPER_WATER_MARK", 0) == 1);

        }
        listView = (ListView) findViewById(R.id.merged_list);
        // Starts empty and is bound to talker. It is attached to the list view only when a
        // non-empty reply arrives.
        adapter = new MergedDetailAdapter(MergedDetailsActivity.this, new ArrayList<MessagePojo>(), talker);
    }

    /**
     * 获取标题和msgID字符串
     */
    private void getTitleandMsgIDList(String mergedMsgContent) {
        String tempTitle = mergedMsgContent;
        // With null input, or input without "||", every field keeps its previous value.
        if (tempTitle != null && tempTitle.contains("||")) {
            String[] titles = tempTitle.split("\\|\\|");
            // split drops trailing empty strings, so "t||0||" yields only ["t", "0"]. That has
            // fewer than three parts and leaves all fields unchanged.
            if (titles != null && titles.length > 2) {
                title = titles[0];
                chatType = Integer.valueOf(titles[1]);
                if (chatType == 0) {
                    mChatType = Method.ChatType.User_Chat;//单聊
                } else if (chatType == 1) {
                    mChatType = Method.ChatType.Group_Chat; //群聊
                } else if (chatType == 2) {
                    mChatType = Method.ChatType.Meet_Chat;//会议
                }
                String messageIDs = titles[2];
                String[] tempTitles = messageIDs.split(";");
                // One or more IDs replace msgIDList. A part without ';' holds a single ID.
                if (tempTitles != null && tempTitles.length > 0) {
                    if (msgIDList != null && msgIDList.size() > 0) {
                        msgIDList.clear();
                    }
                    for (int i = 0; i < tempTitles.length; i++) {
                        String messageID = tempTitles[i];
                        msgIDList.add(messageID);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setlistener() {

    }

    /**
     * Builds the list on the thread that delivers the reply and posts only the adapter update to
     * the UI thread. User_Chat reads the user list. Every other chat type, null included, reads
     * the group list. An empty or null list leaves the screen unchanged apart from dismissing the
     * dialog.
     */
    @Override
    public void getMergedMsgSuccess(final String sender, final String talker, final Method.ChatType mChatType, Method.UserMsgInfoList2 vUserMsgInfoList2, Method.GroupMsgInfoList4 vGroupMsgInfoList4) {
        dismissProgressDialog();
        if (mChatType == Method.ChatType.User_Chat) {//个人
            if (vUserMsgInfoList2 != null && vUserMsgInfoList2.size() > 0) {
                // Earlier results are cleared, so a repeated reply replaces the list instead of
                // appending to it.
                if (mergedMsgPojo != null && mergedMsgPojo.size() > 0) {
                    mergedMsgPojo.clear();
                }
                // Walks the reply from last to first, which reverses its order. Local ids count
                // down from 0, so with three records the last one gets 0 and the first gets -2.
                long id = 0;
                for (int i = vUserMsgInfoList2.size() - 1; i >= 0; i--) {
                    Method.UserMsgInfo2 userMsgInfo2 = vUserMsgInfoList2.get(i);
                    MessagePojo pojo = new MessagePojo();
                    pojo.setSender(userMsgInfo2.szSrcUserID);
                    pojo.setTalker(userMsgInfo2.szDstUserID);
                    pojo.setMsgType(getIntMsgType(userMsgInfo2.typeMsg));
                    pojo.setServerTime(userMsgInfo2.ulMsgTime);
                    pojo.setCreateTime(userMsgInfo2.ulMsgTime);
                    pojo.setCid(MyApp.getInstance().getAccount().getCid());
                    pojo.setServerId(userMsgInfo2.szMsgID);
                    pojo.setMsg(userMsgInfo2.szText);
                    // Example: an image "p.jpg||x" keeps msgType 1 with content "p.jpg". Text
                    // containing "||map" becomes msgType 4 with the part before the first "||" as
                    // content. Text without "||" leaves content unset.
                    if (userMsgInfo2.typeMsg == Method.MessageType.MessageType_Image || userMsgInfo2.typeMsg == Method.MessageType.MessageType_Face) {
                        if (userMsgInfo2.szText.contains("||") && !userMsgInfo2.szText.contains("||map")) {
                            String[] tempText = userMsgInfo2.szText.split("\\|\\|");
                            if (tempText != null && tempText.length > 1) {
                                pojo.setContent(tempText[0]);
                            }
                        } else if (userMsgInfo2.szText.contains("||map")) {
                            String[] tempText = userMsgInfo2.szText.split("\\|\\|");
                            if (tempText != null && tempText.length > 1) {
                                pojo.setMsgType(4);
                                pojo.setContent(tempText[0]);
                            }

                        }
                    } else if (userMsgInfo2.typeMsg == Method.MessageType.MessageType_File || userMsgInfo2.typeMsg == Method.MessageType.MessageType_NoticeFile) {
                        if (userMsgInfo2.szText.contains("||")) {
                            String[] tempText = userMsgInfo2.szText.split("\\|\\|");
                            if (tempText != null && tempText.length > 1) {
                                pojo.setFilePath(tempText[0]);
                                pojo.setUploadflag(true);
                                pojo.setContent(userMsgInfo2.szText.substring(userMsgInfo2.szText.indexOf("||") + "||".length()));
                            }
                        }
                    } else if (userMsgInfo2.typeMsg == Method.MessageType.MessageType_MicroVideo) {
                        String[] tempText = userMsgInfo2.szText.split("\\|\\|");
                        if (tempText != null && tempText.length > 1) {
                            pojo.setMsgType(5);
                            pojo.setContent(tempText[0]);
                        }

                    } else if (userMsgInfo2.typeMsg == Method.MessageType.MessageType_Sound) {
                        String[] tempText = userMsgInfo2.szText.split("\\|\\|");
                        if (tempText != null && tempText.length > 1) {
                            pojo.setMsgType(2);//0文字消息 1图像消息 2语音消息 3文件消息
                            pojo.setFilePath(tempText[0]);
                            pojo.setContent(tempText[1]);//音频时长
                        }
                    } else {
                        pojo.setContent(userMsgInfo2.szText);
                    }
                    pojo.setIssend(1);
                    pojo.setSuccess(true);
                    pojo.setId(id);
                    mergedMsgPojo.add(pojo);
                    id--;
                }

                if (mergedMsgPojo != null && mergedMsgPojo.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the adapter before loading, so its rows match the new list.
                            // The adapter is attached again on each reply.
                            adapter.clear();
                            adapter.addLoadContents(mergedMsgPojo);
                            ArrayList<ItemRow> itemRows = (ArrayList<ItemRow>) adapter.getdatalist();
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

            }
        } else {
            // Group and meeting chats share this branch. Talker is the group ID, not a user ID.
            if (vGroupMsgInfoList4 != null && vGroupMsgInfoList4.size() > 0) {
                if (mergedMsgPojo != null && mergedMsgPojo.size() > 0) {
                    mergedMsgPojo.clear();
                }
                long id = 0;
                for (int i = vGroupMsgInfoList4.size() - 1; i >= 0; i--) {
                    Method.GroupMsgInfo4 groupMsgInfo4 = vGroupMsgInfoList4.get(i);
                    MessagePojo pojo = new MessagePojo();
                    pojo.setSender(groupMsgInfo4.szSrcUserID);
                    pojo.setTalker(groupMsgInfo4.szDstGroupID);
                    pojo.setMsgType(getIntMsgType(groupMsgInfo4.typeMsg));
                    pojo.setServerTime(groupMsgInfo4.ulMsgTime);
                    pojo.setCreateTime(groupMsgInfo4.ulMsgTime);
                    pojo.setCid(MyApp.getInstance().getAccount().getCid());
                    pojo.setServerId(groupMsgInfo4.szMsgID);
                    pojo.setMsg(groupMsgInfo4.szText);
                    if (groupMsgInfo4.typeMsg == Method.MessageType.MessageType_Image || groupMsgInfo4.typeMsg == Method.MessageType.MessageType_Face) {
                        if (groupMsgInfo4.szText.contains("||") && !groupMsgInfo4.szText.contains("||map")) {
                            String[] tempText = groupMsgInfo4.szText.split("\\|\\|");
                            if (tempText != null && tempText.length > 1) {
                                pojo.setContent(tempText[0]);
                            }
                        } else if (groupMsgInfo4.szText.contains("||map")) {
                            String[] tempText = groupMsgInfo4.szText.split("\\|\\|");
                            if (tempText != null && tempText.length > 1) {
                                pojo.setMsgType(4);
                                pojo.setContent(tempText[0]);
                            }
                        }
                    } else if (groupMsgInfo4.typeMsg == Method.MessageType.MessageType_File || groupMsgInfo4.typeMsg == Method.MessageType.MessageType_NoticeFile) {
                        if (groupMsgInfo4.szText.contains("||")) {
                            String[] tempText = groupMsgInfo4.szText.split("\\|\\|");
                            if (tempText != null && tempText.length > 1) {
                                pojo.setFilePath(tempText[0]);
                                pojo.setUploadflag(true);
                                pojo.setContent(groupMsgInfo4.szText.substring(groupMsgInfo4.szText.indexOf("||") + "||".length()));
                            }
                        }
                    } else if (groupMsgInfo4.typeMsg == Method.MessageType.MessageType_MicroVideo) {
                        String[] tempText = groupMsgInfo4.szText.split("\\|\\|");
                        if (tempText != null && tempText.length > 1) {
                            pojo.setMsgType(5);
                            pojo.setContent(tempText[0]);
                        }

                    } else if (groupMsgInfo4.typeMsg == Method.MessageType.MessageType_Sound) {
                        String[] tempText = groupMsgInfo4.szText.split("\\|\\|");
                        if (tempText != null && tempText.length > 1) {
                            pojo.setMsgType(2);//0文字消息 1图像消息 2语音消息 3文件消息
                            pojo.setFilePath(tempText[0]);
                            pojo.setContent(tempText[1]);//音频时长
                        }
                    } else {
                        pojo.setContent(groupMsgInfo4.szText);
                    }
                    pojo.setIssend(1);
                    pojo.setSuccess(true);
                    pojo.setId(id);
                    mergedMsgPojo.add(pojo);
                    id--;
                }
                if (mergedMsgPojo != null && mergedMsgPojo.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.clear();
                            adapter.addLoadContents(mergedMsgPojo);
                            ArrayList<ItemRow> itemRows = (ArrayList<ItemRow>) adapter.getdatalist();
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the static reference so later replies are not delivered to this destroyed
        // activity.
        AutostartServer.mergedMsgListener = null;
    }

    /**
     * Maps the server message type to the local integer codes. Example: Sound gives 2 and Face
     * gives 99. Mixed and NoticeMixed both give 6. Any type not listed, or null, gives -1.
     */
    private int getIntMsgType(Method.MessageType messageType) {
        int msgType = -1;
        if (messageType == Method.MessageType.MessageType_Text) {
            msgType = 0;
        } else if (messageType == Method.MessageType.MessageType_Image) {
            msgType = 1;
        } else if (messageType == Method.MessageType.MessageType_Face) {
            msgType = 99;
        } else if (messageType == Method.MessageType.MessageType_Sound) {
            msgType = 2;
        } else if (messageType == Method.MessageType.MessageType_Mixed) {
            msgType = 6;
        } else if (messageType == Method.MessageType.MessageType_File) {
            msgType = 3;
        } else if (messageType == Method.MessageType.MessageType_NoticeText) {
            msgType = 8;
        } else if (messageType == Method.MessageType.MessageType_NoticeMixed) {
            msgType = 6;
        } else if (messageType == Method.MessageType.MessageType_MicroVideo) {
            msgType = 5;
        } else if (messageType == Method.MessageType.MessageType_Tip) {
            msgType = 7;
        } else if (messageType == Method.MessageType.MessageType_NoticeFile) {
            msgType = 9;
        } else if (messageType == Method.MessageType.MessageType_ThirdText) {
            msgType = 10;
        } else if (messageType == Method.MessageType.MessageType_Merger) {
            msgType = 11;
        } else if (messageType == Method.MessageType.MessageType_Signed) {
            msgType = 59;
        }
        return msgType;
    }
}
