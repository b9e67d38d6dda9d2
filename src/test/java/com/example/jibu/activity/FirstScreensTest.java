/*
 * Drives the BMI, feedback and FAQ screens through Robolectric by filling fields and clicking
 * buttons, then checks the shown texts, toasts and visibility. The feedback and FAQ cases also
 * check the server from ServerTestCase: the row it stored, or the page it serves.
 */
package com.example.jibu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.jibu.R;
import com.example.jibu.ServerTestCase;

public class FirstScreensTest extends ServerTestCase {

	/**
	 * Gender and level are view ids of the choices to click. The test button is pressed last,
	 * after every input is in place, and the activity is returned so each case can read its result
	 * views.
	 */
	private BMIActivity testBmi(String height, String weight, String age, int gender, int level) {
		BMIActivity activity = Robolectric.buildActivity(BMIActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_height2)).setText(height);
		((EditText) activity.findViewById(R.id.et_weight2)).setText(weight);
		((EditText) activity.findViewById(R.id.et_age)).setText(age);
		activity.findViewById(gender).performClick();
		activity.findViewById(level).performClick();
		activity.findViewById(R.id.btn_test).performClick();
		return activity;
	}

	private String text(BMIActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void bmiTestShowsEveryFigure() {
		// The expected figures agree with this arithmetic. 65 / 1.70² ≈ 22.5 shows as 22. 114 and
		// 142 are 0.6 and 0.75 of 220 − 30 = 190, with the fraction dropped. 1567 is 10×65 +
		// 6.25×170 − 5×30 + 5 = 1567.5, truncated, and 2428 is about 1.55 times 1567.
		BMIActivity activity = testBmi("170", "65", "30", R.id.radio_M, R.id.radio3);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_testResult).getVisibility());
		assertEquals("22", text(activity, R.id.tv_BMI));
		assertEquals("65", text(activity, R.id.tv_weight));
		assertEquals("114~142", text(activity, R.id.tv_heartRate));
		assertEquals("66", text(activity, R.id.tv_dreamWeight));
		assertEquals("61", text(activity, R.id.tv_beautyWeight));
		assertEquals("1567", text(activity, R.id.tv_baseRate));
		assertEquals("2428", text(activity, R.id.tv_healthCal));
		assertEquals(activity.getString(R.string.standard_weight), text(activity, R.id.tv_result));
	}

	@Test
	public void bmiVerdictUsesTheRealValueAndTheWomansFormula() {
		// 48 kg at 160 cm is a BMI of 18.75: standard, not underweight
		BMIActivity activity = testBmi("160", "48", "25", R.id.radio_F, R.id.radio1);
		// The shown BMI drops the fraction, while the expected verdict rests on 18.75. With the
		// first level, 1432 is 1.2 × 1194 with the fraction dropped, and 1194 equals 10×48 +
		// 6.25×160 − 5×25 − 161.
		assertEquals("18", text(activity, R.id.tv_BMI));
		assertEquals(activity.getString(R.string.standard_weight), text(activity, R.id.tv_result));
		assertEquals("52", text(activity, R.id.tv_dreamWeight));
		assertEquals("1194", text(activity, R.id.tv_baseRate));
		assertEquals("1432", text(activity, R.id.tv_healthCal));
	}

	@Test
	public void bmiWithAnEmptyFieldOnlyToasts() {
		// Weight is left empty; the toast and the hidden result block show that no result is
		// computed.
		BMIActivity activity = testBmi("170", "", "30", R.id.radio_M, R.id.radio1);
		assertEquals("亲，填写不完整，不能测试哦", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_testResult).getVisibility());
	}

	@Test
	public void feedbackIsStoredByTheServer() throws Exception {
		// The user id given here is the one expected in the stored row.
		login(7);
		final FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_content)).setText("计步很准");
		((EditText) activity.findViewById(R.id.et_phone)).setText("13800000000");
		activity.findViewById(R.id.btn_feedBack).performClick();
		// The stored row is read only after the success toast appears, so the check waits for the
		// request to finish.
		waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject stored = server.table("feedback").get(0);
		assertEquals(7, stored.getInt("userId"));
		assertEquals("计步很准", stored.getString("content"));
		assertEquals("13800000000", stored.getString("phoneNumber"));
		// A successful send also empties the content field.
		assertEquals("", ((EditText) activity.findViewById(R.id.et_content)).getText().toString());
	}

	@Test
	public void feedbackWithoutPhoneIsNotSent() {
		FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_content)).setText("计步很准");
		activity.findViewById(R.id.btn_feedBack).performClick();
		assertEquals("亲，内容不能为空哦", ShadowToast.getTextOfLatestToast());
		// An empty feedback table shows that no request reached the server.
		assertEquals(0, server.table("feedback").size());
	}

	@Test
	public void faqLoadsThePageFromTheServer() throws Exception {
		FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.wv_faq);
		// The shadow WebView records the loaded URL rather than fetching it, so the test downloads
		// the page itself to check its content.
		String url = shadowOf(webView).getLastLoadedUrl();
		assertEquals(server.url() + "/service/api/page_question.action", url);
		String page = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
		assertEquals(true, page.contains("常见问题"));
	}
}
