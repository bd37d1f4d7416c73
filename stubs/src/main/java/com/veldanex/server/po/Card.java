// Stand-in for the maker's Card: a member card, of which the plug-in shows only the number.
package com.veldanex.server.po;

public class Card {

	private String cardNum = "";

	public Card() {
	}

	public Card(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
}
