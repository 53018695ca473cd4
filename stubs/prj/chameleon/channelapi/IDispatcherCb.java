/* Stand-in for the channel SDK's result callback: rc is the result code, result its data. */
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IDispatcherCb {
  void onFinished(int rc, JSONObject result);
}
