/*
 * Lists the accounts stored in the database and lets the user pick or delete one. onCreate reads
 * the users once into a list that feeds the adapter. The delete dialog edits that list in place
 * and also removes the account from the database. The list view must be looked up in initView
 * before onCreate sets its adapter.
 */
package com.branefen.pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.branefen.adapter.UserAdapter;
import com.branefen.bean.UserInfo;
import com.branefen.db.DBOpenHelper;
import com.branefen.view.Alert;

import java.util.List;

/**
 * Lists saved accounts. Tapping a row forwards REQUESTCODE_USERLIST with that user; the row's delete control asks
 * before removing.
 */
public class UserListPage extends LoginBasePage{
	private ListView accountList;
	private UserAdapter userAccountAdapter;
	/**
	 * Passed to the adapter for the rows; each view it receives carries its row's UserInfo as its
	 * tag.
	 */
	private View.OnClickListener listener;
	private TextView txtPhone;
	private List<UserInfo> users;

	public UserListPage(Activity activity, Page prevPage) {
		super(activity, prevPage);
	}
	public UserListPage(Activity activity, Page prevPage, Bundle parameter) {
		super(activity, prevPage, parameter);
	}
	public UserListPage(Activity activity) {
		super(activity, null);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		initView("gamesdk_user_list");
		listener = new View.OnClickListener() {
			public void onClick(View v) {
				final UserInfo user = (UserInfo)v.getTag();
				View view = inflater.inflate(findLayoutID("gamesdk_dialog_alert_deleteuser"), null);
				txtPhone = (TextView)view.findViewById(findID("gamesdk_delete_phone"));
				// With a null tag the dialog still shows, but it neither sets the text nor deletes
				// anything.
				if(null != user){
					txtPhone.setText(user.getCrypticUserName());
				}
				Alert alert = new Alert(activity);
				alert.setContentView(view);
				// Here the positive button cancels and the negative one deletes.
				alert.addPositive("取消", new Alert.OnClickListener() {
					public void onClick(Alert dialog, View v) {
						dialog.dismiss();
					}
				});
				alert.addNegative("删除", new Alert.OnClickListener() {
					public void onClick(Alert dialog, View v) {
						dialog.dismiss();
						if(null != user){
							for(UserInfo user2 : users){
								// Matches by user name, so the first entry with that name is
								// removed. Breaking right after the remove stops the for-each loop
								// from going on over a changed list, which would throw
								// ConcurrentModificationException.
								if(user2.getUserName().equals(user.getUserName())){
									users.remove(user2);
									DBOpenHelper.getInstace(activity).deleteUser(user2);
									break;
								}
							}
							// Redraws the rows after the removal.
							userAccountAdapter.notifyDataSetChanged();
							// Deleting the last account leaves the page via REQUESTCODE_USERLIST_DELETE.
							if(users.size() == 0){
								forward(REQUESTCODE_USERLIST_DELETE);
								
							}
						}
					}
				});
				alert.setClose(true);
				alert.setCancelable(false);
				alert.showDialog();
			}
		};
		users = DBOpenHelper.getInstace(this.activity).selectUser();
		userAccountAdapter = new UserAdapter(activity, users, listener);
		accountList.setAdapter(userAccountAdapter);
		accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserInfo user = (UserInfo)parent.getItemAtPosition(position);
				Bundle mParameter = new Bundle();
				mParameter.putSerializable("user", user);
				forward(REQUESTCODE_USERLIST, mParameter);
			}
		});
		
	}

	@Override
	protected void initView(String layName) {
		super.initView(layName);
		accountList = (ListView)this.findViewById("gamesdk_user_list");
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	@Override
	protected float getScaleHeight() {
		// Content height is 72% of the screen height, so 1920 pixels gives 1382 after the int
		// cast.
		return 0.72f;
	}
	
	@Override
	public void forward() {
		// Forwards without a parameter bundle, under the same code that row taps use.
		super.forward(REQUESTCODE_USERLIST);
	}
	@Override
	protected int getContentHeight() {
		return (int)(screenHeight * getScaleHeight());
	}

}
