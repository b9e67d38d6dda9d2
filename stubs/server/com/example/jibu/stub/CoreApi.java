/*
 * Part of the stand-in backend (see StubServer): feedback.
 */
package com.example.jibu.stub;

import org.json.JSONObject;

class CoreApi {
	void register(final StubServer server) {
		server.action("feedback_send", r -> {
			server.insert("feedback", new JSONObject().put("userId", r.getInt("userId", -1))
					.put("phoneNumber", r.get("phoneNumber")).put("content", r.get("content")));
			return "";
		});
	}
}
