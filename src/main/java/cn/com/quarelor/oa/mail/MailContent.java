package cn.com.quarelor.oa.mail;

import java.io.Serializable;
import java.util.List;

/**
 * One mail as the mail server returns it (mail4m_getContentOfMail.do, read with Gson) or as it is
 * rebuilt from a stored draft/sent mail: senders and receivers, subject, HTML body and
 * attachments. dbId is the local record a draft came from (0 for none).
 */
public class MailContent implements Serializable {

    private List<User> from;
    private List<User> to;
    private List<User> cc;
    private List<User> bcc;
    private String subject;
    private String msgContent;
    private List<Attachment> attachments;
    private long dbId;

    public List<User> getFrom() {
        return from;
    }

    public List<User> getTo() {
        return to;
    }

    public void setTo(List<User> to) {
        this.to = to;
    }

    public List<User> getCc() {
        return cc;
    }

    public void setCc(List<User> cc) {
        this.cc = cc;
    }

    public List<User> getBcc() {
        return bcc;
    }

    public void setBcc(List<User> bcc) {
        this.bcc = bcc;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId == null ? 0 : dbId;
    }

    /**
     * A sender or receiver: OA user id and name.
     */
    public static class User implements Serializable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * An attachment of a received or stored mail: its name, size, server url and, once
     * downloaded or when it was sent from here, the local path.
     */
    public static class Attachment implements Serializable {
        private String name;
        private String size;
        private String url;
        private String localPath;
        private boolean isFolder;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public boolean isFolder() {
            return isFolder;
        }

        public void setIsFolder(boolean isFolder) {
            this.isFolder = isFolder;
        }
    }

    /**
     * A file attached in the mail editor: local path and size, and the server path once it is
     * uploaded.
     */
    public static class AttachFile implements Serializable {
        private String name;
        private String path;
        private long fileSize;
        private String serverPath;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public String getServerPath() {
            return serverPath;
        }

        public void setServerPath(String serverPath) {
            this.serverPath = serverPath;
        }
    }
}
