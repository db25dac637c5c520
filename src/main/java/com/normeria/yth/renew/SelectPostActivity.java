/*
 * Lets the signed-in user pick one of their posts, then requests an access token for that post and
 * opens the main screen once the token is verified. On creation it reads the login token and phone
 * number from shared preferences. It then either loads the cached post list or, when the intent
 * asks for a refresh, fetches the posts on a background thread and receives the result through
 * PostDataHandler. Tapping a row, or starting with exactly one cached post, triggers the next
 * button. That button stores the choice under the login token and starts the token thread, whose
 * result arrives through TokenHandler. Both handlers reach the activity through weak references
 * and are cleared in onDestroy, and failures open dialogs that offer a retry.
 */
package com.normeria.yth.renew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.comp.dialog.impl.ConfirmDialogEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normeria.yth.adapter.RecyclerAdapter;
import com.normeria.yth.bean.PostBean;
import com.normeria.yth.bean.PostDataBean;
import com.normeria.yth.bean.UserTokenRtnData;
import com.normeria.yth.func.OnItemClickListener;
import com.normeria.yth.net.GetUserPostDataThread;
import com.normeria.yth.net.GetUserTokenDataThread;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class SelectPostActivity extends BaseActivity {

	/**
	 * Read from the "LoginToken" preference and used as the key under which saveLoginUser records
	 * the chosen post.
	 */
	String	loginToken;
	String phoneNum;

	/**
	 * Replaced as a whole by the cache load or the network result rather than changed in place;
	 * row clicks index into this field, not into the adapter's copy.
	 */
	ArrayList<PostBean> postList = new ArrayList<PostBean>();
	private RecyclerView recyclerView;
	private RecyclerAdapter adapter;
	/**
	 * Stays null until a row is tapped or the single-post case picks one; the next button refuses
	 * to continue while it is null.
	 */
	private PostBean selectedPost;
	private Button nextButton;
	/**
	 * Starts empty for each activity instance, and saveLoginUser writes the whole object, so the
	 * stored "login_user" value holds only the entries put during this instance.
	 */
	JSONObject loginUserJson = new JSONObject();

	/**
	 * When true, the cached list is skipped and posts are fetched over the network; it stays false
	 * when the extra is missing or there is no intent.
	 */
	boolean refreshData = false;

	private void readIntentExtras() {
		Intent intent = this.getIntent();
		if (intent != null) {
			refreshData = intent.getBooleanExtra("refreshData", false);
		}
	}

	private void loadCachedData() {
		loadLoginInfo();
		loadCachedPostList();
	}

	private void loadCachedPostList() {
		// An empty default means nothing is cached, so postList keeps its initial empty list.
		String staffsStr = SharedPrefUtil.get("IPU_MOBILE_STORAGE", "staffDatas", "");
		if (!staffsStr.isEmpty()) {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// PostBean objects rather than generic maps.
			postList = gson.fromJson(staffsStr, new TypeToken<ArrayList<PostBean>>() {
			}.getType());
			Log.i("", "staffDatas.size() = " + postList.size());
		}
	}

	private void loadLoginInfo() {
		loginToken = SharedPrefUtil.get("IPU_MOBILE_STORAGE", "LoginToken", "");
		phoneNum = SharedPrefUtil.get("IPU_MOBILE_STORAGE", "loginCode", "");
		Log.i("", "phoneNum = " + phoneNum);
	}

	private void initRecyclerView() {

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView_one);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new RecyclerAdapter(this, postList);
		// A single tap highlights the row, records the post and clicks next at once, so the token
		// request starts without a second action.
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				adapter.setDefSelect(position);
				selectedPost = postList.get(position);
				nextButton.performClick(); // 自动触发按钮的点击事件
			}
		});
		recyclerView.setAdapter(adapter);
	}

	private void saveLoginUser() {
		// Any exception is only printed, and the caller still goes on to request the token.
		try {
			loginUserJson.put(loginToken, selectedPost.toString());
			SharedPrefUtil.put("IPU_MOBILE_STORAGE", "login_user", loginUserJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void savePostList() {
		SharedPrefUtil.put("IPU_MOBILE_STORAGE", "staffDatas", new Gson().toJson(postList));
	}

	private void saveLoginToken() {
		// Writes to the same key loadLoginInfo reads, so the new access token replaces the old one
		// for later launches.
		SharedPrefUtil.put("IPU_MOBILE_STORAGE", "LoginToken", userTokenData.getAccessToken());
	}

	@Override
	public void initViews() {
		super.initViews();
		initRecyclerView();
		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(nextClickListener);

		// Sees only posts loaded before this point. On the refresh path the network result arrives
		// later through PostDataHandler, so the list is still empty here and no automatic
		// selection happens.
		if (postList.size() == 1) {
			selectedPost = postList.get(0);
			nextButton.performClick(); // 自动触发按钮的点击事件
		}
	}

	View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (selectedPost == null) {
				Toast.makeText(getApplicationContext(), "请先选择您的岗位", Toast.LENGTH_SHORT).show();
				return;
			}
			// The choice is saved before the request, so it is stored even if the token request
			// later fails.
			saveLoginUser();
			requestUserTokenDataByNet();
		}
	};

	UserTokenRtnData userTokenData = new UserTokenRtnData();
	/**
	 * Field initializers run while the activity is constructed on the main thread, so both
	 * handlers deliver their messages there.
	 */
	TokenHandler tokenHandler = new TokenHandler(this);

	/**
	 * Reads arg1 as a status: 1 carries a UserTokenRtnData in obj, 0 means no network, and 2
	 * carries an Exception in obj. Any other value only dismisses the wait view.
	 */
	private static class TokenHandler extends Handler {
		private final WeakReference<SelectPostActivity> activityRef;

		public TokenHandler(SelectPostActivity activity) {
			// 使用弱引用
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 获取 Activity 的引用，并确保它还存在
			SelectPostActivity activity = activityRef.get();
			if (activity == null)
				return;

			// Runs before the status branch, so the wait view is removed whatever the outcome.
			CommonUtil.dismissWaitView(activity.waitingView);

			int status = msg.arg1;
			if (1 == status) {
				// 成功
				activity.userTokenData = (UserTokenRtnData) msg.obj;
				activity.handleTokenData();
			} else if (0 == status) {
				activity.showTokenErrorDialog(activity, activity.getString(R.string.network_not_available));
			} else if (2 == status) {
				activity.showTokenErrorDialog(activity, activity.getString(R.string.data_not_available));
				Toast.makeText(activity, ((Exception) msg.obj).toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void jumpToMainActivity() {
		super.jumpToMainActivity();

		// Finishing after the jump keeps the user from pressing back to return to post selection.
		finish();
	}

	private void handleTokenData() {
		// Both resultInfo "OK" and verify "1" are required; a failure at either level shows the
		// same message with the server's verifyMsg.
		if (TextUtils.equals(userTokenData.getResultInfo(), "OK")) {
			if (TextUtils.equals(userTokenData.getVerify(), "1")) {
				saveLoginToken();
				jumpToMainActivity();
			} else {
				showTokenErrorDialog(this, "获取用户Token失败:" + userTokenData.getVerifyMsg());
			}
		} else {
			showTokenErrorDialog(this, "获取用户Token失败:" + userTokenData.getVerifyMsg());
		}
	}

	private void showTokenErrorDialog(final Activity context, String msg) {
		String title = getString(R.string.warm_hint);
		String okStr = context.getString(R.string.re_try);
		String cancelStr = context.getString(R.string.cancle);

		ConfirmDialog dialog = new ConfirmDialog(context, title, msg, okStr, cancelStr);
		dialog.setConfirmDialogEvent(new ConfirmDialogEvent() {

			@Override
			public void okEvent() {
				// Retry sends a new token request for the same selectedPost, and cancel leaves the
				// user on the list to choose again.
				requestUserTokenDataByNet();
			}

			@Override
			public void cancelEvent() {

			}
		});

		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_post);

		this.setTitle(R.string.title_activity_select_post);
		mHandler = new ZjHandler<SelectPostActivity>(SelectPostActivity.this);

		readIntentExtras();

		// The refresh path still loads the login info because the post request needs the phone
		// number.
		if (refreshData) {
			loadLoginInfo();
			requestUserPostDataByNet();
		} else {
			loadCachedData();
		}

		// Runs after the data is loaded, so the adapter wraps the cached list, or the empty one
		// when a refresh is pending.
		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 在适当的地方移除延时任务
		tokenHandler.removeCallbacksAndMessages(null);

		// Passing null removes every queued message and callback of each handler, so a result
		// already queued is not handled after destruction.
		postHandler.removeCallbacksAndMessages(null);
	}

	public synchronized void requestUserPostDataByNet() {
		CommonUtil.addWaitView(waitingView);

		Thread thread = new GetUserPostDataThread(this, postHandler, phoneNum);
		thread.start();
	}

	public synchronized void requestUserTokenDataByNet() {

		if (selectedPost != null) {
			CommonUtil.addWaitView(waitingView);
			// Does nothing when no post is selected, which also covers a retry from the dialog in
			// that state.
			Thread thread = new GetUserTokenDataThread(this, tokenHandler, selectedPost.getStaffID(), phoneNum);
			thread.start();
		}
	}

	PostDataBean postData = new PostDataBean();
	PostDataHandler postHandler = new PostDataHandler(this);

	/**
	 * Works like TokenHandler, with a PostDataBean in obj on status 1.
	 */
	private static class PostDataHandler extends Handler {
		private final WeakReference<SelectPostActivity> activityRef;

		public PostDataHandler(SelectPostActivity activity) {
			// 使用弱引用
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 获取 Activity 的引用，并确保它还存在
			SelectPostActivity activity = activityRef.get();
			if (activity == null)
				return;

			CommonUtil.dismissWaitView(activity.waitingView);

			int status = msg.arg1;
			if (1 == status) {
				// 成功
				activity.postData = (PostDataBean) msg.obj;
				activity.handlePostData();
			} else if (0 == status) {
				activity.showPostErrorDialog(activity, activity.getString(R.string.network_not_available));
			} else if (2 == status) {
				activity.showPostErrorDialog(activity, activity.getString(R.string.data_not_available));
				Toast.makeText(activity, ((Exception) msg.obj).toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void handlePostData() {
		if (TextUtils.equals(postData.getResultInfo(), "OK")) {
			if (TextUtils.equals(postData.getVerify(), "1")) {
				// The adapter receives the new list below, and later row clicks read this same
				// reference.
				postList = postData.getPostList();
				Log.i("", "staffDatas.size() = " + postList.size());
				savePostList();
				if (adapter != null) {
					adapter.setItemDatas(postList);
				}
			} else {
				showPostErrorDialog(this, "获取用户岗位失败:" + postData.getVerifyMsg());
			}
		} else {
			showPostErrorDialog(this, "获取用户岗位失败:" + postData.getVerifyMsg());
		}
	}

	private void showPostErrorDialog(final Activity context, String msg) {
		String title = getString(R.string.warm_hint);
		String okStr = context.getString(R.string.re_try);
		String cancelStr = context.getString(R.string.cancle);

		ConfirmDialog dialog = new ConfirmDialog(context, title, msg, okStr, cancelStr);
		dialog.setConfirmDialogEvent(new ConfirmDialogEvent() {

			@Override
			public void okEvent() {
				requestUserPostDataByNet();
			}

			@Override
			public void cancelEvent() {
				// Cancel closes the screen, because without a post list there is nothing to
				// choose.
				finish();
			}
		});

		dialog.show();
	}

}
