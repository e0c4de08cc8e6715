/*
 * Contract for the social layer: setup, tracked credentials, score submission, the leaderboard and
 * item box screens, and login state.
 */
package com.soltarel.social;

public interface ISocial {
	void initSocial();

	void trackUser(String userid, String userpass);

	void submitScore(int score, boolean withTips);

	void showLeaderboard();

	void showItemBox();

	boolean isLogin();

	void setLogin(boolean flag);

	String getUserId();

	String getUserPass();
}
