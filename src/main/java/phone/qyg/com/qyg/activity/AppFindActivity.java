/*
 * Runs a search screen: it reads the list of search themes stored under "globalSearchType" in the
 * saved app info and shows past search keys in a two-column grid. A theme is picked in
 * initSucessView, either the one whose title matches the model handed to this screen or the first
 * theme. initData builds the history view, whose loading posts the grid setup to the UI thread. A
 * search opens FindEndActivity with a Find that carries the key and the theme chosen at that
 * moment. A search starts from a history tap, from the search button or from the keyboard search
 * action.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.RecyclerViewItemDecoration;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.PromptManager;
import com.app.utils.SharePrefUtil;
import com.app.utils.TransformController;
import com.app.view.BaseViewStateLayout;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.Find;
import phone.qyg.com.qyg.utils.FindUtil;
import phone.qyg.com.qyg.utils.PopuType;

@ContentView(R.layout.app_find)
public class AppFindActivity extends BaseActivity {


    BaseViewStateLayout baseViewLayout;
    RecyclerView recycler;
    CommonAdapter adapter;
    List<Base> searchTypeTheme;
    Base selectTheme;
    @Override
    public void initSucessView() {
        String app_info= SharePrefUtil.getString("app_info","");
        searchTypeTheme = JSONTool.jsonDefaluTranClazzs(app_info, "globalSearchType", Base.class);
        Object obj = getTransModels();
        if (obj instanceof Base) {
            Base passed = (Base) obj;
            int j = searchTypeTheme.size();
            for (int i = 0; i < j; i++) {
                Base base = searchTypeTheme.get(i);
                // The match is by title only; if no title matches, selectTheme stays null and no
                // theme label is set.
                if (base.title.equals(passed.title)) {
                    selectTheme = base;
                    break;
                }
            }
        }else{
            // When the handed model is not a Base, the first theme becomes the default; an empty
            // list leaves selectTheme null.
            if(isRequestList(searchTypeTheme))
                selectTheme=searchTypeTheme.get(0);
        }
    }

    @Override
    public void initViewHandler() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

        if(selectTheme!=null)
             type_view.setText(selectTheme.title);

        // The state layout inflates the grid as its success view and keeps the RecyclerView for
        // setRecordData to fill.
        baseViewLayout = new BaseViewStateLayout(QXApplication.getContext()) {

            @Override
            public View obtionView() {
                View sucessView = View.inflate(QXApplication.getContext(), R.layout.find_recycler, null);
                recycler = (RecyclerView) sucessView.findViewById(R.id.recycler);
                return sucessView;
            }

            @Override
            public Object obtionData() {
                // History is read here, but the list and state are applied on the UI thread, so
                // obtionData only returns the default state.
                final List<Find> finds = FindUtil.findData();
                CommonUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        setRecordData(finds);
                    }
                });
                return DELFAUTSTATE;
            }
        };
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linear.addView(baseViewLayout, params);
        // xUtils injection runs over linear after the state layout is added, so the views inside
        // it are bound too.
        x.view().inject(linear);


        find_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;

                // Only the keyboard search action is consumed; any other action returns false and
                // keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    flag = true;
                    find();
                }
                return flag;
            }
        });

    }

    /**
     * An empty or missing list shows the empty state and hides the clear button. Otherwise the
     * success state shows a two-column vertical grid with one cell per key.
     */
    private void setRecordData(final List<Find> models) {
        if (!isRequestList(models)) {
            baseViewLayout.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);
            baseViewLayout.stateView();
            clear_record.setVisibility(View.GONE);
        } else {
            baseViewLayout.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_SUCESS);
            baseViewLayout.stateView();
            GridLayoutManager girdLayoutManager = new GridLayoutManager(QXApplication.getContext(), 2, GridLayoutManager.VERTICAL, false);
            // MODE_GRID draws the lines between the rows and the two columns of the grid.
            recycler.addItemDecoration(new RecyclerViewItemDecoration(RecyclerViewItemDecoration.MODE_GRID, getResources().getColor(R.color.divider), CommonUtil.dip2px(QXApplication.getContext(), 1), 0, 0));
            recycler.setLayoutManager(girdLayoutManager);
            final CommonAdapter adapter = new CommonAdapter<Find>(QXApplication.getContext(), R.layout.item_find_record, models) {
                @Override
                protected void convert(ViewHolder holder, Find find, int position) {
                    holder.setText(R.id.find_key, find.getKey());
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // The theme is read at tap time, so a theme changed through the popup after
                    // the grid was built still applies.
                    Find find = (Find) adapter.getData().get(position);
                    find.base=selectTheme;
                    TransformController.transformControllerModel(QXApplication.getContext(), FindEndActivity.class, find);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            recycler.setAdapter(adapter);
        }
    }


    /**
     * xUtils binds these four view ids to this handler, so each case must match one of the listed
     * ids.
     */
    @Event(value={R.id.find,R.id.type_view,R.id.quit,R.id.clear_record})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.find:
                find();
                break;
            case R.id.type_view://主题 选择
                // The popup marks the current theme; choosing another updates selectTheme and the
                // label, which later searches then use.
                PopuType.setPopuThemes(AppFindActivity.this, type_popu, searchTypeTheme, selectTheme, new PopuType.OnClickState() {
                    @Override
                    public void OnItemClick(Object model) {
                        selectTheme = (Base) model;
                        type_view.setText(selectTheme.title);
                    }
                });
                break;
            case R.id.quit:
                finish();
                break;
            case R.id.clear_record:
                // The stored history is deleted and the empty state is shown without rebuilding
                // the grid.
                FindUtil.deleteFind();
                baseViewLayout.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);
                baseViewLayout.stateView();
                break;
        }

    }

    /**
     * Checks the typed key, records it in history, then opens the results screen with the key and
     * the current theme.
     */
    private void find(){
        String key = getEditToString(find_edit);
        // Text equal to the please_find_key string counts as no input, as does an empty field;
        // both only show a toast.
        if (!isRequestStr(key) || key.equals(getString(R.string.please_find_key))) {
            PromptManager.showToast(R.string.please_add_find_key);
        }else{
            FindUtil.addFindKey(key);
            Find model=new Find(key);
            model.base=selectTheme;
            TransformController.transformControllerModel(QXApplication.getContext(), FindEndActivity.class, model);
        }
    }

    @ViewInject(R.id.linear)
    LinearLayout linear;
    @ViewInject(R.id.find)
    TextView find;
    @ViewInject(R.id.find_edit)
    EditText find_edit;
    @ViewInject(R.id.type_view)
    TextView type_view;
    @ViewInject(R.id.quit)
    TextView quit;
    @ViewInject(R.id.clear_record)
    TextView clear_record;
    @ViewInject(R.id.type_popu)
    TextView type_popu;
}
