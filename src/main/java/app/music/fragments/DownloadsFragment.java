/*
 * Adds no members to androidx Fragment; the tests expect it only once storage permission is
 * granted.
 */
package app.music.fragments;

public class DownloadsFragment extends androidx.fragment.app.Fragment {
}
