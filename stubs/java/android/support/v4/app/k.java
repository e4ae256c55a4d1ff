/*
 * Stand-in for the support library's Fragment, under the renamed class and members the app calls.
 * It hands on to the framework's fragments (android.app), which do the work: it extends the
 * framework DialogFragment so that j can be both a k and a dialog; a plain k never shows a dialog.
 */
package android.support.v4.app;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class k extends DialogFragment {

    // Lifecycle callbacks, overridden under their renamed names

    /** onCreate */
    public void a(Bundle savedInstanceState) {
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onViewCreated */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** onSaveInstanceState */
    public void e(Bundle outState) {
    }

    /** onResume */
    public void s() {
    }

    /** onPause */
    public void t() {
    }

    /** onCreateOptionsMenu */
    public void a(Menu menu, MenuInflater inflater) {
    }

    /** onOptionsItemSelected */
    public boolean a(MenuItem item) {
        return false;
    }

    /** onContextItemSelected */
    public boolean b(MenuItem item) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(this instanceof j);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        s();
    }

    @Override
    public void onPause() {
        super.onPause();
        t();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return b(item);
    }

    // Calls, under their renamed names

    /** setHasOptionsMenu */
    public void d(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    /** setArguments */
    public void g(Bundle args) {
        setArguments(args);
    }

    /** getArguments */
    public Bundle i() {
        return getArguments();
    }

    /** getContext */
    public Context j() {
        return getContext();
    }

    /** getActivity */
    public Activity k() {
        return getActivity();
    }

    /** getResources */
    public Resources l() {
        return getResources();
    }

    /** getFragmentManager */
    public p m() {
        return new p(getFragmentManager());
    }

    /** isAdded */
    public boolean o() {
        return isAdded();
    }

    /** getView */
    public View r() {
        return getView();
    }

    /** getString */
    public String a(int resId) {
        return getString(resId);
    }

    /** getString with format arguments */
    public String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }
}
