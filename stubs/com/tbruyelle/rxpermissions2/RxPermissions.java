// Stand-in for RxPermissions (library not served): request / requestEach / ensure / ensureEach /
// isGranted over ContextCompat.checkSelfPermission and the platform's request, made by a headless
// RxPermissionsFragment added to the activity's or the fragment's FragmentManager.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.AsyncSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks each permission with ContextCompat and asks for the rest in one platform request through
 * a headless fragment. The fragment's per-permission AsyncSubjects let a second ask for a
 * still-pending permission wait on the first instead of asking again.
 */
public class RxPermissions {
    /** The item a caller starts its chain with before composing ensure / ensureEach. */
    public static final Object TRIGGER = new Object();
    static final String TAG = "RxPermissions";

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty permission list gives an empty answer list, which ensure maps to true, whereas
     * RxPermissions throws IllegalArgumentException for it.
     */
    public Observable<Boolean> request(String... permissions) {
        return Observable.just(TRIGGER).compose(this.<Object>ensure(permissions));
    }

    public Observable<Permission> requestEach(String... permissions) {
        return Observable.just(TRIGGER).compose(this.<Object>ensureEach(permissions));
    }

    /** Each upstream item asks for the permissions and becomes true when all are granted. */
    public <T> ObservableTransformer<T, Boolean> ensure(final String... permissions) {
        return new ObservableTransformer<T, Boolean>() {
            @Override
            public ObservableSource<Boolean> apply(Observable<T> upstream) {
                return upstream.flatMap(new Function<T, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(T trigger) {
                        return askEach(permissions).toList().map(new Function<List<Permission>, Boolean>() {
                            @Override
                            public Boolean apply(List<Permission> answers) {
                                for (Permission answer : answers) {
                                    if (!answer.granted) {
                                        return false;
                                    }
                                }
                                return true;
                            }
                        }).toObservable();
                    }
                });
            }
        };
    }

    /** Each upstream item asks for the permissions and becomes one Permission per permission, in order. */
    public <T> ObservableTransformer<T, Permission> ensureEach(final String... permissions) {
        return new ObservableTransformer<T, Permission>() {
            @Override
            public ObservableSource<Permission> apply(Observable<T> upstream) {
                return upstream.flatMap(new Function<T, ObservableSource<Permission>>() {
                    @Override
                    public ObservableSource<Permission> apply(T trigger) {
                        return askEach(permissions);
                    }
                });
            }
        };
    }

    private Observable<Permission> askEach(String... permissions) {
        List<Observable<Permission>> answers = new ArrayList<>();
        List<String> toAsk = new ArrayList<>();
        RxPermissionsFragment requester = null;
        for (String permission : permissions) {
            // Unlike RxPermissions, there is no check for a permission revoked by policy, which
            // the library answers as denied at once; here it is requested like any other.
            if (isGranted(permission)) {
                answers.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            if (requester == null) {
                requester = requester();
            }
            AsyncSubject<Permission> subject = requester.subjects.get(permission);
            if (subject == null) {
                subject = AsyncSubject.create();
                requester.subjects.put(permission, subject);
                toAsk.add(permission);
            }
            answers.add(subject);
        }
        if (!toAsk.isEmpty()) {
            requester.requestPermissions(toAsk.toArray(new String[0]));
        }
        return Observable.concat(answers);
    }

    private RxPermissionsFragment requester() {
        FragmentManager manager = activity != null ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
        RxPermissionsFragment requester = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
        if (requester == null) {
            requester = new RxPermissionsFragment();
            manager.beginTransaction().add(requester, TAG).commitNow();
        }
        return requester;
    }

    private Context context() {
        return activity != null ? activity : fragment.requireContext();
    }
}
