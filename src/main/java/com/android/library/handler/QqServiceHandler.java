/*
 * Parses BizResult as an array of entries that are either games or categories. Each becomes a
 * QqService whose Name and StringId come from whichever kind it is. Status and FeedBackResult are
 * read first, and the list is rebuilt on every parse that gets that far.
 */
package com.android.library.handler;

import com.velratro.android.business.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QqServiceHandler extends ApiResponse {
	public String FeedBackResult = null;
	public List<QqService> qqServicelist;
	public QqService qqService;
	JSONArray objs;
	JSONObject obj, obj2;

	public class QqService {
		public String Name;
		public String BizCategoryId;
		public String BasicType;
		public String GameId;
		/**
		 * The identifier for either kind: the GameId for a game entry, the CateId for a category
		 * entry.
		 */
		public String StringId;

	}

	@Override
	public void parse(JSONObject object) {
		try {
			Status = object.getString("Status");
			FeedBackResult = object.getString("FeedBackResult");
			objs = object.getJSONArray("BizResult");
			qqServicelist = new ArrayList<QqService>();

			if (objs != null) {
				for (int i = 0; i < objs.length(); i++) {
					qqService = new QqService();
					obj = objs.getJSONObject(i);
					// The inner catch means an entry missing a key is still added, with only the
					// fields read before the failure set.
					try {
						if (!obj.isNull("GameName")) {
							qqService.Name = obj.getString("GameName");
							qqService.GameId = obj.getString("GameId");
							qqService.StringId = qqService.GameId;
						} else {
							qqService.Name = obj.getString("CateName");
							qqService.StringId = obj.getString("CateId");

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					qqServicelist.add(qqService);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void parse(JSONArray array) {
	}

}
