/*
 * Plain holder for one friend's name, user id and picture URL.
 */
package com.selvarix.wordcraft;

public class FacebookUser {
	public String name;
	public String userId;
	public String pictureUrl;
}
