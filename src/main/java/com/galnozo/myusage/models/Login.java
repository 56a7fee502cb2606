/*
 * Stores a login name with its password and token as a row of the logins table. It is keyed by the
 * login string itself, so each login name has at most one row.
 */
package com.galnozo.myusage.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "logins")
public class Login{

	/**
	 * The login string is the caller-assigned primary key, so changing it on a saved object refers
	 * to a different row.
	 */
	@DatabaseField(id = true)
	private String accountLogin;
	
	/**
	 * The values are stored and returned exactly as set; no conversion happens in this class.
	 */
	@DatabaseField
    private String password;
	
	@DatabaseField
    private String token;

	
	public String getAccountLogin() {
		return accountLogin;
	}

	public String getPassword() {
		return password;
	}

	public String getToken() {
		return token;
	}

	public void setAccountLogin(String accountLogin) {
		this.accountLogin = accountLogin;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
			
}
