/*
 * SessionHelper.load calls onComplete once it has set Constants.isLogged from the stored session.
 */
package app.music.listeners;

public interface SessionListener {
    void onComplete();
}
