// Stand-in for the maker's Customer: a shop member. Text fields are "" rather than null when
// unknown; card is null when no card is assigned.
package com.veldanex.server.po;

public class Customer {

	private String id = "";
	private String name = "";
	private String telephone = "";
	private String mobile = "";
	private String email = "";
	private Card card;
	/** Text "yyyy-MM-dd HH:mm:ss". */
	private String createTime = "";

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

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
