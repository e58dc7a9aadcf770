/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, library not served), over RxJava 2: asks
 * Android for runtime permissions through a fragment without a view added to the activity, and emits the
 * answers once Android reports them. Permissions already granted are not asked for again.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Emits true once when every permission is granted, else false. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(permission -> permission.granted).toObservable();
    }

    /** Emits one Permission per permission asked for, in the order given. */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String name : permissions) {
                if (ContextCompat.checkSelfPermission(activity, name) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(name);
                }
            }
            if (missing.isEmpty()) {
                for (String name : permissions) {
                    emitter.onNext(new Permission(name, true, false));
                }
                emitter.onComplete();
            } else {
                requestFragment().ask(permissions, missing.toArray(new String[0]), emitter);
            }
        });
    }

    /** Emits one Permission for all of them: granted when every one is, with a rationale when any has one. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return requestEach(permissions).toList().map(all -> {
            boolean granted = true;
            boolean rationale = false;
            for (Permission permission : all) {
                granted &= permission.granted;
                rationale |= permission.shouldShowRequestPermissionRationale;
            }
            return new Permission(String.join(", ", permissions), granted, rationale);
        }).toObservable();
    }

    private RequestFragment requestFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** Receives Android's answer to the request and hands it to the waiting emitter. */
    public static class RequestFragment extends Fragment {
        private final List<String[]> asked = new ArrayList<>();
        private final List<ObservableEmitter<Permission>> emitters = new ArrayList<>();

        void ask(String[] all, String[] missing, ObservableEmitter<Permission> emitter) {
            asked.add(all);
            emitters.add(emitter);
            requestPermissions(missing, emitters.size() - 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            if (requestCode >= emitters.size() || emitters.get(requestCode) == null) {
                return;
            }
            ObservableEmitter<Permission> emitter = emitters.get(requestCode);
            emitters.set(requestCode, null);
            for (String name : asked.get(requestCode)) {
                boolean granted = ContextCompat.checkSelfPermission(requireContext(), name)
                        == PackageManager.PERMISSION_GRANTED;
                for (int i = 0; i < names.length; i++) {
                    if (names[i].equals(name)) {
                        granted = results[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                emitter.onNext(new Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name)));
            }
            emitter.onComplete();
        }
    }
}
