// Stand-in for the CCAnalyse analytics SDK's account (outside code that can't be had here): keeps
// nothing of its own; each call is recorded in CCAnalyse.calls under the account id.
package com.valnetec.analyse.game;

import com.valnetec.CCAnalyse;

public class CCAccount {
	private final String accountId;

	private CCAccount(String accountId) {
		this.accountId = accountId;
	}

	public static CCAccount createAccount(String accountId) {
		CCAnalyse.calls.add("CCAccount.createAccount(" + accountId + ")");
		return new CCAccount(accountId);
	}

	public static void accountLogin(CCAccount account) {
		CCAnalyse.calls.add("CCAccount.accountLogin(" + account.accountId + ")");
	}

	public void setName(String name) {
		CCAnalyse.calls.add("CCAccount.setName(" + accountId + ", " + name + ")");
	}

	public void setLevel(int level) {
		CCAnalyse.calls.add("CCAccount.setLevel(" + accountId + ", " + level + ")");
	}

	public void setGameServer(String server) {
		CCAnalyse.calls.add("CCAccount.setGameServer(" + accountId + ", " + server + ")");
	}

	public void setAccountType(String type) {
		CCAnalyse.calls.add("CCAccount.setAccountType(" + accountId + ", " + type + ")");
	}
}
