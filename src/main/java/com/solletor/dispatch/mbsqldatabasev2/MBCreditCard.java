/*
 * Plain holder for one row of the credit_card table, which MBCreditCardDBHandling fills and reads
 * through the package-private fields, so the getters and setters serve code outside this package.
 */
package com.solletor.dispatch.mbsqldatabasev2;

/** A stored card: its payment token and what is shown of it (the last digits of the number). */
public class MBCreditCard {
	/**
	 * Set only from the database row; there is no setter, and updates and deletes in
	 * MBCreditCardDBHandling match on it.
	 */
	int id;
	String cardNumber;
	String cardBrand;
	String expiry;
	String zip;
	String email;
	String token;
	/**
	 * Starts empty, so a card never given a nickname is stored as an empty string rather than
	 * null.
	 */
	String nickname = "";

	public int getId() {
		return id;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCardBrand() {
		return cardBrand;
	}

	public void setCardBrand(String cardBrand) {
		this.cardBrand = cardBrand;
	}

	public String getExpiry() {
		return expiry;
	}

	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
