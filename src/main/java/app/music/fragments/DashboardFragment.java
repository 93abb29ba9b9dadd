/*
 * Adds no members to androidx Fragment; the tests expect it as the home fragment.
 */
package app.music.fragments;

public class DashboardFragment extends androidx.fragment.app.Fragment {
}
