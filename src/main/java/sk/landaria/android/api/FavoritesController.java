/*
 * Builds favorites requests on the shared JSON endpoint. One lists a page of favorites, while add
 * and delete change a single ad id by sending ADD or DELETE as action_todo. Each returns the raw
 * response text from Net.post.
 */
package sk.landaria.android.api;

public class FavoritesController {
	public static final String DELETE = "del";
	public static final String ADD = "add";

	public static String getFavoritesJson(int page, int countOnPage, String login_user) {
		return Net.post(API.JSON_URL, String.format("action=favorites&action_todo=view&page=%d&countonpage=%d&LOGIN_USER=%s", page, countOnPage, login_user));
	}

	public static String doAction(int id, String action, String login_user) {
		return Net.post(API.JSON_URL, String.format("action=favorites&action_todo=%s&ids=%d&LOGIN_USER=%s", action, id, login_user));
	}

	public static String add(int id, String login_user) {
		return doAction(id, ADD, login_user);
	}

	public static String delete(int id, String login_user) {
		return doAction(id, DELETE, login_user);
	}
}
