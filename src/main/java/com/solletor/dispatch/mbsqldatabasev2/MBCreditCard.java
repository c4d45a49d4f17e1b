package com.solletor.dispatch.mbsqldatabasev2;

/** A stored card: its payment token and what is shown of it (the last digits of the number). */
public class MBCreditCard {
	int id;
	String cardNumber;
	String cardBrand;
	String expiry;
	String zip;
	String email;
	String token;
	String nickname = "";

	public int getId() {
		return id;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getCardBrand() {
		return cardBrand;
	}

	public String getExpiry() {
		return expiry;
	}

	public String getZip() {
		return zip;
	}

	public String getEmail() {
		return email;
	}

	public String getToken() {
		return token;
	}

	public String getNickname() {
		return nickname;
	}
}
