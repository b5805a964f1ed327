/*
 * Observer that puts each emitted list of charge settings into the program fragment and its
 * adapter, then refreshes the list view. Errors and completion are ignored.
 */
package app.listeners;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.valdalix.charger.adapter.ChargeSettingAdapter;
import com.valdalix.charger.program.ProgramFragment;

import java.util.List;

public class ChargeSettingSubscriber implements Observer<List> {

    public final ProgramFragment fragment;

    public ChargeSettingSubscriber(ProgramFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(List settings) {
        fragment.settings = settings;
        ChargeSettingAdapter adapter = fragment.adapter;
        adapter.items = settings;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSubscribe(Disposable d) {
        // The subscription is tracked only while the fragment's composite exists and is not
        // disposed. Otherwise the disposable is not kept.
        if (fragment.disposables == null || fragment.disposables.isDisposed()) return;
        fragment.disposables.add(d);
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
