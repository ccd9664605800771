/*
 * Backs the drop-down list of earlier accounts in the login box. loadAccounts reads name and pwd
 * from the local user table, newest time first, into the public items list, and getView shows each
 * account with a delete icon. Deleting removes the entry from items and every row with that name
 * from the database, refreshes the list and shows the empty view once nothing is left. Each
 * database access opens its own UserDbHelper and closes it in finally.
 */
package com.elnorix.login;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SHLog;
import com.elnorix.util.UserDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录框的历史账号下拉列表，数据来自本地数据库 user 表（最近登录的在前）.
 */
public class HistoryAccountAdapter extends BaseAdapter {

    /**
     * 一条历史账号.
     */
    public static class HistoryAccount {
        public String account;
        public String password;

        public HistoryAccount(String account, String password) {
            this.account = account;
            this.password = password;
        }
    }

    /**
     * Read directly by getCount, getItem and getView, so any outside change must be followed by
     * notifyDataSetChanged for the list to follow.
     */
    public List<HistoryAccount> items = new ArrayList<HistoryAccount>();
    private TextView emptyView;
    private Context context;

    public HistoryAccountAdapter(TextView empty, Context context) {
        this.emptyView = empty;
        this.context = context;
        // The list is read once, here; loadAccounts has no other caller in this class, so later
        // database changes are not picked up.
        loadAccounts();
    }

    // 从数据库读取历史账号
    private void loadAccounts() {
        items.clear();
        Cursor cursor = null;
        UserDbHelper helper = new UserDbHelper(context);
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // Newest first together with the duplicate check below keeps each name's most recent
            // row: rows (a, t3), (b, t2), (a, t1) give items a, b, with a's password taken from
            // t3.
            cursor = db.rawQuery("select name,pwd from user order by time desc", null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String pwd = cursor.getString(1);
                // Null or empty names are skipped, and a null password is stored as "".
                if (name == null || name.length() == 0 || contains(name)) {
                    continue;
                }
                items.add(new HistoryAccount(name, pwd == null ? "" : pwd));
            }
        } catch (Exception e) {
            // Rows read before the error stay in items; the error is only logged.
            SHLog.e("load history account error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }
    }

    /**
     * Linear scan of items, so loading n rows costs up to n² comparisons.
     */
    private boolean contains(String name) {
        for (HistoryAccount item : items) {
            if (name.equals(item.account)) {
                return true;
            }
        }
        return false;
    }

    // 删除一条历史账号（列表和数据库）
    private void removeAccount(int position) {
        // The entry leaves the list before the database delete, so it disappears from the screen
        // even if the delete fails.
        HistoryAccount item = items.remove(position);
        UserDbHelper helper = new UserDbHelper(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Removes every row with this name, including the older duplicates that loadAccounts
            // skipped.
            db.delete("user", "name = ?", new String[]{item.account});
        } catch (Exception e) {
            SHLog.e("delete history account error: " + e.getMessage());
        } finally {
            helper.close();
        }
        notifyDataSetChanged();
        // This class only ever sets the empty view to VISIBLE.
        if (items.size() == 0 && emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift after a deletion.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; the text and the listener below are set on every call, so a
        // reused row does not keep an earlier account's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    ResourceUtil.getLayoutId(context, "elnorix_list_item"), parent, false);
        }
        TextView accountText = (TextView) convertView.findViewById(ResourceUtil.getId(context, "history_account"));
        accountText.setText(items.get(position).account);
        ImageView deleteView = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "account_delete"));
        // The listener holds the position from bind time; notifyDataSetChanged after a deletion
        // rebinds the rows, so their positions follow the shortened list.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAccount(position);
            }
        });
        return convertView;
    }
}
