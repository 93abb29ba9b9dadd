/*
 * LoadAppDataTask calls onStart before its request, then onResult with the body, result code and
 * message.
 */
package app.music.listeners;

public interface AppDataListener {
    void onStart();

    void onResult(String result, String result_code, String msg);
}
