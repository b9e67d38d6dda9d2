/*
 * Drives the app's circle, topic and shared-dynamic screens end to end in Robolectric. Each test
 * logs a user in and opens activities directly or from the intents that earlier screens started.
 * It then checks both what the views show and which rows the stub server holds afterwards. The
 * private helpers unwrap list adapters and build rows off screen. They also script a downward drag
 * and sequence a pull-to-refresh, so the emptied list is laid out while the test holds the server
 * object's monitor. Several tests switch users midway with login and reopen a screen to see
 * another user's view of the same data.
 */
package com.example.jibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jibu.activity.AddCircleActivity;
import com.example.jibu.activity.AddThisCircleActivity;
import com.example.jibu.activity.CircleActivity;
import com.example.jibu.activity.CreateCircleActivity1;
import com.example.jibu.activity.CreateCircleActivity2;
import com.example.jibu.activity.HotTopicActivity;
import com.example.jibu.activity.MyDynamicActivity;
import com.example.jibu.activity.PicturePreviewActivity;
import com.example.jibu.activity.PublicShareActivity;
import com.example.jibu.activity.PublicShareItemActivity;
import com.example.jibu.activity.PublishDynamicActivity;
import com.example.jibu.activity.PublishTopicActivity;
import com.example.jibu.activity.TopicActivity;
import com.example.jibu.stub.StubServer;

/** Circles, topics and the public share, through the screens against the stub server. */
public class CirclesTest extends ServerTestCase {

