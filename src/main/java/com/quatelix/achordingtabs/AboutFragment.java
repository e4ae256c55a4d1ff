/*
 * Shows the credits layout with a title made of the aboutTextTitle string followed by the app's
 * version name.
 */
package com.quatelix.achordingtabs;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AboutFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, this two-argument inflate attaches the layout to it and
        // returns the container.
        View root = inflater.inflate(R.layout.credits, container);
        String title = getString(R.string.aboutTextTitle);
        try {
            String packageName = getContext().getPackageName();
            title = title + " " + getContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        getDialog().setTitle(title);

        return root;
    }

}
