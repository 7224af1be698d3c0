/*
 * Shows the user's menu items in a paged, multi-choice list and lets them pick which ones go with
 * a meal. The starting selection is copied from the static mealMenus list of either
 * EditMealActivity_ or PubMealActivity_, chosen by the from extra. The confirm button writes the
 * edited copy back to that same field before finishing with RESULT_OK. Every resume reloads from
 * page one, each loaded page is appended to specs, and row clicks toggle items in and out of
 * selectedSpecs.
 */
package cn.pritadex.app.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.pritadex.app.R;
import cn.pritadex.app.adapters.PubMealMenuAdapter;
import cn.pritadex.app.bean.Specialty;
import cn.pritadex.app.bean.SpecialtyList;
import cn.pritadex.app.bean.helper.ResultHelper;
import cn.pritadex.app.utils.AsyncTaskUtil;
import cn.pritadex.app.utils.DeviceUtil;
import cn.pritadex.app.utils.UIHelper;
import cn.pritadex.app.utils.UserHelper;
import cn.pritadex.app.views.CenterTextView;
import cn.pritadex.app.views.HeadView;
import cn.pritadex.app.views.XListView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_select_meal_menu)
public class SelectMealMenusActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	@ViewById
	XListView mListView;
	@Extra
	String from;
	@ViewById
	HeadView headView;
	@ViewById
	CenterTextView btnAddNew;
	@ViewById
	TextView tvNoMenu;
	/**
	 * totalPage comes from the first page's response and is compared with pageNumber after each
	 * load to decide when load-more ends.
	 */
	private int totalPage = 0;
	private int pageNumber = 1;
	private int pageSize = 20;
	private List<Specialty> specs;
	private PubMealMenuAdapter menuAdapter;
	private List<Specialty> selectedSpecs;

	@AfterViews
	public void initView() {
		specs = new ArrayList<Specialty>();
		headView.setTitle("菜单");
		headView.showConfirmMealMenu();
		mListView.setXListViewListener(this);
		mListView.setChoiceMode(XListView.CHOICE_MODE_MULTIPLE);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setOnItemClickListener(this);
		if("edit".equals(from)){
			// Working on a copy means that backing out of the screen without confirming leaves the
			// caller's list untouched.
			selectedSpecs= new ArrayList<Specialty>(EditMealActivity_.mealMenus);
		}else{
			selectedSpecs= new ArrayList<Specialty>(PubMealActivity_.mealMenus);
		}
		headView.findViewById(R.id.confirmMealMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("edit".equals(from)){
					EditMealActivity_.mealMenus = selectedSpecs;
				}else{
					// The cast holds because initView always creates selectedSpecs as an
					// ArrayList.
					PubMealActivity_.mealMenus =(ArrayList<Specialty>) selectedSpecs;
				}
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading from the first page on every resume picks up items added in AddMealMenuActivity.
		specs.clear();
		pageNumber = 1;
		loadMenus();
	}

	@Click
	void btnAddNew(View v) {
		AddMealMenuActivity_.intent(mContext).start();
	}

	@Override
	public void onRefresh() {
		pageNumber = 1;
		loadMenus();
	}

	@Override
	public void onLoadMore() {
		pageNumber++;
		loadMenus();
	}

	private void loadMenus() {
		if (!DeviceUtil.isNetworkAvailable(mContext)) {
			UIHelper.toastMessage(mContext, R.string.network_not_connected);
			// Example: a load-more raises pageNumber from 1 to 2; offline, it goes back to 1 and
			// no request is sent.
			if (pageNumber > 1) {
				pageNumber--; // the next load more asks for the page not loaded
			}
			return;
		}
		RequestParams params = new RequestParams();

		params.put("pageNumber", "" + pageNumber);
		params.put("pageSize", "" + pageSize);
		params.put("userid", UserHelper.getInstance(mContext).getUserId());
		AsyncTaskUtil.doPost(mContext, "https://www.dinner-app.example/api/specialty/list", params, new AsyncTaskUtil.Callback() {
			@Override
			public void postResult(ResultHelper result) {
				SpecialtyList specialtyList = result
						.parseObj(SpecialtyList.class);
				List<Specialty> tempSpecs = specialtyList.getList();
				specs.addAll(tempSpecs);
				// Selection flags are recomputed over the whole list, not just the new page, by
				// equals-based matching against selectedSpecs, so items chosen earlier stay
				// checked after a reload.
				for(Specialty spec:specs){
					if(selectedSpecs.contains(spec)){
						spec.setSelected(true);
					}else{
						spec.setSelected(false);
					}
				}
				// The first page creates the adapter and later pages reuse it. Fewer than 5 items
				// disables load-more; the empty hint shows only while there is no menu at all.
				if(pageNumber==1){
					mListView.setPullLoadEnable(true);
					tvNoMenu.setVisibility(specs.isEmpty() ? View.VISIBLE : View.GONE);
					if (tempSpecs.size() < 5) {
						mListView.setPullLoadEnable(false);
					}
					totalPage=specialtyList.getTotalPage();
					menuAdapter=new PubMealMenuAdapter(mContext,specs,true);
					mListView.setAdapter(menuAdapter);
				}else{
					menuAdapter.setSpecialtys(specs, true);
				}
				menuAdapter.notifyDataSetChanged();
				// Example: with totalPage 3, the response for the third page turns load-more off.
				if (pageNumber == totalPage) {
					mListView.setPullLoadEnable(false);
				}
			}

		}, "正在获取菜单");
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// List positions are one higher than indexes in specs: position 1 is specs.get(0).
		Specialty spec=specs.get(position-1);
		// Each click toggles the item: a selected item is unchecked and removed, any other is
		// checked and added, so clicks never add the same item twice.
		if(selectedSpecs.contains(spec)){
			spec.setSelected(false);
			selectedSpecs.remove(spec);
		}else{
			spec.setSelected(true);
			selectedSpecs.add(spec);
		}
		menuAdapter.notifyDataSetChanged();
	}
}
