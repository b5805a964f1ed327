/*
 * Shows the saved charge settings from BatteryDao as a vertical list that can be reordered by
 * dragging, and keeps that list in step with edits, deletes and Response events. onViewCreated
 * builds the empty list and its adapter, wires the swipe-delete menu and the drag handler, and
 * starts the load with a ChargeSettingSubscriber holding this fragment. onCreate and onDestroy
 * pair the EventBus registration and own the CompositeDisposable that holds pending background
 * deletes. An edit tap starts EditMoreActivity with request code 68, and its result either posts a
 * Packet of kind 5 built from the chosen setting or opens EditMoreActivity again.
 */
package com.valdalix.charger.program;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.battery.data.BatteryDao;
import app.battery.data.BatteryDeleteTask;
import app.event.Packet;
import app.event.Response;
import app.charger.model.ChargeSetting;
import app.listeners.ChargeSettingSubscriber;

import core.util.common.AppUtils;

import com.valdalix.charger.R;
import com.valdalix.charger.adapter.ChargeSettingAdapter;
import com.valdalix.charger.utils.BaseFragment;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the saved charge settings. Swiping a row offers delete, long-press starts a drag, and the
 * edit button opens EditMoreActivity, whose result comes back through onActivityResult.
 */
public class ProgramFragment extends BaseFragment {

    /**
     * Created in onCreate and disposed and nulled in onDestroy; each swipe delete adds its
     * subscription here so it stops with the fragment.
     */
    public CompositeDisposable disposables;
    public SwipeRecyclerView recyclerView;

    /**
     * The same list object is handed to the adapter, so every add, set, remove or swap here must
     * be followed by the matching adapter notify call at the same position.
     */
    public List<ChargeSetting> settings;
    public ChargeSettingAdapter adapter;

    /**
     * The adapter's listener; the adapter reaches this fragment through {@link #fragment}.
     */
    public abstract class ItemClickHandler implements ChargeSettingAdapter.OnChargeItemListener {
        /**
         * Holds the enclosing fragment instance for code that only has the handler.
         */
        public final ProgramFragment fragment = ProgramFragment.this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 68, the code used by onEditItem, with RESULT_OK and a result intent is
        // handled; anything else is ignored.
        if (requestCode == 68 && resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Bundle.getInt returns 0 for a missing key, so a missing index picks the first
                // setting and a missing type matches neither branch.
                int index = bundle.getInt("index");
                int type = bundle.getInt("argButtonType");
                // Type 1 posts the chosen setting as a packet, type 2 opens the detailed editor.
                if (type == 1) {
                    ChargeSetting setting = settings.get(index);
                    byte[] bytes = AppUtils.buildPacket(setting);
                    // The payload bytes come from AppUtils.buildPacket for the setting at the
                    // returned index, for example index 2 sends settings.get(2).
                    Packet packet = new Packet(5, bytes);
                    packet.name = ChargeSetting.computeUniqueKey(setting, requireContext());
                    EventBus.getDefault().post(packet);
                } else if (type == 2) {
                    Intent intent = new Intent(getActivity(), EditMoreActivity.class);
                    intent.putExtra(ChargeSetting.class.getName(), settings.get(index));
                    intent.putExtra("PreSetting", false);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onMessageEvent receive Response posts; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        disposables = new CompositeDisposable();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means only the items from gt_program_menu are shown.
        menu.clear();
        inflater.inflate(R.menu.gt_program_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call the options menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.gt_fragment_program, container, false);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Response response) {
        // A setting with a settingId is replaced in place; one without an id, or no setting at
        // all, triggers a full reload instead.
        ChargeSetting setting = response.info;
        if (setting != null && setting.settingId != null) {
            for (int i = 0; i < settings.size(); i++) {
                // Only the first entry with the same settingId is replaced. For ids [a, b, c] and
                // a response with id b, entry 1 is set and row 1 redrawn; an id not in the list
                // changes nothing.
                if (settings.get(i).settingId.equals(setting.settingId)) {
                    settings.set(i, setting);
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        } else BatteryDao.getInstance().loadAll().subscribe(new ChargeSettingSubscriber(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item opens PreSetActivity; the item id is not checked.
        startActivity(new Intent(getActivity(), PreSetActivity.class));
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.spl_recycler);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                // Each row gets exactly one right-hand menu item, 100 wide and full row height, so
                // any menu click means delete.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setImage(R.drawable.gt_ic_action_discard)
                        .setBackground(R.drawable.gt_layer_delete)
                        .setWidth(100)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(deleteItem);
            }
        };

        OnItemMenuClickListener listener = new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                // Close the swiped menu, then delete the setting in the background.
                menuBridge.closeMenu();

                BatteryDao dao = BatteryDao.getInstance();
                // The setting is read at click time. The success callback later removes the row
                // where that setting is then, if it is still listed.
                ChargeSetting setting = settings.get(adapterPosition);
                // Throws before any work is scheduled if the DAO instance is null.
                Objects.requireNonNull(dao);

                // The delete runs on the io scheduler, while results come back on the main thread,
                // where settings and the adapter may be changed.
                Observable<ChargeSetting> observable =
                        Observable.create(new BatteryDeleteTask(dao, setting))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                Disposable disposable = observable.subscribe(
                        new Consumer<ChargeSetting>() {
                            @Override
                            public void accept(ChargeSetting deletedSetting) throws Exception {
                                int position = ProgramFragment.this.settings.indexOf(setting);
                                if (position != -1) {
                                    ProgramFragment.this.settings.remove(position);
                                    adapter.notifyItemRemoved(position);
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On failure the list is left unchanged and only a short message
                                // is shown.
                                Toast.makeText(getContext(), R.string.gt_clear_data_failure, Toast.LENGTH_SHORT).show();
                            }
                        });
                disposables.add(disposable);
            }
        };

        recyclerView.setSwipeMenuCreator(creator);
        recyclerView.setOnItemMenuClickListener(listener);
        // Long-press drag is on and swipe-to-dismiss is not handled, so swipes only reveal the
        // delete menu.
        recyclerView.setLongPressDragEnabled(true);
        recyclerView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // settings, which rows, taps and QR cards read by position, moves with the row.
                // Returning true lets the drag continue.
                int fromPosition = srcHolder.getLayoutPosition();
                int toPosition = targetHolder.getLayoutPosition();
                Collections.swap(settings, fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {

            }
        });

        // The list starts empty and is created before loadAll is subscribed.
        settings = new ArrayList<>();
        adapter = new ChargeSettingAdapter(getActivity(), settings);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        // The loaded settings are handed to a ChargeSettingSubscriber holding this fragment.
        BatteryDao.getInstance().loadAll().subscribe(new ChargeSettingSubscriber(this));
        adapter.listener = new ItemClickHandler() {
            @Override
            public void onDelItem(int index) {
                // Shows only a message such as Del_3 for index 3; it removes nothing, since
                // deleting goes through the swipe menu.
                Toast.makeText(getContext(), "Del_" + index, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEditItem(int index) {
                Intent intent = new Intent(getActivity(), EditMoreActivity.class);
                // Button type 2, the setting and its index go to EditMoreActivity, and request
                // code 68 routes its answer back to onActivityResult.
                intent.putExtra(EditMoreActivity.EXTRA_BUTTON_TYPE, 2);
                intent.putExtra(EditMoreActivity.EXTRA_SETTING, settings.get(index));
                intent.putExtra("index", index);
                startActivityForResult(intent, 68);
            }
        };
    }

}
