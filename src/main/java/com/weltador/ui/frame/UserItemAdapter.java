/*
 * Backs a drop-down list of saved accounts whose popup fills a login form. uidList and pwdList are
 * parallel lists that share indexes. Tapping a row copies that account and its password into the
 * two edit fields and closes the popup; tapping the row's delete button removes the entry from
 * both lists. Rows are recycled through a holder: listeners are made once per inflated row, and
 * each reads the current position from its view's tag.
 */
package com.weltador.ui.frame;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.weltador.ui.common.MHTResource;

import java.util.List;

public class UserItemAdapter extends BaseAdapter{

	private Context context;
    private LayoutInflater mInflater;
    private List<String> uidList;
    /**
     * Must hold at least as many entries as uidList, aligned by index, because rows look passwords
     * up by the account's position.
     */
    private List<String> pwdList;
    private ListPopupWindow mPopupWindow;
    private EditText uidEdit;
    /**
     * May be null; then only the account field is filled, and nothing is cleared on delete.
     */
    private EditText pwdEdit;

    public UserItemAdapter(Context context, List<String> uidList, List<String> pwdList, ListPopupWindow popupWindow, EditText uid_edit, EditText user_pwd){
        this.uidList = uidList;
        this.pwdList = pwdList;
        this.context = context;
        mPopupWindow = popupWindow;
        uidEdit = uid_edit;
        pwdEdit = user_pwd;
        mInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // The count follows uidList only.
        return this.uidList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.uidList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an entry's id shifts when an entry above it is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String uid = uidList.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(MHTResource.getIdByName(context, "layout", "user_record_item_layout"), null);
            viewHolder = new ViewHolder();
            viewHolder.uid_tv = (TextView) convertView.findViewById(MHTResource.getIdByName(context, "id", "uid"));
            viewHolder.close = (ImageButton) convertView.findViewById(MHTResource.getIdByName(context, "id", "delete"));
            viewHolder.uid_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local shadows the final parameter captured when the row was inflated;
                    // the tag gives the index bound most recently.
                    int position = (Integer) v.getTag();
                    Log.d("legu_useritem","----点击某个选项----=="+position);
                    uidEdit.setText(uidList.get(position));
                    // The account field's tag records which saved entry was picked, for example 2
                    // after tapping the third row.
                    uidEdit.setTag(position);
                    Log.d("legu_useritem","-----print pwd===");
                    if(pwdEdit != null){
                        Log.d("legu_useritem","有密码控件---===");
                        pwdEdit.setText(pwdList.get(position));
                    }

                    if(mPopupWindow.isShowing()){
                        mPopupWindow.dismiss();
                    }
                }
            });
            viewHolder.close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // Both lists drop the same index so they stay aligned: deleting index 1 of [a,
                    // b, c] leaves [a, c], and c moves to index 1, which the next bind writes into
                    // the tags.
                    uidList.remove(position);
                    UserItemAdapter.this.notifyDataSetChanged();
                    if(pwdEdit != null){
                        // The password field is cleared on any delete, even when the removed entry
                        // is not the one shown.
                        pwdEdit.setText("");
                    }
                    pwdList.remove(position);
                    if(mPopupWindow.isShowing()){
                        mPopupWindow.dismiss();
                    }
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.uid_tv.setText(uid);
        // A reused row is rebound here, so its buttons read the position they show now.
        viewHolder.uid_tv.setTag(position);
        viewHolder.close.setTag(position);

        return convertView;
    }

    class ViewHolder {
        public TextView uid_tv;
        public ImageButton close;
    }
}
