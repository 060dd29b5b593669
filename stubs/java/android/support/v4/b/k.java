/*
 * Stand-in for the support library's fragment, under the shortened name the code calls. It hands
 * on to the framework Fragment; the shortened hooks are called from the framework's.
 */
package android.support.v4.b;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class k extends Fragment {

    /** Makes the fragment's view. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** After the view is made. */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** On create. */
    public void c(Bundle savedInstanceState) {
    }

    public final Activity b() {
        return getActivity();
    }

    public final Activity c() {
        return getActivity();
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public final String a(int resId) {
        return getString(resId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c(savedInstanceState);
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
}
