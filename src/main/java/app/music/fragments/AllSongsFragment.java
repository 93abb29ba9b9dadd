/*
 * Adds no members to androidx Fragment; the drawer test expects it from menu item one.
 */
package app.music.fragments;

public class AllSongsFragment extends androidx.fragment.app.Fragment {
}
