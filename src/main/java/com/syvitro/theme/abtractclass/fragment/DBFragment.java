package com.syvitro.theme.abtractclass.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvitro.playxpro.DBFragmentActivity;

/**
 * Base of the screens' fragments. DBFragmentActivity.goToFragment hides the previous fragment and
 * names it in this fragment's arguments ("id_fragment" or "name_fragment"); backStack calls
 * backToHome to return to it.
 */
public class DBFragment extends Fragment {
    // false while another fragment is shown over this one
    protected boolean isDBVisibleFragment = true;

    public void setIsDBVisibleFragment(boolean isVisible) {
        this.isDBVisibleFragment = isVisible;
    }

    /**
     * Removes this fragment and shows again the one it was opened over.
     */
    public void backToHome(DBFragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(this);
        Fragment previous = findPrevious(manager);
        if (previous != null) {
            if (previous instanceof DBFragment) {
                ((DBFragment) previous).setIsDBVisibleFragment(true);
            }
            transaction.show(previous);
        }
        transaction.commit();
    }

    private Fragment findPrevious(FragmentManager manager) {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        String name = args.getString("name_fragment");
        if (name != null && !name.isEmpty()) {
            Fragment byTag = manager.findFragmentByTag(name);
            if (byTag != null && byTag != this) {
                return byTag;
            }
        }
        int id = args.getInt("id_fragment", 0);
        if (id != 0) {
            // the last one added under that id other than this one
            Fragment found = null;
            for (Fragment fragment : manager.getFragments()) {
                if (fragment != this && fragment.getId() == id) {
                    found = fragment;
                }
            }
            return found;
        }
        return null;
    }
}
