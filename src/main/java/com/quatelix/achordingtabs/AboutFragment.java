/*
 * Shows the credits layout with a title made of the aboutTextTitle string followed by the app's
 * version name.
 */
package com.quatelix.achordingtabs;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.j;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AboutFragment extends j {
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, this two-argument inflate attaches the layout to it and
        // returns the container.
        View root = inflater.inflate(R.layout.credits, container);
        String title = a(R.string.aboutTextTitle);
        try {
            String packageName = j().getPackageName();
            title = title + " " + j().getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        b().setTitle(title);

        return root;
    }

}
