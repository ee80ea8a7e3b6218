/*
 * Robolectric test that starts the list demo activity and checks its rows. It starts with eight.
 * After a drag and 2.1 s of idle time, eight different rows replace them. A second drag adds three
 * more, and then a screenshot is taken.
 */
package com.lorroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.ListAdapter;

import com.lorroria.test.TestXListView;
import com.lorsaria.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The list library's demo refreshes its rows and loads more.
 */
public class TestXListViewTest extends AppTestCase {

	@Test
	public void refreshReplacesRowsAndLoadMoreAddsRows() throws Exception {
		TestXListView act = Robolectric.buildActivity(TestXListView.class).setup().get();
		XListView list = (XListView) act.findViewById(R.id.list);
		List<Object> before = rows(list.getAdapter());
		assertEquals(8, before.size());

		// Each gesture is followed by 2100 ms of idle time before the rows are read again.
		drag(list, 100, 500);
		idle(2100);
		assertEquals(8, rows(list.getAdapter()).size());
		// The same count with different content shows the rows were replaced, not appended.
		assertNotEquals(before, rows(list.getAdapter()));

		drag(list, 400, 0);
		idle(2100);
		assertEquals(11, rows(list.getAdapter()).size());
		shot(act, "xlist");
	}

	private static List<Object> rows(ListAdapter adapter) {
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			// Only String items count, so adapter items of other types do not change the totals.
			if (row instanceof String) {
				rows.add(row);
			}
		}
		return rows;
	}
}
