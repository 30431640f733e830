/*
 * Offers two callback-based queries: a message request limited by a timeout, and an
 * agent-availability check gated by three context checks. Both hand their work as task objects to
 * execute calls, so the answer comes through the callback, not the return value.
 */
package com.freshchat.consumer.sdk.l;

import android.content.Context;

import com.freshchat.consumer.sdk.beans.Message;
import com.freshchat.consumer.sdk.beans.reqres.AgentAvailabilityResponse;
import com.freshchat.consumer.sdk.j.al;
import com.freshchat.consumer.sdk.j.be;
import com.freshchat.consumer.sdk.j.w;

import java.lang.ref.WeakReference;

public class ChatRequestHelper extends b {

  public interface AvailabilityCallback {
    void onAvailable(AgentAvailabilityResponse response);
    void onUnavailable();
  }

  public interface MessageCallback {
    void onMessage(Message message);

    void onNoMessage();
  }

  private void notifyCallback(final MessageCallback callback) {
    if (callback == null) {
      return;
    }
    a(new i(this, callback));
  }

  public void requestMessage(final Context context, final long timeout,
      final MessageCallback callback) {
      if (callback == null) {
        return;
      }
      // A zero or negative timeout skips the request and reports through notifyCallback right
      // away.
      if (timeout <= 0) {
        notifyCallback(callback);
        return;
      }
      // Only a weak reference to the context goes into the task, so the task does not keep the
      // context reachable.
      WeakReference<Context> localRef = new WeakReference<Context>(context);
      be.eC().gx().execute(new g(this, localRef, callback, timeout));
  }

  public void checkAvailability(Context context, String topicId, final AvailabilityCallback callback) {
    // If any check fails, including a null topicId, onUnavailable is called at once on the calling
    // thread.
    if (w.ay(context) && topicId != null && al.aS(context)) {
      be.eC().gZ().execute(new d(this, context, topicId, callback));
    } else {
      callback.onUnavailable();
    }
  }
}
