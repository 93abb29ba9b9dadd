/*
 * Adds no members to androidx Fragment; MainActivity shows it from the drawer.
 */
package app.music.fragments;

public class ArtistFragment extends androidx.fragment.app.Fragment {
}
