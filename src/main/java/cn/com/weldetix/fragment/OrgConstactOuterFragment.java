/*
 * Shows the outer contacts held by the parent OrgContactFatherFragment in a swipeable list with an
 * add-contact footer. Tapping a row ticks it into the parent's checkRecordsMap, and swiping a row
 * exposes a delete button that starts DeleteOutConstact. onCreateView must find the parent before
 * initTitle and initData run, because both read the parent's fields directly. The list field is a
 * copy of the parent's outRootList, refilled after a successful delete and by clearCheckData. The
 * sets field tracks open swipe rows so that opening another row or starting a scroll closes them.
 */
package cn.com.weldetix.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.weldetix.utils.SOAServiceUtils;
import cn.com.weldetix.view.LoadingView;
import cn.com.weldetix.view.SwipeListLayout;
import cn.com.weldetix.vo.OrgContact;

import com.rennonix.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class OrgConstactOuterFragment extends Fragment implements View.OnClickListener{
    protected static final String TAG = "OrgConstactOuterFragment";
    private View mBaseView;
    private SharedPreferences sp;
    private Context mContext;
    private ListView ctsListView;
    ListAdapter listAdapter;
    /**
     * Rows rendered by ListAdapter. They are refilled only from the parent's outRootList, so
     * changes to that list appear here only after initData, clearCheckData or a successful delete
     * copies it again.
     */
    List<OrgContact> list=new ArrayList<OrgContact>();
    private LoadingView mLoadingView;
    private View constact_add_user_footer;
    LinearLayout constact_add;
    private OrgContactFatherFragment orgContactFatherFragment;
    /**
     * Swipe rows currently reported open. Before a newly opened row is added, the listeners close
     * and remove every row already in the set.
     */
    private Set<SwipeListLayout> sets = new HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_org_contact_outer, null);
        // The footer is inflated before findView runs, because findView looks up constact_add
        // inside it and initData attaches it to the list.
        constact_add_user_footer=inflater.inflate(R.layout.constact_add_user_footer, null);
        // The parent must be resolved first: initTitle and initData dereference
        // orgContactFatherFragment without a null check.
        getOrgFatherFragment();
        findView();
        initTitle();
        initData();
        return mBaseView;
    }

    public void findView(){
        sp = SpUtil.getSharePerference(mContext);
        ctsListView=(ListView) mBaseView.findViewById(R.id.constact_list);
        mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading);
        constact_add=(LinearLayout) constact_add_user_footer.findViewById(R.id.constact_add);
        constact_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.constact_add:
                // The footer asks the parent for the outer-contact form with a null contact and
                // position 0. The edit path in getView passes the row's contact and its position
                // instead.
                orgContactFatherFragment.getFragmentOuterAdd(null,0);
                break;
        }
    }

    private void initData(){
        sp = SpUtil.getSharePerference(mContext);
        list.clear();
        list.addAll(orgContactFatherFragment.outRootList);
        listAdapter=new ListAdapter();
        ctsListView.setAdapter(listAdapter);
        // The footer sits after the adapter rows. Taps on it reach this fragment's onClick through
        // constact_add, not the adapter.
        ctsListView.addFooterView(constact_add_user_footer);
        ctsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the user starts dragging the list, every open swipe row is closed with
                // animation and dropped from sets.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (sets.size() > 0) {
                        for (SwipeListLayout s : sets) {
                            s.setStatus(SwipeListLayout.Status.Close, true);
                            sets.remove(s);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
    }

    private void initTitle(){
        // 初始化title标题
        orgContactFatherFragment.mTitleBarView.setCommonTitle(View.VISIBLE);
        orgContactFatherFragment.mTitleBarView.setTitleText(R.string.constact_org_title);
        orgContactFatherFragment.mTitleBarView.setTitleComeBack(View.GONE);
    }

    private void getOrgFatherFragment(){
		// findFragmentByTag returns null when no fragment carries this tag. The cast requires the
		// tagged fragment to be an OrgContactFatherFragment.
		orgContactFatherFragment = (OrgContactFatherFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
				"OrgContactFatherFragment");
    }

    /**
     * Sends the contact id under the key "ids" to the contacts-org remove method and parses the
     * reply with IntegerParser. The callback writes info and the transport status into the
     * caller's Response, then overwrites status with the parsed integer when there is one. For
     * example, a parsed reply of 200 yields status 200 whatever the transport status was.
     */
    private void DeleteOutConstactFromServer(String id, final Response r){
        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.api_method_contacts_org_remove;
        request.jsonParser = new IntegerParser();
        request.requestDataMap = new TreeMap<>();
        request.requestDataMap.put("ids", id);
        SOAServiceUtils soaServiceUtils = new SOAServiceUtils();
        soaServiceUtils.getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {
            @Override
            public synchronized void processData(Integer d, int status, String info) {
                r.info = info;
                r.status = status;
                if (d != null) {
                    r.status = d;
                }
            }
        });
    }

    private void setCreateBottom(){
        // The null check guards against the tag lookup having found nothing. When the parent
        // exists, it recomputes its button from the current selection.
        if(orgContactFatherFragment!=null){
            orgContactFatherFragment.setButton();
        }
    }

    /**
     * Recopies outRootList and redraws. It does not reset isChecked, so each row shows whatever
     * flag its OrgContact object currently carries.
     */
    public void clearCheckData() {
        list.clear();
        list.addAll(orgContactFatherFragment.outRootList);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    //============================数据适配器============================
    class ListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so every text, visibility, clickability and listener below
            // is set again on each bind. Otherwise a reused view would keep the previous row's
            // state.
            if(convertView==null){
                convertView= LayoutInflater.from(mContext).inflate(R.layout.slip_list_item, null);
            }
            final OrgContact con=list.get(position);
            TextView tv_name=(TextView) convertView.findViewById(R.id.tv_name);
            tv_name.setText(con.nickname);
            final SwipeListLayout sll_main = (SwipeListLayout) convertView.findViewById(R.id.sll_main);
            TextView tv_delete=(TextView) convertView.findViewById(R.id.tv_delete);
            LinearLayout contact_out_item_layout=(LinearLayout) convertView.findViewById(R.id.contact_out_item_layout);
            LinearLayout contact_out_edit_layout=(LinearLayout) convertView.findViewById(R.id.contact_out_edit_layout);
            ImageView img_contact_org_deptuser_select=(ImageView) convertView.findViewById(R.id.img_contact_org_deptuser_select);
            ImageView img_contact_org_outuser_edit=(ImageView) convertView.findViewById(R.id.img_contact_org_outuser_edit);
            // A checked row shows the tick, hides the edit icon and makes its edit area
            // unclickable. An unchecked row reverses all three.
            if(con.isChecked){
                img_contact_org_deptuser_select.setVisibility(View.VISIBLE);
                img_contact_org_outuser_edit.setVisibility(View.GONE);
                contact_out_edit_layout.setClickable(false);
            }else{
                img_contact_org_deptuser_select.setVisibility(View.GONE);
                img_contact_org_outuser_edit.setVisibility(View.VISIBLE);
                contact_out_edit_layout.setClickable(true);
            }
            // A fresh listener is attached on each bind, tied to this row's SwipeListLayout, so
            // open/close events update sets for the right view.
            sll_main.setOnSwipeStatusListener(new MyOnSlipStatusListener(sll_main));
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sll_main.setStatus(SwipeListLayout.Status.Close, true);
                    // The row is closed before the delete starts. The contact id is turned into
                    // text (for example 42 becomes "42"), and the row position is kept so the task
                    // can later remove the same index from outRootList.
                    new DeleteOutConstact(""+list.get(position).id,position,mLoadingView).execute(0);
                }
            });
            contact_out_item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection works only while the parent's isStartAuth is set; otherwise a long
                    // toast is shown. Each tap flips isChecked, redraws and mirrors the flag into
                    // checkRecordsMap keyed by contact id. For example, the first tap on contact
                    // 42 puts 42, and the second tap removes it. The parent's button is refreshed
                    // afterwards.
                    if (orgContactFatherFragment.isStartAuth) {
                        int id = con.id;
                        con.isChecked = !con.isChecked;
                        notifyDataSetChanged();
                        if (con.isChecked) {
                            orgContactFatherFragment.checkRecordsMap.put(id, con);
                        } else {
                            orgContactFatherFragment.checkRecordsMap.remove(id);
                        }
                        setCreateBottom();
                    } else {
                        CommonUtil.showToast(mContext, getString(R.string.org_not_start_room), Toast.LENGTH_LONG);
                    }
                }
            });
            contact_out_edit_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing is blocked for checked contacts, which matches the unclickable edit
                    // area set during binding.
                    if(!con.isChecked){
                        orgContactFatherFragment.getFragmentOuterAdd(con,position);
                    }
                }
            });
            return convertView;
        }
    }

    class MyOnSlipStatusListener implements SwipeListLayout.OnSwipeStatusListener {

        private SwipeListLayout slipListLayout;
        public MyOnSlipStatusListener(SwipeListLayout slipListLayout) {
            this.slipListLayout = slipListLayout;
        }

        @Override
        public void onStatusChanged(SwipeListLayout.Status status) {

            // Opening a row closes and forgets any other open rows and then records this one. Any
            // other status simply drops this row from sets.
            if (status == SwipeListLayout.Status.Open) {
                if (sets.size() > 0) {
                    for (SwipeListLayout s : sets) {
                        s.setStatus(SwipeListLayout.Status.Close, true);
                        sets.remove(s);
                    }
                }
                sets.add(slipListLayout);
            } else {
                if (sets.contains(slipListLayout))
                    sets.remove(slipListLayout);
            }
        }

        @Override
        public void onStartOpenAnimation() {

        }

        @Override
        public void onStartCloseAnimation() {
        }

    }

    /**
     * Runs the server delete for one contact through AsyncTaskBase, which receives the
     * LoadingView. On success it removes the contact from the parent's data and from the selection
     * map.
     */
    class DeleteOutConstact extends AsyncTaskBase{

        String ids="";
        int postion=0;

        public DeleteOutConstact(String ids, int postion, LoadingView view) {
            super(view);
            this.ids=ids;
            this.postion=postion;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Response result = new Response();
            DeleteOutConstactFromServer(ids,result);
            // Returns whatever status the Response holds once DeleteOutConstactFromServer has
            // returned.
            return result.status;
        }

        @Override
        protected void onPostExecute(Integer res) {
            super.onPostExecute(res);
            // Only a status of 200 counts as success. The Integer is unboxed for the comparison,
            // and any other value shows the load-failure dialog.
            if(res==200){
                // The contact is removed by the position captured at click time, so this depends
                // on outRootList still having the order the list had then. For example, deleting
                // position 2 of 5 entries leaves 4, and the list is then recopied and redrawn.
                orgContactFatherFragment.outRootList.remove(postion);
                list.clear();
                list.addAll(orgContactFatherFragment.outRootList);
                listAdapter.notifyDataSetChanged();
                // checked records are keyed by the numeric contact id
                Integer key = Integer.valueOf(ids);
                // The id text is parsed back to the number it came from, for example "42" to 42.
                // It is removed from the map only if that contact was still checked.
                if(orgContactFatherFragment.checkRecordsMap.containsKey(key)){
                    orgContactFatherFragment.checkRecordsMap.remove(key);
                }
            }else{
                CommonUtil.showInfoDialog(mContext,getString(R.string.get_data_from_fail));
            }
        }
    }
}
