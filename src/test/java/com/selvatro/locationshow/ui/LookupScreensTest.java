/*
 * Drives the number lookup keypad and the common numbers list through Robolectric, with external
 * storage marked mounted. type turns a digit string into clicks on the keypad keys. The tests
 * check the result text, the copy button, the clipboard and the toasts, then the size of each list
 * group and the call intent started from a row.
 */
package com.selvatro.locationshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvatro.locationshow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens that show the local database and the common numbers. */
@RunWith(RobolectricTestRunner.class)
public class LookupScreensTest {

	@Before
	public void mountStorage() {
		// Marks external storage as mounted before every test, so code that checks the storage
		// state finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	// The keypad looks the number up live; the result can be copied; 7 unknown digits give an error
	@Test
	public void queryKeypadShowsCopiesAndRejects() {
		QueryActivity query = Robolectric.buildActivity(QueryActivity.class).setup().get();
		TextView result = (TextView) query.findViewById(R.id.query_result);
		View copy = query.findViewById(R.id.query_copy);

		// Six digits are not enough for a lookup, so every field stays empty and copy is disabled;
		// the seventh digit completes 1380013 and fills in the result.
		type(query, "138001");
		assertEquals("查询号码：\n归属地：\n号码卡品牌：", result.getText().toString());
		assertTrue(!copy.isEnabled());
		type(query, "3");
		assertEquals("查询号码：1380013\n归属地：北京\n号码卡品牌：移动", result.getText().toString());

		// Copy puts the whole three-line result on the clipboard and confirms it with a toast.
		copy.performClick();
		ClipboardManager clipboard = (ClipboardManager) query.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("查询号码：1380013\n归属地：北京\n号码卡品牌：移动",
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

		// Seven presses of delete clear the seven digits typed so far.
		for (int i = 0; i < 7; i++) {
			query.findViewById(R.id.delete).performClick();
		}
		// 1999999 has seven digits but no match, so an error toast appears and copy is disabled
		// again.
		type(query, "1999999");
		assertEquals("输入有误，请核对输入的号码", ShadowToast.getTextOfLatestToast());
		assertTrue(!copy.isEnabled());
	}

	// Six groups from the asset, one per tab; a row's call button dials its number
	@Test
	public void commonNumbersShowGroupsAndDial() {
		NumberActivity numbers = Robolectric.buildActivity(NumberActivity.class).setup().get();
		ListView list = (ListView) numbers.findViewById(R.id.number_list);
		int[] tabs = { R.id.number_item1, R.id.number_item2, R.id.number_item3, R.id.number_item4,
				R.id.number_item5, R.id.number_item6 };
		// Item counts for the six tabs, in tab order.
		int[] sizes = { 6, 5, 12, 6, 5, 7 };
		for (int i = 0; i < tabs.length; i++) {
			numbers.findViewById(tabs[i]).performClick();
			assertEquals(sizes[i], list.getAdapter().getCount());
		}

		numbers.findViewById(R.id.number_item3).performClick();
		// getView builds the first row of the third group directly, without waiting for the list
		// to lay it out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("工商银行", ((TextView) row.findViewById(R.id.number_list_item_title)).getText().toString());
		assertEquals("95588", ((TextView) row.findViewById(R.id.number_list_item_num)).getText().toString());
		// The row's call button starts an ACTION_CALL intent whose data is a tel: URI holding the
		// row's number.
		row.findViewById(R.id.number_list_item_call).performClick();
		Intent dial = shadowOf(numbers).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals(Uri.parse("tel:95588"), dial.getData());
	}

	/**
	 * Each character must be a digit from 0 to 9. It is mapped to its key through charAt(i) - '0';
	 * for example, '7' gives index 7, which is R.id.seven. Any other character gives an index
	 * outside the array.
	 */
	private static void type(Activity query, String digits) {
		int[] keys = { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
				R.id.seven, R.id.eight, R.id.nine };
		for (int i = 0; i < digits.length(); i++) {
			query.findViewById(keys[digits.charAt(i) - '0']).performClick();
		}
	}
}
