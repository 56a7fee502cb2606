/*
 * Stores one text message for an account as a row of the messages table.
 */
package com.galnozo.myusage.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "messages")
public class Message {
		
	@DatabaseField
    protected String accountId;
	/**
	 * The database generates id on insert. A new instance holds 0 until ORMLite creates the row
	 * and writes the new key back.
	 */
	@DatabaseField(generatedId=true)
    protected long id;
	@DatabaseField
    protected String message_text;
	
	
	public String getAccountId() {
		return accountId;
	}
	public String getMessageText() {
		return message_text;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	/**
	 * The accessors use the name messageText, while the field and its default column keep
	 * message_text.
	 */
	public void setMessageText(String message_text) {
		this.message_text = message_text;
	}
	
}
