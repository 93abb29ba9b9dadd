/*
 * Adds no members to androidx Fragment; the drawer test expects MainActivity to show it.
 */
package app.music.fragments;

public class AlbumsFragment extends androidx.fragment.app.Fragment {
}
