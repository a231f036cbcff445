/*
 * Callback pair for reporting a login, with a String argument, and a logout.
 */
package vn.lanbevan.mobo.view;

public interface OnLoginListener {
	public void onLoginListener(String author);

	public void onLogoutListener();
}
