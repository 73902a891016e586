/*
 * Runs the HotGameDb helpers over Footprint rows in one pass: three saves, a query sorted by time
 * descending, an update by _id, lookups by id and by raw where clause, a delete and a delete of
 * all. Each step works on the rows the previous one left, so the assertions must run in this
 * order.
 */
package com.britenix.android.game5173;

import android.content.Context;

import com.britenix.android.game5173.model.Footprint;
import com.velratro.android.c.storage.HotGameDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HotGameDbTest extends AppTest {

	private static Footprint footprint(String game, long time) {
		// Only gameid and time vary; the name is the game id followed by 名.
		return new Footprint("1", game, game + "名", "a", "区", "s", "服", "c", "阵营", "8", time, "false");
	}

	@Test
	public void savesFindsUpdatesAndDeletes() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(HotGameDb.save2(context, footprint("101", 300)));
		assertTrue(HotGameDb.save2(context, footprint("102", 100)));
		assertTrue(HotGameDb.save2(context, footprint("103", 200)));

		// Times 300, 100 and 200 sort descending to games 101, 103, 102.
		List<Footprint> byTime = HotGameDb.findAllByWhere2(context, Footprint.class, null, "time desc");
		assertEquals("101", byTime.get(0).getGameid());
		assertEquals("103", byTime.get(1).getGameid());
		assertEquals("102", byTime.get(2).getGameid());

		Footprint oldest = byTime.get(2);
		// Overwrites the oldest row (game 102, time 100) with game 104 through a where clause on
		// its _id; the row count stays 3.
		HotGameDb.update2(context, footprint("104", 400), "_id =" + oldest.get_id());
		Footprint updated = (Footprint) HotGameDb.findById2(context, String.valueOf(oldest.get_id()), Footprint.class);
		assertEquals("104", updated.getGameid());
		assertEquals(3, HotGameDb.findAll2(context, Footprint.class).size());

		assertTrue(HotGameDb.delete2(context, updated));
		assertNull(HotGameDb.findById2(context, String.valueOf(oldest.get_id()), Footprint.class));
		// Only 101 and 103 remain after the delete, so the raw where clause matches one row.
		assertEquals(1, HotGameDb.findAllByWhere3(context, Footprint.class, "gameid='103'").size());

		assertTrue(HotGameDb.deleteAll2(context, Footprint.class));
		assertEquals(0, HotGameDb.findAll2(context, Footprint.class).size());
	}
}