	/** The rows of a list, without XListView's header and footer. */
	private static Adapter rows(AdapterView<?> list) {
		// List views that carry header or footer views return a HeaderViewListAdapter; unwrapping
		// it makes getCount and getView start at the first data row, so position 0 is the first
		// circle or comment rather than a header.
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static String rowText(AdapterView<?> list, int position, int id) {
		// Builds a fresh row view with no recycled view, so it reads the text the adapter binds
		// for that position even when the row is not on screen; the view found by id must be a
		// TextView or the cast throws.
		return ((TextView) rows(list).getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume to visible, so its views exist
		// and onCreate has run when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private void waitForToast(String text) throws Exception {
		// Only the most recent toast counts: a matching toast is lost once any later toast
		// appears, and a matching toast left over from an earlier step satisfies the wait at once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A finger pulling the view down from below the banner of the circles' page. */
	private static Runnable finger(View pulled) {
		return () -> {
			// All events share the down time t, and each event time is t plus its y, so successive
			// events are 30 ms apart.
			long t = SystemClock.uptimeMillis();
			// y runs 170, 200, ..., 770, giving 21 events: a DOWN at 170, 19 MOVEs and an UP at
			// 770, a 600-pixel downward drag at x = 10.
			for (int y = 170; y <= 770; y += 30) {
				int action = y == 170 ? MotionEvent.ACTION_DOWN : y == 770 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				// Each event goes straight to the pulled view's dispatchTouchEvent; the final 0 is
				// the meta state.
				pulled.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, 10, y, 0));
			}
		};
	}

	/**
	 * A pull empties the list at once (PullToRefreshListView) or 2 s later (XListView, XScrollView); the refresh's
	 * reply waits until the list has moved a pixel, as under a shrinking pull header. Then the reload shows the rows.
	 */
	private void pullToRefresh(Runnable pull, AdapterView<?> list, int count) throws Exception {
		// While this block runs, the test thread holds the server object's monitor; the final
		// waitFor runs only after the monitor is released.
		synchronized (server) {
			pull.run();
			// Runs main-looper tasks one at a time until the unwrapped list is empty, for at most
			// 100 tasks; if 100 pass first, the layout below still happens with rows present.
			for (int task = 0; task < 100 && rows(list).getCount() > 0; task++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			// The emptied list is laid out while the monitor is still held.
			layOut(list);
		}
		// count is the row total expected after the reload, which may equal the total before the
		// pull; only the empty step above shows that a reload happened.
		waitFor(() -> rows(list).getCount() == count);
	}

	/** Once the server holds what was sent, the list is emptied for a reload, whose reply waits until the list has moved. */
	private void reloadAfter(Callable<Boolean> stored, AdapterView<?> list) throws Exception {
		// stored checks the server's tables, so the send is known to have reached the server
		// before the list is looked at.
		waitFor(stored);
		synchronized (server) {
			// Waiting for the empty list inside the block means the clearing is seen and the list
			// is laid out before the monitor is given up.
			waitFor(() -> rows(list).getCount() == 0);
			layOut(list);
		}
	}

	@Test
	public void joinACircleFoundBySearchThenStartATopic() throws Exception {
		// User 5 is not yet a member of circle 1101: the member count checked below goes from 1 to
		// 2 after the join.
		login(5);
		AddCircleActivity add = open(AddCircleActivity.class, null);
		type(add, R.id.et_searchcircle, "跑");
		add.findViewById(R.id.btn_search).performClick();
		ListView found = (ListView) add.findViewById(R.id.lv_searchCircle);
		waitFor(() -> found.getVisibility() == View.VISIBLE);
		// The search for 跑 matches exactly one circle, whose single member shows as 1人参加.
		assertEquals(1, rows(found).getCount());
		assertEquals("1人参加", rowText(found, 0, R.id.tv_circleMembers));
		// Clicks the built row view itself rather than calling performItemClick, so the row's own
		// click listener starts the circle page with circleId 1101.
		rows(found).getView(0, null, found).performClick();
		Intent toCircle = shadowOf(add).getNextStartedActivity();
		assertEquals(1101, toCircle.getIntExtra("circleId", -1));

		AddThisCircleActivity circle = open(AddThisCircleActivity.class, toCircle);
		waitFor(() -> "西安跑团".equals(text(circle, R.id.tv_circle_class))); // the button reads 加入圈子 before too
		assertEquals("加入圈子", text(circle, R.id.btn_addcircle));
		assertEquals("每周六晚城墙夜跑", text(circle, R.id.tv_circleNews));
		ListView topics = (ListView) circle.findViewById(R.id.lv_circleTopic);
		// Topics are counted on the raw adapter here; circle 1101 has one topic before anyone
		// joins.
		waitFor(() -> topics.getAdapter().getCount() == 1);
		circle.findViewById(R.id.btn_addcircle).performClick();
		waitForToast("加入成功");
		assertEquals("发起话题", text(circle, R.id.btn_addcircle));
		// The join adds one membership row, giving user 1001's row plus user 5's.
		assertEquals(2, server.where("circleMembers", "circleId", 1101).size());
		// get(0) is the first broadcast of this test, so the join must be the first action that
		// broadcasts anything.
		assertEquals("update_circlelist.broadcast.action",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

		// a member starts a topic; the circle's topic list reloads on the broadcast
		circle.findViewById(R.id.btn_addcircle).performClick();
		// After the join, the same button opens PublishTopicActivity instead of joining again.
		Intent toPublish = shadowOf(circle).getNextStartedActivity();
		assertEquals(PublishTopicActivity.class.getName(), toPublish.getComponent().getClassName());
		PublishTopicActivity publish = open(PublishTopicActivity.class, toPublish);
		type(publish, R.id.et_title, "新人报到");
		type(publish, R.id.et_content, "周六第一次参加");
		publish.findViewById(R.id.btn_publish).performClick();
		waitForToast("发表成功");
		// Publishing finishes the activity once the success toast shows.
		assertTrue(publish.isFinishing());
		// Index 1 is the new topic, the second topics row of circle 1101 after the one counted
		// above.
		JSONObject topic = server.where("topics", "circleId", 1101).get(1);
		assertEquals("新人报到", topic.getString("title"));
		assertEquals(5, topic.getInt("userId"));
		// The list grows from 1 to 2 without reopening the page, and the new topic takes position
		// 0, ahead of the older one.
		waitFor(() -> topics.getAdapter().getCount() == 2);
		assertEquals("新人报到", rowText(topics, 0, R.id.tv_topicTheme));
	}

	@Test
	public void aMemberIsOfferedATopicInsteadOfJoining() throws Exception {
		// User 1001 is the one member that circle 1101 already has, as the count below confirms.
		login(1001);
		// Names the circle by flag 13 and objectId instead of by circleId.
		AddThisCircleActivity circle = open(AddThisCircleActivity.class, new Intent().putExtra("flag", 13).putExtra("objectId", 1101));
		waitFor(() -> "发起话题".equals(text(circle, R.id.btn_addcircle)));
		// Opening the page as a member adds no membership row.
		assertEquals(1, server.where("circleMembers", "circleId", 1101).size());
	}

	@Test
	public void hotRecommendedAndNearbyCirclesAreComputedFromTheServersState() throws Exception {
		// 当前位置：西安跑团旁边
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(108.94);
		here.setLatitude(34.26);
		here.setTime(System.currentTimeMillis());
		// The simulated fix is in place before AddCircleActivity starts, so the nearby tab has a
		// location to measure from.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		AddCircleActivity add = open(AddCircleActivity.class, null);
		ListView hot = (ListView) add.findViewById(R.id.lv_hotCircle);
		// Three circles appear on the hot tab, both before and after a pull.
		waitFor(() -> rows(hot).getCount() == 3);
		pullToRefresh(finger(hot), hot, 3);
		assertEquals("健步走俱乐部", rowText(hot, 0, R.id.tv_circleName)); // 两个人参加
		assertEquals("2人参加", rowText(hot, 0, R.id.tv_circleMembers));

		add.findViewById(R.id.rbt_recommendcircle).performClick();
		// Drains the main looper so the work posted by the tab switch runs before the recommended
		// list is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView recommended = (ListView) add.findViewById(R.id.lv_recommendCircle);
		waitFor(() -> rows(recommended).getCount() == 3);
		pullToRefresh(finger(recommended), recommended, 3);
		assertEquals("西安跑团", rowText(recommended, 0, R.id.tv_circleName)); // 有话题

		add.findViewById(R.id.rbt_nearbycircle).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView nearby = (ListView) add.findViewById(R.id.lv_nearbyCircle);
		waitFor(() -> rows(nearby).getCount() == 2); // 北京的圈子太远
		pullToRefresh(finger(nearby), nearby, 2);
		// Of the two nearby circles, 西安跑团 comes first and 健步走俱乐部 second.
		assertEquals("西安跑团", rowText(nearby, 0, R.id.tv_circleName));
		assertEquals("健步走俱乐部", rowText(nearby, 1, R.id.tv_circleName));
	}

	@Test
	public void applyForANewCircleWithAnUploadedIcon() throws Exception {
		login(5);
		CreateCircleActivity2 intro = open(CreateCircleActivity2.class, null);
		// The intro page finishes itself when it starts the form.
		intro.findViewById(R.id.btn_startSubmit).performClick();
		assertTrue(intro.isFinishing());
		CreateCircleActivity1 form = open(CreateCircleActivity1.class, shadowOf(intro).getNextStartedActivity());
		type(form, R.id.et_circleName, "曲江健步");
		type(form, R.id.et_circleInfo, "曲江池边走一走");
		type(form, R.id.et_userPhone, "13800000000");
		form.findViewById(R.id.btn_submit).performClick();
		// Read without waiting: the missing-icon check answers at once, with no request sent.
		assertEquals("圈子图像还没有上传哦!", ShadowToast.getTextOfLatestToast());

		// 相册选图，裁剪后上传
		form.findViewById(R.id.iv_image).performClick();
		// Item 0 of the picture dialog starts the picker whose result is fed back below.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		// Answers the picker with a content URI; the form replies by starting a crop intent.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(form).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries an 8 by 8 bitmap in the data extra, and that bitmap is what gets
		// uploaded.
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		waitForToast("上传成功");

		// A second submit goes through now that an icon is uploaded.
		form.findViewById(R.id.btn_submit).performClick();
		waitForToast("申请成功,审批中...");
		assertTrue(form.isFinishing());
		JSONObject applied = server.find("circles", "name", "曲江健步");
		// The stored circle keeps status 0 and records the applicant's id and phone number.
		assertEquals(0, applied.getInt("status"));
		assertEquals(5, applied.getInt("userId"));
		assertEquals("13800000000", applied.getString("tel"));
		String icon = applied.getString("icon");
		// The icon name stored on the circle resolves to a non-empty file under /app/upload/images
		// on the stub server.
		byte[] uploaded = new java.net.URL(server.url() + "/app/upload/images/" + icon).openStream().readAllBytes();
		assertTrue(uploaded.length > 0);
		// 审批前不出现在搜索结果里
		AddCircleActivity add = open(AddCircleActivity.class, null);
		type(add, R.id.et_searchcircle, "曲江");
		add.findViewById(R.id.btn_search).performClick();
		// The new circle is not found by a search for 曲江, so the no-circle view shows instead of
		// results.
		waitFor(() -> add.findViewById(R.id.tv_noCircle).getVisibility() == View.VISIBLE);
	}

	@Test
	public void commentOnATopicThenReplyToThatComment() throws Exception {
		login(5);
		// Opened by topicId; the second visit below uses flag 13 and objectId instead.
		TopicActivity topic = open(TopicActivity.class, new Intent().putExtra("topicId", 1111));
		waitFor(() -> "周六夜跑集合".equals(text(topic, R.id.tv_topicName)));
		assertEquals("西安跑团", text(topic, R.id.tv_circle_name));
		assertEquals("用户1001", text(topic, R.id.tv_userName));
		assertEquals("4", text(topic, R.id.tv_topic_zanCount)); // 浏览数，打开一次加一
		topic.findViewById(R.id.btn_topic_addComment).performClick();
		// Empty content is refused at once with a toast.
		assertEquals("亲，内容不能为空哦", ShadowToast.getTextOfLatestToast());
		type(topic, R.id.et_topic_access, "我也去");
		topic.findViewById(R.id.btn_topic_addComment).performClick();
		waitForToast("评论成功");
		ListView comments = (ListView) topic.findViewById(R.id.lv_topicComment);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		assertEquals("我也去", rowText(comments, 0, R.id.tv_dcommentlist_content));
		int firstId = server.table("replies").get(0).getInt("id");
		// A comment on the topic itself is stored with parentId 0.
		assertEquals(0, server.table("replies").get(0).getInt("parentId"));

		// 另一个人回复这条评论
		login(6);
		// Now as user 6, on a fresh page for the same topic 1111.
		TopicActivity other = open(TopicActivity.class, new Intent().putExtra("flag", 13).putExtra("objectId", 1111));
		ListView list = (ListView) other.findViewById(R.id.lv_topicComment);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The finger drags the scroll view, while the comment list inside it is what empties and
		// reloads.
		pullToRefresh(finger(other.findViewById(R.id.sv_topic)), list, 1);
		// Tapping the comment turns the input into a reply to its author, user 5, as the hint
		// shows.
		list.performItemClick(rows(list).getView(0, null, list), 0, 0);
		assertEquals("回复 用户5:", ((EditText) other.findViewById(R.id.et_topic_access)).getHint().toString());
		type(other, R.id.et_topic_access, "一起");
		other.findViewById(R.id.btn_topic_addComment).performClick();
		// The reply is stored first; then the list empties and reloads with both entries.
		reloadAfter(() -> server.table("replies").size() == 2, list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The reply's parentId is the first comment's id.
		assertEquals(firstId, server.table("replies").get(1).getInt("parentId"));
		View reply = rows(list).getView(1, null, list);
		// The second row shows the reply marker and the name of the user being answered.
		assertEquals(View.VISIBLE, reply.findViewById(R.id.text_huifu).getVisibility());
		assertEquals("用户5", ((TextView) reply.findViewById(R.id.tv_dcommentlist_toUserName)).getText().toString());
		// 回复发出后，下一条评论回复话题
		assertEquals("说点什么吧", ((EditText) other.findViewById(R.id.et_topic_access)).getHint().toString());
		type(other, R.id.et_topic_access, "几点集合");
		other.findViewById(R.id.btn_topic_addComment).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		// After a reply is sent, the next entry is again a top-level comment with parentId 0, and
		// the list holds 3.
		assertEquals(0, server.table("replies").get(2).getInt("parentId"));
	}

	@Test
	public void hotTopicsPutTheMostViewedAndDiscussedFirst() throws Exception {
		login(1001);
		// User 1001 adds a second topic in circle 1102, so the hot list holds the existing topic
		// and this one.
		PublishTopicActivity publish = open(PublishTopicActivity.class, new Intent().putExtra("circleId", 1102));
		type(publish, R.id.et_title, "今天走了两万步");
		type(publish, R.id.et_content, "腿有点酸");
		publish.findViewById(R.id.btn_publish).performClick();
		waitForToast("发表成功");
		HotTopicActivity hot = open(HotTopicActivity.class, null);
		ListView list = (ListView) hot.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		pullToRefresh(finger(hot.findViewById(R.id.lv_hotTopic)), list, 2);
		// The existing topic, with 3 views, comes ahead of the new one.
		assertEquals("周六夜跑集合", rowText(list, 0, R.id.tv_topicTheme));
		assertEquals("3", rowText(list, 0, R.id.tv_browseNumber));
		assertEquals("今天走了两万步", rowText(list, 1, R.id.tv_topicTheme));
		// The row opens the topic by its server id, looked up by title rather than fixed in the
		// test.
		rows(list).getView(1, null, list).performClick();
		assertEquals(server.find("topics", "title", "今天走了两万步").getInt("id"),
				shadowOf(hot).getNextStartedActivity().getIntExtra("topicId", -1));
	}

	@Test
	public void publishADynamicThenOthersLikeAndCommentOnIt() throws Exception {
		login(8);
		PublishDynamicActivity publish = open(PublishDynamicActivity.class, null);
		// ll_button starts an ACTION_GET_CONTENT picker.
		publish.findViewById(R.id.ll_button).performClick();
		Intent pick = shadowOf(publish).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// Registered before the result is delivered; the upload checked below comes out at exactly
		// these 3 bytes.
		shadowOf(publish.getContentResolver()).registerInputStream(picture, new java.io.ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		AdapterView<?> grid = (AdapterView<?>) publish.findViewById(R.id.noScrollgridview);
		// One picked picture gives one grid cell.
		waitFor(() -> grid.getAdapter().getCount() == 1);
		type(publish, R.id.et_content, "今天一万步");
		publish.findViewById(R.id.btn_publish).performClick();
		waitForToast("发表成功");
		JSONObject dynamic = server.table("dynamics").get(0);
		assertEquals(8, dynamic.getInt("userId"));
		assertEquals(1, dynamic.getJSONArray("iconList").length());
		// Dynamic pictures are served from /hirun/upload/images, a different path from circle
		// icons.
		byte[] uploaded = new java.net.URL(server.url() + "/hirun/upload/images/" + dynamic.getJSONArray("iconList").getString(0))
				.openStream().readAllBytes();
		assertEquals(3, uploaded.length);

		login(9);
		// User 9 opens user 8's dynamic by its id.
		PublicShareItemActivity item = open(PublicShareItemActivity.class, new Intent().putExtra("dynamicId", dynamic.getInt("id")));
		waitFor(() -> "今天一万步".equals(text(item, R.id.tv_share_cotent)));
		assertEquals("用户8", text(item, R.id.tv_share_userName));
		assertEquals(1, ((AdapterView<?>) item.findViewById(R.id.gv_share_icon)).getAdapter().getCount());
		// The zan icon toggles: the first tap counts 1, and a second tap takes it back to 0.
		item.findViewById(R.id.iv_share_zan).performClick();
		waitForToast("点赞成功");
		waitFor(() -> "1".equals(text(item, R.id.tv_share_zanCount)));
		item.findViewById(R.id.iv_share_zan).performClick();
		waitForToast("取消点赞成功");
		waitFor(() -> "0".equals(text(item, R.id.tv_share_zanCount)));
		// Love is tapped once and leaves one loves row for user 9.
		item.findViewById(R.id.iv_share_love).performClick();
		waitForToast("点喜欢成功");
		waitFor(() -> "1".equals(text(item, R.id.tv_share_loveCount)));
		assertEquals(1, server.where("loves", "userId", 9).size());

		type(item, R.id.et_comment_dynamic, "厉害");
		item.findViewById(R.id.btn_dynamic_addComment).performClick();
		waitForToast("评论成功");
		ListView comments = (ListView) item.findViewById(R.id.lv_share_commentList);
		waitFor(() -> rows(comments).getCount() == 1);
		assertEquals("厉害", rowText(comments, 0, R.id.tv_dcommentlist_content));
		// 动态的主人收到一条动态消息
		List<JSONObject> messages = server.where("messages", "userId", 8);
		// Commenting on another user's dynamic leaves one message for its owner, user 8, of type
		// dynamic, from user 9, whose objectId is the new comment's id.
		assertEquals(1, messages.size());
		assertEquals("dynamic", messages.get(0).getString("type"));
		assertEquals(9, messages.get(0).getInt("fromUserId"));
		assertEquals(server.table("dynamicComments").get(0).getInt("id"), messages.get(0).getInt("objectId"));

		// 主人回复评论的人：评论带上被回复的人，自己的动态不给自己发消息
		login(8);
		// Back as the owner, on a fresh page.
		PublicShareItemActivity own = open(PublicShareItemActivity.class, new Intent().putExtra("dynamicId", dynamic.getInt("id")));
		ListView ownComments = (ListView) own.findViewById(R.id.lv_share_commentList);
		waitFor(() -> rows(ownComments).getCount() == 1);
		pullToRefresh(finger(ownComments), ownComments, 1);
		// Position 1, not 0, is where this list's click handler finds its only comment, as the
		// hint naming 用户9 confirms.
		ownComments.performItemClick(null, 1, 0);
		assertEquals("回复 用户9:", ((EditText) own.findViewById(R.id.et_comment_dynamic)).getHint().toString());
		type(own, R.id.et_comment_dynamic, "谢谢");
		own.findViewById(R.id.btn_dynamic_addComment).performClick();
		// The same order as on the topic page: the reply is stored, then the list empties and
		// reloads with 2 rows.
		reloadAfter(() -> server.table("dynamicComments").size() == 2, ownComments);
		waitFor(() -> rows(ownComments).getCount() == 2);
		assertEquals("用户9", rowText(ownComments, 1, R.id.tv_dcommentlist_toUserName));
		assertEquals(9, server.table("dynamicComments").get(1).getInt("toUserId"));
		// The owner's reply stores toUserId 9 but adds no message: user 8's message count stays at
		// 1.
		assertEquals(1, server.where("messages", "userId", 8).size());
		// 回复发出后，下一条评论给动态本身
		assertEquals("说点什么吧", ((EditText) own.findViewById(R.id.et_comment_dynamic)).getHint().toString());
		type(own, R.id.et_comment_dynamic, "明天继续");
		own.findViewById(R.id.btn_dynamic_addComment).performClick();
		waitFor(() -> rows(ownComments).getCount() == 3);
		// The follow-up comment goes to the dynamic itself and is stored with toUserId 0.
		assertEquals(0, server.table("dynamicComments").get(2).getInt("toUserId"));
	}

	@Test
	public void theFeedShowsANewDynamicAndOpensItsPictureItsAuthorAndItsDetail() throws Exception {
		login(8);
		PublicShareActivity feed = open(PublicShareActivity.class, null);
		// With no dynamics on the server, the feed answers with this toast.
		waitForToast("没有更多动态了");
		feed.findViewById(R.id.btn_addDynamic).performClick();
		// The publish screen is opened from the intent that the feed's add button started.
		PublishDynamicActivity publish = open(PublishDynamicActivity.class, shadowOf(feed).getNextStartedActivity());
		Uri picture = Uri.parse("content://media/external/images/media/9");
		shadowOf(publish.getContentResolver()).registerInputStream(picture, new java.io.ByteArrayInputStream(new byte[] { 4, 5 }));
		publish.findViewById(R.id.ll_button).performClick();
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
		waitFor(() -> ((AdapterView<?>) publish.findViewById(R.id.noScrollgridview)).getAdapter().getCount() == 1);
		type(publish, R.id.et_content, "城墙上跑了一圈");
		publish.findViewById(R.id.btn_publish).performClick();
		waitForToast("发表成功");
		ListView list = (ListView) feed.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1); // 晒场收到广播后刷新
		pullToRefresh(finger(feed.findViewById(R.id.lv_publicShare)), list, 1);
		View row = rows(list).getView(0, null, list);
		assertEquals("城墙上跑了一圈", ((TextView) row.findViewById(R.id.tv_publicshare_cotent)).getText().toString());
		GridView icons = (GridView) row.findViewById(R.id.gv_publicshare_icon);
		// Tapping picture 0 opens the preview, passing the stored picture name as the icon extra.
		icons.performItemClick(null, 0, 0);
		Intent toPicture = shadowOf(feed).getNextStartedActivity();
		String icon = server.table("dynamics").get(0).getJSONArray("iconList").getString(0);
		assertEquals(icon, toPicture.getStringExtra("icon"));
		PicturePreviewActivity preview = open(PicturePreviewActivity.class, toPicture);
		// The back button finishes the preview.
		preview.findViewById(R.id.iv_picture_back).performClick();
		assertTrue(preview.isFinishing());
		// The author's avatar opens a page for user 8, and a click on the row itself opens the
		// dynamic's detail by id.
		row.findViewById(R.id.iv_publicshare_userImg).performClick();
		assertEquals(8, shadowOf(feed).getNextStartedActivity().getIntExtra("userId", -1));
		row.performClick();
		assertEquals(server.table("dynamics").get(0).getInt("id"), shadowOf(feed).getNextStartedActivity().getIntExtra("dynamicId", -1));
	}

	@Test
	public void myDynamicsShowAShortSystemDynamicWholeAndReloadWhenPulled() throws Exception {
		login(8);
		// A dynamic of type 2 is inserted straight into the server, with one picture name and all
		// counts at zero.
		server.insert("dynamics", new JSONObject().put("userId", 8).put("dynamicTypeId", 2).put("content", "今日签到")
				.put("iconList", new JSONArray().put("dynamic_system.png")).put("createTime", StubServer.now())
				.put("zanCount", 0).put("commentCount", 0).put("loveCount", 0));
		MyDynamicActivity mine = open(MyDynamicActivity.class, null);
		ListView list = (ListView) mine.findViewById(android.R.id.list);
		// The raw adapter is counted here, without unwrapping.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// The text is split over two views; joined, they give the whole 今日签到.
		assertEquals("今日签到", text(row, R.id.tv_systemContent) + text(row, R.id.tv_systemContent2));
		pullToRefresh(finger(mine.findViewById(R.id.pullRefresh_list_myDynamic)), list, 1);
	}

	@Test
	public void myCirclesUnderTheBannerRefreshWhenIJoinAnother() throws Exception {
		login(1001);
		CircleActivity circles = open(CircleActivity.class, null);
		ListView mine = (ListView) circles.findViewById(R.id.lv_circle);
		// User 1001 starts with 2 circles.
		waitFor(() -> mine.getAdapter().getCount() == 2);
		// The activity's own onRefresh stands in for a finger drag.
		pullToRefresh(circles::onRefresh, mine, 2);
		assertEquals("西安跑团", rowText(mine, 0, R.id.tv_circleName));
		// This page hides the member count that the search results show.
		assertEquals(View.GONE, rows(mine).getView(0, null, mine).findViewById(R.id.tv_circleMembers).getVisibility());
		View pager = circles.findViewById(R.id.pager_banner);
		// The wait needs both the visible banner and exactly one page in the pager.
		waitFor(() -> circles.findViewById(R.id.ad_view).getVisibility() == View.VISIBLE && ((ViewGroup) pager).getChildCount() == 1);
		((ViewGroup) pager).getChildAt(0).performClick();
		Intent toTopic = shadowOf(circles).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), toTopic.getComponent().getClassName());
		// The banner page names topic 1111 by objectId, with flag 13.
		assertEquals(1111, toTopic.getIntExtra("objectId", -1));
		assertEquals(13, toTopic.getIntExtra("flag", -1));

		circles.findViewById(R.id.iv_add_circle).performClick();
		assertEquals(AddCircleActivity.class.getName(), shadowOf(circles).getNextStartedActivity().getComponent().getClassName());
		// Circle 1103 is opened by circleId; the wait needs both its name and the join label.
		AddThisCircleActivity ride = open(AddThisCircleActivity.class, new Intent().putExtra("circleId", 1103));
		waitFor(() -> "北京骑行".equals(text(ride, R.id.tv_circle_class)) && "加入圈子".equals(text(ride, R.id.btn_addcircle)));
		ride.findViewById(R.id.btn_addcircle).performClick();
		waitForToast("加入成功");
		// Joining grows the already open list from 2 to 3.
		waitFor(() -> mine.getAdapter().getCount() == 3);
	}
}
