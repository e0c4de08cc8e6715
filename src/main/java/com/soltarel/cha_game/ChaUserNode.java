/*
 * Mutable record of one listed opponent, filled from the opponent-list reply and kept across loads
 * by email.
 */
package com.soltarel.cha_game;

public class ChaUserNode {
	public String email = "";
	public String nick = "";
	public String msg = "";
	public int a_win = 0;
	public int a_total = 0;
	public int p_win = 0;
	public int p_lose = 0;
	public int win_bonus = 0;
	public int rank = 0;
}
