/*
 * Lets the user search for an address with Baidu suggestion search, then either returns the choice
 * to the calling screen or opens PeripheryActivity with it. initSucessView reads type from the
 * intent bundle, and for type 1057 also the map item and fit_map_request. initData relies on those
 * values: typing sends a suggestion request for a city taken from the map item, the saved
 * preference or a fixed default. onGetSuggestionResult drops suggestions that have no location and
 * lists the rest. Pressing search or tapping a suggestion finishes the screen. When
 * fit_map_request is 801, a grid of theme titles fetched from the server offers ready-made
 * searches.
 */
package phone.qyg.com.qyg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.SharePrefUtil;
import com.app.utils.SystemPrintl;
import com.app.utils.TransformController;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.activity.baidu.PeripheryActivity;
import phone.qyg.com.qyg.adapter.FitnessMapAdapter;
import phone.qyg.com.qyg.model.MapItem;
import phone.qyg.com.qyg.model.MapTheme;
import phone.qyg.com.qyg.utils.AppHttpRequest;

/**
 * 地址搜索
 */
@ContentView(R.layout.find_address)
public class FindAddressActivity extends BaseActivity implements OnGetSuggestionResultListener {

    /**
     * 地址搜索
     */
    public static final int ADDRESS_SEARCH = 1;

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.find_edit)
    AutoCompleteTextView find_edit;
    @ViewInject(R.id.recycler)
    RecyclerView recycler;
    @ViewInject(R.id.hot_find_recycler)
    RecyclerView hot_find_recycler;


    PoiSearch mPoiSearch = null;
    /**
     * Created in initData and destroyed in onDestroy; its replies come back to this activity
     * through onGetSuggestionResult.
     */
    SuggestionSearch mSuggestionSearch = null;

    /**
     * 类型
     */
    int type;

    /**
     * mapItem and fitMapRequest are only filled for type 1057; otherwise mapItem stays null and
     * the city comes from the saved preference.
     */
    MapItem mapItem;
    int fitMapRequest;


    @Override
    public void initData(Bundle savedInstanceState) {


        //初始化建议搜索模块，注册建议搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        // 当输入关键字变化时，动态更新建议列表
        find_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // Clearing the text neither hides the suggestion list nor brings the hot grid
                // back; only non-empty text switches visibility and sends a request.
                if (cs.length() > 0) {
                    recycler.setVisibility(View.VISIBLE);
                    hot_find_recycler.setVisibility(View.GONE);
                    /**
                     * 使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
                     */
                    String city;
                    // The city is the map item's city when one was passed, else the "city"
                    // preference; if that fails isRequestStr, the fixed default city is sent
                    // instead.
                    if (mapItem == null){
                        city = SharePrefUtil.getString("city", "");
                    }else {
                        city = mapItem.city;
                    }
                    // Every change in the text sends a new request, and each reply rebuilds the
                    // list in onGetSuggestionResult.
                    mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(cs.toString()).city(isRequestStr(city)?city:"呼和浩特市"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        find_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isResult = false;
                // Only the search action is consumed by returning true; other editor actions fall
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isResult = true;
                    String key = getEditToString(find_edit);
                    // For ADDRESS_SEARCH, the typed key is returned to the caller; for 1057 it opens the
                    // periphery search. An empty key does nothing and the screen stays open.
                    if (type == ADDRESS_SEARCH) {
                        SystemPrintl.systemPrintl("我在点击完成-------->>>>>>");

                        if (isRequestStr(key)) {
                            Intent intent = new Intent();
                            // The typed text is wrapped in a SuggestionInfo with only key set, so
                            // the caller receives the same extra type as for a tapped suggestion
                            // but without a location.
                            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                            info.key = key;
                            intent.putExtra("info", info);
                            setResult(RESULT_OK, intent);

                            closeKeyboard();
                            finish();
                        }
                    } else if (type == 1057 && isRequestStr(key)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("key", key);
                        bundle.putParcelable("info_two", mapItem);

                        closeKeyboard();
                        finish();
                        // The key and map item go to PeripheryActivity in a Bundle instead of
                        // being returned to the caller.
                        TransformController.transformControllerIntPut(QXApplication.getContext(), PeripheryActivity.class, bundle);
                    }
                }
                return isResult;
            }
        });

        // fitMapRequest stays 0 unless initSucessView read it for a type 1057 launch, so the
        // hot-search grid is fetched only when that launch carries 801.
        if (fitMapRequest == 801) {
            AppHttpRequest.fitMapRequest(new AppHttpRequest.OnFitmapRequestResult() {
                @Override
                public void onFitmapResult(List<MapTheme> models) {
                    if (isRequestList(models)) {
                        // The theme titles are laid out four per row.
                        GridLayoutManager girdLayoutManager = new GridLayoutManager(QXApplication.getContext(), 4, GridLayoutManager.VERTICAL, false);
                        hot_find_recycler.setLayoutManager(girdLayoutManager);
                        // Inside this branch fitMapRequest is always 801, so these lines show the
                        // grid and hide the suggestion list.
                        recycler.setVisibility(fitMapRequest == 801?View.GONE:View.VISIBLE);
                        hot_find_recycler.setVisibility(fitMapRequest == 801?View.VISIBLE:View.GONE);

                        FitnessMapAdapter adapter = new FitnessMapAdapter(QXApplication.getContext(),models, new FitnessMapAdapter.OnFitnessMapTitle() {
                            @Override
                            public void onClick(String title) {
                                Bundle bundle = new Bundle();
                                bundle.putString("key", title);
                                bundle.putParcelable("info_two", mapItem);

                                closeKeyboard();
                                finish();
                                TransformController.transformControllerIntPut(QXApplication.getContext(), PeripheryActivity.class, bundle);
                            }
                        });
                        hot_find_recycler.setAdapter(adapter);
                    }
                }
            });
        }

    }

    @Event({R.id.back})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // 释放检索对象
        mSuggestionSearch.destroy();
        super.onDestroy();
    }

    @Override
    public void initViewHandler() {

        LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
        layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutVerManager);
    }

    @Override
    public void onGetSuggestionResult(final SuggestionResult res) {
        // A null reply or a null suggestion list leaves the list currently shown unchanged.
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }
        List<SuggestionResult.SuggestionInfo> infos = res.getAllSuggestions();
        if (isRequestList(infos)) {
            // Suggestions without a point are collected first and removed after the loop, so
            // indexing is not disturbed; for example 5 suggestions with 2 lacking pt leave 3 rows.
            List<SuggestionResult.SuggestionInfo> delete = new ArrayList<>();
            for (int i = 0, j = infos.size(); i < j; i++) {
                SuggestionResult.SuggestionInfo info = infos.get(i);
                if (info.pt == null) {
                    delete.add(info);
                }
            }
            infos.removeAll(delete);
            // A new adapter is built for each reply and replaces the previous one.
            final CommonAdapter adapter = new CommonAdapter<SuggestionResult.SuggestionInfo>(QXApplication.getContext(), R.layout.item_find_address, infos) {
                @Override
                protected void convert(ViewHolder holder, SuggestionResult.SuggestionInfo info, int position) {
                    holder.setText(R.id.item_title, info.key);
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // The item is read from the adapter's data, so the position matches the
                    // filtered list on screen.
                    SuggestionResult.SuggestionInfo obj = (SuggestionResult.SuggestionInfo) adapter.getData().get(position);
                    // Type 1057 forwards the suggestion and the map item to PeripheryActivity;
                    // every other type, ADDRESS_SEARCH included, returns it to the caller as
                    // "info" with RESULT_OK.
                    if (type == 1057) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("info", obj);
                        bundle.putParcelable("info_two", mapItem);

                        closeKeyboard();
                        finish();
                        TransformController.transformControllerIntPut(QXApplication.getContext(), PeripheryActivity.class, bundle);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("info", obj);
                        setResult(RESULT_OK, intent);

                        closeKeyboard();
                        finish();

                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            recycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void initSucessView() {

        // When the intent or its "intent_key" bundle is missing, type stays 0, which matches
        // neither ADDRESS_SEARCH nor 1057: the search key then does nothing, and a tapped
        // suggestion is still returned as a result.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("intent_key");
            if (bundle != null) {
                type = bundle.getInt("bundle_key", 0);
                if (type == 1057) {
                    mapItem = bundle.getParcelable("fitness_map");
                    // getInt gives 0 when the key is absent, and the hot-search grid then stays
                    // off.
                    fitMapRequest = bundle.getInt("fit_map_request");
                }
            }
        }

        closeKeyboard();
    }
}
