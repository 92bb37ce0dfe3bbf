/*
 * Shows the outer contacts of the parent OrgContactFatherMeetingFragment, found under the tag
 * "OrgContactMeetingActivity", in a swipeable list with an add-contact footer, and sets the
 * parent's title and back views. Ticking a row adds the contact to both callRecords and
 * checkRecordsMap on the parent. Unticking removes it only from checkRecordsMap. Deleting goes
 * through DeleteOutConstact, which on success removes the contact from outRootList by matching its
 * id. As in onCreateView's order, the parent must be resolved before initTitle and initData run,
 * and sets tracks open swipe rows.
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

public class OrgConstactOuterMeetingFragment extends Fragment implements View.OnClickListener{
    protected static final String TAG = "OrgConstactOuterFragment";
    private View mBaseView;
    private SharedPreferences sp;
    private Context mContext;
    private ListView ctsListView;
    ListAdapter listAdapter;
    /**
     * Rows rendered by ListAdapter, refilled only from the parent's outRootList in initData,
     * clearCheckData and after a successful delete.
     */
    List<OrgContact> list=new ArrayList<OrgContact>();
    private LoadingView mLoadingView;
    private View constact_add_user_footer;
    LinearLayout constact_add;
    private OrgContactFatherMeetingFragment orgContactFatherMeetingFragment;
    /**
     * Swipe rows currently reported open. Opening one row closes and removes the others before the
     * new row is added.
     */
    private Set<SwipeListLayout> sets = new HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_org_contact_outer, null);
        // The footer must exist before findView, which looks up constact_add inside it, and before
        // initData attaches it.
        constact_add_user_footer=inflater.inflate(R.layout.constact_add_user_footer, null);
        // initTitle and initData read the parent's fields without a null check, so the lookup has
        // to come first.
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
                // The footer requests the outer-contact form with a null contact and position 0.
                // The row edit area passes the row's contact and position instead.
                orgContactFatherMeetingFragment.getFragmentOuterAdd(null,0);
                break;
        }
    }

    private void initData(){
        sp = SpUtil.getSharePerference(mContext);
        list.clear();
        list.addAll(orgContactFatherMeetingFragment.outRootList);
        listAdapter=new ListAdapter();
        ctsListView.setAdapter(listAdapter);
        ctsListView.addFooterView(constact_add_user_footer);
        ctsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a touch scroll closes every open swipe row with animation and removes
                // it from sets.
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
        orgContactFatherMeetingFragment.title.setVisibility(View.VISIBLE);
        orgContactFatherMeetingFragment.title.setText(R.string.room_invited);
        orgContactFatherMeetingFragment.back.setVisibility(View.GONE);
    }

    private void getOrgFatherFragment(){
        // findFragmentByTag returns null when nothing carries this tag. The cast requires the
        // tagged fragment to be an OrgContactFatherMeetingFragment.
        orgContactFatherMeetingFragment = (OrgContactFatherMeetingFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                "OrgContactMeetingActivity");
    }

    /**
     * Posts the id under "ids" to the contacts-org remove method with IntegerParser. The callback
     * stores info and the transport status in the caller's Response, then replaces status with the
     * parsed integer when it is non-null.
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
        if(orgContactFatherMeetingFragment !=null){
            orgContactFatherMeetingFragment.setButton();
        }
    }

    /**
     * Unlike initData, this tolerates a missing parent: the list is then left empty and the
     * adapter, if created, redraws with no rows.
     */
    public void clearCheckData() {
        list.clear();
        if (orgContactFatherMeetingFragment != null) {
            list.addAll(orgContactFatherMeetingFragment.outRootList);
        }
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
            // Recycled row views are rebound in full below, because a reused view would otherwise
            // keep another contact's icons and listeners.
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
            // Checked rows show the tick and hide the edit icon. The edit area's clickability is
            // not changed here.
            if(con.isChecked){
                img_contact_org_deptuser_select.setVisibility(View.VISIBLE);
                img_contact_org_outuser_edit.setVisibility(View.GONE);
            }else{
                img_contact_org_deptuser_select.setVisibility(View.GONE);
                img_contact_org_outuser_edit.setVisibility(View.VISIBLE);
            }
            sll_main.setOnSwipeStatusListener(new MyOnSlipStatusListener(sll_main));
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sll_main.setStatus(SwipeListLayout.Status.Close, true);
                    // The row is closed first, then the contact id is passed as text (for example
                    // 17 becomes "17") together with the position. Here the position is not used
                    // for the removal.
                    new DeleteOutConstact(""+list.get(position).id,position,mLoadingView).execute(0);
                }
            });
            contact_out_item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without isStartAuth, a long toast is shown and nothing changes. Otherwise
                    // the tap flips isChecked and redraws. A newly checked contact is appended to
                    // callRecords and stored in checkRecordsMap under its id, while an unchecked
                    // one is removed only from the map. The parent's button is then refreshed.
                    if (orgContactFatherMeetingFragment.isStartAuth) {
                        int id = con.id;
                        con.isChecked = !con.isChecked;
                        notifyDataSetChanged();
                        if (con.isChecked) {
                            orgContactFatherMeetingFragment.callRecords.add(con);
                            orgContactFatherMeetingFragment.checkRecordsMap.put(id, con);
                        } else {
                            orgContactFatherMeetingFragment.checkRecordsMap.remove(id);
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
                    // The edit form opens for this contact and position whether or not the row is
                    // checked.
                    orgContactFatherMeetingFragment.getFragmentOuterAdd(con,position);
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

            // Opening a row closes and forgets the others and records this one. Any other status
            // drops this row from sets.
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
     * Deletes one outer contact on the server and, on success, removes the row with the deleted
     * contact id.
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
            // Hands back the status stored in the Response after DeleteOutConstactFromServer
            // returns. onPostExecute treats 200 as success.
            return result.status;
        }

        @Override
        protected void onPostExecute(Integer res) {
            super.onPostExecute(res);
            // The Integer result is unboxed and compared with 200. Anything else shows the
            // load-failure dialog.
            if(res==200){
                // The deleted contact is found by id rather than by position, so reordering
                // outRootList after the click does not matter. For example, with ids "17" the
                // first entry whose id equals 17 is removed and the scan stops there.
                for (int i = 0; i < orgContactFatherMeetingFragment.outRootList.size(); i++) {
                    if (orgContactFatherMeetingFragment.outRootList.get(i).id == Integer.parseInt(ids)) {
                        orgContactFatherMeetingFragment.outRootList.remove(i);
                        break;
                    }
                }
                list.clear();
                list.addAll(orgContactFatherMeetingFragment.outRootList);
                listAdapter.notifyDataSetChanged();
                // checked records are keyed by the numeric contact id
                Integer key = Integer.valueOf(ids);
                if(orgContactFatherMeetingFragment.checkRecordsMap.containsKey(key)){
                    orgContactFatherMeetingFragment.checkRecordsMap.remove(key);
                }
            }else{
                CommonUtil.showInfoDialog(mContext,getString(R.string.get_data_from_fail));
            }
        }
    }
}
