// Stand-in for the support library's Fragment (short name l): hands on to android.app.Fragment.
package android.support.v4.b;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class l extends Fragment {

    public l() {
    }

    // Framework lifecycle -> short hooks

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        s();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    /** Create hook. */
    public void a(Bundle savedInstanceState) {
    }

    /** Create-view hook; no view by default. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Resume hook. */
    public void s() {
    }

    /** Activity-result hook. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    // Calls

    public Context k() {
        return getContext();
    }

    public Activity l() {
        return getActivity();
    }

    public Resources m() {
        return getResources();
    }

    public Bundle i() {
        return getArguments();
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public Fragment j() {
        return getTargetFragment();
    }

    public void a(l target, int requestCode) {
        setTargetFragment(target, requestCode);
    }

    public q o() {
        return new q(getFragmentManager());
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
