/*
 * Holds one message's id, title, content, creation time and read flag.
 */
package com.weldera.jincaopan.bean;

/**
 * 站内消息
 */
public class MessageBean {

	private String inboxId;
	private String title;
	private String content;
	private String createAt;
	/**
	 * A boolean defaults to false, so a message counts as unread until setRead(true) is called.
	 */
	private boolean read;

	public String getInboxId() {
		return inboxId;
	}

	public void setInboxId(String inboxId) {
		this.inboxId = inboxId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateAt() {
		return createAt;
	}

	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
