// Stand-in for the Facebook SDK's Graph request: the Graph service is not here. A request is kept
// (with its session, path, parameters and method) in the list of sent requests, and answers only
// what a run has queued with answer(...) or answerError(...), in order; with nothing queued it
// fails as offline.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Request {
	private static final LinkedList<Response> answers = new LinkedList<Response>();
	private static final List<Request> sent = new ArrayList<Request>();

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
	}

	public Response executeAndWait() {
		synchronized (Request.class) {
			sent.add(this);
			// Queued answers are taken one per request, oldest first, whatever the path,
			// parameters or method. The SDK asks the Graph service for each request.
			Response answer = answers.poll();
			if (answer != null) {
				return answer;
			}
		}
		return new Response(null, new FacebookRequestError(-1, 0, "No connection to the Graph service"));
	}

	public Session getSession() {
		return session;
	}

	public String getGraphPath() {
		return graphPath;
	}

	public Bundle getParameters() {
		return parameters;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	/** Queues the Graph service's JSON answer for the next request. */
	public static synchronized void answer(String json) {
		try {
			answers.add(new Response(new GraphObject(new JSONObject(json)), null));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Queues a Graph service error for the next request. */
	public static synchronized void answerError(int errorCode, String message) {
		answers.add(new Response(null, new FacebookRequestError(errorCode, 0, message)));
	}

	/** The requests executed so far, oldest first. */
	public static synchronized List<Request> sent() {
		return new ArrayList<Request>(sent);
	}

	/** Forgets the queued answers and the sent requests. */
	public static synchronized void reset() {
		answers.clear();
		sent.clear();
	}
}
